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

public class Area implements Extensible {

  public static final int      CUSTOM_AREAS    = 20;
  public static final int      MAX_ROOMS       = 4;
  public static final int      VOID_TILE       = -1;
  public static final int      FLOOR_TILE      = 47;
  public static final int[]    WALL_BITS       = { 1, 2, 4, 8, 0, 16, 32, 64, 128 };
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
  public static final int      LIGHT_TILE      = 0;
  public static final int      SHADOW_TILE     = 1;
  public static final int[]    SHADOW_BITS     = { 0, 1, 0, 2, 0, 4, 0, 8, 0 };
  public static final int[]    SHADOW_FLOOR_MASK = { 0, 0, 0, 2, 0, 3, 0, 0, 0, 0, 4, 0,
    5, 0, 0, 1 };
  public static final int[]    SHADOW_WALL_MASK = { 0, 0, 0, 2, 0, 3, 0, 1, 0, 0, 4, 1, 5,
    1, 1, 1 };
  public static final int      MAX_RADIUS      = 12;
  public static final int      OVERLAY_NW_TO_NE = 52;
  public static final int      OVERLAY_NE_TO_NW = 48;
  public static final int      OVERLAY_SW_TO_SE = 68;
  public static final int      OVERLAY_SE_TO_SW = 64;
  public static final int      OVERLAY_NE_TO_SE = 60;
  public static final int      OVERLAY_SE_TO_NE = 56;
  public static final int      OVERLAY_NW_TO_SW = 76;
  public static final int      OVERLAY_SW_TO_NW = 72;

  private String               name;
  private String               desc;
  private int                  width;
  private int                  height;
  private Area                 next;
  private Area                 prev;
  private Room[]               rooms;
  private Vector               tiles;
  private Vector               items;
  private Vector               creatures;
  private int                  totalWidth;
  private int                  totalHeight;
  private int[]                walls;
  private int[]                overlay;
  private int[]                shadows;
  private int[]                fogOfWar;
  private String               tileset;
  private String               overset;
  private String               floorset;
  private Location             spawn;
  private Boss                 boss;

  // This constructor creates an area with 'rooms' rooms in x and y directions
  public Area(int width, int height) {

    // Make sure the size of the area is not too big
    if ((width * height <= 0) || (width * height > MAX_ROOMS)) {

      // The width wasn't specified properly
      if ((width <= 0) || (width >= 3)) {

        // Set the width to the default non-zero values
        if (width <= 0) {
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

    // Copy all the rooms in the area
    rooms = new Room[width * height];
    for (int index = 0; index < rooms.length; index++) {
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
      tiles.add(((Tile)area.tiles.elementAt(index)).duplicate());
    }
    for (int index = 0; index < area.items.size(); index++) {
      items.add(((Item)area.items.elementAt(index)).duplicate());
    }
    for (int index = 0; index < area.creatures.size(); index++) {
      creatures.add(((Creature)area.creatures.elementAt(index)).duplicate());
    }
  }

  // This constructor creates an area from the XML node data
  public Area(XMLNode node) {

    // Load and decode all the data for the area from the XML node
    fromXMLNode(node);

    // Allocate memory for the surrounding walls / overlay
    walls = new int[totalWidth * totalHeight];
    overlay = new int[totalWidth * totalHeight];

    // Allocate memory for the road / field shadow tiles
    shadows = new int[totalWidth * totalHeight];

    // Allocate memory for the fog of war
    fogOfWar = new int[totalWidth * totalHeight];

    // Create walls, overlay, shadows and fog of war for the map
    createWalls();
    createOverlay();
    createShadows();
    createFogOfWar();
  }

  // This method returns a randomly-generated area
  public static Area createArea(int level) {
    return createArea(level, false, false);
  }

  public static Area createArea(int level, boolean night) {
    return createArea(level, night, false);
  }

  public static Area createArea(int level, boolean night, boolean options) {

    // Store the name of the custom area to load next
    String mapURL = null;

    // First, make sure that the player object exists
    if (Singletons.player != null) {

      // Attempt to get a custom map name to load
      mapURL = Singletons.player.getNextArea();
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
        if ((level == 2) && options) {

          // Determine whether the client is online
          if (Singletons.client.isOffline()) {

            // Retrieve a list of file names under the base maps directory
            Vector files = FileManager.listFiles("maps");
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
        case 1:

          // Create a merchant area with only one room and no traps
          return createMerchantArea(level, night);

        case 2:

          // Create a lair dungeon
          Area area = new Area(1, 1);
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
    randomizeArea(area, new Dungeon(area.totalWidth, area.totalHeight, roomsX, roomsY, level).getArray(), night);

    return area;
  }

  // This method returns an area that has been generated from one of the CDs
  public static Area createCustomArea(boolean night) {

    // Obtain the list of files
    Vector list = FileManager.listFiles("data/dungeons");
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

  public static Area createMerchantArea(int level, boolean night) {

    // Declare variables for the size and rooms of the merchant area
    int width = 1;
    int height = 1;
    int roomsX = 1;
    int roomsY = 1;

    // Create an area to house the merchant, set it to 1 room and no traps / creatures
    Area area = new Area(width, height);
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
    return createAreaFromData(Singletons.readData(filename), (Math.random() < 0.5), false);
  }

  public static Area createAreaFromFile(String filename, boolean night) {
    return createAreaFromData(Singletons.readData(filename), night, false);
  }

  public static Area createAreaFromFile(String filename, boolean night, boolean special) {
    return createAreaFromData(Singletons.readData(filename), night, special);
  }
}
