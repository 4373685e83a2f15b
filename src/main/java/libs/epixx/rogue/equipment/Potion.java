/*
 * Models a drinkable potion item that stores an effect code and a potency, and writes both to and
 * reads them from XML alongside the base item data. Drinking goes through consume into usePotion.
 * If the drinker knows the effect and it falls in a bit mask, usePotion may instead coat a
 * poisonable main-hand item. Otherwise it picks one handler per effect value, and each handler
 * adds, refreshes or removes creature effects using a potency-derived strength and a duration
 * rolled by getDefaultDuration. A blessed potion refills after use instead of being spent.
 * createPotionList builds or loads the shared list of every potion type.
 */
package libs.epixx.rogue.equipment;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Poisons;
import libs.epixx.rogue.knowledge.Potions;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Potion extends Item implements Consumable
{
    public static final int MIN_POTENCY = 0;
    public static final int MAX_POTENCY = 5;
    
    /**
     * Effect code matched against single power-of-two case values in usePotion and against a bit
     * mask for weapon poisons; also the key for the player's known-potion lookups.
     */
    private int effect;
    /**
     * Strength from MIN_POTENCY to MAX_POTENCY when set through setPotency; getPotency reports
     * MAX_POTENCY instead whenever the item is blessed.
     */
    private int potency;
    
    public Potion()
    {
        super("potion");
    }
    
    public Potion(Potion potion)
    {
        // The base copy runs first, then the two potion fields are copied so the duplicate matches
        // the source.
        super(potion);
        effect = potion.effect;
        potency = potion.potency;
    }
    
    public Potion(XMLNode node)
    {
        super("potion");
        // Attributes are read before initialize runs, so initialization sees the loaded effect and
        // potency.
        fromXMLNode(node);
        initialize();
    }
    
    @Override
    public Item duplicate()
    {
        // The copy constructor does not call initialize, so duplicate does it here before handing
        // the copy out.
        Potion potion = new Potion(this);
        potion.initialize();
        return potion;
    }
    
    @Override
    public XMLTree toXMLTree()
    {
        XMLTree tree = super.toXMLTree();
        // Both values are written as decimal strings, matching the integer parsing in fromXMLNode.
        tree.getRoot().addAttribute("effect", "" + effect);
        tree.getRoot().addAttribute("potency", "" + potency);
        return tree;
    }
    
    @Override
    public void fromXMLNode(XMLNode node)
    {
        super.fromXMLNode(node);
        
        if(node != null)
        {
            // A missing attribute leaves the field unchanged, which is 0 on a freshly constructed
            // potion.
            if(node.getAttribute("effect") != null)
               effect = node.getIntAttribute("effect");
            if(node.getAttribute("potency") != null)
               potency = node.getIntAttribute("potency");
        }
    }
    
    @Override
    public String getName()
    {
        String name = super.getName();
        
        // The " (?)" marker is added to tradable potions whose effect the player has not learned,
        // before any prefix is attached.
        if(isTradable() && Singletons.player != null && Singletons.player.isPotionKnown(effect) == false)
            name += " (?)";
        
        if(isIdentified())
        {
            // Checks run in this order, so a blessed or cursed potion never shows Diluted or
            // Potent even when its potency qualifies.
            if(isBlessed())
                return "Blessed " + name;
            else if(isCursed())
                return "Cursed " + name;
            else if(isDiluted())
                return "Diluted " + name;
            else if(isPotent())
                return "Potent " + name;
            else
                return name;
        }
        else if(isInspected() && isCursed())
        {
            // An inspected cursed potion reveals the curse, but its real name only if the player
            // already knows the effect.
            if(Singletons.player != null &&
               Singletons.player.isPotionKnown(effect))
                return "Cursed " + name;
            else
                return "Cursed Potion";
        }
        else
        {   
            if(Singletons.player != null &&
               Singletons.player.isPotionKnown(effect))
                return name;
            else
                return "Potion";
        }
    }
    
    @Override
    public String getDesc()
    {
        String desc = super.getDesc();
        
        if(desc != null)
            return desc;
        else if(Singletons.player.isPotionKnown(effect) || isIdentified())
            return Potions.getDesc(effect);
        else
            return "Remember that most potions are made by mixing mucus and " +
                   "excrements of some unspecified animal.";
    }
    
    /**
     * Potency 0 or 1 counts as diluted and 4 or 5 as potent; 2 and 3 get neither label.
     */
    public boolean isDiluted()
    {
        return potency < 2;
    }
    
    public boolean isPotent()
    {
        return potency > 3;
    }
    
    public int getEffect()
    {
        return effect;
    }
    
    public int getPotency()
    {
        // Blessing overrides the stored value, so every handler that calls getPotency works at
        // full strength for a blessed potion.
        if(isBlessed())
            return MAX_POTENCY;
        
        return potency;
    }
    
    @Override
    public int getBaseCost()
    {
        // Cost scales by the raw stored potency, not getPotency, so blessing does not raise it;
        // for example, a base cost of 100 at potency 3 gives 190, and potency 0 keeps 100.
        double d = super.getBaseCost();
        
        switch(potency)
        {
            case 1:
                d *= 1.2;
                break;
            case 2:
                d *= 1.5;
                break;
            case 3:
                d *= 1.9;
                break;
            case 4:
                d *= 2.4;
                break;
            case 5:
                d *= 3.0;
                break;
            default:
                break;
        }
        
        // The cast truncates, so a base cost of 7 at potency 1 gives 8.4, returned as 8.
        return (int) d;
    }
    
    public synchronized void setEffect(int effect)
    {
        // The write sits between checksum verification and recreation, so the stored checksum is
        // rebuilt to cover the new value.
        verifyChecksum();
        this.effect = effect;
        createChecksum();
    }
    
    public synchronized void setPotency(int potency)
    {
        verifyChecksum();
        // Out-of-range input is clamped rather than rejected, so 9 stores 5 and -1 stores 0.
        if(potency < MIN_POTENCY)
            this.potency = MIN_POTENCY;
        else if(potency > MAX_POTENCY)
            this.potency = MAX_POTENCY;
        else
            this.potency = potency;
        createChecksum();
    }
    
    @Override
    public int getViewableRowCount()
    {
        // Potions expose no extra viewable rows, so the row getter is never expected to return
        // content.
        return 0;
    }
    
    @Override
    public String getViewableRow(int row)
    {
        return null;
    }
    
    @Override
    public boolean consume(Creature creature)
    {
        // Passing no target marks this as the creature drinking the potion itself, which enables
        // the weapon-poison branch and the blessed refill.
        return usePotion(creature, null);
    }
    
    /**
     * Use the potion on the target creature.
     * @param user Who has drunk the potion
     * @param target Who is affected by the potion
     * @return false if a magical effect caused the potion to refill
     */
    public boolean usePotion(Creature user, Creature target)
    {
        if(user == null)
            return false;
        
        // A separate target means the potion is applied to something else. The drinking messages,
        // weapon coating and refill are then skipped and only the effect switch runs.
        boolean poolPotion = target != null;
        
        if(poolPotion == false)
        {
            if(user.isPotionKnown(effect))
            {
                //Potions that can be applied as poison on a weapon.
                if((effect & 0xec0fa) > 0)
                {
                    // Only the main-hand item is considered, and if it is not Poisonable control
                    // falls through to drinking the potion normally.
                    Item item = user.getMainHandItem();
                    
                    if(item != null && item instanceof Poisonable)
                    {
                        Poisonable poisonable = (Poisonable) item;
                        int poisonEffect = Potions.getPoisonEffect(effect);
                        // The new poison strength averages the existing coating and the potion
                        // with integer division; a coating of 2 and a potion of 5 give 3.
                        int potency = (poisonable.getPotency() + getPotency())
                                       / 2;
                        
                        // A blessed potion always coats at strength 3, even though getPotency
                        // reports 5 for it.
                        if(isBlessed())
                            potency = 3;
                        
                        poisonable.addPoison(poisonEffect, potency);
                        user.processCreatureEvent(new CreatureEvent(18, user, 0));
                        
                        if(user == Singletons.player)
                        {
                            Singletons.combatLog.println("You apply " +
                                Poisons.getLowerCaseName(poisonEffect) +
                                " on your " + item.getLowerCaseName() + ".");
                            
                            SoundDefines.playLootItemSound(this);
                        }
                            
                        if(isBlessed())
                        {
                            if(user == Singletons.player)
                            {
                                Singletons.combatLog.println(
                                                getTheName(true) + " " +
                                                "magically refills.");
                                Singletons.gameAnimation.getParticleEffects().
                                   showRefillEffect(user.getX(), user.getY());
                            }
                            
                            // This uses the field, because the local potency above shadows it; a
                            // refilled potion is raised to at least 3 and then loses its blessing,
                            // so it refills only once.
                            if(this.potency < 3)
                                setPotency(3);
                            setBlessed(false);
                            // Returning false tells the caller the potion was not spent, and the
                            // weapon coating path returns before any drink effect is applied.
                            return false;
                        }
                        return true;
                    }
                }
                
                if(user == Singletons.player)
                {
                    SoundDefines.playDrinkSound(user);
                    Singletons.combatLog.println("You drink " +
                                                  getPrefixedName(false) + ".");
                }
            }
            else if(user == Singletons.player)
            {
                SoundDefines.playDrinkSound(user);
                // Drinking an unknown potion teaches the player its effect, so later names and
                // descriptions reveal it.
                Singletons.player.setPotionKnown(effect, true);
               
                if(isIdentified())
                    Singletons.combatLog.println("You drink " +
                                                  getPrefixedName(false) + ".");
                else
                    Singletons.combatLog.println("You drink an unknown potion.");
            }
        }
        
        //Apply the potion effect.
        if(target == null)
            target = user;
        
        // Each case handles exactly one power-of-two code; a value matching no case applies
        // nothing but still reaches the blessed refill check below.
        switch(effect)
        {
            case 1:
                handleAntidote(user, target);
                break;
            case 2:
                handlePoisonEffect(user, 24, target);
                break;
            case 4:
                handleDiseaseEffect(user, 38, target);
                break;
            case 8:
                handlePoisonEffect(user, 25, target);
                break;
            case 16:
                handlePoisonEffect(user, 26, target);
                break;
            case 32:
                handlePoisonEffect(user, 28, target);
                break;
            case 64:
                handlePoisonEffect(user, 27, target);
                break;
            case 128:
                handlePoisonEffect(user, 29, target);
                break;
            case 256:
                handleEnergy(user, target);
                break;
            case 512:
                handleDiseaseEffect(user, 41, target);
                break;
            case 1024:
                handleHealing(user, target);
                break;
            case 2048:
                handleDiseaseEffect(user, 37, target);
                break;
            case 4096:
                handleInsight(user, target);
                break;
            case 8192:
                handleDiseaseEffect(user, 40, target);
                break;
            case 16384:
                handlePoisonEffect(user, 30, target);
                break;
            case 32768:
                handlePoisonEffect(user, 31, target);
                break;
            case 65536:
                handleDiseaseEffect(user, 36, target);
                break;
            case 131072:
                handlePoisonEffect(user, 32, target);
                break;
            case 262144:
                handlePoisonEffect(user, 33, target);
                break;
            case 524288:
                handlePoisonEffect(user, 34, target);
                break;
            case 1048576:
                handleDiseaseEffect(user, 42, target);
                break;
            case 2097152:
                handleSwiftness(user, target);
                break;
            case 4194304:
                handleDiseaseEffect(user, 43, target);
                break;
            case 8388608:
                handleDiseaseEffect(user, 35, target);
                break;
        }
        
        // Same refill rule as the weapon path: at least potency 3, blessing removed, and false
        // returned so the item is kept.
        if(poolPotion == false && isBlessed())
        {
            if(user == Singletons.player)
            {
                Singletons.combatLog.println(getTheName(true) + " " +
                                                "magically refills.");
                Singletons.gameAnimation.getParticleEffects().
                        showRefillEffect(user.getX(), user.getY());
            }
            
            if(potency < 3)
                setPotency(3);
            setBlessed(false);
            return false;
        }
        return true;
    }
       
    private void printPotionHasNoEffect(Creature target)
    {
       if(target == Singletons.player)
       {
           // The potion's name is printed only when the player knows it, so an unknown effect is
           // not revealed by this message.
           if(Singletons.player.isPotionKnown(effect))
               Singletons.combatLog.println(Potions.getUpperCaseName(effect) +
                                   " has no effect on you.");
           else
               Singletons.combatLog.println("Potion has no effect on you.");
       }
    }
    
    private void printAffectedByPotion(Creature target, String effectName)
    {
        if(target == Singletons.player)
        {
            // Being affected by the potion is enough for the player to learn its effect, even if
            // it was applied by someone else.
            if(Singletons.player.isPotionKnown(effect) == false)
                Singletons.player.setPotionKnown(effect, true);
            
            Singletons.combatLog.println("You are affected by " +
                                         effectName + ".");
        }
    }
    
    private void printRefreshedByPotion(Creature target, String effectName)
    {
        if(target == Singletons.player)
        {
            if(Singletons.player.isPotionKnown(effect))
                Singletons.combatLog.println("Your " + effectName + " is " +
                                             "refreshed by " +
                                             Potions.getLowerCaseName(effect) +
                                             ".");
            else
                Singletons.combatLog.println("Your " + effectName + " is " +
                                        "refreshed by the potion.");
        }
    }
    
    private int getDefaultDuration()
    {
        // The duration is the potency's worth of six-sided dice times ten; potency 3 rolling 11
        // gives 110, and potency 0 still rolls one die, giving 10 to 60.
        if(getPotency() > 0)
            return Dice.roll(getPotency() + "D6")*10;
        else
            return Dice.roll("D6")*10;
    }
    
    private void handlePoisonEffect(Creature user, int effectType, Creature target)
    {
        if(target.isImmuneToPoison() == false)
        {
            String effectName = Effects.getLowerCaseName(effectType);
            // A true result leads to the new-effect message and false to the refreshed message, so
            // the add call decides which one the player sees.
            if(target.getEffects().addPoisonEffect(effectType,
                               getDefaultDuration(),
                               getPotency(), user.getID()))
                printAffectedByPotion(target, effectName);
            else
                printRefreshedByPotion(target, effectName);
        }
        else
            printPotionHasNoEffect(target);
    }
    
    private void handleDiseaseEffect(Creature user, int effectType, Creature target)
    {
        if(target.isImmuneToDisease() == false)
        {
            String effectName = Effects.getLowerCaseName(effectType);
            // Diseases receive half the potency with integer division, so 5 becomes 2 and 1
            // becomes 0.
            if(target.getEffects().addDiseaseEffect(effectType,
                               getDefaultDuration(),
                               getPotency()/2, user.getID()))
                printAffectedByPotion(target, effectName);
            else
                printRefreshedByPotion(target, effectName);
        }
        else
            printPotionHasNoEffect(target);
    }
    
    private void handleAntidote(Creature user, Creature target)
    {
        int potency = getPotency();
        
        // A zero potency still cures one ailment.
        if(potency == 0)
            potency = 1;
        
        Effects effects = target.getEffects();
        
        int cureCount = 0;
        // Each outer pass removes at most one poison or disease effect, so a blessed potion clears
        // up to five and potency 2 clears up to two.
        for(int k = 0; k < potency; ++k)
        {
            int effectCount = effects.getEffectCount();
            for(int i = 0; i < effectCount; ++i)
            {
                Effect effect = effects.getEffect(i);
                if(effect.isDiseaseEffect() || effect.isPoisonEffect())
                {
                    Singletons.combatLog.println(
                        Effects.getRemoveString(target, effect.getType()));
                    effects.removeEffect(effect);
                    ++cureCount;
                    // The break stops the scan right after a removal, so the list is never walked
                    // with the count taken before the removal; the next outer pass re-reads the
                    // count.
                    break;
                }
            }
        }
        
        // Nothing is printed as cured when no poison or disease was present.
        if(cureCount == 0)
            printPotionHasNoEffect(target);
    }
    
    private void handleEnergy(Creature user, Creature target)
    {
        // Energy rises by the potency, with a minimum of 1 when potency is 0.
        if(getPotency() > 0)
            target.adjustEnergy(getPotency());
        else
            target.adjustEnergy(1);
        
        // Only the refreshed case prints here; a newly added energised effect gets no message from
        // this method.
        if(target.getEffects().addStatusEffect(51,
                                getDefaultDuration(),
                                getPotency(), user.getID()) == false)
            printRefreshedByPotion(target, "energised effect");
    }
    
    private void handleHealing(Creature user, Creature target)
    {
        // Healing rolls one six-sided die per potency point, with a single die at potency 0.
        if(getPotency() > 0)
            target.adjustHealth(Dice.roll(getPotency() + "D6"), null);
        else
            target.adjustHealth(Dice.roll("D6"), null);
        
        // At most one damage effect is removed per drink, the first one that findDamageEffect
        // returns.
        Effect effect = target.getEffects().findDamageEffect();
        if(effect != null)
            target.getEffects().removeDamageEffect(effect);
        
        if(target.getEffects().addStatusEffect(68,
                                getDefaultDuration(),
                                getPotency(), user.getID()) == false)
            printRefreshedByPotion(target, "vitalised effect");
    }
    
    private void handleInsight(Creature user, Creature target)
    {
        // Insight and swiftness only add a status effect built from the shared duration and the
        // full potency.
        if(target.getEffects().addStatusEffect(56,
                                getDefaultDuration(),
                                getPotency(), user.getID()) == false)
            printRefreshedByPotion(target, "insightful effect");
    }
        
    private void handleSwiftness(Creature user, Creature target)
    {
        if(target.getEffects().addStatusEffect(55,
                                getDefaultDuration(),
                                getPotency(), user.getID()) == false)
            printRefreshedByPotion(target, "hastened effect");
    }
    
    /**
     * Creates or loads the XML file of potions and returns the XML tree.
     * @return XML tree containing information about potions.
     */
    public static XMLTree createPotionList()
    {
        // A previously saved list is returned as is, so changes to the Potions tables only show up
        // when the data file is absent.
        XMLTree tree = Singletons.readData("data/potions.xml");
        
        if(tree != null)
            return tree;
        
        tree = new XMLTree("<list name=\"Potion list\" probability=\"4\"/>");
        
        // One potion is built per table entry, and its effect code is taken from BitDefines.BITS
        // at the same index.
        for(int i = 0; i < Potions.ENTRIES; ++i)
        {
            int effect = BitDefines.BITS[i];
            Potion potion = new Potion();
            potion.setEffect(effect);
            potion.setName(Potions.getName(effect));
            potion.setProbability(Potions.getProbability(effect));
            potion.setBaseCost(Potions.getBaseCost(effect));
            potion.setSize(1, 2);
            // The property flags are combined by addition and set on every generated potion alike.
            potion.setProperties(Item.BURNABLE + Item.FREEZABLE +
                                 Item.FRAGILE + Item.THROWABLE + Item.DRINKABLE);
            tree.getRoot().addChild(potion.toXMLTree().getRoot());
        }
        
        // The generated tree is saved so later calls load it instead of building it again.
        Singletons.writeData("data/potions.xml", tree);
        
        return tree;
    }
}
