/*
 * Models a creature in the game: its map position, four ability scores, six resistances, two
 * bit-flag words (properties and attributes), its vitals (health, energy, hunger, thirst), its
 * equipment, inventory, effects, and friend and enemy lists keyed by creature ID. createSubClass,
 * createNamedCreature and createRandomCreature choose a concrete subclass, and initEverything then
 * fills it from a creature-list XML entry. toXMLTree and fromXMLNode save and restore the state.
 * Each turn runs startTurn, then the creature's action, then finishTurn. Setters of checksummed
 * fields call verifyChecksum before a change and createChecksum after it, and most changes notify
 * CreatureListeners with an event ID and the old value.
 */
package libs.epixx.rogue.creatures;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import libs.epixx.gfx.ImageManager;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.rogue.logic.Hunger;
import libs.epixx.rogue.logic.Target;
import libs.epixx.rogue.logic.Thirst;
import libs.epixx.util.ArrayUtils;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;
import libs.epixx.util.Identifier;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Implements EquipmentListener so that every constructor path registers the creature with its own
 * Equipment, and any equipment change marks the sprite for redrawing through handleEquipmentEvent.
 */
public abstract class Creature implements Extensible, EquipmentListener {

  /**
   * Returned by getAggroRadius, which gives the same value to every creature built on this class.
   */
  public static final int AGGRO_RADIUS = 6;
  /**
   * The humanoid sprite sheet holds eight body and eight hair columns per gender, so column =
   * value + 8 * genderSlot; for example a female with base color 3 is read from column 11.
   * setBaseColor and setHairStyle reject values outside these bounds.
   */
  public static final int BASE_COLORS = 8;
  public static final int HAIR_STYLES = 8;
  /**
   * Hair colors pick the tileset row 6 - hairColor, so colors 0 to 3 use rows 6 down to 3.
   */
  public static final int HAIR_COLORS = 4;
  /**
   * A cloak color indexes a row of the cloaks sheet. Any value outside 0 to CLOAK_COLORS - 1,
   * including -1, makes redrawImage fall back to the plain cloak in tileset row 7.
   */
  public static final int CLOAK_COLORS = 6;
  /**
   * getMaxEnergy applies the same floor of 3 and cap of 9 as literal numbers, so these constants
   * and that method must change together.
   */
  public static final int MIN_ENERGY = 3;
  public static final int MAX_ENERGY = 9;

  // Property flags
  public static final int FEMALE = BitDefines.BITS[0];
  /**
   * Property flags share the one int field properties. Size and kind flags are read through
   * isTiny, isBeast and similar methods, which override the stored bits while the creature is
   * polymorphed.
   */
  public static final int TINY = BitDefines.BITS[1];
  public static final int SMALL = BitDefines.BITS[2];
  public static final int MEDIUM = BitDefines.BITS[3];
  public static final int LARGE = BitDefines.BITS[4];
  public static final int HUGE = BitDefines.BITS[5];
  public static final int FAST = BitDefines.BITS[6];
  public static final int SLOW = BitDefines.BITS[7];
  public static final int BEAST = BitDefines.BITS[8];
  public static final int DAEMON = BitDefines.BITS[9];
  public static final int HUMANOID = BitDefines.BITS[10];
  public static final int MONSTER = BitDefines.BITS[11];
  public static final int UNDEAD = BitDefines.BITS[12];
  public static final int ILLUSION = BitDefines.BITS[13];
  public static final int HOSTILE = BitDefines.BITS[14];
  public static final int FRIENDLY = BitDefines.BITS[15];
  public static final int RANGED = BitDefines.BITS[16];
  public static final int CASTER = BitDefines.BITS[17];
  public static final int HIDDEN = BitDefines.BITS[18];
  public static final int MOVING = BitDefines.BITS[19];
  public static final int KNOWN = BitDefines.BITS[20];
  public static final int FREE_TURN = BitDefines.BITS[21];
  public static final int MISS_TURN = BitDefines.BITS[22];
  public static final int CAN_BLOCK = BitDefines.BITS[23];
  public static final int CAN_DODGE = BitDefines.BITS[24];
  public static final int CAN_PARRY = BitDefines.BITS[25];
  public static final int LEFT_CLOAK = BitDefines.BITS[26];
  public static final int RIGHT_CLOAK = BitDefines.BITS[27];
  public static final int CLOAKED = BitDefines.BITS[28];
  public static final int FACE_COVER = BitDefines.BITS[29];
  public static final int DEADENED = BitDefines.BITS[30];

  // Attribute flags
  public static final int IMMOBILE = BitDefines.BITS[0];
  /**
   * Attribute flags reuse the bit positions of the property flags (ETHEREAL and TINY are both
   * BITS[1]) but live in the separate attributes field. They must only be passed to getAttribute,
   * setAttribute and the attribute setters, never to the property methods.
   */
  public static final int ETHEREAL = BitDefines.BITS[1];
  public static final int STRIDER = BitDefines.BITS[2];
  public static final int WINGED = BitDefines.BITS[3];
  /**
   * finishTurn clears QUICK_SHOOT at the end of every turn, so it lasts for at most the current
   * turn.
   */
  public static final int QUICK_MOVE = BitDefines.BITS[29];
  public static final int QUICK_SHOOT = BitDefines.BITS[30];

  /**
   * Each category index equals the position of its CreatureList in CREATURE_LISTS and a case label
   * in createNamedCreature. Reordering the array without renumbering these constants would send
   * names to the wrong subclass constructor.
   */
  public static final int BEASTS = 0;
  public static final int HUMANS = 1;
  public static final int DAEMONS = 2;
  public static final int UNDEADS = 3;
  public static final int ORCS = 4;
  public static final int MONSTERS = 5;
  public static final int BOSSES = 6;

  /**
   * Built once at class load from each subclass's static list factory. Name lookups search the
   * lists in this order, so a name present in two lists resolves to the earlier one, for example
   * beasts before humans.
   */
  protected static final CreatureList[] CREATURE_LISTS = new CreatureList[] {
    new CreatureList(BEASTS, Beast.createBeastList()), new CreatureList(HUMANS, Human.createHumanList()),
    new CreatureList(DAEMONS, Daemon.createDaemonList()), new CreatureList(UNDEADS, Undead.createUndeadList()),
    new CreatureList(ORCS, Orc.createOrcList()), new CreatureList(MONSTERS, Monster.createMonsterList()),
    new CreatureList(BOSSES, Boss.createBossList())
  };

  // Type name followed by spawn weights for low, medium and high player levels
  private static final Object[][] SUB_CLASSES = new Object[][] {
    {"beast", 21, 17, 13}, {"human", 3, 7, 13}, {"daemon", 0, 3, 7},
    {"undead", 0, 3, 7}, {"orc", 3, 7, 13}, {"monster", 0, 0, 1},
    {"boss", 0, 0, 0}, {"illusion", 0, 0, 0}, {"king", 0, 0, 0}
  };

  /**
   * Loads the rat sheet and keeps only its left half, which is the first of two equal-width
   * frames. Returns null when the image cannot be loaded, and getImage then returns null for
   * polymorphed creatures.
   */
  private static BufferedImage createPolymorphedImage() {
    BufferedImage polymorphedImage = ImageDefines.loadImage("creatures/rat.png");
    if (polymorphedImage != null) {
      return ImageManager.clipImage(polymorphedImage, 0, 0, polymorphedImage.getWidth() / 2, polymorphedImage.getHeight());
    }
    return null;
  }

  /**
   * One image shared by every polymorphed creature; getImage returns it in place of the creature's
   * own sprite.
   */
  protected static BufferedImage polymorphed = createPolymorphedImage();

  /**
   * Equals 7, the number of lists above; used as the loop bound wherever the lists are searched by
   * name.
   */
  public static final int CREATURE_TYPES = CREATURE_LISTS.length;

  /**
   * Cached sprite. redrawImage creates it at the current tile size when it is null and repaints it
   * in place afterwards, so its size is fixed at creation.
   */
  protected BufferedImage image;

  /**
   * Holds CreatureListener objects without duplicates; processCreatureEvent calls them in the
   * order they were added.
   */
  private Vector creatureListeners;

  /**
   * Unique per creature, except that the copy constructor reuses the original's ID. Friend and
   * enemy lists, Area.getCreature and the kill-credit code all find creatures by this string.
   */
  private String id;
  /**
   * Both coordinates feed the checksum, where they index the X and Y tables by remainder modulo 4.
   */
  private int x, y;
  private Area area;
  /**
   * Written as the XML element name by toXMLTree and matched by createSubClass(XMLNode) when
   * loading.
   */
  private String type;
  private String name;
  /**
   * Only the upper end is capped (by setHealth at getMaxHealth), so large hits can leave health
   * below zero; isDead treats any value of 0 or less as dead.
   */
  private int health;
  private int energy;
  /**
   * Raw counters; getHungerLevel and getThirstLevel turn them into levels 0 to 7 at 360 points per
   * level.
   */
  private int hunger;
  private int thirst;
  /**
   * Bitmask of the property flags above, included in the checksum.
   */
  private int properties;
  private int attributes;
  private Ability[] abilities;
  private Resistance[] resistances;
  private Experience experience;
  private Spells knownSpells;
  private Talents knownTalents;
  private Equipment equipment;
  private ItemArray itemArray;
  /**
   * A non-null merchandise array is what makes isMerchant true; initEverything creates it only for
   * entries with a merchant attribute.
   */
  private ItemArray merchandise;
  private Dialogue dialogue;
  private Effects effects;
  /**
   * Friends and enemies are stored as ID strings, not references, and are turned back into
   * creatures through Area.getCreature. IDs of creatures missing from the area are skipped by the
   * callers.
   */
  private Vector friends;
  private Vector enemies;
  private Target target;
  /**
   * Base light radius, added to the equipment and effect contributions in getLightRadius.
   */
  private int lightRadius;
  private int baseColor;
  private int hairStyle;
  private int hairColor;
  /**
   * -1 means no cloak color, so the default cloak from the tileset is drawn.
   */
  private int cloakColor;
  /**
   * While non-null, isChanneling is true and getCastRadius returns 8.
   */
  private Item channeler;

  /**
   * Stays false until initialize runs; until then createChecksum and verifyChecksum do nothing, so
   * construction and setup can change fields freely.
   */
  private boolean initialized;
  /**
   * Last string stored by createChecksum, compared by verifyChecksum against a fresh
   * getChecksumData.
   */
  private String checksum;

  /**
   * Set by any change that alters the sprite; getImage repaints when it is true, and redrawImage
   * clears it.
   */
  protected boolean redraw;

  /**
   * Creates a fresh creature with default stats; the subclass is expected to fill in the real
   * values afterwards.
   */
  public Creature (String type) {
    creatureListeners = new Vector();
    id = Identifier.createUniqueID();
    // A null type becomes the literal string "null", the same marker setName and setType use for
    // an absent value.
    if (type != null) this.type = type;
    else this.type = "null";
    abilities = new Ability[4];
    // Every ability starts at 7, the value at which getStrengthModifier and its siblings give 0
    // before equipment, effects and hunger apply.
    for (int i = 0; i < abilities.length; i++) abilities[i] = new Ability(i, 7);
    resistances = new Resistance[6];
    for (int i = 0; i < resistances.length; i++) resistances[i] = new Resistance(i, 0);
    experience = new Experience();
    knownSpells = new Spells();
    knownTalents = new Talents();
    // Equipment, effects and experience must exist before the health and energy lines below,
    // because getMaxHealth and getMaxEnergy read all three.
    equipment = new Equipment(this);
    equipment.addEquipmentListener(this);
    itemArray = new ItemArray();
    effects = new Effects(this);
    friends = new Vector();
    enemies = new Vector();
    health = getMaxHealth();
    energy = getMaxEnergy();
    // Level 4 stores the middle of its range: 4 * 360 + 180 = 1620. Thirst is set the same way on
    // the next line.
    setHungerLevel(4);
    setThirstLevel(4);
    // Starts with no cloak color, so a cloak without a color draws from the tileset.
    cloakColor = -1;
  }

  /**
   * Deep-copies stats, knowledge, equipment, inventory, merchandise, dialogue, effects and
   * relation lists, but keeps the same ID. Listeners, area, position, target and channeler are not
   * copied, and initialized stays false. A null name in the source makes new String throw.
   */
  public Creature (Creature creature) {
    creatureListeners = new Vector();
    id = creature.id;
    type = new String(creature.type);
    name = new String(creature.name);
    health = creature.health;
    energy = creature.energy;
    hunger = creature.hunger;
    thirst = creature.thirst;
    properties = creature.properties;
    attributes = creature.attributes;
    abilities = new Ability[4];
    for (int i = 0; i < abilities.length; i++) {
      abilities[i] = new Ability(creature.abilities[i]);
    }
    resistances = new Resistance[6];
    for (int i = 0; i < resistances.length; i++) {
      resistances[i] = new Resistance(creature.resistances[i]);
    }
    experience = new Experience(creature.experience);
    knownSpells = new Spells(creature.knownSpells);
    knownTalents = new Talents(creature.knownTalents);
    equipment = new Equipment(creature.equipment);
    // Registers on the new Equipment so that this copy, not the original, receives its change
    // events.
    equipment.addEquipmentListener(this);
    itemArray = new ItemArray(creature.itemArray);
    if (creature.merchandise != null) merchandise = new ItemArray(creature.merchandise);
    if (creature.dialogue != null) dialogue = new Dialogue(creature.dialogue);
    effects = new Effects(creature.effects);
    friends = new Vector();
    // IDs are copied one by one, so later friend or enemy changes on either creature do not affect
    // the other.
    for (int i = 0; i < creature.friends.size(); i++) {
      friends.add(new String((String)creature.friends.elementAt(i)));
    }
    enemies = new Vector();
    for (int i = 0; i < creature.enemies.size(); i++) {
      enemies.add(new String((String)creature.enemies.elementAt(i)));
    }
    lightRadius = creature.lightRadius;
    baseColor = creature.baseColor;
    hairStyle = creature.hairStyle;
    hairColor = creature.hairColor;
    cloakColor = creature.cloakColor;
    redraw = true;
  }

  /**
   * The arrays are allocated empty and fromXMLNode fills an entry only when its attribute exists.
   * A node must therefore carry all four ability and all six resistance attributes, or those
   * entries stay null and the stat getters fail.
   */
  public Creature (XMLNode node) {
    creatureListeners = new Vector();
    abilities = new Ability[4];
    resistances = new Resistance[6];
    fromXMLNode(node);
  }

  public abstract Creature duplicate();

  public String toString () {
    return name;
  }

  /**
   * Writes every checksummed field as an attribute of an element named after type, then adds
   * children: equipment, item array, merchandise (if any), dialogue (if any) and effects.
   * fromXMLNode reads back exactly these attribute and child names, so renaming one side requires
   * renaming the other.
   */
  public synchronized XMLTree toXMLTree () {
    XMLTree tree = new XMLTree("<" + type + XMLAttribute.toString("id", id) + XMLAttribute.toString("x", x)
      + XMLAttribute.toString("y", y) + XMLAttribute.toString("name", name)
      + XMLAttribute.toString("strength", abilities[0].getValue())
      + XMLAttribute.toString("agility", abilities[1].getValue())
      + XMLAttribute.toString("stamina", abilities[2].getValue())
      + XMLAttribute.toString("charisma", abilities[3].getValue())
      + XMLAttribute.toString("physical", resistances[0].getValue())
      + XMLAttribute.toString("disease", resistances[1].getValue())
      + XMLAttribute.toString("poison", resistances[2].getValue())
      + XMLAttribute.toString("fire", resistances[3].getValue())
      + XMLAttribute.toString("frost", resistances[4].getValue())
      + XMLAttribute.toString("shock", resistances[5].getValue())
      + XMLAttribute.toString("health", health)
      + XMLAttribute.toString("energy", energy)
      + XMLAttribute.toString("hunger", hunger)
      + XMLAttribute.toString("thirst", thirst)
      + XMLAttribute.toString("properties", properties)
      + XMLAttribute.toString("attributes", attributes)
      + XMLAttribute.toString("experience", experience.getValue())
      + XMLAttribute.toString("knownspells", "" + knownSpells.getKnown())
      + XMLAttribute.toString("knowntalents", "" + knownTalents.getKnown())
      + XMLAttribute.toString("lightradius", lightRadius)
      + XMLAttribute.toString("basecolor", baseColor)
      + XMLAttribute.toString("hairstyle", hairStyle)
      + XMLAttribute.toString("haircolor", hairColor)
      + XMLAttribute.toString("cloakcolor", cloakColor)
      + XMLAttribute.toString("friends", XMLAttribute.vectorToString(friends))
      + XMLAttribute.toString("enemies", XMLAttribute.vectorToString(enemies)) + "/>"
    );
    tree.getRoot().addChild(new XMLNode(equipment.toXMLTree().getRoot()));
    tree.getRoot().addChild(new XMLNode(itemArray.toXMLTree().getRoot()));
    if (merchandise != null) {
      XMLNode node = new XMLNode(merchandise.toXMLTree().getRoot());
      // The merchandise ItemArray serialises under the same element name as the inventory, so it
      // is renamed here for fromXMLNode to tell the two apart.
      node.setName("merchandise");
      tree.getRoot().addChild(node);
    }
    if (dialogue != null) tree.getRoot().addChild(new XMLNode(dialogue.toXMLTree().getRoot()));
    tree.getRoot().addChild(new XMLNode(effects.toXMLTree().getRoot()));
    return tree;
  }

