package libs.epixx.gfx;

/*
 *  AnimationEvent class
 */

public class AnimationEvent
{
	/*
	 *  AnimationEvent ID's
	 */
	public static final int UNKNOWN_EVENT				= 0x00;
	public static final int ANIMATION_STARTED			= 0x01;
	public static final int ANIMATION_STOPPED			= 0x02;
	public static final int ANIMATION_LOOPED			= 0x03;
	public static final int ANIMATION_ENDED				= 0x04;


	/*
	 *  Instance data
	 */
	private int id;
	private Animation source;


	/**
	 *  Creates a new animation event object
	 *
	 *  @param  id      the event ID
	 *  @param  source  the animation source
	 */
	public AnimationEvent (int id, Animation source)
	{
		// Set animation event ID
		this.id = id;

		// Set animation event source
		this.source = source;
	}


	/**
	 *  Returns a string representation of the object
	 *
	 *  @return  a string representation of the object
	 */
	public String toString()
	{
		String[] eid = {
			"UNKNOWN_EVENT", "ANIMATION_STARTED",
			"ANIMATION_STOPPED", "ANIMATION_LOOPED",
			"ANIMATION_ENDED"
		};

		return "AnimationEvent (id=" + eid[id] + ", source=" + source + ")";
	}


	/**
	 *  Gets the event ID
	 *
	 *  @return  the event ID
	 */
	public int getID()
	{
		return id;
	}


	/**
	 *  Gets the event source
	 *
	 *  @return  the event source
	 */
	public Animation getSource()
	{
		return source;
	}
}
