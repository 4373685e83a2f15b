package libs.epixx.rogue.equipment;

/**
 * An interface that should be implemented by items that can be cooked at the campfire.
 */

public interface Cookable
{
	/** Returns true it this item is cookable. */
	public boolean isCookable();
	/** Returns the item that this item would turn to if cooked. */
	public Item getCookedItem();
}
