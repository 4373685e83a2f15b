package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.xml.XMLNode;

public class Door extends Tile implements Usable, Breakable
{
   /**
    * Door constructor.
    */
   
   public Door()
   {
      super("door");
      
      setName("door");
      setLockable(true);
      setClosable(true);
      setSubType(new Double(Math.random() * DOOR_TYPES).intValue());
      setSubData(10);
      
      if (Math.random() < 0.9)
      {
         if (Math.random() < 0.25) setLocked(true);
         
         setClosed(true);
      }
   }
   
   /**
    * Door constructor.
    */
   
   public Door(int subtype)
   {
      super("door");
      
      setName("door");
      setLockable(true);
      setClosable(true);
      setSubType(subtype);
      setSubData(10);
      setClosed(true);
   }
   
   /**
    * Door copy constructor.
    */
   
   public Door(Door source)
   {
      super(source);
   }
   
   /**
    * Door constructor for XML deserialization.
    */
   
   public Door(XMLNode source)
   {
      super("door");
      
      fromXMLNode(source);
   }
   
   /**
    * Door.duplicate() - Duplicates the door.
    */
   
   public Tile duplicate()
   {
      return(new Door(this));
   }
   
   /**
    * Door.getImageIndex() - Returns the door image index.
    */
   
   public int getImageIndex()
   {
      if (isBroken())  return(273 + 2*getSubType());
      
      if (!isClosed()) return(49 + 2*getSubType());
      else             return(48 + 2*getSubType());
   }
   
   /**
    * Door.playEntrySound() - Plays the door entry sound.
    */
   
   public void playEntrySound(Creature entity)
   {
      // None.
   }
   
   /**
    * Door.onEntry() - Called when a creature tries to enter the door.
    */
   
   public String onEntry()
   {
      if (Singletons.player.isBlinded() || !isBroken()) return(null);
      
      return("You see a broken door here.");
   }
   
   /**
    * Door.onLook() - Called when a creature looks at the door.
    */
   
   public String onLook()
   {
      if      (isBroken())   return("You see a broken door.");
      else if (isClosed())   return("You see a closed door.");
      else                   return("You see a door.");
   }
   
   /**
    * Door.getUseDamage() - Returns the use damage.
    */
   
   public Damage getUseDamage()
   {
      return(null);
   }
   
   /**
    * Door.setUseDifficulty() - Sets the use difficulty.
    */
   
   public void setUseDifficulty(int difficulty)
   {
      setSubData(difficulty);
   }
   
   /**
    * Door.getUseDifficulty() - Returns the use difficulty.
    */
   
   public int getUseDifficulty(Creature entity)
   {
      if (isBroken())
      {
         return(16);
      }
      else if (isLocked())
      {
         if (isTriggerable()) return(getSubData());
         else                 return(16);
      }
      
      return(2);
   }
   
   /**
    * Door.onUseSuccess() - Called after the door is used succesfully.
    */
   
   public String onUseSuccess()
   {
      if (isClosed())
      {
         if (isTriggerable() && !isTriggered())
         {
            SoundDefines.playPickLockSound(true);
            setTriggered(true);
            return("You successfully pick the lock.");
         }
         
         SoundDefines.playOpenDoorSound();
         return("You open the door.");
      }
      else
      {
         SoundDefines.playCloseDoorSound();
         return("You close the door.");
      }
   }
   
   /**
    * Door.onUseFailure() - Called after the door is used unsuccesfully.
    */
   
   public String onUseFailure()
   {
      if (isBroken())
      {
         return("The door seems to be broken and it won't close.");
      }
      else if (isLocked() && !isTriggerable())
      {
         setTriggerable(true);
         SoundDefines.playTryOpenSound();
         
         return("You try to open the door but it seems to be locked.");
      }
      
      setSubData(getSubData() - 1);
      SoundDefines.playPickLockSound(false);
      
      return("You fail to pick the lock on the door.");
   }
   
   /**
    * Door.onUseCriticalFailure() - Called after the door is used critically.
    */
   
   public String onUseCriticalFailure()
   {
      setSubData(10);
      SoundDefines.playPickLockSound(false);
      
      return("You fail to pick the lock on the door and its tumblers reset.");
   }
   
   /**
    * Door.onUseCauseOfDeath() - Called after a creature is killed by the critical failure.
    */
   
   public String onUseCauseOfDeath()
   {
      return(null);
   }
   
   /**
    * Door.getBreakDamage() - Returns the break damage.
    */
   
   public Damage getBreakDamage()
   {
      return(new Damage("D3"));
   }
   
   /**
    * Door.getBreakDifficulty() - Returns the break difficulty.
    */
   
   public int getBreakDifficulty()
   {
      if (!isLocked()) return(6);
      else             return(getSubData());
   }
   
   /**
    * Door.setBreakDifficulty() - Sets the break difficulty.
    */
   
   public void setBreakDifficulty(int difficulty)
   {
      setSubData(difficulty);
   }
   
   /**
    * Door.onBreakSuccess() - Called after the door is broken succesfully.
    */
   
   public String onBreakSuccess()
   {
      SoundDefines.playBreakSound(false);
      return("You kick the door and it cracks wide open.");
   }
   
   /**
    * Door.onBreakFailure() - Called after the door is broken unsuccesfully.
    */
   
   public String onBreakFailure()
   {
      return("You kick the door but it doesn't seem to budge.");
   }
   
   /**
    * Door.onBreakCriticalFailure() - Called after the door is broken critically.
    */
   
   public String onBreakCriticalFailure()
   {
      return("You attempt to kick the door but you trip over and plunge head first against it.");
   }
   
   /**
    * Door.onBreakCauseOfDeath() - Called after a creature is killed by the critical failure.
    */
   
   public String onBreakCauseOfDeath()
   {
      return(Singletons.getPronounString(0, true) + " died of a broken neck after plunging head first against a door.");
   }
   
   // Constants.
   
   public static final int DOOR_TYPES = 4;
   
   public static final int WOODEN_DOOR_0 = 0;
   public static final int WOODEN_DOOR_1 = 1;
   public static final int WOODEN_DOOR_2 = 2;
   public static final int WOODEN_DOOR_3 = 3;
}
