/*
 * Models the player character on top of Creature by adding starting gear, town shop stock,
 * item-identification knowledge, statistics, hotkeys, and two bit-flag words (challenges and
 * encounters). The two bit-flag words are read through many small predicates and changed only
 * through synchronized setters. Those setters call verifyChecksum before a change and
 * createChecksum after it, because getChecksumData hashes challenges, encounters and feasts.
 * Saving and loading go through toXMLTree and fromXMLNode, which write and read every field plus
 * the chain of dungeon areas. The shuffled knowledge masks are static, so they are shared by all
 * Player instances and are replaced by each new character or each load.
 */
package libs.epixx.rogue.creatures;

import java.util.Vector;

import libs.epixx.rogue.defines.RewardDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Shroom;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.knowledge.Potions;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;
import libs.epixx.util.SecureHash;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Player-only state lives here; position, equipment, spells, talents and the checksum helpers come
 * from Creature.
 */
public class Player extends Creature
{
	/**
	 * Encodes a permutation as one character per entry, using 0-9 then A-U, so each value must lie
	 * in 0..30; for example {2,0,11} becomes "20B". A larger value would index past the end of
	 * chars and throw.
	 */
	private static String getKnowledgeMaskString(int[] m)
	{
		String chars = "0123456789ABCDEFGHIJKLMNOPQRSTU";

		StringBuffer buf = new StringBuffer();

		for(int i=0;i<m.length;i++)
			buf.append(chars.charAt(m[i]));

		return buf.toString();
	}

	/**
	 * Inverse of getKnowledgeMaskString; for example "20B" gives {2,0,11}, and the array length
	 * equals the string length.
	 */
	private static int[] createKnowledgeMask(String m)
	{
		int[] a = new int[m.length()];

		for(int i=0;i<m.length();i++)
		{
			char c = m.charAt(i);

			// A character outside 0-9 and A-U matches neither branch, so its slot keeps the array
			// default of 0.
			if(c >= '0' && c <= '9')
				a[i] = c - '0';
			else if(c >= 'A' && c <= 'U')
				a[i] = (c - 'A') + 10;
		}

		return a;
	}

	/**
	 * Builds the identity permutation 0..s-1 and then shuffles it in place by swapping each slot
	 * with a random slot at or after it. With s = 0 the result is an empty array.
	 */
	private static int[] createKnowledgeMask(int s)
	{
		int[] a = new int[s];

		for(int i=0;i<a.length;i++)
			a[i] = i;

		for(int i=0;i<a.length;i++)
		{
			// Math.random() is below 1, so index falls in i..s-1 and never reaches s; for i = s-1
			// it is always s-1, so the last slot swaps with itself.
			int index = (int)(Math.random() * (s - i)) + i;

			int temp = a[i];
			a[i] = a[index];
			a[index] = temp;
		}

		return a;
	}

	// Shuffles each of the equally sized parts on its own
	private static int[] createKnowledgeMask(int s, int parts)
	{
		// Unlike the single-argument shuffle, values never leave their block, so block j always
		// holds exactly the values j*(s/parts) through (j+1)*(s/parts)-1.
		int[] a = new int[s];

		for(int i=0;i<a.length;i++)
			a[i] = i;

		// The block size is s/parts with integer division, so when s is not a multiple of parts
		// the last s % parts entries are never touched and stay in identity order.
		for(int j=0;j<parts;j++)
		{
			// Worked case with s = 30 and parts = 3: the blocks start at 0, 10 and 20, and each
			// inner loop shuffles ten slots using offsets 0..9 from that start.
			int lowerBound = j * (s / parts);

			for(int i=0;i<(s / parts);i++)
			{
				int index = (int)(Math.random() * ((s / parts) - i)) + i;

				int temp = a[i + lowerBound];
				a[i + lowerBound] = a[index + lowerBound];
				a[index + lowerBound] = temp;
			}
		}

		return a;
	}

	/**
	 * These arrays are static, so every Player shares them; the first constructor overwrites them
	 * with fresh shuffles, and fromXMLNode replaces them from a save. The getMasked*Index methods
	 * read whichever arrays were set last.
	 */
	private static int[] amuletMask = createKnowledgeMask(Amulets.ENTRIES);
	private static int[] ringMask = createKnowledgeMask(Rings.ENTRIES);
	private static int[] wandMask = createKnowledgeMask(Wands.ENTRIES);
	private static int[] scrollMask = createKnowledgeMask(Scrolls.ENTRIES);
	private static int[] potionMask = createKnowledgeMask(Potions.ENTRIES);
	private static int[] spellMask = createKnowledgeMask(Spells.ENTRIES,3);

	/**
	 * Number of town shelves; it must cover the highest shelf index below, RATIONS = 6.
	 */
	public static final int TOWN_ITEMS = 7;

	/**
	 * Indices into townItems; createTownItems fills each shelf with its own mix of merchant items.
	 */
	public static final int WEAPONS = 0;
	public static final int ARMOURS = 1;
	public static final int SHIELDS = 2;
	public static final int ARROWS = 3;
	public static final int JEWELRY = 4;
	public static final int ARCANE = 5;
	public static final int RATIONS = 6;

	/**
	 * Single-bit flags stored in challenges. Each constant is the next power of two, up to
	 * DUNGEON_CLEARED = 2^30, so the sign bit is never used and every "> 0" test works.
	 */
	public static final int STRANGE_TRIP = 1;
	public static final int PANDAMONIUM = 2;
	public static final int THE_GHOSTBUSTER = 4;
	public static final int AGAINST_THE_ODDS = 8;
	public static final int DARK_PASSENGER = 16;
	public static final int PEACEFUL_HIPPIE = 32;
	public static final int THE_BUBBLE_BOY = 64;
	public static final int FIRST_WISH = 128;
	public static final int SECOND_WISH = 256;
	public static final int THIRD_WISH = 512;
	public static final int FINAL_PHASE_1 = 1024;
	public static final int FINAL_PHASE_2 = 2048;
	public static final int FINAL_PHASE_3 = 4096;
	public static final int FINAL_PHASE_4 = 8192;
	public static final int GAME_OVER = 16384;
	public static final int CRUEL = 32768;
	public static final int FAIR = 65536;
	public static final int GENTLE = 131072;
	public static final int VERDICT = 262144;
	public static final int IS_IN_TOWN = 524288;
	public static final int RESET_DUNGEON = 1048576;
	public static final int FOUND_ARNOLD = 2097152;
	public static final int FOUND_BRUCE = 4194304;
	public static final int FOUND_DOLPH = 8388608;
	public static final int FOUND_JASON = 16777216;
	public static final int FOUND_JEANNE = 33554432;
	public static final int FOUND_LYMAN = 67108864;
	public static final int FOUND_NORRIS = 134217728;
	public static final int FOUND_RANDY = 268435456;
	public static final int FOUND_SYLVIE = 536870912;
	public static final int DUNGEON_CLEARED = 1073741824;

	/**
	 * A new character starts with these five bits set, and challengeFailed clears them one at a
	 * time. AGAINST_THE_ODDS and THE_BUBBLE_BOY are not part of this mask.
	 */
	public static final int CHALLENGE_MASK = STRANGE_TRIP | PANDAMONIUM
												| THE_GHOSTBUSTER
												| DARK_PASSENGER
												| PEACEFUL_HIPPIE;

	/**
	 * hasWishedThrice needs all three wish bits set, not just any one of them.
	 */
	public static final int WISH_MASK = FIRST_WISH | SECOND_WISH
												| THIRD_WISH;

	/**
	 * isWise requires all three bits, while isJust and isKind each require the two bits in their
	 * own mask.
	 */
	public static final int WISE_MASK = CRUEL | FAIR | GENTLE;

	public static final int JUST_MASK = CRUEL | FAIR;
	public static final int KIND_MASK = FAIR | GENTLE;

	/**
	 * Nine FOUND_* bits; setHeroFound sets a heritage flag once every bit of this mask is present
	 * in challenges.
	 */
	public static final int HERO_MASK = FOUND_ARNOLD | FOUND_BRUCE
												| FOUND_DOLPH
												| FOUND_JASON
												| FOUND_JEANNE
												| FOUND_LYMAN
												| FOUND_NORRIS
												| FOUND_RANDY
												| FOUND_SYLVIE;

	/**
	 * Bit positions of the first and last FOUND_* flags: FOUND_ARNOLD is 2097152 = 2^21 and
	 * FOUND_SYLVIE is 536870912 = 2^29. getNumberOfHeroesFound and getRandomUnfoundHero loop over
	 * exactly this range.
	 */
	public static final int FIRST_HERO = 21;
	public static final int LAST_HERO = 29;

	/**
	 * Return codes of getRandomEncounter, which returns 0 when no unique is chosen. These are
	 * plain ids, not bit flags.
	 */
	public static final int RANDOM_ENCOUNTER = 0;
	public static final int THE_DARK_PRINCE = 1;
	public static final int MASTER_ASSASSIN = 2;
	public static final int BEARTAMER_GARETH = 3;
	public static final int ICE_QUEEN_ALTARA = 4;
	public static final int ARCHMAGE_GYFFENDAL = 5;
	public static final int RYAN_THE_TRICKSTER = 6;
	public static final int SWORDMASTER_LOGAR = 7;
	public static final int RANGER_SATYR_DAE = 8;
	public static final int DAWID_THE_PALADIN = 9;

	/**
	 * Single-bit flags stored in encounters. Most uniques have one bit for spawned and one for
	 * killed, and the prince also has a morphed bit.
	 */
	public static final int RANDOM_SPAWNED = 1;
	public static final int PRINCE_SPAWNED = 2;
	public static final int PRINCE_MORPHED = 4;
	public static final int PRINCE_KILLED = 8;
	public static final int ASSASSIN_SPAWNED = 16;
	public static final int ASSASSIN_KILLED = 32;
	public static final int BEARTAMER_SPAWNED = 64;
	public static final int BEARTAMER_KILLED = 128;
	public static final int ICE_QUEEN_SPAWNED = 256;
	public static final int ICE_QUEEN_KILLED = 512;
	public static final int ARCHMAGE_SPAWNED = 1024;
	public static final int ARCHMAGE_KILLED = 2048;
	public static final int TRICKSTER_SPAWNED = 4096;
	public static final int TRICKSTER_KILLED = 8192;
	public static final int SWORDMASTER_SPAWNED = 16384;
	public static final int SWORDMASTER_KILLED = 32768;
	public static final int RANGER_SPAWNED = 65536;
	public static final int RANGER_KILLED = 131072;
	public static final int PALADIN_SPAWNED = 262144;
	public static final int PALADIN_KILLED = 524288;
	public static final int GURMUR_SPAWNED = 1048576;
	public static final int GURMUR_KILLED = 2097152;

