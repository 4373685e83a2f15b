package libs.epixx.rogue.equipment;

import libs.epixx.rogue.creatures.Creature;

/**
 * An interface for all items that can be consumed for a certain effect.
 */

public interface Consumable
{
	/**
	 * Makes the given creature consume this item,
	 * returns true is this should cause the item to be removed from the creature's backpack.
	 */	
	public boolean consume(Creature creature);

}