  /**
   * Loads state from a node written by toXMLTree. A null node changes nothing. Numeric fields
   * whose attributes are absent keep their current values, while experience, spells, talents and
   * the relation lists fall back to fresh defaults.
   */
  public void fromXMLNode (XMLNode node) {
    if (node != null) {
      String id = node.getAttribute("id");
      // A missing ID or the string "null" produces a new unique ID instead of leaving it unset.
      if (id != null && id.compareTo("null") != 0) this.id = id;
      else this.id = Identifier.createUniqueID();
      if (node.getAttribute("x") != null) x = node.getIntAttribute("x");
      if (node.getAttribute("y") != null) y = node.getIntAttribute("y");
      // setName turns a missing name or "null" into a null name.
      setName(node.getAttribute("name"));
      if (node.getAttribute("health") != null) health = node.getIntAttribute("health");
      if (node.getAttribute("energy") != null) energy = node.getIntAttribute("energy");
      if (node.getAttribute("hunger") != null) hunger = node.getIntAttribute("hunger");
      if (node.getAttribute("thirst") != null) thirst = node.getIntAttribute("thirst");
      if (node.getAttribute("strength") != null) {
        abilities[0] = new Ability(0, node.getIntAttribute("strength"));
      }
      if (node.getAttribute("agility") != null) {
        abilities[1] = new Ability(1, node.getIntAttribute("agility"));
      }
      if (node.getAttribute("stamina") != null) {
        abilities[2] = new Ability(2, node.getIntAttribute("stamina"));
      }
      if (node.getAttribute("charisma") != null) {
        abilities[3] = new Ability(3, node.getIntAttribute("charisma"));
      }
      if (node.getAttribute("physical") != null) {
        resistances[0] = new Resistance(0, node.getIntAttribute("physical"));
      }
      if (node.getAttribute("disease") != null) {
        resistances[1] = new Resistance(1, node.getIntAttribute("disease"));
      }
      if (node.getAttribute("poison") != null) {
        resistances[2] = new Resistance(2, node.getIntAttribute("poison"));
      }
      if (node.getAttribute("fire") != null) {
        resistances[3] = new Resistance(3, node.getIntAttribute("fire"));
      }
      if (node.getAttribute("frost") != null) {
        resistances[4] = new Resistance(4, node.getIntAttribute("frost"));
      }
      if (node.getAttribute("shock") != null) {
        resistances[5] = new Resistance(5, node.getIntAttribute("shock"));
      }
      if (node.getAttribute("properties") != null) {
        properties = node.getIntAttribute("properties");
      }
      if (node.getAttribute("attributes") != null) {
        attributes = node.getIntAttribute("attributes");
      }
      if (node.getAttribute("experience") != null) {
        // Unlike health or stats, missing experience and knowledge are reset rather than kept, so
        // reloading a node without them wipes what the creature had learned.
        experience = new Experience(node.getIntAttribute("experience"));
      }
      else experience = new Experience();
      if (node.getAttribute("knownspells") != null) {
        knownSpells = new Spells(node.getIntAttribute("knownspells"));
      }
      else knownSpells = new Spells();
      if (node.getAttribute("knowntalents") != null) {
        knownTalents = new Talents(node.getIntAttribute("knowntalents"));
      }
      else knownTalents = new Talents();
      if (node.getAttribute("lightradius") != null) {
        lightRadius = node.getIntAttribute("lightradius");
      }
      if (node.getAttribute("basecolor") != null) {
        baseColor = node.getIntAttribute("basecolor");
      }
      if (node.getAttribute("hairstyle") != null) {
        hairStyle = node.getIntAttribute("hairstyle");
      }
      if (node.getAttribute("haircolor") != null) {
        hairColor = node.getIntAttribute("haircolor");
      }
      if (node.getAttribute("cloakcolor") != null) {
        cloakColor = node.getIntAttribute("cloakcolor");
      }
      if (node.getAttribute("friends") != null) {
        friends = XMLAttribute.stringToVector(node.getAttribute("friends"));
      }
      else friends = new Vector();
      if (node.getAttribute("enemies") != null) {
        enemies = XMLAttribute.stringToVector(node.getAttribute("enemies"));
      }
      else enemies = new Vector();
      // Walks the children as a sibling chain, countChildren times; unknown element names are
      // skipped.
      XMLNode currNode = node.getChild();
      for (int i = 0, n = node.countChildren(); i < n; i++) {
        if (currNode.getName().compareTo("equipment") == 0) {
          // The loaded equipment is built with this creature as owner and re-registered as a
          // listener, as in the other constructors.
          equipment = new Equipment(currNode, this);
          equipment.addEquipmentListener(this);
        }
        else if (currNode.getName().compareTo("itemarray") == 0) {
          itemArray = new ItemArray(currNode);
        }
        else if (currNode.getName().compareTo("merchandise") == 0) {
          merchandise = new ItemArray(currNode);
        }
        else if (currNode.getName().compareTo("dialogue") == 0) {
          dialogue = new Dialogue(currNode);
        }
        else if (currNode.getName().compareTo("effects") == 0) {
          effects = new Effects(currNode, this);
        }
        currNode = currNode.getNext();
      }
      // Fallbacks for absent children so that later calls never meet a null equipment, inventory
      // or effects. Merchandise and dialogue may stay null, which means not a merchant and no
      // dialogue.
      if (equipment == null) {
        equipment = new Equipment(this);
        equipment.addEquipmentListener(this);
      }
      if (itemArray == null) itemArray = new ItemArray();
      if (effects == null) effects = new Effects(this);
      redraw = true;
    }
  }

  public boolean isAt (int x, int y) {
    return this.x == x && this.y == y;
  }

  /**
   * Tests a square, not a circle: centre (5, 5) with radius 1 covers every tile from (4, 4) to (6,
   * 6), corners included. It gives the same result as comparing the absolute x and y distances
   * against radius.
   */
  public boolean isAt (int centerX, int centerY, int radius) {
    for (int y = centerY - radius; y <= centerY + radius; y++) {
      for (int x = centerX - radius; x <= centerX + radius; x++) {
        if (this.x == x && this.y == y) return true;
      }
    }
    return false;
  }

  public boolean isDead () {
    return health <= 0;
  }

  /**
   * The status queries from here to isVitalised each report whether Effects holds an effect with
   * one fixed ID.
   */
  public boolean isAfraid () {
    return effects.findEffect(44) != null;
  }

  public boolean isAsleep () {
    return effects.findEffect(45) != null;
  }

  public boolean isBlinded () {
    return effects.findEffect(46) != null;
  }

  /**
   * Either of two effect IDs counts as charmed; ID 13 is also the one that withholds kill
   * experience from daemons in setHealth.
   */
  public boolean isCharmed () {
    return effects.findEffect(47) != null || effects.findEffect(13) != null;
  }

  public boolean isConfused () {
    return effects.findEffect(49) != null;
  }

  public boolean isDeafened () {
    return effects.findEffect(50) != null;
  }

  public boolean isEnergised () {
    return effects.findEffect(51) != null;
  }

  public boolean isEnvious () {
    return effects.findEffect(52) != null;
  }

  public boolean isFrenzied () {
    return effects.findEffect(53) != null;
  }

  public boolean isGreedy () {
    return effects.findEffect(54) != null;
  }

  public boolean isHastened () {
    return effects.findEffect(55) != null;
  }

  public boolean isInsightful () {
    return effects.findEffect(56) != null;
  }

  /**
   * True for effect 57, invisibility from equipment, or the HIDDEN property. Invisibility hides
   * the name in getName, zeroes the light radius for non-players and fades the player's sprite.
   */
  public boolean isInvisible () {
    return effects.findEffect(57) != null || equipment.isInvisible() || isHidden();
  }

  /**
   * && binds tighter than ||, so the result is effect 58, or wings on a Beast or Monster instance;
   * winged creatures of other classes do not levitate without the effect.
   */
  public boolean isLevitated () {
    return effects.findEffect(58) != null || isWinged()
      && (this instanceof Beast || this instanceof Monster);
  }

  public boolean isLustful () {
    return effects.findEffect(59) != null;
  }

  public boolean isParalysed () {
    return effects.findEffect(61) != null;
  }

  public boolean isPolymorphed () {
    return effects.findEffect(62) != null;
  }

  public boolean isReckless () {
    return effects.findEffect(63) != null;
  }

  public boolean isSilenced () {
    return effects.findEffect(65) != null;
  }

  public boolean isSlowed () {
    return effects.findEffect(66) != null;
  }

  public boolean isStunned () {
    return effects.findEffect(67) != null;
  }

  public boolean isVitalised () {
    return effects.findEffect(68) != null;
  }

  /**
   * Immunities come from equipment, plus some rules based on the creature's kind. Because
   * isUndead, isDaemon and isHuge return false while polymorphed, a polymorphed creature loses
   * those kind-based immunities.
   */
  public boolean isImmuneToFire () {
    return equipment.isImmuneToFire();
  }

  public boolean isImmuneToFrost () {
    return equipment.isImmuneToFrost();
  }

  public boolean isImmuneToShock () {
    return equipment.isImmuneToShock();
  }

  public boolean isImmuneToCurse () {
    return equipment.isImmuneToCurse();
  }

  public boolean isImmuneToPoison () {
    return isUndead() || equipment.isImmuneToPoison();
  }

  public boolean isImmuneToDisease () {
    return isUndead() || equipment.isImmuneToDisease();
  }

  public boolean isImmuneToBlind () {
    return equipment.isImmuneToBlind();
  }

  public boolean isImmuneToCharm () {
    return isDaemon() || isUndead() || equipment.isImmuneToCharm();
  }

  public boolean isImmuneToConfusion () {
    return isImmobile() || equipment.isImmuneToConfusion();
  }

  public boolean isImmuneToDeafen () {
    return equipment.isImmuneToDeafen();
  }

  public boolean isImmuneToEnergyDrain () {
    return equipment.isImmuneToEnergyDrain();
  }

  /**
   * Besides kind and equipment, any of eight current states (confused, blinded, charmed, envious,
   * frenzied, greedy, lustful, reckless) also blocks fear.
   */
  public boolean isImmuneToFear () {
    return isDaemon() || isUndead() || isMonster() || equipment.isImmuneToFear()
      || isConfused() || isBlinded() || isCharmed() || isEnvious()|| isFrenzied()
        || isGreedy() || isLustful()|| isReckless();
  }

  public boolean isImmuneToHealthDrain () {
    return isUndead() || equipment.isImmuneToHealthDrain();
  }

  public boolean isImmuneToInstantDeath () {
    return isHuge() || equipment.isImmuneToInstantDeath();
  }

  public boolean isImmuneToKnockBack () {
    return isHuge() || equipment.isImmuneToKnockBack();
  }

  public boolean isImmuneToParalysis () {
    return equipment.isImmuneToParalysis();
  }

  public boolean isImmuneToPolymorph () {
    return isHuge() || equipment.isImmuneToPolymorph();
  }

  public boolean isImmuneToSilence () {
    return equipment.isImmuneToSilence();
  }

  public boolean isImmuneToSleep () {
    return equipment.isImmuneToSleep();
  }

  public boolean isImmuneToSlow () {
    return equipment.isImmuneToSlow();
  }

  /**
   * Counts a creature as immune while effect 67 is present, the same ID isStunned tests, so a stun
   * cannot be stacked on an already stunned creature.
   */
  public boolean isImmuneToStun () {
    return isAffectedBy(67) || equipment.isImmuneToStun();
  }

  public boolean isImmuneToSnare () {
    return isStrider() || equipment.isImmuneToSnare();
  }

  public boolean isCursed () {
    return effects.findCurseEffect() != null;
  }

  public boolean isPoisoned () {
    return effects.findPoisonEffect() != null;
  }

  public boolean isDiseased () {
    return effects.findDiseaseEffect() != null;
  }

  public boolean isAffectedBy (int effect) {
    return effects.findEffect(effect) != null;
  }

  /**
   * An explicit friend entry decides first. Failing that, only the player is judged by the
   * FRIENDLY flag; any other creature that is not listed gets false.
   */
  public boolean isFriendlyTowards (Creature creature) {
    if (creature != null) {
      if (findFriend(creature.id) >= 0) return true;
      else if (creature == Singletons.player) return isFriendly();
    }
    return false;
  }

  /**
   * Mirrors isFriendlyTowards. Towards the player, a HOSTILE flag or a humanoid with a covered
   * face (as set for bandits in initEverything) counts as hostile.
   */
  public boolean isHostileTowards (Creature creature) {
    if (creature != null) {
      if (findEnemy(creature.id) >= 0) return true;
      else if (creature == Singletons.player) {
        return isHostile() || (isHumanoid() && isFaceCover());
      }
    }
    return false;
  }

  /**
   * A null creature is neither friend nor enemy, so this returns true for null.
   */
  public boolean isNeutralTowards (Creature creature) {
    return !isFriendlyTowards(creature) && !isHostileTowards(creature);
  }

  public boolean isSentry () {
    return false;
  }

  public boolean isVulnerableToPhysical () {
    return equipment.isVulnerableToPhysical();
  }

  public boolean isVulnerableToMagical () {
    return equipment.isVulnerableToMagical();
  }

  public boolean isVulnerableToFire () {
    return equipment.isVulnerableToFire();
  }

  public boolean isVulnerableToFrost () {
    return equipment.isVulnerableToFrost();
  }

  public boolean isVulnerableToShock () {
    return equipment.isVulnerableToShock();
  }

  public boolean isVulnerableToPoison () {
    return equipment.isVulnerableToPoison();
  }

  public boolean isVulnerableToDisease () {
    return equipment.isVulnerableToDisease();
  }

  public String getID () {
    return id;
  }

  public int getX () {
    return x;
  }

  public int getY () {
    return y;
  }

  public Location getLocation () {
    return new Location(x, y);
  }

  public Area getArea () {
    return area;
  }

  /**
   * Other creatures see "Invisible creature" while this one is invisible. A KNOWN creature with
   * dialogue shows its dialogue alias. Otherwise the stored name is returned, which may be null.
   */
  public String getName () {
    if (isInvisible() && Singletons.player != this) return "Invisible creature";
    else if (isKnown() && dialogue != null) return dialogue.getAlias();
    else return name;
  }

  /**
   * Gives "You"/"you" for the player, the bare alias for known creatures with dialogue, and
   * otherwise "The giant rat"-style text from the lowercased getName.
   */
  public String getTheName (boolean uppercase) {
    if (Singletons.player == this) {
      if (uppercase) return "You";
      else return "you";
    }
    else if (isKnown() && dialogue != null) return dialogue.getAlias();
    else if (uppercase) return "The " + getName().toLowerCase();
    else return "the " + getName().toLowerCase();
  }

  /**
   * Picks "a" or "an" from the first letter of getName, tested only against uppercase vowels:
   * "Orc" gives "an orc" and "Giant rat" gives "a giant rat". Returns null when getName is null.
   */
  public String getPrefixedName (boolean uppercase) {
    String name = getName();
    if (name != null) {
      // A dead creature other than the player is described as "a dead giant rat", or "dead " plus
      // the alias when known; this check runs before the article is chosen.
      if (health <= 0 && Singletons.player != this) {
        if (isKnown() && dialogue != null) return "dead " + dialogue.getAlias();
        else return "a dead " + name.toLowerCase();
      }
      char[] vowels = new char[] {'A', 'E', 'I', 'O', 'U'};
      String article = "a";
      if (uppercase) article = "A";
      for (int i = 0; i < vowels.length; i++) {
        if (name.charAt(0) == vowels[i]) {
          if (uppercase) article = "An";
          else article = "an";
          break;
        }
      }
      // The player test comes after the article loop, so the article work is discarded for the
      // player.
      if (Singletons.player == this) {
        if (uppercase) return "You";
        else return "you";
      }
      else if (isKnown() && dialogue != null) return dialogue.getAlias();
      else return article + " " + name.toLowerCase();
    }
    return null;
  }

  /**
   * Returns "Your"/"your" for the player, otherwise the prefixed name plus "'s", as in "a giant
   * rat's".
   */
  public String getSuffixedName (boolean uppercase) {
    if (Singletons.player == this) {
      if (uppercase) return "Your";
      return "your";
    }
    return getPrefixedName(uppercase) + "'s";
  }

  /**
   * The stored name, bypassing invisibility, aliases and articles.
   */
  public String getUnmodifiedName () {
    return name;
  }

  public int getHealth () {
    return health;
  }

  /**
   * The stamina ability's own modifier is weighted by the level multiplier only when positive. For
   * example, stamina 10 with ability modifier 2, base multiplier 5, health multiplier 1 and
   * getStaminaModifier 3 gives 10 + 2*5 + 5*1 + (3 - 2) = 26. Hunger affects this through
   * getStaminaModifier.
   */
  public int getMaxHealth () {
    int staminaModifier = abilities[2].getModifier();
    if (staminaModifier > 0) {
      return abilities[2].getValue() + staminaModifier * getBaseHealthMultiplier()
        +  getBaseHealthMultiplier() * getHealthMultiplier() + (getStaminaModifier() - staminaModifier);
    }
    return abilities[2].getValue() + getBaseHealthMultiplier() * getHealthMultiplier()
      + (getStaminaModifier() - staminaModifier);
  }

  public int getEnergy () {
    return energy;
  }

  /**
   * Example: a stamina ability modifier of 2 and an energy modifier of 1 give 3 + 2 + 1 = 6. Any
   * total above 9 is cut to 9; a negative energy modifier can bring it below 3.
   */
  public int getMaxEnergy () {
    int maxEnergy = 3;
    if (abilities[2].getModifier() > 0) {
      maxEnergy += abilities[2].getModifier();
    }
    maxEnergy += getEnergyModifier();
    if (maxEnergy > 9) maxEnergy = 9;
    return maxEnergy;
  }

  public int getHunger () {
    return hunger;
  }

  // Each level spans 360 points; values outside the range count as level 7
  public int getHungerLevel () {
    // Example: hunger 1000 gives level 2, and 2519 gives 6. Negative values and anything from 2520
    // up give 7, which getHungerModifier penalises like level 0.
    if (hunger >= 0 && hunger <= 2519) return hunger / 360;
    else return 7;
  }

  public int getThirst () {
    return thirst;
  }

  /**
   * Uses the same 360-point levels as hunger: thirst 1620 gives level 4, and values outside 0 to
   * 2519 give 7.
   */
  public int getThirstLevel () {
    if (thirst >= 0 && thirst <= 2519) return thirst / 360;
    else return 7;
  }

  public int getStrength () {
    return abilities[0].getValue();
  }

  /**
   * Base strength plus equipment and effect bonuses plus the shared hunger/thirst penalty from
   * getHungerModifier; the other modified abilities are built the same way.
   */
  public int getModifiedStrength () {
    return abilities[0].getValue() + equipment.getStrength()
      + effects.getStrength() + getHungerModifier();
  }

  /**
   * Subtracts 7, so 12 gives 5 and 7 gives 0. Anything below 2 is floored at -5, so 0 gives -5
   * instead of -7.
   */
  public int getStrengthModifier () {
    int strength = getModifiedStrength();
    if (strength < 2) return -5;
    return strength - 7;
  }

  public int getAgility () {
    return abilities[1].getValue();
  }

  public int getModifiedAgility () {
    return abilities[1].getValue() + equipment.getAgility()
      + effects.getAgility() + getHungerModifier();
  }

  public int getAgilityModifier () {
    int agility = getModifiedAgility();
    if (agility < 2) return -5;
    return agility - 7;
  }

  public int getStamina () {
    return abilities[2].getValue();
  }

  public int getModifiedStamina () {
    return abilities[2].getValue() + equipment.getStamina()
      + effects.getStamina() + getHungerModifier();
  }

  public int getStaminaModifier () {
    int stamina = getModifiedStamina();
    if (stamina < 2) return -5;
    return stamina - 7;
  }

  public int getCharisma () {
    return abilities[3].getValue();
  }

  public int getModifiedCharisma () {
    return abilities[3].getValue() + equipment.getCharisma()
      + effects.getCharisma() + getHungerModifier();
  }

  public int getCharismaModifier () {
    int charisma = getModifiedCharisma();
    if (charisma < 2) return -5;
    return charisma - 7;
  }

  /**
   * The player alone gets +1 when the matching heritage key is set; each resistance getter below
   * checks a different heritage value.
   */
  public int getPhysicalResistance () {
    if (this == Singletons.player && Singletons.keyConfig.getHeritage(16384)) {
      return resistances[0].getValue() + 1;
    }
    return resistances[0].getValue();
  }

  /**
   * The flag is passed through to Equipment, and effect bonuses are always added.
   */
  public int getModifiedPhysicalResistance (boolean considerEquipment) {
    return getPhysicalResistance() + equipment.getPhysicalResistance(considerEquipment)
      + effects.getPhysicalResistance();
  }

  public int getDiseaseResistance () {
    if (this == Singletons.player && Singletons.keyConfig.getHeritage(524288)) {
      return resistances[1].getValue() + 1;
    }
    return resistances[1].getValue();
  }

  public int getModifiedDiseaseResistance (boolean considerEquipment) {
    return getDiseaseResistance() + equipment.getDiseaseResistance(considerEquipment)
      + effects.getDiseaseResistance();
  }

  public int getPoisonResistance () {
    if (this == Singletons.player && Singletons.keyConfig.getHeritage(262144)) {
      return resistances[2].getValue() + 1;
    }
    return resistances[2].getValue();
  }

  public int getModifiedPoisonResistance (boolean considerEquipment) {
    return getPoisonResistance() + equipment.getPoisonResistance(considerEquipment)
      + effects.getPoisonResistance();
  }

  public int getFireResistance () {
    if (this == Singletons.player && Singletons.keyConfig.getHeritage(32768)) {
      return resistances[3].getValue() + 1;
    }
    return resistances[3].getValue();
  }

  public int getModifiedFireResistance (boolean considerEquipment) {
    return getFireResistance() + equipment.getFireResistance(considerEquipment)
      + effects.getFireResistance();
  }

  public int getFrostResistance () {
    if (this == Singletons.player && Singletons.keyConfig.getHeritage(65536)) {
      return resistances[4].getValue() + 1;
    }
    return resistances[4].getValue();
  }

  public int getModifiedFrostResistance (boolean considerEquipment) {
    return getFrostResistance() + equipment.getFrostResistance(considerEquipment)
      + effects.getFrostResistance();
  }

  public int getShockResistance () {
    if (this == Singletons.player && Singletons.keyConfig.getHeritage(131072)) {
      return resistances[5].getValue() + 1;
    }
    return resistances[5].getValue();
  }

  public int getModifiedShockResistance (boolean considerEquipment) {
    return getShockResistance() + equipment.getShockResistance(considerEquipment)
      + effects.getShockResistance();
  }

