/*
 * Describes a source of damage as a dice expression plus a bitmask of damage kinds, stores it as
 * an XML element, and applies a combat Result to a creature. Each instance holds the expression
 * and the mask. The flag getters and setters test and toggle single bits of the mask, and
 * getDamage rolls the expression afresh on each call. The static applyDamageEffects reads per-kind
 * amounts from a Result and rescales them for ethereality and vulnerabilities. It then either
 * kills outright or applies side effects, and only after that subtracts the summed health damage
 * and records the cause of death and challenge flags. It writes the static knockBackLocation when
 * the player is knocked back.
 */
package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.knowledge.Poisons;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Implements the Extensible pair toXMLTree and fromXMLNode, so a Damage can be written as one
 * damage element and read back from it.
 */
public class Damage implements Extensible
{
    public static final int     PROPERTIES                                    = 11;
    
    /**
     * Each flag is a distinct power of two, so any mix fits in one int; for example FIRE|POISON is
     * 16+8 = 24, and the two getters for those kinds then both return true.
     */
    public static final int     PHYSICAL                                      = 1;
    public static final int     MAGICAL                                       = 2;
    public static final int     DISEASE                                       = 4;
    public static final int     POISON                                        = 8;
    public static final int     FIRE                                          = 16;
    public static final int     FROST                                         = 32;
    public static final int     SHOCK                                         = 64;
    public static final int     ENERGY_DRAIN                                  = 128;
    public static final int     HEALTH_DRAIN                                  = 256; 
    public static final int     KNOCK_BACK                                    = 512;
    public static final int     TELEPORT                                      = 1024;
    public static final int     CORROSIVE                                     = 2048;
   
    /**
     * May be null, either from the copy source or because setExpression was given null or the text
     * "null"; getDamage passes it to Dice.roll unchanged.
     */
    private String              expression;
    /**
     * Bitmask made of the flag constants above; several kinds can be set at once.
     */
    private int                 properties;
    /**
     * Shared by all callers and written only when the player is knocked back in
     * applyDamageEffects; it is never reset to null here, so a stale location stays until other
     * code changes it.
     */
    public static Location      knockBackLocation = null; 
    /**
     * With no properties given, the damage counts as purely physical.
     */
    public Damage(String expression)
    {
    	this.expression=expression;
    	properties=PHYSICAL;
    }
    /**
     * The mask is taken as given, with no check that only defined flags are set.
     */
    public Damage(String expression,int properties)
    {
        this.expression=expression;
        this.properties=properties;
    }
    public Damage(Damage damage)
    {
        // A null expression is left as the field default of null rather than copied.
        if(damage.expression!=null)this.expression=new String(damage.expression);
        this.properties=damage.properties;
    }
    /**
     * If the node is null or has no properties attribute, properties keeps its default of 0, so no
     * flag is set; this differs from the one-argument constructor, which sets PHYSICAL.
     */
    public Damage(XMLNode XMLdamage)
    {
        fromXMLNode(XMLdamage);
    }
    public String toString()
    {
        // Can return null when no expression is set.
        return(expression);
    }
    
