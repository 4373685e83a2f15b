package libs.epixx.rogue.equipment;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

// A wand item with an effect, a mastery level and charges
public class Wand extends Item
{
   public static final int MIN_MASTERY = 0;
   public static final int MAX_MASTERY = 5;

   // The effect code of the wand that separates it from other wands
   private int effect;

   // The number of charges in the wand
   private int charges;

   // The number of upgrades the wand has gone through
   private int mastery;

   // A trivial constructor
   public Wand()
   {
      super("wand");
   }

   // A duplicate constructor (copies dynamic data from the source)
   public Wand(Wand source)
   {
      super(source);
      effect = source.effect;
      mastery = source.mastery;
      charges = source.charges;
   }

   // A constructor for loading persistent state from an XML node
   public Wand(XMLNode node)
   {
      super("wand");
      // State is loaded before initialize so dependent items see the stored values.
      fromXMLNode(node);

      // Initialize dependent items
      initialize();
   }

   // Duplicates the wand, creating a new one with the same dynamic attributes
   public Item duplicate()
   {
      Wand w = new Wand(this);
      // The copy constructor does not call initialize, so it is done here.
      w.initialize();
      return w;
   }

   // Returns an XML tree that represents the wand
   public XMLTree toXMLTree()
   {
      XMLTree tree = super.toXMLTree();
      tree.getRoot().addAttribute("effect", effect+"");
      tree.getRoot().addAttribute("mastery", mastery+"");
      tree.getRoot().addAttribute("charges", charges+"");
      return tree;
   }

   // Reads the variables from the given XML node
   public void fromXMLNode(XMLNode node)
   {
      super.fromXMLNode(node);
      if (node==null) return;
      // A missing attribute leaves the field at its current value. Mastery is assigned as stored,
      // without the clamp that setMastery applies.
      if (node.getAttribute("effect")!=null) effect = node.getIntAttribute("effect");
      if (node.getAttribute("mastery")!=null) mastery = node.getIntAttribute("mastery");
      // Charges go through setCharges so they are clamped to getMaxCharges, which depends on
      // effect; effect must therefore be read before charges.
      if (node.getAttribute("charges")!=null) setCharges(node.getIntAttribute("charges"));
   }

   // Returns the name of the wand (depends on if it is identified or not)
   public String getName()
   {
      // Store the original name
      String name = super.getName();

      // If the item is tradable and the wand effect is unknown, add '?' to the name
      if (isTradable())
      {
         // The " (?)" mark only survives on identified wands, because an unidentified wand of an
         // unknown effect returns the bare "Wand" name further down.
         if (Singletons.player != null && !Singletons.player.isWandKnown(effect)) name += " (?)";
      }

      String prefix = "";

      // If there are no charges the wand appears to be depleted
      if (charges==0) prefix = "Depleted ";

      // If the wand is identified, describe the identification in the name
      if (isIdentified())
      {
         if (isBlessed()) prefix += "Blessed ";
         if (isCursed()) prefix += "Cursed ";
         if (isAdept()) prefix += "Adept's ";
         if (isMaster()) prefix += "Master's ";
         return prefix+name;
      }

      if (isInspected() && isCursed()) prefix += "Cursed ";

      // If the player has not discovered this wand yet
      if (Singletons.player==null || !Singletons.player.isWandKnown(effect)) return prefix+"Wand";

      return prefix+name;
   }

   // Returns a description of the wand
   public String getDesc()
   {
      // Look for a description within this specific item instance
      String desc = super.getDesc();
      if (desc!=null) return desc;

      // If the category is not seen, return a general description (dependent on the talents the player has learned)
      if (!Singletons.player.isWandKnown(effect) && !isIdentified())
      {
         if (Singletons.player.isTalentKnown(4096))
            return "The inscription on the wand says \"Point and click\". Imagine if you would have to learn how to read for this?!?";
         else
            return "There appears to be inscription on the wand that is written in some unknown language.";
      }

      // This item type has been discovered so use the wand knowledge type description
      return Wands.getDesc(effect);
   }

   // Returns true if the wand has been upgraded fewer than two times
   public boolean isNovice()
   {
      // Since setMastery clamps to 0..5, novice is 0-1, adept is 2-3 and master is 4-5, so at most
      // one of adept and master holds.
      return mastery<2;
   }

   // Returns true if the wand has been upgraded two or three times
   public boolean isAdept()
   {
      return mastery==2 || mastery==3;
   }

   // Returns true if the wand has been upgraded more than three times
   public boolean isMaster()
   {
      return mastery>3;
   }

   // Returns the wand effect code
   public int getEffect()
   {
      return effect;
   }

   // Returns the mastery level
   public int getMastery()
   {
      return mastery;
   }

   // Returns the number of charges the wand has
   public int getCharges()
   {
      return charges;
   }

   // Returns the maximum amount of charges the wand can store (effect specific)
   public int getMaxCharges()
   {
      switch (effect)
      {
         // These wands can have six charges at most
         case 4:
         case 256:
         case 65536:
            return 6;

         // These wands can have one charge at most
         case 524288:
            return 1;

         // Other wands can have three charges at most
         default: return 3;
      }
   }

   // Returns the wand specific base cost (depends on the effect of the wand)
   public int getBaseCost()
   {
      // Figure out the base cost from the wand information
      double value = super.getBaseCost();

      // Then adjust it by the charges the wand has
      switch (charges)
      {
         case 6: value *= 2.0; break;
         case 5: value *= 1.8; break;
         case 4: value *= 1.6; break;
         case 3: value *= 1.4; break;
         case 2: value *= 1.2; break;
         case 1: value *= 1.0; break;
         // Zero charges replaces the base cost with 10 rather than scaling it; the mastery factor
         // still applies, so a depleted mastery 5 wand costs 30.
         default: value = 10.0; break;
      }

      // And adjust then by the mastery level
      switch (mastery)
      {
         case 1: value *= 1.2; break;
         case 2: value *= 1.5; break;
         case 3: value *= 1.9; break;
         case 4: value *= 2.4; break;
         case 5: value *= 3.0; break;
      }

      // Worked example: base 100 with 2 charges gives 120, then mastery 2 gives 180. The cast
      // truncates any fraction.
      return (int)value;
   }