  public int getProperties () {
    return properties;
  }

  /**
   * Raw bit test that ignores the polymorph overrides of the isX methods; a mask of several bits
   * is true if any one of them is set.
   */
  public boolean getProperty (int property) {
    return (properties & property) > 0;
  }

  /**
   * While polymorphed, size and kind queries report a small beast: isSmall and isBeast become true
   * and the other size, kind and FAST checks become false, whatever the stored bits.
   */
  public boolean isTiny () {
    if (isPolymorphed()) return false;
    return (properties & TINY) > 0;
  }

  public boolean isSmall () {
    if (isPolymorphed()) return true;
    return (properties & SMALL) > 0;
  }

  public boolean isMedium () {
    if (isPolymorphed()) return false;
    return (properties & MEDIUM) > 0;
  }

  public boolean isLarge () {
    if (isPolymorphed()) return false;
    return (properties & LARGE) > 0;
  }

  public boolean isHuge () {
    if (isPolymorphed()) return false;
    return (properties & HUGE) > 0;
  }

  public boolean isFast () {
    if (isPolymorphed()) return false;
    return (properties & FAST) > 0;
  }

  /**
   * Unlike FAST, SLOW is not overridden by polymorph, so a slow creature stays slow.
   */
  public boolean isSlow () {
    return (properties & SLOW) > 0;
  }

  public boolean isBeast () {
    if (isPolymorphed()) return true;
    return (properties & BEAST) > 0;
  }

  public boolean isDaemon () {
    if (isPolymorphed()) return false;
    return (properties & DAEMON) > 0;
  }

  public boolean isHumanoid () {
    if (isPolymorphed()) return false;
    return (properties & HUMANOID) > 0;
  }

  public boolean isMonster () {
    if (isPolymorphed()) return false;
    return (properties & MONSTER) > 0;
  }

  public boolean isUndead () {
    if (isPolymorphed()) return false;
    return (properties & UNDEAD) > 0;
  }

  /**
   * Gender is the single FEMALE bit, so a creature is always exactly one of male or female.
   */
  public boolean isMale () {
    return (properties & FEMALE) == 0;
  }

  public boolean isFemale () {
    return (properties & FEMALE) > 0;
  }

  public boolean isIllusion () {
    return (properties & ILLUSION) > 0;
  }

  public boolean isHostile () {
    return (properties & HOSTILE) > 0;
  }

  public boolean isFriendly () {
    return (properties & FRIENDLY) > 0;
  }

  /**
   * Melee is derived from the other two flags rather than stored.
   */
  public boolean isMelee () {
    return !isRanged() && !isCaster();
  }

  public boolean isRanged () {
    return (properties & RANGED) > 0;
  }

  public boolean isCaster () {
    return (properties & CASTER) > 0;
  }

  public boolean isHidden () {
    return (properties & HIDDEN) > 0;
  }

  public boolean isMoving () {
    return (properties & MOVING) > 0;
  }

  public boolean isKnown () {
    return (properties & KNOWN) > 0;
  }

  /**
   * FREE_TURN is set by startTurn when the creature earns an extra action and is cleared at the
   * next startTurn.
   */
  public boolean canActTwice () {
    return (properties & FREE_TURN) > 0;
  }

  /**
   * MISS_TURN is set by startTurn for the current turn and also disables block, dodge and parry
   * through the checkAndSet methods.
   */
  public boolean missNextTurn () {
    return (properties & MISS_TURN) > 0;
  }

  public boolean canBlock () {
    return (properties & CAN_BLOCK) > 0;
  }

  public boolean canDodge () {
    return (properties & CAN_DODGE) > 0;
  }

  public boolean canParry () {
    return (properties & CAN_PARRY) > 0;
  }

  public boolean isLeftCloak () {
    return (properties & LEFT_CLOAK) > 0;
  }

  public boolean isRightCloak () {
    return (properties & RIGHT_CLOAK) > 0;
  }

  public boolean isCloaked () {
    return (properties & CLOAKED) > 0;
  }

  public boolean isFaceCover () {
    return (properties & FACE_COVER) > 0;
  }

  public boolean isDeadened () {
    return (properties & DEADENED) > 0;
  }

  public int getAttributes () {
    return attributes;
  }

  /**
   * Raw test of the attributes word; pass only the attribute constants here.
   */
  public boolean getAttribute (int attribute) {
    return (attributes & attribute) > 0;
  }

  public boolean isImmobile () {
    return (attributes & IMMOBILE) > 0;
  }

  /**
   * Equipment can also make a creature ethereal without the attribute bit.
   */
  public boolean isEthereal () {
    return (attributes & ETHEREAL) > 0 || equipment.isEthereal();
  }

  public boolean isStrider () {
    return (attributes & STRIDER) > 0;
  }

  public boolean isWinged () {
    return (attributes & WINGED) > 0;
  }

  public boolean isQuickMoving () {
    return (attributes & QUICK_MOVE) > 0;
  }

  public boolean isQuickShooting () {
    return (attributes & QUICK_SHOOT) > 0;
  }

  public int getExperience () {
    return experience.getValue();
  }

  public int getAbilityChoices () {
    return experience.getAbilityChoices();
  }

  /**
   * One talent bit grants an extra talent choice above what experience allows.
   */
  public int getTalentChoices () {
    if (isTalentKnown(1073741824)) return experience.getTalentChoices() + 1;
    return experience.getTalentChoices();
  }

  /**
   * The base class treats every scroll and potion as known.
   */
  public boolean isScrollKnown (int scroll) {
    return true;
  }

  public boolean isPotionKnown (int potion) {
    return true;
  }

  public boolean isSpellKnown (int spell) {
    return knownSpells.isKnown(spell);
  }

  /**
   * Talents that Talents.isActiveTalent reports as active are hidden while polymorphed; passive
   * ones still count.
   */
  public boolean isTalentKnown (int talent) {
    if (isPolymorphed() && Talents.isActiveTalent(talent)) return false;
    return knownTalents.isKnown(talent);
  }

  public Spells getKnownSpells () {
    return knownSpells;
  }

  public Talents getKnownTalents () {
    return knownTalents;
  }

  public int getNumberOfKnownSpells () {
    return knownSpells.getKnownEntries();
  }

  /**
   * The same bit that adds a talent choice is left out of the count, and the result is never below
   * 0.
   */
  public int getNumberOfKnownTalents () {
    if (knownTalents.isKnown(1073741824)) {
      int numberOfKnownTalents = knownTalents.getKnownEntries();
      if (numberOfKnownTalents > 0) {
        return numberOfKnownTalents - 1;
      }
      return 0;
    }
    return knownTalents.getKnownEntries();
  }

  public Equipment getEquipment () {
    return equipment;
  }

  public ItemArray getItemArray () {
    return itemArray;
  }

  public boolean isMerchant () {
    return merchandise != null;
  }

  public ItemArray getMerchandise () {
    return merchandise;
  }

  public Dialogue getDialogue () {
    return dialogue;
  }

  public Effects getEffects () {
    return effects;
  }

  public Target getTarget () {
    return target;
  }

  public int getNextLevel () {
    return experience.getNextLevel();
  }

  public int getLevel () {
    return experience.getLevel();
  }

  /**
   * Level divided by 4 in integer maths: level 9 gives 2. initEverything adds it to gear rolls, so
   * higher levels reach the "+" gear entries more often.
   */
  public int getLevelModifier () {
    return experience.getLevel() / 4;
  }

  public int getBaseColor () {
    return baseColor;
  }

  public int getHairStyle () {
    return hairStyle;
  }

  public int getHairColor () {
    return hairColor;
  }

  public int getCloakColor () {
    return cloakColor;
  }

  /**
   * Range 1 unless the creature is channeling, knows the talent checked here or has effect 3; any
   * of those raises it to 8.
   */
  public int getCastRadius () {
    if (!isChanneling() && !isTalentKnown(65536) && effects.findEffect(3) == null) {
      return 1;
    }
    return 8;
  }

  /**
   * Dead creatures that are not huge, and invisible ones, give off no light unless they are the
   * player. The talent or effect 60 adds one tile to the sum of equipment, effect and base radius.
   */
  public int getLightRadius () {
    if ((health <= 0 && !isHuge() || isInvisible()) && Singletons.player != this) return 0;
    else if (!isTalentKnown(262144) && !isAffectedBy(60)) {
      return equipment.getLightRadius() + effects.getLightRadius() + lightRadius;
    }
    else return equipment.getLightRadius() + effects.getLightRadius() + lightRadius + 1;
  }

  /**
   * Equipment and effect search radii plus 1, or plus 2 with the talent.
   */
  public int getSearchRadius () {
    if (isTalentKnown(1048576)) {
      return equipment.getSearchRadius() + effects.getSearchRadius() + 2;
    }
    return equipment.getSearchRadius() + effects.getSearchRadius() + 1;
  }

  public int getAggroRadius () {
    return AGGRO_RADIUS;
  }

  public int getAttackRadius () {
    return getAttackRadius(false);
  }

  /**
   * A ranged weapon reaches 8 only with matching arrows or bolts in the offhand, a polearm 2 and a
   * thrown weapon 5; everything else returns 0. With showMessages set, the missing-ammo and
   * no-ranged-weapon cases also play a sound and log a reason.
   */
  public int getAttackRadius (boolean showMessages) {
    Item mainHandItem = equipment.getMainHandItem();
    if (mainHandItem != null && mainHandItem instanceof Weapon) {
      Weapon weapon = (Weapon)mainHandItem;
      if (weapon.isRanged()) {
        Item offhandItem = equipment.getOffhandItem();
        if (offhandItem != null && offhandItem instanceof Arrow && weapon.arrowsMatch((Arrow)offhandItem)) {
          return 8;
        }
        else if (showMessages) {
          SoundDefines.playCantUseSound();
          if (weapon.usesArrows()) {
            Singletons.combatLog.println("You need to equip arrows to shoot with that weapon.");
          }
          else if (weapon.usesBolts()) {
            Singletons.combatLog.println("You need to equip bolts to shoot with that weapon.");
          }
        }
      }
      else if (weapon.isPolearm()) return 2;
      else if (weapon.isThrown()) return 5;
    }
    else if (showMessages) {
      SoundDefines.playCantUseSound();
      Singletons.combatLog.println("You can't attack at range without a ranged weapon.");
    }
    return 0;
  }

  public int getWeightModifier () {
    return equipment.getWeightModifier();
  }

  public boolean isEquipped (Item item) {
    return equipment.isEquipped(item);
  }

  public boolean isEquipped (String itemName) {
    return equipment.isEquipped(itemName);
  }

  public Item getEquippedItem (int slot) {
    return equipment.getItem(slot);
  }

  /**
   * A polymorphed creature fights with the bite weapon in both hands whatever is equipped; the
   * equipment itself is left unchanged.
   */
  public Item getMainHandItem () {
    if (isPolymorphed()) return Weapon.INFECTIOUS_BITE;
    return equipment.getMainHandItem();
  }

  public Item getOffhandItem () {
    if (isPolymorphed()) return Weapon.INFECTIOUS_BITE;
    return equipment.getOffhandItem();
  }

  public Item getChanneler () {
    return channeler;
  }

  public boolean isChanneling () {
    return channeler != null;
  }

  /**
   * Sums the raw ability values, ignoring equipment, effects and hunger.
   */
  public int getAbilityScore () {
    return abilities[0].getValue()
      + abilities[1].getValue()
        + abilities[2].getValue()
          + abilities[3].getValue();
  }

  /**
   * The subclass's base score plus every ability choice granted by experience.
   */
  public int getMaxAbilityScore () {
    return getBaseAbilityScore() + experience.getAbilityChoices();
  }

  /**
   * Sums all six raw resistances.
   */
  public int getResistanceScore () {
    return resistances[0].getValue()
      + resistances[3].getValue()
        + resistances[4].getValue()
          + resistances[5].getValue()
            + resistances[2].getValue()
              + resistances[1].getValue();
  }

  /**
   * Both checks share one vector, and || short-circuits, so the inventory is not examined once
   * equipment already reports a duplicate.
   */
  public boolean hasDuplicateItems () {
    Vector duplicates = new Vector();
    if (!getEquipment().containsDuplicates(duplicates)
      && !getItemArray().containsDuplicates(duplicates)) return false;
    return true;
  }

  /**
   * Reads raw bits, so polymorph does not change it. The first matching flag wins, so a creature
   * flagged both TINY and HUGE counts as -2.
   */
  public int getSizeModifier () {
    if (getProperty(TINY)) return -2;
    else if (getProperty(SMALL)) return -1;
    else if (getProperty(LARGE)) return 1;
    else if (getProperty(HUGE)) return 2;
    return 0;
  }

  /**
   * The worse of hunger and thirst decides. Levels 0 or 7 in either cost 2, levels 1 or 6 cost 1.
   * For example, hunger level 4 with thirst level 6 gives -1.
   */
  public int getHungerModifier () {
    int hunger = getHungerLevel();
    int thirst = getThirstLevel();
    if (hunger == 0 || hunger == 7
      || thirst == 0 || thirst == 7) return -2;
    else if (hunger == 1 || hunger == 6
      || thirst == 1 || thirst == 6) return -1;
    return 0;
  }

  /**
   * The sum of equipment and effect modifiers is clamped to the range 0 to 5; the success modifier
   * below does the same.
   */
  public int getCriticalFailureModifier () {
    int modifier = equipment.getCriticalFailureModifier() + effects.getCriticalFailureModifier();
    if (modifier > 5) return 5;
    else if (modifier > 0) return modifier;
    return 0;
  }

  public int getCriticalSuccessModifier () {
    int modifier = equipment.getCriticalSuccessModifier() + effects.getCriticalSuccessModifier();
    if (modifier > 5) return 5;
    else if (modifier > 0) return modifier;
    return 0;
  }

  public int getBaseHealthMultiplier () {
    return experience.getHealthMultiplier();
  }

  public int getHealthMultiplier () {
    return equipment.getHealthMultiplier() + effects.getHealthMultiplier();
  }

  public int getEnergyModifier () {
    return equipment.getEnergyModifier() + effects.getEnergyModifier();
  }

  /**
   * Strength modifier plus effect bonus, clamped between the equipment's minimum and maximum; for
   * example, 4 with bounds 1 and 3 gives 3. Without the CAN_BLOCK flag the result is 0.
   */
  public int getBlockModifier () {
    if (canBlock()) {
      int blockModifier = getStrengthModifier() + effects.getBlockModifier();
      int minBlockModifier = equipment.getMinBlockModifier();
      int maxBlockModifier = equipment.getMaxBlockModifier();
      if (blockModifier < minBlockModifier) {
        return minBlockModifier;
      }
      else if (blockModifier > maxBlockModifier) {
        return maxBlockModifier;
      }
      return blockModifier;
    }
    return 0;
  }

  /**
   * Capped by the equipment maximum and floored at 0, so a negative agility modifier never
   * penalises dodging.
   */
  public int getDodgeModifier () {
    if (canDodge()) {
      int dodgeModifier = getAgilityModifier() + effects.getDodgeModifier();
      int maxDodgeModifier = equipment.getMaxDodgeModifier();
      if (dodgeModifier > maxDodgeModifier) {
        return maxDodgeModifier;
      }
      else if (dodgeModifier > 0) {
        return dodgeModifier;
      }
    }
    return 0;
  }

  /**
   * Without the parry talent the agility modifier is halved by integer division. For example, 5
   * becomes 2, plus an effect bonus of 1 gives 3, the ring checked here doubles it to 6, and an
   * equipment maximum of 4 cuts it to 4. Negative results become 0.
   */
  public int getParryModifier () {
    if (canParry()) {
      int parryModifier = getAgilityModifier();
      if (!isTalentKnown(524288)) parryModifier /= 2;
      parryModifier += effects.getParryModifier();
      if (equipment.isEquipped(Rings.getName(32))) parryModifier *= 2;
      int maxParryModifier = equipment.getMaxParryModifier();
      if (parryModifier > maxParryModifier) {
        return maxParryModifier;
      }
      else if (parryModifier > 0) {
        return parryModifier;
      }
    }
    return 0;
  }

  public int getMeleeHitModifier () {
    return effects.getMeleeHitModifier();
  }

  public int getRangedHitModifier () {
    return effects.getRangedHitModifier();
  }

  public int getSpellHitModifier () {
    return effects.getSpellHitModifier();
  }

  /**
   * Both regeneration modifiers start from the stamina modifier, so hunger and thirst penalties
   * slow regeneration too.
   */
  public int getHealthRegenModifier () {
    return getStaminaModifier() + effects.getHealthRegenModifier();
  }

  public int getEnergyRegenModifier () {
    return getStaminaModifier() + effects.getEnergyRegenModifier();
  }

  public int getCombinedGoldCoins () {
    return itemArray.getCombinedGoldCoins();
  }

  /**
   * Invisibility alone gives 5. Otherwise a shield in the offhand gives the clamped block value
   * when the talent is known, or just the equipment minimum. A polymorphed creature's offhand is
   * the bite, so it gets no shield deflection.
   */
  public int getDeflectModifier () {
    if (isInvisible()) {
      return 5;
    }
    Item offhandItem = getOffhandItem();
    if (offhandItem != null && offhandItem instanceof Shield) {
      Shield shield = (Shield)offhandItem;
      if (isTalentKnown(1024)) {
        int blockModifier = getStrengthModifier() + effects.getBlockModifier();
        int minBlockModifier = equipment.getMinBlockModifier();
        int maxBlockModifier = equipment.getMaxBlockModifier();
        if (blockModifier < minBlockModifier) {
          return minBlockModifier;
        }
        else if (blockModifier > maxBlockModifier) {
          return maxBlockModifier;
        }
        return blockModifier;
      }
      return equipment.getMinBlockModifier();
    }
    return 0;
  }

  /**
   * Polymorphed creatures share the static rat image; otherwise the cached sprite is repainted
   * first when it is missing or marked for redraw.
   */
  public BufferedImage getImage () {
    if (isPolymorphed()) return polymorphed;
    else {
      if (image == null || redraw) redrawImage();
      return image;
    }
  }

  /**
   * The guarded setter pattern: verifyChecksum must run before any checksummed field changes and
   * createChecksum after it, or the next verification fails.
   */
  public synchronized void setX (int x) {
    verifyChecksum();
    this.x = x;
    createChecksum();
  }

  public synchronized void setY (int y) {
    verifyChecksum();
    this.y = y;
    createChecksum();
  }

  /**
   * Unlike setX and setY, this also fires event 19, so movement listeners only hear about changes
   * made here.
   */
  public synchronized void setLocation (int x, int y) {
    verifyChecksum();
    this.x = x;
    this.y = y;
    createChecksum();
    processCreatureEvent(new CreatureEvent(19, this, 0));
  }

  /**
   * Not checksummed. setHealth needs an area to turn a killer ID into a creature, so a creature
   * without one gives no kill credit.
   */
  public synchronized void setArea (Area area) {
    this.area = area;
  }

  /**
   * The literal "null" and a real null both clear the name, matching how toXMLTree writes a
   * missing name.
   */
  public synchronized void setName (String name) {
    if (name != null && name.compareTo("null") != 0) this.name = name;
    else this.name = null;
  }

  /**
   * A null or "null" type is ignored and the current type is kept.
   */
  protected synchronized void setType (String type) {
    if (type != null && type.compareTo("null") != 0) this.type = type;
  }

