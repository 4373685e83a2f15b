/*
 * Names what an action aims at, either a creature or a map location, and decides whether a given
 * source creature may aim at it. A creature target reports the creature's current coordinates, so
 * it follows the creature when it moves, while a location target keeps fixed ones. canBeTargeted
 * checks light, line of sight in either direction, a square range and, when asked, adjacency.
 */
package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;

public class Target {

    /**
     * The constructors set at most one of creature and location, and when creature is set it takes
     * priority in every method.
     */
    private Creature creature;
    private Location location;
    
    public Target(int x, int y) {
        location = new Location(x, y);
    }
    
    public Target(Location location) {
        this.location = location;
    }
    
    public Target(Creature creature) {
        this.creature = creature;
    }
    
    /**
     * Prefers the creature standing on the tile; the location is stored only when the tile is
     * empty.
     */
    public Target(Area area, int x, int y) {
        creature = area.getCreature(x, y);
        if (creature == null) location = new Location(x, y);
    }

    @Override
    public String toString() {
        if (creature != null) return "Target [" + creature + " at " + getX() + ", " + getY() + "]";
        else return "Target [" + location + "]";
    }
      
    public boolean isCreature() {
        return creature != null;
    }
    
    public Creature getCreature() {
        return creature;
    }
    
    public int getX() {
        if (creature != null) return creature.getX();
        else return location.x;
    }
    
    public int getY() {
        if (creature != null) return creature.getY();
        else return location.y;
    }
    
    public boolean canBeTargeted(Area area, Creature source, int range) {
        return canBeTargeted(area, source, range, 0);
    }
    
    /**
     * Range is checked per axis, which gives a square: from (5,5) with range 3, a creature at
     * (8,6) passes (dx 3, dy 1) but one at (9,5) fails (dx 4). A null area or source, or a target
     * with neither creature nor location, gives false.
     */
    public boolean canBeTargeted(Area area, Creature source, int range, int neighbor) {
        if (area == null || source == null) return false;
        // With neighbor != 0 the target must be adjacent unless status 3 or talent 65536 applies.
        if (creature != null) {
            // A creature is rejected if it is the source itself, dead or invisible, before light
            // and sight are tested.
            if (creature != source && !creature.isDead() && !creature.isInvisible()
                    && area.isLit(creature.getX(), creature.getY())
                    && (area.lineOfSight(source.getX(), source.getY(), creature.getX(), creature.getY(), 1)
                    	|| area.lineOfSight(creature.getX(), creature.getY(), source.getX(), source.getY(), 1))
                    && (neighbor == 0 || source.isAffectedBy(3)
                    	|| source.isTalentKnown(65536)
                    	|| (Math.abs(creature.getX() - source.getX()) <= 1 && Math.abs(creature.getY() - source.getY()) <= 1))
                    && Math.abs(creature.getX() - source.getX()) <= range && Math.abs(creature.getY() - source.getY()) <= range) {
                return true;
            }
        }
        else if (location != null) {
            if (area.isLit(location.x, location.y)
	            && (area.lineOfSight(source.getX(), source.getY(), location.x, location.y, 1)
	              || area.lineOfSight(location.x, location.y, source.getX(), source.getY(), 1))
	            && (neighbor == 0 || source.isAffectedBy(3) 
	                || source.isTalentKnown(65536)
	                || (Math.abs(location.x - source.getX()) <= 1 && Math.abs(location.y - source.getY()) <= 1))
                && Math.abs(location.x - source.getX()) <= range && Math.abs(location.y - source.getY()) <= range) {
                return true;
            }
        }
        return false;
    }
    
    
}
