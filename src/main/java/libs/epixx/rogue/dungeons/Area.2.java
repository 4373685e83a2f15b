package libs.epixx.rogue.dungeons;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Area implements Extensible {
	private int width, height, totalWidth, totalHeight;
	private Room rooms[];
	private Location spawn;
	private Vector tiles;
	private String tileset, overset, floorset;

	public static Area createAreaFromData(final XMLTree tree, final boolean boss, final boolean explored) {
		final XMLTree data = tree;
		if ((data != null) && (data.getRoot() != null)) {
			int width = 0;
			int height = 0;
			int spawncount = 0;
			int bosscount = 0;

			final XMLNode root = data.getRoot();
			if (root.getAttribute("width") != null) width = root.getIntAttribute("width");
			if (root.getAttribute("height") != null) height = root.getIntAttribute("height");
			final boolean random = root.getBooleanAttribute("random");
			final boolean closed = root.getBooleanAttribute("closed");

			if ((width > 0) && (height > 0)) {
				final int[][] area = new int[width][height];
				MapUtils.replaceValues(area, 0, -1);
				final int[] overlays = new int[height];

				final int rooms_width = width / 31;
				final int rooms_height = height / 31;
				final Area ra = new Area(rooms_width, rooms_height);
				ra.tileset = root.getAttribute("tileset");
				ra.overset = root.getAttribute("overset");
				ra.floorset = root.getAttribute("floorset");

				int y = 0;
				XMLNode floor = root.getChild();
				final int floors = root.countChildren();
				while ((y < floors) && (y < height)) {
					if (floor.getAttribute("data") != null) {
						String line = floor.getAttribute("data");
						if ((line != null) && (line.length() <= width)) {
							for (int x = 0; x < line.length(); x++) {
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
						if ((floor.getAttribute("overlay") != null) && (rooms_width == 1) && (rooms_height == 1)) {
							ra.rooms[0].setOverlay(y, floor.getIntAttribute("overlay"));
						}
					}
					y += 1;
					floor = floor.getNext();
				}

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

				randomizeArea(ra, area, boss, random, explored);

				if (closed) {
					for (int i = 0; i < ra.tiles.size(); i++) {
						final Tile t = (Tile)ra.tiles.elementAt(i);
						if (t instanceof Gate) {
							t.setClosed(true);
						}
					}
				}

				if ((floor != null) && (floor.getName().compareTo("props") == 0)) {
					for (int i = y; i < floors; i++) {
						if ((floor.getAttribute("x") != null) && (floor.getAttribute("y") != null)) {
							final int fx = floor.getIntAttribute("x");
							final int fy = floor.getIntAttribute("y");
							Tile tile = ra.getTile(fx, fy);
							if (tile != null) {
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
								if ((fx >= 0) && (fx < width) && (fy >= 0) && (fy < height) && (area[fx][fy] == -21)) {
									if (tile instanceof Extra) {
										String n = floor.getAttribute("name");
										if ((n != null) && (n.compareTo("Player") == 0)) tile.setSubType(0);
									}
								}
							}
							else {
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

				ra.checkAndSetBoss();

				return(ra);
			}
		}

		return(Area.createArea(1, boss));
	}

	public boolean saveCustomArea(final String filename) {
		return(saveCustomArea(filename, true));
	}

	public boolean saveCustomArea(final String filename, final boolean random) {
		if ((width == 1) && (height == 1)) {
			Location player;
			final XMLTree tree = new XMLTree("<area random=\"" + random + "\" width=\"31\" height=\"31\"/>\n");
			if (tileset != null) tree.getRoot().addAttribute("tileset", tileset);
			if (overset != null) tree.getRoot().addAttribute("overset", overset);
			if (floorset != null) tree.getRoot().addAttribute("floorset", floorset);

			player = null;
			for (int y = 0; y < totalHeight; y++) {
				final StringBuffer line = new StringBuffer();
				for (int x = 0; x < totalWidth; x++) {
					final Tile tile = getTile(x, y);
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
							int s = ((Trigger)tile).getSubType();
							if (s == 1) line.append('C');
							else if (s == 0) line.append('Q');
							else line.append('_');
						}
						else if (tile instanceof Extra) {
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
		randomizeArea(ra, area, boss, true, false);
	}

	private static void randomizeArea(final Area ra, final int area[][], final boolean boss, final boolean random) {
		randomizeArea(ra, area, boss, random, false);
	}
}
