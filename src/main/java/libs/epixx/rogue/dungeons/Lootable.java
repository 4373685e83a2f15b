/*
 * Contract for tiles that hold loot: the item to take, how many there are, and whether the tile
 * goes once it is looted.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.equipment.Item;

//##############################################################################
//# 
//# interface Lootable
//#
//##############################################################################
public interface Lootable
{
    /**
     * Each implementation answers whether its tile should be taken off the map after looting.
     */
    public abstract boolean removeTileAfterLooting();
    
    //--------------------------------------------------------------------------
    // Get the item that can be looted
    public abstract Item getLootableItem();    
    
    
    //--------------------------------------------------------------------------
    public abstract int getLootableItemCount();
 
}


//##################################################################################################
//# END OF FILE
//##################################################################################################
