package libs.epixx.rogue.logic;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Browsable;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Lootable;
import libs.epixx.rogue.dungeons.Snareable;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Trigger;
import libs.epixx.rogue.dungeons.Triggerable;
import libs.epixx.rogue.dungeons.Usable;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;

public class Actions {

    public static final String REST_STRINGS[] = { "You roll your eyes.",
            "You pick your nose.", "You feel your butt.",
            "You suck your thumb.", "You wiggle your toe.",
            "You sniff your armpit.", "You fart silently, whew." };

    /*
     * See if creature breaks free of snare. Returns true if he stays on tile.
     */
    private static boolean breaksFreeFromSnare(Area area, Creature creature,
            Snareable tile) {
        int snareDifficulty = tile.getSnareDifficulty(creature);

        // If creature has no energy.
        if (creature.getEnergy() <= 0 && snareDifficulty != 2) {
            if (creature == Singletons.player) {
                Singletons.combatLog.println(tile.onMoveOutFatigue());
            }
            return true;
        }

        // Subtract energy and add weight modifier.
        if (snareDifficulty > 2) {
            if (tile.requiresClimbCheck() || tile.requiresSwimCheck()) {
                snareDifficulty += creature.getWeightModifier();
            }
            creature.adjustEnergy(-1);
        }

        // Perform snare check.
        int snareCheck = Dice.snareCheck(creature, snareDifficulty);

        // Critical failure
        if (Dice.isCriticalFailure(snareCheck)) {
            // Apply damage.
            if (tile.getSnareDamage() != null) {
                Damage.applyDamageEffects(area, null, creature,
                        getRandomDamage(creature, tile.getSnareDamage()));
            }

            // Messages and death
            if (creature == Singletons.player) {
                Singletons.combatLog.println(tile.onMoveOutCriticalFailure());
            }
            if (creature.getHealth() <= 0 && creature == Singletons.player) {
                Singletons.player.setCauseOfDeath(tile.onMoveOutCauseOfDeath());
            }
            checkSpiderWeb(area, creature, tile);

            if (snareDifficulty == 2) {
                return false;
            }

            SoundDefines.playPushSound(creature);
            return true;
        }
        // Failure
        else if (Dice.isFailure(snareCheck)) {
            // Message
            if (creature == Singletons.player) {
                Singletons.combatLog.println(tile.onMoveOutFailure());
            }

            if (snareDifficulty != 2) {
                SoundDefines.playPushSound(creature);
            }
            return true;
        }
        // Success
        else {
            if (creature == Singletons.player) {
                Singletons.combatLog.println(tile.onMoveOutSuccess());
            }

            if (snareDifficulty != 2) {
                SoundDefines.playPushSound(creature);
            }
        }

        return false;
    }

    /*
     * Creature rests on tile.
     */
    public static boolean rest(Area area, Creature creature) {
        return rest(area, creature, true);
    }

