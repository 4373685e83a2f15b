package libs.epixx.rogue.dungeons;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.xml.Extensible;

public class Area implements Extensible {

    private Vector creatures;
    private int totalWidth;
    private int totalHeight;
    private Location spawn;

    /*
        getLocationsWithinPath()

        Figures out all the locations within the path between the two given locations (that the path moves through).
        moves limits how many impassable tiles the path may run into before it is cut off.

     */

    public Vector getLocationsWithinPath(int x, int y, int newX, int newY, int moves) {

        //Calculate direct path and find locations to add to the final go path

        Vector linkLocations = new Vector();
        int gapX = Math.abs(newX - x);
        int gapY = Math.abs(newY - y);

        //Gaps of 2 by 1 are bridged through whichever middle tile is passable,
        //since the straight line path below won't pick this up

        if((gapX == 2 && gapY == 1) || (gapX == 1 && gapY == 2)) {

            //Spanning horizontally (X axis)

            if(gapX == 2 && gapY == 1) {
                if(moves >= 2 || isPassable(x, y, true)) {
                    if(isPassable(newX, newY, true)) {
                        if(x < newX) { //Spanning right
                            if(isPassable(x + 1, y, true) || isPassable(x + 1, newY, true)) {
                                linkLocations.add(new Location(x, y));
                                //The gap here is the space that isn't blocked on either side
                                if(isPassable(x + 1, y, true)) { //Preference x first against y
                                    linkLocations.add(new Location(x + 1, y));
                                } else {
                                    linkLocations.add(new Location(x + 1, newY));
                                }
                                linkLocations.add(new Location(newX, newY));
                                return linkLocations;
                            }
                        } else { //Spanning left
                            if(isPassable(newX + 1, y, true) || isPassable(newX + 1, newY, true)) {
                                linkLocations.add(new Location(x, y));
                                //The gap here is the space that isn't blocked on either side
                                if(isPassable(newX + 1, y, true)) { //Preference x first against y
                                    linkLocations.add(new Location(newX + 1, y));
                                } else {
                                    linkLocations.add(new Location(newX + 1, newY));
                                }
                                linkLocations.add(new Location(newX, newY));
                                return linkLocations;
                            }
                        }
                    }
                }
            } else { //Spanning vertically (Y axis)
                if(moves >= 2 || isPassable(x, y, true)) {
                    if(isPassable(newX, newY, true)) {
                        if(y < newY) { //Spanning down
                            if(isPassable(x, y + 1, true) || isPassable(newX, y + 1, true)) {
                                linkLocations.add(new Location(x, y));
                                //The gap here is the space that isn't blocked on either side
                                if(isPassable(x, y + 1, true)) { //Preference x first against y
                                    linkLocations.add(new Location(x, y + 1));
                                } else {
                                    linkLocations.add(new Location(newX, y + 1));
                                }
                                linkLocations.add(new Location(newX, newY));
                                return linkLocations;
                            }
                        } else { //Spanning up
                            if(isPassable(x, newY + 1, true) || isPassable(newX, newY + 1, true)) {
                                linkLocations.add(new Location(x, y));
                                //The gap here is the space that isn't blocked on either side
                                if(isPassable(x, newY + 1, true)) { //Preference x first against y
                                    linkLocations.add(new Location(x, newY + 1));
                                } else {
                                    linkLocations.add(new Location(newX, newY + 1));
                                }
                                linkLocations.add(new Location(newX, newY));
                                return linkLocations;
                            }
                        }

                    }
                }
            }
        }

        //Otherwise follow a straight line to the location
        //Bresenham's algorithm

        int dx, dy, ax, ay, sx, sy, x2, y2, d;
        x2 = newX;
        y2 = newY;
        dx = (int)(x2 - x);
        dy = (int)(y2 - y);
        ax = Math.abs(dx) << 1;
        ay = Math.abs(dy) << 1;
        sx = (dx < 0) ? -1 : 1;
        sy = (dy < 0) ? -1 : 1;

        //Impassable tiles are skipped and use up one of the moves

        if(isPassable(x, y, true)) {
            linkLocations.add(new Location(x, y));
        } else {
            moves--;
            if(moves <= 0) {
                return null;
            }
        }

        if (ax > ay) {
            d = ay - (ax >> 1);
            while (x != x2) {
                if (d >= 0) {
                    y += sy;
                    d -= ax;
                }
                x += sx;
                d += ay;
                if(isPassable(x, y, true)) {
                    linkLocations.add(new Location(x, y));
                } else {
                    moves--;
                    if(moves <= 0) {
                        break;
                    }
                }
            }
        } else {
            d = ax - (ay >> 1);
            while (y != y2) {
                if (d >= 0) {
                    x += sx;
                    d -= ay;
                }
                y += sy;
                d += ax;
                if(isPassable(x, y, true)) {
                    linkLocations.add(new Location(x, y));
                } else {
                    moves--;
                    if(moves <= 0) {
                        break;
                    }
                }
            }
        }
        if(linkLocations.size() > 0) {
            return linkLocations;
        }

        return null;

    }