  /**
   * Caps health at getMaxHealth but not below zero. The kill bookkeeping runs only on the step
   * from positive to zero or less, so later hits on a dead creature award nothing again.
   */
  protected synchronized void setHealth (int health, String killerID) {
    verifyChecksum();
    int oldHealth = this.health;
    int maxHealth = getMaxHealth();
    if (health > maxHealth) this.health = maxHealth;
    else this.health = health;
    if (this.health <= 0 && oldHealth > 0) {
      redraw = true;
      if (killerID != null && area != null) {
        Creature creature = area.getCreature(killerID);
        if (creature != null && creature != this) {
          if (!isIllusion()) {
            // Illusions never give kill experience, and daemons carrying effect 13 give none
            // either.
            if (!isDaemon() || !isAffectedBy(13)) {
              creature.gainExperience(getKillExperience());
            }
          }
          // Kills by the player set heritage and challenge keys, clear one of the player's own
          // challenge flags, and complete another challenge when this creature's ID is the stored
          // warrior target.
          if (creature == Singletons.player) {
            if (isMonster()) {
              Singletons.keyConfig.setHeritage(16, true);
            }
            if (dialogue != null && dialogue.getFile() != null &&
              dialogue.getFile().compareTo("data/dialogues/soulMate.xml") == 0
            ) {
              Singletons.keyConfig.setChallenge(4194304, true);
            }
            Singletons.player.setChallenge(32, false);
            String warriorTarget = Singletons.player.getWarriorTarget();
            if (warriorTarget != null && warriorTarget.compareTo(id) == 0) {
              Singletons.keyConfig.setChallenge(1048576, true);
            }
          }
          else if (isPlayerDog(creature)) {
            if (isInstanceOf("wolf") && !Singletons.keyConfig.getHeirloom(262144)) {
              Singletons.keyConfig.setHeirloom(262144, true);
              if (creature.getEquippedItem(7) == null) {
                creature.setEquippedItem(7, Beast.RARE_BREED_RING);
              }
              creature.setTalentKnown(64, true);
            }
            if (isMonster() && !Singletons.keyConfig.getHeirloom(524288)) {
              Singletons.keyConfig.setHeirloom(524288, true);
              if (creature.getEquippedItem(8) == null) {
                creature.setEquippedItem(8, Beast.EPIC_BREED_RING);
              }
              creature.setTalentKnown(4194304, true);
            }
          }
        }
      }
    }
    // Only non-player creatures that lost health show blood and the combat-text number. The
    // checksum is refreshed here, and event 1 reports the old health.
    if (health != oldHealth) {
      if (this != Singletons.player && health < oldHealth) {
        int healthLost = health - oldHealth;
        Singletons.gameAnimation.getParticleEffects().showBloodSpatter(x, y);
        Singletons.gameAnimation.showCombatText("$7" + healthLost, x, y, 1000);
      }
      createChecksum();
      processCreatureEvent(new CreatureEvent(1, this, oldHealth));
    }
    if (health == maxHealth && this == Singletons.player && Singletons.player.isBubbleBoy()) {
      Singletons.keyConfig.setChallenge(8192, true);
    }
  }

  /**
   * Applies damage (negative) or healing (positive). It runs the divine-shield absorption, the
   * death save from an amulet and waking from effect 45, and passes the new value to setHealth
   * with killerID for kill credit.
   */
  public synchronized void adjustHealth (int healthIncrement, String killerID) {
    if (healthIncrement != 0) {
      Effect divineShield = effects.findEffect(4);
      if (divineShield != null && healthIncrement < 0) {
        // Each started block of 10 duration is one charge: duration 35 gives 4 charges. A 3-point
        // hit is fully absorbed because 3 <= 4 and 35 - 30 = 5 > 0, leaving duration 5. A 5-point
        // hit removes the shield and still deals 5 - 4 = 1.
        int charges = divineShield.getDuration() / 10 + 1;
        int healthLoss = Math.abs(healthIncrement);
        if (healthLoss <= charges && divineShield.getDuration() - healthLoss * 10 > 0) {
          healthIncrement += charges;
          if (this == Singletons.player) {
            Singletons.combatLog.println("Your divine shield absorbs all the damage.");
          }
          else if (killerID != null && killerID.compareTo(Singletons.player.getID()) == 0) {
            Singletons.combatLog.println("Your attack is fully absorbed by some magical effect.");
          }
          divineShield.setDuration(divineShield.getDuration() - healthLoss * 10);
          return;
        }
        else {
          if (this == Singletons.player) {
            Singletons.combatLog.println("Your divine shield absorbs some of the damage before it collapses.");
          }
          else if (killerID != null && killerID.compareTo(Singletons.player.getID()) == 0) {
            Singletons.combatLog.println("Your attack is partially absorbed by some magical effect.");
          }
          healthIncrement += charges;
          effects.removeEffect(divineShield);
        }
      }
      // Saved so the death save below runs only on the hit that took health from positive to zero
      // or less.
      int healthBeforeDamage = health;
      if (healthIncrement < 0) {
        SoundDefines.playLoseHealthSound(this);
        setTarget(null);
        // A single hit of 25 or more on the player records its source as the warrior target that
        // setHealth later checks.
        if (this == Singletons.player && Math.abs(healthIncrement) >= 25) {
          Singletons.player.setWarriorTarget(killerID);
        }
      }
      setHealth(health + healthIncrement, killerID);
      // The amulet in slot 6 is cast to Amulet, so that slot must only ever hold amulets.
      if (health <= 0 && healthBeforeDamage > 0) {
        Amulet saveAmulet = null;
        if (getEquippedItem(6) != null) {
          saveAmulet = (Amulet)getEquippedItem(6);
        }
        if (saveAmulet != null && (saveAmulet.getEffect() & 0x2000) > 0) {
          // A 6 restores full health and a 5 restores half. A blessed amulet rerolls once on 1 to
          // 4, so a full save comes with chance 1/6 + 4/6 * 1/6 = 10/36.
          int roll = Dice.roll("D6");
          boolean saveFull = false;
          boolean saveHalf = false;
          if (roll == 6) saveFull = true;
          else if (roll == 5) saveHalf = true;
          else if (saveAmulet.isBlessed()) {
            roll = Dice.roll("D6");
            if (roll == 6) saveFull = true;
            else if (roll == 5) saveHalf = true;
          }
          if (saveFull) {
            setHealth(getMaxHealth(), null);
            if (this == Singletons.player) {
              Singletons.player.incStatistic(6);
              Singletons.combatLog.println("You die... but you are saved by " + saveAmulet.getPrefixedName(false) + ".");
            }
            else {
              Singletons.combatLog.println(getTheName(true) + " dies... but is saved by some magical effect.");
            }
          }
          else if (saveHalf) {
            setHealth(getMaxHealth() / 2, null);
            if (this == Singletons.player) {
              Singletons.player.incStatistic(6);
              Singletons.combatLog.println("You die... but you are saved by " + saveAmulet.getPrefixedName(false) + ".");
            }
            else {
              Singletons.combatLog.println(getTheName(true) + " dies... but is saved by some magical effect.");
            }
          }
        }
      }
      // Any damage removes effect 45, so a sleeping creature wakes when hit.
      if (healthIncrement < 0) {
        Effect sleepEffect = effects.findEffect(45);
        if (sleepEffect != null) {
          effects.removeEffect(sleepEffect);
        }
      }
      // Huge creatures and the player's dog with the health-bar heirloom need their sprites
      // repainted after each health change, because their drawing depends on health.
      if (isHuge() || (isPlayerDog(this) && Singletons.keyConfig.getHeirloom(2048))) {
        redraw = true;
      }
    }
  }

  /**
   * The divine shield is removed first so adjustHealth cannot absorb the lethal amount; the
   * death-save amulet can still apply.
   */
  public synchronized void killInstantly (String killerID) {
    if ((killerID != null && killerID.compareTo(Singletons.player.getID()) == 0) || this == Singletons.player) {
      Singletons.gameAnimation.showBloodSpatter(x, y);
      SoundDefines.playInstantKillSound();
    }
    Effect divineShield = effects.findEffect(4);
    if (divineShield != null) effects.removeEffect(divineShield);
    adjustHealth(-health, killerID);
  }

  /**
   * Clamps to 0 through getMaxEnergy; any zero or negative request stores 0.
   */
  protected synchronized void setEnergy (int energy) {
    verifyChecksum();
    int maxEnergy = getMaxEnergy();
    if (energy > maxEnergy) this.energy = maxEnergy;
    else if (energy > 0) this.energy = energy;
    else this.energy = 0;
    createChecksum();
  }

  /**
   * Event 2 carries the old energy and fires even when clamping leaves the value unchanged.
   */
  public synchronized void adjustEnergy (int energyIncrement) {
    if (energyIncrement != 0) {
      int oldEnergy = energy;
      setEnergy(energy + energyIncrement);
      processCreatureEvent(new CreatureEvent(2, this, oldEnergy));
    }
  }

  /**
   * The level is captured before the change so that event 29 (with 0 for hunger) fires only when
   * the 360-point level changes. A new level can lower getMaxHealth through the hunger penalty, so
   * health above the new cap is trimmed.
   */
  public synchronized void setHunger (int hunger) {
    verifyChecksum();
    int hungerLevel = getHungerLevel();
    int oldHunger = this.hunger;
    this.hunger = hunger;
    createChecksum();
    processCreatureEvent(new CreatureEvent(3, this, oldHunger));
    if (getHungerLevel() != hungerLevel) {
      processCreatureEvent(new CreatureEvent(29, this, 0));
      if (health > getMaxHealth()) {
        adjustHealth(-(health - getMaxHealth()), null);
      }
    }
  }

  /**
   * Only levels 0 to 6 are accepted; any other value is ignored without an event. The stored value
   * is the middle of the level's range, for example 2 gives 900.
   */
  public synchronized void setHungerLevel (int hungerLevel) {
    verifyChecksum();
    int oldHungerLevel = getHungerLevel();
    if (hungerLevel >= 0 && hungerLevel <= 6) {
      int oldHunger = hunger;
      hunger = hungerLevel * 360 + 180;
      createChecksum();
      processCreatureEvent(new CreatureEvent(3, this, oldHunger));
      if (getHungerLevel() != oldHungerLevel) {
        processCreatureEvent(new CreatureEvent(29, this, 0));
        if (health > getMaxHealth()) {
          adjustHealth(-(health - getMaxHealth()), null);
        }
      }
    }
  }

  /**
   * Same steps as setHunger, but event 4 carries the old thirst and event 29 carries 1 to mark
   * thirst.
   */
  public synchronized void setThirst (int thirst) {
    verifyChecksum();
    int thirstLevel = getThirstLevel();
    int oldThirst = this.thirst;
    this.thirst = thirst;
    createChecksum();
    processCreatureEvent(new CreatureEvent(4, this, oldThirst));
    if (getThirstLevel() != thirstLevel) {
      processCreatureEvent(new CreatureEvent(29, this, 1));
      if (health > getMaxHealth()) {
        adjustHealth(-(health - getMaxHealth()), null);
      }
    }
  }

  public synchronized void setThirstLevel (int thirstLevel) {
    verifyChecksum();
    int oldThirstLevel = getThirstLevel();
    if (thirstLevel >= 0 && thirstLevel <= 6) {
      int oldThirst = thirst;
      thirst = thirstLevel * 360 + 180;
      createChecksum();
      processCreatureEvent(new CreatureEvent(4, this, oldThirst));
      if (getThirstLevel() != oldThirstLevel) {
        processCreatureEvent(new CreatureEvent(29, this, 1));
        if (health > getMaxHealth()) {
          adjustHealth(-(health - getMaxHealth()), null);
        }
      }
    }
  }

  /**
   * Fires one event per ability, each with its old value (5 to 8), then event 1 with the current
   * health, since stamina changes the health cap.
   */
  public synchronized void setAbilities (int strength, int agility, int stamina, int charisma) {
    verifyChecksum();
    int oldStrength = abilities[0].getValue();
    abilities[0].setValue(strength);
    int oldAgility = abilities[1].getValue();
    abilities[1].setValue(agility);
    int oldStamina = abilities[2].getValue();
    abilities[2].setValue(stamina);
    int oldCharisma = abilities[3].getValue();
    abilities[3].setValue(charisma);
    createChecksum();
    processCreatureEvent(new CreatureEvent(5, this, oldStrength));
    processCreatureEvent(new CreatureEvent(6, this, oldAgility));
    processCreatureEvent(new CreatureEvent(7, this, oldStamina));
    processCreatureEvent(new CreatureEvent(8, this, oldCharisma));
    processCreatureEvent(new CreatureEvent(1, this, health));
  }

  /**
   * Fires event 5 with the old strength; the setters below use events 6 to 8 for agility, stamina
   * and charisma.
   */
  public synchronized void setStrength (int strength) {
    verifyChecksum();
    int oldStrength = abilities[0].getValue();
    abilities[0].setValue(strength);
    createChecksum();
    processCreatureEvent(new CreatureEvent(5, this, oldStrength));
  }

  public synchronized void setAgility (int agility) {
    verifyChecksum();
    int oldAgility = abilities[1].getValue();
    abilities[1].setValue(agility);
    createChecksum();
    processCreatureEvent(new CreatureEvent(6, this, oldAgility));
  }

  /**
   * Also fires event 1 with the current health because stamina feeds getMaxHealth.
   */
  public synchronized void setStamina (int stamina) {
    verifyChecksum();
    int oldStamina = abilities[2].getValue();
    abilities[2].setValue(stamina);
    createChecksum();
    processCreatureEvent(new CreatureEvent(7, this, oldStamina));
    processCreatureEvent(new CreatureEvent(1, this, health));
  }

  public synchronized void setCharisma (int charisma) {
    verifyChecksum();
    int oldCharisma = abilities[3].getValue();
    abilities[3].setValue(charisma);
    createChecksum();
    processCreatureEvent(new CreatureEvent(8, this, oldCharisma));
  }

  /**
   * The parameters follow array order, from index 0 physical to index 5 shock. Events 9 to 14
   * report the old values in the same order.
   */
  public synchronized void setResistances (int physical, int disease, int poison, int fire, int frost, int shock) {
    verifyChecksum();
    int oldPhysical = resistances[0].getValue();
    resistances[0].setValue(physical);
    int oldDisease = resistances[1].getValue();
    resistances[1].setValue(disease);
    int oldPoison = resistances[2].getValue();
    resistances[2].setValue(poison);
    int oldFire = resistances[3].getValue();
    resistances[3].setValue(fire);
    int oldFrost = resistances[4].getValue();
    resistances[4].setValue(frost);
    int oldShock = resistances[5].getValue();
    resistances[5].setValue(shock);
    createChecksum();
    processCreatureEvent(new CreatureEvent(9, this, oldPhysical));
    processCreatureEvent(new CreatureEvent(10, this, oldDisease));
    processCreatureEvent(new CreatureEvent(11, this, oldPoison));
    processCreatureEvent(new CreatureEvent(12, this, oldFire));
    processCreatureEvent(new CreatureEvent(13, this, oldFrost));
    processCreatureEvent(new CreatureEvent(14, this, oldShock));
  }

  public synchronized void setPhysicalResistance (int physical) {
    verifyChecksum();
    int oldResistance = resistances[0].getValue();
    resistances[0].setValue(physical);
    createChecksum();
    processCreatureEvent(new CreatureEvent(9, this, oldResistance));
  }

  public synchronized void setDiseaseResistance (int disease) {
    verifyChecksum();
    int oldResistance = resistances[1].getValue();
    resistances[1].setValue(disease);
    createChecksum();
    processCreatureEvent(new CreatureEvent(10, this, oldResistance));
  }

  public synchronized void setPoisonResistance (int poison) {
    verifyChecksum();
    int oldResistance = resistances[2].getValue();
    resistances[2].setValue(poison);
    createChecksum();
    processCreatureEvent(new CreatureEvent(11, this, oldResistance));
  }

  public synchronized void setFireResistance (int fire) {
    verifyChecksum();
    int oldResistance = resistances[3].getValue();
    resistances[3].setValue(fire);
    createChecksum();
    processCreatureEvent(new CreatureEvent(12, this, oldResistance));
  }

  public synchronized void setFrostResistance (int frost) {
    verifyChecksum();
    int oldResistance = resistances[4].getValue();
    resistances[4].setValue(frost);
    createChecksum();
    processCreatureEvent(new CreatureEvent(13, this, oldResistance));
  }

  public synchronized void setShockResistance (int shock) {
    verifyChecksum();
    int oldResistance = resistances[5].getValue();
    resistances[5].setValue(shock);
    createChecksum();
    processCreatureEvent(new CreatureEvent(14, this, oldResistance));
  }

  /**
   * Replaces the whole mask without setting redraw, so sprite-related bits changed here show only
   * after the next redraw.
   */
  public synchronized void setProperties (int properties) {
    verifyChecksum();
    this.properties = properties;
    createChecksum();
  }

  /**
   * The mask is applied only when BitDefines.getBit accepts it; the checksum is recreated either
   * way.
   */
  public synchronized void setProperty (int property, boolean enable) {
    verifyChecksum();
    if (BitDefines.getBit(property) >= 0) {
      if (enable) this.properties |= property;
      else this.properties &= ~property;
    }
    createChecksum();
  }

  public synchronized void setMale (boolean male) {
    setFemale(!male);
  }

  /**
   * Gender picks the body, hair and death columns of the sprite, so this setter alone among the
   * flag setters requests a redraw.
   */
  public synchronized void setFemale (boolean female) {
    verifyChecksum();
    if (female) this.properties |= FEMALE;
    else this.properties &= ~FEMALE;
    redraw = true;
    createChecksum();
  }

  public synchronized void setTiny (boolean tiny) {
    verifyChecksum();
    if (tiny) this.properties |= TINY;
    else this.properties &= ~TINY;
    createChecksum();
  }

  public synchronized void setSmall (boolean small) {
    verifyChecksum();
    if (small) this.properties |= SMALL;
    else this.properties &= ~SMALL;
    createChecksum();
  }

  public synchronized void setMedium (boolean medium) {
    verifyChecksum();
    if (medium) this.properties |= MEDIUM;
    else this.properties &= ~MEDIUM;
    createChecksum();
  }

  public synchronized void setLarge (boolean large) {
    verifyChecksum();
    if (large) this.properties |= LARGE;
    else this.properties &= ~LARGE;
    createChecksum();
  }

  public synchronized void setHuge (boolean huge) {
    verifyChecksum();
    if (huge) this.properties |= HUGE;
    else this.properties &= ~HUGE;
    createChecksum();
  }

  public synchronized void setFast (boolean fast) {
    verifyChecksum();
    if (fast) this.properties |= FAST;
    else this.properties &= ~FAST;
    createChecksum();
  }

  public synchronized void setSlow (boolean slow) {
    verifyChecksum();
    if (slow) this.properties |= SLOW;
    else this.properties &= ~SLOW;
    createChecksum();
  }

  public synchronized void setBeast (boolean beast) {
    verifyChecksum();
    if (beast) this.properties |= BEAST;
    else this.properties &= ~BEAST;
    createChecksum();
  }

  public synchronized void setDaemon (boolean daemon) {
    verifyChecksum();
    if (daemon) this.properties |= DAEMON;
    else this.properties &= ~DAEMON;
    createChecksum();
  }

  public synchronized void setHumanoid (boolean humanoid) {
    verifyChecksum();
    if (humanoid) this.properties |= HUMANOID;
    else this.properties &= ~HUMANOID;
    createChecksum();
  }

  public synchronized void setMonster (boolean monster) {
    verifyChecksum();
    if (monster) this.properties |= MONSTER;
    else this.properties &= ~MONSTER;
    createChecksum();
  }

  public synchronized void setUndead (boolean undead) {
    verifyChecksum();
    if (undead) this.properties |= UNDEAD;
    else this.properties &= ~UNDEAD;
    createChecksum();
  }

  public synchronized void setIllusion (boolean illusion) {
    verifyChecksum();
    if (illusion) this.properties |= ILLUSION;
    else this.properties &= ~ILLUSION;
    createChecksum();
  }

  public synchronized void setHostile (boolean hostile) {
    verifyChecksum();
    if (hostile) this.properties |= HOSTILE;
    else this.properties &= ~HOSTILE;
    createChecksum();
  }

  public synchronized void setFriendly (boolean friendly) {
    verifyChecksum();
    if (friendly) this.properties |= FRIENDLY;
    else this.properties &= ~FRIENDLY;
    createChecksum();
  }

  public synchronized void setRanged (boolean ranged) {
    verifyChecksum();
    if (ranged) this.properties |= RANGED;
    else this.properties &= ~RANGED;
    createChecksum();
  }

