/*
 * Represents one dungeon level as a grid of rooms, each 31 by 31 cells, and holds the tiles, items
 * and creatures placed on it. Static factories choose how a level is made: from a generator's
 * signed int map, from an XML map file or from a node saved by toXMLTree. randomizeArea turns such
 * a map into room floor flags and Tile objects. Four derived layers (walls, overlay, shadows and
 * fog of war) are flat int arrays indexed x + y * totalWidth. They are rebuilt from the rooms'
 * flags by the create* methods, so they must be refreshed whenever floor, overlay or known flags
 * change. The rest of the class answers movement, sight, path, placement and nearest-target
 * queries, spawns scripted encounters, and links areas into a chain through next and prev.
 */
package libs.epixx.rogue.dungeons;

import java.util.Vector;
import libs.epixx.rogue.creatures.Boss;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Tool;
import libs.epixx.rogue.logic.Target;
import libs.epixx.util.ArrayUtils;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Weapon;

/**
 * A dungeon area.
 * @see Room
 */
public class Area implements Extensible {

  /**
   * Number of bundled dungeon files, cd_epixx_dungeon_0.xml up to cd_epixx_dungeon_19.xml, that
   * createCustomArea always offers whether or not the directory listing shows them.
   */
  public static final int      CUSTOM_AREAS    = 20;
  /**
   * Upper bound on width * height accepted unchanged by the size constructor; a product above it,
   * or at or below zero, makes the constructor clamp each side separately.
   */
  public static final int      MAX_ROOMS       = 4;
  /**
   * Value that walls and overlay cells get when WALL_MASK maps their neighbour mask to 0;
   * createFogOfWarTile gives such cells no fog.
   */
  public static final int      VOID_TILE       = -1;
  /**
   * Wall value createWalls writes for every floor cell; setShadowTile picks the floor shadow table
   * for cells holding it, and fillWallsWithLight treats any smaller value as a wall.
   */
  public static final int      FLOOR_TILE      = 47;
  /**
   * Bit for each cell of the 3 x 3 neighbourhood, read row by row, so index n is column n % 3 and
   * row n / 3. The centre, index 4, adds nothing, so a mask runs from 0 to 255 and encodes only
   * the eight neighbours. Example: floor directly above (index 1, bit 2) and directly right (index
   * 5, bit 16) gives mask 18.
   */
  public static final int[]    WALL_BITS       = { 1, 2, 4, 8, 0, 16, 32, 64, 128 };
  /**
   * Lookup from an 8-bit neighbour mask to a wall, overlay or fog tile value; an entry of 0
   * becomes VOID_TILE for walls and overlay. For example, floor only at the top-left neighbour
   * gives mask 1 and entry 1, floor only directly above gives mask 2 and entry 2, and no floor at
   * all gives entry 0.
   */
  public static final int[]    WALL_MASK       = { 0, 1, 2, 2, 3, 4, 2, 2, 5, 5, 6, 6, 7, 7,
    6, 6, 8, 9, 10, 10, 8, 9, 10, 10, 11, 11, 12, 12, 11, 11, 12, 12, 13, 14, 15, 15, 16,
    17, 15, 15, 5, 5, 6, 6, 7, 7, 6, 6, 18, 19, 20, 20, 18, 19, 20, 20, 11, 11, 12, 12,
    11, 11, 12, 12, 21, 22, 23, 23, 24, 25, 23, 23, 26, 26, 27, 27, 28, 28, 27, 27, 29,
    30, 31, 31, 29, 30, 31, 31, 32, 32, 33, 33, 32, 32, 33, 33, 21, 22, 23, 23, 24, 25,
    23, 23, 26, 26, 27, 27, 28, 28, 27, 27, 29, 30, 31, 31, 29, 30, 31, 31, 32, 32, 33,
    33, 32, 32, 33, 33, 34, 35, 36, 36, 37, 38, 36, 36, 39, 39, 40, 40, 41, 41, 40, 40,
    8, 9, 10, 10, 8, 9, 10, 10, 11, 11, 12, 12, 11, 11, 12, 12, 42, 43, 44, 44, 45, 46,
    44, 44, 39, 39, 40, 40, 41, 41, 40, 40, 18, 19, 20, 20, 18, 19, 20, 20, 11, 11, 12,
    12, 11, 11, 12, 12, 21, 22, 23, 23, 24, 25, 23, 23, 26, 26, 27, 27, 28, 28, 27, 27,
    29, 30, 31, 31, 29, 30, 31, 31, 32, 32, 33, 33, 32, 32, 33, 33, 21, 22, 23, 23, 24,
    25, 23, 23, 26, 26, 27, 27, 28, 28, 27, 27, 29, 30, 31, 31, 29, 30, 31, 31, 32, 32,
    33, 33, 32, 32, 33, 33 };
  /**
   * Shadow value of a cell a light has reached; fillShadows and fillWallsWithLight write it into
   * lit cells before setShadowTile turns them into edge values.
   */
  public static final int      LIGHT_TILE      = 0;
  /**
   * Shadow value of a dark cell; createShadows starts every cell of its block at this value, and
   * isLit treats every other value as lit.
   */
  public static final int      SHADOW_TILE     = 1;
  /**
   * Bits for the four orthogonal neighbours only, indexed like WALL_BITS: above 1, left 2, right
   * 4, below 8. A shadow mask therefore runs from 0 to 15, and diagonal neighbours never count.
   */
  public static final int[]    SHADOW_BITS     = { 0, 1, 0, 2, 0, 4, 0, 8, 0 };
  /* **
   *   0   1   2
   *   3   0   5
   *   6   7   8
   * **/
  public static final int[]    SHADOW_FLOOR_MASK = { 0, 0, 0, 2, 0, 3, 0, 0, 0, 0, 4, 0,
    5, 0, 0, 1 };
  /**
   * Shadow mask lookups for a lit cell: the floor table applies when the cell's wall value is
   * FLOOR_TILE, and this wall table applies otherwise. Both give 1, full shadow, for mask 15,
   * where all four sides are dark, and both give 2 for mask 3, dark above and to the left. For
   * mask 7, dark above, left and right, the wall table gives 1 but the floor table gives 0.
   */
  public static final int[]    SHADOW_WALL_MASK = { 0, 0, 0, 2, 0, 3, 0, 1, 0, 0, 4, 1, 5,
    1, 1, 1 };
  public static final int      MAX_RADIUS      = 12;
  /**
   * Overlay values that createOverlay writes on wall cells bordering an overlay region, each
   * offset by 0 to 3 from the cell's x and y parity. Wall value 21 picks 52 or 48, 5 picks 60 or
   * 56, 2 picks 68 or 64, and 8 picks 76 or 72, depending on whether the overlay neighbour lies
   * left or above, or right or below.
   */
  public static final int      OVERLAY_NW_TO_NE = 52;
  public static final int      OVERLAY_NE_TO_NW = 48;
  public static final int      OVERLAY_SW_TO_SE = 68;
  public static final int      OVERLAY_SE_TO_SW = 64;
  public static final int      OVERLAY_NE_TO_SE = 60;
  public static final int      OVERLAY_SE_TO_NE = 56;
  public static final int      OVERLAY_NW_TO_SW = 76;
  public static final int      OVERLAY_SW_TO_NW = 72;

  /**
   * Display name; setName stores null both for a missing value and for the literal text null.
   */
  private String               name;
  private String               desc;
  /**
   * Counts of rooms across and down, not of cells; each room spans 31 by 31 cells.
   */
  private int                  width;
  private int                  height;
  /**
   * Neighbours in a doubly linked chain walked by getFirstArea, getLastArea, countAreas and
   * getAreaIndex; the copy constructor leaves both null.
   */
  private Area                 next;
  private Area                 prev;
  /**
   * Rooms stored row by row: the room holding cell x, y is rooms[x / 31 + (y / 31) * width], and
   * its local cell is x % 31, y % 31.
   */
  private Room[]               rooms;
  /**
   * Tile objects in lookup order. Blood tiles are kept as a leading run, and getTile searches from
   * the end, so the tile appended last on a cell is the one found. Several tiles may share a cell.
   */
  private Vector               tiles;
  /**
   * Floor items; among the items on one cell, the earliest entry is the bottom item and the latest
   * entry is the top item.
   */
  private Vector               items;
  /**
   * Living and dead creatures together; each lookup decides through isDead which of them it wants.
   */
  private Vector               creatures;
  /**
   * Size in cells, always 31 times width and 31 times height; every per-cell array is sized from
   * these.
   */
  private int                  totalWidth;
  private int                  totalHeight;
  /**
   * Derived layers with one int per cell at index x + y * totalWidth. They are rebuilt from room
   * flags, tiles and lights by the create* methods and are never written by toXMLTree.
   */
  private int[]                walls;
  private int[]                overlay;
  private int[]                shadows;
  private int[]                fogOfWar;
  /**
   * Names of the tile sheets used to draw the map, copied to and from XML attributes of the same
   * names.
   */
  private String               tileset;
  private String               overset;
  private String               floorset;
  /**
   * Player start cell taken from a props node named Player; getEntranceUp and getEntranceDown
   * return it when no matching Entrance exists.
   */
  private Location             spawn;
  /**
   * First Boss in creature order, dead or alive, found by checkAndSetBoss; getCreature returns it
   * ahead of other creatures when it is alive and covers the asked cell.
   */
  private Boss                 boss;

  // This constructor creates an area with 'rooms' rooms in x and y directions
  public Area(int width, int height) {

    // Make sure the size of the area is not too big
    if ((width * height <= 0) || (width * height > MAX_ROOMS)) {

      // The width wasn't specified properly
      if ((width <= 0) || (width >= 3)) {

        // Set the width to the default non-zero values
        if (width <= 0) {
          // The clamp only runs when the product of the sides is out of range, so 3 x 1 passes
          // unchanged. For 5 x 1 the product is 5, so the width drops to 2 and the height stays 1;
          // 0 x 7 becomes 1 x 2.
          this.width = 1;
        }
        else if (width >= 3) {
          this.width = 2;
        }
      }
      else {

        // Assign the specified width value
        this.width = width;
      }

      // The height wasn't specified properly
      if ((height <= 0) || (height >= 3)) {

        // Set the height to the default non-zero values
        if (height <= 0) {
          this.height = 1;
        }
        else if (height >= 3) {
          this.height = 2;
        }
      }
      else {

        // Assign the specified height value
        this.height = height;
      }
    }
    else {

      // Assign the specified values to the fields
      this.width = width;
      this.height = height;
    }

    // Create all the rooms in the area
    rooms = new Room[this.width * this.height];
    for (int index = 0; index < rooms.length; index++) {
      rooms[index] = new Room();
    }

    // Initialize the total dimensions of the area
    totalWidth = this.width * 31;
    // Each room is 31 cells on a side, so a 2 x 1 area is 62 by 31 cells; every per-cell array
    // below is sized from these totals.
    totalHeight = this.height * 31;

    // Allocate memory for the surrounding walls / overlay
    walls = new int[totalWidth * totalHeight];
    overlay = new int[totalWidth * totalHeight];

    // Allocate memory for the road / field shadows
    shadows = new int[totalWidth * totalHeight];

    // Allocate memory for the fog of war map
    fogOfWar = new int[totalWidth * totalHeight];

    // Create vectors for the tiles, items and creatures
    tiles = new Vector();
    items = new Vector();
    creatures = new Vector();
  }

  // This constructor creates a copy of the supplied area data
  public Area(Area area) {

    // Copy the name, description and dimensions of the area
    name = area.name;
    desc = area.desc;
    width = area.width;
    height = area.height;
    tileset = area.tileset;
    overset = area.overset;
    floorset = area.floorset;
    // The spawn Location reference is shared with the source area rather than copied, and next and
    // prev are not carried over.
    spawn = area.spawn;

    // Copy all the rooms in the area
    rooms = new Room[width * height];
    for (int index = 0; index < rooms.length; index++) {
      // Each room comes from Room's copy constructor; the source has the same width * height rooms
      // because the sizes were just copied from it.
      rooms[index] = new Room(area.rooms[index]);
    }

    // Initialize the total dimensions of the area
    totalWidth = width * 31;
    totalHeight = height * 31;

    // Allocate memory and assign values for walls / overlay
    walls = new int[totalWidth * totalHeight];
    overlay = new int[totalWidth * totalHeight];

    // Allocate memory and assign values for shadows
    shadows = new int[totalWidth * totalHeight];

    // Allocate memory and assign values for the fog of war
    fogOfWar = new int[totalWidth * totalHeight];

    // Copy the arrays for walls, overlay, shadows and fog of war
    for (int index = 0; index < walls.length; index++) {
      // All four layers have the same length, so one loop copies them cell for cell instead of
      // recomputing them from lights and flags.
      walls[index] = area.walls[index];
      overlay[index] = area.overlay[index];
      shadows[index] = area.shadows[index];
      fogOfWar[index] = area.fogOfWar[index];
    }

    // Create new vectors for the tiles, items and creatures
    tiles = new Vector();
    items = new Vector();
    creatures = new Vector();

    // Copy the duplicates of tiles, items and creatures to the new vectors
    for (int index = 0; index < area.tiles.size(); index++) {
      // Tiles, items and creatures are replaced by their duplicate() in the same order, which
      // preserves the leading Blood run and the bottom-to-top item order that the lookups depend
      // on.
      tiles.add(((Tile)area.tiles.elementAt(index)).duplicate());
    }
    for (int index = 0; index < area.items.size(); index++) {
      items.add(((Item)area.items.elementAt(index)).duplicate());
    }
    for (int index = 0; index < area.creatures.size(); index++) {
      creatures.add(((Creature)area.creatures.elementAt(index)).duplicate());
    }

    // Point the boss at the copied creature
    checkAndSetBoss();
  }

  // This constructor creates an area from the XML node data
  public Area(XMLNode node) {

    // Load and decode all the data for the area from the XML node
    fromXMLNode(node);

    // Allocate memory for the surrounding walls / overlay
    walls = new int[totalWidth * totalHeight];
    // These allocations use totalWidth and totalHeight, which fromXMLNode has just set, so the
    // decode must come first.
    overlay = new int[totalWidth * totalHeight];

    // Allocate memory for the road / field shadow tiles
    shadows = new int[totalWidth * totalHeight];

    // Allocate memory for the fog of war
    fogOfWar = new int[totalWidth * totalHeight];

    // Create walls, overlay, shadows and fog of war for the map
    createWalls();
    // createWalls runs first because createOverlay, setShadowTile and createFogOfWarTile all read
    // the walls array. Shadows then rebuild lighting from the restored tiles and creatures, and
    // the fog is rebuilt from the rooms' known flags.
    createOverlay();
    createShadows();
    createFogOfWar();
  }

  // This method returns a randomly-generated area
  public static Area createArea(int level) {
    // Shorthand with night and options both false, so only the generated dungeon or a custom map
    // already stored on the player can result.
    return createArea(level, false, false);
  }

  public static Area createArea(int level, boolean night) {
    return createArea(level, night, false);
  }

  /**
   * Chooses and builds the next level. A custom map name stored on the player takes priority and
   * is consumed. Otherwise, on level 2 with options set, the call may schedule a custom map that
   * the following call loads. With options set, a D6 roll of 6 selects a special layout; every
   * other case builds a generated dungeon. The night flag reaches randomizeArea as its exit flag,
   * which chooses between Entrance(2) and Entrance(0) for up-entrance cells.
   */
  public static Area createArea(int level, boolean night, boolean options) {

    // Store the name of the custom area to load next
    String mapURL = null;

    // First, make sure that the player object exists
    if (Singletons.player != null) {

      // Attempt to get a custom map name to load
      mapURL = Singletons.player.getNextArea();
      // The stored name is cleared before loading, so the next call does not find the same map
      // name again.
      if (mapURL != null) {

        // Set the map name to include the path
        mapURL = "maps/" + mapURL;

        // Reset the player object's custom area to null
        Singletons.player.setNextArea(null);

        // Write to the debugger a notice that a map is being loaded
        Debugger.println("Loading custom dungeon " + mapURL, 2);

        // Attempt to load the map using the URL retrieved
        return createAreaFromFile(mapURL);
      }
      else {
        // Only level 2 with options set can schedule a custom map. Offline play picks from local
        // .rtm files, while online play calls buttonPressed(140) on the client instead.
        if ((level == 2) && options) {

          // Determine whether the client is online
          if (Singletons.client.isOffline()) {

            // Retrieve a list of file names under the base maps directory
            Vector files = FileManager.listFiles("maps");
            // A null or empty listing skips the roll. The filter walks backwards so that indices
            // stay valid while entries are removed.
            if ((files != null) && (files.size() > 0)) {

              // Iterate through all file names and remove those without a .rtm extension
              for (int index = files.size() - 1; index >= 0; index--) {

                // Retrieve the current filename from the list
                String filename = (String)files.elementAt(index);

                // Check whether this element should be removed
                if (!filename.endsWith(".rtm")) {

                  // Remove the element from the vector
                  files.remove(filename);
                }
              }

              // Check again whether the files list is populated properly
              if (files.size() > 0) {

                // Determine the base number by which to roll
                int baseNumber = 12;
                if (files.size() > 24) {
                  baseNumber = 9;
                }
                else if (files.size() > 12) {
                  baseNumber = 10;
                }
                else if (files.size() > 6) {
                  baseNumber = 11;
                }

                // Check whether the base number was met or exceeded with a 2D6
                if (Dice.roll("2D6") >= baseNumber) {

                  // Retrieve one of the custom maps randomly from the list
                  String temp = (String)files.elementAt((int)(Math.random() * files.size()));

                  // Set the player object's next area value to the map name
                  Singletons.player.setNextArea(temp);

                  // Write to the debugger that the next area was set
                  Debugger.println("Next area was set to " + temp, 2);
                }
              }
            }
          }
          else {

            // Write to the debugger a notice that a map is being requested from the server
            Debugger.println("Sending map query to the server.", 2);

            // The player is online, attempt to ask the server for a custom map directly
            Singletons.client.buttonPressed(140);
          }
        }
      }
    }

    // Check whether this area should be random or one of the custom ones
    if (options && (Dice.roll("D6") == 6)) {

      // Determine what kind of dungeon is being loaded
      switch (Dice.roll("D6")) {
        // A second D6 chooses the layout: 1 builds a merchant area, 2 a lair, 3 a maze or a mine,
        // and 4 to 6 a bundled custom file. Any other value rebuilds by calling this method again
        // with the same arguments.
        case 1:

          // Create a merchant area with only one room and no traps
          return createMerchantArea(level, night);

        case 2:

          // Create a lair dungeon
          Area area = new Area(1, 1);
          // Lair, Maze and Mine each produce an int map that goes through the three-argument
          // randomizeArea. Random creatures and items are therefore added, and no Extra
          // placeholders are used.
          randomizeArea(area, new Lair(level).getArray(), night);

          return area;

        case 3:

          // Check whether to create a maze or mine custom dungeon
          if (Dice.roll("D6") == 6) {

            // Create a maze
            area = new Area(1, 1);
            randomizeArea(area, new Maze(level).getArray(), night);

            return area;
          }
          else {

            // Create a mine
            area = new Area(1, 1);
            randomizeArea(area, new Mine(level).getArray(), night);

            return area;
          }

        case 4:
        case 5:
        case 6:

          // Attempt to load a random area from the data/dungeons directory
          return createCustomArea(night);

        default:
          return createArea(level, night, options);
      }
    }

    // Declare the area size and room counts to be used for this method
    int areaW = 1;
    int areaH = 1;
    int roomsX = 2;
    int roomsY = 2;

    // Determine how many rooms to set up for the current level
    double temp = Math.random();
    // For temp in [0, 0.1) both counts become 1, in [0.1, 0.2) roomsY becomes 1, and in [0.2, 0.3)
    // roomsX becomes 1. From 0.3 upward the 2 x 2 default stays, so it is used seven times in ten.
    if (temp < 0.3) {

      // Choose between the standard 2 x 2 dungeon portions
      if (temp >= 0.2) {

        // Make a N x 1 dungeon
        roomsX = 1;
      }
      else if (temp >= 0.1) {

        // Make a 1 x N dungeon
        roomsY = 1;
      }
      else {

        // Make a 1 x 1 dungeon
        roomsX = roomsY = 1;
      }
    }

    // Create the area and randomize it accordingly
    Area area = new Area(areaW, areaH);
    // The generator gets the area's full cell size, 31 by 31 here, together with the chosen room
    // counts and the level.
    randomizeArea(area, new Dungeon(area.totalWidth, area.totalHeight, roomsX, roomsY, level).getArray(), night);

    return area;
  }