    /*

        getPassableTiles()

        Returns the number of free passable tiles (numeric area).

     */

    public int getPassableTiles() {
        int tiles = 0;
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isPassable(x, y, false) && getTile(x, y) == null && getCreature(x, y) == null) {
                    tiles++;
                }
            }
        }
        return tiles;
    }

    /*

        getPassableTiles()

        Returns the number of passable tiles within a given radius (numeric area).

     */

    public int getPassableTiles(int x, int y, int radius) {
        int tiles = 0;
        for(int j = y - radius; j <= y + radius; j++) {
            for(int i = x - radius; i <= x + radius; i++) {
                if(isPassable(i, j, false) && getCreature(i, j) == null) {
                    tiles++;
                }
            }
        }
        return tiles;
    }

    /*

        getNumberOfNonBlockingTiles()

        Gets the number of non blocking tiles that have no tile object and no creature on them.

     */

    public int getNumberOfNonBlockingTiles() {
        int tiles = 0;
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isNonBlocking(x, y) && getTile(x, y) == null && getCreature(x, y) == null) {
                    tiles++;
                }
            }
        }
        return tiles;
    }

    /*

        getNumberOfStraightWalls()

        Returns the number of free tiles that are straight walls facing a particular direction.

     */

    public int getNumberOfStraightWalls(int type) {
        int straightWalls = 0;
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isStraightWall(x, y, type) && getTile(x, y) == null) {
                    straightWalls++;
                }
            }
        }
        return straightWalls;
    }

    /*

        getNumberOfCornerTiles()

        Returns the number of tiles that make up a corner of a room.

     */

    public int getNumberOfCornerTiles() {
        int corners = 0;
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isCornerTile(x, y) && getTile(x, y) == null && getCreature(x, y) == null) {
                    corners++;
                }
            }
        }
        return corners;
    }

    /*

        Gets the exit up location or spawn location if doesn't exist.

     */

    public Location getEntranceUp() {
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                Tile tile = getTile(x, y);
                if(tile instanceof Entrance) {
                    if(((Entrance)tile).goingUp()) {
                        return new Location(x, y);
                    }
                }
            }
        }
        if(spawn != null) {
            return spawn;
        }
        return null;
    }

    /*

        Gets the exit down location or spawn point if doesn't exist.

     */

    public Location getEntranceDown() {
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                Tile tile = getTile(x, y);
                if(tile instanceof Entrance) {
                    if(((Entrance)tile).goingDown()) {
                        return new Location(x, y);
                    }
                }
            }
        }
        if(spawn != null) {
            return spawn;
        }
        return null;
    }


    /*

        Gets a random location on the given area, will only return
        floor tiles or any other passable tiles like doors etc.

        If there is no possible location available NULL will be returned.

     */

    public Location getRandomLocation() {
        int tiles = getPassableTiles();
        int num = (int)(Math.random() * tiles);
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isPassable(x, y, false) && getTile(x, y) == null && getCreature(x, y) == null) {
                    if(num == 0) {
                        return new Location(x, y);
                    } else {
                        num--;
                    }
                }
            }
        }
        return null;
    }

    /*

       As above but picks from slice gx of the passable tiles split into gy equal slices.

     */

    public Location getRandomLocation(int gx, int gy) {
        int tiles = getPassableTiles();
        int num = (int)(Math.random() * (tiles / gy)) + (gx * (tiles / gy));
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isPassable(x, y, false) && getTile(x, y) == null && getCreature(x, y) == null) {
                    if(num == 0) {
                        return new Location(x, y);
                    } else {
                        num--;
                    }
                }
            }
        }
        return null;
    }

    /*

        Gets a random location on the given area, will only return
        floor tiles or any other passable tiles like doors etc. Except will only return a location
        within radius of x/y.

        If there is no possible location available null will be returned.

     */

    public Location getRandomLocation(int x, int y, int radius) {
        int tiles = getPassableTiles(x, y, radius);
        if(tiles > 0) {
            int num = (int)(Math.random() * tiles);
            for(int j = y - radius; j <= y + radius; j++) {
                for(int i = x - radius; i <= x + radius; i++) {
                    if(isPassable(i, j, false) && getCreature(i, j) == null) {
                        if(num == 0) {
                            return new Location(i, j);
                        } else {
                            num--;
                        }
                    }
                }
            }
        }
        return null;
    }

    /*

        Gets a random location within the given radius on the given area
        that is open, in line of sight and not blocked by objects etc.
        Locations directly next to x/y are never returned.

        If there is no possible location available null will be returned.

     */

    public Location getRandomLocationWithin(Location location, int radius) {
        return getRandomLocationWithin(location.x, location.y, radius);
    }

    public Location getRandomLocationWithin(int x, int y, int radius) {
        int i, j, tiles;
        if(radius < 1) {
            radius = 1;
        }
        tiles = 0;
        for(j = y - radius; j <= y + radius; j++) {
            for(i = x - radius; i <= x + radius; i++) {
                int tx, ty;
                tx = Math.abs(i - x);
                ty = Math.abs(j - y);
                if(i < 0 || i >= totalWidth || j < 0 || j >= totalHeight) {
                    continue;
                }
                if((tx < 2 && ty < 2) || !lineOfSight(x, y, i, j, 1)) {
                    continue;
                }
                if(!isNonBlocking(i, j)) {
                    continue;
                }
                if(getTile(i, j) != null || getTopItem(i, j) != null || getCreature(i, j) != null) {
                    continue;
                }
                tiles++;
            }
        }
        if(tiles > 0) {
            int num = (int)(Math.random() * tiles);
            for(j = y - radius; j <= y + radius; j++) {
                for(i = x - radius; i <= x + radius; i++) {
                    int tx, ty;
                    tx = Math.abs(i - x);
                    ty = Math.abs(j - y);
                    if(i < 0 || i >= totalWidth || j < 0 || j >= totalHeight) {
                        continue;
                    }
                    if((tx < 2 && ty < 2) || !lineOfSight(x, y, i, j, 1)) {
                        continue;
                    }
                    if(!isNonBlocking(i, j)) {
                        continue;
                    }
                    if(getTile(i, j) != null || getTopItem(i, j) != null || getCreature(i, j) != null) {
                        continue;
                    }
                    if(num == 0) {
                        return new Location(i, j);
                    } else {
                        num--;
                    }
                }
            }
        }
        return null;
    }

    /*

        Gets a random location on the given area, will only return
        spaces that are non blocking. E.g. Floors, Gravel etc.

        If there is no possible location available NULL will be returned.

     */

    public Location getRandomNonBlockingLocation() {
        int tiles = getNumberOfNonBlockingTiles();
        int num = (int)(Math.random() * tiles);
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isNonBlocking(x, y) && getTile(x, y) == null && getCreature(x, y) == null) {
                    if(num == 0) {
                        return new Location(x, y);
                    } else {
                        num--;
                    }
                }
            }
        }
        return null;
    }

    /*

        Gets a random sign location within 6 spaces of the exit up location
        by default, or within the given radius (at least 3) of the exit up
        or exit down location.

     */

    public Location getRandomSignLocation() {
        return getRandomSignLocation(6);
    }

    public Location getRandomSignLocation(int radius) {
        return getRandomSignLocation(radius, false);
    }

    public Location getRandomSignLocation(int radius, boolean down) {
        Location location = null;
        if(down) {
            location = getEntranceDown();
        } else {
            location = getEntranceUp();
        }
        if(radius < 3) {
            radius = 3;
        }
        if(location != null) {
            return getRandomLocationWithin(location.x, location.y, radius);
        }
        return null;
    }

    /*

        Gets a random location on the given area, will only return
        tiles that are straight walls facing the given direction (0 to 3).
        Without a direction a random one is used.

        If there is no possible location available NULL will be returned.

     */

    public Location getRandomWallLocation() {
        return getRandomWallLocation((int)(Math.random() * 4.0));
    }

    public Location getRandomWallLocation(int type) {
        if(type < 0 || type >= 4) {
            return null;
        }
        int tiles = getNumberOfStraightWalls(type);
        int num = (int)(Math.random() * tiles);
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isStraightWall(x, y, type) && getTile(x, y) == null) {
                    if(num == 0) {
                        return new Location(x, y);
                    } else {
                        num--;
                    }
                }
            }
        }
        return null;
    }

    /*

        Gets a random corner location on the given area, will only return
        free tiles that are at a corner of the room.

        If there is no possible location available NULL will be returned.

     */

    public Location getRandomCornerLocation() {
        int tiles = getNumberOfCornerTiles();
        int num = (int)(Math.random() * tiles);
        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                if(isCornerTile(x, y) && getTile(x, y) == null && getCreature(x, y) == null) {
                    if(num == 0) {
                        return new Location(x, y);
                    } else {
                        num--;
                    }
                }
            }
        }
        return null;
    }

    /*

        isEnterPossible()

        Returns true if the player is invisible or hidden, or if no visible
        enemy is in line of sight of the player.

        Note: It is possible for enemies to be somewhere that we can't see them.

     */

    public boolean isEnterPossible() {
        Creature enemy;

        Player player = Singletons.player;

        if(player.isInvisible() || player.isHidden()) {
            return true;
        }

        int size = creatures.size();
        for(int i = 0; i < size; i++) {
            enemy = (Creature)creatures.elementAt(i);
            if(enemy.isEnemy(Singletons.player) && !enemy.isInvisible() && !enemy.isHidden()) {
                if(lineOfSight(player.getX(), player.getY(), enemy.getX(), enemy.getY(), 1) ||
                        lineOfSight(enemy.getX(), enemy.getY(), player.getX(), player.getY(), 1)) {
                    return false;
                }
            }
        }

        return true;
    }

    /*
        isTravelPossible()

        Returns true if the player is not snared, no enemy or hostile living creature
        is in the area and every floor tile is known. Unless skipCheck is set the
        player must also stand on the exit up or have a path to it.

     */

    public boolean isTravelPossible() {
        return isTravelPossible(false);
    }

    public boolean isTravelPossible(boolean skipCheck) {
        Creature enemy;

        Player player = Singletons.player;

        Location exitUp = getEntranceUp();

        if(player == null || Actions.isSnared(this, player)) {
            return false;
        }

        int size = creatures.size();
        for(int i = 0; i < size; i++) {
            enemy = (Creature)creatures.elementAt(i);
            if(enemy.isEnemy(Singletons.player)) {
                return false;
            }
            if(!enemy.isDead() && enemy.isHostileTowards(Singletons.player)) {
                return false;
            }
        }

        for(int j = 0; j < totalHeight; j++) {
            for(int i = 0; i < totalWidth; i++) {
                if(isFloor(i, j) && !isKnown(i, j)) {
                    return false;
                }
            }
        }

        if(skipCheck) {
            return true;
        }

        if(exitUp == null) {
            return false;
        }

        if(player.getX() == exitUp.x && player.getY() == exitUp.y) {
            return true;
        }

        Vector path = getShortestPath(player.getX(), player.getY(), exitUp.x, exitUp.y, true, true, true);
        if(path != null && path.size() > 1) {
            return true;
        }
        return false;
    }

    public boolean isClosedDoorTile(int x, int y) {
        Tile tile = getTile(x, y);
        if(tile != null && tile instanceof Door && tile.isClosed()) {
            return true;
        }
        return false;
    }

    public boolean isVisibleTrapTile(int x, int y) {
        Tile tile = getTile(x, y);
        if(tile != null && tile.isVisible() && (tile instanceof Trap || tile instanceof Trigger)) {
            return true;
        }
        return false;
    }

    public Vector getShortestPath(int x1, int y1, int x2, int y2) {
        return getShortestPath(x1, y1, x2, y2, false, false, false);
    }

    public Vector getShortestPath(int x1, int y1, int x2, int y2, boolean section) {
        return getShortestPath(x1, y1, x2, y2, section, false, false);
    }

    public Vector getShortestPath(int x1, int y1, int x2, int y2, boolean section, boolean leave) {
        return getShortestPath(x1, y1, x2, y2, section, section, false);
    }

    /*
        section lets the path go through closed doors, leave lets it cross visible traps
        and friendly lets it pass creatures that are friends of the creature at x1/y1.
     */

    public Vector getShortestPath(int x1, int y1, int x2, int y2, boolean section, boolean leave, boolean friendly) {

        Location next;
        Vector path = new Vector();
        Creature us = getCreature(x1, y1);
        int[][] depths = new int[totalWidth][totalHeight];

        //Mark blocked tiles with -1 and open tiles with 0

        for(int y = 0; y < totalHeight; y++) {
            for(int x = 0; x < totalWidth; x++) {
                Creature creature = getCreature(x, y);
                if((!isPassable(x, y, false) && (!section || !isClosedDoorTile(x, y))) || (creature != null && !creature.isInvisible() &&
                        (!friendly || !creature.isFriend(us))) || (!leave && isVisibleTrapTile(x, y))) {
                    depths[x][y] = -1;
                } else {
                    depths[x][y] = 0;
                }
            }
        }

        //The start and end locations are always open

        depths[x1][y1] = 0;
        depths[x2][y2] = 0;

        //Get the path depth for the start location
        //then get the path back towards the end location
        //until the original tile is reached which is a depth of 0
        //that we add

        if(x1 >= 0 && x1 < totalWidth && y1 >= 0 && y1 < totalHeight) {
            MapUtils.floodFillDistance(depths, x1, y1, totalWidth, totalHeight);
        }

        if(depths[x2][y2] <= 1) {
            return null;
        }

        path.add(0, new Location(x2, y2));

        while(x2 != x1 || y2 != y1) {
            next = getRandomAdjacentStep(depths, x2, y2, -1);
            if(next == null) {
                return null;
            }
            path.add(0, next);
            x2 = next.x;
            y2 = next.y;
        }

        return path;
    }

    //Returns a location from the adjacent fields from a distance field, we can either go down or up

    private Location getRandomAdjacentStep(int[][] depths, int x, int y, int dist) {
        int matches = 0;
        for(int j = y - 1; j <= y + 1; j++) {
            for(int i = x - 1; i <= x + 1; i++) {
                if(i >= 0 && i < totalWidth && j >= 0 && j < totalHeight) {
                    if(depths[i][j] == depths[x][y] + dist) {
                        matches++;
                    }
                }
            }
        }
        if(matches > 0) {
            int num = (int)(Math.random() * matches);
            for(int j = y - 1; j <= y + 1; j++) {
                for(int i = x - 1; i <= x + 1; i++) {
                    if(i >= 0 && i < totalWidth && j >= 0 && j < totalHeight) {
                        if(depths[i][j] == depths[x][y] + dist) {
                            if(num == 0) {
                                return new Location(i, j);
                            } else {
                                num--;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /*
        Returns all the visible adjacent creatures around the location x/y
        if center is false then the center tile isn't counted.
     */

    public Vector getAdjacentCreatures(int x, int y) {
        return getAdjacentCreatures(x, y, false);
    }

    public Vector getAdjacentCreatures(int x, int y, boolean center) {
        Vector rooms = new Vector();
        for(int j = y - 1; j <= y + 1; j++) {
            for(int i = x - 1; i <= x + 1; i++) {
                if(i == x && j == y && !center) {
                    continue;
                }
                Creature creature = getCreature(i, j);
                if(creature == null || creature.isInvisible()) {
                    continue;
                }
                rooms.add(creature);
            }
        }
        if(rooms.size() > 0) {
            return rooms;
        }
        return null;
    }

    /*
        Returns all the visible creatures within radius from x/y,
        not counting the center tile.
     */

    public Vector getCreaturesWithin(int x, int y, int radius) {
        return getCreaturesWithin(x, y, radius, false);
    }

    /*
        Get any visible creatures within radius from x/y, if center false then
        the center spot is not counted
     */

    public Vector getCreaturesWithin(int x, int y, int radius, boolean center) {
        if(radius >= 1) {
            Vector rooms = new Vector();
            for(int j = y - radius; j <= y + radius; j++) {
                for(int i = x - radius; i <= x + radius; i++) {
                    if(i == x && j == y && !center) {
                        continue;
                    }
                    Creature creature = getCreature(i, j);
                    if(creature == null || creature.isInvisible()) {
                        continue;
                    }
                    rooms.add(creature);
                }
            }
            if(rooms.size() > 0) {
                return rooms;
            }
        }
        return null;
    }

    /*
        getRandomAdjacentLocation()

        Returns a random passable location around the location x/y
        that has no visible creature on it.

     */

    public Location getRandomAdjacentLocation(int x, int y) {
        Vector tiles = new Vector();
        for(int j = y - 1; j <= y + 1; j++) {
            for(int i = x - 1; i <= x + 1; i++) {
                Creature creature = getCreature(i, j);
                if(isPassable(i, j) && (creature == null || creature.isInvisible())) {
                    tiles.add(new Location(i, j));
                }
            }
        }
        if(tiles.size() > 0) {
            return (Location)tiles.elementAt((int)(Math.random() * tiles.size()));
        }
        return null;
    }
}
