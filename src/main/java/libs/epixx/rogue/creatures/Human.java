/*
 * Defines the human creature type. A static builder lays out every human class as XML attributes.
 * Constructors create random, named, copied or loaded humans, and rules decide friendship and
 * hostility between humans. createHumanList returns the tree saved in data/humans.xml when one
 * exists; otherwise it assembles 33 class nodes in a fixed order and saves them, so once the file
 * exists it, and not this code, holds the class data. The named constructor passes the class name
 * on to initEverything and then adds per-class gear, rings, potions, food and a titled dialogue
 * for the special characters. getRandomName draws from two 90-entry name tables.
 */
package libs.epixx.rogue.creatures;

import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.rogue.logic.Magic;
import libs.epixx.util.ArrayUtils;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Human creatures, including the hostile classes and the unique named characters.
 * Humans can be talked to through their dialogues, and merchants offer bartering.
 */
public class Human extends Creature {
//ability scores for the 8 level steps (level1 to level20)
  private static final int[][] MELEE_ABILITIES={
    {7,7,7,7,0,0,0,0,0,0},
    {7,7,8,7,0,0,0,0,0,0},
    {8,7,8,7,0,0,0,0,0,0},
    {8,7,9,7,0,0,0,0,0,0},
    {9,7,9,7,0,0,0,0,0,0},
    {9,8,9,7,0,0,0,0,0,0},
    {9,8,10,7,0,0,0,0,0,0},
    {10,8,10,7,0,0,0,0,0,0},
  };
  
  /**
   * Same shape as MELEE_ABILITIES above: eight rows of ten columns, where only the first four
   * columns are nonzero. Each row's first four values sum to one more than the row before, from 28
   * at row 0 up to 35 at row 7. The ranged table spends its extra points in the second and third
   * columns: row 7 is 8,10,10,7 against the melee row 10,8,10,7. The Assassin, Duelist, Blackhand
   * and Gifin-Gif blocks also read this table (the last two only for rows 0 to 4), although their
   * type strings begin with Melee.
   */
  private static final int[][] RANGED_ABILITIES={
    {7,7,7,7,0,0,0,0,0,0},
    {7,7,8,7,0,0,0,0,0,0},
    {7,8,8,7,0,0,0,0,0,0},
    {7,8,9,7,0,0,0,0,0,0},
    {7,9,9,7,0,0,0,0,0,0},
    {8,9,9,7,0,0,0,0,0,0},
    {8,9,10,7,0,0,0,0,0,0},
    {8,10,10,7,0,0,0,0,0,0},
  };
  
  /**
   * Caster rows keep the same totals of 28 to 35 but raise the third and fourth columns, with the
   * second column rising once at row 5; row 3 is 7,7,8,9 and row 7 is 7,8,10,10. The four ordinary
   * casters, the Sorcerer and the Sorceress use all eight rows. The Archmage, Altara, Gyffendal
   * and Ryan use rows 0 to 5 and then switch to hand-written strings.
   */
  private static final int[][] CASTER_ABILITIES={
    {7,7,7,7,0,0,0,0,0,0},
    {7,7,7,8,0,0,0,0,0,0},
    {7,7,8,8,0,0,0,0,0,0},
    {7,7,8,9,0,0,0,0,0,0},
    {7,7,9,9,0,0,0,0,0,0},
    {7,8,9,9,0,0,0,0,0,0},
    {7,8,10,9,0,0,0,0,0,0},
    {7,8,10,10,0,0,0,0,0,0}
  };
  