	public static final int ARNOLD_SPAWNED = 4194304;
	public static final int BRUCE_SPAWNED = 8388608;
	public static final int DOLPH_SPAWNED = 16777216;
	public static final int JASON_SPAWNED = 33554432;
	public static final int JEANNE_SPAWNED = 67108864;
	public static final int LYMAN_SPAWNED = 134217728;
	public static final int NORRIS_SPAWNED = 268435456;
	public static final int RANDY_SPAWNED = 536870912;
	public static final int SYLVIE_SPAWNED = 1073741824;

	/**
	 * Killed bits of the nine uniques chosen by getRandomEncounter; GURMUR_KILLED is not included.
	 * setEncounter reports a keyConfig challenge once all nine are set.
	 */
	public static final int UNIQUE_KILL_MASK = PRINCE_KILLED | ASSASSIN_KILLED
													| BEARTAMER_KILLED
													| ICE_QUEEN_KILLED
													| ARCHMAGE_KILLED
													| TRICKSTER_KILLED
													| SWORDMASTER_KILLED
													| RANGER_KILLED
													| PALADIN_KILLED;

	/**
	 * Always built by createShirt and never placed in the equipment slots; only its enchant value
	 * is saved, and the shirt is rebuilt from that value on load.
	 */
	private Item shirt;

	private String title;
	/**
	 * Read from the save's "id" attribute and never written back by toXMLTree.
	 */
	private String playerid;
	/**
	 * Either null or a name that passed setNextArea's format and file-existence checks;
	 * fromXMLNode assigns it directly and skips those checks.
	 */
	private String nextArea;

	/**
	 * Six hotkey slots; each slot is null or holds one spell or one talent, as set by setHotkey.
	 */
	private Hotkey[] hotkeys;

	/**
	 * Null while the player is alive. When it is non-null, toXMLTree leaves out the area chain.
	 */
	private String causeOfDeath;

	private Amulets knownAmulets;
	private Rings knownRings;
	private Wands knownWands;
	private Spells knownTomes;
	private Scrolls knownScrolls;
	private Potions knownPotions;
	private Enchants knownEnchants;

	/**
	 * Counters keyed by small ints. Index 0 is incremented once per finishTurn, so it counts
	 * turns, and index 4 counts turns spent holding duplicated items.
	 */
	private Statistics statistics;

	/**
	 * Bit set of the challenge and progress flags above; it is included in the checksum, so change
	 * it only through the checksummed setters.
	 */
	private int challenges;
	private int encounters;

	/**
	 * Clamped to 0..5 by setEncounterModifier and added to the curse count in getEncounterChance.
	 */
	private int feasts;

	/**
	 * Seven shop shelves indexed by WEAPONS..RATIONS, each created as ItemArray(14,3).
	 */
	private ItemArray[] townItems;

	private String warriorTarget;

	/**
	 * classType is a bit set of starting options, and each set bit adds gear or knowledge; for
	 * example 0x8 | 0x2 starts with sword, buckler, bow and a full stack of arrows. The blocks run
	 * in a fixed order because later blocks inspect the main-hand item chosen by earlier ones.
	 */
	public Player(int classType)
	{
		super("player");

		shirt = createShirt(0);

		// Reshuffles the static masks shared by all players, so starting a character changes what
		// every existing Player sees.
		amuletMask = createKnowledgeMask(Amulets.ENTRIES);
		ringMask = createKnowledgeMask(Rings.ENTRIES);
		wandMask = createKnowledgeMask(Wands.ENTRIES);
		scrollMask = createKnowledgeMask(Scrolls.ENTRIES);
		potionMask = createKnowledgeMask(Potions.ENTRIES);
		spellMask = createKnowledgeMask(Spells.ENTRIES,3);

		hotkeys = new Hotkey[6];

		setLightRadius(2);
		setProperties(Creature.MEDIUM + Creature.HUMANOID
								+ Creature.DEADENED);

		knownAmulets = new Amulets();
		knownRings = new Rings();
		knownWands = new Wands();
		knownTomes = new Spells();

		knownScrolls = new Scrolls();
		knownPotions = new Potions();

		knownEnchants = new Enchants();

		statistics = new Statistics();

		// Every new character starts with all five CHALLENGE_MASK bits set; failing a challenge
		// clears its bit.
		challenges = CHALLENGE_MASK;

		townItems = new ItemArray[TOWN_ITEMS];

		// The shelves must exist before createTownItems, which calls removeAllItems and addItem on
		// each one.
		for(int i=0;i<townItems.length;i++)
			townItems[i] = new ItemArray(14,3);

		createTownItems();

		// The sword block runs first so the staff and dagger blocks that follow find the main hand
		// filled and put their weapon in the pack instead.
		if((classType & 0x8) > 0)
		{
			Weapon sword = (Weapon)Item.createItem("Sword",true);
			getEquipment().setItem(0,sword);
			sword.setIdentified(true);

			Shield buckler = (Shield)Item.createItem("Buckler",true);
			getEquipment().setItem(1,buckler);
			buckler.setIdentified(true);
		}

		if((classType & 0x1) > 0)
		{
			if(getMainHandItem() == null)
			{
				Weapon staff = (Weapon)Item.createItem("Staff",true);
				getEquipment().setItem(0,staff);
				staff.setIdentified(true);
			}
			else
			{
				Weapon staff = (Weapon)Item.createItem("Staff",true);

				getItemArray().addItem(staff);
				staff.setIdentified(true);
			}
		}

		if((classType & 0x2) > 0)
		{
			Weapon bow = (Weapon)Item.createItem("Bow",true);
			getEquipment().setItem(2,bow);
			bow.setIdentified(true);

			Arrow arrows = (Arrow)Item.createItem("Arrow");
			getEquipment().setItem(3,arrows);
			arrows.setItemCount(arrows.getStackSize());
		}

		if((classType & 0x4) > 0)
		{
			for(int i=0;i<3;i++)
			{
				Weapon knife = (Weapon)Item.createItem("Throwing Knife",true);

				getItemArray().addItem(knife);
				knife.setIdentified(true);
			}
		}

		// Every class gets a dagger: it goes to the main hand if no earlier block filled it,
		// otherwise into the pack.
		if(getMainHandItem() == null)
		{
			Weapon knife = (Weapon)Item.createItem("Dagger",true);
			getEquipment().setItem(0,knife);
			knife.setIdentified(true);
		}
		else
		{
			Weapon knife = (Weapon)Item.createItem("Dagger",true);

			getItemArray().addItem(knife);
			knife.setIdentified(true);
		}

		if((classType & 0x10) > 0)
		{
			Armour helm = (Armour)Item.createItem("Leather Helm",true);
			getEquipment().setItem(4,helm);
			helm.setIdentified(true);

			Armour armour = (Armour)Item.createItem("Leather Armour",true);
			getEquipment().setItem(5,armour);
			armour.setIdentified(true);
		}

		// The potion id passed to setPotionKnown marks this potion kind as identified from the
		// start.
		if((classType & 0x20) > 0)
		{
			Potion antidote = (Potion)Item.createItem("Potion of Antidote",true);

			getItemArray().addItem(antidote);
			antidote.setPotency(3);
			antidote.setIdentified(true);

			setPotionKnown(1,true);
		}

		if((classType & 0x40) > 0)
		{
			Potion healingPotion = (Potion)Item.createItem("Potion of Healing",true);

			getItemArray().addItem(healingPotion);
			healingPotion.setPotency(3);
			healingPotion.setIdentified(true);

			setPotionKnown(1024,true);
		}

		// Flask and ration are given to every class, with use counts set to their maximum.
		Food canteen = (Food)Item.createItem("Water Flask",true);
		canteen.setUseCount(canteen.getMaxUseCount());

		getItemArray().addItem(canteen);
		canteen.setIdentified(true);

		Food food = (Food)Item.createItem("Food Ration",true);
		food.setUseCount(food.getMaxUseCount());

		getItemArray().addItem(food);
		food.setIdentified(true);

		if((classType & 0x80) > 0)
		{
			setTalentKnown(1073741824,true);
			setTalentKnown(4096,true);
		}

		// Blesses whichever weapon ended up in the main hand: sword, staff or dagger, in that
		// order of preference.
		if((classType & 0x100) > 0)
		{
			if(getMainHandItem() != null)
				getMainHandItem().setBlessed(true);
		}

		if((classType & 0x200) > 0)
		{
			Item mainHandItem = getMainHandItem();

			if(mainHandItem != null &&
								mainHandItem instanceof Enchantable)
			{
				// Picks a random entry of BitDefines.BITS below Enchants.ENTRIES, applies it to
				// the main-hand weapon, and records that enchant as known.
				int mask = BitDefines.BITS[(int)(Math.random()
																* Enchants.ENTRIES)];

				((Enchantable)mainHandItem).setEnchant(mask);

				setEnchantKnown(mask,true);
			}
		}

		// The three spell options each draw from their own block of ten BITS entries, offsets 0,
		// 10 and 20, and teach both the spell and its tome.
		if((classType & 0x200000) > 0)
		{
			int mask = BitDefines.BITS[(int)(Math.random() * 10.0) + 0];

			setSpellKnown(mask,true);
			setTomeKnown(mask,true);
		}

		if((classType & 0x400000) > 0)
		{
			int mask = BitDefines.BITS[(int)(Math.random() * 10.0) + 10];

			setSpellKnown(mask,true);
			setTomeKnown(mask,true);
		}

		if((classType & 0x800000) > 0)
		{
			int mask = BitDefines.BITS[(int)(Math.random() * 10.0) + 20];

			setSpellKnown(mask,true);
			setTomeKnown(mask,true);
		}

		// These values set every bit that the matching setXKnown completeness check tests, for
		// example all 22 low bits for amulets.
		if((classType & 0x1000000) > 0)
			knownAmulets.setKnown(4194303);

		if((classType & 0x2000000) > 0)
			knownRings.setKnown(4194303);

		if((classType & 0x4000000) > 0)
			knownWands.setKnown(4194303);

		if((classType & 0x8000000) > 0)
			knownScrolls.setKnown(1048575);

		if((classType & 0x10000000) > 0)
			knownPotions.setKnown(16777215);

		if((classType & 0x20000000) > 0)
			knownEnchants.setKnown(1073741823);

		// Runs last, after all starting gear and knowledge are in place.
		initialize();
	}

