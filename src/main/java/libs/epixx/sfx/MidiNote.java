package libs.epixx.sfx;

import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * A class for determining a note to be played within a MIDI song.
 */
public class MidiNote implements Extensible
{
    /** smallest permissible MIDI note value */
    public static final int MIN_VALUE = 0;

    /** largest permissible MIDI note value */
    public static final int MAX_VALUE = 71;

    /**
     * the length of the note if not otherwise specified.
     */
    public static final int LENGTH = 4;

    /** the preferred playback volume */
    public static final int VOLUME = 64;

    /** lowest permitted volume level */
    public static final int MIN_VOLUME = 0;

    /** largest permitted volume level */
    public static final int MAX_VOLUME = 127;

    /** the center balance */
    public static final int BALANCE = 64;

    /** lowest permitted balance */
    public static final int MIN_BALANCE = 0;

    /** largest permitted balance */
    public static final int MAX_BALANCE = 127;

    /** which of the 72 virtual note positions is played */
    private int value;

    /** pause until next note is to be played */
    private int offset;

    /** duration of this note */
    private int length;

    /** playback volume */
    private int volume;

    /** balance or panning */
    private int balance;

    /**
     * Instantiate a MIDI note.
     *
     * @param value Index of the note to be played
     */
    public MidiNote(int value)
    {
        this(value, 0, LENGTH, VOLUME, BALANCE);
    }

    /**
     * Instantiate a MIDI note.
     *
     * @param value Note to be played
     * @param offset Amount of delay before playing the next note
     */
    public MidiNote(int value, int offset)
    {
        this(value, offset, LENGTH, VOLUME, BALANCE);
    }

    /**
     * Instantiate a MIDI note.
     *
     * @param value Index of the note to be played
     * @param offset number of steps to pause before playing the next note
     * @param length Duration of note in terms of offsets
     */
    public MidiNote(int value, int offset, int length)
    {
        this(value, offset, length, VOLUME, BALANCE);
    }

    /**
     * Instantiate a MIDI note.
     *
     * @param value Index of the note to be played.
     * @param offset number of steps to pause before playing the next note.
     * @param length Duration of note in terms of offsets.
     * @param volume Volume to be applied to the note.
     */
    public MidiNote(int value, int offset, int length, int volume)
    {
        this(value, offset, length, volume, BALANCE);
    }

    /**
     * Instantiate a MIDI note.
     *
     * @param value Index of the note to be played.
     * @param offset number of steps to pause before playing the next note.
     * @param length Duration of note in terms of offsets.
     * @param volume Base volume to apply to the note.
     * @param balance Center position in stereo field.
     */
    public MidiNote(int value, int offset, int length, int volume, int balance)
    {
        setValue(value);
        setOffset(offset);
        setLength(length);
        setVolume(volume);
        setBalance(balance);
    }

    /**
     * Copy constructor.
     *
     * @param note Note object to clone.
     */
    public MidiNote(MidiNote note)
    {
        this.value = note.value;
        this.offset = note.offset;
        this.length = note.length;
        this.volume = note.volume;
        this.balance = note.balance;
    }

    /** read object from XML file */
    public MidiNote(XMLNode root)
    {
        fromXMLNode(root);
    }

    /**
     * Obtain a string representation of the note
     *
     * @return A string representation of the object
     * @see XMLTree#toString()
     */
    public String toString()
    {
        return this.toXMLTree().toString();
    }

    /**
     * Obtain the note as an XMLTree object.
     *
     * @return The object as an XML tree.
     * @see Extensible#toXMLTree()
     */
    public XMLTree toXMLTree()
    {
        return new XMLTree(
            "<note" +
            XMLAttribute.toString("value", this.value) +
            XMLAttribute.toString("offset", this.offset) +
            XMLAttribute.toString("length", this.length) +
            XMLAttribute.toString("volume", this.volume) +
            XMLAttribute.toString("balance", this.balance) +
            "/>\n"
            );
    }

    /**
     * Set the fields of the object using the values obtained from an XML source.
     *
     * @param root the top level of the XML node containing the "note"
     * attribute and the desired values for that note.
     * @see Extensible#fromXMLNode(XMLNode)
     */
    public void fromXMLNode(XMLNode root)
    {
        if(root != null)
        {
            if(root.getAttribute("value") != null)
            {
                // set an explicit value
                setValue(root.getIntAttribute("value"));
            }

            if(root.getAttribute("offset") != null)
            {
                // set an explicit offset length
                setOffset(root.getIntAttribute("offset"));
            }

            if(root.getAttribute("length") != null)
            {
                setLength(root.getIntAttribute("length"));
            }
            else
            {
                setLength(LENGTH);
            }

            if(root.getAttribute("volume") != null)
            {
                setVolume(root.getIntAttribute("volume"));
            }
            else
            {
                setVolume(VOLUME);
            }

            if(root.getAttribute("balance") != null)
            {
                setBalance(root.getIntAttribute("balance"));
            }
            else
            {
                setBalance(BALANCE);
            }
        }
        else
        {
            // use default values
            setValue(MidiNote.MIN_VALUE);
            setOffset(MidiNote.MIN_VALUE);
            setLength(LENGTH);
            setVolume(VOLUME);
            setBalance(BALANCE);
        }
    }

    /** Obtain note index */
    public int getValue()
    {
        return this.value;
    }

    /** Obtain pause before the next note */
    public int getOffset()
    {
        return this.offset;
    }

    /** Obtain note duration */
    public int getLength()
    {
        return this.length;
    }

    /** Obtain playback volume level */
    public int getVolume()
    {
        return this.volume;
    }

    /** Obtain playback balance */
    public int getBalance()
    {
        return this.balance;
    }

    /** Set index of note to be played */
    public void setValue(int value)
    {
        if(value < MIN_VALUE)
        {
            this.value = 0;
        }
        else if(value > MAX_VALUE)
        {
            this.value = MAX_VALUE;
        }
        else
        {
            this.value = value;
        }
    }

    /** Set pause before the next note */
    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /** Set duration of this note */
    public void setLength(int length)
    {
        if(length > 0)
        {
            this.length = length;
        }
        else
        {
            this.length = LENGTH;
        }
    }

    /** Set playback volume level */
    public void setVolume(int volume)
    {
        if(volume < MIN_VOLUME)
        {
            this.volume = 0;
        }
        else if(volume > MAX_VOLUME)
        {
            this.volume = MAX_VOLUME;
        }
        else
        {
            this.volume = volume;
        }
    }

    /** Set playback balance */
    public void setBalance(int balance)
    {
        if(balance < MIN_BALANCE)
        {
            this.balance = 0;
        }
        else if(balance > MAX_BALANCE)
        {
            this.balance = MAX_BALANCE;
        }
        else
        {
            this.balance = balance;
        }
    }
}
