/*
 * Defines thirty spells as single-bit int flags in three schools of ten. Each flag maps to its
 * names, description, hit modifier, base cost and probability through parallel tables, indexed by
 * the value BitDefines.getBit returns for the flag. Every table lookup follows one path: get the
 * index, check it against the table size, and return a fallback of 0, -1, null or false when it is
 * out of range. isHostileAgainst and the two targeting checks instead compare the exact flag
 * value, so a value holding more than one spell bit matches none of their cases. Instances extend
 * Knowledge and report ENTRIES as their entry count.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.util.BitDefines;

/**
 * Spell flags run from 1 up to 2^29, so row i of every table below belongs to the flag with bit i
 * set. getSpellByName returns BitDefines.BITS[i] for row i, and the other lookups assume getBit
 * maps that value back to i.
 */
public class Spells extends Knowledge {
    // Celestial spells
    public static final int CURE_DISEASE = 1;
    public static final int CURE_POISON = 2;
    public static final int DISPEL_MAGIC = 4;
    public static final int DIVINE_GRACE = 8;
    public static final int DIVINE_MIGHT = 16;
    public static final int DIVINE_REACH = 32;
    public static final int HEALING_TOUCH = 64;
    public static final int HEALING_WAVE = 128;
    public static final int RENEWING_TOUCH = 256;
    public static final int TURN_UNDEAD = 512;

    // Draconic spells
    public static final int AMPLIFY_MAGIC = 1024;
    public static final int ELECTRIC_ORB = 2048;
    public static final int ENLARGE_ORB = 4096;
    public static final int FLAMING_ORB = 8192;
    public static final int FROZEN_ORB = 16384;
    public static final int ILLUMINATION = 32768;
    public static final int MAGE_ARMOUR = 65536;
    public static final int MIRROR_IMAGE = 131072;
    public static final int REMOVE_CURSE = 262144;
    public static final int TELEKINESIS = 524288;

    // Infernal spells
    public static final int BANISH_DAEMON = 1048576;
    public static final int BESTOW_CURSE = 2097152;
    public static final int CAPTURE_SOUL = 4194304;
    public static final int DEMONIC_VISAGE = 8388608;
    public static final int ENSLAVE_DAEMON = 16777216;
    public static final int PLANE_SHIFT = 33554432;
    public static final int RELEASE_SOUL = 67108864;
    public static final int SUMMON_DAEMON = 134217728;
    public static final int VENOMOUS_ORB = 268435456;
    public static final int VIRULENT_ORB = 536870912;

    // Masks
    public static final int ARCANE_SPELLS = 1073741824;
    /**
     * Bits 0 to 9 are the celestial flags, DRACONIC_MASK covers bits 10 to 19 and INFERNAL_MASK
     * bits 20 to 29. For example FLAMING_ORB (8192 = 2^13) ANDed with DRACONIC_MASK is nonzero,
     * while ANDed with CELESTIAL_MASK it is 0.
     */
    public static final int CELESTIAL_MASK = 1023;
    public static final int DRACONIC_MASK = 1047552;
    public static final int INFERNAL_MASK = 1072693248;
    /**
     * Equals 2^30 - 1, the union of the three school masks, covering all thirty spell bits.
     */
    public static final int SPELL_MASK = 1073741823;