	/**
	 * Copies the knowledge, statistics and flag words into new objects, and duplicates the shirt
	 * and the town shelves. The copy starts with empty hotkeys and does not take over the source's
	 * title, next area or id. Masks are static and so already shared.
	 */
	public Player(Player p)
	{
		super(p);

		shirt = p.shirt.duplicate();

		hotkeys = new Hotkey[6];

		causeOfDeath = p.causeOfDeath != null ? new String(p.causeOfDeath) : null;

		townItems = new ItemArray[TOWN_ITEMS];

		for(int i=0;i<townItems.length;i++)
			townItems[i] = new ItemArray(p.townItems[i]);

		knownAmulets = new Amulets(p.knownAmulets);
		knownRings = new Rings(p.knownRings);
		knownWands = new Wands(p.knownWands);
		knownTomes = new Spells(p.knownTomes);

		knownScrolls = new Scrolls(p.knownScrolls);
		knownPotions = new Potions(p.knownPotions);

		knownEnchants = new Enchants(p.knownEnchants);

		statistics = new Statistics(p.statistics);

		challenges = p.challenges;
		encounters = p.encounters;

		feasts = p.feasts;

		warriorTarget = p.warriorTarget;

		initialize();
	}

	/**
	 * Registers itself as Singletons.player before loading, so anything reached from fromXMLNode
	 * that reads Singletons.player finds this instance. The hotkey and shelf arrays must exist
	 * first because fromXMLNode fills them by index.
	 */
	public Player(XMLNode x)
	{
		super("player");

		Singletons.player = this;

		hotkeys = new Hotkey[6];

		townItems = new ItemArray[TOWN_ITEMS];

		fromXMLNode(x);

		initialize();
	}

	/**
	 * Writes Creature's tree and then adds the player's attributes plus one child per town shelf
	 * and, while alive, one child per area. After building the tree it runs every checksum
	 * verification.
	 */
	public XMLTree toXMLTree()
	{
		XMLTree t = super.toXMLTree();

		if(title != null)
			t.getRoot().addAttribute("title",title);
		if(nextArea != null)
			t.getRoot().addAttribute("nextarea",nextArea);

		// Each bound slot is stored as "hotkeyN" = "spell,talent", which fromXMLNode splits back
		// on the comma.
		for(int i=0;i<hotkeys.length;i++)
		{
			if(hotkeys[i] != null)
				t.getRoot().addAttribute("hotkey" + i,
								hotkeys[i].spell + "," + hotkeys[i].talent);
		}

		if(causeOfDeath != null)
			t.getRoot().addAttribute("c.o.d.",causeOfDeath);

		t.getRoot().addAttribute("shirt",
									"" + ((Enchantable)shirt).getEnchant());

		// All six static masks go into every save, so identification order survives a reload.
		t.getRoot().addAttribute("amuletmask",getKnowledgeMaskString(amuletMask));
		t.getRoot().addAttribute("ringmask",getKnowledgeMaskString(ringMask));
		t.getRoot().addAttribute("wandmask",getKnowledgeMaskString(wandMask));
		t.getRoot().addAttribute("scrollmask",getKnowledgeMaskString(scrollMask));
		t.getRoot().addAttribute("potionmask",getKnowledgeMaskString(potionMask));
		t.getRoot().addAttribute("spellmask",getKnowledgeMaskString(spellMask));

		t.getRoot().addAttribute("knownamulets",
									"" + knownAmulets.getKnown());
		t.getRoot().addAttribute("knownrings",
									"" + knownRings.getKnown());
		t.getRoot().addAttribute("knownwands",
									"" + knownWands.getKnown());
		t.getRoot().addAttribute("knowntomes",
									"" + knownTomes.getKnown());

		t.getRoot().addAttribute("knownscrolls",
									"" + knownScrolls.getKnown());
		t.getRoot().addAttribute("knownpotions",
									"" + knownPotions.getKnown());

		t.getRoot().addAttribute("knownenchants",
									"" + knownEnchants.getKnown());

		t.getRoot().addAttribute("statistics",
									"" + statistics.toString());

		t.getRoot().addAttribute("challenges","" + challenges);

		t.getRoot().addAttribute("encounters","" + encounters);

		t.getRoot().addAttribute("feasts","" + feasts);

		// Shelf children are renamed "townitems"; fromXMLNode reads them back in order into slots
		// 0..6.
		for(int i=0;i<townItems.length;i++)
		{
			XMLNode n = new XMLNode(townItems[i].toXMLTree().getRoot());
			n.setName("townitems");

			t.getRoot().addChild(n);
		}

		Area area = getArea();

		// Areas are saved only for a living player. Saving starts from the first area and walks
		// getNextArea countAreas() times, while "area" stores which one the player is in.
		if(area != null && causeOfDeath == null)
		{
			int areaIndex = area.getAreaIndex();

			t.getRoot().addAttribute("area","" + areaIndex);

			Area a = area.getFirstArea();

			int numAreas = a.countAreas();

			for(int i=0;i<numAreas;i++)
			{
				t.getRoot().addChild(a.toXMLTree().getRoot());

				a = a.getNextArea();
			}
		}

		// Sends client button code 132 when the ability score exceeds its maximum or the
		// resistance score is positive; finishTurn makes the same check with one extra condition.
		if(getAbilityScore() > getMaxAbilityScore() ||
								getResistanceScore() > 0)
			Singletons.client.buttonPressed(132);

		knownAmulets.verifyChecksum();
		knownRings.verifyChecksum();
		knownWands.verifyChecksum();
		knownTomes.verifyChecksum();
		knownScrolls.verifyChecksum();
		knownPotions.verifyChecksum();
		knownEnchants.verifyChecksum();
		statistics.verifyChecksum();
		verifyChecksum();

		return t;
	}

	/**
	 * With a null node, only super.fromXMLNode runs. Otherwise Player fields load first, then
	 * Creature's, then the shirt. Missing knowledge or statistics attributes get fresh defaults,
	 * while missing challenges, encounters or feasts keep their current values.
	 */
	public void fromXMLNode(XMLNode x)
	{
		if(x != null)
		{
			title = x.getAttribute("title");

			playerid = x.getAttribute("id");

			if(x.getAttribute("nextarea") != null)
				nextArea = x.getAttribute("nextarea");

			for(int i=0;i<6;i++)
			{
				String attr = "hotkey" + i;

				if(x.getAttribute(attr) != null)
				{
					// A malformed entry, such as a non-numeric part, is logged and that slot stays
					// null; other slots still load.
					try
					{
						String[] d = x.getAttribute(attr).split(",");

						if(d != null && d.length == 2)
						{
							hotkeys[i] = new Hotkey(
									Integer.parseInt(d[0]),
									Integer.parseInt(d[1]));
						}
					}
					catch(Exception e) { Debugger.println(e,2); }
				}
			}

			// A missing mask attribute leaves the static mask as it was, which may be a previous
			// player's or a fresh shuffle.
			if(x.getAttribute("amuletmask") != null)
				amuletMask = createKnowledgeMask(x.getAttribute("amuletmask"));
			if(x.getAttribute("ringmask") != null)
				ringMask = createKnowledgeMask(x.getAttribute("ringmask"));
			if(x.getAttribute("scrollmask") != null)
				scrollMask = createKnowledgeMask(x.getAttribute("scrollmask"));
			if(x.getAttribute("potionmask") != null)
				potionMask = createKnowledgeMask(x.getAttribute("potionmask"));
			if(x.getAttribute("spellmask") != null)
				spellMask = createKnowledgeMask(x.getAttribute("spellmask"));
			if(x.getAttribute("wandmask") != null)
				wandMask = createKnowledgeMask(x.getAttribute("wandmask"));

			// Stays -1 when the save has no "area" attribute.
			int areaIndex = -1;

			Vector<Area> v = new Vector<Area>();

			if(x.getAttribute("area") != null)
				areaIndex = x.getIntAttribute("area");
			if(x.getAttribute("c.o.d.") != null)
				setCauseOfDeath(x.getAttribute("c.o.d."));

			if(x.getAttribute("knownamulets") != null)
				knownAmulets = new Amulets(
										x.getIntAttribute("knownamulets"));
			else
				knownAmulets = new Amulets();
			if(x.getAttribute("knownrings") != null)
				knownRings = new Rings(
										x.getIntAttribute("knownrings"));
			else
				knownRings = new Rings();
			if(x.getAttribute("knownwands") != null)
				knownWands = new Wands(
										x.getIntAttribute("knownwands"));
			else
				knownWands = new Wands();
			if(x.getAttribute("knowntomes") != null)
				knownTomes = new Spells(
										x.getIntAttribute("knowntomes"));
			else
				knownTomes = new Spells();

			if(x.getAttribute("knownscrolls") != null)
				knownScrolls = new Scrolls(
										x.getIntAttribute("knownscrolls"));
			else
				knownScrolls = new Scrolls();

			if(x.getAttribute("knownpotions") != null)
				knownPotions = new Potions(
										x.getIntAttribute("knownpotions"));
			else
				knownPotions = new Potions();

			if(x.getAttribute("knownenchants") != null)
				knownEnchants = new Enchants(
										x.getIntAttribute("knownenchants"));
			else
				knownEnchants = new Enchants();

			if(x.getAttribute("statistics") != null)
				statistics = new Statistics(x.getAttribute("statistics"));
			else
				statistics = new Statistics();

			if(x.getAttribute("challenges") != null)
				challenges = x.getIntAttribute("challenges");

			if(x.getAttribute("encounters") != null)
				encounters = x.getIntAttribute("encounters");

			if(x.getAttribute("feasts") != null)
				feasts = x.getIntAttribute("feasts");

			int index = 0;

			// Walks the children once: area nodes are collected in order, and at most seven
			// townitems nodes fill the shelves. Other names are skipped.
			if(x.getChild() != null)
			{
				XMLNode c = x.getChild();

				int numChildren = x.countChildren();

				for(int i=0;i<numChildren;i++)
				{
					if(c.getName().compareTo("area") == 0)
						v.add(new Area(c));
					else if(c.getName().compareTo("townitems") == 0 &&
								index < townItems.length)
					{
						townItems[index] = new ItemArray(c);

						index++;
					}

					c = c.getNext();
				}
			}

			// Shelves missing from the save become empty ItemArray(14,3) and are not restocked.
			for(int i=index;i<townItems.length;i++)
				townItems[i] = new ItemArray(14,3);

			// Rebuilds the doubly linked area chain from file order; for three areas, 0↔1 and 1↔2
			// are linked.
			if(v.size() > 0)
			{
				int size = v.size();

				for(int i=0;i<size-1;i++)
				{
					v.elementAt(i).setNextArea(v.elementAt(i+1));
					v.elementAt(i+1).setPrevArea(v.elementAt(i));
				}

				// The player is placed into the area at the saved index only if that index is
				// within the loaded list.
				if(v.size() > areaIndex)
				{
					setArea(v.elementAt(areaIndex));
					getArea().addCreature(this,getX(),getY());
				}
			}
		}

		// Runs before the shirt is rebuilt, so isFemale() inside createShirt sees the loaded
		// creature data.
		super.fromXMLNode(x);

		if(x != null)
		{
			if(x.getAttribute("shirt") != null)
				shirt = createShirt(x.getIntAttribute("shirt"));
			else
				shirt = createShirt(0);
		}
	}

