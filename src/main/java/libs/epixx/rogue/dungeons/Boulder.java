/*
 * Models a boulder as a tile that blocks movement and can be pushed, with fixed push difficulty
 * and messages. It also provides the static dropBoulder, which settles a boulder falling onto one
 * map cell in three steps. First, any creature on the cell is resolved: huge creatures catch it,
 * ethereal ones let it pass through, and others either dodge to an adjacent cell or are killed.
 * Second, the tile already on the cell is crushed, broken or triggered if it is Crushable.
 * Finally, dead creatures and all items on the cell are removed. Messages for creatures other than
 * the player go to the combat log only when the player has line of sight to the cell.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.xml.XMLNode;

/**
 * Implements a boulder.
 */

public class Boulder extends Tile implements Moveable
{
   /**
    * Boulder constructor.
    */
   
   public Boulder()
   {
      // A fresh boulder is named and made impassable, so creatures cannot walk onto it.
      super("boulder");
      
      setName("boulder");
      setImpassable(true);
   }
   
   /**
    * Boulder copy constructor.
    */
   
   public Boulder(Boulder source)
   {
      // Used by duplicate(). All copied state comes from Tile's copy constructor.
      super(source);
   }
   
   /**
    * Boulder constructor for XML deserialization.
    */
   
   public Boulder(XMLNode source)
   {
      // fromXMLNode runs after the parent constructor, so loaded values replace its defaults.
      // Unlike the no-argument constructor, this one does not call setImpassable itself.
      super("boulder");
      
      fromXMLNode(source);
   }
   
   /**
    * Boulder.duplicate() - Duplicates the boulder.
    */
   
   public Tile duplicate()
   {
      return(new Boulder(this));
   }
   
   /**
    * Boulder.getImageIndex() - Returns the boulder image index.
    */
   
   public int getImageIndex()
   {
      // A fixed index. dropBoulder also passes it to showTileExplosion to animate the falling
      // boulder.
      return(123);
   }
   
   /**
    * Boulder.playEntrySound() - Plays the boulder entry sound.
    */
   
   public void playEntrySound(Creature entity)
   {
      // None.
   }
   
   /**
    * Boulder.getPushDifficulty() - Returns the push difficulty.
    */
   
   public int getPushDifficulty()
   {
      // Always 10. setPushDifficulty ignores its argument, so this value cannot change.
      return(10);
   }
   
   /**
    * Boulder.getPushDamage() - Returns the push damage.
    */
   
   public Damage getPushDamage()
   {
      // Pushes supply no Damage object, and onPushCauseOfDeath likewise returns null.
      return(null);
   }
   
   /**
    * Boulder.setPushDifficulty() - Sets the push difficulty.
    */
   
   public void setPushDifficulty(int difficulty)
   {
      // None.
   }
   
   /**
    * Boulder.onEntry() - Called when a creature tries to enter the boulder.
    */
   
   public String onEntry()
   {
      return(null);
   }
   
   /**
    * Boulder.onLook() - Called when a creature looks at the boulder.
    */
   
   public String onLook()
   {
      return("You see a boulder.");
   }
   
   /**
    * Boulder.onPushSuccess() - Called after the boulder is successfully pushed.
    */
   
   public String onPushSuccess()
   {
      // The sound plays only on success. The two failure handlers return text without any sound.
      SoundDefines.playMoveBoulderSound();
      
      return("You push the boulder.");
   }
   
   /**
    * Boulder.onPushFailure() - Called after the boulder is unsuccessfully pushed.
    */
   
   public String onPushFailure()
   {
      return("You fail to push the boulder.");
   }
   
   /**
    * Boulder.onPushCriticalFailure() - Called after the boulder is critically pushed.
    */
   
   public String onPushCriticalFailure()
   {
      // A critical failure reports the same text as an ordinary failure.
      return("You fail to push the boulder.");
   }
   
   /**
    * Boulder.onPushCauseOfDeath() - Called after a creature is killed by the critical push failure.
    */
   
   public String onPushCauseOfDeath()
   {
      return(null);
   }
   
   /**
    * Boulder.dropBoulder() - Drops a boulder from the ceiling.
    */
   
