/*
 * Defines the orc creature family. A static builder supplies the XML list of orc classes: grunt,
 * archer, shaman, boss and miner. The constructors roll a random level and appearance, pass list
 * data to the inherited initEverything, and always call initialize last, after the creature's data
 * is in place. The class list is read from data/orcs.xml when that file exists; otherwise it is
 * built from the ability tables here and saved to that file. The friendliness and hostility checks
 * add orc allies on top of the base Creature rules, and the other overrides forward to Creature
 * helpers with the fixed argument 4.
 */
package libs.epixx.rogue.creatures;

import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.rogue.logic.Magic;
import libs.epixx.util.ArrayUtils;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Constructors take class data from CREATURE_LISTS[4], and the kill-experience, ability, tileset
 * and sound overrides pass the same number 4 to their Creature helpers, so all of these uses must
 * change together.
 */
public class Orc extends Creature
{
	/* Predefined ability score lists per level. */
	private static final int[][] MELEE_ABILITIES =
	{
		{8, 6, 8, 6, 00, 1, 1, 1, 1, 1}, // level 1
		{8, 6, 9, 6, 00, 1, 1, 1, 1, 1}, // level 2
		{9, 6, 9, 6, 00, 2, 2, 2, 2, 2}, // level 5
		{9, 6, 10, 6, 00, 2, 2, 2, 2, 2}, // level 8
		{10, 6, 10, 6, 00, 2, 2, 2, 2, 2}, // level 11
		{10, 7, 10, 6, 01, 3, 3, 3, 3, 3}, // level 14
		{10, 7, 11, 6, 01, 3, 3, 3, 3, 3}, // level 17
		{11, 7, 11, 6, 01, 3, 3, 3, 3, 3}, // level 20
	};

	/**
	 * In every table, row index 0 to 7 feeds the level1, level2, level5, level8, level11, level14,
	 * level17 and level20 attributes in that order, and each row holds ten values. The 00 and 01
	 * entries are Java octal literals equal to 0 and 1, so ArrayUtils.arrayToString writes a row
	 * as text such as 8,6,8,6,0,1,1,1,1,1. MELEE_ABILITIES is shared by grunt, boss and miner;
	 * this table is used only by the archer.
	 */
	private static final int[][] RANGED_ABILITIES =
	{
		{8, 6, 8, 6, 00, 1, 1, 1, 1, 1}, // level 1
		{8, 6, 9, 6, 00, 1, 1, 1, 1, 1}, // level 2
		{8, 7, 9, 6, 00, 2, 2, 2, 2, 2}, // level 5
		{8, 7, 10, 6, 00, 2, 2, 2, 2, 2}, // level 8
		{8, 8, 10, 6, 00, 2, 2, 2, 2, 2}, // level 11
		{9, 8, 10, 6, 01, 3, 3, 3, 3, 3}, // level 14
		{9, 8, 11, 6, 01, 3, 3, 3, 3, 3}, // level 17
		{9, 9, 11, 6, 01, 3, 3, 3, 3, 3}, // level 20
	};

	/**
	 * Used only by the shaman class.
	 */
	private static final int[][] CASTER_ABILITIES =
	{
		{8, 6, 7, 7, 00, 1, 1, 1, 1, 1}, // level 1
		{8, 6, 7, 8, 00, 1, 1, 1, 1, 1}, // level 2
		{8, 6, 8, 8, 00, 2, 2, 2, 2, 2}, // level 5
		{8, 6, 8, 9, 00, 2, 2, 2, 2, 2}, // level 8
		{8, 6, 9, 9, 00, 2, 2, 2, 2, 2}, // level 11
		{8, 7, 9, 9, 01, 3, 3, 3, 3, 3}, // level 14
		{8, 7, 10, 9, 01, 3, 3, 3, 3, 3}, // level 17
		{8, 7, 10, 10, 01, 3, 3, 3, 3, 3}, // level 20
	};
	//*************************************************************************


