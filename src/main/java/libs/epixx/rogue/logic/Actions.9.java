package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Triggerable;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.Debugger;

public class Actions
{

	/**
	 * This method performs the given Triggerable's actions.
	 *
	 * @param area
	 * @param creature
	 * @param triggerable
	 */
	public static void handleTriggerActions(final Area area, final Creature creature,
			final Triggerable triggerable)
	{
		if (area != null && creature != null && triggerable != null)
		{
			final int triggerAction = triggerable.getTriggerAction();
			final Location triggerTarget = triggerable.getTriggerTarget();

			if (triggerTarget != null)
			{
				final Tile tile = area.getTile(triggerTarget.x, triggerTarget.y);

				if (tile != null)
				{
					if ((triggerAction & 1) > 0)
					{
						tile.setImpassable(true);

						// Blocking the tile may also spawn monsters when the player
						// is cut off from the way up.
						if ((triggerAction & 0x4000) > 0)
						{
							final Location entranceUp = area.getEntranceUp();
							final int playerX = Singletons.player.getX();
							final int playerY = Singletons.player.getY();

							if (entranceUp != null && area.getShortestPath(
									playerX, playerY, entranceUp.x, entranceUp.y,
									true, true, true) == null)
							{
								final int orcCount = Dice.roll("3+D3");
								final String[] orcTypes = new String[]
								{
									"Orc miner", "Orc miner", "Orc grunt", "Orc archer",
									"Dire wolf", "Dire wolf"
								};

								for(int i = 0; i < orcCount; i++)
								{
									final Location randomLocation = area.getRandomLocation(
											playerX, playerY, 6);

									if (randomLocation != null)
									{
										final Creature orcCreature = Creature
												.createNamedCreature(orcTypes[i]);

										if (orcCreature != null)
										{
											area.addCreature(orcCreature, randomLocation.x,
													randomLocation.y);
											Singletons.gameAnimation.getParticleEffects()
													.showSpellEffect(
													134217728,
													randomLocation.x, randomLocation.y,
													false);
										}
									}
								}

								Singletons.combatLog.println("$1Orc miner says: Wrok wrok...");
							}
						}
					}
					else if ((triggerAction & 0x10) > 0)
					{
						tile.setImpassable(false);
					}
					else if ((triggerAction & 0x100) > 0)
					{
						tile.setImpassable(!tile.isImpassable());
					}

					if ((triggerAction & 2) > 0)
					{
						tile.setLocked(true);
					}
					else if ((triggerAction & 0x20) > 0)
					{
						tile.setLocked(false);
					}
					else if ((triggerAction & 0x200) > 0)
					{
						tile.setLocked(!tile.isLocked());
					}

					if ((triggerAction & 4) > 0)
					{
						tile.setTrapped(true);
					}
					else if ((triggerAction & 0x40) > 0)
					{
						tile.setTrapped(false);
					}
					else if ((triggerAction & 0x400) > 0)
					{
						tile.setTrapped(!tile.isTrapped());
					}

					if ((triggerAction & 8) > 0)
					{
						tile.setHidden(true);
					}
					else if ((triggerAction & 0x80) > 0)
					{
						tile.setHidden(false);
					}
					else if ((triggerAction & 0x800) > 0)
					{
						tile.setHidden(!tile.isHidden());
					}
				}
			}
		}
	}

	/**
	 * This method handles an alarm trigger event. Creatures that can hear the
	 * alarm and are hostile towards the creature that set it off add that
	 * creature as an enemy.
	 *
	 * @param area
	 * @param creature
	 */
	public static void handleAlarmTrigger(final Area area, final Creature creature)
	{
		if (area != null && creature != null)
		{
			final int creatureCount = area.getCreatureCount();

			for(int i = 0; i < creatureCount; i++)
			{
				final Creature otherCreature = area.getCreature(i);

				if (!otherCreature.isDeafened())
				{
					if (creature != Singletons.player && otherCreature == Singletons.player)
					{
						Singletons.combatLog.println("You hear alarm bells in the distance.");
					}
					else if (creature != otherCreature && !otherCreature.isDead() &&
							!otherCreature.isFriend(creature) &&
							otherCreature.isHostileTowards(creature))
					{
						otherCreature.addEnemy(creature);
					}
				}
			}
		}
	}

	/**
	 * This method makes a Lasher or a Slicer rise from local ground.
	 *
	 * @param area
	 * @param srcCreature
	 * @param x
	 * @param y
	 */
	public static void spawnLasher(final Area area, final Creature srcCreature, final int x, final int y)
	{
		if (area != null)
		{
			Creature dstCreature = null;
			Creature lasherCreature;

			if (Math.random() < 0.50)
			{
				lasherCreature = Creature.createNamedCreature("Lasher");
			}
			else
			{
				lasherCreature = Creature.createNamedCreature("Slicer");
			}

			dstCreature = area.getCreature(x, y);

			if (lasherCreature != null)
			{
				area.addCreature(lasherCreature, x, y);
				lasherCreature.getEffects().addStatusEffect(67,
						1, 0, null);

				if (area.lineOfSight(x, y,
						Singletons.player.getX(), Singletons.player.getY(), 1) ||
							area.lineOfSight(Singletons.player.getX(),
							Singletons.player.getY(), x, y, 1))
				{
					if (srcCreature != null)
					{
						Singletons.combatLog.println(lasherCreature.getName() +
								" bursts out of the ground and consumes " +
								srcCreature.getTheName(false) + ".");
					}
					else
					{
						Singletons.combatLog.println(lasherCreature.getName() +
								" bursts out of the ground.");
					}

					Singletons.gameAnimation.repaintAll(false);
					SoundDefines.playMoveSound(lasherCreature);
				}

				if (dstCreature != null)
				{
					final Location randomAdjacentLocation = area.
							getRandomAdjacentLocation(x, y);

					if (randomAdjacentLocation != null)
					{
						dstCreature.setLocation(randomAdjacentLocation.x,
								randomAdjacentLocation.y);
						handleTileEntry(area, dstCreature, randomAdjacentLocation.x,
								randomAdjacentLocation.y);

						if (dstCreature == Singletons.player)
						{
							Singletons.combatLog.println(lasherCreature.getTheName(true) +
									" pushes you aside as it comes forth.");
						}
					}
					else
					{
						if (dstCreature == Singletons.player)
						{
							Singletons.combatLog.println(lasherCreature.getTheName(true) +
									" plunges straight through your body as it comes forth.");
							Singletons.player.setCauseOfDeath(Singletons.getPronounString(
									0, true) + " died of a full " +
									"body tentacle penetration of the worst kind.");
						}

						dstCreature.killInstantly(null);
					}
				}
			}
		}
	}

