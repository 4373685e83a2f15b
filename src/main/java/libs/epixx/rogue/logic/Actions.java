package libs.epixx.rogue.logic;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;

public class Actions {
    public static final int MAX_ATTACK_RADIUS = 2;
    public static final int MAX_SHOOT_RADIUS = 8;
    public static final int MAX_THROW_RADIUS = 5;
    public static final int MAX_CAST_RADIUS = 8;
    public static final int MAX_LOOK_RADIUS = 8;
    public static final String[] REST_STRINGS = {"You roll your eyes.", "You pick your nose.", "You feel your butt.",
            "You suck your thumb.", "You wiggle your toe.", "You sniff your armpit.", "You fart silently, whew."};

    public static final int NORTH = 0;
    public static final int SOUTH = 1;
    public static final int EAST = 2;
    public static final int WEST = 3;

    public static int getDistance(int x1, int y1, int x2, int y2) {
        int dist;
        int dx = x2 - x1;
        int dy = y2 - y1;
        double d = (double)((dx * dx) + (dy * dy));
        dist = (int)(Math.sqrt(d));
        return dist;
    }

    public static int getDeflectModifier(Area area, int x, int y) {
        if (area != null) {
            Creature c = area.getCreature(x, y);
            if (c != null)
                return c.getDeflectModifier();
        }
        return 0;
    }

    /**
    Returns true if attacker can attack target. Will print any relevant messages
    to the combat log.
    */
    public static boolean canAttackCheck(Creature attacker, Creature target) {
        if (attacker == null || target == null)
            return false;

        /* Check if attacker is in love with the target. */
        Effect effect = attacker.getEffects().findEffect(47);
        if (effect != null) {
            String loveSource = effect.getSource();
            if (loveSource != null && loveSource.compareTo(target.getID()) == 0) {
                if (attacker == Singletons.player) {
                    if (getDistance(attacker.getX(), attacker.getY(),
                    target.getX(), target.getY()) > 1)
                        Singletons.combatLog.println("You blow kisses at " + target.getPrefixedName(false) + ".");
                    else
                        Singletons.combatLog.println("You lovingly hug " + target.getPrefixedName(false) + ".");
                }
                return(false);
            }
        }

        /* Check if attacker is charmed by the target. */
        effect = attacker.getEffects().findEffect(25);
        if (effect != null) {
            String charmSource = effect.getSource();
            if (charmSource != null && charmSource.compareTo(target.getID()) == 0) {
                /* Save versus charm attempt. */
                if (Dice.isFailure(Dice.mentalCheck(attacker, 7 + effect.getPowerLevel()))) {
                    if (attacker == Singletons.player) {
                        if (getDistance(attacker.getX(), attacker.getY(),
                        target.getX(), target.getY()) > 1)
                            Singletons.combatLog.println("You blow kisses at " + target.getPrefixedName(false) + ".");
                        else
                            Singletons.combatLog.println("You lovingly hug " + target.getPrefixedName(false) + ".");
                    }
                    return(false);
                }
                else
                    return(true);
            }
        }


        /* Check if attacker fears or is unable to attack the target. */
        if (attacker.isImmuneToFear() == false) {
            effect = target.getEffects().findEffect(12);
            if (target.isUndead() || target.isDaemon() || target.isMonster() || effect != null) {
                int sizeMod = target.getSizeModifier();
                if (effect != null)
                    sizeMod = effect.getPowerLevel();
                /* Save versus fear attempt. */
                if (Dice.isFailure(Dice.mentalCheck(attacker, 7 + sizeMod))) {
                    int dur = Dice.roll("D3");
                    attacker.getEffects().addStatusEffect(44, dur, 0, target.getID());
                    return(false);
                }
                else
                    return(true);
            }
        }

        return(true);
    }

