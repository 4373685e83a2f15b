/*
 * Describes a tile that traps creatures: a difficulty that can vary by creature, which kinds it
 * affects, whether escaping needs a climb or swim check, the damage it deals, and the message for
 * each outcome of moving out of it or resting on it.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.logic.Damage;

public abstract interface Snareable
{
  public abstract int getSnareDifficulty(Creature paramCreature);
  public abstract void setSnareDifficulty(int paramInt);
  public abstract boolean canSnareFloaters();
  public abstract boolean canDamageEthereals();
  public abstract boolean requiresClimbCheck();
  public abstract boolean requiresSwimCheck();
  public abstract Damage getSnareDamage();
  public abstract String onMoveOutSuccess();
  public abstract String onMoveOutFailure();
  public abstract String onMoveOutCriticalFailure();
  public abstract String onMoveOutFatigue();
  public abstract String onMoveOutCauseOfDeath();
  public abstract String onRestSuccess();
  public abstract String onRestFailure();
  public abstract String onRestCriticalFailure();
  public abstract String onRestCauseOfDeath();
}