  /**
   * Reads the human class list from data/humans.xml, or builds it and writes it there if missing.
   */
  public static XMLTree createHumanList(){
    // A saved tree always wins over everything below. Once data/humans.xml exists, this early
    // return skips the whole builder, so edits to the class attributes in this method take effect
    // only after that file is removed or replaced.
    XMLTree tree=Singletons.readData("data/humans.xml");
    XMLNode node;
    if(tree!=null){
      return tree;
    }
    // The root list element carries only a name and a probabilities string. Every class node below
    // is appended to this root in the order written, so the child order of the saved file follows
    // the order of the blocks in this method.
    tree=new XMLTree("<list name=\"Human list\" probabilities=\"3,7,13\"/>");
    
//Human blanks
  //Assassin
    tree.getRoot().addChild(new XMLNode("class"));
    // addChild appends to the root, and getLastChild then returns that same node, so node refers
    // to the class being filled. Adding another child between these two steps would make the
    // following attributes land on the wrong class. The same two-step pattern opens each of the 33
    // class blocks.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Assassin");
    // The type attribute is a comma-separated tag list. Tags across the blocks include a combat
    // style (Melee, Ranged, Caster), Medium, Humanoid, Fast, Hostile, Cloaked or LeftCloak, and a
    // colour word. Several blanks combine Caster with Ranged, and this method only stores the
    // string.
    node.addAttribute("type","Melee,Medium,Humanoid,LeftCloak");
    // Only the twelve ordinary classes at the top of the list carry rolls. It is 1 for this
    // Assassin, 1,2,3 for the Duelist, Fighter, Warrior and Paladin, 4,5 for the Archer, Bowman
    // and Ranger, and 6 for the four casters. None of the special or named blanks further down set
    // it.
    node.addAttribute("rolls","1");
    // Most blanks set female to 1,2, while the Sorceress and Altara use 1,2,3,4,5,6. The Sorcerer,
    // the Archmage and every named character except Blackhand omit the attribute.
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    // The eight level keys are level1, 2, 5, 8, 11, 14, 17 and 20, taking rows 0 to 7 of the
    // chosen table in that order. arrayToString joins each row with commas into the same ten-value
    // form the Paladin block writes by hand, so row 0 becomes 7,7,7,7,0,0,0,0,0,0. Shifting the
    // row index against the key would give every later step the scores of a different step.
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(RANGED_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(RANGED_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(RANGED_ABILITIES[7],','));
    // Talent attributes store names, not numbers: Talents.getName turns each flag value into the
    // name written into the XML. The saved file therefore holds whatever names that lookup
    // returned when the tree was built. Talent keys are numbered per class, and some blanks start
    // at talent0 while others start at talent1.
    node.addAttribute("talent1",Talents.getName(524288));
    node.addAttribute("talent2",Talents.getName(2048));
    node.addAttribute("talent3",Talents.getName(32));
    node.addAttribute("talent4",Talents.getName(16));
    node.addAttribute("tileset","creatures/humans.png");
    // Equipment keys join a slot prefix (pri_mh, pri_oh, sec_mh, helmet, armour) with a suffix: a
    // digit from 1 to 6, '+' or '*'. The value is an item name. This class fills both hands from
    // '*' keys only, while the Fighter and Warrior blocks below list one entry per digit.
    node.addAttribute("pri_mh*","Claw");
    node.addAttribute("pri_oh*","Talon");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Studded Cap");
    node.addAttribute("helmet6","Leather Helm");
    node.addAttribute("helmet+","Studded Helm");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Studded Armour");
    // Loot entries such as amulet, ring_1, scroll, potion, coins and knives hold dice text, for
    // example 2D6 for two six-sided dice, sometimes with a second number after a comma or a -1
    // modifier. This method stores the strings exactly as written and evaluates none of them.
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("knives","D3-1");
    node.addAttribute("bandit","D6,2");
    // killexp is 10 for every ordinary and special class except the Knight and Archmage at 15.
    // Among the named characters it is 12 for Blackhand, 10 for Ken'nih and 20 for the rest.
    node.addAttribute("killexp","10");
    // Each ordinary class points at its own file under data/dialogues, and so do the Merchant and
    // Henchman. The other special blanks have no dialogue attribute, and most named characters
    // instead get a Dialogue object with an alias in the named constructor.
    node.addAttribute("dialogue","data/dialogues/assassin.xml");
    
  //Duelist
    tree.getRoot().addChild(new XMLNode("class"));
    // The Duelist differs from the Assassin in its rolls (1,2,3), one talent swapped (4194304 in
    // place of 2048), no LeftCloak tag, swapped helmet5 and helmet6 entries, and a Dagger in each
    // hand with Talon under the '+' keys.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Duelist");
    node.addAttribute("type","Melee,Medium,Humanoid");
    node.addAttribute("rolls","1,2,3");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(RANGED_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(RANGED_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(RANGED_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(524288));
    node.addAttribute("talent2",Talents.getName(32));
    node.addAttribute("talent3",Talents.getName(16));
    node.addAttribute("talent4",Talents.getName(4194304));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Dagger");
    node.addAttribute("pri_mh+","Talon");
    node.addAttribute("pri_oh*","Dagger");
    node.addAttribute("pri_oh+","Talon");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Leather Helm");
    node.addAttribute("helmet6","Studded Cap");
    node.addAttribute("helmet+","Studded Helm");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Studded Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("knives","D3-1");
    node.addAttribute("bandit","D6,2");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/duelist.xml");
    
  //Fighter
    tree.getRoot().addChild(new XMLNode("class"));
    // The Fighter and the Warrior share MELEE_ABILITIES, the same helmet and armour ladders and
    // the same loot dice. They differ in talents, in main-hand weapons, in the Warrior's offhand
    // entries, and in the knives entry, which the Fighter lacks.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Fighter");
    node.addAttribute("type","Melee,Medium,Humanoid");
    node.addAttribute("rolls","1,2,3");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(MELEE_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(MELEE_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(MELEE_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(4194304));
    node.addAttribute("talent2",Talents.getName(64));
    node.addAttribute("talent3",Talents.getName(128));
    node.addAttribute("tileset","creatures/humans.png");
    // Main-hand weapons are listed for each digit from 1 to 6, with no '*' or '+' fallback for
    // this class, running from Chopper through Mangler to Crusher.
    node.addAttribute("pri_mh1","Chopper");
    node.addAttribute("pri_mh2","Chopper");
    node.addAttribute("pri_mh3","Chopper");
    node.addAttribute("pri_mh4","Mangler");
    node.addAttribute("pri_mh5","Mangler");
    node.addAttribute("pri_mh6","Crusher");
    node.addAttribute("helmet1","Leather Helm");
    node.addAttribute("helmet2","Leather Helm");
    // The helmet '*' key sits next to digit keys 1, 2 and 6 and the '+' key, so this class uses
    // all three suffix kinds for one slot. The armour entries below follow the same pattern.
    node.addAttribute("helmet*","Studded Helm");
    node.addAttribute("helmet6","Chain Helm");
    node.addAttribute("helmet+","Chain Helm");
    node.addAttribute("armour1","Leather Armour");
    node.addAttribute("armour2","Leather Armour");
    node.addAttribute("armour*","Studded Armour");
    node.addAttribute("armour6","Chain Armour");
    node.addAttribute("armour+","Chain Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,2");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/fighter.xml");
    
  //Warrior
    tree.getRoot().addChild(new XMLNode("class"));
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Warrior");
    node.addAttribute("type","Melee,Medium,Humanoid");
    node.addAttribute("rolls","1,2,3");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(MELEE_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(MELEE_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(MELEE_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(524288));
    node.addAttribute("talent2",Talents.getName(1024));
    node.addAttribute("talent3",Talents.getName(32));
    node.addAttribute("talent4",Talents.getName(128));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Axe");
    node.addAttribute("pri_mh2","Axe");
    node.addAttribute("pri_mh3","Flail");
    node.addAttribute("pri_mh4","Sword");
    node.addAttribute("pri_mh5","Sword");
    node.addAttribute("pri_mh6","Hammer");
    // Offhand items appear only at digits 5 and 6 (Buckler) and at '+' (Target). There is no
    // offhand entry for digits 1 to 4 or for '*'.
    node.addAttribute("pri_oh5","Buckler");
    node.addAttribute("pri_oh6","Buckler");
    node.addAttribute("pri_oh+","Target");
    node.addAttribute("helmet1","Leather Helm");
    node.addAttribute("helmet2","Leather Helm");
    node.addAttribute("helmet*","Studded Helm");
    node.addAttribute("helmet6","Chain Helm");
    node.addAttribute("helmet+","Chain Helm");
    node.addAttribute("armour1","Leather Armour");
    node.addAttribute("armour2","Leather Armour");
    node.addAttribute("armour*","Studded Armour");
    node.addAttribute("armour6","Chain Armour");
    node.addAttribute("armour+","Chain Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("knives","D3-1");
    node.addAttribute("bandit","D6,2");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/warrior.xml");
    
  //Paladin
    tree.getRoot().addChild(new XMLNode("class"));
    // The Paladin is the only ordinary melee class with spells. Its ability rows are written out
    // by hand instead of taken from a table.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Paladin");
    node.addAttribute("type","Melee,Medium,Humanoid");
    node.addAttribute("rolls","1,2,3");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    // These hand-written rows sit one point above the shared tables at every step: the first four
    // values sum to 29 at level1 (7+6+8+8) and 36 at level20 (9+7+10+10), against 28 and 35 in
    // MELEE_ABILITIES. The same eight strings reappear in the Dawid block, with ones in the last
    // six columns from level17 on.
    node.addAttribute("level1","7,6,8,8,0,0,0,0,0,0");
    node.addAttribute("level2","8,6,8,8,0,0,0,0,0,0");
    node.addAttribute("level5","8,6,9,8,0,0,0,0,0,0");
    node.addAttribute("level8","8,6,9,9,0,0,0,0,0,0");
    node.addAttribute("level11","9,6,9,9,0,0,0,0,0,0");
    node.addAttribute("level14","9,7,9,9,0,0,0,0,0,0");
    node.addAttribute("level17","9,7,10,9,0,0,0,0,0,0");
    node.addAttribute("level20","9,7,10,10,0,0,0,0,0,0");
    // The Paladin's talent keys begin at talent0 and its spell keys at spell0. Spells.getName is
    // used the same way as Talents.getName, so the XML holds spell names rather than flag values.
    node.addAttribute("talent0",Talents.getName(65536));
    node.addAttribute("talent1",Talents.getName(64));
    node.addAttribute("talent2",Talents.getName(128));
    node.addAttribute("talent3",Talents.getName(1024));
    node.addAttribute("spell0",Spells.getName(512));
    node.addAttribute("spell1",Spells.getName(256));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Mace");
    node.addAttribute("pri_mh2","Mace");
    node.addAttribute("pri_mh3","Mace");
    node.addAttribute("pri_mh4","Sword");
    node.addAttribute("pri_mh5","Sword");
    node.addAttribute("pri_mh6","Hammer");
    node.addAttribute("pri_oh*","Target");
    node.addAttribute("helmet1","Studded Helm");
    node.addAttribute("helmet2","Studded Helm");
    node.addAttribute("helmet*","Chain Helm");
    node.addAttribute("helmet6","Plate Helm");
    node.addAttribute("helmet+","Plate Helm");
    node.addAttribute("armour1","Studded Armour");
    node.addAttribute("armour2","Studded Armour");
    node.addAttribute("armour*","Chain Armour");
    node.addAttribute("armour6","Plate Armour");
    node.addAttribute("armour+","Plate Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,3");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/paladin.xml");
    
  //Archer
    tree.getRoot().addChild(new XMLNode("class"));
    // The Archer, Bowman and Ranger are the three ordinary ranged classes, all with rolls 4,5 and
    // RANGED_ABILITIES. The Archer opens with crossbows at digits 1 and 2 and carries a Dagger as
    // its secondary main-hand weapon.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Archer");
    node.addAttribute("type","Ranged,Medium,Humanoid");
    node.addAttribute("rolls","4,5");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(RANGED_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(RANGED_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(RANGED_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(262144));
    node.addAttribute("talent2",Talents.getName(8));
    node.addAttribute("talent3",Talents.getName(1));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Crossbow");
    node.addAttribute("pri_mh2","Crossbow");
    node.addAttribute("pri_mh3","Bow");
    node.addAttribute("pri_mh4","Bow");
    node.addAttribute("pri_mh5","Bow");
    node.addAttribute("pri_mh6","Recurve");
    // sec_mh supplies a second main-hand weapon next to the bow or crossbow. Every blank whose
    // pri_mh holds a bow, crossbow, recurve or repeater sets one through its '*' key: a Dagger or
    // a Sword.
    node.addAttribute("sec_mh*","Dagger");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Studded Cap");
    node.addAttribute("helmet6","Leather Helm");
    node.addAttribute("helmet+","Studded Helm");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Studded Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    // The arrows entry appears only on the Archer, Bowman, Ranger and Sentry. The Henchman, Altren
    // and Satyr'Dae carry ranged weapons but have no arrows entry.
    node.addAttribute("arrows","D6,6");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,2");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/archer.xml");
    
  //Bowman
    tree.getRoot().addChild(new XMLNode("class"));
    // The Bowman differs from the Archer in its third talent, in a main-hand ladder of bows only
    // with Recurve from digit 5, and in a Sword as its secondary weapon.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Bowman");
    node.addAttribute("type","Ranged,Medium,Humanoid");
    node.addAttribute("rolls","4,5");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(RANGED_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(RANGED_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(RANGED_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(262144));
    node.addAttribute("talent2",Talents.getName(8));
    node.addAttribute("talent3",Talents.getName(4));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Bow");
    node.addAttribute("pri_mh2","Bow");
    node.addAttribute("pri_mh3","Bow");
    node.addAttribute("pri_mh4","Bow");
    node.addAttribute("pri_mh5","Recurve");
    node.addAttribute("pri_mh6","Recurve");
    node.addAttribute("sec_mh*","Sword");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Studded Cap");
    node.addAttribute("helmet6","Leather Helm");
    node.addAttribute("helmet+","Studded Helm");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Studded Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("arrows","D6,6");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,2");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/bowman.xml");
    
  //Ranger
    tree.getRoot().addChild(new XMLNode("class"));
    // Apart from its name and dialogue path, the Ranger block repeats the Bowman block attribute
    // for attribute, so the two produce identical blanks except for those two values.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Ranger");
    node.addAttribute("type","Ranged,Medium,Humanoid");
    node.addAttribute("rolls","4,5");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(RANGED_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(RANGED_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(RANGED_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(262144));
    node.addAttribute("talent2",Talents.getName(8));
    node.addAttribute("talent3",Talents.getName(4));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Bow");
    node.addAttribute("pri_mh2","Bow");
    node.addAttribute("pri_mh3","Bow");
    node.addAttribute("pri_mh4","Bow");
    node.addAttribute("pri_mh5","Recurve");
    node.addAttribute("pri_mh6","Recurve");
    node.addAttribute("sec_mh*","Sword");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Studded Cap");
    node.addAttribute("helmet6","Leather Helm");
    node.addAttribute("helmet+","Studded Helm");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Studded Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("arrows","D6,6");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,2");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/ranger.xml");
    
  //Cleric
    tree.getRoot().addChild(new XMLNode("class"));
    // The Cleric and the Priest differ only in name, dialogue path and spell1 to spell3. Both
    // share spell0 with the Paladin and carry the same two effect entries.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Cleric");
    // Every Caster-tagged blank in this list also carries Cloaked. Ranged is added to all of them
    // except the Cleric, the Priest and Dawid.
    node.addAttribute("type","Caster,Medium,Humanoid,Cloaked");
    node.addAttribute("rolls","6");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(CASTER_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(CASTER_ABILITIES[7],','));
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent2",Talents.getName(2097152));
    node.addAttribute("spell0",Spells.getName(512));
    node.addAttribute("spell1",Spells.getName(2));
    node.addAttribute("spell2",Spells.getName(8));
    node.addAttribute("spell3",Spells.getName(256));
    // Each effect entry appends two numbers to the name from Effects.getEffectName, giving text of
    // the form name,6000,2. The ordinary casters use 2 as the last value and the special classes
    // use 4. Named characters use 2, 4 or 5, and Gyffendal and Dawid each add one entry with 300
    // in the middle field.
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,2");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,2");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Mace");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Leather Helm");
    node.addAttribute("helmet6","Studded Cap");
    node.addAttribute("helmet+","Studded Cap");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Leather Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    // wand and tome entries appear together only on the four ordinary casters. The Sorcerer,
    // Sorceress and Archmage carry a wand entry but no tome.
    node.addAttribute("wand","2D6,11");
    node.addAttribute("tome","2D6,11");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,3");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/cleric.xml");
    
  //Priest
    tree.getRoot().addChild(new XMLNode("class"));
    // Same layout as the Cleric block above; only the name, the dialogue path and spell1 to spell3
    // differ.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Priest");
    node.addAttribute("type","Caster,Medium,Humanoid,Cloaked");
    node.addAttribute("rolls","6");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(CASTER_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(CASTER_ABILITIES[7],','));
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent2",Talents.getName(2097152));
    node.addAttribute("spell0",Spells.getName(512));
    node.addAttribute("spell1",Spells.getName(1));
    node.addAttribute("spell2",Spells.getName(16));
    node.addAttribute("spell3",Spells.getName(64));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,2");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,2");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Mace");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Leather Helm");
    node.addAttribute("helmet6","Studded Cap");
    node.addAttribute("helmet+","Studded Cap");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Leather Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("wand","2D6,11");
    node.addAttribute("tome","2D6,11");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,3");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/priest.xml");
    
  //Wizard
    tree.getRoot().addChild(new XMLNode("class"));
    // The Wizard and the Warlock carry a Staff instead of a Mace, three spells with no spell3, and
    // a single effect. The Warlock differs in its spells, its effect and a bandit value of D6,2
    // instead of D6,3.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Wizard");
    node.addAttribute("type","Caster,Ranged,Medium,Humanoid,Cloaked");
    node.addAttribute("rolls","6");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(CASTER_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(CASTER_ABILITIES[7],','));
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent2",Talents.getName(2097152));
    node.addAttribute("spell0",Spells.getName(8192));
    node.addAttribute("spell1",Spells.getName(131072));
    node.addAttribute("spell2",Spells.getName(1024));
    node.addAttribute("effect0",Effects.getEffectName(9)+",6000,2");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Staff");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Leather Helm");
    node.addAttribute("helmet6","Studded Cap");
    node.addAttribute("helmet+","Studded Cap");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Leather Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("wand","2D6,11");
    node.addAttribute("tome","2D6,11");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,3");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/wizard.xml");
    
  //Warlock
    tree.getRoot().addChild(new XMLNode("class"));
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Warlock");
    node.addAttribute("type","Caster,Ranged,Medium,Humanoid,Cloaked");
    node.addAttribute("rolls","6");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(CASTER_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(CASTER_ABILITIES[7],','));
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent2",Talents.getName(2097152));
    node.addAttribute("spell0",Spells.getName(536870912));
    node.addAttribute("spell1",Spells.getName(134217728));
    node.addAttribute("spell2",Spells.getName(16777216));
    node.addAttribute("effect0",Effects.getEffectName(12)+",6000,2");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Staff");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Leather Helm");
    node.addAttribute("helmet6","Studded Cap");
    node.addAttribute("helmet+","Studded Cap");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Leather Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("ring_1","2D6,12");
    node.addAttribute("ring_2","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("wand","2D6,11");
    node.addAttribute("tome","2D6,11");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,12");
    node.addAttribute("bandit","D6,2");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/warlock.xml");
    
//Special human blanks
  //Bandit leader
    tree.getRoot().addChild(new XMLNode("class"));
    // From here on the special blanks omit rolls, and the Bandit leader also has no dialogue
    // attribute. Its helmet and armour use only '*' keys, and its amulet and ring rows end in 10
    // where the ordinary classes use 12.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Bandit leader");
    node.addAttribute("type","Melee,Medium,Humanoid,Hostile,Cloaked,Black");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(MELEE_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(MELEE_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(MELEE_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(524288));
    node.addAttribute("talent2",Talents.getName(1024));
    node.addAttribute("talent3",Talents.getName(32));
    node.addAttribute("talent4",Talents.getName(128));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Axe");
    node.addAttribute("pri_mh2","Axe");
    node.addAttribute("pri_mh3","Flail");
    node.addAttribute("pri_mh4","Sword");
    node.addAttribute("pri_mh5","Sword");
    node.addAttribute("pri_mh6","Hammer");
    node.addAttribute("pri_oh*","Target");
    node.addAttribute("helmet*","Chain Helm");
    node.addAttribute("armour*","Chain Armour");
    node.addAttribute("amulet","2D6,10");
    node.addAttribute("ring_1","2D6,10");
    node.addAttribute("ring_2","2D6,10");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("epixx","2D6,7");
    node.addAttribute("knives","D3-1");
    node.addAttribute("bandit","D6,1");
    node.addAttribute("killexp","10");
    
  //Merchant
    tree.getRoot().addChild(new XMLNode("class"));
    // The Merchant is the only blank that sets merchant to true. It has no bandit entry, and its
    // coins roll is 5D6 where the ordinary classes use 2D6.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Merchant");
    node.addAttribute("type","Melee,Medium,Humanoid,Cloaked");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(MELEE_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(MELEE_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(MELEE_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(4194304));
    node.addAttribute("talent2",Talents.getName(32));
    node.addAttribute("talent3",Talents.getName(128));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Axe");
    node.addAttribute("pri_mh2","Axe");
    node.addAttribute("pri_mh3","Axe");
    node.addAttribute("pri_mh4","Flail");
    node.addAttribute("pri_mh5","Sword");
    node.addAttribute("pri_mh6","Sword");
    node.addAttribute("pri_oh5","Buckler");
    node.addAttribute("pri_oh6","Buckler");
    node.addAttribute("pri_oh+","Target");
    node.addAttribute("helmet1","Studded Cap");
    node.addAttribute("helmet2","Studded Cap");
    node.addAttribute("helmet3","Leather Helm");
    node.addAttribute("helmet4","Leather Helm");
    node.addAttribute("helmet5","Studded Helm");
    node.addAttribute("helmet6","Studded Helm");
    node.addAttribute("helmet+","Chain Helm");
    node.addAttribute("armour1","Padded Armour");
    node.addAttribute("armour2","Padded Armour");
    node.addAttribute("armour3","Leather Armour");
    node.addAttribute("armour4","Leather Armour");
    node.addAttribute("armour5","Studded Armour");
    node.addAttribute("armour6","Studded Armour");
    node.addAttribute("armour+","Chain Armour");
    node.addAttribute("amulet","2D6,10");
    node.addAttribute("ring_1","2D6,10");
    node.addAttribute("ring_2","2D6,10");
    node.addAttribute("scroll","D6,5");
    node.addAttribute("potion","D6,5");
    node.addAttribute("foods","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("epixx","2D6,11");
    node.addAttribute("knives","D3-1");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/merchant.xml");
    node.addAttribute("merchant","true");
    
  //Henchman
    tree.getRoot().addChild(new XMLNode("class"));
    // The Henchman reuses the Archer's abilities, talents and weapon ladder, with helmet5 and
    // helmet6 swapped. It keeps only amulet, scroll, potion and coins as loot, with no rings,
    // arrows, foods, epixx or bandit.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Henchman");
    node.addAttribute("type","Ranged,Medium,Humanoid");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(RANGED_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(RANGED_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(RANGED_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(262144));
    node.addAttribute("talent2",Talents.getName(8));
    node.addAttribute("talent3",Talents.getName(1));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Crossbow");
    node.addAttribute("pri_mh2","Crossbow");
    node.addAttribute("pri_mh3","Bow");
    node.addAttribute("pri_mh4","Bow");
    node.addAttribute("pri_mh5","Bow");
    node.addAttribute("pri_mh6","Recurve");
    node.addAttribute("sec_mh*","Dagger");
    node.addAttribute("helmet3","Leather Cap");
    node.addAttribute("helmet4","Leather Cap");
    node.addAttribute("helmet5","Leather Helm");
    node.addAttribute("helmet6","Studded Cap");
    node.addAttribute("helmet+","Studded Helm");
    node.addAttribute("armour3","Padded Armour");
    node.addAttribute("armour4","Padded Armour");
    node.addAttribute("armour5","Leather Armour");
    node.addAttribute("armour6","Leather Armour");
    node.addAttribute("armour+","Studded Armour");
    node.addAttribute("amulet","2D6,12");
    node.addAttribute("scroll","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("killexp","10");
    node.addAttribute("dialogue","data/dialogues/henchman.xml");
    
  //Cultist
    tree.getRoot().addChild(new XMLNode("class"));
    // The Cultist has no helmet or armour entries and fights with a Dagger from its '*' key. It is
    // one of the seven names that the named constructor gives a ring and an enchant roll.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Cultist");
    node.addAttribute("type","Melee,Medium,Humanoid,Hostile,Black");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(MELEE_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(MELEE_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(MELEE_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(4096));
    node.addAttribute("talent2",Talents.getName(64));
    node.addAttribute("talent3",Talents.getName(4194304));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Dagger");
    node.addAttribute("amulet","2D6,11");
    node.addAttribute("ring_2","2D6,11");
    node.addAttribute("potion","D6,5");
    node.addAttribute("scroll","D6,5");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("killexp","10");
    
  //Guard
    tree.getRoot().addChild(new XMLNode("class"));
    // The Guard and the Sentry are the two names whose result in isSentry depends on the player's
    // state. The Guard is built as a melee fighter with fixed '*' helmet and armour and two
    // effects with last value 4.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Guard");
    node.addAttribute("type","Melee,Medium,Humanoid,Hostile,Cloaked,Blue");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(MELEE_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(MELEE_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(MELEE_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(524288));
    node.addAttribute("talent2",Talents.getName(1024));
    node.addAttribute("talent3",Talents.getName(64));
    node.addAttribute("talent4",Talents.getName(128));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Axe");
    node.addAttribute("pri_mh2","Axe");
    node.addAttribute("pri_mh3","Mace");
    node.addAttribute("pri_mh4","Sword");
    node.addAttribute("pri_mh5","Sword");
    node.addAttribute("pri_mh6","Hammer");
    node.addAttribute("pri_oh*","Target");
    node.addAttribute("helmet*","Chain Helm");
    node.addAttribute("armour*","Chain Armour");
    node.addAttribute("amulet","2D6,11");
    node.addAttribute("ring_2","2D6,10");
    node.addAttribute("potion","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("killexp","10");
    
  //Sentry
    tree.getRoot().addChild(new XMLNode("class"));
    // The Sentry ends its main-hand ladder with a Repeater at digit 6. Altren is the only other
    // blank that holds a Repeater, through its '*' key.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Sentry");
    node.addAttribute("type","Ranged,Medium,Humanoid,Hostile,Cloaked,Green");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(RANGED_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(RANGED_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(RANGED_ABILITIES[7],','));
    node.addAttribute("talent1",Talents.getName(262144));
    node.addAttribute("talent2",Talents.getName(8));
    node.addAttribute("talent3",Talents.getName(1));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh1","Crossbow");
    node.addAttribute("pri_mh2","Crossbow");
    node.addAttribute("pri_mh3","Recurve");
    node.addAttribute("pri_mh4","Recurve");
    node.addAttribute("pri_mh5","Recurve");
    node.addAttribute("pri_mh6","Repeater");
    node.addAttribute("sec_mh*","Sword");
    node.addAttribute("helmet*","Studded Helm");
    node.addAttribute("armour*","Studded Armour");
    node.addAttribute("amulet","2D6,11");
    node.addAttribute("ring_2","2D6,10");
    node.addAttribute("arrows","D6,6");
    node.addAttribute("potion","D6,6");
    node.addAttribute("coins","2D6");
    node.addAttribute("killexp","10");
    
  //Sorcerer
    tree.getRoot().addChild(new XMLNode("class"));
    // The Sorcerer and the Sorceress blocks are identical except for the name and the female
    // attribute, which only the Sorceress sets, to all six values from 1 to 6.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Sorcerer");
    node.addAttribute("type","Caster,Ranged,Medium,Humanoid,Hostile,Cloaked,Red");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(CASTER_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(CASTER_ABILITIES[7],','));
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent2",Talents.getName(2097152));
    node.addAttribute("spell0",Spells.getName(8192));
    node.addAttribute("spell1",Spells.getName(16384));
    node.addAttribute("spell2",Spells.getName(2048));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Staff");
    node.addAttribute("helmet*","Studded Cap");
    node.addAttribute("armour*","Leather Armour");
    node.addAttribute("amulet","2D6,11");
    node.addAttribute("ring_2","2D6,10");
    node.addAttribute("scroll","D6,5");
    node.addAttribute("potion","D6,5");
    node.addAttribute("wand","2D6,10");
    node.addAttribute("coins","2D6");
    node.addAttribute("killexp","10");
    
  //Sorceress
    tree.getRoot().addChild(new XMLNode("class"));
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Sorceress");
    node.addAttribute("type","Caster,Ranged,Medium,Humanoid,Hostile,Cloaked,Red");
    node.addAttribute("female","1,2,3,4,5,6");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(CASTER_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(CASTER_ABILITIES[7],','));
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent2",Talents.getName(2097152));
    node.addAttribute("spell0",Spells.getName(8192));
    node.addAttribute("spell1",Spells.getName(16384));
    node.addAttribute("spell2",Spells.getName(2048));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Staff");
    node.addAttribute("helmet*","Studded Cap");
    node.addAttribute("armour*","Leather Armour");
    node.addAttribute("amulet","2D6,11");
    node.addAttribute("ring_2","2D6,10");
    node.addAttribute("scroll","D6,5");
    node.addAttribute("potion","D6,5");
    node.addAttribute("wand","2D6,10");
    node.addAttribute("coins","2D6");
    node.addAttribute("killexp","10");
    
  //Knight
    tree.getRoot().addChild(new XMLNode("class"));
    // The Knight carries six talents, three effects, a Hammer with a Shield, and plate. Its type
    // is the only one that combines LeftCloak and Cloaked. With the Archmage, it gets the extra
    // enchant rolls in the named constructor.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Knight");
    node.addAttribute("type","Melee,Medium,Fast,Humanoid,Hostile,LeftCloak,Cloaked,Blue");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(MELEE_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(MELEE_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(MELEE_ABILITIES[7],','));
    node.addAttribute("talent0",Talents.getName(524288));
    node.addAttribute("talent1",Talents.getName(1024));
    node.addAttribute("talent2",Talents.getName(64));
    node.addAttribute("talent3",Talents.getName(128));
    node.addAttribute("talent4",Talents.getName(256));
    node.addAttribute("talent5",Talents.getName(4194304));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("effect2",Effects.getEffectName(9)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Hammer");
    node.addAttribute("pri_oh*","Shield");
    node.addAttribute("helmet*","Plate Helm");
    node.addAttribute("armour*","Plate Armour");
    node.addAttribute("amulet","2D6,10");
    node.addAttribute("ring_2","2D6,8");
    node.addAttribute("potion","D6,4");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","15");
    
  //Archmage
    tree.getRoot().addChild(new XMLNode("class"));
    // The Archmage differs from the Sorcerer in its third talent, three more spells (spell3 to
    // spell5), a third effect, lighter armour and a wand entry ending in 2.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Archmage");
    node.addAttribute("type","Caster,Ranged,Medium,Humanoid,Hostile,Cloaked,Red");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    // From level17 the Archmage writes its own rows. level17 equals CASTER_ABILITIES row 6, and
    // level20 is 7,8,11,9 where the table has 7,8,10,10: the same total of 35, moved into the
    // third column.
    node.addAttribute("level17","7,8,10,9,0,0,0,0,0,0");
    node.addAttribute("level20","7,8,11,9,0,0,0,0,0,0");
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent2",Talents.getName(4194304));
    node.addAttribute("spell0",Spells.getName(8192));
    node.addAttribute("spell1",Spells.getName(16384));
    node.addAttribute("spell2",Spells.getName(2048));
    node.addAttribute("spell3",Spells.getName(268435456));
    node.addAttribute("spell4",Spells.getName(536870912));
    node.addAttribute("spell5",Spells.getName(33554432));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("effect2",Effects.getEffectName(9)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Staff");
    node.addAttribute("helmet*","Leather Cap");
    node.addAttribute("armour*","Padded Armour");
    node.addAttribute("amulet","2D6,10");
    node.addAttribute("ring_2","2D6,8");
    node.addAttribute("scroll","D6,4");
    node.addAttribute("potion","D6,4");
    node.addAttribute("wand","2D6,2");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","15");

//Unique characters
  //Altren, the prince
    tree.getRoot().addChild(new XMLNode("class"));
    // The named characters start here. The named constructor branches on these same plain names,
    // such as Altren, to add fixed enchants, rings, supplies and a titled dialogue alias.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Altren");
    node.addAttribute("type","Ranged,Medium,Fast,Humanoid,Hostile,Cloaked,Purple");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    // From level14 the named blanks switch to hand-written rows that keep the table totals but
    // shift the points. 7,9,10,7 sums to 33, like RANGED_ABILITIES[5] (8,9,9,7).
    node.addAttribute("level14","7,9,10,7,0,0,0,0,0,0");
    // At level17 and level20 most named characters hold 1 instead of 0 in the last six columns,
    // which no table row does. Blackhand's hand-written rows keep those columns at 0.
    node.addAttribute("level17","7,10,10,7,1,1,1,1,1,1");
    node.addAttribute("level20","7,10,11,7,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(262144));
    node.addAttribute("talent1",Talents.getName(8));
    node.addAttribute("talent2",Talents.getName(1));
    node.addAttribute("talent3",Talents.getName(4));
    node.addAttribute("talent4",Talents.getName(2097152));
    node.addAttribute("talent5",Talents.getName(4194304));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("effect2",Effects.getEffectName(9)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Repeater");
    node.addAttribute("sec_mh*","Sword");
    node.addAttribute("helmet*","Plate Helm");
    node.addAttribute("armour*","Plate Armour");
    node.addAttribute("amulet","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","20");
    
  //Gifin-Gif, the master
    tree.getRoot().addChild(new XMLNode("class"));
    // Gifin-Gif holds a Claw in both hands. The named constructor casts both hand items to
    // Enchantable and Weapon, so whatever these two keys name has to be both.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Gifin-Gif");
    node.addAttribute("type","Melee,Medium,Fast,Humanoid,Hostile,LeftCloak,Black");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14","7,9,10,7,0,0,0,0,0,0");
    node.addAttribute("level17","7,10,10,7,1,1,1,1,1,1");
    node.addAttribute("level20","7,10,11,7,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(524288));
    node.addAttribute("talent1",Talents.getName(2048));
    node.addAttribute("talent2",Talents.getName(32));
    node.addAttribute("talent3",Talents.getName(16));
    node.addAttribute("talent4",Talents.getName(2097152));
    node.addAttribute("talent5",Talents.getName(4194304));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("effect2",Effects.getEffectName(9)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Claw");
    node.addAttribute("pri_oh*","Claw");
    node.addAttribute("helmet*","Studded Helm");
    node.addAttribute("armour*","Studded Armour");
    node.addAttribute("amulet","D6,1");
    node.addAttribute("ring_1","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("stars","D3-1");
    node.addAttribute("killexp","20");
    
  //Blackhand
    tree.getRoot().addChild(new XMLNode("class"));
    // Unlike the other named blocks, Blackhand keeps ordinary loot rows (amulet, both rings,
    // foods, epixx) and rolls 4D6 coins. The constructor poisons its weapons but gives it no
    // dialogue, rings or supplies.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Blackhand");
    node.addAttribute("type","Melee,Medium,Humanoid,Hostile,LeftCloak,Black");
    node.addAttribute("female","1,2");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14","7,9,10,7,0,0,0,0,0,0");
    node.addAttribute("level17","7,10,10,7,0,0,0,0,0,0");
    node.addAttribute("level20","7,10,11,7,0,0,0,0,0,0");
    node.addAttribute("talent1",Talents.getName(524288));
    node.addAttribute("talent2",Talents.getName(2048));
    node.addAttribute("talent3",Talents.getName(32));
    node.addAttribute("talent4",Talents.getName(16));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,2");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,2");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Talon");
    node.addAttribute("pri_oh*","Talon");
    node.addAttribute("helmet*","Studded Helm");
    node.addAttribute("armour*","Studded Armour");
    node.addAttribute("amulet","2D6,11");
    node.addAttribute("ring_1","2D6,11");
    node.addAttribute("ring_2","2D6,11");
    node.addAttribute("foods","D6,6");
    node.addAttribute("coins","4D6");
    node.addAttribute("epixx","2D6,11");
    node.addAttribute("stars","D3-1");
    node.addAttribute("killexp","12");
    
  //Gareth, the beartamer
    tree.getRoot().addChild(new XMLNode("class"));
    // Gareth uses MELEE_ABILITIES up to level11 and hand-written rows after that, with a Chopper
    // as its only weapon. Its fixed enchant, rings and supplies come from the named constructor.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Gareth");
    node.addAttribute("type","Melee,Medium,Fast,Humanoid,Hostile,Cloaked");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14","9,7,10,7,0,0,0,0,0,0");
    node.addAttribute("level17","10,7,10,7,1,1,1,1,1,1");
    node.addAttribute("level20","10,7,11,7,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(64));
    node.addAttribute("talent1",Talents.getName(128));
    node.addAttribute("talent2",Talents.getName(256));
    node.addAttribute("talent3",Talents.getName(4194304));
    node.addAttribute("talent4",Talents.getName(2097152));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,2");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,2");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Chopper");
    node.addAttribute("helmet*","Chain Helm");
    node.addAttribute("armour*","Chain Armour");
    node.addAttribute("amulet","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","20");
    
  //Altara, the ice queen
    tree.getRoot().addChild(new XMLNode("class"));
    // Altara has no helmet or armour entries, only a Staff and a ring_1 roll. The constructor adds
    // a slot 6 amulet and fixes her base and hair colours.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Altara");
    node.addAttribute("type","Caster,Ranged,Medium,Fast,Humanoid,Hostile,Cloaked,White");
    node.addAttribute("female","1,2,3,4,5,6");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17","7,8,10,9,1,1,1,1,1,1");
    node.addAttribute("level20","7,8,11,9,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    // The talent keys here are talent0, talent1 and talent3, with no talent2; Ryan's block uses
    // the same three keys.
    node.addAttribute("talent3",Talents.getName(4194304));
    node.addAttribute("spell0",Spells.getName(16384));
    node.addAttribute("spell1",Spells.getName(65536));
    node.addAttribute("spell2",Spells.getName(33554432));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("effect2",Effects.getEffectName(9)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Staff");
    node.addAttribute("ring_1","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","20");
    
  //Gyffendal, the archmage
    tree.getRoot().addChild(new XMLNode("class"));
    // Gyffendal has four talents (one, 131072, appears in no other block), six spells and four
    // effects.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Gyffendal");
    node.addAttribute("type","Caster,Ranged,Medium,Fast,Humanoid,Hostile,Cloaked,Purple");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17","7,8,10,9,1,1,1,1,1,1");
    node.addAttribute("level20","7,8,11,9,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent2",Talents.getName(131072));
    node.addAttribute("talent3",Talents.getName(4194304));
    node.addAttribute("spell0",Spells.getName(8192));
    node.addAttribute("spell1",Spells.getName(2048));
    node.addAttribute("spell2",Spells.getName(16384));
    node.addAttribute("spell3",Spells.getName(65536));
    node.addAttribute("spell4",Spells.getName(256));
    node.addAttribute("spell5",Spells.getName(33554432));
    // This first effect uses 300 and 5, where Gyffendal's other three effects use 6000 and 5.
    // Dawid's block repeats the same 300,5 entry.
    node.addAttribute("effect0",Effects.getEffectName(4)+",300,5");
    node.addAttribute("effect1",Effects.getEffectName(1)+",6000,5");
    node.addAttribute("effect2",Effects.getEffectName(2)+",6000,5");
    node.addAttribute("effect3",Effects.getEffectName(9)+",6000,5");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Staff");
    node.addAttribute("ring_1","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","20");
    
  //Ryan, a trickster
    tree.getRoot().addChild(new XMLNode("class"));
    // Ryan carries three talents, six spells, two effects, a Staff and a ring_1 roll. The
    // constructor adds polymorph scrolls and a cursed amulet.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Ryan");
    node.addAttribute("type","Caster,Ranged,Fast,Medium,Humanoid,Hostile,Cloaked,Green");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(CASTER_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(CASTER_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(CASTER_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(CASTER_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(CASTER_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(CASTER_ABILITIES[5],','));
    node.addAttribute("level17","7,8,10,9,1,1,1,1,1,1");
    node.addAttribute("level20","7,8,11,9,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(4096));
    node.addAttribute("talent1",Talents.getName(65536));
    node.addAttribute("talent3",Talents.getName(4194304));
    node.addAttribute("spell0",Spells.getName(2097152));
    node.addAttribute("spell1",Spells.getName(268435456));
    node.addAttribute("spell2",Spells.getName(536870912));
    node.addAttribute("spell3",Spells.getName(65536));
    node.addAttribute("spell4",Spells.getName(33554432));
    node.addAttribute("spell5",Spells.getName(256));
    node.addAttribute("effect0",Effects.getEffectName(9)+",6000,4");
    node.addAttribute("effect1",Effects.getEffectName(12)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Staff");
    node.addAttribute("ring_1","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","20");
    
  //Logar, the sword master
    tree.getRoot().addChild(new XMLNode("class"));
    // Logar repeats Gareth's ability rows and talents except that talent2 uses 512 where Gareth
    // has 256. It wields a Mangler and wears plate.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Logar");
    node.addAttribute("type","Melee,Medium,Fast,Humanoid,Hostile,Cloaked,Black");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14","9,7,10,7,0,0,0,0,0,0");
    node.addAttribute("level17","10,7,10,7,1,1,1,1,1,1");
    node.addAttribute("level20","10,7,11,7,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(64));
    node.addAttribute("talent1",Talents.getName(128));
    node.addAttribute("talent2",Talents.getName(512));
    node.addAttribute("talent3",Talents.getName(4194304));
    node.addAttribute("talent4",Talents.getName(2097152));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,2");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,2");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Mangler");
    node.addAttribute("helmet*","Plate Helm");
    node.addAttribute("armour*","Plate Armour");
    node.addAttribute("amulet","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","20");
    
  //Satyr'Dae, the ranger
    tree.getRoot().addChild(new XMLNode("class"));
    // Satyr'Dae repeats Altren's ability rows and first five talents but leaves out the sixth,
    // carries two effects instead of three, and wears leather.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Satyr'Dae");
    node.addAttribute("type","Ranged,Medium,Fast,Humanoid,Hostile,Cloaked,Green");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(RANGED_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(RANGED_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(RANGED_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(RANGED_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(RANGED_ABILITIES[4],','));
    node.addAttribute("level14","7,9,10,7,0,0,0,0,0,0");
    node.addAttribute("level17","7,10,10,7,1,1,1,1,1,1");
    node.addAttribute("level20","7,10,11,7,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(262144));
    node.addAttribute("talent1",Talents.getName(8));
    node.addAttribute("talent2",Talents.getName(1));
    node.addAttribute("talent3",Talents.getName(4));
    node.addAttribute("talent4",Talents.getName(2097152));
    node.addAttribute("effect0",Effects.getEffectName(1)+",6000,2");
    node.addAttribute("effect1",Effects.getEffectName(2)+",6000,2");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Recurve");
    node.addAttribute("sec_mh*","Sword");
    node.addAttribute("helmet*","Leather Helm");
    node.addAttribute("armour*","Leather Armour");
    node.addAttribute("amulet","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","20");
    
  //Dawid, the paladin
    tree.getRoot().addChild(new XMLNode("class"));
    // Dawid is tagged Caster rather than Melee and reuses the Paladin's hand-written rows, turning
    // the last six columns to 1 from level17. It has six talents, three spells and three effects.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Dawid");
    node.addAttribute("type","Caster,Medium,Fast,Humanoid,Hostile,Cloaked");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1","7,6,8,8,0,0,0,0,0,0");
    node.addAttribute("level2","8,6,8,8,0,0,0,0,0,0");
    node.addAttribute("level5","8,6,9,8,0,0,0,0,0,0");
    node.addAttribute("level8","8,6,9,9,0,0,0,0,0,0");
    node.addAttribute("level11","9,6,9,9,0,0,0,0,0,0");
    node.addAttribute("level14","9,7,9,9,0,0,0,0,0,0");
    node.addAttribute("level17","9,7,10,9,1,1,1,1,1,1");
    node.addAttribute("level20","9,7,10,10,1,1,1,1,1,1");
    node.addAttribute("talent0",Talents.getName(65536));
    node.addAttribute("talent1",Talents.getName(64));
    node.addAttribute("talent2",Talents.getName(128));
    node.addAttribute("talent3",Talents.getName(1024));
    node.addAttribute("talent4",Talents.getName(524288));
    node.addAttribute("talent5",Talents.getName(4194304));
    node.addAttribute("spell0",Spells.getName(512));
    node.addAttribute("spell1",Spells.getName(256));
    node.addAttribute("spell2",Spells.getName(64));
    node.addAttribute("effect0",Effects.getEffectName(4)+",300,5");
    node.addAttribute("effect1",Effects.getEffectName(1)+",6000,4");
    node.addAttribute("effect2",Effects.getEffectName(2)+",6000,4");
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("pri_mh*","Hammer");
    node.addAttribute("pri_oh*","Shield");
    node.addAttribute("helmet*","Plate Helm");
    node.addAttribute("armour*","Plate Armour");
    node.addAttribute("amulet","D6,1");
    node.addAttribute("ring_1","D6,1");
    node.addAttribute("coins","5D6");
    node.addAttribute("killexp","20");
    
  //Ken'nih
    tree.getRoot().addChild(new XMLNode("class"));
    // Ken'nih is the sparest blank: a type, ability rows, tileset and killexp, with no talents,
    // gear or loot. The constructor sets it to zero health and returns early.
    node=tree.getRoot().getLastChild();
    node.addAttribute("name","Ken'nih");
    node.addAttribute("type","Melee,Medium,Humanoid");
    node.addAttribute("lightrd","2");
    node.addAttribute("level1",ArrayUtils.arrayToString(MELEE_ABILITIES[0],','));
    node.addAttribute("level2",ArrayUtils.arrayToString(MELEE_ABILITIES[1],','));
    node.addAttribute("level5",ArrayUtils.arrayToString(MELEE_ABILITIES[2],','));
    node.addAttribute("level8",ArrayUtils.arrayToString(MELEE_ABILITIES[3],','));
    node.addAttribute("level11",ArrayUtils.arrayToString(MELEE_ABILITIES[4],','));
    node.addAttribute("level14",ArrayUtils.arrayToString(MELEE_ABILITIES[5],','));
    node.addAttribute("level17",ArrayUtils.arrayToString(MELEE_ABILITIES[6],','));
    node.addAttribute("level20",ArrayUtils.arrayToString(MELEE_ABILITIES[7],','));
    node.addAttribute("tileset","creatures/humans.png");
    node.addAttribute("killexp","10");
    
    // The file is written only after every class has been added, so it holds the complete list.
    // The next call to createHumanList then returns this saved tree through the early exit above.
    Singletons.writeData("data/humans.xml",tree);
    return tree;
  }
  
  /**
   * Builds a random human: a random level and random appearance, then initEverything with the
   * human list data and no class name, then initialize.
   */
  public Human(){
    super("human");
    setName("Human");
    setRandomLevel();
    
    // Math.random() is in [0,1), so the casts give 0 to 7 for base colour and hair style and 0 to
    // 3 for hair colour. For example, 0.99 × 8 = 7.92 truncates to 7, never 8.
    setBaseColor((int)(Math.random()*8));
    setHairStyle((int)(Math.random()*8));
    setHairColor((int)(Math.random()*4));
    
    initEverything(CREATURE_LISTS[1].getData());
    initialize();
  }
  
  /**
   * Builds a human of a named class. Level and appearance are randomised as in the no-argument
   * constructor, and then a chain of exact string comparisons on name adds per-class items. Only a
   * non-null name reaches the health and energy refill at the end; a null name goes straight from
   * initEverything to initialize.
   */
  public Human(String name){
    super("human");
    setName("Human");
    setRandomLevel();
    
    setBaseColor((int)(Math.random()*8));
    setHairStyle((int)(Math.random()*8));
    setHairColor((int)(Math.random()*4));
    
    // Unlike the no-argument constructor, this call forwards the name. The branches below read
    // back the items it equipped through getMainHandItem, getOffhandItem and getEquippedItem.
    initEverything(CREATURE_LISTS[1].getData(),name);
    // compareTo(...)==0 tests for exactly equal text, so matching is case-sensitive: "guard" falls
    // through every branch and gets only the refill below.
    if(name!=null){
  //Hostile classes get a ring of sustenance and possibly enchanted weapons and armour
      if(name.compareTo("Guard")==0 || name.compareTo("Sentry")==0 || name.compareTo("Sorcerer")==0 ||
         name.compareTo("Sorceress")==0 || name.compareTo("Knight")==0 || name.compareTo("Archmage")==0 ||
         name.compareTo("Cultist")==0
      ){
        // Each of the seven listed names gets the same blessed, static ring in slot 7. The cast to
        // Ring holds only while createItem returns a Ring for that item name.
        Ring ring=(Ring)Item.createItem("Ring of Sustenance",true);
        ring.setBlessed(true);
        ring.setStatic(true);
        getEquipment().setItem(7,ring);
        
        // The four item references are read once before any roll. Any of them may be null when the
        // class gave no item for that slot, which is why each use below tests for null first.
        Item item1=getMainHandItem();
        Item item2=getOffhandItem();
        Item item3=getEquippedItem(5);
        Item item4=getEquippedItem(4);
        
        // A D6 result of 4, 5 or 6 passes, three faces of six, so about half of these humans get a
        // random main-hand enchant. setDamaged(false) follows the enchant, so an enchanted weapon
        // is not left damaged.
        if(item1!=null && Dice.roll("D6")>=4){
          Magic.applyRandomEnchant((Enchantable)item1,false);
          item1.setDamaged(false);
        }
        
        // The Knight and the Archmage roll again for the main hand, so it can be enchanted twice.
        // With fair rolls, the chance of at least one enchant is 1 − (1/2 × 1/2) = 3/4. Slot 4,
        // slot 5 and the offhand each get their own half chance, rolled in that order after the
        // main hand.
        if(name.compareTo("Knight")==0 || name.compareTo("Archmage")==0){
          if(item1!=null && Dice.roll("D6")>=4){
            item1.setBlessed(true);
            item1.setDamaged(false);
            Magic.applyRandomEnchant((Enchantable)item1,false);
          }
          if(item4!=null && Dice.roll("D6")>=4){
            item4.setDamaged(false);
            Magic.applyRandomEnchant((Enchantable)item4,false);
          }
          if(item3!=null && Dice.roll("D6")>=4){
            item3.setDamaged(false);
            Magic.applyRandomEnchant((Enchantable)item3,false);
          }
          // Only the offhand is tested with instanceof before the cast. If the test fails, &&
          // stops there, so no die is rolled for that hand.
          if(item2!=null && item2 instanceof Enchantable && Dice.roll("D6")>=4){
            item2.setDamaged(false);
            Magic.applyRandomEnchant((Enchantable)item2,false);
          }
        }
      }
      else if(name.compareTo("Altren")==0){
        // From here, each named branch replaces random enchants with fixed ones. Each listed item
        // is uncursed, blessed, repaired and given a set enchant value, so every spawn of the same
        // character carries identical gear. The casts to Enchantable need those slots to hold
        // items that implement it.
        Item item1=getMainHandItem();
        Item item3=getEquippedItem(5);
        Item item4=getEquippedItem(4);
        if(item1!=null){
          item1.setCursed(false);
          item1.setBlessed(true);
          item1.setDamaged(false);
          ((Enchantable)item1).setEnchant(134217729);
        }
        if(item4!=null){
          item4.setCursed(false);
          item4.setBlessed(true);
          item4.setDamaged(false);
          ((Enchantable)item4).setEnchant(25165824);
        }
        if(item3!=null){
          item3.setCursed(false);
          item3.setBlessed(true);
          item3.setDamaged(false);
          ((Enchantable)item3).setEnchant(20971520);
        }
        
        // Altren fills both ring slots, 7 and 8, with blessed static rings. Each of the nine
        // titled characters gets a Ring of Fortitude in slot 8.
        Ring ring=(Ring)Item.createItem("Ring of Accuracy",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(7,ring);
        
        ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        // Each titled character carries the same three supplies: a static Potion of Healing at
        // potency 5, a water flask and a food ration. All three go into the item array rather than
        // an equipment slot.
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        // The use count is set to getMaxUseCount(), so the flask starts at its maximum number of
        // uses whatever count createItem produced. The ration below is filled the same way.
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        // The (String)null cast selects the String-parameter Dialogue constructor. Only the alias
        // is set, and the alias text matches one of the titled names listed in isUniqueCharacter.
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Prince Altren");
        setDialogue(dialogue);
        
        // Each titled branch ends with setKnown(true). The Blackhand branch does not call it, and
        // neither does the generic path for unnamed classes.
        setKnown(true);
      }
      else if(name.compareTo("Gifin-Gif")==0){
        // Both hands get the same fixed enchant and the same setPoison(136,1) call, which makes
        // this the only branch that poisons with a fixed value. Slots 4 and 5 get their own fixed
        // enchants.
        Item item1=getMainHandItem();
        Item item2=getOffhandItem();
        Item item3=getEquippedItem(5);
        Item item4=getEquippedItem(4);
        if(item1!=null){
          item1.setCursed(false);
          item1.setBlessed(true);
          item1.setDamaged(false);
          ((Enchantable)item1).setEnchant(16778240);
          ((Weapon)item1).setPoison(136,1);
        }
        // The offhand is cast to Enchantable and Weapon with no instanceof test. This branch
        // depends on the blank giving a weapon for pri_oh*, which the Gifin-Gif block does with a
        // Claw.
        if(item2!=null){
          item2.setCursed(false);
          item2.setBlessed(true);
          item2.setDamaged(false);
          ((Enchantable)item2).setEnchant(16778240);
          ((Weapon)item2).setPoison(136,1);
        }
        if(item4!=null){
          item4.setCursed(false);
          item4.setBlessed(true);
          item4.setDamaged(false);
          ((Enchantable)item4).setEnchant(8388608);
        }
        if(item3!=null){
          item3.setCursed(false);
          item3.setBlessed(true);
          item3.setDamaged(false);
          ((Enchantable)item3).setEnchant(4194304);
        }
        
        Ring ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Master Gifin-Gif");
        setDialogue(dialogue);
        
        setKnown(true);
      }
      else if(name.compareTo("Blackhand")==0){
        Item item1=getMainHandItem();
        Item item2=getOffhandItem();
        
        //base poison plus one random extra poison
        int poison=8;
        // The added values do not overlap each other or 8, so each sum equals a bitwise OR. A roll
        // of 3 gives 8 + 128 = 136, the same value Gifin-Gif's weapons get, and a roll of 1 gives
        // 9. A result outside 1 to 6 matches no case and leaves 8.
        switch(Dice.roll("D6")){
          case 1: poison+=1;break;
          case 2: poison+=4;break;
          case 3: poison+=128;break;
          case 4: poison+=256;break;
          case 5: poison+=512;break;
          case 6: poison+=1024;break;
        }
        
        // Both hands get the single poison value rolled above, while each hand makes its own
        // half-chance enchant roll first. The casts to Weapon need both hand items to be weapons,
        // and the Blackhand blank gives a Talon to each.
        if(item1!=null){
          if(Dice.roll("D6")>=4){
            Magic.applyRandomEnchant((Enchantable)item1,false);
            item1.setDamaged(false);
          }
          ((Weapon)item1).setPoison(poison,1);
        }
        if(item2!=null){
          if(Dice.roll("D6")>=4){
            Magic.applyRandomEnchant((Enchantable)item2,false);
            item2.setDamaged(false);
          }
          ((Weapon)item2).setPoison(poison,1);
        }
      }
      else if(name.compareTo("Gareth")==0){
        // Gareth gets a fixed enchant on the main hand only; slots 4 and 5 are just uncursed,
        // blessed and repaired. His slot 7 Regeneration ring is blessed but not set static, unlike
        // the slot 8 Fortitude ring.
        Item item1=getMainHandItem();
        Item item3=getEquippedItem(5);
        Item item4=getEquippedItem(4);
        if(item1!=null){
          item1.setCursed(false);
          item1.setBlessed(true);
          item1.setDamaged(false);
          ((Enchantable)item1).setEnchant(150994944);
        }
        if(item4!=null){item4.setCursed(false);item4.setBlessed(true);item4.setDamaged(false);}
        if(item3!=null){item3.setCursed(false);item3.setBlessed(true);item3.setDamaged(false);}
        Ring ring=(Ring)Item.createItem("Ring of Regeneration",true);
        ring.setBlessed(true);
        getEquipment().setItem(7,ring);
        
        ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Beartamer Gareth");
        setDialogue(dialogue);
        
        setKnown(true);
      }
      else if(name.compareTo("Altara")==0){
        // These fixed values overwrite the random base and hair colours drawn at the start of the
        // constructor. Altara's hair style stays random.
        setBaseColor(7);
        setHairColor(3);
        
        Item item1=getMainHandItem();
        if(item1!=null){
          item1.setCursed(false);
          item1.setDamaged(false);
          ((Enchantable)item1).setEnchant(822083584);
          // The main hand here is uncursed and repaired but not blessed, then given a fixed
          // enchant and a base cost of 100. Gyffendal's branch treats its staff the same way.
          item1.setBaseCost(100);
        }
        // In these branches slot 6 receives amulets, while slots 7 and 8 receive rings; Altara
        // gets no slot 7 ring.
        Amulet amulet=(Amulet)Item.createItem("Amulet of Protection",true);
        amulet.setBlessed(true);
        getEquipment().setItem(6,amulet);
        
        Ring ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Ice Queen Altara");
        setDialogue(dialogue);
        
        setKnown(true);
      }
      else if(name.compareTo("Gyffendal")==0){
        // All three appearance values are fixed for Gyffendal, so none of the random picks
        // survive, and the Amulet of Abjuration goes to slot 6 blessed.
        setBaseColor(6);
        setHairStyle(3);
        setHairColor(0);
        
        Item item1=getMainHandItem();
        if(item1!=null){
          item1.setCursed(false);
          item1.setDamaged(false);
          ((Enchantable)item1).setEnchant(268435462);
          item1.setBaseCost(100);
        }
        Amulet amulet=(Amulet)Item.createItem("Amulet of Abjuration",true);
        amulet.setBlessed(true);
        getEquipment().setItem(6,amulet);
        
        Ring ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Archmage Gyffendal");
        setDialogue(dialogue);
        
        setKnown(true);
      }
      else if(name.compareTo("Ryan")==0){
        setBaseColor(2);
        setHairStyle(1);
        setHairColor(1);
        
        // This amulet is set cursed. It is the only item in these named branches marked cursed
        // instead of blessed.
        Amulet amulet=(Amulet)Item.createItem("Amulet of Pestilence",true);
        amulet.setCursed(true);
        getEquipment().setItem(6,amulet);
        
        // The loop runs three times, creating a new Scroll of Polymorph on each pass and adding it
        // to the item array.
        for(int i=0;i<3;i++){
          Scroll scroll=(Scroll)Item.createItem("Scroll of Polymorph",true);
          getItemArray().addItem(scroll);
        }
        
        Ring ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Ryan the Trickster");
        setDialogue(dialogue);
        
        setKnown(true);
      }
      else if(name.compareTo("Logar")==0){
        // Logar's main hand gets the same enchant value as both of Dawid's hands below. Here the
        // slot 7 Regeneration ring is static and the slot 8 Fortitude ring is only blessed, the
        // reverse of Gareth's pair.
        Item item1=getMainHandItem();
        Item item3=getEquippedItem(5);
        Item item4=getEquippedItem(4);
        if(item1!=null){
          item1.setCursed(false);
          item1.setBlessed(true);
          item1.setDamaged(false);
          ((Enchantable)item1).setEnchant(134217736);
        }
        if(item4!=null){item4.setCursed(false);item4.setBlessed(true);item4.setDamaged(false);}
        if(item3!=null){item3.setCursed(false);item3.setBlessed(true);item3.setDamaged(false);}
        
        Ring ring=(Ring)Item.createItem("Ring of Regeneration",true);
        ring.setBlessed(true);
        ring.setStatic(true);
        getEquipment().setItem(7,ring);
        
        ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Swordmaster Logar");
        setDialogue(dialogue);
        
        setKnown(true);
      }
      else if(name.compareTo("Satyr'Dae")==0){
        // The main hand gets the same fixed enchant value as Altren's main hand, and slots 4 and 5
        // share one value between them.
        Item item1=getMainHandItem();
        Item item3=getEquippedItem(5);
        Item item4=getEquippedItem(4);
        if(item1!=null){
          item1.setCursed(false);
          item1.setBlessed(true);
          item1.setDamaged(false);
          ((Enchantable)item1).setEnchant(134217729);
        }
        if(item4!=null){
          item4.setCursed(false);
          item4.setBlessed(true);
          item4.setDamaged(false);
          ((Enchantable)item4).setEnchant(134217728);
        }
        if(item3!=null){
          item3.setCursed(false);
          item3.setBlessed(true);
          item3.setDamaged(false);
          ((Enchantable)item3).setEnchant(134217728);
        }
        
        // This Ring of Accuracy goes into slot 7 as created, without the blessed and static
        // settings Altren's copy receives.
        Ring ring=(Ring)Item.createItem("Ring of Accuracy",true);
        getEquipment().setItem(7,ring);
        
        ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Ranger Satyr'Dae");
        setDialogue(dialogue);
        
        setKnown(true);
      }
      else if(name.compareTo("Dawid")==0){
        // Both hands receive the same fixed enchant. The offhand cast needs the item named by
        // pri_oh*, a Shield in the Dawid block, to implement Enchantable.
        Item item1=getMainHandItem();
        Item item2=getOffhandItem();
        Item item3=getEquippedItem(5);
        Item item4=getEquippedItem(4);
        if(item1!=null){
          item1.setCursed(false);
          item1.setBlessed(true);
          item1.setDamaged(false);
          ((Enchantable)item1).setEnchant(134217736);
        }
        if(item2!=null){
          item2.setCursed(false);
          item2.setBlessed(true);
          item2.setDamaged(false);
          ((Enchantable)item2).setEnchant(134217736);
        }
        if(item4!=null){item4.setCursed(false);item4.setBlessed(true);item4.setDamaged(false);}
        if(item3!=null){item3.setCursed(false);item3.setBlessed(true);item3.setDamaged(false);}
        Ring ring=(Ring)Item.createItem("Ring of Fortitude",true);
        ring.setStatic(true);
        ring.setBlessed(true);
        getEquipment().setItem(8,ring);
        
        Potion potion=(Potion)Item.createItem("Potion of Healing",true);
        potion.setPotency(5);
        potion.setStatic(true);
        getItemArray().addItem(potion);
        
        Food water=(Food)Item.createItem("Water Flask",true);
        water.setUseCount(water.getMaxUseCount());
        getItemArray().addItem(water);
        
        Food food=(Food)Item.createItem("Food Ration",true);
        food.setUseCount(food.getMaxUseCount());
        getItemArray().addItem(food);
        
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Dawid the Paladin");
        setDialogue(dialogue);
        
        setKnown(true);
      }
      else if(name.compareTo("Ken'nih")==0){
        // Ken'nih gets a dialogue alias and is marked known like the titled characters, but is
        // then set to zero health and deadened.
        Dialogue dialogue=new Dialogue((String)null);
        dialogue.setAlias("Ken'nih");
        setDialogue(dialogue);
        
        setKnown(true);
        
        setHealth(0,null);
        setDeadened(true);
        // Returning here skips the refill below, which would otherwise replace the zero health
        // just set. It also skips the initialize() call at the end of this constructor.
        return;
      }
    //other classes aren't handled specially
      
    //Set health to maximum
      setHealth(getMaxHealth(),null);
      
      // Health and energy are read from getMaxHealth() and getMaxEnergy() only after all the gear
      // above is placed, so the maxima used are those at that point. Classes with no branch above,
      // such as the Fighter or the Merchant, come straight here.
      setEnergy(getMaxEnergy());
    }
    
    // In this constructor initialize() runs for null names and for every class except Ken'nih, and
    // always after all other state is set.
    initialize();
  }
  
  /**
   * Copy constructor used by duplicate(). It hands p to the parent constructor, then runs
   * initialize() on the copy, as every other way of creating a Human does.
   */
  public Human(Human p){
    super(p);
    initialize();
  }
  
  /**
   * Restores a human from XML. No random level or appearance is drawn here; fromXMLNode applies
   * what the node holds before initialize() runs.
   */
  public Human(XMLNode node){
    super("human");
    fromXMLNode(node);
    initialize();
  }
  
  /**
   * Widens the inherited rule. If the parent already reports friendship, that answer stands;
   * otherwise two Humans are friends when both wear a face cover or both wear none. Two uncovered
   * humans are friendly, while a covered and an uncovered one, or any non-Human, fall through to
   * false.
   */
  @Override
  public boolean isFriendlyTowards(Creature c){
    if(super.isFriendlyTowards(c)){
      return true;
    }
    
    if(c!=null && c instanceof Human && isFaceCover()==c.isFaceCover()){
      return true;
    }
    
    return false;
  }
  
  /**
   * Checks run in a fixed order, and the first decisive one wins: parent hostility, then three
   * exemptions, then the face-cover rule. Order matters because a dog is not a Human and would
   * otherwise be caught by the final rule.
   */
  @Override
  public boolean isHostileTowards(Creature c){
    if(super.isHostileTowards(c)){
      return true;
    }
    
    if(c!=null){
      // Dogs are exempted before the non-Human rule below could mark them hostile.
      if(c.isInstanceOf("dog")){
        return false;
      }
      // Only a human whose isHostile() is true is hostile to the player. A human that is not
      // hostile leaves the player alone even when their face covers differ.
      if(c instanceof Player && !isHostile()){
        return false;
      }
      // Two creatures that are both friends of Singletons.player stay peaceful with each other,
      // again ahead of the face-cover test.
      if(isFriend(Singletons.player) && c.isFriend(Singletons.player)){
        return false;
      }
      // Every remaining non-Human is hostile, and a Human is hostile only when exactly one of the
      // two wears a face cover. For example, a covered human facing an uncovered one that passed
      // all the exemptions returns true. A null c skips the whole block and gets false.
      if(!(c instanceof Human) || isFaceCover()!=c.isFaceCover()){
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Returns true for any human holding merchandise, for Guards and Sentries once the player's
   * isFinalPhaseOne() is true, and always for the Sorcerer, Sorceress, Henchman and Cultist; every
   * other case returns false.
   */
  @Override
  public boolean isSentry(){
    String name=getName();
    
    // The merchandise test comes first, so a merchant counts as a sentry whatever its name, even
    // when the name is null.
    if(getMerchandise()!=null){
      return true;
    }
    
    // name is tested for null before any comparison. Because && short-circuits, Singletons.player
    // is read only when the name is Guard or Sentry, so only those two names need the global
    // player set.
    if(name!=null && (
      (name.compareTo("Guard")==0 && Singletons.player.isFinalPhaseOne()) ||
      (name.compareTo("Sentry")==0 && Singletons.player.isFinalPhaseOne()) ||
      name.compareTo("Sorcerer")==0 ||
      name.compareTo("Sorceress")==0 ||
      name.compareTo("Henchman")==0 ||
      name.compareTo("Cultist")==0
    )){
      return true;
    }
    
    return false;
  }
  
  /**
   * Compares getName() with the nine titled names, the same strings set as dialogue aliases in the
   * named constructor. Plain class names such as Altren do not match, and Blackhand and Ken'nih
   * are not in the list. getName() must not return null here, because compareTo is called on it
   * directly.
   */
  public boolean isUniqueCharacter(){
    String name=getName();
    
    if(
      name.compareTo("Prince Altren")==0 ||
      name.compareTo("Master Gifin-Gif")==0 ||
      name.compareTo("Beartamer Gareth")==0 ||
      name.compareTo("Ice Queen Altara")==0 ||
      name.compareTo("Archmage Gyffendal")==0 ||
      name.compareTo("Ryan the Trickster")==0 ||
      name.compareTo("Swordmaster Logar")==0 ||
      name.compareTo("Ranger Satyr'Dae")==0 ||
      name.compareTo("Dawid the Paladin")==0
    ){
      return true;
    }
    
    return false;
  }
  
  /**
   * Returns a new Human through the copy constructor, so the copy runs initialize() as well.
   */
  @Override
  public Creature duplicate(){
    return new Human(this);
  }
  
  /**
   * These four overrides each forward to the inherited overload with the argument 1, the same
   * argument in all four.
   */
  @Override
  public int getKillExperience(){
    return getKillExperience(1);
  }
  @Override
  public int getBaseAbilityScore(){
    return getBaseAbilityScore(1);
  }
  @Override
  public String getTilesetImagePath(){
    return getTilesetImagePath(1);
  }
  @Override
  public String getMoveSoundPath(){
    return getMoveSoundPath(1);
  }
  
  /**
   * 90 male names in alphabetical groups of four. getRandomName indexes this array by its length,
   * so entries can be added or removed without other changes.
   */
  private static final String[] MALE_NAMES={
    "Abner","Aiden","Amos","Arthur",
    "Baldwin","Bernard","Brian","Byron",
    "Caleb","Cedric","Corwin","Cyril",
    "Damon","Declan","Dorian","Duncan",
    "Edmund","Egbert","Elijah","Ethan",
    "Falkner","Fergus","Ferris","Francis",
    "Gabriel","Gideon","Gilbert","Giles",
    "Harold","Herbert","Horatio","Hubert",
    "Igor","Irvin","Isaac","Ivar",
    "Jacob","Jerome","Joseph","Joshua",
    "Kendall","Kenneth","Kiefer","Konrad",
    "Lambert","Leonard","Lucas","Lyndon",
    "Magnus","Marcus","Milburn","Morgan",
    "Nathan","Nigel","Norman","Norris",
    "Oliver","Orson","Otis","Owen",
    "Percival","Patrick","Philbert","Philip",
    "Quimby","Quentin","Quinn","Randolph",
    "Reginald","Richard","Rupert","Samuel",
    "Shamus","Sigmund","Stewart","Thomas",
    "Titus","Tobias","Tristan","Udolf",
    "Uriah","Vaughan","Vernon","Victor",
    "Vincent","Walter","Warren","Wesley",
    "Wilbur","Zachary"
  };
  
  /**
   * 90 female names. The comma after the last entry is allowed in a Java array initialiser and
   * adds no empty element.
   */
  private static final String[] FEMALE_NAMES={
    "Agnes","Anita","Astrid","Audrey",
    "Bella","Bianca","Brenda","Brooke",
    "Caitlin","Caroline","Catherine","Cynthia",
    "Daphne","Deborah","Deirdre","Drucilla",
    "Edith","Eileen","Eleanor","Evelyn",
    "Fawn","Faye","Fiona","Frida",
    "Gabrielle","Genevieve","Guinevere","Gwendolyn",
    "Hayley","Hannah","Harriet","Heather",
    "Imogen","Ingrid","Irene","Iris",
    "Joanna","Judith","Juliet","Justine",
    "Kathleen","Katrina","Kayleigh","Kirsten",
    "Leah","Lilith","Lindsay","Lucia",
    "Magda","Marian","Miriam","Moira",
    "Nadia","Natalie","Nicole","Nora",
    "Octavia","Odette","Olivia","Ophelia",
    "Phoebe","Phyllis","Primrose","Prudence",
    "Rachel","Renee","Rose","Ruth",
    "Sabrina","Sharon","Sheila","Sybil",
    "Tanya","Tara","Teresa","Trixie",
    "Ulrica","Ursula","Valerie","Veronica",
    "Victoria","Vivian","Willow","Winifred",
    "Winona","Wynne","Xenia","Yvette",
    "Yvonne","Zelene",
  };
  
  /**
   * Picks a uniformly random entry. Math.random() is below 1, so (int)(random × 90) runs from 0 to
   * 89 and stays inside the array; for example, 0.5 gives index 45, which is Leonard in MALE_NAMES
   * and Lilith in FEMALE_NAMES. The female flag only chooses which array is used.
   */
  public static final String getRandomName(boolean female){
    if(female){
      return FEMALE_NAMES[(int)(Math.random()*FEMALE_NAMES.length)];
    }
    return MALE_NAMES[(int)(Math.random()*MALE_NAMES.length)];
  }
}
