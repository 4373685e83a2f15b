package libs.epixx.rogue.dungeons;

/**
 * An interface that allows tiles to be crushed.
 */

public interface Crushable
{
   /**
    * Crushable.onCrush() - Called when the tile is crushed.
    */
   
   public String onCrush(boolean creatureHit);
   
   /**
    * Crushable.breakOnCrush() - Should the tile break after crushing.
    */
   
   public boolean breakOnCrush();
   
   /**
    * Crushable.removeOnCrush() - Should the tile be removed after crushing.
    */
   
   public boolean removeOnCrush();
   
   /**
    * Crushable.triggerOnCrush() - Should the tile be triggered after crushing.
    */
   
   public boolean triggerOnCrush();
}
