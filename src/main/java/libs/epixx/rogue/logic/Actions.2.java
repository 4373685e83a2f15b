package libs.epixx.rogue.logic;

import java.util.Vector;

import libs.epixx.rogue.creatures.Beast;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Illusion;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.util.Debugger;

public class Actions
{
    public static boolean shootAt(Area area, Creature actor, int x, int y, int turbo, boolean verbose)
    {
        if (area != null && actor != null)
        {
            int shadowTile = area.getShadowTile(x, y);
            if (shadowTile == 1 && actor == Singletons.player)
            {
                if (actor == Singletons.player)
                {
                    Singletons.combatLog.println("You can't shoot where you can't see.");
                    SoundDefines.playCantUseSound();
                }
                return false;
            }
            else
            {
                //clear previous animation images
                for (int i=0; i<6; i++)
                {
                    Singletons.getShootAnimation(i).setData(null, null, 0, 0, 0, 0);
                }
                //shot arrow if applicable
                Item itemToWield = actor.getMainHandItem();
                Item arrows = actor.getOffhandItem();
                if (itemToWield != null && itemToWield instanceof Weapon &&
                    arrows != null && arrows instanceof Arrow)
                {
                    Weapon weapon = (Weapon) itemToWield;
                    Arrow arrow = (Arrow) arrows;
                    if (weapon.isSlowed())
                        return false;
                    if (area.lineOfSight(actor.getX(), actor.getY(), x, y, 1) ||
                        area.lineOfSight(x, y, actor.getX(), actor.getY(), 1) ||
                        !area.isPassable(x, y) &&  //allows overshooting if square is impassable
                        area.lineOfSight(actor.getX(), actor.getY(), x, y, 2))
                    {
                        int distance = Actions.getDistance(actor.getX(), actor.getY(), x, y);
                        int toHitModifier = distance/2 + Actions.getDeflectModifier(area, x, y);
                        int toHit = Combat.rangedToHitCheck(actor, toHitModifier, turbo);
                        //halve the effect's remaining duration
                        Effect spiderWeb = actor.getEffects().findEffect(57);
                        if (spiderWeb != null && spiderWeb.getDuration() > 1)
                            spiderWeb.setDuration(spiderWeb.getDuration()/2);
                        Creature target = area.getCreature(x, y);
                        String targetName = area.onHit(x, y);
                        if (target != null && target == actor)
                        {
                            if (actor == Singletons.player)
                            {
                                Singletons.combatLog.println("You can't shoot at yourself.");
                                SoundDefines.playCantUseSound();
                            }
                            return false;
                        }
                        else if (target != null)
                        {
                            if (actor != target && !actor.isEnemy(target))
                                actor.addEnemy(target);
                            if (!canAttackCheck(actor, target))
                            {
                                Singletons.getShootAnimation(0).setData(null, null, 0, 0, 4, turbo);
                                if (turbo > 0)
                                    actor.adjustEnergy(-1);
                                revealHiddenCreature(actor);
                                return true;
                            }
                            targetName = target.getPrefixedName(false);
                        }
                        if (turbo == 2) //multi shot
                        {
                            Vector locations = Combat.getMultiShotLocations(area, actor, x, y, actor.getAgilityModifier());
                            if (locations != null && locations.size() > 0)
                            {
                                Arrow shot[] = new Arrow [locations.size()];
                                if (arrows.getItemCount() > 0)
                                    shot[0] = removeArrow(actor, arrow);
                                for (int i=1; i<shot.length; i++)
                                {
                                    if (arrow.isBolt())
                                    {
                                        Arrow additionalBolt = (Arrow) actor.getItemArray().getFirstBolts();
                                        if (additionalBolt != null)
                                            shot[i] = removeArrow(actor, additionalBolt);
                                        else if (arrows.getItemCount() > 0)
                                            shot[i] = removeArrow(actor, arrow);
                                    }
                                    else
                                    {
                                        Arrow additionalArrow = (Arrow) actor.getItemArray().getFirstArrows();
                                        if (additionalArrow != null)
                                            shot[i] = removeArrow(actor, additionalArrow);
                                        else if (arrows.getItemCount() > 0)
                                            shot[i] = removeArrow(actor, arrow);
                                    }
                                }
                                for (int i=0; i<locations.size(); i++)
                                {
                                    if (shot[i] == null)
                                        break; //break out of loop if there are no more arrows to shoot
                                    Location location = (Location) locations.elementAt(i);
                                    int locationX = location.x;
                                    int locationY = location.y;
                                    if (Dice.isFailure(toHit))
                                    {
                                        if (toHit == 12)
                                            Combat.handleDamageToWeapon(actor, weapon, false);
                                        int deviationX = 0;
                                        int deviationY = 0;
                                        while (deviationX == 0 && deviationY == 0)
                                        {
                                            deviationX = (int) (3.0*Math.random())-1;
                                            deviationY = (int) (3.0*Math.random())-1;
                                        }
                                        locationX += deviationX;
                                        locationY += deviationY;
                                    }
                                    Creature attackedTarget = area.getCreature(locationX, locationY);
                                    if (attackedTarget != null)
                                        SoundDefines.playRangedHitSound(actor, new Location(locationX, locationY));
                                    else
                                        SoundDefines.playRangedMissSound(actor, new Location(locationX, locationY));
                                    Singletons.getShootAnimation(i).setData(actor, shot[i], locationX, locationY, toHit, turbo);
                                }
                                if (actor == Singletons.player)
                                    Singletons.combatLog.println("You shoot a multi shot at "+targetName+".");
                                else if (verbose)
                                    Singletons.combatLog.println(actor.getName()+" shoots a multi shot at "+targetName+".");
                                revealHiddenCreature(actor);
                                actor.processCreatureEvent(new CreatureEvent(17, actor, 0));
                                actor.adjustEnergy(-1);
                                return true;
                            }
                            else //no multi shot locations available
                            {
                                if (actor == Singletons.player)
                                {
                                    Singletons.combatLog.println("You can't shoot multi shot there.");
                                    SoundDefines.playCantUseSound();
                                }
                            }
                            return false;
                        }
                        else
                        {
                            Arrow shot = removeArrow(actor, arrow);
                            if (Dice.isFailure(toHit))
                            {
                                if (toHit == 12)
                                    Combat.handleDamageToWeapon(actor, weapon, false);
                                int deviationX = 0;
                                int deviationY = 0;
                                while (deviationX == 0 && deviationY == 0)
                                {
                                    deviationX = (int) (3.0*Math.random())-1;
                                    deviationY = (int) (3.0*Math.random())-1;
                                }
                                x += deviationX;
                                y += deviationY;
                            }
                            Creature attackedTarget = area.getCreature(x, y);
                            if (attackedTarget != null)
                                SoundDefines.playRangedHitSound(actor, new Location(x, y));
                            else
                                SoundDefines.playRangedMissSound(actor, new Location(x, y));
                            Singletons.getShootAnimation(0).setData(actor, shot, x, y, toHit, turbo);
                            if (actor == Singletons.player)
                                Singletons.combatLog.println("You shoot "+shot.getPrefixedName(false)+" at "+targetName+".");
                            else if (verbose)
                                Singletons.combatLog.println(actor.getName()+" shoots "+shot.getPrefixedName(false)+" at "+targetName+".");
                            if (turbo > 0)
                                actor.adjustEnergy(-1);
                            revealHiddenCreature(actor);
                            if (weapon.isSlow())
                                weapon.setSlowed(true);
                            actor.processCreatureEvent(new CreatureEvent(17, actor, 0));
                            return true;
                        }
                    }
                    else //line of sight is not true in any cases
                    {
                        if (actor == Singletons.player)
                        {
                            Singletons.combatLog.println("You can't shoot there.");
                            SoundDefines.playCantUseSound();
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private static Arrow removeArrow(Creature actor, Arrow arrows)
    {
        if (actor != null)
        {
            if (actor instanceof Illusion || arrows.isStatic())
            {
                //static or illusionary arrows are copied instead of taken from the stack
                Arrow shot = new Arrow(arrows);
                shot.setStatic(true);
                shot.setItemCount(1);
                shot.setShot(true);
                return shot;
            }
            else if (actor != null && arrows != null && arrows.getItemCount() > 0)
            {
                arrows.setItemCount(arrows.getItemCount()-1);
                Arrow shot = new Arrow(arrows);
                shot.setStatic(false);
                shot.setItemCount(1);
                if (arrows.getItemCount() == 0)
                    actor.removeItem(arrows);
                shot.setShot(true);
                return shot;
            }
        }
        return null;
    }

    public static boolean throwAt(Area area, Creature actor, int x, int y, Item thrownItem, int turbo)
    {
        return throwAt(area, actor, x, y, thrownItem, turbo, true);
    }

    public static boolean throwAt(Area area, Creature actor, int x, int y, Item thrownItem, int turbo, boolean verbose)
    {
        if (area != null && actor != null && thrownItem != null)
        {
            int shadowTile = area.getShadowTile(x, y);
            if (shadowTile == 1 && actor == Singletons.player)
            {
                if (actor == Singletons.player)
                {
                    Singletons.combatLog.println("You can't throw where you can't see.");
                    SoundDefines.playCantUseSound();
                }
                return false;
            }
            else
            {
                boolean itemIsWorn = actor.isEquipped(thrownItem);
                String thrownItemName = thrownItem.getPrefixedName(false);
                if (area.lineOfSight(actor.getX(), actor.getY(), x, y, 1) ||
                    area.lineOfSight(x, y, actor.getX(), actor.getY(), 1) ||
                    !area.isPassable(x, y) &&  //allows overshooting if square is impassable
                    area.lineOfSight(actor.getX(), actor.getY(), x, y, 2))
                {
                    int distance = Actions.getDistance(actor.getX(), actor.getY(), x, y);
                    int toHitModifier = distance/2 + Actions.getDeflectModifier(area, x, y);
                    int toHit = Combat.thrownToHitCheck(actor, toHitModifier);
                    if (!actor.removeItem(thrownItem))
                        return false;
                    //halve the effect's remaining duration
                    Effect spiderWeb = actor.getEffects().findEffect(57);
                    if (spiderWeb != null && spiderWeb.getDuration() > 1)
                        spiderWeb.setDuration(spiderWeb.getDuration()/2);
                    Creature target = area.getCreature(x, y);
                    String targetName = area.onHit(x, y);
                    if (target != null && target == actor)
                    {
                        if (actor == Singletons.player)
                        {
                            Singletons.combatLog.println("You can't throw at yourself.");
                            SoundDefines.playCantUseSound();
                        }
                        return false;
                    }
                    else if (target != null)
                    {
                        if (actor != target)
                        {
                            if (!actor.isEnemy(target))
                            {
                                if ((target instanceof Beast && target.getName().compareTo("Dog") == 0 && thrownItem.getName().compareTo("Meat") == 0))
                                {
                                    //don't make monsters hostile against actor here
                                }
                                else
                                    actor.addEnemy(target);
                            }
                        }
                        if (!canAttackCheck(actor, target))
                        {
                            Singletons.getThrowAnimation().setData(null, null, 0, 0, 4, turbo);
                            if (turbo > 0)
                                actor.adjustEnergy(-1);
                            printDropItem(actor, thrownItem, verbose);
                            checkWaterAndAddItem(area, thrownItem, actor.getX(), actor.getY(), actor);
                            if (itemIsWorn)
                                checkItemEffects(area, actor, thrownItem, null);
                            revealHiddenCreature(actor);
                            actor.redrawImage();
                            return true;
                        }
                        targetName = target.getPrefixedName(false);
                    }
                    if (Dice.isFailure(toHit))
                    {
                        int deviationX = 0;
                        int deviationY = 0;
                        while (deviationX == 0 && deviationY == 0)
                        {
                            deviationX = (int) (3.0*Math.random())-1;
                            deviationY = (int) (3.0*Math.random())-1;
                        }
                        x += deviationX;
                        y += deviationY;
                    }
                    Creature attackedTarget = area.getCreature(x, y);
                    if (attackedTarget != null && !(thrownItem instanceof Potion))
                        SoundDefines.playThrownHitSound(actor, new Location(x, y));
                    else if (thrownItem.isFragile())
                        SoundDefines.playThrownBreakSound(actor, new Location(x, y));
                    else
                        SoundDefines.playThrownMissSound(actor, new Location(x, y));
                    Singletons.getThrowAnimation().setData(actor, thrownItem, x, y, toHit, turbo);
                    if (actor == Singletons.player)
                        Singletons.combatLog.println("You throw "+thrownItemName+" at "+targetName+".");
                    else if (verbose)
                        Singletons.combatLog.println(actor.getName()+" throws "+thrownItemName+" at "+targetName+".");
                    if (turbo > 0)
                        actor.adjustEnergy(-1);
                    revealHiddenCreature(actor);
                    if (itemIsWorn)
                        checkItemEffects(area, actor, thrownItem, null);
                    return true;
                }
                else
                {
                    if (actor == Singletons.player)
                    {
                        Singletons.combatLog.println("You can't throw "+thrownItemName+" there.");
                        SoundDefines.playCantUseSound();
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean chargeAt(Area area, Creature actor, int x, int y)
    {
        return chargeAt(area, actor, x, y, true);
    }

    public static boolean chargeAt(Area area, Creature actor, int x, int y, boolean verbose)
    {
        if (area != null && actor != null)
        {
            Creature target = area.getCreature(x, y);
            if (target != null)
            {
                int deltaX = target.getX() - actor.getX();
                int deltaY = target.getY() - actor.getY();
                if (Math.abs(deltaX) <= 1 && Math.abs(deltaY) <= 1)
                {
                    if (actor == Singletons.player)
                    {
                        Singletons.combatLog.println("You can't charge adjacent targets.");
                        SoundDefines.playCantUseSound();
                    }
                    return false;
                }
                else
                {
                    if (actor != target && !actor.isEnemy(target))
                        actor.addEnemy(target);
                    if (!canAttackCheck(actor, target))
                    {
                        Singletons.getMoveAnimation().setData(null, null, 0, 0, 0, 0, 0, 0);
                        actor.adjustEnergy(-1);
                        revealHiddenCreature(actor);
                        return true;
                    }
                    Vector path = area.getShortestPath(actor.getX(), actor.getY(), x, y);
                    if (path != null && (path.size() == 3 || path.size() == 4))
                    {
                        if (path.size() == 4)
                        {
                            Location location1 = (Location) path.elementAt(0);
                            Location location2 = (Location) path.elementAt(1);
                            Location location3 = (Location) path.elementAt(2);
                            Singletons.getMoveAnimation().setData(actor, target, location1.x, location1.y, location2.x, location2.y, location3.x, location3.y);
                        }
                        else
                        {
                            Location location1 = (Location) path.elementAt(0);
                            Location location2 = (Location) path.elementAt(1);
                            Singletons.getMoveAnimation().setData(actor, target, location1.x, location1.y, location2.x, location2.y, location2.x, location2.y);
                        }
                        actor.adjustEnergy(-1);
                        if (actor == Singletons.player)
                            Singletons.combatLog.println("You charge at "+target.getPrefixedName(false)+".");
                        else if (verbose)
                            Singletons.combatLog.println(actor.getName()+" charges at "+
                                                         target.getPrefixedName(false)+".");
                        SoundDefines.playChargeSound(actor);
                        SoundDefines.playMoveSound(actor);
                        revealHiddenCreature(actor);
                        return true;
                    }
                    else
                    {
                        if (actor == Singletons.player)
                        {
                            Singletons.combatLog.println("You can't charge there.");
                            SoundDefines.playCantUseSound();
                        }
                        return false;
                    }
                }
            }
            else  //no target to charge at
            {
                if (actor == Singletons.player)
                {
                    Singletons.combatLog.println("You can't charge there.");
                    SoundDefines.playCantUseSound();
                }
                return false;
            }
        }
        return false;
    }

    public static void finishCharge(Area area, Creature actor, int x, int y,
                                    Creature target)
    {
        if (area != null && actor != null && target != null)
        {
            actor.setLocation(x, y);
            int unarmedType = 64;
            Item itemToWield = actor.getMainHandItem();
            if (itemToWield != null && itemToWield instanceof Weapon)
            {
                Weapon weapon = (Weapon) itemToWield;
                Combat.handleMeleeAttack(area, actor, target, weapon, unarmedType, false);
                //handle two weapon fighting
                if (!weapon.isTwoHanded() && !target.isDead())
                {
                    itemToWield = actor.getOffhandItem();
                    if (itemToWield != null && itemToWield instanceof Weapon)
                    {
                        weapon = (Weapon) itemToWield;
                        Combat.handleMeleeAttack(area, actor, target, weapon, 0, true);
                    }
                }
            }
            else
            {
                //use fist attack instead
                Combat.handleMeleeAttack(area, actor, target, null, unarmedType, false);
            }
        }
    }

    private static int getSpellHitModifier(Creature actor, int spellToCast)
    {
        if (actor != null)
        {
            int spellHitModifier = 0;
            if (Spells.usesCharismaModifier(spellToCast))
                spellHitModifier = actor.getCharismaModifier()+actor.getSpellHitModifier();
            else
                spellHitModifier = actor.getStaminaModifier()+actor.getSpellHitModifier();
            //limit cast modifier
            int maxCastModifier = actor.getEquipment().getMaxCastModifier();
            if ((spellToCast&0x3ff) > 0 && maxCastModifier < 2)
                maxCastModifier = 2;
            if (spellHitModifier > maxCastModifier)
                spellHitModifier = maxCastModifier;
            return spellHitModifier;
        }
        return 0;
    }

    public static boolean castSpellAt(Area area, Creature actor, int x, int y, int spellToCast)
    {
        return castSpellAt(area, actor, x, y, spellToCast, true);
    }

    public static boolean castSpellAt(Area area, Creature actor, int x, int y,	int spellToCast, boolean verbose)
    {
        if (area != null && actor != null && spellToCast > 0)
        {
            int shadowTile = area.getShadowTile(x, y);
            if (shadowTile == 1 && actor == Singletons.player)
            {
                if (actor == Singletons.player)
                {
                    Singletons.combatLog.println("You can't cast where you can't see.");
                    SoundDefines.playCantUseSound();
                }
                return false;
            }
            else
            {
                String spellName = Spells.getLowerCaseName(spellToCast);
                if (Spells.canBeCastOnMapTilesOnly(spellToCast) || Spells.canBeCastOnAnyTarget(spellToCast))
                {
                    if (area.lineOfSight(actor.getX(), actor.getY(), x, y, 1) ||
                        area.lineOfSight(x, y, actor.getX(), actor.getY(), 1) ||
                        !area.isPassable(x, y) &&  //allows overshooting if square is impassable
                        area.lineOfSight(actor.getX(), actor.getY(), x, y, 2))
                    {
                        int spellHitModifier = getSpellHitModifier(actor, spellToCast);
                        int distance = Actions.getDistance(actor.getX(), actor.getY(), x, y);
                        int toHitModifier = distance/2 + Actions.getDeflectModifier(area, x, y);
                        int toHit = Magic.spellToHitCheck(actor, spellHitModifier, toHitModifier, spellToCast);
                        if (spellHitModifier < 0)
                            spellHitModifier = 0;
                        //halve the effect's remaining duration
                        Effect effect = actor.getEffects().findEffect(57);
                        if (effect != null && effect.getDuration() > 1)
                            effect.setDuration(effect.getDuration()/2);
                        Creature target = area.getCreature(x, y);
                        String targetName = area.onHit(x, y);
                        if (target != null)
                        {
                            if (actor != target)
                            {
                                if (!actor.isEnemy(target) && Spells.isHostileAgainst(spellToCast, target))
                                    actor.addEnemy(target);
                            }
                            if (!canAttackCheck(actor, target))
                            {
                                Singletons.getCastAnimation().setData(null, 0, 0, 0, 4, 0);
                                revealHiddenCreature(actor);
                                return true;
                            }
                            targetName = target.getPrefixedName(false);
                        }
                        if (Dice.isFailure(toHit))
                        {
                            if (toHit == 12) //fumbled spell
                            {
                                Singletons.getCastAnimation().setData(null, 0, 0, 0, 4, 0);
                                Magic.handleMiscast(actor);
                                revealHiddenCreature(actor);
                                return true;
                            }
                            int deviationX = 0;
                            int deviationY = 0;
                            while (deviationX == 0 && deviationY == 0)
                            {
                                deviationX = (int) (3.0*Math.random())-1;
                                deviationY = (int) (3.0*Math.random())-1;
                            }
                            x += deviationX;
                            y += deviationY;
                        }
                        Singletons.getCastAnimation().setData(actor, spellToCast, x, y, toHit, spellHitModifier);
                        if (actor == Singletons.player)
                            Singletons.combatLog.println("You cast "+spellName+" at "+targetName+".");
                        else if (verbose)
                        {
                            if (Singletons.player.isSpellKnown(spellToCast))
                                Singletons.combatLog.println(actor.getName()+" casts "+spellName+
                                                             " at "+targetName+".");
                            else
                                Singletons.combatLog.println(actor.getName()+" casts a spell at "+targetName+".");
                        }
                        revealHiddenCreature(actor);
                        return true;
                    }
                    else
                    {
                        if (actor == Singletons.player)
                        {
                            Singletons.combatLog.println("You can't cast "+spellName+" there.");
                            SoundDefines.playCantUseSound();
                        }
                        return false;
                    }
                }
                else
                {
                    Debugger.println("Actions.castSpellAt is trying to handle "+spellName+
                                     " even when it shouldn't!", 3);
                }
            }
        }
        return false;
    }

}
