package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.logic.Damage;

/**
 * An interface that allows tiles to be broken.
 */

public interface Breakable
{
   /**
    * Breakable.getBreakDifficulty() - Returns the break difficulty of the tile.
    */
   
   public int getBreakDifficulty();
   
   /**
    * Breakable.setBreakDifficulty() - Sets the break difficulty of the tile.
    */
   
   public void setBreakDifficulty(int difficulty);
   
   /**
    * Breakable.getBreakDamage() - Returns the break damage of the tile.
    */
   
   public Damage getBreakDamage();
   
   /**
    * Breakable.onBreakSuccess() - Called after the tile is successfully broken.
    */
   
   public String onBreakSuccess();
   
   /**
    * Breakable.onBreakFailure() - Called after the tile is unsuccessfully broken.
    */
   
   public String onBreakFailure();
   
   /**
    * Breakable.onBreakCriticalFailure() - Called after the tile is critically broken.
    */
   
   public String onBreakCriticalFailure();
   
   /**
    * Breakable.onBreakCauseOfDeath() - Called after a creature is killed by the critical failure.
    */
   
   public String onBreakCauseOfDeath();
}
