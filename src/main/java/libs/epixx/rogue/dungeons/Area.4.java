package libs.epixx.rogue.dungeons;

import java.util.Vector;

import libs.epixx.rogue.creatures.Boss;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Tool;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Target;
import libs.epixx.util.ArrayUtils;
import libs.epixx.xml.Extensible;

public class Area implements Extensible
{
    private int        width;
    private Area       next, prev; // Pointers to next/previous Area.
    private Room[]     rooms;
    private Vector     tiles;
    private Vector     items;
    private Vector     creatures;
    private int        totalWidth, totalHeight;
    private Boss       boss; // This pointer is a link to a creature object listed in the creatures Vector.

	public void setKnown(int x0, int y0, boolean isKnown)
	{
	    rooms[(y0/31)*width+(x0/31)].setKnown(x0%31, y0%31, isKnown);
	    for (int y=y0-1; y<=y0+1; y++) for (int x=x0-1; x<=x0+1; x++) createFogOfWarTile(x, y);
	}

	public void setKnown(int x0, int y0, int radius)
	{
	    for (int y=y0-radius; y<=y0+radius; y++) for (int x=x0-radius; x<=x0+radius; x++) if (x>=0 && x<totalWidth && y>=0 && y<totalHeight) setKnown(x, y, true);
	}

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

	public Tile getTile(int nIndex)
	{
	    return (nIndex>=0 && nIndex<tiles.size()) ? (Tile)tiles.elementAt(nIndex) : null;
	}

	public Tile getTile(int x0, int y0)
	{
	    Tile tile;
		for (int index=tiles.size()-1; index>=0; index--)
		{
		    if ((tile=(Tile)tiles.elementAt(index)).getX()==x0 && tile.getY()==y0) return tile;
		}
		return null;
	}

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

	public Tile removeTile(int x0, int y0)
	{
	    Tile tile=getTile(x0, y0);
	    if (removeTile(tile)) return tile;
	    return null;
	}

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
			        case 1: x0--; break;
			        case 2: x0-=2; break;
			        case 3: y0--; break;
			        case 4: x0-=2; y0--; break;
			        case 5: y0-=2; break;
			        case 6: x0--; y0-=2; break;
			        case 7: x0-=2; y0-=2; break;
				}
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

	public int getBloodCount()
	{
	    int count=0;
	    for (int i=0; i<tiles.size() && tiles.elementAt(i) instanceof Blood; i++) count++;
	    return count;
	}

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
				        if (sImageName.compareTo(itemOld.getLargeImagePath())==0)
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


	public Creature getDeadCreature(int x0, int y0)
	{
	    Creature creature;
	    for (int nIndex=creatures.size()-1; nIndex>=0; nIndex--)
	        if ((creature=(Creature)creatures.elementAt(nIndex)).getX()==x0 && creature.getY()==y0 && creature.isDead()) return creature;
		return null;
	}

	public void addCreature(Creature creature, int x0, int y0)
	{
		if (creature!=null)
		{
		    creature.setArea(this);
			creature.setLocation(x0, y0);
		    creatures.add(creature);
		}
	}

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

	public boolean transferFriendsFrom(Area areaOld, Creature creatureOld)
	{
	    if (areaOld==null || creatureOld==null) return false;
	    if (creatureOld.getFriendCount()==0) return true; // Success!
	    Vector vFriends=areaOld.removeFriends(creatureOld);
	    creatureOld.removeAllFriends();
	    if (vFriends!=null && addFriends(creatureOld, vFriends)==vFriends.size()) return true;
	    return false;
	}

	static final String[] NUMBERS={"zero", "one", "two", "three", "four", "five"};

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

}
