package libs.epixx.rogue.dungeons;

import java.util.LinkedList;

import libs.epixx.rogue.interfaces.Singletons;

/**
 * Map Utils.
 * 
 */
public class MapUtils {

	/**
	 * Direction count.
	 */
	public static final int DIRECTIONS = 4;

	/**
	 * North direction.
	 */
	public static final int NORTH = 0;

	/**
	 * South direction.
	 */
	public static final int SOUTH = 1;

	/**
	 * East direction.
	 */
	public static final int EAST = 2;

	/**
	 * West direction.
	 */
	public static final int WEST = 3;

	/**
	 * Maximum distance.
	 */
	public static final int MAX_DISTANCE = 512;

	/**
	 * Wall tile value.
	 */
	public static final int WALL = -1;

	/**
	 * Floor tile value.
	 */
	public static final int FLOOR = 0;

	/**
	 * Door tile value.
	 */
	public static final int DOOR = -2;

	/**
	 * Exit up tile value.
	 */
	public static final int EXIT_UP = -3;

	/**
	 * Exit down tile value.
	 */
	public static final int EXIT_DN = -4;

	/**
	 * Trap tile value.
	 */
	public static final int TRAP = -5;

	/**
	 * Sign tile value.
	 */
	public static final int SIGN = -6;

	/**
	 * Gate tile value.
	 */
	public static final int GATE = -7;

	/**
	 * Lever tile value.
	 */
	public static final int LEVER = -8;

	/**
	 * Torch tile value.
	 */
	public static final int TORCH = -9;

	/**
	 * Grave tile value.
	 */
	public static final int GRAVE = -10;

	/**
	 * Decal tile value.
	 */
	public static final int DECAL = -11;

	/**
	 * Pillar tile value.
	 */
	public static final int PILLAR = -12;

	/**
	 * Shroom tile value.
	 */
	public static final int SHROOM = -13;

	/**
	 * Boulder tile value.
	 */
	public static final int BOULDER = -14;

	/**
	 * Trainer tile value.
	 */
	public static final int TRAINER = -15;

	/**
	 * Storage tile value.
	 */
	public static final int STORAGE = -16;

	/**
	 * Spawner tile value.
	 */
	public static final int SPAWNER = -17;

	/**
	 * Crusher trigger tile value.
	 */
	public static final int CRUSHER = -18;

	/**
	 * Gate closer trigger tile value.
	 */
	public static final int CLOSER = -19;

	/**
	 * Alarm tile value.
	 */
	public static final int ALARMER = -20;

	/**
	 * Creature tile value.
	 */
	public static final int CREATURE = -21;

	/**
	 * Wall character.
	 */
	public static final char CHR_WALL = '#';

	/**
	 * Floor character.
	 */
	public static final char CHR_FLOOR = '.';

	/**
	 * Door character.
	 */
	public static final char CHR_DOOR = '+';

	/**
	 * Exit up character.
	 */
	public static final char CHR_EXIT_UP = '<';

	/**
	 * Exit down character.
	 */
	public static final char CHR_EXIT_DN = '>';

	/**
	 * Trap character.
	 */
	public static final char CHR_TRAP = '^';

	/**
	 * Sign character.
	 */
	public static final char CHR_SIGN = '=';

	/**
	 * Gate character.
	 */
	public static final char CHR_GATE = ':';

	/**
	 * Lever character.
	 */
	public static final char CHR_LEVER = '%';

	/**
	 * Torch character.
	 */
	public static final char CHR_TORCH = '*';

	/**
	 * Grave character.
	 */
	public static final char CHR_GRAVE = '-';

	/**
	 * Decal character.
	 */
	public static final char CHR_DECAL = 'X';

	/**
	 * Pillar character.
	 */
	public static final char CHR_PILLAR = '|';

	/**
	 * Shroom character.
	 */
	public static final char CHR_SHROOM = ',';

	/**
	 * Boulder character.
	 */
	public static final char CHR_BOULDER = 'O';

	/**
	 * Trainer character.
	 */
	public static final char CHR_TRAINER = '!';

	/**
	 * Storage character.
	 */
	public static final char CHR_STORAGE = '?';

	/**
	 * Trigger character.
	 */
	public static final char CHR_TRIGGER = '_';

	/**
	 * Creature character.
	 */
	public static final char CHR_CREATURE = '@';

	/**
	 * Exit up character.
	 */
	public static final char ALT_EXIT_UP = 'U';

	/**
	 * Exit down character.
	 */
	public static final char ALT_EXIT_DN = 'D';

	/**
	 * Sign character.
	 */
	public static final char ALT_SIGN = 'S';

	/**
	 * Closer trigger character.
	 */
	public static final char ALT_CLOSER = 'C';

	/**
	 * Crusher trigger character.
	 */
	public static final char ALT_CRUSHER = 'Q';

	/**
	 * Spawner character.
	 */
	public static final char CHR_SPAWNER = 'Z';