    //****************************************************
    // I/O functions.
    //****************************************************
    public XMLTree toXMLTree()
    {
        // Writes both fields as attributes of a single self-closing damage element, which
        // fromXMLNode reads back.
        XMLTree XMLdamage=new XMLTree("<damage"+XMLAttribute.toString("expression",expression)+XMLAttribute.toString("properties",properties)+"/>");
       
        return(XMLdamage);
    }
    public void fromXMLNode(XMLNode XMLdamage)
    {
        // A null node leaves the object unchanged.
        if(XMLdamage!=null)
        {
        	// Goes through setExpression so that the text "null" in the attribute becomes a null
        	// expression again.
        	setExpression(XMLdamage.getAttribute("expression"));
            // Properties are replaced only when the attribute is present; otherwise the current
            // mask is kept, so reading into an existing object can keep its old flags.
            if(XMLdamage.getAttribute("properties")!=null)
            {
            	properties=XMLdamage.getIntAttribute("properties");
            }
        }
    }
    //****************************************************
    // Getters.
    //****************************************************
    public boolean isPhysical()
    {
    	// All flags are small positive bits, so the masked value is either 0 or the flag itself,
    	// and >0 works as a bit test.
    	return((properties&PHYSICAL)>0);
    }
    public boolean isMagical()
    {
    	return((properties&MAGICAL)>0);
    }
    public boolean isDisease()
    {
    	return((properties&DISEASE)>0);
    }
    public boolean isPoison()
    {
    	return((properties&POISON)>0);
    }
    public boolean isFire()
    {
    	return((properties&FIRE)>0);
    }
    public boolean isFrost()
    {
    	return((properties&FROST)>0);
    }
    public boolean isShock()
    {
    	return((properties&SHOCK)>0);
    }
    public boolean drainsEnergy()
    {
    	return((properties&ENERGY_DRAIN)>0);
    }
    public boolean drainsHealth()
    {
    	return((properties&HEALTH_DRAIN)>0);
    }
    public boolean knocksBack()
    {
    	return((properties&KNOCK_BACK)>0);
    }
    public boolean teleports()
    {
    	return((properties&TELEPORT)>0);
    }
    public boolean isCorrosive()
    {
    	return((properties&CORROSIVE)>0);
    }
    public String getExpression()
    {
        return(expression);
    }
    public int getProperties()
    {
        return(properties);
    }
    public int getDamage()
    {
    	// Rolls fresh on every call, so two calls on the same object can return different amounts.
    	return(Dice.roll(expression));
    }
    //****************************************************
    // Setters.
    //****************************************************
    public void setExpression(String expression)
    {
    	// Both null and the literal text "null" clear the expression, so an expression of exactly
    	// that text cannot be stored.
    	if(expression!=null&&expression.compareTo("null")!=0)
    	{
    		this.expression=expression;
    	}
    	else
    	{
    		this.expression=null;
    	}
    }
    /**
     * Each setter ORs its bit in to enable it and ANDs with the complement to disable it, leaving
     * all other flags as they were.
     */
    public void setPhysical(boolean enabled)
    {
    	if(enabled)
		{
			properties|=PHYSICAL;
		}
		else
		{
			// ~PHYSICAL has every bit set except that one, so the AND clears only the physical
			// flag.
			properties&=(~PHYSICAL);
		}
    }
    public void setMagical(boolean enabled)
    {
    	if(enabled)
		{
			properties|=MAGICAL;
		}
		else
		{
			properties&=(~MAGICAL);
		}
    }
    public void setDisease(boolean enabled)
    {
    	if(enabled)
		{
			properties|=DISEASE;
		}
		else
		{
			properties&=(~DISEASE);
		}
    }
    public void setPoison(boolean enabled)
    {
    	if(enabled)
		{
			properties|=POISON;
		}
		else
		{
			properties&=(~POISON);
		}
    }
    public void setFire(boolean enabled)
    {
    	if(enabled)
		{
			properties|=FIRE;
		}
		else
		{
			properties&=(~FIRE);
		}
    }
    public void setFrost(boolean enabled)
    {
    	if(enabled)
		{
			properties|=FROST;
		}
		else
		{
			properties&=(~FROST);
		}
    }
    public void setShock(boolean enabled)
    {
    	if(enabled)
		{
			properties|=SHOCK;
		}
		else
		{
			properties&=(~SHOCK);
		}
    }
    public void setEnergyDrain(boolean enabled)
    {
    	if(enabled)
		{
			properties|=ENERGY_DRAIN;
		}
		else
		{
			properties&=(~ENERGY_DRAIN);
		}
    }
    public void setHealthDrain(boolean enabled)
    {
    	if(enabled)
		{
			properties|=HEALTH_DRAIN;
		}
		else
		{
			properties&=(~HEALTH_DRAIN);
		}
    }
    public void setKnockback(boolean enabled)
    {
    	if(enabled)
		{
			properties|=KNOCK_BACK;
		}
		else
		{
			properties&=(~KNOCK_BACK);
		}
    }
    public void setTeleport(boolean enabled)
    {
    	if(enabled)
		{
			properties|=TELEPORT;
		}
		else
		{
			properties&=(~TELEPORT);
		}
    }
    public void setCorrosive(boolean enabled)
    {
    	if(enabled)
		{
			properties|=CORROSIVE;
		}
		else
		{
			properties&=(~CORROSIVE);
		}
    }
    //******************************************************
    // This function applies the specified result.
    //******************************************************
    public static void applyDamageEffects(Area area,Creature src,Creature dst,Result result)
    {
        // Nothing happens if area, dst or result is null; src may be null, for damage with no
        // creature behind it, and later steps test it before use.
        if(area!=null&&dst!=null&&result!=null)
        {
        	//*****************************************************************
        	// If the result is partially reflected, the reflected part is
        	// applied to the source first.
        	
        	if(result.isPartially())
        	{
        	    // The shared Result is changed in place here, and the recursive call applies it
        	    // with src as both attacker and defender. As a result, the friend redirection
        	    // below is skipped for that reflected part.
        	    result.applyPartialReflection();
        	    applyDamageEffects(area,src,src,result);
        	}
            
            // Redirect the friends of the defending creature that were targetting
            // it to attack the source creature instead.
            if(src!=null&&dst!=src)
            {
            	// freeIndex holds the friend count of dst, so the loop visits each friend id once
            	// and retargets only the friends whose target creature is exactly dst.
            	int				freeIndex,
            					enemyIndex;
            	Creature		creature;
            	
            	freeIndex=dst.getFriendCount();
            	for(enemyIndex=0;enemyIndex<freeIndex;enemyIndex++)
            	{
            		// Friend ids that no longer resolve to a creature in this area are skipped.
            		if((creature=area.getCreature(dst.getFriend(enemyIndex)))!=null)
            		{
            			if(creature.getTarget()!=null)
            			{
            				if(creature.getTarget().getCreature()==dst)
            				{
            					creature.setTarget(new Target(src));
            				}
            			}
            		}
            	}
            }
            
            // The name is taken before dst may be replaced by src on a full reflection, so the
            // reflected death message below still names the creature that reflected the attack.
            String	name=dst.getPrefixedName(false);
            
            boolean originalHit=result.isCritical();
            boolean reflected=result.isReflected();
            boolean killingBlow=result.isKillingBlow();
            // Only logged; the health loss is rebuilt below from the per-kind amounts after they
            // are rescaled.
            int		combinedDamage=result.getCombinedDamage();
            
            int		physicalDamage=result.getPhysicalDamage();
            int		magicalDamage=result.getMagicalDamage();
            int		diseaseDamage=result.getDiseaseDamage();
            int		poisonDamage=result.getPoisonDamage();
            int		fireDamage=result.getFireDamage();
            int		frostDamage=result.getFrostDamage();
            int		shockDamage=result.getShockDamage();
            int		energyDrainDamage=result.getEnergyDrainDamage();
            int		healthDrainDamage=result.getHealthDrainDamage();
            int		knockBackDamage=result.getKnockBackDamage();
            int		corrosionDamage=result.getCorrosionDamage();
            int		modifiedDamage;
            
            // Null when the damage did not come from a weapon; the enchant, poison and challenge
            // steps below are then skipped.
            Weapon	weapon=result.getWeapon();
            
            Debugger.println("Damage.applyDamageEffects:",2);
            Debugger.println("  src = "+src,2);
            Debugger.println("  dst = "+dst,2);
            Debugger.println("  critical = "+originalHit,2);
            Debugger.println("  reflected = "+reflected,2);
            Debugger.println("  killingBlow = "+killingBlow,2);
            Debugger.println("  combinedDamage = "+combinedDamage,2);
            
            Debugger.println("  weapon = "+weapon,2);
            // A fully reflected result hits the attacker instead, which is why dst is checked for
            // null again: src may be null.
            if(reflected)dst=src;
            
            if(dst!=null)
            {
                //******************************************************
                // Ethereal creatures are affected differently unless hit
                // by an enchanted weapon.
                if(dst.isEthereal())
                {
                	// Any nonzero enchant value skips both the halving and the doubling below.
                	if(weapon==null||weapon.getEnchant()==0)
                	{
                		// Physical damage seems half as effective against ethereal creatures.
                		
                		physicalDamage/=2;
                		// Integer halving rounds down, so 5 becomes 2 and 1 becomes 0, which
                		// removes that effect for this hit.
                		diseaseDamage/=2;
                		poisonDamage/=2;
                		knockBackDamage/=2;
                		corrosionDamage/=2;
                		energyDrainDamage/=2;
                		healthDrainDamage/=2;
                		
                		// A blessed amulet with the ethereality effect prevents the
                		// magical damage from being doubled.

	                	boolean	check=false;
	                	
	                	// check becomes true only when the item in equipped slot 6 has bit 0x400
	                	// set in its effect mask and is also blessed.
	                	if(dst.getEquippedItem(6)!=null)
	                	{
	                		Amulet	amulet=((Amulet)dst.getEquippedItem(6));
	                		
	                		if((amulet.getEffect()&0x400)>0)
	                		{
	                			if(amulet.isBlessed())
	                			{
	                				check=true;
	                			}
	                		}
	                	}
	                	
	                	if(!check)
	                	{
	                		// Magical damage seems twice as effective against ethereal creatures.
	                		magicalDamage*=2;
	                		// Fire, frost and shock are doubled together with magical damage under
	                		// the same condition.
	                		fireDamage*=2;
	                		frostDamage*=2;
	                		shockDamage*=2;
	                	}
                	} 
                }
                // These doublings stack with the ethereal ones: 3 magical against an ethereal
                // creature that is also vulnerable to magic becomes 3×2×2 = 12.
                if(dst.isVulnerableToPhysical())physicalDamage*=2;
                if(dst.isVulnerableToMagical())magicalDamage*=2;
                if(dst.isVulnerableToFire())fireDamage*=2;
                if(dst.isVulnerableToFrost())frostDamage*=2;
                if(dst.isVulnerableToShock())shockDamage*=2;
                if(dst.isVulnerableToPoison())poisonDamage*=2;
                if(dst.isVulnerableToDisease())diseaseDamage*=2;
                
                // Energy drain, knockback and corrosion are left out of the sum, so they never
                // reduce health directly; health drain is included, which is how dst loses the
                // health that src gains.
                modifiedDamage=physicalDamage+magicalDamage+diseaseDamage+poisonDamage+fireDamage+frostDamage+shockDamage+healthDrainDamage;
                Debugger.println("  modifiedDamage = "+modifiedDamage,2);
                
                //******************************************************
                if(killingBlow)
                {
                    // A killing blow skips every side effect below. If it is not a killing blow,
                    // the side effects run only when the summed damage is less than current
                    // health, but the health section after them runs in both cases.
                    if(src!=null)
	                {
	                    dst.killInstantly(src.getID());
	                }
	                else
	                {
	                    dst.killInstantly(null);
	                }
                } 
                else if(modifiedDamage<dst.getHealth())
                {
	                //****************************************************
	                // Let's first consider the non-health-related effects.
	                //****************************************************
	                
	                String			source=null;
	                
	                if(src!=null)
	                {
	                    // The attacker id is passed to each effect added below; it stays null when
	                    // there is no attacker.
	                    source=src.getID();
	                }
	                
	                // Damage the armour of the creature if we've sustained physical damage.
	                if(physicalDamage>0)
	                {
		                Debugger.println("  physicalDamage = "+physicalDamage,2);
		                // Armour takes a sixth of the physical damage, rounded down: 11 gives 1,
		                // and anything under 6 passes 0.
		                Combat.handleDamageToArmour(src,dst,originalHit,physicalDamage/6);
	                }
	                
	                if(magicalDamage>0)Debugger.println("  magicalDamage = "+magicalDamage,2);
	                
	                if(diseaseDamage>0)
	                {
	                	Debugger.println("  diseaseDamage = "+diseaseDamage,2);
	                	
	                	if(!dst.isImmuneToDisease())
	                	{
	                		// Having contracted a disease, the damage dealt serves
	                		// as a guideline for the duration of the disease.
	                		
	                		if(Dice.roll("2D6")+diseaseDamage>=10||dst.isVulnerableToDisease())
	                		{                   
                				// The disease amount sets the number of dice: a disease amount of
                				// 2 with rolls of 3 and 4 gives a duration of 70.
                				int duration=Dice.roll(diseaseDamage+"D6")*10;
                				// One less than a D2 roll, so it is the smaller of the two results
                				// when the die gives 1 or 2.
                				int magnitude=Dice.roll("D2")-1;
                			
		                		// The disease effect is added under id 39 with the attacker as its
		                		// source.
		                		dst.getEffects().addDiseaseEffect(39,duration,magnitude,source);
	                		}
	                	}
	                }
	                
	                if(poisonDamage>0)
	                {
	                	Debugger.println("  poisonDamage = "+poisonDamage,2);
	                    
	                	if(!dst.isImmuneToPoison())
	                	{
	                		// Having been poisoned, the damage dealt serves
	                		// as a guideline for the duration of the poison.
	                		
	                		if(Dice.roll("2D6")+poisonDamage>=7||dst.isVulnerableToPoison())
	                		{                   
                				// Poison starts with a lower threshold than disease (7 rather than
                				// 10), and its duration is scaled the same way: 3 poison with dice
                				// totalling 11 gives 110.
                				int duration=Dice.roll(poisonDamage+"D6")*10;
                				int magnitude=Dice.roll("D3")-1;
                				
                				// The poison effect id here is 27, the same id the weapon poison
                				// bit 0x8 adds further below.
                				dst.getEffects().addPoisonEffect(27,duration,magnitude,source);
	                		}
	                	}
	                }
	                
	                if(fireDamage>0)
	                {
	                	Debugger.println("  fireDamage = "+fireDamage,2);
	                	
	                	if(!dst.isImmuneToFire())
	                	{
		                	// Using 2D6 to check whether the creature is set on fire.
	                		
	                		if(Dice.roll("2D6")+fireDamage>=10||dst.isVulnerableToFire())
	                		{                   
	                			// The status lasts D6 turns, and its magnitude is the fire damage
	                			// itself.
	                			dst.getEffects().addStatusEffect(60,Dice.roll("D6"),fireDamage,source);
	                		}
	                	}
	                }
	                
	                if(frostDamage>0)
	                {
	                	Debugger.println("  frostDamage = "+frostDamage,2);
	                	
	                	if(!dst.isImmuneToFrost())
	                	{
		                	// Using 2D6 to check whether the creature is frozen.
	                		
	                		if(Dice.roll("2D6")+frostDamage>=10||dst.isVulnerableToFrost())
	                		{                   
	                			// Like fire, the status lasts D6 turns with the frost damage as
	                			// its magnitude.
	                			dst.getEffects().addStatusEffect(48,Dice.roll("D6"),frostDamage,source);
	                		}
	                	}
	                }
	                
	                if(shockDamage>0)
	                {
	                	Debugger.println("  shockDamage = "+shockDamage,2);
	                	
	                	if(!dst.isImmuneToShock())
	                	{
		                	// Using 2D6 to check whether the creature is shocked.
	                		
	                		if(Dice.roll("2D6")+shockDamage>=10||dst.isVulnerableToShock())
	                		{                   
	                			// Unlike fire and frost, the shock status always lasts 1, with the
	                			// shock damage as its magnitude.
	                			dst.getEffects().addStatusEffect(64,1,shockDamage,source);
	                		}
	                	}
	                }
	
	                // Energy moves from dst to src; with no attacker it is only lost.
	                if(energyDrainDamage>0&&!dst.isImmuneToEnergyDrain()) 
	                {
	                	Debugger.println("  energyDrainDamage = "+energyDrainDamage,2);
	                	if(src!=null)src.adjustEnergy(energyDrainDamage);
	                	dst.adjustEnergy(-energyDrainDamage);
	                }
	                
	                if(healthDrainDamage>0&&!dst.isImmuneToHealthDrain()) 
	                {
	                	Debugger.println("  healthDrainDamage = "+healthDrainDamage,2);
		                // Only the attacker's gain is handled here, because dst's loss is already
		                // part of modifiedDamage.
		                if(src!=null)src.adjustHealth(healthDrainDamage,null);
	                }
	
	                if(knockBackDamage>0&&!dst.isImmuneToKnockBack()&&src!=null)
	                {
	                	Debugger.println("  knockBackDamage = "+knockBackDamage,2);
	                    int 			dx=0,dy=0;
	                    Location 		location;
	                    
	                    // The push direction is the offset from attacker to defender; for an
	                    // attacker at (4,4) and a defender at (5,4) it is dx=1, dy=0.
	                    dx=dst.getX()-src.getX();
	                    dy=dst.getY()-src.getY();
	                    // A null location means there is nowhere to push, and nothing happens.
	                    location=area.getKnockBackLocation(dst.getX(),dst.getY(),dx,dy);
	                    if(location!=null)
	                    {
	                        if(!(dst.isImmobile()))
	                        {                        
	                            // The player is not moved here. The target is stored in the static
	                            // knockBackLocation instead, while other creatures are moved and
	                            // tile entry is run for them.
	                            if(dst==Singletons.player)
		                        {
		                            Singletons.combatLog.println("You are knocked back.");
		                            knockBackLocation=location;
		                        }
		                        else
		                        {
		                        	if(src==Singletons.player)
	                        		{
	                        		    Singletons.combatLog.println(dst.getTheName(true)+" is knocked back.");
	                        		}
		                            dst.setLocation(location.x,location.y);
		                            // Runs the entry handling for the new tile right after the
		                            // move, as for a normal step.
		                            Actions.handleTileEntry(area,dst,location.x,location.y);
		                        }
	                        }
	                    }
	                }
	                
	                if(corrosionDamage>0)
	                {
	                    Debugger.println("  corrosionDamage = "+corrosionDamage,2);
	                    // Unlike physical damage, corrosion goes to the armour at full strength,
	                    // with no division by 6.
	                    Combat.handleDamageToArmour(src,dst,originalHit,corrosionDamage);
	                }
	                
	                // If the blow was critical, let's see whether we can confuse the creature.
	                if(originalHit)
	                {
	                	if(src!=null&&!dst.isImmuneToConfusion())
		                {
	                		// The confusion lasts a third of the summed damage, rounded down: 10
	                		// gives 3, or 1 behind closed armour.
	                		int duration=modifiedDamage/3;
	                		
	                		// This runs after the duration is computed, so it does not change the
	                		// confusion. It does make a zero-damage critical with an attacker
	                		// subtract 1 health in the health section below.
	                		if(modifiedDamage==0)
	                		{
	                			modifiedDamage=1;
	                		}
	                		
	                		// Closed chest armour halves the confusion.
	                		Item item=dst.getEquippedItem(4);
	                		if(item!=null&&item instanceof Armour&&((Armour)item).isClosed())
	                		{
	                			duration/=2;
	                		}
			                if(duration>0)
			                {
			                    // Zero-length confusions, such as summed damage under 3, are not
			                    // added.
			                    dst.getEffects().addStatusEffect(49,duration,0,src.getID());
			                }
		                }
	                }
	                
	                if(weapon!=null)
	            	{
	            		// Here the weapon's enchant value is read as a bitmask, not as the plain
	            		// nonzero test used for ethereal creatures.
	            		int	properties=weapon.getEnchant();
	            		
	            		// Skips the whole loop when none of the bits in this mask is set.
	            		if((properties&0xc1f8f0)>0)
	            		{
	                		// Each status effect is applied with a one in three chance.
            				for(int index=0;index<Enchants.ENTRIES;index++)
            				{
            					// Several enchant bits can be set at once, and each matching bit
            					// gets its own independent roll.
            					if((properties&BitDefines.BITS[index])>0)
            					{
	            					// Each case below pairs one bit value with one immunity check
	            					// and one effect id, so only the listed bit values have any
	            					// effect.
	            					switch(BitDefines.BITS[index])
	            					{
		                    			case 16384:
		                    			{
		                    				// A roll of 5 or 6 passes; the effect then lasts D6
		                    				// turns with magnitude 0.
		                    				if(Dice.roll("D6")>=5)
		                					{
			                    				if(!dst.isImmuneToSleep())
			                    				{
			                    					dst.getEffects().addStatusEffect(45,Dice.roll("D6"),0,src.getID());
			                    				}
		                					}
		                    				break;
		                    			}
		                    			case 32768:
		            					{
		            						if(Dice.roll("D6")>=5)
		                					{
			                    				if(!dst.isImmuneToSlow())
			                    				{
			                    					dst.getEffects().addStatusEffect(66,Dice.roll("D6"),0,src.getID());
			                    				}
		                					}
		            						break;
		            					}
		            					case 8388608:
		            					{
		            						if(Dice.roll("D6")>=5)
		                					{
			                					if(!dst.isImmuneToFear())
			                					{
		            								dst.getEffects().addStatusEffect(44,Dice.roll("D6"),0,src.getID());
			                					}
		                					}
		                    				break;
		            					}
		                    			case 64:
		                    			{
		                    				if(Dice.roll("D6")>=5)
		                					{
		                						if(!dst.isImmuneToConfusion())
		                    					{
		                    						dst.getEffects().addStatusEffect(49,Dice.roll("D6"),0,src.getID());
		                    					}
		                					}
		                					break;
		                    			}	
		                    			case 128:
		                    			{
		                    				if(Dice.roll("D6")>=5)
		                					{
		                						if(!dst.isImmuneToDeafen())
		                    					{
		                    						dst.getEffects().addStatusEffect(50,Dice.roll("D6"),0,src.getID());
		                    					}
		                					}
		                					break;
		                    			}
		                    			case 16:
		                    			{
		                    				if(Dice.roll("D6")>=5)
		                					{
		                						if(!dst.isImmuneToBlind())
		                    					{
		                    						dst.getEffects().addStatusEffect(46,Dice.roll("D6"),0,src.getID());
		                    					}
		                					}
		                					break;
		                    			}
		                				case 4096:
		        						{
		        							if(Dice.roll("D6")>=5)
		                					{
		        								if(!dst.isImmuneToParalysis())
		        								{
		        									dst.getEffects().addStatusEffect(61,Dice.roll("D6"),0,src.getID());
		        								}
		                					}
		        							break;
		        						}
		                    			case 32:
		                    			{
		                    				if(Dice.roll("D6")>=5)
		                					{
			                					if(!dst.isImmuneToCharm())
			                					{
			                						dst.getEffects().addStatusEffect(47,Dice.roll("D6"),0,src.getID());
			                					}
		                					}
		                					break;
		                    			}
		                    			case 2048:
		                    			{
		                    				if(Dice.roll("D6")>=5)
		                					{
		                						if(!dst.isImmuneToPolymorph())
		                    					{
		                    						dst.getEffects().addStatusEffect(62,Dice.roll("D6"),0,src.getID());
		                    					}
		                					}
		                					break;
		                    			}	
		                    			case 8192:
		                    			{
		                    				if(Dice.roll("D6")>=5)
		                					{
		                						if(!dst.isImmuneToSilence())
		                    					{
		                    						dst.getEffects().addStatusEffect(65,Dice.roll("D6"),0,src.getID());
		                    					}
		                					}
		                					break;
		                    			}	
		                    			case 65536:
		                    			{
		                    				if(Dice.roll("D6")>=5)
		                					{
		                						if(!dst.isImmuneToCurse())
		                    					{
		                    						// The curse is longer than the other statuses:
		                    						// 2D6×10 turns, so rolls of 3 and 5 give 80, with a
		                    						// magnitude of D3 minus 1.
		                    						dst.getEffects().addCurseEffect(14,Dice.roll("2D6")*10,Dice.roll("D3")-1,src.getID());
		                    					}
		                					}
		                					break;
		                    			}
		                    			case 4194304:
		                    			{
		                    				// Only a 6 passes here, one chance in six rather than
		                    				// the two in six of the other cases.
		                    				if(Dice.roll("D6")==6)
		                					{
		                						if(!dst.isImmuneToInstantDeath())
		                    					{
		                    						// This can kill dst before the health step; the
		                    						// death handling below runs afterwards either way.
		                    						dst.killInstantly(src.getID());
		                    					}
		                					}
		                					break;
		                    			}
	            					}
            					}
            				}
            			}
            		}
	            	
	            }	
	            //****************************************************
	            // Now we handle the health-related effects.
	            if(modifiedDamage>0) 
	            {
	                // Health before the hit is kept for the full-health challenge checks below.
	                int 		health=dst.getHealth();
	                
	                if(src!=null)
	                {
	                    // The attacker id is passed when there is one, so the health change is
	                    // linked to that attacker.
	                    dst.adjustHealth(-modifiedDamage,src.getID());
	                }
	                else
	                {
	                    dst.adjustHealth(-modifiedDamage,null);
	                }
	                	
	                //*******************************************************
	                // Taking damage shortens the victim's recovery effects.
					Effects effects=dst.getEffects();
					// Both lookups take the first effect with that id, if any, and cut its
					// duration by modifiedDamage D6, so 2 damage removes 2D6 turns.
					Effect	effect=effects.findEffect(12);
					
					if(effect!=null)
					{
					    // A true result from adjustDuration logs the removal message for effect
					    // 12; effect 10 below is shortened without any message.
					    if(effects.adjustDuration(effect,-Dice.roll((modifiedDamage)+"D6")))
					    {
					        Singletons.combatLog.println(Effects.getRemoveString(dst,12));
					    }
					}
					
					effect=effects.findEffect(10);
					if(effect!=null)
					{
					    effects.adjustDuration(effect,-Dice.roll(modifiedDamage+"D6"));
					}
	                //*******************************************************
	                
	                if(weapon!=null)
	                {
	                	// Weapon poison is applied only on a hit that leaves some damage, unlike
	                	// the poison damage kind above.
	                	int properties=weapon.getPoison();
	                	if((properties&0x7ff)>0)
	                	{
	                		// One potency value is computed for the whole mask and used for
	                		// duration, magnitude and the decrement below.
	                		int		potency=Poisons.getPotency(properties);
	                		// At potency 3, a D6 of 4 gives 40 and a 2D6 of 7 gives 70, so the
	                		// duration is 110; at potency 1 or less, only the first D6×10 applies.
	                		int		duration=(Dice.roll("D6")*10)+(potency>1?(Dice.roll(potency-1+"D6")*10):0);
	                		
	                		if(!dst.isImmuneToPoison())
	                		{
		                		// Bits 0x1 through 0x400 map in order to poison ids 24 through 34,
		                		// and each set bit adds its own effect.
		                		if((properties&0x1)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(24,duration,potency,src.getID());
		                		}
		                		if((properties&0x2)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(25,duration,potency,src.getID());
		                		}
		                		if((properties&0x4)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(26,duration,potency,src.getID());
		                		}
		                		if((properties&0x8)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(27,duration,potency,src.getID());
		                		}
		                		if((properties&0x10)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(28,duration,potency,src.getID());
		                		}
		                		if((properties&0x20)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(29,duration,potency,src.getID());
		                		}
		                		if((properties&0x40)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(30,duration,potency,src.getID());
		                		}
		                		if((properties&0x80)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(31,duration,potency,src.getID());
		                		}
		                		if((properties&0x100)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(32,duration,potency,src.getID());
		                		}
		                		if((properties&0x200)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(33,duration,potency,src.getID());
		                		}
		                		if((properties&0x400)>0)
		                		{
		                			dst.getEffects().addPoisonEffect(34,duration,potency,src.getID());
		                		}
	                		}
	                		
	                		// The weapon loses one potency per damaging hit, even when dst is
	                		// immune. At 0 the poison is cleared and event 18 is sent to the
	                		// attacker.
	                		if(potency>0)
	                		{
	                			weapon.setPoison(properties,potency-1);
	                		}
	                		else
	                		{
	                			weapon.setPoison(0,0);
	                			src.processCreatureEvent(new CreatureEvent(18,src,0));
	                		}
	                	}
	                	// Challenge flags are set only for the player's hits that are not killing
	                	// blows, after the damage has already been applied.
	                	if(src==Singletons.player&&!result.isKillingBlow())
	                	{
	                	    // A ranged weapon hit needs 25 or more summed damage for challenge 2.
	                	    if(weapon.isRanged()&&modifiedDamage>=25)
	                	    {
	                	        Singletons.keyConfig.setChallenge(2,true);
	                	    }
	                		// Challenge 4 needs a thrown weapon that is not also melee, a target
	                		// of level 10 or more, and one hit from full health that does at least
	                		// the target's maximum health.
	                		if(weapon.isThrown()&&!weapon.isMelee()&&dst.getLevel()>=10&&health==dst.getMaxHealth()&&modifiedDamage>=dst.getMaxHealth())
		                    {
		                        Singletons.keyConfig.setChallenge(4,true);
		                    }
		                    if(weapon.isMelee()&&dst.isMonster()&&health==dst.getMaxHealth()&&modifiedDamage>=dst.getMaxHealth())
		                    {
		                        Singletons.keyConfig.setChallenge(65536,true);
		                    }
		                    if(dst instanceof Monster)
		                    {
		                        // The flag stays true only while every hit from full health onward
		                        // is bare-fisted with an empty offhand. Any other weapon or an
		                        // offhand item clears it, and a bare-fisted hit below full health
		                        // leaves it as it was.
		                        if(health==dst.getMaxHealth()&&weapon==Weapon.FIST&&src.getOffhandItem()==null)
		                        {
		                            ((Monster)dst).setBearhand(true);
		                        }
		                        else if((weapon!=Weapon.FIST)||(src.getOffhandItem()!=null))
		                        {
		                            ((Monster)dst).setBearhand(false);
		                        }
		                    }
	                	}    
	                }
	            }
	            
	            // Checked after every step, so death from the killing blow, the instant-death
	            // enchant or the health loss is handled the same way.
	            if(dst.getHealth()<=0)
	            {
	                if(dst==Singletons.player)
	                {
	                    if(reflected)
	                    {
	                        // On reflection, the cause of death names the player's own attack and
	                        // the creature that reflected it, using the name taken before dst was
	                        // swapped.
	                        Singletons.player.setCauseOfDeath(Singletons.getPronounString(0,true)+" was killed by "+Singletons.getPronounString(1,false)+" own attack that was reflected back by "+name+".");
	                    }
	                    else
	                    {
		                    if(src!=null)
		                    {
		                        // With no attacker and no reflection, no cause of death is set
		                        // here.
		                        Singletons.player.setCauseOfDeath(Singletons.getPronounString(0,true)+" was killed by "+src.getPrefixedName(false)+".");
		                    }
	                    }
	                }
	                else if(src==Singletons.player)
	                {
	                    if(dst instanceof Monster)
	                    {
	                        // Challenge 8 is set only when the killing hit is also bare-fisted and
	                        // the monster's flag has stayed true since full health.
	                        if(weapon==Weapon.FIST&&src.getOffhandItem()==null)
	                        {
	                            if(((Monster)dst).isBearhand())
	                            {
	                                Singletons.keyConfig.setChallenge(8,true);
	                            }
	                        }
	                    }
	                }
	                
	                if(src==Singletons.player)
	                {
	                    // Challenge 1 is set by any player kill whose result carries challenge
	                    // value 1, whatever weapon was used.
	                    if(result.getChallenge()==1)
		            	{
		                    Singletons.keyConfig.setChallenge(1,true);
		                }
	                }
	            }
            }
        }
    }
}
