package libs.epixx.rogue.defines;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Tome;
import libs.epixx.rogue.equipment.Tool;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.AI;
import libs.epixx.sfx.SoundManager;

/**
 * Defines the sounds
 */
public class SoundDefines
{
	/** Max distance player can always hear sounds from */
	public static final int NOTICE_RADIUS = 6;
	
	/** Number of sounds for kick failed */
	private static final int KICK_FAIL_SOUNDS = 3;
	
	/** Number of sounds for lose health */
	private static final int LOSE_HEALTH_SOUNDS = 4;
	/**
	 * Helper function to play a sound, skipped when the player is deafened or the sound is already playing
	 * 
	 * @param file the sound file
	 */
	private static final void playSound(String file)
	{
		if (!Singletons.player.isDeafened() && !SoundManager.isManagedSoundPlaying(file))
		{
			SoundManager.playManagedSound(file);
		}
	}
	
	/**
	 * Helper function to return true if the creature is close enough for us to hear
	 * 
	 * @param creature the creature
	 * @return audible
	 */
	public static boolean isWithinHearRange(Creature creature)
	{
		if (creature != null && Singletons.player != null)
		{
			int x = Math.abs(creature.getX()-Singletons.player.getX());
			int y = Math.abs(creature.getY()-Singletons.player.getY());
			
			if (x <= NOTICE_RADIUS && y <= NOTICE_RADIUS)
			{
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Helper function to return true if the action is close enough for us to hear
	 * 
	 * @param location the location
	 * @return audible
	 */
	public static boolean isWithinHearRange(Location location)
	{
		if (location != null && Singletons.player != null)
		{
			int x = Math.abs(location.x-Singletons.player.getX());
			int y = Math.abs(location.y-Singletons.player.getY());
			
			if (x <= NOTICE_RADIUS && y <= NOTICE_RADIUS)
			{
				return true;
			}
			
			if (x <= NOTICE_RADIUS*2 && y <= NOTICE_RADIUS*2)
			{
				if (AI.canSee(Singletons.player.getArea(), Singletons.player, location.x, location.y))
				{
					return true;
				}
			}						
		}
		return false;
	}
	
	// GUI
	
	public static final void playDefaultClickSound()
	{
		if (SoundManager.DEFAULT_CLICK_SOUND != null)
		{
			SoundManager.DEFAULT_CLICK_SOUND.play();
		}
	}

	public static final void playDefaultCheckSound()
	{
		if (SoundManager.DEFAULT_CHECK_SOUND != null)
		{
			SoundManager.DEFAULT_CHECK_SOUND.play();
		}
	}

	public static final void playDefaultTabSound()
	{
		if (SoundManager.DEFAULT_TAB_SOUND != null)
		{
			SoundManager.DEFAULT_TAB_SOUND.play();
		}
	}
	
	// Actions
	
	/**
	 * Helper function to play a breaking sound
	 * 
	 * @param glass break glass
	 */
	public static final void playBreakSound(boolean glass)
	{
		if (glass)
		{
			SoundDefines.playSound("sounds/actions/breakGlass.wav");
		}
		else
		{
			SoundDefines.playSound("sounds/actions/breakSolid.wav");
		}
	}
	
	/**
	 * Helper function to play kick fail
	 */
	public static final void playKickFailSound()
	{
		int index = (int)(Math.random()*KICK_FAIL_SOUNDS);
		SoundDefines.playSound("sounds/actions/kickFail" + index + ".wav");
	}

	/**
	 * Helper function to play lose health
	 * 
	 * @param creature the creature
	 */
	public static final void playLoseHealthSound(Creature creature)
	{
		if (creature != null && SoundDefines.isWithinHearRange(creature.getLocation()))
		{
			int index = (int)(Math.random()*LOSE_HEALTH_SOUNDS);
			SoundDefines.playSound("sounds/actions/loseHealth" + index + ".wav");
		}
	}
		
	/** Last move sound played */
	private static int lastMoveSound = -1;
	
	/** Last move sound for creatures that use two sounds */
	private static int lastDualSound = -1;
	
	/** Number of human move sounds */
	private static final int HUMAN_MOVE_SOUNDS = 3;
	
	/**
	 * Helper function to play a move sound if the creature can be heard, friends of the player make no sound,
	 * a human move sound never repeats the last one played
	 * 
	 * @param creature the creature
	 */
	public static final void playMoveSound(Creature creature)
	{
		if (creature != null && SoundDefines.isWithinHearRange(creature))
		{
			if (creature.isPolymorphed())
			{
				SoundDefines.playSound("sounds/actions/ratMove.wav");
			}
			else if (!creature.isFriend(Singletons.player))
			{
				String path = creature.getMoveSoundPath();
				if (path != null)
				{
					// some creatures use two comma separated sounds, played alternately
					if (path.indexOf(',') >= 0)
					{
						String[] files = path.split(",");
						if (files.length == 2)
						{
							lastDualSound++;
							if (lastDualSound == 2) lastDualSound = 0;
							SoundDefines.playSound(files[lastDualSound].trim());
						}						
					}
					else
					{
						SoundDefines.playSound(path);
					}
				}
				else if (creature.isHumanoid())
				{					
					int index = (int)(Math.random()*HUMAN_MOVE_SOUNDS);
					while (index == lastMoveSound)
					{
						index = (int)(Math.random()*HUMAN_MOVE_SOUNDS);
					}
					lastMoveSound = index;
					SoundDefines.playSound("sounds/actions/humanMove" + index + ".wav");					
				}
			}
		}
	}
	
	/** Last search sound played */
	private static int lastSearchSound = -1;
	
	/** Number of sniff snort sounds */
	private static final int SNIFF_SNORT_SOUNDS = 5;

	/** Number of equip sounds */
	private static final int EQUIP_ITEM_SOUNDS = 8;
	
	/** Number of melee hit sounds */
	private static final int MELEE_HIT_SOUNDS = 5;
	
	/** Number of melee miss sounds */
	private static final int MELEE_MISS_SOUNDS = 7;
	
	/** Number of melee block sounds */
	private static final int MELEE_BLOCK_SOUNDS = 2;
	
	/** Number of melee parry sounds */
	private static final int MELEE_PARRY_SOUNDS = 4;

	/** Number of ranged hit sounds */
	private static final int RANGED_HIT_SOUNDS = 2;

	/** Number of ranged miss sounds */
	private static final int RANGED_MISS_SOUNDS = 3;

	/** Helper function to play search sound */
	public static final void playSearchSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			lastSearchSound++;
			if (lastSearchSound == SNIFF_SNORT_SOUNDS+2) lastSearchSound = 0;
			SoundDefines.playSound("sounds/actions/search" + lastSearchSound + ".wav");
		}
	}
	
	/** Can't use that item */
	public static final void playCantUseSound()
	{
		SoundDefines.playSound("sounds/actions/cantUse.wav");
	}
	
	/** Helper function to swap weapons */
	public static final void playSwapWeaponsSound()
	{
		SoundDefines.playSound("sounds/actions/swapWeapons.wav");
	}
	
	/** Helper function to light torch */
	public static final void playLightTorchSound()
	{
		SoundDefines.playSound("sounds/actions/lightTorch.wav");
	}
	
	/** Helper function to douse torch */
	public static final void playDouseTorchSound()
	{
		SoundDefines.playSound("sounds/actions/douseTorch.wav");
	}	

	/** Helper function to try open sound */
	public static final void playTryOpenSound()
	{
		SoundDefines.playSound("sounds/actions/tryOpen.wav");
	}
	
	/** Helper function to open door */
	public static final void playOpenDoorSound()
	{
		SoundDefines.playSound("sounds/actions/openDoor.wav");
	}
	
	/** Helper function to close door */
	public static final void playCloseDoorSound()
	{
		SoundDefines.playSound("sounds/actions/closeDoor.wav");
	}
	
	/** Helper function to open gate */
	public static final void playOpenGateSound()
	{
		SoundDefines.playSound("sounds/actions/openGate.wav");
	}
	
	/** Helper function to close gate */
	public static final void playCloseGateSound()
	{
		SoundDefines.playSound("sounds/actions/closeGate.wav");
	}
	
	/** Helper function to dig wall */
	public static final void playDigWallSound(Creature creature)
	{
		if (SoundDefines.isWithinHearRange(creature))
		{
			SoundDefines.playSound("sounds/actions/digWall.wav");
		}
	}
	
	/** Helper function to perform drop boulder */
	public static final void playDropBoulderSound()
	{
		SoundDefines.playSound("sounds/actions/dropBoulder.wav");
	}
	
	/** Helper function to perform move boulder */
	public static final void playMoveBoulderSound()
	{
		SoundDefines.playSound("sounds/actions/moveBoulder.wav");
	}
	
	/** Helper function to perform trigger alarm */
	public static final void playAlarmTriggerSound()
	{
		SoundDefines.playSound("sounds/actions/alarmTrigger.wav");
	}
	
	// Effects
	
	// Voice based
	
	/** Helper function to play a push sound */
	public static final void playPushSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femalePush.wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/malePush.wav");
			}
		}
	}
	
	/** Helper function to play a charge sound */
	public static final void playChargeSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleCharge.wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleCharge.wav");
			}
		}
	}
		
	/** Helper function to play a pick lock sound */
	public static final void playPickLockSound(boolean success)
	{
		if (success)
		{
			SoundDefines.playSound("sounds/actions/pickLockSuccess.wav");
		}
		else
		{
			SoundDefines.playSound("sounds/actions/pickLockFail.wav");
		}
	}
	
	/** Helper function to play a disarm bear trap sound */
	public static final void playDisarmBearTrapSound(boolean success)
	{
		if (success)
		{
			SoundDefines.playSound("sounds/actions/disarmBearTrap1.wav");
		}
		else
		{
			SoundDefines.playSound("sounds/actions/disarmBearTrap0.wav");
		}
	}
	
	/** Helper function to play a disarm spike trap sound */
	public static final void playDisarmSpikeTrapSound(boolean success)
	{
		if (success)
		{
			SoundDefines.playSound("sounds/actions/disarmSpikeTrap1.wav");
		}
		else
		{
			SoundDefines.playSound("sounds/actions/disarmSpikeTrap0.wav");
		}
	}
	
	/** Helper function to play a disarm magic trap sound */
	public static final void playDisarmMagicTrapSound(boolean success)
	{
		if (success)
		{
			SoundDefines.playSound("sounds/actions/disarmMagicTrap1.wav");
		}
		else
		{
			SoundDefines.playSound("sounds/actions/disarmMagicTrap0.wav");
		}
	}	
	
	/** Resting start successfully */
	public static final void playRestSuccessSound()
	{
		SoundDefines.playSound("sounds/actions/restSuccess.wav");
	}
	
	/** Resting start failed */
	public static final void playRestFailureSound()
	{
		SoundDefines.playSound("sounds/actions/restFailure.wav");
	}
	
	/** Helper function to sniff sound */
	public static final void playSniffSnortSound()
	{
		int index = (int)(Math.random()*SNIFF_SNORT_SOUNDS);
		SoundDefines.playSound("sounds/effects/sniffSnort" + index + ".wav");
	}
	
	/** Helper function to play use stairs sound */
	public static final void playUseStairsSound()
	{
		SoundDefines.playSound("sounds/actions/useStairs.wav");
	}
	
	public static final void playSpawnSpiderSound()
	{
		SoundDefines.playSound("sounds/actions/spawnSpider.wav");
	}
	
	public static final void playSpawnUndeadSound()
	{
		SoundDefines.playSound("sounds/actions/spawnUndead.wav");
	}
	
	public static final void playInstantKillSound()
	{
		SoundDefines.playSound("sounds/actions/instantKill.wav");
	}
	
	/** Helper function to play gulp sound */
	public static final void playGulpSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleGulp.wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleGulp.wav");
			}
		}
	}
	
	/** Helper function to play drink sound */
	public static final void playDrinkSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleDrink.wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleDrink.wav");
			}
		}
	}
	
	// Events
	
	/** Helper function to bear trap */
	public static final void playBearTrapSound()
	{
		SoundDefines.playSound("sounds/actions/bearTrap.wav");
	}
		
	/** Helper function to spike trap */
	public static final void playSpikeTrapSound()
	{
		SoundDefines.playSound("sounds/actions/spikeTrap.wav");
	}
	
	/** Helper function to spiked pit */
	public static final void playSpikedPitSound()
	{
		SoundDefines.playSound("sounds/actions/spikedPit.wav");
	}
	
	/** Helper function to water pit */
	public static final void playWaterPitSound()
	{
		SoundDefines.playSound("sounds/actions/waterPit" + (int)(Math.random()*3) + ".wav");
	}
	
	/** Helper function to use shrooms sound */
	public static final void playUseShroomsSound()
	{
		SoundDefines.playSound("sounds/actions/useShrooms.wav");
	}
	
	/** Helper function to fail shrooms sound */
	public static final void playFailShroomsSound()
	{
		SoundDefines.playSound("sounds/actions/failShrooms.wav");
	}
	
	/** Helper function to play the drop item sound */
	public static final void playDropItemSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			SoundDefines.playSound("sounds/actions/dropItem.wav");
		}
	}
	
	/** Helper function to play the break item sound */
	public static final void playBreakItemSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			SoundDefines.playSound("sounds/actions/breakItem.wav");
		}
	}
	
	/** Helper function to play the equip item sound */
	public static final void playEquipItemSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			int index = (int)(Math.random()*EQUIP_ITEM_SOUNDS);
			SoundDefines.playSound("sounds/actions/equipItem" + index + ".wav");
		}
	}
	
	/** Helper function to loot item sound */
	public static final void playLootItemSound(Item item)
	{
		if (item != null)
		{
			if (item instanceof Coin)
			{
				SoundDefines.playLootCoinsSound();
			}
			else if (item instanceof Arrow)
			{
				 SoundDefines.playSound("sounds/actions/lootArrow.wav");
			}
			else if (item instanceof Ring)
			{
				SoundDefines.playSound("sounds/actions/lootRing.wav");
			}
			else if (item instanceof Amulet)
			{
				SoundDefines.playSound("sounds/actions/lootAmulet.wav");
			}
			else if (item instanceof Potion)
			{
				SoundDefines.playSound("sounds/actions/lootPotion.wav");
			}
			else if (item instanceof Scroll)
			{
				SoundDefines.playSound("sounds/actions/lootScroll.wav");
			}
			else if (item instanceof Tome)
			{
				SoundDefines.playSound("sounds/actions/lootTome.wav");
			}
			else if (item instanceof Wand)
			{
				SoundDefines.playSound("sounds/actions/lootWand.wav");
			}
			else if (item instanceof Tool)
			{
				if (item.getName().indexOf("Trap") >= 0)
				{
					SoundDefines.playSound("sounds/actions/lootTrap.wav");
				}
				else
				{
					SoundDefines.playSound("sounds/actions/lootItem.wav");
				}
			}
			else
			{
				SoundDefines.playSound("sounds/actions/lootItem.wav");
			}
		}
		else
		{
			SoundDefines.playSound("sounds/actions/lootItem.wav");
		}
	}
	
	/** Helper function to loot coins sound */
	public static final void playLootCoinsSound()
	{
		SoundDefines.playSound("sounds/actions/lootCoins.wav");
	}
	
	/** Helper function to use coins sound */
	public static final void playUseCoinsSound()
	{
		SoundDefines.playSound("sounds/actions/useCoins.wav");
	}
	
	/** Helper function to flip coin sound */
	public static final void playFlipCoinSound()
	{
		SoundDefines.playSound("sounds/actions/flipCoin.wav");
	}
	
	/** Helper function to rearm weapons sound */
	public static final void playRearmWeaponSound()
	{
		SoundDefines.playSound("sounds/actions/rearmWeapon.wav");
	}
	
	/** Helper function to perform melee hit sound */
	public static final void playMeleeHitSound(Creature creature)
	{
		if (SoundDefines.isWithinHearRange(creature))
		{
			int index = (int)(Math.random()*MELEE_HIT_SOUNDS);
			SoundDefines.playSound("sounds/actions/meleeHit" + index + ".wav");
		}
	}
	
	/** Helper function to perform melee miss sound */
	public static final void playMeleeMissSound(Creature creature)
	{
		if (SoundDefines.isWithinHearRange(creature))
		{
			int index = (int)(Math.random()*MELEE_MISS_SOUNDS);
			SoundDefines.playSound("sounds/actions/meleeMiss" + index + ".wav");
		}
	}
	
	/** Helper function to perform melee block sound */
	public static final void playMeleeBlockSound(Creature creature)
	{
		if (SoundDefines.isWithinHearRange(creature))
		{
			int index = (int)(Math.random()*MELEE_BLOCK_SOUNDS);
			SoundDefines.playSound("sounds/actions/meleeBlock" + index + ".wav");
		}
	}
	
	/** Helper function to perform melee parry sound */
	public static final void playMeleeParrySound(Creature creature)
	{
		if (SoundDefines.isWithinHearRange(creature))
		{
			int index = (int)(Math.random()*MELEE_PARRY_SOUNDS);
			SoundDefines.playSound("sounds/actions/meleeParry" + index + ".wav");
		}
	}
		
	/** Helper function to perform ranged hit sound */
	public static final void playRangedHitSound(Creature creature, Location location)
	{
		if (creature == Singletons.player || SoundDefines.isWithinHearRange(location))
		{
			int index = (int)(Math.random()*RANGED_HIT_SOUNDS);
			SoundDefines.playSound("sounds/actions/rangedHit" + index + ".wav");
		}
	}
	
	/** Helper function to perform ranged miss sound */
	public static final void playRangedMissSound(Creature creature, Location location)
	{
		if (creature == Singletons.player || SoundDefines.isWithinHearRange(location))
		{
			int index = (int)(Math.random()*RANGED_MISS_SOUNDS);
			SoundDefines.playSound("sounds/actions/rangedMiss" + index + ".wav");
		}
	}
	
	/** Helper function to perform arrow lands sound */
	public static final void playArrowLandsSound(Creature creature, Location location)
	{
		if (creature == Singletons.player || SoundDefines.isWithinHearRange(location))
		{
			SoundDefines.playSound("sounds/actions/arrowLands.wav");
		}
	}
	
	/** Helper function to perform thrown hit sound */
	public static final void playThrownHitSound(Creature creature, Location location)
	{
		if (creature == Singletons.player || SoundDefines.isWithinHearRange(location))
		{
			int index = (int)(Math.random()*2);
			SoundDefines.playSound("sounds/actions/thrownHit" + index + ".wav");
		}
	}

	/** Helper function to perform thrown miss sound */
	public static final void playThrownMissSound(Creature creature, Location location)
	{
		if (creature == Singletons.player || SoundDefines.isWithinHearRange(location))
		{
			int index = (int)(Math.random()*2);
			SoundDefines.playSound("sounds/actions/thrownMiss" + index + ".wav");
		}
	}

	/** Helper function to perform thrown break sound */
	public static final void playThrownBreakSound(Creature creature, Location location)
	{
		if (creature == Singletons.player || SoundDefines.isWithinHearRange(location))
		{
			int index = (int)(Math.random()*2);
			SoundDefines.playSound("sounds/actions/thrownBreak" + index + ".wav");
		}
	}
	
	// Events
	
	/** Helper function to spellcasting miscast event */
	public static final void playSpellMiscastSound(Location location)
	{
		if (SoundDefines.isWithinHearRange(location))
		{
			SoundDefines.playSound("sounds/spells/spellMiscast.wav");
		}
	}
	
	/** Constant to use cast sound of blast spell */
	public static final int SPELL_CAST_BLAST = 0;
	
	/** Constant to use cast sound of buff spell */
	public static final int SPELL_CAST_BUFF_1 = 1;
	
	/** Constant to use cast sound of buff spell */
	public static final int SPELL_CAST_BUFF_2 = 2;
	
	/** Constant to use cast sound of dispel spell */
	public static final int SPELL_CAST_DISPEL = 3;
	
	/** Constant to use cast sound of other effect spell */
	public static final int SPELL_CAST_EFFECT = 4;
	
	/** Helper function to spell cast event */
	public static final void playSpellCastSound(Location location, int kind)
	{
		if (SoundDefines.isWithinHearRange(location))
		{
			switch (kind)
			{
				case SPELL_CAST_BLAST:
				{
					SoundDefines.playSound("sounds/spells/spellCastBlast.wav");
					break;
				}
				case SPELL_CAST_BUFF_1:
				{
					SoundDefines.playSound("sounds/spells/spellCastBuff1.wav");
					break;
				}
				case SPELL_CAST_BUFF_2:
				{
					SoundDefines.playSound("sounds/spells/spellCastBuff2.wav");
					break;
				}
				case SPELL_CAST_DISPEL:
				{
					SoundDefines.playSound("sounds/spells/spellCastDispel.wav");
					break;
				}
				case SPELL_CAST_EFFECT:
				{
					SoundDefines.playSound("sounds/spells/spellCastEffect.wav");
					break;
				}
			}
		}
	}
	
	// Spells

	/** Constant to use spell sound of blast spell */
	public static final int SPELL_HIT_BLAST_1 = 0;
	
	/** Constant to use spell sound of blast spell */
	public static final int SPELL_HIT_BLAST_2 = 1;
	
	/** Constant to use spell sound of blast spell */
	public static final int SPELL_HIT_BLAST_3 = 2;
	
	/** Constant to use spell sound of buff spell */
	public static final int SPELL_HIT_BUFF_1 = 3;
	
	/** Constant to use spell sound of buff spell */
	public static final int SPELL_HIT_BUFF_2 = 4;	
		
	/** Constant to use spell sound of burst spell */
	public static final int SPELL_HIT_BURST = 5;
	
	/** Constant to use spell sound of dispel spell */
	public static final int SPELL_HIT_DISPEL = 6;
	
	/** Constant to use spell sound of explode spell */
	public static final int SPELL_HIT_EXPLODE = 7;
	
	/** Constant to use spell sound of swirl spell */
	public static final int SPELL_HIT_SWIRL = 8;
	
	/** List of spells, keep order with constants above */
	private static final String[] SPELLS =
		{
		"sounds/spells/spellHitBlast1.wav",
		"sounds/spells/spellHitBlast2.wav",
		"sounds/spells/spellHitBlast3.wav",
		"sounds/spells/spellHitBuff1.wav",
		"sounds/spells/spellHitBuff2.wav",
		"sounds/spells/spellHitBurst.wav",
		"sounds/spells/spellHitDispel.wav",
		"sounds/spells/spellHitExplode.wav",
		"sounds/spells/spellHitSwirl.wav"
		};
	
	/** Helper function to spell hit event, returns the sound for each block of twelve spells or null if not heard */
	public static final String getSpellHitSound(Location location, int spell)
	{
		if (!Singletons.player.isDeafened() && SoundDefines.isWithinHearRange(location))
		{
			switch (spell)
			{
				case 0: case 1: case 2: case 3: case 4: case 5: case 6:
				case 7: case 8: case 9: case 10: case 11:
					return SPELLS[SPELL_HIT_DISPEL];
					
				case 12: case 13: case 14: case 15: case 16: case 17: case 18:
				case 19: case 20: case 21: case 22: case 23:
					return SPELLS[SPELL_HIT_BUFF_1];
					
				case 24: case 25: case 26: case 27: case 28: case 29: case 30:
				case 31: case 32: case 33: case 34: case 35:
					return SPELLS[SPELL_HIT_BUFF_2];
					
				case 36: case 37: case 38: case 39: case 40: case 41: case 42:
				case 43: case 44: case 45: case 46: case 47:
					return SPELLS[SPELL_HIT_BURST];

				case 48: case 49: case 50: case 51: case 52: case 53: case 54:
				case 55: case 56: case 57: case 58: case 59:
					return SPELLS[SPELL_HIT_SWIRL];
					
				case 60: case 61: case 62: case 63: case 64: case 65: case 66:
				case 67: case 68: case 69: case 70: case 71:
					return SPELLS[SPELL_HIT_BLAST_1];
					
				case 72: case 73: case 74: case 75: case 76: case 77: case 78:
				case 79: case 80: case 81: case 82: case 83:
					return SPELLS[SPELL_HIT_BLAST_2];
					
				case 84: case 85: case 86: case 87: case 88: case 89: case 90:
				case 91: case 92: case 93: case 94: case 95:
					return SPELLS[SPELL_HIT_BLAST_3];
					
				case 96: case 97: case 98: case 99: case 100: case 101: case 102:
				case 103: case 104: case 105: case 106: case 107:
					return SPELLS[SPELL_HIT_EXPLODE];					
			}
		}
		
		return null;
	}
	
	/** Last curse sound played */
	private static int lastCurseSound = -1;
	
	/** Number of curse sounds */
	private static final int CURSE_SOUNDS = 2;
	
	/** Helper function to play curse sound */
	public static final void playGainCurseSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			lastCurseSound++;
			if (lastCurseSound == CURSE_SOUNDS) lastCurseSound = 0;
			SoundDefines.playSound("sounds/effects/gainCurse" + lastCurseSound + ".wav");
		}
	}
	
	/** Number of fear sounds */
	private static final int FEAR_SOUNDS = 4;
	
	/** Helper function to play fear sound */
	public static final void playFearSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			int index = (int)(Math.random()*FEAR_SOUNDS);
			String sex = "male";
			if (creature.isFemale())
			{
				sex = "female";
			}
				
			SoundDefines.playSound("sounds/effects/" + sex + "Fear" + index + ".wav");
		}
	}
	
	/** Number of horror sounds */
	private static final int HORROR_SOUNDS = 2;
	
	/** Helper function to play horror sound */
	public static final void playHorrorSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			String sex = "male";
			if (creature.isFemale())
			{
				sex = "female";
			}
				
			SoundDefines.playSound("sounds/effects/" + sex + "Horror" + (int)(Math.random()*HORROR_SOUNDS) + ".wav");
		}
	}
	
	/** Helper function to play sneeze sound */
	public static final void playSneezeSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleSneeze.wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleSneeze.wav");
			}
		}
	}
	
	/** Last cough sound played */
	private static int lastCoughSound = -1;
	
	/** Helper function to play cough sound */
	public static final void playCoughSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			lastCoughSound++;
			if (lastCoughSound == 2) lastCoughSound = 0;
			
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleCough" + lastCoughSound % 2 + ".wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleCough" + lastCoughSound % 2 + ".wav");
			}
		}
	}
	
	/** Last groan sound played */
	private static int lastGroanSound = -1;
	
	/** Helper function to play groan sound */
	public static final void playGroanSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			int index = (int)(Math.random()*3);
			while (index == lastGroanSound)
			{
				index = (int)(Math.random()*3);
			}
			
			lastGroanSound = index;
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleGroan" + index + ".wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleGroan" + index + ".wav");
			}
		}
	}
	
	/** Last laugh sound played */
	private static int lastLaughSound = -1;
	
	/** Helper function to play laugh sound */
	public static final void playLaughSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			int index = (int)(Math.random()*5);
			while (index == lastLaughSound)
			{
				index = (int)(Math.random()*5);
			}
			
			lastLaughSound = index;
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleLaugh" + index + ".wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleLaugh" + index + ".wav");
			}
		}				
	}
	
	/** Last identify sound played */
	private static int lastIdentifySound = -1;
	
	/** Helper function to play identify sound */
	public static final void playIdentifySound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			lastIdentifySound++;
			if (lastIdentifySound == 2) lastIdentifySound = 0;
			
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleIdentify" + lastIdentifySound + ".wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleIdentify" + lastIdentifySound + ".wav");
			}
		}
	}
	
	public static final void playAsleepSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/asleep.wav");
		}
	}
	
	public static final void playBlindedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/blinded.wav");
		}
	}
	
	public static final void playCharmedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/charmed.wav");
		}
	}
	
	public static final void playChilledSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/chilled.wav");
		}
	}
	
	/** Last gasp sound played */
	private static int lastGaspSound = -1;
	
	/** Number of gasp sounds */
	private static final int GASP_SOUNDS = 4;
	
	public static final void playGaspSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{
			int index = (int)(Math.random()*GASP_SOUNDS);
			while (index == lastGaspSound)
			{
				index = (int)(Math.random()*GASP_SOUNDS);
			}
			
			lastGaspSound = index;
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleGasp" + index + ".wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleGasp" + index + ".wav");
			}
		}
	}
	
	public static final void playDeafenedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/deafened.wav");
		}
	}
	
	public static final void playEnergisedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/energised.wav");
		}
	}
	
	public static final void playEnviousSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/envious.wav");
		}
	}
	
	public static final void playFrenziedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/frenzied.wav");
		}
	}
	
	public static final void playGreedySound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/greedy.wav");
		}
	}
	
	public static final void playHastenedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/hastened.wav");
		}
	}
	
	public static final void playInsightfulSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/insightful.wav");
		}
	}
	
	public static final void playInvisibleSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/invisible.wav");
		}
	}
	
	public static final void playLevitatedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/levitated.wav");
		}
	}
	
	public static final void playLustfulSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/lustful.wav");
		}
	}
	
	public static final void playOnFireSound(Creature creature)
	{
		if (SoundDefines.isWithinHearRange(creature))
		{					
			SoundDefines.playSound("sounds/effects/onFire.wav");
		}
	}
	
	public static final void playParalysedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleScream.wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleScream.wav");
			}			
		}
	}
	
	public static final void playPolymorphedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/polymorphed.wav");
		}
	}
	
	public static final void playRecklessSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/reckless.wav");
		}
	}
	
	public static final void playShockedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/shocked.wav");
		}
	}
	
	public static final void playSilencedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/silenced.wav");
		}
	}
	
	public static final void playSlowedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			if (creature.isFemale())
			{
				SoundDefines.playSound("sounds/effects/femaleYawn.wav");
			}
			else
			{
				SoundDefines.playSound("sounds/effects/maleYawn.wav");
			}
		}
	}
	
	public static final void playStunnedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/stunned.wav");
		}
	}
	
	public static final void playVitalisedSound(Creature creature)
	{
		if (creature != null && creature == Singletons.player)
		{					
			SoundDefines.playSound("sounds/effects/vitalised.wav");
		}
	}
	
}