  public synchronized void setCaster (boolean caster) {
    verifyChecksum();
    if (caster) this.properties |= CASTER;
    else this.properties &= ~CASTER;
    createChecksum();
  }

  public synchronized void setHidden (boolean hidden) {
    verifyChecksum();
    if (hidden) this.properties |= HIDDEN;
    else this.properties &= ~HIDDEN;
    createChecksum();
  }

  public synchronized void setMoving (boolean moving) {
    verifyChecksum();
    if (moving) this.properties |= MOVING;
    else this.properties &= ~MOVING;
    createChecksum();
  }

  public synchronized void setKnown (boolean known) {
    verifyChecksum();
    if (known) this.properties |= KNOWN;
    else this.properties &= ~KNOWN;
    createChecksum();
  }

  public synchronized void setFreeTurn (boolean enable) {
    verifyChecksum();
    if (enable) this.properties |= FREE_TURN;
    else this.properties &= ~FREE_TURN;
    createChecksum();
  }

  public synchronized void setMissTurn (boolean enable) {
    verifyChecksum();
    if (enable) this.properties |= MISS_TURN;
    else this.properties &= ~MISS_TURN;
    createChecksum();
  }

  public synchronized void setBlockState (boolean enable) {
    verifyChecksum();
    if (enable) this.properties |= CAN_BLOCK;
    else this.properties &= ~CAN_BLOCK;
    createChecksum();
  }

  public synchronized void setDodgeState (boolean enable) {
    verifyChecksum();
    if (enable) this.properties |= CAN_DODGE;
    else this.properties &= ~CAN_DODGE;
    createChecksum();
  }

  public synchronized void setParryState (boolean enable) {
    verifyChecksum();
    if (enable) this.properties |= CAN_PARRY;
    else this.properties &= ~CAN_PARRY;
    createChecksum();
  }

  public synchronized void setLeftCloak (boolean leftCloak) {
    verifyChecksum();
    if (leftCloak) this.properties |= LEFT_CLOAK;
    else this.properties &= ~LEFT_CLOAK;
    createChecksum();
  }

  public synchronized void setRightCloak (boolean rightCloak) {
    verifyChecksum();
    if (rightCloak) this.properties |= RIGHT_CLOAK;
    else this.properties &= ~RIGHT_CLOAK;
    createChecksum();
  }

  public synchronized void setCloaked (boolean cloaked) {
    verifyChecksum();
    if (cloaked) this.properties |= CLOAKED;
    else this.properties &= ~CLOAKED;
    createChecksum();
  }

  public synchronized void setFaceCover (boolean faceCover) {
    verifyChecksum();
    if (faceCover) this.properties |= FACE_COVER;
    else this.properties &= ~FACE_COVER;
    createChecksum();
  }

  public synchronized void setDeadened (boolean dead) {
    verifyChecksum();
    if (dead) this.properties |= DEADENED;
    else this.properties &= ~DEADENED;
    createChecksum();
  }

  /**
   * Replaces the whole attribute mask; same checksum pattern as setProperties.
   */
  public synchronized void setAttributes (int attributes) {
    verifyChecksum();
    this.attributes = attributes;
    createChecksum();
  }

  public synchronized void setAttribute (int attribute, boolean enable) {
    verifyChecksum();
    if (BitDefines.getBit(attribute) >= 0) {
      if (enable) this.attributes |= attribute;
      else this.attributes &= ~attribute;
    }
    createChecksum();
  }

  public synchronized void setImmobile (boolean immobile) {
    verifyChecksum();
    if (immobile) this.attributes |= IMMOBILE;
    else this.attributes &= ~IMMOBILE;
    createChecksum();
  }

  public synchronized void setEthereal (boolean ethereal) {
    verifyChecksum();
    if (ethereal) this.attributes |= ETHEREAL;
    else this.attributes &= ~ETHEREAL;
    createChecksum();
  }

  public synchronized void setStrider (boolean strider) {
    verifyChecksum();
    if (strider) this.attributes |= STRIDER;
    else this.attributes &= ~STRIDER;
    createChecksum();
  }

  public synchronized void setWinged (boolean winged) {
    verifyChecksum();
    if (winged) this.attributes |= WINGED;
    else this.attributes &= ~WINGED;
    createChecksum();
  }

  public synchronized void setQuickMoving (boolean quickMoving) {
    verifyChecksum();
    if (quickMoving) this.attributes |= QUICK_MOVE;
    else this.attributes &= ~QUICK_MOVE;
    createChecksum();
  }

  public synchronized void setQuickShooting (boolean quickShooting) {
    verifyChecksum();
    if (quickShooting) this.attributes |= QUICK_SHOOT;
    else this.attributes &= ~QUICK_SHOOT;
    createChecksum();
  }

  /**
   * Ignores zero or negative amounts and illusions. On a level change, a non-player creature
   * re-reads its abilities (keeping current health and energy), spells and talents from its list
   * entry, and event 16 reports the old level. Event 15 carries the old experience.
   */
  public synchronized void gainExperience (int experience) {
    if (experience > 0 && !isIllusion()) {
      verifyChecksum();
      int oldLevel = this.experience.getLevel();
      int oldBaseExperience = this.experience.getValue();
      this.experience.setValue(oldBaseExperience + experience);
      createChecksum();
      processCreatureEvent(new CreatureEvent(15, this, oldBaseExperience));
      if (this.experience.getLevel() != oldLevel) {
        // Player levels are handled elsewhere; only other creatures reload their list entry here.
        if (!(this instanceof Player)) {
          XMLTree tree = getCreatureList();
          initAbilities(tree, name, false);
          initKnownSpells(tree, name);
          initKnownTalents(tree, name);
          Singletons.gameAnimation.showCombatText("Ding!", x, y);
          // Each case unlocks its own heirloom key the first time that level is reached. It then
          // upgrades at once to the next tier if that key was unlocked before, so a returning
          // player's dog skips straight to the best gear earned.
          if (isPlayerDog(this)) {
            // The player's dog earns and keeps heirloom gear at fixed levels
            switch (this.experience.getLevel()) {
              // At level 3 the dog gets hardened skin, or the winter coat when that key is already
              // set. An earlier wolf kill also restores the rare breed ring and its talent.
              case 3:
                if (!Singletons.keyConfig.getHeirloom(8192)) {
                  Singletons.keyConfig.setHeirloom(8192, true);
                  setEquippedItem(5, Beast.HARDENED_SKIN);
                }
                if (Singletons.keyConfig.getHeirloom(16384)) {
                  setEquippedItem(5, Beast.WINTER_FUR_COAT);
                }
                if (Singletons.keyConfig.getHeirloom(262144)) {
                  if (getEquippedItem(7) == null) {
                    setEquippedItem(7, Beast.RARE_BREED_RING);
                  }
                  setTalentKnown(64, true);
                }
                break;
              case 6:
                if (!Singletons.keyConfig.getHeirloom(16384)) {
                  Singletons.keyConfig.setHeirloom(16384, true);
                  setEquippedItem(5, Beast.WINTER_FUR_COAT);
                }
                if (Singletons.keyConfig.getHeirloom(32768)) {
                  setEquippedItem(5, Beast.ARCTIC_FUR_COAT);
                }
                if (Singletons.keyConfig.getHeirloom(524288)) {
                  if (getEquippedItem(8) == null) {
                    setEquippedItem(8, Beast.EPIC_BREED_RING);
                  }
                  setTalentKnown(4194304, true);
                }
                break;
              case 9:
                if (!Singletons.keyConfig.getHeirloom(32768)) {
                  Singletons.keyConfig.setHeirloom(32768, true);
                  setEquippedItem(5, Beast.ARCTIC_FUR_COAT);
                }
                if (Singletons.keyConfig.getHeirloom(65536)) {
                  setEquippedItem(0, Weapon.FEROCIOUS_BITE);
                }
                break;
              case 12:
                if (!Singletons.keyConfig.getHeirloom(65536)) {
                  Singletons.keyConfig.setHeirloom(65536, true);
                  setEquippedItem(0, Weapon.FEROCIOUS_BITE);
                }
                if (Singletons.keyConfig.getHeirloom(131072)) {
                  setEquippedItem(0, Beast.SHARPENED_FANGS);
                }
                break;
              case 15:
                if (!Singletons.keyConfig.getHeirloom(131072)) {
                  Singletons.keyConfig.setHeirloom(131072, true);
                  setEquippedItem(0, Beast.SHARPENED_FANGS);
                }
            }
            // With the health-bar heirloom, the sprite is repainted so the bar and new gear show.
            if (Singletons.keyConfig.getHeirloom(2048)) {
              redraw = true;
            }
          }
        }
        processCreatureEvent(new CreatureEvent(16, this, oldLevel));
      }
    }
  }

  /**
   * Sets the level directly without reloading abilities, spells or talents, unlike gainExperience.
   */
  public synchronized void setLevel (int level) {
    verifyChecksum();
    int oldLevel = this.experience.getLevel();
    this.experience.setLevel(level);
    createChecksum();
    processCreatureEvent(new CreatureEvent(16, this, oldLevel));
  }

  public synchronized void setDialogue (Dialogue dialogue) {
    this.dialogue = dialogue;
  }

  public synchronized void setTarget (Target target) {
    this.target = target;
  }

  /**
   * Replaces the whole known-spell mask. Like setKnownTalents, it is not checksummed and fires no
   * event.
   */
  public synchronized void setKnownSpells (int known) {
    knownSpells.setKnown(known);
  }

  public synchronized void setKnownTalents (int known) {
    knownTalents.setKnown(known);
  }

  public synchronized void setSpellKnown (int spell, boolean known) {
    knownSpells.setKnown(spell, known);
  }

  public synchronized void setTalentKnown (int talent, boolean known) {
    knownTalents.setKnown(talent, known);
  }

  /**
   * Out-of-range colors are ignored and the current one is kept; hair style and hair color below
   * follow the same rule.
   */
  public synchronized void setBaseColor (int baseColor) {
    if (baseColor >= 0 && baseColor < BASE_COLORS) {
      this.baseColor = baseColor;
      redraw = true;
    }
  }

  public synchronized void setHairStyle (int hairStyle) {
    if (hairStyle >= 0 && hairStyle < HAIR_STYLES) {
      this.hairStyle = hairStyle;
      redraw = true;
    }
  }

  public synchronized void setHairColor (int hairColor) {
    if (hairColor >= 0 && hairColor < HAIR_COLORS) {
      this.hairColor = hairColor;
      redraw = true;
    }
  }

  /**
   * Any value outside 0 to CLOAK_COLORS - 1 becomes -1, so the default tileset cloak is drawn.
   */
  public synchronized void setCloakColor (int cloakColor) {
    if (cloakColor >= 0 && cloakColor < CLOAK_COLORS) {
      this.cloakColor = cloakColor;
    }
    else {
      this.cloakColor = -1;
    }
    redraw = true;
  }

  public synchronized void setLightRadius (int lightRadius) {
    verifyChecksum();
    this.lightRadius = lightRadius;
    createChecksum();
  }

  /**
   * Returns whatever Equipment.setItem gives back for the slot, and always requests a redraw.
   */
  public synchronized Item setEquippedItem (int slot, Item item) {
    Item oldItem = equipment.setItem(slot, item);
    redraw = true;
    return oldItem;
  }

  public synchronized void setChanneler (Item channeler) {
    this.channeler = channeler;
  }

  public synchronized void setAllItemsStatic () {
    equipment.setAllItemsStatic();
    itemArray.setAllItemsStatic();
  }

  public int getFriendCount () {
    return friends.size();
  }

  public String getFriend (int friendIndex) {
    if (friendIndex >= 0 && friendIndex < friends.size()) {
      return (String)friends.elementAt(friendIndex);
    }
    return null;
  }

  public boolean isFriend (Creature creature) {
    return creature != null && findFriend(creature.id) >= 0;
  }

  /**
   * Linear search over the ID strings; returns -1 for a null or unknown ID.
   */
  public int findFriend (String friendID) {
    if (friendID != null) {
      for (int i = 0, n = friends.size(); i < n; i++) {
        if (friendID.compareTo((String)friends.elementAt(i)) == 0) return i;
      }
    }
    return -1;
  }

  /**
   * Removes any enemy entry first, so a creature is never in both lists. Nothing is added for a
   * null ID, an ID already listed or this creature's own ID. Event 27 and the log line appear only
   * when alertPlayer is set.
   */
  private void addFriend (String friendID, boolean alertPlayer) {
    removeEnemy(friendID);
    if (friendID != null && findFriend(friendID) == -1 && findEnemy(friendID) == -1
      && id != null && friendID.compareTo(id) != 0) {
      friends.add(friendID);
      if (alertPlayer) {
        processCreatureEvent(new CreatureEvent(27, this, 0));
        if (this == Singletons.player) {
          Singletons.combatLog.println("$2You have gained a friend.");
        }
      }
    }
  }

  /**
   * Removing an ID that is not listed does nothing and fires no event; otherwise event 28 fires.
   */
  private void removeFriend (String friendID) {
    int index = findFriend(friendID);
    if (index >= 0 && index < friends.size()) {
      friends.remove(index);
      processCreatureEvent(new CreatureEvent(28, this, 0));
      if (this == Singletons.player) {
        Singletons.combatLog.println("$1You have lost a friend.");
      }
    }
  }

  /**
   * Friendship is made mutual: each creature adds the other and both fire the alert.
   */
  public void addFriend (Creature friend) {
    if (friend != null) {
      addFriend(friend.id, true);
      friend.addFriend(id, true);
    }
  }

  public void addFriend (Creature friend, boolean alertPlayer) {
    if (friend != null) {
      addFriend(friend.id, alertPlayer);
      friend.addFriend(id, alertPlayer);
    }
  }

  /**
   * Removes the friendship on both sides.
   */
  public void removeFriend (Creature friend) {
    if (friend != null) {
      removeFriend(friend.id);
      friend.removeFriend(id);
    }
  }

  /**
   * Clears only this side; the former friends still list this creature.
   */
  public void removeAllFriends () {
    friends.removeAllElements();
  }

  /**
   * Runs backwards because removal shifts later elements. A friend still in the area removes both
   * sides through removeFriend, while an ID not found in the area is just dropped here.
   */
  public void removeAllFriends (Area area) {
    for (int i = friends.size() - 1; i >= 0; i--) {
      String id = (String)friends.elementAt(i);
      Creature creature = area.getCreature(id);
      if (creature != null) creature.removeFriend(this);
      else friends.remove(i);
    }
  }

  /**
   * Shares this creature's friends with another, skipping any the receiver already counts as
   * enemies; each added friendship is mutual.
   */
  public void copyFriendsToFriend (Area area, Creature friend) {
    if (area != null && friend != null) {
      for (int i = 0; i < friends.size(); i++) {
        Creature copiedFriend = area.getCreature((String)friends.elementAt(i));
        if (copiedFriend != null && !friend.isEnemy(copiedFriend)) {
          friend.addFriend(copiedFriend);
        }
      }
    }
  }

  public void copyEnemiesToFriend (Area area, Creature friend) {
    if (area != null && friend != null) {
      for (int i = 0; i < enemies.size(); i++) {
        Creature copiedEnemy = area.getCreature((String)enemies.elementAt(i));
        if (copiedEnemy != null && !friend.isFriend(copiedEnemy)) {
          friend.addEnemy(copiedEnemy);
        }
      }
    }
  }

  public int getEnemyCount () {
    return enemies.size();
  }

  public String getEnemy (int enemyIndex) {
    if (enemyIndex >= 0 && enemyIndex < enemies.size()) {
      return (String)enemies.elementAt(enemyIndex);
    }
    return null;
  }

  public boolean isEnemy (Creature creature) {
    return creature != null && findEnemy(creature.id) >= 0;
  }

  public int findEnemy (String enemyID) {
    if (enemyID != null) {
      for (int i = 0, n = enemies.size(); i < n; i++) {
        if (enemyID.compareTo((String)enemies.elementAt(i)) == 0) return i;
      }
    }
    return -1;
  }

  /**
   * Drops any friend entry first and then applies the same checks as addFriend, but fires no event
   * and logs nothing.
   */
  private void addEnemy (String enemyID) {
    removeFriend(enemyID);
    if (enemyID != null && findFriend(enemyID) == -1 && findEnemy(enemyID) == -1 && id != null && enemyID.compareTo(id) != 0) {
      enemies.add(enemyID);
    }
  }

  private void removeEnemy (String enemyID) {
    int index = findEnemy(enemyID);
    if (index >= 0 && index < enemies.size()) {
      enemies.remove(index);
    }
  }

  /**
   * Enmity is mutual. A familiar owned by this creature is not made an enemy but killed: its
   * effect 4 is removed first so it cannot absorb the damage.
   */
  public void addEnemy (Creature enemy) {
    if (enemy != null) {
      if (enemy instanceof Familiar) {
        // A familiar turned against its owner is dispelled
        String owner = ((Familiar)enemy).getOwner();
        if (owner != null && owner.compareTo(id) == 0) {
          enemy.effects.removeEffect(enemy.effects.findEffect(4));
          enemy.adjustHealth(-enemy.getHealth(), null);
          return;
        }
      }
      addEnemy(enemy.id);
      enemy.addEnemy(id);
    }
  }

  public void removeEnemy (Creature enemy) {
    if (enemy != null) {
      removeEnemy(enemy.id);
      enemy.removeEnemy(id);
    }
  }

  public void removeAllEnemies () {
    enemies.removeAllElements();
  }

  public void removeAllEnemies (Area area) {
    for (int i = enemies.size() - 1; i >= 0; i--) {
      String id = (String)enemies.elementAt(i);
      Creature creature = area.getCreature(id);
      if (creature != null) creature.removeEnemy(this);
      else enemies.remove(i);
    }
  }

  /**
   * Ends any friendship with the creature, swaps this creature's friend and enemy lists, and then
   * befriends the creature. Every former friend still in the area becomes that creature's enemy,
   * so it inherits this creature's new foes.
   */
  public void changeAllegiance (Area area, Creature creature) {
    if (area != null && creature != null) {
      removeFriend(creature);
      Vector swapArray = friends;
      friends = enemies;
      enemies = swapArray;
      addFriend(creature);
      for (int i = 0, n = enemies.size(); i < n; i++) {
        Creature enemy = area.getCreature(getEnemy(i));
        if (enemy != null) enemy.addEnemy(creature);
      }
    }
  }

  /**
   * Tries the inventory first and then the equipment; false for null or an item in neither.
   */
  public boolean removeItem (Item item) {
    if (item != null) {
      if (itemArray.removeItem(item)
        || equipment.removeItem(item)) return true;
      return false;
    }
    return false;
  }

  /**
   * Null and already registered listeners are ignored, so each listener receives an event at most
   * once.
   */
  public synchronized void addCreatureListener (CreatureListener creatureListener) {
    if (creatureListener != null && !creatureListeners.contains(creatureListener)) {
      creatureListeners.add(creatureListener);
    }
  }

  public synchronized void removeCreatureListener (CreatureListener creatureListener) {
    if (creatureListener != null) {
      creatureListeners.remove(creatureListener);
    }
  }

  /**
   * Listeners run synchronously on the caller's thread while this creature's lock is held, in
   * registration order.
   */
  public synchronized void processCreatureEvent (CreatureEvent creatureEvent) {
    for (int i = 0; i < creatureListeners.size(); i++) {
      ((CreatureListener)creatureListeners.elementAt(i)).handleCreatureEvent(creatureEvent);
    }
  }

