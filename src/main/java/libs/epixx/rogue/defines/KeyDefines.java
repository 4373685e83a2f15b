/*
 * Lists the 33 keyboard action names as one array in which an action's position is its key index,
 * so moving or inserting an entry shifts the name shown for every action after it.
 */
package libs.epixx.rogue.defines;

/**
 * Defines the names of the keyboard actions in KeyConfig's key order
 */
public class KeyDefines
{
	public static final String[] NAMES =
	{
		"Loot",
		"Use",
		"Self Cast",
		"Accept",
		"Move Up",
		"Move Down",
		"Move Right",
		"Move Left",
		"Move Up-Right",
		"Move Down-Right",
		"Move Up-Left",
		"Move Down-Left",
		"Rest",
		"Hotkey 1",
		"Hotkey 2",
		"Hotkey 3",
		"Hotkey 4",
		"Hotkey 5",
		"Hotkey 6",
		"Jump",
		"Swap",
		"Equip",
		"Sort",
		"Travel",
		"Attack",
		"Search",
		"Drop",
		"Throw",
		"Focus",
		"Exert",
		"Cast",
		"Look",
		"Chat"
	};
}
