package libs.epixx.rogue.creatures;

/**
 * The listener interface for receiving events of type
 * <code>EquipmentEvent</code> objects which maintain information that
 * determines which <code>Item</code> objects may be equipped in a
 * <code>EquipmentSlot</code>.
 * 
 */
public interface EquipmentListener {

    /**
     * Provides a method for responding to <code>EquipmentEvent</code> objects
     * triggered by interaction with <code>EquipmentSlot</code> objects.
     * 
     * @param event
     *            the <code>EquipmentEvent</code> to be responded to.
     */
    public void handleEquipmentEvent(EquipmentEvent event);
}
