package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.logic.Damage;

/* Devices that can be used, subject to a difficulty check.
 */
public interface Usable {
    // Get the difficulty value of the use check.
    public int getUseDifficulty( Creature c );

    // Set the difficulty to use the device.
    public void setUseDifficulty( int difficulty );

    // Damage dealt when the use check fails, if any.
    public Damage getUseDamage();

    public String onUseSuccess();

    public String onUseFailure();

    public String onUseCriticalFailure();

    public String onUseCauseOfDeath();
}