	/* Creature list initializer function. */
	public static XMLTree createOrcList()
	{
		XMLTree tree;

		// A tree returned by readData is used unchanged, and none of the defaults below are
		// applied, so edits to this method take effect only when data/orcs.xml is missing.
		if ((tree = Singletons.readData("data/orcs.xml")) != null)
		{
			return tree;
		}

		/* Initialize from scratch if XML file doesn't exist. */
		tree = new XMLTree("<list name=\"Orc list\" probabilities=\"3,7,13\"/>");

		/**** Orc grunt ****/

		tree.getRoot().addChild(new XMLNode("class"));
		// addChild appends the new class node and getLastChild fetches it back, so each variable
		// refers to the node just added.
		XMLNode orc_melee = tree.getRoot().getLastChild();

		orc_melee.addAttribute("name", "Orc grunt");
		orc_melee.addAttribute("type", "Melee,Medium,Humanoid,Hostile");
		// The rolls values of grunt, archer and shaman together cover 1 through 6, each once; boss
		// and miner have no rolls attribute.
		orc_melee.addAttribute("rolls", "1,2,3");
		orc_melee.addAttribute("female", "1,2");
		orc_melee.addAttribute("lightrd", "2");
		// Each levelN attribute takes the table row at the matching index, from level1 at row 0 to
		// level20 at row 7.
		orc_melee.addAttribute("level1", ArrayUtils.arrayToString(MELEE_ABILITIES[0], ','));
		orc_melee.addAttribute("level2", ArrayUtils.arrayToString(MELEE_ABILITIES[1], ','));
		orc_melee.addAttribute("level5", ArrayUtils.arrayToString(MELEE_ABILITIES[2], ','));
		orc_melee.addAttribute("level8", ArrayUtils.arrayToString(MELEE_ABILITIES[3], ','));
		orc_melee.addAttribute("level11", ArrayUtils.arrayToString(MELEE_ABILITIES[4], ','));
		orc_melee.addAttribute("level14", ArrayUtils.arrayToString(MELEE_ABILITIES[5], ','));
		orc_melee.addAttribute("level17", ArrayUtils.arrayToString(MELEE_ABILITIES[6], ','));
		orc_melee.addAttribute("level20", ArrayUtils.arrayToString(MELEE_ABILITIES[7], ','));
		// Talents.getName is called with single power-of-two arguments, and the XML stores the
		// returned names rather than the numbers.
		orc_melee.addAttribute("talent1", Talents.getName(32));
		orc_melee.addAttribute("talent2", Talents.getName(64));
		orc_melee.addAttribute("talent3", Talents.getName(128));
		orc_melee.addAttribute("tileset", "creatures/orcs.png");
		orc_melee.addAttribute("pri_mh1", "Club");
		orc_melee.addAttribute("pri_mh2", "Club");
		orc_melee.addAttribute("pri_mh3", "Axe");
		orc_melee.addAttribute("pri_mh4", "Axe");
		orc_melee.addAttribute("pri_mh5", "Mace");
		orc_melee.addAttribute("pri_mh6", "Sword");
		orc_melee.addAttribute("helmet3", "Leather Cap");
		orc_melee.addAttribute("helmet4", "Leather Cap");
		orc_melee.addAttribute("helmet5", "Studded Cap");
		orc_melee.addAttribute("helmet6", "Leather Helm");
		orc_melee.addAttribute("helmet+", "Studded Helm");
		orc_melee.addAttribute("armour3", "Padded Armour");
		orc_melee.addAttribute("armour4", "Padded Armour");
		orc_melee.addAttribute("armour5", "Leather Armour");
		orc_melee.addAttribute("armour6", "Leather Armour");
		orc_melee.addAttribute("armour+", "Studded Armour");
		orc_melee.addAttribute("amulet", "2D6,12");
		orc_melee.addAttribute("ring_1", "2D6,12");
		orc_melee.addAttribute("ring_2", "2D6,12");
		orc_melee.addAttribute("scroll", "2D6,11");
		orc_melee.addAttribute("potion", "2D6,11");
		orc_melee.addAttribute("foods", "2D6,11");
		orc_melee.addAttribute("coins", "2D6");
		orc_melee.addAttribute("epixx", "2D6,12");
		// Only the grunt is given a rocks entry.
		orc_melee.addAttribute("rocks", "D3-1");
		orc_melee.addAttribute("killexp", "10");


		/**** Orc archer ****/

		tree.getRoot().addChild(new XMLNode("class"));
		XMLNode orc_ranged = tree.getRoot().getLastChild();

		orc_ranged.addAttribute("name", "Orc archer");
		orc_ranged.addAttribute("type", "Ranged,Medium,Humanoid,Hostile");
		orc_ranged.addAttribute("rolls", "4,5");
		orc_ranged.addAttribute("female", "1,2");
		orc_ranged.addAttribute("lightrd", "2");
		orc_ranged.addAttribute("level1", ArrayUtils.arrayToString(RANGED_ABILITIES[0], ','));
		orc_ranged.addAttribute("level2", ArrayUtils.arrayToString(RANGED_ABILITIES[1], ','));
		orc_ranged.addAttribute("level5", ArrayUtils.arrayToString(RANGED_ABILITIES[2], ','));
		orc_ranged.addAttribute("level8", ArrayUtils.arrayToString(RANGED_ABILITIES[3], ','));
		orc_ranged.addAttribute("level11", ArrayUtils.arrayToString(RANGED_ABILITIES[4], ','));
		orc_ranged.addAttribute("level14", ArrayUtils.arrayToString(RANGED_ABILITIES[5], ','));
		orc_ranged.addAttribute("level17", ArrayUtils.arrayToString(RANGED_ABILITIES[6], ','));
		orc_ranged.addAttribute("level20", ArrayUtils.arrayToString(RANGED_ABILITIES[7], ','));
		orc_ranged.addAttribute("talent1", Talents.getName(262144));
		orc_ranged.addAttribute("talent2", Talents.getName(8));
		orc_ranged.addAttribute("talent3", Talents.getName(1));
		orc_ranged.addAttribute("tileset", "creatures/orcs.png");
		orc_ranged.addAttribute("pri_mh1", "Branch");
		orc_ranged.addAttribute("pri_mh2", "Branch");
		orc_ranged.addAttribute("pri_mh3", "Branch");
		orc_ranged.addAttribute("pri_mh4", "Bow");
		orc_ranged.addAttribute("pri_mh5", "Bow");
		orc_ranged.addAttribute("pri_mh6", "Recurve");
		// The archer is the only class with a sec_mh* entry and an arrows entry.
		orc_ranged.addAttribute("sec_mh*", "Club");
		orc_ranged.addAttribute("helmet2", "Leather Cap");
		orc_ranged.addAttribute("helmet3", "Studded Cap");
		orc_ranged.addAttribute("helmet4", "Leather Helm");
		orc_ranged.addAttribute("helmet5", "Leather Helm");
		orc_ranged.addAttribute("helmet6", "Studded Helm");
		orc_ranged.addAttribute("armour2", "Padded Armour");
		orc_ranged.addAttribute("armour3", "Padded Armour");
		orc_ranged.addAttribute("armour4", "Leather Armour");
		orc_ranged.addAttribute("armour5", "Leather Armour");
		orc_ranged.addAttribute("armour6", "Studded Armour");
		orc_ranged.addAttribute("amulet", "2D6,12");
		orc_ranged.addAttribute("ring_1", "2D6,12");
		orc_ranged.addAttribute("ring_2", "2D6,12");
		orc_ranged.addAttribute("arrows", "D6,6");
		orc_ranged.addAttribute("scroll", "2D6,11");
		orc_ranged.addAttribute("potion", "2D6,11");
		orc_ranged.addAttribute("foods", "2D6,11");
		orc_ranged.addAttribute("coins", "2D6");
		orc_ranged.addAttribute("epixx", "2D6,12");
		orc_ranged.addAttribute("killexp", "12");


		/**** Orc shaman ****/

		tree.getRoot().addChild(new XMLNode("class"));
		XMLNode orc_caster = tree.getRoot().getLastChild();

		orc_caster.addAttribute("name", "Orc shaman");
		// Cloaked appears only in the shaman and boss types.
		orc_caster.addAttribute("type", "Caster,Medium,Humanoid,Hostile,Cloaked");
		orc_caster.addAttribute("rolls", "6");
		orc_caster.addAttribute("female", "1,2");
		orc_caster.addAttribute("lightrd", "2");
		orc_caster.addAttribute("level1", ArrayUtils.arrayToString(CASTER_ABILITIES[0], ','));
		orc_caster.addAttribute("level2", ArrayUtils.arrayToString(CASTER_ABILITIES[1], ','));
		orc_caster.addAttribute("level5", ArrayUtils.arrayToString(CASTER_ABILITIES[2], ','));
		orc_caster.addAttribute("level8", ArrayUtils.arrayToString(CASTER_ABILITIES[3], ','));
		orc_caster.addAttribute("level11", ArrayUtils.arrayToString(CASTER_ABILITIES[4], ','));
		orc_caster.addAttribute("level14", ArrayUtils.arrayToString(CASTER_ABILITIES[5], ','));
		orc_caster.addAttribute("level17", ArrayUtils.arrayToString(CASTER_ABILITIES[6], ','));
		orc_caster.addAttribute("level20", ArrayUtils.arrayToString(CASTER_ABILITIES[7], ','));

		orc_caster.addAttribute("talent1", Talents.getName(65536));
		orc_caster.addAttribute("talent2", Talents.getName(131072));
		orc_caster.addAttribute("talent3", Talents.getName(2097152));

		// Spell names come from Spells.getName, and the shaman is the only class here with spells;
		// the numbering starts at spell0.
		orc_caster.addAttribute("spell0", Spells.getName(2048));
		orc_caster.addAttribute("spell1", Spells.getName(65536));
		orc_caster.addAttribute("spell2", Spells.getName(256));

		orc_caster.addAttribute("tileset", "creatures/orcs.png");
		orc_caster.addAttribute("pri_mh*", "Staff");
		orc_caster.addAttribute("helmet3", "Leather Cap");
		orc_caster.addAttribute("helmet4", "Leather Cap");
		orc_caster.addAttribute("helmet5", "Studded Cap");
		orc_caster.addAttribute("helmet6", "Leather Helm");
		orc_caster.addAttribute("armour3", "Padded Armour");
		orc_caster.addAttribute("armour4", "Padded Armour");
		orc_caster.addAttribute("armour5", "Leather Armour");
		orc_caster.addAttribute("armour6", "Leather Armour");
		orc_caster.addAttribute("amulet", "2D6,12");
		orc_caster.addAttribute("ring_1", "2D6,12");
		orc_caster.addAttribute("ring_2", "2D6,12");
		orc_caster.addAttribute("scroll", "2D6,11");
		orc_caster.addAttribute("potion", "2D6,11");
		// The wand and tome entries appear only on the shaman.
		orc_caster.addAttribute("wand", "2D6,12");
		orc_caster.addAttribute("tome", "2D6,12");
		orc_caster.addAttribute("foods", "2D6,11");
		orc_caster.addAttribute("coins", "2D6");
		orc_caster.addAttribute("epixx", "2D6,12");
		orc_caster.addAttribute("killexp", "12");


		/**** Orc boss ****/

		tree.getRoot().addChild(new XMLNode("class"));
		XMLNode orc_boss = tree.getRoot().getLastChild();

		orc_boss.addAttribute("name", "Orc boss");
		orc_boss.addAttribute("type", "Melee,Medium,Humanoid,Hostile,Cloaked");
		// Unlike the grunt, archer and shaman, the boss has neither a rolls nor a female
		// attribute.
		orc_boss.addAttribute("lightrd", "2");
		orc_boss.addAttribute("level1", ArrayUtils.arrayToString(MELEE_ABILITIES[0], ','));
		orc_boss.addAttribute("level2", ArrayUtils.arrayToString(MELEE_ABILITIES[1], ','));
		orc_boss.addAttribute("level5", ArrayUtils.arrayToString(MELEE_ABILITIES[2], ','));
		orc_boss.addAttribute("level8", ArrayUtils.arrayToString(MELEE_ABILITIES[3], ','));
		orc_boss.addAttribute("level11", ArrayUtils.arrayToString(MELEE_ABILITIES[4], ','));
		orc_boss.addAttribute("level14", ArrayUtils.arrayToString(MELEE_ABILITIES[5], ','));
		orc_boss.addAttribute("level17", ArrayUtils.arrayToString(MELEE_ABILITIES[6], ','));
		orc_boss.addAttribute("level20", ArrayUtils.arrayToString(MELEE_ABILITIES[7], ','));

		// The boss lists five talents, talent0 to talent4, where grunt, archer and shaman list
		// three.
		orc_boss.addAttribute("talent0", Talents.getName(524288));
		orc_boss.addAttribute("talent1", Talents.getName(64));
		orc_boss.addAttribute("talent2", Talents.getName(128));
		orc_boss.addAttribute("talent3", Talents.getName(256));
		orc_boss.addAttribute("talent4", Talents.getName(4194304));

		orc_boss.addAttribute("tileset", "creatures/orcs.png");
		// Every equipment key for the boss ends in *, and pri_oh* puts a second Axe in the off
		// hand, which Orc(String) may enchant.
		orc_boss.addAttribute("pri_mh*", "Axe");
		orc_boss.addAttribute("pri_oh*", "Axe");
		orc_boss.addAttribute("helmet*", "Chain Helm");
		orc_boss.addAttribute("armour*", "Chain Armour");
		orc_boss.addAttribute("amulet", "2D6,10");
		orc_boss.addAttribute("ring_1", "2D6,10");
		orc_boss.addAttribute("ring_2", "2D6,10");
		orc_boss.addAttribute("foods", "2D6,10");
		// The boss coin roll is 5D6, where grunt, archer and shaman use 2D6.
		orc_boss.addAttribute("coins", "5D6");
		orc_boss.addAttribute("epixx", "2D6,7");
		orc_boss.addAttribute("killexp", "15");


		/**** Orc miner ****/

		tree.getRoot().addChild(new XMLNode("class"));
		// The miner has no talents and no rolls attribute, and it carries only a Digger, a potion
		// entry and D6 coins.
		XMLNode orc_miner = tree.getRoot().getLastChild();

		orc_miner.addAttribute("name", "Orc miner");
		orc_miner.addAttribute("type", "Melee,Medium,Humanoid,Hostile");
		orc_miner.addAttribute("female", "1,2");
		orc_miner.addAttribute("lightrd", "2");
		orc_miner.addAttribute("level1", ArrayUtils.arrayToString(MELEE_ABILITIES[0], ','));
		orc_miner.addAttribute("level2", ArrayUtils.arrayToString(MELEE_ABILITIES[1], ','));
		orc_miner.addAttribute("level5", ArrayUtils.arrayToString(MELEE_ABILITIES[2], ','));
		orc_miner.addAttribute("level8", ArrayUtils.arrayToString(MELEE_ABILITIES[3], ','));
		orc_miner.addAttribute("level11", ArrayUtils.arrayToString(MELEE_ABILITIES[4], ','));
		orc_miner.addAttribute("level14", ArrayUtils.arrayToString(MELEE_ABILITIES[5], ','));
		orc_miner.addAttribute("level17", ArrayUtils.arrayToString(MELEE_ABILITIES[6], ','));
		orc_miner.addAttribute("level20", ArrayUtils.arrayToString(MELEE_ABILITIES[7], ','));

		orc_miner.addAttribute("tileset", "creatures/orcs.png");
		orc_miner.addAttribute("pri_mh*", "Digger");
		orc_miner.addAttribute("potion", "2D6,11");
		orc_miner.addAttribute("coins", "D6");
		orc_miner.addAttribute("killexp", "7");

		// The built tree is saved before it is returned, so the next call finds the file and skips
		// rebuilding.
		Singletons.writeData("data/orcs.xml", tree);

		return tree;
	}
	//*************************************************************************


