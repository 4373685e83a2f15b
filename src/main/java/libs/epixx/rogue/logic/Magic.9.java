package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Diseases;
import libs.epixx.rogue.knowledge.Poisons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.util.Debugger;

public class Magic
{
  public static void transmuteItem(Area area,Creature source,Item item,boolean scholarTransmute)
  {
    if (area != null && source != null && item != null) {
      int baseCost = item.getBaseCost();
      int goldAmount = baseCost / 4;
      if (goldAmount == 0)
	goldAmount = 1;
      if (scholarTransmute)
	goldAmount *= 2;
      if (source.removeItem(item))
      {
	if (source == Singletons.player)
	{
	  if (goldAmount > 1)
	    Singletons.combatLog.println("You transmute "+item.getPrefixedName(false)+" into "+goldAmount+" gold coins.");
	  else
	    Singletons.combatLog.println("You transmute "+item.getPrefixedName(false)+" into a gold coin.");
	}
	// Gold is handed out in stacks of at most 50 coins.
	int fullStacks = goldAmount/50;
	int partialStack = goldAmount%50;
	for (int i = 0; i < fullStacks; i++)
	{
	  Coin coins = (Coin)Item.createItem("Gold Coin");
	  coins.setItemCount(50);
	  area.addStack(coins,source.getX(),source.getY());
	  Actions.lootItem(area,source,coins);
	}
	if (partialStack > 0)
	{
	  Coin coins = (Coin)Item.createItem("Gold Coin");
	  coins.setItemCount(partialStack);
	  area.addStack(coins,source.getX(),source.getY());
	  Actions.lootItem(area,source,coins);
	}
      }
      else if (source == Singletons.player)
      {
	Singletons.combatLog.println("You transmute some of your chest hairs into gold particles.");
	source.adjustHealth(-Dice.roll("D3"),null);
      }
    }
  }

  private static boolean amplified = false;
  private static boolean enlarged = false;

  private static int getOrbDamage(Creature source,int spellIntensity)
  {
    Debugger.println("Magic.getOrbDamage:",2);
    int orbDamage = Dice.roll("D6");
    Debugger.println("  damage: "+orbDamage,2);
    // Check for the Amplify Magic effect.
    if (amplified || source.getEffects().findEffect(6) != null)
    {
      orbDamage += Dice.roll("D6");
      Debugger.println("  damage: "+orbDamage+" (+ Amplify Magic)",2);
    }
    if (spellIntensity > 0)
    {
      // Check for the Focused Cast talent.
      if (source.isTalentKnown(65536))
      {
	orbDamage += Dice.roll(spellIntensity+"D3");
	Debugger.println("  damage: "+orbDamage+" (+ Focused Cast)",2);
      }
      else
      {
	orbDamage += spellIntensity;
	Debugger.println("  damage: "+orbDamage+" (+ Power Level)",2);
      }
    }
    // Check for the Power Enchant.
    int powerEnchants = source.getEquipment().countEnchants(268435456,false);
    if (powerEnchants > 0)
    {
      orbDamage += Dice.roll(powerEnchants+"D3");
      Debugger.println("  damage: "+orbDamage+" (+ Power Enchants)",2);
    }
    if (source.isIllusion())
    {
      orbDamage = 0;
      Debugger.println("  damage: "+orbDamage+" (- Illusion)",2);
    }
    return orbDamage;
  }

  private static int getSoulDamage(Creature source,int spellIntensity)
  {
    Debugger.println("Magic.getSoulDamage:",2);
    int soulDamage = Dice.roll("2D6");
    Debugger.println("  damage: "+soulDamage,2);
    if (spellIntensity > 0) {
      // Check for the Focused Cast talent.
      if (source.isTalentKnown(65536)) {
	soulDamage += Dice.roll(spellIntensity+"D3");
	Debugger.println("  damage: "+soulDamage+" (+ Focused Cast)",2);
      }
      else {
	soulDamage += spellIntensity;
	Debugger.println("  damage: "+soulDamage+" (+ Power Level)",2);
      }
    }
    // Check for the Power Enchant.
    int powerEnchants = source.getEquipment().countEnchants(268435456,false);
    if (powerEnchants > 0)
    {
      soulDamage += Dice.roll(powerEnchants+"D3");
      Debugger.println("  damage: "+soulDamage+" (+ Power Enchants)",2);
    }
    if (source.isIllusion())
    {
      soulDamage = 0;
      Debugger.println("  damage: "+soulDamage+" (- Illusion)",2);
    }
    return soulDamage;
  }

