/*
 * Models a furniture tile (barrel, cask, crate, chest, bookcase, cupboard or table) that blocks
 * movement, holds a D3 roll of generated items and may be locked and trapped depending on its
 * subtype. The constructors set the subtype first and then fill the item list, because the loot
 * tables in createItem branch on the subtype. Using it browses the contents or picks a discovered
 * lock; breaking or crushing it makes the tile passable. XML output lists each item and the trap
 * damage as children of the base tile node, and fromXMLNode reads them back the same way.
 */
package libs.epixx.rogue.dungeons;

import java.util.Vector;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Storage extends Tile
  implements Usable,Browsable,Breakable,Crushable
{  
  /**
   * Subtype codes must stay contiguous from 0 to STORAGE_TYPES-1: the default constructor picks
   * one at random in that range, and getImageIndex offsets image slots by subType*2.
   */
  public static final int BARREL=0;
  public static final int CASK=1;
  public static final int CRATE=2;
  public static final int CHEST=3;
  public static final int BOOKCASE=4;
  public static final int CUPBOARD=5;
  public static final int TABLE=6;

  public static final int STORAGE_TYPES=7;

  /**
   * Trap damage, set by setSubType only when a chest or cupboard is trapped; it is returned for
   * both use and break.
   */
  private Damage damage;
  private Vector items;

  public Storage()
  {
    // Math.random() is in [0,1), so multiplying by 7 and truncating gives a subtype from 0 to 6.
    this((int)(Math.random()*STORAGE_TYPES));
  }

  public Storage(int subType)
  {
    super("storage");
    items=new Vector();
    setImpassable(true);
    // Must run before the item loop so that createItem uses this container's loot table.
    setSubType(subType);
    int count=Dice.roll("D3");
    for(int i=0;i<count;i++)
    {
      Item item=createItem();
      if(item!=null) items.add(item);
    }
  }

  public Storage(Storage storage)
  {
    super(storage);
    // The same Damage reference is assigned, while the items below are rolled afresh instead of
    // being copied from the source.
    damage=storage.damage;
    items=new Vector();
    int count=Dice.roll("D3");
    for(int i=0;i<count;i++)
    {
      Item item=createItem();
      if(item!=null) items.add(item);
    }
  }

  public Storage(XMLNode node)
  {
    super("storage");
    // Items and damage come only from the XML here, and no random loot is rolled.
    fromXMLNode(node);
  }

  public Tile duplicate()
  {
    return new Storage(this);
  }
  
  /**
   * Each subtype owns two adjacent slots in each image block. For a crate (subtype 2): 180 when
   * holding three items, 260 when holding one or two, 261 when empty, and 181 when broken.
   */
  public int getImageIndex()
  {
    int subType=getSubType();
    
    if(isBroken()) return 176+subType*2+1;
    
    switch(subType)
    {
      case BARREL:  
      case CASK:
      case CRATE:
      case BOOKCASE:
      case TABLE:
        // Only a count of exactly three shows the full image, and three is the most the
        // constructors' D3 roll can add.
        if(items.size()==3) return 176+subType*2;
        else if(items.size()>0) return 256+subType*2;        
        else return 256+subType*2+1;

      case CHEST:
      case CUPBOARD:
        // A locked chest or cupboard always shows its closed image, whatever it holds.
        if(!isLocked())
        {
          if(items.size()>0) return 256+subType*2;
          else return 256+subType*2+1;
        }  
        else return 176+subType*2;
    }
    
    // Reached only for a subtype outside 0..6.
    return 0;
  }  

  public void playEntrySound(Creature creature)
  {
  }

  public XMLTree toXMLTree()
  {
    // Items are appended after the base tile's own content, with the damage node last; each child
    // is wrapped in a new XMLNode before it is attached.
    XMLTree tree=super.toXMLTree();
    XMLNode child;
    
    for(int i=0;i<items.size();i++)
    {
      child=((Item)(items.elementAt(i))).toXMLTree().getRoot();
      tree.getRoot().addChild(new XMLNode(child));
    }    
    
    if(damage!=null) 
    {
      child=damage.toXMLTree().getRoot();
      tree.getRoot().addChild(new XMLNode(child));
    }

    return tree;
  }

  public void fromXMLNode(XMLNode node)
  {
    super.fromXMLNode(node);
    XMLNode child;

    // Any existing items are dropped before reading, so loading replaces the contents instead of
    // merging with them.
    items=new Vector();    
    if(node!=null)
    {
      if(node.getChild()!=null)
      {
	child=node.getChild();
	int children=node.countChildren();
	// Walks the sibling chain countChildren times; a child that is neither an item subclass nor
	// "damage" is skipped.
	for(int i=0;i<children;i++)
	{  
	  if(Item.isSubClass(child.getName()))
	    items.add(Item.createSubClass(child));
      	else if(child.getName().compareTo("damage")==0)
          damage=new Damage(child);
	  child=child.getNext();
	}
      }
    }
  }

  public Damage getUseDamage()
  {
    return damage;
  }

  public Damage getBreakDamage()
  {
    return damage;
  }

  /**
   * Unlocked gives 2. A locked container whose lock is not yet discovered gives 16; once a failed
   * use marks it triggerable, a chest gives 12 and others give 10. Broken gives 16.
   */
  public int getUseDifficulty(Creature creature)
  {
    if(!isBroken())
    {
      if(isLocked())
      {
        if(isTriggerable())
        {
          if(getSubType()==CHEST) return 12;
          else return 10;
        }  
        else return 16;
      }
      else return 2;
    }  
    else return 16;
  }

  public int getBreakDifficulty()
  {
    if(!isBroken())
    {
      if(isLocked())
      {
        if(getSubType()==CHEST) return 12;
        else return 10;
      }
      else return 6;
    }  
    else return 16;
  }

  public Vector getItems()
  {
    return items;
  }

  /**
   * A container that is intact and locked reports no items, even though the list returned by
   * getItems still holds them.
   */
  public int getItemCount()
  {
    if(isBroken()||(!isLocked())) return items.size();
    else return 0;
  }
  
  public boolean removeItem(Item item)
  {
    if(items.contains(item))
    {
      items.remove(item);
      return true;
    }  
    else return false;
  }  

  /**
   * Lock, trap and damage are cleared first so that changing the subtype never leaves stale state.
   * A chest locks with probability 0.9 and, once locked, is trapped with probability 0.33 (about
   * 0.3 overall). A cupboard locks with probability 0.5 and is trapped with probability 0.05
   * overall.
   */
  public void setSubType(int subType)
  {
    super.setSubType(subType);
    setLockable(false);
    setLocked(false);
    setTrapable(false);
    setTrapped(false);
    damage=null;
    switch(subType)
    {
      case BARREL:
        setName("barrel");
        break;

      case CASK:
        setName("cask");
        break;

      case CRATE:
        setName("crate");
        break;

      case CHEST:
        if(Math.random()<0.9)
        {  
          setLockable(true);
          setLocked(true);
          if(Math.random()<0.33)
          {
            setTrapable(true);
            setTrapped(true);
            damage=new Damage("D6",8);
          }  
        }  
        setName("chest");
        break;

      case BOOKCASE:
        setName("bookcase");
        break;

      case CUPBOARD:
        if(Math.random()<0.5)
        {
          setLockable(true);
          setLocked(true);
          if(Math.random()<0.1)
          {
            setTrapable(true);
            setTrapped(true);
            damage=new Damage("D3",8);
          }  
        }  
        setName("cupboard");
        break;

      case TABLE:
        setName("table");
        break;
    }  
  }

  public void setBroken(boolean broken)
  {
    super.setBroken(broken);
    // Breaking makes the tile passable; restoring it blocks movement again.
    setImpassable(!broken);
  }

  /**
   * Ignored, because difficulty is always derived from the broken, locked and triggerable state.
   */
  public void setUseDifficulty(int difficulty)
  {
    
  }

  public void setBreakDifficulty(int difficulty)
  {
    
  }

  public String onEntry()
  {
    if((!Singletons.player.isBlinded())&&isBroken())
      return "You see a broken "+getName()+" here.";
    return null;
  }

  public String onLook()
  {
    if(isBroken()) return "You see a broken "+getName()+".";
    if(items.size()==0) return "You see an empty "+getName()+".";
		    else return "You see a "+getName()+".";
  }

  public String onUseSuccess()
  {
    // Without a discovered lock, or after the lock has already been picked, success means
    // browsing. The first success on a discovered lock marks it triggered and disarms the trap.
    if((!isTriggerable())||isTriggered())
      return "You browse through the contents of the "+getName()+".";

    SoundDefines.playPickLockSound(true);
    setTriggered(true);
    setTrapped(false);

    return "You successfully pick the lock.";
  }

  public String onUseFailure()
  {
    if(isBroken())
      return "You can't seem to figure out a way to use the broken "+getName()+".";
    else if(isLocked()&&(!isTriggerable()))
    {
      // The first failed attempt on a locked container only reveals the lock. This makes later
      // attempts count as lock picking and lowers the use difficulty from 16.
      setTriggerable(true);
      SoundDefines.playTryOpenSound();
      return "You try to open the "+getName()+" but it seems to be locked.";
    }  

    SoundDefines.playPickLockSound(false);
    return "You fail to pick the lock on the "+getName()+".";
  }

  public String onUseCriticalFailure()
  {
    SoundDefines.playPickLockSound(false);
    // The trap message depends only on the trapped flag; no damage is applied here.
    if(!isTrapped())
      return "You fail to pick the lock on the "+getName()+" and its tumblers reset.";
    return "You fail to pick the lock on the "+getName()+" and its trap is sprung.";
  }

  public String onUseCauseOfDeath()
  {
    return Singletons.getPronounString(0,true)+" died of poison damage resulting from "+
	   "trying to pick a trapped "+getName()+".";
  }

  public String onBreakSuccess()
  {
    int subType=getSubType();
    
    // A table or bookcase tumbles and plays the other break sound; every other subtype cracks
    // open.
    if(((subType==TABLE))||(subType==BOOKCASE))
    {
      SoundDefines.playBreakSound(true);
      return "You kick the "+getName()+" and it tumbles to the ground.";
    }  
    SoundDefines.playBreakSound(false);
    
    return "You kick the "+getName()+" and it cracks wide open.";
  }

  public String onBreakFailure()
  {
    return "You kick the "+getName()+" but it doesn't seem to budge.";
  }

  public String onBreakCriticalFailure()
  {
    if(isTrapped())
      return "You kick the "+getName()+" but its trap is sprung and a poison dart hits you.";
    return "You kick the "+getName()+" but it doesn't seem to budge.";
  }

  public String onBreakCauseOfDeath()
  {
    return Singletons.getPronounString(0,true)+" died of poison damage resulting from "+
	   "trying to break a trapped "+getName()+".";
  }

  /**
   * Rolls one item from a subtype-specific table. For example, a chest with a roll of 0.12 fails
   * the 0.1 test but passes the 0.15 test, so it calls createRandomItem(4). A null result happens
   * only for an unknown subtype.
   */
  private Item createItem()
  {
    double random=Math.random();
    
    switch(getSubType())
    {
      case BARREL:
      case CASK:
        if(random<0.1) return Item.createRandomItem(11);
    	else return Item.createRandomItem();
      
      case CRATE:
        return Item.createRandomItem();

      case CHEST:
        if(random<0.1) return Item.createRandomItem(5);
        else if(random<0.15) return Item.createRandomItem(4);
        else return Item.createRandomItem();

      case BOOKCASE:
        if(random<0.1) return Item.createRandomItem(6);
        else if(random<0.15) return Item.createRandomItem(9);
        else return Item.createRandomItem();

      case CUPBOARD:
        if(random<0.1) return Item.createRandomItem(10);
        else return Item.createRandomItem();

      case TABLE:
        if(random<0.1) return Item.createRandomItem(7);
        else return Item.createRandomItem();
    }
    return null;
  }

  public String onCrush(boolean playersBoulder)
  {
    String crush=null;
    
    // Returns null when the container is already broken, so no crush message is shown.
    if(!isBroken())
    {
      if(playersBoulder) 
        crush="The boulder lands on "+getPrefixedName(false)+" and destroys everything inside.";  
      else
        crush="A boulder falls down on "+getPrefixedName(false)+" and destroys everything inside.";  
    }
    
    return crush;
  }
 
  public boolean breakOnCrush()
  {
    // A crush breaks the container but leaves the tile in place and does not set off its trap.
    return true;
  }

  public boolean removeOnCrush()
  {
    return false;
  }

  public boolean triggerOnCrush()
  {
    return false;
  }
}
