/*
 * A map tile that acts as a hidden tripwire, whose behaviour is chosen by its sub type constant.
 * The sub type picks the image, the use difficulty, the set of trigger action flags and the
 * messages for entry and look. The target location is kept as two ints, with -1 meaning no target,
 * and it carries through copying and the XML round trip. Disarm attempts play a sound, and failed
 * ones also show a particle effect at the tile.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/* A hidden tripwire that crushes, closes a target or raises an alarm
 * depending on its sub type. It can be disarmed by using it.
 */ 
public class Trigger extends Tile implements Usable, Triggerable, Crushable {
    /**
     * Sub type values run from 0 to 2, and TRIGGER_TYPES counts them; any other sub type falls
     * through to the default in each switch.
     */
    public static final int CRUSH_TRIGGER = 0;
    public static final int CLOSE_TRIGGER = 1;
    public static final int ALARM_TRIGGER = 2;
    public static final int TRIGGER_TYPES = 3;

    /**
     * Target coordinates; a negative value in either one means the trigger has no target.
     */
    private int tx, ty;

    public Trigger() {
	// The default is an alarm tripwire with no target.
	this(ALARM_TRIGGER);
    }

    public Trigger( int type ) {
	super( "trigger" );
	setName( "tripwire" );
	setTriggerable( true );
	setHidable( true );
	setHidden( true );
	setSubType( type );
	// Clearing the target sets tx and ty to -1 instead of leaving them at 0, which would read as a
	// real location.
	setTriggerTarget( null );
    }

    public Trigger( Trigger trg ) {
	super( trg );
	tx = trg.tx;
	ty = trg.ty;
    }

    public Trigger( XMLNode node ) {
	super( "trigger" );
	fromXMLNode( node );
    }

    // Adds the trigger target coordinates to the tile's XML data.
    public XMLTree toXMLTree() {
	XMLTree tree = super.toXMLTree();
	tree.getRoot().addAttribute( "tx", tx+"" );
	tree.getRoot().addAttribute( "ty", ty+"" );
	return tree;
    }

    /* Recreate the trigger from the XML node data. Missing target
     * coordinates are set to -1.
     */
    public void fromXMLNode( XMLNode node ) {
	super.fromXMLNode( node );
	if ( node != null ) {
	    if ( node.getAttribute("tx") != null ) tx = node.getIntAttribute("tx");
	    else tx = -1;
	    if ( node.getAttribute("ty") != null ) ty = node.getIntAttribute("ty");
	    else ty = -1;
	}
    }

    public Tile duplicate() {
	return new Trigger( this );
    }

    public int getImageIndex() {
	// A hidden trigger is still drawn while the editor animation is visible; -1 means no image,
	// which is also the result for unknown sub types.
	if ( isVisible() || Singletons.editorAnimation.isVisible() ) {
	    switch ( getSubType() ) {
		case CRUSH_TRIGGER: return 120;
		case CLOSE_TRIGGER: return 121;
		case ALARM_TRIGGER: return 122;
	    }
	}
	return -1;
    }

    public void playEntrySound( Creature c ) {
	// A null or levitating creature makes no sound, and only the alarm sub type has an entry
	// sound.
	if ( c != null && !c.isLevitated() ) {
	    if ( getSubType() == ALARM_TRIGGER ) SoundDefines.playAlarmTriggerSound();
	}
    }

    /**
     * Success passes true, so only failed attempts show the effect; the miss sound plays for the
     * player in every case.
     */
    private void playDisarmSound( boolean disarmed ) {
	if ( !disarmed ) {
	    Singletons.gameAnimation.getParticleEffects().showEffect( 116, getX(), getY(), 0 );
	}
	SoundDefines.playMeleeMissSound( Singletons.player );
    }

    public Damage getUseDamage() { return null; }

    public int getUseDifficulty( Creature c ) {
	switch ( getSubType() ) {
	    case CRUSH_TRIGGER: return 6;
	    // Once triggered, close and alarm wires drop to the crush difficulty of 6; an unknown sub
	    // type gets 16.
	    case CLOSE_TRIGGER: return isTriggered() ? 6 : 7; 
	    case ALARM_TRIGGER: return isTriggered() ? 6 : 10;
	}
	return 16;
    }
    
