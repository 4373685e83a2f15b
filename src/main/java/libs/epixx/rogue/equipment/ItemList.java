/*
 * Pairs an item category type with its XML data and caches the probability attribute of that
 * data's root.
 */
package libs.epixx.rogue.equipment;

import libs.epixx.util.Debugger;
import libs.epixx.xml.XMLTree;

public class ItemList {
	private int type;
	private XMLTree data;
	private int probability;

	public ItemList(int type, XMLTree data) {
		this.type = type;
		this.data = data;
		// If reading the root's probability fails, the error is logged and probability stays zero.
		try {
			probability = data.getRoot().getIntAttribute("probability");
		} catch(Exception e) {
			Debugger.println(e, 2);
		}
	}

	public int getType() {
		return this.type;
	}

	public XMLTree getData() {
		return this.data;
	}

	public int getProbability() {
		return this.probability;
	}
}
