package libs.epixx.rogue.equipment;

/**
 * An interface that should be implemented by items that can be enchanted.
 */

public interface Enchantable
{
	/** Returns true if this item has been enchanted. */
	public boolean isEnchanted();
	/** Returns the bonus that the enchantment gives. */
	public int getEnchant();
	/** Sets the bonus that the enchantment gives. */
	public void setEnchant(int e);
	
	/** Returns the bonus to the ability strength. */
	public int getStrength();
	/** Returns the bonus to the ability agility. */
	public int getAgility();
	/** Returns the bonus to the ability stamina. */
	public int getStamina();
	/** Returns the bonus to the ability charisma. */
	public int getCharisma();
	/** Returns the bonus to the resistance of the given damage. */
	public int getPhysicalResistance(boolean base);
	public int getDiseaseResistance(boolean base);
	public int getPoisonResistance(boolean base);
	public int getFireResistance(boolean base);
	public int getFrostResistance(boolean base);
	public int getShockResistance(boolean base);
	/** Returns the bonus to the health. */
	public int getHealthMultiplier();
	/** Returns the bonus to the energy. */
	public int getEnergyModifier();
	/** Returns the bonus to the luck. */
	public int getLuckModifier();
	/** Returns the bonus to the light radius. */
	public int getLightRadius();
	/** Returns the bonus to the search radius. */
	public int getSearchRadius();
}
