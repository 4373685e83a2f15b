/*
 * A tile that can produce a creature, reacting on entry and at each turn's end.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;

public interface Spawnable 
{
  public abstract Creature getSpawn();
  public abstract boolean spawnAlways();
  public abstract void handleTileEntry();
  public abstract void handleEndOfTurn();
}