    public static void lookAt(Area area, int x, int y) {
        if (area == null)
            return;

        Player player = Singletons.player;
        if (area.lineOfSight(player.getX(), player.getY(), x, y, 1) == true ||
        area.lineOfSight(x, y, player.getX(), player.getY(), 1) == true) {
            if (area.getShadowTile(x, y) != 1) {
                /* Look at a creature. */
                Creature c = area.getCreature(x, y);
                if (c == null)
                    /* Look at a dead creature. */
                    c = area.getDeadCreature(x, y);

                if (c != null && c.isInvisible() == false) {
                    if (c == player) {
                        if (player.isMale())
                            Singletons.combatLog.println("You see a man looking at himself.");
                        else if (player.isFemale())
                            Singletons.combatLog.println("You see a woman looking at herself.");
                        else
                            Singletons.combatLog.println("You see yourself.");
                    }
                    else {
                        boolean hurt = false;
                        String str = " ";
                        if (c.isDead() == false) {
                            int hp = c.getHealth();
                            int maxHP = c.getMaxHealth();
                            if (hp < (maxHP / 4)) {
                                str = str + c.getTheName(true) + " looks almost dead.";
                                hurt = true;
                            }
                            else if (hp < ((2 * maxHP) / 4)) {
                                str = str + c.getTheName(true) + " looks badly hurt.";
                                hurt = true;
                            }
                            else if (hp < ((3 * maxHP) / 4))
                                str = str + c.getTheName(true) + " looks injured.";
                        }
                        if (hurt && Creature.isPlayerDog(c) && Singletons.keyConfig.getHeirloom(2048) == false)
                            Singletons.keyConfig.setHeirloom(2048, true);
                        Singletons.combatLog.println("You see " + c.getPrefixedName(false) + "." + str);
                    }
                }
                /* Look at a feature. */
                else {
                    String str;
                    str = area.onLook(x, y);
                    if (str != null)
                        Singletons.combatLog.println(str);
                    /* Look at floor. */
                    else if (area.isFloor(x, y))
                        Singletons.combatLog.println("You see a floor.");
                    /* Look at wall. */
                    else
                        Singletons.combatLog.println("You see a wall.");
                }
            }
            /* Look at hidden tile. */
            else
                Singletons.combatLog.println("You see darkness.");
        }
        /* Look at an object out of sight. */
        else if (area.getShadowTile(x, y) != 1) {
            Tile tile = area.getTile(x, y);
            if (tile != null)
                Singletons.combatLog.println(tile.onLook());
            else if (area.isWall(x, y))
                Singletons.combatLog.println("You see a wall.");
            else
                Singletons.combatLog.println("You see an obstacle.");
        }
        /* Look at hidden tile. */
        else
            Singletons.combatLog.println("You see darkness.");
    }

    /** Focuses the player's allies on a location at (x, y). */
    public static boolean focusAt(Area area, Creature focuser, int x, int y) {
        if (area == null || focuser == null)
            return(false);

        if (focuser != Singletons.player || area.getShadowTile(x, y) != 1) {
            if (area.isWall(x, y) == false) {
                int i;
                int friendCount = focuser.getFriendCount();

                /* Issue special orders. */
                Creature target = area.getCreature(x, y);
                area.onHit(x, y);
                if (target == null || focuser.isFriend(target)) {
                    Creature mover = null;
                    Creature f;
                    int dist;
                    int minDist = 100;
                    for (i = 0; i < friendCount; i++) {
                        f = area.getCreature(focuser.getFriend(i));
                        if (f == null)
                            continue;
                        dist = Math.abs(x - f.getX());
                        dist = Math.max(dist, Math.abs(y - f.getY()));
                        if (dist < minDist) {
                            minDist = dist;
                            mover = f;
                        }
                    }
                    if (mover != null) {
                        mover.setTarget(new Target(x, y));
                        for (i = 0; i < friendCount; i++) {
                            f = area.getCreature(focuser.getFriend(i));
                            if (f != null && f != mover)
                                f.setTarget(new Target(mover));
                        }
                    }
                    if (focuser == Singletons.player) {
                        Singletons.gameAnimation.showCombatText("$0Move it!", focuser.getX(), focuser.getY(), 1000);
                        Singletons.combatLog.println("You order your friends to move to a new location.");
                    }
                }
                else {
                    /* Make the target an enemy of the focuser. */
                    if (target != focuser && target.isFriend(focuser) == false && target.isEnemy(focuser) == false)
                        focuser.addEnemy(target);

                    /* Spread out the focuser's friends. */
                    if (target == focuser) {
                        Creature leader = area.getCreature(focuser.getFriend(0));
                        if (leader != null && leader.getTarget() != null) {
                            Target leaderTarget = leader.getTarget();
                            if (leaderTarget.getX() == focuser.getX()
                            && leaderTarget.getY() == focuser.getY()) {
                                for (i = 0; i < friendCount; i++) {
                                    Creature f = area.getCreature(focuser.getFriend(i));
                                    if (f != null)
                                        f.setTarget(null);
                                }
                                if (focuser == Singletons.player) {
                                    Singletons.gameAnimation.showCombatText("$Spread out!", focuser.getX(), focuser.getY(), 1000);
                                    Singletons.combatLog.println("You order your friends to spread out.");
                                }
                                SoundDefines.playDefaultCheckSound();
                                return(true);
                            }
                        }
                    }

                    /* Allies target the creature and treat it as an enemy unless it already has a stance toward them. */
                    for (i = 0; i < friendCount; i++) {
                        Creature f = area.getCreature(focuser.getFriend(i));
                        if (f != null) {
                            f.setTarget(new Target(target));
                            if (target.isFriend(f) == false && target.isEnemy(f) == false)
                                f.addEnemy(target);
                        }
                    }
                    if (target == focuser) {
                        /* Follow player. */
                        if (focuser == Singletons.player) {
                            Singletons.gameAnimation.showCombatText("$0Follow me!", focuser.getX(), focuser.getY(), 1000);
                            Singletons.combatLog.println("You order your friends to follow you.");
                        }
                    }
                    else {
                        /* Attack target. */
                        if (focuser == Singletons.player) {
                            Singletons.gameAnimation.showCombatText("$0Attack!", focuser.getX(), focuser.getY(), 1000);
                            Singletons.combatLog.println("You order your friends to attack " + target.getPrefixedName(false) + ".");
                        }
                        int f_i;
                        for (i = 0; i < friendCount; i++) {
                            Creature f = area.getCreature(focuser.getFriend(i));
                            if (f != null) {
                                /* Drop the ally's own friends, except the player. */
                                int f_count = f.getFriendCount();
                                for (f_i = 0; f_i < f_count; f_i++) {
                                    Creature f2 = area.getCreature(f.getFriend(f_i));
                                    if (f2 != null && f2 != Singletons.player)
                                        f.removeFriend(f2);
                                }
                                f.addEnemy(target);
                            }
                        }
                    }
                }
                SoundDefines.playDefaultCheckSound();
                return(true);
            }
            else if (focuser == Singletons.player) {
                Singletons.combatLog.println("You can't order friends there.");
                SoundDefines.playCantUseSound();
            }
        }
        else if (focuser == Singletons.player) {
            Singletons.combatLog.println("You can't order friends where you can't see.");
            SoundDefines.playCantUseSound();
        }

        return(false);
    }

