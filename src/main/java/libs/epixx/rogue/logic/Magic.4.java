package libs.epixx.rogue.logic;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.creatures.Illusion;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;

public class Magic                          extends Object
{
	public static void handleAmuletHitOnItem(Area area, Creature creature, Amulet amulet, Item item)
	{
		if (creature == null || amulet == null || item == null)
			return;
		amulet.setBaseCooldown();
		if (amulet.isCursed())
		{
			Magic.handleMiscast(creature);
			return;
		}
		final int EFFECT = amulet.getEffect();
		if (creature == Singletons.player)
			Singletons.combatLog.println("You cast " + Amulets.getSpellName(EFFECT).toLowerCase() + " on " + item.getPrefixedName(false) + ".");
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, creature.getX(), creature.getY());
		switch (EFFECT)
		{
			case 8:
				handleIdentifyItem(creature, amulet, item);
			break;
			case 16:
				handleEnchantItem(creature, amulet, item);
			break;
			case 1048576:
				handleTransmuteItem(area, creature, amulet, item);
			break;
			default:
				Debugger.println("Magic.handleAmuletHitOnItem is trying to handle " + amulet.getPrefixedName(false) + " even when it shouldn't!", 3);
			break;
		}
		handleAmuletBreak(area, creature, amulet);
	}

	private static void handleAmuletBreak(Area area, Creature creature, Amulet amulet)
	{
		if (area == null || creature == null || creature != Singletons.player || amulet == null)
			return;
		if (amulet.isBlessed())
		{
			if (Dice.roll("2D6") - creature.getCriticalFailureModifier() <= 2)
			{
				amulet.setBlessed(false);
				Singletons.combatLog.println(Amulets.getUpperCaseName(amulet.getEffect()) + " has lost its shine.");
				SoundDefines.playBreakItemSound(creature);
			}
			return;
		}
		if (!amulet.isDamaged())
		{
			if (Dice.roll("2D6") - creature.getCriticalFailureModifier() <= 2)
			{
				amulet.setDamaged(true);
				Singletons.combatLog.println(Amulets.getUpperCaseName(amulet.getEffect()) + " is stained by the spell.");
				SoundDefines.playBreakItemSound(creature);
			}
			return;
		}
		if (Dice.roll("2D6") - creature.getCriticalFailureModifier() <= 2)
		{
			creature.getEquipment().removeItem(amulet);
			Singletons.combatLog.println(Amulets.getUpperCaseName(amulet.getEffect()) + " shatters to pieces.");
			SoundDefines.playBreakItemSound(creature);
			if (creature == Singletons.player)
				creature.processCreatureEvent(new CreatureEvent(26, creature, 3));
			Actions.checkAmuletOfNecromancy(area, creature, amulet, null);
		}
	}

	private static void handleDivineShield(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		if (creature == Singletons.player && creature.getHealth() == 1)
			Singletons.player.setChallenge(64, true);
		if (amulet.isBlessed())
		{
			if (creature.getEffects().addMagicEffect(2, Dice.roll("5D6") * 10, 5, creature.getID()))
			{
				if (creature == Singletons.player)
					Singletons.combatLog.println("You have gained divine might.");
			}
			else
				if (creature == Singletons.player)
					Singletons.combatLog.println("Your divine might is refreshed.");
			if (creature.getEffects().addMagicEffect(1, Dice.roll("5D6") * 10, 5, creature.getID()))
			{
				if (creature == Singletons.player)
					Singletons.combatLog.println("You have gained divine grace.");
			}
			else
				if (creature == Singletons.player)
					Singletons.combatLog.println("Your divine grace is refreshed.");
		}
		if (creature.getEffects().addMagicEffect(4, Dice.roll("5D6") * 10, 5, creature.getID()))
		{
			if (creature == Singletons.player)
				Singletons.combatLog.println("You have gained divine shield.");
		}
		else
			if (creature == Singletons.player)
				Singletons.combatLog.println("Your divine shield is refreshed.");
	}

	private static void handleConjureDaemon(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		Creature target = area.getCreature(x, y);
		if (target == null)
		{
			if (area.isPassable(x, y))
				Magic.handleSummonDaemon(area, creature, 5, 3, x, y, false);
			else
				Magic.printAmuletHasNoEffect(area, creature, amulet, x, y);
			return;
		}
		Magic.printAmuletHasNoEffect(creature, target, amulet);
	}

	private static void handleIdentifyItem(Creature creature, Amulet amulet, Item item)
	{
		if (item.isIdentified() == false)
		{
			String theName = item.getTheName(false);
			Magic.identifyItem(creature, item);
			if (creature == Singletons.player)
				Singletons.combatLog.println("You have identified " + theName + " as " + item.getPrefixedName(false) + ".");
			if (amulet != null && amulet.isBlessed())
			{
				if (item.isBlessed() && Dice.roll("D6") >= 5)
					Magic.handleEnchantItem(creature, amulet, item);
				else if (item.isCursed())
				{
					item.setCursed(false);
					Magic.printItemIsNoLongerCursed(creature, item);
				}
				else if (Dice.roll("D6") == 6)
				{
					Magic.printRadiatesDivineLight(creature, item);
					item.setDamaged(false);
					item.setCursed(false);
					item.setBlessed(true);
				}
			}
			return;
		}
		Magic.printAmuletHasNoEffect(creature, item, amulet);
	}

	private static void handleEnchantItem(Creature creature, Amulet amulet, Item item)
	{
		if (creature == null || amulet == null || item == null)
			return;
		if (item instanceof Enchantable && item.getEnchantCost() > 0)
			Magic.enchantItem(creature, item, amulet.isBlessed());
		else
			Magic.printAmuletHasNoEffect(creature, item, amulet);
	}

	private static void handleElementalOrb(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		Creature target = area.getCreature(x, y);
		if (target != null)
			Magic.printAmuletHits(creature, target, amulet);
		else
			Magic.printAmuletHits(area, creature, amulet, x, y);
		for (int yy = y - 1; yy <= y + 1; yy++)
		{
			for (int xx = x - 1; xx <= x + 1; xx++)
			{
				target = area.getCreature(xx, yy);
				int orbLevel = (int)Math.ceil(creature.getStaminaModifier() / 2);
				if (orbLevel < 0)
					orbLevel = 0;
				if (orbLevel > 3)
					orbLevel = 3;
				if (amulet.isBlessed())
					orbLevel = 5;
				if (target != null)
				{
					int orbDamage = Magic.getOrbDamage(creature, orbLevel);
					int fireDamage = orbDamage - target.getModifiedFireResistance(false);
					int frostDamage = orbDamage - target.getModifiedFrostResistance(false);
					int shockDamage = orbDamage - target.getModifiedShockResistance(false);
					int totalDamage = fireDamage + frostDamage + shockDamage;
					if (totalDamage > 0)
					{
						target.adjustHealth(-totalDamage, creature.getID());
						if (target.getHealth() <= 0 && target == Singletons.player)
							Singletons.player.setCauseOfDeath(Magic.getDamageSpellCauseOfDeath(creature, target, "elemental", "elemental orb"));
						int threshold = 10;
						if (amulet.isBlessed())
							threshold = 8;
						if (fireDamage > 0)
							if (Dice.roll("2D6") + fireDamage >= threshold || target.isVulnerableToFire())
								Magic.applyOnFireEffect(creature, target, fireDamage);
						if (frostDamage > 0)
							if (Dice.roll("2D6") + frostDamage >= threshold || target.isVulnerableToFrost())
								Magic.applyChilledEffect(creature, target, frostDamage);
						if (shockDamage > 0)
							if (Dice.roll("2D6") + shockDamage >= threshold || target.isVulnerableToShock())
								Magic.applyShockedEffect(creature, target, shockDamage);
					}
				}
				else
				{
					int difficulty = 8;
					if (amulet.isBlessed())
						difficulty = 6;
					Tile tile = area.getTile(xx, yy);
					if
					(
						tile != null
						&& (tile.isBurnable() && Dice.roll("2D6") >= difficulty
						|| tile.isBurnable() && Dice.roll("2D6") >= difficulty
						|| tile.isBurnable() && Dice.roll("2D6") >= difficulty)
					)
					{
						if (xx == x && yy == y)
							Magic.printTileIsDestroyedBy(creature, tile, amulet);
						creature.gainExperience(tile.getBreakExperience());
						area.removeTile(tile);
					}
				}
			}
		}
	}

	private static void handleCloneCreature(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		Creature template = area.getCreature(x, y);
		if (template == null || template.isHuge())
		{
			Magic.printAmuletHasNoEffect(area, creature, amulet, x, y);
			return;
		}
		Location location = area.getRandomAdjacentLocation(x, y);
		if (location == null)
		{
			Magic.printAmuletHasNoEffect(creature, template, amulet);
			return;
		}
		Illusion illusion = new Illusion(template);
		illusion.adjustHealth(illusion.getMaxHealth(), null);
		creature.copyFriendsToFriend(area, illusion);
		creature.copyEnemiesToFriend(area, illusion);
		creature.addFriend(illusion);;
		illusion.getEffects().addMagicEffect(10, Dice.roll("5D6") * 10, 5, null);
		area.addCreature(illusion, location.x, location.y);
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, location.x, location.y);
		Magic.printConjureCreature(area, creature, illusion);
		if (amulet.isBlessed() == false)
			return;
		location = area.getRandomAdjacentLocation(x, y);
		if (location != null)
		{
			illusion = new Illusion(template);
			illusion.adjustHealth(illusion.getMaxHealth(), null);
			creature.copyFriendsToFriend(area, illusion);
			creature.copyEnemiesToFriend(area, illusion);
			creature.addFriend(illusion);;
			illusion.getEffects().addMagicEffect(10, Dice.roll("5D6") * 10, 5, null);
			area.addCreature(illusion, location.x, location.y);
			Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, location.x, location.y);
			Magic.printConjureCreature(area, creature, illusion);
		}
	}

	private static void handleAnimateDead(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		Creature target = area.getCreature(x, y);
		if (target != null)
		{
			printAmuletHasNoEffect(creature, target, amulet);
			return;
		}
		target = area.getDeadCreature(x, y);
		if (target != null)
		{
			if (target instanceof Human)
			{
				area.removeCreature(target);
				Undead undead = new Undead((Human)target);
				if (creature == Singletons.player)
					undead.setHostile(false);
				Magic.printAnimateCreature(area, creature, target, undead);
				area.addCreature(undead, x, y);
				if (creature != Singletons.king)
				{
					creature.copyFriendsToFriend(area, undead);
					creature.copyEnemiesToFriend(area, undead);
					creature.addFriend(undead);;
					undead.setTarget(new Target(creature));
					Singletons.gameAnimation.clearCursor();
				}
				else
					undead.setTarget(null);
				area.removeAllItems(x, y);
			}
			else
				Magic.printAmuletHasNoEffect(creature, target, amulet);
			return;
		}
		Magic.printAmuletHasNoEffect(area, creature, amulet, x, y);
	}

	private static void handleTransmuteItem(Area area, Creature creature, Amulet amulet, Item item)
	{
		if (area == null || creature == null || amulet == null || item == null)
			return;
		if (item.isDispellable() || item.isDecursable() || item.isCursed())
		{
			Magic.printAmuletHasNoEffect(creature, item, amulet);
			return;
		}
		Magic.transmuteItem(area, creature, item, amulet.isBlessed());
	}

	public static void handleScrollHit(Area area, Creature creature, Scroll scroll, int x, int y)
	{
		if (area == null || creature == null || scroll == null)
			return;
		final int EFFECT = scroll.getEffect();
		switch (EFFECT)
		{
			case 1:
				Magic.handleAggravationScroll(area, creature, scroll);
			break;
			case 2:
				Magic.handleAmnesiaScroll(area, creature, scroll);
			break;
			case 4:
				Magic.handleAnimationScroll(area, creature, scroll, x, y);
			break;
			case 8:
				Magic.handleBanishmentScroll(area, creature, scroll);
			break;
			case 16:
				Magic.handleBlessingScroll(area, creature, scroll, x, y);
			break;
			case 32:
				Magic.handleDarknessScroll(area, creature, scroll);
			break;
			case 64:
				Magic.handleDetectionScroll(area, creature, scroll);
			break;
			case 128:
				Magic.handleDislocationScroll(area, creature, scroll, x, y);
			break;
			case 256:
				Magic.handleDispelScroll(area, creature, scroll, x, y);
			break;
			case 2048:
				Magic.handleInvisibilityScroll(area, creature, scroll, x, y);
			break;
			case 4096:
				Magic.handleKnowledgeScroll(area, creature, scroll);
			break;
			case 8192:
				Magic.handleLevitationScroll(area, creature, scroll, x, y);
			break;
			case 16384:
				Magic.handleLightScroll(area, creature, scroll);
			break;
			case 32768:
				Magic.handlePolymorphScroll(area, creature, scroll, x, y);
			break;
			case 131072:
				Magic.handleSummoningScroll(area, creature, scroll, x, y);
			break;
			case 262144:
				Magic.handleTeleportScroll(area, creature, scroll, x, y);
			break;
			case 524288:
				Magic.handleTurningScroll(area, creature, scroll);
			break;
			default:
				Debugger.println("Magic.handleScrollHit is trying to handle " + scroll.getPrefixedName(false) + " even when it shouldn't!", 3);
			break;
		}
		if (creature == Singletons.player && BitDefines.countBits(EFFECT) == 1) //only single-effect scrolls can identify as known
			Singletons.player.setScrollKnown(EFFECT, true);
	}

	public static void handleScrollHitOnItem(Creature creature, Scroll scroll, Item item)
	{
		if (creature == null || scroll == null || item == null)
			return;
		final int EFFECT = scroll.getEffect();
		if (creature == Singletons.player)
			Singletons.combatLog.println("You cast " + scroll.getTheName(false) + " on " + item.getPrefixedName(false) + ".");
		Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
		switch (EFFECT)
		{
			case 16:
				Magic.handleBlessingScroll(creature, scroll, item);
			break;
			case 256:
				Magic.handleDispelScroll(creature, scroll, item);
			break;
			case 512:
				Magic.handleEnchantingScroll(creature, scroll, item);
			break;
			case 1024:
				Magic.handleIdentifyScroll(creature, scroll, item);
			break;
			case 65536:
				Magic.handleRechargingScroll(creature, scroll, item);
			break;
			default:
				Debugger.println("Magic.handleScrollHitOnItem is trying to handle " + scroll.getPrefixedName(false) + " even when it shouldn't!", 3);
			break;
		}
		if (creature == Singletons.player && BitDefines.countBits(EFFECT) == 1) //only single-effect scrolls can identify as known
			Singletons.player.setScrollKnown(EFFECT, true);
	}

	private static void handleAggravationScroll(Area area, Creature creature, Scroll scroll)
	{
		if (area == null || creature == null || scroll == null)
			return;
		if (scroll.isBlessed())
		{
			Creature actor;
			boolean affected = false;
			int creatureCount = area.getCreatureCount();
			for (int c = 0; c < creatureCount; c++)
			{
				actor = area.getCreature(c);
				if (creature != actor && !actor.isDead() && actor.isEnemy(creature))
				{
					actor.removeEnemy(creature);
					affected = true;
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, actor.getX(), actor.getY());
				}
			}
			if (creature == Singletons.player)
			{
				if (affected)
					Singletons.combatLog.println("You feel less threatened for some reason.");
				else
					Magic.printScrollHasNoEffect(creature, scroll);
			}
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			return;
		}
		if (scroll.isCursed())
		{
			Creature actor;
			boolean madeEnemies = false;
			boolean upsetFriends = false;
			int creatureCount = area.getCreatureCount();
			for (int c = 0; c < creatureCount; c++)
			{
				actor = area.getCreature(c);
				if (creature != actor && !actor.isDead())
				{
					if (actor.isFriend(creature))
					{
						actor.removeFriend(creature);
						upsetFriends = true;
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, actor.getX(), actor.getY());
					}
					else if (!actor.isEnemy(creature))
					{
						actor.addEnemy(creature);
						madeEnemies = true;
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, actor.getX(), actor.getY());
					}
				}
			}
			if (creature == Singletons.player)
			{
				if (madeEnemies && upsetFriends)
					Singletons.combatLog.println("You feel that you have upset your friends and made new enemies.");
				else if (madeEnemies)
					Singletons.combatLog.println("You feel that you have made new enemies.");
				else if (upsetFriends)
					Singletons.combatLog.println("You feel that you have upset your friends.");
				else
					Magic.printScrollHasNoEffect(creature, scroll);
				Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			}
			return;
		}
		else
		{
			Creature actor;
			boolean affected = false;
			int creatureCount = area.getCreatureCount();
			for (int c = 0; c < creatureCount; c++)
			{
				actor = area.getCreature(c);
				if (creature != actor && !actor.isDead() && !actor.isFriend(creature) && !actor.isEnemy(creature))
				{
					actor.addEnemy(creature);
					affected = true;
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, actor.getX(), actor.getY());
				}
			}
			if (creature == Singletons.player)
			{
				if (affected)
					Singletons.combatLog.println("You feel that you have made new enemies.");
				else
					Magic.printScrollHasNoEffect(creature, scroll);
				Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			}
		}
	}

}