  // This method returns an area that has been generated from one of the CDs
  public static Area createCustomArea(boolean night) {

    // Obtain the list of files
    Vector list = FileManager.listFiles("data/dungeons");
    // When a listing exists, files matching cd_*.xml are kept and each numbered bundled name is
    // added once, so the pick below is uniform over their union. The filter walks backwards so
    // removals do not skip entries.
    if (list != null) {
      if (list.size() > 0) {
        for (int index = list.size() - 1; index >= 0; index--) {

          // Retrieve the current file name from the list
          String filename = (String)list.elementAt(index);

          // Check whether this filename should be removed
          if (!filename.startsWith("cd_") || !filename.endsWith(".xml")) {

            // Remove the element from the list
            list.remove(filename);
          }
        }
      }

      // Add all the custom files from the static CDs
      for (int index = 0; index < CUSTOM_AREAS; index++) {

        // Add the current file to the list if the item isn't already in the list
        String temp = "cd_epixx_dungeon_" + index + ".xml";
        // contains compares Strings by equality, so a bundled file that the listing already found
        // is not added a second time.
        if (!list.contains(temp)) {
          list.add(temp);
        }
      }

      // Retrieve one of the file names randomly from the list
      int choice = (int)(Math.random() * list.size());
      String filename = "data/dungeons/" + (String)list.elementAt(choice);

      // Write to the debugger a notice that a map is being loaded
      Debugger.println("Loading custom dungeon " + filename, 2);

      // Create the area data returned from this method
      return createAreaFromFile(filename);
    }
    else {

      // Otherwise, get a random number to determine the custom dungeon to load
      int random = (int)(Math.random() * CUSTOM_AREAS);
      // Without a listing the pick is a uniform index from 0 to CUSTOM_AREAS - 1, and no file
      // check is made before loading.
      String filename = "data/dungeons/cd_epixx_dungeon_" + random + ".xml";

      // Write to the debugger a notice that a map is being loaded
      Debugger.println("Loading custom dungeon " + filename, 2);

      // Create the area data returned from this method
      return createAreaFromFile(filename);
    }
  }

  // This method returns an area that contains a merchant and his body guards
  public static Area createMerchantArea(int level) {
    return createMerchantArea(level, false);
  }

  /**
   * Builds a one-room area holding a merchant, up to D3+2 henchmen and three signs. The
   * generator's creatures and all its Trap and Trigger tiles are removed first, so only the
   * merchant group lives there. Every placement can fail silently: a guard with no free cell
   * within 4 of the merchant is skipped, and a sign with no spot near its entrance is left out.
   */
  public static Area createMerchantArea(int level, boolean night) {

    // Declare variables for the size and rooms of the merchant area
    int width = 1;
    int height = 1;
    int roomsX = 1;
    int roomsY = 1;

    // Create an area to house the merchant, set it to 1 room and no traps / creatures
    Area area = new Area(width, height);
    // The generator is asked for a 21 by 21 layout with a single room, rather than the full cell
    // size that createArea passes.
    randomizeArea(area, new Dungeon(21, 21, roomsX, roomsY, level).getArray(), night);

    // Remove all the creatures from creating so that only the merchant and his buddies exist
    area.creatures.removeAllElements();

    // Remove all traps / triggers from the merchant area
    for (int index = area.tiles.size() - 1; index >= 0; index--) {

      // Retrieve the current tile from the area tile list
      Tile tile = (Tile)area.tiles.elementAt(index);

      // Check whether the tile is a trap / trigger and remove it
      if (tile instanceof Trap || tile instanceof Trigger) {
        area.tiles.remove(tile);
      }
    }

    // Get a random location for the merchant to spawn at
    Location location = area.getRandomNonBlockingLocation();

    // Create a new merchant
    Human merchant = new Human("Merchant");

    // Add the merchant, as long as the location is valid and his health isn't 0
    if ((location != null) && (merchant.getHealth() > 0)) {

      // Add the merchant to the area once it's been set in a correct spot
      area.addCreature(merchant, location.x, location.y);

      // Add several of the merchant's guards around the merchant
      int maxGuards = Dice.roll("D3+2");
      for (int index = 0; index < maxGuards; index++) {

        // Get another random location near the merchant
        location = area.getRandomLocation(merchant.getX(), merchant.getY(), 4);

        // Add the guard, as long as the location is valid and the health isn't 0
        Human guard = new Human("Henchman");
        if ((location != null) && (guard.getHealth() > 0)) {

          // Add the new guard to the area
          area.addCreature(guard, location.x, location.y);

          // Add the new guard as a friend of both the guard and merchant
          merchant.addFriend(guard);
          merchant.copyFriendsToFriend(area, guard);
        }
      }
    }

    // Create a sign to advertise the enchanted items
    location = area.getRandomSignLocation(4);
    if (location != null) {

      // Add a sign about selling enchanted items
      Sign sign = new Sign();
      sign.setDesc("Get your enchanted items here!");
      area.addTile(sign, location.x, location.y);
    }

    // Create a new sign to advertise the identification service
    location = area.getRandomSignLocation(4);
    if (location != null) {

      // Add a sign about identifying items for a fee
      Sign sign = new Sign();
      sign.setDesc("Identify items for 20 gold coins!");
      area.addTile(sign, location.x, location.y);
    }

    // Create a new sign to warn the player of a dangerous area
    location = area.getRandomSignLocation(3, true);
    if (location != null) {

      // Add a sign telling the player not to progress
      Sign sign = new Sign();
      sign.setDesc("Almost certain death waits down there!");
      area.addTile(sign, location.x, location.y);
    }
    return area;
  }

  // This method loads a dungeon area from an XML file
  public static Area createAreaFromFile(String filename) {
    // With no flag given, the second argument is a coin flip, and the last argument is false.
    return createAreaFromData(Singletons.readData(filename), (Math.random() < 0.5), false);
  }

  public static Area createAreaFromFile(String filename, boolean night) {
    return createAreaFromData(Singletons.readData(filename), night, false);
  }

  /**
   * special is passed on as explored, which keeps Extra placeholders and skips random population,
   * random orientation, props creatures and cultists.
   */
  public static Area createAreaFromFile(String filename, boolean night, boolean special) {
    return createAreaFromData(Singletons.readData(filename), night, special);
  }

	/**
	 * Parses an XML map whose root gives its size in cells and whose first children are floor
	 * lines of map characters, optionally followed by props nodes. Each line decodes to the same
	 * signed codes the generators use; randomizeArea turns those codes into floor and tiles, and
	 * the props then adjust, replace or add single tiles and creatures. boss picks which Entrance
	 * kinds U and D cells get, random allows random creatures and orientation, and explored keeps
	 * Extra placeholders. A null tree or a non-positive size produces a generated level instead.
	 */
	public static Area createAreaFromData(final XMLTree tree, final boolean boss, final boolean explored) {
		final XMLTree data = tree;
		if ((data != null) && (data.getRoot() != null)) {
			int width = 0;
			int height = 0;
			int spawncount = 0;
			int bosscount = 0;

			final XMLNode root = data.getRoot();
			// A missing attribute leaves the size at 0, which skips straight to the generated
			// fallback at the end.
			if (root.getAttribute("width") != null) width = root.getIntAttribute("width");
			if (root.getAttribute("height") != null) height = root.getIntAttribute("height");
			// random enables random creatures and, for one-room maps, a random orientation; closed
			// shuts every Gate once the tiles exist.
			final boolean random = root.getBooleanAttribute("random");
			final boolean closed = root.getBooleanAttribute("closed");

			if ((width > 0) && (height > 0)) {
				// The grid is indexed [x][y]. A cell that no data character sets keeps whatever
				// value replaceValues leaves, and randomizeArea ignores every code except 0 and -2
				// to -21, so such a cell gets no floor.
				final int[][] area = new int[width][height];
				MapUtils.replaceValues(area, 0, -1);
				final int[] overlays = new int[height];

				// Integer division: a 31 by 31 map gives one room and a 62 by 31 map gives two
				// across. A side under 31 gives 0 rooms, which the Area constructor raises to 1.
				final int rooms_width = width / 31;
				final int rooms_height = height / 31;
				final Area ra = new Area(rooms_width, rooms_height);
				ra.tileset = root.getAttribute("tileset");
				ra.overset = root.getAttribute("overset");
				ra.floorset = root.getAttribute("floorset");

				// y counts the children consumed as floor lines. At most height children are
				// consumed, whatever their names, and a child without a data attribute still uses
				// up a row. Props are therefore read only when they follow at least height floor
				// children.
				int y = 0;
				XMLNode floor = root.getChild();
				final int floors = root.countChildren();
				while ((y < floors) && (y < height)) {
					if (floor.getAttribute("data") != null) {
						String line = floor.getAttribute("data");
						// A line longer than the map width is skipped entirely; a shorter line
						// fills only its first columns.
						if ((line != null) && (line.length() <= width)) {
							for (int x = 0; x < line.length(); x++) {
								// Each character becomes a code that randomizeArea understands,
								// and saveCustomArea writes the same characters back. The wall
								// character '#', like any character not listed, leaves the cell
								// unchanged.
								switch (line.charAt(x)) {
									case '.': area[x][y] = 0; break;
									case 'U': area[x][y] = -3; break;
									case 'D': area[x][y] = -4; break;
									case '^': area[x][y] = -5; break;
									case 'S': area[x][y] = -6; break;
									case ':': area[x][y] = -7; break;
									case '%': area[x][y] = -8; break;
									case '*': area[x][y] = -9; break;
									case '-': area[x][y] = -10; break;
									case 'X': area[x][y] = -11; break;
									case '|': area[x][y] = -12; break;
									case ',': area[x][y] = -13; break;
									case 'O': area[x][y] = -14; break;
									case '!': area[x][y] = -15; break;
									case '?': area[x][y] = -16; break;
									case 'Z': area[x][y] = -17; break;
									case 'Q': area[x][y] = -18; break;
									case 'C': area[x][y] = -19; break;
									case '_': area[x][y] = -20; break;
									case '@': area[x][y] = -21; break;
									case '+': area[x][y] = -2; break;
								}
							}
						}
						// Per-row overlay values are kept only for single-room maps, where every
						// row belongs to rooms[0].
						if ((floor.getAttribute("overlay") != null) && (rooms_width == 1) && (rooms_height == 1)) {
							ra.rooms[0].setOverlay(y, floor.getIntAttribute("overlay"));
						}
					}
					y += 1;
					floor = floor.getNext();
				}

				// Random orientation applies only to fresh one-room maps. The map gets 0 to 3
				// calls of rotateRight, then with probability one half either flip or mirror. Each
				// transform is applied to both the grid and the room's overlay rows so the two
				// stay aligned.
				if (!explored && random && (rooms_width == 1) && (rooms_height == 1)) {
					final int r = (int)(Math.random() * 4);
					for (int i = 0; i < r; i++) {
						MapUtils.rotateRight(area);
						ra.rooms[0].rotateOverlayRight();
					}
					if (Math.random() < 0.5) {
						if (Math.random() < 0.5) {
							MapUtils.flip(area);
							ra.rooms[0].flipOverlay();
						}
						else {
							MapUtils.mirror(area);
							ra.rooms[0].mirrorOverlay();
						}
					}
					// With probability one half, the last U cell and the last D cell found in scan
					// order swap codes; nothing happens unless both exist.
					if (Math.random() < 0.5) {
						int sx, sy, ex, ey;
						sx = sy = ex = ey = -1;
						for (y = 0; y < height; y++) {
							for (int x = 0; x < width; x++) {
								if (area[x][y] == -3) { sx = x; sy = y; }
								else if (area[x][y] == -4) { ex = x; ey = y; }
							}
						}
						if ((sx >= 0) && (sy >= 0) && (ex >= 0) && (ey >= 0)) {
							area[sx][sy] = -4; area[ex][ey] = -3;
						}
					}
				}

				// The argument order maps boss to randomizeArea's exit flag, random to its
				// creatures flag, and explored to its triggers flag.
				randomizeArea(ra, area, boss, random, explored);

				// Gates are closed only after randomizeArea has created them; every Gate in the
				// tile list is affected.
				if (closed) {
					for (int i = 0; i < ra.tiles.size(); i++) {
						final Tile t = (Tile)ra.tiles.elementAt(i);
						if (t instanceof Gate) {
							t.setClosed(true);
						}
					}
				}

				// The loop starts only if the first child after the floor lines is named props.
				// From there every remaining child is read in order whatever its name, and a child
				// is used only when it has both x and y attributes.
				if ((floor != null) && (floor.getName().compareTo("props") == 0)) {
					for (int i = y; i < floors; i++) {
						if ((floor.getAttribute("x") != null) && (floor.getAttribute("y") != null)) {
							final int fx = floor.getIntAttribute("x");
							final int fy = floor.getIntAttribute("y");
							Tile tile = ra.getTile(fx, fy);
							if (tile != null) {
								// Extra tiles are placeholders left by randomizeArea's trigger
								// mode. Subtypes 2 to 7 are swapped for the real tile they stand
								// for, using the same numbers randomizeArea assigns: 2 door, 3
								// storage, 4 trainer, 5 trap, 6 and 7 the two entrance codes.
								// Subtypes 0 and 1 stay as placeholders.
								if (tile instanceof Extra) {
									switch (tile.getSubType()) {
										case 0:
										case 1:
											break;
										case 2:
											ra.removeTile(tile);
											tile = new Door();
											ra.addTile(tile, fx, fy);
											break;
										case 3:
											ra.removeTile(tile);
											tile = new Storage();
											ra.addTile(tile, fx, fy);
											break;
										case 4:
											ra.removeTile(tile);
											tile = new Trainer();
											ra.addTile(tile, fx, fy);
											break;
										case 5:
											ra.removeTile(tile);
											tile = new Trap();
											ra.addTile(tile, fx, fy);
											break;
										case 6:
											ra.removeTile(tile);
											if (boss) tile = new Entrance(2);
											else tile = new Entrance(0);
											ra.addTile(tile, fx, fy);
											break;
										case 7:
											ra.removeTile(tile);
											if (boss) tile = new Entrance(3);
											else tile = new Entrance(1);
											ra.addTile(tile, fx, fy);
											break;
									}
								}
								// The remaining attributes apply to whatever tile now sits on the
								// cell, each one only when the tile supports that state.
								if (floor.getAttribute("lradius") != null) {
									tile.setLightRadius(floor.getIntAttribute("lradius"));
								}
								if (floor.getAttribute("subtype") != null) {
									tile.setSubType(floor.getIntAttribute("subtype"));
								}
								if ((floor.getAttribute("broken") != null) && (tile instanceof Breakable)) {
									tile.setBroken(floor.getBooleanAttribute("broken"));
								}
								if ((floor.getAttribute("closed") != null) && (tile.isClosable())) {
									tile.setClosed(floor.getBooleanAttribute("closed"));
								}
								if ((floor.getAttribute("locked") != null) && (tile.isLockable())) {
									tile.setLocked(floor.getBooleanAttribute("locked"));
								}
								if ((floor.getAttribute("trapped") != null) && (tile.isTrapable())) {
									tile.setTrapped(floor.getBooleanAttribute("trapped"));
								}
								if ((floor.getAttribute("hidden") != null) && (tile.isHidable())) {
									tile.setHidden(floor.getBooleanAttribute("hidden"));
								}
								if ((floor.getAttribute("triggered") != null) && (tile.isTriggerable())) {
									tile.setTriggered(floor.getBooleanAttribute("triggered"));
								}
								if ((floor.getAttribute("tx") != null) && (floor.getAttribute("ty") != null) && (tile instanceof Triggerable)) {
									((Triggerable)tile).setTriggerTarget(new Location(floor.getIntAttribute("tx"), floor.getIntAttribute("ty")));
								}
								if ((floor.getAttribute("desc") != null) && (tile instanceof Sign)) {
									tile.setDesc(floor.getAttribute("desc"));
								}
								// On an @ cell, a props node named Player marks the Extra
								// placeholder with subtype 0, which saveCustomArea later writes
								// back as the player position.
								if ((fx >= 0) && (fx < width) && (fy >= 0) && (fy < height) && (area[fx][fy] == -21)) {
									if (tile instanceof Extra) {
										String n = floor.getAttribute("name");
										if ((n != null) && (n.compareTo("Player") == 0)) tile.setSubType(0);
									}
								}
							}
							else {
								// With no tile on the cell, an @ cell in a fresh load takes its
								// creature from the props. The name Player sets spawn from x and
								// y, another name spawns that creature if it has health, and a
								// node without a name spawns a random creature.
								if (!explored && (fx >= 0) && (fx < width) && (fy >= 0) && (fy < height) && (area[fx][fy] == -21)) {
									if (floor.getAttribute("name") != null) {
										String n = floor.getAttribute("name");
										if ((n.compareTo("Player") == 0) && (floor.getAttribute("x") != null) && (floor.getAttribute("y") != null)) {
											ra.spawn = new Location(floor.getIntAttribute("x"), floor.getIntAttribute("y"));
										} else {
											final Creature m = Creature.createNamedCreature(n);
											if ((m != null) && (m.getHealth() > 0)) ra.addCreature(m, fx, fy);
										}
									}
									else {
										final Creature m = Creature.createRandomCreature();
										if (m != null) {
											ra.addCreature(m, fx, fy);
										}
									}
								}
							}
						}
						floor = floor.getNext();
					}
				}

				// In a fresh load, a Cultist is added on each Decal whose subtype is 0, 2, 5 or 7.
				// By the offsets removeAllTiles uses, these are the four corner cells of a 3 x 3
				// decal.
				if (!explored) {
					for (int i = 0; i < ra.tiles.size(); i++) {
						final Tile t = (Tile)ra.tiles.elementAt(i);
						if (t instanceof Decal) {
							switch (t.getSubType()) {
								case 0: case 5:
								case 2: case 7:
									final Creature m = Creature.createNamedCreature("Cultist");
									if (m != null) {
										ra.addCreature(m, t.getX(), t.getY());
									}
									break;
							}
						}
					}
				}

				// The boss is looked up last so that creatures from props and cultists are
				// included in the search.
				ra.checkAndSetBoss();

				return(ra);
			}
		}

		// An unreadable tree or a non-positive size falls back to a generated level 1 area, with
		// boss passed on as the night flag.
		return(Area.createArea(1, boss));
	}

	public boolean saveCustomArea(final String filename) {
		// Saves with random set to true, so only the floor lines and overlay rows are written and
		// no props follow.
		return(saveCustomArea(filename, true));
	}

