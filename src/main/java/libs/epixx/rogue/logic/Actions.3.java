package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.util.Debugger;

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
public class Actions {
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

        final int scrollEffect = scroll.getEffect();

        // check if we can cast the scroll:
        if (!(Scrolls.canBeCastOnMapTilesOnly(scrollEffect)
                || Scrolls.canBeCastOnAnyTarget(scrollEffect))) {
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
        String targetMsg = area.onHit(x, y);
        // the scroll was cast at a creature
        if (defender != null) {
            // wasn't aiming at self, provoke the defender:
            if (caster != defender && !caster.isEnemy(defender)
                    && Scrolls.isHostileAgainst(scrollEffect, defender)) {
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
        Singletons.getCastAnimation().setData(
            caster, scroll, x, y, 1);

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
        if (wand.getCharges() <= 0) {
            return false;
        }

        // handle cursed wands
        int targetX = x;
        int targetY = y;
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
        for (int y = casterY - radius; y <= casterY + radius; ++y) {
            for (int x = casterX - radius; x <= casterX + radius; ++x) {
                // hidden creatures first,
                final Creature defender = area.getCreature(x, y);
                if (defender != null && defender.isHidden()
                        // ignore myself
                        && defender != caster) {
                    // check if caster notices defender
                    if (Dice.isSuccess(Dice.searchCheck(caster, 10))) {
                        // yes, defender noticed!
                        defender.setHidden(false);
                        defender.redrawImage();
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
            Singletons.combatLog.println("You search your surroundings.");
        }
        return false;
    }

    private static boolean finishPush = false;
    private static boolean trapWarningShown = false;

    public static boolean move(final Area area, final Creature creature,
            final int x, final int y, final int mode) {
        return move(area, creature, x, y, mode, true);
    }
}
