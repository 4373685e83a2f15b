package libs.epixx.rogue.dungeons;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.Extensible;

/**
 * A dungeon area.
 * @see Room
 */
public class Area implements Extensible {
  private int width;
  private Room[] rooms;
  private Vector tiles;
  private Vector items;
  private Vector creatures;
  private int totalWidth, totalHeight;
  private int[] walls, overlay, shadows, fogOfWar;

  public static final int WALL_BITS[] = { 1, 2, 4, 8, 0, 16, 32, 64, 128 };

  public static final int SHADOW_BITS[] = { 0, 1, 0, 2, 0, 4, 0, 8, 0 };

  /* **
   *   0   1   2
   *   3   0   5
   *   6   7   8
   * **/
  public static final int SHADOW_FLOOR_MASK[] = { 0, 0, 0, 2, 0, 3, 0, 0,
                                                  0, 0, 4, 0, 5, 0, 0, 1 };

  public static final int SHADOW_WALL_MASK[] = { 0, 0, 0, 2, 0, 3, 0, 1,
                                                 0, 0, 4, 1, 5, 1, 1, 1 };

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

  public void clearAllElements(int x, int y, int w, int h) {
    if (x >= 0 && x + w <= totalWidth && y >= 0 && y + h <= totalHeight) {
      for (int n = 0; n < w * h; n++) {
        clearAllElements(n % w + x, n / w + y);
      }
    }
  }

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

            if (x > lightX - radius && x < lightX + radius
                && y > lightY - radius && y < lightY + radius) {
              fillWallsWithLight(x, y, lit);
            }
          }
        }
      }
    }
  }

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

    if (!isPassable(x, y, true)) {
      sightLimit--;
      if (sightLimit <= 0) {
        return false;
      }
    }

    if (dx2 > dy2) // move more in x direction than y
    {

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
}