	/**
	 * Writes a one-room area to filename as an XML map that createAreaFromData can read. It
	 * returns false for larger areas and otherwise whatever writeData reports. Each row becomes a
	 * floor node whose data holds one character per cell and whose overlay attribute holds that
	 * row's overlay value. When random is false, props nodes follow: the player cell from an Extra
	 * with subtype 0, every living creature by its unmodified name, and the state of the tiles
	 * that the characters alone cannot restore.
	 */
	public boolean saveCustomArea(final String filename, final boolean random) {
		if ((width == 1) && (height == 1)) {
			Location player;
			// The size attributes are fixed at 31 because only single-room areas get this far.
			final XMLTree tree = new XMLTree("<area random=\"" + random + "\" width=\"31\" height=\"31\"/>\n");
			if (tileset != null) tree.getRoot().addAttribute("tileset", tileset);
			if (overset != null) tree.getRoot().addAttribute("overset", overset);
			if (floorset != null) tree.getRoot().addAttribute("floorset", floorset);

			player = null;
			for (int y = 0; y < totalHeight; y++) {
				final StringBuffer line = new StringBuffer();
				for (int x = 0; x < totalWidth; x++) {
					final Tile tile = getTile(x, y);
					// The first instanceof test that matches decides the character. Tiles of any
					// type not listed, such as Blood or Light, save as plain floor.
					if (tile != null) {
						if (tile instanceof Door) {
							line.append('+');
						}
						else if (tile instanceof Entrance) {
							if (((Entrance)tile).goingUp()) line.append('U');
							else line.append('D');
						}
						else if (tile instanceof Trap) {
							line.append('^');
						}
						else if (tile instanceof Sign) {
							line.append('S');
						}
						else if (tile instanceof Gate) {
							line.append(':');
						}
						else if (tile instanceof Lever) {
							line.append('%');
						}
						else if (tile instanceof Torch) {
							line.append('*');
						}
						else if (tile instanceof Grave) {
							line.append('-');
						}
						else if (tile instanceof Decal) {
							line.append('X');
						}
						else if (tile instanceof Pillar) {
							line.append('|');
						}
						else if (tile instanceof Shroom) {
							line.append(',');
						}
						else if (tile instanceof Boulder) {
							line.append('O');
						}
						else if (tile instanceof Trainer) {
							line.append('!');
						}
						else if (tile instanceof Storage) {
							line.append('?');
						}
						else if (tile instanceof Spawner) {
							line.append('Z');
						}
						else if (tile instanceof Trigger) {
							// Trigger subtypes map back to their load codes: 1 is written as 'C',
							// 0 as 'Q', and any other subtype as '_'.
							int s = ((Trigger)tile).getSubType();
							if (s == 1) line.append('C');
							else if (s == 0) line.append('Q');
							else line.append('_');
						}
						else if (tile instanceof Extra) {
							// Extra placeholders write the character of the tile they stand for;
							// subtype 0 also records the cell as the player position for the props
							// written below.
							switch (tile.getSubType()) {
								case 0:
									player = new Location(x, y);
									line.append('@');
									break;
								case 1:
									line.append('@');
									break;
								case 2:
									line.append('+');
									break;
								case 3:
									line.append('?');
									break;
								case 4:
									line.append('!');
									break;
								case 5:
									line.append('^');
									break;
								case 6:
									line.append('U');
									break;
								case 7:
									line.append('D');
									break;
							}
						}
						else {
							line.append('.');
						}
					}
					else if (isFloor(x, y)) {
						// A cell with no tile writes '.' for floor and '#' otherwise; on load '#'
						// matches no case, so the cell stays without floor.
						line.append('.');
					}
					else {
						line.append('#');
					}
				}
				XMLNode node = new XMLNode("floor");
				node.addAttribute("data", line.toString());
				node.addAttribute("overlay", "" + rooms[0].getOverlay(y));
				tree.getRoot().addChild(node);
			}

			// The player props node comes first, so on load it is read before the creature and
			// tile nodes.
			if (!random) {
				if (player != null) {
					final XMLNode p = new XMLNode("props");
					p.addAttribute("x", "" + player.x);
					p.addAttribute("y", "" + player.y);
					p.addAttribute("name", "Player");
					tree.getRoot().addChild(p);
				}
				for (int y = 0; y < totalHeight; y++) {
					for (int x = 0; x < totalWidth; x++) {
						// A cell with a living creature, or the living boss covering it, saves
						// only that creature; any tile underneath is not written as a prop.
						final Creature m = getCreature(x, y);
						if (m != null) {
							final String type = m.getUnmodifiedName();
							if (type != null) {
								final XMLNode node = new XMLNode("props");
								node.addAttribute("x", "" + m.getX());
								node.addAttribute("y", "" + m.getY());
								node.addAttribute("name", type);
								tree.getRoot().addChild(node);
							}
						}
						else {
							final Tile tile = getTile(x, y);
							if (tile != null) {
								// Tile types that their data character rebuilds completely are
								// skipped, along with Extra, Blood and Light. The others,
								// including doors, entrances, traps, signs, decals, storage,
								// trainers and triggers, get a props node with position, subtype
								// and whichever state flags are set.
								if (!(tile instanceof Extra) && !(tile instanceof Blood) && !(tile instanceof Boulder)
										&& !(tile instanceof Gate) && !(tile instanceof Lever) && !(tile instanceof Grave)
										&& !(tile instanceof Light) && !(tile instanceof Torch) && !(tile instanceof Pillar)
										&& !(tile instanceof Shroom) && !(tile instanceof Spawner)) {
									XMLNode node = new XMLNode("props");
									node.addAttribute("x", "" + tile.getX());
									node.addAttribute("y", "" + tile.getY());
								 	if (tile.getLightRadius() > 0) {
										node.addAttribute("lradius", "" + tile.getLightRadius());
									}
									node.addAttribute("subtype", "" + tile.getSubType());
									// Boolean states are written only when true; on load a missing
									// attribute means the setter is never called and the tile
									// keeps its constructed state.
									if ((tile instanceof Breakable) && tile.isBroken()) {
										node.addAttribute("broken", "" + tile.isBroken());
									}
								 	if ((tile.isClosable()) && tile.isClosed()) {
										node.addAttribute("closed", "" + tile.isClosed());
									}
								 	if ((tile.isLockable()) && tile.isLocked()) {
										node.addAttribute("locked", "" + tile.isLocked());
									}
								 	if ((tile.isTrapable()) && tile.isTrapped()) {
										node.addAttribute("trapped", "" + tile.isTrapped());
									}
								 	if ((tile.isHidable()) && tile.isHidden()) {
										node.addAttribute("hidden", "" + tile.isHidden());
									}
								 	// The trigger target is written only for tiles that are marked
								 	// triggered, while on load tx and ty are applied to any
								 	// Triggerable tile.
								 	if ((tile.isTriggerable()) && tile.isTriggered()) {
										node.addAttribute("triggered", "" + tile.isTriggered());
										final Location loc = ((Triggerable)tile).getTriggerTarget();
										if (loc != null) {
											node.addAttribute("tx", "" + loc.x);
											node.addAttribute("ty", "" + loc.y);
										}
									}
									if ((tile instanceof Sign) && (tile.getDesc() != null)) {
										node.addAttribute("desc", tile.getDesc());
									}
									tree.getRoot().addChild(node);
								}
							}
						}
					}
				}
			}

			return(Singletons.writeData(filename, tree));
		}
		return(false);
	}

	private static void randomizeArea(final Area ra, final int area[][], final boolean boss) {
		// Three-argument form used by the generators: creatures on, placeholders off.
		randomizeArea(ra, area, boss, true, false);
	}

	private static void randomizeArea(final Area ra, final int area[][], final boolean boss, final boolean random) {
		randomizeArea(ra, area, boss, random, false);
	}

	/**
	 * Turns a signed int map indexed [x][y] into floor flags and tiles, builds walls and overlay,
	 * and, when creatures is set without triggers, scatters items and creatures. exit only chooses
	 * Entrance(2) over Entrance(0) for -3 cells. triggers replaces doors, entrances, traps,
	 * trainers, storage and creature cells with Extra placeholders carrying matching subtypes, so
	 * a later pass can restore them. The height comes from the first column, so the map must be
	 * rectangular, non-empty and no larger than the area.
	 */
	private static void randomizeArea(Area area, int[][] map, boolean exit, boolean creatures, boolean triggers) {
		if(area != null && map != null) {
			int width = map.length;
			int height = map[0].length;
			// Boulder cells are collected and placed after the scan, so each Boulder lands at the
			// end of the tile list and is the tile getTile finds on its cell.
			Vector crushers = new Vector();
			
			for(int y = 0; y < height; y++) {
				for(int x = 0; x < width; x++) {
					switch(map[x][y]) {
					default:
						break;
					case 0: // floor
						area.setFloor(x, y, true);
						break;
					case -2: // door
						area.setFloor(x, y, true);
						if(triggers)
							area.addTile(new Extra(2), x, y);
						else
							area.addTile(new Door(), x, y);
						break;
					case -3: // entrance
						area.setFloor(x, y, true);
						if(triggers)
							area.addTile(new Extra(6), x, y);
						else {
							if(exit)
								area.addTile(new Entrance(2), x, y);
							else
								area.addTile(new Entrance(0), x, y);
						}
						break;
					case -4: // entrance with random facing
						area.setFloor(x, y, true);
						if(triggers)
							area.addTile(new Extra(7), x, y);
						else {
							// -4 cells choose one of the two entrance kinds at random, independent
							// of exit.
							if(Math.random() < .5)
								area.addTile(new Entrance(3), x, y);
							else
								area.addTile(new Entrance(1), x, y);
						}
						break;
					case -5: // trap
						area.setFloor(x, y, true);
						if(triggers)
							area.addTile(new Extra(5), x, y);
						else
							area.addTile(new Trap(), x, y);
						break;						
					case -6: // sign
						area.setFloor(x, y, true);
						area.addTile(new Sign(), x, y);
						break;
					case -7: // gate
						area.setFloor(x, y, true);
						area.addTile(new Gate(), x, y);
						break;
					case -8: // lever linked to the nearest gate
						area.setFloor(x, y, true);
						// Levers, and -19 triggers below, link to the cell getNearestTile reports
						// for code -7. With no such cell the floor is still set but no tile is
						// added.
						Location target = MapUtils.getNearestTile(map, x, y, -7);
						if(target != null) {
							Lever lever = new Lever();
							lever.setTriggerTarget(target);
							area.addTile(lever, x, y);
						}
						break;
					case -9: // torch on the wall facing a floor
						// Torches and pillars sit on a non-floor cell and face the first
						// plain-floor (code 0) neighbour found, checked left, right, above and
						// then below. The direction numbers match isStraightWall's sides: 3 for
						// floor to the left, 2 right, 0 above, 1 below. The cell itself gets no
						// floor, nothing is placed when no neighbour is floor, and a torch's light
						// tile goes onto that floor cell.
						if(x > 0 && map[x - 1][y] == 0) {
							Torch torch = new Torch(3);
							area.addTile(torch, x, y);
							area.addTile(torch.getLight(), x - 1, y);
						} else if(x < width - 1 && map[x + 1][y] == 0) {
							Torch torch = new Torch(2);
							area.addTile(torch, x, y);
							area.addTile(torch.getLight(), x + 1, y);
						} else if(y > 0 && map[x][y - 1] == 0) {
							Torch torch = new Torch(0);
							area.addTile(torch, x, y);
							area.addTile(torch.getLight(), x, y - 1);
						} else if(y < height - 1 && map[x][y + 1] == 0) {
							Torch torch = new Torch(1);
							area.addTile(torch, x, y);
							area.addTile(torch.getLight(), x, y + 1);
						}
						break;
					case -10: // grave
						area.setFloor(x, y, true);
						area.addTile(new Grave(), x, y);
						break;
					case -11: // decal
						area.setFloor(x, y, true);
						area.addTile(new Decal(15), x, y);
						break;
					case -12: // pillar on the wall facing a floor
						if(x > 0 && map[x - 1][y] == 0)
							area.addTile(new Pillar(3), x, y);
						else if(x < width - 1 && map[x + 1][y] == 0)
							area.addTile(new Pillar(2), x, y);
						else if(y > 0 && map[x][y - 1] == 0)
							area.addTile(new Pillar(0), x, y);
						else if(y < height - 1 && map[x][y + 1] == 0)
							area.addTile(new Pillar(1), x, y);
						break;
					case -13: // shroom
						area.setFloor(x, y, true);
						area.addTile(new Shroom(), x, y);
						break;
					case -14: // boulder, placed after all other tiles
						area.setFloor(x, y, true);
						crushers.add(new Location(x, y));
						break;
					case -15: // trainer
						area.setFloor(x, y, true);
						if(triggers)
							area.addTile(new Extra(4), x, y);
						else
							area.addTile(new Trainer(), x, y);
						break;
					case -16: // storage
						area.setFloor(x, y, true);
						if(triggers)
							area.addTile(new Extra(3), x, y);
						else
							area.addTile(new Storage(), x, y);
						break;
					case -17: // spawner
						area.setFloor(x, y, true);
						area.addTile(new Spawner(), x, y);
						break;
					case -18: // trigger
						area.setFloor(x, y, true);
						area.addTile(new Trigger(0), x, y);
						break;
					case -19: // trigger linked to the nearest gate
						area.setFloor(x, y, true);
						Location crusher = MapUtils.getNearestTile(map, x, y, -7);
						if(crusher != null) {
							Trigger trigger = new Trigger(1);
							trigger.setTriggerTarget(crusher);
							area.addTile(trigger, x, y);
						}
						break;
					case -20: // trigger
						area.setFloor(x, y, true);
						area.addTile(new Trigger(2), x, y);
						break;
					// A -21 cell holds a random creature only when creatures is set; in
					// placeholder mode it gets Extra(1) instead.
					case -21: // creature
						area.setFloor(x, y, true);
						if(triggers)
							area.addTile(new Extra(1), x, y);
						else if(creatures) {
							Creature creature = Creature.createRandomCreature();
							if(creature != null)
								area.addCreature(creature, x, y);
						}
						break;
					}
				}
			}
			
			for(int i = 0; i < crushers.size(); i++) {
				Location crusher = (Location)crushers.elementAt(i);
				area.addTile(new Boulder(), crusher.x, crusher.y);
			}
			
			// Walls are built before the overlay because createOverlay reads wall values; shadows
			// and fog are not built here.
			area.createWalls();
			area.createOverlay();
			
			if(creatures && !triggers) {
				Item item;
				Creature creature;
				// One item and one creature are placed per 30 free passable cells, counted before
				// anything is added, so 300 free cells give 10 of each. Each item is drawn from
				// its own slice i of total equal slices of the free cells, while creatures are
				// drawn from all free cells. Both draws recount the free cells on every call, and
				// each added creature makes that count smaller.
				int passable = area.getPassableTiles();
				int total = passable / 30;
				Location loc;
				Object newRoom = null;
				
				for(int i = 0; i < total; i++) {
					loc = area.getRandomLocation(i, total);
					item = Item.createRandomItem();
					if(loc != null && item != null)
						area.addItem(item, loc.x, loc.y);
					loc = area.getRandomLocation();
					creature = Creature.createRandomCreature();
					if(loc != null && creature != null)
						area.addCreature(creature, loc.x, loc.y);
				}
				
				// drop triggers that sit in a passage between walls
				for(int i = area.tiles.size() - 1; i >= 0; i--) {
					Tile tile = (Tile)area.tiles.elementAt(i);
					// Only subtype 0 triggers are checked. One is dropped when both cells above
					// and below it, or both cells left and right of it, are not passable.
					if(tile instanceof Trigger && ((Trigger)tile).getSubType() == 0) {
						int x = tile.getX();
						int y = tile.getY();
						if((!area.isPassable(x, y - 1) && !area.isPassable(x, y + 1)) || (!area.isPassable(x - 1, y) && !area.isPassable(x + 1, y)))
							area.removeTile(tile);
					}
				}
			}
		}
	}

	/**
	 * Renders the area as text, one line per row: '.' for floor, '#' for wall, and a character for
	 * each known tile type, with '$' for an item and '@' for a living creature drawn over the
	 * rest. It uses '<', '>' and '=', which createAreaFromData does not read, so the output is not
	 * a loadable map.
	 */
	public String toString() {
		StringBuffer out = new StringBuffer();
		Tile tile;
		int c;
		
		for(int y = 0; y < totalHeight; y++) {
			for(int x = 0; x < totalWidth; x++) {
				c = (int)'#';
				tile = getTile(x, y);
				if(tile != null) {
					if(tile instanceof Door)
						c = (int)'+';
					else if(tile instanceof Entrance) {
						if(((Entrance)tile).goingUp())
							c = (int)'<';
						else
							c = (int)'>';
					} else if(tile instanceof Trap)
						c = (int)'^';
					else if(tile instanceof Sign)
						c = (int)'=';
					else if(tile instanceof Gate)
						c = (int)':';
					else if(tile instanceof Lever)
						c = (int)'%';
					else if(tile instanceof Torch)
						c = (int)'*';
					else if(tile instanceof Pillar)
						c = (int)'|';
					else if(tile instanceof Shroom)
						c = (int)',';
					else if(tile instanceof Boulder)
						c = (int)'O';
					else if(tile instanceof Trainer)
						c = (int)'!';
					else if(tile instanceof Storage)
						c = (int)'?';
					else if(tile instanceof Trigger)
						c = (int)'_';
					else
						c = (int)'.';
				}
				// A living creature outranks an item, and an item outranks a tile; a cell still at
				// '#' falls back to the floor check.
				if(getTopItem(x, y) != null)
					c = (int)'$';
				if(getCreature(x, y) != null)
					c = (int)'@';
				if(c != (int)'#')
					out.append((char)c);
				else if(isFloor(x, y))
					out.append('.');
				else
					out.append('#');
			}
			out.append('\n');
		}
		
		return out.toString();
	}
	
	/**
	 * Serialises the full state for fromXMLNode: root attributes, then exactly width * height room
	 * children in index order, then every tile, item and non-player creature. fromXMLNode reads
	 * the first width * height children as rooms, so this order must be kept. The derived layers
	 * are not written because they are rebuilt on load.
	 */
	public XMLTree toXMLTree() {
		XMLTree tree = new XMLTree("<area" + XMLAttribute.toString("name", name) +
				XMLAttribute.toString("desc", desc) + XMLAttribute.toString("width", width) +
				XMLAttribute.toString("height", height) + "/>\n");
		XMLTree child;
		
		// save tileset, overset, floorset
		if(tileset != null)
			tree.getRoot().addAttribute("tileset", tileset);
		if(overset != null)
			tree.getRoot().addAttribute("overset", overset);
		if(floorset != null)
			tree.getRoot().addAttribute("floorset", floorset);
		
		// save Room data
		for(int i = 0; i < width*height; i++) {
			child = rooms[i].toXMLTree();
			if(child != null)
				tree.getRoot().addChild(new XMLNode(child.getRoot()));
		}
		
		// save tiles
		for(int i = 0; i < tiles.size(); i++) {
			child = ((Tile)tiles.elementAt(i)).toXMLTree();
			if(child != null)
				tree.getRoot().addChild(new XMLNode(child.getRoot()));
		}
		
		// save items
		for(int i = 0; i < items.size(); i++) {
			// Items are serialised through verifyChecksum, whose XMLTree result is added like the
			// others; a null result skips the item.
			child = ((Item)items.elementAt(i)).verifyChecksum();
			if(child != null)
				tree.getRoot().addChild(new XMLNode(child.getRoot()));
		}
		
		// save creatures
		for(int i = 0; i < creatures.size(); i++) {
			// skip players
			if(!(creatures.elementAt(i) instanceof Player)) {
				child = ((Creature)creatures.elementAt(i)).toXMLTree();
				if(child != null)
					tree.getRoot().addChild(new XMLNode(child.getRoot()));
			}
		}
		
		return tree;
	}

	/**
	 * Restores the state written by toXMLTree. The three lists are reset first, so a null node
	 * leaves them empty. The first width * height children become rooms, and the rest are sorted
	 * into tiles, items and creatures by name, with a Torch also adding its light tile right after
	 * it. Rooms are built only when the node has at least that many children; otherwise every room
	 * entry stays null. The caller must then allocate and rebuild the derived layers, as the XML
	 * constructor does.
	 */
	public void fromXMLNode(XMLNode node) {
		tiles = new Vector();
		items = new Vector();
		creatures = new Vector();
		if(node != null) {
			setName(node.getAttribute("name"));
			setDesc(node.getAttribute("desc"));
			if(node.getAttribute("width") != null)
				width = node.getIntAttribute("width");
			if(node.getAttribute("height") != null)
				height = node.getIntAttribute("height");			
			if(node.getAttribute("tileset") != null)
				tileset = node.getAttribute("tileset");
			if(node.getAttribute("overset") != null)
				overset = node.getAttribute("overset");			
			if(node.getAttribute("floorset") != null)
				floorset = node.getAttribute("floorset");

			totalWidth = width * 31;
			totalHeight = height * 31;
			rooms = new Room[width*height];
			
			// rooms come first; the remaining children are tiles, items or creatures
			int total = node.countChildren();
			if(total >= rooms.length) {
				XMLNode child = node.getChild();
				for(int i = 0; i < rooms.length; i++) {
					rooms[i] = new Room(child);
					child = child.getNext();
				}
				for(int i = rooms.length; i < total; i++) {
					// A child named null is only written to the debugger and skipped.
					if(child.getName().compareTo("null") == 0) {
						Debugger.println(child, 3);
					} else if(Tile.isSubClass(child.getName())) {
						Tile tile = Tile.createSubClass(child);
						tiles.add(tile);
						if(tile instanceof Torch)
							tiles.add(((Torch)tile).getLight());
					} else if(Item.isSubClass(child.getName()))
						items.add(Item.createSubClass(child));
					else if(Creature.isSubClass(child.getName()))
						creatures.add(Creature.createSubClass(child));
					child = child.getNext();
				}
			}
			
			checkAndSetBoss();
		}
	}	
	