    // Names: String, Upper Case First Letter, All Lower Case
    private static final String[][] NAMES = {
        {"Cure Disease", "Cure disease", "cure disease"},
        {"Cure Poison", "Cure poison", "cure poison"},
        {"Dispel Magic", "Dispel magic", "dispel magic"},
        {"Divine Grace", "Divine grace", "divine grace"},
        {"Divine Might", "Divine might", "divine might"},
        {"Divine Reach", "Divine reach", "divine reach"},
        {"Healing Touch", "Healing touch", "healing touch"},
        {"Healing Wave", "Healing wave", "healing wave"},
        {"Renewing Touch", "Renewing touch", "renewing touch"},
        {"Turn Undead", "Turn undead", "turn undead"},
        {"Amplify Magic", "Amplify magic", "amplify magic"},
        {"Electric Orb", "Electric orb", "electric orb"},
        {"Enlarge Orb", "Enlarge orb", "enlarge orb"},
        {"Flaming Orb", "Flaming orb", "flaming orb"},
        {"Frozen Orb", "Frozen orb", "frozen orb"},
        {"Illumination", "Illumination", "illumination"},
        {"Mage Armour", "Mage armour", "mage armour"},
        {"Mirror Image", "Mirror image", "mirror image"},
        {"Remove Curse", "Remove curse", "remove curse"},
        {"Telekinesis", "Telekinesis", "telekinesis"},
        {"Banish Daemon", "Banish daemon", "banish daemon"},
        {"Bestow Curse", "Bestow curse", "bestow curse"},
        {"Capture Soul", "Capture soul", "capture soul"},
        {"Demonic Visage", "Demonic visage", "demonic visage"},
        {"Enslave Daemon", "Enslave daemon", "enslave daemon"},
        {"Plane Shift", "Plane shift", "plane shift"},
        {"Release Soul", "Release soul", "release soul"},
        {"Summon Daemon", "Summon daemon", "summon daemon"},
        {"Venomous Orb", "Venomous orb", "venomous orb"},
        {"Virulent Orb", "Virulent orb", "virulent orb"}
    };

    /**
     * Each text ends with a hand-written Hit Modifier line. usesStaminaModifier and
     * usesCharismaModifier read only MODIFIERS, so when one spell's modifier changes, both places
     * must be edited together.
     */
    private static final String[] DESCS = new String[] {
        "Attempts to remove one disease effect from the target creature." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Attempts to remove one poison effect from the target creature." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Attempts to remove one magical effect from the target creature, location, or an item in the caster's inventory." +
        "\n" +
        "\nHit Modifier: Charisma",

        "Increases agility and charisma and physical, poison and disease resistances." +
        "\n" +
        "\nHit Modifier: Charisma",

        "Increases strength and stamina and fire, frost and shock resistances." +
        "\n\n" +
        "\nHit Modifier: Stamina",

        "Allows the creature to cast spells at any target within line of sight or halves the spell to-hit range modifier." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Heals the target creature and attempts to restore one point of ability damage." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Heals the target creature and all adjacent creatures." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Places a heal over time effect on the target creature." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Causes damage or instantly kills the target undead creature." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Places a magical effect on the target creature that amplifies the damage of orb spells." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Causes shock damage to the target creature and has a chance of paralysing the target." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Places a magical effect on the target creature that enlarges the next orb spell cast by that creature." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Causes fire damage to the target creature and has a chance of setting the target on fire." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Causes frost damage to the target creature and has a chance of slowing the target." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Places a magical effect on the target creature that increases light radius and search radius." +
        "\n" +
        "\nHit Modifier: Charisma",

        "Places a magical effect on the target creature that increases all resistances " +
        "(auto dispelled if equipment changes).\n" +
        "\nHit Modifier: Stamina",

        "Creates a duplicate of the caster that can distract enemies." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Attempts to remove one curse effect from the target creature, location, or an item in the caster's inventory." +
        "\n" +
        "\nHit Modifier: Charisma",

        "Allows the caster to magically use remote objects such as doors, chests, levers and so on." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Causes damage or instantly kills the target daemon." +
        "\n\n" +
        "\nHit Modifier: Stamina",

        "Attempts to place a random curse effect on the target creature or Curse of Agony if the check fails." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Places a magical effect on the target creature that turns its soul to a soul gem upon death." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Places a magical effect on the target creature that forces attackers to take a fear check." +
        "\n" +
        "\nHit Modifier: Charisma",

        "Attempts to temporarily charm a daemon and make it your friend." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Attempts to teleport the caster to another location within line of sight." +
        "\n\n" +
        "\nHit Modifier: Stamina",

        "Releases a soul from a random soul gem on the target creature or an item in the caster's inventory." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Attempts to summon a daemon and then attempts to enslave it." +
        "\n\n" +
        "\nHit Modifier: Charisma",

        "Causes poison damage to the target creature and has a chance of applying a random poison effect." +
        "\n" +
        "\nHit Modifier: Stamina",

        "Causes disease damage to the target creature and has a chance of applying a random disease effect." +
        "\n" +
        "\nHit Modifier: Stamina"
    };

