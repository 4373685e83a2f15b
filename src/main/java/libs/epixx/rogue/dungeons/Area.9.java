package libs.epixx.rogue.dungeons;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.xml.Extensible;

public class Area implements Extensible {

	/** All the creatures in this area. */
	private Vector creatures;

	/** The width and height of the area, in tiles. */
	private int totalWidth, totalHeight;

	


	/**
	 * Handles what happens when the player starts one of the end-game encounters.
	 * 
	 * @param encounterType the encounter to start.
	 */
	public void handleEndGameEncounter(int encounterType) {

		Player player = Singletons.player;
		boolean started = false;
		Location trialCenter = getRandomAdjacentLocation(totalWidth / 2, totalHeight / 2);

		// only start an encounter if there is a player and a free location near the center
		if (player != null && trialCenter != null) {

			// start the encounters
			switch (encounterType) {

			case 1:

				// start the first trial
				Creature altren = Creature.createNamedCreature("Altren");
				if (altren != null) {

					// initialize Altren
					addCreature(altren, trialCenter.x, trialCenter.y);
					player.setEncounter(2, true);
					if (Singletons.king.isFemale()) {
						Singletons.combatLog
								.println("$1Prince Altren yells: Don't worry mother, I will take care of this.");
					} else {
						Singletons.combatLog
								.println("$1Prince Altren yells: Don't worry father, I will take care of this.");
					}

					// add four guards
					for (int i = 0; i < 4; i++) {
						int xOffset = -1 + (i % 2) * 2;
						int yOffset = -1 + (i / 2) * 2;
						Location guardLoc = getRandomAdjacentLocation(totalWidth / 2 + xOffset, totalHeight / 2 + yOffset);
						if (guardLoc != null) {
							Creature guard = null;
							if ((i % 2) == 0) {
								guard = Creature.createNamedCreature("Guard");
							} else {
								guard = Creature.createNamedCreature("Sentry");
							}
							addCreature(guard, guardLoc.x, guardLoc.y);
							altren.addFriend(guard);
						}
					}

					started = true;
				}
				break;

			case 2:

				// start the second trial
				Creature gifinGif = Creature.createNamedCreature("Gifin-Gif");
				if (gifinGif != null) {

					// initialize Gifin-Gif
					addCreature(gifinGif, trialCenter.x, trialCenter.y);
					player.setEncounter(16, true);
					if (Singletons.king.isFemale()) {
						Singletons.combatLog.println("$1Master Gifin-Gif yells: Find the intruder and bring "
								+ Singletons.getPronounString(1, false) + " head to the Queen!");
					} else {
						Singletons.combatLog.println("$1Master Gifin-Gif yells: Find the intruder and bring "
								+ Singletons.getPronounString(1, false) + " head to the King!");
					}

					// add four blackhands
					for (int i = 0; i < 4; i++) {
						int xOffset = -1 + (i % 2) * 2;
						int yOffset = -1 + (i / 2) * 2;
						Location blackhandLoc = getRandomAdjacentLocation(totalWidth / 2 + xOffset, totalHeight / 2 + yOffset);
						if (blackhandLoc != null) {
							Creature blackhand = Creature.createNamedCreature("Blackhand");
							addCreature(blackhand, blackhandLoc.x, blackhandLoc.y);
							gifinGif.addFriend(blackhand);
						}
					}

					started = true;
				}
				break;
			}
		}

		// no encounter was started
		if (!started) {
			Singletons.client.buttonPressed(202);
		}
	}

