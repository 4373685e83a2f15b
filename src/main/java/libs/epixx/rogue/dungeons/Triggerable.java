package libs.epixx.rogue.dungeons;

/* Devices that can trigger an action, optionally on a target
 * location.
 */
public interface Triggerable {
    // Set actions.
    public static final int SET_CLOSED = 1, SET_LOCKED = 2, SET_TRAPPED = 4, SET_HIDDEN = 8;

    // Unset actions.
    public static final int UNSET_CLOSED = 16, UNSET_LOCKED = 32, UNSET_TRAPPED = 64, UNSET_HIDDEN = 128;

    // Toggle action.
    public static final int TOGGLE_CLOSED = 256, TOGGLE_LOCKED = 512, TOGGLE_TRAPPED = 1024, TOGGLE_HIDDEN = 2048;

    // Removal actions.
    public static final int REMOVE_ON_BREAK = 4096, REMOVE_ON_ENTRY = 8192, REMOVE_ON_USE = 16384;
 
    // Crush trigger actions.
    public static final int CRUSH_ON_BREAK = 32768, CRUSH_ON_ENTRY = 65536, CRUSH_ON_USE = 131072;

    // Alarm trigger actions.
    public static final int ALARM_ON_BREAK = 262144, ALARM_ON_ENTRY = 524288, ALARM_ON_USE = 1048576; 

    // Get the action that this trigger executes.
    public int getTriggerAction();

    // Get the target location of this trigger.  
    public Location getTriggerTarget();

    // Set the action that this trigger executes.
    public void setTriggerAction( int a );

    // Set the target that should be used by this trigger.
    public void setTriggerTarget( Location l );
}
