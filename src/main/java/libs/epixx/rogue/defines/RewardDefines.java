/*
 * Serves the reward tables for heritages, heirlooms and challenges, kept as parallel string arrays
 * where one index names the same reward in every array of its kind. The accessors check an index
 * against the matching count and return null outside it rather than throwing. Heritage
 * descriptions switch to easier unlock texts when Experience.MAX_LEVEL is 10, and challenge
 * descriptions get the reward title appended. The Vector builders produce the option lists for
 * cloaks and titles, with the title list filtered by the challenge state held in
 * Singletons.keyConfig.
 */
package libs.epixx.rogue.defines;

import java.util.Vector;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;

/**
 * Defines the heritages, heirlooms, challenges and hero creation rewards
 */
public class RewardDefines
{
	/**
	 * Counts of the parallel tables below; the accessors bound their index by these, so a count
	 * above an array's length would throw, and entries past the count are never returned.
	 */
	public static final int HERITAGES = 30;
	/**
	 * Matches the entries of HEIRLOOM_TITLES and HEIRLOOM_DESCS.
	 */
	public static final int HEIRLOOMS = 20;
	/**
	 * Matches the entries of CHALLENGE_TITLES, CHALLENGE_DESCS and CHALLENGE_REWARDS, and also
	 * bounds the loop of getTitleRewards.
	 */
	public static final int CHALLENGES = 30;

	/** The first heritages give items and can be skipped on the hero screen */
	public static final int ITEM_REWARDS = 10;

	/** The fallen heroes whose graves and ghosts haunt the dungeons */
	public static final String[] HEROES =
	{
		"Arnold the Barbarian",
		"Bruce the Unbreakable",
		"Dolph the Punisher",
		"Jason the Transporter",
		"Jeanne the Kickboxer",
		"Lyman the Lethal",
		"Norris the Ranger",
		"Randy the Natural",
		"Sylvie the Stallion"
	};

	/**
	 * Index i here is the same heritage as index i of HERITAGE_BONUSES, HERITAGE_DESCS and
	 * LIMITED_HERITAGE_DESCS, so all four must be changed together.
	 */
	public static final String[] HERITAGE_TITLES =
	{
		"Mage Lineage",
		"Ranger Lineage",
		"Rogue Lineage",
		"Warrior Lineage",
		"Monster Slayer",
		"Seasoned Rogue",
		"Veteran Rogue",
		"Gifted",
		"Good Listener",
		"Silver Spoon",
		"Strange Trip",
		"Pandamonium",
		"Trap Finder",
		"Quick Reflexes",
		"Grave Digger",
		"Fireborn",
		"Frostborn",
		"Stormborn",
		"Venomborn",
		"Plagueborn",
		"Self-Taught",
		"Celestial Lineage",
		"Draconic Lineage",
		"Infernal Lineage",
		"Amulet Lore",
		"Ring Lore",
		"Wand Lore",
		"Scroll Lore",
		"Potion Lore",
		"Enchant Lore"
	};

	/**
	 * Bonus text per heritage, in the order of HERITAGE_TITLES.
	 */
	public static final String[] HERITAGE_BONUSES =
	{
		"Bonus: You begin the game with a staff.",
		"Bonus: You begin the game with a bow and a quiver of arrows.",
		"Bonus: You begin the game with three throwing knives.",
		"Bonus: You begin the game with a sword and a buckler.",
		"Bonus: You begin the game with a leather helm and leather armour.",
		"Bonus: You begin the game with a potion of antidote.",
		"Bonus: You begin the game with a potion of healing.",
		"Bonus: You begin the game knowing Literacy: Common and with room for a seventh talent.",
		"Bonus: Your main hand weapon is blessed when you begin the game.",
		"Bonus: Your main hand weapon has a random enchant when you begin the game.",
		"Bonus: Eating mushrooms no longer causes strange side effects.",
		"Bonus: Your bare hands count as weapons and shields for talents.",
		"Bonus: Trap Master also works on magic traps.",
		"Bonus: Reflex checks receive a +1 bonus.",
		"Bonus: Physical resistance is increased by 1.",
		"Bonus: Fire resistance is increased by 1.",
		"Bonus: Frost resistance is increased by 1.",
		"Bonus: Shock resistance is increased by 1.",
		"Bonus: Poison resistance is increased by 1.",
		"Bonus: Disease resistance is increased by 1.",
		"Bonus: You can zap wands without Literacy: Common.",
		"Bonus: You begin the game knowing a random celestial spell.",
		"Bonus: You begin the game knowing a random draconic spell.",
		"Bonus: You begin the game knowing a random infernal spell.",
		"Bonus: You begin the game knowing all amulets.",
		"Bonus: You begin the game knowing all rings.",
		"Bonus: You begin the game knowing all wands.",
		"Bonus: You begin the game knowing all scrolls.",
		"Bonus: You begin the game knowing all potions.",
		"Bonus: You begin the game knowing all enchants and enchanting items costs less."
	};