	/**
	 * Builds a fresh shirt each time; female players get the name Robe. The image index of -1 and
	 * the property flags are fixed, and only the enchant value varies.
	 */
	private Armour createShirt(int enchant)
	{
		Armour a = new Armour();

		if(isFemale())
			a.setName("Robe");
		else
			a.setName("Shirt");

		a.setSize(2,2);

		a.setEnchant(enchant);

		a.setDesc("If the creatures weren't anosmic, they would die when you enter the level.");

		a.setProperties(Item.STATIC + Item.WEARABLE + Item.IDENTIFIED +
								Armour.ARMOUR + Armour.SHIRT);
		a.setMaxDodgeModifier(5);
		a.setMaxCastModifier(5);

		a.setImageIndex(-1);

		return a;
	}

	/**
	 * Clears and restocks all seven shelves with random merchant items and then sorts each one. It
	 * can be called again at any time to refresh the stock.
	 */
	public void createTownItems()
	{
		townItems[WEAPONS].removeAllItems();

		// For example, a D3 roll of 2 gives 5 weapons: one made with the true flag and four with
		// false.
		int numWeapons = 3 + Dice.roll("D3");

		townItems[WEAPONS].addItem(Item.createMerchantItem(7,true));

		for(int i=1;i<numWeapons;i++)
			townItems[WEAPONS].addItem(Item.createMerchantItem(7,false));

		townItems[WEAPONS].sortItems();

		townItems[ARMOURS].removeAllItems();

		int numArmours = 3 + Dice.roll("D3");

		// Armours always start with one item of each kind made with the true flag; each extra slot
		// then picks kind 5 with probability 0.4 and kind 6 otherwise.
		townItems[ARMOURS].addItem(Item.createMerchantItem(5,true));
		townItems[ARMOURS].addItem(Item.createMerchantItem(6,true));

		for(int i=2;i<numArmours;i++)
		{
			if(Math.random() < 0.4)
				townItems[ARMOURS].addItem(Item.createMerchantItem(5,false));
			else
				townItems[ARMOURS].addItem(Item.createMerchantItem(6,false));
		}

		townItems[ARMOURS].sortItems();

		townItems[SHIELDS].removeAllItems();

		int numShields = 3 + Dice.roll("D3");

		townItems[SHIELDS].addItem(Item.createMerchantItem(8,true));

		for(int i=1;i<numShields;i++)
			townItems[SHIELDS].addItem(Item.createMerchantItem(8,false));

		townItems[SHIELDS].sortItems();

		townItems[ARROWS].removeAllItems();

		// The ARROWS shelf gets 6 plus a D6 roll of merchant items, with no true-flag item.
		int numArrows = 6 + Dice.roll("D6");

		for(int i=0;i<numArrows;i++)
			townItems[ARROWS].addItem(Item.createMerchantItem(9,false));

		townItems[ARROWS].sortItems();

		townItems[JEWELRY].removeAllItems();

		int numJewelry = 3 + Dice.roll("D3");

		for(int i=0;i<numJewelry;i++)
		{
			if(Math.random() < 0.4)
				townItems[JEWELRY].addItem(Item.createMerchantItem(11,false));
			else
				townItems[JEWELRY].addItem(Item.createMerchantItem(3,false));
		}

		townItems[JEWELRY].sortItems();

		townItems[ARCANE].removeAllItems();

		int numArcane = 3 + Dice.roll("D3");

		for(int i=0;i<numArcane;i++)
		{
			// A single draw picks the kind: below 0.35 gives kind 4, 0.35 to 0.7 gives kind 10,
			// 0.7 to 0.85 gives kind 2, and the rest gives kind 12.
			double d = Math.random();

			if(d < 0.35)
				townItems[ARCANE].addItem(Item.createMerchantItem(4,false));
			else if(d < 0.7)
				townItems[ARCANE].addItem(Item.createMerchantItem(10,false));
			else if(d < 0.85)
				townItems[ARCANE].addItem(Item.createMerchantItem(2,false));
			else
				townItems[ARCANE].addItem(Item.createMerchantItem(12,false));

		}

		townItems[ARCANE].sortItems();

		townItems[RATIONS].removeAllItems();

		// Each pass adds one flask and one ration, each with 3 plus a D3 roll of uses.
		int numFoods = Dice.roll("D2+1");

		for(int i=0;i<numFoods;i++)
		{
			Food canteen = (Food)Item.createItem("Water Flask",true);
			canteen.setUseCount(3 + Dice.roll("D3"));

			townItems[RATIONS].addItem(canteen);
			canteen.setIdentified(true);
			canteen.setTradable(true);

			Food food = (Food)Item.createItem("Food Ration",true);
			food.setUseCount(3 + Dice.roll("D3"));

			townItems[RATIONS].addItem(food);
			food.setIdentified(true);
			food.setTradable(true);
		}

		// Random items of category 11 are kept only if they are Food; they are stripped of curse,
		// blessing and damage and made tradable.
		int numRations = 6 + Dice.roll("D6");

		for(int i=0;i<numRations;i++)
		{
			Item item = Item.createRandomItem(11);

			if(item != null && item instanceof Food)
			{
				item.setIdentified(true);
				item.setTradable(true);
				item.setCursed(false);
				item.setBlessed(false);
				item.setDamaged(false);

				Food f = (Food)item;

				int maxUseCount = f.getMaxUseCount();

				// Writes back the value just read, so the maximum use count is unchanged.
				f.setMaxUseCount(maxUseCount);

				// Items with a trade cost of 0 or less are dropped and never reach the shelf.
				if(item.getTradeCost() > 0)
					townItems[RATIONS].addItem(f);
			}
		}

		townItems[RATIONS].sortItems();
	}

	/**
	 * Base colours 0..7 map to the eight shirt predicates below.
	 */
	public boolean isBlackShirt()
	{
		return getBaseColor() == 0;
	}

	public boolean isRedShirt()
	{
		return getBaseColor() == 1;
	}

	public boolean isGreenShirt()
	{
		return getBaseColor() == 2;
	}

	public boolean isBlueShirt()
	{
		return getBaseColor() == 3;
	}

	public boolean isOrangeShirt()
	{
		return getBaseColor() == 4;
	}

	public boolean isYellowShirt()
	{
		return getBaseColor() == 5;
	}

	public boolean isPinkShirt()
	{
		return getBaseColor() == 6;
	}

	public boolean isWhiteShirt()
	{
		return getBaseColor() == 7;
	}

	/**
	 * Colour n (0..7) is paired with heirloom bit 1 << n; for example a green shirt, colour 2,
	 * needs getHeirloom(4).
	 */
	public boolean isShirtEnchantable()
	{
		if((isBlackShirt() && Singletons.keyConfig.getHeirloom(1)) ||
								(isRedShirt() && Singletons.keyConfig.getHeirloom(2)) ||
								(isGreenShirt() && Singletons.keyConfig.getHeirloom(4)) ||
								(isBlueShirt() && Singletons.keyConfig.getHeirloom(8)) ||
								(isOrangeShirt() && Singletons.keyConfig.getHeirloom(16)) ||
								(isYellowShirt() && Singletons.keyConfig.getHeirloom(32)) ||
								(isPinkShirt() && Singletons.keyConfig.getHeirloom(64)) ||
								(isWhiteShirt() && Singletons.keyConfig.getHeirloom(128)))
			return true;

		return false;
	}

	public boolean isAmuletKnown(int index)
	{
		return knownAmulets.isKnown(index);
	}

	public boolean isRingKnown(int index)
	{
		return knownRings.isKnown(index);
	}

	public boolean isWandKnown(int index)
	{
		return knownWands.isKnown(index);
	}

	public boolean isTomeKnown(int index)
	{
		return knownTomes.isKnown(index);
	}

	public boolean isScrollKnown(int index)
	{
		return knownScrolls.isKnown(index);
	}

	public boolean isPotionKnown(int index)
	{
		return knownPotions.isKnown(index);
	}

	public boolean isEnchantKnown(int index)
	{
		return knownEnchants.isKnown(index);
	}

	/**
	 * True only when equipment slot 6 holds an Amulet whose effect Amulets.isArcaneItem accepts.
	 */
	public boolean isArcaneSpellKnown()
	{
		Item amulet = getEquippedItem(6);

		if(amulet != null && amulet instanceof Amulet)
			return Amulets.isArcaneItem(((Amulet)amulet).getEffect());

		return false;
	}

	/**
	 * True if any bit of the argument is set in challenges, so a multi-bit argument means "any
	 * of".
	 */
	public boolean getChallenge(int challenge)
	{
		return (challenges & challenge) > 0;
	}

