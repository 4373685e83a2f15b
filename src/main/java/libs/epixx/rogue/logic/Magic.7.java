package libs.epixx.rogue.logic;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Crushable;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Wands;

public class Magic
{
    //indicates whether the spell effect is amplified
    private static boolean amplified = false;

    //indicates whether the spell effect is enlarged
    private static boolean enlarged = false;

    /**
     * Handle effect...wand of burning.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfBurning(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(2, x, y);

        /** get the locations within path of the wand from the creature to the given target location */
        Vector wp = area.getLocationsWithinPath(creature.getX(), creature.getY(), x, y);

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** if a valid path was taken */
        if(wp != null && wp.size() > 0)
        {
            /** indicate the spell effect will be amplified */
            amplified = true;

            /** apply damage to creatures along the wand's damage path */
            for(int i = 0; i < wp.size(); i++)
            {
                Location location = (Location) wp.elementAt(i);

                /** if the path location is within the creatures own square... */
                if(location.x == creature.getX() && location.y == creature.getY())
                {
                    /** skip it unless the wand is cursed or the path holds only this location */
                    if(!wand.isCursed() && wp.size() != 1)
                        continue;
                }

                /** check if a creature is located on the current path location */
                Creature target = area.getCreature(location.x, location.y);
                if(target != null)
                {
                    /** handle the effects of the spell on the target creature */
                    if(wand.isBlessed())
                        handleFlamingOrb(area, creature, wand.getMastery(), 3, location.x, location.y, false);
                    else
                        handleFlamingOrb(area, creature, wand.getMastery(), 1, location.x, location.y, false);

                    /** if the target creature was killed then set the player's cause of death */
                    if(target.getHealth() <= 0 && target == Singletons.player)
                        Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "fire", Wands.getLowerCaseName(wand.getEffect())));
                }
                else
                {
                    int difficulty = 8;
                    if(wand.isBlessed())
                        difficulty = 6;

                    /** check if a breakable tile is located on the current path location */
                    Tile tile = area.getTile(location.x, location.y);
                    if(tile != null && tile.isBurnable())
                    {
                        /** attempt to destroy the tile */
                        if(Dice.roll("2D6") + wand.getMastery() >= difficulty)
                        {
                            /** check if the tile is located on the given target location */
                            if(location.x == x && location.y == y)
                                printTileIsDestroyedBy(creature, tile, wand);

                            /** grant the creature experience based on the tile that was broken */
                            creature.gainExperience(tile.getBreakExperience());

                            /** remove the broken tile from the area */
                            area.removeTile(tile);
                        }
                    }
                }

