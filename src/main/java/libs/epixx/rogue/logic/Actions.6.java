package libs.epixx.rogue.logic;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Equipment;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Browsable;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Tome;
import libs.epixx.rogue.equipment.Tool;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;

public class Actions {

    public static boolean lootItem(final Area area, final Creature creature, final Item item, final Location oldLocation, final boolean logDetails) {
        if (area != null && creature != null && item != null && !creature.isIllusion()) {
            if (item.isStackable()) {
                Item stackRef = creature.getOffhandItem();
                if (stackRef != null && stackRef.isStackable()) {
                    String itemPath = item.getLargeImagePath();
                    if (itemPath != null) {
                        if (itemPath.compareTo(stackRef.getLargeImagePath()) == 0) {
                            Stackable lootedStack = (Stackable) item;
                            Stackable refStack = (Stackable) stackRef;

                            int totalItems = lootedStack.getItemCount() + refStack.getItemCount();
                            if (totalItems <= refStack.getStackSize()) {
                                if (creature == Singletons.player) {
                                    Singletons.combatLog.println("You pick up " + "and equip " + item.getPrefixedName(false) + ".");
                                    SoundDefines.playLootItemSound(item);
                                } else if (logDetails) {
                                    Singletons.combatLog.println(creature.getName() + " picks up and equips " + item.getPrefixedName(false) + ".");
                                }
                                refStack.setItemCount(refStack.getItemCount() + lootedStack.getItemCount());
                                lootedStack.setItemCount(0);
                                creature.processCreatureEvent(new CreatureEvent(17, creature, 0));
                                boolean removeFromArea = false;
                                if (oldLocation != null) {
                                    Tile tile = area.getTile(oldLocation.x, oldLocation.y);
                                    if (tile != null && tile instanceof Browsable && ((Browsable) tile).getItemCount() > 0) {
                                        if (((Browsable) tile).removeItem(item)) {
                                            removeFromArea = true;
                                        }
                                    }
                                }
                                if (removeFromArea || area.removeItem(item)) {
                                    return true;
                                }
                            } else {
                                int spaceLeft = refStack.getStackSize() - refStack.getItemCount();
                                if (spaceLeft > 0) {
                                    int spaceTaken = lootedStack.getItemCount() - spaceLeft;
                                    lootedStack.setItemCount(spaceLeft);
                                    if (creature == Singletons.player) {
                                        Singletons.combatLog.println("You pick up " + "and equip " + item.getPrefixedName(false) + ".");
                                        SoundDefines.playLootItemSound(item);
                                    } else if (logDetails) {
                                        Singletons.combatLog.println(creature.getName() + " picks up and equips " + item.getPrefixedName(false) + ".");
                                    }
                                    lootedStack.setItemCount(spaceTaken);
                                    refStack.setItemCount(refStack.getStackSize());
                                    creature.processCreatureEvent(new CreatureEvent(17, creature, 0));
                                }
                            }
                        }
                    }
                }

                Stackable stackableItem = (Stackable) item;
                int lootedItemCount = stackableItem.getItemCount();
                if (creature.getItemArray().stackItem(item)) {
                    // the whole stack fit into the inventory.
                    boolean removeFromArea = false;
                    if (oldLocation != null) {
                        Tile tile = area.getTile(oldLocation.x, oldLocation.y);
                        if (tile != null && tile instanceof Browsable && ((Browsable) tile).getItemCount() > 0) {
                            if (((Browsable) tile).removeItem(item)) {
                                removeFromArea = true;
                            }
                        }
                    }
                    if (removeFromArea || area.removeItem(item)) {
                        stackableItem.setItemCount(lootedItemCount);
                        if (creature == Singletons.player) {
                            Singletons.combatLog.println("You pick up " + item.getPrefixedName(false) + ".");
                            SoundDefines.playLootItemSound(item);

                            if (creature.getItemArray().getCombinedGoldCoins() >= 2450) {
                                Singletons.keyConfig.setChallenge(32768, true);
                            }
                        } else if (logDetails) {
                            Singletons.combatLog.println(creature.getName() + " picks up " + item.getPrefixedName(false) + ".");
                        }
                        return true;
                    }
                } else {
                    int spaceTaken = lootedItemCount - stackableItem.getItemCount();
                    if (spaceTaken > 0) {
                        int spaceLeft = stackableItem.getItemCount();
                        stackableItem.setItemCount(spaceTaken);
                        if (creature == Singletons.player) {
                            Singletons.combatLog.println("You pick up " + item.getPrefixedName(false) + ".");
                            SoundDefines.playLootItemSound(item);
                        } else if (logDetails) {
                            Singletons.combatLog.println(creature.getName() + " picks up " + item.getPrefixedName(false) + ".");
                        }
                        stackableItem.setItemCount(spaceLeft);
                    }
                }
            }
            ItemArray items = creature.getItemArray();
            Location newLocation = items.getVacantLocation(item);
            if (newLocation != null) {
                boolean removeFromArea = false;
                if (oldLocation != null) {
                    Tile tile = area.getTile(oldLocation.x, oldLocation.y);
                    if (tile != null && tile instanceof Browsable && ((Browsable) tile).getItemCount() > 0) {
                        if (((Browsable) tile).removeItem(item)) {
                            removeFromArea = true;
                        }
                    }
                }
                if (removeFromArea || area.removeItem(item)) {
                    Item tmp = creature.getEquippedItem(7);
                    if (tmp != null) {
                        if ((((Ring) tmp).getEffect() & 0x40000) > 0) {
                            if (tmp.isBlessed() && (item instanceof Potion || item instanceof Wand)
                                    || item instanceof Scroll || item instanceof Tome) {
                                Magic.identifyItem(creature, item);
                            }
                        }
                    }
                    tmp = creature.getEquippedItem(8);
                    if (tmp != null) {
                        if ((((Ring) tmp).getEffect() & 0x40000) > 0) {
                            if (tmp.isBlessed() && (item instanceof Potion || item instanceof Wand)
                                    || item instanceof Scroll || item instanceof Tome) {
                                Magic.identifyItem(creature, item);
                            }
                        }
                    }
                    if (creature.isAffectedBy(56)) {
                        Magic.identifyItem(creature, item);
                    }
                    items.setItem(item, newLocation.x, newLocation.y);
                    if (creature == Singletons.player) {
                        Singletons.combatLog.println("You pick up " + item.getPrefixedName(false) + ".");
                        SoundDefines.playLootItemSound(item);

                        if (items.getCombinedGoldCoins() >= 2450) {
                            Singletons.keyConfig.setChallenge(32768, true);
                        }

                        String itemName = item.getName();
                        if (item instanceof Tool && itemName != null && itemName.compareTo("Crown") == 0) {
                            Singletons.player.setChallenge(16384, true);
                            if (Singletons.player.getStatistic(6) > 0) {
                                Singletons.keyConfig.setChallenge(131072, true);
                            }
                            Singletons.client.buttonPressed(999);
                        }
                    } else if (logDetails) {
                        Singletons.combatLog.println(creature.getName() + " picks up " + item.getPrefixedName(false) + ".");
                    }
                    return true;
                }
            } else {
                if (creature == Singletons.player) {
                    Singletons.gameAnimation.showTutorial(268435456);
                    Singletons.combatLog.println("Sorry, not enough space to loot that item.");
                    SoundDefines.playCantUseSound();

                    if (creature.getItemArray().getCombinedGoldCoins() >= 2450) {
                        Singletons.keyConfig.setChallenge(32768, true);
                    }
                }
            }
        }
        return false;
    }

