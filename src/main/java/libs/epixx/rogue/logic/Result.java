/*
 * Records the outcome of a hit: flags for critical, reflected, partial and killing hits, eleven
 * separate damage amounts, a challenge value and the weapon used. Callers fill it through setters,
 * and the damage setters clamp every amount to zero or more, so the damage fields are never
 * negative. getCombinedDamage sums a subset of the amounts. applyPartialReflection halves all of
 * them in place and clears the partial flag. The copy constructor lets a caller build a changed
 * result without altering the source.
 */
package libs.epixx.rogue.logic;

import libs.epixx.rogue.equipment.Weapon;

public class Result {

	private boolean critical;
	private boolean reflected;
	/**
	 * Besides its setter, applyPartialReflection resets this to false after halving the damage.
	 */
	private boolean partially;

	private boolean killingBlow;

	/**
	 * Each damage field starts at 0 and changes only through a clamping setter, a copy from
	 * another Result or halving, so it stays at zero or above.
	 */
	private int physicalDamage;
	private int magicalDamage;
	private int diseaseDamage;
	private int poisonDamage;
	private int fireDamage;
	private int frostDamage;
	private int shockDamage;
	private int energyDrainDamage;
	private int healthDrainDamage;
	private int knockBackDamage;
	private int corrosionDamage;
	
	/**
	 * Unlike the damage fields, its setter stores any value, negative included.
	 */
	private int challenge;
	private Weapon weapon;

	public Result() {
	}

	/**
	 * Copies all seventeen fields; the weapon reference is shared, so both results point at the
	 * same Weapon object.
	 */
	public Result(final Result src) {
		critical = src.critical;
		reflected = src.reflected;
		partially = src.partially;
		killingBlow = src.killingBlow;
		physicalDamage = src.physicalDamage;
		magicalDamage = src.magicalDamage;
		diseaseDamage = src.diseaseDamage;
		poisonDamage = src.poisonDamage;
		fireDamage = src.fireDamage;
		frostDamage = src.frostDamage;
		shockDamage = src.shockDamage;
		energyDrainDamage = src.energyDrainDamage;
		healthDrainDamage = src.healthDrainDamage;
		knockBackDamage = src.knockBackDamage;
		corrosionDamage = src.corrosionDamage;
		challenge = src.challenge;
		weapon = src.weapon;
	}

	/**
	 * Only the critical flag is set; every other field keeps its default of false, 0 or null.
	 */
	public Result(final boolean critical) {
		this.critical = critical;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order; the weapon part uses the Weapon's own string
		// form, or null.
		return "Result ("
				+ "critical=" + critical
				+ ", reflected=" + reflected
				+ ", partially=" + partially
				+ ", killingBlow=" + killingBlow
				+ ", physicalDamage=" + physicalDamage
				+ ", magicalDamage=" + magicalDamage
				+ ", diseaseDamage=" + diseaseDamage
				+ ", poisonDamage=" + poisonDamage
				+ ", fireDamage=" + fireDamage
				+ ", frostDamage=" + frostDamage
				+ ", shockDamage=" + shockDamage
				+ ", energyDrainDamage=" + energyDrainDamage
				+ ", healthDrainDamage=" + healthDrainDamage
				+ ", knockBackDamage=" + knockBackDamage
				+ ", corrosionDamage=" + corrosionDamage
				+ ", challenge=" + challenge
				+ ", weapon=" + weapon
				+ ")";
	}

	public boolean isCritical() {
		return critical;
	}

	public boolean isReflected() {
		return reflected;
	}

	public boolean isPartially() {
		return partially;
	}

	public boolean isKillingBlow() {
		return killingBlow;
	}

	public int getPhysicalDamage() {
		return physicalDamage;
	}

	public int getMagicalDamage() {
		return magicalDamage;
	}

	public int getDiseaseDamage() {
		return diseaseDamage;
	}

	public int getPoisonDamage() {
		return poisonDamage;
	}

	public int getFireDamage() {
		return fireDamage;
	}

	public int getFrostDamage() {
		return frostDamage;
	}

	public int getShockDamage() {
		return shockDamage;
	}

	public int getEnergyDrainDamage() {
		return energyDrainDamage;
	}

	public int getHealthDrainDamage() {
		return healthDrainDamage;
	}

	public int getKnockBackDamage() {
		return knockBackDamage;
	}

