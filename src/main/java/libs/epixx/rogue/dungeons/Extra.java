/*
 * Tile with eight fixed subtypes, numbered 0 to 7 to match EXTRA_TYPES, each drawn with its own
 * image index. It gives no entry or look text and plays no entry sound. Beyond drawing, its only
 * behaviour is that the storage and trainer subtypes block movement.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.xml.XMLNode;

public class Extra extends Tile {
    //subtypes for this tile (fixed values)
    public static final int EXTRA_TYPES     = 8;
    public static final int PLAYER_SPAWN    = 0;
    public static final int RANDOM_SPAWN    = 1;
    public static final int RANDOM_DOOR     = 2;
    public static final int RANDOM_STORAGE  = 3;
    public static final int RANDOM_TRAINER  = 4;
    public static final int RANDOM_TRAP     = 5;
    public static final int RANDOM_EXIT_UP  = 6;
    public static final int RANDOM_EXIT_DN  = 7;

    public Extra(int subType) {
        super("extra");
        setName("extra");
        setSubType(subType);
    }

    public Extra(Extra extra) {
        super(extra);
    }

    public Extra(XMLNode node) {
        super("extra");
        fromXMLNode(node);
    }

    public Tile duplicate() {
        return new Extra(this);
    }

    /**
     * Unknown subtypes get -1.
     */
    public int getImageIndex() {
        switch(getSubType()) {
            case PLAYER_SPAWN:
                return 288;
            case RANDOM_SPAWN:
                return 289;
            case RANDOM_DOOR:
                return 290;
            case RANDOM_STORAGE:
                return 291;
            case RANDOM_TRAINER:
                return 292;
            case RANDOM_TRAP:
                return 293;
            case RANDOM_EXIT_UP:
                return 294;
            case RANDOM_EXIT_DN:
                return 295;
            default:
                return -1;
        }
    }

    public void playEntrySound(Creature creature) { }

    /**
     * Decides blocking purely by subtype, so storage and trainer subtypes block and every other
     * subtype, including unknown ones, does not, regardless of any flag set through the base
     * class.
     */
    public boolean isImpassable() {
        switch (getSubType()) {
            case RANDOM_STORAGE:
            case RANDOM_TRAINER:
                return true;
            default:
                return false;
        }
    }

    public String onEntry() {
        return null;
    }

    public String onLook() {
        return null;
    }
}