	/**
	 * toString method.
	 * 
	 * @param map
	 *            the map.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 * @return the map as a string.
	 */
	public static String toString(int[][] map, int width, int height) {
		// Rows follow y and columns follow x, because the array is indexed [x][y]. Each row ends
		// with a newline. Any value not matched below, WALL included, prints as the wall
		// character. width and height must not exceed the array sizes.
		if (map != null) {
			StringBuffer str = new StringBuffer();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (map[x][y] == FLOOR) {
						str.append(CHR_FLOOR);
					} else if (map[x][y] == DOOR) {
						str.append(CHR_DOOR);
					} else if (map[x][y] == EXIT_UP) {
						str.append(CHR_EXIT_UP);
					} else if (map[x][y] == EXIT_DN) {
						str.append(CHR_EXIT_DN);
					} else if (map[x][y] == TRAP) {
						str.append(CHR_TRAP);
					} else if (map[x][y] == SIGN) {
						str.append(CHR_SIGN);
					} else if (map[x][y] == GATE) {
						str.append(CHR_GATE);
					} else if (map[x][y] == LEVER) {
						str.append(CHR_LEVER);
					} else if (map[x][y] == TORCH) {
						str.append(CHR_TORCH);
					} else if (map[x][y] == GRAVE) {
						str.append(CHR_GRAVE);
					} else if (map[x][y] == DECAL) {
						str.append(CHR_DECAL);
					} else if (map[x][y] == SHROOM) {
						str.append(CHR_SHROOM);
					} else if (map[x][y] == BOULDER) {
						str.append(CHR_BOULDER);
					} else if (map[x][y] == TRAINER) {
						str.append(CHR_TRAINER);
					} else if (map[x][y] == STORAGE) {
						str.append(CHR_STORAGE);
					} else if (map[x][y] == SPAWNER) {
						str.append(CHR_SPAWNER);
					} else if (map[x][y] == CLOSER) {
						// The three trigger kinds share one character.
						str.append(CHR_TRIGGER);
					} else if (map[x][y] == CRUSHER) {
						str.append(CHR_TRIGGER);
					} else if (map[x][y] == ALARMER) {
						str.append(CHR_TRIGGER);
					} else if (map[x][y] == CREATURE) {
						str.append(CHR_CREATURE);
					} else {
						str.append(CHR_WALL);
					}
				}
				str.append('\n');
			}
			return str.toString();
		} else {
			return null;
		}
	}

	/**
	 * toDebugString method.
	 * 
	 * @param map
	 *            the map.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 * @return the map as a string.
	 */
	public static String toDebugString(int[][] map, int width, int height) {
		// Non-negative values, such as distances from floodFillDistance, print as decimal numbers,
		// so values above 9 widen their row. Negative tiles print '#'.
		if (map != null) {
			StringBuffer str = new StringBuffer();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (map[x][y] >= 0) {
						str.append(map[x][y]);
					} else {
						str.append('#');
					}
				}
				str.append('\n');
			}
			return str.toString();
		} else {
			return null;
		}
	}

	/**
	 * smoothenWalls method.
	 * 
	 * @param map
	 *            the map.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public static void smoothenWalls(int[][] map, int width, int height) {
		// One cellular pass over interior tiles; the outer rows and columns keep their values. A
		// tile becomes WALL when 5 or more of the 9 tiles in its 3x3 block, itself included, are
		// not FLOOR, and FLOOR otherwise. Doors and other special tiles are overwritten too.
		if (map != null) {
			// map.clone() copies only the outer array, so each column is cloned as well. Every
			// decision then reads the state before this pass, not tiles already rewritten.
			int[][] temp = map.clone();
			for (int i = 0; i < temp.length; i++) {
				temp[i] = map[i].clone();
			}
			for (int y = 1; y < height - 1; y++) {
				for (int x = 1; x < width - 1; x++) {
					int walls = 0;
					int spaces = 0;
					for (int i = 0; i < 9; i++) {
						if (temp[x + (i % 3) - 1][y + (i / 3) - 1] == FLOOR) {
							spaces++;
						} else {
							walls++;
						}
					}
					// Example: 4 floors and 5 other tiles give WALL, while 5 floors give FLOOR.
					if (walls >= 5) {
						map[x][y] = WALL;
					} else {
						map[x][y] = FLOOR;
					}
				}
			}
		}
	}

	/**
	 * smoothenFloors method.
	 * 
	 * @param map
	 *            the map.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public static void smoothenFloors(int[][] map, int width, int height) {
		// Only ever turns tiles into WALL. A tile whose 3x3 block, itself included, holds fewer
		// than 4 FLOOR tiles is walled. Example: a floor tile with 2 floor neighbours counts 3 and
		// becomes wall.
		if (map != null) {
			// Same per-column copy as smoothenWalls, so walling one tile does not change its
			// neighbours' counts in this pass.
			int[][] temp = map.clone();
			for (int i = 0; i < temp.length; i++) {
				temp[i] = map[i].clone();
			}
			for (int y = 1; y < height - 1; y++) {
				for (int x = 1; x < width - 1; x++) {
					int spaces = 0;
					for (int i = 0; i < 9; i++) {
						if (temp[x + (i % 3) - 1][y + (i / 3) - 1] == FLOOR) {
							spaces++;
						}
					}
					if (spaces < 4) {
						map[x][y] = WALL;
					}
				}
			}
		}
	}

	/**
	 * floodFill method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the X position.
	 * @param y
	 *            the Y position.
	 * @param value
	 *            the flood tile value.
	 */
	public static void floodFill(int[][] map, int x, int y, int value) {
		// Scanline fill that replaces the 4-connected region of equal value around (x,y) with
		// value. x and y must be in range. The bounds come from the array itself, not from a width
		// and height.
		if (map != null) {
			// If the start already holds value, oldValue would equal value and filled tiles would
			// keep matching, so nothing is done.
			if (map[x][y] != value) {
				LinkedList<Location> list = new LinkedList<Location>();
				list.add(new Location(x, y));
				int oldValue = map[x][y];
				while (list.size() > 0) {
					// removeLast makes the list a stack, so spans are filled depth first. The
					// order does not change the result.
					Location location = list.removeLast();
					if (map[location.x][location.y] == oldValue) {
						// leftx stops on the first non-matching column or on -1, so leftx+1 is the
						// span start. rightx likewise stops on the first non-matching column or on
						// map.length.
						int leftx;
						for (leftx = location.x - 1; leftx >= 0; leftx--) {
							if (map[leftx][location.y] != oldValue) {
								break;
							}
							map[leftx][location.y] = value;
						}
						int rightx;
						for (rightx = location.x + 1; rightx < map.length; rightx++) {
							if (map[rightx][location.y] != oldValue) {
								break;
							}
							map[rightx][location.y] = value;
						}
						// Every old-valued tile above or below the span is queued. Duplicates are
						// harmless, because a seed that is already filled takes the else branch.
						for (int x2 = leftx + 1; x2 < rightx; x2++) {
							if (location.y - 1 >= 0) {
								if (map[x2][location.y - 1] == oldValue) {
									list.add(new Location(x2, location.y - 1));
								}
							}
							if (location.y + 1 < map[0].length) {
								if (map[x2][location.y + 1] == oldValue) {
									list.add(new Location(x2, location.y + 1));
								}
							}
						}
						// The seed is set last. The span walks start beside it, and the loop above
						// has already looked above and below it.
						map[location.x][location.y] = value;
					} else {
						// A seed that another span filled meanwhile still queues its old-valued
						// vertical neighbours.
						if (location.y - 1 >= 0) {
							if (map[location.x][location.y - 1] == oldValue) {
								list.add(new Location(location.x, location.y - 1));
							}
						}
						if (location.y + 1 < map[0].length) {
							if (map[location.x][location.y + 1] == oldValue) {
								list.add(new Location(location.x, location.y + 1));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * countValues method.
	 * 
	 * @param map
	 *            the map.
	 * @param value
	 *            the tile value.
	 * @return the number of values found.
	 */
	public static int countValues(int[][] map, int value) {
		// The map must have at least one column, since height is read from map[0].
		if (map != null) {
			int spaces = 0;
			int width = map.length;
			int height = map[0].length;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (map[x][y] == value) {
						spaces++;
					}
				}
			}
			return spaces;
		} else {
			return 0;
		}
	}

	/**
	 * replaceValues method.
	 * 
	 * @param map
	 *            the map.
	 * @param oldValue
	 *            the old value.
	 * @param newValue
	 *            the new value.
	 */
	public static void replaceValues(int[][] map, int oldValue, int newValue) {
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (map[x][y] == oldValue) {
						map[x][y] = newValue;
					}
				}
			}
		}
	}

	/**
	 * setDistance method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @param width
	 *            the map width.
	 * @param height
	 *            the map height.
	 */
	private static void setDistance(int[][] map, int x, int y, int width, int height) {
		// Gives the tile one more than the smallest positive value among its 8 neighbours, or 1 if
		// there is none. Example: neighbours holding 3 and 5 give 4. Values of MAX_DISTANCE or
		// more are ignored, so a tile next only to such values restarts at 1.
		if (map != null) {
			int dist = MAX_DISTANCE;
			for (int y2 = y - 1; y2 <= y + 1; y2++) {
				for (int x2 = x - 1; x2 <= x + 1; x2++) {
					if (x2 >= 0 && x2 < width && y2 >= 0 && y2 < height) {
						if (map[x2][y2] > 0 && map[x2][y2] < dist) {
							dist = map[x2][y2];
						}
					}
				}
			}
			if (dist < MAX_DISTANCE) {
				map[x][y] = dist + 1;
			} else {
				map[x][y] = 1;
			}
		}
	}

	/**
	 * addLocationsToList method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @param width
	 *            the map width.
	 * @param height
	 *            the map height.
	 * @param list
	 *            the list.
	 */
	private static void addLocationsToList(int[][] map, int x, int y, int width, int height, LinkedList list) {
		// Queues every neighbour inside width and height that is still FLOOR. The centre is queued
		// only if it is still FLOOR.
		if (map != null && list != null) {
			for (int y2 = y - 1; y2 <= y + 1; y2++) {
				for (int x2 = x - 1; x2 <= x + 1; x2++) {
					if (x2 >= 0 && x2 < width && y2 >= 0 && y2 < height) {
						if (map[x2][y2] == FLOOR) {
							list.add(new Location(x2, y2));
						}
					}
				}
			}
		}
	}

	/**
	 * floodFillDistance method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @param width
	 *            the map width.
	 * @param height
	 *            the map height.
	 */
	public static void floodFillDistance(int[][] map, int x, int y, int width, int height) {
		// Breadth-first numbering of the 8-connected floor region around (x,y). The start gets 1,
		// its neighbours 2, the next ring 3. Only FLOOR (0) tiles are numbered, and negative tiles
		// stop the spread. A numbered tile is no longer FLOOR, which marks it as visited.
		if (map != null) {
			if (x >= 0 && x < width && y >= 0 && y < height) {
				if (map[x][y] == FLOOR) {
					LinkedList<Location> list = new LinkedList<Location>();
					setDistance(map, x, y, width, height);
					addLocationsToList(map, x, y, width, height, list);
					while (list.size() > 0) {
						Location location = list.removeFirst();
						// A tile can be queued by several neighbours. Once it is numbered, later
						// copies are skipped here.
						if (map[location.x][location.y] == FLOOR) {
							setDistance(map, location.x, location.y, width, height);
							addLocationsToList(map, location.x, location.y, width, height, list);
						}
					}
				}
			}
		}
	}

	/**
	 * carveRectangle method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @param w
	 *            the width.
	 * @param h
	 *            the height.
	 * @param value
	 *            the tile value.
	 */
	public static void carveRectangle(int[][] map, int x, int y, int w, int h, int value) {
		// Fills w columns by h rows starting at (x,y). The bounds check is strict, so the
		// rectangle must leave the last column and row untouched, or nothing is carved. Example:
		// on a 10-wide map, x=2 with w=8 carves nothing, since 10 < 10 fails.
		if (map != null) {
			if (x >= 0 && x + w < map.length && y >= 0 && y + h < map[0].length) {
				// The outer loop runs over the h rows and the inner over the w columns.
				for (int dx = 0; dx < h; dx++) {
					for (int dy = 0; dy < w; dy++) {
						map[x + dy][y + dx] = value;
					}
				}
			}
		}
	}

	/**
	 * findShortestCorridor method.
	 * 
	 * @param map
	 *            the map.
	 * @param entranceTile
	 *            the entrance tile value.
	 * @return the corridor.
	 */
	public static Corridor findShortestCorridor(int[][] map, int entranceTile) {
		// -1 means no extra exit tile. Since it equals WALL, walls cannot be requested as exits.
		return findShortestCorridor(map, entranceTile, -1);
	}

	/**
	 * findShortestCorridor method.
	 * 
	 * @param map
	 *            the map.
	 * @param entranceTile
	 *            the entrance tile value.
	 * @param exitTile
	 *            the exit tile value, or -1 for none.
	 * @return the corridor.
	 */
	public static Corridor findShortestCorridor(int[][] map, int entranceTile, int exitTile) {
		// Compares every entrance tile with every candidate tile, so the cost grows with the
		// square of the tile count. Returns null when no pair exists.
		if (map != null) {
			Corridor bestCorridor = null;
			if (map != null) {
				int width = map.length;
				int height = map[0].length;
				for (int y1 = 0; y1 < height; y1++) {
					for (int x1 = 0; x1 < width; x1++) {
						if (map[x1][y1] == entranceTile) {
							for (int y2 = 0; y2 < height; y2++) {
								for (int x2 = 0; x2 < width; x2++) {
									// Any non-negative tile other than the entrance value
									// qualifies even when exitTile is given. exitTile adds
									// candidates and does not restrict them.
									if ((exitTile != -1 && map[x2][y2] == exitTile) || (map[x2][y2] >= 0 && map[x2][y2] != entranceTile)) {
										Corridor corridor = new Corridor(x1, y1, x2, y2);
										// The strict comparison keeps the first pair found on
										// ties, in row-major order.
										if (bestCorridor == null || bestCorridor.getDistance() > corridor.getDistance()) {
											bestCorridor = corridor;
										}
									}
								}
							}
						}
					}
				}
			}
			return bestCorridor;
		} else {
			return null;
		}
	}

	/**
	 * carveCorridor method.
	 * 
	 * @param map
	 *            the map.
	 * @param corridor
	 *            the corridor.
	 */
	public static void carveCorridor(int[][] map, Corridor corridor) {
		// corridor must not be null, as its entry and exit are read directly.
		carveCorridor(map, corridor.entry.x, corridor.entry.y, corridor.exit.x, corridor.exit.y);
	}

	/**
	 * carveCorridor method.
	 * 
	 * @param map
	 *            the map.
	 * @param sx
	 *            the x source.
	 * @param sy
	 *            the y source.
	 * @param dx
	 *            the x destination.
	 * @param dy
	 *            the y destination.
	 */
	public static void carveCorridor(int[][] map, int sx, int sy, int dx, int dy) {
		// Carves an L- or Z-shaped path. Each end gets half of the long gap along its own row or
		// column, and a cross run joins the two halves. The ends must not lie on the outer rows or
		// columns, since the door checks read the tiles on both sides of each carved tile.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int xdiff = Math.abs(sx - dx);
			int ydiff = Math.abs(sy - dy);
			// Horizontal case, taken only when the x gap is both the larger one and more than 3.
			// Example: sx=2 and dx=12 give xdiff 10. Row sy is carved from x 2 to 7, row dy from x
			// 12 back to 7, and column 7 joins the two rows.
			if (xdiff > ydiff && xdiff > 3) {
				boolean usedDoor0 = false;
				boolean usedDoor1 = false;
				if (sx < dx) {
					for (int x = sx; x <= sx + (xdiff / 2); x++) {
						map[x][sy] = FLOOR;
						// Only the first tile of this half with WALL directly above and below
						// becomes a door, so each end gets at most one door.
						if (!usedDoor0) {
							if (map[x][sy - 1] == WALL && map[x][sy + 1] == WALL) {
								map[x][sy] = DOOR;
								usedDoor0 = true;
							}
						}
					}
					for (int x = dx; x >= dx - (xdiff / 2); x--) {
						map[x][dy] = FLOOR;
						if (!usedDoor1) {
							if (map[x][dy - 1] == WALL && map[x][dy + 1] == WALL) {
								map[x][dy] = DOOR;
								usedDoor1 = true;
							}
						}
					}
				} else if (sx > dx) {
					// With the source on the right, the halves swap rows so each still starts from
					// its own end. The join column dx+xdiff/2 is the same midpoint.
					for (int x = dx; x <= dx + (xdiff / 2); x++) {
						map[x][dy] = FLOOR;
						if (!usedDoor0) {
							if (map[x][dy - 1] == WALL && map[x][dy + 1] == WALL) {
								map[x][dy] = DOOR;
								usedDoor0 = true;
							}
						}
					}
					for (int x = sx; x >= sx - (xdiff / 2); x--) {
						map[x][sy] = FLOOR;
						if (!usedDoor1) {
							if (map[x][sy - 1] == WALL && map[x][sy + 1] == WALL) {
								map[x][sy] = DOOR;
								usedDoor1 = true;
							}
						}
					}
				}

				// When sy equals dy both halves lie on one row, and no joining run is carved.
				if (sy < dy) {
					if (sx < dx) {
						for (int y = sy; y <= dy; y++) {
							map[sx + (xdiff / 2)][y] = FLOOR;
						}
					} else {
						for (int y = sy; y <= dy; y++) {
							map[dx + (xdiff / 2)][y] = FLOOR;
						}
					}
				} else if (sy > dy) {
					if (sx < dx) {
						for (int y = dy; y <= sy; y++) {
							map[sx + (xdiff / 2)][y] = FLOOR;
						}
					} else {
						for (int y = dy; y <= sy; y++) {
							map[dx + (xdiff / 2)][y] = FLOOR;
						}
					}
				}
			} else if (ydiff > xdiff && ydiff > 3) {
				boolean usedDoor0 = false;
				boolean usedDoor1 = false;
				if (sy < dy) {
					for (int y = sy; y <= sy + (ydiff / 2); y++) {
						map[sx][y] = FLOOR;
						if (!usedDoor0) {
							if (map[sx - 1][y] == WALL && map[sx + 1][y] == WALL) {
								map[sx][y] = DOOR;
								usedDoor0 = true;
							}
						}
					}
					for (int y = dy; y >= dy - (ydiff / 2); y--) {
						map[dx][y] = FLOOR;
						if (!usedDoor1) {
							if (map[dx - 1][y] == WALL && map[dx + 1][y] == WALL) {
								map[dx][y] = DOOR;
								usedDoor1 = true;
							}
						}
					}
				} else if (sy > dy) {
					for (int y = dy; y <= dy + (ydiff / 2); y++) {
						map[dx][y] = FLOOR;
						if (!usedDoor0) {
							if (map[dx - 1][y] == WALL && map[dx + 1][y] == WALL) {
								map[dx][y] = DOOR;
								usedDoor0 = true;
							}
						}
					}
					for (int y = sy; y >= sy - (ydiff / 2); y--) {
						map[sx][y] = FLOOR;
						if (!usedDoor1) {
							if (map[sx - 1][y] == WALL && map[sx + 1][y] == WALL) {
								map[sx][y] = DOOR;
								usedDoor1 = true;
							}
						}
					}
				}

				if (sx < dx) {
					if (sy < dy) {
						for (int x = sx; x <= dx; x++) {
							map[x][sy + (ydiff / 2)] = FLOOR;
						}
					} else {
						for (int x = sx; x <= dx; x++) {
							map[x][dy + (ydiff / 2)] = FLOOR;
						}
					}
				} else if (sx > dx) {
					if (sy < dy) {
						for (int x = dx; x <= sx; x++) {
							map[x][sy + (ydiff / 2)] = FLOOR;
						}
					} else {
						for (int x = dx; x <= sx; x++) {
							map[x][dy + (ydiff / 2)] = FLOOR;
						}
					}
				}
			} else {
				// Reached when neither gap leads by more than 3, equal gaps included. This shape
				// gets no doors but may get a gate. A gate is wanted half the time, but only if no
				// gate exists yet and a player of level 5 or more is present.
				boolean createLever = Math.random() < 0.5;
				// only one gate per map
				Location lv = getNearestTile(map, 0, 0, GATE);
				// The search from 0,0 serves only to test whether any GATE is on the map.
				if (lv != null) {
					createLever = false;
				}
				if (Singletons.player == null || Singletons.player.getLevel() < 5) {
					createLever = false;
				}
				// When sx equals dx these loops carve nothing, and only the vertical run at that
				// column is cut.
				if (sx < dx) {
					for (int x = sx; x <= sx + (xdiff / 2); x++) {
						map[x][sy] = FLOOR;
					}
					for (int x = dx; x >= dx - (xdiff / 2); x--) {
						map[x][dy] = FLOOR;
					}
				} else if (sx > dx) {
					for (int x = dx; x <= dx + (xdiff / 2); x++) {
						map[x][dy] = FLOOR;
					}
					for (int x = sx; x >= sx - (xdiff / 2); x--) {
						map[x][sy] = FLOOR;
					}
				}
				// px and py stay -1 when sy equals dy, so no vertical run exists and the gate
				// check below fails.
				int px = -1;
				int py = -1;
				if (sy < dy) {
					if (sx < dx) {
						px = sx + (xdiff / 2);
						for (int y = sy; y <= dy; y++) {
							map[px][y] = FLOOR;
						}
					} else {
						px = dx + (xdiff / 2);
						for (int y = sy; y <= dy; y++) {
							map[px][y] = FLOOR;
						}
					}
					// The gate spot is the middle of the vertical run. Example: sy=3 and dy=10
					// give py=6.
					py = sy + ((dy - sy) / 2);
				} else if (sy > dy) {
					if (sx < dx) {
						px = sx + (xdiff / 2);
						for (int y = dy; y <= sy; y++) {
							map[px][y] = FLOOR;
						}
					} else {
						px = dx + (xdiff / 2);
						for (int y = dy; y <= sy; y++) {
							map[dx + (xdiff / 2)][y] = FLOOR;
						}
					}
					py = dy + ((sy - dy) / 2);
				}
				// A gate needs walls to its left and right, so it can only close a vertical run
				// cut through wall.
				if (createLever && (px > 0 && px < width - 2)) {
					if (py >= 0 && py < height - 1) {
						if (map[px - 1][py] == WALL && map[px + 1][py] == WALL) {
							map[px][py] = GATE;
							// The lever goes on a random non-blocking tile. If none exists, the
							// gate is left without a lever.
							Location location = getRandomNonBlockingLocation(map);
							if (location != null) {
								map[location.x][location.y] = LEVER;
							}
							createLever = false;
						}
					}
				}
			}
		}
	}

	/**
	 * clearFloors method.
	 * 
	 * @param map
	 *            the map.
	 * @return the floor counter, or -1 if the method fails.
	 */
	public static int clearFloors(int[][] map) {
		// Resets every non-negative tile, distance values included, to FLOOR. The count returned
		// is the floors counter the add methods take.
		if (map != null) {
			int counter = 0;
			int width = map.length;
			int height = map[0].length;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (map[x][y] >= 0 && map[x][y] != DOOR) {
						map[x][y] = FLOOR;
						counter++;
					}
				}
			}
			return counter;
		} else {
			return -1;
		}
	}

	/**
	 * addEntrances method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @param upEntrances
	 *            the up entrances count.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addEntrances(int[][] map, int floors, int upEntrances) {
		// floors is the caller's free floor count and comes back one lower per exit placed. Exits
		// go on fully open tiles (see isFloorTile), in the first or last quarter of their
		// row-major order.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (upEntrances >= 1) {
				int length = getNumberOfFloorTiles(map);
				if (length > 0) {
					int side = (int) (Math.random() * 2);
					// Example: with 100 open tiles, side 0 picks an index from 0 to 24 and side 1
					// from 75 to 99. Below 4 open tiles each side narrows to a single index.
					int place = (int) (Math.random() * (length / 4));
					if (side == 1) {
						place += (3 * length / 4);
					}
					if (setFloorTileTo(map, place, EXIT_UP)) {
						floors--;
						if (upEntrances == 2) {
							// Placing the first exit changes which tiles are fully open, so the
							// count is taken again.
							length = getNumberOfFloorTiles(map);
							if (length > 0) {
								// The down exit goes in the opposite quarter from the up exit.
								side = (side + 1) % 2;
								place = (int) (Math.random() * (length / 4));
								if (side == 1) {
									place += (3 * length / 4);
								}
								if (setFloorTileTo(map, place, EXIT_DN)) {
									floors--;
								}
							}
						}
					}
				} else {
					// With no fully open tile, the up exit goes on the place-th FLOOR tile. If
					// floors exceeds the real FLOOR count, no exit may be placed. Only an up exit
					// is placed on this path.
					int place = (int) (Math.random() * floors);
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							if (map[x][y] == FLOOR) {
								if (place == 0) {
									map[x][y] = EXIT_UP;
									return floors - 1;
								} else {
									place--;
								}
							}
						}
					}
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * addTraps method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @param trapFactor
	 *            the trap factor.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addTraps(int[][] map, int floors, int trapFactor) {
		// trapFactor must be non-zero. Example: floors 200 with factor 20 gives 10 traps. Each
		// trap goes on the place-th FLOOR tile in row-major order. If place lies past the last
		// FLOOR tile, that round places nothing.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int traps = floors / trapFactor;
			for (int i = 0; i < traps; i++) {
				int counter = 0;
				int place = (int) (Math.random() * floors);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (map[x][y] == FLOOR) {
							if (counter++ == place) {
								map[x][y] = TRAP;
								// floors shrinks with each trap, so later picks stay within the
								// remaining FLOOR tiles as long as the count passed in was exact.
								floors--;
							}
						}
					}
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * addTorches method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addTorches(int[][] map, int floors) {
		// Each direction gets walls/3 torches, so 10 straight walls give 3. A torch tile is no
		// longer WALL, so neither it nor its row neighbours count any more, and each pick is drawn
		// from a fresh count.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			for (int dir = 0; dir < DIRECTIONS; dir++) {
				int walls = getNumberOfStraightWalls(map, dir);
				for (int i = 0; i < walls / 3; i++) {
					Location location = getRandomStraightWall(map, dir);
					if (location != null) {
						map[location.x][location.y] = TORCH;
						floors--;
					}
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * addGraves method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @param graveFactor
	 *            the grave factor.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addGraves(int[][] map, int floors, int graveFactor) {
		// graveFactor must be non-zero. Each grave changes which nearby tiles count as
		// non-blocking, and every pick counts again.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int graves = floors / graveFactor;
			for (int i = 0; i < graves; i++) {
				Location location = getRandomNonBlockingLocation(map);
				if (location != null) {
					map[location.x][location.y] = GRAVE;
					floors--;
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * addShrooms method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addShrooms(int[][] map, int floors) {
		// One shroom per four corner tiles counted at the start. A placed shroom is no longer
		// FLOOR, so later picks skip it.
		if (map != null) {
			int corners = getNumberOfCornerTiles(map);
			for (int i = 0; i < corners / 4; i++) {
				Location location = getRandomCornerLocation(map);
				if (location != null) {
					map[location.x][location.y] = SHROOM;
					floors--;
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * addBoulders method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @param boulderFactor
	 *            the boulder factor.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addBoulders(int[][] map, int floors, int boulderFactor) {
		// boulderFactor must be non-zero. Picks are recounted after each boulder, as with graves.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int boulders = floors / boulderFactor;
			for (int i = 0; i < boulders; i++) {
				Location location = getRandomNonBlockingLocation(map);
				if (location != null) {
					map[location.x][location.y] = BOULDER;
					floors--;
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * addTrainers method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @param trainerFactor
	 *            the trainer factor.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addTrainers(int[][] map, int floors, int trainerFactor) {
		// trainerFactor must be non-zero. Picks are recounted after each trainer, as with graves.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int trainers = floors / trainerFactor;
			for (int i = 0; i < trainers; i++) {
				Location location = getRandomNonBlockingLocation(map);
				if (location != null) {
					map[location.x][location.y] = TRAINER;
					floors--;
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * addStorages method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @param storageFactor
	 *            the storage factor.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addStorages(int[][] map, int floors, int storageFactor) {
		// storageFactor must be non-zero. Picks are recounted after each storage, as with graves.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int storages = floors / storageFactor;
			for (int i = 0; i < storages; i++) {
				Location location = getRandomNonBlockingLocation(map);
				if (location != null) {
					map[location.x][location.y] = STORAGE;
					floors--;
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * addTriggers method.
	 * 
	 * @param map
	 *            the map.
	 * @param floors
	 *            the floors counter.
	 * @param triggerFactor
	 *            the trigger factor.
	 * @return the floors counter, or -1 if the method fails.
	 */
	public static int addTriggers(int[][] map, int floors, int triggerFactor) {
		// triggerFactor must be non-zero. lever counts GATE tiles, and closers are chosen only
		// when one exists.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int triggers = floors / triggerFactor;
			int lever = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (map[x][y] == GATE) {
						lever++;
					}
				}
			}
			for (int i = 0; i < triggers; i++) {
				int counter = 0;
				int place = (int) (Math.random() * floors);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (map[x][y] == FLOOR) {
							if (counter++ == place) {
								// Roughly 10% crushers, 10% closers and 80% alarms, or 90% alarms
								// when no gate exists.
								double random = Math.random();
								if (random < 0.1) {
									map[x][y] = CRUSHER;
								} else if (lever > 0 && random < 0.2) {
									map[x][y] = CLOSER;
								} else {
									map[x][y] = ALARMER;
								}
								floors--;
							}
						}
					}
				}
			}
			return floors;
		} else {
			return -1;
		}
	}

	/**
	 * isFloorTile method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @return true or false.
	 */
	public static boolean isFloorTile(int[][] map, int x, int y) {
		// True only for interior tiles whose whole 3x3 block is FLOOR. Tiles on the outer rows and
		// columns never count.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (x > 0 && x < width - 1 && y > 0 && y < height - 1) {
				for (int y2 = y - 1; y2 <= y + 1; y2++) {
					for (int x2 = x - 1; x2 <= x + 1; x2++) {
						if (map[x2][y2] != FLOOR) {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * getNumberOfFloorTiles method.
	 * 
	 * @param map
	 *            the map.
	 * @return the number of floor tiles, or 0 if the method fails.
	 */
	public static int getNumberOfFloorTiles(int[][] map) {
		if (map != null) {
			int counter = 0;
			int width = map.length;
			int height = map[0].length;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (isFloorTile(map, x, y)) {
						counter++;
					}
				}
			}
			return counter;
		} else {
			return 0;
		}
	}

	/**
	 * setFloorTileTo method.
	 * 
	 * @param map
	 *            the map.
	 * @param tile
	 *            the floor tile.
	 * @param value
	 *            the value to set to the floor tile.
	 * @return true or false.
	 */
	public static boolean setFloorTileTo(int[][] map, int tile, int value) {
		// tile is a zero-based index over fully open tiles in row-major order. Returns false when
		// there are fewer than tile+1 of them.
		if (map != null) {
			int counter = 0;
			int width = map.length;
			int height = map[0].length;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (isFloorTile(map, x, y)) {
						if (tile == counter) {
							map[x][y] = value;
							return true;
						}
						counter++;
					}
				}
			}
		}
		return false;
	}

	/**
	 * isCornerTile method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @return true or false.
	 */
	public static boolean isCornerTile(int[][] map, int x, int y) {
		// A FLOOR tile with a WALL on at least one horizontal side and at least one vertical side.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (x > 0 && x < width - 1 && y > 0 && y < height - 1) {
				if (map[x][y] == FLOOR) {
					if ((map[x - 1][y] == WALL && (map[x][y - 1] == WALL || map[x][y + 1] == WALL)) || (map[x + 1][y] == WALL && (map[x][y - 1] == WALL || map[x][y + 1] == WALL))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * getNumberOfCornerTiles method.
	 * 
	 * @param map
	 *            the map.
	 * @return the number of corner tiles.
	 */
	public static int getNumberOfCornerTiles(int[][] map) {
		if (map != null) {
			int corners = 0;
			int width = map.length;
			int height = map[0].length;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (isCornerTile(map, x, y)) {
						corners++;
					}
				}
			}
			return corners;
		} else {
			return 0;
		}
	}

	/**
	 * getRandomCornerLocation method.
	 * 
	 * @param map
	 *            the map.
	 * @return a location in a corner.
	 */
	public static Location getRandomCornerLocation(int[][] map) {
		// Counts the matches, then walks to the place-th one, so every corner is equally likely.
		// With no corners place is 0, nothing matches and null is returned. The other getRandom
		// methods follow the same pattern.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int corners = getNumberOfCornerTiles(map);
			int place = (int) (Math.random() * corners);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (isCornerTile(map, x, y)) {
						if (place == 0) {
							return new Location(x, y);
						}
						place--;
					}
				}
			}
		}
		return null;
	}

	/**
	 * isNonBlocking method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @return true or false.
	 */
	public static boolean isNonBlocking(int[][] map, int x, int y) {
		// An object here leaves floor open on at least one vertical and one horizontal side, and
		// no door is orthogonally adjacent, so it cannot seal a doorway.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (x > 0 && x < width - 1 && y > 0 && y < height - 1) {
				return map[x][y] == FLOOR && (map[x][y - 1] == FLOOR || map[x][y + 1] == FLOOR) && (map[x - 1][y] == FLOOR || map[x + 1][y] == FLOOR) && map[x][y - 1] != DOOR && map[x][y + 1] != DOOR && map[x - 1][y] != DOOR && map[x + 1][y] != DOOR;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * getNumberOfNonBlockingTiles method.
	 * 
	 * @param map
	 *            the map.
	 * @return the number of non-blocking tiles.
	 */
	public static int getNumberOfNonBlockingTiles(int[][] map) {
		if (map != null) {
			int counter = 0;
			int width = map.length;
			int height = map[0].length;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (isNonBlocking(map, x, y)) {
						counter++;
					}
				}
			}
			return counter;
		} else {
			return 0;
		}
	}

	/**
	 * getRandomNonBlockingLocation method.
	 * 
	 * @param map
	 *            the map.
	 * @return a location which does not block movement.
	 */
	public static Location getRandomNonBlockingLocation(int[][] map) {
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int tiles = getNumberOfNonBlockingTiles(map);
			int place = (int) (Math.random() * tiles);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (isNonBlocking(map, x, y)) {
						if (place == 0) {
							return new Location(x, y);
						}
						place--;
					}
				}
			}
		}
		return null;
	}

	/**
	 * isThickWall method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @param dir
	 *            the direction.
	 * @return true or false.
	 */
	public static boolean isThickWall(int[][] map, int x, int y, int dir) {
		// A wall two tiles deep beside floor. NORTH has floor at y+1 and walls at y and y-1. EAST
		// has floor at x-1 and walls at x and x+1.
		if (map != null) {
			if (dir >= 0 && dir < DIRECTIONS) {
				int width = map.length;
				int height = map[0].length;
				if (x >= 0 && x < width) {
					if (y >= 0 && y < height) {
						switch (dir) {
						case NORTH:
							if (y - 1 >= 0 && y + 1 < height) {
								if (map[x][y - 1] == WALL && map[x][y] == WALL && map[x][y + 1] == FLOOR) {
									return true;
								}
							}
							break;
						case SOUTH:
							if (y - 1 >= 0 && y + 1 < height) {
								if (map[x][y - 1] == FLOOR && map[x][y] == WALL && map[x][y + 1] == WALL) {
									return true;
								}
							}
							break;
						case EAST:
							if (x - 1 >= 0 && x + 1 < width) {
								if (map[x - 1][y] == FLOOR && map[x][y] == WALL && map[x + 1][y] == WALL) {
									return true;
								}
							}
							break;
						case WEST:
							if (x - 1 >= 0 && x + 1 < width) {
								if (map[x - 1][y] == WALL && map[x][y] == WALL && map[x + 1][y] == FLOOR) {
									return true;
								}
							}
							break;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * getNumberOfThickWalls method.
	 * 
	 * @param map
	 *            the map.
	 * @param dir
	 *            the direction.
	 * @return the number of thick walls.
	 */
	public static int getNumberOfThickWalls(int[][] map, int dir) {
		if (map != null) {
			if (dir >= 0 && dir < DIRECTIONS) {
				int counter = 0;
				int width = map.length;
				int height = map[0].length;
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (isThickWall(map, x, y, dir)) {
							counter++;
						}
					}
				}
				return counter;
			}
		}
		return 0;
	}

	/**
	 * getNumberOfThickWalls method.
	 * 
	 * @param map
	 *            the map.
	 * @param dir
	 *            the direction.
	 * @param cx
	 *            the centre X position.
	 * @param cy
	 *            the centre Y position.
	 * @param radius
	 *            the radius.
	 * @return the number of thick walls.
	 */
	public static int getNumberOfThickWalls(int[][] map, int dir, int cx, int cy, int radius) {
		// Scans the square of side 2*radius+1 around (cx, cy), for example 25 tiles for radius 2.
		// isThickWall rejects coordinates off the map, so the window may run past the edges.
		if (map != null) {
			if (dir >= 0 && dir < DIRECTIONS) {
				int counter = 0;
				int width = map.length;
				int height = map[0].length;
				for (int y = cy - radius; y <= cy + radius; y++) {
					for (int x = cx - radius; x <= cx + radius; x++) {
						if (isThickWall(map, x, y, dir)) {
							counter++;
						}
					}
				}
				return counter;
			}
		}
		return 0;
	}

	/**
	 * getRandomThickWall method.
	 * 
	 * @param map
	 *            the map.
	 * @return a random thick wall.
	 */
	public static Location getRandomThickWall(int[][] map) {
		// One direction is drawn first. If it has no thick walls the result is null, even when
		// other directions have some.
		return getRandomThickWall(map, (int) (Math.random() * DIRECTIONS));
	}

	/**
	 * getRandomThickWall method.
	 * 
	 * @param map
	 *            the map.
	 * @param dir
	 *            the direction.
	 * @return a random thick wall.
	 */
	public static Location getRandomThickWall(int[][] map, int dir) {
		if (map != null) {
			if (dir >= 0 && dir < DIRECTIONS) {
				int width = map.length;
				int height = map[0].length;
				int tiles = getNumberOfThickWalls(map, dir);
				int place = (int) (Math.random() * tiles);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (isThickWall(map, x, y, dir)) {
							if (place == 0) {
								return new Location(x, y);
							}
							place--;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * getRandomThickWall method.
	 * 
	 * @param map
	 *            the map.
	 * @param dir
	 *            the direction.
	 * @param cx
	 *            the centre X position.
	 * @param cy
	 *            the centre Y position.
	 * @param radius
	 *            the radius.
	 * @return a random thick wall.
	 */
	public static Location getRandomThickWall(int[][] map, int dir, int cx, int cy, int radius) {
		if (map != null) {
			if (dir >= 0 && dir < DIRECTIONS) {
				int width = map.length;
				int height = map[0].length;
				int tiles = getNumberOfThickWalls(map, dir, cx, cy, radius);
				int place = (int) (Math.random() * tiles);
				for (int y = cy - radius; y <= cy + radius; y++) {
					for (int x = cx - radius; x <= cx + radius; x++) {
						if (isThickWall(map, x, y, dir)) {
							if (place == 0) {
								return new Location(x, y);
							}
							place--;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * isStraightWall method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @param dir
	 *            the direction.
	 * @return true or false.
	 */
	public static boolean isStraightWall(int[][] map, int x, int y, int dir) {
		// A run of three WALL tiles facing three FLOOR tiles, with a non-wall tile two steps out
		// from the centre. For NORTH the floor lies at y-1, the opposite side from NORTH in
		// isThickWall.
		if (map != null) {
			if (dir >= 0 && dir < DIRECTIONS) {
				int width = map.length;
				int height = map[0].length;
				if (x >= 0 && x < width) {
					if (y >= 0 && y < height) {
						switch (dir) {
						case NORTH:
							if (y - 2 >= 0 && (x - 1 >= 0 && x + 1 < width)) {
								if (map[x][y - 2] != WALL && ((map[x - 1][y - 1] == FLOOR && map[x][y - 1] == FLOOR && map[x + 1][y - 1] == FLOOR) && (map[x - 1][y] == WALL && map[x][y] == WALL && map[x + 1][y] == WALL))) {
									return true;
								}
							}
							break;
						case SOUTH:
							if (y + 2 < height && (x - 1 >= 0 && x + 1 < width)) {
								if (map[x][y + 2] != WALL && ((map[x - 1][y + 1] == FLOOR && map[x][y + 1] == FLOOR && map[x + 1][y + 1] == FLOOR) && (map[x - 1][y] == WALL && map[x][y] == WALL && map[x + 1][y] == WALL))) {
									return true;
								}
							}
							break;
						case EAST:
							if (x + 2 < width && (y - 1 >= 0 && y + 1 < height)) {
								if (map[x + 2][y] != WALL && ((map[x + 1][y - 1] == FLOOR && map[x + 1][y] == FLOOR && map[x + 1][y + 1] == FLOOR) && (map[x][y - 1] == WALL && map[x][y] == WALL && map[x][y + 1] == WALL))) {
									return true;
								}
							}
							break;
						case WEST:
							if (x - 2 >= 0 && (y - 1 >= 0 && y + 1 < height)) {
								if (map[x - 2][y] != WALL && ((map[x - 1][y - 1] == FLOOR && map[x - 1][y] == FLOOR && map[x - 1][y + 1] == FLOOR) && (map[x][y - 1] == WALL && map[x][y] == WALL && map[x][y + 1] == WALL))) {
									return true;
								}
							}
							break;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * getNumberOfStraightWalls method.
	 * 
	 * @param map
	 *            the map.
	 * @param dir
	 *            the direction.
	 * @return the number of straight walls.
	 */
	public static int getNumberOfStraightWalls(int[][] map, int dir) {
		if (map != null) {
			if (dir >= 0 && dir < DIRECTIONS) {
				int counter = 0;
				int width = map.length;
				int height = map[0].length;
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (isStraightWall(map, x, y, dir)) {
							counter++;
						}
					}
				}
				return counter;
			}
		}
		return 0;
	}

	/**
	 * getRandomStraightWall method.
	 * 
	 * @param map
	 *            the map.
	 * @return a random straight wall.
	 */
	public static Location getRandomStraightWall(int[][] map) {
		// One direction is drawn first. If it has no straight walls the result is null, even when
		// other directions have some.
		return getRandomStraightWall(map, (int) (Math.random() * DIRECTIONS));
	}

	/**
	 * getRandomStraightWall method.
	 * 
	 * @param map
	 *            the map.
	 * @param dir
	 *            the direction.
	 * @return a random straight wall.
	 */
	public static Location getRandomStraightWall(int[][] map, int dir) {
		if (map != null) {
			if (dir >= 0 && dir < DIRECTIONS) {
				int width = map.length;
				int height = map[0].length;
				int tiles = getNumberOfStraightWalls(map, dir);
				int place = (int) (Math.random() * tiles);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (isStraightWall(map, x, y, dir)) {
							if (place == 0) {
								return new Location(x, y);
							}
							place--;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * isDeadEnd method.
	 * 
	 * @param map
	 *            the map.
	 * @param x
	 *            the x position.
	 * @param y
	 *            the y position.
	 * @return true or false.
	 */
	public static boolean isDeadEnd(int[][] map, int x, int y) {
		// A FLOOR tile with exactly three of its four orthogonal neighbours WALL. Doors and other
		// tiles do not count as walls.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (x > 0 && x < width - 1 && y > 0 && y < height - 1) {
				if (map[x][y] == FLOOR) {
					int counter = 0;
					if (map[x][y - 1] == WALL) {
						counter++;
					}
					if (map[x][y + 1] == WALL) {
						counter++;
					}
					if (map[x + 1][y] == WALL) {
						counter++;
					}
					if (map[x - 1][y] == WALL) {
						counter++;
					}
					return counter == 3;
				}
			}
		}
		return false;
	}

	/**
	 * getNumberOfDeadEnds method.
	 * 
	 * @param map
	 *            the map.
	 * @return the number of dead ends.
	 */
	public static int getNumberOfDeadEnds(int[][] map) {
		if (map != null) {
			int counter = 0;
			int width = map.length;
			int height = map[0].length;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (isDeadEnd(map, x, y)) {
						counter++;
					}
				}
			}
			return counter;
		} else {
			return 0;
		}
	}

	/**
	 * getRandomDeadEnd method.
	 * 
	 * @param map
	 *            the map.
	 * @return a random dead end location.
	 */
	public static Location getRandomDeadEnd(int[][] map) {
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			int ends = getNumberOfDeadEnds(map);
			int place = (int) (Math.random() * ends);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (isDeadEnd(map, x, y)) {
						if (place == 0) {
							return new Location(x, y);
						}
						place--;
					}
				}
			}
		}
		return null;
	}

	/**
	 * getNearestTile method.
	 * 
	 * @param map
	 *            the map.
	 * @param x1
	 *            the x position.
	 * @param y1
	 *            the y position.
	 * @param value
	 *            the tile value.
	 * @return the location of the nearest tile.
	 */
	public static Location getNearestTile(int[][] map, int x1, int y1, int value) {
		// Distance is the larger of the x and y gaps, so from (0,0) tiles at (3,1) and (3,3) are
		// both 3 away. Ties keep the first tile in row-major order. Returns null when the value is
		// absent.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			Location location = null;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (map[x][y] == value) {
						if (location != null) {
							int xdiff1 = Math.abs(x - x1);
							int ydiff1 = Math.abs(y - y1);
							int xdiff2 = Math.abs(location.x - x1);
							int ydiff2 = Math.abs(location.y - y1);
							int diff1 = xdiff1;
							if (xdiff1 < ydiff1) {
								diff1 = ydiff1;
							}
							int diff2 = xdiff2;
							if (xdiff2 < ydiff2) {
								diff2 = ydiff2;
							}
							if (diff1 < diff2) {
								location.x = x;
								location.y = y;
							}
						} else {
							location = new Location(x, y);
						}
					}
				}
			}
			return location;
		} else {
			return null;
		}
	}

	/**
	 * flip method.
	 * 
	 * @param map
	 *            the map to flip.
	 */
	public static void flip(int[][] map) {
		// Reverses the y order, so on 3 rows row 0 takes the old row 2. Maps that are not square
		// are left unchanged. The result goes through tempMap because copying in place would read
		// tiles already written.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (width == height) {
				int[][] tempMap = new int[width][height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						tempMap[x][y] = map[x][height - 1 - y];
					}
				}
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						map[x][y] = tempMap[x][y];
					}
				}
			}
		}
	}

	/**
	 * mirror method.
	 * 
	 * @param map
	 *            the map to mirror.
	 */
	public static void mirror(int[][] map) {
		// Reverses the x order. Maps that are not square are left unchanged.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (width == height) {
				int[][] tempMap = new int[width][height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						tempMap[x][y] = map[width - 1 - x][y];
					}
				}
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						map[x][y] = tempMap[x][y];
					}
				}
			}
		}
	}

	/**
	 * rotateRight method.
	 * 
	 * @param map
	 *            the map to rotate right.
	 */
	public static void rotateRight(int[][] map) {
		// Turns the map a quarter clockwise as toString prints it: old (0,0) ends at (width-1,0).
		// Square maps only.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (width == height) {
				int[][] tempMap = new int[width][height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						tempMap[x][y] = map[y][height - 1 - x];
					}
				}
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						map[x][y] = tempMap[x][y];
					}
				}
			}
		}
	}

	/**
	 * rotateLeft method.
	 * 
	 * @param map
	 *            the map to rotate left.
	 */
	public static void rotateLeft(int[][] map) {
		// Turns the map a quarter counter-clockwise: old (width-1,0) ends at (0,0). Square maps
		// only.
		if (map != null) {
			int width = map.length;
			int height = map[0].length;
			if (width == height) {
				int[][] tempMap = new int[width][height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						tempMap[x][y] = map[width - 1 - y][x];
					}
				}
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						map[x][y] = tempMap[x][y];
					}
				}
			}
		}
	}
}