  /**
   * Every equipment event requests a redraw; only events 1 to 5 are passed on to creature
   * listeners, as event 17.
   */
  public synchronized void handleEquipmentEvent (EquipmentEvent equipmentEvent) {
    redraw = true;
    switch (equipmentEvent.getID()) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        processCreatureEvent(new CreatureEvent(
          17, this, 0)
        );
        break;
    }
  }

  /**
   * Recognised by "dog" in the lowercased name plus a displayed name of exactly "Woof". Because
   * getName is used, an invisible dog returns "Invisible creature" and is not recognised.
   */
  public static boolean isPlayerDog (Creature creature) {
    return creature != null && creature.isInstanceOf("dog") && creature.getName().compareTo("Woof") == 0;
  }

  /**
   * Includes illusion and king, which createSubClass(String) cannot build.
   */
  public static boolean isSubClass (String type) {
    if (type != null) {
      for (int i = 0; i < SUB_CLASSES.length; i++) {
        if (((String)SUB_CLASSES[i][0]).compareTo(type) == 0) return true;
      }
    }
    return false;
  }

  /**
   * Builds any of the nine subclasses from a saved node named after its type; returns null for
   * unknown names.
   */
  public static Creature createSubClass (XMLNode node) {
    if (node != null && node.getName() != null) {
      String type = node.getName();
      if (type.compareTo("beast") == 0) return new Beast(node);
      else if (type.compareTo("human") == 0) return new Human(node);
      else if (type.compareTo("daemon") == 0) return new Daemon(node);
      else if (type.compareTo("undead") == 0) return new Undead(node);
      else if (type.compareTo("orc") == 0) return new Orc(node);
      else if (type.compareTo("monster") == 0) return new Monster(node);
      else if (type.compareTo("boss") == 0) return new Boss(node);
      else if (type.compareTo("illusion") == 0) return new Illusion(node);
      else if (type.compareTo("king") == 0) return new King(node);
    }
    return null;
  }

  /**
   * Builds only the seven types that have list files; illusion, king and unknown types give null.
   */
  public static Creature createSubClass (String type) {
    if (type != null) {
      if (type.compareTo("beast") == 0) return new Beast();
      else if (type.compareTo("human") == 0) return new Human();
      else if (type.compareTo("daemon") == 0) return new Daemon();
      else if (type.compareTo("undead") == 0) return new Undead();
      else if (type.compareTo("orc") == 0) return new Orc();
      else if (type.compareTo("monster") == 0) return new Monster();
      else if (type.compareTo("boss") == 0) return new Boss();
    }
    return null;
  }

  /**
   * Searches the lists in CREATURE_LISTS order and builds the subclass that owns the first list
   * containing the name; returns null if no list has it.
   */
  public static Creature createNamedCreature (String name) {
    if (name != null) {
      for (int i = 0; i < CREATURE_TYPES; i++) {
        XMLTree creatureList = CREATURE_LISTS[i].getData();
        if (creatureList != null && creatureList.getRoot() != null
          && creatureList.getRoot().findChildByAttribute("name", name) != null) {
          switch (i) {
            case BEASTS: return new Beast(name);
            case HUMANS: return new Human(name);
            case DAEMONS: return new Daemon(name);
            case UNDEADS: return new Undead(name);
            case ORCS: return new Orc(name);
            case MONSTERS: return new Monster(name);
            case BOSSES: return new Boss(name);
          }
        }
      }
    }
    return null;
  }

  /**
   * Early levels get extra giant snails. The else-if checks run in turn with fresh random numbers,
   * so at level 1 the chance is 1 - 0.4 * 0.6 * 0.8 = 0.808, at levels 2 to 3 it is 1 - 0.6 * 0.8
   * = 0.52, and at levels 4 to 5 it is 0.2.
   */
  public static Creature createRandomCreature() {
    Player player = Singletons.player;
    if (player != null) {
      if (player.getLevel() == 1 && Math.random() < 0.6) {
        return Creature.createNamedCreature("Giant snail");
      }
      else if (player.getLevel() <= 3 && Math.random() < 0.4) {
        return Creature.createNamedCreature("Giant snail");
      }
      else if (player.getLevel() <= 5 && Math.random() < 0.2) {
        return Creature.createNamedCreature("Giant snail");
      }
    }
    // Weight column 1 is used below level 5, column 2 for levels 5 to 9 and column 3 from level
    // 10. The column totals are 27, 37 and 54.
    int weightMask = 1;
    if (Singletons.player.getLevel() >= 10) weightMask = 3;
    else if (Singletons.player.getLevel() >= 5) weightMask = 2;
    int totalPopulationPercentage = 0;
    for (int i = 0; i < SUB_CLASSES.length; i++) {
      totalPopulationPercentage += ((Integer)SUB_CLASSES[i][weightMask]).intValue();
    }
    // A roving total picks an entry. With column 1, a draw from 0 to 20 gives a beast, 21 to 23 a
    // human and 24 to 26 an orc; entries with weight 0 are never chosen.
    int randomPopulationPercentage = (int)(Math.random() * totalPopulationPercentage);
    int cumulativePopulationPercentage = 0;
    for (int i = 0; i < SUB_CLASSES.length; i++) {
      if (randomPopulationPercentage < cumulativePopulationPercentage
        + ((Integer)SUB_CLASSES[i][weightMask]).intValue()
      ) return Creature.createSubClass((String)SUB_CLASSES[i][0]);
      cumulativePopulationPercentage += ((Integer)SUB_CLASSES[i][weightMask]).intValue();
    }
    return null;
  }

  /**
   * Blocking is allowed only when the creature is not missing this turn and its equipment allows a
   * positive block maximum; the dodge and parry checks below follow the same rule.
   */
  protected synchronized void checkAndSetBlockState () {
    verifyChecksum();
    if (missNextTurn() || equipment.getMaxBlockModifier() <= 0) {
      this.properties &= ~CAN_BLOCK;
    }
    else this.properties |= CAN_BLOCK;
    createChecksum();
  }

  protected synchronized void checkAndSetDodgeState () {
    verifyChecksum();
    if (missNextTurn() || equipment.getMaxDodgeModifier() <= 0) {
      this.properties &= ~CAN_DODGE;
    }
    else this.properties |= CAN_DODGE;
    createChecksum();
  }

  protected synchronized void checkAndSetParryState () {
    verifyChecksum();
    if (missNextTurn() || equipment.getMaxParryModifier() <= 0) {
      this.properties &= ~CAN_PARRY;
    }
    else this.properties |= CAN_PARRY;
    createChecksum();
  }

  /**
   * Clears the previous miss and decides this turn's extra action. A creature that already had a
   * free turn pending spends it: the flag is cleared and no new rolls are made.
   */
  public synchronized void startTurn () {
    setMissTurn(false);
    if (!canActTwice()) {
      // A 2D6 result of 8 or more comes up 15 times in 36, so a fast creature gains an extra
      // action about 42% of the time; the amulet and ring rolls use the same odds.
      if (effects.canActTwice() || (isFast() && Dice.roll("2D6") >= 8)) {
        setFreeTurn(true);
      }
      if (!canActTwice()) {
        if (getEquippedItem(6) != null) {
          Amulet amulet = (Amulet)getEquippedItem(6);
          if ((amulet.getEffect() & 0x100) > 0) {
            if (amulet.isBlessed() || Dice.roll("2D6") >= 8) setFreeTurn(true);
          }
        }
        if (getEquippedItem(7) != null && (((Ring)getEquippedItem(7)).getEffect()
          & 0x1000) > 0 && Dice.roll("2D6") >= 8) setFreeTurn(true);
        if (getEquippedItem(8) != null && (((Ring)getEquippedItem(8)).getEffect()
          & 0x1000) > 0 && Dice.roll("2D6") >= 8) setFreeTurn(true);
      }
      // A missed turn overrides any free turn gained above. A slow creature misses on 2D6 of 6 or
      // less, also 15 in 36.
      if (effects.missNextTurn() || (isSlow() && Dice.roll("2D6") <= 6)) {
        setFreeTurn(false);
        setMissTurn(true);
      }
      // Runs after the miss decision so that a creature missing its turn also loses block, dodge
      // and parry.
      checkAndSetBlockState();
      checkAndSetDodgeState();
      checkAndSetParryState();
      if (canActTwice() && this == Singletons.player) {
        Singletons.combatLog.println("You feel hastened.");
      }
    }
    else setFreeTurn(false);
  }

  /**
   * Hunger and thirst are consumed every call, including the call that ends a free action.
   * Effects, regeneration rings and amulet effects run only once the creature has no free turn
   * pending.
   */
  public synchronized void finishTurn (Area area) {
    if (isQuickShooting()) setQuickShooting(false);
    Hunger.consume(this);
    Thirst.consume(this);
    if (!canActTwice()) {
      boolean wasLevitated = isLevitated();
      effects.processEffects();
      // The end of levitation is caught by comparing before and after processing effects, so
      // falling or landing is handled in the same turn.
      if (wasLevitated && !isLevitated()) Actions.handleLevitationEnded(area, this);
      Item ring = getEquippedItem(7);
      // Ring slots 7 and 8 are each cast to Ring and checked for regeneration, healing 1 per turn,
      // or 2 when blessed, only while alive and below maximum health.
      if (ring != null && (((Ring)ring).getEffect() & 0x10000) > 0
        && health > 0 && health < getMaxHealth()) {
        if (ring.isBlessed()) adjustHealth(2, null);
        else adjustHealth(1, null);
      }
      ring = getEquippedItem(8);
      if (ring != null && (((Ring)ring).getEffect() & 0x10000) > 0
        && health > 0 && health < getMaxHealth()) {
        if (ring.isBlessed()) adjustHealth(2, null);
        else adjustHealth(1, null);
      }
      // The cooldown drops by one per turn until it reaches 0, and event 18 reports each drop.
      if (getEquippedItem(6) != null) {
        Item amulet = (Amulet)getEquippedItem(6);
        if (((Amulet)amulet).getCooldown() > 0) {
          ((Amulet)amulet).setCooldown(((Amulet)amulet).getCooldown() - 1);
          processCreatureEvent(new CreatureEvent(18, this, 0));
        }
        // The switch compares the amulet's whole effect value, not single bits, so an amulet with
        // several effect bits matches none of these cases.
        switch (((Amulet)amulet).getEffect()) {
          case 2:
            adjustHealth(-1, null);
            if (health <= 0 && this == Singletons.player) {
              Singletons.player.setCauseOfDeath(Singletons.getPronounString(
                0, true) + " died of asphyxiation caused by "
                  + amulet.getPrefixedName(false) + "."
              );
            }
            break;
          // D6 below 4 is 1 to 3, so energy is lost on half of all turns.
          case 64:
            if (Dice.roll("D6") < 4) adjustEnergy(-1);
            break;
          // Only a blessed amulet heals undead friends in the area, each by D2 capped at their
          // maximum. For example, health 9 of 10 with a roll of 2 heals 1.
          case 4096:
            if (((Amulet)amulet).isBlessed() && friends.size() > 0) {
              for (int i = 0; i < friends.size(); i++) {
                Creature friend = area.getCreature((String)friends.elementAt(i));
                if (friend != null && friend instanceof Undead) {
                  if (friend.getHealth() < friend.getMaxHealth()) {
                    int healthGain = Dice.roll("D2");
                    if (friend.getHealth() + healthGain > friend.getMaxHealth()) {
                      healthGain -= friend.getHealth() + healthGain - friend.getMaxHealth();
                    }
                    Singletons.gameAnimation.showCombatText("$2+" + healthGain, friend.x, friend.y, 1500);
                    friend.adjustHealth(healthGain, id);
                  }
                }
              }
            }
            break;
          // A rat appears on a D6 of 1. A cursed amulet adds a second D6 of 1 chance, giving 1/6 +
          // 5/6 * 1/6 = 11/36. The rat goes on an adjacent tile, or a random one when none is
          // free.
          case 16384:
            if (Dice.roll("D6") == 1 || (((Amulet)amulet).isCursed() && Dice.roll("D6") == 1)) {
              Location location = area.getRandomAdjacentLocation(x, y);
              if (location == null) location = area.getRandomLocation();
              if (location != null) {
                Beast rat = new Beast("Giant rat");
                String name = getName();
                // One specific named creature gets a friendly rat; all others get a hostile one.
                if (name != null && name.compareTo("Ryan the Trickster") == 0) {
                  addFriend(rat);
                }
                else addEnemy(rat);
                area.addCreature(rat, location.x, location.y);
                if (this == Singletons.player) {
                  Singletons.combatLog.println(rat.getPrefixedName(true) + " appears out of thin air.");
                }
              }
            }
            break;
          // Triggers on 2D6 of 2 or less plus the critical failure modifier, which is 1 in 36 when
          // the modifier is 0. An already paralysed creature that is not immune to instant death
          // dies; otherwise one not immune to paralysis gets status effect 61.
          case 524288:
            if (Dice.roll("2D6") <= 2 + getCriticalFailureModifier()) {
              if (isParalysed() && !isImmuneToInstantDeath()) {
                adjustHealth(-health, null);
                if (this == Singletons.player) {
                  Singletons.player.setCauseOfDeath(Singletons.getPronounString(
                    0, true) + " died of petrification caused by amulet of stone form."
                  );
                }
              }
              else if (!isImmuneToParalysis()) {
                effects.addStatusEffect(61, Dice.roll("D6"), 5, null);
              }
            }
            break;
        }
      }
    }
  }

  public abstract int getKillExperience();

  public abstract int getBaseAbilityScore();

  public abstract String getTilesetImagePath();

  public abstract String getMoveSoundPath();

  /**
   * Repaints the cached sprite from the tileset. Humanoids are built in layers from back to front:
   * back cloak, body, armour, hair, face cover, helmet, hands, front cloak. Other creatures copy a
   * single alive or dead frame. Tile sizes double by 1.5 in high resolution.
   */
  public synchronized void redrawImage () {
    if (isHumanoid() && !isPolymorphed()) {
      int tileWidth = 32;
      int tileHeight = 36;
      if (ImageDefines.isHighResolution()) {
        tileWidth = 48;
        tileHeight = 54;
      }
      BufferedImage tileset = ImageDefines.loadImage(getTilesetImagePath());
      BufferedImage cloaks = ImageDefines.loadImage("creatures/cloaks.png");
      if (tileset != null) {
        if (image == null) {
          image = ImageManager.createImage(tileWidth, tileHeight);
        }
        Graphics2D g = (Graphics2D)image.getGraphics();
        ImageManager.setMaxGraphicsQuality(g);
        Composite prevComposite = g.getComposite();
        // Clears the reused image to full transparency first, so no pixels from the previous
        // drawing remain.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0));
        g.fill(new Rectangle2D.Double(0, 0, tileWidth, tileHeight));
        // The player's own sprite is drawn at 20% opacity when invisible and ethereal, and at 50%
        // when only invisible; any other ethereal humanoid is also drawn at 50%.
        if (Singletons.player == this && isInvisible() && isEthereal()) {
          g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
        }
        else if ((Singletons.player == this && isInvisible()) || isEthereal()) {
          g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        }
        else g.setComposite(prevComposite);
        // Gender shifts body and hair columns by 8 and picks the dead frame column.
        int genderSlot = 0;
        if (isFemale()) genderSlot = 1;
        if (health > 0) {
          int frameX = 0, frameY = 0;
          // The back of the cloak uses column 2 of its sheet. A left-only cloak draws just the
          // right half of the tile and a right-only cloak just the left half, so the back piece
          // shows only on the side the cloak hangs.
          if (isCloaked()) {
            if (cloakColor >= 0 && cloakColor < CLOAK_COLORS && cloaks != null) {
              if (isLeftCloak() && !isRightCloak()) {
                g.drawImage(cloaks, tileWidth / 2, 0, tileWidth, tileHeight,
                  2 * tileWidth + tileWidth / 2, cloakColor * tileHeight,
                    2 * tileWidth + tileWidth, cloakColor * tileHeight + tileHeight, null
                );
              }
              else if (isRightCloak() && !isLeftCloak()) {
                g.drawImage(cloaks, 0, 0, tileWidth / 2, tileHeight,
                  2 * tileWidth, cloakColor * tileHeight, 2 * tileWidth + tileWidth / 2,
                    cloakColor * tileHeight + tileHeight, null
                );
              }
              else {
                g.drawImage(cloaks, 0, 0, tileWidth, tileHeight,
                  2 * tileWidth, cloakColor * tileHeight, 2 * tileWidth + tileWidth,
                    cloakColor * tileHeight + tileHeight, null
                );
              }
            }
            else {
              if (isLeftCloak() && !isRightCloak()) {
                g.drawImage(tileset, tileWidth / 2, 0, tileWidth, tileHeight,
                  2 * tileWidth + tileWidth / 2, 7 * tileHeight,
                    2 * tileWidth + tileWidth, 7 * tileHeight + tileHeight, null
                );
              }
              else if (isRightCloak() && !isLeftCloak()) {
                g.drawImage(tileset, 0, 0, tileWidth / 2, tileHeight,
                  2 * tileWidth, 7 * tileHeight, 2 * tileWidth + tileWidth / 2,
                    7 * tileHeight + tileHeight, null
                );
              }
              else {
                g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
                  2 * tileWidth, 7 * tileHeight, 2 * tileWidth + tileWidth,
                    7 * tileHeight + tileHeight, null
                );
              }
            }
          }
          // The body comes from row 8 at column baseColor + 8 * genderSlot.
          g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
            (baseColor + genderSlot * 8) * tileWidth, 8 * tileHeight,
              (baseColor + genderSlot * 8) * tileWidth + tileWidth, 8 * tileHeight + tileHeight, null
          );
          if (getEquippedItem(5) != null) {
            // Image indices address a 16-column grid: armour index 37 is drawn from column 5, row
            // 2.
            int armourImageIndex = ((Armour)getEquippedItem(5)).getImageIndex();
            g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
              armourImageIndex % 16 * tileWidth, armourImageIndex / 16 * tileHeight,
                armourImageIndex % 16 * tileWidth + tileWidth, armourImageIndex / 16 * tileHeight + tileHeight, null
            );
          }
          // Hair is drawn over armour from row 6 - hairColor, so it covers the armour's collar
          // area but sits under the helmet.
          g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
            (hairStyle + genderSlot * 8) * tileWidth, (6 - hairColor) * tileHeight,
              (hairStyle + genderSlot * 8) * tileWidth + tileWidth, (6 - hairColor) * tileHeight + tileHeight, null
          );
          if (isFaceCover()) {
            g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
              8 * tileWidth, 7 * tileHeight, 8 * tileWidth + tileWidth,
                7 * tileHeight + tileHeight, null
            );
          }
          if (getEquippedItem(4) != null) {
            int helmetImageIndex = ((Armour)getEquippedItem(4)).getImageIndex();
            g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
              helmetImageIndex % 16 * tileWidth, helmetImageIndex / 16 * tileHeight,
                helmetImageIndex % 16 * tileWidth + tileWidth, helmetImageIndex / 16 * tileHeight + tileHeight, null
            );
          }
          // The active weapon set decides which hand slots are drawn: slots 0 and 1 normally, 2
          // and 3 for the secondary set.
          int mainHandSlot = 0;
          int offHandSlot = 1;
          if (equipment.isSecondaryWeaponSet()) {
            mainHandSlot = 2;
            offHandSlot = 3;
          }
          // Indices 16 and 32 are the empty offhand and main hand images used when a slot is
          // empty.
          int offHandImageIndex = 16;
          // With a shield, the shield is drawn first and the weapon on top of it; otherwise the
          // weapon is drawn first and the offhand item (arrows or a second weapon) over it.
          if (getEquippedItem(offHandSlot) != null && getEquippedItem(offHandSlot) instanceof Shield) {
            offHandImageIndex = ((Shield)getEquippedItem(offHandSlot)).getImageIndex();
            g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
              offHandImageIndex % 16 * tileWidth, offHandImageIndex / 16 * tileHeight,
                offHandImageIndex % 16 * tileWidth + tileWidth, offHandImageIndex / 16 * tileHeight + tileHeight, null
            );
            int mainHandImageIndex = 32;
            if (getEquippedItem(mainHandSlot) != null) {
              mainHandImageIndex = ((Weapon)getEquippedItem(mainHandSlot)).getMainHandImage();
            }
            g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
              mainHandImageIndex % 16 * tileWidth, mainHandImageIndex / 16 * tileHeight,
                mainHandImageIndex % 16 * tileWidth + tileWidth, mainHandImageIndex / 16 * tileHeight + tileHeight, null
            );
          }
          else {
            int mainHandImageIndex = 32;
            if (getEquippedItem(mainHandSlot) != null) {
              mainHandImageIndex = ((Weapon)getEquippedItem(mainHandSlot)).getMainHandImage();
            }
            g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
              mainHandImageIndex % 16 * tileWidth, mainHandImageIndex / 16 * tileHeight,
                mainHandImageIndex % 16 * tileWidth + tileWidth, mainHandImageIndex / 16 * tileHeight + tileHeight, null
            );
            if (getEquippedItem(offHandSlot) != null) {
              if (getEquippedItem(offHandSlot) instanceof Arrow) {
                offHandImageIndex = ((Arrow)getEquippedItem(offHandSlot)).getImageIndex();
              }
              else {
                offHandImageIndex = ((Weapon)getEquippedItem(offHandSlot)).getOffHandImage();
              }
            }
            g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
              offHandImageIndex % 16 * tileWidth, offHandImageIndex / 16 * tileHeight,
                offHandImageIndex % 16 * tileWidth + tileWidth, offHandImageIndex / 16 * tileHeight + tileHeight, null
            );
          }
          // Front cloak pieces come last so they cover the body; the left piece uses column 0 and
          // the right piece column 1 of the cloak sheet or tileset row 7.
          if (isLeftCloak()) {
            if (cloakColor >= 0 && cloakColor < CLOAK_COLORS && cloaks != null) {
              g.drawImage(cloaks, 0, 0, tileWidth, tileHeight,
                0, cloakColor * tileHeight, tileWidth,
                  cloakColor * tileHeight + tileHeight, null
              );
            }
            else {
              g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
                0, 7 * tileHeight, tileWidth,
                  7 * tileHeight + tileHeight, null
              );
            }
          }
          if (isRightCloak()) {
            if (cloakColor >= 0 && cloakColor < CLOAK_COLORS && cloaks != null) {
              g.drawImage(cloaks, 0, 0, tileWidth, tileHeight,
                tileWidth, cloakColor * tileHeight, tileWidth + tileWidth,
                  cloakColor * tileHeight + tileHeight, null
              );
            }
            else {
              g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
                tileWidth, 7 * tileHeight, tileWidth + tileWidth,
                  7 * tileHeight + tileHeight, null
              );
            }
          }
        }
        else {
          // A dead humanoid shows only its corpse frame from row 0, chosen by gender.
          g.drawImage(tileset, 0, 0, tileWidth, tileHeight,
            genderSlot * tileWidth, 0, genderSlot * tileWidth + tileWidth, tileHeight, null
          );
        }
        g.dispose();
      }
    }
    else if (!isPolymorphed()) {
      int tileWidth = 32;
      int tileHeight = 36;
      if (ImageDefines.isHighResolution()) {
        tileWidth = 48;
        tileHeight = 54;
      }
      // Monsters use a larger 64 by 48 tile, or 96 by 72 in high resolution.
      if (isMonster()) {
        tileWidth = 64;
        tileHeight = 48;
        if (ImageDefines.isHighResolution()) {
          tileWidth = 96;
          tileHeight = 72;
        }
      }
      BufferedImage tileset = ImageDefines.loadImage(getTilesetImagePath());
      if (tileset != null) {
        if (image == null) {
          image = ImageManager.createImage(tileWidth, tileHeight);
        }
        Graphics2D g = (Graphics2D)image.getGraphics();
        ImageManager.setMaxGraphicsQuality(g);
        Composite prevComposite = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0));
        g.fill(new Rectangle2D.Double(0, 0, tileWidth, tileHeight));
        // Only the player's non-humanoid sprite fades when invisible; ethereal non-humanoids are
        // drawn opaque.
        if (Singletons.player == this && isInvisible()) {
          g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        }
        else g.setComposite(prevComposite);
        // Frame 0 of the tileset is alive and the frame one tile to the right is dead.
        if (health > 0) {
          g.drawImage(tileset, 0, 0, tileWidth, tileHeight, 0, 0, tileWidth, tileHeight, null);
        }
        else {
          g.drawImage(tileset, 0, 0, tileWidth, tileHeight, tileWidth, 0, 2 * tileWidth, tileHeight, null);
        }
        if (health > 0 && isPlayerDog(this) && Singletons.keyConfig.getHeirloom(2048)) {
          drawHealthBar(tileWidth, tileHeight, g);
        }
        g.dispose();
      }
    }
    // Cleared even when the tileset failed to load, so no retry happens until something else sets
    // redraw.
    redraw = false;
  }

  /**
   * The bar length is health as a share of maximum health times the inner width: 15 of 30 on a
   * 32-wide tile gives 15 pixels. High resolution draws a 5-pixel dark strip with three red rows,
   * low resolution a 4-pixel strip with two.
   */
  private synchronized void drawHealthBar (int tileWidth, int tileHeight, Graphics2D g) {
    int length = (int)(((double)health / getMaxHealth()) * (tileWidth - 2));
    if (ImageDefines.isHighResolution()) {
      g.setColor(new Color(0, 0, 0, 191));
      g.fillRect(0, tileHeight - 5, tileWidth, 5);
      g.setColor(new Color(184, 76, 66));
      g.fillRect(1, tileHeight - 4, length, 1);
      g.setColor(new Color(156, 23, 5));
      g.fillRect(1, tileHeight - 3, length, 1);
      g.setColor(new Color(168, 27, 7));
      g.fillRect(1, tileHeight - 2, length, 1);
    }
    else {
      g.setColor(new Color(0, 0, 0, 191));
      g.fillRect(0, tileHeight - 4, tileWidth, 4);
      g.setColor(new Color(184, 76, 66));
      g.fillRect(1, tileHeight - 3, length, 1);
      g.setColor(new Color(156, 23, 5));
      g.fillRect(1, tileHeight - 2, length, 1);
    }
  }

  /**
   * A D6 of 1 to 4 (two thirds of the time) gives one level below the player, and 5 or 6 gives the
   * player's level. Nothing happens without a player.
   */
  protected synchronized void setRandomLevel () {
    if (Singletons.player != null) {
      switch (Dice.roll("D6")) {
        case 1:
        case 2:
        case 3:
        case 4:
          setLevel(Singletons.player.getLevel() - 1);
          break;
        case 5:
        case 6:
          setLevel(Singletons.player.getLevel());
          break;
      }
    }
  }

  protected synchronized void initEverything (XMLTree tree) {
    initEverything(tree, null);
  }

  /**
   * Sets up a creature from a list entry: flags from its type list, gender, hunger and thirst,
   * abilities, spells, talents and effects, then gear rolled per slot, random trinkets and loot,
   * merchant stock and dialogue. Without a matching entry the creature is left at 0 health and
   * flagged DEADENED.
   */
  protected synchronized void initEverything (XMLTree tree, String name) {
    Vector nodes = new Vector();
    if (name != null) {
      XMLNode node = tree.getRoot().findChildByAttribute("name", name);
      if (node != null) nodes.add(node);
    }
    else {
      // Without a name, pick among entries whose "rolls" attribute contains the D6 result
      int roll = Dice.roll("D6");
      // The match is a plain substring test, so a rolls attribute of "1,2,3" matches rolls 1, 2
      // and 3.
      String rolls = roll + "";
      XMLNode child = tree.getRoot().getChild();
      for (int i = 0, n = tree.getRoot().countChildren(); i < n; i++) {
        String rollsAttribute = child.getAttribute("rolls");
        if (rollsAttribute != null && rollsAttribute.indexOf(rolls) >= 0) {
          nodes.add(child);
        }
        child = child.getNext();
      }
    }
    if (nodes.size() > 0) {
      // One candidate is picked uniformly from the named entry or the roll matches.
      XMLNode node = (XMLNode)nodes.elementAt((int)(Math.random() * nodes.size()));
      // The name is reset and taken from the chosen node, so every later init step looks up the
      // same entry.
      name = null;
      if (node.getAttribute("name") != null) {
        name = node.getAttribute("name");
      }
      // Comma-separated type words set flags one by one; unknown words are ignored. The color
      // words set cloakColor directly to 0 to 5, which is not checksummed.
      if (node.getAttribute("type") != null) {
        String[] typeArray = node.getAttribute("type").split(",");
        if (typeArray != null) {
          for (int i = 0; i < typeArray.length; i++) {
            String type = typeArray[i].trim();
            if (type.compareTo("Female") == 0) setFemale(true);
            else if (type.compareTo("Tiny") == 0) setTiny(true);
            else if (type.compareTo("Small") == 0) setSmall(true);
            else if (type.compareTo("Medium") == 0) setMedium(true);
            else if (type.compareTo("Large") == 0) setLarge(true);
            else if (type.compareTo("Huge") == 0) setHuge(true);
            else if (type.compareTo("Fast") == 0) setFast(true);
            else if (type.compareTo("Slow") == 0) setSlow(true);
            else if (type.compareTo("Beast") == 0) setBeast(true);
            else if (type.compareTo("Daemon") == 0) setDaemon(true);
            else if (type.compareTo("Humanoid") == 0) setHumanoid(true);
            else if (type.compareTo("Monster") == 0) setMonster(true);
            else if (type.compareTo("Undead") == 0) setUndead(true);
            else if (type.compareTo("Illusion") == 0) setIllusion(true);
            else if (type.compareTo("Hostile") == 0) setHostile(true);
            else if (type.compareTo("Friendly") == 0) setFriendly(true);
            else if (type.compareTo("Ranged") == 0) setRanged(true);
            else if (type.compareTo("Caster") == 0) setCaster(true);
            else if (type.compareTo("Known") == 0) setKnown(true);
            else if (type.compareTo("LeftCloak") == 0) setLeftCloak(true);
            else if (type.compareTo("RightCloak") == 0) setRightCloak(true);
            else if (type.compareTo("RightOrLeftCloak") == 0) {
              if (Math.random() < 0.5) setRightCloak(true);
              else setLeftCloak(true);
            }
            else if (type.compareTo("Cloaked") == 0) setCloaked(true);
            else if (type.compareTo("FaceCover") == 0) setFaceCover(true);
            else if (type.compareTo("Immobile") == 0) setImmobile(true);
            else if (type.compareTo("Ethereal") == 0) setEthereal(true);
            else if (type.compareTo("Strider") == 0) setStrider(true);
            else if (type.compareTo("Winged") == 0) setWinged(true);
            else if (type.compareTo("Red") == 0) cloakColor = 0;
            else if (type.compareTo("Green") == 0) cloakColor = 1;
            else if (type.compareTo("Blue") == 0) cloakColor = 2;
            else if (type.compareTo("Purple") == 0) cloakColor = 3;
            else if (type.compareTo("Black") == 0) cloakColor = 4;
            else if (type.compareTo("White") == 0) cloakColor = 5;
          }
        }
      }
      // The female attribute lists D6 faces that give a female creature, using the same substring
      // rule as rolls.
      if (node.getAttribute("female") != null) {
        int roll = Dice.roll("D6");
        String rolls = roll + "";
        if (node.getAttribute("female").indexOf(rolls) >= 0) setFemale(true);
      }
      // Unknown hunger words fall back to level 4. The thirst mapping below uses NotThirsty in
      // place of NotHungry.
      if (node.getAttribute("hunger") != null) {
        String hunger = node.getAttribute("hunger");
        if (hunger.compareTo("Famished") == 0) setHungerLevel(0);
        else if (hunger.compareTo("Starving") == 0) setHungerLevel(1);
        else if (hunger.compareTo("Hungry") == 0) setHungerLevel(2);
        else if (hunger.compareTo("NotHungry") == 0) setHungerLevel(3);
        else if (hunger.compareTo("Satiated") == 0) setHungerLevel(4);
        else if (hunger.compareTo("Bloated") == 0) setHungerLevel(5);
        else if (hunger.compareTo("Choking") == 0) setHungerLevel(6);
        else setHungerLevel(4);
      }
      if (node.getAttribute("thirst") != null) {
        String thirst = node.getAttribute("thirst");
        if (thirst.compareTo("Famished") == 0) setThirstLevel(0);
        else if (thirst.compareTo("Starving") == 0) setThirstLevel(1);
        else if (thirst.compareTo("Hungry") == 0) setThirstLevel(2);
        else if (thirst.compareTo("NotThirsty") == 0) setThirstLevel(3);
        else if (thirst.compareTo("Satiated") == 0) setThirstLevel(4);
        else if (thirst.compareTo("Bloated") == 0) setThirstLevel(5);
        else if (thirst.compareTo("Choking") == 0) setThirstLevel(6);
        else setThirstLevel(4);
      }
      // Abilities come first because they reset health and energy to the new maxima before gear is
      // added.
      initAbilities(tree, name);
      initKnownSpells(tree, name);
      initKnownTalents(tree, name);
      initEffects(tree, name);
      // Each gear slot rolls a D6. If roll plus level modifier exceeds 6 the "+" attribute is
      // tried, then the attribute for the exact roll, then "*". For example, a level-8 creature
      // rolling 5 tries pri_mh+, then pri_mh5, then pri_mh*.
      String primMainName = null;
      int roll = Dice.roll("D6");
      if (roll + getLevelModifier() > 6) {
        primMainName = node.getAttribute("pri_mh+");
      }
      if (primMainName == null) {
        primMainName = node.getAttribute("pri_mh" + roll);
      }
      if (primMainName == null) primMainName = node.getAttribute("pri_mh*");
      if (primMainName != null) {
        // A static weapon is a shared instance and gets no ammunition; only a newly created ranged
        // weapon receives a full stack of arrows or bolts in slot 1.
        Item item = Weapon.getStaticWeapon(primMainName);
        if (item != null) getEquipment().setItem(0, item);
        else {
          item = Item.createItem(primMainName);
          getEquipment().setItem(0, item);
          if (item instanceof Weapon) {
            if (((Weapon)item).isRanged()) {
              Weapon weapon = (Weapon)item;
              if (weapon.usesArrows()) {
                Item arrows = Item.createItem("Arrow");
                ((Arrow)arrows).setItemCount(((Arrow)arrows).getStackSize());
                getEquipment().setItem(1, arrows);
              }
              else if (weapon.usesBolts()) {
                Item bolts = Item.createItem("Bolt");
                ((Arrow)bolts).setItemCount(((Arrow)bolts).getStackSize());
                getEquipment().setItem(1, bolts);
              }
            }
          }
        }
      }
      // The offhand is rolled only when the slot is still empty, so ammunition given above keeps
      // the offhand from being replaced.
      if (getEquipment().getItem(1) == null) {
        String primOffName = null;
        roll = Dice.roll("D6");
        if (roll + getLevelModifier() > 6) {
          primOffName = node.getAttribute("pri_oh+");
        }
        if (primOffName == null) {
          primOffName = node.getAttribute("pri_oh" + roll);
        }
        if (primOffName == null) primOffName = node.getAttribute("pri_oh*");
        if (primOffName != null) {
          Item item = Weapon.getStaticWeapon(primOffName);
          if (item != null) getEquipment().setItem(1, item);
          else {
            item = Item.createItem(primOffName);
            getEquipment().setItem(1, item);
          }
        }
      }
      // The secondary weapon set in slots 2 and 3 follows the same roll and ammunition rules, but
      // always creates new items.
      String secMainName = null;
      roll = Dice.roll("D6");
      if (roll + getLevelModifier() > 6) {
        secMainName = node.getAttribute("sec_mh+");
      }
      if (secMainName == null) {
        secMainName = node.getAttribute("sec_mh" + roll);
      }
      if (secMainName == null) secMainName = node.getAttribute("sec_mh*");
      if (secMainName != null) {
        Item item = Item.createItem(secMainName);
        getEquipment().setItem(2, item);
        if (item instanceof Weapon) {
          if (((Weapon)item).isRanged()) {
            Weapon weapon = (Weapon)item;
            if (weapon.usesArrows()) {
              Item arrows = Item.createItem("Arrow");
              ((Arrow)arrows).setItemCount(((Arrow)arrows).getStackSize());
              getEquipment().setItem(3, arrows);
            }
            else if (weapon.usesBolts()) {
              Item bolts = Item.createItem("Bolt");
              ((Arrow)bolts).setItemCount(((Arrow)bolts).getStackSize());
              getEquipment().setItem(3, bolts);
            }
          }
        }
      }
      if (getEquipment().getItem(3) == null) {
        String secOffName = null;
        roll = Dice.roll("D6");
        if (roll + getLevelModifier() > 6) {
          secOffName = node.getAttribute("sec_oh+");
        }
        if (secOffName == null) {
          secOffName = node.getAttribute("sec_oh" + roll);
        }
        if (secOffName == null) secOffName = node.getAttribute("sec_oh*");
        if (secOffName != null) {
          Item item = Item.createItem(secOffName);
          getEquipment().setItem(3, item);
        }
      }
      // The helmet goes to slot 4 and the armour roll below to slot 5, the slots redrawImage
      // reads.
      String helmetName = null;
      roll = Dice.roll("D6");
      if (roll + getLevelModifier() > 6) {
        helmetName = node.getAttribute("helmet+");
      }
      if (helmetName == null) {
        helmetName = node.getAttribute("helmet" + roll);
      }
      if (helmetName == null) helmetName = node.getAttribute("helmet*");
      if (helmetName != null) {
        Item item = Item.createItem(helmetName);
        getEquipment().setItem(4, item);
      }
      String armourName = null;
      roll = Dice.roll("D6");
      if (roll + getLevelModifier() > 6) {
        armourName = node.getAttribute("armour+");
      }
      if (armourName == null) {
        armourName = node.getAttribute("armour" + roll);
      }
      if (armourName == null) armourName = node.getAttribute("armour*");
      if (armourName != null) {
        Item item = Item.createItem(armourName);
        getEquipment().setItem(5, item);
      }
      // Trinket attributes have the form dice,threshold: "D6,5" adds an item when D6 gives 5 or
      // more, a chance of 1 in 3. Malformed values throw, and the catch only logs them, so setup
      // continues.
      if (node.getAttribute("amulet") != null) {
        try {
          String[] amuletArray = node.getAttribute("amulet").split(",");
          if (amuletArray != null && amuletArray.length == 2
            && Dice.roll(amuletArray[0].trim()) >= Integer.parseInt(amuletArray[1].trim())) {
            Item amulet = Item.createRandomItem(4);
            // Harmful amulets go into the inventory instead of being worn
            if ((((Amulet)amulet).getEffect() & 0x84042) == 0) {
              getEquipment().setItem(6, amulet);
            }
            else getItemArray().addItem(amulet);
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      // Ring slots 7 and 8 each roll separately; rings whose effect shares a bit with the mask
      // here go to the inventory instead of being worn.
      if (node.getAttribute("ring_1") != null) {
        try {
          String[] ringArray = node.getAttribute("ring_1").split(",");
          if (ringArray != null && ringArray.length == 2
            && Dice.roll(ringArray[0].trim()) >= Integer.parseInt(ringArray[1].trim())) {
            Item ring = Item.createRandomItem(5);
            if ((((Ring)ring).getEffect() & 0x202900) == 0) {
              getEquipment().setItem(7, ring);
            }
            else getItemArray().addItem(ring);
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      if (node.getAttribute("ring_2") != null) {
        try {
          String[] ringArray = node.getAttribute("ring_2").split(",");
          if (ringArray != null && ringArray.length == 2
            && Dice.roll(ringArray[0].trim()) >= Integer.parseInt(ringArray[1].trim())) {
            Item ring = Item.createRandomItem(5);
            if ((((Ring)ring).getEffect() & 0x202900) == 0) {
              getEquipment().setItem(8, ring);
            }
            else getItemArray().addItem(ring);
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      // Replaces any ammunition in slot 1 with 2D6 arrows or bolts, but only when the main hand
      // holds a ranged weapon.
      if (node.getAttribute("arrows") != null) {
        try {
          String[] arrowArray = node.getAttribute("arrows").split(",");
          if (arrowArray != null && arrowArray.length == 2
            && Dice.roll(arrowArray[0].trim()) >= Integer.parseInt(arrowArray[1].trim())) {
            Item item = getEquipment().getItem(0);
            if (item != null && item instanceof Weapon) {
              if (((Weapon)item).isRanged()) {
                Weapon weapon = (Weapon)item;
                if (weapon.usesArrows()) {
                  Item arrows = Item.createItem("Arrow");
                  ((Arrow)arrows).setItemCount(Dice.roll("2D6"));
                  getEquipment().setItem(1, arrows);
                }
                else if (weapon.usesBolts()) {
                  Item bolts = Item.createItem("Bolt");
                  ((Arrow)bolts).setItemCount(Dice.roll("2D6"));
                  getEquipment().setItem(1, bolts);
                }
              }
            }
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      // Scroll, potion, wand and tome each add one random item of their category to the inventory
      // when their dice,threshold roll succeeds.
      if (node.getAttribute("scroll") != null) {
        try {
          String[] scrollArray = node.getAttribute("scroll").split(",");
          if (scrollArray != null && scrollArray.length == 2
            && Dice.roll(scrollArray[0].trim()) >= Integer.parseInt(scrollArray[1].trim())) {
            getItemArray().addItem(Item.createRandomItem(6));
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      if (node.getAttribute("potion") != null) {
        try {
          String[] potionArray = node.getAttribute("potion").split(",");
          if (potionArray != null && potionArray.length == 2
            && Dice.roll(potionArray[0].trim()) >= Integer.parseInt(potionArray[1].trim())) {
            getItemArray().addItem(Item.createRandomItem(7));
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      if (node.getAttribute("wand") != null) {
        try {
          String[] wandArray = node.getAttribute("wand").split(",");
          if (wandArray != null && wandArray.length == 2
            && Dice.roll(wandArray[0].trim()) >= Integer.parseInt(wandArray[1].trim())) {
            getItemArray().addItem(Item.createRandomItem(8));
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      if (node.getAttribute("tome") != null) {
        try {
          String[] tomeArray = node.getAttribute("tome").split(",");
          if (tomeArray != null && tomeArray.length == 2
            && Dice.roll(tomeArray[0].trim()) >= Integer.parseInt(tomeArray[1].trim())) {
            getItemArray().addItem(Item.createRandomItem(9));
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      // A successful roll adds both a water flask and a food ration, each with 2D3 uses.
      if (node.getAttribute("foods") != null) {
        try {
          String[] statsArray = node.getAttribute("foods").split(",");
          if (statsArray != null && statsArray.length == 2
            && Dice.roll(statsArray[0].trim()) >= Integer.parseInt(statsArray[1].trim())) {
            Food food = (Food)Item.createItem("Water Flask", true);
            food.setUseCount(Dice.roll("2D3"));
            getItemArray().addItem(food);
            food = (Food)Item.createItem("Food Ration", true);
            food.setUseCount(Dice.roll("2D3"));
            getItemArray().addItem(food);
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      // Counted loot attributes take a dice expression and add one item per point rolled.
      if (node.getAttribute("rawmeat") != null) {
        int rawMeats = Dice.roll(node.getAttribute("rawmeat"));
        for (int i = 0; i < rawMeats; i++) {
          getItemArray().addItem(Item.createItem("Meat"));
        }
      }
      // Coins are stacked in 50s plus a remainder stack: 137 gives two stacks of 50 and one of 37.
      if (node.getAttribute("coins") != null) {
        int coins = Dice.roll(node.getAttribute("coins"));
        if (coins > 0) {
          for (int i = coins / 50, j = 0; j < i; j++) {
            Item goldCoins = Item.createItem("Gold Coin");
            ((Coin)goldCoins).setItemCount(50);
            getItemArray().addItem(goldCoins);
          }
          Item goldCoins = Item.createItem("Gold Coin");
          ((Coin)goldCoins).setItemCount(coins % 50);
          getItemArray().addItem(goldCoins);
        }
      }
      if (node.getAttribute("rocks") != null) {
        int rocks = Dice.roll(node.getAttribute("rocks"));
        for (int i = 0; i < rocks; i++) {
          getItemArray().addItem(Item.createItem("Rock"));
        }
      }
      if (node.getAttribute("stars") != null) {
        int stars = Dice.roll(node.getAttribute("stars"));
        for (int i = 0; i < stars; i++) {
          getItemArray().addItem(Item.createItem("Throwing Star"));
        }
      }
      if (node.getAttribute("knives") != null) {
        int knives = Dice.roll(node.getAttribute("knives"));
        for (int i = 0; i < knives; i++) {
          getItemArray().addItem(Item.createItem("Throwing Knife"));
        }
      }
      // Each gem rolls separately: a D6 of 5 or 6 (one third) gives a black soul gem.
      if (node.getAttribute("souls") != null) {
        int soulGems = Dice.roll(node.getAttribute("souls"));
        for (int i = 0; i < soulGems; i++) {
          if (Dice.roll("D6") >= 5) getItemArray().addItem(Item.createItem("Black Soul Gem"));
          else getItemArray().addItem(Item.createItem("Soul Gem"));
        }
      }
      // A dice,threshold pair grants one enchanted item; any other value is read as a dice
      // expression for the count.
      if (node.getAttribute("epixx") != null) {
        try {
          int epixx = 0;
          String[] epixxArray = node.getAttribute("epixx").split(",");
          if (epixxArray != null && epixxArray.length == 2) {
            if (Dice.roll(epixxArray[0].trim()) >= Integer.parseInt(epixxArray[1].trim())) epixx = 1;
          }
          else epixx = Dice.roll(node.getAttribute("epixx"));
          for (int i = 0; i < epixx; i++) {
            getItemArray().addItem(Item.createEnchantedItem());
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      // A successful roll turns the creature into a masked hostile, which also makes it hostile to
      // the player through isHostileTowards.
      if (node.getAttribute("bandit") != null) {
        try {
          String[] banditArray = node.getAttribute("bandit").split(",");
          if (banditArray != null && banditArray.length == 2
            && Dice.roll(banditArray[0].trim()) >= Integer.parseInt(banditArray[1].trim())) {
            setFaceCover(true);
            setHostile(true);
          }
        }
        catch (Exception e) {
          Debugger.println(e, 2);
        }
      }
      // Merchants get a 12-by-3 stock of 4 to 6 random merchant items plus a full water flask and
      // a full food ration, both identified and tradable, and the stock is sorted last.
      if (node.getAttribute("merchant") != null) {
        merchandise = new ItemArray(12, 3);
        int count = 3 + Dice.roll("D3");
        for (int i = 0; i < count; i++) {
          Item item = Item.createMerchantItem();
          merchandise.addItem(item);
        }
        Food waterFlask = (Food)Item.createItem("Water Flask", true);
        waterFlask.setUseCount(waterFlask.getMaxUseCount());
        merchandise.addItem(waterFlask);
        waterFlask.setIdentified(true);
        waterFlask.setTradable(true);
        Food foodRation = (Food)Item.createItem("Food Ration", true);
        foodRation.setUseCount(foodRation.getMaxUseCount());
        merchandise.addItem(foodRation);
        foodRation.setIdentified(true);
        foodRation.setTradable(true);
        merchandise.sortItems();
      }
      if (node.getAttribute("dialogue") != null) {
        dialogue = new Dialogue(node.getAttribute("dialogue"));
      }
    }
    else {
      // No entry matched the roll or name, so the creature is left dead and flagged.
      setHealth(0, null);
      setDeadened(true);
    }
  }

  protected synchronized void initAbilities (XMLTree tree, String name) {
    initAbilities(tree, name, true);
  }

  /**
   * Loads the name, light radius and the stat row for the current level bracket. resetVitals
   * refills health and energy to the new maxima; gainExperience passes false so a levelled
   * creature keeps its current health.
   */
  protected synchronized void initAbilities (XMLTree tree, String name, boolean resetVitals) {
    XMLNode node = tree.getRoot().findChildByAttribute("name", name);
    if (node != null) {
      if (node.getAttribute("name") != null) {
        setName(node.getAttribute("name"));
      }
      if (node.getAttribute("lightrd") != null) {
        setLightRadius(node.getIntAttribute("lightrd"));
      }
      int[] params = null;
      int level = getLevel();
      // Brackets start at levels 1, 2, 5, 8, 11, 14, 17 and 20, so a level-9 creature reads the
      // level8 attribute.
      if (level >= 20) params = ArrayUtils.stringToArray(node.getAttribute("level20"), ',');
      else if (level >= 17) params = ArrayUtils.stringToArray(node.getAttribute("level17"), ',');
      else if (level >= 14) params = ArrayUtils.stringToArray(node.getAttribute("level14"), ',');
      else if (level >= 11) params = ArrayUtils.stringToArray(node.getAttribute("level11"), ',');
      else if (level >= 8) params = ArrayUtils.stringToArray(node.getAttribute("level8"), ',');
      else if (level >= 5) params = ArrayUtils.stringToArray(node.getAttribute("level5"), ',');
      else if (level >= 2) params = ArrayUtils.stringToArray(node.getAttribute("level2"), ',');
      else params = ArrayUtils.stringToArray(node.getAttribute("level1"), ',');
      if (params != null) {
        // Four abilities, then physical, fire, frost, shock, poison and disease resistance
        verifyChecksum();
        // Fields are written directly, bypassing the setters' events, inside one verify/create
        // pair. The list order differs from the array indices, so list entry 5 (fire) goes to
        // index 3 and entry 9 (disease) to index 1.
        abilities[0].setValue(params[0]);
        abilities[1].setValue(params[1]);
        abilities[2].setValue(params[2]);
        abilities[3].setValue(params[3]);
        resistances[0].setValue(params[4]);
        resistances[3].setValue(params[5]);
        resistances[4].setValue(params[6]);
        resistances[5].setValue(params[7]);
        resistances[2].setValue(params[8]);
        resistances[1].setValue(params[9]);
        if (resetVitals) {
          health = getMaxHealth();
          energy = getMaxEnergy();
        }
        createChecksum();
      }
      else {
        // A missing row for the bracket also leaves the creature dead and flagged.
        setHealth(0, null);
        setDeadened(true);
      }
    }
    else {
      setHealth(0, null);
      setDeadened(true);
    }
  }

  /**
   * spell0 is always learned and each further spell unlocks every three levels (spell1 at 3 up to
   * spell6 at 18). Spells are only added, never removed, so calling again after levelling just
   * adds new ones.
   */
  protected synchronized void initKnownSpells (XMLTree tree, String name) {
    XMLNode node = tree.getRoot().findChildByAttribute("name", name);
    if (node != null) {
      if (node.getAttribute("spell0") != null) {
        setSpellKnown(Spells.getSpellByName(node.getAttribute("spell0")), true);
      }
      if (node.getAttribute("spell1") != null && getLevel() >= 3) {
        setSpellKnown(Spells.getSpellByName(node.getAttribute("spell1")), true);
      }
      if (node.getAttribute("spell2") != null && getLevel() >= 6) {
        setSpellKnown(Spells.getSpellByName(node.getAttribute("spell2")), true);
      }
      if (node.getAttribute("spell3") != null && getLevel() >= 9) {
        setSpellKnown(Spells.getSpellByName(node.getAttribute("spell3")), true);
      }
      if (node.getAttribute("spell4") != null && getLevel() >= 12) {
        setSpellKnown(Spells.getSpellByName(node.getAttribute("spell4")), true);
      }
      if (node.getAttribute("spell5") != null && getLevel() >= 15) {
        setSpellKnown(Spells.getSpellByName(node.getAttribute("spell5")), true);
      }
      if (node.getAttribute("spell6") != null && getLevel() >= 18) {
        setSpellKnown(Spells.getSpellByName(node.getAttribute("spell6")), true);
      }
    }
    else {
      setHealth(0, null);
      setDeadened(true);
    }
  }

  /**
   * Talents unlock on the same schedule as spells: talent0 at once, then one more every three
   * levels.
   */
  protected synchronized void initKnownTalents (XMLTree tree, String name) {
    XMLNode node = tree.getRoot().findChildByAttribute("name", name);
    if (node != null) {
      if (node.getAttribute("talent0") != null) {
        setTalentKnown(Talents.getTalentByName(node.getAttribute("talent0")), true);
      }
      if (node.getAttribute("talent1") != null && getLevel() >= 3) {
        setTalentKnown(Talents.getTalentByName(node.getAttribute("talent1")), true);
      }
      if (node.getAttribute("talent2") != null && getLevel() >= 6) {
        setTalentKnown(Talents.getTalentByName(node.getAttribute("talent2")), true);
      }
      if (node.getAttribute("talent3") != null && getLevel() >= 9) {
        setTalentKnown(Talents.getTalentByName(node.getAttribute("talent3")), true);
      }
      if (node.getAttribute("talent4") != null && getLevel() >= 12) {
        setTalentKnown(Talents.getTalentByName(node.getAttribute("talent4")), true);
      }
      if (node.getAttribute("talent5") != null && getLevel() >= 15) {
        setTalentKnown(Talents.getTalentByName(node.getAttribute("talent5")), true);
      }
      if (node.getAttribute("talent6") != null && getLevel() >= 18) {
        setTalentKnown(Talents.getTalentByName(node.getAttribute("talent6")), true);
      }
    }
    else {
      setHealth(0, null);
      setDeadened(true);
    }
  }

  /**
   * Expects "name,potency,length". A number that fails to parse is logged and left at 0, and an
   * effect is added only when the potency is above 0.
   */
  private synchronized void initEffect (String effect) {
    if (effect != null) {
      String[] effectArray = effect.split(",");
      if (effectArray != null && effectArray.length == 3) {
        String effectName = effectArray[0];
        int effectPotency = 0;
        int effectLength = 0;
        try {
          effectPotency = Integer.parseInt(effectArray[1]);
        }
        catch (Exception e) {
          Debugger.println("Creature.initEffect failed: " + effect, 2);
        }
        try {
          effectLength = Integer.parseInt(effectArray[2]);
        }
        catch (Exception e) {
          Debugger.println("Creature.initEffect failed: " + effect, 2);
        }
        if (effectName != null && effectPotency > 0 && effectPotency >= 0) {
          effects.addEffect(Effects.getEffectByName(effectName), effectPotency, effectLength, null);
        }
      }
    }
  }

  /**
   * Reads at most seven effect attributes, effect0 to effect6; missing ones are skipped because
   * initEffect ignores null.
   */
  protected synchronized void initEffects (XMLTree tree, String name) {
    XMLNode node = tree.getRoot().findChildByAttribute("name", name);
    if (node != null) {
      initEffect(node.getAttribute("effect0"));
      initEffect(node.getAttribute("effect1"));
      initEffect(node.getAttribute("effect2"));
      initEffect(node.getAttribute("effect3"));
      initEffect(node.getAttribute("effect4"));
      initEffect(node.getAttribute("effect5"));
      initEffect(node.getAttribute("effect6"));
    }
    else {
      setHealth(0, null);
      setDeadened(true);
    }
  }

  protected XMLTree getCreatureList () {
    return getCreatureList(name);
  }

  /**
   * Returns the first list whose root has a child with this name, or null when no list has it.
   */
  protected XMLTree getCreatureList (String name) {
    if (name != null) {
      for (int i = 0; i < CREATURE_TYPES; i++) {
        XMLTree creatureList = CREATURE_LISTS[i].getData();
        if (creatureList != null && creatureList.getRoot() != null
          && creatureList.getRoot().findChildByAttribute("name", name) != null) {
          return creatureList;
        }
      }
    }
    return null;
  }

  /**
   * -1 means not looked up yet. The first call caches the killexp value, or 0 when it is missing,
   * so later name changes do not change the reward.
   */
  private int killExperience = -1;

  protected int getKillExperience (int creatureListIndex) {
    if (killExperience >= 0) return killExperience;
    if (creatureListIndex >= 0 && creatureListIndex < CREATURE_TYPES) {
      XMLTree creatureList = CREATURE_LISTS[creatureListIndex].getData();
      if (creatureList != null && creatureList.getRoot() != null) {
        XMLNode node = creatureList.getRoot().findChildByAttribute("name", name);
        if (node != null && node.getAttribute("killexp") != null) {
          killExperience = node.getIntAttribute("killexp");
          return killExperience;
        }
      }
    }
    killExperience = 0;
    return 0;
  }

  private int baseAbilities = -1;

  protected int getBaseAbilityScore (int creatureListIndex) {
    if (baseAbilities >= 0) return baseAbilities;
    baseAbilities = 0;
    return baseAbilities;
  }

  /**
   * The string "null" means not looked up yet, while a real null means the lookup found no
   * tileset, so the search runs only once per creature. Move sounds below are cached the same way.
   */
  private String tilesetImagePath = "null";

  protected String getTilesetImagePath (int creatureListIndex) {
    if (tilesetImagePath != null && tilesetImagePath.compareTo("null") == 0) {
      if (creatureListIndex >= 0 && creatureListIndex < CREATURE_TYPES) {
        XMLTree creatureList = CREATURE_LISTS[creatureListIndex].getData();
        if (creatureList != null && creatureList.getRoot() != null) {
          XMLNode node = creatureList.getRoot().findChildByAttribute("name", name);
          if (node != null && node.getAttribute("tileset") != null) {
            tilesetImagePath = node.getAttribute("tileset");
            return tilesetImagePath;
          }
        }
      }
      tilesetImagePath = null;
      return tilesetImagePath;
    }
    else return tilesetImagePath;
  }

  private String moveSoundPath = "null";

  protected String getMoveSoundPath (int creatureListIndex) {
    if (moveSoundPath != null && moveSoundPath.compareTo("null") == 0) {
      if (creatureListIndex >= 0 && creatureListIndex < CREATURE_TYPES) {
        XMLTree creatureList = CREATURE_LISTS[creatureListIndex].getData();
        if (creatureList != null && creatureList.getRoot() != null) {
          XMLNode node = creatureList.getRoot().findChildByAttribute("name", name);
          if (node != null && node.getAttribute("movesnd") != null) {
            moveSoundPath = node.getAttribute("movesnd");
            return moveSoundPath;
          }
        }
      }
      moveSoundPath = null;
      return moveSoundPath;
    }
    else return moveSoundPath;
  }

  /**
   * Case-insensitive substring match on the name, which only works when keyword is lowercase:
   * "Grey wolf" matches "wolf".
   */
  protected boolean isInstanceOf (String keyword) {
    if (name != null && keyword != null && name.toLowerCase().indexOf(keyword) >= 0) {
      return true;
    }
    return false;
  }

  /**
   * Turns on checksum checking and stores the first checksum, so verifyChecksum cannot meet a null
   * checksum.
   */
  protected final synchronized void initialize () {
    initialized = true;
    createChecksum();
  }

  /**
   * Does nothing before initialize, so setters used during construction and setup skip the
   * checksum.
   */
  protected final synchronized void createChecksum () {
    if (initialized) {
      checksum = getChecksumData();
    }
  }

  // Fields changed behind the setters' backs no longer match the stored checksum; the game is then quit
  public final synchronized void verifyChecksum () {
    // Only runs after initialize, so checksum is never null by the time it is compared here.
    if (initialized && checksum.compareTo(getChecksumData()) != 0) {
      Singletons.client.buttonPressed(132);
    }
  }

  /**
   * Multipliers picked by coordinate modulo 4; a negative coordinate would give a negative index.
   */
  private static final int[] X = {1337, 2904, 3552, 4444};
  private static final int[] Y = {1212, 2345, 3579, 4567};

  /**
   * Combines the weighted coordinates with every checksummed field: abilities, resistances,
   * vitals, both flag words, experience and light radius. Any field added to this sum must be
   * written only between a verify/create pair. For x = 2 and y = 3 the position part is 2*3552 + 2
   * + 3*4567 + 3 = 20810.
   */
  protected synchronized String getChecksumData () {
    int checksum = x * X[x % 4] + x + y * Y[y % 4] + y + abilities[0].getValue()
      + abilities[1].getValue() + abilities[2].getValue()
        + abilities[3].getValue() + resistances[0].getValue()
          + resistances[1].getValue() + resistances[2].getValue()
            + resistances[3].getValue() + resistances[4].getValue()
              + resistances[5].getValue() + health + energy + hunger + thirst
                + properties + attributes + experience.getValue() + lightRadius;
    // A total of 20900 gives 20900 / 7 = 2985 and 2985 % 7777 = 2985, so the stored string is
    // "c2985s20900".
    return "c" + (checksum / 7 % 7777) + "s" + checksum;
  }
}
