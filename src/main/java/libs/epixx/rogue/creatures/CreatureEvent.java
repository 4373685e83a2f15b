/*
 * Carries one creature event as three values: an integer event kind, the creature it concerns and
 * an int old value. The constructor sets all three, and the getters only read them back. toString
 * turns the kind into its constant's name through an array whose order must match the constant
 * values.
 */
package libs.epixx.rogue.creatures;

// Contains information about a creature event

//========================================
// Class : public
//========================================
public class CreatureEvent
{
	// Event types
	public static final int UNKNOWN_EVENT 			=  0;
	/**
	 * Each constant's value is also its index into the name array in toString, so the values run
	 * without gaps from 0 to 31. A new kind must take the next number and have its name added at
	 * the same position there.
	 */
	public static final int HEALTH_MODIFIED 		=  1;
	public static final int ENERGY_MODIFIED 		=  2;
	public static final int HUNGER_MODIFIED 		=  3;
	public static final int THIRST_MODIFIED 		=  4;
	public static final int STRENGTH_MODIFIED 		=  5;
	public static final int AGILITY_MODIFIED 		=  6;
	public static final int STAMINA_MODIFIED 		=  7;
	public static final int CHARISMA_MODIFIED 		=  8;
	public static final int PHYSICAL_MODIFIED 		=  9;
	public static final int DISEASE_MODIFIED 		= 10;
	public static final int POISON_MODIFIED 		= 11;
	public static final int FIRE_MODIFIED 			= 12;
	public static final int FROST_MODIFIED 			= 13;
	public static final int SHOCK_MODIFIED 			= 14;
	public static final int EXPERIENCE_GAINED 		= 15;
	public static final int LEVEL_GAINED 			= 16;
	public static final int EQUIPMENT_CHANGED	 	= 17;
	public static final int EFFECTS_CHANGED			= 18;
	public static final int LOCATION_CHANGED 		= 19;
	public static final int ABILITY_GAINED 			= 20;
	public static final int TRAINER_ACTIVATED 		= 21;
	public static final int TRAINER_CANCELLED 		= 22;
	public static final int TALENT_LEARNED 			= 23;
	public static final int TALENT_FORGOTTEN 		= 24;
	public static final int SPELL_LEARNED 			= 25;
	public static final int SPELL_FORGOTTEN 		= 26;
	public static final int FRIEND_GAINED 			= 27;
	public static final int FRIEND_LOST 			= 28;
	public static final int STATUS_CHANGED			= 29;
	public static final int TOWN_ENTERED			= 30;
	public static final int TOWN_EXITED				= 31;
	
	//========================================
	// Fields : private
	//========================================
	private int id;			// ID
	/**
	 * Stored as given; nothing in this class checks or interprets the number.
	 */
	private int oldValue;	// Old value
	private Creature source;// Source	
	
	//========================================
	// Constructors
	//========================================
	
	// Constructor
	public CreatureEvent(int id, Creature source, int oldValue)
	{
		// No check is made on id, so a value outside 0 to 31 is accepted here and only fails
		// later, when toString indexes the name array.
		this.id = id;
		this.source = source;
		this.oldValue = oldValue;
	}

	//========================================
	// Methods
	//========================================
	
	// Returns string representation of the event
	public String toString()
	{
		String[] idStrings = {"UNKNOWN_EVENT", "HEALTH_MODIFIED", "ENERGY_MODIFIED",
							  "HUNGER_MODIFIED", "THIRST_MODIFIED", "STRENGTH_MODIFIED", "AGILITY_MODIFIED", "STAMINA_MODIFIED", "CHARISMA_MODIFIED",
							  "PHYSICAL_MODIFIED", "DISEASE_MODIFIED", "POISON_MODIFIED", "FIRE_MODIFIED", "FROST_MODIFIED", "SHOCK_MODIFIED",
							  "EXPERIENCE_GAINED", "LEVEL_GAINED", "EQUIPMENT_CHANGED", "EFFECTS_CHANGED", "LOCATION_CHANGED", "ABILITY_GAINED",
							  "TRAINER_ACTIVATED", "TRAINER_CANCELLED", "TALENT_LEARNED", "TALENT_FORGOTTEN", "SPELL_LEARNED", "SPELL_FORGOTTEN",
							  "FRIEND_GAINED", "FRIEND_LOST", "STATUS_CHANGED", "TOWN_ENTERED", "TOWN_EXITED"};
		// idStrings[id] throws ArrayIndexOutOfBoundsException for an id below 0 or above 31; for
		// example, id 16 yields "id=LEVEL_GAINED". A null source is written as "null", and the
		// whole result ends in a newline.
		return 	"CreatureEvent (id=" + idStrings[id] + 
				", source=" + source + 
				", oldValue=" + oldValue + ")\n";
	}
	
	// Returns ID
	public int getID()
	{
		return id;
	}
	
	// Returns source
	public Creature getSource()
	{
		return source;
	}
	
	// Returns old value
	public int getOldValue()
	{
		return oldValue;
	}

}
