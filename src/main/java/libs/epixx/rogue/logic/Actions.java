/*
 * Carries out the turn actions of the player and other creatures on an Area as static helpers:
 * looking, ordering allies, jumping, melee, shooting, throwing, charging, casting from spells,
 * scrolls, amulets and wands, searching, moving, resting, using tiles, looting, equipping,
 * dropping, using items and dying. Most actions follow one pattern: check the arguments and what
 * can be seen, find the target creature or tile, run canAttackCheck before a hostile act, roll
 * through Dice, write to Singletons.combatLog, play a SoundDefines cue, then call
 * revealHiddenCreature. Ranged and cast actions mostly load animation data with the rolled to-hit
 * result instead of applying damage directly. Tile reactions go through handleTileEntry and
 * handleTriggerActions, and equipment changes through checkItemEffects. The static flags
 * finishPush and trapWarningShown carry state between successive move calls.
 */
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
import libs.epixx.rogue.creatures.Beast;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Illusion;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.util.Debugger;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.rogue.creatures.Human;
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
import libs.epixx.rogue.dungeons.Trigger;
import libs.epixx.rogue.dungeons.Triggerable;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Usable;
import libs.epixx.rogue.creatures.Equipment;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Tome;
import libs.epixx.rogue.equipment.Tool;
import libs.epixx.rogue.creatures.Familiar;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.equipment.Consumable;
import libs.epixx.rogue.knowledge.Rings;

/**
 * This is a static class that contains methods that take actual actions on the
 * main level. selfCast() allows a creature to cast a spell on itself.
 * selfCastOnItem() allows a creature to cast a spell on an item.
 * selfCastScroll() allows a creature to cast a scroll on itself.
 * castScrollAt() allows a creature to cast a scroll at a target location.
 * selfCastAmulet() allows a creature to cast the effect of an amulet on
 * itself. castAmuletAt() allows a creature to cast the effect of an amulet at
 * a target location. zapWandAt() allows a creature to zap a wand at a target
 * location. canBeFound() tells whether a hidden tile can be found. search()
 * allows a creature to find hidden creatures and tiles.
 */
/**
 * The actions class contains several static methods used for all kinds of miscellaneous
 * things.
 *
 */
public class Actions {
    public static final int MAX_ATTACK_RADIUS = 2;
    public static final int MAX_SHOOT_RADIUS = 8;
    public static final int MAX_THROW_RADIUS = 5;
    public static final int MAX_CAST_RADIUS = 8;
    public static final int MAX_LOOK_RADIUS = 8;
    /**
     * Flavour lines that rest picks from at random when the player has neither energy nor health
     * to regain.
     */
    public static final String[] REST_STRINGS = {"You roll your eyes.", "You pick your nose.", "You feel your butt.",
            "You suck your thumb.", "You wiggle your toe.", "You sniff your armpit.", "You fart silently, whew."};

    /**
     * Direction codes accepted by jumpAt; any other value makes a jump fail before anything is
     * checked.
     */
    public static final int NORTH = 0;
    public static final int SOUTH = 1;
    public static final int EAST = 2;
    public static final int WEST = 3;

    /**
     * Straight-line distance truncated toward zero: dx and dy are squared, summed and rooted, then
     * cast to int. For (0,0) to (3,4) the sum is 25 and the result is 5. For a diagonal neighbour
     * the root of 2 becomes 1, so all eight surrounding tiles count as distance 1. The ranged and
     * cast actions halve this value to build their to-hit modifier.
     */
    public static int getDistance(int x1, int y1, int x2, int y2) {
        int dist;
        int dx = x2 - x1;
        int dy = y2 - y1;
        double d = (double)((dx * dx) + (dy * dy));
        dist = (int)(Math.sqrt(d));
        return dist;
    }

    /**
     * Returns the deflect modifier of whatever creature getCreature finds at (x, y), or 0 when the
     * area is null or the tile is empty. Against an empty tile the ranged to-hit modifier
     * therefore depends on distance alone.
     */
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
        // Runs three checks in a fixed order, and the first one whose effect source is the target
        // decides. Love (effect 47) refuses with no roll. Charm (effect 25) is resisted with a
        // mental check against 7 plus the effect's power and returns at once either way, so the
        // fear check is skipped for the charmer. Fear applies when the attacker is not immune and
        // the target is undead, a daemon, a monster or carries effect 12. Null on either side
        // gives false, never an error.
        if (attacker == null || target == null)
            return false;

