/*
 * Declares how items expose and change a poison value together with its potency.
 */
package libs.epixx.rogue.equipment;

public interface Poisonable {
	public boolean isPoisoned();
	public int getPoison();
	public int getPotency();
	public void setPoison(int poison, int potency);
	public void addPoison(int poison, int potency);
}
