/*
 * A pit tile that a boulder seals and removes. Entering it destroys the pit and brings out a
 * lasher, and at each end of turn it may place a snake on its square, more often when the area has
 * a boss.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.xml.XMLNode;

public class Spawner extends Tile
  implements Crushable,Spawnable
{
  public Spawner()
  {
    super("spawner"); 
  }

  public Spawner(Spawner spawner)
  {
    super(spawner);
  }

  public Spawner(XMLNode node)
  {
    super("spawner");
    fromXMLNode(node);
  }

  public Tile duplicate()
  {
    return new Spawner(this);
  }
  
  public int getImageIndex()
  {
    // Also passed to the explosion effect when the pit is destroyed on entry.
    return 271;
  }

  public void playEntrySound(Creature creature)
  {
  }

  public String onEntry()
  {
    return null;
  }

  public String onLook()
  {
    return "You see a dark pit.";
  }

  public String onCrush(boolean playersBoulder)
  {
    String crush;
    if(playersBoulder) crush = "The boulder lands on a pit and seals it shut.";
    else crush = "A boulder falls down on a pit and seals it shut.";
    return crush;
  }

  public boolean breakOnCrush()
  {
    return true;
  }

  public boolean removeOnCrush()
  {
    return true;
  }

  public boolean triggerOnCrush()
  {
    return false;
  }

  public Creature getSpawn()
  {
    return null;
  }

  public boolean spawnAlways()
  {
    return false;
  }

  public void handleTileEntry()
  {
    int x=getX();
    int y=getY();
    Area area=Singletons.gameAnimation.getArea();
    
    if(area!=null)
    {
      // check for tile existence
      if(area.getTile(x,y)==this)
      {
	area.removeTile(this);
        Singletons.gameAnimation.showTileExplosion(x,y,getImageIndex());	
	Actions.spawnLasher(area,null,x,y);
      }	
    }    
  }

  public void handleEndOfTurn()
  {
    int x=getX();
    int y=getY();
    Area area=Singletons.gameAnimation.getArea();
    // With a boss, the roll must be at most 4 instead of 2: on 2D6 that is 6 chances in 36 rather
    // than 1.
    int threshold=(area!=null&&area.getBoss()!=null)?4:2;
    
    if((area!=null)&&(Dice.roll("2D6")<=threshold))
    {
      // A snake appears only on an empty square, and a null creature is skipped.
      if(area.getCreature(x,y)==null)
      {
        Creature snake=Creature.createNamedCreature("Snake");
        if(snake!=null)
        {
          area.addCreature(snake,x,y);
          SoundDefines.playMoveSound(snake);
        }        
      }
    }
  }
}
