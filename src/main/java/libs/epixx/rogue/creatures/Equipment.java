/*
 * Tracks what a creature wears in nine slots and works out the bonuses those items give. The slots
 * are two hand slots for each of two weapon sets, plus helmet, armour, amulet and two rings. The
 * `secondary` flag chooses which pair of hand slots is active, and most getters skip the other
 * pair. Every change goes through setItem, removeItem, swapItem or the weapon-set switches: each
 * fires an EquipmentEvent to the registered listeners and then calls clampHealth, so health never
 * stays above a maximum that may have fallen. The state is saved to and restored from XML, with
 * each item keyed by its slot name.
 */
package libs.epixx.rogue.creatures;

import java.util.Vector;

import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Equipment implements Extensible {
	// slots ::= primary weapon / secondary weapon / helmet / armour / amulet / ring / ring
	public static final int SLOTS = 9;
	public static final int PRI_MH = 0;
	public static final int PRI_OH = 1;
	public static final int SEC_MH = 2;
	public static final int SEC_OH = 3;
	public static final int HELMET = 4;
	public static final int ARMOUR = 5;
	public static final int AMULET = 6;
	public static final int RING_1 = 7;
	public static final int RING_2 = 8;
	
	/**
	 * Order must match the index constants: toXMLTree writes NAMES[i] for slot i, and fromXMLNode
	 * maps a name back to its index by position.
	 */
	private static final String[] NAMES = { "pri_mh", "pri_oh", "sec_mh", "sec_oh", "helmet", "armour", "amulet", "ring_1", "ring_2" };
	
	/**
	 * Indexed by the slot constants; a null entry is an empty slot.
	 */
	private Item[] equipment;
	private boolean secondary; // are we wielding the secondary set of weapons
	private Creature creature;
	
	/**
	 * Holds EquipmentListener objects, which processEquipmentEvent calls in the order they were
	 * added.
	 */
	private Vector equipmentListeners = new Vector();
	
	/**
	 * All slots start empty and the primary weapon set starts active.
	 */
	public Equipment(Creature creature) {
		equipment = new Item[SLOTS];
		this.creature = creature;
	}
	
	/**
	 * Each worn item is copied with duplicate(), so the copy never shares an Item with the source.
	 * The creature reference is shared. Listeners are not copied: the new object gets its own
	 * empty vector from the field initializer.
	 */
	public Equipment(Equipment equipment) {
		this.equipment = new Item[SLOTS];
		for(int i = 0; i < SLOTS; i++) {
			if(equipment.equipment[i] != null) {
				this.equipment[i] = equipment.equipment[i].duplicate();
			}
		}
		this.secondary = equipment.secondary;
		this.creature = equipment.creature;
	}
	
	/**
	 * The slots are allocated before fromXMLNode runs, because it writes into them. A null node
	 * leaves an empty set with the primary weapons active.
	 */
	public Equipment(XMLNode node, Creature creature) {
		equipment = new Item[SLOTS];
		this.creature = creature;
		fromXMLNode(node);
	}
	
	@Override
	public XMLTree toXMLTree() {
		// The root element carries the weapon-set flag. Each occupied slot becomes a child that
		// wraps the item's own XML root and gains a slot attribute; empty slots write nothing.
		XMLTree ret = new XMLTree("<equipment/>\n");
		
		ret.getRoot().addAttribute("secondary", "" + secondary);
		
		for(int i = 0; i < SLOTS; i++) {
			if(equipment[i] != null) {
				XMLNode nItem = new XMLNode(equipment[i].toXMLTree().getRoot());
				nItem.addAttribute("slot", NAMES[i]);
				ret.getRoot().addChild(nItem);
			}
		}
		return ret;
	}
	
	@Override
	public void fromXMLNode(XMLNode xml) {
		// A null node changes nothing. A missing "secondary" attribute keeps the current weapon
		// set.
		if(xml != null) {
			if(xml.getAttribute("secondary") != null) {
				secondary = xml.getBooleanAttribute("secondary");
			}
			XMLNode curNode = xml.getChild();
			int children = xml.countChildren();
			// Walks countChildren() siblings through getNext(). The first NAMES entry that equals
			// a child's slot attribute decides where Item.createSubClass puts the item. Children
			// with no slot attribute or an unknown name are skipped. A slot name that appears
			// twice keeps the later item.
			for(int i = 0; i < children; i++) {
				for(int j = 0; j < SLOTS; j++) {
					if(curNode.getAttribute("slot") != null) {
						if(curNode.getAttribute("slot").compareTo(NAMES[j]) == 0) {
							equipment[j] = Item.createSubClass(curNode);
							break;
						}
					}
				}
				curNode = curNode.getNext();
			}
		}
	}
	
	/**
	 * Always the inverse of isSecondaryWeaponSet.
	 */
	public boolean isPrimaryWeaponSet() {
		if(secondary)
			return false;
		else
			return true;
	}
	
	public boolean isSecondaryWeaponSet() {
		return secondary;
	}
	
	/**
	 * Compares by identity and checks all nine slots, so an item in the inactive weapon set still
	 * counts; contains(Item) gives the same answer.
	 */
	public boolean isEquipped(Item item) {
		if(item == null) return false;
		for(int i = 0; i < SLOTS; i++) {
			if(equipment[i] == item) return true;
		}
		return false;
	}
	
	/**
	 * Substring match against each active item's getIdentifiedName(); items whose name is null are
	 * skipped. For example, an id of "Fire" would match any active item whose identified name
	 * contains "Fire". The immunity checks below pass names from the Rings and Amulets tables
	 * here.
	 */
	public boolean isEquipped(String id) {
		if(id == null) return false;
		for(int i = 0; i < SLOTS; i++) {
			// Skips the inactive weapon pair: slots 0 and 1 when the secondary set is active,
			// slots 2 and 3 otherwise. The stat getters and countCurses use the same two-step
			// test.
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null) {
						String cmpId = equipment[i].getIdentifiedName();
						if(cmpId != null && cmpId.indexOf(id) >= 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public Creature getCreature() {
		return creature;
	}
	
	/**
	 * An out-of-range slot returns null rather than throwing.
	 */
	public Item getItem(int slot) {
		if(slot >= 0 && slot < SLOTS)
			return equipment[slot];
		else
			return null;
	}

	/**
	 * Picks uniformly among occupied active slots. It first counts them, then draws idx in [0,
	 * cnt), then walks the same slots in the same order, lowering idx at each occupied one.
	 * Example: primary set active, only PRI_MH and RING_2 worn, so cnt = 2; idx 1 passes PRI_MH
	 * (idx becomes 0) and returns RING_2. The counting and picking orders must stay identical.
	 * Returns null when nothing active is worn.
	 */
	public Item getRandomItem() {
		int cnt = 0;
		if(secondary) {
			if(equipment[SEC_MH] != null) cnt++;
			if(equipment[SEC_OH] != null) cnt++;
		} else {
			if(equipment[PRI_MH] != null) cnt++;
			if(equipment[PRI_OH] != null) cnt++;
		}
		for(int i = HELMET; i < SLOTS; i++) {
			if(equipment[i] != null) cnt++;
		}

		if(cnt > 0) {
			int idx = (int)(Math.random() * cnt);
			if(secondary) {
				if(equipment[SEC_MH] != null) {
					if(idx == 0) return equipment[SEC_MH];
					idx--;
				}
				if(equipment[SEC_OH] != null) {
					if(idx == 0) return equipment[SEC_OH];
					idx--;
				}
			} else {
				if(equipment[PRI_MH] != null) {
					if(idx == 0) return equipment[PRI_MH];
					idx--;
				}
				if(equipment[PRI_OH] != null) {
					if(idx == 0) return equipment[PRI_OH];
					idx--;
				}
			}
			for(int i = HELMET; i < SLOTS; i++) {
				if(equipment[i] != null) {
					if(idx == 0) return equipment[i];
					idx--;
				}
			}
		}
		return null;
	}

	public Item removeItem(int slot) {
		if(slot >= 0 && slot < SLOTS) {
			Item ret = equipment[slot];
			equipment[slot] = null;
			// Event id 2 marks a removal and fires only when the slot held something. Health is
			// clamped either way.
			if(ret != null) processEquipmentEvent(new EquipmentEvent(2, slot, null, ret, this));
			clampHealth();
			return ret;
		} else {
			return null;
		}
	}
	
	/**
	 * Finds the item by identity and returns true only when a slot held it and removeItem took it
	 * out.
	 */
	public boolean removeItem(Item item) {
		if(item != null) {
			for(int i = 0; i < SLOTS; i++) {
				if(equipment[i] == item) {
					return removeItem(i) != null;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reads whichever main-hand slot belongs to the active weapon set.
	 */
	public Item getMainHandItem() {
		if(secondary) {
			return equipment[SEC_MH];
		} else {
			return equipment[PRI_MH];
		}
	}
	
	public Item getOffhandItem() {
		if(secondary) {
			return equipment[SEC_OH];
		} else {
			return equipment[PRI_OH];
		}
	}
	
	public boolean contains(Item item) {
		if(item != null) {
			for(int i = 0; i < SLOTS; i++) {
				if(equipment[i] == item) return true;
			}
		}
		return false;
	}
	
	// ################################
	// ###     ATTRIBUTE GETTERS    ###
	// ################################
	
	public int getStrength() {
		// Adds the contribution of every Enchantable in an active slot. When no armour is worn and
		// this equipment belongs to the player, the player's shirt counts in its place; the cast
		// assumes getShirt() returns an Enchantable. The other attribute getters down to
		// getSearchRadius follow this same pattern.
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getStrength();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getStrength();
		return ret;
	}
	
	public int getAgility() {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getAgility();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getAgility();
		return ret;
	}
	
	public int getStamina() {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getStamina();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getStamina();
		return ret;
	}
	
	public int getCharisma() {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getCharisma();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getCharisma();
		return ret;
	}
	
	/**
	 * `main` is passed on to every item. The shirt is added only when main is false, and then
	 * always asked with false.
	 */
	public int getPhysicalResistance(boolean main) {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getPhysicalResistance(main);
					}
				}
			}
		}
		if(!main && equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getPhysicalResistance(false);
		return ret;
	}
	
	public int getDiseaseResistance(boolean main) {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getDiseaseResistance(main);
					}
				}
			}
		}
		if(!main && equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getDiseaseResistance(false);
		return ret;
	}
	
	public int getPoisonResistance(boolean main) {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getPoisonResistance(main);
					}
				}
			}
		}
		if(!main && equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getPoisonResistance(false);
		return ret;
	}
	
	public int getFireResistance(boolean main) {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getFireResistance(main);
					}
				}
			}
		}
		if(!main && equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getFireResistance(false);
		return ret;
	}
	
	public int getFrostResistance(boolean main) {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getFrostResistance(main);
					}
				}
			}
		}
		if(!main && equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getFrostResistance(false);
		return ret;
	}
	
	public int getShockResistance(boolean main) {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getShockResistance(main);
					}
				}
			}
		}
		if(!main && equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getShockResistance(false);
		return ret;
	}
	
	/**
	 * Same active-slot summation and shirt rule as getStrength, applied to the health multiplier.
	 */
	public int getHealthMultiplier() {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getHealthMultiplier();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getHealthMultiplier();
		return ret;
	}
	
	public int getEnergyModifier() {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getEnergyModifier();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getEnergyModifier();
		return ret;
	}
	
	public int getLuckModifier() {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getLuckModifier();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getLuckModifier();
		return ret;
	}
	
	public int getLightRadius() {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getLightRadius();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getLightRadius();
		return ret;
	}
	
	public int getSearchRadius() {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i] instanceof Enchantable) {
						ret += ((Enchantable)equipment[i]).getSearchRadius();
					}
				}
			}
		}
		if(equipment[ARMOUR] == null && creature == Singletons.player) ret += ((Enchantable)Singletons.player.getShirt()).getSearchRadius();
		return ret;
	}
	
	/**
	 * Only body armour counts; the helmet and all other slots contribute nothing. Returns 0 with
	 * no Armour worn.
	 */
	public int getWeightModifier() {
		int ret = 0;
		if(equipment[ARMOUR] != null && equipment[ARMOUR] instanceof Armour) {
			ret += ((Armour)equipment[ARMOUR]).getWeightModifier();
		}
		return ret;
	}
	
	public boolean isImmuneToFire() {
		// Immunity comes from wearing an item whose identified name contains a given Rings or
		// Amulets name. Some checks also accept any main-flag enchant bit found by countEnchants;
		// the numeric arguments are passed on as they are.
		return isEquipped(Rings.getName(64)) || isEquipped(Amulets.getName(128));
	}

	public boolean isImmuneToFrost() {
		return isEquipped(Rings.getName(64)) || isEquipped(Amulets.getName(512));
	}

	public boolean isImmuneToShock() {
		return isEquipped(Rings.getName(64)) || isEquipped(Amulets.getName(262144));
	}

	public boolean isImmuneToCurse() {
		// Curse immunity also accepts a matching enchant bit from the shield, armour, jewellery or
		// player's shirt, as counted with main = true.
		return isEquipped(Rings.getName(16384)) || countEnchants(65536, true) > 0;
	}

	public boolean isImmuneToPoison() {
		return isEquipped(Rings.getName(16384));
	}

	public boolean isImmuneToDisease() {
		return isEquipped(Rings.getName(16384));
	}

	public boolean isImmuneToBlind() {
		return isEquipped(Rings.getName(8)) || countEnchants(16, true) > 0;
	}

	public boolean isImmuneToCharm() {
		return isEquipped(Rings.getName(16)) || countEnchants(32, true) > 0;
	}

	public boolean isImmuneToConfusion() {
		return isEquipped(Rings.getName(16)) || countEnchants(64, true) > 0;
	}

	public boolean isImmuneToDeafen() {
		return isEquipped(Rings.getName(8)) || countEnchants(128, true) > 0;
	}

	public boolean isImmuneToEnergyDrain() {
		return isEquipped(Rings.getName(131072)) || countEnchants(256, true) > 0;
	}

	public boolean isImmuneToFear() {
		return isEquipped(Rings.getName(512)) || countEnchants(8388608, true) > 0;
	}

	public boolean isImmuneToHealthDrain() {
		return isEquipped(Rings.getName(131072)) || countEnchants(1024, true) > 0;
	}

	public boolean isImmuneToInstantDeath() {
		return isEquipped(Rings.getName(131072)) || countEnchants(4194304, true) > 0;
	}

	public boolean isImmuneToKnockBack() {
		return isEquipped(Rings.getName(1024)) || countEnchants(512, true) > 0;
	}

	public boolean isImmuneToParalysis() {
		return isEquipped(Rings.getName(16)) || countEnchants(4096, true) > 0;
	}

	public boolean isImmuneToPolymorph() {
		return isEquipped(Rings.getName(1024)) || countEnchants(2048, true) > 0;
	}

	public boolean isImmuneToSilence() {
		return isEquipped(Rings.getName(8)) || countEnchants(8192, true) > 0;
	}

	public boolean isImmuneToSleep() {
		return isEquipped(Rings.getName(512)) || countEnchants(16384, true) > 0;
	}

	public boolean isImmuneToSlow() {
		// Slow immunity has three sources: a ring name, an amulet name, or an enchant bit.
		return isEquipped(Rings.getName(1024)) || isEquipped(Amulets.getName(256)) || countEnchants(32768, true) > 0;
	}

	public boolean isImmuneToStun() {
		return isEquipped(Amulets.getName(32768));
	}

	public boolean isImmuneToSnare() {
		// Always false, whatever is worn.
		return false;
	}
	
	public boolean isEthereal() {
		return isEquipped(Amulets.getName(1024));
	}
	
	public boolean isInvisible() {
		// The ring check is skipped entirely while that key-config challenge bit is set. The casts
		// assume the ring slots hold Ring objects, which setItem's ring case requires.
		if(!Singletons.keyConfig.getChallenge(1073741824)) {
			if(equipment[RING_1] != null && ((Ring)equipment[RING_1]).isRingOfEbbin()) return true;
			if(equipment[RING_2] != null && ((Ring)equipment[RING_2]).isRingOfEbbin()) return true;
		}
		return false;
	}

	public boolean isVulnerableToPhysical() {
		// Each vulnerability here is constant false except fire, which depends on one ring name.
		return false;
	}
	
	public boolean isVulnerableToMagical() {
		return false;
	}
	
	public boolean isVulnerableToFire() {
		return isEquipped(Rings.getName(65536));
	}
	
	public boolean isVulnerableToFrost() {
		return false;
	}

	public boolean isVulnerableToShock() {
		return false;
	}

	public boolean isVulnerableToPoison() {
		return false;
	}
	
	public boolean isVulnerableToDisease() {
		return false;
	}
	
	public int getCriticalFailureModifier() {
		// Curses in active slots, identified or not, minus the luck modifier, floored at 0.
		// Example: 3 curses and luck 1 give 2; 3 curses and luck 5 give 0.
		int curse = countCurses();
		int bAndD = getLuckModifier();
		int result = curse - bAndD;
		if(result >= 0) return result;
		return 0;
	}
	
	public int getCriticalSuccessModifier() {
		// Luck capped at 5; values at or below 5, negatives included, pass through. Example: luck
		// 7 gives 5, luck -2 gives -2.
		int bAndD = getLuckModifier();
		if(bAndD <= 5) return bAndD;
		return 5;
	}
	
	public int getMinBlockModifier() {
		// A Shield in the active off-hand sets the value from the shield. Otherwise the creature
		// gets +1 if it knows talent 512 and holds a large Weapon in the active main hand. The
		// shield wins even when the talent also applies.
		int ret = 0;
		if(secondary) {
			if(equipment[SEC_OH] != null && equipment[SEC_OH] instanceof Shield) {
				ret = ((Shield)equipment[SEC_OH]).getMinBlockModifier();
			} else if(creature.isTalentKnown(512) && equipment[SEC_MH] != null && equipment[SEC_MH] instanceof Weapon && ((Weapon)equipment[SEC_MH]).isLarge()) {
				ret += 1;
			}
		} else {
			if(equipment[PRI_OH] != null && equipment[PRI_OH] instanceof Shield) {
				ret = ((Shield)equipment[PRI_OH]).getMinBlockModifier();
			} else if(creature.isTalentKnown(512) && equipment[PRI_MH] != null && equipment[PRI_MH] instanceof Weapon && ((Weapon)equipment[PRI_MH]).isLarge()) {
				ret += 1;
			}
		}
		return ret;
	}
	
	public int getMaxBlockModifier() {
		// Same choice as getMinBlockModifier, then any evasion ring bonus is added on top.
		int ret = 0;
		if(secondary) {
			if(equipment[SEC_OH] != null && equipment[SEC_OH] instanceof Shield) {
				ret = ((Shield)equipment[SEC_OH]).getMaxBlockModifier();
			} else if(creature.isTalentKnown(512) && equipment[SEC_MH] != null && equipment[SEC_MH] instanceof Weapon && ((Weapon)equipment[SEC_MH]).isLarge()) {
				ret += 1;
			}
		} else {
			if(equipment[PRI_OH] != null && equipment[PRI_OH] instanceof Shield) {
				ret = ((Shield)equipment[PRI_OH]).getMaxBlockModifier();
			} else if(creature.isTalentKnown(512) && equipment[PRI_MH] != null && equipment[PRI_MH] instanceof Weapon && ((Weapon)equipment[PRI_MH]).isLarge()) {
				ret += 1;
			}
		}
		return ret + getRingOfEvasionModifier();
	}

	public int getMaxDodgeModifier() {
		// Starts at a cap of 5 and keeps the lower of the helmet's and armour's maxima; the casts
		// assume both slots hold Armour. Example: helmet 3 and armour 4 give 3. The evasion bonus
		// is added after the minimum, so the total can go above 5.
		int ret = 5;
		if(equipment[HELMET] != null && ((Armour)equipment[HELMET]).getMaxDodgeModifier() < ret) ret = ((Armour)equipment[HELMET]).getMaxDodgeModifier();
		if(equipment[ARMOUR] != null && ((Armour)equipment[ARMOUR]).getMaxDodgeModifier() < ret) ret = ((Armour)equipment[ARMOUR]).getMaxDodgeModifier();
		return ret + getRingOfEvasionModifier();
	}

	public int getMaxParryModifier() {
		// Tried in order: a small Weapon in the off-hand, a medium main-hand Weapon with an empty
		// off-hand, then +1 for a large main-hand Weapon if talent 512 is known.
		int ret = 0;
		if(secondary) {
			if(equipment[SEC_OH] != null && equipment[SEC_OH] instanceof Weapon && ((Weapon)equipment[SEC_OH]).isSmall()) { 
				ret = ((Weapon)equipment[SEC_OH]).getMaxParryModifier();
			} else if(equipment[SEC_MH] != null && equipment[SEC_MH] instanceof Weapon && ((Weapon)equipment[SEC_MH]).isMedium() && equipment[SEC_OH] == null) {
				ret = ((Weapon)equipment[SEC_MH]).getMaxParryModifier();
			} else if(creature.isTalentKnown(512) && equipment[SEC_MH] != null && equipment[SEC_MH] instanceof Weapon && ((Weapon)equipment[SEC_MH]).isLarge()) {
				ret += 1;
			}
		} else {
			if(equipment[PRI_OH] != null && equipment[PRI_OH] instanceof Weapon && ((Weapon)equipment[PRI_OH]).isSmall()) { 
				ret = ((Weapon)equipment[PRI_OH]).getMaxParryModifier();
			} else if(equipment[PRI_MH] != null && equipment[PRI_MH] instanceof Weapon && ((Weapon)equipment[PRI_MH]).isMedium() && equipment[PRI_OH] == null) {
				ret = ((Weapon)equipment[PRI_MH]).getMaxParryModifier();
			} else if(creature.isTalentKnown(512) && equipment[PRI_MH] != null && equipment[PRI_MH] instanceof Weapon && ((Weapon)equipment[PRI_MH]).isLarge()) {
				ret += 1;
			}
		}
		// Wearing the ring named by Rings.getName(32) replaces the evasion bonus with the
		// deflection bonus; the two are never added together.
		if(isEquipped(Rings.getName(32))) {
			return ret + getRingOfDeflectionModifier();
		} else {
			return ret + getRingOfEvasionModifier();
		}
	}

	public int getMaxCastModifier() {
		// Same minimum-of-helmet-and-armour rule as getMaxDodgeModifier, with no ring bonus.
		int ret = 5;
		if(equipment[HELMET] != null && ((Armour)equipment[HELMET]).getMaxCastModifier() < ret) ret = ((Armour)equipment[HELMET]).getMaxCastModifier();
		if(equipment[ARMOUR] != null && ((Armour)equipment[ARMOUR]).getMaxCastModifier() < ret) ret = ((Armour)equipment[ARMOUR]).getMaxCastModifier();
		return ret;
	}
	
	/**
	 * Returns what the caller should put back into inventory: the displaced item, null when
	 * nothing was displaced, or the offered item itself when the equip is refused or the type does
	 * not fit the slot.
	 */
	public Item setItem(int slot, Item item) {
		int mh;
		int oh;
		
		// The hand pair comes from the target slot's set, not from the active set, so the inactive
		// set can be edited too.
		if(slot == SEC_MH || slot == SEC_OH) {
			mh = SEC_MH;
			oh = SEC_OH;
		} else {
			mh = PRI_MH;
			oh = PRI_OH;
		}
		
		if(item != null) {
			switch(slot) {
			case PRI_MH:
			case SEC_MH:
				
				// Only Weapons can go in a main hand; anything else reaches the break and is
				// handed back. A two-hander with both hands full is allowed only when it is ranged
				// and the off-hand holds an Arrow; it then replaces the main hand and the arrows
				// stay.
				if(item instanceof Weapon) {
					if(((Weapon)item).isTwoHanded()) {
						if(equipment[mh] != null && equipment[oh] != null) {
							if(((Weapon)item).isRanged() && equipment[oh] instanceof Arrow) {
								// two ranged weapons swap over...
								return swapItem(mh, item);
							} else {
								Singletons.combatLog.println("You don't have enough free hands to equip that.");
								SoundDefines.playCantUseSound();
								return item;
							}
						} else if(equipment[oh] != null) {
							if(((Weapon)item).isRanged() && equipment[oh] instanceof Arrow) {
								equipment[mh] = item;
								if(item != null) processEquipmentEvent(new EquipmentEvent(1, mh, item, null, this));
								clampHealth();
								return null;
							} else if(equipment[oh] instanceof Shield) {
								if(creature.getItemArray().getVacantLocationIgnoringItem(equipment[oh], item) == null) {
									Singletons.combatLog.println("You don't have enough free space to unequip your " + equipment[oh].getLowerCaseName() + ".");
									SoundDefines.playCantUseSound();
									return item;
								}
							}
							// The off-hand item is displaced and returned: a removal event for the
							// off-hand first, then an equip event for the main hand.
							Item tmp = equipment[oh];
							equipment[oh] = null;
							equipment[mh] = item;
							if(tmp != null) processEquipmentEvent(new EquipmentEvent(2, oh, tmp, null, this));
							processEquipmentEvent(new EquipmentEvent(1, mh, item, null, this));
							clampHealth();
							return tmp;
						}
					} 
					// A one-handed weapon, or a two-hander with an empty off-hand, just replaces
					// the main hand.
					return swapItem(slot, item);
				} // item is weapon
				break;
			case PRI_OH:
			case SEC_OH:
				boolean twoHanded;
				// A two-handed Weapon is refused outright in an off-hand.
				if(item instanceof Weapon && ((Weapon)item).isTwoHanded()) {
					Singletons.combatLog.println("You can't wield that in the offhand.");
					SoundDefines.playCantUseSound();
					return item;
				}
				twoHanded = false;
				// The cast assumes any item in the main hand is a Weapon.
				if(equipment[mh] != null && ((Weapon)equipment[mh]).isTwoHanded()) twoHanded = true;
				if(item instanceof Weapon) {
					// Beside a two-hander, an off-hand Weapon needs an empty off-hand and
					// inventory room for the two-hander. The two-hander is then removed and
					// returned.
					if(twoHanded) {
						if(equipment[oh] != null) {
							Singletons.combatLog.println("You don't have enough free hands to equip that.");
							SoundDefines.playCantUseSound();
							return item;
						} else {
							if(creature.getItemArray().getVacantLocationIgnoringItem(equipment[mh], item) == null) {
								Singletons.combatLog.println("You don't have enough free space to unequip your " + equipment[mh].getLowerCaseName() + ".");
								SoundDefines.playCantUseSound();
								return item;
							} else {
								if(((Weapon)item).isTwoHanded()) {
									return swapItem(mh, item);
								} else {
									Item tmp = equipment[mh];
									equipment[mh] = null;
									equipment[oh] = item;
									if(tmp != null) processEquipmentEvent(new EquipmentEvent(2, mh, null, tmp, this));
									processEquipmentEvent(new EquipmentEvent(1, oh, item, null, this));
									clampHealth();
									return tmp;
								}
							}
						}
					} else {
						return swapItem(slot, item);
					}
				} else if(item instanceof Shield) {
					// Shields follow the same rule as off-hand weapons next to a two-hander.
					if(twoHanded) {
						if(equipment[oh] != null) {
							Singletons.combatLog.println("You don't have enough free hands to equip that.");
							SoundDefines.playCantUseSound();
							return item;
						} else {
							if(creature.getItemArray().getVacantLocationIgnoringItem(equipment[mh], item) == null) {
								Singletons.combatLog.println("You don't have enough free space to unequip your " + equipment[mh].getLowerCaseName() + ".");
								SoundDefines.playCantUseSound();
								return item;
							} else {
								Item tmp = equipment[mh];
								equipment[mh] = null;
								equipment[oh] = item;
								if(tmp != null) processEquipmentEvent(new EquipmentEvent(2, mh, null, tmp, this));
								processEquipmentEvent(new EquipmentEvent(1, oh, item, null, this));
								clampHealth();
								return tmp;
							}
						}
					} else {
						return swapItem(slot, item);
					}
				} else if(item instanceof Arrow) {
					// Arrows beside a ranged two-hander leave it in place and return the old
					// off-hand item. Beside a melee two-hander they need inventory room for it,
					// and it is then removed and returned.
					if(twoHanded) {
						if(!((Weapon)equipment[mh]).isRanged()) {
							if(creature.getItemArray().getVacantLocationIgnoringItem(equipment[mh], item) == null) {
								Singletons.combatLog.println("You don't have enough free space to unequip your " + equipment[mh].getLowerCaseName() + ".");
								SoundDefines.playCantUseSound();
								return item;
							} 
						}
						// tmp ends up as the returned item: the old off-hand item for a ranged
						// main hand, or the removed melee weapon.
						Item tmp = equipment[mh];
						if(tmp instanceof Weapon) {
							if(((Weapon)tmp).isRanged()) {
								tmp = equipment[oh];
							} else {
								equipment[mh] = null;
							}
						}
						equipment[oh] = item;
						if(tmp != null) processEquipmentEvent(new EquipmentEvent(2, mh, null, tmp, this));
						processEquipmentEvent(new EquipmentEvent(1, oh, item, null, this));
						clampHealth();
						return tmp;
					} else {
						return swapItem(slot, item);
					}
				}
				break;
			// Armour and helmet slots accept only Armour with the matching property; other items
			// reach the break and are handed back.
			case ARMOUR:
				if(item instanceof Armour && ((Armour)item).getProperty(Armour.ARMOUR))
					return swapItem(slot, item);
				break;
			case HELMET:
				if(item instanceof Armour && ((Armour)item).getProperty(Armour.HELMET))
					return swapItem(slot, item);
				break;
			// The amulet slot takes only Amulets and the ring slots only Rings; anything else is
			// returned unequipped.
			case AMULET:
				if(item instanceof Amulet)
					return swapItem(slot, item);
				break;
			case RING_1:
			case RING_2:
				if(item instanceof Ring)
					return swapItem(slot, item);
				break;
			}
		} else if(slot >= 0 && slot < SLOTS) {
			return swapItem(slot, item);
		}
		// Reached when an item is refused by type or the slot is invalid; the offered item goes
		// back to the caller unchanged.
		clampHealth();
		return item;
	}
	
	public void setPrimaryWeaponSet() {
		// Switching sets changes which slots the stat getters count, so it fires event id 3 with
		// slot -1 and clamps health.
		secondary = false;
		processEquipmentEvent(new EquipmentEvent(3, -1, null, null, this));
		clampHealth();
	}

	public void setSecondaryWeaponSet() {
		secondary = true;
		processEquipmentEvent(new EquipmentEvent(3, -1, null, null, this));
		clampHealth();
	}
	
	/**
	 * Covers all nine slots, the inactive weapon set included.
	 */
	public void setAllItemsStatic() {
		for(int i = 0; i < SLOTS; i++) {
			if(equipment[i] != null) {
				equipment[i].setStatic(true);
			}
		}
	}

	public void toggleWeaponSet() {
		secondary = !secondary;
		processEquipmentEvent(new EquipmentEvent(3, -1, null, null, this));
		clampHealth();
	}
	
	private Item swapItem(int slot, Item item) {
		// replace equipment at slot with item; return what was there before
		Item tmp = equipment[slot];
		equipment[slot] = item;
		// Event id 3 for a replacement, 2 for a removal, 1 for an equip into an empty slot; no
		// event when both are null.
		if(item != null && tmp != null) processEquipmentEvent(new EquipmentEvent(3, slot, item, tmp, this));
		else if(tmp != null) processEquipmentEvent(new EquipmentEvent(2, slot, null, tmp, this));
		else if(item != null) processEquipmentEvent(new EquipmentEvent(1, slot, item, null, this));
		clampHealth();
		return tmp;
	}
	
	/**
	 * Swaps the active main and off hands only when each is empty or a Weapon, so a shield or
	 * arrows block it. It fires event id 4 with the new main and off items and does not clamp
	 * health.
	 */
	public void swapWeapons() {
		int mh, oh;
		if(!secondary) {
			mh = 0;
			oh = 1;
		} else {
			mh = 2;
			oh = 3;
		}
		if(equipment[mh] == null || equipment[mh] instanceof Weapon) {
			if(equipment[oh] == null || equipment[oh] instanceof Weapon) {
				Item swap = equipment[mh];
				equipment[mh] = equipment[oh];
				equipment[oh] = swap;

				processEquipmentEvent(new EquipmentEvent(4, -1, equipment[mh], equipment[oh], this));
			}
		}
	}

	/**
	 * Both slots hold rings, so no type check is needed; fires event id 5 with the new ring order.
	 */
	public void swapRings() {
		Item swap = equipment[RING_1];
		equipment[RING_1] = equipment[RING_2];
		equipment[RING_2] = swap;

		processEquipmentEvent(new EquipmentEvent(5, -1, equipment[RING_1], equipment[RING_2], this));
	}

	public void addEquipmentListener(EquipmentListener gl) {
		// A listener that is already registered is not added a second time.
		if(equipmentListeners != null && equipmentListeners.contains(gl) == false) {
			equipmentListeners.add(gl);
		}
	}

	public void removeEquipmentListener(EquipmentListener gl) {
		if(gl != null) {
			equipmentListeners.remove(gl);
		}
	}

	/**
	 * Listeners run first, in registration order. Then, for the player only and only on equip (1)
	 * or replace (3) events, the heritage check runs and challenge 8 is cleared whenever the
	 * amulet and both rings are not all cursed. Removal events skip both checks.
	 */
	public void processEquipmentEvent(EquipmentEvent ge) {
		// inform all listeners
		for(int i = 0; i < equipmentListeners.size(); i++) {
			((EquipmentListener)equipmentListeners.elementAt(i)).handleEquipmentEvent(ge);
		}
		if(this.creature == Singletons.player && (ge.getID() == 3 || ge.getID() == 1)) {
			checkSilverSpoonHeritage();
			if(!checkAgainstTheOddsChallenge()) Singletons.player.setChallenge(8, false);
		}
	}
	
	public int countCurses() {
		// Counts every cursed item in the active slots, whether identified or not.
		return countCurses(false);
	}
	
	/**
	 * With cursedOnly true, cursed items that are not yet identified are left out. Example: two
	 * cursed active items, one identified, give 2 for false and 1 for true.
	 */
	public int countCurses(boolean cursedOnly) {
		int ret = 0;
		for(int i = 0; i < SLOTS; i++) {
			if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
				if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
					if(equipment[i] != null && equipment[i].isCursed()) {
						if(!cursedOnly || equipment[i].isIdentified()) {
							ret++;
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * With main true it checks the active off-hand only if it is a Shield, then every slot from
	 * HELMET up, then the player's shirt when no armour is worn. With main false it checks only
	 * the active hand slots. Each item counts once if it shares any bit with the mask. Example:
	 * mask 48 (16|32) and an item enchant of 32 give 32 & 48 > 0, so that item adds 1.
	 */
	public int countEnchants(int enchant, boolean main) {
		int ret = 0;
		if(main) {
			Item oh = getOffhandItem();
			if(oh != null) {
				if(oh instanceof Shield) {
					// The cast assumes a Shield is Enchantable.
					if((((Enchantable)oh).getEnchant() & enchant) > 0) ret++;
				}
			}
			for(int i = HELMET; i < SLOTS; i++) {
				if(equipment[i] != null && equipment[i] instanceof Enchantable) {
					if((((Enchantable)equipment[i]).getEnchant() & enchant) > 0) ret++;
				}
			}
			if(equipment[ARMOUR] == null && creature == Singletons.player) {
				if((((Enchantable)Singletons.player.getShirt()).getEnchant() & enchant) > 0) {
						ret++;
				}
			}
		} else {
			for(int i = 0; i < HELMET; i++) {
				if(!(secondary && (i == PRI_MH || i == PRI_OH))) {
					if(!(!secondary && (i == SEC_MH || i == SEC_OH))) {
						if(equipment[i] != null && equipment[i] instanceof Enchantable) {
							if((((Enchantable)equipment[i]).getEnchant() & enchant) > 0) ret++;
						}
					}
				}
			}
		}
		return ret;
	}
	
	public int getRingOfDeflectionModifier() {
		// RING_1 is checked first and the method returns on the first match, so two matching rings
		// give no more than one. Blessed gives 2, otherwise 1.
		if(equipment[RING_1] != null && (((Ring)equipment[RING_1]).getEffect() & 0x20) > 0) {
			if(equipment[RING_1].isBlessed()) {
				return 2;
			} else {
				return 1;
			}
		} else if(equipment[RING_2] != null && (((Ring)equipment[RING_2]).getEffect() & 0x20) > 0) {
			if(equipment[RING_2].isBlessed()) {
				return 2;
			} else {
				return 1;
			}
		}
		return 0;
	}
	
	public int getRingOfEvasionModifier() {
		// Same first-match rule as the deflection modifier, using bit 0x80 instead of 0x20.
		if(equipment[RING_1] != null && (((Ring)equipment[RING_1]).getEffect() & 0x80) > 0) {
			if(equipment[RING_1].isBlessed()) {
				return 2;
			} else {
				return 1;
			}
		} else if(equipment[RING_2] != null && (((Ring)equipment[RING_2]).getEffect() & 0x80) > 0) {
			if(equipment[RING_2].isBlessed()) {
				return 2;
			} else {
				return 1;
			}
		}
		return 0;
	}
	
	private void clampHealth() {
		// clamp health to the possibly changed maximum
		int health = creature.getHealth();
		int max = creature.getMaxHealth();
		// Only lowers health, never raises it: adjustHealth gets the negative difference. Example:
		// health 30 with max 25 calls adjustHealth(-5, null).
		if(health > max) {
			creature.adjustHealth(max - health, null);
		}
	}

	public void checkSilverSpoonHeritage() {
		// Sets heritage bit 512 once every active slot holds an Enchantable with a non-zero
		// enchant. Those slots are both active hands (literals 0-3 match the PRI/SEC constants),
		// helmet, armour, amulet and both rings. Any gap returns early, and nothing runs once the
		// bit is already set.
		if(!Singletons.keyConfig.getHeritage(512)) {
			if(secondary) {
				if(equipment[2] == null || !(equipment[2] instanceof Enchantable) || ((Enchantable)equipment[2]).getEnchant() == 0) return;
				if(equipment[3] == null || !(equipment[3] instanceof Enchantable) 
						|| ((Enchantable)equipment[3]).getEnchant() == 0) return;
			} else {
				if(equipment[0] == null || !(equipment[0] instanceof Enchantable) || ((Enchantable)equipment[0]).getEnchant() == 0) return;
				if(equipment[1] == null || !(equipment[1] instanceof Enchantable) 
						|| ((Enchantable)equipment[1]).getEnchant() == 0) return;
			}
			if(equipment[HELMET] == null || !(equipment[HELMET] instanceof Enchantable) || ((Enchantable)equipment[HELMET]).getEnchant() == 0) return;
			if(equipment[ARMOUR] == null || !(equipment[ARMOUR] instanceof Enchantable) || ((Enchantable)equipment[ARMOUR]).getEnchant() == 0) return;
			if(equipment[AMULET] == null || !(equipment[AMULET] instanceof Enchantable) || ((Enchantable)equipment[AMULET]).getEnchant() == 0) return;
			if(equipment[RING_1] == null || !(equipment[RING_1] instanceof Enchantable) || ((Enchantable)equipment[RING_1]).getEnchant() == 0) return;
			if(equipment[RING_2] == null || !(equipment[RING_2] instanceof Enchantable) || ((Enchantable)equipment[RING_2]).getEnchant() == 0) return;
			
			Singletons.keyConfig.setHeritage(512, true);
		}
	}
	
	public boolean checkAgainstTheOddsChallenge() {
		// True only when the amulet and both rings are all worn and all cursed.
		if(equipment[AMULET] == null || !equipment[AMULET].isCursed()) return false;
		if(equipment[RING_1] == null || !equipment[RING_1].isCursed()) return false;
		if(equipment[RING_2] == null || !equipment[RING_2].isCursed()) return false;
		return true;
	}
	
	/**
	 * Adds each worn item's ID, inactive set included, to the caller's vector and returns true at
	 * the first ID already in it. IDs added before that point stay in v, so one vector can collect
	 * IDs across several calls.
	 */
	public boolean containsDuplicates(Vector v) {
		for(int i = 0; i < SLOTS; i++) {
			if(equipment[i] != null) {
				String id = equipment[i].getID();
				if(v.contains(id)) return true;
				else v.add(id);
			}
		}
		return false;
	}
}