   // Sets the effect of the wand
   public synchronized void setEffect(int effect)
   {
      // Every mutator checks the checksum before changing fields and recreates it afterwards; a
      // field written outside this pairing would not be covered by the checksum.
      verifyChecksum();

      this.effect = effect;

      createChecksum();
   }

   // Sets the mastery level of the wand
   public synchronized void setMastery(int mastery)
   {
      verifyChecksum();

      // Out-of-range values are clamped, for example 7 becomes 5 and -1 becomes 0.
      if (mastery<MIN_MASTERY) this.mastery = MIN_MASTERY;
      else if (mastery>MAX_MASTERY) this.mastery = MAX_MASTERY;
      else this.mastery = mastery;

      createChecksum();
   }

   // Sets the wand charges, make sure the change is consistent
   public synchronized void setCharges(int charges)
   {
      verifyChecksum();

      // The cap depends on the current effect, so set the effect before the charges.
      int maxCharges = getMaxCharges();
      if (charges<0) this.charges = 0;
      else if (charges>maxCharges) this.charges = maxCharges;
      else this.charges = charges;

      createChecksum();
   }

   // Uses a charge of the wand
   public synchronized void useCharge(Creature user)
   {
      verifyChecksum();

      // Verify the arguments
      if (user!=null && charges>0)
      {
         // Decrement the charges
         charges--;

         // If the wand has a blessing and it is depleted, there is a 1/3 chance of being replenished
         if (charges==0 && isBlessed())
         {
            // Randomly replenish the charge
            if (Dice.roll("D6")>=5)
            {
               // Replenish the charges randomly
               charges = Dice.roll("D3");

               // If the user is a player creature, show information on the screen
               if (user==Singletons.player)
               {
                  Singletons.combatLog.println(getTheName(true)+" shimmers brightly for a second.");
                  Singletons.gameAnimation.getParticleEffects().showRefillEffect(user.getX(),user.getY());
               }
            }
            // Otherwise leave only one charge to the wand and remove the blessing
            else
            {
               // Remove the charges all but one and remove blessing
               charges = 1;

               // If the user is a player creature, show information on the screen
               if (user==Singletons.player) Singletons.combatLog.println(getTheName(true)+" has lost its blessing.");

               // Remove the blessing from the wand
               setBlessed(false);
            }
         }
      }

      createChecksum();
   }

   // Recharges the wand with the given charge count (return false if the wand is at maximum charges)
   public synchronized boolean recharge(Creature user, int charge)
   {
      verifyChecksum();

      // Verify the arguments
      if (user!=null && charge>0)
      {
         // Get the maximum allowed charge count
         int max = getMaxCharges();

         // If the wand needs to be recharged (actually could be more than one charge)
         if (charges<max)
         {
            // If the max charge count would be exceeded leave it at maximum value only
            if (charges+charge>max)
            {
               // Set the charges to the max
               charges = max;
            }
            // Otherwise add the charge as much as is wished
            else
            {
               // Add the charges as wanted
               charges += charge;
            }

            // If the user is a player creature, show information on the screen
            if (user==Singletons.player) Singletons.combatLog.println(getTheName(true)+" shimmers brightly for a second.");

            // Everything went well so allow returning true
            createChecksum();
            return true;
         }
      }

      // If the user is a player creature, show information on the screen
      if (user==Singletons.player) Singletons.combatLog.println(getTheName(true)+" has reached its maximum charges.");

      // Return false to indicate that the wand cannot be recharged
      createChecksum();
      return false;
   }

   // Returns the maximum number of viewable rows this object has
   public int getViewableRowCount()
   {
      // If the wand is not identified don't show charges
      if (isIdentified()) return 1;
      else return 0;
   }

   // Returns a viewable row that is in the viewable panel
   public String getViewableRow(int index)
   {
      // Show the charges only for identified wands
      if (isIdentified()) return "Charges: "+charges;
      return null;
   }

   // Creates an XMLTree that has all of the wands
   public static XMLTree createWandList()
   {
      // Read the data and use it if it exists
      XMLTree list = Singletons.readData("data/wands.xml");
      // An existing data file takes precedence; the built-in table is only used, and then written
      // out, when it is absent.
      if (list!=null) return list;

      // Create a wand list out of predefined data (default new one is then saved)
      list = new XMLTree("<list name=\"Wand list\" probability=\"1\"/>");

      // Create an XML representation of each wand type
      for (int a = 0;a<Wands.ENTRIES;a++)
      {
         // Get the effect code of the wand type of the given index
         int effect = BitDefines.BITS[a];

         // Create a wand with the given parameters
         Wand wand = new Wand();
         // The effect is set before the name and cost lookups, which all key on it.
         wand.setEffect(effect);
         wand.setName(Wands.getName(effect));

         // Set the probability found from the wand list data
         wand.setProbability(Wands.getProbability(effect));

         // Set the base cost found from the wand list data
         wand.setBaseCost(Wands.getBaseCost(effect));

         // Set other required data
         wand.setSize(1, 2);

         // Add the item to the tree
         list.getRoot().addChild(wand.toXMLTree().getRoot());
      }

      // Write the list to be used later on
      Singletons.writeData("data/wands.xml", list);

      return list;
   }
}
