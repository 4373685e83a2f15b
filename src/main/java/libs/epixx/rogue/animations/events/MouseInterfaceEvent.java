/*
 * Carries one mouse-interface event as a numeric event code, the item involved, and a source and a
 * target animation. All four are set once in the constructor, and there are no setters. The
 * getters hand them back unchanged. toString turns the code into its constant's name through a
 * parallel array indexed by id.
 */
package libs.epixx.rogue.animations.events;

import libs.epixx.gfx.Animation;
import libs.epixx.rogue.equipment.Item;

public class MouseInterfaceEvent {
	public static final int UNKNOWN_EVENT = 0;
	public static final int ITEM_SELECTED_1 = 1;
	public static final int ITEM_SELECTED_2 = 2;
	public static final int SET_SELECTED_1 = 3;
	public static final int SET_SELECTED_2 = 4;
	public static final int TALENT_USED = 5;
	public static final int SPELL_CAST_1 = 6;
	public static final int SPELL_CAST_2 = 7;
	public static final int ITEMS_SORTED = 8;
	public static final int ITEMS_SWAPPED = 9;
	public static final int ITEM_REMOVED = 10;
	public static final int ITEM_D_N_D = 11;
	public static final int HOTKEY_1 = 12;
	public static final int HOTKEY_2 = 13;
	public static final int HOTKEY_3 = 14;
	public static final int HOTKEY_4 = 15;
	public static final int HOTKEY_5 = 16;
	public static final int HOTKEY_6 = 17;
	public static final int DIALOGUE_OKAY = 18;
	public static final int DIALOGUE_LEAVE = 19;
	public static final int TILE_SELECTED = 20;
	public static final int FINISH_QUEST = 21;
	/**
	 * Meant to hold one of the constants 0 to 21; toString uses it as an array index, so any other
	 * value throws ArrayIndexOutOfBoundsException there.
	 */
	private int id;
	private Item item;
	private Animation src;
	private Animation dst;
	
	public MouseInterfaceEvent(int id, Item item, Animation src, Animation dst) {
		this.id = id;
		this.item = item;
		this.src = src;
		this.dst = dst;
	}
	
	public String toString() {
		// Order must match the constants exactly: id 5 yields "TALENT_USED" because TALENT_USED is
		// 5, so a new constant needs an entry at the same index.
		final String[] ss = {
				"UNKNOWN_EVENT",
				"ITEM_SELECTED_1",
				"ITEM_SELECTED_2",
				"SET_SELECTED_1",
				"SET_SELECTED_2",
				"TALENT_USED",
				"SPELL_CAST_1",
				"SPELL_CAST_2",
				"ITEMS_SORTED",
				"ITEMS_SWAPPED",
				"ITEM_REMOVED",
				"ITEM_D_N_D",
				"HOTKEY_1",
				"HOTKEY_2",
				"HOTKEY_3",
				"HOTKEY_4",
				"HOTKEY_5",
				"HOTKEY_6",
				"DIALOGUE_OKAY",
				"DIALOGUE_LEAVE",
				"TILE_SELECTED",
				"FINISH_QUEST"};
		// Null item or animations print as "null" through string concatenation, and the result
		// ends with a newline.
		return "MouseInterfaceEvent (id=" +
			ss[id] + 
			", item=" + item +
			", src=" + src +
			", dst=" + dst + 
			")\n";
	}
	
	public int getID() {
		return id;
	}
	public Item getItem() {
		return item;
	}
	public Animation getSource() {
		return src;
	}
	public Animation getTarget() {
		return dst;
	}
}