	/**
	 * Needs all three wish bits; with only FIRST_WISH and SECOND_WISH set it returns false.
	 */
	public boolean hasWishedThrice()
	{
		return (challenges & WISH_MASK) == WISH_MASK;
	}

	public boolean isStrangeTrip()
	{
		return (challenges & STRANGE_TRIP) > 0;
	}

	public boolean isPandamonium()
	{
		return (challenges & PANDAMONIUM) > 0;
	}

	public boolean isGhostBuster()
	{
		return (challenges & THE_GHOSTBUSTER) > 0;
	}

	public boolean isAgainstTheOdds()
	{
		return (challenges & AGAINST_THE_ODDS) > 0;
	}

	public boolean isDarkPassenger()
	{
		return (challenges & DARK_PASSENGER) > 0;
	}

	public boolean isPeacefulHippie()
	{
		return (challenges & PEACEFUL_HIPPIE) > 0;
	}

	public boolean isBubbleBoy()
	{
		return (challenges & THE_BUBBLE_BOY) > 0;
	}

	public boolean isFinalPhaseOne()
	{
		return (challenges & FINAL_PHASE_1) > 0;
	}

	public boolean isFinalPhaseTwo()
	{
		return (challenges & FINAL_PHASE_2) > 0;
	}

	public boolean isFinalPhaseThree()
	{
		return (challenges & FINAL_PHASE_3) > 0;
	}

	public boolean isFinalPhaseFour()
	{
		return (challenges & FINAL_PHASE_4) > 0;
	}

	public boolean isGameOver()
	{
		return (challenges & GAME_OVER) > 0;
	}

	public boolean isWise()
	{
		return (challenges & WISE_MASK) == WISE_MASK;
	}

	public boolean isCruel()
	{
		return (challenges & CRUEL) > 0;
	}

	public boolean isJust()
	{
		return (challenges & JUST_MASK) == JUST_MASK;
	}

	public boolean isFair()
	{
		return (challenges & FAIR) > 0;
	}

	public boolean isKind()
	{
		return (challenges & KIND_MASK) == KIND_MASK;
	}

	public boolean isGentle()
	{
		return (challenges & GENTLE) > 0;
	}

	public boolean isVerdictShown()
	{
		return (challenges & VERDICT) > 0;
	}

	public boolean isInTown()
	{
		return (challenges & IS_IN_TOWN) > 0;
	}

	public boolean canResetDungeon()
	{
		return (challenges & RESET_DUNGEON) > 0;
	}

	public boolean hasFoundArnold()
	{
		return (challenges & FOUND_ARNOLD) > 0;
	}

	public boolean hasFoundBruce()
	{
		return (challenges & FOUND_BRUCE) > 0;
	}

	public boolean hasFoundDolph()
	{
		return (challenges & FOUND_DOLPH) > 0;
	}

	public boolean hasFoundJason()
	{
		return (challenges & FOUND_JASON) > 0;
	}

	public boolean hasFoundJeanne()
	{
		return (challenges & FOUND_JEANNE) > 0;
	}

	public boolean hasFoundLyman()
	{
		return (challenges & FOUND_LYMAN) > 0;
	}

	public boolean hasFoundNorris()
	{
		return (challenges & FOUND_NORRIS) > 0;
	}

	public boolean hasFoundRandy()
	{
		return (challenges & FOUND_RANDY) > 0;
	}

	public boolean hasFoundSylvie()
	{
		return (challenges & FOUND_SYLVIE) > 0;
	}

	public boolean isDungeonCleared()
	{
		return (challenges & DUNGEON_CLEARED) > 0;
	}

	/**
	 * Half the time, or whenever every unique has spawned, it returns RANDOM_ENCOUNTER. Otherwise
	 * it picks uniformly among the uniques not yet spawned, counting down index through them in
	 * fixed order.
	 */
	public int getRandomEncounter()
	{
		int size = 0;

		if(!princeSpawned()) size++;
		if(!assassinSpawned()) size++;
		if(!beartamerSpawned()) size++;
		if(!iceQueenSpawned()) size++;
		if(!archmageSpawned()) size++;
		if(!tricksterSpawned()) size++;
		if(!swordmasterSpawned()) size++;
		if(!rangerSpawned()) size++;
		if(!paladinSpawned()) size++;

		if(size > 0 && Math.random() >= 0.5)
		{
			// Trace: with the prince and assassin spawned, size is 7, and index 2 passes the
			// beartamer (2→1) and the ice queen (1→0), then returns ARCHMAGE_GYFFENDAL.
			int index = (int)(Math.random() * size);

			if(!princeSpawned())
			{
				if(index == 0)
					return THE_DARK_PRINCE;
				else
					index--;
			}

			if(!assassinSpawned())
			{
				if(index == 0)
					return MASTER_ASSASSIN;
				else
					index--;
			}

			if(!beartamerSpawned())
			{
				if(index == 0)
					return BEARTAMER_GARETH;
				else
					index--;
			}

			if(!iceQueenSpawned())
			{
				if(index == 0)
					return ICE_QUEEN_ALTARA;
				else
					index--;
			}

			if(!archmageSpawned())
			{
				if(index == 0)
					return ARCHMAGE_GYFFENDAL;
				else
					index--;
			}

			if(!tricksterSpawned())
			{
				if(index == 0)
					return RYAN_THE_TRICKSTER;
				else
					index--;
			}

			if(!swordmasterSpawned())
			{
				if(index == 0)
					return SWORDMASTER_LOGAR;
				else
					index--;
			}

			if(!rangerSpawned())
			{
				if(index == 0)
					return RANGER_SATYR_DAE;
				else
					index--;
			}

			if(!paladinSpawned())
			{
				if(index == 0)
					return DAWID_THE_PALADIN;
				else
					index--;
			}
		}

		return RANDOM_ENCOUNTER;
	}

	/**
	 * True if any bit of the argument is set in encounters.
	 */
	public boolean getEncounter(int encounter)
	{
		return (encounters & encounter) > 0;
	}

	public boolean randomSpawned()
	{
		return (encounters & RANDOM_SPAWNED) > 0;
	}

	public boolean princeSpawned()
	{
		return (encounters & PRINCE_SPAWNED) > 0;
	}

	public boolean princeMorphed()
	{
		return (encounters & PRINCE_MORPHED) > 0;
	}

	public boolean princeKilled()
	{
		return (encounters & PRINCE_KILLED) > 0;
	}

	public boolean assassinSpawned()
	{
		return (encounters & ASSASSIN_SPAWNED) > 0;
	}

	public boolean assassinKilled()
	{
		return (encounters & ASSASSIN_KILLED) > 0;
	}

	public boolean beartamerSpawned()
	{
		return (encounters & BEARTAMER_SPAWNED) > 0;
	}

	public boolean beartamerKilled()
	{
		return (encounters & BEARTAMER_KILLED) > 0;
	}

	public boolean iceQueenSpawned()
	{
		return (encounters & ICE_QUEEN_SPAWNED) > 0;
	}

	public boolean iceQueenKilled()
	{
		return (encounters & ICE_QUEEN_KILLED) > 0;
	}

	public boolean archmageSpawned()
	{
		return (encounters & ARCHMAGE_SPAWNED) > 0;
	}

	public boolean archmageKilled()
	{
		return (encounters & ARCHMAGE_KILLED) > 0;
	}

	public boolean tricksterSpawned()
	{
		return (encounters & TRICKSTER_SPAWNED) > 0;
	}

	public boolean tricksterKilled()
	{
		return (encounters & TRICKSTER_KILLED) > 0;
	}

	public boolean swordmasterSpawned()
	{
		return (encounters & SWORDMASTER_SPAWNED) > 0;
	}

	public boolean swordmasterKilled()
	{
		return (encounters & SWORDMASTER_KILLED) > 0;
	}

	public boolean rangerSpawned()
	{
		return (encounters & RANGER_SPAWNED) > 0;
	}

	public boolean rangerKilled()
	{
		return (encounters & RANGER_KILLED) > 0;
	}

	public boolean paladinSpawned()
	{
		return (encounters & PALADIN_SPAWNED) > 0;
	}

	public boolean paladinKilled()
	{
		return (encounters & PALADIN_KILLED) > 0;
	}

	public boolean gurmurSpawned()
	{
		return (encounters & GURMUR_SPAWNED) > 0;
	}

	public boolean gurmurKilled()
	{
		return (encounters & GURMUR_KILLED) > 0;
	}

	public boolean arnoldSpawned()
	{
		return (encounters & ARNOLD_SPAWNED) > 0;
	}

	public boolean bruceSpawned()
	{
		return (encounters & BRUCE_SPAWNED) > 0;
	}

	public boolean dolphSpawned()
	{
		return (encounters & DOLPH_SPAWNED) > 0;
	}

	public boolean jasonSpawned()
	{
		return (encounters & JASON_SPAWNED) > 0;
	}

	public boolean jeanneSpawned()
	{
		return (encounters & JEANNE_SPAWNED) > 0;
	}

	public boolean lymanSpawned()
	{
		return (encounters & LYMAN_SPAWNED) > 0;
	}

	public boolean norrisSpawned()
	{
		return (encounters & NORRIS_SPAWNED) > 0;
	}

	public boolean randySpawned()
	{
		return (encounters & RANDY_SPAWNED) > 0;
	}

	public boolean sylvieSpawned()
	{
		return (encounters & SYLVIE_SPAWNED) > 0;
	}

	/**
	 * True while any spawned unique, Gurmur included, has no killed bit, or whenever
	 * RANDOM_SPAWNED is set.
	 */
	public boolean encounterInProgress()
	{
		if((princeSpawned() && !princeKilled()) ||
								(assassinSpawned() && !assassinKilled()) ||
								(beartamerSpawned() && !beartamerKilled()) ||
								(iceQueenSpawned() && !iceQueenKilled()) ||
								(archmageSpawned() && !archmageKilled()) ||
								(tricksterSpawned() && !tricksterKilled()) ||
								(swordmasterSpawned() && !swordmasterKilled()) ||
								(rangerSpawned() && !rangerKilled()) ||
								(paladinSpawned() && !paladinKilled()) ||
								(gurmurSpawned() && !gurmurKilled()) ||
								randomSpawned())
			return true;

		return false;
	}