    public static boolean jumpAt(Area area, Creature jumper, int dir) {
        return(jumpAt(area, jumper, dir, true));
    }

    /** Jumps a creature two tiles away in direction dir, if possible. */
    public static boolean jumpAt(Area area, Creature jumper, int dir, boolean silent) {
        if (area == null || jumper == null)
            return(false);

        int endX, endY;
        int landX, landY;
        int origX = jumper.getX();
        endX = landX = origX;
        int origY = jumper.getY();
        endY = landY = origY;
        switch(dir) {
        case NORTH:
            landY = origY - 1;
            endY = origY - 2;
            break;
        case SOUTH:
            landY = origY + 1;
            endY = origY + 2;
            break;
        case EAST:
            landX = origX + 1;
            endX = origX + 2;
            break;
        case WEST:
            landX = origX - 1;
            endX = origX - 2;
            break;
        /* Cannot jump. */
        default:
            return(false);
        }

        if (area.isPassable(landX, landY) == true && area.getCreature(landX, landY) == null
        && area.isPassable(endX, endY) == true && area.getCreature(endX, endY) == null) {
            /* Handle any weight penalties. */
            int mod = jumper.getEquipment().getWeightModifier();
            int strMod = jumper.getStrengthModifier();
            if (strMod < mod)
                mod = mod - strMod;
            else
                mod = 0;
            int agilCheck = Dice.agilityCheck(jumper, 7 + mod);
            /* Jump attempt. */
            if (Dice.isSuccess(agilCheck) == true) {
                if (jumper == Singletons.player) {
                    Singletons.combatLog.println("You jump over "
                    + area.onHit(landX, landY) + " and land on "
                    + area.onHit(endX, endY) + ".");
                }
                else {
                    if (silent == true) {
                        Singletons.combatLog.println(jumper.getName() + " jumps over "
                        + area.onHit(landX, landY) + " and lands on "
                        + area.onHit(endX, endY) + ".");
                    }
                }
                Singletons.getMoveAnimation().setData(jumper, null, origX, origY, endX, endY);
                jumper.setLocation(endX, endY);
            }
            else {
                /* Move to the middle. */
                Singletons.getMoveAnimation().setData(jumper, null, origX, origY, landX, landY);
                if (agilCheck == 12) {
                    jumper.setLocation(endX, endY);
                    if (jumper == Singletons.player) {
                        Singletons.combatLog.println("You jump over "
                        + area.onHit(landX, landY)
                        + " but you land face first on the floor.");
                    }
                    else {
                        if (silent == true) {
                            Singletons.combatLog.println(jumper.getName() + " jumps over "
                            + area.onHit(landX, landY)
                            + " but lands face first on the floor.");
                        }
                    }
                    int dmg = Dice.roll("D3");
                    jumper.adjustHealth(-dmg, null);
                    if (jumper.getHealth() <= 0) {
                        if (jumper == Singletons.player) {
                            Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true)
                            + " died of a cracked skull after jumping face first on the floor.");
                        }
                    }
                }
                else {
                    jumper.setLocation(landX, landY);
                    if (jumper == Singletons.player) {
                        Singletons.combatLog.println("You try to jump over "
                        + area.onHit(landX, landY)
                        + " but you land right on top of it.");
                    }
                    else {
                        if (silent == true) {
                            Singletons.combatLog.println(jumper.getName() + " tries to jump "
                            + area.onHit(landX, landY)
                            + " but lands right on top of it.");
                        }
                    }
                    endX = landX;
                    endY = landY;
                }
            }