	/**
	 * Private, so callers reach these only through getHeritageDesc, which may pick the limited
	 * text instead.
	 */
	private static final String[] HERITAGE_DESCS =
	{
		"Unlock: Learn all four literacy talents.",
		"Unlock: Learn Aimed Shot, Multi Shot, Quick Shot and Dark Vision.",
		"Unlock: Learn Blade Flurry, Deadly Throw, Silent Move and Dual Wield.",
		"Unlock: Learn Heroic Charge, Crushing Blow, Sweeping Blow and Shield Bash.",
		"Unlock: Slay a monster.",
		"Unlock: Reach level 7.",
		"Unlock: Reach level 14.",
		"Unlock: Learn a seventh talent from a scroll of knowledge.",
		"Unlock: Listen to every single tip of the tutorial dog.",
		"Unlock: Wear enchanted items in every equipment slot at the same time.",
		"Unlock: Reach the maximum level without eating or drinking anything but Blood Caps.",
		"Unlock: Reach the maximum level without hurting anyone with anything but your fists.",
		"Unlock: Find three magic traps by searching.",
		"Unlock: Step aside from three falling boulders or gates.",
		"Unlock: Raise the ghosts of all nine fallen heroes from their graves.",
		"Unlock: Reach 15 fire resistance.",
		"Unlock: Reach 15 frost resistance.",
		"Unlock: Reach 15 shock resistance.",
		"Unlock: Reach 10 poison resistance.",
		"Unlock: Reach 10 disease resistance.",
		"Unlock: Learn six talents without learning Literacy: Common.",
		"Unlock: Learn all celestial spells.",
		"Unlock: Learn all draconic spells.",
		"Unlock: Learn all infernal spells.",
		"Unlock: Gain knowledge about all amulets.",
		"Unlock: Gain knowledge about all rings.",
		"Unlock: Gain knowledge about all wands.",
		"Unlock: Gain knowledge about all scrolls.",
		"Unlock: Gain knowledge about all potions.",
		"Unlock: Gain knowledge about all enchants."
	};

	// Easier unlocks while the maximum level is 10, null if the same
	private static final String[] LIMITED_HERITAGE_DESCS =
	{
		"Unlock: Learn Literacy: Common, Literacy: Draconic and Focused Cast.",
		"Unlock: Learn Aimed Shot, Quick Shot and Dark Vision.",
		"Unlock: Learn Blade Flurry, Deadly Throw and Dual Wield.",
		"Unlock: Learn Heroic Charge, Crushing Blow and Shield Bash.",
		null,
		"Unlock: Reach level 5.",
		"Unlock: Reach level 10.",
		null, null, null, null, null, null, null, null, null, null, null, null, null,
		"Unlock: Learn three talents without learning Literacy: Common.",
		null, null, null, null, null, null, null, null, null
	};

	/**
	 * Index i is the same heirloom as index i of HEIRLOOM_DESCS.
	 */
	public static final String[] HEIRLOOM_TITLES =
	{
		"Black Shirt",
		"Red Shirt",
		"Green Shirt",
		"Blue Shirt",
		"Orange Shirt",
		"Yellow Shirt",
		"Pink Shirt",
		"White Shirt",
		"Lucky Shirt",
		"Cult Breaker",
		"Woof",
		"Caring Master",
		"Trap Dog",
		"Hardened Skin",
		"Winter Fur Coat",
		"Arctic Fur Coat",
		"Ferocious Bite",
		"Sharpened Fangs",
		"Rare Breed",
		"Epic Breed"
	};