	public int getEncounterModifier()
	{
		return feasts;
	}

	/**
	 * Curses minus the luck modifier, floored at 0, plus feasts picks a percentage. For example, 2
	 * curses, luck 1 and feasts 1 give case 2, which is round(100 * 6/36) = 17. Totals of 10 or
	 * more return 100.
	 */
	public int getEncounterChance()
	{
		int curses = getEquipment().countCurses(true) -
								getEquipment().getLuckModifier();

		if(curses < 0)
			curses = 0;

		switch(curses + feasts)
		{
			case 0:
				return (int)Math.round(100 * (1.0 / 36.0));
			case 1:
				return (int)Math.round(100 * (3.0 / 36.0));
			case 2:
				return (int)Math.round(100 * (6.0 / 36.0));
			case 3:
				return (int)Math.round(100 * (10.0 / 36.0));
			case 4:
				return (int)Math.round(100 * (15.0 / 36.0));
			case 5:
				return (int)Math.round(100 * (21.0 / 36.0));
			case 6:
				return (int)Math.round(100 * (26.0 / 36.0));
			case 7:
				return (int)Math.round(100 * (30.0 / 36.0));
			case 8:
				return (int)Math.round(100 * (33.0 / 36.0));
			case 9:
				return (int)Math.round(100 * (35.0 / 36.0));
			default:
				return 100;
		}
	}

	public String getWarriorTarget()
	{
		return warriorTarget;
	}

	public Item getShirt()
	{
		return shirt;
	}

	public String getTitle()
	{
		return title;
	}

	public String getNextArea()
	{
		return nextArea;
	}

	public String getPlayerID()
	{
		return playerid;
	}

	public String getTilesetImagePath()
	{
		return "creatures/humans.png";
	}

	/**
	 * Returns the first slot bound to exactly this spell and talent pair, or -1 if none.
	 */
	public int getHotkey(int spell, int talent)
	{
		for(int i=0;i<hotkeys.length;i++)
		{
			if(hotkeys[i] != null && hotkeys[i].spell == spell &&
								hotkeys[i].talent == talent)
				return i;
		}

		return -1;
	}

	/**
	 * Finds the slot bound to the spell value 1073741824, the same value checkAndResetHotkeys
	 * treats specially.
	 */
	public int getArcaneSpellHotkey()
	{
		for(int i=0;i<hotkeys.length;i++)
		{
			if(hotkeys[i] != null &&
								hotkeys[i].spell == 1073741824)
				return i;
		}

		return -1;
	}

	/**
	 * Out-of-range or empty slots return 0, the same value an unbound half of a Hotkey holds.
	 */
	public int getHotkeyedSpell(int index)
	{
		if(index >= 0 && index < hotkeys.length &&
								hotkeys[index] != null)
			return hotkeys[index].spell;

		return 0;
	}

	public int getHotkeyedTalent(int index)
	{
		if(index >= 0 && index < hotkeys.length &&
								hotkeys[index] != null)
			return hotkeys[index].talent;

		return 0;
	}

	public ItemArray[] getTownItems()
	{
		return townItems;
	}

	public String getCauseOfDeath()
	{
		return causeOfDeath;
	}

	/**
	 * Counts set bits at positions FIRST_HERO..LAST_HERO of challenges, so the result is 0..9.
	 */
	public int getNumberOfHeroesFound()
	{
		int size = 0;

		for(int i=FIRST_HERO;i<=LAST_HERO;i++)
		{
			if((challenges & BitDefines.BITS[i]) > 0)
				size++;
		}

		return size;
	}

	/**
	 * Returns an offset 0..8 from FIRST_HERO of a random hero not yet found, or -1. The candidate
	 * count is RewardDefines.HEROES.length minus the number found.
	 */
	public int getRandomUnfoundHero()
	{
		int size = getNumberOfHeroesFound();

		if(RewardDefines.HEROES.length - size > 0)
		{
			int index = (int)(Math.random() *
									(RewardDefines.HEROES.length - size));

			for(int i=FIRST_HERO;i<=LAST_HERO;i++)
			{
				if((challenges & BitDefines.BITS[i]) == 0)
				{
					if(index == 0)
						return i - FIRST_HERO;
					else
						index--;
				}
			}
		}

		return -1;
	}

	/**
	 * Same countdown selection as getRandomEncounter, but over the nine hero spawn flags and with
	 * no coin flip. It returns the chosen flag value, or 0 once all have spawned.
	 */
	public int getRandomUnspawnedHero()
	{
		int size = 0;

		if(!arnoldSpawned()) size++;
		if(!bruceSpawned()) size++;
		if(!dolphSpawned()) size++;
		if(!jasonSpawned()) size++;
		if(!jeanneSpawned()) size++;
		if(!lymanSpawned()) size++;
		if(!norrisSpawned()) size++;
		if(!randySpawned()) size++;
		if(!sylvieSpawned()) size++;

		if(size > 0)
		{
			int index = (int)(Math.random() * size);

			if(!arnoldSpawned())
			{
				if(index == 0)
					return ARNOLD_SPAWNED;
				else
					index--;
			}

			if(!bruceSpawned())
			{
				if(index == 0)
					return BRUCE_SPAWNED;
				else
					index--;
			}

			if(!dolphSpawned())
			{
				if(index == 0)
					return DOLPH_SPAWNED;
				else
					index--;
			}

			if(!jasonSpawned())
			{
				if(index == 0)
					return JASON_SPAWNED;
				else
					index--;
			}

			if(!jeanneSpawned())
			{
				if(index == 0)
					return JEANNE_SPAWNED;
				else
					index--;
			}

			if(!lymanSpawned())
			{
				if(index == 0)
					return LYMAN_SPAWNED;
				else
					index--;
			}

			if(!norrisSpawned())
			{
				if(index == 0)
					return NORRIS_SPAWNED;
				else
					index--;
			}

			if(!randySpawned())
			{
				if(index == 0)
					return RANDY_SPAWNED;
				else
					index--;
			}

			if(!sylvieSpawned())
			{
				if(index == 0)
					return SYLVIE_SPAWNED;
				else
					index--;
			}
		}

		return 0;
	}

	public Amulets getKnownAmulets()
	{
		return knownAmulets;
	}

	public Rings getKnownRings()
	{
		return knownRings;
	}

	public Wands getKnownWands()
	{
		return knownWands;
	}

	public Spells getKnownTomes()
	{
		return knownTomes;
	}

	public Scrolls getKnownScrolls()
	{
		return knownScrolls;
	}

	public Potions getKnownPotions()
	{
		return knownPotions;
	}

	public Enchants getKnownEnchants()
	{
		return knownEnchants;
	}

	public int getNumberOfKnownAmulets()
	{
		return knownAmulets.getKnownEntries();
	}

	public int getNumberOfKnownRings()
	{
		return knownRings.getKnownEntries();
	}

	public int getNumberOfKnownWands()
	{
		return knownWands.getKnownEntries();
	}

	public int getNumberOfKnownTomes()
	{
		return knownTomes.getKnownEntries();
	}

	public int getNumberOfKnownScrolls()
	{
		return knownScrolls.getKnownEntries();
	}

	public int getNumberOfKnownPotions()
	{
		return knownPotions.getKnownEntries();
	}

	public int getNumberOfKnownEnchants()
	{
		return knownEnchants.getKnownEntries();
	}

	public int getStatistic(int stat)
	{
		return statistics.get(stat);
	}

	/**
	 * Inverse lookup in the shared static mask: returns the position holding index, or -1. For
	 * example, with mask {2,0,1}, index 0 returns 1.
	 */
	public static int getMaskedAmuletIndex(int index)
	{
		for(int i=0;i<amuletMask.length;i++)
		{
			if(amuletMask[i] == index)
				return i;
		}

		return -1;
	}

	public static int getMaskedRingIndex(int index)
	{
		for(int i=0;i<ringMask.length;i++)
		{
			if(ringMask[i] == index)
				return i;
		}

		return -1;
	}

	public static int getMaskedWandIndex(int index)
	{
		for(int i=0;i<wandMask.length;i++)
		{
			if(wandMask[i] == index)
				return i;
		}

		return -1;
	}

	public static int getMaskedScrollIndex(int index)
	{
		for(int i=0;i<scrollMask.length;i++)
		{
			if(scrollMask[i] == index)
				return i;
		}

		return -1;
	}

	public static int getMaskedPotionIndex(int index)
	{
		for(int i=0;i<potionMask.length;i++)
		{
			if(potionMask[i] == index)
				return i;
		}

		return -1;
	}

	public static int getMaskedSpellIndex(int index)
	{
		for(int i=0;i<spellMask.length;i++)
		{
			if(spellMask[i] == index)
				return i;
		}

		return -1;
	}

	/**
	 * Compares the spread between the highest and lowest of strength, agility, stamina and
	 * charisma.
	 */
	public boolean followsTheRuleOfThree()
	{
		int lowest = getStrength();

		if(getAgility() < lowest)
			lowest = getAgility();
		if(getStamina() < lowest)
			lowest = getStamina();
		if(getCharisma() < lowest)
			lowest = getCharisma();

		int highest = getStrength();

		if(getAgility() > highest)
			highest = getAgility();
		if(getStamina() > highest)
			highest = getStamina();
		if(getCharisma() > highest)
			highest = getCharisma();

		int difference = highest - lowest;

		// A spread of up to 3 always passes, and up to 4 passes at level 20. For a female player,
		// a spread of 4 also passes when strength is strictly lowest and charisma highest, for
		// example 10/12/11/14.
		if((getLevel() == 20 && difference <= 4) ||
								difference <= 3)
			return true;
		else if(isFemale() && difference <= 4 &&
								lowest == getStrength() &&
								highest == getCharisma() &&
								getAgility() > getStrength() &&
								getStamina() > getStrength())
			return true;

		return false;
	}

