/*
 * Defines the King creature, a maximum-level sentry whose class data comes from a shared XML tree
 * that is loaded once when the class is loaded. Each constructor for a new King runs the same
 * order: set the look, call initEverything with that tree, then call initEquipment to bless and
 * enchant the gear and hand out fixed items, then set the display name. Each turn, finishTurn asks
 * the global player for a hero not yet spawned, places it as an Undead within three tiles, and
 * merges it into the King's friends. Friend and foe rules depend on the other creature's class and
 * exact name.
 */
package libs.epixx.rogue.creatures;

import libs.epixx.rogue.defines.RewardDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class King extends Creature {

	/**
	 * Reads the stored king list first and returns it when present; only when readData gives null
	 * does it build a default tree in memory and write it back to the same path, so later runs
	 * read the file.
	 */
	private static XMLTree createKingList() {
		XMLTree kingList = Singletons.readData("data/kings.xml");
		if (kingList != null)
			return kingList;
		// Builds a single class entry named "King"; the level rows and the talent, spell and
		// effect attributes are written as literal strings here.
		kingList = new XMLTree("<list name=\"King list\" probabilities=\"0,0,0\"/>");
		kingList.getRoot().addChild(new XMLNode("class"));
		XMLNode kingClass = kingList.getRoot().getLastChild();
		kingClass.addAttribute("name", "King");
		kingClass.addAttribute("type", "Caster,Ranged,Medium,Fast,Hostile,Humanoid,Cloaked,Purple");
		kingClass.addAttribute("lightrd", "2");
		kingClass.addAttribute("level1", "7,7,7,7,0,0,0,0,0,0");
		kingClass.addAttribute("level2", "7,7,8,7,0,0,0,0,0,0");
		kingClass.addAttribute("level5", "7,8,8,7,0,0,0,0,0,0");
		kingClass.addAttribute("level8", "7,8,9,7,0,0,0,0,0,0");
		kingClass.addAttribute("level11", "7,9,9,7,0,0,0,0,0,0");
		kingClass.addAttribute("level14", "7,9,10,7,0,0,0,0,0,0");
		kingClass.addAttribute("level17", "7,10,10,7,1,1,1,1,1,1");
		kingClass.addAttribute("level20", "7,10,11,7,1,1,1,1,1,1");
		// Talent and spell attributes hold names looked up from fixed ids, so the stored text
		// follows whatever Talents and Spells return for those ids.
		kingClass.addAttribute("talent0", Talents.getName(65536));
		kingClass.addAttribute("talent1", Talents.getName(4096));
		kingClass.addAttribute("talent2", Talents.getName(131072));
		kingClass.addAttribute("talent3", Talents.getName(4194304));
		kingClass.addAttribute("talent4", Talents.getName(2097152));
		kingClass.addAttribute("talent5", Talents.getName(1048576));
		kingClass.addAttribute("spell0", Spells.getName(2048));
		kingClass.addAttribute("spell1", Spells.getName(8192));
		kingClass.addAttribute("spell2", Spells.getName(16384));
		kingClass.addAttribute("spell3", Spells.getName(268435456));
		kingClass.addAttribute("spell4", Spells.getName(536870912));
		kingClass.addAttribute("effect0", Effects.getEffectName(1) + ",6000,5");
		kingClass.addAttribute("effect1", Effects.getEffectName(2) + ",6000,5");
		kingClass.addAttribute("effect2", Effects.getEffectName(9) + ",6000,5");
		kingClass.addAttribute("tileset", "creatures/humans.png");
		kingClass.addAttribute("pri_mh*", "Mace");
		kingClass.addAttribute("helmet*", "Royal Helm");
		kingClass.addAttribute("armour*", "Royal Armour");
		Singletons.writeData("data/kings.xml", kingList);
		return kingList;
	}
	/**
	 * Filled once during static initialisation, before any constructor runs, and shared by every
	 * King instance.
	 */
	private static XMLTree KING_LIST = createKingList();

	/**
	 * Builds a King with a random look; (int)(Math.random() * 8) yields 0 to 7, and the hair
	 * colour factor of 4 yields 0 to 3.
	 */
	public King() {
		super("king");
		setName("King");
		setLevel(Experience.MAX_LEVEL);
		setBaseColor((int)(Math.random() * 8));
		setHairStyle((int)(Math.random() * 8));
		setHairColor((int)(Math.random() * 4));
		// initEquipment only reads the items equipped at this point, so it has to run after
		// initEverything.
		initEverything(KING_LIST, "King");
		initEquipment();
		// The name is set after initialisation, so this value replaces the "King" set above;
		// getName still adds the "King " or "Queen " prefix.
		setName("Mercen");
		initialize();
	}
	/**
	 * Copy constructor used by duplicate; it skips initEquipment, so the copy carries only what
	 * the Creature copy gives it.
	 */
	public King(King other) {
		super(other);
		initialize();
	}
	/**
	 * Same build as the random constructor, but the look and name are copied from the given
	 * player.
	 */
	public King(Player player) {
		super("king");
		setName("King");
		setLevel(Experience.MAX_LEVEL);
		setBaseColor(player.getBaseColor());
		setHairStyle(player.getHairStyle());
		setHairColor(player.getHairColor());
		initEverything(KING_LIST, "King");
		initEquipment();
		setName(player.getName());
		initialize();
	}
	public King(XMLNode root) {
		super("king");
		fromXMLNode(root);
		// A King loaded from XML registers itself as the global king, which the other constructors
		// do not do.
		Singletons.king = this;
		initialize();
	}
	
	/**
	 * Items missing from the main hand or the slots read at 5 and 4 are skipped; any item present
	 * is cast to Weapon or Enchantable, so it must be of that type.
	 */
	private void initEquipment() {
		Item item = getMainHandItem();
		Item helm = getEquippedItem(5);
		Item robe = getEquippedItem(4);
		if (item != null) {
			item.setCursed(false);
			item.setBlessed(true);
			item.setDamaged(false);
			((Weapon)item).setConduit(true);
			((Enchantable)item).setEnchant(402653199);
		}
		if (robe != null) {
			robe.setCursed(false);
			robe.setBlessed(true);
			robe.setDamaged(false);
			((Enchantable)robe).setEnchant(562036736);
		}
		if (helm != null) {
			helm.setCursed(false);
			helm.setBlessed(true);
			helm.setDamaged(false);
			((Enchantable)helm).setEnchant(557842432);
		}
		
		// Slots 6, 7 and 8 are filled whatever they held before, and the potion, flasks and crown
		// are appended to the item array.
		Amulet amulet = (Amulet)Item.createItem("Amulet of Yendor", true);
		amulet.setDesc("Adorable piece of jewelry that seems to contain some magical powers as well.");
		amulet.setBlessed(true);
		amulet.setEnchant(65535);
		getEquipment().setItem(6, amulet);
		Ring ring = (Ring)Item.createItem("Ring of Elements", true);
		ring.setBlessed(true);
		ring.setEnchant(3670016);
		getEquipment().setItem(7, ring);
		ring = (Ring)Item.createItem("Ring of Immunity", true);
		ring.setBlessed(true);
		ring.setEnchant(17170432);
		getEquipment().setItem(8, ring);
		
		Potion potion = (Potion)Item.createItem("Potion of Healing", true);
		potion.setPotency(5);
		potion.setStatic(true);
		getItemArray().addItem(potion);
		
		Food food = (Food)Item.createItem("Water Flask", true);
		food.setUseCount(food.getMaxUseCount());
		getItemArray().addItem(food);
		food = (Food)Item.createItem("Food Ration", true);
		food.setUseCount(food.getMaxUseCount());
		getItemArray().addItem(food);
		
		getItemArray().addItem(Item.createItem("Crown", true));
		
		// Health and energy are topped up last, after every piece of gear has been set.
		setHealth(getMaxHealth(), null);
		setEnergy(getMaxEnergy());
	}
	
	/**
	 * Super is asked first; beyond that, only a Human whose name matches one of five fixed names
	 * exactly, with case and spacing counted, is treated as friendly.
	 */
	@Override public boolean isFriendlyTowards(Creature other) {
		if (super.isFriendlyTowards(other)) return true;
		if (other == null || !(other instanceof Human)) return false;
		String name = other.getName();
		if (name == null) return false;
		if (name.compareTo("Archmage") == 0)
			return true;
		if (name.compareTo("Knight") == 0)
			return true;
		if (name.compareTo("Prince Altren") == 0)
			return true;
		if (name.compareTo("Master Gifin-Gif") == 0)
			return true;
		if (name.compareTo("Blackhand") == 0)
			return true;
		return false;
	}
	/**
	 * Every non-null creature that is neither a Human nor a Player is hostile, even when super
	 * says it is not.
	 */
	@Override public boolean isHostileTowards(Creature other) {
		if (super.isHostileTowards(other)) return true;
		if (other != null && !(other instanceof Human) && !(other instanceof Player))
			return true;
		return false;
	}

	@Override public boolean isSentry() { return true; }
	/**
	 * The stored name always gets a title prefix, so a stored name "Mercen" reads as "King Mercen"
	 * or, for a female, "Queen Mercen".
	 */
	@Override public String getName() { if (isFemale()) return "Queen " + super.getName(); return "King " + super.getName(); }
	/**
	 * The capitalize flag is ignored here and in the other name methods, since the titled name
	 * already starts with a capital.
	 */
	@Override public String getTheName(boolean capitalize) { return getName(); }
	@Override public String getPrefixedName(boolean capitalize) {
		// A King with health of zero or less reads as, for example, "dead King Mercen".
		if (getHealth() <= 0) return "dead " + getName();
		return getName();
	}
	@Override public String getSuffixedName(boolean capitalize) { return getName() + "'s"; }
	@Override public Creature duplicate() { return new King(this); }
	@Override public int getKillExperience() { return 20; }
	@Override public int getBaseAbilityScore() { return 28; }
	@Override public String getTilesetImagePath() { return "creatures/humans.png"; }
	@Override public String getMoveSoundPath() { return null; }
	
	/**
	 * super.finishTurn runs first, so the rest of this method acts on the state left after the
	 * normal turn.
	 */
	@Override public void finishTurn(Area area) {
		super.finishTurn(area);
		// Now check if some heros can rise from being unspawned, the king summons them!
		int hero = Singletons.player.getRandomUnspawnedHero();
		if (hero < 0) return; // No heroes left to spawn
		Location loc = area.getRandomLocationWithin(getX(), getY(), 3);
		if (loc == null) return; // Could not find any place for hero to spawn, so just wait
		Undead boss = null;
		// Each hero flag matches one HEROES index and one Undead name; for example 8388608 logs
		// HEROES[1] and creates "Bruce". A value with no case leaves boss null, so nothing is
		// spawned.
		switch (hero) {
		case 4194304:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[0] + ", come forth and fullfill your oath!");
			// The encounter flag is set before the Undead is built, so it stays set even if the
			// boss is then rejected below.
			Singletons.player.setEncounter(4194304, true);
			boss = new Undead("Arnold");
			break;
		case 8388608:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[1] + ", come forth and fullfill your oath!");
			Singletons.player.setEncounter(8388608, true);
			boss = new Undead("Bruce");
			break;
		case 16777216:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[2] + ", come forth and fullfill your oath!");
			Singletons.player.setEncounter(16777216, true);
			boss = new Undead("Dolph");
			break;
		case 33554432:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[3] + ", come forth and fullfill your oath!");
			Singletons.player.setEncounter(33554432, true);
			boss = new Undead("Jason");
			break;
		case 67108864:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[4] + ", come forth and fullfill your oath!");
			Singletons.player.setEncounter(67108864, true);
			boss = new Undead("Jeanne");
			break;
		case 134217728:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[5] + ", come forth and fullfill your oath!");
			Singletons.player.setEncounter(134217728, true);
			boss = new Undead("Lyman");
			break;
		case 268435456:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[6] + ", come forth and fullfill your oath!");
			Singletons.player.setEncounter(268435456, true);
			boss = new Undead("Norris");
			break;
		case 536870912:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[7] + ", come forth and fullfill your oath!");
			Singletons.player.setEncounter(536870912, true);
			boss = new Undead("Randy");
			break;
		case 1073741824:
			Singletons.combatLog.println("$1" + getName() + " yells: " + RewardDefines.HEROES[8] + ", come forth and fullfill your oath!");
			Singletons.player.setEncounter(1073741824, true);
			boss = new Undead("Sylvie");
			break;
		}
		// A boss created with no health is not placed in the area.
		if (boss == null || boss.getHealth() <= 0) return;
		area.addCreature(boss, loc.x, loc.y);
		// The boss takes on the King's friends and enemies in the area before the King adds it as
		// a friend.
		copyFriendsToFriend(area, boss);
		copyEnemiesToFriend(area, boss);
		addFriend(boss);
	}
}
