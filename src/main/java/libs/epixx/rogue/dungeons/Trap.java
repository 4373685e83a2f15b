/*
 * Models a dungeon floor tile holding one of six trap kinds and answers the game's questions about
 * it: picture index, entry and disarm sounds, use and snare difficulty, loot, crush behaviour and
 * the messages shown to the player. The sub-type drives this: setSubType stores it, names the trap
 * and builds its Damage from dice that grow with the player's level, and the other methods switch
 * on getSubType(). Many answers read shared state in Singletons (player, key configuration,
 * animations), and methods such as onEntry and getLootableItem dereference Singletons.player
 * directly, so a player must be set before they run. The Damage is saved to and restored from XML
 * as a child node named "damage".
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Trap extends Tile implements Usable, Snareable, Lootable, Crushable
{
    /**
     * Sub-type codes 0 to 5 used as the switch cases throughout; TRAP_TYPES is their count and
     * sets the range of the random constructor.
     */
    public static final int BEAR_TRAP =  0;
    public static final int SPIKE_TRAP = 1;
    public static final int SPIDER_WEB = 2;
    public static final int SPIKED_PIT = 3;
    public static final int WATER_PIT =  4;
    public static final int MAGIC_TRAP = 5;
    public static final int TRAP_TYPES = 6;

    /**
     * Null for spider webs and unknown sub-types, so code that reads it for other kinds relies on
     * setSubType or XML having filled it.
     */
    private Damage damage;

    public Trap()
    {
	// Math.random() is in [0,1), so the product truncates to 0..5 and every sub-type is equally
	// likely; for example 0.99*6 = 5.94 gives 5, MAGIC_TRAP.
	this((int)(Math.random()*TRAP_TYPES));
    }

    public Trap(final int _subType)
    {
	super("trap");
	setHidable(true);
	setHidden(true);
	setTrapped(true);
	setTrapable(true);
	// Called last because it also sets the name and damage, reading the player's level at
	// construction time.
	setSubType(_subType);
    }

    public Trap(final Trap other)
    {
	super(other);
	// Assigns the same Damage reference, so the copy and the source share one Damage object.
	damage = other.damage;
    }

    public Trap(final XMLNode node)
    {
	super("trap");
	fromXMLNode(node);
    }

    @Override
    public XMLTree toXMLTree()
    {
	final XMLTree tree = super.toXMLTree();
	// The damage child is written only when present, so spider webs serialize without one.
	if (damage != null)
	{
	    // The damage tree's root is wrapped in a new XMLNode and attached under this tile's root,
	    // matching the "damage" name that fromXMLNode looks for.
	    final XMLNode root = damage.toXMLTree().getRoot();
	    tree.getRoot().addChild(new XMLNode(root));
	}
	return tree;
    }

    @Override
    public void fromXMLNode(final XMLNode node)
    {
	super.fromXMLNode(node);
	if (node != null && node.getChild() != null)
	{
	    XMLNode child = node.getChild();
	    // Walks the sibling chain from the first child for countChildren() steps; every child
	    // named exactly "damage" replaces the field, so the last one wins and other names are
	    // skipped here.
	    for (int i=0,n=node.countChildren();i<n;++i)
	    {
		if (child.getName().compareTo("damage") == 0)
		    damage = new Damage(child);
		child = child.getNext();
	    }
	}
    }

    @Override
    public Tile duplicate()
    {
	return new Trap(this);
    }

    @Override
    public int getImageIndex()
    {
	// With no player set, no picture is chosen and -1 is returned.
	if (Singletons.player != null)
	{
	    final int type = getSubType();
	    // A trap that is not visible, while the editor animation is also not visible, is drawn
	    // only for a player with talent 8388608, and then only for bear traps or for magic traps
	    // when heritage 4096 is also set; every other case returns -1.
	    if (!isVisible() && !Singletons.editorAnimation.isVisible())
	    {
		if (Singletons.player.isTalentKnown(8388608))
		{
		    if (type == BEAR_TRAP)
			return 113;
		    if (type == MAGIC_TRAP && Singletons.keyConfig.getHeritage(4096))
			return 119;
		}
	    }
	    else switch (type)
	    {
		// Visible traps, or any trap while the editor animation is visible, use the fixed index
		// 112 to 118 for their sub-type, skipping 113.
		case BEAR_TRAP:   return 112;
		case SPIKE_TRAP:  return 114;
		case SPIDER_WEB:  return 115;
		case SPIKED_PIT:  return 116;
		case WATER_PIT:   return 117;
		case MAGIC_TRAP:  return 118;
	    }
	}
	return -1;
    }

    @Override
    public void playEntrySound(final Creature creature)
    {
	// A null creature plays nothing; every sound also requires Actions.canSnare to allow this trap
	// to catch the creature.
	if (creature != null) switch (getSubType())
	{
	    case BEAR_TRAP:
		// A creature with talent 8388608 sets off no bear-trap sound.
		if (Actions.canSnare(this,creature) && !creature.isTalentKnown(8388608))
		    SoundDefines.playBearTrapSound();
		break;
            case SPIKE_TRAP:
		if (Actions.canSnare(this,creature))
		    SoundDefines.playSpikeTrapSound();
		break;
            case SPIDER_WEB:
		if (Actions.canSnare(this,creature))
		    SoundDefines.playGroanSound(creature);
		break;
            case SPIKED_PIT:
		if (Actions.canSnare(this,creature))
		    SoundDefines.playSpikedPitSound();
		break;
            case WATER_PIT:
		if (Actions.canSnare(this,creature))
		    SoundDefines.playWaterPitSound();
		break;
            case MAGIC_TRAP:
		if (Actions.canSnare(this,creature))
		{
		    // The effect is skipped only for the player when talent 8388608 and heritage 4096 are
		    // both present; other creatures always see it.
		    if (creature != Singletons.player || !creature.isTalentKnown(8388608) || !Singletons.keyConfig.getHeritage(4096))
		    {
			// The first matching damage property in this order picks the effect; magic traps rely
			// on setSubType or XML having given them a Damage.
			if (damage.isDisease())
			    Singletons.gameAnimation.getParticleEffects().showSpellEffect(536870912,getX(),getY(),false);
			else if (damage.isPoison())
			    Singletons.gameAnimation.getParticleEffects().showSpellEffect(268435456,getX(),getY(),false);
			else if (damage.isFire())
			    Singletons.gameAnimation.getParticleEffects().showSpellEffect(8192,getX(),getY(),false);
			else if (damage.isFrost())
			    Singletons.gameAnimation.getParticleEffects().showSpellEffect(16384,getX(),getY(),false);
			else if (damage.isShock())
			    Singletons.gameAnimation.getParticleEffects().showSpellEffect(2048,getX(),getY(),false);
			else if (damage.teleports())
			    Singletons.gameAnimation.getParticleEffects().showSpellEffect(33554432,getX(),getY(),false);
			else if (damage.isMagical())
			    Singletons.gameAnimation.getParticleEffects().showSpellEffect(67108864,getX(),getY(),false);
		    }
		}
		break;
	}
    }

    /**
     * Spiked and water pits play nothing here; the flag tells success from failure.
     */
    private void playDisarmSound(final boolean disarm)
    {
	switch (getSubType())
	{
	    case BEAR_TRAP: SoundDefines.playDisarmBearTrapSound(disarm); break;
	    case SPIKE_TRAP: SoundDefines.playDisarmSpikeTrapSound(disarm); break;
	    case SPIDER_WEB:
		// The web's particle effect is shown only on a failed attempt, while the miss sound plays
		// either way.
		if (!disarm)
		    Singletons.gameAnimation.getParticleEffects().showEffect(116,getX(),getY(),0);
		SoundDefines.playMeleeMissSound(Singletons.player);
		break;
	    case MAGIC_TRAP: SoundDefines.playDisarmMagicTrapSound(disarm); break;
	}
    }

    @Override
    public void setSubType(final int _subType)
    {
       super.setSubType(_subType);
       // Empty strings leave the plain dice text, such as "D3" or "D6".
       String d = "";
       String p = "";
       String b = "";
       // Trap damage dice scale with the player's level
       if (Singletons.player != null)
       {
	   // Level 13 gives 13/7 = 1, so d = "2"; 13%7 = 6, 6/4 = 1 gives p = "+1" and 6/2 = 3 gives b
	   // = "+3", making a bear trap "2D3+1" and a spike trap "2D6+3". Level 1 leaves all three
	   // empty.
	   final int level = Singletons.player.getLevel();
	   if (level/7 > 0)
	       d = "" + (level/7+1);
	   if (level%7/4 > 0)
	       p = "+1";
	   if (level%7/2 > 0)
	       b = "+" + level%7/2;
       }
       switch (_subType)
       {
           case BEAR_TRAP:
	       // D3 kinds take the "+1" bonus p, D6 kinds take the larger bonus b.
	       damage = new Damage(d+"D3"+p,2);
	       setName("bear trap");
               break;
           case SPIKE_TRAP:
	       damage = new Damage(d+"D6"+b,2);
	       setName("spike trap");
               break;
           case SPIDER_WEB:
	       damage = null;
	       setName("spider web");
	       setBurnable(true);
              break;
           case SPIKED_PIT:
	       damage = new Damage(d+"D6"+b,2);
	       setName("spiked pit");
               break;
           case WATER_PIT:
	       damage = new Damage(d+"D3"+p,2);
	       setName("water pit");
               break;
           case MAGIC_TRAP:
               // One D6 roll chooses among six second arguments to Damage; the dice text is the
               // same for all six.
               switch (Dice.roll("D6"))
               {
                   case 1: damage = new Damage(d+"D6"+b,4);    break;
                   case 2: damage = new Damage(d+"D6"+b,8);    break;
                   case 3: damage = new Damage(d+"D6"+b,16);   break;
                   case 4: damage = new Damage(d+"D6"+b,32);   break;
                   case 5: damage = new Damage(d+"D6"+b,64);   break;
                   case 6: damage = new Damage(d+"D6"+b,1024); break;
               }
	       setName("magic trap");
               break;
           // Unknown codes leave the trap with no damage and a null name.
           default:
               damage = null;
	       setName(null);
       }
    }

    @Override
    public Damage getUseDamage()
    {
	// Disarming deals no damage; setUseDifficulty below ignores its argument.
	return null;
    }

    @Override
    public Damage getSnareDamage()
    {
	return damage;
    }

    @Override
    public void setUseDifficulty(final int _difficulty)
    {
    }

    @Override
    public void setSnareDifficulty(final int _difficulty)
    {
	// Only a magic trap given difficulty 4 changes, and it loses its rolled damage for a flat "D6"
	// with argument 2.
	if (_difficulty == 4 && getSubType() == MAGIC_TRAP)
	    damage = new Damage("D6",2);
    }

    @Override
    public int getUseDifficulty(final Creature creature)
    {
	// Untrapped tiles and unknown sub-types fall through to 16; bear traps call isTalentKnown on
	// the creature, so it must be non-null there.
	if (isTrapped())
            switch (getSubType())
            {
		case BEAR_TRAP:
		    if (creature.isTalentKnown(8388608))
			return 2;
		    return 6;
		case SPIKE_TRAP:
		    if (creature != Singletons.player)
			return 6;
		    return 12;
		case SPIDER_WEB:
		    return 6;
		case SPIKED_PIT:
		    return 16;
		case WATER_PIT:
		    return 16;
		case MAGIC_TRAP:
		    // The player with both talent 8388608 and heritage 4096 gets 2, other creatures 6, and
		    // the plain player 10.
		    if (creature == Singletons.player && creature.isTalentKnown(8388608) && Singletons.keyConfig.getHeritage(4096))
			return 2;
		    if (creature != Singletons.player)
			return 6;
		    return 10;
            }
        return 16;
    }

    @Override
    public int getSnareDifficulty(final Creature creature)
    {
	final int subType = getSubType();
	// Short-circuiting means the creature is read only for bear traps; every other kind but spike
	// and magic traps gets 10.
	if (subType == SPIKE_TRAP || subType == MAGIC_TRAP || (subType == BEAR_TRAP && creature.isTalentKnown(8388608)))
	    return 2;
	return 10;
    }

    @Override
    public boolean requiresClimbCheck()
    {
	final int st = getSubType();
	// Only the two pits need a climb; the water pit also needs a swim check below.
	return (st == SPIKED_PIT || st == WATER_PIT);
    }

    @Override
    public boolean requiresSwimCheck()
    {
	return (getSubType() == WATER_PIT);
    }

    @Override
    public boolean canSnareFloaters()
    {
	return (getSubType() == SPIDER_WEB);
    }

    @Override
    public boolean canDamageEthereals()
    {
	return (getSubType() == MAGIC_TRAP);
    }

    @Override
    public Item getLootableItem()
    {
	// Only a player with talent 8388608 can loot, and only bear traps, or magic traps when
	// heritage 4096 is set.
	if (Singletons.player.isTalentKnown(8388608))
	{
	    if (getSubType() == BEAR_TRAP && !isTriggered())
	    {
		// Marking the trap triggered makes later calls here and in getLootableItemCount yield
		// nothing, so each trap gives at most one kit.
		setTriggered(true);
		return Item.createItem("Bear Trap");
	    }
	    if (getSubType() == MAGIC_TRAP && !isTriggered() && Singletons.keyConfig.getHeritage(4096))
	    {
		setTriggered(true);
		return Item.createItem("Magic Trap");
	    }
	}
	return null;
    }

    @Override
    public int getLootableItemCount()
    {
	// Repeats the conditions of getLootableItem so the count is 1 exactly when that method would
	// return an item.
	if (Singletons.player.isTalentKnown(8388608) && !isTriggered() && (getSubType() == BEAR_TRAP || (getSubType() == MAGIC_TRAP && Singletons.keyConfig.getHeritage(4096))))
	    return 1;
	return 0;
    }

    @Override
    public boolean removeTileAfterLooting()
    {
	return true;
    }

    @Override
    public String onEntry()
    {
	final int subType = getSubType();
	// A levitating player passes over everything except webs, and gets a message only when the
	// trap is shown and they can see; an ethereal player is untouched unless the trap is magic.
	if (Singletons.player.isLevitated() && !canSnareFloaters())
	{
	    if (!isHidden() && !Singletons.player.isBlinded())
		return "You gently float over " + getPrefixedName(false) + ".";
	}
	else if (!Singletons.player.isEthereal() || canDamageEthereals())
	{
	    // Blindness takes priority, so the text describes the sensation without naming the trap.
	    if (Singletons.player.isBlinded())
	    {
		if (isTrapped()) switch (subType)
		{
		    case Trap.BEAR_TRAP:  return "You step on something and feel pain on your leg.";
		    case Trap.SPIKE_TRAP: return "You step on something and feel sharp pain.";
		    case Trap.SPIDER_WEB:
			if (Singletons.player.isLevitated())
			    return "You float in something and feel entangled.";
			return "You step in something and feel entangled.";
		    case Trap.SPIKED_PIT: return "You fall down and feel sharp pain.";
		    case Trap.WATER_PIT:  return "You fall down in a water pit.";
		    case Trap.MAGIC_TRAP: return "You take a step and something hits you.";
		}
	    }
	    else if (isHidden() && isTrapped()) switch (subType)
	    {
		// Hidden traps are checked before visible ones so the message can say "hidden"; the talent
		// and heritage checks mirror those in getUseDifficulty.
		case Trap.BEAR_TRAP:
		    if (Singletons.player.isTalentKnown(8388608))
			return "You carefully avoid a hidden bear trap."; 
		    return "You step on a hidden bear trap.";
		case Trap.SPIKE_TRAP: return "You step on a hidden spike trap.";
		case Trap.SPIDER_WEB:
		    if (Singletons.player.isLevitated())
			return "You float in a hidden spider web.";
		    return "You step in a hidden spider web.";
		case Trap.SPIKED_PIT: return "You step on a hidden spiked pit and fall down.";
		case Trap.WATER_PIT:  return "You step on a hidden water pit and fall down.";
		case Trap.MAGIC_TRAP:
		    if (Singletons.player.isTalentKnown(8388608) && Singletons.keyConfig.getHeritage(4096))
			return "You carefully avoid a hidden magic trap.";
		    return "You step on a hidden magic trap and something hits you.";
	    }
	    else if (isTrapped()) switch (subType)
	    {
		case Trap.BEAR_TRAP:
		    if (Singletons.player.isTalentKnown(8388608))
			return "You carefully avoid a bear trap.";
		    return "You step on a bear trap.";
		case Trap.SPIKE_TRAP: return "You step on a spike trap.";
		case Trap.SPIDER_WEB:
		    if (Singletons.player.isLevitated())
			return "You float in a spider web.";
		    return "You step in a spider web.";
		case Trap.SPIKED_PIT: return "You step on a spiked pit and fall down.";
		case Trap.WATER_PIT:  return "You step on a water pit and fall down.";
		case Trap.MAGIC_TRAP:
		    if (Singletons.player.isTalentKnown(8388608) && Singletons.keyConfig.getHeritage(4096))
			return "You carefully avoid a magic trap.";
		    return "You step on a magic trap and something hits you.";
	    }
	}
	// Untrapped tiles, and the skipped levitation and ethereal cases, produce no message.
	return null;
    }

    @Override
    public String onLook()
    {
	// The article is always "a", whatever the trap name.
	if (isHidden())
	    return "You see a hidden " + getName() + ".";
	return "You see a " + getName() + ".";
    }

    @Override
    public String onUseSuccess()
    {	
	// This early return also skips the disarm sound.
	if (getSubType() == BEAR_TRAP && Singletons.player.isTalentKnown(8388608))
	    return "You disarm the bear trap into a trap kit.";
	playDisarmSound(true);
	return "You disarm the " + getName() + ".";
    }

    @Override
    public String onUseFailure()
    {
	// The sound plays before the text is chosen, so both pits, which have no disarm sound, fall to
	// their own wording.
	playDisarmSound(false);
	switch (getSubType())
	{
	    case SPIKED_PIT: return "You can't seem to figure out a way to disarm the spiked pit.";
	    case WATER_PIT:  return "You can't seem to figure out a way to disarm the water pit.";
	}
	return "You fail to disarm the " + getName() + ".";
    }

    @Override
    public String onUseCriticalFailure()
    {
	playDisarmSound(false);
     	return "You attempt to disarm the " + getName() + " but you stumble right on it.";
    }

    @Override
    public String onUseCauseOfDeath()
    {
	return null;
    }

    @Override
    public String onMoveOutSuccess()
    {
	// Null means no message; bear traps with talent 8388608 and magic traps with the talent plus
	// heritage 4096 stay silent on success.
	switch (getSubType())
	{
	    case BEAR_TRAP:
		if (Singletons.player.isTalentKnown(8388608))
		    return null;
		return "You succesfully break free from the bear trap.";
            case SPIKE_TRAP: return "You move out of the spike trap.";
            case SPIDER_WEB: return "You succesfully break free from the spider web.";
            case SPIKED_PIT: return "You succesfully climb out of the spiked pit.";
            case WATER_PIT:  return "You succesfully climb out out of the water pit.";
	    case MAGIC_TRAP:
		if (Singletons.player.isTalentKnown(8388608) && Singletons.keyConfig.getHeritage(4096))
		    return null;
		return "You move out of the magic trap.";
	    default: return null;
	}
    }

    @Override
    public String onMoveOutFailure()
    {
	switch (getSubType())
	{
	    case BEAR_TRAP:  return "You fail to break free from the bear trap.";
	    case SPIKE_TRAP: return "You move out of the spike trap.";
	    case SPIDER_WEB: return "You fail to break free from the spider web.";
	    case SPIKED_PIT: return "You fail to climb out of the spiked pit.";
	    case WATER_PIT:  return "You fail to climb out of the water pit.";
	    case MAGIC_TRAP: return "You move out of the magic trap.";
	    default: return null;
	}
    }

    @Override
    public String onMoveOutCriticalFailure()
    {
	switch (getSubType())
	{
	    case BEAR_TRAP:
		if (Singletons.player.isTalentKnown(8388608))
		    return "You attempt to carefully move out of the bear trap but you accidentally trigger it.";
		return "You attempt to break free from the bear trap but it just claws deeper into your leg.";
            case SPIKE_TRAP: return "As you move out of the spike trap, a spike hits you in the back.";
            case SPIDER_WEB: return "You attempt to break free from the spider web but you are interrupted by a strange sound.";
            case SPIKED_PIT: return "You attempt to climb out of the spiked pit but you fail miserably and fall down.";
            case WATER_PIT:  return "You attempt to climb out of the water pit but you inhale some water.";
	    case MAGIC_TRAP:
		if (Singletons.player.isTalentKnown(8388608) && Singletons.keyConfig.getHeritage(4096))
		    return "You attempt to carefully move out of the magic trap but you accidentally trigger it.";
		return "As you move out of the magic trap something hits you in the back.";
	    default: return null;
	}
    }

    @Override
    public String onMoveOutFatigue()
    {
	switch (getSubType())
	{
	    case BEAR_TRAP:  return "You are too tired to break free from the bear trap.";
	    case SPIKE_TRAP: return "You move out of the spike trap.";
	    case SPIDER_WEB: return "You are too tired to break free from the spider web.";
	    case SPIKED_PIT: return "You are too tired to climb out of the spiked pit.";
	    case WATER_PIT:  return "You are too tired to climb out of the water pit.";
	    case MAGIC_TRAP: return "You move out of the magic trap.";
	    default: return null;
	}
    }

    @Override
    public String onMoveOutCauseOfDeath()
    {
	switch (getSubType())
	{
	    // Spider webs have no death text here and fall to the default null.
	    case BEAR_TRAP:  return Singletons.getPronounString(0,true) + " died of a mutilated leg after stepping on a bear trap.";
	    case SPIKE_TRAP: return Singletons.getPronounString(0,true) + " died of a pierced artery after stepping on a spike trap.";
	    case SPIKED_PIT: return Singletons.getPronounString(0,true) + " died of a pierced lung after falling down to a spiked pit.";
	    case WATER_PIT:  return Singletons.getPronounString(0,true) + " died of drowning after falling down to a water pit.";
	    case MAGIC_TRAP: return Singletons.getPronounString(0,true) + " died of damage caused by a magic trap.";
	    default: return null;
	}
    }

    @Override
    public String onRestSuccess()
    {
	// The same text for every sub-type.
	return "You rest and feel a bit more energetic.";
    }

    @Override
    public String onRestFailure()
    {
	switch (getSubType())
	{
	    case BEAR_TRAP:  return "You wonder who put this bear trap here.";
	    case SPIKE_TRAP: return "You wonder who put this spike trap here.";
	    case SPIDER_WEB: return "You wonder who or what put this web here.";
	    case SPIKED_PIT: return "You wonder who dug this spiked pit here.";
	    case WATER_PIT:  return "You wonder who dug this water pit here.";
	    case MAGIC_TRAP: return "You wonder who put this magic trap here.";
	    default: return null;
	}
    }

    @Override
    public String onRestCriticalFailure()
    {
	switch (getSubType())
	{
	    case BEAR_TRAP:  return "You rest but you feel blood gushing out of your trapped leg.";
	    case SPIKE_TRAP: return "You rest on the spike trap but and of the spikes hit you.";
	    case SPIDER_WEB: return "You rest in the web and you hear a strange sound above you.";
	    case SPIKED_PIT: return "You rest in the spiked pit and one of the spikes hit you.";
	    case WATER_PIT:  return "You rest in the water pit and you inhale some water.";
	    case MAGIC_TRAP: return "You rest on the magic trap and something hits you.";
	    default: return null;
	}
    }

    @Override
    public String onRestCauseOfDeath()
    {
	switch (getSubType())
	{
	    case BEAR_TRAP:  return Singletons.getPronounString(0,true) + " died of a mutilated leg while resting on a bear trap.";
	    case SPIKE_TRAP: return Singletons.getPronounString(0,true) + " died of a pierced artery while resting on a spike trap.";
	    case SPIKED_PIT: return Singletons.getPronounString(0,true) + " died of a pierced lung while resting in a spiked pit.";
	    case WATER_PIT:  return Singletons.getPronounString(0,true) + " died of drowning while trying to escape a water pit.";
	    case MAGIC_TRAP: return Singletons.getPronounString(0,true) + " died of damage caused by a magic trap.";
	    default: return null;
	}
    }

    @Override
    public String onCrush(final boolean land)
    {
	final int st = getSubType();
	// Pits are sealed rather than broken, matching breakOnCrush; land picks the boulder wording.
	if (st == SPIKED_PIT || st == WATER_PIT)
	{
	    if (land)
		return "The boulder lands on " + getPrefixedName(false) + " and seals it shut.";
	    else
		return "A boulder falls down on " + getPrefixedName(false) + " and seals it shut.";
	}
	if (land)
	    return "The boulder lands on " + getPrefixedName(false) + " and breaks it.";
	return "A boulder falls down on " + getPrefixedName(false) + " and breaks it.";
    }

    @Override
    public boolean removeOnCrush()
    {
	return true;
    }

    @Override
    public boolean breakOnCrush()
    {
	final int st = getSubType();
	// False only for the two pits, so every other kind breaks while all kinds are removed.
	return !(st == SPIKED_PIT || st == WATER_PIT);
    }

    @Override
    public boolean triggerOnCrush()
    {
	// Crushing never sets the trap off.
	return false;
    }
}