    public void setUseDifficulty( int difficulty ) {
	// no-op: can't set the difficulty.
    }

    public int getTriggerAction() {
	switch ( getSubType() ) {
	    // Flags are joined with bitwise or, so a crush wire reports crushing and removal on both
	    // use and entry, while a close wire has no entry action here.
	    case CRUSH_TRIGGER: return CRUSH_ON_USE | CRUSH_ON_ENTRY | REMOVE_ON_USE | REMOVE_ON_ENTRY;
	    case CLOSE_TRIGGER: return REMOVE_ON_USE | SET_CLOSED;
	    case ALARM_TRIGGER: return ALARM_ON_ENTRY | REMOVE_ON_USE;
	}
	return 0;
    }

    public void setTriggerAction( int action ) {
	// no-op: can't set the action.
    }

    public Location getTriggerTarget() {
	// A new Location is built on each call, and null is returned when either coordinate is
	// negative.
	if ( tx >= 0 && ty >= 0 ) return new Location( tx, ty );
	return null;
    }

    public void setTriggerTarget( Location l ) {
	if ( l != null ) {
	    tx = l.x;
	    ty = l.y;
	} else tx = ty = -1;
    }

    public String onEntry() {
	int type = getSubType();
	// The message depends on the player, not on any other entering creature; a levitating player
	// gets no message while the wire is hidden or the player is blind.
	if ( Singletons.player.isLevitated() ) {
	    if ( isHidden() || Singletons.player.isBlinded() ) return null;
	    return "You gently float over "+getPrefixedName(false)+".";
	} else if ( Singletons.player.isBlinded() ) {
	    // When the wire was already set off or the player is deaf, the result gives no hint of its
	    // effect; unknown sub types get the same text.
	    if ( isTriggered() || Singletons.player.isDeafened() ) return "You step on something that feels like a tripwire.";
	    switch ( type ) {
		case CRUSH_TRIGGER: return "You step on something and hear rumbling coming from above.";
		case CLOSE_TRIGGER: return "You step on something and hear sounds coming from a distance.";
		case ALARM_TRIGGER: return "You step on something attached to alarm bells and everyone knows you're here!";
	    }
	    return "You step on something that feels like a tripwire.";
 	} else {
	    if ( isTriggered() || Singletons.player.isDeafened() ) return "You step on a tripwire but nothing seems to happen.";
	    switch ( type ) {
		case CRUSH_TRIGGER: return "You step on a tripwire and hear rumbling coming from above.";
		case CLOSE_TRIGGER: return "You step on a tripwire and hear sounds coming from a distance.";
		case ALARM_TRIGGER: return "You step on a tripwire attached to alarm bells and everyone knows you're here!";
	    }
	}
	// Reached only by a sighted, grounded player on an unknown sub type.
	return "You step on a tripwire but nothing seems to happen.";
    }

    public String onLook() {
	switch ( getSubType() ) {
	    case CRUSH_TRIGGER: return "You see a tripwire that seems to release a boulder from the ceiling.";
	    case CLOSE_TRIGGER: return "You see a tripwire that seems to be connected to a gate nearby.";
	    case ALARM_TRIGGER: return "You see a tripwire that is attached to a number of alarm bells.";
	}
	return "You see a tripwire but you can't seem to figure out what it does.";
    }

    public String onUseSuccess() {
	playDisarmSound( true );
	return "You disarm the tripwire.";
    }

    public String onUseFailure() {
	playDisarmSound( false );
	return "You fail to disarm the tripwire.";
    }

    public String onUseCriticalFailure() {
	playDisarmSound( false );
	return "You attempt to disarm the tripwire but you stumble right on it.";
    }

    // You can't die from it.
    public String onUseCauseOfDeath() { return null; }

    public String onCrush( boolean isArmed ) {
	// isArmed only changes the wording, and the tile breaks either way.
	if ( isArmed ) return "The boulder lands on "+getPrefixedName(false)+" and breaks it.";
	return "A boulder falls down on "+getPrefixedName(false)+" and breaks it.";
    }

    public boolean breakOnCrush() { return true; }

    public boolean removeOnCrush() { return true; }

    /**
     * Crushing breaks and removes the wire without setting it off.
     */
    public boolean triggerOnCrush() { return false; }
}