    public static boolean dragAndLootItem(final Area area, final Creature creature, final Item item, final Location oldLocation, final int x, final int y) {
        return dragAndLootItem(area, creature, item, oldLocation, x, y, true);
    }

    public static boolean dragAndLootItem(final Area area, final Creature creature, final Item item, final Location oldLocation, final int x, final int y, final boolean logDetails) {
        if (area != null && creature != null && item != null && oldLocation != null) {
            ItemArray items = creature.getItemArray();
            if (x >= 0 && x < items.getWidth() && y >= 0 && y < items.getHeight()) {
                if (items.isVacantLocation(x, y, item.getWidth(), item.getHeight())) {
                    boolean removeFromArea = false;
                    if (oldLocation != null) {
                        Tile tile = area.getTile(oldLocation.x, oldLocation.y);
                        if (tile != null && tile instanceof Browsable && ((Browsable) tile).getItemCount() > 0) {
                            if (((Browsable) tile).removeItem(item)) {
                                removeFromArea = true;
                            }
                        }
                    }
                    if (removeFromArea || area.removeItem(item)) {
                        Item tmp = creature.getEquippedItem(7);
                        if (tmp != null) {
                            if ((((Ring) tmp).getEffect() & 0x40000) > 0) {
                                if (tmp.isBlessed() && item instanceof Potion
                                        || item instanceof Scroll || item instanceof Tome) {
                                    Magic.identifyItem(creature, item);
                                }
                            }
                        }
                        tmp = creature.getEquippedItem(8);
                        if (tmp != null) {
                            if ((((Ring) tmp).getEffect() & 0x40000) > 0) {
                                if (tmp.isBlessed() && item instanceof Potion
                                        || item instanceof Scroll || item instanceof Tome) {
                                    Magic.identifyItem(creature, item);
                                }
                            }
                        }
                        if (creature.isAffectedBy(56)) {
                            Magic.identifyItem(creature, item);
                        }
                        items.setItem(item, x, y);
                        if (creature == Singletons.player) {
                            Singletons.combatLog.println("You pick up " + item.getPrefixedName(false) + ".");
                            SoundDefines.playLootItemSound(item);

                            String itemName = item.getName();
                            if (item instanceof Tool && itemName != null && itemName.compareTo("Crown") == 0) {
                                Singletons.player.setChallenge(16384, true);
                                if (Singletons.player.getStatistic(6) > 0) {
                                    Singletons.keyConfig.setChallenge(131072, true);
                                }
                                Singletons.client.buttonPressed(999);
                            }
                        } else if (logDetails) {
                            Singletons.combatLog.println(creature.getName() + " picks up " + item.getPrefixedName(false) + ".");
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean dragAndLootItem(final Area area, final Creature creature, final Item item, final Location oldLocation, final int dstSlotId) {
        return dragAndLootItem(area, creature, item, oldLocation, dstSlotId, true);
    }

    public static boolean dragAndLootItem(final Area area, final Creature creature, final Item item, final Location oldLocation, final int dstSlotId, final boolean logDetails) {
        if (area != null && creature != null && item != null && dstSlotId >= 0 && dstSlotId < 9) {
            creature.getEquipment();
        }
        return false;
    }

    private static void printEquipItem(final Creature creature, final Item item, final boolean logDetails) {
        SoundDefines.playEquipItemSound(creature);
        if (creature == Singletons.player) {
            Singletons.combatLog.println("You equip " + item.getPrefixedName(false) + ".");

            if ((item instanceof Amulet && (((Amulet) item).getEffect() & 0x84042) > 0) ||
                 item instanceof Ring && (((Ring) item).getEffect() & 0x202800) > 0) {
                Singletons.combatLog.println("$1" + item.getTheName(true) + " is magically bound to you!");
            }
        } else if (logDetails) {
            Singletons.combatLog.println(creature.getName() + " equips " + item.getPrefixedName(false) + ".");
        }
        if (item instanceof Amulet && (((Amulet) item).getEffect() & 0x400) > 0) {
            if (creature == Singletons.player) {
                Singletons.combatLog.println("You turn ethereal.");
            } else if (logDetails) {
                Singletons.combatLog.println(creature.getName() + " turns ethereal.");
            }
        }
    }

    public static boolean equipItem(final Area area, final Creature creature, final Item item, final boolean equipInSecondarySlot) {
        return equipItem(area, creature, item, equipInSecondarySlot, true);
    }

    public static boolean equipItem(final Area area, final Creature creature, final Item item, final boolean equipInSecondarySlot, final boolean logDetails) {
        if (creature != null && item != null) {
            Equipment equipment = creature.getEquipment();
            ItemArray items = creature.getItemArray();

            if (item instanceof Arrow) {
                Item stackRef = creature.getOffhandItem();
                if (stackRef != null && stackRef instanceof Arrow) {
                    String itemPath = item.getLargeImagePath();
                    if (itemPath != null) {
                        if (itemPath.compareTo(stackRef.getLargeImagePath()) == 0) {
                            Stackable lootedStack = (Stackable) item;
                            Stackable refStack = (Stackable) stackRef;
                            if (refStack.getItemCount() == refStack.getStackSize()) {
                                if (creature == Singletons.player) {
                                    Singletons.combatLog.println("You can't equip any more of those.");
                                    SoundDefines.playCantUseSound();
                                }
                                return false;
                            }
                            int totalItems = lootedStack.getItemCount() + refStack.getItemCount();
                            if (totalItems <= refStack.getStackSize()) {
                                printEquipItem(creature, item, logDetails);
                                refStack.setItemCount(refStack.getItemCount() + lootedStack.getItemCount());
                                items.removeItem(item);
                            } else {
                                int spaceLeft = refStack.getStackSize() - refStack.getItemCount();
                                int spaceTaken = lootedStack.getItemCount() - spaceLeft;
                                lootedStack.setItemCount(spaceLeft);
                                printEquipItem(creature, item, logDetails);
                                lootedStack.setItemCount(spaceTaken);
                                refStack.setItemCount(refStack.getStackSize());
                            }
                            creature.processCreatureEvent(new CreatureEvent(17, creature, 0));
                            return true;
                        }
                    }
                }
            }

            int slotId = -1;

            if (item.isWieldable() || item.isWearable()) {
                if (item instanceof Armour) {
                    if (((Armour) item).isHelmet()) {
                        slotId = 4;
                    } else {
                        slotId = 5;
                    }
                } else if (item instanceof Weapon) {
                    if (equipment.isPrimaryWeaponSet()) {
                        slotId = (equipInSecondarySlot) ? 1 : 0; // wield item
                    } else {
                        slotId = (equipInSecondarySlot) ? 3 : 2; // wield item
                    }
                } else if (item instanceof Shield || item instanceof Arrow) {
                    if (equipment.isPrimaryWeaponSet()) {
                        slotId = 1;
                    } else {
                        slotId = 3;
                    }
                } else if (item instanceof Amulet) {
                    slotId = 6;
                } else if (item instanceof Ring) {
                    slotId = (equipInSecondarySlot) ? 8 : 7;
                }
            }
            if (slotId >= 0) {
                Item equippedItem = equipment.getItem(slotId);
                if (equippedItem != null && equippedItem.isDispellable()) {
                    Singletons.combatLog.println("You can't seem to equip that at the moment.");
                    SoundDefines.playCantUseSound();
                    return false;
                }
                Item oldItem = equipment.setItem(slotId, item);
                if (oldItem != null && oldItem != item) {
                    if (oldItem.getWidth() <= item.getWidth() && oldItem.getHeight() <= item.getHeight()) {
                        items.removeItem(item);
                        items.setItem(oldItem, item.getX(), item.getY());
                        printEquipItem(creature, item, logDetails);
                        checkItemEffects(area, creature, oldItem, item);
                        creature.redrawImage();
                        return true;
                    } else {
                        // item sizes differ. testing if they can be fitted anyway.
                        if (items.isVacantLocationIgnoringItem(item.getX(), item.getY(), oldItem.getWidth(), oldItem.getHeight(), item)) {
                            items.removeItem(item);
                            items.setItem(oldItem, item.getX(), item.getY());
                            printEquipItem(creature, item, logDetails);
                            checkItemEffects(area, creature, oldItem, item);
                            creature.redrawImage();
                            return true;
                        } else {
                            Location location = items.getVacantLocationIgnoringItem(oldItem, item);
                            if (location != null) {
                                items.removeItem(item);
                                items.setItem(oldItem, location.x, location.y);
                                printEquipItem(creature, item, logDetails);
                                checkItemEffects(area, creature, oldItem, item);
                                creature.redrawImage();
                                return true;
                            } else {
                                // undo equipping the item
                                if ((slotId == 1 || slotId == 3) && oldItem instanceof Weapon && ((Weapon) oldItem).isTwoHanded()) {
                                    slotId--; // a two handed weapon goes back into the main hand slot.
                                }
                                equipment.setItem(slotId, oldItem);
                                if (creature == Singletons.player) {
                                    Singletons.combatLog.println("Not enough free space to unequip your equipped item.");
                                    SoundDefines.playCantUseSound();
                                }
                                return false;
                            }
                        }
                    }
                } else if (oldItem != item) {
                    // the slot was empty; take the item out of the inventory.
                    if (items.removeItem(item)) {
                        printEquipItem(creature, item, logDetails);
                        checkItemEffects(area, creature, null, item);
                        creature.redrawImage();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void printUnequipItem(final Creature creature, final Item item, final boolean logDetails) {
        SoundDefines.playEquipItemSound(creature);
        if (creature == Singletons.player) {
            Singletons.combatLog.println("You unequip " + item.getPrefixedName(false) + ".");
        } else if (logDetails) {
            Singletons.combatLog.println(creature.getName() + " unequips " + item.getPrefixedName(false) + ".");
        }
        if (item instanceof Amulet && (((Amulet) item).getEffect() & 0x400) > 0) {
            if (creature == Singletons.player) {
                Singletons.combatLog.println("You turn corporeal.");
            } else if (logDetails) {
                Singletons.combatLog.println(creature.getName() + " turns corporeal.");
            }
        }
    }

    public static boolean unequipItem(final Area area, final Creature creature, final Item item) {
        return unequipItem(area, creature, item, false);
    }

    public static boolean unequipItem(final Area area, final Creature creature, final Item item, final boolean keepLocation) {
        return unequipItem(area, creature, item, keepLocation, true);
    }

    public static boolean unequipItem(final Area area, final Creature creature, final Item item, final boolean keepLocation, final boolean logDetails) {
        if (creature != null && item != null) {
            if (item.isDispellable() && creature.isEquipped(item)) {
                if (creature == Singletons.player) {
                    Singletons.combatLog.println("You can't unequip that, it's magically bound to you!");
                    SoundDefines.playCantUseSound();
                    item.setInspected(true);
                }
                return false;
            }
            Equipment equipment = creature.getEquipment();
            ItemArray items = creature.getItemArray();
            if (keepLocation) {
                // put the item back at its original location.
                for (int i = 0; i < 9; i++) {
                    if (equipment.getItem(i) == item) {
                        equipment.removeItem(i);
                        items.setItem(item, item.getX(), item.getY());
                        printUnequipItem(creature, item, logDetails);
                        checkItemEffects(area, creature, item, null);
                        creature.redrawImage();
                        return true;
                    }
                }
            } else {
                // find new free location.
                for (int i = 0; i < 9; i++) {
                    if (equipment.getItem(i) == item) {
                        Location location = items.getVacantLocation(item);
                        if (location != null) {
                            equipment.removeItem(i);
                            items.setItem(item, location.x, location.y);
                            printUnequipItem(creature, item, logDetails);
                            checkItemEffects(area, creature, item, null);
                            creature.redrawImage();
                            return true;
                        } else {
                            if (creature == Singletons.player) {
                                Singletons.combatLog.println("Not enough free space to unequip the item.");
                                SoundDefines.playCantUseSound();
                            }
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public static void checkItemEffects(final Area area, final Creature creature, final Item removedItem, final Item addedItem) {
        checkAndRemoveMageArmour(creature, removedItem, addedItem);
        checkAndUpdateArcaneSpells(creature, removedItem, addedItem);
        checkRingOfFamiliar(area, creature, removedItem, addedItem);
        checkAmuletOfNecromancy(area, creature, removedItem, addedItem);
    }

    public static void checkAndRemoveMageArmour(final Creature creature, final Item removedItem, final Item addedItem) {
        if (creature != null && (removedItem != null || addedItem != null)) {
            // any change of equipment ends mage armour.
            Effects effects = creature.getEffects();
            Effect effect = effects.findEffect(9);
            if (effect != null) {
                if (creature == Singletons.player) {
                    Singletons.combatLog.println(Effects.getRemoveString(creature, 9));
                }
                effects.removeEffect(effect);
            }
        }
    }

    public static void checkAndUpdateArcaneSpells(final Creature creature, final Item removedItem, final Item addedItem) {
        if (creature != null && creature == Singletons.player) {
            boolean checkHotkeys = false;
            if (removedItem != null && removedItem instanceof Amulet) {
                int effectId = ((Amulet) removedItem).getEffect();
                if (Amulets.isArcaneItem(effectId) && creature.getEquippedItem(6) == null) {
                    Singletons.combatLog.println("You forget how to cast " + Amulets.getLowerCaseSpellName(effectId) + ".");
                    creature.processCreatureEvent(new CreatureEvent(26, creature, 3));
                    checkHotkeys = true;
                }
            }
            if (addedItem != null && addedItem instanceof Amulet) {
                int effectId = ((Amulet) addedItem).getEffect();
                if (Amulets.isArcaneItem(effectId)) {
                    Singletons.combatLog.println("You learn how to cast " + Amulets.getLowerCaseSpellName(effectId) + ".");
                    creature.processCreatureEvent(new CreatureEvent(25, creature, 3));
                    checkHotkeys = false;
                }
            }
            if (checkHotkeys) {
                Singletons.player.checkAndResetHotkeys(false);
            }
        }
    }

}