   public static void dropBoulder(Area area, int x, int y)
   {
      // Returns before the sound, so a null area produces no effect at all.
      if (area == null) return;
      
      SoundDefines.playDropBoulderSound();
      
      // Set for any occupant, visible or not. It suppresses the generic falling message later and
      // is passed to onCrush.
      boolean    seen     = false;
      // Every line-of-sight test below reads the player's position. Whenever those tests run, the
      // player must be non-null.
      Player     player   = Singletons.player;
      Creature   creature = area.getCreature(x, y);
      String     string   = null;
      
      if (creature != null)
      {
         // A huge creature takes no harm and stays in place. The tile handling below still runs
         // for this cell.
         if (creature.isHuge())
         {
            if (area.lineOfSight(player.getX(), player.getY(), x, y, 1))
            {
               Singletons.combatLog.println("A boulder falls down from the ceiling but " + creature.getPrefixedName(false) + " catches it before it can do any damage.");
            }
         }
         else if (creature.isEthereal())
         {
            if (creature == player)
            {
               Singletons.combatLog.println("A boulder falls down from the ceiling but it just passes through you.");
            }
            else if (area.lineOfSight(player.getX(), player.getY(), x, y, 1))
            {
               Singletons.combatLog.println("A boulder falls down from the ceiling on " + creature.getPrefixedName(false) + " but it just passes through " + creature.getTheName(false) + ".");
            }
         }
         else
         {
            // A creature snared by the trap on its cell cannot dodge. The cast relies on canSnare
            // accepting only Trap tiles, and any snare difficulty other than 2 counts as snared.
            boolean     snared      = false;
            Tile        tile        = area.getTile(x, y);
            
            if (Actions.canSnare(tile, creature))
            {
               int snareDifficulty = ((Trap)tile).getSnareDifficulty(creature);
               
               if (snareDifficulty != 2) snared = true;
            }
            
            // The reflex check and the adjacent location are always computed, even when snaring or
            // immobility already rules out a dodge.
            int         difficulty  = 7;
            int         check       = Dice.reflexCheck(creature, difficulty);
            Location    location    = area.getRandomAdjacentLocation(x, y);
            
            // All four conditions must hold for a dodge. For example, a snared creature is
            // flattened even when its reflex check succeeds, and so is a creature with no free
            // adjacent location.
            if (!snared &&
                !creature.isImmobile() &&
                 Dice.isSuccess(check) &&
                 location != null)
            {
               if (creature == player)
               {
                  Singletons.combatLog.println("A boulder falls down on you but you step aside before being flattened.");
                  
                  player.incStatistic(1);
                  Singletons.gameAnimation.showCombatText("$0Reflex save", x, y);
               }
               else if (area.lineOfSight(player.getX(), player.getY(), x, y, 1))
               {
                  Singletons.combatLog.println("A boulder falls down on " + creature.getPrefixedName(false) + " but " + creature.getTheName(false) + " steps aside before being flattened.");
               }
               
               // The creature is moved before handleTileEntry so that the effects of the new tile
               // apply at its new position. The boulder still lands on the original cell (x, y).
               creature.setLocation(location.x, location.y);
               Actions.handleTileEntry(area, creature, location.x, location.y);
            }
            else
            {
               if (creature == player)
               {
                  Singletons.combatLog.println("A boulder falls down from the ceiling and flattens you.");
                  // The cause of death is recorded before killInstantly below.
                  Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true)  + " died of an acute lack of intact bones caused by a falling boulder.");
                  
                  if (Singletons.keyConfig.getHeritage(8192) &&
                      player.isTalentKnown(2097152))
                  {
                     Singletons.keyConfig.setChallenge(262144, true);
                  }
               }
               else if (area.lineOfSight(player.getX(), player.getY(), x, y, 1))
               {
                  Singletons.combatLog.println("A boulder falls down from the ceiling and flattens " + creature.getPrefixedName(false) + ".");
               }
               
               // The killed creature stays in the area until removeAllDeadCreatures runs at the
               // end of this method.
               creature.killInstantly(null);
               
               // Undead victims leave no blood. Others get a Blood tile added to the cell before
               // the crush step reads the tile.
               if (!creature.isUndead())
               {
                  Singletons.gameAnimation.showBloodSpatter(x, y);
                  area.addTile(new Blood(), x, y);
               }
            }
         }
         
         seen = true;
      }
      
      // Read again here because the creature step may have added Blood to this cell.
      Tile tile = area.getTile(x, y);
      
      // onCrush runs once, inside this condition. A null result sends the tile to the plain branch
      // below, just like a tile that is not Crushable.
      if (tile != null &&
          tile instanceof Crushable &&
         (string = ((Crushable)tile).onCrush(seen)) != null)
      {
         Crushable crushable = (Crushable)tile;
         
         if (area.lineOfSight(player.getX(), player.getY(), x, y, 1))
         {
            Singletons.combatLog.println(string);
         }
         
         // The crushed tile is removed, with its own image animated. If it also breaks, a boulder
         // is added silently. Otherwise only the boulder's animation is shown and no boulder tile
         // is added.
         if (crushable.removeOnCrush())
         {
            Tile boulder = new Boulder();
            
            Singletons.gameAnimation.showTileExplosion(x, y, tile.getImageIndex());
          
            area.removeTile(tile);
            
            if (crushable.breakOnCrush())
            {
               area.addTile(boulder, x, y);// don't animate
            }
            else
            {
               Singletons.gameAnimation.showTileExplosion(x, y, boulder.getImageIndex());
            }
         }
         else
         {
            // The tile stays and only has its flags set. The boulder is then animated and added to
            // the same cell.
            if (crushable.breakOnCrush())   tile.setBroken(true);
            if (crushable.triggerOnCrush()) tile.setTriggered(true);
            
            Tile boulder = new Boulder();
            
            Singletons.gameAnimation.showTileExplosion(x, y, boulder.getImageIndex());
            area.addTile(boulder, x, y);
         }
      }
      else
      {
         // Only printed when no creature was on the cell, since the creature branches already
         // reported the fall.
         if (!seen && area.lineOfSight(player.getX(), player.getY(), x, y, 1))
         {
            Singletons.combatLog.println("A boulder falls down from the ceiling.");
         }
         
         Tile boulder = new Boulder();
            
         Singletons.gameAnimation.showTileExplosion(x, y, boulder.getImageIndex());
         area.addTile(boulder, x, y);
      }
      
      // Clears any creature killed above and every item on the cell, whatever happened to the
      // tile.
      area.removeAllDeadCreatures(x, y);
      area.removeAllItems(x, y);
   }
}
