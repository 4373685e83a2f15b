package libs.epixx.rogue.interfaces;

import libs.epixx.gfx.animations.ToolTipAnimation;
import libs.epixx.rogue.animations.CastAnimation;
import libs.epixx.rogue.animations.CombatLogAnimation;
import libs.epixx.rogue.animations.ConsoleAnimation;
import libs.epixx.rogue.animations.EditorAnimation;
import libs.epixx.rogue.animations.GameAnimation;
import libs.epixx.rogue.animations.LootTipAnimation;
import libs.epixx.rogue.animations.MoveAnimation;
import libs.epixx.rogue.animations.ShootAnimation;
import libs.epixx.rogue.animations.ThrowAnimation;
import libs.epixx.rogue.animations.TownAnimation;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.King;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Trainer;
import libs.epixx.util.FileManager;
import libs.epixx.util.SecureHash;
import libs.epixx.xml.XMLTree;

/**
 * Holds the objects that the whole game shares, and the game's data file access
 */
public class Singletons
{
    /** Name of the root attribute holding the checksum of the data */
    private static final String CHECKSUM = "checksum";

    /** Pronoun forms: subject, possessive, gender noun, object, reflexive */
    private static final String[] MALE_PRONOUNS = { "he", "his", "man", "him", "himself" };
    private static final String[] FEMALE_PRONOUNS = { "she", "her", "woman", "her", "herself" };

    public static ClientInterface client;
    public static KeyConfig keyConfig;
    public static Player player;
    public static King king;
    public static CombatLogAnimation combatLog;
    public static ConsoleAnimation console;
    public static ToolTipAnimation tooltip;
    public static LootTipAnimation lootTips;
    public static GameAnimation gameAnimation;
    public static TownAnimation townAnimation;
    public static EditorAnimation editorAnimation;
    public static Trainer trainer;

    /** Returns a pronoun for the player's gender: form 0 he, 1 his, 2 man, 3 him, 4 himself */
    public static String getPronounString(int form, boolean capitalized)
    {
        return getPronounString(form, capitalized, player);
    }

    /** Returns a pronoun for a creature's gender, male if the creature is null */
    public static String getPronounString(int form, boolean capitalized, Creature creature)
    {
        String[] pronouns = (creature != null && creature.isFemale()) ? FEMALE_PRONOUNS : MALE_PRONOUNS;
        String pronoun = pronouns[form];
        if (capitalized)
        {
            return Character.toUpperCase(pronoun.charAt(0)) + pronoun.substring(1);
        }
        return pronoun;
    }

    /** Reads an XML data file (the working directory first, the class path in packed mode), null if missing or unreadable */
    public static XMLTree readData(String path)
    {
        XMLTree tree = new XMLTree(FileManager.readFile(path));
        if (tree.getRoot() == null)
        {
            return null;
        }
        return tree;
    }

    /** Puts a checksum on the tree and writes it as XML text, true if written */
    public static boolean writeData(String path, XMLTree tree)
    {
        return createChecksum(tree) && FileManager.writeFile(path, tree.toString());
    }

    /** Sets the root's checksum attribute to the hash of the tree text without it, false for an empty tree */
    public static boolean createChecksum(XMLTree tree)
    {
        if (tree == null || tree.getRoot() == null)
        {
            return false;
        }
        tree.getRoot().removeAttribute(CHECKSUM);
        tree.getRoot().addAttribute(CHECKSUM, SecureHash.createHash(tree.toString()));
        return true;
    }

    /** Whether the root's checksum attribute is present and matches the rest of the tree, which stays unchanged */
    public static boolean verifyChecksum(XMLTree tree)
    {
        if (tree == null || tree.getRoot() == null)
        {
            return false;
        }
        XMLTree copy = new XMLTree(tree);
        String checksum = copy.getRoot().removeAttribute(CHECKSUM);
        return checksum != null && checksum.compareTo(SecureHash.createHash(copy.toString())) == 0;
    }

    public static MoveAnimation getMoveAnimation()
    {
        return gameAnimation.getMoveAnimation();
    }

    public static CastAnimation getCastAnimation()
    {
        return gameAnimation.getCastAnimation();
    }

    public static ThrowAnimation getThrowAnimation()
    {
        return gameAnimation.getThrowAnimation();
    }

    public static ShootAnimation getShootAnimation(int index)
    {
        return gameAnimation.getShootAnimation(index);
    }
}