	/**
	 * Handles what happens when the player starts one of the heirloom encounters.
	 * 
	 * @param encounterType the encounter to start.
	 */
	public void handleShirtEncounter(int encounterType) {

		// check for the player
		Player player = Singletons.player;
		if (player != null) {

			// make sure there is a free location next to the player
			int x = player.getX();
			int y = player.getY();
			Location trialCenter = getRandomAdjacentLocation(x, y);
			if (trialCenter != null) {

				// start the proper shirt encounter
				switch (encounterType) {

				case 1: // cave bear ************************************************************************

					if (!Singletons.keyConfig.getHeirloom(2)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(2, true);

						// initialize the cave bear
						Creature caveBear = Creature.createNamedCreature("Cave bear");
						caveBear.getEffects().addStatusEffect(67, 1, 0, null);
						addCreature(caveBear, trialCenter.x, trialCenter.y);
						Singletons.combatLog
								.println("$1Cave bear roars: Rrraaarrgghhrr!!!");

						// put a spell effect on it
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
								trialCenter.x, trialCenter.y, false);
					}
					break;

				case 2: // orc boss *************************************************************************

					if (!Singletons.keyConfig.getHeirloom(4)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(4, true);

						// initialize an orc boss
						Creature orcBoss = Creature.createNamedCreature("Orc boss");
						if (orcBoss != null) {
							orcBoss.getEffects().addStatusEffect(67, 1, 0, null);
							addCreature(orcBoss, trialCenter.x, trialCenter.y);
							Singletons.combatLog.println("$1Orc boss yells: Wraaagh kek Hulk!");

							// put a spell effect on the boss
							Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
									trialCenter.x, trialCenter.y, false);

							// also add four orcs
							for (int i = 0; i < 4; i++) {
								Location orcLoc = getRandomLocationWithin(orcBoss.getX(), orcBoss.getY(), 3);
								if (orcLoc != null) {
									Creature orc = Creature.createSubClass("orc");
									if (orc != null) {
										orc.getEffects().addStatusEffect(67, 1, 0, null);
										addCreature(orc, orcLoc.x, orcLoc.y);
										orcBoss.addFriend(orc);

										// put a spell effect on the orc
										Singletons.gameAnimation.getParticleEffects().showSpellEffect(
												134217728, orcLoc.x, orcLoc.y, false);
									}
								}
							}
						}
					}
					break;

				case 3: // boulder **************************************************************************

					if (!Singletons.keyConfig.getHeirloom(8)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(8, true);

						// drop a boulder
						Boulder.dropBoulder(this, Singletons.player.getX(), Singletons.player.getY());
					}
					break;

				case 4: // knight ***************************************************************************

					if (!Singletons.keyConfig.getHeirloom(16)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(16, true);

						// initialize a knight
						Creature knight = Creature.createNamedCreature("Knight");
						if (knight != null) {
							knight.getEffects().addStatusEffect(67, 1, 0, null);
							addCreature(knight, trialCenter.x, trialCenter.y);
							Singletons.combatLog.println("$1Knight yells: Kill the Wanderer!!!");

							// put a spell effect on the knight
							Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
									trialCenter.x, trialCenter.y, false);

							// also add four guards
							for (int i = 0; i < 4; i++) {
								Location guardLoc = getRandomLocationWithin(knight.getX(), knight.getY(), 3);
								if (guardLoc != null) {
									Creature guard = Creature.createNamedCreature("Guard");
									if (guard != null) {
										guard.getEffects().addStatusEffect(67, 1, 0, null);
										addCreature(guard, guardLoc.x, guardLoc.y);
										knight.addFriend(guard);

										// put a spell effect on the guard
										Singletons.gameAnimation.getParticleEffects().showSpellEffect(
												134217728, guardLoc.x, guardLoc.y, false);
									}
								}
							}
						}
					}
					break;

				case 5: // drake ****************************************************************************

					if (!Singletons.keyConfig.getHeirloom(32)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(32, true);

						// initialize the drake
						Creature drake = Creature.createNamedCreature("Drake");
						drake.getEffects().addStatusEffect(67, 1, 0, null);
						addCreature(drake, trialCenter.x, trialCenter.y);
						Singletons.combatLog.println("$1Drake roars: Rrraaarrgghhrr nom nom!!!");

						// put a spell effect on it
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
								trialCenter.x, trialCenter.y, false);
					}
					break;

				case 6: // wizards **************************************************************************

					if (!Singletons.keyConfig.getHeirloom(64)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(64, true);

						// initialize a pink order wizard
						Creature wizard = Creature.createNamedCreature("Wizard");
						if (wizard != null) {
							wizard.getEffects().addStatusEffect(67, 1, 0, null);
							wizard.setEquippedItem(4, null);
							wizard.setEquippedItem(5, null);
							wizard.setBaseColor(6);
							wizard.setFaceCover(false);
							wizard.setCloakColor(3);
							wizard.setHostile(true);
							wizard.setTalentKnown(65536, true);
							addCreature(wizard, trialCenter.x, trialCenter.y);
							Singletons.combatLog.println("$1Wizard yells: Who dares to insult the Sacred Order of the Pink?!?");

							// put a spell effect on the wizard
							Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728,
									trialCenter.x, trialCenter.y, false);

							// also add four other wizards
							for (int i = 0; i < 4; i++) {
								Location wizardLoc = getRandomLocationWithin(wizard.getX(), wizard.getY(), 3);
								if (wizardLoc != null) {
									Creature wizard2 = Creature.createNamedCreature("Wizard");
									if (wizard2 != null) {
										wizard2.getEffects().addStatusEffect(67, 1, 0, null);
										wizard2.setEquippedItem(4, null);
										wizard2.setEquippedItem(5, null);
										wizard2.setBaseColor(6);
										wizard2.setFaceCover(false);
										wizard2.setCloakColor(3);
										wizard2.setHostile(true);
										wizard2.setTalentKnown(65536, true);
										addCreature(wizard2, wizardLoc.x, wizardLoc.y);
										wizard.addFriend(wizard2);
										// put a spell effect on the wizard
										Singletons.gameAnimation.getParticleEffects().showSpellEffect(
												134217728, wizardLoc.x, wizardLoc.y, false);
									}
								}
							}
						}
					}
					break;

				case 7: // slay all *************************************************************************

					if (!Singletons.keyConfig.getHeirloom(128)) {

						// set the flag
						Singletons.keyConfig.setHeirloom(128, true);

						// show the effect around the player and slay all of the other creatures
						int playerX = Singletons.player.getX();
						int playerY = Singletons.player.getY();
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX, playerY, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX - 2, playerY - 1, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX - 2, playerY + 1, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX - 1, playerY - 2, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX + 1, playerY - 2, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX + 2, playerY - 1, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX + 2, playerY + 1, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX - 1, playerY + 2, true);
						Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
								playerX + 1, playerY + 2, true);
						for (int i = creatures.size() - 1; i >= 0; i--) {

							// remove the dead, slay the living
							Creature creature = (Creature)creatures.elementAt(i);
							int cX = creature.getX();
							int cY = creature.getY();
							if (creature.isDead()) {
								removeCreature(creature);
								addTile(new Blood(), cX, cY);
								Singletons.gameAnimation.showBloodSpatter(cX, cY);
							} else if (creature != Singletons.player) {
								Actions.revealHiddenCreature(creature);
								creature.adjustHealth(-creature.getHealth(), null);
								Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,
										cX, cY, true);
							}
						}
					}
					break;
				}
			}
		}
	}

}