	/**
	 * Sums gold, statistic 3, experience, turns/100, ten per known item kind, 25 per spell, 100
	 * per talent, 50 per attribute modifier and 25 per resistance point. For example, 1250 turns
	 * add 12. Gold and statistic 3 are counted once through score.
	 */
	public int getScore()
	{
		int score = getCombinedGoldCoins() +
								getStatistic(3);

		int knowledge = getNumberOfKnownAmulets() +
								getNumberOfKnownRings() +
								getNumberOfKnownWands() +
								getNumberOfKnownScrolls() +
								getNumberOfKnownPotions();

		int investment = getExperience() +
								getStatistic(0) / 100 +
								score + knowledge * 10 +
								getNumberOfKnownSpells() * 25 +
								getNumberOfKnownTalents() * 100 +
								(getStrengthModifier() +
								getAgilityModifier() +
								getStaminaModifier() +
								getCharismaModifier()) * 50 +
								(getModifiedPhysicalResistance(true) +
								getModifiedPhysicalResistance(false) +
								getModifiedFireResistance(true) +
								getModifiedFireResistance(false) +
								getModifiedFrostResistance(true) +
								getModifiedFrostResistance(false) +
								getModifiedShockResistance(true) +
								getModifiedShockResistance(false) +
								getModifiedPoisonResistance(true) +
								getModifiedPoisonResistance(false) +
								getModifiedDiseaseResistance(true) +
								getModifiedDiseaseResistance(false)) * 25;

		// One exact unmodified name forces the score to -666, whatever the other values are.
		if(getUnmodifiedName() != null &&
								getUnmodifiedName().compareTo("Evil Cheater") == 0)
			investment = -666;

		return investment;
	}

	public synchronized void setTitle(String title)
	{
		this.title = title;
	}

	// Accepts only map file names of the form ########T######M###.rtm that exist
	public synchronized void setNextArea(String nextArea)
	{
		if(nextArea == null)
			this.nextArea = nextArea;
		else if(nextArea.length() != 23)
			this.nextArea = null;
		else
		{
			// Every position accepts a digit; only positions 8, 15 and 19–22 also accept their one
			// listed character. Any other character clears nextArea and returns before the file
			// check.
			for(int i=0;i<nextArea.length();i++)
			{
				char c = nextArea.charAt(i);

				if(!((c >= '0' && c <= '9') || (i == 8 && c == 'T') ||
										(i == 15 && c == 'M') ||
										(i == 19 && c == '.') ||
										(i == 20 && c == 'r') ||
										(i == 21 && c == 't') ||
										(i == 22 && c == 'm')))
				{
					this.nextArea = null;
					return;
				}
			}

			// Even a well-formed name is cleared unless the file exists under maps/.
			if(!FileManager.fileExists("maps/" + nextArea))
				this.nextArea = null;
			else
				this.nextArea = nextArea;
		}
	}

	/**
	 * After setting its own area, it also pushes the area to every other creature in it, skipping
	 * itself to avoid recursing back here.
	 */
	public synchronized void setArea(Area area)
	{
		super.setArea(area);

		if(area != null)
		{
			int size = area.getCreatureCount();

			for(int i=0;i<size;i++)
			{
				Creature creature = area.getCreature(i);

				if(creature != null && creature != this)
					creature.setArea(area);
			}
		}
	}

	/**
	 * A slot is bound only when exactly one of spell and talent is positive; any other pair, such
	 * as (0,0) or (3,5), clears the slot.
	 */
	public synchronized void setHotkey(int index, int spell, int talent)
	{
		if(index >= 0 && index < hotkeys.length)
		{
			if(spell > 0 && talent == 0)
				hotkeys[index] = new Hotkey(spell,talent);
			else if(spell == 0 && talent > 0)
				hotkeys[index] = new Hotkey(spell,talent);
			else
				hotkeys[index] = null;
		}
	}

	/**
	 * Unbinds hotkeys whose spell or talent is no longer known, logging each one and raising event
	 * 26 for spells or 24 for talents.
	 */
	public synchronized void checkAndResetHotkeys(boolean arcaneSchool)
	{
		for(int i=0;i<hotkeys.length;i++)
		{
			if(hotkeys[i] != null)
			{
				if(hotkeys[i].spell > 0)
				{
					int spell = hotkeys[i].spell;

					// This spell value is kept only while arcaneSchool is true, and isSpellKnown
					// is not consulted for it.
					if(spell == 1073741824)
					{
						if(!arcaneSchool)
						{
							hotkeys[i] = null;

							Singletons.combatLog.println("Hotkey " + (i+1) +
										" is now unbound.");

							processCreatureEvent(new CreatureEvent(
										26,this,
										Spells.getSchool(spell)));
						}
					}
					else
					{
						if(!isSpellKnown(spell))
						{
							hotkeys[i] = null;

							Singletons.combatLog.println("Hotkey " + (i+1) +
										" is now unbound.");

							processCreatureEvent(new CreatureEvent(
										26,this,
										Spells.getSchool(spell)));
						}
					}
				}
				else if(hotkeys[i].talent > 0)
				{
					int talent = hotkeys[i].talent;

					if(!isTalentKnown(talent))
					{
						hotkeys[i] = null;

						Singletons.combatLog.println("Hotkey " + (i+1) +
										" is now unbound.");

						processCreatureEvent(new CreatureEvent(
										24,
										this,talent));
					}
				}
			}
		}
	}

	/**
	 * Sets two heritage flags at level thresholds. When MAX_LEVEL is 10 the thresholds are levels
	 * 5 and 10; otherwise they are levels 7 and 14.
	 */
	public synchronized void gainExperience(int experience)
	{
		super.gainExperience(experience);

		if(!Singletons.keyConfig.getHeritage(32))
		{
			if(Experience.MAX_LEVEL == 10)
			{
				if(getLevel() >= Experience.MAX_LEVEL / 2)
					Singletons.keyConfig.setHeritage(32,true);
			}
			else if(getLevel() >= 7)
				Singletons.keyConfig.setHeritage(32,true);
		}

		if(!Singletons.keyConfig.getHeritage(64))
		{
			if(Experience.MAX_LEVEL == 10)
			{
				if(getLevel() >= Experience.MAX_LEVEL)
					Singletons.keyConfig.setHeritage(64,true);
			}
			else if(getLevel() >= 14)
				Singletons.keyConfig.setHeritage(64,true);
		}
	}

	/**
	 * The literal string "null", as a save may contain, is stored as a real null, so the player
	 * counts as alive.
	 */
	public synchronized void setCauseOfDeath(String causeOfDeath)
	{
		if(causeOfDeath == null || causeOfDeath.compareTo("null") == 0)
			this.causeOfDeath = null;
		else
			this.causeOfDeath = causeOfDeath;
	}

	public synchronized void setAmuletKnown(int index, boolean known)
	{
		knownAmulets.setKnown(index,known);

		// 0x3fffff equals 4194303, so this fires only when all 22 low bits are known, and only on
		// a call that sets knowledge rather than clears it.
		if(known && (knownAmulets.getKnown() & 0x3fffff) ==
								4194303)
			Singletons.keyConfig.setHeritage(
								16777216,true);
	}

	public synchronized void setRingKnown(int index, boolean known)
	{
		knownRings.setKnown(index,known);

		if(known && (knownRings.getKnown() & 0x3fffff) ==
								4194303)
			Singletons.keyConfig.setHeritage(
								33554432,true);
	}

	public synchronized void setWandKnown(int index, boolean known)
	{
		knownWands.setKnown(index,known);

		if(known && (knownWands.getKnown() & 0x3fffff) ==
								4194303)
			Singletons.keyConfig.setHeritage(
								67108864,true);
	}

	public synchronized void setTomeKnown(int index, boolean known)
	{
		knownTomes.setKnown(index,known);
	}

	public synchronized void setScrollKnown(int index, boolean known)
	{
		knownScrolls.setKnown(index,known);

		// Scrolls use a 20-bit mask (0xfffff = 1048575), potions 24 bits, and enchants 30 bits.
		if(known && (knownScrolls.getKnown() & 0xfffff) ==
								1048575)
			Singletons.keyConfig.setHeritage(
								134217728,true);
	}

	public synchronized void setPotionKnown(int index, boolean known)
	{
		knownPotions.setKnown(index,known);

		if(known && (knownPotions.getKnown() & 0xffffff) ==
								16777215)
			Singletons.keyConfig.setHeritage(
								268435456,true);
	}

	public synchronized void setEnchantKnown(int index, boolean known)
	{
		knownEnchants.setKnown(index,known);

		if(known && (knownEnchants.getKnown() & 0x3fffffff) ==
								1073741823)
			Singletons.keyConfig.setHeritage(
								536870912,true);
	}

	public synchronized void setSpellKnown(int index, boolean known)
	{
		// Read before the change so the event below fires only on a real transition.
		boolean before = isSpellKnown(index);

		super.setSpellKnown(index,known);

		if(known)
		{
			int spellMask = getKnownSpells().getKnown();

			// Spell bits form three blocks of ten: 1023 is bits 0–9, 1047552 is bits 10–19, and
			// 1072693248 is bits 20–29. A block's heritage fires only when the spell just learned
			// is in that block and the block is complete.
			if((index & 1023) > 0 &&
								(spellMask & 1023) == 1023)
				Singletons.keyConfig.setHeritage(
										2097152,true);

			if((index & 1047552) > 0 &&
								(spellMask & 1047552) == 1047552)
				Singletons.keyConfig.setHeritage(
										4194304,true);

			if((index & 1072693248) > 0 &&
								(spellMask & 1072693248) == 1072693248)
				Singletons.keyConfig.setHeritage(
										8388608,true);

			// All 30 bits known sets a keyConfig challenge, not a heritage.
			if((spellMask & 0x3fffffff) == 1073741823)
				Singletons.keyConfig.setChallenge(
										2097152,true);
		}

		if(!before && known)
			processCreatureEvent(new CreatureEvent(
										25,
										this,Spells.getSchool(index)));
		else if(before && !known)
			processCreatureEvent(new CreatureEvent(
										26,
										this,Spells.getSchool(index)));
	}

