package libs.epixx.rogue.creatures;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Class <code>Dialogue</code> defines a reference to the data used to
 * instantiate a <code>DialogueBox</code>. Intended for use as a data field
 * for <code>Creature</code> classes.
 * 
 */
public class Dialogue implements Extensible {

    /**
     * The file defining <code>Dialogue</code> data.
     */
    private String file;

    /**
     * The <code>String</code><code> key</code> for the
     * <code>Dialogue</code> data entry.
     */
    private String entry;

    /**
     * The <code>XMLTree</code> defining <code>Dialogue</code> data.
     */
    private XMLTree data;

    /**
     * The optional alias name used to refer to an associated
     * <code>Statistic</code>.
     */
    private String alias;

    /**
     * Constructor for <code>Dialogue</code>, creates a new <code>Dialogue</code>
     * using the entity data defined by the <code>String</code>
     * <code>fileName</code> argument.
     * 
     * @param fileName
     *            the <code>String</code> path to the dialogue data file.
     */
    public Dialogue(String fileName) {
        file = fileName;
    }

    /**
     * Copy constructor for <code>Dialogue</code>.
     * 
     * @param ref
     *            the <code>Dialogue</code> to duplicate.
     */
    public Dialogue(Dialogue ref) {
        // The cached data tree is not copied, so the copy reads the file again on its first
        // getData call.
        if (ref.file != null) file = new String(ref.file);
        if (ref.entry != null) entry = new String(ref.entry);
        if (ref.alias != null) alias = new String(ref.alias);
    }

    /**
     * Constructor for <code>Dialogue</code>, takes an
     * <code>XMLNode</code> defining data to be instantiated by the
     * <code>Dialogue</code>.
     * 
     * @param node
     *            the <code>XMLNode</code> defining data to be instantiated
     *            by the <code>Dialogue</code>.
     */
    public Dialogue(XMLNode node) {
        fromXMLNode(node);
    }

    /**
     * Returns a human-readable text description of the <code>Dialogue</code>.
     * 
     * @return Human-readable text description of the <code>Dialogue</code>.
     */
    public String toString() {
        // The alias is left out of this text.
        return "Dialogue [file: " + file + ", entry: " + entry + "]";
    }

    /**
     * Generates and returns an <code>XMLTree</code> containing data describing
     * the initial state of this <code>Dialogue</code>.
     * 
     * @return an <code>XMLTree</code> containing data describing the initial
     *         state of the <code>Dialogue</code>.
     */
    public XMLTree toXMLTree() {
        StringBuilder xmlBuilder = new StringBuilder(256);
        xmlBuilder.append("<dialogue");
        // Only file, entry and alias are written, never the loaded data. A Dialogue rebuilt from
        // this tree reloads its data from the file.
        xmlBuilder.append(XMLAttribute.toString("file", file));
        xmlBuilder.append(XMLAttribute.toString("entry", entry));
        xmlBuilder.append(XMLAttribute.toString("alias", alias));
        xmlBuilder.append("/>\n");
        return new XMLTree(xmlBuilder.toString());
    }

    /**
     * Assigns data defined by the reference <code>XMLNode</code> to this
     * <code>Dialogue</code>.
     * 
     * @param node
     *            the <code>XMLNode</code> containing data describing the
     *            <code>Dialogue</code> to be generated.
     */
    public void fromXMLNode(XMLNode node) {
        // A null node leaves every field as it was. Through the node constructor that means file,
        // entry and alias stay null.
        if (node != null) {
            setFile(node.getAttribute("file"));
            setEntry(node.getAttribute("entry"));
            setAlias(node.getAttribute("alias"));
        }
    }

    /**
     * Returns the value of field <code>file</code>.
     * 
     * @return value of field <code>file</code>.
     */
    public String getFile(){
        return file;
    }
    
    /**
     * Returns the value of field <code>entry</code>.
     * 
     * @return value of field <code>entry</code>.
     */
    public String getEntry(){
        return entry;
    }

    /**
     * Returns the data defining this <code>Dialogue</code>, loading it from
     * the dialogue file on first use. If no entry key is set, the entry
     * attribute of the data root is used.
     * 
     * @return the <code>XMLTree</code> defining this <code>Dialogue</code>.
     */
    public XMLTree getData() {
        // Data is read once and cached until setFile clears it. Every copy and every setFile call
        // therefore costs one more read on first use.
        if (data == null) data = new XMLTree(Singletons
                .readData(file));
        if (data != null && entry == null) {
            // The root's entry attribute is used only when no entry was set. Once taken it is
            // kept, so later reloads do not replace it.
            entry = data.getRoot().getAttribute("entry");
        }
        return data;
    }

    /**
     * Returns the value of field <code>alias</code>.
     * 
     * @return value of field <code>alias</code>.
     */
    public String getAlias(){
        return alias;
    }
    
    /**
     * Assigns the <code>String</code> value of source dialogue file.
     * 
     * @param fileString
     *            value of source dialogue file.
     */
    public void setFile(String fileString) {
        // Changing the file drops any loaded data so the next getData call reads the new file.
        // Both null and the literal text "null" leave the field unset.
        if (fileString != null && fileString.compareTo("null") != 0) file = fileString;
        else file = null;
        data = null;
    }

    /**
     * Assigns the <code>String</code> entry key value for selecting data
     * from source dialogue file.
     * 
     * @param entryString
     *            entry key for selecting data from source dialogue file.
     */
    public void setEntry(String entryString) {
        // The literal text "null" counts as no entry, so getData can fill the entry from the data
        // root.
        if (entryString != null && entryString.compareTo("null") != 0) entry = entryString;
        else entry = null;
    }

    /**
     * Assigns the optional alias used to refer to an associated
     * <code>Statistic</code>.
     * 
     * @param aliasString
     *            alias used to refer to an associated <code>Statistic</code>.
     */
    public void setAlias(String aliasString) {
        // The literal text "null" counts as no alias, the same as null.
        if (aliasString != null && aliasString.compareTo("null") != 0) alias = aliasString;
        else alias = null;
    }
}