	/**
	 * Initialize a random orc creature.
	 */
	public Orc()
	{
		// The level is set before the list data is passed to initEverything.
		super("orc");

		setName("Orc");
		setRandomLevel();

		// Casting Math.random()*8 to int truncates a value in [0,8) to 0..7; for example, 0.93*8 =
		// 7.44 gives 7. Hair colour uses *4, so it falls in 0..3.
		setBaseColor((int) (Math.random()*8));
		setHairStyle((int) (Math.random()*8));
		setHairColor((int) (Math.random()*4));

		// The one-argument initEverything receives only the list data, with no class name.
		initEverything(CREATURE_LISTS[4].getData());

		initialize();
	}
	//*************************************************************************


	/**
	 * Initialize a specific orc creature.
	 *
	 * @param name Name of orc creature in list.
	 */
	public Orc(String name)
	{
		super("orc");

		setName("Orc");
		setRandomLevel();

		setBaseColor((int) (Math.random()*8));
		setHairStyle((int) (Math.random()*8));
		setHairColor((int) (Math.random()*4));

		// The class name is passed on, and it may be null; the boss check below handles that case.
		initEverything(CREATURE_LISTS[4].getData(), name);

		// compareTo == 0 is an exact, case-sensitive match, so "Orc boss" qualifies for the
		// enchant rolls and "orc boss" does not.
		if (name != null && name.compareTo("Orc boss") == 0)
		{
			Item mainHandItem = getMainHandItem();
			Item offhandItem = getOffhandItem();

			// Each hand rolls on its own: Dice.roll("D6") >= 4 passes on 4, 5 or 6, three of six
			// faces, so each item has a one-in-two chance. The cast throws ClassCastException if
			// the item does not implement Enchantable. setDamaged(false) is called only on items
			// that were enchanted.
			if (mainHandItem != null && Dice.roll("D6") >= 4)
			{
				Magic.applyRandomEnchant((Enchantable) mainHandItem, false);
				mainHandItem.setDamaged(false);
			}
			if (offhandItem != null && Dice.roll("D6") >= 4)
			{
				Magic.applyRandomEnchant((Enchantable) offhandItem, false);
				offhandItem.setDamaged(false);
			}
		}

		initialize();
	}
	//*************************************************************************