	/**
	 * This method calculates the random damage to deal and returns the damage
	 * result.
	 *
	 * @param dstCreature
	 * @param damage
	 */
	private static Result getRandomDamage(final Creature dstCreature,
			final Damage damage)
	{
		return getRandomDamage(dstCreature, damage, false);
	}

	/**
	 * This method calculates the random damage to deal and returns the damage
	 * result.
	 *
	 * @param dstCreature
	 * @param damage
	 * @param critical Whether the hit is critical.
	 */
	private static Result getRandomDamage(final Creature dstCreature,
			final Damage damage, final boolean critical)
	{
		if (dstCreature != null && damage != null)
		{
			final boolean killingBlow = false;
			int totalPhysicalDamage = -dstCreature.getModifiedPhysicalResistance(critical);
			int totalMagicalDamage = 0;
			int totalDiseaseDamage = -dstCreature.getModifiedDiseaseResistance(critical);
			int totalPoisonDamage = -dstCreature.getModifiedPoisonResistance(critical);
			int totalFireDamage = -dstCreature.getModifiedFireResistance(critical);
			int totalFrostDamage = -dstCreature.getModifiedFrostResistance(critical);
			int totalShockDamage = -dstCreature.getModifiedShockResistance(critical);
			int totalEnergyDrainDamage = 0;
			int totalHealthDrainDamage = 0;
			int totalKnockBackDamage = 0;
			int totalCorrosionDamage = 0;

			Debugger.println("Action.getRandomDamage:", 2);
			Debugger.println("  dst = " + dstCreature, 2);
			Debugger.println("  damage = " + damage, 2);
			Debugger.println("  critical = " + critical, 2);

			final int baseDamage = damage.getDamage();

			Debugger.println("  baseDamage = " + baseDamage, 2);

			if (damage.isPhysical())
			{
				totalPhysicalDamage += baseDamage;
			}

			if (damage.isMagical())
			{
				if (damage.isPhysical())
				{
					totalMagicalDamage += (baseDamage / 2);
				}
				else
				{
					totalMagicalDamage += baseDamage;
				}
			}

			if (damage.isDisease())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalDiseaseDamage += (baseDamage / 2);
				}
				else
				{
					totalDiseaseDamage += baseDamage;
				}
			}

			if (damage.isPoison())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalPoisonDamage += (baseDamage / 2);
				}
				else
				{
					totalPoisonDamage += baseDamage;
				}
			}

			if (damage.isFire())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalFireDamage += (baseDamage / 2);
				}
				else
				{
					totalFireDamage += baseDamage;
				}
			}

			if (damage.isFrost())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalFrostDamage += (baseDamage / 2);
				}
				else
				{
					totalFrostDamage += baseDamage;
				}
			}

			if (damage.isShock())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalShockDamage += (baseDamage / 2);
				}
				else
				{
					totalShockDamage += baseDamage;
				}
			}

			if (damage.drainsEnergy())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalEnergyDrainDamage += (baseDamage / 2);
				}
				else
				{
					totalEnergyDrainDamage += baseDamage;
				}
			}

			if (damage.drainsHealth())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalHealthDrainDamage += (baseDamage / 2);
				}
				else
				{
					totalHealthDrainDamage += baseDamage;
				}
			}

			if (damage.knocksBack())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalKnockBackDamage += (baseDamage / 2);
				}
				else
				{
					totalKnockBackDamage += baseDamage;
				}
			}

			if (damage.isCorrosive())
			{
				if (damage.isPhysical() || damage.isMagical())
				{
					totalCorrosionDamage += (baseDamage / 2);
				}
				else
				{
					totalCorrosionDamage += baseDamage;
				}
			}

			final Result result = new Result(critical);
			result.setKillingBlow(killingBlow);

			if (!dstCreature.isEthereal())
			{
				result.setPhysicalDamage(totalPhysicalDamage);
			}

			result.setMagicalDamage(totalMagicalDamage);
			result.setDiseaseDamage(totalDiseaseDamage);
			result.setPoisonDamage(totalPoisonDamage);
			result.setFireDamage(totalFireDamage);
			result.setFrostDamage(totalFrostDamage);
			result.setShockDamage(totalShockDamage);
			result.setEnergyDrainDamage(totalEnergyDrainDamage);
			result.setHealthDrainDamage(totalHealthDrainDamage);
			result.setKnockBackDamage(totalKnockBackDamage);
			result.setCorrosionDamage(totalCorrosionDamage);

			return result;
		}

		return null;
	}
}
