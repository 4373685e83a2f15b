package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.XMLNode;

public class Blood extends Tile
{
   /**
    * Blood constructor.
    */
   
   public Blood()
   {
      super("blood");
      
      setName("blood pool");
      setSubType(new Double(Math.random() * IMAGES).intValue());
   }
   
   /**
    * Blood copy constructor.
    */
   
   public Blood(Blood source)
   {
      super(source);
   }
   
   /**
    * Blood constructor for XML deserialization.
    */
   
   public Blood(XMLNode source)
   {
      super("blood");
      
      fromXMLNode(source);
   }
   
   /**
    * Blood.duplicate() - Duplicates the blood pool.
    */
   
   public Tile duplicate()
   {
      return new Blood(this);
   }
   
   /**
    * Blood.getImageIndex() - Returns the blood pool image index.
    */
   
   public int getImageIndex()
   {
      return 64*getSubType() + 63;
   }
   
   /**
    * Blood.playEntrySound() - Plays the blood pool entry sound.
    */
   
   public void playEntrySound(Creature entity)
   {
      // None.
   }
   
   /**
    * Blood.onEntry() - Called when a creature steps on the blood pool.
    */
   
   public String onEntry()
   {
      if (Singletons.player.isLevitated())
      {
         if (!Singletons.player.isBlinded()) return("You float over a blood pool.");
      }
      else
      {
         if (Singletons.player.isBlinded()) return("You step on something icky.");
         else                               return("You step on a blood pool.");
      }
      
      return(null);
   }
   
   /**
    * Blood.onLook() - Called when a creature looks at the blood pool.
    */
   
   public String onLook()
   {
      return("You see a blood pool.");
   }
   
   public static final int IMAGES = 4;
}
