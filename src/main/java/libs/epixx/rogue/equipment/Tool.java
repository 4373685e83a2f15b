package libs.epixx.rogue.equipment;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

// The types of tools tradable
public class Tool extends Item
{
   // Binary sub type for the tools
   public static final int SUB_TYPE_1 = BitDefines.BITS[25];
   public static final int SUB_TYPE_2 = BitDefines.BITS[26];
   public static final int SUB_TYPE_3 = BitDefines.BITS[27];
   public static final int SUB_TYPE_4 = BitDefines.BITS[28];

   public static final int SUB_TYPE_MASK = SUB_TYPE_1+SUB_TYPE_2+SUB_TYPE_3+SUB_TYPE_4;

   private static final int FIRST_SOUL_TYPE = 1;
   private static final int LAST_SOUL_TYPE = 10;
   private static final int SOUL_TYPES = LAST_SOUL_TYPE-FIRST_SOUL_TYPE+1;

   public static final int SOUL_OF_AGONY = FIRST_SOUL_TYPE;
   public static final int SOUL_OF_ENVY = 2;
   public static final int SOUL_OF_GLUTTONY = 3;
   public static final int SOUL_OF_GREED = 4;
   public static final int SOUL_OF_HUNGER = 5;
   public static final int SOUL_OF_LUST = 6;
   public static final int SOUL_OF_PRIDE = 7;
   public static final int SOUL_OF_SLOTH = 8;
   public static final int SOUL_OF_THIRST = 9;
   public static final int SOUL_OF_WRATH = LAST_SOUL_TYPE;

   // A trivial constructor
   public Tool()
   {
      super("tool");

      // Tools are always identified
      setIdentified(true);
   }

   // A duplicate constructor (copies dynamic data from the source)
   public Tool(Tool source)
   {
      super(source);
   }

   // A constructor for loading persistent state from an XML node
   public Tool(XMLNode node)
   {
      super("tool");
      fromXMLNode(node);

      // Tools are always identified
      setIdentified(true);

      // Initialize dependent items
      initialize();
   }

   // Duplicates the item, creating a new one with the same dynamic attributes
   public Item duplicate()
   {
      Tool t = new Tool(this);
      t.initialize();
      return t;
   }

   // Returns the sub type of the tool (stored in the property bits)
   public int getSubType()
   {
      return (getProperties()&SUB_TYPE_MASK)>>25;
   }

   // Returns the name of the tool object (depends on the sub type)
   public String getName()
   {
      String name = super.getName();

      // Check the unknown soul gems first
      if (name!=null && name.compareTo("Black Soul Gem")==0)
      {
         // Check the sub type to see what kind of soul gem this actually is
         switch (getSubType())
         {
            case SOUL_OF_AGONY: name = "Soul Gem of Agony"; break;
            case SOUL_OF_ENVY: name = "Soul Gem of Envy"; break;
            case SOUL_OF_GLUTTONY: name = "Soul Gem of Gluttony"; break;
            case SOUL_OF_GREED: name = "Soul Gem of Greed"; break;
            case SOUL_OF_HUNGER: name = "Soul Gem of Hunger"; break;
            case SOUL_OF_LUST: name = "Soul Gem of Lust"; break;
            case SOUL_OF_PRIDE: name = "Soul Gem of Pride"; break;
            case SOUL_OF_SLOTH: name = "Soul Gem of Sloth"; break;
            case SOUL_OF_THIRST: name = "Soul Gem of Thirst"; break;
            case SOUL_OF_WRATH: name = "Soul Gem of Wrath"; break;
         }
      }

      return name;
   }

   // Sets the sub type (make sure the checksum is consistent before)
   public synchronized void setSubType(int subt)
   {
      verifyChecksum();

      // Validate the input, make sure it's within boundaries
      if (subt<0) subt = 0;
      if (subt>SUB_TYPE_MASK/SUB_TYPE_1) subt = SUB_TYPE_MASK/SUB_TYPE_1;

      // Modify the properties accordingly
      setProperties((getProperties()&~SUB_TYPE_MASK)|(subt<<25));

      // Recalculate the checksum
      createChecksum();
   }

   // Sets a random soul type for the gems
   public void setRandomSoulType()
   {
      // Check the name
      String name = super.getName();
      if (name!=null && name.compareTo("Black Soul Gem")==0)
      {
         // Set the sub type to some random
         setSubType(FIRST_SOUL_TYPE+(int)(SOUL_TYPES*Math.random()));
      }
   }

   // Returns the number of rows in the viewable panel
   public int getViewableRowCount()
   {
      return 0;
   }

   // Returns a viewable row that is in the viewable panel
   public String getViewableRow(int index)
   {
      return null;
   }

   // Creates a tool list from the data
   public static XMLTree createToolList()
   {
      // Read the data and use it if it exists
      XMLTree list = Singletons.readData("data/tools.xml");
      if (list!=null) return list;

      // Create a tool list out of predefined data (default new one is then saved)
      list = new XMLTree("<list name=\"Tool list\" probability=\"0\"/>");

      // A basic soul gem
      Tool gem = new Tool();
      gem.setName("Soul Gem");
      gem.setSize(1, 1);
      gem.setLargeImagePath("tools/soulGem.png");
      gem.setSmallImagePath("tools/thumbs/soulGem.png");
      gem.setDesc("These gems are said to contain the souls of innocent victims but in reality there is no such thing as innocent...");
      list.getRoot().addChild(gem.toXMLTree().getRoot());

      // A black soul gem
      Tool blackGem = new Tool();
      blackGem.setName("Black Soul Gem");
      blackGem.setSize(1, 1);
      blackGem.setLargeImagePath("tools/blackSoulGem.png");
      blackGem.setSmallImagePath("tools/thumbs/blackSoulGem.png");
      blackGem.setDesc("These gems are said to contain the souls of innocent victims but this one doesn't seem all that innocent...");
      list.getRoot().addChild(blackGem.toXMLTree().getRoot());

      // A regular trap
      Tool bearTrap = new Tool();
      bearTrap.setName("Bear Trap");
      bearTrap.setSize(2, 2);
      bearTrap.setLargeImagePath("tools/bearTrap.png");
      bearTrap.setSmallImagePath("tools/thumbs/bearTrap.png");
      bearTrap.setDesc("A trap master can arm this without losing too many fingers.");
      list.getRoot().addChild(bearTrap.toXMLTree().getRoot());

      // A magic trap
      Tool magicTrap = new Tool();
      magicTrap.setName("Magic Trap");
      magicTrap.setSize(2, 2);
      magicTrap.setLargeImagePath("tools/magicTrap.png");
      magicTrap.setSmallImagePath("tools/thumbs/magicTrap.png");
      magicTrap.setDesc("A trap master can arm this without getting burnt in the process.");
      list.getRoot().addChild(magicTrap.toXMLTree().getRoot());

      // A crown
      Tool crown = new Tool();
      crown.setName("Crown");
      crown.setSize(2, 2);
      crown.setLargeImagePath("tools/crown.png");
      crown.setSmallImagePath("tools/thumbs/crown.png");
      crown.setDesc("Fits perfectly on the head of a King that wants to rule his people with an iron fist.");
      list.getRoot().addChild(crown.toXMLTree().getRoot());

      // Save the list
      Singletons.writeData("data/tools.xml", list);
      return list;
   }
}
