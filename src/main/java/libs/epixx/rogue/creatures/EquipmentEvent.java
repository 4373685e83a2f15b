package libs.epixx.rogue.creatures;

import libs.epixx.rogue.equipment.Item;

/**
 * Serves as a data-carrying object, facilitating passage of data through event
 * handling code.
 * 
 */
public class EquipmentEvent {

    /**
     * Value indicating <code>EquipmentEvent</code> failed to specify a valid
     * identification value.
     */
    public static final int UNKNOWN_EVENT = 0;

    /**
     * Value indicating that an <code>Item</code> has been equipped within a
     * <code>EquipmentSlot</code>.
     */
    public static final int ITEM_EQUIPPED = 1;

    /**
     * Value indicating that an <code>Item</code> has been unequipped within
     * a <code>EquipmentSlot</code>.
     */
    public static final int ITEM_UNEQUIPPED = 2;

    /**
     * Value indicating that an two <code>Item</code> objects have been
     * swapped within two <code>EquipmentSlot</code> objects.
     */
    public static final int ITEMS_SWAPPED = 3;

    /**
     * Value indicating that the <code>Weapon</code> objects equipped in the
     * <code>MAIN_HAND_SLOT</code> and <code>OFF_HAND_SLOT</code> have been
     * swapped.
     */
    public static final int WEAPONS_SWAPPED = 4;

    /**
     * Value indicating that the <code>Item</code> objects equipped in the
     * <code>RING_SLOT_1</code> and <code>RING_SLOT_2</code> have been
     * swapped.
     */
    public static final int RINGS_SWAPPED = 5;

    /**
     * The value of the identification attribute.
     */
    private int id;

    /**
     * The value of the slot attribute.
     */
    private int slot;

    /**
     * The value of the equipped attribute.
     */
    private Item equipped;

    /**
     * The value of the unequipped attribute.
     */
    private Item unequipped;

    /**
     * The value of the source attribute.
     */
    private Equipment source;

    /**
     * Basic constructor for <code>EquipmentEvent</code>.
     * 
     * @param id
     *            the identification value of the
     *            <code>EquipmentEvent</code>.
     * @param slot
     *            the slot value of the <code>EquipmentEvent</code>.
     * @param equipped
     *            the equipped <code>Item</code> associated with the
     *            <code>EquipmentEvent</code>.
     * @param unequipped
     *            the unequipped <code>Item</code> associated with the
     *            <code>EquipmentEvent</code>.
     * @param source
     *            the <code>Equipment</code> object that is the source of
     *            this <code>EquipmentEvent</code>.
     */
    public EquipmentEvent(int id, int slot, Item equipped,
            Item unequipped, Equipment source) {
        this.id = id;
        this.slot = slot;
        this.equipped = equipped;
        this.unequipped = unequipped;
        this.source = source;
    }

    /**
     * Returns a human-readable text description of the
     * <code>EquipmentEvent</code>.
     * 
     * @return Human-readable text description of the
     *         <code>EquipmentEvent</code>.
     */
    public String toString() {
        final String[] idStrings = {"UNKNOWN_EVENT", "ITEM_EQUIPPED",
                "ITEM_UNEQUIPPED", "ITEMS_SWAPPED", "WEAPONS_SWAPPED",
                "RINGS_SWAPPED"};
        StringBuilder equipmentEventInfoBuilder = new StringBuilder(256);
        equipmentEventInfoBuilder.append("EquipmentEvent (id=");
        equipmentEventInfoBuilder.append(idStrings[id]);
        equipmentEventInfoBuilder.append(", slot=");
        equipmentEventInfoBuilder.append(slot);
        equipmentEventInfoBuilder.append(", equipped=");
        equipmentEventInfoBuilder.append(equipped);
        equipmentEventInfoBuilder.append(", unequipped=");
        equipmentEventInfoBuilder.append(unequipped);
        equipmentEventInfoBuilder.append(", source=");
        equipmentEventInfoBuilder.append(source);
        equipmentEventInfoBuilder.append(")\n");
        return equipmentEventInfoBuilder.toString();
    }

    /**
     * Returns the value of the identification attribute of the
     * <code>EquipmentEvent</code>.
     * 
     * @return the value of the identification attribute of the
     *         <code>EquipmentEvent</code>.
     */
    public int getID() {
        return id;
    }

    /**
     * Returns the value of the slot attribute of the
     * <code>EquipmentEvent</code>.
     * 
     * @return the value of the slot attribute of the
     *         <code>EquipmentEvent</code>.
     */
    public int getSlot() {
        return slot;
    }

    /**
     * Returns the value of the equipped attribute of the
     * <code>EquipmentEvent</code>.
     * 
     * @return the value of the equipped attribute of the
     *         <code>EquipmentEvent</code>.
     */
    public Item getEquippedItem() {
        return equipped;
    }

    /**
     * Returns the value of the unequipped attribute of the
     * <code>EquipmentEvent</code>.
     * 
     * @return the value of the unequipped attribute of the
     *         <code>EquipmentEvent</code>.
     */
    public Item getUnequippedItem() {
        return unequipped;
    }

    /**
     * Returns the value of the source attribute of the
     * <code>EquipmentEvent</code>.
     * 
     * @return the value of the source attribute of the
     *         <code>EquipmentEvent</code>.
     */
    public Equipment getSource() {
        return source;
    }
}
