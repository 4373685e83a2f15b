package libs.epixx.rogue.dungeons;

import java.util.Vector;

import libs.epixx.rogue.creatures.Boss;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.util.Debugger;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Area implements Extensible {
    private String name;
    private String desc;
    private int width;
    private int height;

    private Room[] rooms; // row-major (x + y * width)

    private Vector tiles;
    private Vector items;
    private Vector creatures;

    private int totalWidth;
    private int totalHeight;

    private int[] walls;
    private int[] overlay;
    private int[] shadows;
    private int[] fogOfWar;
    
    private String tileset;
    private String overset;
    private String floorset;
    
    // set from the loaded creatures
    private Boss boss;

	private static void randomizeArea(Area area, int[][] map, boolean exit, boolean creatures, boolean triggers) {
		if(area != null && map != null) {
			int width = map.length;
			int height = map[0].length;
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
						Location target = MapUtils.getNearestTile(map, x, y, -7);
						if(target != null) {
							Lever lever = new Lever();
							lever.setTriggerTarget(target);
							area.addTile(lever, x, y);
						}
						break;
					case -9: // torch on the wall facing a floor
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
			
			area.createWalls();
			area.createOverlay();
			
			if(creatures && !triggers) {
				Item item;
				Creature creature;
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

	public Room getRoom(int x, int y) {
		return rooms[x + y * width];
	}

	public int getTotalWidth() {
		return totalWidth;
	}
	
	public int getTotalHeight() {
		return totalHeight;
	}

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
		return isPassable(x, y, false)
			&& (isPassable(x, y - 1, false) || isPassable(x, y + 1, false))
			&& (isPassable(x - 1, y, false) || isPassable(x + 1, y, false));
	}
	
	// a straight three-tile wall with floor on the given side
	public boolean isStraightWall(int x, int y, int side) {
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

	public void setRoom(Room room, int x, int y) {
		rooms[x + y * width] = room;
	}
	
	public void setFloor(int x, int y, boolean knownFloor) {
		Room room = rooms[((x / 31) + (y / 31) * width)];
		room.setFloor(x % 31, y % 31, knownFloor);
	}	
}