	/**
	 * Each entry holds the bonus and unlock text in one string, split by a blank line; Cult
	 * Breaker has only an unlock part.
	 */
	private static final String[] HEIRLOOM_DESCS =
	{
		"Bonus: A black shirt can be enchanted.\n\nUnlock: Disturb a grave while wearing a black shirt and no armour.",
		"Bonus: A red shirt can be enchanted.\n\nUnlock: Eat meat while wearing a red shirt and no armour.",
		"Bonus: A green shirt can be enchanted.\n\nUnlock: Shatter a thrown item while wearing a green shirt and no armour.",
		"Bonus: A blue shirt can be enchanted.\n\nUnlock: Drop an item while wearing a blue shirt and no armour.",
		"Bonus: An orange shirt can be enchanted.\n\nUnlock: Wield two swords while wearing an orange shirt and no armour.",
		"Bonus: A yellow shirt can be enchanted.\n\nUnlock: Flip tails three times in a row while wearing a yellow shirt and no armour.",
		"Bonus: A pink shirt can be enchanted.\n\nUnlock: Tell the world how much you love pink while wearing a pink shirt and no armour.",
		"Bonus: A white shirt can be enchanted.\n\nUnlock: Survive a soul gem exploding in your hands while wearing a white shirt and no armour.",
		"Bonus: Your shirt is always blessed.\n\nUnlock: Unlock all eight shirts and reach a score over 9000.",
		"Unlock: Slay Gurmur in the lair of the cultists.",
		"Bonus: Woof the dog follows you when you begin the game.\n\nUnlock: Slay the dread wolf.",
		"Bonus: You can see the health of your dog.\n\nUnlock: Take a look at your dog while it is badly hurt.",
		"Bonus: Your dog is immune to snares.\n\nUnlock: Swap places with your dog while it is stuck in a pit.",
		"Bonus: Your dog gets a hardened skin at level 3.\n\nUnlock: Raise your dog to level 3.",
		"Bonus: Your dog gets a winter fur coat at level 6.\n\nUnlock: Raise your dog to level 6.",
		"Bonus: Your dog gets an arctic fur coat at level 9.\n\nUnlock: Raise your dog to level 9.",
		"Bonus: Your dog gets a ferocious bite at level 12.\n\nUnlock: Raise your dog to level 12.",
		"Bonus: Your dog gets sharpened fangs at level 15.\n\nUnlock: Raise your dog to level 15.",
		"Bonus: Your dog wears a rare breed ring and knows Heroic Charge.\n\nUnlock: Let your dog slay a wolf.",
		"Bonus: Your dog wears an epic breed ring and knows Strong Will.\n\nUnlock: Let your dog slay a monster."
	};

	/**
	 * Index i is the same challenge as index i of CHALLENGE_DESCS and CHALLENGE_REWARDS, and the
	 * bit passed to keyConfig in getTitleRewards.
	 */
	public static final String[] CHALLENGE_TITLES =
	{
		"Mercy Killing",
		"Sharpshooter",
		"Deadeye",
		"Bear Hands",
		"Ghostbuster",
		"Against the Odds",
		"Dark Passenger",
		"Clumsy Mind",
		"Completionist",
		"Menagerie",
		"Champion Slayer",
		"Perfect Specimen",
		"Peaceful Hippie",
		"Bubble Boy",
		"Indecisive",
		"Filthy Rich",
		"Butcher",
		"Second Chance",
		"Irony",
		"Wreck",
		"Vengeance",
		"Archmage",
		"Heartbreaker",
		"Army of Darkness",
		"Clean Sweep",
		"Poison Master",
		"Frozen Drake",
		"Precious",
		"Accursed",
		"Buffed Up"
	};

	/**
	 * Private, read only by getChallengeDesc, which adds the reward line.
	 */
	private static final String[] CHALLENGE_DESCS =
	{
		"Slay a creature with a thrown potion of healing.",
		"Hit a creature for 25 or more damage with a single ranged attack.",
		"Slay a creature of level 10 or higher with a single thrown weapon while it is at full health.",
		"Beat a monster to death with your bare hands and nothing in your off hand.",
		"Destroy the ghosts of all fallen heroes summoned by the King without having slain any of them before.",
		"Clear a dungeon while wearing a cursed amulet and two cursed rings all the way.",
		"Reach level 20 without lighting a single torch.",
		"Get yourself killed by a trap that you triggered with telekinesis.",
		"Complete all the other challenges.",
		"Enslave a daemon while a human, an undead, a beast and a monster are your friends.",
		"Slay the Dark Prince, the Master Assassin, Gareth, Altara, Gyffendal, Ryan, Logar, Satyr'Dae and Dawid with the same hero.",
		"Have 42 or more ability points including your equipment.",
		"Reach level 10 without slaying anyone.",
		"Cast divine shield with one health left and live to be fully healed.",
		"Have six unspent talent points.",
		"Carry 2450 gold coins.",
		"Slay a monster with a single melee blow while it is at full health.",
		"Pick up the Crown after an amulet has saved your life.",
		"Get crushed by a falling boulder or gate while knowing Sixth Sense and having Quick Reflexes.",
		"Suffer five points of damage to every ability at the same time.",
		"Slay a creature that hit you for 25 or more damage at once.",
		"Learn all spells.",
		"Slay your soul mate. You may wear a cloak from now on.",
		"Challenge the King with eight or more undead friends.",
		"Slay five or more creatures with a single sweeping blow.",
		"Coat a weapon with ten different poisons.",
		"Freeze a drake to death with frozen orbs.",
		"Forge a Ring of Ebbin by enchanting a ring.",
		"Suffer ten curse effects at the same time.",
		"Enjoy twelve beneficial effects at the same time."
	};