	public int getCorrosionDamage() {
		return corrosionDamage;
	}

	public int getChallenge() {
		return challenge;
	}

	public Weapon getWeapon() {
		return weapon;
	}

	/**
	 * Example: physical 10, fire 5 and energy drain 7 give 15, because energy drain is left out of
	 * the sum.
	 */
	public int getCombinedDamage() {
		return physicalDamage + magicalDamage
				+ diseaseDamage + poisonDamage
				+ fireDamage + frostDamage + shockDamage
				+ healthDrainDamage; //EnergyDrain, knockBack and corrosion excluded
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public void setReflected(boolean reflected) {
		this.reflected = reflected;
	}

	public void setPartially(boolean partially) {
		this.partially = partially;
	}

	public void setKillingBlow(boolean killingBlow) {
		this.killingBlow = killingBlow;
	}

	/**
	 * Zero or negative input stores 0, so -4 becomes 0 while 12 stays 12; the other damage setters
	 * below follow the same rule.
	 */
	public void setPhysicalDamage(int physicalDamage) {
		if (physicalDamage > 0) {
			this.physicalDamage = physicalDamage;
		} else {
			this.physicalDamage = 0;
		}
	}

	public void setMagicalDamage(int magicalDamage) {
		if (magicalDamage > 0) {
			this.magicalDamage = magicalDamage;
		} else {
			this.magicalDamage = 0;
		}
	}

	public void setDiseaseDamage(int diseaseDamage) {
		if (diseaseDamage > 0) {
			this.diseaseDamage = diseaseDamage;
		} else {
			this.diseaseDamage = 0;
		}
	}

	public void setPoisonDamage(int poisonDamage) {
		if (poisonDamage > 0) {
			this.poisonDamage = poisonDamage;
		} else {
			this.poisonDamage = 0;
		}
	}

	public void setFireDamage(int fireDamage) {
		if (fireDamage > 0) {
			this.fireDamage = fireDamage;
		} else {
			this.fireDamage = 0;
		}
	}

	public void setFrostDamage(int frostDamage) {
		if (frostDamage > 0) {
			this.frostDamage = frostDamage;
		} else {
			this.frostDamage = 0;
		}
	}

	public void setShockDamage(int shockDamage) {
		if (shockDamage > 0) {
			this.shockDamage = shockDamage;
		} else {
			this.shockDamage = 0;
		}
	}

	public void setEnergyDrainDamage(int energyDrainDamage) {
		if (energyDrainDamage > 0) {
			this.energyDrainDamage = energyDrainDamage;
		} else {
			this.energyDrainDamage = 0;
		}
	}

	public void setHealthDrainDamage(int healthDrainDamage) {
		if (healthDrainDamage > 0) {
			this.healthDrainDamage = healthDrainDamage;
		} else {
			this.healthDrainDamage = 0;
		}
	}

	public void setKnockBackDamage(int knockBackDamage) {
		if (knockBackDamage > 0) {
			this.knockBackDamage = knockBackDamage;
		} else {
			this.knockBackDamage = 0;
		}
	}

	public void setCorrosionDamage(int corrosionDamage) {
		if (corrosionDamage > 0) {
			this.corrosionDamage = corrosionDamage;
		} else {
			this.corrosionDamage = 0;
		}
	}

	public void setChallenge(int challenge) {
		this.challenge = challenge;
	}

	public void setWeapon(Weapon weapon) {
		this.weapon = weapon;
	}

	/**
	 * Integer division rounds each non-negative amount down, so 7 becomes 3 and 1 becomes 0. The
	 * critical, reflected and killingBlow flags are left as they are, and a second call halves
	 * again, turning 8 into 2 overall.
	 */
	public void applyPartialReflection() {
		partially = false;
		//Half damage:
		physicalDamage = physicalDamage / 2;
		magicalDamage = magicalDamage / 2;
		diseaseDamage = diseaseDamage / 2;
		poisonDamage = poisonDamage / 2;
		fireDamage = fireDamage / 2;
		frostDamage = frostDamage / 2;
		shockDamage = shockDamage / 2;
		energyDrainDamage = energyDrainDamage / 2;
		healthDrainDamage = healthDrainDamage / 2;
		knockBackDamage = knockBackDamage / 2;
		corrosionDamage = corrosionDamage / 2;
	}

}