    /**
     * getSchool returns values 0 to 2, which is this many schools. ARCANE has the value 3, equal
     * to SPELL_SCHOOLS, so a loop from 0 to SPELL_SCHOOLS - 1 never reaches it.
     */
    public static final int SPELL_SCHOOLS = 3;
    public static final int CELESTIAL = 0;
    public static final int DRACONIC = 1;
    public static final int INFERNAL = 2;
    public static final int ARCANE = 3;
    /**
     * Divisor in getSchool: bits 0 to 9 give 0, 10 to 19 give 1 and 20 to 29 give 2, matching the
     * ten-bit width of each school mask.
     */
    public static final int SPELLS_PER_SCHOOL = 10;

    /**
     * Codes stored in MODIFIERS. Each modifier method compares one entry with one code, so an
     * entry holding any other value would make both methods return false.
     */
    private static final int STAMINA_MODIFIER = 0;
    private static final int CHARISMA_MODIFIER = 1;

    /**
     * One code per spell, in NAMES row order. The bounds checks use this array's own length, so a
     * short array yields false rather than an exception.
     */
    private static final int[] MODIFIERS = {
        1, 1, 1, 1,             // Cure Disease, Cure Poison, Dispel Magic, Divine Grace
        0, 0, 1, 1,             // Divine Might, Divine Reach, Heal Touch, Heal Wave
        1, 1, 0, 0,             // Renew Touch, Turn Undead, Amplify Magic, Electric Orb
        0, 0, 0, 1,             // Enlarge Orb, Flaming Orb, Frozen Orb, Illumination
        0, 1, 1, 0,             // Mage Armour, Mirror Image, Remove Curse, Telekinesis
        0, 0, 0, 1,             // Banish Daemon, Bestow Curse, Capture Soul, Demonic Visage
        1, 0, 0, 1,             // Enslave Daemon, Plane Shift, Release Soul, Summon Daemon
        0, 0                    // Venomous Orb, Virulent Orb
    };

    /**
     * getBaseCost bounds its index by ENTRIES, not by this array's length. The array must
     * therefore have exactly as many entries as NAMES, or a lookup throws
     * ArrayIndexOutOfBoundsException; the same holds for DESCS and PROBABILITIES.
     */
    private static final int[] BASECOSTS = {
        125, 125, 150, 200,     // Cure Disease, Cure Poison, Dispel Magic, Divine Grace
        200, 150, 125, 125,     // Divine Might, Divine Reach, Heal Touch, Heal Wave
        125, 150, 200, 150,     // Renew Touch, Turn Undead, Amplify Magic, Electric Orb
        200, 150, 150, 100,     // Enlarge Orb, Flaming Orb, Frozen Orb, Illumination
        150, 200, 150, 125,     // Mage Armour, Mirror Image, Remove Curse, Telekinesis
        125, 125, 150, 150,     // Banish Daemon, Bestow Curse, Capture Soul, Demonic Visage
        200, 125, 200, 150,     // Enslave Daemon, Plane Shift, Release Soul, Summon Daemon
        150, 150                // Venomous Orb, Virulent Orb
    };

