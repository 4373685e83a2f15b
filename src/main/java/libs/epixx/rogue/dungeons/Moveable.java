/*
 * Declares what a pushable object must supply: a push difficulty that can be read and replaced,
 * the damage a push can inflict, and the message texts for a successful, failed and critically
 * failed push plus a cause-of-death line.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.logic.Damage;

public interface Moveable
{
	public int getPushDifficulty();

	//----------------------------------------------------------------------------//

	public void setPushDifficulty(int difficulty);

	//----------------------------------------------------------------------------//

	public Damage getPushDamage();

	//----------------------------------------------------------------------------//

	public String onPushSuccess();

	//----------------------------------------------------------------------------//

	public String onPushFailure();

	//----------------------------------------------------------------------------//

	public String onPushCriticalFailure();

	//----------------------------------------------------------------------------//

	public String onPushCauseOfDeath();
}
