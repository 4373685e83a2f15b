package libs.epixx.sfx;

import java.util.Vector;

import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * One channel of a MidiPlayer song: instrument, channel effects and notes.
 */
public class MidiTrack implements Extensible
{
    /** channel volume (0..100) and balance (0..127) if not otherwise specified */
    private static final int VOLUME = 100;
    private static final int BALANCE = 64;

    /** centered pitch bend (0..16383) */
    private static final int PITCH_BEND = 8192;

    private int instrument;
    private int damper;
    private int reverb;
    private int tremolo;
    private int chorus;
    private int celeste;
    private int phaser;
    private int pitchBend;
    private int volume;
    private int balance;
    private boolean muted;

    /** note values (as Strings) that are not played */
    private Vector hidden;

    /** MidiNote objects */
    private Vector notes;

    /** Instantiate an empty track for the MIDI program */
    public MidiTrack(int instrument)
    {
        fromXMLNode(null);
        setInstrument(instrument);
    }

    /** read object from XML file */
    public MidiTrack(XMLNode root)
    {
        fromXMLNode(root);
    }

    /** Obtain the track and its notes as an XMLTree object */
    public XMLTree toXMLTree()
    {
        XMLTree tree = new XMLTree(
            "<track" +
            XMLAttribute.toString("instrument", this.instrument) +
            XMLAttribute.toString("damper", this.damper) +
            XMLAttribute.toString("reverb", this.reverb) +
            XMLAttribute.toString("tremolo", this.tremolo) +
            XMLAttribute.toString("chorus", this.chorus) +
            XMLAttribute.toString("celeste", this.celeste) +
            XMLAttribute.toString("phaser", this.phaser) +
            XMLAttribute.toString("pitchbend", this.pitchBend) +
            XMLAttribute.toString("volume", this.volume) +
            XMLAttribute.toString("balance", this.balance) +
            XMLAttribute.toString("muted", this.muted) +
            XMLAttribute.toString("hidden", XMLAttribute.vectorToString(this.hidden)) +
            "/>\n"
            );

        for (int i = 0; i < notes.size(); i++)
        {
            tree.getRoot().addChild(new XMLNode(getNote(i).toXMLTree().getRoot()));
        }

        return tree;
    }

    /** Set the fields from a "track" node with its "note" children, or the defaults for null */
    public void fromXMLNode(XMLNode root)
    {
        this.instrument = getInt(root, "instrument", 0);
        this.damper = getInt(root, "damper", 0);
        this.reverb = getInt(root, "reverb", 0);
        this.tremolo = getInt(root, "tremolo", 0);
        this.chorus = getInt(root, "chorus", 0);
        this.celeste = getInt(root, "celeste", 0);
        this.phaser = getInt(root, "phaser", 0);
        this.pitchBend = getInt(root, "pitchbend", PITCH_BEND);
        this.volume = getInt(root, "volume", VOLUME);
        this.balance = getInt(root, "balance", BALANCE);
        this.muted = (root != null) && root.getBooleanAttribute("muted");
        this.hidden = XMLAttribute.stringToVector(root != null ? root.getAttribute("hidden") : null);
        this.notes = new Vector();

        if (root != null)
        {
            XMLNode child = root.getChild();

            for (int i = 0, n = root.countChildren(); i < n; i++, child = child.getNext())
            {
                if ((child.getName() != null) && (child.getName().compareTo("note") == 0))
                {
                    this.notes.add(new MidiNote(child));
                }
            }
        }
    }

    /** Obtain an integer attribute, or the default value if it is missing */
    private static int getInt(XMLNode root, String name, int defaultValue)
    {
        if ((root != null) && (root.getAttribute(name) != null))
        {
            return root.getIntAttribute(name);
        }

        return defaultValue;
    }

    /** Obtain MIDI program */
    public int getInstrument()
    {
        return this.instrument;
    }

    /** Obtain damper pedal level */
    public int getDamper()
    {
        return this.damper;
    }

    /** Obtain reverb level */
    public int getReverb()
    {
        return this.reverb;
    }

    /** Obtain tremolo level */
    public int getTremolo()
    {
        return this.tremolo;
    }

    /** Obtain chorus level */
    public int getChorus()
    {
        return this.chorus;
    }

    /** Obtain celeste level */
    public int getCeleste()
    {
        return this.celeste;
    }

    /** Obtain phaser level */
    public int getPhaser()
    {
        return this.phaser;
    }

    /** Obtain pitch bend */
    public int getPitchBend()
    {
        return this.pitchBend;
    }

    /** Obtain channel volume */
    public int getVolume()
    {
        return this.volume;
    }

    /** Obtain channel balance */
    public int getBalance()
    {
        return this.balance;
    }

    /** Obtain the track length in ticks: the end of its last note */
    public int getLength()
    {
        int length = 0;

        for (int i = 0; i < notes.size(); i++)
        {
            MidiNote note = getNote(i);

            if (note.getOffset() + note.getLength() > length)
            {
                length = note.getOffset() + note.getLength();
            }
        }

        return length;
    }

    /** Obtain number of notes */
    public int getNotes()
    {
        return this.notes.size();
    }

    /** Obtain a note by its index */
    public MidiNote getNote(int i)
    {
        return (MidiNote)this.notes.elementAt(i);
    }

    /** Whether notes of this value are not played */
    public boolean isHidden(int noteValue)
    {
        return this.hidden.contains(String.valueOf(noteValue));
    }

    /** Whether the channel is left out of the song */
    public boolean isMuted()
    {
        return this.muted;
    }

    /** Set MIDI program */
    public void setInstrument(int instrument)
    {
        this.instrument = instrument;
    }
}
