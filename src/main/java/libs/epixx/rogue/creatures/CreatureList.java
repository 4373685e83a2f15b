package libs.epixx.rogue.creatures;

import libs.epixx.util.ArrayUtils;
import libs.epixx.xml.XMLTree;

// Defines a creature list

//========================================
// Class : public
//========================================
public class CreatureList
{
	//========================================
	// Constants
	//========================================
	public static final int PROBABILITIES = 3;
	
	//========================================
	// Fields : private
	//========================================
	private int type;						// Type of list
	private XMLTree data;					// Data XMLTree
	private int[] probabilities;			// Probabilities
	
	//========================================
	// Constructors
	//========================================
	
	// Constructor
	public CreatureList(int type, XMLTree data)
	{
		this.type = type;
		this.data = data;
		
		// Load probabilities from tree root attibute
		try
		{
			// Read probabilities attribute from list root
			probabilities = ArrayUtils.stringToArray(data.getRoot().getAttribute("probabilities"), ',');
			
			// Incomplete array
			if (probabilities == null || probabilities.length != PROBABILITIES)
				probabilities = new int[PROBABILITIES];
		}
		catch (Exception e)
		{
			// Initialize to empty setting
			probabilities = new int[PROBABILITIES];
		}
	}

	//========================================
	// Access methods
	//========================================
	
	// Returns type
	public int getType()					{	return type;	}
	
	// Returns data
	public XMLTree getData()				{	return data;	}
	
	// Returns probability settings
	public int getProbability(int which)
	{
		if (which >= 0 && which < PROBABILITIES)
			return probabilities[which];	
		else
			return 0;
	}
}