    /*
     * Creature rests on tile. For creatures other than the player, the verbose
     * param determines if a rearm message is printed to the log.
     */
    public static boolean rest(Area area, Creature creature, boolean verbose) {
        if (area == null || creature == null) {
            return false;
        }

        // Rearm slowed weapon in main hand.
        Item itemEquipped = creature.getMainHandItem();
        if (itemEquipped != null && itemEquipped instanceof Weapon
                && ((Weapon) itemEquipped).isSlowed()) {
            if (creature == Singletons.player) {
                Singletons.combatLog.println("You rearm "
                        + itemEquipped.getPrefixedName(false) + ".");
                SoundDefines.playRearmWeaponSound();
            } else if (verbose) {
                int distX = Math.abs(creature.getX() - Singletons.player.getX());
                int distY = Math.abs(creature.getY() - Singletons.player.getY());

                // Only show status if near the player.
                if (distX <= 6 && distY <= 6) {
                    Singletons.combatLog.println(creature.getName() + " rearms "
                            + itemEquipped.getPrefixedName(false) + ".");
                }
            }

            // Unslow weapon.
            ((Weapon) itemEquipped).setSlowed(false);
            creature.processCreatureEvent(new CreatureEvent(17, creature, 0));
            return true;
        }

        // Handle resting on current tile.
        Tile tile = area.getTile(creature.getX(), creature.getY());

        // Resting on a snare tile.
        if (tile != null && tile instanceof Snareable) {
            // Resting on swim tiles clears this effect.
            Snareable snareable = (Snareable) tile;
            if (snareable.requiresSwimCheck()) {
                Effects effects = creature.getEffects();
                Effect effect = effects.findEffect(60);
                if (effect != null) {
                    if (creature == Singletons.player) {
                        Singletons.combatLog.println(Effects
                                .getRemoveString(creature, 60));
                    }
                    effects.removeEffect(effect);
                }
            }

            int success = Dice.energyRegenCheck(creature, 8);

            // For snare tiles, critical failure indicates possible damage.
            if (Dice.isCriticalFailure(success)
                    && !trapMasterCanLoot(creature, tile)) {
                if (snareable.getSnareDamage() != null) {
                    Damage.applyDamageEffects(area, null, creature,
                            getRandomDamage(creature, snareable.getSnareDamage()));
                    if (creature.getHealth() <= 0 && creature == Singletons.player) {
                        Singletons.player.setCauseOfDeath(snareable
                                .onRestCauseOfDeath());
                    }
                }

                if (creature == Singletons.player) {
                    SoundDefines.playRestFailureSound();
                    Singletons.combatLog.println(snareable
                            .onRestCriticalFailure());
                }

                checkSpiderWeb(area, creature, snareable);
            }
            // Regain energy unless a failed swim check prevents it.
            else if (creature.getEnergy() < creature.getMaxEnergy()
                    && (!snareable.requiresSwimCheck()
                    || Dice.isSuccess(success))) {
                creature.adjustEnergy(1);

                if (creature == Singletons.player) {
                    SoundDefines.playRestSuccessSound();
                    Singletons.combatLog.println(snareable.onRestSuccess());
                }
            }
            else if (snareable.requiresSwimCheck()
                    && Dice.isFailure(success)) {
                if (creature == Singletons.player) {
                    SoundDefines.playRestFailureSound();
                    Singletons.combatLog
                            .println("You rest but don't feel any better.");
                }
            }
            else {
                if (creature == Singletons.player) {
                    SoundDefines.playRestFailureSound();
                    Singletons.combatLog.println(snareable.onRestFailure());
                }
            }
        }
        // Tile is not snareable.
        else {
            // Regenerate energy.
            if (creature.getEnergy() < creature.getMaxEnergy()) {
                int success = Dice.energyRegenCheck(creature, 7);
                if (Dice.isSuccess(success)) {
                    creature.adjustEnergy(1);

                    if (creature == Singletons.player) {
                        SoundDefines.playRestSuccessSound();
                        Singletons.combatLog
                                .println("You rest and feel a bit more energetic.");
                    }
                } else {
                    if (creature == Singletons.player) {
                        SoundDefines.playRestFailureSound();
                        Singletons.combatLog
                                .println("You rest but don't feel any better.");
                    }
                }
            }
            // Regenerate health.
            else {
                int success = 16;
                if (creature.getHealth() < creature.getMaxHealth()) {
                    success = Dice.healthRegenCheck(creature);
                    if (Dice.isSuccess(success)) {
                        creature.adjustHealth(1, null);

                        if (creature == Singletons.player) {
                            SoundDefines.playRestSuccessSound();
                            Singletons.combatLog
                                    .println("You rest and feel a bit more healthy.");
                        }
                    } else if (success != 16) {
                        if (creature == Singletons.player) {
                            SoundDefines.playRestFailureSound();
                            Singletons.combatLog
                                    .println("You rest but don't feel any better.");
                        }
                    }
                }

                // If max energy and health.
                if (success == 16 && creature == Singletons.player) {
                    SoundDefines.playSniffSnortSound();
                    Singletons.combatLog.println(REST_STRINGS[(int) (Math.random() *
                                    Actions.REST_STRINGS.length)]);
                }
            }
        }

        handleFreeActions(area, creature);
        return true;
    }// rest

    /*
     * Checks if creature can loot the tile immediately.
     */
    private static boolean trapMasterCanLoot(Creature creature, Tile tile) {
        if (creature.isTalentKnown(8388608) && tile instanceof Trap) {
            Trap trap = (Trap) tile;

            // Player heritage also allows traps of subtype 5.
            if (creature == Singletons.player && Singletons.keyConfig.getHeritage(4096) &&
                    trap.getSubType() == 5) {
                return true;
            }

            // Traps of subtype 0.
            if (trap.getSubType() == 0) {
                return true;
            }
        }

        return false;
    }// trapMasterCanLoot