	// The title that each completed challenge allows a new hero to use
	private static final String[] CHALLENGE_REWARDS =
	{
		"the Merciful",
		"the Sharpshooter",
		"the Deadeye",
		"the Bare-Handed",
		"the Ghostbuster",
		"the Unlucky",
		"the Dark",
		"the Clumsy",
		"the Legendary",
		"the Zookeeper",
		"the Champion",
		"the Mighty",
		"the Peaceful",
		"the Sheltered",
		"the Undecided",
		"the Rich",
		"the Butcher",
		"the Undying",
		"the Flattened",
		"the Wretched",
		"the Avenger",
		"the Archmage",
		"the Heartbreaker",
		"the Necromancer",
		"the Sweeper",
		"the Poisoner",
		"the Frosty",
		"the Ringbearer",
		"the Accursed",
		"the Blessed"
	};

	/** Hero screen title checkboxes of the item heritages */
	public static final String[] ITEM_REWARD_TITLES =
	{
		"Staff",
		"Bow and Arrows",
		"Throwing Knives",
		"Sword and Buckler",
		"Leather Armour",
		"Potion of Antidote",
		"Potion of Healing",
		"Literacy: Common",
		"Blessed Weapon",
		"Enchanted Weapon"
	};

	/**
	 * Returns the unlock text of heritage i, or null for an index outside 0..HERITAGES-1.
	 */
	public static String getHeritageDesc(int i)
	{
		// An out-of-range index yields null instead of an array exception, so callers can probe
		// freely.
		if (i < 0 || i >= HERITAGES)
			return null;
		// Limited text only when the level cap is exactly 10 and an easier entry exists; for
		// example i=5 gives "Unlock: Reach level 5.", while i=4 has a null limited entry and falls
		// through to "Unlock: Slay a monster.".
		if (Experience.MAX_LEVEL == 10 && LIMITED_HERITAGE_DESCS[i] != null)
			return LIMITED_HERITAGE_DESCS[i];
		// Any other cap, or a null limited entry, uses the normal text.
		return HERITAGE_DESCS[i];
	}

	/**
	 * Returns the bonus and unlock text of heirloom i, or null outside 0..HEIRLOOMS-1.
	 */
	public static String getHeirloomDesc(int i)
	{
		// Unlike heritages there is no limited variant, so the level cap has no effect here.
		return (i >= 0 && i < HEIRLOOMS) ? HEIRLOOM_DESCS[i] : null;
	}

	/**
	 * Returns the challenge text followed by a blank line and its reward title, or null outside
	 * 0..CHALLENGES-1.
	 */
	public static String getChallengeDesc(int i)
	{
		// For i=15 this gives "Carry 2450 gold coins." then a blank line and Reward: The title
		// "the Rich"., taking both parts from the same index.
		return (i >= 0 && i < CHALLENGES) ? CHALLENGE_DESCS[i] + "\n\nReward: The title \"" + CHALLENGE_REWARDS[i] + "\"." : null;
	}

	/** Cloak styles: 0 none, 1 cloak, 2 left, 3 right, 4 cloak and left, 5 cloak and right */
	public static Vector getCloakStyles()
	{
		// A raw Vector of boxed Integers; the position in the list equals the style number.
		Vector styles = new Vector();
		// Six entries, 0 to 5, matching the styles named in the comment above.
		for (int i = 0; i < 6; i++)
			styles.add(Integer.valueOf(i));
		// A new Vector on every call, so callers may change it without affecting later calls.
		return styles;
	}

	/** Cloak colors plus one, as the hero screen draws them */
	public static Vector getCloakColors()
	{
		// Raw Vector of boxed Integers, filled with 1..Creature.CLOAK_COLORS.
		Vector colors = new Vector();
		// Starts at 1, so with CLOAK_COLORS of 4 the list is 1, 2, 3, 4; a count of zero or less
		// leaves it empty.
		for (int i = 1; i <= Creature.CLOAK_COLORS; i++)
			colors.add(Integer.valueOf(i));
		// Built fresh on each call like getCloakStyles.
		return colors;
	}

	/** Index 0 means no title; the others are earned with completed challenges */
	public static Vector getTitleRewards()
	{
		// List of title strings; position in it is not the challenge index once any challenge is
		// skipped.
		Vector titles = new Vector();
		// Always present at position 0, so the list is never empty even before any challenge.
		titles.add("No Title");
		// Walks every challenge in table order, keeping only those keyConfig reports for
		// BitDefines.BITS[i]; with keyConfig null only "No Title" is returned.
		for (int i = 0; i < CHALLENGES; i++)
			if (Singletons.keyConfig != null && Singletons.keyConfig.getChallenge(BitDefines.BITS[i]))
				titles.add(CHALLENGE_REWARDS[i]);
		// For example, with only challenges 2 and 15 reported the result is "No Title", "the
		// Deadeye", "the Rich", so position 2 stands for challenge 15.
		return titles;
	}
}