	/**
	 * Points boss at the first Boss in creature order, dead or alive, or clears it when there is
	 * none; call it after any bulk change to the creature list.
	 */
	private void checkAndSetBoss() {
		Creature creature;
		
		for(int i = 0; i < creatures.size(); i++) {
			creature = (Creature)creatures.elementAt(i);
			if(creature instanceof Boss) {
				boss = (Boss)creature;
				return;
			}
		}
		
		boss = null;
	}
	public Boss getBoss() {
		return boss;
	}
	public String getName() {
		return name;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Room coordinates, not cells: the rooms are stored row by row, width to a row.
	 */
	public Room getRoom(int x, int y) {
		return rooms[x + y * width];
	}

	public int getTotalWidth() {
		return totalWidth;
	}
	
	public int getTotalHeight() {
		return totalHeight;
	}

	/**
	 * Cell flag queries delegate to the room containing the cell. None of these four checks
	 * bounds, so callers must pass coordinates inside the area.
	 */
	public boolean isWall(int x, int y) {
		Room room = rooms[((x / 31) + (y / 31) * width)];
		return room.isWall(x % 31, y % 31);
	}
	
	public boolean isFloor(int x, int y) {
		Room room = rooms[((x / 31) + (y / 31) * width)];
		return room.isFloor(x % 31, y % 31);
	}

	public boolean isKnown(int x, int y) {
		Room room = rooms[((x / 31) + (y / 31) * width)];
		return room.isKnown(x % 31, y % 31);
	}
	
	public boolean isOverlay(int x, int y) {
		Room room = rooms[((x / 31) + (y / 31) * width)];
		return room.isOverlay(x % 31, y % 31);
	}
	
	public boolean isPassable(int x, int y) {
		return isPassable(x, y, false);
	}

	/**
	 * Cells outside the area are never passable. A cell with a tile is blocked when the tile is
	 * closed and not broken, or when it is impassable and throughWalls is false; otherwise the
	 * tile makes the cell passable, even on a wall. A cell without a tile is passable unless its
	 * room marks it as wall. Sight and path tracing pass throughWalls as true, so open impassable
	 * tiles do not block them.
	 */
	public boolean isPassable(int x, int y, boolean throughWalls) {
		if(x < 0 || x >= totalWidth || y < 0 || y >= totalHeight)
			return false;
		else {
			Tile tile = getTile(x, y);
			if(tile != null) {
				if(tile.isClosed() && !tile.isBroken())
					return false;
				else if(!throughWalls && tile.isImpassable())
					return false;
				else
					return true;
			} else
				return !isWall(x, y);
		}
	}

	/**
	 * True when any cell of the 3 x 3 block centred on the target, inside the area, has an overlay
	 * value above 0; VOID_TILE (-1) and 0 do not count.
	 */
	public boolean isGranite(int targetX, int targetY) {
		for(int y = targetY - 1; y <= targetY + 1; y++) {
			for(int x = targetX - 1; x <= targetX + 1; x++) {
				if(x >= 0 && x < totalWidth && y >= 0 && y < totalHeight) {
					if(getOverlayTile(x, y) > 0)
						return true;
				}
			}			
		}
		
		return false;
	}	

	// a tile that is passable and does not span between two spaces
	public boolean isNonBlocking(int x, int y) {
		// A cell in a horizontal one-cell-wide corridor has passable cells left and right but
		// walls above and below, so it counts as blocking.
		return isPassable(x, y, false)
			&& (isPassable(x, y - 1, false) || isPassable(x, y + 1, false))
			&& (isPassable(x - 1, y, false) || isPassable(x + 1, y, false));
	}
	
	// a straight three-tile wall with floor on the given side
	public boolean isStraightWall(int x, int y, int side) {
		// side names where the floor lies: 3 left, 2 right, 0 above, 1 below. For side 3 at (x,
		// y), the three cells (x, y - 1) to (x, y + 1) must be walls, the three cells beside them
		// in column x - 1 must be floor, and so must (x - 2, y). The other sides mirror this.
		if(x < 0 || x >= totalWidth || y < 0 || y >= totalHeight || !isWall(x, y))
			return false;
		
		switch(side) {
		case 3:
			if(x - 2 < 0 || y - 1 < 0 || y + 1 >= totalHeight)
				return false;
			else if(!isFloor(x - 2, y) || !isFloor(x - 1, y - 1) || !isFloor(x - 1, y) || !isFloor(x - 1, y + 1))
				return false;
			else if(!isWall(x, y - 1) || !isWall(x, y) || !isWall(x, y + 1))
				return false;
			else
				return true;
		case 2:
			if(x + 2 >= totalWidth || y - 1 < 0 || y + 1 >= totalHeight)
				return false;
			else if(!isFloor(x + 2, y) || !isFloor(x + 1, y - 1) || !isFloor(x + 1, y) || !isFloor(x + 1, y + 1))
				return false;
			else if(!isWall(x, y - 1) || !isWall(x, y) || !isWall(x, y + 1))
				return false;
			else
				return true;			
		case 0:
			if(y - 2 < 0 || x - 1 < 0 || x + 1 >= totalWidth)
				return false;
			else if(!isFloor(x, y - 2) || !isFloor(x - 1, y - 1) || !isFloor(x, y - 1) || !isFloor(x + 1, y - 1))
				return false;
			else if(!isWall(x - 1, y) || !isWall(x, y) || !isWall(x + 1, y))
				return false;
			else
				return true;
		case 1:
			if(y + 2 >= totalHeight || x - 1 < 0 || x + 1 >= totalWidth)
				return false;
			else if(!isFloor(x, y + 2) || !isFloor(x - 1, y + 1) || !isFloor(x, y + 1) || !isFloor(x + 1, y + 1))
				return false;
			else if(!isWall(x - 1, y) || !isWall(x, y) || !isWall(x + 1, y))
				return false;
			else
				return true;
		default:
			return false;
		}
	}
	
	// a passable tile with walls on two adjacent sides
	public boolean isCornerTile(int x, int y) {
		// Edge cells are excluded so that all four neighbours are in range. A corner needs a wall
		// to the left or right together with a wall above or below, so a cell walled only above
		// and below does not count.
		if(x <= 0 || x >= totalWidth - 1 || y <= 0 || y >= totalHeight - 1)
			return false;
		if(!isPassable(x, y))
			return false;
		
		if(isWall(x - 1, y) && (isWall(x, y - 1) || isWall(x, y + 1)))
			return true;
		if(isWall(x + 1, y) && (isWall(x, y - 1) || isWall(x, y + 1)))
			return true;

		return false;
	}
	
	public boolean isDoor(int x, int y) {
		Tile tile = getTile(x, y);
		
		if(tile != null && tile instanceof Door)
			return true;
		else
			return false;
	}
	
	/**
	 * The four layer getters index the flat arrays directly and expect coordinates inside the
	 * area.
	 */
	public int getWallTile(int x, int y) {
		return walls[x + y * totalWidth];
	}
	
	public int getOverlayTile(int x, int y) {
		return overlay[x + y * totalWidth];
	}
	
	public int getShadowTile(int x, int y) {
		return shadows[x + y * totalWidth];
	}
	
	public int getFogOfWarTile(int x, int y) {
		return fogOfWar[x + y * totalWidth];
	}
	
	/**
	 * Every shadow value other than SHADOW_TILE counts as lit, including the edge values 2 to 5
	 * from the mask tables; cells outside the area are unlit.
	 */
	public boolean isLit(int x, int y) {
		if(x >= 0 && x < totalWidth && y >= 0 && y < totalHeight)
			return shadows[x + y * totalWidth] != 1;
		else
			return false;
	}
	
	public String getTileset() {
		return tileset;
	}
	
	public String getOverset() {
		return overset;
	}
	
	public String getFloorset() {
		return floorset;
	}
	
	/**
	 * Both a missing value and the literal text null store null.
	 */
	public void setName(String name) {
		if(name != null && name.compareTo("null") != 0)
			this.name = name;
		else
			this.name = null;
	}
	
	public void setDesc(String desc) {
		if(desc != null && desc.compareTo("null") != 0)
			this.desc = desc;
		else
			this.desc = null;
	}

	/**
	 * Room coordinates; the derived layers are not updated, so the caller must rebuild them.
	 */
	public void setRoom(Room room, int x, int y) {
		rooms[x + y * width] = room;
	}
	
	/**
	 * Changes only the room's floor flag. Walls, overlay, shadows and fog must be rebuilt
	 * afterwards, as randomizeArea does with createWalls and createOverlay after its scan.
	 */
	public void setFloor(int x, int y, boolean knownFloor) {
		Room room = rooms[((x / 31) + (y / 31) * width)];
		room.setFloor(x % 31, y % 31, knownFloor);
	}	

	/**
	 * Marks one cell and then refreshes the fog for its 3 x 3 block, since each fog value depends
	 * on its neighbours' known flags. The cell itself must be inside the area; out-of-range
	 * neighbours are ignored by the refresh.
	 */
	public void setKnown(int x0, int y0, boolean isKnown)
	{
	    rooms[(y0/31)*width+(x0/31)].setKnown(x0%31, y0%31, isKnown);
	    for (int y=y0-1; y<=y0+1; y++) for (int x=x0-1; x<=x0+1; x++) createFogOfWarTile(x, y);
	}

	/**
	 * Marks every in-area cell of the square of side 2 * radius + 1; a radius of 2 at (0, 0) marks
	 * the nine cells from (0, 0) to (2, 2).
	 */
	public void setKnown(int x0, int y0, int radius)
	{
	    for (int y=y0-radius; y<=y0+radius; y++) for (int x=x0-radius; x<=x0+radius; x++) if (x>=0 && x<totalWidth && y>=0 && y<totalHeight) setKnown(x, y, true);
	}

	/**
	 * Changes only the room's overlay flag; createOverlay must be rerun for the overlay layer to
	 * follow.
	 */
	public void setOverlay(int x0, int y0, boolean isVisible)
	{
	    rooms[(y0/31)*width+(x0/31)].setOverlay(x0%31, y0%31, isVisible);
	}

	public Area getNextArea()
	{
	    return next;
	}

	public Area getPrevArea()
	{
	    return prev;
	}

	public void setNextArea(Area area)
	{
	    next=area;
	}

	public void setPrevArea(Area area)
	{
	    prev=area;
	}

	/**
	 * Walks prev links to the head of the chain; an area without prev is its own first area.
	 */
	public Area getFirstArea()
	{
	    Area area=this;
	    while (area.prev!=null) area=area.prev;
	    return area;
	}

	public Area getLastArea()
	{
	    Area area=this;
	    while (area.next!=null) area=area.next;
	    return area;
	}

	/**
	 * Counts from the first area, so the result is the chain length whichever area it is called
	 * on.
	 */
	public int countAreas()
	{
	    Area area=getFirstArea();
		int count=1;
		while (area.next!=null)
		{
		    area=area.next;
		    count++;
		}
		return count;
	}

	/**
	 * Number of prev links before the head, so the first area has index 0.
	 */
	public int getAreaIndex()
	{
		int count=0;
		Area area=this;
		while (area.prev!=null)
		{
		    area=area.prev;
		    count++;
		}
		return count;
	}

	public int getTileCount()
	{
	    return tiles.size();
	}

	/**
	 * Returns null for an index outside the list instead of throwing.
	 */
	public Tile getTile(int nIndex)
	{
	    return (nIndex>=0 && nIndex<tiles.size()) ? (Tile)tiles.elementAt(nIndex) : null;
	}

	/**
	 * The search runs from the end, so the tile appended last on the cell wins. Blood tiles sit at
	 * the front and are found only when no other tile shares the cell.
	 */
	public Tile getTile(int x0, int y0)
	{
	    Tile tile;
		for (int index=tiles.size()-1; index>=0; index--)
		{
		    if ((tile=(Tile)tiles.elementAt(index)).getX()==x0 && tile.getY()==y0) return tile;
		}
		return null;
	}

	/**
	 * Blood goes to the front, which keeps the leading Blood run that getBloodCount and
	 * getBloodTile rely on; every other tile is appended. The return value is always null.
	 */
	public Tile addTile(Tile tile, int x0, int y0)
	{
		if (tile!=null)
		{
			tile.setLocation(x0, y0);
			if (tile instanceof Blood) tiles.add(0, tile);
			else tiles.add(tile); // Note that this explicitly allows the creation of overlapping tiles.
		}
		return null;
	}

	/**
	 * With bDraw the tile is inserted right after the Blood run and ahead of every other tile, so
	 * getTile finds it only when no later tile shares its cell. Example: with two Blood tiles
	 * followed by a Door, the new tile goes to index 2 and the Door moves to 3.
	 */
	public Tile addTile(Tile tile, int x0, int y0, boolean bDraw)
	{
		if (tile!=null)
		{
			tile.setLocation(x0, y0);
			if (bDraw) tiles.add(getBloodCount(), tile);
		    else if (tile instanceof Blood) tiles.add(0, tile);
			else tiles.add(tile);
		}
		return null;
	}

	/**
	 * Returns the tile that was removed, or null when the cell had none.
	 */
	public Tile removeTile(int x0, int y0)
	{
	    Tile tile=getTile(x0, y0);
	    if (removeTile(tile)) return tile;
	    return null;
	}

	/**
	 * Removes tiles on the cell until getTile finds none, taking linked tiles along: a Light
	 * removes the Torch that owns it, a Torch removes its Light, and a Decal removes the Decal
	 * tiles on the other cells of its 3 x 3 block.
	 */
	public void removeAllTiles(int x0, int y0)
	{
	    Tile tile=null;
	    while ((tile=getTile(x0, y0))!=null)
	    {
		    if (tile instanceof Light)
		    {
		        Tile candidate;
				for (int index=tiles.size()-1; index>=0; index--, candidate=null)
		        {
				    if ((candidate=(Tile)tiles.elementAt(index)) instanceof Torch)
				    {
				        if (((Torch)candidate).getLight()==tile)
				        {
				            tiles.remove(candidate);
				            break;
				        }
				    }
		        }
		    }
		    else if (tile instanceof Torch)
		    {
		        if (((Torch)tile).getLight()!=null) tiles.remove(((Torch)tile).getLight());
		    }
		    else if (tile instanceof Decal)
		    {
		        // Move to the top-left corner of the 3x3 decal
		        switch (tile.getSubType())
		        {
			        // Subtypes 0 to 7 give the decal's position in its 3 x 3 block, row by row
			        // with the centre left out: 0, 1 and 2 on the top row, 3 and 4 in the middle
			        // row, and 5, 6 and 7 on the bottom row. Subtracting moves x0, y0 to the
			        // block's top-left, so subtype 4 at (10, 6) gives (8, 5).
			        case 1: x0--; break;
			        case 2: x0-=2; break;
			        case 3: y0--; break;
			        case 4: x0-=2; y0--; break;
			        case 5: y0-=2; break;
			        case 6: x0--; y0-=2; break;
			        case 7: x0-=2; y0-=2; break;
				}
			    // The eight non-centre cells lose their Decal, which includes the one just found,
			    // so tile is cleared to skip the removal that follows.
			    for (int y=y0; y<y0+3; y++) for (int x=x0; x<x0+3; x++)
			    {
			        if (x!=x0+1 || y!=y0+1) if ((tile=getTile(x, y))!=null && tile instanceof Decal) tiles.remove(tile);
			    }
				tile=null;
		    }
		    if (tile!=null) tiles.remove(tile);
	    }
	}

	public boolean removeTile(Tile tile)
	{
	    return tile!=null ? tiles.remove(tile) : false;
	}

	/**
	 * Length of the leading Blood run; the count stops at the first other tile, so it relies on
	 * addTile keeping Blood at the front.
	 */
	public int getBloodCount()
	{
	    int count=0;
	    for (int i=0; i<tiles.size() && tiles.elementAt(i) instanceof Blood; i++) count++;
	    return count;
	}

	/**
	 * Searches only the leading Blood run, stopping at the first tile that is not Blood.
	 */
	public Tile getBloodTile(int x0, int y0)
	{
	    Tile tile;
		for (int i=0; i<tiles.size(); i++)
		{
		    if (!((tile=(Tile)tiles.elementAt(i)) instanceof Blood)) break;
		    if (tile.getX()==x0 && tile.getY()==y0) return tile;
		}
		return null;
	}

	/**
	 * Scans the whole list from the front, skipping non-Decal tiles, and returns the first Decal
	 * on the cell.
	 */
	public Tile getDecalTile(int x0, int y0)
	{
	    Tile tile;
		for (int i=0; i<tiles.size(); i++)
		{
		    if (!((tile=(Tile)tiles.elementAt(i)) instanceof Decal)) continue;
		    if (tile.getX()==x0 && tile.getY()==y0) return tile;
		}
		return null;
	}

	public int getItemCount()
	{
	    return items.size();
	}

	// Use this method iterate over floor items!!!
	public Item getItem(int nIndex)
	{
	    return (nIndex>=0 && nIndex<items.size()) ? (Item)items.elementAt(nIndex) : null;
	}

	/**
	 * The first match in list order is the bottom item; getTopItem below searches from the end for
	 * the top one.
	 */
	public Item getBottomItem(int x, int y)
	{
	    Item item;
		for (int nItem=0; nItem<items.size(); nItem++)
		    if ((item=(Item)items.elementAt(nItem)).getX()==x && item.getY()==y) return item;
		return null;
	}

	public Item getTopItem(int x, int y)
	{
	    Item item;
		for (int nIndex=items.size()-1; nIndex>=0; nIndex--)
		    if ((item=(Item)items.elementAt(nIndex)).getX()==x && item.getY()==y) return item;
		return null;
	}

	/**
	 * Returns the items on the cell from bottom to top, and an empty vector, never null, when
	 * there are none.
	 */
	public Vector getItems(int x, int y)
	{
	    Vector vItems=new Vector();
	    Item item;
		for (int nItem=0; nItem<items.size(); nItem++)
		    if ((item=(Item)items.elementAt(nItem)).getX()==x && item.getY()==y) vItems.add(item);
		return vItems;
	}

	public int getItemCountAt(int x0, int y0)
	{
	    int count=0;
	    Item item;
	    for (int nItem=0; nItem<items.size(); nItem++)
	        if ((item=((Item)items.elementAt(nItem))).getX()==x0 && item.getY()==y0) count++;
	    return count;
	}

	/**
	 * A Stackable item is first merged into matching stacks on the cell, and only a remainder that
	 * does not fit is appended as a new entry.
	 */
	public void addItem(Item item, int x, int y)
	{
		if (item!=null)
		{
			item.setLocation(x, y);
			if (item instanceof Stackable)
			{
			    if (!stackItem(item, x, y)) items.add(item);
			}
			else items.add(item);
		}
	}

	/**
	 * Appends without merging, so the item keeps its own count as a separate entry even when a
	 * matching stack is already there.
	 */
	public void addStack(Item item, int x, int y)
	{
		if (item!=null)
		{
			item.setLocation(x, y);
			items.add(item);
		}
	}

	// This method removes the TOP item on the given square!
	public Item removeItem(int x0, int y0)
	{
	    Item item;
	    for (int nIndex=items.size()-1; nIndex>=0; nIndex--)
	    {
			// Taking the top item also clears the cell's corpses, leaving blood, unless the dead
			// creature found there is the boss.
			if ((item=(Item)items.elementAt(nIndex)).getX()==x0 && item.getY()==y0)
	        {
			    // The player may be standing on the boss's body so make sure we
			    // don't destroy his corpse.
			    if (getDeadCreature(x0, y0)!=boss) removeAllDeadCreatures(x0, y0, true);
			    items.remove(item);
			    return item;
	        }
	    }
		return null;
	}

	public boolean removeItem(Item item)
	{
		if (item!=null)
	    {
		    // The player may be standing on the boss's body so make sure we
		    // don't destroy his corpse.
		    if (getDeadCreature(item.getX(), item.getY())!=boss) removeAllDeadCreatures(item.getX(), item.getY(), true);
	    }
	    return items.remove(item);
	}

	/**
	 * Every item on the cell except a Tool named Crown is removed. The first removal also clears
	 * the corpses and leaves blood, so later calls find none left.
	 */
	public void removeAllItems(int x0, int y0)
	{
	    Item item;
	    for (int nIndex=items.size()-1; nIndex>=0; nIndex--)
	    {
	        if ((item=(Item)items.elementAt(nIndex)).getX()!=x0 || item.getY()!=y0) continue;
	        if (item instanceof Tool && item.getName()!=null && item.getName().compareTo("Crown")==0) continue; // Don't destroy the crown!!!
	        removeAllDeadCreatures(x0, y0, true);
		    items.remove(item);
	    }
	}

	/**
	 * Merges itemToAdd into stacks on the same cell that share its large image path. If the sum
	 * fits in one stack, everything moves there and true is returned. Otherwise that stack is
	 * filled to its size, the rest stays on itemToAdd, and the scan goes on. Example: an old stack
	 * of 15 with size 20 and 8 added leaves the old stack at 20 and the new item at 3; if no other
	 * stack absorbs them, false makes addItem append the 3. Items without an image path never
	 * merge.
	 */
	private boolean stackItem(Item itemToAdd, int x0, int y0)
	{
	    if (itemToAdd!=null && itemToAdd instanceof Stackable)
	    {
			String sImageName=itemToAdd.getLargeImagePath();
			Stackable stackToAdd=(Stackable)itemToAdd;
			if (sImageName!=null)
			{
			    Item itemOld;
				for (int nIndex=0; nIndex<items.size(); nIndex++)
				{
				    if ((itemOld=(Item)items.elementAt(nIndex)).getX()==x0 && itemOld.getY()==y0)
				    {
				        if (sImageName.equals(itemOld.getLargeImagePath()))
				        {
						    Stackable stackOld=(Stackable)itemOld;
				            if (stackToAdd.getItemCount()+stackOld.getItemCount()<=stackOld.getStackSize())
				            {
				                stackOld.setItemCount(stackOld.getItemCount()+stackToAdd.getItemCount());
				                stackToAdd.setItemCount(0);
				                return true;
				            }
				            int nNewCount=stackOld.getStackSize()-stackOld.getItemCount();
				            stackToAdd.setItemCount(stackToAdd.getItemCount()-nNewCount);
				            stackOld.setItemCount(stackOld.getStackSize());
				        }
				    }
				}
			}
		}
	    return false;
	}

	public int getCreatureCount()
	{
	    return creatures.size();
	}

	public Creature getCreature(int nIndex)
	{
	    return (nIndex>=0 && nIndex<creatures.size()) ? (Creature)creatures.elementAt(nIndex) : null;
	}

	public Creature getCreature(int x, int y)
	{
	    return getCreature(x, y, false);
	}

	// Unless bSkipBoss is set, a living boss covering this square is returned
	// before any other creature on it.
	public Creature getCreature(int x0, int y0, boolean bSkipBoss)
	{
		if (!bSkipBoss && boss!=null && !boss.isDead() && boss.isLocatedOver(x0, y0)) return boss;
		Creature creature;
		for (int index=creatures.size()-1; index>=0; index--)
		{
		    if ((creature=(Creature)creatures.elementAt(index)).getX()==x0 && creature.getY()==y0 && !creature.isDead()) return creature;
		}
		return null;
	}

	// Finds a specific creature by its ID
	public Creature getCreature(String sID)
	{
	    // Searches from the end for a creature whose ID equals sID, so a null sID or no match
	    // gives null.
	    Creature creature;
		if (sID!=null)
		{
		    for (int nIndex=creatures.size()-1; nIndex>=0; nIndex--)
		    {
		        if ((creature=(Creature)creatures.elementAt(nIndex)).getID()!=null)
		        {
					if (creature.getID().compareTo(sID)==0) return creature;
		        }
		    }
		}
	    return null;
	}


	/**
	 * Matches only a creature's own cell, searching from the end, so the most recently added
	 * corpse is returned.
	 */
	public Creature getDeadCreature(int x0, int y0)
	{
	    Creature creature;
	    for (int nIndex=creatures.size()-1; nIndex>=0; nIndex--)
	        if ((creature=(Creature)creatures.elementAt(nIndex)).getX()==x0 && creature.getY()==y0 && creature.isDead()) return creature;
		return null;
	}

	/**
	 * Sets the creature's area before its location. It neither removes the creature from another
	 * area nor checks that the cell is free.
	 */
	public void addCreature(Creature creature, int x0, int y0)
	{
		if (creature!=null)
		{
		    creature.setArea(this);
			creature.setLocation(x0, y0);
		    creatures.add(creature);
		}
	}

	/**
	 * Removes the most recently added creature standing exactly on this cell, living or dead.
	 */
	public Creature removeCreature(int x0, int y0)
	{
	    Creature creature;
		for (int index=creatures.size()-1; index>=0; index--)
		{
		    if ((creature=(Creature)creatures.elementAt(index)).getX()==x0 && creature.getY()==y0)
		    {
		        creatures.remove(creature);
		        return creature;
		    }
		}
		return null;
	}

	public boolean removeCreature(Creature creature)
	{
		return creatures.remove(creature);
	}

	/**
	 * Repeats getCreature, which skips the dead and can return a living boss covering the cell,
	 * until none is left; dead creatures stay.
	 */
	public void removeAllCreatures(int x0, int y0)
	{
	    Creature creature=null;
	    while ((creature=getCreature(x0, y0))!=null) creatures.remove(creature);
	}

	public void removeAllDeadCreatures(int x0, int y0)
	{
	    Creature creature=null;
	    while ((creature=getDeadCreature(x0, y0))!=null) creatures.remove(creature);
	}

	/**
	 * Does nothing while player.isFinalPhaseOne() is true. Otherwise, when a corpse lies here and
	 * bLeaveBlood is set, it shows a spatter, adds one Blood tile and removes every dead creature
	 * on the cell. Singletons.player must be set.
	 */
	public void removeAllDeadCreatures(int x0, int y0, boolean bLeaveBlood)
	{
	    if (!Singletons.player.isFinalPhaseOne())
	    {
	        Creature creature=getDeadCreature(x0, y0);
	        if (bLeaveBlood && creature!=null)
	        {
				Singletons.gameAnimation.showBloodSpatter(x0, y0);
	            addTile(new Blood(), x0, y0);
	        }
	        removeAllDeadCreatures(x0, y0);
	    }
	}

	/**
	 * Matches by exact display name and counts living and dead creatures alike.
	 */
	public boolean containsNamedCreature(String sName)
	{
	    Creature creature;
		for (int nIndex=creatures.size()-1; nIndex>=0; nIndex--)
		{
		    if ((creature=(Creature)creatures.elementAt(nIndex)).getName()!=null)
		    {
			    if (creature.getName().compareTo(sName)==0) return true;
		    }
		}
	    return false;
	}

	/**
	 * Places each creature in vFriends on a free passable cell near creature. The search radius
	 * widens from 1 to 2 to 3 while there are fewer cells than friends, and cells are used in the
	 * order given by ArrayUtils.getRandomizedArray, skipping any index outside the list. Each
	 * placed friend loses its old relations, receives creature's friends and enemies, and becomes
	 * creature's friend. Returns the number placed, which is less than the list size when space
	 * runs out; creature must already be in this area.
	 */
	private int addFriends(Creature creature, Vector vFriends)
	{
	    if (creature==null || vFriends==null || !creatures.contains(creature)) return 0;
	    int     nAddedFriends=0;
	    Vector  vFreeSquares;
	    vFreeSquares=getLocationsWithinRadius(creature.getX(), creature.getY(), 1, true);
	    if (vFreeSquares==null || vFreeSquares.size()<vFriends.size()) vFreeSquares=getLocationsWithinRadius(creature.getX(), creature.getY(), 2, true);
	    if (vFreeSquares==null || vFreeSquares.size()<vFriends.size()) vFreeSquares=getLocationsWithinRadius(creature.getX(), creature.getY(), 3, true);
	    if (vFreeSquares==null || vFreeSquares.size()<=0) return 0;
	    int[] anIndexArray=ArrayUtils.getRandomizedArray(vFreeSquares.size());
	    for (int nFriend=0; nFriend<vFriends.size() && nFriend<vFreeSquares.size(); nFriend++)
		{
		    if (anIndexArray[nFriend]>=0 && anIndexArray[nFriend]<vFreeSquares.size())
		    {
			    Location location=(Location)vFreeSquares.elementAt(anIndexArray[nFriend]);
			    Creature friend=(Creature)vFriends.elementAt(nFriend);
			    addCreature(friend, location.x, location.y);

			    friend.removeAllFriends();
			    friend.removeAllEnemies();

			    // Give the friend the creature's relations and link both sides
			    creature.copyFriendsToFriend(this, friend);
			    creature.copyEnemiesToFriend(this, friend);
			    creature.addFriend(friend, false);
			    nAddedFriends++;
		    }
		}
	    return nAddedFriends;
	}

	/**
	 * Takes creature's friends that live in this area out of it, setting each one's target to
	 * creature. Friends not found here are skipped, and null is returned when none were found.
	 */
	private Vector removeFriends(Creature creature)
	{
	    if (creature==null) return null;
	    Vector vFriends=new Vector();
	    int nFriends=creature.getFriendCount();
	    for (int i=0; i<nFriends; i++)
	    {
	        Creature friend=getCreature(creature.getFriend(i));
	        if (friend!=null)
	        {
	            vFriends.add(friend);

	            // Make the friend follow the creature it belongs to
	            friend.setTarget(new Target(creature));

	            creatures.remove(friend);
	        }
	    }
		if (vFriends.size()>0) return vFriends;
	    return null;
	}

	/**
	 * Moves creatureOld's friends from areaOld to cells around it in this area, so creatureOld
	 * must already have been added here. Its friend list is cleared and then rebuilt by
	 * addFriends. The result is true when it had no friends or every friend found in areaOld was
	 * placed, and false when none were found there or some could not be placed.
	 */
	public boolean transferFriendsFrom(Area areaOld, Creature creatureOld)
	{
	    if (areaOld==null || creatureOld==null) return false;
	    if (creatureOld.getFriendCount()==0) return true; // Success!
	    Vector vFriends=areaOld.removeFriends(creatureOld);
	    creatureOld.removeAllFriends();
	    if (vFriends!=null && addFriends(creatureOld, vFriends)==vFriends.size()) return true;
	    return false;
	}

	/**
	 * Number words; the message builders below only index it with counts from 2 to 5.
	 */
	static final String[] NUMBERS={"zero", "one", "two", "three", "four", "five"};

	/**
	 * Builds the message for stepping onto a cell. A corpse comes first, and a blinded player gets
	 * only the tile's own entry text. Otherwise a tile message ending in ' here.' is extended with
	 * the items: 'You see a door here.' with three items becomes 'You see a door and three items
	 * here.'. With a single item whose text is 'You see a sword here.', the part after the first 7
	 * characters is appended, giving 'You see a door and a sword here.'.
	 */
	public String onEntry(int x, int y)
	{
	    String sName=null;

		Creature corpse=getDeadCreature(x, y);
		if (corpse!=null)
		{
		    if (Singletons.player.isBlinded())
		        sName="You step on something that feels like a corpse.";
		    else
		        sName="You see "+corpse.getPrefixedName(false)+" here.";
		}
	    else
	    {
			if (Singletons.player.isBlinded())
			{
			    Tile tileBlind=getTile(x, y);
			    if (tileBlind!=null) sName=tileBlind.onEntry();
			}
		    else
		    {
		        Tile tile=getTile(x, y);
			    Item topItem=getTopItem(x, y);
				int itemCount=getItemCountAt(x, y);
			    if (tile!=null)
			    {
			        sName=tile.onEntry();
			        if (sName!=null)
			        {
			            int index=sName.lastIndexOf(" here.");
			            if (index>=0)
			            {
			                if (itemCount>5)
			                    sName=sName.substring(0, index)+" and several items here.";
			                else if (itemCount>1)
			                    sName=sName.substring(0, index)+" and "+NUMBERS[itemCount]+" items here.";
							else if (topItem!=null)
							{
							    String sDescription=topItem.onEntry();
							    if (sDescription!=null && sDescription.startsWith("You see"))
							        sName=sName.substring(0, index)+" and"+sDescription.substring(7);
							}
			            }
			        }
			    }
			    // Without a tile message, the top item is named and the others are counted: four
			    // items give 'You see X and three other items here.', and six or more say
			    // 'several'.
			    if (sName==null && topItem!=null)
			    {
					if (itemCount>5)
					    sName="You see "+topItem.getPrefixedName(false)+" and several other items here.";
					else if (itemCount>2)
						sName="You see "+topItem.getPrefixedName(false)+" and "+NUMBERS[itemCount-1]+" other items here.";
					else if (itemCount==2)
					    sName="You see "+topItem.getPrefixedName(false)+" and one other item here.";
					else
					    sName=topItem.onEntry();
			    }
		    }
	    }
		return sName;
	}

	/**
	 * Builds the look message the same way as onEntry, but splits at the last '.' instead of '
	 * here.'. A tile counts only when it is visible or has an image index other than -1, and
	 * corpses and blindness are not considered.
	 */
	public String onLook(int x, int y)
	{
	    String sName=null;
	    Tile tile=getTile(x, y);
	    Item topItem=getTopItem(x, y);
		int itemCount=getItemCountAt(x, y);
	    if (tile!=null && (tile.isVisible() || tile.getImageIndex()!=-1))
	    {
	        sName=tile.onLook();
	        if (sName!=null)
	        {
	            int index=sName.lastIndexOf(".");
	            if (index>=0)
	            {
	                if (itemCount>5)
	                    sName=sName.substring(0, index)+" and several items.";
	                else if (itemCount>1)
	                    sName=sName.substring(0, index)+" and "+NUMBERS[itemCount]+" items.";
					else if (topItem!=null)
					{
					    String sDescription=topItem.onLook();
					    if (sDescription!=null && sDescription.startsWith("You see"))
					        sName=sName.substring(0, index)+" and"+sDescription.substring(7);
					}
	            }
	        }
	    }
	    if (sName==null && topItem!=null)
	    {
			if (itemCount>5)
			    sName="You see "+topItem.getPrefixedName(false)+" and several other items.";
			else if (itemCount>2)
				sName="You see "+topItem.getPrefixedName(false)+" and "+NUMBERS[itemCount-1]+" other items.";
			else if (itemCount==2)
			    sName="You see "+topItem.getPrefixedName(false)+" and one other item.";
			else
			    sName=topItem.onLook();
	    }
		return sName;
	}

	/**
	 * Names what a blow lands on: a visible tile that is not a Light gives its prefixed name,
	 * otherwise a wall or a floor; cells outside the area read as a wall.
	 */
	public String onHit(int x, int y)
	{
        if (x<0 || x>=totalWidth || y<0 || y>=totalHeight) return "a wall";
		Tile tile=getTile(x, y);
		if (tile!=null && tile.isVisible() && !(tile instanceof Light))
			return tile.getPrefixedName(false);
	    else if (isWall(x, y))
	        return "a wall";
		return "a floor";
	}

	/**
	 * Same choice as onHit, but with definite-article names.
	 */
	public String onTheHit(int x, int y)
	{
        if (x<0 || x>=totalWidth || y<0 || y>=totalHeight) return "the wall";
		Tile tile=getTile(x, y);
		if (tile!=null && tile.isVisible() && !(tile instanceof Light))
			return tile.getTheName(false);
	    else if (isWall(x, y))
	        return "the wall";
		return "the floor";
	}

  /**
   * Empties every room, zeroes all four layers and drops every tile, item and creature; the sizes
   * and the chain links stay.
   */
  public void clearAllElements() {
    for (int i = 0; i < rooms.length; i++) {
      rooms[i].clearAllElements();
    }

    for (int i = 0; i < walls.length; i++) {
      walls[i] = 0;
      overlay[i] = 0;
      shadows[i] = 0;
      fogOfWar[i] = 0;
    }

    tiles.removeAllElements();
    items.removeAllElements();
    creatures.removeAllElements();
  }

  /**
   * Resets one cell in every room flag and layer and removes its tiles, items, living creatures
   * and corpses; coordinates outside the area do nothing.
   */
  public void clearAllElements(int x, int y) {
    if (x >= 0 && x < totalWidth && y >= 0 && y < totalHeight) {
      int roomX = x / 31,
      roomY = y / 31;
      rooms[roomY * width + roomX].clearAllElements(x % 31, y
          % 31);
      walls[y * totalWidth + x] = 0;
      overlay[y * totalWidth + x] = 0;
      shadows[y * totalWidth + x] = 0;
      fogOfWar[y * totalWidth + x] = 0;
      removeAllTiles(x, y);
      removeAllItems(x, y);
      removeAllCreatures(x, y);
      removeAllDeadCreatures(x, y);
    }
  }

  /**
   * Clears a w by h block row by row, and only when the whole block fits in the area. Example:
   * with x = 2 and w = 3, n = 4 maps to cell (3, y + 1).
   */
  public void clearAllElements(int x, int y, int w, int h) {
    if (x >= 0 && x + w <= totalWidth && y >= 0 && y + h <= totalHeight) {
      for (int n = 0; n < w * h; n++) {
        clearAllElements(n % w + x, n / w + y);
      }
    }
  }

  /**
   * Computes a wall value from which of the eight neighbours are floor, looking across room
   * boundaries and treating out-of-area neighbours as not floor. Example: floor only directly
   * above gives mask 2 and WALL_MASK[2] = 2; with no floor around, WALL_MASK[0] = 0 becomes
   * VOID_TILE.
   */
  private void setWallTile(int x, int y) {
    if (x >= 0 && x < totalWidth && y >= 0 && y < totalHeight) {

      int mask = 0;

      for (int n = 0; n < 9; n++) {
        int nx = (x - 1) + n % 3,
        ny = (y - 1) + n / 3;

        if (nx >= 0 && nx < totalWidth && ny >= 0 && ny < totalHeight) {
          int roomX = nx / 31,
          roomY = ny / 31;

          if (rooms[roomY * width + roomX].isFloor(nx % 31, ny
              % 31)) {
            mask += WALL_BITS[n];
          }
        }
      }

      if (WALL_MASK[mask] == 0) {
        walls[y * totalWidth + x] = -1;
      } else {
        walls[y * totalWidth + x] = WALL_MASK[mask];
      }
    }
  }

  public void createWalls() {
    createWalls(0, 0, totalWidth, totalHeight);
  }

  /**
   * Rebuilds the 3 x 3 block around one cell, trimmed at the area edges; x = 0, y = 5 rebuilds
   * columns 0 to 1 of rows 4 to 6. Call it after changing one cell's floor flag so that its
   * neighbours' wall shapes follow.
   */
  public void createWalls(int x, int y) {
    if (x >= 0 && x < totalWidth && y >= 0 && y <= totalHeight) {
      int startX = x - 1, w = 3,
      startY = y - 1, h = 3;

      if (startX < 0) {
        startX = 0;
        w--;
      }

      if (startY < 0) {
        startY = 0;
        h--;
      }

      if (startX + w > totalWidth) {
        w--;
      }

      if (startY + h > totalHeight) {
        h--;
      }

      createWalls(startX, startY, w, h);
    }
  }

  /**
   * Floor cells get FLOOR_TILE and all other cells a neighbour-masked wall value. The block must
   * lie wholly inside the area, or the call does nothing.
   */
  public void createWalls(int x, int y, int w, int h) {
    if (x >= 0 && x + w <= totalWidth && y >= 0 && y + h <= totalHeight) {
      for (int n = 0; n < w * h; n++) {
        int cx = x + n % w,
        cy = y + n / w,
        roomX = cx / 31,
        roomY = cy / 31;

        if (!rooms[roomY * width + roomX].isFloor(cx % 31, cy
            % 31)) {
            setWallTile(cx, cy);
        } else {
          walls[cy * totalWidth + cx] = 47;
        }
      }
    }
  }

  /**
   * Uses the same mask lookup as setWallTile, but driven by the rooms' overlay flags instead of
   * their floor flags.
   */
  private void setOverlayTile(int x, int y) {
    if (x >= 0 && x < totalWidth && y >= 0 && y < totalHeight) {

      int mask = 0;

      for (int n = 0; n < 9; n++) {
        int nx = (x - 1) + n % 3,
        ny = (y - 1) + n / 3;

        if (nx >= 0 && nx < totalWidth && ny >= 0 && ny < totalHeight) {
          int roomX = nx / 31,
          roomY = ny / 31;

          if (rooms[roomY * width + roomX].isOverlay(nx % 31, ny
              % 31)) {
            mask += WALL_BITS[n];
          }
        }
      }

      if (WALL_MASK[mask] == 0) {
        overlay[y * totalWidth + x] = -1;
      } else {
        overlay[y * totalWidth + x] = WALL_MASK[mask];
      }
    }
  }

  public void createOverlay() {
    createOverlay(0, 0, totalWidth, totalHeight);
  }

  /**
   * Trims the 3 x 3 block around the cell the same way createWalls(x, y) does.
   */
  public void createOverlay(int x, int y) {
    if (x >= 0 && x < totalWidth && y >= 0 && y <= totalHeight) {
      int startX = x - 1, w = 3,
      startY = y - 1, h = 3;

      if (startX < 0) {
        startX = 0;
        w--;
      }

      if (startY < 0) {
        startY = 0;
        h--;
      }

      if (startX + w > totalWidth) {
        w--;
      }

      if (startY + h > totalHeight) {
        h--;
      }

      createOverlay(startX, startY, w, h);
    }
  }

  /**
   * Cells flagged as overlay, or not floor, start at VOID_TILE. A wall cell without the overlay
   * flag then gets an OVERLAY_* transition value when its wall value is 21, 5, 2 or 8 and the
   * checked neighbour is overlay. A floor cell without the flag gets a mask value from its overlay
   * neighbours. The walls array must be built before this runs.
   */
  public void createOverlay(int x, int y, int w, int h) {
    if (x >= 0 && x + w <= totalWidth && y >= 0 && y + h <= totalHeight) {
      for (int n = 0; n < w * h; n++) {
        int cx = x + n % w,
        cy = y + n / w,
        roomX = cx / 31,
        roomY = cy / 31;

        if (rooms[roomY * width + roomX].isOverlay(cx % 31, cy
            % 31)
            ||
            !rooms[roomY * width + roomX].isFloor(cx % 31, cy
                % 31)) {
          overlay[cy * totalWidth + cx] = -1;

          if (!rooms[roomY * width + roomX].isOverlay(cx % 31,
              cy % 31)
              &&
              rooms[roomY * width + roomX].isWall(cx % 31, cy
                  % 31)) {
            // corner runs from 0 to 3 by x and y parity: cell (5, 2) gives 1 + 0 = 1, and cell (4,
            // 3) gives 0 + 2 = 2.
            int corner = cx % 2 + 2 * (cy % 2);

            if (walls[cy * totalWidth + cx] == 21) {
              if (cx > 0 && isOverlay(cx - 1, cy)) {
                overlay[cy * totalWidth + cx] = 52 + corner;
              } else if (cx < 30 && isOverlay(cx + 1, cy)) {
                overlay[cy * totalWidth + cx] = 48 + corner;
              }
            } else if (walls[cy * totalWidth + cx] == 5) {
              if (cy > 0 && isOverlay(cx, cy - 1)) {
                overlay[cy * totalWidth + cx] = 60 + corner;
              } else if (cy < 30 && isOverlay(cx, cy + 1)) {
                overlay[cy * totalWidth + cx] = 56 + corner;
              }
            } else if (walls[cy * totalWidth + cx] == 2) {
              if (cx > 0 && isOverlay(cx - 1, cy)) {
                overlay[cy * totalWidth + cx] = 68 + corner;
              } else if (cx < 30 && isOverlay(cx + 1, cy)) {
                overlay[cy * totalWidth + cx] = 64 + corner;
              }
            } else if (walls[cy * totalWidth + cx] == 8) {
              if (cy > 0 && isOverlay(cx, cy - 1)) {
                overlay[cy * totalWidth + cx] = 76 + corner;
              } else if (cy < 30 && isOverlay(cx, cy + 1)) {
                overlay[cy * totalWidth + cx] = 72 + corner;
              }
            }
          }
        } else {
          setOverlayTile(cx, cy);
        }
      }
    }
  }

  /**
   * Turns a lit cell into an edge value based on which orthogonal neighbours are still
   * SHADOW_TILE. An orthogonal neighbour outside the area counts as dark, so a lit cell on the
   * left edge gets bit 2 for its missing left side. Floor cells use SHADOW_FLOOR_MASK and other
   * cells SHADOW_WALL_MASK; with all four sides dark, both give 1 and the cell goes back to full
   * shadow.
   */
  private void setShadowTile(int x, int y) {
    if (x >= 0 && x < totalWidth && y >= 0 && y < totalHeight) {

      int mask = 0,
      nx, ny;

      for (int n = 0; n < 9; n++) {
        nx = (x - 1) + n % 3;
        ny = (y - 1) + n / 3;

        if (nx >= 0 && nx < totalWidth && ny >= 0 && ny < totalHeight) {
          if (shadows[ny * totalWidth + nx] == 1) {
            mask += SHADOW_BITS[n];
          }
        } else if (nx < x && ny == y) {
          mask += SHADOW_BITS[3];
        } else if (nx > x && ny == y) {
          mask += SHADOW_BITS[5];
        } else if (nx == x) {
          if (ny < y) {
            mask += SHADOW_BITS[1];
          } else if (ny > y) {
            mask += SHADOW_BITS[7];
          }
        }
      }

      if (walls[y * totalWidth + x] == 47) {
        shadows[y * totalWidth + x] = SHADOW_FLOOR_MASK[mask];
      } else {
        shadows[y * totalWidth + x] = SHADOW_WALL_MASK[mask];
      }
    }
  }

  public void createShadows() {
    createShadows(0, 0, totalWidth, totalHeight);
  }

  /**
   * Trims the 3 x 3 block around the cell the same way createWalls(x, y) does.
   */
  public void createShadows(int x, int y) {
    if (x >= 0 && x < totalWidth && y >= 0 && y <= totalHeight) {
      int startX = x - 1, w = 3,
      startY = y - 1, h = 3;

      if (startX < 0) {
        startX = 0;
        w--;
      }

      if (startY < 0) {
        startY = 0;
        h--;
      }

      if (startX + w > totalWidth) {
        w--;
      }

      if (startY + h > totalHeight) {
        h--;
      }

      createShadows(startX, startY, w, h);
    }
  }

  /**
   * Darkens the block, then relights from every tile and creature with a light radius, wherever
   * the light is, and finally converts each lit cell of the block into an edge value. fillShadows
   * writes over the whole area, so cells outside the block can be lit as well. The last pass works
   * in place in row-major order, so a neighbour already rewritten earlier in that pass is read
   * with its new value.
   */
  public void createShadows(int x, int y, int w, int h) {
    if (x >= 0 && x + w <= totalWidth && y >= 0 && y + h <= totalHeight) {
      for (int n = 0; n < w * h; n++) {
        int cx = x + n % w,
        cy = y + n / w;

        shadows[cy * totalWidth + cx] = 1;
      }

      Tile tile;
      Creature creature;
      int size = tiles.size();

      for (int n = 0; n < size; n++) {
        tile = (Tile) tiles.elementAt(n);

        if (tile.getLightRadius() > 0) {
          fillShadows(tile.getX(), tile.getY(), tile.getLightRadius());
        }
      }

      int size1 = creatures.size();

      for (int n = 0; n < size1; n++) {
        creature = (Creature) creatures.elementAt(n);

        if (creature.getLightRadius() > 0) {
          fillShadows(creature.getX(), creature.getY(), creature
              .getLightRadius());
        }
      }

      for (int n = 0; n < w * h; n++) {
        int cx = x + n % w,
        cy = y + n / w;

        if (shadows[cy * totalWidth + cx] == 0) {
          setShadowTile(cx, cy);
        }
      }
    }
  }

  /**
   * Lights floor cells in the square of side 2 * radius + 1 around the light that have one-step
   * line of sight to it in either direction. When a player exists, the light counts only if the
   * player stands on it or sees it by the same test; otherwise nothing is lit. A counted light
   * also marks the cells it lights as known. With no player, cells are lit but never marked known.
   */
  public void fillShadows(int lightX, int lightY, int radius) {
    boolean lit = false;

    Player player = Singletons.player;
    if (player != null) {
      if (lightX == player.getX() && lightY == player.getY()
          ||
          lineOfSight(player.getX(), player.getY(), lightX, lightY, 1)
          || lineOfSight(lightX, lightY, player.getX(), player.getY(), 1)) {
        lit = true;
      } else {
        return;
      }
    }

    for (int y = lightY - radius; y <= lightY + radius; y++) {
      for (int x = lightX - radius; x <= lightX + radius; x++) {
        if (x >= 0 && x < totalWidth && y >= 0 && y < totalHeight) {
          if (walls[y * totalWidth + x] == 47
              && (lineOfSight(lightX, lightY, x, y, 1) ||
              lineOfSight(x, y, lightX, lightY, 1))) {
            shadows[y * totalWidth + x] = 0;

            if (lit) {
              setKnown(x, y, true);
            }

            // Only cells strictly inside the square spread light onto their neighbours, so lit
            // walls stay within radius cells of the light.
            if (x > lightX - radius && x < lightX + radius
                && y > lightY - radius && y < lightY + radius) {
              fillWallsWithLight(x, y, lit);
            }
          }
        }
      }
    }
  }

  /**
   * Lights every neighbour in the 3 x 3 block whose wall value is below FLOOR_TILE, VOID_TILE
   * included, plus every floor neighbour holding a closable tile, and marks them known when known
   * is set.
   */
  public void fillWallsWithLight(int x, int y, boolean known) {
    Tile tile;

    for (int ny = y - 1; ny <= y + 1; ny++) {
      for (int nx = x - 1; nx <= x + 1; nx++) {
        if (nx >= 0 && nx < totalWidth && ny >= 0 && ny < totalHeight) {

          if (walls[ny * totalWidth + nx] < 47) {
            shadows[ny * totalWidth + nx] = 0;

            if (known) {
              setKnown(nx, ny, true);
            }
          } else {
            tile = getTile(nx, ny);
            if (tile != null && tile.isClosable()) {

              shadows[ny * totalWidth + nx] = 0;

              if (known) {
                setKnown(nx, ny, true);
              }
            }
          }
        }
      }
    }
  }

  /**
   * An unknown cell that is not VOID_TILE gets a fog value from which of its neighbours are known,
   * using the wall table; known cells and void cells get 0. Example: an unknown wall whose only
   * known neighbour is directly above gets WALL_MASK[2] = 2.
   */
  private void createFogOfWarTile(int x, int y) {
    if (x >= 0 && x < totalWidth && y >= 0 && y < totalHeight) {

      int mask = 0;

      for (int n = 0; n < 9; n++) {
        int nx = (x - 1) + n % 3,
        ny = (y - 1) + n / 3;

        if (nx >= 0 && nx < totalWidth && ny >= 0 && ny < totalHeight) {
          int roomX = nx / 31,
          roomY = ny / 31;

          if (rooms[roomY * width + roomX].isKnown(nx % 31, ny
              % 31)) {
            mask += WALL_BITS[n];
          }
        }
      }

      if (!isKnown(x, y) && walls[y * totalWidth + x] != -1) {
        fogOfWar[y * totalWidth + x] = WALL_MASK[mask];
      } else {
        fogOfWar[y * totalWidth + x] = 0;
      }
    }
  }

  public void createFogOfWar() {
    for (int y = 0; y < totalHeight; y++) {
      for (int x = 0; x < totalWidth; x++) {
        createFogOfWarTile(x, y);
      }
    }
  }

  /**
   * Chcks a line of sight from one location to another.
   * @param from The first location.
   * @param x The x-coordinate of the second location.
   * @param y The y-coordinate of the second location.
   * @return thr true if there is a direct line, otherwise false.
   */
  public boolean lineOfSight(Location from, int x, int y) {
    return lineOfSight(from.x, from.y, x, y);
  }

  /**
   * Chcks a line of sight from one location to another.
   * @param x The x-coordinate of the first location.
   * @param y The y-coordinate of the first location.
   * @param to The second location.
   * @return thr true if there is a direct line, otherwise false.
   */
  public boolean lineOfSight(int x, int y, Location to) {
    return lineOfSight(x, y, to.x, to.y);
  }

  /**
   * Chcks a line of sight from one location to another.
   * @param from The first location.
   * @param to The second location.
   * @return thr true if there is a direct line, otherwise false.
   */
  public boolean lineOfSight(Location from, Location to) {
    return lineOfSight(from.x, from.y, to.x, to.y);
  }

  /**
   * Chcks a line of sight from one location to another.
   * @param x The x-coordinate of the first location.
   * @param y The y-coordinate of the first location.
   * @param targetX The x-coordinate of the second location.
   * @param targetY The y-coordinate of the second location.
   * @return thr true if there is a direct line, otherwise false.
   */
  public boolean lineOfSight(int x, int y, int targetX, int targetY) {
    return lineOfSight(x, y, targetX, targetY, 0);
  }

  /**
   * Chcks a line of sight from one location to another.
   * @param x The x-coordinate of the first location.
   * @param y The y-coordinate of the first location.
   * @param targetX The x-coordinate of the second location.
   * @param targetY The y-coordinate of the second location.
   * @param sightLimit An integer limit that, when decremented by each non-passable location, indicates if a line of sight exists.
   * @return thr true if there is a direct line, otherwise false.
   */
  public boolean lineOfSight(int x, int y, int targetX, int targetY, int sightLimit) {
    int dx, dy, dxAbs = Math.abs(targetX - x), dyAbs = Math.abs(targetY - y),
        n = 0, e;

    // Offsets of two by one get a special check of the tiles in between.
    if (dxAbs == 2 && dyAbs == 1) {
      // For an offset of two by one, the straight line passes between two cells, so sight is
      // granted when either middle cell is passable. From (5, 5) to (7, 6) those cells are (6, 5)
      // and (6, 6), and the reverse direction tests the same pair. If neither is open, the general
      // trace below still runs.
      if ((isPassable(x, y, true) || (sightLimit >= 2)) && isPassable(targetX, targetY, true)) {
        if (x < targetX) {
          if (isPassable(x+1, y, true) || isPassable(x+1, targetY, true)) {
            return true;
          }
        } else {
          if (isPassable(targetX+1, y, true) || isPassable(targetX+1, targetY, true)) {
            return true;
          }
        }
      }
    } else if (dxAbs == 1 && dyAbs == 2) {
      if ((isPassable(x, y, true) || (sightLimit >= 2)) && isPassable(targetX, targetY, true)) {
        if (y < targetY) {
          if (isPassable(x, y+1, true) || isPassable(targetX, y+1, true)) {
            return true;
          }
        } else {
          if (isPassable(x, targetY+1, true) || isPassable(targetX, targetY+1, true)) {
            return true;
          }
        }
      }
    }

    // n and e hold the step signs on x and y, while dx and dy become magnitudes.
    dx = (targetX - x); // delta x
    dy = (targetY - y); // delta y
    if (dx < 0) {
      dx = -dx;
      n = -1;
    } else {
      n = 1;
    }
    if (dy < 0) {
      dy = -dy;
      e = -1;
    } else {
      e = 1;
    }

    int dx2 = dx << 1; // calculate once
    int dy2 = dy << 1; // calculate once

    // The start cell counts, and so does the target after the last step. A sightLimit of 0 or 1
    // fails on the first blocked cell, while 2 tolerates one, which lets a trace start from a
    // viewer inside a wall.
    if (!isPassable(x, y, true)) {
      sightLimit--;
      if (sightLimit <= 0) {
        return false;
      }
    }

    if (dx2 > dy2) // move more in x direction than y
    {

      // Integer Bresenham stepping. From (0, 0) to (4, 2), dx2 = 8 and dy2 = 4 start err at 0, and
      // the cells visited are (1, 1), (2, 1), (3, 2) and (4, 2).
      int err = dy2 - (dx2 >> 1); // calculate error

      while (x != targetX) {

        if (err >= 0) // is leftover error
        {
          y += e; // move in y
          err -= dx2;
        }

        x += n; // move in x
        err += dy2;

        if (!isPassable(x, y, true)) {
          sightLimit--;
          if (sightLimit <= 0) {
            return false;
          }
        }
      }
    } else {
      int err = dx2 - (dy2 >> 1); // calculate error

      while (y != targetY) {

        if (err >= 0) // is leftover error
        {
          x += n; // move in x direction
          err -= dy2;
        }

        y += e; // move in y direction
        err += dx2;

        if (!isPassable(x, y, true)) {
          sightLimit--;
          if (sightLimit <= 0) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Determines the path(s) between two locations, if any.
   * @param from The first location.
   * @param x The x-coordinate of the second location.
   * @param y The y-coordinate of the second location.
   * @return A vector containing all possible locations pathed.
   */
  public Vector getLocationsWithinPath(Location from, int x, int y) {
    return getLocationsWithinPath(from.x, from.y, x, y);
  }

  /**
   * Determines the path(s) between two locations, if any.
   * @param x The x-coordinate of the first location.
   * @param y The y-coordinate of the first location.
   * @param to The second location.
   * @return A vector containing all possible locations pathed.
   */
  public Vector getLocationsWithinPath(int x, int y, Location to) {
    return getLocationsWithinPath(x, y, to.x, to.y);
  }

  /**
   * Determines the path(s) between two locations, if any.
   * @param from The first location.
   * @param to The second location.
   * @return A vector containing all possible locations pathed.
   */
  public Vector getLocationsWithinPath(Location from, Location to) {
    return getLocationsWithinPath(from.x, from.y, to.x, to.y);
  }

  /**
   * Determines the locations within a path that exists between two points, if any.
   * @param x The x-coordinate of the first location.
   * @param y The y-coordinate of the first location.
   * @param targetX The x-coordinate of the second location.
   * @param targetY The y-coordinate of the second location.
   * @return A vector containing all possible locations pathed.
   */
  public Vector getLocationsWithinPath(int x, int y, int targetX, int targetY) {
    return getLocationsWithinPath(x, y, targetX, targetY, 0);
  }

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
                // The bridge returns the start, the open middle cell and the target; when neither
                // middle cell is open, the code falls through to the straight trace.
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
        dx = x2 - x;
        dy = y2 - y;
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
                // With the default moves of 0, a blocked start gives null at once, and the first
                // blocked cell on the way ends the trace. With moves set to 3, two blocked cells
                // are skipped and the third ends it. Blocked cells are never added, so the
                // returned list can have gaps.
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
                // A cell counts when it is passable without throughWalls and holds no tile and no
                // living creature; the whole-area random pickers use this same test, so their
                // count and scan agree.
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
        // Counts the cells of the square around x, y. Unlike the whole-area count it allows tiles,
        // which matches getRandomLocation(x, y, radius).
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
        // The scan is row by row, so the topmost and then leftmost up entrance wins. It comes back
        // as a new Location, while the spawn fallback is the stored object.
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
        // Counts the candidates, draws an index below that count and scans again in the same
        // order, stepping down to the drawn index. With no candidates the index is 0, the scan
        // finds nothing, and null results.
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
        // Example: with 90 free cells and gy = 3, each slice holds 30, so gx = 1 draws an index
        // from 30 to 59. gy must not be 0. With fewer free cells than slices, the slice size is 0
        // and every call returns the first free cell.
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

    /**
     * Candidates lie in the square of side 2 * radius + 1 but outside the 3 x 3 block around the
     * centre, in one-step line of sight, non-blocking, and free of tiles, items and creatures.
     * Both passes apply the same tests in the same order, so the drawn index always lands on a
     * candidate. A radius below 1 is raised to 1, which leaves no candidates because every cell is
     * then adjacent.
     */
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

    /**
     * The radius is raised to at least 3 so that candidates can exist beyond the excluded
     * neighbours. The result is null when neither the chosen entrance nor spawn exists.
     */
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

    /**
     * type follows isStraightWall's sides, and a value outside 0 to 3 gives null.
     */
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
        // Sight counts in either direction with the one-step limit. Singletons.player must be set,
        // since it is read without a null check.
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

    /**
     * Travel is refused for a missing or snared player, for any creature that isEnemy reports as
     * the player's enemy (dead or alive), for a living creature hostile towards the player, and
     * while any floor cell is unknown. Only then is the exit checked: skipCheck accepts at once;
     * otherwise the player must stand on the up entrance, or a path of at least two cells must
     * reach it. That path may pass closed doors, visible traps and friendly creatures.
     */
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
        return getShortestPath(x1, y1, x2, y2, section, leave, false);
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
                // A cell blocks when it is impassable (unless section lets a closed door through),
                // when it holds a visible creature (unless friendly is set and that creature is a
                // friend of the one at the start), or when it shows a visible trap and leave is
                // not set. getCreature skips dead creatures, so corpses never block.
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
        // Start and end are opened after the marking, so a creature standing on either does not
        // block the search. Both must lie inside the area, because they index the array before any
        // range check.
        depths[x2][y2] = 0;

        //Get the path depth for the start location
        //then get the path back towards the end location
        //until the original tile is reached which is a depth of 0
        //that we add

        if(x1 >= 0 && x1 < totalWidth && y1 >= 0 && y1 < totalHeight) {
            MapUtils.floodFillDistance(depths, x1, y1, totalWidth, totalHeight);
        }

        // A target depth of 1 or less yields null. Otherwise the path is built backwards from the
        // target, each step moving to a random one of the up to eight neighbours whose depth is
        // exactly one lower, until the start is reached. The result runs from start to target
        // inclusive, and the choice between equal routes is random.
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
        // Counts the matching neighbours, draws one and rescans in the same order. The centre
        // never matches because dist is nonzero, and null means no neighbour has the wanted depth.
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

    /**
     * Returns null instead of an empty vector. A living boss covering several of the nine cells is
     * added once for each cell it covers.
     */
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
        // A radius below 1 gives null. As in getAdjacentCreatures, a boss covering several cells
        // can appear more than once.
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
        // The centre cell itself is a candidate, and an invisible creature does not block a cell;
        // the result is null when all nine cells are unusable.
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

	/**
	 * Finds the closest living, visible creature on a lit cell that is hostile to the player and
	 * within range. The square filter is followed by a Euclidean compare against range, so the
	 * reach is a circle: with range 12, a creature 12 across and 5 down passes the square but, at
	 * distance 13, is rejected. Equal distances, the range itself included, are settled by a coin
	 * flip, so the result can differ between calls.
	 */
	public Creature getNearestPlayerTarget(int range)
	{
		Player player = Singletons.player;

		if (player != null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				Creature creature=(Creature)creatures.elementAt(i);

				/* creature cant target itself */
				if (creature==player) continue;

				if (!creature.isDead()
					&& !creature.isInvisible()
					&& isLit(creature.getX(),creature.getY())
					&& creature.isHostileTowards(player)
					)
				{
					/*
					 * can the creature see the player ?
					 */
					dx=Math.abs(creature.getX()-player.getX());
					dy=Math.abs(creature.getY()-player.getY());
					if (dx<=range && dy<=range)
					{
						tmp=Math.sqrt(dx*dx+dy*dy);
						if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
						{
							bestRange=tmp;
							best=creature;
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestCreature(Creature creature)
	{
		return getNearestCreature(creature,12,false);
	}

	public Creature getNearestCreature(Creature creature,int range)
	{
		return getNearestCreature(creature,range,false);
	}

	/**
	 * Uses the same circle search around creature for any other living, visible creature; with los
	 * the candidate's cell must also be lit, which is the only sight test applied.
	 */
	public Creature getNearestCreature(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* creature cant target itself */
				if (tmpCreature==creature) continue;

				/* is dead or invisible creature */
				if (tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestDeadCreature(Creature creature)
	{
		return getNearestDeadCreature(creature,12,false);
	}

	public Creature getNearestDeadCreature(Creature creature,int range)
	{
		return getNearestDeadCreature(creature,range,false);
	}

	/**
	 * Mirrors getNearestCreature but keeps only corpses; invisible ones are skipped as well.
	 */
	public Creature getNearestDeadCreature(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* creature cant target itself */
				if (tmpCreature==creature) continue;

				/* skip living or invisible creatures */
				if (!tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestCreatureOfGender(Creature creature,boolean opposite_sex)
	{
		return getNearestCreatureOfGender(creature,opposite_sex,12,false);
	}

	public Creature getNearestCreatureOfGender(Creature creature,boolean opposite_sex,int range)
	{
		return getNearestCreatureOfGender(creature,opposite_sex,range,false);
	}

	/**
	 * opposite_sex true keeps creatures whose isFemale differs from creature's; false keeps those
	 * whose isFemale matches.
	 */
	public Creature getNearestCreatureOfGender(Creature creature,boolean opposite_sex,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* creature cant target itself */
				if (tmpCreature==creature) continue;

				/* is dead or invisible creature */
				if (tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * keep only the opposite sex when asked, otherwise the same sex
				 */
				if(!((opposite_sex && creature.isFemale() != tmpCreature.isFemale() ) ||
                   (!opposite_sex && creature.isFemale() == tmpCreature.isFemale() )) )continue;
				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestFriend(Creature creature)
	{
		return getNearestFriend(creature,12,false);
	}

	public Creature getNearestFriend(Creature creature,int range)
	{
		return getNearestFriend(creature,range,false);
	}

	/**
	 * The friend test is asked from the candidate's side, through its isFriend(creature); the rest
	 * follows the common circle search.
	 */
	public Creature getNearestFriend(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* can the creatures be friend */
				if (!tmpCreature.isFriend(creature)) continue;

				/* is dead or invisible creature */
				if (tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestEnemy(Creature creature)
	{
		return getNearestEnemy(creature,12,false);
	}

	public Creature getNearestEnemy(Creature creature,int range)
	{
		return getNearestEnemy(creature,range,false);
	}

	/**
	 * Works like getNearestCreature but is limited to enemies, and skips an enemy charmed by
	 * creature itself, meaning one whose effect 47 or 13 has creature's ID as its source.
	 */
	public Creature getNearestEnemy(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				//skip charmed
				Creature charmed = null;

				if(tmpCreature.isCharmed()){
					//same source
					Effect effect;
					if((effect = tmpCreature.getEffects().findEffect( 47 )) != null &&
						effect.getSource()!=null && effect.getSource().compareTo( creature.getID())==0){
						charmed = tmpCreature;
					}
					else //same source
					if((effect = tmpCreature.getEffects().findEffect( 13 )) != null &&
						effect.getSource()!=null && effect.getSource().compareTo( creature.getID())==0){
						charmed = tmpCreature;
					}
				}

				/* can the creatures be enemies */
				if (!tmpCreature.isEnemy(creature)) continue;

				/* is dead or invisible creature */
				if (tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				/* Not charmed enemies. */
				if ( tmpCreature == charmed ) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	/**
	 * Looks only for invisible living enemies on lit cells, within a fixed range of 6 and using
	 * the same circle test as the other searches.
	 */
	public Creature getNearestInvisibleEnemy(Creature creature)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=6.0;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* can the creatures be enemies */
				if (!tmpCreature.isEnemy(creature)) continue;

				/* skip dead creatures */
				if (tmpCreature.isDead()) continue;

				/* Get only invisible enemies */
				if (tmpCreature.isInvisible())
				{
					if (!isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

					/*
					 * is it within range ?
					 */
					dx=Math.abs(tmpCreature.getX()-creature.getX());
					dy=Math.abs(tmpCreature.getY()-creature.getY());
					if (dx<=6 && dy<=6)
					{
						tmp=Math.sqrt(dx*dx+dy*dy);
						if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
						{
							bestRange=tmp;
							best=tmpCreature;
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Item getNearestItem(Creature creature)
	{
		return getNearestItem(creature,12,false);
	}

	public Item getNearestItem(Creature creature,int range)
	{
		return getNearestItem(creature,range,false);
	}

	/**
	 * Runs the same circle search over floor items; los only requires the item's cell to be lit.
	 */
	public Item getNearestItem(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Item	best=null;
			double	bestRange=(double)range;
			int		size=items.size();
			Item	tmpItem;
			int		x,y;
			double	tmp;
			int		dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpItem=(Item)items.elementAt(i);

				/* Check that item is visible by the creature */
				if (los) if (!isLit(tmpItem.getX(),tmpItem.getY())) continue;

				/*
				 * is it within range ?
				 */
				x=tmpItem.getX();
				y=tmpItem.getY();
				dx=Math.abs(x-creature.getX());
				dy=Math.abs(y-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpItem;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Item getNearestMeleeWeapon(Creature creature)
	{
		return getNearestMeleeWeapon(creature,12,false);
	}

	public Item getNearestMeleeWeapon(Creature creature,int range)
	{
		return getNearestMeleeWeapon(creature,range,false);
	}

	/**
	 * Limits the item search to Weapon items whose isMelee is true.
	 */
	public Item getNearestMeleeWeapon(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Item	best=null;
			double	bestRange=(double)range;
			int		size=items.size();
			Item	tmpItem;
			int		x,y;
			double	tmp;
			int		dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpItem=(Item)items.elementAt(i);

				if (tmpItem instanceof Weapon)
				{
					if (((Weapon)tmpItem).isMelee())
					{
						/* Check that item is visible by the creature */
						if (los) if (!isLit(tmpItem.getX(),tmpItem.getY())) continue;

						/*
						 * is it within range ?
						 */
						x=tmpItem.getX();
						y=tmpItem.getY();
						dx=Math.abs(x-creature.getX());
						dy=Math.abs(y-creature.getY());
						if (dx<=range && dy<=range)
						{
							tmp=Math.sqrt(dx*dx+dy*dy);
							if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
							{
								bestRange=tmp;
								best=tmpItem;
							}
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Item getNearestFoodItem(Creature creature)
	{
		return getNearestFoodItem(creature,12,false);
	}

	public Item getNearestFoodItem(Creature creature,int range)
	{
		return getNearestFoodItem(creature,range,false);
	}

	/**
	 * Limits the item search to Food items.
	 */
	public Item getNearestFoodItem(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Item	best=null;
			double	bestRange=(double)range;
			int		size=items.size();
			Item	tmpItem;
			int		x,y;
			double	tmp;
			int		dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpItem=(Item)items.elementAt(i);

				if (tmpItem instanceof Food)
				{
					/* Check that item is visible by the creature */
					if (los) if (!isLit(tmpItem.getX(),tmpItem.getY())) continue;

					/*
					 * is it within range ?
					 */
					x=tmpItem.getX();
					y=tmpItem.getY();
					dx=Math.abs(x-creature.getX());
					dy=Math.abs(y-creature.getY());
					if (dx<=range && dy<=range)
					{
						tmp=Math.sqrt(dx*dx+dy*dy);
						if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
						{
							bestRange=tmp;
							best=tmpItem;
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Tile getNearestMushroom(Creature creature)
	{
		return getNearestMushroom(creature,12,false);
	}

	public Tile getNearestMushroom(Creature creature,int range)
	{
		return getNearestMushroom(creature,range,false);
	}

	/**
	 * Runs the same circle search over Shroom tiles instead of items.
	 */
	public Tile getNearestMushroom(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Tile	best=null;
			double	bestRange=(double)range;
			int		size=tiles.size();
			Tile	tmpTile;
			int		x,y;
			double	tmp;
			int		dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpTile=(Tile)tiles.elementAt(i);

				if (tmpTile instanceof Shroom)
				{
					/* Check that tile is visible by the creature */
					if (los) if (!isLit(tmpTile.getX(),tmpTile.getY())) continue;

					/*
					 * is it within range ?
					 */
					x=tmpTile.getX();
					y=tmpTile.getY();
					dx=Math.abs(x-creature.getX());
					dy=Math.abs(y-creature.getY());
					if (dx<=range && dy<=range)
					{
						tmp=Math.sqrt(dx*dx+dy*dy);
						if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
						{
							bestRange=tmp;
							best=tmpTile;
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Vector getLocationsWithinRadius(int centerX,int centerY,int radius)
	{
		return getLocationsWithinRadius(centerX,centerY,radius,false);
	}

	/**
	 * Collects passable cells around an in-area centre, with the radius limited to 1 to 3. When
	 * the radius is above 1, the square's four corners are skipped, so a radius of 2 covers 21
	 * cells. Each cell needs one-step line of sight from the centre; when the centre is a wall, a
	 * limit of 2 lets the trace start from it. The centre counts when passable, and the result is
	 * null when nothing qualifies.
	 */
	public Vector getLocationsWithinRadius(int centerX,int centerY,int radius,boolean empty_only)
	{
		if (centerX<0 || centerX>=totalWidth || centerY<0 || centerY>=totalHeight) return null;
		if (radius<1) return null;
		if (radius>3) radius=3;

		Vector locationsFound=new Vector();
		int x,y;

		for (y=centerY-radius;y<=(centerY+radius);y++)
		{
			if (y<0 || y>=totalHeight) continue;
			for (x=centerX-radius;x<=(centerX+radius);x++)
			{
				if (x<0 || x>=totalWidth) continue;
				if (radius>1) if ( (x==(centerX-radius) || x==(centerX+radius)) && (y==(centerY-radius) || y==(centerY+radius)) ) continue;

				if ( (lineOfSight(centerX,centerY,x,y,1) && isPassable(x,y) && (!empty_only || getCreature(x,y)==null)) ||
						(isWall(centerX,centerY) && lineOfSight(centerX,centerY,x,y,2) && isPassable(x,y) && (!empty_only || getCreature(x,y)==null)) )
				{
					locationsFound.add(new Location(x,y));
				}
			}
		}

		if (locationsFound.size()>0) return locationsFound;
		else return null;
	}

	/**
	 * Reduces the push to one step per axis, so a delta of (-3, 2) becomes (-1, 1). The straight
	 * cell is used when passable and free of living creatures. For a diagonal push, the two
	 * orthogonal cells are tried, with a coin flip choosing which one is preferred when both are
	 * open. A blocked straight orthogonal push gives null.
	 */
	public Location getKnockBackLocation(int sourceX,int sourceY,int deltaX,int deltaY)
	{
		if (deltaX==0 && deltaY==0) return null;

		if (deltaX<0) deltaX=-1;
		if (deltaX>0) deltaX=1;
		if (deltaY<0) deltaY=-1;
		if (deltaY>0) deltaY=1;

		// déplacement en ligne droite
		if (isPassable(sourceX+deltaX,sourceY+deltaY) && getCreature(sourceX+deltaX,sourceY+deltaY)==null)
		{
			return new Location(sourceX+deltaX,sourceY+deltaY);
		}
		else
		if (deltaX!=0 && deltaY!=0)
		{
			boolean axe_x_first= (Math.random()<0.5);

			if (deltaX==-1)
			{
				if (deltaY==-1)
				{
					// ouest - nord
					if (isPassable(sourceX-1,sourceY) && getCreature(sourceX-1,sourceY)==null)
					{
						if (axe_x_first || !isPassable(sourceX,sourceY-1) || getCreature(sourceX,sourceY-1)!=null)
							return new Location(sourceX-1,sourceY);
					}
					if (isPassable(sourceX,sourceY-1) && getCreature(sourceX,sourceY-1)==null)
					{
						return new Location(sourceX,sourceY-1);
					}
				}
				else
				{
					// ouest - sud
					if (isPassable(sourceX-1,sourceY) && getCreature(sourceX-1,sourceY)==null)
					{
						if (axe_x_first || !isPassable(sourceX,sourceY+1) || getCreature(sourceX,sourceY+1)!=null)
							return new Location(sourceX-1,sourceY);
					}
					if (isPassable(sourceX,sourceY+1) && getCreature(sourceX,sourceY+1)==null)
					{
						return new Location(sourceX,sourceY+1);
					}
				}
			}
			else
			{
				if (deltaY==-1)
				{
					// est - nord
					if (isPassable(sourceX+1,sourceY) && getCreature(sourceX+1,sourceY)==null)
					{
						if (axe_x_first || !isPassable(sourceX,sourceY-1) || getCreature(sourceX,sourceY-1)!=null)
							return new Location(sourceX+1,sourceY);
					}
					if (isPassable(sourceX,sourceY-1) && getCreature(sourceX,sourceY-1)==null)
					{
						return new Location(sourceX,sourceY-1);
					}
				}
				else
				{
					// est - sud
					if (isPassable(sourceX+1,sourceY) && getCreature(sourceX+1,sourceY)==null)
					{
						if (axe_x_first || !isPassable(sourceX,sourceY+1) || getCreature(sourceX,sourceY+1)!=null)
							return new Location(sourceX+1,sourceY);
					}
					if (isPassable(sourceX,sourceY+1) && getCreature(sourceX,sourceY+1)==null)
					{
						return new Location(sourceX,sourceY+1);
					}
				}
			}
		}
		return null;
	}

	public Location getRunAwayLocation(int fromX, int fromY, int dx, int dy){
		return getRunAwayLocation(fromX,fromY,dx,dy,true);
	}

	/**
	 * Works like getKnockBackLocation, but a blocked orthogonal step also tries the two diagonals
	 * on either side of it. Visible trap cells are refused only when canAvoidTraps is false. The
	 * first alternative is taken without the coin flip when the second is blocked, occupied or
	 * shows a visible trap.
	 */
	public Location getRunAwayLocation(int x, int y, int dx, int dy, 
		boolean canAvoidTraps)
	{
		if((dx == 0) && (dy == 0)) return(null);
		if(dx < 0) dx = -1;
		if(dx > 0) dx = 1;
		if(dy < 0) dy = -1;
		if(dy > 0) dy = 1;

		if(isPassable(x + dx, y + dy))
		if(getCreature(x + dx, y + dy) == null)
		if(canAvoidTraps || (!isVisibleTrapTile(x + dx, y + dy)))
		return(new Location(x + dx, y + dy));

		// Straight away is blocked, try the two neighbouring directions
		if((dx != 0) && (dy != 0))
		{
			boolean checktile = (Math.random() < 0.5);
			if(dx == -1)
			{
				if(dy == -1)
				{
					if(isPassable(x - 1, y))
					if(getCreature(x - 1, y) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y)))
					if((checktile) || (!isPassable(x, y - 1))
					|| (getCreature(x, y - 1) != null)
					|| (isVisibleTrapTile(x, y - 1))) return(new Location(x - 1, y));

					if(isPassable(x, y - 1))
					if(getCreature(x, y - 1) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x, y - 1))) return(new Location(x, y - 1));
				}
				else
				{
					if(isPassable(x - 1, y))
					if(getCreature(x - 1, y) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y)))
					if((checktile) || (!isPassable(x, y + 1))
					|| (getCreature(x, y + 1) != null)
					|| (isVisibleTrapTile(x, y + 1))) return(new Location(x - 1, y));

					if(isPassable(x, y + 1))
					if(getCreature(x, y + 1) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x, y + 1))) return(new Location(x, y + 1));
				}
			}
			else
			{
				if(dy == -1)
				{
					if(isPassable(x + 1, y))
					if(getCreature(x + 1, y) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y)))
					if((checktile) || (!isPassable(x, y - 1))
					|| (getCreature(x, y - 1) != null)
					|| (isVisibleTrapTile(x, y - 1))) return(new Location(x + 1, y));

					if(isPassable(x, y - 1))
					if(getCreature(x, y - 1) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x, y - 1))) return(new Location(x, y - 1));
				}
				else
				{
					if(isPassable(x + 1, y))
					if(getCreature(x + 1, y) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y)))
					if((checktile) || (!isPassable(x, y + 1))
					|| (getCreature(x, y + 1) != null)
					|| (isVisibleTrapTile(x, y + 1))) return(new Location(x + 1, y));

					if(isPassable(x, y + 1))
					if(getCreature(x, y + 1) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x, y + 1))) return(new Location(x, y + 1));
				}
			}
		}
		else if(dx != 0)
		{
			boolean checktile = (Math.random() < 0.5);
			if(dx == -1)
			{
				if(isPassable(x - 1, y - 1))
				if(getCreature(x - 1, y - 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y - 1)))
				if((checktile) || (!isPassable(x - 1, y + 1))
				|| (getCreature(x - 1, y + 1) != null)
				|| (isVisibleTrapTile(x - 1, y + 1))) return(new Location(x - 1, y - 1));

				if(isPassable(x - 1, y + 1))
				if(getCreature(x - 1, y + 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y + 1))) return(new Location(x - 1, y + 1));
			}
			else
			{
				if(isPassable(x + 1, y - 1))
				if(getCreature(x + 1, y - 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y - 1)))
				if((checktile) || (!isPassable(x + 1, y + 1))
				|| (getCreature(x + 1, y + 1) != null)
				|| (isVisibleTrapTile(x + 1, y + 1))) return(new Location(x + 1, y - 1));

				if(isPassable(x + 1, y + 1))
				if(getCreature(x + 1, y + 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y + 1))) return(new Location(x + 1, y + 1));
			}
		}
		else if(dy != 0)
		{
			boolean checktile = (Math.random() < 0.5);
			if(dy == -1)
			{
				if(isPassable(x - 1, y - 1))
				if(getCreature(x - 1, y - 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y - 1)))
				if((checktile) || (!isPassable(x + 1, y - 1))
				|| (getCreature(x + 1, y - 1) != null)
				|| (isVisibleTrapTile(x + 1, y - 1))) return(new Location(x - 1, y - 1));

				if(isPassable(x + 1, y - 1))
				if(getCreature(x + 1, y - 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y - 1))) return(new Location(x + 1, y - 1));
			}
			else
			{
				if(isPassable(x - 1, y + 1))
				if(getCreature(x - 1, y + 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y + 1)))
				if((checktile) || (!isPassable(x + 1, y + 1))
				|| (getCreature(x + 1, y + 1) != null)
				|| (isVisibleTrapTile(x + 1, y + 1))) return(new Location(x - 1, y + 1));

				if(isPassable(x + 1, y + 1))
				if(getCreature(x + 1, y + 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y + 1))) return(new Location(x + 1, y + 1));
			}
		}
		return(null);
	}

	/**
	 * Searches squares of growing size, from the centre cell alone at dist 0 up to dist
	 * maxDistance - 1. It returns a random passable, lit, empty cell in one-step sight of the
	 * centre from the first square that has any. Each pass rescans the whole square, inner cells
	 * included, and the result is null when maxDistance is 0 or less or nothing qualifies.
	 */
	public Location getMirrorImageLocation(int x, int y, int maxDistance)
	{
		int dist = 0;
		while(dist < maxDistance)
		{
			Vector locations = new Vector();
			for(int Y = y - dist; Y <= y + dist; Y++)
			for(int X = x - dist; X <= x + dist; X++)
			{
				if(isPassable(X, Y))
				if(isLit(X, Y))
				if(getCreature(X, Y) == null)
				if((lineOfSight(x, y, X, Y, 1))
				|| (lineOfSight(X, Y, x, y, 1)))
				locations.add(new Location(X, Y));
			}
			if(locations.size() > 0)
			return((Location) (locations.elementAt((int) (Math.random() * locations.size()))));

			dist++;
		}
		return(null);
	}

	/**
	 * Collects the same kind of cells within dist of x, y, then keeps a later candidate when its
	 * distance from tx or its distance from ty beats the kept one's, updating both figures.
	 * Example: kept distances (3, 3) are replaced by a candidate at (4, 0), which in turn is
	 * replaced by one with an x distance above 4 or any y distance above 0.
	 */
	public Location getPlaneShiftLocation(int x, int y, int tx, int ty, int dist)
	{
		Vector locations = new Vector();
		for(int Y = y - dist; Y <= y + dist; Y++)
		for(int X = x - dist; X <= x + dist; X++)
		{
			if(isPassable(X, Y))
			if(isLit(X, Y))
			if(getCreature(X, Y) == null)
			if((lineOfSight(x, y, X, Y, 1))
			|| (lineOfSight(X, Y, x, y, 1)))
			locations.add(new Location(X, Y));
		}

		Debugger.println("Plane shift locations (" + x + ", " + y + ", " + tx + ", " + ty + ", " + dist + ") = " + locations, 2);
		if(locations.size() <= 0) return(null);

		// Pick the visible location farthest from the target
		Location location = (Location) (locations.elementAt(0));
		int L = Math.abs(tx - location.x);
		int M = Math.abs(ty - location.y);
		for(int n = 1; n < locations.size(); n++)
		{
			Location loc = (Location) (locations.elementAt(n));
			int l = Math.abs(tx - loc.x);
			int m = Math.abs(ty - loc.y);
			if((l > L) || (m > M))
			{
				L = l; M = m;
				location = loc;
			}
		}

		Debugger.println("Plane shift location = " + location, 2);
		return(location);
	}

	/**
	 * Uses the same placement rules as getMirrorImageLocation.
	 */
	public Location getSummonDaemonLocation(int x, int y, int maxDistance)
	{
		return(getMirrorImageLocation(x, y, maxDistance));
	}

	/**
	 * Spawns a scripted group at the up entrance: the leader on a random free cell next to it, and
	 * followers on cells within 3 of the entrance from getRandomSignLocation, each made the
	 * leader's friend. getRandomEncounter picks named encounters 1 to 9. Any other value, or any
	 * value while heirloom 1024 is unset, falls through to a D6 group, and without that heirloom
	 * the D6 is forced to 5. When nothing spawns, the client gets buttonPressed(202) and the log
	 * reports that the feeling fades.
	 */
	public void handleRandomEncounter()
	{
		Player player = Singletons.player;
		Location entranceUp = getEntranceUp();
		if(entranceUp != null)
		entranceUp = getRandomAdjacentLocation(entranceUp.x, entranceUp.y);
		boolean created = false;
		if((player != null) && (entranceUp != null))
		{
			int enc = player.getRandomEncounter();

			if(!Singletons.keyConfig.getHeirloom(1024)) enc = 0;

			switch(enc)
			{
				case 1:
				{
					Creature altren = Creature.createNamedCreature("Altren");
					if(altren != null)
					{
						addCreature(altren, entranceUp.x, entranceUp.y);
						// Each named encounter records its own value through setEncounter, while
						// the D6 groups below all record 1.
						player.setEncounter(2, true);
						Singletons.combatLog.println("$1Prince Altren yells: Find " +
							Singletons.getPronounString(3, false) +
							" and bring me " + Singletons.getPronounString(1, false) +
							" head!");
						// Followers alternate between Guard and Sentry; a follower whose cell
						// cannot be found is skipped, so fewer than four may appear.
						for(int i = 0; i < 4; i++)
						{
							Location loc = getRandomSignLocation(3);
							if(loc != null)
							{
								Creature guard = null;
								if((i % 2) == 0) guard = Creature.createNamedCreature("Guard");
									else guard = Creature.createNamedCreature("Sentry");

								addCreature(guard, loc.x, loc.y);
								altren.addFriend(guard);
							}
						}
						created = true;
					}
				}
				break;

				case 2:
				{
					Creature gifinGif = Creature.createNamedCreature("Gifin-Gif");
					if(gifinGif != null)
					{
						addCreature(gifinGif, entranceUp.x, entranceUp.y);
						player.setEncounter(16, true);
						Singletons.combatLog.println("$1Master Gifin-Gif yells: Find " +
							Singletons.getPronounString(3, false) +
							" and bring me " + Singletons.getPronounString(1, false) +
							" head!");
						for(int i = 0; i < 4; i++)
						{
							Location loc = getRandomSignLocation(3);
							if(loc != null)
							{
								Creature ninja = Creature.createNamedCreature("Blackhand");
								addCreature(ninja, loc.x, loc.y);
								gifinGif.addFriend(ninja);
							}
						}
						created = true;
					}
				}
				break;

				case 3:
				{
					Creature gareth = Creature.createNamedCreature("Gareth");
					if(gareth != null)
					{
						addCreature(gareth, entranceUp.x, entranceUp.y);
						player.setEncounter(64, true);
						Singletons.combatLog.println("$1Beartamer Gareth yells: There's something for you to chew here!");
						for(int i = 0; i < 2; i++)
						{
							Location loc = getRandomSignLocation(3);
							if(loc != null)
							{
								Creature bear = Creature.createNamedCreature("Cave bear");
								addCreature(bear, loc.x, loc.y);
								gareth.addFriend(bear);
							}
						}
						created = true;
					}
				}
				break;

				case 4:
				{
					Creature altara = Creature.createNamedCreature("Altara");
					if(altara != null)
					{
						addCreature(altara, entranceUp.x, entranceUp.y);
						player.setEncounter(256, true);
						Singletons.combatLog.println("$1Ice Queen Altara yells: Come and face your doom!");
						for(int i = 0; i < 2; i++)
						{
							Location loc = getRandomSignLocation(3);
							if(loc != null)
							{
								Creature drake = Creature.createNamedCreature("Drake");
								addCreature(drake, loc.x, loc.y);
								altara.addFriend(drake);
							}
						}
						created = true;
					}
				}
				break;

				case 5:
				{
					Creature gyffendal = Creature.createNamedCreature("Gyffendal");
					if(gyffendal != null)
					{
						addCreature(gyffendal, entranceUp.x, entranceUp.y);
						player.setEncounter(1024, true);
						Singletons.combatLog.println("$1Archmage Gyffendal yells: Come out, come out, wherever your are!");
						created = true;
					}
				}
				break;

				case 6:
				{
					Creature ryan = Creature.createNamedCreature("Ryan");
					if(ryan != null)
					{
						addCreature(ryan, entranceUp.x, entranceUp.y);
						player.setEncounter(4096, true);
						Singletons.combatLog.println("$1Ryan the Trickster yells: Squeeeeeeeeeeeeeeeeeeck!");
						created = true;
					}
				}
				break;

				case 7:
				{
					Creature logar = Creature.createNamedCreature("Logar");
					if(logar != null)
					{
						addCreature(logar, entranceUp.x, entranceUp.y);
						player.setEncounter(16384, true);
						Singletons.combatLog.println("$1Swordmaster Logar yells: Come here, I need some practise!");
						created = true;
					}
				}
				break;

				case 8:
				{
					Creature satyr = Creature.createNamedCreature("Satyr'Dae");
					if(satyr != null)
					{
						addCreature(satyr, entranceUp.x, entranceUp.y);
						player.setEncounter(65536, true);
						Singletons.combatLog.println("$1Ranger Satyr'Dae yells: Haha, there is no escape for you!");
						created = true;
					}
				}
				break;

				case 9:
				{
					Creature dawid = Creature.createNamedCreature("Dawid");
					if(dawid != null)
					{
						addCreature(dawid, entranceUp.x, entranceUp.y);
						player.setEncounter(262144, true);
						Singletons.combatLog.println("$1Dawid the Paladin yells: Feel the divine wrath of my hammer!");
						created = true;
					}
				}
				break;

				default:
				{
					int dice = Dice.roll("D6");

					if(!Singletons.keyConfig.getHeirloom(1024)) dice = 5;

					switch(dice)
					{
						case 1:
						{
							Creature infernal = Creature.createNamedCreature("Infernal");
							if(infernal != null)
							{
								addCreature(infernal, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Infernal shouts: Kar eth ihm'nen!");
								// Group sizes are 3 + D3 daemons here, 4 + 2D3 spiders or wolves,
								// and 4 + D3 for the other groups; each follower still needs a
								// free cell.
								int n = 3 + Dice.roll("D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature daemon = Creature.createSubClass("daemon");
										if(daemon != null)
										{
											addCreature(daemon, loc.x, loc.y);
											infernal.addFriend(daemon);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 2:
						{
							Creature matron = Creature.createNamedCreature("Papalob");
							if(matron != null)
							{
								addCreature(matron, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Papalob shrieks: Tsihihi-tsi-hih!");
								int n = 4 + Dice.roll("2D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature spider = Creature.createNamedCreature("Spider");
										if(spider != null)
										{
											addCreature(spider, loc.x, loc.y);
											matron.addFriend(spider);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 3:
						{
							Creature banditLeader = Creature.createNamedCreature("Bandit leader");
							if(banditLeader != null)
							{
								addCreature(banditLeader, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Bandit leader yells: Here kitty, kitty!");
								int n = 4 + Dice.roll("D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature bandit = Creature.createSubClass("human");
										bandit.setFaceCover(true);
										bandit.setHostile(true);
										if(bandit != null)
										{
											addCreature(bandit, loc.x, loc.y);
											banditLeader.addFriend(bandit);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 4:
						{
							Creature undeadCaptain = Creature.createNamedCreature("Undead captain");
							if(undeadCaptain != null)
							{
								addCreature(undeadCaptain, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Undead captain rattles its bones!");
								int n = 4 + Dice.roll("D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature undead = Creature.createSubClass("undead");
										if(undead != null)
										{
											addCreature(undead, loc.x, loc.y);
											undeadCaptain.addFriend(undead);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 5:
						{
							Creature wolfLord = Creature.createNamedCreature("Dread wolf");
							if(wolfLord != null)
							{
								addCreature(wolfLord, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Dread wolf howls: OOOOooooouuuuuu!");
								int n = 4 + Dice.roll("2D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature wolf = Creature.createNamedCreature("Dire wolf");
										if(wolf != null)
										{
											addCreature(wolf, loc.x, loc.y);
											wolfLord.addFriend(wolf);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 6:
						{
							Creature orcBoss = Creature.createNamedCreature("Orc boss");
							if(orcBoss != null)
							{
								addCreature(orcBoss, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Orc boss yells: Wraaagh kek rega!");
								int n = 4 + Dice.roll("D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature orc = Creature.createSubClass("orc");
										if(orc != null)
										{
											addCreature(orc, loc.x, loc.y);
											orcBoss.addFriend(orc);
										}
									}
								}
								created = true;
							}
						}
						break;
					}
				}
				break;
			}
		}
		if(!created)
		{
			// Reached when no player, no free cell at the entrance, or no leader creature was
			// available.
			Singletons.client.buttonPressed(202);
			Singletons.combatLog.println("$6That feeling quickly dissipates in the wind.");
		}
	}

	/**
	 * Handles what happens when the player starts one of the end-game encounters.
	 * 
	 * @param encounterType the encounter to start.
	 */
	public void handleEndGameEncounter(int encounterType) {

		Player player = Singletons.player;
		boolean started = false;
		// trialCenter is a random open cell in the 3 x 3 block around the middle of the area, and
		// no encounter starts when that block has none.
		Location trialCenter = getRandomAdjacentLocation(totalWidth / 2, totalHeight / 2);

		// only start an encounter if there is a player and a free location near the center
		if (player != null && trialCenter != null) {

			// start the encounters
			switch (encounterType) {

			case 1:

				// start the first trial
				Creature altren = Creature.createNamedCreature("Altren");
				if (altren != null) {

					// initialize Altren
					addCreature(altren, trialCenter.x, trialCenter.y);
					player.setEncounter(2, true);
					// The leader's line depends on Singletons.king.isFemale(), which must
					// therefore be set.
					if (Singletons.king.isFemale()) {
						Singletons.combatLog
								.println("$1Prince Altren yells: Don't worry mother, I will take care of this.");
					} else {
						Singletons.combatLog
								.println("$1Prince Altren yells: Don't worry father, I will take care of this.");
					}

					// add four guards
					for (int i = 0; i < 4; i++) {
						// i from 0 to 3 gives offsets (-1, -1), (1, -1), (-1, 1) and (1, 1), so
						// each follower starts next to one diagonal neighbour of the area's
						// middle.
						int xOffset = -1 + (i % 2) * 2;
						int yOffset = -1 + (i / 2) * 2;
						Location guardLoc = getRandomAdjacentLocation(totalWidth / 2 + xOffset, totalHeight / 2 + yOffset);
						if (guardLoc != null) {
							Creature guard = null;
							if ((i % 2) == 0) {
								guard = Creature.createNamedCreature("Guard");
							} else {
								guard = Creature.createNamedCreature("Sentry");
							}
							addCreature(guard, guardLoc.x, guardLoc.y);
							altren.addFriend(guard);
						}
					}

					started = true;
				}
				break;

			case 2:

				// start the second trial
				Creature gifinGif = Creature.createNamedCreature("Gifin-Gif");
				if (gifinGif != null) {

					// initialize Gifin-Gif
					addCreature(gifinGif, trialCenter.x, trialCenter.y);
					player.setEncounter(16, true);
					if (Singletons.king.isFemale()) {
						Singletons.combatLog.println("$1Master Gifin-Gif yells: Find the intruder and bring "
								+ Singletons.getPronounString(1, false) + " head to the Queen!");
					} else {
						Singletons.combatLog.println("$1Master Gifin-Gif yells: Find the intruder and bring "
								+ Singletons.getPronounString(1, false) + " head to the King!");
					}

					// add four blackhands
					for (int i = 0; i < 4; i++) {
						int xOffset = -1 + (i % 2) * 2;
						int yOffset = -1 + (i / 2) * 2;
						Location blackhandLoc = getRandomAdjacentLocation(totalWidth / 2 + xOffset, totalHeight / 2 + yOffset);
						if (blackhandLoc != null) {
							Creature blackhand = Creature.createNamedCreature("Blackhand");
							addCreature(blackhand, blackhandLoc.x, blackhandLoc.y);
							gifinGif.addFriend(blackhand);
						}
					}

					started = true;
				}
				break;
			}
		}

		// no encounter was started
		if (!started) {
			Singletons.client.buttonPressed(202);
		}
	}

	/**
	 * Handles what happens when the player starts one of the heirloom encounters.
	 * 
	 * @param encounterType the encounter to start.
	 */
	public void handleShirtEncounter(int encounterType) {

		// check for the player
		Player player = Singletons.player;
		// Each case runs at most once per heirloom bit: the bit is checked and then set before
		// anything spawns, so a case whose creature cannot be created still uses up its bit.
		if (player != null) {

			// make sure there is a free location next to the player
			int x = player.getX();
			int y = player.getY();
			// Every case needs a free cell next to the player; with none, no case runs and no bit
			// is set.
			Location trialCenter = getRandomAdjacentLocation(x, y);
			if (trialCenter != null) {

				// start the proper shirt encounter
				switch (encounterType) {

				case 1: // cave bear ************************************************************************

					if (!Singletons.keyConfig.getHeirloom(2)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(2, true);

						// initialize the cave bear
						Creature caveBear = Creature.createNamedCreature("Cave bear");
						// Every creature spawned by these cases receives status effect 67 and the
						// same particle effect on its cell when it arrives.
						caveBear.getEffects().addStatusEffect(67, 1, 0, null);
						addCreature(caveBear, trialCenter.x, trialCenter.y);
						Singletons.combatLog
								.println("$1Cave bear roars: Rrraaarrgghhrr!!!");

						// put a spell effect on it
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
								trialCenter.x, trialCenter.y, false);
					}
					break;

				case 2: // orc boss *************************************************************************

					if (!Singletons.keyConfig.getHeirloom(4)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(4, true);

						// initialize an orc boss
						Creature orcBoss = Creature.createNamedCreature("Orc boss");
						if (orcBoss != null) {
							orcBoss.getEffects().addStatusEffect(67, 1, 0, null);
							addCreature(orcBoss, trialCenter.x, trialCenter.y);
							Singletons.combatLog.println("$1Orc boss yells: Wraaagh kek Hulk!");

							// put a spell effect on the boss
							Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
									trialCenter.x, trialCenter.y, false);

							// also add four orcs
							for (int i = 0; i < 4; i++) {
								// Followers are placed within 3 of the leader but not next to it,
								// in sight, on empty non-blocking cells; each one can fail on its
								// own.
								Location orcLoc = getRandomLocationWithin(orcBoss.getX(), orcBoss.getY(), 3);
								if (orcLoc != null) {
									Creature orc = Creature.createSubClass("orc");
									if (orc != null) {
										orc.getEffects().addStatusEffect(67, 1, 0, null);
										addCreature(orc, orcLoc.x, orcLoc.y);
										orcBoss.addFriend(orc);

										// put a spell effect on the orc
										Singletons.gameAnimation.getParticleEffects().showSpellEffect(
												134217728, orcLoc.x, orcLoc.y, false);
									}
								}
							}
						}
					}
					break;

				case 3: // boulder **************************************************************************

					// The boulder case drops a Boulder at the player's own cell rather than at
					// trialCenter.
					if (!Singletons.keyConfig.getHeirloom(8)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(8, true);

						// drop a boulder
						Boulder.dropBoulder(this, Singletons.player.getX(), Singletons.player.getY());
					}
					break;

				case 4: // knight ***************************************************************************

					if (!Singletons.keyConfig.getHeirloom(16)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(16, true);

						// initialize a knight
						Creature knight = Creature.createNamedCreature("Knight");
						if (knight != null) {
							knight.getEffects().addStatusEffect(67, 1, 0, null);
							addCreature(knight, trialCenter.x, trialCenter.y);
							Singletons.combatLog.println("$1Knight yells: Kill the Wanderer!!!");

							// put a spell effect on the knight
							Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
									trialCenter.x, trialCenter.y, false);

							// also add four guards
							for (int i = 0; i < 4; i++) {
								Location guardLoc = getRandomLocationWithin(knight.getX(), knight.getY(), 3);
								if (guardLoc != null) {
									Creature guard = Creature.createNamedCreature("Guard");
									if (guard != null) {
										guard.getEffects().addStatusEffect(67, 1, 0, null);
										addCreature(guard, guardLoc.x, guardLoc.y);
										knight.addFriend(guard);

										// put a spell effect on the guard
										Singletons.gameAnimation.getParticleEffects().showSpellEffect(
												134217728, guardLoc.x, guardLoc.y, false);
									}
								}
							}
						}
					}
					break;

				case 5: // drake ****************************************************************************

					if (!Singletons.keyConfig.getHeirloom(32)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(32, true);

						// initialize the drake
						Creature drake = Creature.createNamedCreature("Drake");
						drake.getEffects().addStatusEffect(67, 1, 0, null);
						addCreature(drake, trialCenter.x, trialCenter.y);
						Singletons.combatLog.println("$1Drake roars: Rrraaarrgghhrr nom nom!!!");

						// put a spell effect on it
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
								trialCenter.x, trialCenter.y, false);
					}
					break;

				case 6: // wizards **************************************************************************

					if (!Singletons.keyConfig.getHeirloom(64)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(64, true);

						// initialize a pink order wizard
						Creature wizard = Creature.createNamedCreature("Wizard");
						if (wizard != null) {
							wizard.getEffects().addStatusEffect(67, 1, 0, null);
							// Each wizard is restyled the same way: equipment slots 4 and 5
							// emptied, base and cloak colours changed, face uncovered, made
							// hostile and given talent 65536.
							wizard.setEquippedItem(4, null);
							wizard.setEquippedItem(5, null);
							wizard.setBaseColor(6);
							wizard.setFaceCover(false);
							wizard.setCloakColor(3);
							wizard.setHostile(true);
							wizard.setTalentKnown(65536, true);
							addCreature(wizard, trialCenter.x, trialCenter.y);
							Singletons.combatLog.println("$1Wizard yells: Who dares to insult the Sacred Order of the Pink?!?");

							// put a spell effect on the wizard
							Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
									trialCenter.x, trialCenter.y, false);

							// also add four other wizards
							for (int i = 0; i < 4; i++) {
								Location wizardLoc = getRandomLocationWithin(wizard.getX(), wizard.getY(), 3);
								if (wizardLoc != null) {
									Creature wizard2 = Creature.createNamedCreature("Wizard");
									if (wizard2 != null) {
										wizard2.getEffects().addStatusEffect(67, 1, 0, null);
										wizard2.setEquippedItem(4, null);
										wizard2.setEquippedItem(5, null);
										wizard2.setBaseColor(6);
										wizard2.setFaceCover(false);
										wizard2.setCloakColor(3);
										wizard2.setHostile(true);
										wizard2.setTalentKnown(65536, true);
										addCreature(wizard2, wizardLoc.x, wizardLoc.y);
										wizard.addFriend(wizard2);
										// put a spell effect on the wizard
										Singletons.gameAnimation.getParticleEffects().showSpellEffect(
												134217728, wizardLoc.x, wizardLoc.y, false);
									}
								}
							}
						}
					}
					break;

				case 7: // slay all *************************************************************************

					if (!Singletons.keyConfig.getHeirloom(128)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(128, true);

						// show the effect around the player and slay all of the other creatures
						int playerX = Singletons.player.getX();
						int playerY = Singletons.player.getY();
						// The effect is drawn on the player and on the eight cells a knight's move
						// away from the player.
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX, playerY, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX - 2, playerY - 1, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX - 2, playerY + 1, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX - 1, playerY - 2, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX + 1, playerY - 2, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX + 2, playerY - 1, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX + 2, playerY + 1, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX - 1, playerY + 2, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX + 1, playerY + 2, true);
						// The loop walks backwards so indices stay valid as removeCreature shrinks
						// the list. Corpses are replaced by blood, and every other living creature
						// except the player is revealed and brought to zero health by subtracting
						// its current health.
						for (int i = creatures.size() - 1; i >= 0; i--) {

							// remove the dead, slay the living
							Creature creature = (Creature)creatures.elementAt(i);
							int cX = creature.getX();
							int cY = creature.getY();
							if (creature.isDead()) {
								removeCreature(creature);
								addTile(new Blood(), cX, cY);
								Singletons.gameAnimation.showBloodSpatter(cX, cY);
							} else if (creature != Singletons.player) {
								Actions.revealHiddenCreature(creature);
								creature.adjustHealth(-creature.getHealth(), null);
								Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
										cX, cY, true);
							}
						}
					}
					break;
				}
			}
		}
	}
}
