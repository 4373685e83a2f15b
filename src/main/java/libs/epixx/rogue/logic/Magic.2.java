package libs.epixx.rogue.logic;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Illusion;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Lootable;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Triggerable;
import libs.epixx.rogue.dungeons.Usable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.Debugger;

public class Magic {

    private static void handleAmplifyMagic(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 1024, castType);
            if (target.getEffects().addMagicEffect(6, (Dice.roll("D6") + powerLevel) * 10, powerLevel, creature.getID())) {
                printCreatureHasGainedEffect(creature, target, 1024);
            } else {
                printEffectHasRefreshed(creature, target, 1024);
            }
        } else {
            printSpellHits(area, creature, 1024, castType, targetX, targetY);
            printSpellHasNoEffect(area, creature, 1024, targetX, targetY);
        }
    }

    private static void handleElectricOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        handleElectricOrb(area, creature, powerLevel, castType, targetX, targetY, true);
    }

    private static void handleElectricOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY, boolean showHitMessage) {
        if (area == null || creature == null) {
            return;
        }

        int enlargeLevel = removeEnlargeOrb(creature);
        if (showHitMessage) {
            Creature target = area.getCreature(targetX, targetY);
            if (target != null) {
                printSpellHits(creature, target, 2048, castType);
            } else {
                printSpellHits(area, creature, 2048, castType, targetX, targetY);
            }
        }

        for (int y = targetY - enlargeLevel; y <= targetY + enlargeLevel; y++) {
            for (int x = targetX - enlargeLevel; x <= targetX + enlargeLevel; x++) {
                Creature target = area.getCreature(x, y);
                if (target != null) {
                    int damage = getOrbDamage(creature, powerLevel);
                    if (enlargeLevel > 0 && x == targetX && y == targetY) {
                        damage += Dice.roll("D6") + powerLevel;
                    }

                    int penetration = target.getModifiedShockResistance(castType == 3);
                    int modifiedDamage = damage - penetration;
                    if (modifiedDamage > 0) {
                        int reflectedDamage = getReflectedDamage(target, modifiedDamage);
                        if (reflectedDamage > 0) {
                            creature.adjustHealth(-reflectedDamage, creature.getID());
                            if (creature.getHealth() <= 0 && creature == Singletons.player) {
                                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, creature, "shock", "electric orb"));
                            }
                            modifiedDamage -= reflectedDamage;
                        }

                        target.adjustHealth(-modifiedDamage, creature.getID());
                        if (target.getHealth() <= 0 && target == Singletons.player) {
                            Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "shock", "electric orb"));
                        } else if (castType == 3 || Dice.roll("2D6") + powerLevel >= 10 + penetration || target.isVulnerableToShock()) {
                            if (modifiedDamage > 0) {
                                applyShockedEffect(creature, target, powerLevel);
                            }

                            if (reflectedDamage > 0) {
                                applyShockedEffect(creature, creature, powerLevel);
                            }
                        }
                    }
                } else {
                    Tile tile = area.getTile(x, y);
                    if (tile != null && tile.isShockable()) {
                        int breakableRank = 10;
                        if (enlargeLevel > 0) {
                            breakableRank = 8;
                        }

                        if (castType == 3 || Dice.roll("2D6") + powerLevel >= breakableRank) {
                            if (x == targetX && y == targetY) {
                                printTileIsDestroyedBy(creature, tile, 2048);
                            }

                            creature.gainExperience(tile.getBreakExperience());
                            area.removeTile(tile);
                        }
                    }
                }
            }
        }
    }

    private static void handleEnlargeOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 4096, castType);
            if (target.getEffects().addMagicEffect(7, Dice.roll("2D6") + powerLevel, powerLevel, creature.getID())) {
                printCreatureHasGainedEffect(creature, target, 4096);
            } else {
                printEffectHasRefreshed(creature, target, 4096);
            }
        } else {
            printSpellHits(area, creature, 4096, castType, targetX, targetY);
            printSpellHasNoEffect(area, creature, 4096, targetX, targetY);
        }
    }

    private static void handleFlamingOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        handleFlamingOrb(area, creature, powerLevel, castType, targetX, targetY, true);
    }

    private static void handleFlamingOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY, boolean showHitMessage) {
        if (area == null || creature == null) {
            return;
        }

        int enlargeLevel = removeEnlargeOrb(creature);
        if (showHitMessage) {
            Creature target = area.getCreature(targetX, targetY);
            if (target != null) {
                printSpellHits(creature, target, 8192, castType);
            } else {
                printSpellHits(area, creature, 8192, castType, targetX, targetY);
            }
        }

        for (int y = targetY - enlargeLevel; y <= targetY + enlargeLevel; y++) {
            for (int x = targetX - enlargeLevel; x <= targetX + enlargeLevel; x++) {
                Creature target = area.getCreature(x, y);
                if (target != null) {
                    int damage = getOrbDamage(creature, powerLevel);
                    if (enlargeLevel > 0 && x == targetX && y == targetY) {
                        damage += Dice.roll("D6") + powerLevel;
                    }

                    int penetration = target.getModifiedFireResistance(castType == 3);
                    int modifiedDamage = damage - penetration;
                    if (modifiedDamage > 0) {
                        int reflectedDamage = getReflectedDamage(target, modifiedDamage);
                        if (reflectedDamage > 0) {
                            creature.adjustHealth(-reflectedDamage, creature.getID());
                            if (creature.getHealth() <= 0 && creature == Singletons.player) {
                                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, creature, "fire", "flaming orb"));
                            }

                            modifiedDamage -= reflectedDamage;
                        }

                        target.adjustHealth(-modifiedDamage, creature.getID());
                        if (target.getHealth() <= 0 && target == Singletons.player) {
                            Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "fire", "flaming orb"));
                        } else if (castType == 3 || Dice.roll("2D6") + powerLevel >= 10 + penetration || target.isVulnerableToFire()) {
                            if (modifiedDamage > 0) {
                                applyOnFireEffect(creature, target, powerLevel);
                            }

                            if (reflectedDamage > 0) {
                                applyOnFireEffect(creature, creature, powerLevel);
                            }
                        }
                    }
                } else {
                    Tile tile = area.getTile(x, y);
                    if (tile != null && tile.isBurnable()) {
                        int burnableRank = 10;
                        if (enlargeLevel > 0) {
                            burnableRank = 8;
                        }

                        if (castType == 3 || Dice.roll("2D6") + powerLevel >= burnableRank) {
                            if (x == targetX && y == targetY) {
                                printTileIsDestroyedBy(creature, tile, 8192);
                            }

                            creature.gainExperience(tile.getBreakExperience());
                            area.removeTile(tile);
                        }
                    }
                }
            }
        }
    }

    private static void handleFrozenOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        handleFrozenOrb(area, creature, powerLevel, castType, targetX, targetY, true);
    }

    private static void handleFrozenOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY, boolean showHitMessage) {
        if (area == null || creature == null) {
            return;
        }

        int enlargeLevel = removeEnlargeOrb(creature);
        if (showHitMessage) {
            Creature target = area.getCreature(targetX, targetY);
            if (target != null) {
                printSpellHits(creature, target, 16384, castType);
            } else {
                printSpellHits(area, creature, 16384, castType, targetX, targetY);
            }
        }

        for (int y = targetY - enlargeLevel; y <= targetY + enlargeLevel; y++) {
            for (int x = targetX - enlargeLevel; x <= targetX + enlargeLevel; x++) {
                Creature target = area.getCreature(x, y);
                if (target != null) {
                    int damage = getOrbDamage(creature, powerLevel);
                    if (enlargeLevel > 0 && x == targetX && y == targetY) {
                        damage += Dice.roll("D6") + powerLevel;
                    }

                    int penetration = target.getModifiedFrostResistance(castType == 3);
                    int modifiedDamage = damage - penetration;
                    if (modifiedDamage > 0) {
                        int reflectedDamage = getReflectedDamage(target, modifiedDamage);
                        if (reflectedDamage > 0) {
                            creature.adjustHealth(-reflectedDamage, creature.getID());
                            if (creature.getHealth() <= 0 && creature == Singletons.player) {
                                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, creature, "frost", "frozen orb"));
                            }

                            modifiedDamage -= reflectedDamage;
                        }

                        if (target instanceof Monster && ((Monster)target).isDrake()) {
                            ((Monster)target).addFrostDamage(modifiedDamage);
                        }

                        target.adjustHealth(-modifiedDamage, creature.getID());
                        if (target.getHealth() <= 0) {
                            if (target == Singletons.player) {
                                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "frost", "frozen orb"));
                            } else if (creature == Singletons.player && target instanceof Monster && ((Monster)target).isDrake() && ((Monster)target).isFrozenToDeath()) {
                                Singletons.keyConfig.setChallenge(67108864, true);
                            }
                        } else if (castType == 3 || Dice.roll("2D6") + powerLevel >= 10 + penetration || target.isVulnerableToFrost()) {
                            if (modifiedDamage > 0) {
                                applyChilledEffect(creature, target, powerLevel);
                            }

                            if (reflectedDamage > 0) {
                                applyChilledEffect(creature, creature, powerLevel);
                            }
                        }
                    }
                } else {
                    Tile tile = area.getTile(x, y);
                    if (tile != null && tile.isFreezable()) {
                        int freezableRank = 10;
                        if (enlargeLevel > 0) {
                            freezableRank = 8;
                        }

                        if (castType == 3 || Dice.roll("2D6") + powerLevel >= freezableRank) {
                            if (x == targetX && y == targetY) {
                                printTileIsDestroyedBy(creature, tile, 16384);
                            }

                            creature.gainExperience(tile.getBreakExperience());
                            area.removeTile(tile);
                        }
                    }
                }
            }
        }
    }

    private static void handleIllumination(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 32768, castType);
            if (target.getEffects().addMagicEffect(8, (Dice.roll("D6") + powerLevel) * 10, powerLevel, creature.getID())) {
                printCreatureHasGainedEffect(creature, target, 32768);
            } else {
                printEffectHasRefreshed(creature, target, 32768);
            }
        } else {
            printSpellHits(area, creature, 32768, castType, targetX, targetY);
            printSpellHasNoEffect(area, creature, 32768, targetX, targetY);
        }
    }

    private static void handleMageArmour(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 65536, castType);
            if (target.getEffects().addMagicEffect(9, (Dice.roll("D6") + powerLevel) * 10, powerLevel, creature.getID())) {
                printCreatureHasGainedEffect(creature, target, 65536);
            } else {
                printEffectHasRefreshed(creature, target, 65536);
            }
        } else {
            printSpellHits(area, creature, 65536, castType, targetX, targetY);
            printSpellHasNoEffect(area, creature, 65536, targetX, targetY);
        }
    }

    private static void handleMirrorImage(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target == null) {
            if (area.isPassable(targetX, targetY)) {
                printSpellHits(area, creature, 131072, castType, targetX, targetY);
                Illusion illusion = new Illusion(creature);
                if (creature == Singletons.player) {
                    illusion.setHostile(false);
                }

                if (powerLevel > 0) {
                    int health = Dice.roll(powerLevel + "D3");
                    if (health > 1) {
                        if (health < illusion.getMaxHealth()) {
                            illusion.adjustHealth(health - 1, null);
                        } else {
                            illusion.adjustHealth(illusion.getMaxHealth(), null);
                        }
                    }
                }

                illusion.getEffects().addMagicEffect(10, (Dice.roll("D6") + powerLevel) * 10, powerLevel, creature.getID());
                creature.copyFriendsToFriend(area, illusion);
                creature.copyEnemiesToFriend(area, illusion);
                creature.addFriend(illusion);
                area.addCreature(illusion, targetX, targetY);
                Actions.handleTileEntry(area, illusion, targetX, targetY);
            } else {
                printSpellHits(area, creature, 131072, castType, targetX, targetY);
                printSpellHasNoEffect(area, creature, 131072, targetX, targetY);
            }
        } else {
            printSpellHits(creature, target, 131072, castType);
            printSpellHasNoEffect(creature, target, 131072);
        }
    }

    private static void handleRemoveCurse(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 262144, castType);
            Effects effects = target.getEffects();
            Effect effect = effects.findCurseEffect();
            if (effect != null) {
                if (castType == 3 || Dice.roll("2D6") + powerLevel >= 7 + effect.getPowerLevel()) {
                    printCreatureHasLostEffect(creature, target, effect);
                    effects.removeEffect(effect);
                    return;
                }
            }

            printSpellHasNoEffect(creature, target, 262144);
        } else {
            printSpellHits(area, creature, 262144, castType, targetX, targetY);
            Tile tile = area.getTile(targetX, targetY);
            if (tile != null && tile.isDecursable() && (castType == 3 || Dice.roll("2D6") + powerLevel >= 10)) {
                printTileIsDestroyedBy(creature, tile, 262144);
                creature.gainExperience(tile.getBreakExperience());
                area.removeTile(tile);
            } else {
                printSpellHasNoEffect(area, creature, 262144, targetX, targetY);
            }
        }
    }

    private static void handleRemoveCurse(Creature creature, Item item, int powerLevel, int castType) {
        if (creature == null || item == null) {
            return;
        }

        if (item.isDecursable() && (castType == 3 || Dice.roll("2D6") + powerLevel >= 10)) {
            if (creature.removeItem(item)) {
                printItemIsDestroyedBy(creature, item, 262144);
                return;
            }

            Debugger.println("Magic.handleRemoveCurse failed to remove " + item + " from " + creature, 3);
        } else {
            if (item.isCursed() && (castType == 3 || Dice.roll("2D6") + powerLevel >= 8)) {
                item.setCursed(false);
                item.setIdentified(true);
                printItemIsNoLongerCursed(creature, item);
                return;
            }

            printSpellHasNoEffect(creature, item, 262144);
        }
    }

    private static void handleTelekinesis(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target == null) {
            Tile tile = area.getTile(targetX, targetY);
            if (tile != null && (tile.isVisible() || tile.getImageIndex() != -1) && (tile instanceof Usable)) {
                printSpellHits(area, creature, 524288, castType, targetX, targetY);
                Usable usable = (Usable)tile;
                if (usable.getUseDifficulty(creature) == 16) {
                    if (creature == Singletons.player) {
                        Singletons.combatLog.println(usable.onUseFailure());
                    }
                } else if (!tile.isLocked() && !tile.isTrapped() && tile instanceof Lootable) {
                    printSpellHasNoEffect(area, creature, 524288, targetX, targetY);
                } else {
                    if (creature == Singletons.player && !(tile instanceof Trap)) {
                        Singletons.combatLog.println(usable.onUseSuccess());
                    }

                    if (tile instanceof Triggerable && !tile.isLocked() && !tile.isTrapped()) {
                        Triggerable triggerable = (Triggerable)tile;
                        int triggerAction = triggerable.getTriggerAction();
                        if ((triggerAction & 0x4000) > 0) {
                            if (tile.isTriggerable() && !tile.isTriggered()) {
                                creature.gainExperience(tile.getDisarmExperience());
                            }

                            area.removeTile(tile);
                            Singletons.gameAnimation.showTileExplosion(targetX, targetY, tile.getImageIndex());
                        }

                        if (!tile.isTriggerable() || !tile.isTriggered()) {
                            if ((triggerAction & 0x20000) > 0) {
                                Boulder.dropBoulder(area, tile.getX(), tile.getY());
                            }

                            if ((triggerAction & 0x100000) > 0) {
                                Actions.handleAlarmTrigger(area, creature);
                            }

                            Actions.handleTriggerActions(area, creature, triggerable);
                            if (creature == Singletons.player && creature.getHealth() <= 0) {
                                Singletons.keyConfig.setChallenge(128, true);
                            }

                            tile.setTriggered(true);
                        }
                    } else if (!tile.isClosable() && !tile.isLocked()) {
                        if (tile.isTrapable() && tile.isTrapped()) {
                            if (Actions.canBeFound(creature, tile)) {
                                if (creature == Singletons.player) {
                                    Singletons.combatLog.println("You disarm " + tile.getTheName(false) + ".");
                                }

                                creature.gainExperience(tile.getDisarmExperience());
                            }

                            area.removeTile(tile);
                            Singletons.gameAnimation.showTileExplosion(targetX, targetY, tile.getImageIndex());
                        }
                    } else if (tile.isLockable() && tile.isLocked()) {
                        creature.gainExperience(tile.getUnlockExperience());
                        tile.setLocked(false);
                    } else {
                        tile.setClosed(!tile.isClosed());
                    }
                }
            } else {
                printSpellHits(area, creature, 524288, castType, targetX, targetY);
                printSpellHasNoEffect(area, creature, 524288, targetX, targetY);
            }
        } else {
            printSpellHits(creature, target, 524288, castType);
            printSpellHasNoEffect(creature, target, 524288);
        }
    }

    private static void handleBanishDaemon(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        handleBanishDaemon(area, creature, powerLevel, castType, targetX, targetY, true, false);
    }

    private static void handleBanishDaemon(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY, boolean showCastMessage) {
        handleBanishDaemon(area, creature, powerLevel, castType, targetX, targetY, showCastMessage, false);
    }
}