                /** if the path location was not the given target location... */
                if(location.x != x || location.y != y)
                {
                    /** show an explosion particle on the current path location */
                    Singletons.gameAnimation.getParticleEffects().showEffect(63, location.x, location.y, (i * 100));
                }
            }

            /** indicate the spell effect will not be amplified */
            amplified = false;
        }
        else
            printWandHasNoEffect(creature, wand);
    }

    /**
     * Handle effect...wand of chilling.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfChilling(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(8, x, y);

        /** get the locations within path of the wand from the creature to the given target location */
        Vector wp = area.getLocationsWithinPath(creature.getX(), creature.getY(), x, y);

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** if a valid path was taken */
        if(wp != null && wp.size() > 0)
        {
            /** indicate the spell effect will be amplified */
            amplified = true;

            /** apply damage to creatures along the wand's damage path */
            for(int i = 0; i < wp.size(); i++)
            {
                Location location = (Location) wp.elementAt(i);

                /** if the path location is within the creatures own square... */
                if(location.x == creature.getX() && location.y == creature.getY())
                {
                    /** skip it unless the wand is cursed or the path holds only this location */
                    if(!wand.isCursed() && wp.size() != 1)
                        continue;
                }

                /** check if a creature is located on the current path location */
                Creature target = area.getCreature(location.x, location.y);
                if(target != null)
                {
                    /** handle the effects of the spell on the target creature */
                    if(wand.isBlessed())
                        handleFrozenOrb(area, creature, wand.getMastery(), 3, location.x, location.y, false);
                    else
                        handleFrozenOrb(area, creature, wand.getMastery(), 1, location.x, location.y, false);

                    /** if the target creature was killed then set the player's cause of death */
                    if(target.getHealth() <= 0 && target == Singletons.player)
                        Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "frost", Wands.getLowerCaseName(wand.getEffect())));
                }
                else
                {
                    int difficulty = 8;
                    if(wand.isBlessed())
                        difficulty = 6;

                    /** check if a breakable tile is located on the current path location */
                    Tile tile = area.getTile(location.x, location.y);
                    if(tile != null && tile.isFreezable())
                    {
                        /** attempt to destroy the tile */
                        if(Dice.roll("2D6") + wand.getMastery() >= difficulty)
                        {
                            /** check if the tile is located on the given target location */
                            if(location.x == x && location.y == y)
                                printTileIsDestroyedBy(creature, tile, wand);

                            /** grant the creature experience based on the tile that was broken */
                            creature.gainExperience(tile.getBreakExperience());

                            /** remove the broken tile from the area */
                            area.removeTile(tile);
                        }
                    }
                }

                /** if the path location was not the given target location... */
                if(location.x != x || location.y != y)
                {
                    /** show an explosion particle on the current path location */
                    Singletons.gameAnimation.getParticleEffects().showEffect(62, location.x, location.y, (i * 100));
                }
            }

            /** indicate the spell effect will not be amplified */
            amplified = false;
        }
        else
            printWandHasNoEffect(creature, wand);
    }

    /**
     * Handle effect...wand of corruption.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfCorruption(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** get the hit radius */
        int radius = Dice.roll("D3");

        /** if locations within the hit radius were found */
        Vector wp = area.getLocationsWithinRadius(x, y, radius);
        if(wp != null)
        {
            /** get the wand's mastery level */
            int mastery = wand.getMastery();

            /** apply corruption effects to creatures within the wand's hit radius */
            for(int i = 0; i < wp.size(); i++)
            {
                Location location = (Location) wp.elementAt(i);

                /** check if a creature is located on the current radius path location */
                Creature target = area.getCreature(location.x, location.y);

                /** if a creature is on the current radius path location and it is not immune to curse effects then apply curse */
                if(target != null && !target.isImmuneToCurse())
                {
                    /** apply the base curse spell effect to the target creature */
                    target.getEffects().addCurseEffect(14, (Dice.roll("2D6") + mastery) * 10, mastery, creature.getID());

                    /** if the wand is blessed then apply more effects to the target creature */
                    if(wand.isBlessed())
                    {
                        target.getEffects().addCurseEffect(18, (Dice.roll("2D6") + mastery) * 10, mastery, creature.getID());
                        target.getEffects().addCurseEffect(22, (Dice.roll("2D6") + mastery) * 10, mastery, creature.getID());
                    }
                }

                /** display a magical explosion for each radius path location */
                Singletons.gameAnimation.getParticleEffects().showWandEffect(16, location.x, location.y);
            }
        }
    }

    /**
     * Handle effect...wand of crippling.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfCrippling(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(32, x, y);

        /** get the locations within path of the wand from the creature to the given target location */
        Vector wp = area.getLocationsWithinPath(creature.getX(), creature.getY(), x, y);

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** if a valid path was taken */
        if(wp != null && wp.size() > 0)
        {
            /** indicate the spell effect will be amplified */
            amplified = true;

            /** get the spell effects natural bonus */
            int bonus = wand.getMastery();

            /** apply damage to creatures along the wand's damage path */
            for(int i = 0; i < wp.size(); i++)
            {
                Location location = (Location) wp.elementAt(i);

                /** if the path location is within the creatures own square... */
                if(location.x == creature.getX() && location.y == creature.getY())
                {
                    /** skip it unless the wand is cursed or the path holds only this location */
                    if(!wand.isCursed() && wp.size() != 1)
                        continue;
                }

                /** check if a creature is located on the current path location */
                Creature target = area.getCreature(location.x, location.y);

                /** if a valid target creature is located on the current path location */
                if(target != null)
                {
                    //roll the number of disorders, more if blessed
                    int disorders = Dice.roll("D3");
                    if(wand.isBlessed())
                        disorders += Dice.roll("D3");

                    for(int d = 0; d < disorders; d++)
                    {
                        switch(Dice.roll("D6"))
                        {
                            case 1:
                                if(!target.isImmuneToBlind())
                                    target.getEffects().addStatusEffect(46, Dice.roll("2D6"), bonus, creature.getID());
                                break;
                            case 2:
                                if(!target.isImmuneToConfusion())
                                    target.getEffects().addStatusEffect(49, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                            case 3:
                                if(!target.isImmuneToDeafen())
                                    target.getEffects().addStatusEffect(50, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                            case 4:
                                if(!target.isImmuneToParalysis())
                                    target.getEffects().addStatusEffect(61, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                            case 5:
                                if(!target.isImmuneToSilence())
                                    target.getEffects().addStatusEffect(65, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                            case 6:
                                if(!target.isImmuneToSleep())
                                    target.getEffects().addStatusEffect(45, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                        }
                    }
                }

                /** if the path location was not the given target location... */
                if(location.x != x || location.y != y)
                {
                    /** show an particle effect on the current path location */
                    Singletons.gameAnimation.getParticleEffects().showEffect(69, location.x, location.y, (i * 100));
                }
            }

            /** indicate the spell effect will not be amplified */
            amplified = false;
        }
        else
            printWandHasNoEffect(creature, wand);
    }

    /**
     * Handle effect...wand of crushing.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfCrushing(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(64, x, y);

        /** get the tile located at the target location */
        Tile tile = area.getTile(x, y);

        /** if the target location is not passable and it is not a crushable location then the effect causes no damage */
        if(!area.isPassable(x, y) && (tile == null || !(tile instanceof Crushable)))
        {
            printWandHasNoEffect(area, creature, wand, x, y);
        }

        /** else the target location is passable or holds a crushable tile... */
        else
        {
            /** apply the boulder tile to the area at the given target location */
            Boulder.dropBoulder(area, x, y);

            /** if the player was killed in the crushing effect then set the player's cause of death */
            if(Singletons.player.isAt(x, y) && Singletons.player.getHealth() <= 0)
                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, Singletons.player, "crush", Wands.getLowerCaseName(wand.getEffect())));
        }
    }

    /**
     * Handle wand effect...wand of entrapment.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfEntrapment(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** get the hit radius */
        int radius = Dice.roll("D3");

        /** if locations within the hit radius were found */
        Vector wp = area.getLocationsWithinRadius(x, y, radius);
        if(wp != null)
        {
            /** place traps on the locations within the wand's hit radius */
            for(int i = 0; i < wp.size(); i++)
            {
                Location location = (Location)wp.elementAt(i);

                /** check if a tile is located on the current radius path location */
                Tile tile = area.getTile(location.x, location.y);

                /** if the current radius path location is not a wall and does not contain a tile or only contains blood then apply a trap */
                if(!area.isWall(location.x, location.y) && (tile == null || tile instanceof Blood))
                {
                    /** apply the trap tile to the area at the current radius path location */
                    Trap trap = new Trap(2);
                    area.addTile(trap, location.x, location.y, true);
                    trap.setHidden(false);

                    /** display a entrapment particle effect on the current radius path location */
                    Singletons.gameAnimation.getParticleEffects().showWandEffect(128, location.x, location.y);
                }
            }
        }
    }

    /**
     * Handle wand effect...wand of excavation.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfExcavation(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect on the target location */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(256, x, y);

        /** if final phase is not active then apply the excavation spell effects */
        if(!Singletons.player.isFinalPhaseOne())
        {
            /** if the target location is a wall... */
            if(area.isWall(x, y))
            {
                /** set the wall break tile index */
                int tile = area.getWallTile(x, y) + (x % 2) * 64 + (y % 2) * 128;

                /** if the current location is on the interior of the dungeon */
                if(x > 0 && y > 0 && x < area.getTotalWidth() - 1 && y < area.getTotalHeight() - 1)
                {
                    /** display a wall break tile particle effect at the given target location */
                    Singletons.gameAnimation.showTileExplosion(x, y, tile);

                    /** remove the wall tile from the area */
                    area.setFloor(x, y, true);

                    /** create walls */
                    area.createWalls();

                    /** create shadows */
                    area.createShadows();

                    /** drop a boulder at the wall location */
                    area.addTile(new Boulder(), x, y);

                    /** print wall crumble message to the log if the creature is a player */
                    if(creature == Singletons.player)
                        Singletons.combatLog.println("The wall crumbles and breaks into a boulder.");
                }
                else
                {
                    /** the border of the dungeon cannot be excavated */
                    printWandHasNoEffect(area, creature, wand, x, y);
                }
            }
            /** else the target location is not a wall... */
            else
            {
                /** get the tile located at the target location */
                Tile tile = area.getTile(x, y);

                /** if the target location contains a tile... */
                if(tile != null)
                {
                    if(tile instanceof Trap && ((Trap)tile).getSubType() == 3)
                    {
                        printWandHasNoEffect(area, creature, wand, x, y);
                        return;
                    }

                    /** remove the tile from the area */
                    area.removeTile(tile);

                    /** if the tile is a boulder then print boulder crush to combat log and abort */
                    if(tile instanceof Boulder)
                    {
                        /** print tile crumble message to the log if the creature is a player */
                        if(creature == Singletons.player)
                            Singletons.combatLog.println(tile.getTheName(true) + " crumbles to dust.");

                        /** display a tile break particle effect at the given target location */
                        Singletons.gameAnimation.showTileExplosion(x, y, tile.getImageIndex());
                        return;
                    }

                    /** print tile collapse message to the log if the creature is a player */
                    if(creature == Singletons.player)
                    {
                        /** check if the tile has been discovered */
                        if(!tile.isHidden())
                            Singletons.combatLog.println(tile.getTheName(true) + " collapses into a spiked pit.");
                        else
                            Singletons.combatLog.println("The floor collapses into a spiked pit.");
                    }
                }
                else if(creature == Singletons.player)
                    Singletons.combatLog.println("The floor collapses into a spiked pit.");

                /** remove any dead creatures from the excavated location */
                Creature deadCreature = null;
                while((deadCreature = area.getDeadCreature(x, y)) != null)
                    area.removeCreature(deadCreature);

                /** apply the spiked pit tile to the area at the given target location */
                Trap trap = new Trap(3);
                area.addTile(trap, x, y, true);
                trap.setHidden(false);

                /** display a tile break particle effect at the given target location */
                Singletons.gameAnimation.showTileExplosion(x, y, trap.getImageIndex());

                /** get the creature located at the target location */
                Creature victim = area.getCreature(x, y);

                /** if a victim was located at the target location and if the creature is not levitating */
                if(victim != null && !victim.isLevitated())
                {
                    /** print collapse into spikes message to the combat log */
                    if(creature == Singletons.player)
                    {
                        /** if the victim is the player then print a specialized fall victim message */
                        if(victim == Singletons.player)
                            Singletons.combatLog.println("You fall down into the spiked pit.");
                        else
                            Singletons.combatLog.println(victim.getTheName(true) + " falls down into the spiked pit.");
                    }

                    /** force the trap to be handled on the victim creature */
                    Actions.handleTileEntry(area, victim, x, y);

                    /** if the target victim was killed then set the player's cause of death */
                    if(victim.getHealth() <= 0 && victim == Singletons.player)
                        Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, victim, "fall", Wands.getLowerCaseName(wand.getEffect())));
                }
            }
        }
        /** else final phase is active so prevent the effect from taking place... */
        else
        {
            printWandHasNoEffect(area, creature, wand, x, y);
        }
    }

    /**
     * Handle effect...wand of freezing.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfFreezing(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(512, x, y);

        /** check if a creature is at the target location */
        Creature target = area.getCreature(x, y);
        if(target != null)
        {
            /** roll the wand's effect range */
            int power = Dice.roll("D6") + (int)Math.ceil(creature.getStaminaModifier() / 2);

            /** get the target creature's resistance to the spell effect */
            int resistance = target.getModifiedFrostResistance(false);

            /** calculate the amount of damage to be applied to the target */
            int damage = power - resistance;

            /** if the attack inflicted damage to the target... */
            if(damage > 0)
            {
                /** print weapon hits to the combat log */
                printWandHits(creature, target, wand);

                /** apply the spell damage to the target creature */
                target.adjustHealth(-damage, creature.getID());

                /** if the target creature was killed then set the player's cause of death */
                if(target.getHealth() <= 0 && target == Singletons.player)
                    Singletons.player.setCauseOfDeath(getWandCauseOfDeath(creature, wand));

                /** otherwise handle a possible instant death */
                else
                    handleWandInstantDeath(creature, target, wand, damage);

                /** if the target does not successfully resist chilling... */
                if(Dice.roll("2D6") + damage >= 8 + resistance || target.isVulnerableToFrost())
                {
                    /** apply the chilling spell effect to the target creature */
                    applyChilledEffect(creature, target, damage);
                }
            }
            else
                printWandHasNoEffect(creature, target, wand);
        }
        else
        {
            /** get the tile located at the target location */
            Tile tile = area.getTile(x, y);

            /** default the base difficulty to a value of 8 */
            int difficulty = 8;

            /** if the wand of freezing is blessed then reduce the base difficulty to a value of 6 */
            if(wand.isBlessed())
                difficulty = 6;

            /** complete the tile break check */
            if(tile != null && tile.isFreezable() && Dice.roll("2D6") + wand.getMastery() >= difficulty)
            {
                /** print weapon hits to the combat log */
                printWandHits(area, creature, wand, x, y);

                /** print tile break message to the log */
                printTileIsDestroyedBy(creature, tile, wand);

                /** grant the creature experience based on the tile that was broken */
                creature.gainExperience(tile.getBreakExperience());

                /** remove the broken tile from the area */
                area.removeTile(tile);
            }
            else
                printWandHasNoEffect(area, creature, wand, x, y);
        }
    }

    /**
     * Handle effect...wand of infection.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfInfection(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(1024, x, y);

        /** indicate the spell effect will be enlarged and amplified */
        enlarged = true;
        amplified = true;

        /** check if a creature is at the target location */
        Creature target = area.getCreature(x, y);
        if(target != null)
            printWandHits(creature, target, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** handle the effects of the infection spell around the target location */
        if(wand.isBlessed())
            handleVirulentOrb(area, creature, wand.getMastery(), 3, x, y, false);
        else
            handleVirulentOrb(area, creature, wand.getMastery(), 1, x, y, false);

        /** if the player is near the target location and was killed then set the player's cause of death */
        if(Singletons.player.isAt(x, y, 1) && Singletons.player.getHealth() <= 0)
            Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "disease", Wands.getLowerCaseName(wand.getEffect())));

        /** indicate the spell effect will not be enlarged or amplified */
        enlarged = false;
        amplified = false;
    }

    /**
     * Handle effect...wand of inferno.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfInferno(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(2048, x, y);

        /** indicate the spell effect will be enlarged and amplified */
        enlarged = true;
        amplified = true;

        /** check if a creature is at the target location */
        Creature target = area.getCreature(x, y);
        if(target != null)
            printWandHits(creature, target, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** handle the effects of the flaming orb around the target location */
        if(wand.isBlessed())
            handleFlamingOrb(area, creature, wand.getMastery(), 3, x, y, false);
        else
            handleFlamingOrb(area, creature, wand.getMastery(), 1, x, y, false);

        /** if the player is near the target location and was killed then set the player's cause of death */
        if(Singletons.player.isAt(x, y, 1) && Singletons.player.getHealth() <= 0)
            Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "fire", Wands.getLowerCaseName(wand.getEffect())));

        /** indicate the spell effect will not be enlarged or amplified */
        enlarged = false;
        amplified = false;
    }

    /**
     * Handle effect...wand of knocking.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfKnocking(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(4096, x, y);

        /** check if a creature is at the target location */
        Creature target = area.getCreature(x, y);
        if(target != null)
        {
            int damage = Dice.roll("2D6") - target.getModifiedPhysicalResistance(false);
            if(damage > 0)
            {
                /** apply the spell damage to the target creature */
                target.adjustHealth(-damage, creature.getID());

                /** if the new health value is at or below zero and the target is the player then set the player's cause of death */
                if(target.getHealth() <= 0 && target == Singletons.player)
                    Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "physical", Wands.getLowerCaseName(wand.getEffect())));

                /** apply a knock back effect on the target creature */
                Result result = new Result();
                result.setKnockBackDamage(1);
                Damage.applyDamageEffects(area, creature, target, result);
            }
        }
        else
            printWandHasNoEffect(area, creature, wand, x, y);
    }

    /**
     * Handle effect...wand of maelstrom.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfMaelstrom(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** get the hit radius */
        int radius = Dice.roll("D3");

        /** if locations within the hit radius were found */
        Vector wp = area.getLocationsWithinRadius(x, y, radius);
        if(wp != null)
        {
            /** get the wand's mastery level */
            int mastery = wand.getMastery();

            /** roll instant death for creatures within the wand's hit radius */
            for(int i = 0; i < wp.size(); i++)
            {
                Location location = (Location) wp.elementAt(i);

                /** check if a creature is located on the current radius path location */
                Creature target = area.getCreature(location.x, location.y);

                /** if a creature is on the current radius path location and it is not immune to instant death effects then roll the instant death check */
                if(target != null && !target.isImmuneToInstantDeath())
                    handleWandInstantDeath(creature, target, wand, mastery);

                /** display the wand particle effect at the current radius path location */
                Singletons.gameAnimation.getParticleEffects().showWandEffect(8192, location.x, location.y);
            }
        }
    }
}