  private static int getHealValue(Creature source,int spellIntensity,String healNotation)
  {
    Debugger.println("Magic.getHealValue:",2);
    int health = Dice.roll(healNotation);
    Debugger.println("  health: "+health,2);
    if (spellIntensity > 0)
    {
      // Check for the Focused Cast talent.
      if (source.isTalentKnown(65536))
      {
	health += Dice.roll(spellIntensity+"D3");
	Debugger.println("  health: "+health+" (+ Focused Cast)",2);
      }
      else
      {
	health += spellIntensity;
	Debugger.println("  health: "+health+" (+ Power Level)",2);
      }
    }
    // Check for the Power Enchant.
    int powerEnchants = source.getEquipment().countEnchants(268435456,false);
    if (powerEnchants > 0)
    {
      health += Dice.roll(powerEnchants+"D3");
      Debugger.println("  health: "+health+" (+ Power Enchants)",2);
    }
    if (source.isIllusion())
    {
      health = 0;
      Debugger.println("  health: "+health+" (- Illusion)",2);
    }
    return health;
  }

  private static int removeEnlargeOrb(Creature target)
  {
    if (enlarged)
      return 1;
    if (!amplified)
    {
      Effects targetEffects = target.getEffects();
      Effect enlargeOrbEffect = targetEffects.findEffect(7);
      if (enlargeOrbEffect != null)
      {
	printCreatureHasLostEffect(target,target,enlargeOrbEffect);
	targetEffects.removeEffect(enlargeOrbEffect);
	return 1;
      }
    }
    return 0;
  }