    /**
     * Each spell has a value of 2 or 3, in NAMES row order.
     */
    private static final int[] PROBABILITIES = {
        3, 3, 3, 2,             // Cure Disease, Cure Poison, Dispel Magic, Divine Grace
        2, 2, 3, 2,             // Divine Might, Divine Reach, Heal Touch, Heal Wave
        3, 2, 2, 3,             // Renew Touch, Turn Undead, Amplify Magic, Electric Orb
        2, 3, 3, 2,             // Enlarge Orb, Flaming Orb, Frozen Orb, Illumination
        3, 2, 3, 2,             // Mage Armour, Mirror Image, Remove Curse, Telekinesis
        3, 3, 2, 2,             // Banish Daemon, Bestow Curse, Capture Soul, Demonic Visage
        2, 3, 2, 2,             // Enslave Daemon, Plane Shift, Release Soul, Summon Daemon
        3, 3                    // Venomous Orb, Virulent Orb
    };

    /**
     * Thirty, taken from the NAMES row count. It is the upper bound for most lookups and the value
     * getEntries returns.
     */
    public static final int ENTRIES = NAMES.length;

    /**
     * Example: FLAMING_ORB is 8192 = 2^13, so row 13 is read; the fourth row of BASECOSTS holds
     * indices 12 to 15, which gives 150.
     */
    public static int getBaseCost(final int spell) {
        final int bit = BitDefines.getBit(spell);

        // Any index outside 0 to 29 yields a cost of 0 instead of reaching the array, so callers
        // cannot tell an unknown value from a free spell by this result alone.
        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return BASECOSTS[bit];
        }