	/**
	 * Learning this one talent value sets heritage 128. Any other call, including one that clears
	 * a talent, re-checks the count and mask heritages below.
	 */
	public synchronized void setTalentKnown(int index, boolean known)
	{
		boolean before = isTalentKnown(index);

		super.setTalentKnown(index,known);

		if(known && index == 1073741824)
		{
			Singletons.keyConfig.setHeritage(
										128,true);
		}
		else
		{
			// Six known talents, or three when MAX_LEVEL is 10, set heritage 1048576, provided
			// talent 4096 is not known.
			int talents = getKnownTalents().getKnownEntries();

			if(talents >= 6 && !isTalentKnown(
										4096))
				Singletons.keyConfig.setHeritage(
										1048576,true);
			else if(Experience.MAX_LEVEL == 10 && talents >= 3 &&
										!isTalentKnown(
										4096))
				Singletons.keyConfig.setHeritage(
										1048576,true);

			// Each heritage needs every bit of its mask set; when MAX_LEVEL is 10, a second,
			// different mask also qualifies.
			int talentMask = getKnownTalents().getKnown();

			if((talentMask & 1728) ==
									1728)
				Singletons.keyConfig.setHeritage(
										8,true);
			else if(Experience.MAX_LEVEL == 10 &&
									(talentMask & 1216) == 1216)
				Singletons.keyConfig.setHeritage(
										8,true);

			if((talentMask & 262151) ==
									262151)
				Singletons.keyConfig.setHeritage(
										2,true);
			else if(Experience.MAX_LEVEL == 10 &&
									(talentMask & 262149) == 262149)
				Singletons.keyConfig.setHeritage(
										2,true);

			if((talentMask & 61440) ==
									61440)
				Singletons.keyConfig.setHeritage(
										1,true);
			else if(Experience.MAX_LEVEL == 10 &&
									(talentMask & 86016) == 86016)
				Singletons.keyConfig.setHeritage(
										1,true);

			if((talentMask & 526384) ==
									526384)
				Singletons.keyConfig.setHeritage(
										4,true);
			else if(Experience.MAX_LEVEL == 10 &&
									(talentMask & 524336) == 524336)
				Singletons.keyConfig.setHeritage(
										4,true);
		}

		if(!before && known)
		{
			processCreatureEvent(new CreatureEvent(
									23,
									this,index));
		}
		else if(before && !known)
		{
			processCreatureEvent(new CreatureEvent(
									24,
									this,index));
		}
	}

	public synchronized void setStatistic(int stat, int value)
	{
		statistics.set(stat,value);
	}

	/**
	 * Only statistics 1 and 2 have side effects: reaching 3 sets their heritage flag.
	 */
	public synchronized void incStatistic(int stat)
	{
		statistics.inc(stat);

		switch(stat)
		{
			case 1:
					if(statistics.get(1) >= 3)
						Singletons.keyConfig.setHeritage(
								8192,true);

					break;
			case 2:
					if(statistics.get(2) >= 3)
						Singletons.keyConfig.setHeritage(
								4096,true);

					break;
		}
	}

	public synchronized void incStatistic(int stat, int value)
	{
		statistics.inc(stat,value);
	}

	/**
	 * Values for which BitDefines.getBit is negative are ignored, but the checksum is still
	 * verified and rebuilt.
	 */
	public synchronized void setChallenge(int challenge, boolean value)
	{
		verifyChecksum();

		if(BitDefines.getBit(challenge) >= 0)
		{
			if(value)
				challenges |= challenge;
			else
				challenges &= ~challenge;
		}

		createChecksum();
	}

	/**
	 * Updates one FOUND_* bit and, once all nine are set, marks a heritage. That check runs even
	 * when value is false.
	 */
	public synchronized void setHeroFound(int hero, boolean value)
	{
		verifyChecksum();

		if(BitDefines.getBit(hero) >= 0)
		{
			if(value)
				challenges |= hero;
			else
				challenges &= ~hero;
		}

		createChecksum();

		if((challenges & HERO_MASK) == HERO_MASK)
			Singletons.keyConfig.setHeritage(
									16384,true);
	}

	public synchronized void setCruel(boolean cruel)
	{
		verifyChecksum();

		if(cruel)
			challenges |= CRUEL;
		else
			challenges &= ~CRUEL;

		createChecksum();
	}

	public synchronized void setFair(boolean fair)
	{
		verifyChecksum();

		if(fair)
			challenges |= FAIR;
		else
			challenges &= ~FAIR;

		createChecksum();
	}

	public synchronized void setGentle(boolean gentle)
	{
		verifyChecksum();

		if(gentle)
			challenges |= GENTLE;
		else
			challenges &= ~GENTLE;

		createChecksum();
	}

	public synchronized void setVerdictShown(boolean value)
	{
		verifyChecksum();

		if(value)
			challenges |= VERDICT;
		else
			challenges &= ~VERDICT;

		createChecksum();
	}

	/**
	 * The change is compared with the state before it, so events 30 (enter) and 31 (leave) fire
	 * only on a real change.
	 */
	public synchronized void setInTown(boolean value)
	{
		verifyChecksum();

		boolean before = isInTown();

		if(value)
			challenges |= IS_IN_TOWN;
		else
			challenges &= ~IS_IN_TOWN;

		createChecksum();

		if(before != value)
		{
			if(value)
				processCreatureEvent(new CreatureEvent(
										30,this,0));
			else
				processCreatureEvent(new CreatureEvent(
										31,this,0));
		}
	}

	public synchronized void setResetDungeon(boolean value)
	{
		verifyChecksum();

		if(value)
			challenges |= RESET_DUNGEON;
		else
			challenges &= ~RESET_DUNGEON;

		createChecksum();
	}

	public synchronized void setDungeonCleared(boolean value)
	{
		verifyChecksum();

		if(value)
			challenges |= DUNGEON_CLEARED;
		else
			challenges &= ~DUNGEON_CLEARED;

		createChecksum();
	}

	/**
	 * Setting a flag also checks whether all nine unique kills are recorded and, if so, sets
	 * keyConfig challenge 1024.
	 */
	public synchronized void setEncounter(int encounter, boolean value)
	{
		verifyChecksum();

		if(BitDefines.getBit(encounter) >= 0)
		{
			if(value)
			{
				encounters |= encounter;

				if((encounters & UNIQUE_KILL_MASK) == UNIQUE_KILL_MASK)
					Singletons.keyConfig.setChallenge(
										1024,true);
			}
			else
				encounters &= ~encounter;
		}

		createChecksum();
	}

	/**
	 * Clamps to 0..5; for example 7 becomes 5 and -2 becomes 0.
	 */
	public synchronized void setEncounterModifier(int feasts)
	{
		verifyChecksum();

		if(feasts >= 0 && feasts <= 5)
			this.feasts = feasts;
		else if(feasts > 5)
			this.feasts = 5;
		else
			this.feasts = 0;

		createChecksum();
	}

	public synchronized void setWarriorTarget(String warriorTarget)
	{
		this.warriorTarget = warriorTarget;
	}

	/**
	 * Used through Creature's duplicate contract, and relies on the copy constructor above.
	 */
	public Creature duplicate()
	{
		return new Player(this);
	}

	public int getKillExperience()
	{
		return 10;
	}

	public int getBaseAbilityScore()
	{
		return 28;
	}

	public String getMoveSoundPath()
	{
		return null;
	}

	/**
	 * Advances the turn counter and runs the periodic effects: blood to mushrooms, client signals,
	 * integrity checks and the duplicate-item countdown.
	 */
	public synchronized void finishTurn(Area area)
	{
		super.finishTurn(area);

		incStatistic(0);

		if(getStatistic(0) % 10 == 0)
		{
			int bloodCount = area.getBloodCount();

			for(int i=0;i<bloodCount;i++)
			{
				// Every tenth turn, each blood tile gives one 2D6 roll, and a roll of 2 converts a
				// tile.
				if(Dice.roll("2D6") == 2)
				{
					// Always inspects the tile at index 0 and converts it only if it is Blood and
					// is the tile actually found at its own coordinates.
					Tile tile = area.getTile(0);

					if(tile != null && tile instanceof Blood &&
											area.getTile(tile.getX(),
											tile.getY()) == tile)
					{
						area.removeTile(tile);
						area.addTile(new Shroom(),tile.getX(),tile.getY(),true);

						Singletons.gameAnimation.showBloodSpatter(tile.getX(),tile.getY());
					}
				}
			}
		}

		// At turn 200 only code 112 is sent, because the else keeps the every-20-turns code 555
		// from firing on multiples of 200.
		if(getStatistic(0) % 200 == 0)
			Singletons.client.buttonPressed(112);
		else if(getStatistic(0) % 20 == 0)
			Singletons.client.buttonPressed(555);

		Debugger.println("Player's current location is " + getX() + ", " +
								getY() + ".",2);

		// Same check as in toXMLTree, plus a failed followsTheRuleOfThree.
		if(getAbilityScore() > getMaxAbilityScore() ||
								getResistanceScore() > 0 || !followsTheRuleOfThree())
			Singletons.client.buttonPressed(132);

		if(hasDuplicateItems())
		{
			// For example, when statistic 4 is 7 the log says 3 turns remain; at 10 the player is
			// killed.
			int turnsLeft = 10 - getStatistic(4);

			Singletons.combatLog.println("$1You have " + turnsLeft +
									" turns remaining to throw away your duplicated items.");

			if(getStatistic(4) >= 10)
			{
				// Removes effect 4 and drops health to 0, and the cause of death recorded next
				// also stops areas being saved.
				getEffects().removeEffect(getEffects().findEffect(4));

				adjustHealth(-getHealth(),null);

				setCauseOfDeath(Singletons.getPronounString(
											0,true) +
											" died under the weight of duplicated items.");
			}

			incStatistic(4);
		}
	}

	/**
	 * Clears the given challenge bit; values rejected by BitDefines.getBit change nothing.
	 */
	public synchronized void challengeFailed(int challenge)
	{
		verifyChecksum();

		if(BitDefines.getBit(challenge) >= 0)
			challenges &= ~challenge;

		createChecksum();
	}

	protected synchronized String getChecksumData()
	{
		String data = super.getChecksumData();

		// The parentheses make challenges + encounters + feasts an integer sum, which may wrap on
		// overflow, before it is appended to the parent's data and hashed.
		return SecureHash.createHash(data +
								(challenges + encounters + feasts));
	}

	/**
	 * One hotkey binding; setHotkey keeps exactly one of spell and talent positive.
	 */
	private class Hotkey
	{
		private int spell;
		private int talent;

		public Hotkey(int spell, int talent)
		{
			this.spell = spell;
			this.talent = talent;
		}

		/**
		 * Copies both fields from another Hotkey.
		 */
		public Hotkey(Hotkey h)
		{
			spell = h.spell;
			talent = h.talent;
		}
	}
}
