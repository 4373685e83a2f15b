/*
 * Defines talents as single-bit int flags, with parallel tables of names and descriptions, and a
 * Knowledge subclass that holds the set of talents a creature knows. The static lookups turn a
 * flag into a row index through BitDefines.getBit and check it against ENTRIES before reading
 * NAMES or DESCS, returning null or false when the index falls outside the table. getUseRadius
 * inspects a creature's modifiers, attack radius and held items to decide whether an active talent
 * can be used now, and at what range. Instances add only the entry count and two mask tests on top
 * of the known bits kept by Knowledge.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;

public class Talents extends Knowledge {
    /**
     * Active flags occupy bits 0 to 11, so isActiveTalent treats any table index below this count
     * as active.
     */
    public static final int ACTIVE_TALENTS = 12;
    public static final int PASSIVE_TALENTS = 12;

    // Active talents
    public static final int AIMED_SHOT = 1;
    /**
     * Each flag is a distinct power of two, so known talents combine into one int, and a flag's
     * bit position is also its row in NAMES and DESCS; for example QUICK_SHOT = 4 is bit 2 and row
     * 2, "Quick Shot".
     */
    public static final int MULTI_SHOT = 2;
    public static final int QUICK_SHOT = 4;
    public static final int STEADY_SHOT = 8;
    public static final int BLADE_FLURRY = 16;
    public static final int DEADLY_THROW = 32;
    public static final int HEROIC_CHARGE = 64;
    public static final int CRUSHING_BLOW = 128;
    public static final int KILLING_BLOW = 256;
    public static final int SWEEPING_BLOW = 512;
    public static final int SHIELD_BASH = 1024;
    public static final int SILENT_MOVE = 2048;

    // Passive talents
    public static final int LITERACY_COMMON = 4096;
    /**
     * Passive flags continue from LITERACY_COMMON = 4096, which is bit 12 and the first row after
     * the active ones.
     */
    public static final int LITERACY_CELESTIAL = 8192;
    public static final int LITERACY_DRACONIC = 16384;
    public static final int LITERACY_INFERNAL = 32768;
    public static final int FOCUSED_CAST = 65536;
    public static final int SILENT_CAST = 131072;
    public static final int DARK_VISION = 262144;

    /**
     * These continue the passive run up to TRAP_MASTER = 8388608, bit 23, which is the last row of
     * NAMES.
     */
    public static final int DUAL_WIELD = 524288;
    public static final int KEEN_EYE = 1048576;
    public static final int SIXTH_SENSE = 2097152;
    public static final int STRONG_WILL = 4194304;
    public static final int TRAP_MASTER = 8388608;

    /**
     * This is bit 30, beyond ENTRIES, so the name and description lookups return null for it,
     * isActiveTalent returns false, and neither mask includes it.
     */
    public static final int SEVENTH_TALENT = 1073741824;

    // Masks
    public static final int ACTIVE_MASK = 4095;
    /**
     * ACTIVE_MASK = 4095 sets bits 0 to 11 and PASSIVE_MASK sets bits 12 to 23 (4096 through
     * 8388608), so together they cover every row of NAMES.
     */
    public static final int PASSIVE_MASK = 16773120;

    // Names: String, Upper Case First Letter, All Lower Case
    private static final String[][] NAMES = {
        {"Aimed Shot", "Aimed shot", "aimed shot"},
        {"Multi Shot", "Multi shot", "multi shot"},
        {"Quick Shot", "Quick shot", "quick shot"},
        {"Steady Shot", "Steady shot", "steady shot"},
        {"Blade Flurry", "Blade flurry", "blade flurry"},
        {"Deadly Throw", "Deadly throw", "deadly throw"},
        {"Heroic Charge", "Heroic charge", "heroic charge"},
        {"Crushing Blow", "Crushing blow", "crushing blow"},
        {"Killing Blow", "Killing blow", "killing blow"},
        {"Sweeping Blow", "Sweeping blow", "sweeping blow"},
        {"Shield Bash", "Shield bash", "shield bash"},
        {"Silent Move", "Silent move", "silent move"},

        {"Literacy: Common", "Literacy: common", "literacy: common"},
        {"Literacy: Celestial", "Literacy: celestial", "literacy: celestial"},
        {"Literacy: Draconic", "Literacy: draconic", "literacy: draconic"},
        {"Literacy: Infernal", "Literacy: infernal", "literacy: infernal"},
        {"Focused Cast", "Focused cast", "focused cast"},
        {"Silent Cast", "Silent cast", "silent cast"},
        {"Dark Vision", "Dark vision", "dark vision"},

        {"Dual Wield", "Dual wield", "dual wield"},
        {"Keen Eye", "Keen eye", "keen eye"},
        {"Sixth Sense", "Sixth sense", "sixth sense"},
        {"Strong Will", "Strong will", "strong will"},
        {"Trap Master", "Trap master", "trap master"}
    };

    /**
     * Rows run parallel to NAMES, but getDesc bounds its index by ENTRIES, which comes from NAMES.
     * Both arrays must therefore keep the same length and order.
     */
    private static final String[] DESCS = new String[] {
        "Ranged attack that receives D3 extra damage instead of 1 for each point of agility bonus modifier.",

        "Ranged attack that hits up to agility bonus modifier number of extra targets.",

        "Ranged attack that allows the creature to move before taking the shot.",

        "Ranged attack that allows the creature to re-roll a failed to-hit check.",

        "Melee attack that receives +AGI / 2 extra main hand attacks rounding up. " +
        "Blade Flurry requires either two small weapons or a medium weapon that is used two-handedly.",

        "Thrown weapon attack that receives D3 extra damage instead of 1 for each point of strength or " +
        "agility bonus modifier, whichever is higher (modifier also applies to to-hit checks).",

        "Allows the creature to move up to two spaces and attack a target at the end of the move. " +
        "Also adds +1 damage modifier for the attack.",

        "Melee attack that receives D3 extra damage instead of 1 for each point of strength bonus modifier. " +
        "Requires a medium or large weapon.",

        "Melee attack that can instantly kill the target creature on hit " +
        "(if the attack hits and the to-hit roll is a pair). Requires a medium or large weapon.",

        "Melee attack that hits the target creature and up to +STR adjacent targets. " +
        "Requires a medium or large weapon and grants +1 min block and +1 max parry modifier with large weapons.",

        "Shield attack that can knock back and stun the target for D3 turns. " +
        "This attack cannot be blocked, dodged, or parried and causes the creature's deflect modifier to equal block modifier.",

        "Move action that hides the creature in plain sight. Melee attacks made while hidden cause double damage " +
        "and cannot be blocked, dodged or parried.",

        "Allows the creature to read and write Common, cast spells scribed on scrolls and zap with wands.",

        "Allows the creature to learn Celestial spells from magical tomes.",

        "Allows the creature to learn Draconic spells from magical tomes.",

        "Allows the creature to learn Infernal spells from magical tomes.",

        "Allows the creature to cast spells at any space within line of sight. " +
        "Direct damage and healing spells receive extra damage or healing depending on the relevant bonus modifier.",

        "Allows the creature to cast spells while silenced and makes the creature immune against the negative casting modifier of Silencing Poison.",

        "Increases light radius by 1 and halves ranged attack to-hit range modifier rounding down.",

        "Off-hand attacks no longer receive penalties to hit and damage and parry modifier " +
        "equals to agility bonus modifier instead of one half of it.",

        "Allows the creature to re-roll failed search checks, increases search radius by 1 " +
        "and grants a free action that searches the surroundings when taking a move or rest action.",

        "Allows the creature to to re-roll failed reflex checks " +
        "and shows a warning before picking up or equipping an unidentified cursed item.",

        "Allows the creature to re-roll failed mental checks " +
        "and halves the duration of charm, envy, fear, frenzy, greed, lust and reckless effects, rounding down.",

        "Allows the creature to see hidden bear traps and step on them without triggering the effects " +
        "and allows the creature to disassemble bear traps into trap kits for later use."
    };

    /**
     * Twenty-four rows: twelve active and twelve passive.
     */
    public static final int ENTRIES = NAMES.length;

    public static boolean isActiveTalent(final int talent) {
        final int bit = BitDefines.getBit(talent);

        // The range check keeps indexes outside the table from reaching it, so out-of-range flags
        // report false instead of throwing.
        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return (bit < ACTIVE_TALENTS);
        }

        return false;
    }

    // Ranged talents need an attack radius of 8; heritage 2048 relaxes the weapon requirements for the player.
    public static int getUseRadius(final Creature creature, final int talent) {
        // Returns 8 for ranged use, 3 for throws and charges, 1 for adjacent melee or shield use,
        // and 0 when the talent cannot be used. A null creature or a negative flag gives 0.
        if ( (creature != null) && (talent >= 0) ) {
            // Cases match exact flag values, so a combined mask such as 3 (AIMED_SHOT plus
            // MULTI_SHOT) falls to default and yields 0.
            switch(talent) {
                case AIMED_SHOT:
                    // Needs a positive agility modifier and an attack radius of exactly 8; any
                    // other radius returns 0.
                    if ( (creature.getAgilityModifier() > 0) && (creature.getAttackRadius() == 8) ) {
                        return 8;
                    }

                    break;
                case MULTI_SHOT:
                    if ( (creature.getAgilityModifier() > 0) && (creature.getAttackRadius() == 8) ) {
                        // Multi shot and quick shot also reject a main-hand weapon that is slow.
                        final Weapon weapon = (Weapon) creature.getMainHandItem();

                        if (!(weapon.isSlow())) {
                            return 8;
                        }
                    }

                    break;
                case QUICK_SHOT:
                    if (creature.getAttackRadius() == 8) {
                        final Weapon weapon = (Weapon) creature.getMainHandItem();

                        if (!(weapon.isSlow())) {
                            return 8;
                        }
                    }

                    break;
                case STEADY_SHOT:
                    if (creature.getAttackRadius() == 8) {
                        return 8;
                    }

                    break;
                case BLADE_FLURRY:
                    if (creature.getAgilityModifier() > 0) {
                        final Item main = creature.getMainHandItem();
                        final Item off = creature.getOffhandItem();

                        // For the player with heritage 2048, each hand may be empty or hold a
                        // small weapon, so two empty hands qualify.
                        if (
                           (creature == Singletons.player) && Singletons.keyConfig.getHeritage(2048) &&
                           ( (main == null) || ( (main instanceof Weapon) && (((Weapon) main).isSmall()) ) ) &&
                           ( (off == null) || ( (off instanceof Weapon) && (((Weapon) off).isSmall()) ) )
                           ) {
                            return 1;
                        }

                        // Because && binds tighter than ||, this reads as either both hands
                        // holding small weapons, or a medium main-hand weapon with an empty off
                        // hand. For example, a small weapon with a shield returns 0.
                        if (
                           ( (main != null) && (main instanceof Weapon) && (((Weapon) main).isSmall()) ) &&
                           ( (off != null) && (off instanceof Weapon) && (((Weapon) off).isSmall()) ) ||
                           ( (main != null) && (main instanceof Weapon) && (((Weapon) main).isMedium()) && (off == null) )
                           ) {
                            return 1;
                        }
                    }

                    break;
                case DEADLY_THROW:
                    // Either a positive agility or a positive strength modifier is enough, and the
                    // range is 3.
                    if ( (creature.getAgilityModifier() > 0) || (creature.getStrengthModifier() > 0) ) {
                        return 3;
                    }

                    break;
                case HEROIC_CHARGE:
                    // Always usable at range 3 for any non-null creature, whatever its stats or
                    // equipment.
                    return 3;
                case CRUSHING_BLOW:
                case KILLING_BLOW:
                case SWEEPING_BLOW:
                    // The three blows share one rule: a positive strength modifier, plus a medium
                    // or large main-hand weapon.
                    if (creature.getStrengthModifier() > 0) {
                        final Item main = creature.getMainHandItem();

                        // For the player with heritage 2048, an empty main hand also qualifies.
                        if ( (main == null) && (creature == Singletons.player) && Singletons.keyConfig.getHeritage(2048) ) {
                            return 1;
                        }

                        if ( (main != null) && (main instanceof Weapon) && ( (((Weapon) main).isMedium()) || (((Weapon) main).isLarge()) ) ) {
                            return 1;
                        }
                    }

                    break;
                case SHIELD_BASH:
                    // Shield bash has no stat requirement. It needs a weapon in the main hand and
                    // a Shield in the off hand.
                    final Item main = creature.getMainHandItem();
                    final Item off = creature.getOffhandItem();

                    // For the player with heritage 2048, an empty off hand is enough, and the main
                    // hand is not checked.
                    if ( (off == null) && (creature == Singletons.player) && Singletons.keyConfig.getHeritage(2048) ) {
                        return 1;
                    }

                    if ( (main != null) && (main instanceof Weapon) && (off != null) && (off instanceof Shield) ) {
                        return 1;
                    }

                    break;
                default:
                    break;
            }
        }

        // Reached on every failed requirement and for passive or unknown flags.
        return 0;
    }

    public static String getDesc(final int talent) {
        final int bit = BitDefines.getBit(talent);

        // Out-of-range indexes return null, so callers must handle a missing description.
        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return DESCS[bit];
        }

        return null;
    }

    public static String getLowerCaseName(final int talent) {
        final int bit = BitDefines.getBit(talent);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            // Column 2 holds the all-lower-case form, for example "shield bash".
            return NAMES[bit][2];
        }

        return null;
    }

    public static int getTalentByName(String name) {
        if (name != null) {
            for (int i = 0; i < ENTRIES; i++) {
                // Matching is exact and case-sensitive against column 0 only, so "Aimed Shot"
                // returns BitDefines.BITS[0], while "aimed shot" matches nothing. A null name or
                // no match returns 0, which is not a talent flag.
                if (NAMES[i][0].compareTo(name) == 0) {
                    return BitDefines.BITS[i];
                }
            }
        }

        return 0;
    }

    public static String getName(final int talent) {
        final int bit = BitDefines.getBit(talent);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            // Column 0 is the title-case form, for example "Dark Vision".
            return NAMES[bit][0];
        }

        return null;
    }

    public static String getUpperCaseName(final int talent) {
        final int bit = BitDefines.getBit(talent);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            // Column 1 capitalises only the first letter, for example "Literacy: common".
            return NAMES[bit][1];
        }

        return null;
    }

    public Talents() {
        super();
    }

    /**
     * The known bitmask is passed straight to Knowledge, so it should combine flags from this
     * class.
     */
    public Talents(final int known) {
        super(known);
    }

    public Talents(final Talents other) {
        super(other);
    }

    @Override
    public int getEntries() {
        // Reports all 24 table rows, active and passive alike.
        return ENTRIES;
    }

    public boolean isActiveTalentsKnown() {
        // True when any bit in 0 to 11 is set. The mask excludes the sign bit, so a nonzero AND is
        // always positive.
        return ( (getKnown() & ACTIVE_MASK) > 0 );
    }

    public boolean isPassiveTalentsKnown() {
        // True when any bit in 12 to 23 is set; SEVENTH_TALENT alone does not count.
        return ( (getKnown() & PASSIVE_MASK) > 0 );
    }
}