	/**
	 * Duplicate contructor.
	 */
	public Orc(Orc orc)
	{
		// No random level or colour rolls happen here, unlike the other constructors; duplicate()
		// builds its copy through this constructor.
		super(orc);

		initialize();
	}
	//*************************************************************************


	/**
	 * Initialize an orc from an XML node.
	 *
	 * @param node XML node containing creature data.
	 */
	public Orc(XMLNode node)
	{
		super("orc");
		// Saved state comes from the node instead of random rolls, and it is loaded before
		// initialize, as data is in every constructor.
		fromXMLNode(node);
		initialize();
	}
	//*************************************************************************


	/**
	 * Check to see if an orc is friendly towards another creature.
	 */
	@Override
	public boolean isFriendlyTowards(Creature creature)
	{
		// A true from the superclass decides first. Otherwise, other Orc instances and creatures
		// matching wolf, spider, mamalob or papalob are friends. A null creature yields false
		// unless the superclass says otherwise.
		if (super.isFriendlyTowards(creature))
		{
			return true;
		}

		if (creature != null && (creature instanceof Orc || creature.isInstanceOf("wolf") || creature.isInstanceOf("spider") ||
			creature.isInstanceOf("mamalob") || creature.isInstanceOf("papalob")))
		{
			return true;
		}

		return false;
	}
	//*************************************************************************