    /*
     * Uses tile at specified location, relative to creature.
     */
    public static boolean use(Area area, Creature creature, int dx, int dy) {
        if (area == null || creature == null || (dx == 0 && dy == 0)) {
            return false;
        }

        int tx = creature.getX() + dx;
        int ty = creature.getY() + dy;

        // Move if confused.
        if (creature.isConfused()) {
            return move(area, creature, dx, dy, 0);
        }
        // Can't use tiles while polymorphed (except dead creatures).
        else if (creature.isPolymorphed()) {
            // Allow dead creatures.
            if (creature == Singletons.player) {
                Creature c = area.getDeadCreature(tx, ty);
                if (c != null) {
                    area.removeCreature(c);
                    area.addTile(new Blood(), tx, ty);
                    Singletons.gameAnimation.showBloodSpatter(tx, ty);
                    Singletons.gameAnimation.showCombatText("$2Nom", tx, ty, 1000);
                    Singletons.combatLog.println("You eat " + c.getTheName(false) + ".");
                    creature.setHungerLevel(4);
                    creature.setThirstLevel(4);
                    SoundDefines.playMoveSound(creature);
                    SoundDefines.playGulpSound(creature);

                    // Eating this creature applies curse effects.
                    if (c.getName() != null && c.getName().compareTo("Ken'nih") == 0) {
                        creature.getEffects().addCurseEffect(14, 180, 1, null);
                        creature.getEffects().addCurseEffect(15, 180, 0, null);
                        creature.getEffects().addCurseEffect(16, 180, 0, null);
                        creature.getEffects().addCurseEffect(17, 180, 0, null);
                        creature.getEffects().addCurseEffect(18, 180, 0, null);
                        creature.getEffects().addCurseEffect(19, 180, 0, null);
                        creature.getEffects().addCurseEffect(20, 180, 0, null);
                        creature.getEffects().addCurseEffect(21, 180, 0, null);
                        creature.getEffects().addCurseEffect(22, 180, 0, null);
                        creature.getEffects().addCurseEffect(23, 180, 0, null);
                    }

                    return true;
                } else {
                    Singletons.combatLog
                            .println("You can't use your surroundings while polymorphed.");
                    SoundDefines.playCantUseSound();
                }
            }
            return false;
        }

        boolean useTile = false;

        // Check if tile needs using or looting.
        Tile tile = area.getTile(tx, ty);
        if (tile != null && tile.isVisible() && tile instanceof Usable
                && !tile.isBroken()) {
            // Usable tiles. Creatures can also walk on these.
            if (tile instanceof Snareable || tile instanceof Lootable ||
                    tile instanceof Triggerable) {
                useTile = true;
            }
        }

        // Check if creature can be talked with.
        Creature c = area.getCreature(tx, ty);
        if (!useTile && c != null && !c.isInvisible()) {
            if (creature == Singletons.player && c.getDialogue() != null &&
                    !c.isEnemy(creature) &&
                    !c.isHostileTowards(creature)) {
                Singletons.gameAnimation.showDialogue(c);
                c.setTarget(null);
            } else {
                Singletons.combatLog.println(c.getTheName(true) + " is not interested in what you have to say.");
            }
            return false;
        }
        // Looting tile. Loot animation.
        else if ((!useTile) &&
                (dx != 0 || dy != 0) && area.getTopItem(tx, ty) != null) {
            // Loot animation.
            if (creature == Singletons.player) {
                Singletons.gameAnimation.showLootAnimation(tx, ty);
            }
            return false;
        }
        // No tile there: check walls.
        else if (tile == null || (!tile.isVisible() && tile.getImageIndex() == -1)) {
            if (tx >= 1
                    && ty >= 1
                    && tx < area.getTotalWidth() - 1
                    && ty < area.getTotalHeight() - 1
                    && area.isWall(tx, ty) && !area.isGranite(tx, ty)) {

                Item itemEquipped = creature.getMainHandItem();
                if (itemEquipped != null
                        && itemEquipped instanceof Weapon
                        && ((Weapon) itemEquipped).isDigger()) {
                    // Strength adjustment, capped at 3.
                    int bonus = creature.getStrengthModifier() / 2;
                    if (bonus > 3) {
                        bonus = 3;
                    }

                    // Adjust energy.
                    if (bonus >= 0 && creature.getEnergy() > 0) {
                        creature.adjustEnergy(-1);
                        if (Dice.isSuccess(Dice.strengthCheck(creature, 12 + bonus))) {
                            int imageIndex = area.getWallTile(tx, ty) +
                                    (tx % 2) * 64 + (ty % 2) * 128;

                            Singletons.gameAnimation.showTileExplosion(tx, ty, imageIndex);
                            area.setFloor(tx, ty, true);
                            area.createWalls();
                            area.createOverlay();
                            area.createShadows();
                            Boulder.dropBoulder(area, tx, ty);

                            if (creature == Singletons.player) {
                                Singletons.combatLog
                                        .println("You dig a wall until it breaks into a boulder.");
                            }

                            Combat.handleDamageToWeapon(creature, (Weapon) itemEquipped, false);
                        } else {
                            if (creature == Singletons.player) {
                                Singletons.combatLog
                                        .println("You dig a wall for a while but it stays intact.");
                            }
                        }

                        // Damage weapon.
                        Combat.handleDamageToWeapon(creature, (Weapon) itemEquipped, false);
                        SoundDefines.playDigWallSound(creature);
                    }
                    // Not strong enough or too tired to dig.
                    else if (creature == Singletons.player) {
                        if (creature.getEnergy() > 0) {
                            Singletons.combatLog
                                    .println("You are not strong enough to break the wall.");
                        } else {
                            Singletons.combatLog
                                    .println("You are too tired to dig the wall right now.");
                        }
                    }
                }
                // Creature must have a digger to break.
                else if (creature == Singletons.player) {
                    Singletons.combatLog
                            .println("You admire the almost unbreakable wall.");
                }
            }
            // Otherwise, can't dig walls.
            else {
                if (!area.isWall(tx, ty) || creature != Singletons.player) {
                    return false;
                }
                Singletons.combatLog
                        .println("You admire the unbreakable granite wall.");
            }

            return true;
        }

        if (tile instanceof Usable) {
            Usable usable = (Usable) tile;

            // Use tile.
            int difficulty = usable.getUseDifficulty(creature);
            int success = Dice.agilityCheck(creature, difficulty);

            // An equipped amulet overrides the check on locked tiles.
            if (difficulty != 16 &&
                    tile.isLockable() && tile.isLocked() &&
                    creature.getEquipment().isEquipped(Amulets.getName(131072)) == true) {
                Amulet amulet = (Amulet) creature.getEquippedItem(6);
                if (amulet.isCursed()) {
                    success = 12;
                } else {
                    success = 3;
                }
            }

            if (Dice.isCriticalFailure(success)) {
                if (creature == Singletons.player) {
                    Singletons.combatLog.println(usable.onUseCriticalFailure());
                }

                if (usable instanceof Snareable || usable instanceof Trigger) {
                    return move(area, creature, dx, dy, 0);
                } else if (usable.getUseDamage() != null) {
                    Damage.applyDamageEffects(area, null, creature, getRandomDamage(creature, usable.getUseDamage()));
                }
            } else if (Dice.isFailure(success)) {
                if (creature == Singletons.player) {
                    Singletons.combatLog.println(usable.onUseFailure());
                }
            } else {
                if (creature == Singletons.player) {
                    Singletons.combatLog.println(usable.onUseSuccess());
                }

                // Loot or trigger tile.
                if ((tile instanceof Browsable || tile instanceof Lootable
                        || tile instanceof Triggerable) && !tile.isLocked() &&
                        (!tile.isTrapped() || trapMasterCanLoot(creature, tile))) {
                    // Put animation.
                    if (tile instanceof Browsable && creature == Singletons.player) {
                        Singletons.gameAnimation.showLootAnimation(tx, ty);
                        return false;
                    }

                    // Lootable.
                    if (tile instanceof Lootable) {
                        Lootable lootable = (Lootable) tile;
                        if (lootable.getLootableItemCount() > 0) {
                            Item item = lootable.getLootableItem();
                            if (item != null) {
                                // Check if inventory is full.
                                if (!creature.getItemArray().addItem(item)) {
                                    if (creature == Singletons.player) {
                                        Singletons.combatLog.println("You don't have room for "
                                                + item.getPrefixedName(false) + ".");
                                        SoundDefines.playLootItemSound(item);
                                    }
                                    checkWaterAndAddItem(area, item, creature.getX(), creature.getY(), creature);
                                } else if (creature == Singletons.player) {
                                    // Identify item.
                                    if (creature.isAffectedBy(56)) {
                                        Magic.identifyItem(creature, item);
                                    }
                                    SoundDefines.playLootItemSound(item);
                                }
                            }

                            // Remove tile if looted.
                            if (lootable.getLootableItemCount() == 0 && lootable.removeTileAfterLooting()) {
                                area.removeTile(tile);
                                Singletons.gameAnimation.showTileExplosion(tx, ty, tile.getImageIndex());
                            }
                        }
                    }

                    // Triggerable.
                    if (tile instanceof Triggerable) {
                        Triggerable t = (Triggerable) tile;
                        int action = t.getTriggerAction();
                        if ((action & 0x4000) > 0) {
                            // Gain disarm experience if not yet triggered.
                            if (tile.isTriggerable() && !tile.isTriggered()) {
                                creature.gainExperience(tile.getDisarmExperience());
                            }

                            area.removeTile(tile);
                            Singletons.gameAnimation.showTileExplosion(tx, ty, tile.getImageIndex());
                        }

                        // Fire trigger actions once.
                        if (!tile.isTriggerable() || !tile.isTriggered()) {
                            if ((action & 0x20000) > 0) {
                                Boulder.dropBoulder(area, tile.getX(), tile.getY());
                            }
                            // Alarm.
                            if ((action & 0x100000) > 0) {
                                handleAlarmTrigger(area, creature);
                            }

                            // Apply the remaining trigger actions.
                            handleTriggerActions(area, creature, t);

                            // Mark as triggered.
                            tile.setTriggered(true);
                        }
                    }
                } else {
                    if (!tile.isClosable() && !tile.isLocked()) {
                        // Disarm trap.
                        if (tile.isTrapable() && tile.isTrapped()) {
                            if (canBeFound(creature, tile)) {
                                creature.gainExperience(tile.getDisarmExperience());
                            }
                            area.removeTile(tile);
                            Singletons.gameAnimation.showTileExplosion(tx, ty, tile.getImageIndex());
                        }
                    }
                    // Unlock tile.
                    else if (tile.isLockable() && tile.isLocked()) {
                        creature.gainExperience(tile.getUnlockExperience());
                        tile.setLocked(false);
                    }
                    // Close or reopen tile.
                    else {
                        tile.setClosed(!tile.isClosed());
                    }
                }
            }
        }
        // Break boulder.
        else if (tile instanceof Boulder) {
            Item itemEquipped = creature.getMainHandItem();
            if (itemEquipped != null
                    && itemEquipped instanceof Weapon
                    && ((Weapon) itemEquipped).isDigger()) {
                // Adjust energy.
                if (creature.getStrengthModifier() >= 0 && creature.getEnergy() > 0) {
                    creature.adjustEnergy(-1);
                    if (Dice.isSuccess(Dice.strengthCheck(creature, 12))) {
                        Singletons.gameAnimation.showTileExplosion(tx, ty, tile.getImageIndex());
                        area.removeTile(tile);

                        if (creature == Singletons.player) {
                            Singletons.combatLog
                                    .println("You dig "
                                            + tile.getPrefixedName(false)
                                            + " until it breaks apart.");
                        }

                        Combat.handleDamageToWeapon(creature, (Weapon) itemEquipped, false);
                        SoundDefines.playMoveBoulderSound();
                    } else {
                        if (creature == Singletons.player) {
                            Singletons.combatLog.println("You dig "
                                    + tile.getPrefixedName(false)
                                    + " for a while but it stays intact.");
                        }
                    }

                    // Damage weapon.
                    Combat.handleDamageToWeapon(creature, (Weapon) itemEquipped, false);
                    SoundDefines.playDigWallSound(creature);
                }
                // Not strong enough or too tired to dig.
                else if (creature == Singletons.player) {
                    if (creature.getEnergy() > 0) {
                        Singletons.combatLog.println("You are not strong enough to break "
                                + tile.getTheName(false) + ".");
                    } else {
                        Singletons.combatLog.println("You are too tired to dig "
                                + tile.getTheName(false) + " right now.");
                    }
                }
            } else if (creature == Singletons.player) {
                Singletons.combatLog.println("You can't seem to figure out a way to use "
                        + tile.getTheName(false) + ".");
                SoundDefines.playCantUseSound();
            }
        }

        return true;
    }// use


    /*===========================================
    	Loot item with pretty message and sound.
    ===========================================*/
    public static boolean lootItem(Area area, Creature creature, Item item) {
        return lootItem(area, creature, item, null, true);
    }

    public static boolean lootItem(Area area, Creature creature, Item item,
                                   boolean message) {
        return lootItem(area, creature, item, null, message);
    }

    public static boolean lootItem(Area area, Creature creature, Item item,
                                   Location location) {
        return lootItem(area, creature, item, location, true);
    }

}// Actions
