package libs.epixx.gfx;

/*
 *  AnimationListener interface
 */

public interface AnimationListener
{
	/**
	 *  Handles the specified animation event
	 *
	 *  @param  e  the animation event to handle
	 */
	public void handleAnimationEvent (AnimationEvent e);
}