        /* Check if attacker is in love with the target. */
        Effect effect = attacker.getEffects().findEffect(47);
        // The love effect only blocks when its source ID equals the target's ID. Love for some
        // other creature has no effect on this attack.
        if (effect != null) {
            String loveSource = effect.getSource();
            if (loveSource != null && loveSource.compareTo(target.getID()) == 0) {
                if (attacker == Singletons.player) {
                    // The refusal message depends on distance. Beyond 1 tile the player blows
                    // kisses; on an adjacent tile the player hugs. Non-player attackers are
                    // refused silently.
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
                    // Only a failed mental save keeps the charmed attacker from striking. A
                    // successful save returns true here, so the fear check below never runs
                    // against the charmer.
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
            // Effect 12 on the target does two things: it brings the fear check into play for any
            // kind of target, and its power level replaces the target's size modifier as the
            // difficulty bonus.
            effect = target.getEffects().findEffect(12);
            if (target.isUndead() || target.isDaemon() || target.isMonster() || effect != null) {
                int sizeMod = target.getSizeModifier();
                if (effect != null)
                    sizeMod = effect.getPowerLevel();
                /* Save versus fear attempt. */
                if (Dice.isFailure(Dice.mentalCheck(attacker, 7 + sizeMod))) {
                    // Reached only on a failed save against 7 plus the modifier, for example 9 for
                    // a size modifier of 2. The attacker gets status effect 44 for 1 to 3 turns
                    // with the target's ID as its source, and the attack is refused.
                    int dur = Dice.roll("D3");
                    attacker.getEffects().addStatusEffect(44, dur, 0, target.getID());
                    return(false);
                }
                else
                    return(true);
            }
        }

        // No love, charm or fear applies, or the attacker is immune to fear and the target had no
        // matching love or charm source.
        return(true);
    }

    /**
     * Writes one description of the tile at (x, y) to the combat log, always seen from the
     * player's position. Line of sight counts in either direction because lineOfSight is tried
     * both ways. A shadow value of 1 is reported as darkness whether or not the tile is in sight.
     * In sight, a creature on the tile comes first, then a corpse, then the area's onLook text,
     * then floor or wall. Out of sight only a stored tile, a wall or an obstacle is named, never a
     * creature.
     */
    public static void lookAt(Area area, int x, int y) {
        if (area == null)
            return;

        // The player is always the viewer; the method takes no creature argument.
        Player player = Singletons.player;
        if (area.lineOfSight(player.getX(), player.getY(), x, y, 1) == true ||
        area.lineOfSight(x, y, player.getX(), player.getY(), 1) == true) {
            if (area.getShadowTile(x, y) != 1) {
                /* Look at a creature. */
                Creature c = area.getCreature(x, y);
                // A corpse is only looked up when no creature stands on the tile, so a creature
                // standing over a body hides it from this description.
                if (c == null)
                    /* Look at a dead creature. */
                    c = area.getDeadCreature(x, y);

                // An invisible creature falls through to the feature description, as if the tile
                // were empty.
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
                        // str starts with a space so that the health remark reads as a second
                        // sentence after the name.
                        boolean hurt = false;
                        String str = " ";
                        if (c.isDead() == false) {
                            int hp = c.getHealth();
                            int maxHP = c.getMaxHealth();
                            // Health bands use integer quarters of the maximum. With 20 max
                            // health: below 5 is almost dead, below 10 badly hurt, below 15
                            // injured, and 15 or more adds no remark. Only the two worst bands set
                            // hurt. Dead creatures never get a remark.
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
                        // Seeing the player's dog below half health unlocks heirloom 2048. The
                        // flag is only written while it is still false.
                        if (hurt && Creature.isPlayerDog(c) && Singletons.keyConfig.getHeirloom(2048) == false)
                            Singletons.keyConfig.setHeirloom(2048, true);
                        Singletons.combatLog.println("You see " + c.getPrefixedName(false) + "." + str);
                    }
                }
                /* Look at a feature. */
                else {
                    String str;
                    // The area's onLook text, when non-null, wins over the generic floor and wall
                    // messages.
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
            // A tile outside the line of sight but not in shadow still describes its stored tile
            // object. With none stored it falls back to wall or to a generic obstacle.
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
        // Gives orders to every creature in the focuser's friend list, chosen by what stands at
        // (x, y). An empty tile or a friend sends the nearest friend there, and the rest follow
        // that friend. The focuser's own tile calls the group to follow, or to spread out if it
        // already follows. Any other creature becomes a target to attack. Returns true when an
        // order was given, and false for a wall or, for the player only, a shadowed tile.
        if (area == null || focuser == null)
            return(false);

        // The shadow restriction applies only when the player gives the order. Other focusers may
        // direct friends into tiles in shadow.
        if (focuser != Singletons.player || area.getShadowTile(x, y) != 1) {
            if (area.isWall(x, y) == false) {
                int i;
                // The friend count is read once. A friend ID that no longer resolves through
                // area.getCreature is skipped in every loop below.
                int friendCount = focuser.getFriendCount();

                /* Issue special orders. */
                Creature target = area.getCreature(x, y);
                // area.onHit is called for every accepted order before the branch is chosen; its
                // return value is not used here.
                area.onHit(x, y);
                if (target == null || focuser.isFriend(target)) {
                    Creature mover = null;
                    Creature f;
                    int dist;
                    // The nearest friend is found by Chebyshev distance, the larger of the x and y
                    // gaps, so a diagonal step counts as 1. minDist starts at 100, so a friend 100
                    // or more tiles away is never chosen. On a tie the earlier friend in the list
                    // is kept, because only a strictly smaller distance replaces the choice.
                    int minDist = 100;
                    for (i = 0; i < friendCount; i++) {
                        // Friends not present in this area are skipped, both for the choice and
                        // for the follow orders.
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
                        // Only the nearest friend gets the location as its target. Every other
                        // friend targets that mover, so the group trails it instead of crowding
                        // onto the same tile.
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
                        // Friend 0 is treated as the group's leader. If its current target lies on
                        // the focuser's tile, as after a follow order, a second order on oneself
                        // clears every friend's target instead. Repeated self orders therefore
                        // switch between follow and spread out.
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
                                // Returning here skips the follow and attack handling below. The
                                // spread-out order plays the same confirmation sound as the shared
                                // exit.
                                return(true);
                            }
                        }
                    }

                    /* Allies target the creature and treat it as an enemy unless it already has a stance toward them. */
                    for (i = 0; i < friendCount; i++) {
                        // When the focuser picked itself, this loop is what makes the friends
                        // follow, because each friend targets the focuser. For any other creature,
                        // friends with no stance toward it also add it as an enemy.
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
                        // For an attack order each friend first drops all of its own friends
                        // except the player. It then adds the target as an enemy whatever stance
                        // existed, so the target ends up hostile to the group even when the stance
                        // check above added nothing.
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
                // Shared exit for every successful order except spread out, which plays the same
                // sound and returns earlier.
                SoundDefines.playDefaultCheckSound();
                return(true);
            }
            else if (focuser == Singletons.player) {
                // A wall is refused. The player gets a message and the cannot-use sound; other
                // focusers just get false.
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

    /**
     * Convenience overload that passes true for the message flag, so jumps by non-players are
     * written to the log.
     */
    public static boolean jumpAt(Area area, Creature jumper, int dir) {
        return(jumpAt(area, jumper, dir, true));
    }

    /** Jumps a creature two tiles away in direction dir, if possible. */
    public static boolean jumpAt(Area area, Creature jumper, int dir, boolean silent) {
        if (area == null || jumper == null)
            return(false);

        // Both the middle tile (land) and the far tile (end) start at the origin, and only the
        // axis of the chosen direction changes, by 1 and by 2. North decreases y and west
        // decreases x.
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

        // Both tiles are tested before any roll, so a blocked jump costs no energy and writes
        // nothing.
        if (area.isPassable(landX, landY) == true && area.getCreature(landX, landY) == null
        && area.isPassable(endX, endY) == true && area.getCreature(endX, endY) == null) {
            /* Handle any weight penalties. */
            int mod = jumper.getEquipment().getWeightModifier();
            // Weight beyond strength raises the difficulty. With a weight modifier of 3 and a
            // strength modifier of 1 the penalty is 2 and the check is against 9. When strength is
            // equal to or above the weight modifier the check stays at 7.
            int strMod = jumper.getStrengthModifier();
            if (strMod < mod)
                mod = mod - strMod;
            else
                mod = 0;
            int agilCheck = Dice.agilityCheck(jumper, 7 + mod);
            /* Jump attempt. */
            if (Dice.isSuccess(agilCheck) == true) {
                if (jumper == Singletons.player) {
                    // area.onHit supplies the names of the jumped-over tile and the landing tile
                    // for the message.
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
                // The move animation gets the origin and destination before setLocation, so it
                // starts from the old tile.
                Singletons.getMoveAnimation().setData(jumper, null, origX, origY, endX, endY);
                jumper.setLocation(endX, endY);
            }
            else {
                /* Move to the middle. */
                Singletons.getMoveAnimation().setData(jumper, null, origX, origY, landX, landY);
                // On any failure the animation only reaches the middle tile. A result of 12 still
                // moves the jumper on to the far tile, with damage, while any other failure keeps
                // it on the middle tile.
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
                    // 1 to 3 points of damage with no source. The cause of death is only recorded
                    // when the jumper is the player and health drops to 0 or less.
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
                    // endX and endY are rewritten so that the tile entry below applies to the
                    // middle tile where the jumper actually stopped.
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
            // Both the move and push sounds play for every jump that got past the tile test.
            SoundDefines.playPushSound(jumper);

            // true means the turn was used, even when the jump fell short or hurt the jumper.
            return(true);
        }

        return(false);
    }

    /**
     * Returns the creature's off-hand item. When the player's off hand is empty and heritage 2048
     * is set, a fist stands in: Shield.FIST for attack type 1024, which attackAt handles as a
     * shield bash, and Weapon.FIST for every other type. Non-players with an empty off hand get
     * null.
     */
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
        // Returns true whenever a creature stood at (x, y), even if the attack was then refused.
        // It returns false only for null arguments or an empty tile. The attacker gains the target
        // as an enemy before canAttackCheck runs, so a refused attack still changes the
        // relationship. With a weapon, the default branch and type 2048 spend no energy and every
        // other type spends one. For each type except 1024, a one-handed main weapon is followed
        // by an off-hand weapon strike while the target lives.
        int j;
        Weapon weapon;
        Item item;
        Creature target;
        Effect effect;

        if (area == null || attacker == null)
            return(false);

        // Effect 57 has its remaining duration halved, rounded down, on every attack while it
        // lasts more than 1 turn: 7 becomes 3, then 1. The ranged and cast actions below repeat
        // the same rule.
        effect = attacker.getEffects().findEffect(57);
        if (effect != null && effect.getDuration() > 1) {
            effect.setDuration(effect.getDuration() / 2);
        }

        /* Find the enemy. */
        target = area.getCreature(x, y);
        // An empty tile gives false with no energy cost and no reveal.
        if (target == null)
            return(false);

        /* Treat the target as an enemy of the attacker. */
        if ((attacker != target) && (attacker.isEnemy(target) == false)) {
            // A creature attacking itself never lists itself as an enemy.
            attacker.addEnemy(target);
        }

        /* Don't attack if the attacker loves, is charmed by, or fears the target. */
        if (canAttackCheck(attacker, target) == false) {
            // A refused attack still costs one energy for positive attack types other than 2048.
            // It returns true so the caller treats the turn as spent.
            if (attackType > 0 && attackType != 2048)
                attacker.adjustEnergy(-1);
            /* A creature may reveal themselves whenever they spurn their companion's affections. */
            revealHiddenCreature(attacker);
            return(true);
        }

        /* Fist fight. */
        item = attacker.getMainHandItem();
        // The player's empty main hand becomes Weapon.FIST under heritage 2048, which sends the
        // attack down the weapon path below instead of the unarmed one.
        if (item == null && attacker == Singletons.player) {
            if (Singletons.keyConfig.getHeritage(2048))
                item = Weapon.FIST;
        }
        // Unarmed, or holding something that is not a Weapon: one strike with a null weapon and
        // attack type 0, then an off-hand weapon strike if one is held. Any special attack type
        // only matters here for the one energy it costs.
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

        // From here the main hand holds a Weapon, and each case below is selected by attack type.
        weapon = (Weapon)item;
        switch (attackType) {
        case 16:
            int hitCount;
            // Type 16 strikes the agility modifier halved and rounded up, plus one, times. Agility
            // 3 gives ceil(1.5) = 2, so 3 strikes; agility 0 gives 1 strike; agility -3 gives
            // ceil(-1.5) = -1, so no strikes. The loop stops early once the target is dead.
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
        // Types 128 and 256 make a single weapon strike that passes their type to Combat, plus the
        // usual off-hand strike, and cost one energy.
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
        // Type 512 strikes every creature returned by Combat.getSweepingBlowCreatures, which gets
        // the strength modifier. A creature left at 0 health or less counts as a kill. The
        // off-hand strike goes to the last creature in the list, because target is reassigned in
        // the loop, or to the original target when the list is null or empty. Five or more kills
        // in one use set key challenge 16777216.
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
        // Type 1024 uses only the off-hand item, and only if it is a Shield; the main weapon is
        // not swung. The energy is spent even when no shield is held.
        case 1024:
            item = getOffhandItem(attacker, attackType);
            if (item != null && (item instanceof Shield)) {
                Combat.handleShieldBash(area, attacker, target, (Shield)(item));
            }
            attacker.adjustEnergy(-1);
            /* A creature may reveal themselves when they use aggressive skills. */
            revealHiddenCreature(attacker);
            break;
        // Type 2048, like the default branch, spends no energy. Unlike the other cases it also
        // passes its type to the off-hand strike. move passes 2048 here when a step made while
        // sneaking runs into a creature.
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
        // Any other type, including 0 from an ordinary step into a creature, strikes with type 0.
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
    // Convenience overload that always logs shots by non-players.
    return(shootAt(area, shooter, x, y, attackType, true));
}

    /**
     * Fires the equipped ranged weapon at (x, y) with the arrow or bolt stack held in the off
     * hand. With a log line for the player, it returns false when the tile is in shadow, the
     * target is the shooter, line of sight fails or a multi shot has no locations. It returns
     * false silently when the main hand is not a Weapon, the off hand is not an Arrow or the
     * weapon is slowed. Otherwise it rolls one to-hit, takes arrows from the inventory and loads
     * the shoot animation slots with the shooter, arrow, landing tile and result.
     */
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
                    // All six shoot animation slots are cleared first, so data from an earlier
                    // multi shot is not replayed. This happens even when the shot is refused later
                    // on.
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
                    // A weapon left slowed by a previous shot must be rearmed by rest before it
                    // can fire again.
                    if (weapon.isSlowed())
                        return false;
                    // Line of sight in either direction is enough. A target tile that is not
                    // passable is also accepted when lineOfSight passes in mode 2. throwAt uses
                    // the same test, and the cast actions use it or its negation.
                    if (area.lineOfSight(actor.getX(), actor.getY(), x, y, 1) ||
                        area.lineOfSight(x, y, actor.getX(), actor.getY(), 1) ||
                        !area.isPassable(x, y) &&  //allows overshooting if square is impassable
                        area.lineOfSight(actor.getX(), actor.getY(), x, y, 2))
                    {
                        int distance = Actions.getDistance(actor.getX(), actor.getY(), x, y);
                        // The modifier is half the truncated distance plus the target's deflect
                        // modifier: 7 tiles away with deflect 1 gives 3 + 1 = 4. turbo is passed
                        // through as the shot type.
                        int toHitModifier = distance/2 + Actions.getDeflectModifier(area, x, y);
                        int toHit = Combat.rangedToHitCheck(actor, toHitModifier, turbo);
                        //halve the effect's remaining duration
                        Effect spiderWeb = actor.getEffects().findEffect(57);
                        if (spiderWeb != null && spiderWeb.getDuration() > 1)
                            spiderWeb.setDuration(spiderWeb.getDuration()/2);
                        Creature target = area.getCreature(x, y);
                        // The target name starts as the tile's onHit text and is replaced by the
                        // creature's name when a creature stands there.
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
                            // A refused shot loads slot 0 with no shooter and a result value of 4,
                            // spends energy only for a non-zero turbo, reveals the shooter and
                            // returns true. No arrow is used.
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
                        // turbo 2 is the multi shot. Combat.getMultiShotLocations, given the
                        // agility modifier, decides how many arrows can fly.
                        if (turbo == 2) //multi shot
                        {
                            Vector locations = Combat.getMultiShotLocations(area, actor, x, y, actor.getAgilityModifier());
                            if (locations != null && locations.size() > 0)
                            {
                                // The first arrow comes from the equipped stack if it is not
                                // empty. Each further arrow is taken from the stack that
                                // getFirstBolts or getFirstArrows returns, matching the kind of
                                // the equipped stack, and only falls back to the equipped stack
                                // when that lookup gives null. A slot stays null once no arrow can
                                // be found.
                                Arrow shot[] = new Arrow [locations.size()];
                                if (arrow.getItemCount() > 0)
                                    shot[0] = removeArrow(actor, arrow);
                                for (int i=1; i<shot.length; i++)
                                {
                                    if (arrow.isBolt())
                                    {
                                        Arrow additionalBolt = (Arrow) actor.getItemArray().getFirstBolts();
                                        if (additionalBolt != null)
                                            shot[i] = removeArrow(actor, additionalBolt);
                                        else if (arrow.getItemCount() > 0)
                                            shot[i] = removeArrow(actor, arrow);
                                    }
                                    else
                                    {
                                        Arrow additionalArrow = (Arrow) actor.getItemArray().getFirstArrows();
                                        if (additionalArrow != null)
                                            shot[i] = removeArrow(actor, additionalArrow);
                                        else if (arrow.getItemCount() > 0)
                                            shot[i] = removeArrow(actor, arrow);
                                    }
                                }
                                // One to-hit result is shared by every arrow, but each miss
                                // scatters its own arrow independently. The first null slot ends
                                // the volley, so running short of arrows just shortens it.
                                for (int i=0; i<locations.size(); i++)
                                {
                                    if (shot[i] == null)
                                        break; //break out of loop if there are no more arrows to shoot
                                    Location location = (Location) locations.elementAt(i);
                                    int locationX = location.x;
                                    int locationY = location.y;
                                    if (Dice.isFailure(toHit))
                                    {
                                        // A result of 12 damages the weapon, once for every missed
                                        // arrow in a multi shot.
                                        if (toHit == 12)
                                            Combat.handleDamageToWeapon(actor, weapon, false);
                                        int deviationX = 0;
                                        int deviationY = 0;
                                        // Each axis gets -1, 0 or 1 and (0, 0) is rolled again, so
                                        // a miss lands on one of the eight neighbouring tiles,
                                        // each equally likely.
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
                                    // Slot i gets this arrow's landing tile. The sound depends on
                                    // whether a creature stands on that tile, not on whether the
                                    // arrow will actually hurt it.
                                    Singletons.getShootAnimation(i).setData(actor, shot[i], locationX, locationY, toHit, turbo);
                                }
                                if (actor == Singletons.player)
                                    Singletons.combatLog.println("You shoot a multi shot at "+targetName+".");
                                else if (verbose)
                                    Singletons.combatLog.println(actor.getName()+" shoots a multi shot at "+targetName+".");
                                revealHiddenCreature(actor);
                                // Creature event 17 is processed once the arrows are spent, as
                                // elsewhere after a stack or rearm change. A multi shot always
                                // costs one energy and, unlike a single shot, does not mark a slow
                                // weapon as slowed.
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
                            // With no locations the player is told and false is returned. No
                            // arrows are spent and no energy is used.
                            return false;
                        }
                        else
                        {
                            // A single shot always removes one arrow first. On a miss the
                            // coordinates themselves are shifted, so the log still names the
                            // original target while the animation lands beside it.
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
                            // A slow weapon becomes slowed after every single shot and cannot fire
                            // again until rest rearms it.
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

    /**
     * Builds the one-arrow item that flies. Illusions and static stacks get a static copy with
     * count 1, and their stack stays as it was. Otherwise the stack loses one and a non-static
     * copy of 1 is returned: 3 arrows become 2 plus the shot. A stack that reaches 0 is removed
     * from the shooter. Returns null for a null actor or an empty stack that is not static.
     */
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
        // Convenience overload that always logs throws by non-players.
        return throwAt(area, actor, x, y, thrownItem, turbo, true);
    }

    /**
     * Throws thrownItem toward (x, y). Once the shadow, line-of-sight and self checks pass, the
     * item leaves the thrower's inventory. It is then either dropped at the thrower's feet when
     * the attack is refused, or handed to the throw animation with the rolled to-hit result.
     * Returns false without removing anything when a check fails or removeItem refuses the item.
     */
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
                // The equipped state is read before removal, because afterwards the equipment no
                // longer holds the item and checkItemEffects must still be told it was taken off.
                boolean itemIsWorn = actor.isEquipped(thrownItem);
                String thrownItemName = thrownItem.getPrefixedName(false);
                if (area.lineOfSight(actor.getX(), actor.getY(), x, y, 1) ||
                    area.lineOfSight(x, y, actor.getX(), actor.getY(), 1) ||
                    !area.isPassable(x, y) &&  //allows overshooting if square is impassable
                    area.lineOfSight(actor.getX(), actor.getY(), x, y, 2))
                {
                    int distance = Actions.getDistance(actor.getX(), actor.getY(), x, y);
                    int toHitModifier = distance/2 + Actions.getDeflectModifier(area, x, y);
                    // The modifier is built as for shooting, half the distance plus deflect, but
                    // the roll comes from Combat.thrownToHitCheck.
                    int toHit = Combat.thrownToHitCheck(actor, toHitModifier);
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
                    // Removal happens after the self-throw test and before the attack checks, so a
                    // refused throw has to put the item back on the floor itself.
                    if (!actor.removeItem(thrownItem))
                        return false;
                    if (target != null)
                    {
                        if (actor != target)
                        {
                            if (!actor.isEnemy(target))
                            {
                                // Throwing an item named Meat at a Beast named Dog does not make
                                // it an enemy. Both names are exact, case-sensitive matches
                                // through compareTo.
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
                            // When canAttackCheck refuses, the item is dropped where the thrower
                            // stands through checkWaterAndAddItem, so water can swallow it, and
                            // equipment effects are checked again if it had been worn.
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
                    // A miss shifts the landing tile to one of the eight neighbours, as in
                    // shootAt. A result of 12 has no extra effect on a throw.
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
                    // A creature on the tile plays the hit sound unless the item is a Potion.
                    // Otherwise, fragile items play the break sound and the rest play the miss
                    // sound.
                    if (attackedTarget != null && !(thrownItem instanceof Potion))
                        SoundDefines.playThrownHitSound(actor, new Location(x, y));
                    else if (thrownItem.isFragile())
                        SoundDefines.playThrownBreakSound(actor, new Location(x, y));
                    else
                        SoundDefines.playThrownMissSound(actor, new Location(x, y));
                    // The item itself, not a copy, goes to the animation. checkItemEffects runs
                    // afterwards only when the item had been equipped.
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
        // Convenience overload that always logs charges by non-players.
        return chargeAt(area, actor, x, y, true);
    }

    /**
     * Starts a charge at the creature on (x, y). The target must not be adjacent, and the shortest
     * path to it must have 3 or 4 locations. The move animation then gets the path points and the
     * target. The actor's position is not changed here; finishCharge is the separate step that
     * moves it and strikes. Both a started charge and one refused by canAttackCheck cost one
     * energy and return true.
     */
    public static boolean chargeAt(Area area, Creature actor, int x, int y, boolean verbose)
    {
        if (area != null && actor != null)
        {
            Creature target = area.getCreature(x, y);
            if (target != null)
            {
                int deltaX = target.getX() - actor.getX();
                int deltaY = target.getY() - actor.getY();
                // Adjacency uses the larger axis gap, so diagonal neighbours are adjacent too and
                // cannot be charged.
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
                    // The target becomes an enemy before canAttackCheck, as in the other attack
                    // actions.
                    if (actor != target && !actor.isEnemy(target))
                        actor.addEnemy(target);
                    if (!canAttackCheck(actor, target))
                    {
                        // A refused charge clears the move animation with all-zero data, costs one
                        // energy and reveals the actor.
                        Singletons.getMoveAnimation().setData(null, null, 0, 0, 0, 0, 0, 0);
                        actor.adjustEnergy(-1);
                        revealHiddenCreature(actor);
                        return true;
                    }
                    Vector path = area.getShortestPath(actor.getX(), actor.getY(), x, y);
                    // A path of 4 locations gives the animation its first three points. A path of
                    // 3 repeats its second point as the third, so the animation always receives
                    // three points. Any other length, including a null path, refuses the charge
                    // with no energy spent.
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

    /**
     * Completes a charge by placing the actor at (x, y) and striking the target with attack type
     * 64 using the main-hand weapon. A one-handed main weapon is followed by an off-hand weapon
     * strike while the target lives. Without a main-hand Weapon the single strike uses a null
     * weapon. No energy is spent in this method.
     */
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

    /**
     * Adds the creature's spell hit modifier to its charisma modifier for spells that
     * Spells.usesCharismaModifier flags, or to its stamina modifier otherwise. The sum is then
     * capped at the equipment's max cast modifier. When any of the ten lowest bits of the spell ID
     * is set, that cap is raised to at least 2. Example: charisma 3 plus spell hit 1 gives 4; with
     * a cap of 0 on such a spell the cap becomes 2 and 2 is returned. Negative sums are returned
     * as they are.
     */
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
        // Convenience overload that logs casts by non-players.
        return castSpellAt(area, actor, x, y, spellToCast, true);
    }

    /**
     * Casts a targeted spell at (x, y) for any creature. The spell must be castable on map tiles
     * or on any target; otherwise only a debugger line is written and false returned. After the
     * shadow and line-of-sight tests it rolls Magic.spellToHitCheck, halves effect 57, provokes
     * the target only when the spell is hostile to it, and loads the cast animation with the
     * spell, the final coordinates, the result and the clamped modifier.
     */
    public static boolean castSpellAt(Area area, Creature actor, int x, int y,	int spellToCast, boolean verbose)
    {
        if (area != null && actor != null && spellToCast > 0)
        {
            int shadowTile = area.getShadowTile(x, y);
            // As with shooting and throwing, only the player is barred from shadowed tiles; other
            // casters may target them.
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
                        // The raw modifier, which may be negative, goes into the to-hit roll. Only
                        // afterwards is it clamped to 0 for the animation.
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
                                // A beneficial spell cast on a neutral creature does not make it
                                // an enemy; Spells.isHostileAgainst decides.
                                if (!actor.isEnemy(target) && Spells.isHostileAgainst(spellToCast, target))
                                    actor.addEnemy(target);
                            }
                            if (!canAttackCheck(actor, target))
                            {
                                // A refused cast clears the cast animation with a result value of
                                // 4 and still returns true. No energy is spent anywhere in this
                                // method.
                                Singletons.getCastAnimation().setData(null, 0, 0, 0, 4, 0);
                                revealHiddenCreature(actor);
                                return true;
                            }
                            targetName = target.getPrefixedName(false);
                        }
                        if (Dice.isFailure(toHit))
                        {
                            // A to-hit of 12 runs Magic.handleMiscast and ends the cast with a
                            // cleared animation, still returning true. Any other failure only
                            // scatters the spell to one of the eight neighbouring tiles.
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
                            // Casts by non-players name the spell only when the player knows it;
                            // otherwise the log just says a spell was cast.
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
                    // Debugger level 3 message only; the caller gets false and the player sees
                    // nothing.
                    Debugger.println("Actions.castSpellAt is trying to handle "+spellName+
                                     " even when it shouldn't!", 3);
                }
            }
        }
        return false;
    }

    // ************************************************************************
    // *** SPECIAL ACTIONS ****************************************************
    // ************************************************************************


    /**
     * Cast a self-targeting spell.
     */
    public static boolean selfCast(final Area area, final Creature caster,
            final int spellId) {
        return selfCast(area, caster, spellId, true);
    }

    /**
     * Cast a self-targeting spell.
     *
     * @param area  the area the spell is being cast in
     * @param caster  the creature casting the spell
     * @param spellId  the spell being cast
     * @param mention  show a message stating a spell was cast
     * @return  true if a spell was successfully cast
     */
    public static boolean selfCast(final Area area, final Creature caster,
            final int spellId, final boolean mention) {
        // must be true:
        if (area == null || caster == null || spellId <= 0) {
            return false;
        }

        final String spellName = Spells.getLowerCaseName(spellId);
        // The to-hit roll is made before the castability test, with the raw modifier. The modifier
        // is then clamped to 0 before it is handed to Magic.
        int miscastRatio =
            Actions.getSpellHitModifier(caster, spellId);
        final int hitResult =
            Magic.spellToHitCheck(caster, miscastRatio, 0, spellId);
        if (miscastRatio < 0) {
            miscastRatio = 0;
        }

        // check if we can cast the spell:
        if (!Spells.canBeCastOnMapTilesOnly(spellId) &&
                !Spells.canBeCastOnAnyTarget(spellId)) {
            if (caster == Singletons.player) {
                Singletons.combatLog.println(
                    "You can't cast " + spellName + " on yourself.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // 12 is the miscast result of the to-hit check
        if (hitResult == 12) {
            // Unlike castSpellAt, a miscast here returns false. Any other failed result is not
            // rejected: hitResult goes on to Magic.handleSpellHit, which decides what it means.
            Magic.handleMiscast(caster);
            revealHiddenCreature(caster);
            return false;
        }

        // cast the spell:
        if (caster == Singletons.player) {
            Singletons.combatLog.println(
                "You cast " + spellName + " on yourself.");
        } else if (mention) {
            final String pronoun
                = Singletons.getPronounString(4, false,
                    caster);
            // if we don't know what spell he cast
            if (!Singletons.player.isSpellKnown(spellId)) {
                Singletons.combatLog.println(
                    caster.getName() + " casts a spell on " + pronoun + ".");
            } else {
                Singletons.combatLog.println(
                    caster.getName() + " casts " + spellName
                    + " on " + pronoun + ".");
            }
        }
        // The caster's own tile is the target. The last argument is always true for a self cast,
        // and the hit result and clamped modifier are passed unchanged.
        Magic.handleSpellHit(area, caster, spellId, hitResult, miscastRatio,
            caster.getX(), caster.getY(), true);
        revealHiddenCreature(caster);
        return true;
    }


    /**
     * Cast a spell on an item.
     */
    public static boolean selfCastOnItem(final Creature caster, final Item item,
            final int spellId) {
        // must be true:
        if (caster == null || item == null || spellId <= 0) {
            return false;
        }

        // Only spells castable on any target may be cast on an item; spells limited to map tiles
        // are refused, unlike in selfCast. There is no mention flag, so casts by non-players are
        // always logged.
        final String spellName = Spells.getLowerCaseName(spellId);
        int miscastRatio =
            Actions.getSpellHitModifier(caster, spellId);
        final int hitResult =
            Magic.spellToHitCheck(caster, miscastRatio, 0, spellId);
        if (miscastRatio < 0) {
            miscastRatio = 0;
        }

        // check if we can cast the spell:
        if (!Spells.canBeCastOnAnyTarget(spellId)) {
            if (caster == Singletons.player) {
                Singletons.combatLog.println(
                    "You can't cast " + spellName + " on " +
                    item.getPrefixedName(false) + ".");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // 12 is the miscast result of the to-hit check
        if (hitResult == 12) {
            Magic.handleMiscast(caster);
            revealHiddenCreature(caster);
            return false;
        }

        // cast the spell:
        if (caster == Singletons.player) {
            Singletons.combatLog.println(
                "You cast " + spellName + " on " + item.getPrefixedName(false)
                + ".");
        } else {
            // if we don't know what spell he cast
            if (!Singletons.player.isSpellKnown(spellId)) {
                Singletons.combatLog.println(
                    caster.getName() + " casts a spell on "
                    + item.getPrefixedName(false) + ".");
            } else {
                Singletons.combatLog.println(caster.getName()
                    + " casts " + spellName + " on "
                    + item.getPrefixedName(false) + ".");
            }
        }
        // Magic.handleSpellHitOnItem applies the result to the item; the caster's position plays
        // no part.
        Magic.handleSpellHitOnItem(caster, item, spellId, hitResult, miscastRatio);
        revealHiddenCreature(caster);
        return true;
    }


    /**
     * Cast a self-targeting scroll.
     */
    public static boolean selfCastScroll(final Area area, final Creature caster,
            final Scroll scroll) {
        // must be true:
        if (area == null || caster == null || scroll == null) {
            return false;
        }

        // A scroll may be cast on oneself when it is map-tile-only, must be self cast
        // automatically, or is castable on any target.
        final int scrollEffect = scroll.getEffect();

        // check if we can cast the scroll:
        if (!Scrolls.canBeCastOnMapTilesOnly(scrollEffect) &&
                !Scrolls.mustBeAutoSelfCast(scrollEffect) &&
                !Scrolls.canBeCastOnAnyTarget(scrollEffect)) {
            if (caster == Singletons.player) {
                Singletons.combatLog.println("You can't cast "
                    + scroll.getName().toLowerCase()
                    + " on yourself.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // cast the scroll:
        if (caster == Singletons.player) {
            // automatically self cast some spells
            if (Scrolls.mustBeAutoSelfCast(scrollEffect)) {
                // Scrolls that must be self cast log that a spell is starting instead of naming
                // yourself as the target.
                Singletons.combatLog.println(
                    "You start to cast a spell from " +
                    scroll.getPrefixedName(false) + ".");
            } else {
                Singletons.combatLog.println(
                    "You cast " + scroll.getTheName(false) + " on yourself.");
            }
        } else {
            final String pronoun
                = Singletons.getPronounString(4, false,
                    caster);
            Singletons.combatLog.println(caster.getName()
                + " casts " + scroll.getPrefixedName(false) + " on "
                + pronoun + ".");
        }
        // The effect is applied through Magic.handleScrollHit on the caster's tile before the
        // scroll leaves the item array. Every successful self cast uses the scroll up, and casts
        // by non-players are always logged.
        Magic.handleScrollHit(area, caster, scroll, caster.getX(), caster.getY());

        caster.getItemArray().removeItem(scroll);

        revealHiddenCreature(caster);
        return true;
    }


    /**
     * Cast a scroll at someone.
     */
    public static boolean castScrollAt(final Area area, final Creature caster,
            final Scroll scroll, final int x, final int y) {
        // Convenience overload that logs casts by non-players.
        return castScrollAt(area, caster, scroll, x, y, true);
    }

    /**
     * Cast a scroll at someone.
     */
    public static boolean castScrollAt(final Area area, final Creature caster,
            final Scroll scroll, final int x, final int y,
            final boolean mention) {
        // must be true:
        if (area == null || caster == null || scroll == null) {
            return false;
        }
        // can't cast spells at targets we can't see
        if (area.getShadowTile(x, y) == 1
                && caster == Singletons.player) {
            if (caster == Singletons.player) {
                Singletons.combatLog.println("You can't cast where you can't see.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // Only the scroll's effect ID is used for the castability and hostility rules below.
        final int scrollEffect = scroll.getEffect();

        // check if we can cast the scroll:
        if (!(Scrolls.canBeCastOnMapTilesOnly(scrollEffect)
                || Scrolls.canBeCastOnAnyTarget(scrollEffect))) {
            // A scroll that is neither map-tile nor any-target castable is rejected here with only
            // a debugger line at level 3; the player sees no message.
            Debugger.println("Actions.castScrollAt is " +
                "trying to handle " +
                scroll.getPrefixedName(false) + " even when it shouldn't!",
                3);
            return false;
        }
        // check if we can see the target
        if (!area.lineOfSight(caster.getX(), caster.getY(), x, y,
                    1)
                && !area.lineOfSight(x, y, caster.getX(), caster.getY(),
                    1)
                // the target isn't passable (i.e. a door), use close LoS
                && !(!area.isPassable(x, y) &&
                    area.lineOfSight(caster.getX(), caster.getY(), x, y,
                        2))) {
            // The condition above is the negation of the sight test in shootAt and throwAt: both
            // directions of mode-1 sight fail, and the exception for an impassable target with
            // mode-2 sight does not apply either.
            if (caster == Singletons.player) {
                Singletons.combatLog.println(
                "You can't cast " + scroll.getTheName(false) + " there.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // cast the scroll:
        // halve the duration of effect 57
        final Effect halvedEffect =
            caster.getEffects().findEffect(57);
        if (halvedEffect != null && halvedEffect.getDuration() > 1) {
            halvedEffect.setDuration(halvedEffect.getDuration() / 2);
        }
        final Creature defender = area.getCreature(x,y);
        // The target text starts as the tile's onHit text and becomes the creature's name when a
        // creature stands there.
        String targetMsg = area.onHit(x, y);
        // the scroll was cast at a creature
        if (defender != null) {
            // wasn't aiming at self, provoke the defender:
            if (caster != defender && !caster.isEnemy(defender)
                    && Scrolls.isHostileAgainst(scrollEffect, defender)) {
                caster.addEnemy(defender);
            }
            // Provoking happens before canAttackCheck, and only when Scrolls.isHostileAgainst says
            // the effect is hostile toward the defender. A refused cast returns before the removal
            // below, so the scroll is kept.
            if (!canAttackCheck(caster, defender)) {
                Singletons.getCastAnimation()
                    .setData(null, 0, 0, 0, 4, 0);
                revealHiddenCreature(caster);
                return true;
            }
            targetMsg = defender.getPrefixedName(false);
        }

        // set the cast animation object
        Singletons.getCastAnimation().setData(
            caster, scroll, x, y, 1);

        // Unlike castSpellAt there is no to-hit roll or deviation; the animation gets the scroll,
        // the tile and a fixed last argument of 1. A cursed scroll writes no player message here.
        if (caster == Singletons.player) {
            if (!scroll.isCursed()) {
                Singletons.combatLog.println(
                    "You cast " + scroll.getTheName(false) + " at "
                    + targetMsg + ".");
            }
        } else if (mention) {
            Singletons.combatLog.println(caster.getName()
                + " casts " + scroll.getPrefixedName(false) +
                " at " + targetMsg + ".");
        }

        // The scroll leaves the item array on every cast that got past canAttackCheck.
        caster.getItemArray().removeItem(scroll);

        revealHiddenCreature(caster);
        return true;
    }


    /**
     * Cast an amulet that targets only himself.
     */
    public static boolean selfCastAmulet(final Area area, final Creature caster,
            final Amulet amulet) {
        // must be true:
        if (area == null || caster == null || amulet == null) {
            return false;
        }

        // The amulet's effect ID selects both the spell name and the castability rules. The amulet
        // itself is never removed by casting.
        final int amuletEffect = amulet.getEffect();
        final String amuletName = Amulets.getLowerCaseSpellName(amuletEffect);

        // check if we can cast the spell:
        if (!Amulets.canBeCastOnMapTilesOnly(amuletEffect) &&
                !Amulets.mustBeAutoSelfCast(amuletEffect) &&
                !Amulets.canBeCastOnAnyTarget(amuletEffect)) {
            if (caster == Singletons.player) {
                Singletons.combatLog.println("You can't cast "
                    + amuletName + " on yourself.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // cast the spell:
        if (caster == Singletons.player) {
            Singletons.combatLog.println(
                "You cast " + amuletName + " on yourself.");
        } else {
            final String pronoun
                = Singletons.getPronounString(4, false,
                    caster);
            // if we don't know what spell he cast
            if (!Singletons.player.isAmuletKnown(amuletEffect)) {
                Singletons.combatLog.println(
                    caster.getName() + " casts a spell on " + pronoun + ".");
            } else {
                Singletons.combatLog.println(
                    caster.getName() + " casts " + amuletName
                    + " on " + pronoun + ".");
            }
        }
        // Magic.handleAmuletHit applies the effect on the caster's tile. Casts by non-players name
        // the spell only when the player knows the amulet through isAmuletKnown.
        Magic.handleAmuletHit(area, caster, amulet, caster.getX(), caster.getY());

        revealHiddenCreature(caster);
        return true;
    }


    /**
     * Cast an amulet at a target location.
     */
    public static boolean castAmuletAt(final Area area, final Creature caster,
            final Amulet amulet, final int x, final int y) {
        return castAmuletAt(area, caster, amulet, x, y, true);
    }

    /**
     * Cast an amulet at a target location.
     */
    public static boolean castAmuletAt(final Area area, final Creature caster,
            final Amulet amulet, final int x, final int y, final boolean mention) {
        // must be true:
        if (area == null || caster == null || amulet == null) {
            return false;
        }
        // can't cast spells at targets we can't see
        if (area.getShadowTile(x, y) == 1
                && caster == Singletons.player) {
            if (caster == Singletons.player) {
                Singletons.combatLog.println("You can't cast where you can't see.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // Same order of checks as castScrollAt: shadow, castability, then line of sight, before
        // effect 57 is halved and the target is provoked.
        final int amuletEffect = amulet.getEffect();
        final String amuletName = Amulets.getLowerCaseSpellName(amuletEffect);

        // check if we can cast the spell:
        if (!(Amulets.canBeCastOnMapTilesOnly(amuletEffect) ||
                Amulets.canBeCastOnAnyTarget(amuletEffect))) {
            Debugger.println(
                "Actions.castAmuletAt is trying to handle " +
                amulet.getPrefixedName(false) + " even when it shouldn't!",
                3);
            return false;
        }
        // check if we can see the target
        if (!area.lineOfSight(caster.getX(), caster.getY(), x, y,
                    1)
                && !area.lineOfSight(x, y, caster.getX(), caster.getY(),
                    1)
                // the target isn't passable (i.e. a door), use close LoS
                && !(!area.isPassable(x, y) &&
                    area.lineOfSight(caster.getX(), caster.getY(), x, y,
                        2))) {
            if (caster == Singletons.player) {
                Singletons.combatLog.println("You can't cast " + amuletName + " there.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // cast the spell:
        // halve the duration of effect 57
        final Effect halvedEffect =
            caster.getEffects().findEffect(57);
        if (halvedEffect != null && halvedEffect.getDuration() > 1) {
            halvedEffect.setDuration(halvedEffect.getDuration() / 2);
        }
        // Unlike castScrollAt, the amulet stays with the caster, and the player's message is
        // written whether or not the amulet is cursed.
        final Creature defender = area.getCreature(x,y);
        String targetMsg = area.onHit(x, y);
        // the amulet was cast at a creature
        if (defender != null) {
            // wasn't aiming at self, provoke the defender:
            if (caster != defender && !caster.isEnemy(defender)
                    && Amulets.isHostileAgainst(amuletEffect, defender)) {
                caster.addEnemy(defender);
            }
            if (!canAttackCheck(caster, defender)) {
                Singletons.getCastAnimation()
                    .setData(null, 0, 0, 0, 4, 0);
                revealHiddenCreature(caster);
                return true;
            }
            targetMsg = defender.getPrefixedName(false);
        }

        // set the cast animation object
        Singletons.getCastAnimation()
            .setData(caster, amulet, x, y, 1);

        if (caster == Singletons.player) {
            Singletons.combatLog.println(
                "You cast " + amuletName + " at " + targetMsg + ".");
        } else if (mention) {
            // if we don't know what spell he cast
            if (!Singletons.player.isAmuletKnown(amuletEffect)) {
                Singletons.combatLog.println(
                    caster.getName() + " casts a spell at " + targetMsg + ".");
            } else {
                Singletons.combatLog.println(
                    caster.getName() + " casts " + amuletName + " at "
                    + targetMsg + ".");
            }
        }

        revealHiddenCreature(caster);
        return true;
    }


    /**
     * Zap a wand at someone.
     */
    public static boolean zapWandAt(final Area area, final Creature caster,
            final Wand wand, final int x, final int y)
    {
        return zapWandAt(area, caster, wand, x, y, true);
    }

    /**
     * Zap a wand at someone.
     */
    public static boolean zapWandAt(final Area area, final Creature caster,
            final Wand wand, final int x, final int y, final boolean mention)
   {
        // must be true:
        if (area == null || caster == null || wand == null) {
            return false;
        }
        // A wand with no charges fails silently with false, before any curse handling or message.
        if (wand.getCharges() <= 0) {
            return false;
        }

        // handle cursed wands
        int targetX = x;
        int targetY = y;
        // A cursed wand turns on its user: the target becomes the caster's own tile. The player
        // sees the longer message only the first time, because setInspected(true) switches later
        // zaps of that wand to the short one. Non-player casters are redirected silently.
        if (wand.isCursed()) {
            if (caster == Singletons.player) {
                if (wand.isInspected()) {
                    Singletons.combatLog.println(
                        wand.getTheName(true) +
                            " decides to zap you instead.");
                } else {
                    Singletons.combatLog.println(
                        wand.getTheName(true) +
                            " is cursed and it decides to zap you instead.");
                }
                wand.setInspected(true);
            }
            targetX = caster.getX();
            targetY = caster.getY();
        }
        // can't cast spells at targets we can't see
        if (area.getShadowTile(targetX, targetY) == 1
                && caster == Singletons.player) {
            // The shadow and sight tests below use the possibly redirected coordinates, not the
            // ones passed in.
            if (caster == Singletons.player) {
                Singletons.combatLog.println("You can't zap where you can't see.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        final int wandEffect = wand.getEffect();

        // check if we can cast the wand:
        if (!(Wands.canBeCastOnMapTilesOnly(wandEffect) ||
                Wands.canBeCastOnAnyTarget(wandEffect))) {
            Debugger.println(
                "Actions.zapWandAt is trying to handle " +
                wand.getPrefixedName(false) + " even when it shouldn't!",
                3);
            return false;
        }
        // check if we can see the target
        if (!area.lineOfSight(caster.getX(), caster.getY(), targetX, targetY,
                    1)
                && !area.lineOfSight(targetX, targetY, caster.getX(), caster.getY(),
                    1)
                // the target isn't passable (i.e. a door), use close LoS
                && !(!area.isPassable(targetX, targetY) &&
                    area.lineOfSight(caster.getX(), caster.getY(), targetX, targetY,
                        2))) {
            if (caster == Singletons.player) {
                Singletons.combatLog.println(
                "You can't zap " + wand.getTheName(false) + " there.");
                SoundDefines.playCantUseSound();
            }
            return false;
        }

        // cast the wand:
        // halve the duration of effect 57
        final Effect halvedEffect =
            caster.getEffects().findEffect(57);
        if (halvedEffect != null && halvedEffect.getDuration() > 1) {
            halvedEffect.setDuration(halvedEffect.getDuration() / 2);
        }
        // After a curse redirect the defender is the caster itself. That skips the provoke step,
        // but canAttackCheck is still called with the same creature on both sides.
        final Creature defender = area.getCreature(targetX,targetY);
        String targetMsg = area.onHit(targetX, targetY);
        // the wand was zapped at a creature
        if (defender != null) {
            // wasn't aiming at self, provoke the defender:
            if (caster != defender && !caster.isEnemy(defender)
                    && Wands.isHostileAgainst(wandEffect, defender)) {
                caster.addEnemy(defender);
            }
            if (!canAttackCheck(caster, defender)) {
                Singletons.getCastAnimation()
                    .setData(null, 0, 0, 0, 4, 0);
                revealHiddenCreature(caster);
                return true;
            }
            targetMsg = defender.getPrefixedName(false);
        }

        // set the cast animation object
        Singletons.getCastAnimation()
            .setData(caster, wand, targetX, targetY, 1);

        // A cursed wand writes no zap line for the player; the curse message above already
        // reported the zap.
        if (caster == Singletons.player) {
            if (!wand.isCursed()) {
                Singletons.combatLog.println(
                    "You zap " + wand.getTheName(false) + " at "
                    + targetMsg + ".");
            }
        } else if (mention) {
            Singletons.combatLog.println(
                 caster.getName() + " zaps " +
                 wand.getPrefixedName(false) +
                 " at " + targetMsg + ".");
        }

        revealHiddenCreature(caster);
        return true;
    }


    /**
     * Determines whether a hidden tile can be found by searching.
     * @param creature  the searcher
     * @param tile  the tile to be found
     * @return  true if he can find this, false if not
     */
    public static boolean canBeFound(final Creature creature, final Tile tile) {
        // Non-hidable tiles can never be found. Among traps, a searcher knowing talent 8388608
        // cannot find subtype 0, and cannot find subtype 5 either when it is the player with
        // heritage 4096. Every other hidable tile can be found. These are the same traps
        // trapMasterCanLoot lets such a creature handle, so handleTileEntry skips their snare
        // effects for it and search never rolls for them.
        if (tile == null || !tile.isHidable()) {
            return false;
        }

        if (tile instanceof Trap) {
            final Trap trap = (Trap)tile;
            // special rules for creatures knowing talent 8388608:
            if (creature.isTalentKnown(8388608)) {
                if (creature == Singletons.player
                        && Singletons.keyConfig.getHeritage(4096)
                        && trap.getSubType() == 5) {
                    return false;
                }
                if (trap.getSubType() == 0) {
                    return false;
                }
            }
        }
        return true;
    }


    /* common code throughout search type functions*/
    public static boolean search(final Area area, final Creature caster,
            final boolean autoSearch) {
        // these must be true:
        if (area == null || caster == null) {
            return false;
        }

        // only play sound if manually searching:
        if (!autoSearch) {
            // Automatic searches, run by handleFreeActions after moves and rests, make no sound
            // and leave the searcher hidden.
            SoundDefines.playSearchSound(caster);
        }

        // a manual search gives away a hidden searcher:
        if (!autoSearch) {
            revealHiddenCreature(caster);
        }

        // search surrounding area for hidden stuff
        final int casterX = caster.getX();
        final int casterY = caster.getY();
        final int radius = caster.getSearchRadius();
        // Scans a square of side 2r+1 centred on the caster, r being getSearchRadius, row by row
        // from the top left; radius 1 covers 9 cells. In each cell a hidden creature is tried
        // before a hidden tile. Every candidate gets its own search check against 10, and the
        // first success ends the search with true, so one call reveals at most one thing.
        for (int y = casterY - radius; y <= casterY + radius; ++y) {
            for (int x = casterX - radius; x <= casterX + radius; ++x) {
                // hidden creatures first,
                final Creature defender = area.getCreature(x, y);
                // The caster's own cell is scanned too, but the caster never counts as a defender.
                if (defender != null && defender.isHidden()
                        // ignore myself
                        && defender != caster) {
                    // check if caster notices defender
                    if (Dice.isSuccess(Dice.searchCheck(caster, 10))) {
                        // yes, defender noticed!
                        defender.setHidden(false);
                        defender.redrawImage();
                        // The player gets a message when finding something or being found; finds
                        // between other creatures are silent. Experience 10 follows only for
                        // manual searches by a hostile caster against a creature that is not its
                        // friend.
                        if (caster == Singletons.player) {
                            Singletons.combatLog.println(
                                "You notice something skulking in the shadows.");
                        } else if (defender == Singletons.player) {
                            Singletons.combatLog.println(
                                caster.getName() +
                                " notices you skulking in the shadows.");
                        }
                        // not automatic and hostile
                        if (!autoSearch &&
                                !caster.isFriend(defender) &&
                                caster.isHostile()) {
                            // get experience
                            caster.gainExperience(10);
                        }
                        SoundDefines.playIdentifySound(caster);
                        return true;
                    }
                }
                // hidden tiles next,
                final Tile tile = area.getTile(x, y);
                if (tile != null && tile.isHidden()) {
                    // canBeFound is tested before the roll, so a tile the caster's talent makes
                    // unfindable is never rolled for and cannot end the search.
                    if (canBeFound(caster, tile)) {
                        // check if caster finds tile
                        if (Dice.isSuccess(Dice.searchCheck(caster, 10))) {
                            // yes, creature found some stuff
                            tile.setHidden(false);
                            if (caster == Singletons.player) {
                                if (autoSearch) {
                                    Singletons.combatLog.println(
                                        "You notice something and find " +
                                        tile.getPrefixedName(false) +
                                        " nearby.");
                                } else {
                                    Singletons.combatLog.println(
                                        "You search your surroundings and find " +
                                        tile.getPrefixedName(false) + ".");
                                    // A manual find of a Trap of subtype 5 by the player
                                    // increments player statistic 2. Automatic finds and finds by
                                    // other creatures do not.
                                    if (tile instanceof Trap) {
                                        if (((Trap)tile).getSubType() == 5) {
                                            Singletons.player.incStatistic(
                                                2);
                                        }
                                    }
                                }
                            }
                            // manual search only
                            if (!autoSearch) {
                                // get experience
                                caster.gainExperience(10);
                            }
                            SoundDefines.playIdentifySound(caster);
                            return true;
                        }
                    }
                }
            }
        }

        // if we didn't find anything, print a message only if it's
        // manual searching -- auto searching should be invisible!
        if (!autoSearch && caster == Singletons.player) {
            // Only a manual search by the player reports finding nothing; automatic searches stay
            // silent so every step does not add a line.
            Singletons.combatLog.println("You search your surroundings.");
        }
        return false;
    }

    /**
     * Set just before move recurses after a successful push, and cleared once the passable-tile
     * branch completes that follow-up step. While set, the step writes no entry message and cannot
     * regain energy. Static, so it is shared by every caller.
     */
    private static boolean finishPush = false;
    /**
     * Remembers that the player was just warned about stepping onto a visible trap or trigger. The
     * player's next step onto a free passable tile clears it instead of checking again, so
     * repeating a refused step goes ahead. Static and not tied to any tile or direction.
     */
    private static boolean trapWarningShown = false;

    public static boolean move(final Area area, final Creature creature,
            final int x, final int y, final int mode) {
        // Delegates with adjust set to true, so confusion can randomise the step.
        return move(area, creature, x, y, mode, true);
    }

  /**
   * Moves creature by the offset (x, y) and handles whatever is there: a snare holding it,
   * sneaking when extra is 2048, a friend to swap with, a creature to attack, a trap to confirm,
   * plain floor, or an impassable tile to kick, break or push. extra is also the attack type
   * handed to attackAt. Returns true when the turn was used, including a failed snare escape, a
   * kick or a failed break, and false for refusals such as a trap warning, a blocked swap or
   * bumping into a hidden creature.
   */
  public static boolean move(Area area, Creature creature, int x, int y, int extra,
      boolean adjust) {
    // x and y are offsets, not target coordinates, so (0, 0) is not a move and is rejected.
    if (area == null || creature == null || (x == 0 && y == 0)) {
      return false;
    }
    // A confused creature throws away the requested offset and picks one of the eight neighbours
    // at random, rolling (0, 0) again, unless adjust is false.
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
      // breaksFreeFromSnare returns true when the creature stays put. That still counts as a used
      // turn, so move returns true without moving.
      if (breaksFreeFromSnare(area, creature, (Snareable) area.getTile(xoff, yoff))) {
        return true;
      }
    }
    // Check for sneaking
    if (extra == 2048) {
      // Sneaking is refused, and extra reset to 0 so the step becomes an ordinary move, when the
      // creature is visible and any enemy has line of sight to it in either direction. A creature
      // already hidden or invisible skips that test.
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
        // A sneak attempt nobody watches costs one energy before the roll, whether it succeeds or
        // not.
        creature.adjustEnergy(-1);
        // Get the noise level
        Vector objects = area.getCreaturesWithin(xoff, yoff, 3);
        // Noise is the weight modifier plus the number of creatures getCreaturesWithin returns
        // within 3 tiles of the starting position. With weight 1 and 2 creatures returned, the
        // agility check is against 10.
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
          // A failed sneak reveals a hidden creature and turns the rest of the step into a normal
          // move by resetting extra. Another creature becoming visible is only reported when the
          // player stands on the tile it is stepping toward.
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
      // Whatever the outcome, a sneaking step writes no tile-entry message.
      noMessage = true;
    } else if (creature.isHidden()) {
      // Any step that is not a sneak ends hiding and suppresses the entry message for this step.
      if (creature == Singletons.player) {
        Singletons.combatLog.println("You are no longer hidden.");
      } else if (area.getCreature(nxoff, nyoff) == Singletons.player) {
        Singletons.combatLog.println(creature.getName() + " is no longer hidden.");
      }
      creature.setHidden(false);
      creature.redrawImage();
      noMessage = true;
    }
    // Passable destination: a creature there is swapped with, refused or attacked; otherwise the
    // creature walks in.
    if (area.isPassable(nxoff, nyoff)) {
      // Check for creatures
      Creature enemy = area.getCreature(nxoff, nyoff);
      // The peaceful handling applies only when the walker is not blind, confused, charmed,
      // envious, frenzied or lustful, and the occupant is neither hostile toward it nor counts it
      // as an enemy. In any of those states a step into a creature becomes an attack.
      if (enemy != null) {
        // Peaceful creatures are not attacked by walking into them
        if (!creature.isBlinded() && !creature.isConfused() && !creature.isCharmed()
            && !creature.isEnvious() && !creature.isFrenzied() && !creature.isLustful()
            && !enemy.isHostileTowards(creature) && !enemy.isEnemy(creature)) {
          // Among peaceful occupants, friends come first. Only the player swaps places, and only
          // with energy left; a non-player's step into a friend is simply refused.
          if (creature.isFriend(enemy)) {
            // Friends or pets blocking the way
            if (creature == Singletons.player) {
              // Swapping places costs energy
              if (creature.getEnergy() > 0) {
                // Record the player's dog being swapped off a trap of subtype 3 or 4
                if (Creature.isPlayerDog(enemy) && !Singletons.keyConfig.getHeirloom(4096)) {
                  // Heirloom 4096 unlocks when the swap moves the player's dog off a Trap of
                  // subtype 3 or 4.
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
                // The friend takes the player's old tile and the player takes the friend's.
                // handleTileEntry then runs for both tiles, the friend's first, followed by free
                // searches for the player.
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
          // Known creatures, and Humans with dialogue, block a peaceful step instead of being
          // attacked, and the player is told to talk to them first.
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
        // Walking into a hidden creature only reveals it and returns false, so it is never
        // attacked by the step that exposes it.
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
        // Any other occupant is attacked with extra as the attack type: 0 for a plain step, 2048
        // after a successful sneak.
        return attackAt(area, creature, nxoff, nyoff, extra);
      }
      if (creature == Singletons.player) {
        // Check for blocking traps/triggers
        if (!trapWarningShown) {
          // The first attempt to step onto a visible trap or trigger is refused and the flag is
          // set; the next step clears the flag and goes ahead. With talent 8388608, traps of
          // subtype 0, and of subtype 5 under heritage 4096, never warn.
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
        // Walking regains one energy on a successful check against 10, but only below maximum, for
        // plain steps with extra 0 that are not the follow-up of a push. Gaining energy suppresses
        // the tile message for this step.
        creature.adjustEnergy(+1);
        if (creature == Singletons.player) {
          Singletons.combatLog.println("You feel a bit more energetic.");
        }
        noMessage = true;
      }
      // Charging also sets the no-message condition
      if (extra == 4) {
        // An extra value of 4 also suppresses the entry message.
        noMessage = true;
      }
      // Resetting the no-message condition for pushing and displaying messages for the player
      finishPush = false;
      if (creature == Singletons.player) {
        // Show messages - after a snare only if the tile holds something
        if (!wasSnared || area.getTile(nxoff, nyoff) != null || area
            .getTopItem(nxoff, nyoff) != null) {
          // After escaping a snare, the entry message is only considered when the new tile holds a
          // tile object or an item. The onEntry text is printed when messages are allowed or when
          // it is non-null.
          String temp = area.onEntry(nxoff, nyoff);
          if (!noMessage || temp != null) {
            Singletons.combatLog.println(temp);
          }
        }
      }
      // Handle possible activation of the tile
      handleTileEntry(area, creature, nxoff, nyoff);
      // handleTileEntry runs before handleFreeActions, so the tile reacts to the creature before
      // the free searches.
      handleFreeActions(area, creature);
    } else {
      tile = area.getTile(nxoff, nyoff);
      // Impassable destination. A null tile, a blind or confused creature, or a tile that is
      // neither Breakable nor Moveable ends in a kick or bump message for the player and in true,
      // using the turn. Other creatures get the same result with no message.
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
            // Breaking costs one energy per attempt and is a strength check against the tile's
            // break difficulty.
            SoundDefines.playMoveSound(creature);
            creature.adjustEnergy(-1);
            Breakable breaker = (Breakable) tile;
            int result = Dice.strengthCheck(creature, breaker.getBreakDifficulty());
            // A critical failure, or a Spawnable tile that always spawns, goes to the harmful
            // branch below. A Spawnable with spawnAlways therefore can never be broken this way.
            if (!Dice.isCriticalFailure(result) && (!(tile instanceof Spawnable)
                || !((Spawnable) tile).spawnAlways())) {
              if (!Dice.isFailure(result)) {
                // Check for a locked breakable
                if (tile.isLockable() && tile.isLocked()) {
                  // A locked breakable gives its break experience when smashed open.
                  creature.gainExperience(tile.getBreakExperience());
                }
                Singletons.gameAnimation.showTileExplosion(nxoff, nyoff, tile.getImageIndex());
                tile.setBroken(true);
                if (creature == Singletons.player) {
                  Singletons.combatLog.println(breaker.onBreakSuccess());
                }
                // Loot browsable tiles
                if (tile instanceof Browsable) {
                  // Items in a Browsable tile are dropped on the broken tile's position, then the
                  // tile's own list is emptied so the items exist only on the floor.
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
                  // Bit 0x1000 removes the tile, with break experience if it was triggerable and
                  // not yet triggered. Bits 0x8000 and 0x40000 are checked only for tiles not yet
                  // triggered: they drop a boulder on the breaker's own position or raise the
                  // alarm, and each also removes the tile.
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
              // The harmful branch: the tile's break damage hits the creature. A Spawnable tile
              // places its spawn on the broken tile with status effect 67 for one turn, and the
              // spawn takes the breaker as an enemy.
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
          // dx and dy are where the pushed tile would land, one step further in the push
          // direction.
          int dy = tile.getY() + y;
          if (creature.getEnergy() > 0) {
            // Pushing costs one energy per attempt. A critical failure can hurt the pusher with
            // the tile's push damage; a plain failure only writes a message.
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
              // The push is blocked by an impassable tile, a creature, or an entrance going up at
              // the landing spot. The energy is spent anyway and the pusher does not move.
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
                  // A boulder rolling onto a snare that needs a climb check seals it: boulder and
                  // snare both vanish with disarm experience, along with corpses and items on that
                  // spot. If that snare also needs a swim check and its up-left neighbour is a
                  // Decal of subtype 0, the decals around it are cleared and the area's boss loses
                  // a power-up. Any other snare is broken for break experience and the boulder
                  // stays.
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
                    // A triggerable tile under the boulder fires its trigger actions unless it was
                    // already triggered, then is removed; the boulder stays.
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
                    // Sealing an entrance clears player challenge 8, and the boulder and entrance
                    // vanish together with everything on the spot. A Spawner is sealed the same
                    // way but leaves the challenge alone.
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
                // finishPush makes the recursive step into the vacated tile quiet and stops it
                // regaining energy. It recurses through the overload with adjust set to true, but
                // a confused creature never reaches the pushing branch, so the direction is kept.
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
    // Every path that falls through here used the turn: walking, kicking, failing to break or
    // push, a blocked push, or being too tired.
    return true;
  }

  /**
   * True when the creature's current tile can snare it and the snare difficulty for that creature
   * is not 2. Difficulty 2 counts as not snared, and breaksFreeFromSnare treats it as a snare that
   * costs no energy.
   */
  public static boolean isSnared(Area area, Creature creature) {
    // Check for null parameters
    if (area == null || creature == null) {
      return false;
    }
    // Return true if the creature is bogged
    Tile tile = area.getTile(creature.getX(), creature.getY());
    return canSnare(tile, creature) && ((Snareable) tile).getSnareDifficulty(creature) != 2;
  }

  /**
   * A Snareable tile snares a creature unless the creature is immune, or levitates while the tile
   * cannot snare floaters, or is ethereal while the tile cannot damage ethereals. Null arguments
   * give false.
   */
  public static boolean canSnare(Tile tile, Creature creature) {
    // Check for blocking factors
    return tile != null && tile instanceof Snareable && creature != null && !creature
        .isImmuneToSnare() && (!creature.isLevitated() || ((Snareable) tile).canSnareFloaters())
        && (!creature.isEthereal() || ((Snareable) tile).canDamageEthereals());
  }

    /*
     * See if creature breaks free of snare. Returns true if he stays on tile.
     */
    private static boolean breaksFreeFromSnare(Area area, Creature creature,
            Snareable tile) {
        // Returns true if the creature stays on its tile this turn. Without energy it stays
        // automatically, unless the difficulty is 2. Difficulty above 2 costs one energy and, for
        // climb or swim snares, adds the weight modifier: a swim snare of difficulty 4 with weight
        // 2 becomes a snare check against 6.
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
                // On a critical failure the snare damage is applied and checkSpiderWeb may summon
                // a spider. The creature stays unless the difficulty is 2, the only case where
                // even a critical failure lets it go.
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

            // A plain failure always keeps the creature in place, even at difficulty 2, where it
            // only skips the push sound.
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

        // Success, and a critical failure at difficulty 2, let move carry on with the step.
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
        // Spends the turn on one recovery step, chosen in this order: rearming a slowed main-hand
        // weapon, the tile's own rest handling on a Snareable tile, regaining energy, and only at
        // full energy regaining health. Every path except rearming ends with free searches through
        // handleFreeActions. Returns true unless an argument is null.
        if (area == null || creature == null) {
            return false;
        }

        // Rearm slowed weapon in main hand.
        Item itemEquipped = creature.getMainHandItem();
        // Rearming takes the whole action and returns before any energy or health is regained and
        // before the free searches.
        if (itemEquipped != null && itemEquipped instanceof Weapon
                && ((Weapon) itemEquipped).isSlowed()) {
            if (creature == Singletons.player) {
                Singletons.combatLog.println("You rearm "
                        + itemEquipped.getPrefixedName(false) + ".");
                SoundDefines.playRearmWeaponSound();
            } else if (verbose) {
                // Non-player rearm messages need verbose and a position within 6 tiles of the
                // player on both axes.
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
            // Event 17 follows the rearm, as it follows a shot.
            creature.processCreatureEvent(new CreatureEvent(17, creature, 0));
            return true;
        }

        // Handle resting on current tile.
        Tile tile = area.getTile(creature.getX(), creature.getY());

        // Resting on a snare tile.
        if (tile != null && tile instanceof Snareable) {
            // Resting on swim tiles clears this effect.
            Snareable snareable = (Snareable) tile;
            // Resting on a swim tile removes effect 60, with the effect's own removal text for the
            // player.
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

            // One regen check against 8 decides both the critical failure and, on swim tiles,
            // whether energy comes back.
            int success = Dice.energyRegenCheck(creature, 8);

            // For snare tiles, critical failure indicates possible damage.
            if (Dice.isCriticalFailure(success)
                    && !trapMasterCanLoot(creature, tile)) {
                // A critical failure hurts the creature with the snare damage unless
                // trapMasterCanLoot allows that tile. It may also summon a spider through
                // checkSpiderWeb.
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
                // Off swim tiles, energy returns even on a failed roll, as long as the creature is
                // below maximum and the roll was not a critical failure.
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
                // Off snares the energy check is against 7 and only energy is restored while below
                // maximum; health waits until energy is full.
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
                // 16 marks that there is nothing to heal. If healthRegenCheck itself returns 16,
                // neither the success nor the failure line is written and a flavour line follows
                // instead.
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
                    // The index is Math.random() times the array length, truncated, so it falls in
                    // 0 to 6 for the seven strings.
                    Singletons.combatLog.println(REST_STRINGS[(int) (Math.random() *
                                    Actions.REST_STRINGS.length)]);
                }
            }
        }

        // Snare and plain resting both end with the free searches, after the tile has dealt any
        // damage.
        handleFreeActions(area, creature);
        return true;
    }// rest

    /*
     * Checks if creature can loot the tile immediately.
     */
    private static boolean trapMasterCanLoot(Creature creature, Tile tile) {
        // True for a creature knowing talent 8388608 on a Trap of subtype 0, or of subtype 5 when
        // it is the player with heritage 4096. rest uses it to spare such a creature
        // critical-failure damage, and use lets it loot or trigger such a trapped tile.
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
        // Acts on the tile at offset (dx, dy) from the creature, in this priority: confusion turns
        // the action into a move, polymorph allows only eating corpses, a visible usable snare,
        // lootable or triggerable tile is used, otherwise a creature there is spoken to, items
        // there open the loot view, walls may be dug, and finally the tile is used, unlocked,
        // disarmed or opened and closed. Returns true when an action was carried out, false when
        // it passed to a dialogue or loot screen or was refused.
        if (area == null || creature == null || (dx == 0 && dy == 0)) {
            return false;
        }

        int tx = creature.getX() + dx;
        int ty = creature.getY() + dy;

        // Move if confused.
        if (creature.isConfused()) {
            // Confusion replaces using with a step toward the offset, which move may randomise
            // again.
            return move(area, creature, dx, dy, 0);
        }
        // Can't use tiles while polymorphed (except dead creatures).
        else if (creature.isPolymorphed()) {
            // Allow dead creatures.
            if (creature == Singletons.player) {
                // A polymorphed player can only eat a corpse on the tile: the corpse is removed,
                // blood is placed, and hunger and thirst are set to level 4. Any other polymorphed
                // use is refused.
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
                        // Eating one particular named creature adds curse effects 14 through 23
                        // for 180 turns, the first with power 1.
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

        // useTile marks tiles a creature can also walk onto. For them, using takes priority over
        // talking to or looting from whatever shares the tile.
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
        // Invisible creatures are ignored, so the tile behind them is handled instead.
        if (!useTile && c != null && !c.isInvisible()) {
            if (creature == Singletons.player && c.getDialogue() != null &&
                    !c.isEnemy(creature) &&
                    !c.isHostileTowards(creature)) {
                // The creature's target is cleared when its dialogue opens.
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
                // The loot view only opens for the player; either way false is returned and no
                // turn is used here.
                Singletons.gameAnimation.showLootAnimation(tx, ty);
            }
            return false;
        }
        // No tile there: check walls.
        else if (tile == null || (!tile.isVisible() && tile.getImageIndex() == -1)) {
            // Digging needs an interior tile, never the outer border row or column, that is a wall
            // and not granite, and a digger weapon in the main hand.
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
                            // The explosion image is the wall tile index plus 64 on odd x and 128
                            // on odd y; for x 5 and y 4 that adds 64.
                            int imageIndex = area.getWallTile(tx, ty) +
                                    (tx % 2) * 64 + (ty % 2) * 128;

                            Singletons.gameAnimation.showTileExplosion(tx, ty, imageIndex);
                            // After the wall turns into floor, walls, overlay and shadows are
                            // rebuilt in that order, then a boulder is dropped on the new floor
                            // tile.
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
                        // The message tells apart a negative strength bonus from having no energy.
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
                // A non-wall, or any caller other than the player, gets false. The player facing
                // an undiggable wall gets the granite message and true.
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
            // The agility check uses the tile's own difficulty for this creature.
            int success = Dice.agilityCheck(creature, difficulty);

            // An equipped amulet overrides the check on locked tiles.
            if (difficulty != 16 &&
                    tile.isLockable() && tile.isLocked() &&
                    creature.getEquipment().isEquipped(Amulets.getName(131072)) == true) {
                // Wearing the amulet named by effect 131072 replaces the roll on a locked tile
                // unless the difficulty is 16: a cursed amulet forces 12 and any other forces 3.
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

                // A critical failure on a snare or trigger makes the creature step onto it through
                // move. Other tiles hurt the user with their use damage, if any.
                if (usable instanceof Snareable || usable instanceof Trigger) {
                    return move(area, creature, dx, dy, 0);
                } else if (usable.getUseDamage() != null) {
                    Damage.applyDamageEffects(area, null, creature, getRandomDamage(creature, usable.getUseDamage()));
                    if (creature.getHealth() <= 0 && creature == Singletons.player) {
                        Singletons.player.setCauseOfDeath(usable.onUseCauseOfDeath());
                    }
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
                        // A Browsable tile opens the loot view for the player and returns false
                        // before any lootable or trigger handling.
                        Singletons.gameAnimation.showLootAnimation(tx, ty);
                        return false;
                    }

                    // Lootable.
                    if (tile instanceof Lootable) {
                        // Each successful use takes one lootable item. If the pack has no room,
                        // the item drops at the user's feet through checkWaterAndAddItem.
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
                                // The tile goes once it is empty and asks to be removed after
                                // looting.
                                area.removeTile(tile);
                                Singletons.gameAnimation.showTileExplosion(tx, ty, tile.getImageIndex());
                            }
                        }
                    }

                    // Triggerable.
                    if (tile instanceof Triggerable) {
                        Triggerable t = (Triggerable) tile;
                        int action = t.getTriggerAction();
                        // Bit 0x4000 removes the tile, with disarm experience if it was
                        // triggerable and not yet triggered. The other actions run only once per
                        // tile: 0x20000 drops a boulder on the tile, 0x100000 raises the alarm,
                        // then handleTriggerActions changes the target and the tile is marked
                        // triggered.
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
                    // A locked tile, or a trapped one without the talent exemption, ends up here.
                    // A non-closable unlocked tile that is trapped is disarmed and removed, a
                    // locked one is unlocked for experience, and anything else switches between
                    // open and closed.
                    if (!tile.isClosable() && !tile.isLocked()) {
                        // Disarm trap.
                        if (tile.isTrapable() && tile.isTrapped()) {
                            // Disarm experience is only given when canBeFound says this creature
                            // could find the trap; the trap is removed either way.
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
            // Boulders break with a digger weapon and a strength check against 12. The strength
            // modifier must be 0 or more, and the creature needs energy.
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
        // Convenience overloads: no source location, and logging for non-players on unless a flag
        // is given.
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

    /**
     * Moves item from the floor, or from a Browsable tile at oldLocation, into the creature's
     * possession. It returns true only when the item has left the floor. Stackable items first top
     * up a matching equipped off-hand stack, then merge into pack stacks through stackItem, and
     * whatever is left is placed at a vacant pack location. Illusions never loot. The item is
     * taken out of the Browsable tile when it holds it, otherwise out of the area.
     */
    public static boolean lootItem(final Area area, final Creature creature, final Item item, final Location oldLocation, final boolean logDetails) {
        if (area != null && creature != null && item != null && !creature.isIllusion()) {
            if (item.isStackable()) {
                Item stackRef = creature.getOffhandItem();
                if (stackRef != null && stackRef.isStackable()) {
                    String itemPath = item.getLargeImagePath();
                    if (itemPath != null) {
                        // Stacks match by their large image path, not by name.
                        if (itemPath.equals(stackRef.getLargeImagePath())) {
                            Stackable lootedStack = (Stackable) item;
                            Stackable refStack = (Stackable) stackRef;

                            int totalItems = lootedStack.getItemCount() + refStack.getItemCount();
                            // Whole-stack fit: the equipped stack gains every item, the looted
                            // stack is emptied, and the item leaves the floor.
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
                                // Partial fit: the looted count is set to the free space only
                                // while the message is written, then to the remainder, and the
                                // equipped stack is filled. With 18 of 20 equipped and 5 looted, 2
                                // are equipped and 3 go on to the pack.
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
                // stackItem merges into existing pack stacks. When it reports that all of it was
                // absorbed, the looted count is restored so the pick-up message shows how many
                // were taken.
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
                    // When only part fits, the amount taken is the difference before and after
                    // stackItem. The count is set to it for the message and then back to what is
                    // left, which goes on to a vacant location.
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
            // The first vacant location getVacantLocation finds holds the rest. Without one, the
            // player is told there is no room and a tutorial is shown.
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
                        // A ring with effect bit 0x40000 in either ring slot identifies scrolls
                        // and tomes always, and potions or wands only when the ring is blessed,
                        // because && binds tighter than ||. Effect 56 on the creature identifies
                        // any item.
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

                        // Carrying 2450 or more combined gold coins sets key challenge 32768. The
                        // check also runs when looting fails for lack of room.
                        if (items.getCombinedGoldCoins() >= 2450) {
                            Singletons.keyConfig.setChallenge(32768, true);
                        }

                        String itemName = item.getName();
                        // Picking up a Tool named Crown sets player challenge 16384, sets key
                        // challenge 131072 when statistic 6 is positive, and signals the client
                        // with button 999.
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

    /**
     * Like lootItem, but places the item at the pack cell (x, y) chosen by dragging, with no stack
     * merging. The cell must be inside the pack and free for the item's width and height. Ring
     * identification differs: a blessed ring identifies potions, scrolls and tomes are identified
     * whatever the blessing, and wands are not identified by the ring.
     */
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

    /**
     * Plays the equip sound and logs the equip. For the player, amulets with any of bits 0x84042
     * and rings with any of bits 0x202800 add a line that the item is bound. Amulets with bit
     * 0x400 add the ethereal line whenever the equip is logged.
     */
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

    /**
     * Equips item from the pack into the slot its type selects and moves any previous occupant
     * back into the pack. Arrows matching the equipped off-hand stack are merged into it instead.
     * Returns false when the item has no slot, the slot holds a dispellable item, or the old item
     * cannot be fitted back; in that last case the old item is put back.
     */
    public static boolean equipItem(final Area area, final Creature creature, final Item item, final boolean equipInSecondarySlot, final boolean logDetails) {
        if (creature != null && item != null) {
            Equipment equipment = creature.getEquipment();
            ItemArray items = creature.getItemArray();

            if (item instanceof Arrow) {
                Item stackRef = creature.getOffhandItem();
                if (stackRef != null && stackRef instanceof Arrow) {
                    String itemPath = item.getLargeImagePath();
                    if (itemPath != null) {
                        if (itemPath.equals(stackRef.getLargeImagePath())) {
                            Stackable lootedStack = (Stackable) item;
                            Stackable refStack = (Stackable) stackRef;
                            // A full equipped stack takes no more. Otherwise the top-up works as
                            // in lootItem: all the arrows when they fit, or just enough to fill
                            // the stack with the rest left in the pack.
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

            // Slots: 4 helmet, 5 other armour, 6 amulet, 7 and 8 rings. Weapons use 0 or 1 in the
            // primary set and 2 or 3 in the other, with the secondary flag choosing the off-hand
            // slot. Shields and arrows always take the off-hand slot of the active set.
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
                // A dispellable item already in the slot blocks equipping.
                if (equippedItem != null && equippedItem.isDispellable()) {
                    Singletons.combatLog.println("You can't seem to equip that at the moment.");
                    SoundDefines.playCantUseSound();
                    return false;
                }
                Item oldItem = equipment.setItem(slotId, item);
                if (oldItem != null && oldItem != item) {
                    // The old item takes the new item's pack position when it is no larger in
                    // either dimension, or when that spot is free for its size once the new item
                    // is ignored. Failing both, any vacant location is tried.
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
                                // The old item is written back into the slot, shifted to the
                                // main-hand slot for a two-handed weapon, before the lack of room
                                // is reported.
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
                        // For a previously empty slot, whether the item can be taken out of the
                        // pack decides the result.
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

    /**
     * Mirrors printEquipItem: equip sound, an unequip line, and the corporeal line for amulets
     * with bit 0x400.
     */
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

    /**
     * Takes an equipped item back into the pack. A dispellable equipped item cannot be removed,
     * and the player's attempt marks it inspected. With keepLocation the item goes back to the
     * pack coordinates it still carries; otherwise the first vacant location is used, and false is
     * returned when there is none. Only the first of the nine slots holding the item is cleared.
     */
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

    /**
     * Runs the four equipment-change reactions in a fixed order: mage armour removal, arcane
     * spells, familiar rings, then necromancy amulets. Either item may be null.
     */
    public static void checkItemEffects(final Area area, final Creature creature, final Item removedItem, final Item addedItem) {
        checkAndRemoveMageArmour(creature, removedItem, addedItem);
        checkAndUpdateArcaneSpells(creature, removedItem, addedItem);
        checkRingOfFamiliar(area, creature, removedItem, addedItem);
        checkAmuletOfNecromancy(area, creature, removedItem, addedItem);
    }

    /**
     * Any equipment change, in either direction, ends effect 9 on the creature.
     */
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

    /**
     * Only the player learns and forgets arcane amulet spells. Forgetting needs slot 6 to be empty
     * after the change, so swapping one arcane amulet for another only logs the new spell, and
     * learning a spell cancels the hotkey reset.
     */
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

	/**
	 * Update the familiar status for a creature, after an item was (un)equipped
	 * The item may be null.
	 */
	public static void checkRingOfFamiliar(Area area, Creature cr, Item oldItem, Item newItem) {
		// Removing a familiar ring deletes the familiar whose ID the ring stores and clears that
		// link. Adding one creates a new familiar and links it both ways. Null area or creature
		// does nothing.
		if (area == null || cr == null) return;
		if (oldItem != null && oldItem instanceof Ring) {
			Ring ring = (Ring)oldItem;
			// 0x100: familiar effect
			if ((ring.getEffect() & 0x100) > 0 && ring.getOwner() != null) {
				// remove existing familiar
				Creature familiar = area.getCreature(ring.getOwner());
				if (familiar != null) {
					familiar.removeAllFriends(area);
					familiar.removeAllEnemies(area);
					area.removeCreature(familiar);
					if (cr == Singletons.player) {
						Singletons.combatLog.println(familiar.getName() + " vanishes into thin air.");
					}
					ring.setOwner(null);
					// A blessed ring may be destroyed when its familiar is dismissed; the
					// familiar's health sets the odds on a D6. Below a quarter of maximum, 1 to 3
					// destroys it; below half, 1 or 2; below three quarters, 1; otherwise never.
					// With maximum 20 and health 8, a roll of 1 or 2 destroys it.
					if (ring.isBlessed()) {
						// make a saving throw to keep the ring
						int hp = familiar.getHealth();
						int maxHP = familiar.getMaxHealth();
						int dice = Dice.roll("D6");
						if ((hp < maxHP/4 && dice < 4)
							|| (hp < 2*maxHP/4 && dice < 3)
							|| (hp < 3*maxHP/4 && dice < 2)) {
							// destroy the ring
							cr.removeItem(oldItem);
							Singletons.gameAnimation.getParticleEffects()
								.showSpellEffect(4, cr.getX(), cr.getY(), false);
							if (cr == Singletons.player) {
								Singletons.combatLog.println(oldItem.getTheName(true) + " is destroyed by magical imbalance.");
							}
						}
					}
				}
			}
		}
		// The familiar appears on a random adjacent tile, or anywhere in the area when none is
		// free. A blessed ring makes a Drake monster, any other a Whelp beast. Ring and familiar
		// store each other's IDs, and copyFriendsToFriend and copyEnemiesToFriend share the
		// wearer's relations with it before it joins the wearer's friends.
		if (newItem != null && newItem instanceof Ring) {
			Ring ring = (Ring)newItem;
			// 0x100: familiar effect
			if ((ring.getEffect() & 0x100) > 0) {
				// put familiar close to your creature
				Location loc = area.getRandomAdjacentLocation(cr.getX(), cr.getY());
				if (loc == null)
					loc = area.getRandomLocation();
				if (loc != null) {
					Creature familiar = null;
					if (ring.isBlessed()) {
						familiar = new Monster("Drake");
					} else {
						familiar = new Beast("Whelp");
					}
					ring.setOwner(familiar.getID());
					((Familiar)familiar).setOwner(cr.getID());
					cr.copyFriendsToFriend(area, familiar);
					cr.copyEnemiesToFriend(area, familiar);
					cr.addFriend(familiar);
					area.addCreature(familiar, loc.x, loc.y);
					// print a message for player creatures only
					if (cr == Singletons.player) {
						// Only the player's familiar is set non-hostile.
						familiar.setHostile(false); // don't attack the player
						Singletons.combatLog.println(familiar.getPrefixedName(true) + " appears out of thin air.");
					}
				}
			}
		}
	}
	/**
	 * Turn undead friends of a creature into enemies, after an amulet of necromancy
	 * was unequipped. The new item may be null.
	 */
	public static void checkAmuletOfNecromancy(Area area, Creature cr, Item oldItem, Item newItem) {
		// Removing an amulet with bit 0x1000 turns every Undead friend of the wearer into an
		// enemy, unless the replacement is another amulet with that bit. The list is walked from
		// the end so that removing a friend does not shift the entries still to be visited.
		if (area == null || cr == null || oldItem == null) return;
		// 0x1000: necromancy effect
		if (oldItem instanceof Amulet && (((Amulet)oldItem).getEffect() & 0x1000) > 0) {
			// only take action if the old one is unequipped and the new one is not an amulet
			// of necromancy
			if (newItem != null && newItem instanceof Amulet) {
				if ((((Amulet)newItem).getEffect() & 0x1000) > 0) {
					return;
				}
			}
			// traverse all the friends from back to front, consider them enemies from now on
			for (int i = cr.getFriendCount()-1; i >= 0; i--) {
				Creature friend = area.getCreature(cr.getFriend(i));
				if (friend == null) continue;
				if (friend instanceof Undead) {
					cr.removeFriend(friend);
					cr.addEnemy(friend);
				}
			}
		}
	}

	/**
	 * Player drops are always logged; drops by other creatures only when the flag is set.
	 */
	private static void printDropItem(Creature cr, Item it, boolean perm) {
		if (cr == Singletons.player) {
			Singletons.combatLog.println("You drop " + it.getPrefixedName(false) + ".");
		} else if (perm) {
			Singletons.combatLog.println(cr.getName() + " drops " + it.getPrefixedName(false) + ".");
		}
	}
	/**
	 * The specified creature drops the specified item. Equipped items that are
	 * magically bound to the creature can't be dropped.
	 */
	public static boolean dropItem(Area area, Creature cr, Item it) {
		return dropItem(area, cr, it, true);
	}
	/**
	 * The specified creature drops the specified item. Equipped items that are
	 * magically bound to the creature can't be dropped.
	 * Without an area the item is discarded.
	 */
	public static boolean dropItem(Area area, Creature cr, Item it, boolean perm) {
		// The equipped state is read before removal so checkItemEffects can still react
		// afterwards. Dispellable equipped items cannot be dropped. Without an area the item is
		// only discarded, with a "You discard" line.
		if (cr == null || it == null)
			return false;
		boolean equipped = cr.isEquipped(it);
		if (it.isDispellable() && cr.isEquipped(it)) {
			if (cr == Singletons.player) {
				Singletons.combatLog.println("You can't drop that, it's magically bound to you!");
				SoundDefines.playCantUseSound();
				it.setInspected(true);
			}
			return false;
		}
		if (cr.removeItem(it)) {
			if (area != null) {
				printDropItem(cr, it, perm);
				checkWaterAndAddItem(area, it, cr.getX(), cr.getY(), cr);
				// A player dropping something while in the blue-shirt state, with no item in slot
				// 5, heirloom 8 unset and the game view visible, triggers shirt encounter 3 in the
				// view's area.
				if (cr == Singletons.player && !Singletons.keyConfig.getHeirloom(8)
					&& Singletons.player.isBlueShirt() && Singletons.gameAnimation.isVisible() && Singletons.player.getEquippedItem(5) == null) {
					Singletons.gameAnimation.getArea().handleShirtEncounter(3);
				}
				if (equipped) checkItemEffects(area, cr, it, null);
				cr.redrawImage();	// changed equipment will change image
				return true;
			} else {
				Singletons.combatLog.println("You discard " + it.getPrefixedName(false) + ".");
				SoundDefines.playDropItemSound(cr);
				cr.redrawImage();	// changed equipment will change image
				return true;
			}
		}
		return false;
	}
	
	/** The number of tails thrown in a row */
	public static int tailsThrown = 0;
	/**
	 * The speficied creature uses the specified item. This applies
	 * to items that are currently in the creatures item array
	 * and may remove it after using.
	 * @return true if the item was used up and removed
	 */
	public static boolean useItem(Area area, Creature cr, Item it) {
		// Applies an item from the creature's pack. Consumables are removed when consume reports
		// success. Soul gems may explode, and bear and magic traps place a trap tile. Coins are
		// only flipped for the player, and a head resets tailsThrown while a tail increases it.
		// Returns true only when the item was removed.
		if (area == null || cr == null || it == null)
			return false;
		if (it instanceof Consumable) {
			if (((Consumable)it).consume(cr))
				return cr.getItemArray().removeItem(it);
			else
				return false;
		} else if (it instanceof Tool) {
			int x = cr.getX();
			int y = cr.getY();
			if (it.getName() != null && it.getName().compareTo("Soul Gem") == 0) {
				// handle the success/critical failure result
				SoundDefines.playLaughSound(cr);
				if (cr == Singletons.player) {
					Singletons.combatLog.println("You hold the soul gem in your hands and let out a maniacal laughter...");
				}
				cr.adjustEnergy(1);
				// The gem explodes when 2D6 minus the critical failure modifier is 4 or less, or
				// always when cursed. A roll of 5 with modifier 1 gives 4 and deals 2D6 damage; a
				// roll of 6 survives, and the gem is kept with one energy gained.
				if (Dice.roll("2D6") - cr.getCriticalFailureModifier() <= 4 || it.isCursed()) {
					// Critical failure
					cr.adjustHealth(-Dice.roll("2D6"), null);
					if (cr == Singletons.player) {
						Singletons.combatLog.println("The soul gem starts to vibrate and suddenly explodes in your hands.");
						if (cr.getHealth() <= 0) {
							Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of magical damage caused by an angered soul.");
						} else if (!Singletons.keyConfig.getHeirloom(128)
							&& Singletons.player.isWhiteShirt() && Singletons.player.getEquippedItem(5) == null) {
							Singletons.gameAnimation.getArea().handleShirtEncounter(7);
						}
					}
					revealHiddenCreature(cr);
					Singletons.gameAnimation.getParticleEffects()
					.showSpellEffect(67108864, cr.getX(), cr.getY(), false);
					return cr.getItemArray().removeItem(it);
				}
			} else if (it.getName() != null && it.getName().compareTo("Black Soul Gem") == 0) {
				// on success the black soul gem takes a random soul type
				SoundDefines.playLaughSound(cr);
				if (cr == Singletons.player) {
					Singletons.combatLog.println("You hold the soul gem in your hands and let out a maniacal laughter...");
				}
				if (Dice.roll("2D6") - cr.getCriticalFailureModifier() <= 4 || it.isCursed()) {
					// Critical failure
					cr.adjustHealth(-Dice.roll("2D6"), null);
					if (cr == Singletons.player) {
						Singletons.combatLog.println("The soul gem starts to vibrate and suddenly explodes in your hands.");
						if (cr.getHealth() <= 0) {
							Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of magical damage caused by an angered soul.");
						}
					}
					revealHiddenCreature(cr);
					Singletons.gameAnimation.getParticleEffects()
					.showSpellEffect(67108864, cr.getX(), cr.getY(), false);
					return cr.getItemArray().removeItem(it);
				}
				((Tool)it).setRandomSoulType();
				revealHiddenCreature(cr);
			} else if (it.getName() != null && it.getName().startsWith("Soul Gem of ")) {
				// handle the success/critical failure result
				SoundDefines.playLaughSound(cr);
				if (cr == Singletons.player) {
					Singletons.combatLog.println("You hold the soul gem in your hands and let out a maniacal laughter...");
				}
				cr.adjustEnergy(1);
				if (Dice.roll("2D6") - cr.getCriticalFailureModifier() <= 4 || it.isCursed()) {
					// Critical failure
					if (cr == Singletons.player) {
						Singletons.combatLog.println("The soul gem starts to vibrate and suddenly explodes in your hands.");
					}
					// A filled gem's explosion casts spell 2097152 on the holder's tile with hit
					// result 1 and modifier 5, instead of dealing direct damage.
					Magic.handleSpellHit(area, cr, 2097152, 1, 5, cr.getX(), cr.getY(), true);
					revealHiddenCreature(cr);
					return cr.getItemArray().removeItem(it);
				}
			} else if (it.getName() != null && it.getName().compareTo("Bear Trap") == 0) {
				Tile tile = area.getTile(x, y);
				if (tile == null || tile instanceof Blood) {
					if (cr == Singletons.player) {
						Singletons.combatLog.println("You set a bear trap at your feet.");
						SoundDefines.playLootItemSound(it);
					}
					// A bear trap becomes Trap subtype 0, and a magic trap subtype 5 with snare
					// difficulty 4. Any tile other than Blood blocks placement.
					area.addTile(new Trap(0), x, y, true);
					return cr.getItemArray().removeItem(it);
				} else {
					if (cr == Singletons.player) {
						Singletons.combatLog.println("You can't set a bear trap here.");
						SoundDefines.playCantUseSound();
					}
				}
			} else if (it.getName() != null && it.getName().compareTo("Magic Trap") == 0) {
				Tile tile = area.getTile(x, y);
				if (tile == null || tile instanceof Blood) {
					if (cr == Singletons.player) {
						Singletons.combatLog.println("You set a magic trap at your feet.");
						SoundDefines.playLootItemSound(it);
					}
					Trap magicTrap = new Trap(5);
					magicTrap.setSnareDifficulty(4);
					area.addTile(magicTrap, x, y, true);
					return cr.getItemArray().removeItem(it);
				} else {
					if (cr == Singletons.player) {
						Singletons.combatLog.println("You can't set a magic trap here.");
						SoundDefines.playCantUseSound();
					}
				}
			}
		} else if (it instanceof Coin) {
			if (cr == Singletons.player) {
				// D2 gives heads on 1 and tails on 2.
				if (Dice.roll("D2") == 1) {
					Singletons.combatLog.println("You flip a coin and it lands on its head.");
					tailsThrown = 0;
				} else {
					Singletons.combatLog.println("You flip a coin and it lands on its tail.");
					tailsThrown++;
				}
				SoundDefines.playFlipCoinSound();
			}
		}
		return false;
	}

  /**
   * Handles a death once per creature; the deadened flag blocks a second pass. It releases
   * familiar rings, destroys the owner's ring bound to a dying familiar, hands the creature's
   * enemies to its friends, then cuts all its relations. Illusions vanish, bodies on swim tiles
   * sink, and other bodies drop their pack, equipment and merchandise and remain as corpses. Named
   * bosses then record encounters, challenges and heirlooms.
   */
  public static void die(Area area, Creature creature){
    if (area != null && creature != null && !creature.isDeadened()){
      Actions.revealHiddenCreature(creature);
      
      //handle rings of familiar worn by the creature
      Actions.checkRingOfFamiliar(area, creature, creature.getEquippedItem(7), null);
      // Both ring slots are handled as removals, so any familiar tied to the dying creature
      // disappears with it.
      Actions.checkRingOfFamiliar(area, creature, creature.getEquippedItem(8), null);

      //destroy the rings on the owner that are bound to this familiar
      if (creature instanceof Familiar){
        Creature owner = area.getCreature(((Familiar)creature).getOwner());
        
        if (owner != null){
          if (owner.getEquippedItem(7) != null){
            Ring ring = (Ring)owner.getEquippedItem(7);
            
            // A familiar's owner loses a ring in slot 7 or 8 whose effect has bit 0x100 and whose
            // stored owner ID equals the familiar's ID.
            if (ring != null && (ring.getEffect() & 0x100) > 0 && ring.getOwner() != null &&  creature.getID().compareTo(ring.getOwner()) == 0){
              owner.removeItem(ring);
              Singletons.gameAnimation.getParticleEffects().showSpellEffect(4, owner.getX(), owner.getY(), false);

              if (owner == Singletons.player){
                Singletons.combatLog.println(ring.getTheName(true) + " worn on your main hand is destroyed.");
              }
            }
          }
          
          if (owner.getEquippedItem(8) != null){
            Ring ring = (Ring)owner.getEquippedItem(8);
            
            if (ring != null && (ring.getEffect() & 0x100) > 0 && ring.getOwner() != null && creature.getID().compareTo(ring.getOwner()) == 0){
              owner.removeItem(ring);
              Singletons.gameAnimation.getParticleEffects().showSpellEffect(4, owner.getX(), owner.getY(), false);
              
              if (owner == Singletons.player){
                Singletons.combatLog.println(ring.getTheName(true) + " worn on your offhand is destroyed.");
              }
            }
          }
        }
      }
      
      //kill the creature
      int x = creature.getX();
      int y = creature.getY();
      
      //copy all enemies to friends
      if (creature.getEnemyCount() > 0 && creature.getFriendCount() > 0){
        // Enemies are copied to every friend before removeAllFriends and removeAllEnemies run, so
        // allies go on fighting whoever the dead creature fought.
        for (int i = 0; i < creature.getFriendCount(); i++){
          creature.copyEnemiesToFriend(area, area.getCreature(creature.getFriend(i)));
        }
      }
      
      //remove all friendships/enemyships
      creature.removeAllFriends(area);
      creature.removeAllEnemies(area);

      if (creature.isIllusion()){
        area.removeCreature(creature);

        if (area.lineOfSight(x, y, Singletons.player.getX(), Singletons.player.getY(), 1) || 
          area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), x, y, 1)){
          Singletons.combatLog.println(creature.getName() + " vanishes.");
        }
      }else{
        Tile tile = area.getTile(x, y);
        
        // A body on a swim tile is removed at once and drops nothing. The water sound plays only
        // when the player can see the tile.
        if (tile != null && tile instanceof Snareable && ((Snareable)tile).requiresSwimCheck()){
          area.removeCreature(creature);
          
          //check if player can see it
          if (area.lineOfSight(x, y, Singletons.player.getX(), Singletons.player.getY(), 1) || 
            area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), x, y, 1)){
            if (creature != Singletons.player){
              Singletons.combatLog.println(creature.getName() + " dies and sinks in the water.");
            }
            
            SoundDefines.playWaterPitSound();
          }
        }else{
          // Effect 11 on the dying creature leaves a soul gem: a black one on a D6 of 5 or 6, one
          // chance in three, a plain one otherwise.
          if (creature.isAffectedBy(11)){
            if (Dice.roll("D6") >= 5){
              Actions.checkWaterAndAddItem(area, Item.createItem("Black Soul Gem"), x, y);
            }else{
              Actions.checkWaterAndAddItem(area, Item.createItem("Soul Gem"), x, y);
            }
          }
          
          // Effect 62 is stripped from the body.
          Effect effect = creature.getEffects().findEffect(62);
          
          if (effect != null){
            creature.getEffects().removeEffect(effect);
          }
          
          //drop any items in pack and from equipment
          ItemArray itemArray = creature.getItemArray();
          
          // Pack items are removed from the last index down, so each removal leaves the lower
          // indices still to visit unchanged. Static items stay on the body.
          for (int i = itemArray.getItemCount() - 1; i >= 0; i--){
            if (itemArray.getItem(i) != null && !itemArray.getItem(i).isStatic()){
              Actions.checkWaterAndAddItem(area, itemArray.removeItem(i), x, y);
            }
          }
          
          Equipment equipment = creature.getEquipment();
          
          for (int i = 0; i < 9; i++){
            if (equipment.getItem(i) != null && !equipment.getItem(i).isStatic()){
              Actions.checkWaterAndAddItem(area, equipment.removeItem(i), x, y);
            }
          }
          
          //drop any merchandise
          ItemArray merchandise = creature.getMerchandise();
          
          if (merchandise != null){
            // Merchandise falls to the floor untradable, and non-stackable pieces lose their
            // identification.
            for (int i = merchandise.getItemCount() - 1; i >= 0; i--){
              Item item = merchandise.getItem(i);
              
              if (item != null && !item.isStatic()){
                item.setTradable(false);
                
                if (!(item instanceof Stackable)){
                  item.setIdentified(false);
                }
                
                merchandise.removeItem(item);
                Actions.checkWaterAndAddItem(area, item, x, y);
              }
            }
          }

          //a cultist spawns a lasher instead of dying normally
          String unmodifiedName = creature.getUnmodifiedName();
          
          // A creature whose unmodified name is Cultist is removed and replaced through
          // spawnLasher. This returns before it is marked deadened and before any encounter
          // handling.
          if (unmodifiedName != null && unmodifiedName.compareTo("Cultist") == 0){
            area.removeCreature(creature);
            Singletons.gameAnimation.showBloodSpatter(x, y);
            Actions.spawnLasher(area, creature, x, y);
            return;
          }

          //mark as deadened, therefore not in creature memory
          creature.setDeadened(true);
          
          // The death line only appears for non-players that the player can see, followed by a
          // full repaint.
          if (creature != Singletons.player && (area.lineOfSight(x, y, Singletons.player.getX(), Singletons.player.getY(), 1) || area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), x, y, 1))){
            Singletons.combatLog.println(creature.getName() + " dies.");
 
            //redraw animation now
            Singletons.gameAnimation.repaintAll(false);
          }
        }
      }
        
      //handle finishing encounters and challenges for named creatures
      if (creature != Singletons.player){
        Player player = Singletons.player;
        String name = creature.getUnmodifiedName();
        
        // Each named boss sets its own encounter bit, and most also signal the client with button
        // 202 and reset the encounter modifier. One boss is replaced by a named successor when
        // createNamedCreature succeeds; when it fails, that boss's death is treated like the
        // successor's.
        if (name != null){
          if (name.compareTo("Dark prince") == 0){
            //set win condition
            SoundDefines.playUseStairsSound();
            player.setEncounter(8, true);
            Singletons.client.buttonPressed(202);
            Singletons.combatLog.println("$1Prince Altren yells: What?!? This can't be! Noooo...");
            player.setEncounterModifier(0);
          }else if (name.compareTo("Altren") == 0){
            player.setEncounter(4, true);

            //spawn the dark prince in its place
            Creature prince = Creature.createNamedCreature("Dark prince");
            
            if (prince != null){
              prince.addEnemy(player);
              area.addCreature(prince, creature.getX(), creature.getY());            
              Singletons.combatLog.println("$1Prince Altren yells: Hahaha! You have finally set me free!");
            //set win condition
            }else{
              SoundDefines.playUseStairsSound();
              player.setEncounter(8, true);
              Singletons.client.buttonPressed(202);
              Singletons.combatLog.println("$1Prince Altren yells: What?!? This can't be! Noooo...");
              player.setEncounterModifier(0);
            }
          }else if (name.compareTo("Gifin-Gif") == 0){
            SoundDefines.playUseStairsSound();
            player.setEncounter(32, true);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Gareth") == 0){
            SoundDefines.playUseStairsSound();
            player.setEncounter(128, true);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Altara") == 0){
            SoundDefines.playUseStairsSound();
            player.setEncounter(512, true);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Gyffendal") == 0){
            player.setEncounter(2048, true);
            
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Ryan") == 0){
            SoundDefines.playUseStairsSound();
            player.setEncounter(8192, true);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);            
          }else if (name.compareTo("Logar") == 0){
            player.setEncounter(32768, true);
            
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Satyr'Dae") == 0){
            player.setEncounter(131072, true);
            
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Dawid") == 0){
            player.setEncounter(524288, true);
            
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);            
          }else if (name.compareTo("Gurmur") == 0){
            player.setEncounter(2097152, true);
 
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
            
            //unlock the heirloom
            if (!Singletons.keyConfig.getHeirloom(512)){
              Singletons.keyConfig.setHeirloom(512, true);
            }
          }else if (player.randomSpawned() && (name.compareTo("Infernal") == 0 || name.compareTo("Papalob") == 0 || name.compareTo("Bandit leader") == 0 || 
                    name.compareTo("Undead captain") == 0 || name.compareTo("Dread wolf") == 0 || name.compareTo("Orc boss") == 0)){
            //bosses of random spawns
            SoundDefines.playUseStairsSound();
            // Bosses of random spawns clear encounter bit 1 instead of setting one; one of them
            // also unlocks heirloom 1024.
            player.setEncounter(1, false);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);

            if (name.compareTo("Dread wolf") == 0){
              //unlock the heirloom
              if (!Singletons.keyConfig.getHeirloom(1024)){
                Singletons.keyConfig.setHeirloom(1024, true);
              }
            }
          }else if (creature instanceof Undead){
            // Named Undead each set their own encounter bit and, unless the player is in final
            // phase three or four, clear player challenge 4.
            if (name.compareTo("Arnold") == 0){
              player.setEncounter(4194304, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Bruce") == 0){
              player.setEncounter(8388608, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Dolph") == 0){
              player.setEncounter(16777216, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Jason") == 0){
              player.setEncounter(33554432, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Jeanne") == 0){
              player.setEncounter(67108864, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Lyman") == 0){
              player.setEncounter(134217728, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Norris") == 0){
              player.setEncounter(268435456, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Randy") == 0){
              player.setEncounter(536870912, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Sylvie") == 0){
              player.setEncounter(1073741824, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }
            
            //complete the challenge once no ghosts are left alive
            if ((player.isFinalPhaseThree() || player.isFinalPhaseFour()) && Singletons.player.isGhostBuster()){
              // In final phase three or four with the ghost-buster state, every Undead death scans
              // all creatures, and challenge 16 is set once none whose name starts with "Ghost of"
              // is alive.
              int total = area.getCreatureCount();
              boolean allGhostsDead = true;
              
              for (int i = 0; i < total; i++){
                Creature temp = area.getCreature(i);
                
                if (!temp.isDead() && temp.getName() != null && temp.getName().startsWith("Ghost of")){
                  allGhostsDead = false;
                  break;
                }
              }
              
              if (allGhostsDead){
                Singletons.keyConfig.setChallenge(16, true);
              }
              
              return;
            }
          }
        }
      }
    }
  }
  
  /**
   * Unhides a hidden creature and redraws it; only the player is told. Most actions call it, so
   * acting gives away a hidden actor.
   */
  public static void revealHiddenCreature(Creature creature){
    if (creature != null && creature.isHidden()){
      if (creature == Singletons.player){
        Singletons.combatLog.println("You are no longer hidden.");
      }
    
      creature.setHidden(false);
      creature.redrawImage();
    }
  }
  
  //handle free search actions
  private static void handleFreeActions(Area area, Creature creature){
    // One automatic search for talent 1048576 and one more for an equipped ring named by effect
    // 524288, so a creature gets 0 to 2 free searches after each move or rest, and each search can
    // reveal at most one thing.
    if (area != null && creature != null){
      int limit = 0;
      
      //one extra search for the talent and one for the ring
      if (creature.isTalentKnown(1048576)){
        limit++;
      }
      
      if (creature.getEquipment().isEquipped(Rings.getName(524288))){
        limit++;
      }
      
      for (int i = 0; i < limit; i++){
        Actions.search(area, creature, true);
      }
    }
  }

  /**
   * Applies a tile's reaction to a creature on (actionX, actionY): entry sound, then snare
   * effects, then triggers, then spawns. area must not be null. Snare effects reveal the creature
   * and only go on if canBeFound allows the tile. Trigger effects apply unless the creature
   * levitates.
   */
  public static void handleTileEntry(Area area, Creature creature, int actionX, int actionY){
    Tile tile = area.getTile(actionX, actionY);

    if (tile != null){
      //play the entry sound only near the player
      int screenX = Math.abs(actionX - Singletons.player.getX());
      int screenY = Math.abs(actionY - Singletons.player.getY());
      
      // The entry sound plays only within 6 tiles of the player on both axes.
      if (screenX <= 6 && screenY <= 6){
        tile.playEntrySound(creature);
      }
      
      if (Actions.canSnare(tile, creature)){
        Snareable support = (Snareable)tile;

        Actions.revealHiddenCreature(creature);
        
        if (Actions.canBeFound(creature, tile)){ 
          tile.setHidden(false);
          
          //entering water removes this effect
          if (support.requiresSwimCheck()){
            Effects effects = creature.getEffects();
            Effect effect = effects.findEffect(60);
            
            if (effect != null){
              if (creature == Singletons.player){            
                Singletons.combatLog.println(Effects.getRemoveString(creature, 60));
              }
              
              effects.removeEffect(effect);
            }
          }
          
          //apply random damage to the creature for tile
          if (support.getSnareDamage() != null && !support.requiresSwimCheck()){
            // Swim tiles deal no snare damage on entry. For other snares the damage is turned into
            // a Result by getRandomDamage.
            Damage.applyDamageEffects(area, null, creature, Actions.getRandomDamage(creature, support.getSnareDamage()));

            //handle dislocation on tile entry      
            if (support.getSnareDamage().teleports()){
              // Teleporting snare damage moves the creature to a random location and recurses so
              // that the new tile reacts too. With no location available, the player only gets a
              // message.
              Location location = area.getRandomLocation();
              
              if (location != null){
                if (creature == Singletons.player){
                  Singletons.combatLog.println("You feel that you have been dislocated.");
                }
                
                creature.setLocation(location.x, location.y);
                Actions.handleTileEntry(area, creature, location.x, location.y);
              }else if (creature == Singletons.player){
                Singletons.combatLog.println("You feel that the universe just farted.");
              }
            }
          }

          //set the cause of death if the player was killed
          if (creature.getHealth() <= 0 && creature == Singletons.player){
            // The cause of death comes from the tile's move-out text.
            Singletons.player.setCauseOfDeath(support.onMoveOutCauseOfDeath());
          }
        }
      }

      if (tile instanceof Triggerable && !creature.isLevitated()){
        tile.setHidden(false);

        Actions.revealHiddenCreature(creature);

        Triggerable triggerable = (Triggerable)tile;
        int triggerAction = triggerable.getTriggerAction();
        
        // Bit 0x2000 removes the trigger tile. Bits 0x10000 and 0x80000 drop a boulder or raise
        // the alarm, and handleTriggerActions changes the target tile; all of these run once,
        // before the tile is marked triggered.
        if ((triggerAction & 0x2000) > 0){
          area.removeTile(tile);
          Singletons.gameAnimation.showTileExplosion(actionX, actionY, tile.getImageIndex());
        }
        
        if (!tile.isTriggerable() || !tile.isTriggered()){
          //generate boulder if boulder attack
          if ((triggerAction & 0x10000) > 0){
            Boulder.dropBoulder(area, actionX, actionY);
          }
         
          if ((triggerAction & 0x80000) > 0){
            Actions.handleAlarmTrigger(area, creature);
          }
          
          Actions.handleTriggerActions(area, creature, triggerable);
          tile.setTriggered(true);
        }
      }
      
      if (tile instanceof Spawnable){
        Spawnable spawnable = (Spawnable)tile;
      
        // Spawnable tiles are told about the entry even for levitating creatures.
        spawnable.handleTileEntry();
      }
    }
  }
  
  /**
   * Gives every Spawnable tile in the area its end-of-turn call, in tile index order.
   */
  public static void handleEndOfTurn(Area area){
    Debugger.println("-----------------------\nActions.handleEndOfTurn\n-----------------------\n", 2);
    
    if (area != null){
      //handle spawnpoints on tiles
      int total = area.getTileCount();
      
      for (int i = 0; i < total; i++){
        Tile tile = area.getTile(i);

        if (tile instanceof Spawnable){
          Spawnable spawnable = (Spawnable)tile;
        
          spawnable.handleEndOfTurn();
        }
      }
    }
  }
  
  /**
   * When levitation ends, the creature lands on its current tile, which reacts exactly as if it
   * had just been entered.
   */
  public static void handleLevitationEnded(Area area, Creature creature){
    if (area != null && creature != null){
      int x = creature.getX();
      int y = creature.getY();
      
      Tile tile = area.getTile(x, y);

      if (tile != null && creature == Singletons.player){
        Singletons.combatLog.println("You land on " + tile.getPrefixedName(false) + ".");
      }
      
      Actions.handleTileEntry(area, creature, x, y);
    }
  }
  
  /**
   * Overload without a creature, so no drop sound plays.
   */
  public static void checkWaterAndAddItem(Area area, Item item, int locX, int locY){
    Actions.checkWaterAndAddItem(area, item, locX, locY, null);
  }
  
  /**
   * Places item on the floor at (locX, locY), except on a swim tile, which swallows it: the item
   * is not added anywhere, and the sink message and sound need the player's line of sight. Static
   * items are never placed.
   */
  public static void checkWaterAndAddItem(Area area, Item item, int locX, int locY, Creature creature){
    if (area != null && item != null && !item.isStatic()){
      Tile tile = area.getTile(locX, locY);
      
      if (tile instanceof Snareable && ((Snareable)tile).requiresSwimCheck()){
        //only show if it can be seen
        Player player = Singletons.player;
        
        if (area.lineOfSight(player.getX(), player.getY(), locX, locY, 1) || area.lineOfSight(locX, locY, player.getX(), player.getY(), 1)){
          SoundDefines.playWaterPitSound();
          Singletons.combatLog.println(item.getTheName(true) + " sinks in the water.");
        }
      }else{
        if (creature != null){
          SoundDefines.playDropItemSound(creature);
        }

        area.addItem(item, locX, locY);
      }
    }
  }
  
  /**
   * Only a Trap of subtype 2 summons a spider, next to the creature or anywhere when no neighbour
   * is free. 2D6 minus the critical failure modifier of 2 or less brings a Mamalob monster,
   * otherwise a Spider beast; a roll of 3 with modifier 1 gives 2. The creature takes the spider
   * as an enemy.
   */
  public static void checkSpiderWeb(Area area, Creature creature, Snareable snareTile){
    if (area != null && creature != null && snareTile != null && snareTile instanceof Trap && ((Trap)snareTile).getSubType() == 2){
      Location location = area.getRandomAdjacentLocation(creature.getX(), creature.getY());
      
      if (location == null){
        location = area.getRandomLocation();
      }
      
      if (location != null){
        Creature spider = null;
        int diceRoll = Dice.roll("2D6");
        
        SoundDefines.playSpawnSpiderSound();
        
        if (diceRoll - creature.getCriticalFailureModifier() <= 2){
          spider = new Monster("Mamalob");
        }else{
          spider = new Beast("Spider");
        }
        
        creature.addEnemy(spider);
        area.addCreature(spider, location.x, location.y);
        
        if (creature == Singletons.player){
          Singletons.combatLog.println(spider.getPrefixedName(true)+ " descends down from the ceiling.");
        }
      }
    }
  }

	/**
	 * This method performs the given Triggerable's actions.
	 *
	 * @param area
	 * @param creature
	 * @param triggerable
	 */
	public static void handleTriggerActions(final Area area, final Creature creature,
			final Triggerable triggerable)
	{
		// Changes the tile at the trigger target through four groups of bits, each with set, clear
		// and toggle: impassable (1, 0x10, 0x100), locked (2, 0x20, 0x200), trapped (4, 0x40,
		// 0x400) and hidden (8, 0x80, 0x800). Within a group the first matching bit wins, so 1
		// together with 0x10 only sets. Nothing happens without a target location or a tile there.
		if (area != null && creature != null && triggerable != null)
		{
			final int triggerAction = triggerable.getTriggerAction();
			final Location triggerTarget = triggerable.getTriggerTarget();

			if (triggerTarget != null)
			{
				final Tile tile = area.getTile(triggerTarget.x, triggerTarget.y);

				if (tile != null)
				{
					if ((triggerAction & 1) > 0)
					{
						tile.setImpassable(true);

						// Blocking the tile may also spawn monsters when the player
						// is cut off from the way up.
						if ((triggerAction & 0x4000) > 0)
						{
							// When bit 1 comes with 0x4000 and the player has no path to the up
							// entrance, 3+D3 creatures appear within 6 tiles of the player. They
							// are taken from the type list in order, so a roll of 2 makes 5 from
							// the first five entries. A failed location is skipped without a
							// retry.
							final Location entranceUp = area.getEntranceUp();
							final int playerX = Singletons.player.getX();
							final int playerY = Singletons.player.getY();

							if (entranceUp != null && area.getShortestPath(
									playerX, playerY, entranceUp.x, entranceUp.y,
									true, true, true) == null)
							{
								final int orcCount = Dice.roll("3+D3");
								final String[] orcTypes = new String[]
								{
									"Orc miner", "Orc miner", "Orc grunt", "Orc archer",
									"Dire wolf", "Dire wolf"
								};

								for(int i = 0; i < orcCount; i++)
								{
									final Location randomLocation = area.getRandomLocation(
											playerX, playerY, 6);

									if (randomLocation != null)
									{
										final Creature orcCreature = Creature
												.createNamedCreature(orcTypes[i]);

										if (orcCreature != null)
										{
											area.addCreature(orcCreature, randomLocation.x,
													randomLocation.y);
											Singletons.gameAnimation.getParticleEffects()
													.showSpellEffect(
													134217728,
													randomLocation.x, randomLocation.y,
													false);
										}
									}
								}

								// The message is printed even if no creature could be placed.
								Singletons.combatLog.println("$1Orc miner says: Wrok wrok...");
							}
						}
					}
					else if ((triggerAction & 0x10) > 0)
					{
						tile.setImpassable(false);
					}
					else if ((triggerAction & 0x100) > 0)
					{
						tile.setImpassable(!tile.isImpassable());
					}

					if ((triggerAction & 2) > 0)
					{
						tile.setLocked(true);
					}
					else if ((triggerAction & 0x20) > 0)
					{
						tile.setLocked(false);
					}
					else if ((triggerAction & 0x200) > 0)
					{
						tile.setLocked(!tile.isLocked());
					}

					if ((triggerAction & 4) > 0)
					{
						tile.setTrapped(true);
					}
					else if ((triggerAction & 0x40) > 0)
					{
						tile.setTrapped(false);
					}
					else if ((triggerAction & 0x400) > 0)
					{
						tile.setTrapped(!tile.isTrapped());
					}

					if ((triggerAction & 8) > 0)
					{
						tile.setHidden(true);
					}
					else if ((triggerAction & 0x80) > 0)
					{
						tile.setHidden(false);
					}
					else if ((triggerAction & 0x800) > 0)
					{
						tile.setHidden(!tile.isHidden());
					}
				}
			}
		}
	}

	/**
	 * This method handles an alarm trigger event. Creatures that can hear the
	 * alarm and are hostile towards the creature that set it off add that
	 * creature as an enemy.
	 *
	 * @param area
	 * @param creature
	 */
	public static void handleAlarmTrigger(final Area area, final Creature creature)
	{
		// Every creature that is not deafened hears the alarm. The player gets a message when
		// someone else set it off. Other living creatures that are hostile toward the one who set
		// it off and are not its friends take it as an enemy.
		if (area != null && creature != null)
		{
			final int creatureCount = area.getCreatureCount();

			for(int i = 0; i < creatureCount; i++)
			{
				final Creature otherCreature = area.getCreature(i);

				if (!otherCreature.isDeafened())
				{
					if (creature != Singletons.player && otherCreature == Singletons.player)
					{
						Singletons.combatLog.println("You hear alarm bells in the distance.");
					}
					else if (creature != otherCreature && !otherCreature.isDead() &&
							!otherCreature.isFriend(creature) &&
							otherCreature.isHostileTowards(creature))
					{
						otherCreature.addEnemy(creature);
					}
				}
			}
		}
	}

	/**
	 * This method makes a Lasher or a Slicer rise from local ground.
	 *
	 * @param area
	 * @param srcCreature
	 * @param x
	 * @param y
	 */
	public static void spawnLasher(final Area area, final Creature srcCreature, final int x, final int y)
	{
		// Raises a Lasher or a Slicer, with even odds, at (x, y) with status effect 67 for one
		// turn. A creature already on that tile is read before placement, then pushed to a random
		// adjacent tile, running its tile entry, or killed instantly when no neighbour is free.
		if (area != null)
		{
			Creature dstCreature = null;
			Creature lasherCreature;

			if (Math.random() < 0.50)
			{
				lasherCreature = Creature.createNamedCreature("Lasher");
			}
			else
			{
				lasherCreature = Creature.createNamedCreature("Slicer");
			}

			dstCreature = area.getCreature(x, y);

			if (lasherCreature != null)
			{
				area.addCreature(lasherCreature, x, y);
				lasherCreature.getEffects().addStatusEffect(67,
						1, 0, null);

				// The emergence is only reported, repainted and heard when the player can see the
				// tile.
				if (area.lineOfSight(x, y,
						Singletons.player.getX(), Singletons.player.getY(), 1) ||
							area.lineOfSight(Singletons.player.getX(),
							Singletons.player.getY(), x, y, 1))
				{
					if (srcCreature != null)
					{
						Singletons.combatLog.println(lasherCreature.getName() +
								" bursts out of the ground and consumes " +
								srcCreature.getTheName(false) + ".");
					}
					else
					{
						Singletons.combatLog.println(lasherCreature.getName() +
								" bursts out of the ground.");
					}

					Singletons.gameAnimation.repaintAll(false);
					SoundDefines.playMoveSound(lasherCreature);
				}

				if (dstCreature != null)
				{
					final Location randomAdjacentLocation = area.
							getRandomAdjacentLocation(x, y);

					if (randomAdjacentLocation != null)
					{
						dstCreature.setLocation(randomAdjacentLocation.x,
								randomAdjacentLocation.y);
						handleTileEntry(area, dstCreature, randomAdjacentLocation.x,
								randomAdjacentLocation.y);

						if (dstCreature == Singletons.player)
						{
							Singletons.combatLog.println(lasherCreature.getTheName(true) +
									" pushes you aside as it comes forth.");
						}
					}
					else
					{
						if (dstCreature == Singletons.player)
						{
							Singletons.combatLog.println(lasherCreature.getTheName(true) +
									" plunges straight through your body as it comes forth.");
							Singletons.player.setCauseOfDeath(Singletons.getPronounString(
									0, true) + " died of a full " +
									"body tentacle penetration of the worst kind.");
						}

						dstCreature.killInstantly(null);
					}
				}
			}
		}
	}

	/**
	 * This method calculates the random damage to deal and returns the damage
	 * result.
	 *
	 * @param dstCreature
	 * @param damage
	 */
	private static Result getRandomDamage(final Creature dstCreature,
			final Damage damage)
	{
		// Overload for non-critical damage.
		return getRandomDamage(dstCreature, damage, false);
	}

	/**
	 * This method calculates the random damage to deal and returns the damage
	 * result.
	 *
	 * @param dstCreature
	 * @param damage
	 * @param critical Whether the hit is critical.
	 */
	private static Result getRandomDamage(final Creature dstCreature,
			final Damage damage, final boolean critical)
	{
		// Turns a Damage description into a Result for dstCreature. Physical damage and the five
		// elemental kinds start at minus the creature's modified resistance; the other kinds start
		// at 0. Each kind present adds the base damage, or half of it rounded down when the damage
		// is also physical or magical. Example: a physical fire damage of 7 against physical
		// resistance 2 and fire resistance 1 gives 5 physical and 3 - 1 = 2 fire. Kinds not
		// present keep minus their resistance, and ethereal creatures get no physical value set.
		if (dstCreature != null && damage != null)
		{
			// Damage built here is never flagged as a killing blow.
			final boolean killingBlow = false;
			int totalPhysicalDamage = -dstCreature.getModifiedPhysicalResistance(critical);
			int totalMagicalDamage = 0;
			int totalDiseaseDamage = -dstCreature.getModifiedDiseaseResistance(critical);
			int totalPoisonDamage = -dstCreature.getModifiedPoisonResistance(critical);
			int totalFireDamage = -dstCreature.getModifiedFireResistance(critical);
			int totalFrostDamage = -dstCreature.getModifiedFrostResistance(critical);
			int totalShockDamage = -dstCreature.getModifiedShockResistance(critical);
			int totalEnergyDrainDamage = 0;
			int totalHealthDrainDamage = 0;
			int totalKnockBackDamage = 0;
			int totalCorrosionDamage = 0;

			Debugger.println("Action.getRandomDamage:", 2);
			Debugger.println("  dst = " + dstCreature, 2);
			Debugger.println("  damage = " + damage, 2);
			Debugger.println("  critical = " + critical, 2);

			final int baseDamage = damage.getDamage();

			Debugger.println("  baseDamage = " + baseDamage, 2);

			if (damage.isPhysical())
			{
				totalPhysicalDamage += baseDamage;
			}

			if (damage.isMagical())
			{
				if (damage.isPhysical())
				{
					totalMagicalDamage += (baseDamage / 2);
				}
				else
				{
					totalMagicalDamage += baseDamage;
				}
			}

			if (damage.isDisease())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalDiseaseDamage += (baseDamage / 2);
				}
				else
				{
					totalDiseaseDamage += baseDamage;
				}
			}

			if (damage.isPoison())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalPoisonDamage += (baseDamage / 2);
				}
				else
				{
					totalPoisonDamage += baseDamage;
				}
			}

			if (damage.isFire())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalFireDamage += (baseDamage / 2);
				}
				else
				{
					totalFireDamage += baseDamage;
				}
			}

			if (damage.isFrost())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalFrostDamage += (baseDamage / 2);
				}
				else
				{
					totalFrostDamage += baseDamage;
				}
			}

			if (damage.isShock())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalShockDamage += (baseDamage / 2);
				}
				else
				{
					totalShockDamage += baseDamage;
				}
			}

			if (damage.drainsEnergy())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalEnergyDrainDamage += (baseDamage / 2);
				}
				else
				{
					totalEnergyDrainDamage += baseDamage;
				}
			}

			if (damage.drainsHealth())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalHealthDrainDamage += (baseDamage / 2);
				}
				else
				{
					totalHealthDrainDamage += baseDamage;
				}
			}

			if (damage.knocksBack())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalKnockBackDamage += (baseDamage / 2);
				}
				else
				{
					totalKnockBackDamage += baseDamage;
				}
			}

			if (damage.isCorrosive())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalCorrosionDamage += (baseDamage / 2);
				}
				else
				{
					totalCorrosionDamage += baseDamage;
				}
			}

			final Result result = new Result(critical);
			result.setKillingBlow(killingBlow);

			if (!dstCreature.isEthereal())
			{
				result.setPhysicalDamage(totalPhysicalDamage);
			}

			result.setMagicalDamage(totalMagicalDamage);
			result.setDiseaseDamage(totalDiseaseDamage);
			result.setPoisonDamage(totalPoisonDamage);
			result.setFireDamage(totalFireDamage);
			result.setFrostDamage(totalFrostDamage);
			result.setShockDamage(totalShockDamage);
			result.setEnergyDrainDamage(totalEnergyDrainDamage);
			result.setHealthDrainDamage(totalHealthDrainDamage);
			result.setKnockBackDamage(totalKnockBackDamage);
			result.setCorrosionDamage(totalCorrosionDamage);

			return result;
		}

		return null;
	}
}
