/*
 * Builds the XML class list for undead creature variants and defines an Undead creature that takes
 * its stats from that list. createUndeadList returns the tree that Singletons.readData yields for
 * data/undeads.xml; when there is none, it builds one class node per variant and writes the tree
 * to that path. Most constructors call super("undead"), roll a level and appearance, apply a class
 * from CREATURE_LISTS[3] through initEverything, and then call initialize(). The copy and XML
 * constructors skip the rolls. The attitude overrides add to the superclass checks so that undead
 * side with each other and with creatures tagged bat, wolf or wraith, and dead undead are named as
 * bones or a skull.
 */
package libs.epixx.rogue.creatures;

import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.util.ArrayUtils;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Represents an undead creature (ghost, skeleton, etc.) attitude, stats, etc.
 */
public class Undead extends Creature
{
	//XML creature list creation (if creature list does not exist)
	public static XMLTree createUndeadList()
	{
		// A tree read from the file always wins. None of the class definitions below are applied
		// then, so edits to them have no effect while a readable data/undeads.xml exists.
		XMLTree list = Singletons.readData("data/undeads.xml");
		// On a miss, the build starts from a root element holding the list name and a
		// probabilities attribute. Each class is appended as a child in source order, so the
		// written file keeps the order of the blocks below.
		if (list != null) return list;//Already exists! Return it.
		else list = new XMLTree("<list name=\"Undead list\" probabilities=\"3,7,13\"/>");
		//Warrior (sword/axe or mace/none)
		list.getRoot().addChild(new XMLNode("class"));
		// Calling getLastChild right after addChild fetches the node just appended. Every block
		// below uses the same add-then-fetch pattern, so each class's attributes land on its own
		// new child.
		XMLNode warrior = list.getRoot().getLastChild();
		// The Human-converting constructor asks for this class by this exact name string for
		// humans that are neither unique nor ranged. Renaming it here means changing that
		// constructor as well.
		warrior.addAttribute("name", "Undead warrior");
		warrior.addAttribute("type", "Melee,Medium,Humanoid,Undead,Hostile");
		warrior.addAttribute("rolls", "1,2,3");
		warrior.addAttribute("female", "1,2");
		warrior.addAttribute("lightrd", "2");
		// The eight levelN attributes take the eight rows of the ability table in order: row 0
		// goes to level1, row 1 to level2, and rows 2 to 7 to level5, 8, 11, 14, 17 and 20. Each
		// row is serialised by ArrayUtils.arrayToString with ',' as the separator, so reordering
		// the rows or attributes shifts which stats a level gets.
		warrior.addAttribute("level1", ArrayUtils.arrayToString(MELEE_ABILITIES[0], ','));
		warrior.addAttribute("level2", ArrayUtils.arrayToString(MELEE_ABILITIES[1], ','));
		warrior.addAttribute("level5", ArrayUtils.arrayToString(MELEE_ABILITIES[2], ','));
		warrior.addAttribute("level8", ArrayUtils.arrayToString(MELEE_ABILITIES[3], ','));
		warrior.addAttribute("level11", ArrayUtils.arrayToString(MELEE_ABILITIES[4], ','));
		warrior.addAttribute("level14", ArrayUtils.arrayToString(MELEE_ABILITIES[5], ','));
		warrior.addAttribute("level17", ArrayUtils.arrayToString(MELEE_ABILITIES[6], ','));
		warrior.addAttribute("level20", ArrayUtils.arrayToString(MELEE_ABILITIES[7], ','));
		// Talent and spell names are looked up from their numeric keys when the list is built, so
		// the file stores names rather than keys. A later change in Talents or Spells does not
		// reach a file that was already written.
		warrior.addAttribute("talent1", Talents.getName(4194304));
		warrior.addAttribute("talent2", Talents.getName(32));
		warrior.addAttribute("talent3", Talents.getName(128));
		warrior.addAttribute("tileset", "creatures/undeads.png");
		// Equipment slots carry a suffix of 1 to 6, '+' or '*'. The warrior gives main-hand
		// entries for all of 1 to 6, but off-hand only for 4 to 6 and helmet and armour only for 3
		// to 6 plus '+'. Those suffixes are read by whatever consumes the list.
		warrior.addAttribute("pri_mh1", "Axe");
		warrior.addAttribute("pri_mh2", "Axe");
		warrior.addAttribute("pri_mh3", "Mace");
		warrior.addAttribute("pri_mh4", "Mace");
		warrior.addAttribute("pri_mh5", "Sword");
		warrior.addAttribute("pri_mh6", "Sword");
		warrior.addAttribute("pri_oh4", "Buckler");
		warrior.addAttribute("pri_oh5", "Buckler");
		warrior.addAttribute("pri_oh6", "Target");
		warrior.addAttribute("helmet3", "Leather Cap");
		warrior.addAttribute("helmet4", "Leather Cap");
		warrior.addAttribute("helmet5", "Studded Cap");
		warrior.addAttribute("helmet6", "Leather Helm");
		warrior.addAttribute("helmet+", "Studded Helm");
		warrior.addAttribute("armour3", "Padded Armour");
		warrior.addAttribute("armour4", "Padded Armour");
		warrior.addAttribute("armour5", "Leather Armour");
		warrior.addAttribute("armour6", "Leather Armour");
		warrior.addAttribute("armour+", "Studded Armour");
		// Loot entries are kept as plain strings such as "2D6,12" or "D6,6", and coins holds a
		// bare dice expression. Nothing here parses them, so a malformed value only shows up where
		// the list is read.
		warrior.addAttribute("amulet", "2D6,12");
		warrior.addAttribute("ring_1", "2D6,12");
		warrior.addAttribute("ring_2", "2D6,12");
		warrior.addAttribute("scroll", "D6,6");
		warrior.addAttribute("potion", "D6,6");
		warrior.addAttribute("coins", "2D6");
		warrior.addAttribute("epixx", "2D6,12");
		// Kill experience rises across the ordinary classes: 10 for the warrior, 12 for the archer
		// and the mage, and 15 for the captain and every ghost entry.
		warrior.addAttribute("killexp", "10");
		//Ranged (bow or crossbow)
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode ranged = list.getRoot().getLastChild();
		// The Human-converting constructor selects this name for ranged humans that are not also
		// casters, so it must stay in step with that constructor.
		ranged.addAttribute("name", "Undead archer");
		ranged.addAttribute("type", "Ranged,Medium,Humanoid,Undead,Hostile");
		// The rolls lists of the three rolled classes do not overlap: the warrior has 1,2,3, the
		// archer 4,5 and the mage 6. Together they cover 1 to 6 exactly once, while the captain
		// and the ghosts carry no rolls attribute.
		ranged.addAttribute("rolls", "4,5");
		ranged.addAttribute("female", "1,2");
		ranged.addAttribute("lightrd", "2");
		// The archer uses RANGED_ABILITIES, so its levels grow in different ability columns from
		// the warrior's, while the two lists of level keys stay identical.
		ranged.addAttribute("level1", ArrayUtils.arrayToString(RANGED_ABILITIES[0], ','));
		ranged.addAttribute("level2", ArrayUtils.arrayToString(RANGED_ABILITIES[1], ','));
		ranged.addAttribute("level5", ArrayUtils.arrayToString(RANGED_ABILITIES[2], ','));
		ranged.addAttribute("level8", ArrayUtils.arrayToString(RANGED_ABILITIES[3], ','));
		ranged.addAttribute("level11", ArrayUtils.arrayToString(RANGED_ABILITIES[4], ','));
		ranged.addAttribute("level14", ArrayUtils.arrayToString(RANGED_ABILITIES[5], ','));
		ranged.addAttribute("level17", ArrayUtils.arrayToString(RANGED_ABILITIES[6], ','));
		ranged.addAttribute("level20", ArrayUtils.arrayToString(RANGED_ABILITIES[7], ','));
		ranged.addAttribute("talent1", Talents.getName(4194304));
		ranged.addAttribute("talent2", Talents.getName(8));
		ranged.addAttribute("talent3", Talents.getName(1));
		ranged.addAttribute("tileset", "creatures/undeads.png");
		ranged.addAttribute("pri_mh1", "Crossbow");
		ranged.addAttribute("pri_mh2", "Crossbow");
		ranged.addAttribute("pri_mh3", "Bow");
		ranged.addAttribute("pri_mh4", "Bow");
		ranged.addAttribute("pri_mh5", "Bow");
		ranged.addAttribute("pri_mh6", "Recurve");
		// The archer is the only class given a secondary main-hand entry, a dagger under the '*'
		// suffix, next to its crossbow, bow or recurve.
		ranged.addAttribute("sec_mh*", "Dagger");
		ranged.addAttribute("helmet3", "Leather Cap");
		ranged.addAttribute("helmet4", "Leather Cap");
		ranged.addAttribute("helmet5", "Studded Cap");
		ranged.addAttribute("helmet6", "Leather Helm");
		ranged.addAttribute("helmet+", "Studded Helm");
		ranged.addAttribute("armour3", "Padded Armour");
		ranged.addAttribute("armour4", "Padded Armour");
		ranged.addAttribute("armour5", "Leather Armour");
		ranged.addAttribute("armour6", "Leather Armour");
		ranged.addAttribute("armour+", "Studded Armour");
		ranged.addAttribute("amulet", "2D6,12");
		ranged.addAttribute("ring_1", "2D6,12");
		ranged.addAttribute("ring_2", "2D6,12");
		// Arrows appear only on the archer, using the same "D6,6" form as its scroll and potion
		// entries.
		ranged.addAttribute("arrows", "D6,6");
		ranged.addAttribute("scroll", "D6,6");
		ranged.addAttribute("potion", "D6,6");
		ranged.addAttribute("coins", "2D6");
		ranged.addAttribute("epixx", "2D6,12");
		ranged.addAttribute("killexp", "12");
		//Caster (staff)
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode caster = list.getRoot().getLastChild();
		// The Human-converting constructor picks this name for humans that are both caster and
		// ranged, checked before the ranged-only case.
		caster.addAttribute("name", "Undead mage");
		// Of the rolled classes, only the mage adds Caster and Cloaked to the tags that the
		// warrior and archer share.
		caster.addAttribute("type", "Caster,Ranged,Medium,Humanoid,Undead,Hostile,Cloaked");
		caster.addAttribute("rolls", "6");
		caster.addAttribute("female", "1,2");
		caster.addAttribute("lightrd", "2");
		// The mage and every ghost entry draw their level rows from CASTER_ABILITIES. A change to
		// that table therefore affects all of those classes at once.
		caster.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		caster.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		caster.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		caster.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		caster.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		caster.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		caster.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		caster.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		// The mage is the first class to use a talent0 key and spell keys. spell0 and spell2 use
		// the same keys as the ghost entries, and spell1 uses a different key.
		caster.addAttribute("talent0", Talents.getName(4096));
		caster.addAttribute("talent1", Talents.getName(65536));
		caster.addAttribute("talent2", Talents.getName(2097152));
		caster.addAttribute("talent3", Talents.getName(4194304));
		caster.addAttribute("spell0", Spells.getName(16384));
		caster.addAttribute("spell1", Spells.getName(33554432));
		caster.addAttribute("spell2", Spells.getName(2097152));
		caster.addAttribute("tileset", "creatures/undeads.png");
		// A single '*' entry stands for the staff in every main-hand slot. The mage's helmet and
		// armour stop at suffix 6, with no '+' entry.
		caster.addAttribute("pri_mh*", "Staff");
		caster.addAttribute("helmet3", "Leather Cap");
		caster.addAttribute("helmet4", "Leather Cap");
		caster.addAttribute("helmet5", "Leather Helm");
		caster.addAttribute("helmet6", "Studded Cap");
		caster.addAttribute("armour3", "Padded Armour");
		caster.addAttribute("armour4", "Padded Armour");
		caster.addAttribute("armour5", "Leather Armour");
		caster.addAttribute("armour6", "Leather Armour");
		caster.addAttribute("amulet", "2D6,12");
		caster.addAttribute("ring_1", "2D6,12");
		caster.addAttribute("ring_2", "2D6,12");
		caster.addAttribute("scroll", "D6,6");
		caster.addAttribute("potion", "D6,6");
		// Wand and tome entries appear only on the mage, both as "2D6,11".
		caster.addAttribute("wand", "2D6,11");
		caster.addAttribute("tome", "2D6,11");
		caster.addAttribute("coins", "2D6");
		caster.addAttribute("epixx", "2D6,12");
		caster.addAttribute("killexp", "12");
		//Captain (prestigious warrior)
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode captain = list.getRoot().getLastChild();
		// The captain repeats the warrior's tags and melee table but has no rolls attribute, five
		// talents instead of three, and fixed '*' gear for off-hand, helmet and armour.
		captain.addAttribute("name", "Undead captain");
		captain.addAttribute("type", "Melee,Medium,Humanoid,Undead,Hostile");
		captain.addAttribute("female", "1,2");
		captain.addAttribute("lightrd", "2");
		captain.addAttribute("level1", ArrayUtils.arrayToString(MELEE_ABILITIES[0], ','));
		captain.addAttribute("level2", ArrayUtils.arrayToString(MELEE_ABILITIES[1], ','));
		captain.addAttribute("level5", ArrayUtils.arrayToString(MELEE_ABILITIES[2], ','));
		captain.addAttribute("level8", ArrayUtils.arrayToString(MELEE_ABILITIES[3], ','));
		captain.addAttribute("level11", ArrayUtils.arrayToString(MELEE_ABILITIES[4], ','));
		captain.addAttribute("level14", ArrayUtils.arrayToString(MELEE_ABILITIES[5], ','));
		captain.addAttribute("level17", ArrayUtils.arrayToString(MELEE_ABILITIES[6], ','));
		captain.addAttribute("level20", ArrayUtils.arrayToString(MELEE_ABILITIES[7], ','));
		captain.addAttribute("talent1", Talents.getName(4194304));
		captain.addAttribute("talent2", Talents.getName(524288));
		captain.addAttribute("talent3", Talents.getName(1024));
		captain.addAttribute("talent4", Talents.getName(128));
		captain.addAttribute("talent5", Talents.getName(256));
		captain.addAttribute("tileset", "creatures/undeads.png");
		captain.addAttribute("pri_mh1", "Axe");
		captain.addAttribute("pri_mh2", "Axe");
		captain.addAttribute("pri_mh3", "Mace");
		captain.addAttribute("pri_mh4", "Mace");
		captain.addAttribute("pri_mh5", "Sword");
		captain.addAttribute("pri_mh6", "Sword");
		captain.addAttribute("pri_oh*", "Target");
		captain.addAttribute("helmet*", "Chain Helm");
		captain.addAttribute("armour*", "Chain Armour");
		// The captain's jewellery, food and epixx strings use smaller second numbers (10 and 7)
		// than the ordinary classes' 12, and its coins use 5D6 instead of 2D6.
		captain.addAttribute("amulet", "2D6,10");
		captain.addAttribute("ring_1", "2D6,10");
		captain.addAttribute("ring_2", "2D6,10");
		captain.addAttribute("foods", "2D6,10");
		captain.addAttribute("coins", "5D6");
		captain.addAttribute("epixx", "2D6,7");
		captain.addAttribute("killexp", "15");
		//Uniques
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode unique = list.getRoot().getLastChild();
		// The Human-converting constructor looks up this exact name for unique humans, so it has
		// to match that string.
		unique.addAttribute("name", "Ghost");
		// Ghost entries drop Humanoid and add Ethereal. They also use their own tileset and have
		// no female, rolls or armour attributes.
		unique.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		unique.addAttribute("lightrd", "2");
		unique.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		unique.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		unique.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		unique.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		unique.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		unique.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		unique.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		unique.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		unique.addAttribute("talent0", Talents.getName(65536));
		unique.addAttribute("talent1", Talents.getName(4194304));
		unique.addAttribute("talent2", Talents.getName(131072));
		unique.addAttribute("spell0", Spells.getName(16384));
		unique.addAttribute("spell1", Spells.getName(67108864));
		unique.addAttribute("spell2", Spells.getName(2097152));
		unique.addAttribute("tileset", "creatures/ghost.png");
		// The weapon name comes from Weapon.GHOSTLY_TOUCH.getName() at build time, so it follows
		// that constant's name as it was when the file was written.
		unique.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		unique.addAttribute("coins", "5D6");
		// Only ghost entries carry souls, and their epixx is the fixed string "1" instead of a
		// dice expression.
		unique.addAttribute("souls", "D3");
		unique.addAttribute("epixx", "1");
		unique.addAttribute("killexp", "15");
		//Personalities
		//Arnold
		list.getRoot().addChild(new XMLNode("class"));
		// The named ghost blocks from here on copy the generic Ghost entry attribute for
		// attribute, apart from name. The nine names must match the names tested in the alias
		// constructor, or those ghosts lose their dialogue, known flag and starting effect.
		XMLNode arnold = list.getRoot().getLastChild();
		arnold.addAttribute("name", "Arnold");
		arnold.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		arnold.addAttribute("lightrd", "2");
		arnold.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		arnold.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		arnold.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		arnold.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		arnold.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		arnold.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		arnold.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		arnold.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		arnold.addAttribute("talent0", Talents.getName(65536));
		arnold.addAttribute("talent1", Talents.getName(4194304));
		arnold.addAttribute("talent2", Talents.getName(131072));
		arnold.addAttribute("spell0", Spells.getName(16384));
		arnold.addAttribute("spell1", Spells.getName(67108864));
		arnold.addAttribute("spell2", Spells.getName(2097152));
		arnold.addAttribute("tileset", "creatures/ghost.png");
		arnold.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		arnold.addAttribute("coins", "5D6");
		arnold.addAttribute("souls", "D3");
		arnold.addAttribute("epixx", "1");
		arnold.addAttribute("killexp", "15");
		//Bruce
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode bruce = list.getRoot().getLastChild();
		bruce.addAttribute("name", "Bruce");
		bruce.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		bruce.addAttribute("lightrd", "2");
		bruce.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		bruce.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		bruce.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		bruce.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		bruce.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		bruce.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		bruce.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		bruce.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		bruce.addAttribute("talent0", Talents.getName(65536));
		bruce.addAttribute("talent1", Talents.getName(4194304));
		bruce.addAttribute("talent2", Talents.getName(131072));
		bruce.addAttribute("spell0", Spells.getName(16384));
		bruce.addAttribute("spell1", Spells.getName(67108864));
		bruce.addAttribute("spell2", Spells.getName(2097152));
		bruce.addAttribute("tileset", "creatures/ghost.png");
		bruce.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		bruce.addAttribute("coins", "5D6");
		bruce.addAttribute("souls", "D3");
		bruce.addAttribute("epixx", "1");
		bruce.addAttribute("killexp", "15");
		//Dolph
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode dolph = list.getRoot().getLastChild();
		dolph.addAttribute("name", "Dolph");
		dolph.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		dolph.addAttribute("lightrd", "2");
		dolph.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		dolph.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		dolph.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		dolph.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		dolph.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		dolph.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		dolph.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		dolph.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		dolph.addAttribute("talent0", Talents.getName(65536));
		dolph.addAttribute("talent1", Talents.getName(4194304));
		dolph.addAttribute("talent2", Talents.getName(131072));
		dolph.addAttribute("spell0", Spells.getName(16384));
		dolph.addAttribute("spell1", Spells.getName(67108864));
		dolph.addAttribute("spell2", Spells.getName(2097152));
		dolph.addAttribute("tileset", "creatures/ghost.png");
		dolph.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		dolph.addAttribute("coins", "5D6");
		dolph.addAttribute("souls", "D3");
		dolph.addAttribute("epixx", "1");
		dolph.addAttribute("killexp", "15");
		//Jason
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode jason = list.getRoot().getLastChild();
		jason.addAttribute("name", "Jason");
		jason.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		jason.addAttribute("lightrd", "2");
		jason.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		jason.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		jason.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		jason.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		jason.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		jason.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		jason.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		jason.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		jason.addAttribute("talent0", Talents.getName(65536));
		jason.addAttribute("talent1", Talents.getName(4194304));
		jason.addAttribute("talent2", Talents.getName(131072));
		jason.addAttribute("spell0", Spells.getName(16384));
		jason.addAttribute("spell1", Spells.getName(67108864));
		jason.addAttribute("spell2", Spells.getName(2097152));
		jason.addAttribute("tileset", "creatures/ghost.png");
		jason.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		jason.addAttribute("coins", "5D6");
		jason.addAttribute("souls", "D3");
		jason.addAttribute("epixx", "1");
		jason.addAttribute("killexp", "15");
		//Jeanne
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode jeanne = list.getRoot().getLastChild();
		jeanne.addAttribute("name", "Jeanne");
		jeanne.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		// This entry and one later named ghost are the only ghosts with a female attribute. It
		// lists all of 1 to 6, where the ordinary classes list only 1,2.
		jeanne.addAttribute("female", "1,2,3,4,5,6");
		jeanne.addAttribute("lightrd", "2");
		jeanne.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		jeanne.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		jeanne.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		jeanne.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		jeanne.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		jeanne.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		jeanne.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		jeanne.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		jeanne.addAttribute("talent0", Talents.getName(65536));
		jeanne.addAttribute("talent1", Talents.getName(4194304));
		jeanne.addAttribute("talent2", Talents.getName(131072));
		jeanne.addAttribute("spell0", Spells.getName(16384));
		jeanne.addAttribute("spell1", Spells.getName(67108864));
		jeanne.addAttribute("spell2", Spells.getName(2097152));
		jeanne.addAttribute("tileset", "creatures/ghost.png");
		jeanne.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		jeanne.addAttribute("coins", "5D6");
		jeanne.addAttribute("souls", "D3");
		jeanne.addAttribute("epixx", "1");
		jeanne.addAttribute("killexp", "15");
		//Lyman
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode lyman = list.getRoot().getLastChild();
		lyman.addAttribute("name", "Lyman");
		lyman.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		lyman.addAttribute("lightrd", "2");
		lyman.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		lyman.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		lyman.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		lyman.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		lyman.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		lyman.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		lyman.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		lyman.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		lyman.addAttribute("talent0", Talents.getName(65536));
		lyman.addAttribute("talent1", Talents.getName(4194304));
		lyman.addAttribute("talent2", Talents.getName(131072));
		lyman.addAttribute("spell0", Spells.getName(16384));
		lyman.addAttribute("spell1", Spells.getName(67108864));
		lyman.addAttribute("spell2", Spells.getName(2097152));
		lyman.addAttribute("tileset", "creatures/ghost.png");
		lyman.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		lyman.addAttribute("coins", "5D6");
		lyman.addAttribute("souls", "D3");
		lyman.addAttribute("epixx", "1");
		lyman.addAttribute("killexp", "15");
		//Norris
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode norris = list.getRoot().getLastChild();
		norris.addAttribute("name", "Norris");
		norris.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		norris.addAttribute("lightrd", "2");
		norris.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		norris.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		norris.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		norris.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		norris.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		norris.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		norris.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		norris.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		norris.addAttribute("talent0", Talents.getName(65536));
		norris.addAttribute("talent1", Talents.getName(4194304));
		norris.addAttribute("talent2", Talents.getName(131072));
		norris.addAttribute("spell0", Spells.getName(16384));
		norris.addAttribute("spell1", Spells.getName(67108864));
		norris.addAttribute("spell2", Spells.getName(2097152));
		norris.addAttribute("tileset", "creatures/ghost.png");
		norris.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		norris.addAttribute("coins", "5D6");
		norris.addAttribute("souls", "D3");
		norris.addAttribute("epixx", "1");
		norris.addAttribute("killexp", "15");
		//Randy
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode randy = list.getRoot().getLastChild();
		randy.addAttribute("name", "Randy");
		randy.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		randy.addAttribute("lightrd", "2");
		randy.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		randy.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		randy.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		randy.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		randy.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		randy.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		randy.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		randy.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		randy.addAttribute("talent0", Talents.getName(65536));
		randy.addAttribute("talent1", Talents.getName(4194304));
		randy.addAttribute("talent2", Talents.getName(131072));
		randy.addAttribute("spell0", Spells.getName(16384));
		randy.addAttribute("spell1", Spells.getName(67108864));
		randy.addAttribute("spell2", Spells.getName(2097152));
		randy.addAttribute("tileset", "creatures/ghost.png");
		randy.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		randy.addAttribute("coins", "5D6");
		randy.addAttribute("souls", "D3");
		randy.addAttribute("epixx", "1");
		randy.addAttribute("killexp", "15");
		//Sylvie
		list.getRoot().addChild(new XMLNode("class"));
		XMLNode sylvie = list.getRoot().getLastChild();
		sylvie.addAttribute("name", "Sylvie");
		sylvie.addAttribute("type", "Caster,Ranged,Medium,Undead,Hostile,Ethereal");
		sylvie.addAttribute("female", "1,2,3,4,5,6");
		sylvie.addAttribute("lightrd", "2");
		sylvie.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		sylvie.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		sylvie.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		sylvie.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		sylvie.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		sylvie.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		sylvie.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		sylvie.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));
		sylvie.addAttribute("talent0", Talents.getName(65536));
		sylvie.addAttribute("talent1", Talents.getName(4194304));
		sylvie.addAttribute("talent2", Talents.getName(131072));
		sylvie.addAttribute("spell0", Spells.getName(16384));
		sylvie.addAttribute("spell1", Spells.getName(67108864));
		sylvie.addAttribute("spell2", Spells.getName(2097152));
		sylvie.addAttribute("tileset", "creatures/ghost.png");
		sylvie.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
		sylvie.addAttribute("coins", "5D6");
		sylvie.addAttribute("souls", "D3");
		sylvie.addAttribute("epixx", "1");
		sylvie.addAttribute("killexp", "15");
		//Finally, write our list
		Singletons.writeData("data/undeads.xml", list);
		return list;
	}
	
	//Abilities
	private static int[][] MELEE_ABILITIES =
	{
		{7, 7, 7, 7, 0, 1, 1, 3, 3, 3},//level1
		{7, 7, 8, 7, 0, 1, 1, 3, 3, 3},//level2
		{8, 7, 8, 7, 0, 2, 2, 5, 5, 5},//level5
		{8, 7, 9, 7, 0, 2, 2, 5, 5, 5},//level8
		{9, 7, 9, 7, 0, 2, 2, 5, 5, 5},//level11
		{9, 8, 9, 7, 1, 3, 3, 8, 8, 8},//level14
		{9, 8, 10, 7, 1, 3, 3, 8, 8, 8},//level17
		{10, 8, 10, 7, 1, 3, 3, 8, 8, 8}//level20
	};
	/**
	 * The three ability tables are static fields that are initialised when the class loads, so
	 * createUndeadList can read them even though they are declared after it. Each has eight rows
	 * of ten values, one row per level key. In every table the first four values add up to 28 at
	 * level 1 and rise by one per row to 35 at level 20. Melee grows columns 0 and 2 to 10, ranged
	 * grows columns 1 and 2, and caster grows columns 2 and 3.
	 */
	private static int[][] RANGED_ABILITIES =
	{
		{7, 7, 7, 7, 0, 1, 1, 3, 3, 3},//level1
		{7, 7, 8, 7, 0, 1, 1, 3, 3, 3},//level2
		{7, 8, 8, 7, 0, 2, 2, 5, 5, 5},//level5
		{7, 8, 9, 7, 0, 2, 2, 5, 5, 5},//level8
		{7, 9, 9, 7, 0, 2, 2, 5, 5, 5},//level11
		{8, 9, 9, 7, 1, 3, 3, 8, 8, 8},//level14
		{8, 9, 10, 7, 1, 3, 3, 8, 8, 8},//level17
		{8, 10, 10, 7, 1, 3, 3, 8, 8, 8}//level20
	};
	/**
	 * Columns 4 to 9 are the same in all three tables: 0,1,1,3,3,3 up to level 2, 0,2,2,5,5,5 for
	 * levels 5 to 11, and 1,3,3,8,8,8 from level 14. Only columns 0 to 3 tell the builds apart.
	 */
	private static int[][] CASTER_ABILITIES =
	{
		{7, 7, 7, 7, 0, 1, 1, 3, 3, 3},//level1
		{7, 7, 7, 8, 0, 1, 1, 3, 3, 3},//level2
		{7, 7, 8, 8, 0, 2, 2, 5, 5, 5},//level5
		{7, 7, 8, 9, 0, 2, 2, 5, 5, 5},//level8
		{7, 7, 9, 9, 0, 2, 2, 5, 5, 5},//level11
		{7, 8, 9, 9, 1, 3, 3, 8, 8, 8},//level14
		{7, 8, 10, 9, 1, 3, 3, 8, 8, 8},//level17
		{7, 8, 10, 10, 1, 3, 3, 8, 8, 8}//level20
	};
	
	/**
	 * Undead constructor (does nothing else)
	 */
	public Undead()
	{
		// super("undead") runs first, as Java requires, and every setter after it works on the
		// state that the Creature constructor has set up.
		super("undead");
		setName("Undead");
		setRandomLevel();
		// The appearance values are uniform because Math.random() lies in [0,1) and the cast
		// truncates. Base colour and hair style fall in 0 to 7 and hair colour in 0 to 3; for
		// example, 0.99 * 8 = 7.92 gives 7.
		setBaseColor((int)(Math.random() * 8));
		setHairStyle((int)(Math.random() * 8));
		setHairColor((int)(Math.random() * 4));
		// No alias is passed, so initEverything alone decides which class of the list applies.
		// Index 3 is the same index that the accessor overrides below pass to the superclass.
		initEverything(CREATURE_LISTS[3].getData());
		initialize();//Dont forget!
	}
	
	/**
	 * Second undead constructor (does nothing else)
	 * @param alias - The class name for this undead
	 */
	public Undead(String alias)
	{
		super("undead");
		setName("Undead");
		setRandomLevel();
		setBaseColor((int)(Math.random() * 8));
		setHairStyle((int)(Math.random() * 8));
		setHairColor((int)(Math.random() * 4));
		// The alias is handed to initEverything unchanged, and that happens before the null test
		// below.
		initEverything(CREATURE_LISTS[3].getData(), alias);
		initialize();//Dont forget!
		//Check for ghosts
		if (alias != null &&
		(alias.compareTo("Arnold") == 0 || alias.compareTo("Bruce") == 0 || alias.compareTo("Dolph") == 0
		|| alias.compareTo("Jason") == 0 || alias.compareTo("Jeanne") == 0 || alias.compareTo("Lyman") == 0
		|| alias.compareTo("Norris") == 0 || alias.compareTo("Randy") == 0 || alias.compareTo("Sylvie") == 0))
		{
			//Add an empty dialogue carrying the ghost's alias
			Dialogue dialogue = new Dialogue((String)null);
			// Each test is an exact, case-sensitive compareTo match. A rolled class name, "Ghost"
			// or any other alias skips this block. The dialogue alias is "Ghost of " followed by
			// the matched name, so an alias N becomes "Ghost of N".
			if (alias.compareTo("Arnold") == 0) dialogue.setAlias("Ghost of Arnold");
			else if (alias.compareTo("Bruce") == 0) dialogue.setAlias("Ghost of Bruce");
			else if (alias.compareTo("Dolph") == 0) dialogue.setAlias("Ghost of Dolph");
			else if (alias.compareTo("Jason") == 0) dialogue.setAlias("Ghost of Jason");
			else if (alias.compareTo("Jeanne") == 0) dialogue.setAlias("Ghost of Jeanne");
			else if (alias.compareTo("Lyman") == 0) dialogue.setAlias("Ghost of Lyman");
			else if (alias.compareTo("Norris") == 0) dialogue.setAlias("Ghost of Norris");
			else if (alias.compareTo("Randy") == 0) dialogue.setAlias("Ghost of Randy");
			else if (alias.compareTo("Sylvie") == 0) dialogue.setAlias("Ghost of Sylvie");
			// The dialogue, the known flag and the magic effect are applied after initialize() has
			// run. Of the three string constructors, only this one sets them.
			setDialogue(dialogue);
			setKnown(true);//Already known
			//Start with a long-lasting magic effect
			getEffects().addMagicEffect(9, 6000, 4, null);
		}
	}
	
	/**
	 * Third constructor: Converts the given human to undead
	 * @param human - the human we want to turn into an undead
	 */
	public Undead(Human human)
	{
		super("undead");
		setName("Undead");
		setRandomLevel();
		setBaseColor((int)(Math.random() * 8));
		setHairStyle((int)(Math.random() * 8));
		setHairColor((int)(Math.random() * 4));
		// The human must be non-null because it is dereferenced here. The class names passed below
		// must match the name attributes written by createUndeadList.
		if (human.isUniqueCharacter())//Unique characters become ghosts
		{
			initEverything(CREATURE_LISTS[3].getData(), "Ghost");
		}
		else//Other humans: pick an undead class matching their combat style
		{
			// The order of the tests matters. A human that is both caster and ranged becomes a
			// mage, a ranged-only human becomes an archer, and anyone else becomes a warrior,
			// including a caster that is not ranged.
			if (human.isCaster() && human.isRanged()) initEverything(CREATURE_LISTS[3].getData(), "Undead mage");
			else if (human.isRanged()) initEverything(CREATURE_LISTS[3].getData(), "Undead archer");
			else initEverything(CREATURE_LISTS[3].getData(), "Undead warrior");
		}
		// Among the constructors here, only this one calls setAllItemsStatic. It runs after
		// initEverything and before initialize().
		setAllItemsStatic();
		initialize();//Dont forget!
	}
	
	/**
	 * Copy constructor
	 * @param undead - The creature to copy data from
	 */
	public Undead(Undead undead)
	{
		// No level or appearance is rolled here. Every value comes from super(undead), and
		// initialize() still runs afterwards.
		super(undead);
		initialize();//Dont forget!
	}
	
	/**
	 * Constructor from an XMLNode
	 * @param root - the root of the XML tree we are trying to convert to a Undead
	 */
	public Undead(XMLNode root)
	{
		// The state is rebuilt from the XML node instead of being rolled randomly, so a loaded
		// undead keeps its saved level, looks and class.
		super("undead");
		fromXMLNode(root);
		initialize();//Dont forget!
	}
	
	/**
	 * Are you friendly towards the given creature?
	 * @param c - the other creature
	 * @return } true if you are friendly towards the given creature
	 * }		} false otherwise
	 */
	@Override
	public boolean isFriendlyTowards(Creature c)
	{
		// A superclass answer of true wins. Otherwise a null creature falls through to false,
		// while another Undead or a creature tagged bat, wolf or wraith counts as friendly.
		if (super.isFriendlyTowards(c)) return true;
		//Friendly towards undeads and their support creatures
		if (c != null && (c instanceof Undead || c.isInstanceOf("bat") || c.isInstanceOf("wolf") || c.isInstanceOf("wraith")))
			return true;
		return false;
	}
	
	/**
	 * Are you hostile towards the given creature?
	 * @param c - the other creature
	 * @return } true if you are hostile towards him
	 * }		} false otherwise
	 */
	@Override
	public boolean isHostileTowards(Creature c)
	{
		// A superclass hostility verdict overrides every exemption below. A dog, for example, is
		// still attacked if super says so.
		if (super.isHostileTowards(c)) return true;
		// The exemptions are tried in order: dogs, then the player when this undead is not
		// hostile, then creatures that share friendship with the player, then allied types.
		// Anything left, such as a non-friend human, is hostile.
		if (c != null)
		{
			//Not dogs
			if (c.isInstanceOf("dog")) return false;
			//Not player, unless we are hostile
			if (c instanceof Player && !isHostile()) return false;
			//Not our own friends
			if (isFriend(Singletons.player) && c.isFriend(Singletons.player)) return false;
			//Not undeads and other support creatures
			if (!(c instanceof Undead || c.isInstanceOf("bat") || c.isInstanceOf("wolf") || c.isInstanceOf("wraith"))) return true;
		}
		// The method reaches this line only when c is null or c is an Undead, bat, wolf or wraith
		// that passed the earlier checks.
		return false;
	}
	
	//Other methods
	
	/**
	 * Get the name of this undead, preceded by a "The " (or "the ")
	 * @param capitalized - Should "The" be capitalized? Or not?
	 * @return } The name of this creature AS IF preceded by "the" or "The"
	 * e.g, "The pile of bones", "the ghastly skull", etc.
	 */
	@Override
	public String getTheName(boolean capitalized)
	{
		// When dead, the creature's own name is ignored. Ghost instances become a skull and every
		// other undead a pile of bones, with capitalisation following the flag.
		if (isDead())
		{
			if (isInstanceOf("ghost"))
			{
				if (capitalized) return "The ghastly skull";
				else return "the ghastly skull";
			}
			else
			{
				if (capitalized) return "The pile of bones";
				else return "the pile of bones";
			}
		}
		else return super.getTheName(capitalized);
	}
	
	/**
	 * @param capitalized - Should "A" be Capitalized? Or not?
	 * @return } A prefixed name for this creature
	 */
	@Override
	public String getPrefixedName(boolean capitalized)
	{
		// The same dead-state split as getTheName, but with the indefinite article. Living undead
		// defer to the superclass.
		if (isDead())
		{
			if (isInstanceOf("ghost"))
			{
				if (capitalized) return "A ghastly skull";
				else return "a ghastly skull";
			}
			else
			{
				if (capitalized) return "A pile of bones";
				else return "a pile of bones";
			}
		}
		else return super.getPrefixedName(capitalized);
	}
	
	/**
	 * Is this creature one of those special creatures set to attack the player as soon as he properly enters the area?
	 * @return } true if he/she is a sentry
	 * }		} false otherwise
	 */
	@Override
	public boolean isSentry()
	{
		// isHostile() is tested first, so Singletons.player is only dereferenced for hostile
		// undead. A hostile undead becomes a sentry only once the player reports isFinalPhaseTwo.
		if (isHostile() && Singletons.player.isFinalPhaseTwo()) return true;
		return false;
	}
	
	/**
	 * Accesser for undead killing experience
	 * @return } The undead's killing experience
	 */
	@Override
	public int getKillExperience()
	{
		// Each accessor override forwards the same index 3 used with CREATURE_LISTS[3], so values
		// are looked up for the undead list.
		return getKillExperience(3);
	}
	
	/**
	 * Accesser for basic ability score
	 * @return } The undead's basic ability score
	 */
	@Override
	public int getBaseAbilityScore()
	{
		// This also forwards index 3, so the base score comes from the same list as kill
		// experience.
		return getBaseAbilityScore(3);
	}
	
	/**
	 * Accesser for undead tileset path
	 * @return } The path to the undead creature tileset image, specific to this creature
	 */
	@Override
	public String getTilesetImagePath()
	{
		// Index 3 again, so the tileset lookup stays tied to the undead list.
		return getTilesetImagePath(3);
	}
	
	/**
	 * Accesser for the walking sound, specific to this creature
	 * @return } The path to the sound to play when walking on an "open" terrain, specific to this creature
	 */
	@Override
	public String getMoveSoundPath()
	{
		// The move sound path is also resolved with index 3, like the other accessors.
		return getMoveSoundPath(3);
	}
	
	/**
	 * Copies the given creature
	 * @return a copy of the undead
	 */
	@Override
	public Creature duplicate()
	{
		// The copy goes through the copy constructor, so the duplicate keeps this undead's level
		// and appearance instead of rolling new ones.
		return new Undead(this);
	}
}//End of Undead class