	/**
	 * Check to see if this orc is hostile towards another creature.
	 */
	@Override
	public boolean isHostileTowards(Creature creature)
	{
		// A true from the superclass returns at once, so none of the exemptions below can cancel
		// hostility the superclass reports.
		if (super.isHostileTowards(creature))
		{
			return true;
		}

		if (creature != null)
		{
			// Dogs are exempt from hostility but are not in the friendly list, so an orc treats a
			// dog as neither friend nor foe.
			if (creature.isInstanceOf("dog"))
			{
				return false;
			}

			// A player is hostile only when this orc's isHostile() is true.
			if (creature instanceof Player && isHostile() == false)
			{
				return false;
			}

			// When this orc and the other creature are both friends of Singletons.player, neither
			// counts as hostile.
			if (isFriend(Singletons.player) && creature.isFriend(Singletons.player))
			{
				return false;
			}

			// This is the same ally list as in isFriendlyTowards, so the two lists must be kept in
			// step.
			if (creature instanceof Orc || creature.isInstanceOf("wolf") || creature.isInstanceOf("spider") ||
				creature.isInstanceOf("mamalob") || creature.isInstanceOf("papalob"))
			{
				return false;
			}

			// Any other non-null creature is hostile; for example, a creature that is not a dog, a
			// player, a fellow friend of the player or an ally reaches this line and returns true.
			return true;
		}

		return false;
	}
	//*************************************************************************


	/* Creates a duplicate of this creature */
	@Override
	public Creature duplicate()
	{
		return new Orc(this);
	}
	//*************************************************************************


	/* Get class kill experience for gain experience calculation. */
	@Override
	public int getKillExperience()
	{
		// The argument 4 is the same number the constructors use to index CREATURE_LISTS.
		return getKillExperience(4);
	}
	//*************************************************************************


	/* Get base ability score value based on level. */
	@Override
	public int getBaseAbilityScore()
	{
		return getBaseAbilityScore(4);
	}
	//*************************************************************************


	/* Get path of creature tileset image file. */
	@Override
	public String getTilesetImagePath()
	{
		return getTilesetImagePath(4);
	}
	//*************************************************************************


	/* Get path of sound to play when creature moves. */
	@Override
	public String getMoveSoundPath()
	{
		return getMoveSoundPath(4);
	}
	//*************************************************************************
}
