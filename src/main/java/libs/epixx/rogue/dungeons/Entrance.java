/*
 * Tile for ladders and stairs whose subtype packs two facts: the low bit gives direction (even is
 * up, odd is down), and subtype/2 gives the kind (0 is ladder, 1 is stairs). The text, image and
 * crush methods branch on goingUp, goingDown, isLadder and isStairs rather than on the constants.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.XMLNode;

public class Entrance extends Tile implements Crushable {
    //subtypes for this entrance
    public static final int LADDER_UP   = 0;
    public static final int LADDER_DOWN = 1;
    public static final int STAIRS_UP   = 2;
    public static final int STAIRS_DOWN = 3;

    public Entrance(int subType) {
        super("entrance");
        setName("entrance");
        setSubType(subType);
    }

    public Entrance(Entrance entrance) {
        super(entrance);
    }

    public Entrance(XMLNode node) {
        super("entrance");
        fromXMLNode(node);
    }

    public Tile duplicate() {
        return new Entrance(this);
    }

    /**
     * Subtypes outside 0 to 3 get -1.
     */
    public int getImageIndex() {
        switch(getSubType()) {
            case STAIRS_UP:
                return 124;
            case STAIRS_DOWN:
                return 125;
            case LADDER_UP:
                return 60;
            case LADDER_DOWN:
                return 61;
            default:
                return -1;
        }
    }

    public void playEntrySound(Creature creature) { }

    /**
     * For example, STAIRS_DOWN is 3: 3 % 2 = 1 means down, and 3 / 2 = 1 means stairs.
     */
    public boolean goingUp() {
        return getSubType() % 2 == 0;
    }

    public boolean goingDown() {
        return getSubType() % 2 == 1;
    }

    public boolean isLadder() {
        return getSubType()/2 == 0;
    }

    public boolean isStairs() {
        return getSubType()/2 == 1;
    }

    /**
     * A blinded player learns only the kind of entrance, not its direction.
     */
    public String onEntry() {
        if(Singletons.player.isBlinded()) {
            if(isStairs()) return "You bump into something that feels like stairs.";
            else return "You bump into something that feels like a ladder.";
        }

        else {
            if(isStairs()) {
                if(goingUp()) return "You see stairs leading up here.";
                else return "You see stairs leading down here.";
            }

            else {
                if(goingUp()) return "You see a ladder leading up here.";
                else return "You see a ladder leading down here.";
            }
        }
    }

    public String onLook() {
        if(isStairs()) {
            if(goingUp()) return "You see stairs leading up.";
            else return "You see stairs leading down.";
        }

        else {
            if(goingUp()) return "You see a ladder leading up.";
            else return "You see a ladder leading down.";
        }
    }

    /**
     * Only downward entrances react to a boulder: they return a message and removeOnCrush reports
     * them for removal. Upward ones return null and stay. No entrance is ever broken or triggered
     * by a crush.
     */
    public String onCrush(boolean directHit) {
        if(goingDown()) {
            if(directHit) {
                return "The boulder lands on an entrance and seals it shut.";
            }

            else {
                return "A boulder falls down on an entrance and seals it shut.";
            }
        }

        else return null;
    }

    public boolean breakOnCrush() {
        return false;
    }

    public boolean removeOnCrush() {
        return goingDown();
    }

    public boolean triggerOnCrush() {
        return false;
    }
}