        return 0;
    }

    /**
     * True only for Dispel Magic, Remove Curse and Release Soul, whose descriptions allow a
     * location or an inventory item as target. For every int this is the exact opposite of
     * canBeCastOnMapTilesOnly, so both switches must list the same spells.
     */
    public static boolean canBeCastOnAnyTarget(final int spell) {
        switch (spell) {
            case DISPEL_MAGIC:
                return true;
            case REMOVE_CURSE:
                return true;
            case RELEASE_SOUL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Any value other than those three flags returns true here, including 0 and a combined
     * bitmask.
     */
    public static boolean canBeCastOnMapTilesOnly(final int spell) {
        switch (spell) {
            case DISPEL_MAGIC:
                return false;
            case REMOVE_CURSE:
                return false;
            case RELEASE_SOUL:
                return false;
            default:
                return true;
        }
    }

    /**
     * Example: HEALING_TOUCH is 64 = 2^6, and row 6 of PROBABILITIES gives 3. Out-of-range indices
     * give 0.
     */
    public static int getProbability(final int spell) {
        final int bit = BitDefines.getBit(spell);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return PROBABILITIES[bit];
        }

        return 0;
    }

    /**
     * A null creature always gives false. The undead and daemon rules run first; only if neither
     * returns does the switch decide.
     */
    public static boolean isHostileAgainst(final int spell, final Creature creature) {
        if (creature != null) {
            // Turn Undead against a creature that is not undead does not return here, and it falls
            // to the switch default, giving false.
            if (creature.isUndead() && (spell == TURN_UNDEAD)) {
                return true;
            }

            // Effect 13 makes Enslave Daemon non-hostile; effect 62 does the same for Dispel Magic.
            if (
                 creature.isDaemon() &&
                 (
                   ( !(creature.isAffectedBy(13)) && (spell == ENSLAVE_DAEMON) ) ||
                   (spell == BANISH_DAEMON)
                 )
               ) {
                return true;
            }

            // Reached when no creature-type rule returned. Banish Daemon on a non-daemon, and
            // Enslave Daemon on a daemon affected by 13 or on any non-daemon, all land in default
            // and give false.
            switch (spell) {
                case DISPEL_MAGIC:
                    // Dispel Magic on a creature with no magic effect found is not hostile, since
                    // there is nothing for it to remove.
                    if (!(creature.isAffectedBy(62)) && (creature.getEffects().findMagicEffect() != null) ) {
                        return true;
                    }

                    return false;
                // The orbs, Bestow Curse, Capture Soul and Release Soul count as hostile against
                // any non-null creature, with no check of its state.
                case ELECTRIC_ORB:
                    return true;
                case FLAMING_ORB:
                    return true;
                case FROZEN_ORB:
                    return true;
                case BESTOW_CURSE:
                    return true;
                case CAPTURE_SOUL:
                    return true;
                case RELEASE_SOUL:
                    return true;
                case VENOMOUS_ORB:
                    return true;
                case VIRULENT_ORB:
                    return true;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Returns null for out-of-range indices, so callers must handle a null result for 0 or unknown
     * values.
     */
    public static String getDesc(final int spell) {
        final int bit = BitDefines.getBit(spell);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return DESCS[bit];
        }

        return null;
    }

    /**
     * Reads the third, all-lower-case column of NAMES.
     */
    public static String getLowerCaseName(final int spell) {
        final int bit = BitDefines.getBit(spell);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return NAMES[bit][2];
        }

        return null;
    }

    /**
     * Matches only the first NAMES column, exactly and case-sensitively. For example "Cure
     * Disease" returns CURE_DISEASE, but "cure disease" or a null name returns 0.
     */
    public static int getSpellByName(String name) {
        if (name != null) {
            for (int i = 0; i < ENTRIES; i++) {
                if (NAMES[i][0].compareTo(name) == 0) {
                    return BitDefines.BITS[i];
                }
            }
        }

        return 0;
    }

    /**
     * Example: FLAMING_ORB gives bit 13, and 13 / 10 = 1, which is DRACONIC. Out-of-range indices
     * give -1, which matches no school constant.
     */
    public static int getSchool(final int spell) {
        final int bit = BitDefines.getBit(spell);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return (bit / SPELLS_PER_SCHOOL);
        }

        return -1;
    }

    // Spells do not have predefined must cast / can cast properties
    public static boolean mustBeAutoItemCast(final int spell) {
        // The argument is ignored; both auto-cast checks return false for every value.
        return false;
    }

    public static boolean mustBeAutoSelfCast(final int spell) {
        return false;
    }

    /**
     * Reads the first NAMES column, which is the form getSpellByName compares against.
     */
    public static String getName(final int spell) {
        final int bit = BitDefines.getBit(spell);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return NAMES[bit][0];
        }

        return null;
    }

    /**
     * Reads the second NAMES column, which capitalises only the first letter.
     */
    public static String getUpperCaseName(final int spell) {
        final int bit = BitDefines.getBit(spell);

        if ( (bit >= 0) && (bit < ENTRIES) ) {
            return NAMES[bit][1];
        }

        return null;
    }

    /**
     * Example: ELECTRIC_ORB is 2048 = 2^11, and MODIFIERS[11] is 0, so the result is true.
     * Out-of-range values make both modifier methods false, so "not stamina" does not imply
     * charisma.
     */
    public static boolean usesStaminaModifier(final int spell) {
        final int bit = BitDefines.getBit(spell);

        if ( (bit >= 0) && (bit < MODIFIERS.length) ) {
            return (MODIFIERS[bit] == STAMINA_MODIFIER);
        }

        return false;
    }

    public static boolean usesCharismaModifier(final int spell) {
        final int bit = BitDefines.getBit(spell);

        if ( (bit >= 0) && (bit < MODIFIERS.length) ) {
            return (MODIFIERS[bit] == CHARISMA_MODIFIER);
        }

        return false;
    }

    public Spells() {
        super();
    }

    /**
     * The argument is passed unchanged to Knowledge, which holds all instance state. This class
     * adds only static tables.
     */
    public Spells(final int known) {
        super(known);
    }

    public Spells(final Spells other) {
        super(other);
    }

    /**
     * Supplies Knowledge with the row count of this class's tables, which is 30.
     */
    @Override
    public int getEntries() {
        return ENTRIES;
    }
}
