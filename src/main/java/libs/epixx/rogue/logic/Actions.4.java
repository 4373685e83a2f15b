package libs.epixx.rogue.logic;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Breakable;
import libs.epixx.rogue.dungeons.Browsable;
import libs.epixx.rogue.dungeons.Decal;
import libs.epixx.rogue.dungeons.Entrance;
import libs.epixx.rogue.dungeons.Lootable;
import libs.epixx.rogue.dungeons.Moveable;
import libs.epixx.rogue.dungeons.Snareable;
import libs.epixx.rogue.dungeons.Spawnable;
import libs.epixx.rogue.dungeons.Spawner;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Trigger;
import libs.epixx.rogue.dungeons.Triggerable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;

public class Actions {

  private static boolean finishPush = false;
  private static boolean trapWarningShown = false;

  public static boolean move(Area area, Creature creature, int x, int y, int extra,
      boolean adjust) {
    if (area == null || creature == null || (x == 0 && y == 0)) {
      return false;
    }
    if (creature.isConfused() && adjust) {
      do {
        x = (int) (Math.random() * 3) - 1;
        y = (int) (Math.random() * 3) - 1;
      } while (x == 0 && y == 0);
    }
    Tile tile;
    // Current and target positions
    int xoff = creature.getX();
    int yoff = creature.getY();
    int nxoff = xoff + x;
    int nyoff = yoff + y;
    boolean wasSnared = false;
    // Entry messages are suppressed after a push or when the key configuration asks for it
    boolean noMessage = finishPush;
    if (Singletons.keyConfig.skipNull()) {
      noMessage = true;
    }
    // Can you get loose?
    if (isSnared(area, creature)) {
      // Check mobility
      wasSnared = true;
      if (breaksFreeFromSnare(area, creature, (Snareable) area.getTile(xoff, yoff))) {
        return true;
      }
    }
    // Check for sneaking
    if (extra == 2048) {
      int enemyCount = 0;
      // Check whether any enemy has line of sight to the creature
      if (!creature.isHidden() && !creature.isInvisible()) {
        int enemy = creature.getEnemyCount();
        for (int i = 0; i < enemy; i++) {
          Creature t = area.getCreature(creature.getEnemy(i));
          if (t != null && (area
              .lineOfSight(creature.getX(), creature.getY(), t.getX(), t.getY(), 1) || area
              .lineOfSight(t.getX(), t.getY(), creature.getX(), creature.getY(), 1))) {
            enemyCount = 1;
            break;
          }
        }
      }
      if (enemyCount != 0) {
        if (creature == Singletons.player) {
          String str = "You fail to hide due to being watched by someone.";
          Singletons.combatLog.println(str);
        }
        extra = 0;
      } else {
        creature.adjustEnergy(-1);
        // Get the noise level
        Vector objects = area.getCreaturesWithin(xoff, yoff, 3);
        int noiseLevel = creature.getWeightModifier() + (objects != null ? objects.size() : 0);
        // Check for success
        int result = Dice.agilityCheck(creature, 7 + noiseLevel);
        if (Dice.isSuccess(result)) {
          if (!creature.isHidden()) {
            if (creature == Singletons.player) {
              Singletons.combatLog.println("You move silently and hide in plain sight.");
            }
            creature.setHidden(true);
            creature.redrawImage();
          } else if (creature == Singletons.player) {
            // Only reported when the step itself can be taken
            if (area.isPassable(nxoff, nyoff) && area.getCreature(nxoff, nyoff) == null) {
              Singletons.combatLog.println("You move silently and remain hidden.");
            }
          }
        } else {
          if (creature.isHidden()) {
            if (creature == Singletons.player) {
              Singletons.combatLog.println("You fail to move silently and become visible.");
            } else if (area.getCreature(nxoff, nyoff) == Singletons.player) {
              Singletons.combatLog.println(creature.getName() + " becomes visible.");
            }
            creature.setHidden(false);
            creature.redrawImage();
          } else if (creature == Singletons.player) {
            Singletons.combatLog.println("You fail to move silently.");
          }
          // You still move, but not silently
          extra = 0;
        }
      }
      noMessage = true;
    } else if (creature.isHidden()) {
      if (creature == Singletons.player) {
        Singletons.combatLog.println("You are no longer hidden.");
      } else if (area.getCreature(nxoff, nyoff) == Singletons.player) {
        Singletons.combatLog.println(creature.getName() + " is no longer hidden.");
      }
      creature.setHidden(false);
      creature.redrawImage();
      noMessage = true;
    }
    if (area.isPassable(nxoff, nyoff)) {
      // Check for creatures
      Creature enemy = area.getCreature(nxoff, nyoff);
      if (enemy != null) {
        // Peaceful creatures are not attacked by walking into them
        if (!creature.isBlinded() && !creature.isConfused() && !creature.isCharmed()
            && !creature.isEnvious() && !creature.isFrenzied() && !creature.isLustful()
            && !enemy.isHostileTowards(creature) && !enemy.isEnemy(creature)) {
          if (creature.isFriend(enemy)) {
            // Friends or pets blocking the way
            if (creature == Singletons.player) {
              // Swapping places costs energy
              if (creature.getEnergy() > 0) {
                // Record the player's dog being swapped off a trap of subtype 3 or 4
                if (Creature.isPlayerDog(enemy) && !Singletons.keyConfig.getHeirloom(4096)) {
                  Tile tile2 = area.getTile(enemy.getX(), enemy.getY());
                  if (tile2 != null && tile2 instanceof Trap && (tile2.getSubType()
                      == 3 || tile2.getSubType() == 4)) {
                    Singletons.keyConfig.setHeirloom(4096, true);
                  }
                }
                Singletons.combatLog.println("You swap places with " + enemy.getTheName(false) + ".");
                creature.adjustEnergy(-1);
                xoff = creature.getX();
                yoff = creature.getY();
                SoundDefines.playMoveSound(creature);
                enemy.setLocation(xoff, yoff);
                creature.setLocation(nxoff, nyoff);
                String temp = area.onEntry(nxoff, nyoff);
                if (temp != null) {
                  Singletons.combatLog.println(temp);
                }
                handleTileEntry(area, enemy, xoff, yoff);
                handleTileEntry(area, creature, nxoff, nyoff);
                handleFreeActions(area, creature);
                return true;
              }
              Singletons.combatLog.println("You are too tired to swap places with " + enemy
                  .getTheName(false) + ".");
              SoundDefines.playCantUseSound();
            }
            return false;
          }
          if (enemy.isKnown()) {
            // Known people blocking the way
            if (creature == Singletons.player) {
              Singletons.combatLog
                  .println("You can't attack people you know before talking to them.");
              SoundDefines.playCantUseSound();
            }
            return false;
          }
          if (enemy instanceof Human && enemy.getDialogue() != null) {
            // Person blocking the way
            if (creature == Singletons.player) {
              Singletons.combatLog
                  .println("You can't attack other people before talking to them.");
              SoundDefines.playCantUseSound();
            }
            return false;
          }
        }
        SoundDefines.playMoveSound(creature);
        if (enemy.isHidden()) {
          if (creature == Singletons.player) {
            Singletons.combatLog.println("You bump into something hidden.");
          } else if (enemy == Singletons.player) {
            Singletons.combatLog.println(creature.getName() + " bumps into you.");
          }
          enemy.setHidden(false);
          enemy.redrawImage();
          return false;
        }
        return attackAt(area, creature, nxoff, nyoff, extra);
      }
      if (creature == Singletons.player) {
        // Check for blocking traps/triggers
        if (!trapWarningShown) {
          tile = area.getTile(nxoff, nyoff);
          if (tile != null && tile.isVisible() && (tile instanceof Trap || tile instanceof Trigger)) {
            // Blocking tile found - check for trap-sensing
            if (tile instanceof Trap && creature.isTalentKnown(8388608)) {
              // Sensed trap - some subtypes give no warning
              if (tile.getSubType() == 0 || (tile.getSubType() == 5
                  && Singletons.keyConfig.getHeritage(4096))) {
                // No warning - continue
                trapWarningShown = false;
              } else {
                // Warn the player
                trapWarningShown = true;
              }
            } else {
              // Blocking tile found - warn the player
              trapWarningShown = true;
            }
            if (trapWarningShown) {
              Singletons.combatLog.println("You choose not to step on " + tile
                  .getTheName(false) + ".");
              return false;
            }
          }
        } else {
          trapWarningShown = false;
        }
      }
      SoundDefines.playMoveSound(creature);
      // Update creature position
      creature.setLocation(nxoff, nyoff);
      // Check for energy gain
      if (creature.getEnergy() < creature.getMaxEnergy() && !finishPush && extra
          == 0 && Dice.isSuccess(
          Dice.energyRegenCheck(creature, 10))) {
        creature.adjustEnergy(+1);
        if (creature == Singletons.player) {
          Singletons.combatLog.println("You feel a bit more energetic.");
        }
        noMessage = true;
      }
      // Charging also sets the no-message condition
      if (extra == 4) {
        noMessage = true;
      }
      // Resetting the no-message condition for pushing and displaying messages for the player
      finishPush = false;
      if (creature == Singletons.player) {
        // Show messages - after a snare only if the tile holds something
        if (!wasSnared || area.getTile(nxoff, nyoff) != null || area
            .getTopItem(nxoff, nyoff) != null) {
          String temp = area.onEntry(nxoff, nyoff);
          if (!noMessage || temp != null) {
            Singletons.combatLog.println(temp);
          }
        }
      }
      // Handle possible activation of the tile
      handleTileEntry(area, creature, nxoff, nyoff);
      handleFreeActions(area, creature);
    } else {
      tile = area.getTile(nxoff, nyoff);
      if (tile == null || creature.isBlinded() || creature.isConfused() || (
          !(tile instanceof Breakable) && !(tile instanceof Moveable))) {
        if (creature == Singletons.player) {
          if (!creature.isBlinded() && !creature.isConfused()) {
            SoundDefines.playKickFailSound();
            if (tile != null) {
              if (tile.isImpassable()) {
                Singletons.combatLog.println(
                    "You kick " + tile.getTheName(false) + " and remember that right-click uses things.");
              } else {
                Singletons.combatLog.println("You kick " + tile.getTheName(false) + ".");
              }
            } else if (area.isWall(nxoff, nyoff)) {
              Singletons.combatLog
                  .println("You kick the wall and remember that right-click uses things.");
            } else {
              Singletons.combatLog
                  .println("You kick the obstacle and remember that right-click uses things.");
            }
          } else {
            Singletons.combatLog.println("You bump into something solid.");
          }
        }
      } else {
        // Calculate break/push difficulty weight
        if (tile instanceof Breakable) {
          // Break tile
          if (creature.getEnergy() > 0) {
            SoundDefines.playMoveSound(creature);
            creature.adjustEnergy(-1);
            Breakable breaker = (Breakable) tile;
            int result = Dice.strengthCheck(creature, breaker.getBreakDifficulty());
            if (!Dice.isCriticalFailure(result) && (!(tile instanceof Spawnable)
                || !((Spawnable) tile).spawnAlways())) {
              if (!Dice.isFailure(result)) {
                // Check for a locked breakable
                if (tile.isLockable() && tile.isLocked()) {
                  creature.gainExperience(tile.getBreakExperience());
                }
                Singletons.gameAnimation.showTileExplosion(nxoff, nyoff, tile.getImageIndex());
                tile.setBroken(true);
                if (creature == Singletons.player) {
                  Singletons.combatLog.println(breaker.onBreakSuccess());
                }
                // Loot browsable tiles
                if (tile instanceof Browsable) {
                  Vector objects = ((Browsable) tile).getItems();
                  // Add the items to the top of the given tile
                  for (int i = 0; i < objects.size(); i++) {
                    checkWaterAndAddItem(area, (Item) objects.elementAt(i), nxoff, nyoff);
                  }
                  objects.removeAllElements();
                }
                // Check for breakable loot
                if (tile instanceof Lootable) {
                  Lootable breakableLoot = (Lootable) tile;
                  // Add the items to the top of the given tile
                  while (breakableLoot.getLootableItemCount() > 0) {
                    checkWaterAndAddItem(area, breakableLoot.getLootableItem(), nxoff, nyoff);
                  }
                }
                // Handle possible triggerable actions
                if (tile instanceof Triggerable) {
                  int triggerAction = ((Triggerable) tile).getTriggerAction();
                  if ((triggerAction & 0x1000) > 0) {
                    if (tile.isTriggerable() && !tile.isTriggered()) {
                      creature.gainExperience(tile.getBreakExperience());
                    }
                    area.removeTile(tile);
                    Singletons.gameAnimation.showTileExplosion(nxoff, nyoff, tile.getImageIndex());
                  }
                  if (!tile.isTriggerable() || !tile.isTriggered()) {
                    // These actions ignore triggered tiles
                    if ((triggerAction & 0x8000) > 0) {
                      Boulder
                          .dropBoulder(area, creature.getX(), creature.getY());
                      area.removeTile(tile);
                      Singletons.gameAnimation.showTileExplosion(nxoff, nyoff, tile.getImageIndex());
                    }
                    if ((triggerAction & 0x40000) > 0) {
                      handleAlarmTrigger(area, creature);
                      area.removeTile(tile);
                      Singletons.gameAnimation.showTileExplosion(nxoff, nyoff, tile.getImageIndex());
                    }
                  }
                }
              } else {
                if (creature == Singletons.player) {
                  SoundDefines.playKickFailSound();
                  Singletons.combatLog.println(breaker.onBreakFailure());
                }
              }
            } else {
              if (breaker.getBreakDamage() != null) {
                Damage.applyDamageEffects(area, null, creature,
                    getRandomDamage(creature, breaker
                        .getBreakDamage()));
              }
              // Handle possible spawns
              if (tile instanceof Spawnable) {
                Creature enemy = ((Spawnable) tile).getSpawn();
                if (enemy != null) {
                  enemy.getEffects()
                      .addStatusEffect(67, 1, 0, null);
                  // Place the spawn on the broken tile
                  area.addCreature(enemy, nxoff, nyoff);
                  enemy.addEnemy(creature);
                }
              }
              if (creature == Singletons.player) {
                SoundDefines.playKickFailSound();
                Singletons.combatLog.println(breaker.onBreakCriticalFailure());
              }
              if (creature.getHealth() <= 0) {
                if (creature == Singletons.player) {
                  Singletons.player.setCauseOfDeath(breaker.onBreakCauseOfDeath());
                }
              }
            }
          } else {
            if (creature == Singletons.player) {
              Singletons.combatLog.println("You are too tired to break things right now.");
              SoundDefines.playCantUseSound();
            }
          }
        } else if (tile instanceof Moveable) {
          // Push tile
          int dx = tile.getX() + x;
          int dy = tile.getY() + y;
          if (creature.getEnergy() > 0) {
            creature.adjustEnergy(-1);
            Moveable pushable = (Moveable) tile;
            int result = Dice.strengthCheck(creature, pushable.getPushDifficulty());
            SoundDefines.playPushSound(creature);
            if (Dice.isCriticalFailure(result)) {
              if (pushable.getPushDamage() != null) {
                Damage.applyDamageEffects(area, null, creature,
                    getRandomDamage(creature, pushable
                        .getPushDamage()));
              }
              if (creature == Singletons.player) {
                Singletons.combatLog.println(pushable.onPushCriticalFailure());
              }
              if (creature.getHealth() <= 0) {
                if (creature == Singletons.player) {
                  Singletons.player.setCauseOfDeath(pushable.onPushCauseOfDeath());
                }
              }
            } else if (Dice.isFailure(result)) {
              if (creature == Singletons.player) {
                Singletons.combatLog.println(pushable.onPushFailure());
              }
            } else {
              // Push the tile - check for blocking tile/creature
              Tile tile2 = area.getTile(dx, dy);
              if (!area.isPassable(dx, dy) || area.getCreature(dx, dy) != null || (
                  tile2 != null && tile2 instanceof Entrance
                      && ((Entrance) tile2).goingUp())) {
                if (creature == Singletons.player) {
                  Singletons.combatLog.println("You push " + tile
                      .getTheName(false) + " but something seems to be blocking the way.");
                }
              } else {
                // Set the new tile location.
                tile.setLocation(dx, dy);
                if (creature == Singletons.player) {
                  Singletons.combatLog.println(pushable.onPushSuccess());
                }
                // Check what the boulder rolls onto
                if (tile instanceof Boulder) {
                  if (tile2 instanceof Snareable) {
                    SoundDefines.playMoveBoulderSound();
                    // Snares that need climbing are sealed by the boulder
                    if (((Snareable) tile2).requiresClimbCheck()) {
                      if (((Snareable) tile2).requiresSwimCheck()) {
                        SoundDefines.playWaterPitSound();
                        // Clear the decals around a water pit
                        Tile tempTile = area.getTile(dx - 1, dy - 1);
                        if (tempTile != null && tempTile instanceof Decal && tempTile
                            .getSubType() == 0) {
                          Singletons.gameAnimation.getParticleEffects()
                              .showSpellEffect(16384, dx,
                                  dy, true);
                          for (int ty = dy - 1; ty <= dy + 1; ty++) {
                            for (int tx = dx - 1; tx <= dx + 1; tx++) {
                              Tile decalTile = area.getDecalTile(tx, ty);
                              if (decalTile != null) {
                                area.removeTile(decalTile);
                              }
                            }
                          }
                          // Remove a power-up from the area's boss
                          if (area.getBoss() != null) {
                            area.getBoss().removePowerUp();
                          }
                        }
                      }
                      Singletons.combatLog.println(
                          "The boulder rolls on " + tile2.getPrefixedName(false) + " and seals it shut.");
                      creature.gainExperience(tile.getDisarmExperience());
                      area.removeTile(tile);
                      area.removeTile(tile2);
                      // Show explosion effects
                      Singletons.gameAnimation.showTileExplosion(dx, dy, tile.getImageIndex());
                      Singletons.gameAnimation.showTileExplosion(dx, dy, tile2.getImageIndex());
                      // Remove the dead creatures
                      area.removeAllDeadCreatures(dx, dy);
                      // Remove all the items
                      area.removeAllItems(dx, dy);
                    } else {
                      Singletons.combatLog
                          .println(
                              "The boulder rolls on " + tile2.getPrefixedName(false) + " and breaks it.");
                      creature.gainExperience(tile.getBreakExperience());
                      area.removeTile(tile2);
                      // Show explosion effect
                      Singletons.gameAnimation.showTileExplosion(dx, dy, tile2.getImageIndex());
                    }
                  } else if (tile2 instanceof Triggerable) {
                    SoundDefines.playMoveBoulderSound();
                    Singletons.combatLog
                        .println(
                            "The boulder rolls on " + tile2.getPrefixedName(false) + " and breaks it.");
                    // Handle activation
                    if ((!tile2.isTriggerable() || !tile2.isTriggered())) {
                      handleTriggerActions(area, creature, (Triggerable) tile2);
                    }
                    creature.gainExperience(tile.getBreakExperience());
                    area.removeTile(tile2);
                    // Show explosion effect
                    Singletons.gameAnimation.showTileExplosion(dx, dy, tile2.getImageIndex());
                  } else if (tile2 instanceof Entrance) {
                    Singletons.player.setChallenge(8, false);
                    SoundDefines.playDropBoulderSound();
                    Singletons.combatLog.println("The boulder rolls on an entrance and seals it shut.");
                    area.removeTile(tile);
                    area.removeTile(tile2);
                    // Show explosion effects
                    Singletons.gameAnimation.showTileExplosion(dx, dy, tile.getImageIndex());
                    Singletons.gameAnimation.showTileExplosion(dx, dy, tile2.getImageIndex());
                    // Remove the dead creatures
                    area.removeAllDeadCreatures(dx, dy);
                    // Remove all the items
                    area.removeAllItems(dx, dy);
                  } else if (tile2 instanceof Spawner) {
                    SoundDefines.playDropBoulderSound();
                    Singletons.combatLog.println("The boulder rolls on a pit and seals it shut.");
                    area.removeTile(tile);
                    area.removeTile(tile2);
                    // Show explosion effects
                    Singletons.gameAnimation.showTileExplosion(dx, dy, tile.getImageIndex());
                    Singletons.gameAnimation.showTileExplosion(dx, dy, tile2.getImageIndex());
                    // Remove the dead creatures
                    area.removeAllDeadCreatures(dx, dy);
                    // Remove all the items
                    area.removeAllItems(dx, dy);
                  }
                }
                // Follow the pushed tile
                finishPush = true;
                return move(area, creature, x, y, extra);
              }
            }
          } else {
            if (creature == Singletons.player) {
              Singletons.combatLog
                  .println("You are too tired to push " + tile.getTheName(false) + " right now.");
              SoundDefines.playCantUseSound();
            }
          }
        }
      }
    }
    return true;
  }

  public static boolean isSnared(Area area, Creature creature) {
    // Check for null parameters
    if (area == null || creature == null) {
      return false;
    }
    // Return true if the creature is bogged
    Tile tile = area.getTile(creature.getX(), creature.getY());
    return canSnare(tile, creature) && ((Snareable) tile).getSnareDifficulty(creature) != 2;
  }

  public static boolean canSnare(Tile tile, Creature creature) {
    // Check for blocking factors
    return tile != null && tile instanceof Snareable && creature != null && !creature
        .isImmuneToSnare() && (!creature.isLevitated() || ((Snareable) tile).canSnareFloaters())
        && (!creature.isEthereal() || ((Snareable) tile).canDamageEthereals());
  }

}
