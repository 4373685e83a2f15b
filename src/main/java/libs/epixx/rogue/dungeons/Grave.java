/*
 * Grave tile that can be read, looted, kicked and made to spawn its occupant, keeping its state in
 * the base tile's fields. The subtype names the occupant, subData holds the break difficulty, and
 * the broken and triggered flags mark the grave as defiled. A new grave calls createTitle, which
 * picks the occupant and writes the inscription. Looting and a critical kick set triggered, while
 * getSpawn sets broken; either flag makes the grave passable and switches its image and text.
 * Subtypes 2 and above are hero graves, which spawnAlways reports as true until broken.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.defines.RewardDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Grave extends Tile implements Usable, Lootable, Breakable, Spawnable {
    /**
     * Subtype 0 is an unnamed male occupant and FEMALE an unnamed female one. From 2 upward the
     * subtype is a hero whose index in RewardDefines.HEROES is the subtype minus 2.
     */
    private static final int FEMALE  = 1;
    private static final int ARNOLD  = 2;
    private static final int BRUCE   = 3;
    private static final int DOLPH   = 4;
    private static final int JASON   = 5;
    private static final int JEANNE  = 6;
    private static final int LYMAN   = 7;
    private static final int NORRIS  = 8;
    private static final int RANDY   = 9;
    private static final int SYLVIE  = 10;
    /**
     * title is the inscription returned on reading; item holds the loot produced by
     * getLootableItem.
     */
    private String title;
    private Item item;

    public Grave() {
        super("grave");
        setName("grave");
        setImpassable(true);
        setSubData(10);
        title = createTitle();
    }

    public Grave(Grave grave) {
        super(grave);
    }

    public Grave(XMLNode node) {
        super("grave");
        fromXMLNode(node);
    }

    public Tile duplicate() {
        return new Grave(this);
    }

    public int getImageIndex() {
        return ((isBroken() || isTriggered()) ? 243 : 242);
    }

    public void playEntrySound(Creature creature) { }

    public XMLTree toXMLTree() {
        XMLTree tree = super.toXMLTree();
        tree.getRoot().addAttribute("title", title);
        return tree;
    }

    public void fromXMLNode(XMLNode node) {
        super.fromXMLNode(node);

        if(node != null) {
            if(node.getAttribute("title") != null) title = node.getAttribute("title");
        }
    }

    /**
     * Subtypes 1, 6 and 10 are FEMALE and the two hero constants counted as female.
     */
    public boolean isFemale() {
        switch(getSubType()) {
            case 1:
            case 6:
            case 10:
                return true;
        }

        return false;
    }

    /**
     * Breaking makes the grave passable; clearing the flag makes it impassable again. setTriggered
     * below works the same way.
     */
    public void setBroken(boolean broken) {
        super.setBroken(broken);
        setImpassable(!broken);
    }

    public void setTriggered(boolean triggered) {
        super.setTriggered(triggered);
        setImpassable(!triggered);
    }

    public String onEntry() {
        if(Singletons.player.isBlinded() || (!isBroken() && !isTriggered())) return null;
        else return "You see a defiled grave here.";
    }

    public String onLook() {
        return ((isBroken() || isTriggered()) ? "You see a defiled grave." : "You see a grave.");
    }

    //representation of how difficult this tile is to use
    public Damage getUseDamage() {
        return null;
    }

    public int getUseDifficulty(Creature creature) {
        return 16;
    }

    public void setUseDifficulty(int difficulty) { }

    public String onUseSuccess() {
        return null;
    }

    /**
     * An intact grave answers with its inscription. A hero grave also marks its hero found through
     * BITS[subtype - 2 + 21], so subtype 2 uses BITS[21].
     */
    public String onUseFailure() {
        if(isBroken()) {
            return "You can't seem to figure out a way to use the defiled grave.";
        }

        else {
            if(getSubType() >= 2) {
                Singletons.player.setHeroFound(BitDefines.BITS[getSubType() - 2 + 21], true);
            }

            return title;
        }
    }

    public String onUseCriticalFailure() {
        return null;
    }

    public String onUseCauseOfDeath() {
        return null;
    }

    /**
     * A grave yields one item. The first call sets triggered and returns a random item, which is
     * cursed and unblessed with chance 0.33. Later calls return null, and getLootableItemCount
     * drops to 0.
     */
    public Item getLootableItem() {
        if(!isTriggered()) {
            setTriggered(true);
            item = Item.createRandomItem();

            if(Math.random() <= 0.33) {
                    item.setBlessed(false);
                    item.setCursed(true);
            }

            return item;
        }

        return null;
    }

    public int getLootableItemCount() {
        return (isTriggered() ? 0 : 1);
    }

    public boolean removeTileAfterLooting() {
        return false;
    }

    //representation of how difficult this tile is to break
    public Damage getBreakDamage() {
        return null;
    }

    public int getBreakDifficulty() {
        return getSubData();
    }

    public void setBreakDifficulty(int difficulty) {
        setSubData(difficulty);
    }

    public String onBreakSuccess() {
        SoundDefines.playBreakSound(false);
        return "You kick the grave and it is properly defiled.";
    }

    public String onBreakFailure() {
        return "You kick the grave but it doesn't seem to budge.";
    }

    /**
     * Sets triggered rather than broken, so getSpawn, which checks only broken, can still produce
     * the occupant.
     */
    public String onBreakCriticalFailure() {
        setTriggered(true);
        SoundDefines.playSpawnUndeadSound();
        return "You kick the grave but its occupant doesn't seem all that pleased.";
    }

    public String onBreakCauseOfDeath() {
        return null;
    }

    /**
     * Spawns at most once, because it sets broken first and returns null afterwards. Hero subtypes
     * return a named Undead and mark that hero found. Other subtypes first check the player
     * conditions and the unset heirloom flag: when these hold, the flag is set and a Monster is
     * returned. Otherwise a D6 roll of 1 gives a Ghost, and anything else gives a generic Undead
     * whose sex follows the FEMALE subtype.
     */
    public Creature getSpawn() {
        //the grave is broken and its occupant rises up
        if(!isBroken()) {
            setBroken(true);
            int heroId = getSubType();

            switch(heroId) {
                case ARNOLD:
                    Singletons.player.setHeroFound(2097152, true);
                    return new Undead("Arnold");
                case BRUCE:
                    Singletons.player.setHeroFound(4194304, true);
                    return new Undead("Bruce");
                case DOLPH:
                    Singletons.player.setHeroFound(8388608, true);
                    return new Undead("Dolph");
                case JASON:
                    Singletons.player.setHeroFound(16777216, true);
                    return new Undead("Jason");
                case JEANNE:
                    Singletons.player.setHeroFound(33554432, true);
                    return new Undead("Jeanne");
                case LYMAN:
                    Singletons.player.setHeroFound(67108864, true);
                    return new Undead("Lyman");
                case NORRIS:
                    Singletons.player.setHeroFound(134217728, true);
                    return new Undead("Norris");
                case RANDY:
                    Singletons.player.setHeroFound(268435456, true);
                    return new Undead("Randy");
                case SYLVIE:
                    Singletons.player.setHeroFound(536870912, true);
                    return new Undead("Sylvie");
                default:
                    if(Singletons.player.isBlackShirt() && !Singletons.keyConfig.getHeirloom(1) && Singletons.player.getEquippedItem(5) == null) {
                        Singletons.keyConfig.setHeirloom(1, true);
                        return new Monster("Wraith");
                    }

                    if(Dice.roll("D6") == 1) {
                        //random undead ghost instead
                        return new Undead("Ghost");
                    }

                    Undead undead = new Undead();
                    undead.setFemale(heroId == FEMALE);
                    return undead;
            }
        }

        return null;
    }

    /**
     * True only for intact graves with subtype 2 or more.
     */
    public boolean spawnAlways() {
        return !isBroken() && getSubType() > 1;
    }

    public void handleTileEntry() { }

    public void handleEndOfTurn() { }

    private static final String[] ADJECTIVES = {"Broad", "Cold", "Dark", "Flat", "Great", "Grey", "High", "Misty", "Narrow", "New", "Old", "Rocky", "Steep", "Stony", "White", "Wide"};
    private static final String[] LOCATIONS = {"Bridge", "Cliff", "Forest", "Grove", "Hill", "House", "Land", "Manor", "Meadow", "Mountain", "Plains", "River", "Stream", "Town", "Valley", "Well"};
    private static final String[] OCCUPATIONS = {"Archer", "Bowman", "Champion", "Fighter", "Guardian", "Hunter", "Marksman", "Minstrel", "Paladin", "Priest", "Prophet", "Trainer", "Wanderer", "Warlock", "Warrior", "Wizard"};

    /**
     * Each new grave increments a player statistic and rolls against 0.01 times its new value, so
     * at 20 the chance is 0.2. A hit becomes a hero grave and resets the statistic to 0, but only
     * when an unfound hero exists and the heritage check fails.
     */
    private String createTitle() {
        //make this grave occupied by one of these heroes?
        if(Singletons.player != null) {
            int hero = Singletons.player.getRandomUnfoundHero();
            Singletons.player.incStatistic(5);
            int tombs = Singletons.player.getStatistic(5);

            if(Math.random() < 0.01*tombs && hero >= 0 && !Singletons.keyConfig.getHeritage(16384)) {
                setSubType(2 + hero);
                Singletons.player.setStatistic(5, 0);
                return "Here lies " + RewardDefines.HEROES[hero] + ".";
            }

            else {
                // An ordinary grave is female with chance 0.33 and otherwise keeps subtype 0. Half
                // of the time its inscription uses an occupation, and otherwise an adjective and
                // place pair. Each word list has 16 entries, so the random indices fall in 0 to
                // 15.
                if(Math.random() <= 0.33) setSubType(FEMALE);

                if(Math.random() < 0.5) {
                    return "Here lies " + Human.getRandomName(isFemale()) + " the " + OCCUPATIONS[(int) (Math.random()*OCCUPATIONS.length)] + ".";
                }

                else {
                    return "Here lies " + Human.getRandomName(isFemale()) + " from " + ADJECTIVES[(int) (Math.random()*ADJECTIVES.length)] + " " + LOCATIONS[(int) (Math.random()*LOCATIONS.length)] + ".";
                }
            }
        }

        else {
            return "Empty Grave";
        }
    }
}