            /* Use up energy. */
            jumper.adjustEnergy(-1);

            /* A jumper may reveal themselves. */
            revealHiddenCreature(jumper);

            /* Jumpers still interact with tiles. */
            handleTileEntry(area, jumper, endX, endY);

            /* Play appropriate sounds. */
            SoundDefines.playMoveSound(jumper);
            SoundDefines.playPushSound(jumper);

            return(true);
        }

        return(false);
    }

    private static Item getOffhandItem(Creature attacker, int attackType) {
        Item item;
        item = attacker.getOffhandItem();
        if (attackType == 1024) {
            if (item == null && attacker == Singletons.player) {
                if (Singletons.keyConfig.getHeritage(2048))
                    item = Shield.FIST;
            }
        }
        else {
            if (item == null && attacker == Singletons.player) {
                if (Singletons.keyConfig.getHeritage(2048))
                    item = Weapon.FIST;
            }
        }

        return(item);
    }

    /**
    Performs a melee attack on the creature at (x, y), using the attack type
    to pick special attacks such as a flurry, a sweeping blow or a shield bash.
    */
    public static boolean attackAt(Area area, Creature attacker, int x, int y, int attackType) {
        int j;
        Weapon weapon;
        Item item;
        Creature target;
        Effect effect;

        if (area == null || attacker == null)
            return(false);

        effect = attacker.getEffects().findEffect(57);
        if (effect != null && effect.getDuration() > 1) {
            effect.setDuration(effect.getDuration() / 2);
        }

        /* Find the enemy. */
        target = area.getCreature(x, y);
        if (target == null)
            return(false);

        /* Treat the target as an enemy of the attacker. */
        if ((attacker != target) && (attacker.isEnemy(target) == false)) {
            attacker.addEnemy(target);
        }

        /* Don't attack if the attacker loves, is charmed by, or fears the target. */
        if (canAttackCheck(attacker, target) == false) {
            if (attackType > 0 && attackType != 2048)
                attacker.adjustEnergy(-1);
            /* A creature may reveal themselves whenever they spurn their companion's affections. */
            revealHiddenCreature(attacker);
            return(true);
        }

        /* Fist fight. */
        item = attacker.getMainHandItem();
        if (item == null && attacker == Singletons.player) {
            if (Singletons.keyConfig.getHeritage(2048))
                item = Weapon.FIST;
        }
        if (item == null || (item instanceof Weapon == false)) {
            Combat.handleMeleeAttack(area, attacker, target, null, 0, false);
            item = getOffhandItem(attacker, attackType);
            if (item != null && (item instanceof Weapon)) {
                Combat.handleMeleeAttack(area, attacker, target, (Weapon)(item), 0, true);
            }
            if (attackType > 0)
                attacker.adjustEnergy(-1);
            /* A creature may reveal themselves when they attack. */
            revealHiddenCreature(attacker);

            return(true);
        }

        weapon = (Weapon)item;
        switch (attackType) {
        case 16:
            int hitCount;
            hitCount = (int)(Math.ceil((double)(attacker.getAgilityModifier()) / (double)(2)));
            hitCount++;
            for (j = 0; j < hitCount; j++) {
                if (target.isDead() == false)
                    Combat.handleMeleeAttack(area, attacker, target, weapon, attackType, false);
                else
                    break;
            }
            /* Off-hand attack. */
            if (weapon.isTwoHanded() == false && target.isDead() == false) {
                item = getOffhandItem(attacker, attackType);
                if (item != null && (item instanceof Weapon)) {
                    Combat.handleMeleeAttack(area, attacker, target, (Weapon)(item), 0, true);
                }
            }
            attacker.adjustEnergy(-1);
            /* A creature may reveal themselves when they use aggressive skills. */
            revealHiddenCreature(attacker);
            break;
        case 128:
            Combat.handleMeleeAttack(area, attacker, target, weapon, attackType, false);
            /* Off-hand attack. */
            if (weapon.isTwoHanded() == false && target.isDead() == false) {
                item = getOffhandItem(attacker, attackType);
                if (item != null && (item instanceof Weapon)) {
                    Combat.handleMeleeAttack(area, attacker, target, (Weapon)(item), 0, true);
                }
            }
            attacker.adjustEnergy(-1);
            /* A creature may reveal themselves when they use aggressive skills. */
            revealHiddenCreature(attacker);
            break;
        case 256:
            Combat.handleMeleeAttack(area, attacker, target, weapon, attackType, false);
            /* Off-hand attack. */
            if (weapon.isTwoHanded() == false && target.isDead() == false) {
                item = getOffhandItem(attacker, attackType);
                if (item != null && (item instanceof Weapon)) {
                    Combat.handleMeleeAttack(area, attacker, target, (Weapon)(item), 0, true);
                }
            }
            attacker.adjustEnergy(-1);
            /* A creature may reveal themselves when they use aggressive skills. */
            revealHiddenCreature(attacker);
            break;
        case 512:
            int kills = 0;
            Vector targets = Combat.getSweepingBlowCreatures(area, attacker, x, y, attacker.getStrengthModifier());
            if (targets != null) {
                for (j = 0; j < targets.size(); j++) {
                    target = (Creature)(targets.elementAt(j));
                    Combat.handleMeleeAttack(area, attacker, target, weapon, attackType, false);
                    if (target.getHealth() <= 0)
                        kills++;
                }
            }
            /* Off-hand attack. */
            if (weapon.isTwoHanded() == false && target.isDead() == false) {
                item = getOffhandItem(attacker, attackType);
                if (item != null && (item instanceof Weapon)) {
                    Combat.handleMeleeAttack(area, attacker, target, (Weapon)(item), 0, true);
                    if (target.getHealth() <= 0)
                        kills++;
                }
            }
            attacker.adjustEnergy(-1);
            /* A creature may reveal themselves when they use aggressive skills. */
            revealHiddenCreature(attacker);
            /* Challenge for felling several creatures with one sweep. */
            if (kills >= 5)
                Singletons.keyConfig.setChallenge(16777216, true);
            break;
        case 1024:
            item = getOffhandItem(attacker, attackType);
            if (item != null && (item instanceof Shield)) {
                Combat.handleShieldBash(area, attacker, target, (Shield)(item));
            }
            attacker.adjustEnergy(-1);
            /* A creature may reveal themselves when they use aggressive skills. */
            revealHiddenCreature(attacker);
            break;
        case 2048:
            Combat.handleMeleeAttack(area, attacker, target, weapon, attackType, false);
            /* Off-hand attack. */
            if (weapon.isTwoHanded() == false && target.isDead() == false) {
                item = getOffhandItem(attacker, attackType);
                if (item != null && (item instanceof Weapon)) {
                    Combat.handleMeleeAttack(area, attacker, target, (Weapon)(item), attackType, true);
                }
            }
            /* A creature may reveal themselves when they attack. */
            revealHiddenCreature(attacker);
            break;
        default:
            Combat.handleMeleeAttack(area, attacker, target, weapon, 0, false);
            /* Off-hand attack. */
            if (weapon.isTwoHanded() == false && target.isDead() == false) {
                item = getOffhandItem(attacker, attackType);
                if (item != null && (item instanceof Weapon)) {
                    Combat.handleMeleeAttack(area, attacker, target, (Weapon)(item), 0, true);
                }
            }
            /* A creature may reveal themselves when they attack. */
            revealHiddenCreature(attacker);
            break;
        }

        return(true);
    }

/**
A creature shoots their ranged weapon at the target at (x, y).
*/
public static boolean shootAt(Area area, Creature shooter, int x, int y, int attackType) {
    return(shootAt(area, shooter, x, y, attackType, true));
}

}
