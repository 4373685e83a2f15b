package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.xml.XMLNode;

public class Decal extends Tile
{
   /**
    * Decal constructor.
    */
   
   public Decal(int subtype)
   {
      super("decal");
      
      setName("magical symbol");
      setSubType(subtype);
   }
   
   /**
    * Decal copy constructor.
    */
   
   public Decal(Decal source)
   {
      super(source);
   }
   
   /**
    * Decal constructor for XML deserialization.
    */
   
   public Decal(XMLNode source)
   {
      super("decal");
      
      fromXMLNode(source);
   }
   
   /**
    * Decal.duplicate() - Duplicates the decal.
    */
   
   public Tile duplicate()
   {
      return new Decal(this);
   }
   
   /**
    * Decal.getImageIndex() - Returns the decal image index.
    */
   
   public int getImageIndex()
   {
      int subtype = getSubType();
      
      if (subtype == GURMUR) return 0;
      if (subtype < 0 ||
          subtype >= DECALS)  return -1;
      
      return 8 * 37 + subtype;
   }
   
   /**
    * Decal.playEntrySound() - Plays the decal entry sound.
    */
   
   public void playEntrySound(Creature entity)
   {
      // None.
   }
   
   /**
    * Decal.onEntry() - Called when a creature steps on the decal.
    */
   
   public String onEntry()
   {
      return null;
   }
   
   /**
    * Decal.onLook() - Called when a creature looks at the decal.
    */
   
   public String onLook()
   {
      return "You see a magical symbol.";
   }
   
   // Constants.
   
   public static final int GURMUR = 15;
   
   public static final int SYMBOL_NW = 0;
   public static final int SYMBOL_N  = 1;
   public static final int SYMBOL_NE = 2;
   public static final int SYMBOL_W  = 3;
   public static final int SYMBOL_E  = 4;
   public static final int SYMBOL_SW = 5;
   public static final int SYMBOL_S  = 6;
   public static final int SYMBOL_SE = 7;
   public static final int DECALS = 8;
}
