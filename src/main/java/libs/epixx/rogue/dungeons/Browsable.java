package libs.epixx.rogue.dungeons;

import java.util.Vector;

import libs.epixx.rogue.equipment.Item;

/**
 * An interface for an object that can be browsed by the player.
 */

public interface Browsable
{
   /**
    * Browsable.getItems() - Returns the items that can be viewed.
    */
   
   public Vector getItems();
   
   /**
    * Browsable.getItemCount() - Returns the number of items that can be viewed.
    */
   
   public int getItemCount();
   
   /**
    * Browsable.removeItem() - Removes an item from the collection.
    */
   
   public boolean removeItem(Item item);
}