  private static void applyOnFireEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && !target.isImmuneToFire())
      target.getEffects().addStatusEffect(60,Dice.roll("D6")+spellIntensity,spellIntensity,source.getID());
  }

  private static void applyChilledEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && !target.isImmuneToFrost())
      target.getEffects().addStatusEffect(48,Dice.roll("D6")+spellIntensity,spellIntensity,source.getID());
  }

  private static void applyShockedEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && spellIntensity/2 > 0 && !target.isImmuneToShock())
      target.getEffects().addStatusEffect(64,spellIntensity/2,spellIntensity,source.getID());
  }

  private static void applyPoisonEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && !target.isImmuneToPoison()) {
      int poisonType = 24+(int)(Math.random()*Poisons.ENTRIES);
      target.getEffects().addPoisonEffect(poisonType,(Dice.roll("D6")+spellIntensity)*10,spellIntensity,source.getID());
    }
  }

  private static void applyDiseaseEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && !target.isImmuneToDisease()) {
      int diseaseType = 35+(int)(Math.random()*Diseases.ENTRIES);
      target.getEffects().addDiseaseEffect(diseaseType,(Dice.roll("D6")+spellIntensity)*10,spellIntensity/2,source.getID());
    }
  }

  private static String getDamageSpellCauseOfDeath(Creature source,Creature target,String damageType,String item)
  {
    if (source == Singletons.player)
      return Singletons.getPronounString(0,true)+" died of "+damageType+" damage caused by "+Singletons.getPronounString(1,false)+" own "+item+".";
    else
      return Singletons.getPronounString(0,true)+" died of "+damageType+" damage caused by "+source.getSuffixedName(false)+" "+item+".";
  }

  private static String getInstantDeathCauseOfDeath(Creature source,Creature target,String item)
  {
    if (source == Singletons.player)
      return Singletons.getPronounString(0,true)+" died of an instant death effect caused by "+Singletons.getPronounString(1,false)+" own "+item+".";
    else
      return Singletons.getPronounString(0,true)+" died of an instant death effect caused by "+source.getSuffixedName(false)+" "+item+".";
  }

  private static String getWandCauseOfDeath(Creature source,Wand wand) 
  {
    return getWandCauseOfDeath(source,wand,false);
  }

  private static String getWandCauseOfDeath(Creature source,Wand wand,boolean instantDeath)
  {
    if (source == Singletons.player)
    {
      if (instantDeath)
	return Singletons.getPronounString(0,true)+" died of an instant death effect caused by "+Singletons.getPronounString(1,false)+" own "+wand.getName().toLowerCase()+".";
      return Singletons.getPronounString(0,true)+" died of "+Wands.getDamageType(wand.getEffect())+" damage caused by "+Singletons.getPronounString(1,false)+" own "+wand.getName().toLowerCase()+".";
    }
    else
    {
      if (instantDeath)
	return Singletons.getPronounString(0,true)+" died of an instant death effect caused by "+source.getSuffixedName(false)+" "+wand.getName().toLowerCase()+".";
      return Singletons.getPronounString(0,true)+" died of "+Wands.getDamageType(wand.getEffect())+" damage caused by "+source.getSuffixedName(false)+" "+wand.getName().toLowerCase()+".";
    }
  }

  private static void handleWandInstantDeath(Creature source,Creature target,Wand wand,int spellIntensity)
  {
    if (!target.isImmuneToInstantDeath() && Dice.roll("2D6")+spellIntensity >= 8+target.getSizeModifier())
    {
      if (target == Singletons.player)
	Singletons.player.setCauseOfDeath(getWandCauseOfDeath(source,wand,true));
      target.killInstantly(source.getID());
    }
  }

  private static void printSpellHits(Creature caster,Creature target,int spell,int roll)
  {
    if (caster == Singletons.player && caster != target)
    {
      if (Dice.isFailure(roll))
	Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" misses its target and hits "+target.getPrefixedName(false)+" instead.");
      else
	Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" hits "+target.getTheName(false)+".");
    }
  }

  private static void printSpellHits(Area area,Creature caster,int spell,int roll,int x,int y)
  {
    if (caster == Singletons.player)
    {
      if (Dice.isFailure(roll))
	Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" misses its target and hits "+area.onHit(x,y)+" instead.");
      else
	Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" hits "+area.onTheHit(x,y)+".");
    }
  }

  private static void printAmuletHits(Creature caster,Creature target,Amulet amulet)
  {
    if (caster == Singletons.player && caster != target)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" hits "+target.getTheName(false)+".");
  }

  private static void printAmuletHits(Area area,Creature caster,Amulet amulet,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" hits "+area.onTheHit(x,y)+".");
  }

  private static void printScrollHits(Creature caster,Creature target,Scroll scroll)
  {
    if (caster == Singletons.player && caster != target)
      Singletons.combatLog.println(scroll.getTheName(true)+" hits "+target.getTheName(false)+".");
  }

  private static void printScrollHits(Area area,Creature caster,Scroll scroll,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" hits "+area.onTheHit(x,y)+".");
  }

  private static void printWandHits(Creature caster,Creature target,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" hits "+target.getTheName(false)+".");
  }

  private static void printWandHits(Area area,Creature caster,Wand wand,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" hits "+area.onTheHit(x,y)+".");
  }

  private static void printSpellHasNoEffect(Creature caster,Creature target,int spell)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" has no effect on "+target.getTheName(false)+".");
  }

  private static void printSpellHasNoEffect(Area area,Creature caster,int spell,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" has no effect on "+area.onTheHit(x,y)+".");
  }

  private static void printSpellHasNoEffect(Creature caster,Item item,int spell)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" has no effect on "+item.getTheName(false)+".");
  }

  private static void printAmuletHasNoEffect(Creature caster,Creature target,Amulet amulet)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" has no effect on "+target.getTheName(false)+".");
  }

  private static void printAmuletHasNoEffect(Area area,Creature caster,Amulet amulet,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" has no effect on "+area.onTheHit(x,y)+".");
  }

  private static void printAmuletHasNoEffect(Creature caster,Item item,Amulet amulet)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" has no effect on "+item.getTheName(false)+".");
  }

  private static void printScrollHasNoEffect(Creature caster,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" didn't seem to have any effect.");
  }

  private static void printScrollHasNoEffect(Creature caster,Creature target,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" has no effect on "+target.getTheName(false)+".");
  }

  private static void printScrollHasNoEffect(Area area,Creature caster,Scroll scroll,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" has no effect on "+area.onTheHit(x,y)+".");
  }

  private static void printScrollHasNoEffect(Creature caster,Item item,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" has no effect on "+item.getTheName(false)+".");
  }

  private static void printWandHasNoEffect(Creature caster,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" didn't seem to have any effect.");
  }

  private static void printWandHasNoEffect(Creature caster,Creature target,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" has no effect on "+target.getTheName(false)+".");
  }

  private static void printWandHasNoEffect(Area area,Creature caster,Wand wand,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" has no effect on "+area.onTheHit(x,y)+".");
  }

  private static void printWandHasNoEffect(Creature caster,Item item,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" has no effect on "+item.getTheName(false)+".");
  }

  private static void printItemIsDestroyedBy(Creature caster,Item target,int spell)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(target.getTheName(true)+" is destroyed by "+Spells.getLowerCaseName(spell)+".");
  }

  private static void printItemIsDestroyedBy(Creature caster,Item target,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(target.getTheName(true)+" is destroyed by "+scroll.getTheName(false)+".");
  }

  private static void printItemIsDestroyedBy(Creature caster,Item target,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(target.getTheName(true)+" is destroyed by "+wand.getTheName(false)+".");
  }

  private static void printTileIsDestroyedBy(Creature caster,Tile targetTile,int spell)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(targetTile.getTheName(true)+" is destroyed by the "+Spells.getLowerCaseName(spell)+".");
  }

  private static void printTileIsDestroyedBy(Creature caster,Tile targetTile,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(targetTile.getTheName(true)+" is destroyed by "+scroll.getTheName(false)+".");
  }

  private static void printTileIsDestroyedBy(Creature caster,Tile targetTile,Amulet amulet)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(targetTile.getTheName(true)+" is destroyed by the "+Amulets.getLowerCaseSpellName(amulet.getEffect())+".");
  }

  private static void printTileIsDestroyedBy(Creature caster,Tile targetTile,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(targetTile.getTheName(true)+" is destroyed by "+wand.getTheName(false)+".");
  }

  private static void printCreatureHasGainedEffect(Creature caster,Creature target,int spell)
  {
    String spellName = Spells.getLowerCaseName(spell);
    if (target == Singletons.player)
      Singletons.combatLog.println("You have gained "+spellName+".");
    else if (caster == Singletons.player)
      Singletons.combatLog.println(target.getName()+" has gained "+spellName+".");
  }

  private static void printCreatureHasLostEffect(Creature caster,Creature target,Effect effect)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Effects.getRemoveString(target,effect.getType()));
  }

  private static void printEffectHasRefreshed(Creature caster,Creature target,int spell)
  {
    String spellName = Spells.getLowerCaseName(spell);
    if (target == Singletons.player)
      Singletons.combatLog.println("Your "+spellName+" is refreshed.");
    else if (caster == Singletons.player)
      Singletons.combatLog.println(target.getName()+"'s "+spellName+" has been refreshed.");
  }

  private static void printCreatureIsAffectedBy(Creature caster,Creature target,int spell)
  {
    if (caster == Singletons.player)
    {
      if (target == Singletons.player)
	Singletons.combatLog.println("You are affected by "+Spells.getLowerCaseName(spell)+".");
      else
	Singletons.combatLog.println(target.getTheName(true)+" is affected by "+Spells.getLowerCaseName(spell)+".");
    }
  }

  private static void printConjureCreature(Area area,Creature caster,Creature target)
  {
    if (caster == Singletons.player || area.lineOfSight(Singletons.player.getX(),Singletons.player.getY(),target.getX(),target.getY(),1))
      Singletons.combatLog.println(target.getPrefixedName(true)+" appears out of thin air.");
  }

  private static void printAnimateCreature(Area area,Creature caster,Creature target,Creature minion)
  {
    if (caster == Singletons.player || area.lineOfSight(Singletons.player.getX(),Singletons.player.getY(),target.getX(),target.getY(),1))
      Singletons.combatLog.println(target.getTheName(true)+" is reanimated as "+minion.getPrefixedName(false)+".");
  }

  private static void printResurrectCreature(Area area,Creature caster,Creature target)
  {
    if (caster == Singletons.player || area.lineOfSight(Singletons.player.getX(),Singletons.player.getY(),target.getX(),target.getY(),1))
      Singletons.combatLog.println(target.getTheName(true)+" is resurrected.");
  }

  private static void printItemIsNoLongerBlessed(Creature caster,Item item)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(item.getTheName(true)+" is no longer blessed.");
  }

  private static void printItemIsNoLongerCursed(Creature caster,Item item)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(item.getTheName(true)+" is no longer cursed.");
  }

  private static void printShinesAndRepairsItself(Creature caster,Item item)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(item.getTheName(true)+" shines and repairs itself.");
  }

  private static void printRadiatesDivineLight(Creature caster,Item item)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(item.getTheName(true)+" radiates a divine light for a moment.");
  }
}
