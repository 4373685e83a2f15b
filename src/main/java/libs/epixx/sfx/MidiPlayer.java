package libs.epixx.sfx;

import java.io.File;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;

import libs.epixx.util.FileManager;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Audio player for midi music files based on the Java MIDI API.
 */
public class MidiPlayer implements Extensible, MetaEventListener
{
    /**
     * Defaults and the clamping bounds for tempo in bpm and for volume in percent. TRANSPOSE is
     * added to every note value except on PERC_CHANNEL.
     */
    public static final int TEMPO        = 120;
    public static final int VOLUME       = 100;
    public static final int TRANSPOSE    =  24;
    public static final int MIN_TEMPO    =  60;
    public static final int MAX_TEMPO    = 240;
    public static final int MIN_VOLUME   =   0;
    public static final int MAX_VOLUME   = 200;

    /**
     * Status commands. ShortMessage adds the channel in the low nibble.
     */
    public static final int PROGRAM      = 0xC0;
    public static final int CONTROL      = 0xB0;
    public static final int NOTE_ON      = 0x90;
    public static final int NOTE_OFF     = 0x80;
    /**
     * Controller numbers sent as data1 of a CONTROL message.
     */
    public static final int BALANCE      =   10;
    public static final int DAMPER       =   64;
    public static final int REVERB       =   91;
    public static final int TREMOLO      =   92;
    public static final int CHORUS       =   93;
    public static final int CELESTE      =   94;
    public static final int PHASER       =   95;
    public static final int PITCH_BEND   = 0xE0;
    /**
     * Meta type of the end-of-track event that meta() reacts to.
     */
    public static final int END_OF_TRACK =   47;
    /**
     * Zero-based channel index that uses PERC_TRANSPOSE instead of the player transpose.
     */
    public static final int PERC_CHANNEL =   9;
    public static final int PERC_TRANSPOSE = 35;

    private Synthesizer synthesizer;
    private Sequencer   sequencer;
    /**
     * The array index is the MIDI channel, and null means the channel is empty.
     */
    private MidiTrack[] channels;

    /* Playback configuration. */
    private int tempo;
    private int volume;
    private int transpose;
    /**
     * Remaining plays. It is decremented at each end of sequence, and 0 means not playing.
     */
    private int loops;
    private boolean paused;

    /**
     * Creates a player with the given number of channels, throwing
     * MidiUnavailableException if the synthesizer, soundbank or
     * sequencer cannot be initialized.
     */
    public MidiPlayer(int channels) throws Exception
    {
        // Open the default sysnthesizer and initialize the default soundbank.
        if ((this.synthesizer = MidiSystem.getSynthesizer()) == null)
            throw new MidiUnavailableException("Unable to initialize synthesizer.");
        this.synthesizer.open();

        // Load a specific soundbank if soundbank.gm exists in the current directory.
        // Otherwise use the synthetizer's default soundbank.
        if (FileManager.fileExists("soundbank.gm"))
        {
            // The default soundbank's instruments are unloaded first, so that only soundbank.gm
            // supplies the instruments.
            Soundbank defaultSoundbank = this.synthesizer.getDefaultSoundbank();
            if (defaultSoundbank != null)
                this.synthesizer.unloadAllInstruments(defaultSoundbank);
            Soundbank soundbank = MidiSystem.getSoundbank(new File("soundbank.gm"));
            if ((soundbank == null) ||
                    !this.synthesizer.isSoundbankSupported(soundbank) ||
                    !this.synthesizer.loadAllInstruments(soundbank))
                throw new MidiUnavailableException("Unable to initialize soundbank.");
        }
        else if (this.synthesizer.getDefaultSoundbank() == null)
            throw new MidiUnavailableException("Unable to initialize soundbank.");

        // Retrieve a "real-time sequencer" and open it.
        MidiDevice.Info[] midiInfo = MidiSystem.getMidiDeviceInfo();
        if (midiInfo != null)
            for (int i = 0; i < midiInfo.length; i++)
            {
                // The device is chosen by its exact name "Real Time Sequencer". Its transmitter is
                // routed into the already opened synthesizer, so playback uses whatever soundbank
                // was loaded above.
                MidiDevice midiDevice = MidiSystem.getMidiDevice(midiInfo[i]);
                if ((midiDevice != null) && (midiDevice instanceof Sequencer))
                    if ((midiInfo[i].getName() != null) && (midiInfo[i].getName().compareTo("Real Time Sequencer") == 0))
                    {
                        midiDevice.getTransmitter().setReceiver(this.synthesizer.getReceiver());
                        this.sequencer = (Sequencer)midiDevice;
                        // The listener is registered before open() so that no end-of-track event
                        // is missed; meta() depends on it for looping.
                        this.sequencer.addMetaEventListener(this);
                        this.sequencer.open();
                        break;
                    }
            }
        if (this.sequencer == null)
        {
            // The synthesizer was opened earlier and would otherwise stay open when construction
            // fails.
            this.synthesizer.close();
            throw new MidiUnavailableException("Unable to initialize sequencer.");
        }

        // Initialize member variables.
        this.setTempo(TEMPO);
        this.setVolume(VOLUME);
        this.setTranspose(TRANSPOSE);
        // All channels start as null, meaning empty. playNote and playChannel index this array
        // without a range check, so callers must pass 0..channels-1.
        this.channels = new MidiTrack[channels];
    }

    /*
     * See Object.toString().
     */
    public String toString()
    {
        return this.toXMLTree().toString();
    }

    /*
     * See Extensible.toXMLTree().
     */
    public XMLTree toXMLTree()
    {
        XMLTree result = new XMLTree("<player" + XMLAttribute.toString("tempo",     this.tempo)
                                               + XMLAttribute.toString("volume",    this.volume)
                                               + XMLAttribute.toString("transpose", this.transpose) + "/>\n");
        // Once the constructor has run, channels is never null. Empty slots are exported as
        // <null/>.
        if (this.channels != null)
            for (int i = 0; i < this.channels.length; i++)
            {
                if (this.channels[i] != null)
                {
                    XMLTree track = this.channels[i].toXMLTree();
                    result.getRoot().addChild(new XMLNode(track.getRoot()));
                }
                else // An empty <null/> tag is required for correct indices.
                {
                    XMLTree empty = new XMLTree("<null/>");
                    result.getRoot().addChild(new XMLNode(empty.getRoot()));
                }
            }
        return result;
    }

    /*
     * See Extensible.fromXMLNode().
     */
    public void fromXMLNode(XMLNode node)
    {
        XMLNode child;
        int i, count;

        // Missing attributes fall back to the defaults. Present values pass through the clamping
        // setters.
        if (node != null)
        {
            // Initialize member variables.
            if (node.getAttribute("tempo") != null)
                this.setTempo(node.getIntAttribute("tempo"));
            else
                this.setTempo(TEMPO);
            if (node.getAttribute("volume") != null)
                this.setVolume(node.getIntAttribute("volume"));
            else
                this.setVolume(VOLUME);
            if (node.getAttribute("transpose") != null)
                this.setTranspose(node.getIntAttribute("transpose"));
            else
                this.setTranspose(TRANSPOSE);

            // Parse all <track> nodes, clearing the channels of any other nodes.
            child = node.getChild();
            count = node.countChildren();
            // Children map to channels by position, which is why toXMLTree writes <null/>
            // placeholders. The loop stops at whichever runs out first: the children or the
            // channel array. Channels beyond the last child keep their previous contents.
            for (i = 0; (i < count) && (i < this.channels.length) && (child != null); i++, child = child.getNext())
                if ((child.getName() != null) && (child.getName().compareTo("track") == 0))
                    this.channels[i] = new MidiTrack(child);
                else
                    this.channels[i] = null;
        }
        else // Reset all member variables to their default values.
        {
            this.setTempo(TEMPO);
            this.setVolume(VOLUME);
            this.setTranspose(TRANSPOSE);
            // A null node clears every channel but keeps the array length fixed by the
            // constructor.
            for (i = 0; i < this.channels.length; i++)
                this.channels[i] = null;
        }
    }

    /**
     * Plays a single note on a channel.
     * 
     * If the volume and/ or balance parameters are not provided, they are both
     * set to their default value 64. The channel volume defaults to 100 and
     * the channel balance to 64.
     *
     * @param channel Channel to play the note on in the range of 0..15.
     * @param note Note value to play (before transposing).
     * @param volume Velocity of the note in the range of 0..127.
     * @param balance Balance of the note in the range of 0..127.
     * @param channelVolume Volume of the channel in the range of 0..100.
     * @param channelBalance Balance of the channel in the range of 0..127.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void playNote(int channel, int note) throws Exception
    {
        this.playNote(channel, note, 64, 64, 100, 64);
    }
    public void playNote(int channel, int note, int volume) throws Exception
    {
        this.playNote(channel, note, volume, 64, 100, 64);
    }
    public void playNote(int channel, int note, int volume, int balance) throws Exception
    {
        this.playNote(channel, note, volume, balance, 100, 64);
    }
    public void playNote(int channel, int note, int volume, int balance, int channelVolume) throws Exception
    {
        this.playNote(channel, note, volume, balance, channelVolume, 64);
    }
    public void playNote(int channel, int note, int volume, int balance, int channelVolume, int channelBalance) throws Exception
    {
        // A channel without a track plays nothing, and no exception is raised.
        if ((this.sequencer != null) && this.sequencer.isOpen() && (this.channels[channel] != null))
        {
            // PPQ 4 means 4 ticks per quarter note. At 120 bpm a tick lasts 125 ms, so the note
            // below, which runs from tick 0 to 4, lasts one beat (500 ms).
            Sequence sequence = new Sequence(Sequence.PPQ, 4);
            Track track = sequence.createTrack();
            int mTranspose = this.transpose;
            // Channel 9 ignores the player's transpose setting and always adds PERC_TRANSPOSE, so
            // note 0 plays key 35 there.
            if (channel == PERC_CHANNEL)
                mTranspose = PERC_TRANSPOSE;

            // Add tempo & volume. The tempo is set at tick 0 of the sequence.
            addTempoMessage(track, this.tempo, 0);
            // The volume and balance parameters are overwritten with the combined values from here
            // on.
            volume  = getMultipliedVolume( volume,  channelVolume);
            balance = getMultipliedBalance(balance, channelBalance);

            // Add channel special effects.
            addMessage(track, PROGRAM, channel, this.channels[channel].getInstrument(), 0);
            addMessage(track, CONTROL, channel, DAMPER,     0, this.channels[channel].getDamper());
            addMessage(track, CONTROL, channel, REVERB,     0, this.channels[channel].getReverb());
            addMessage(track, CONTROL, channel, TREMOLO,    0, this.channels[channel].getTremolo());
            addMessage(track, CONTROL, channel, CHORUS,     0, this.channels[channel].getChorus());
            addMessage(track, CONTROL, channel, CELESTE,    0, this.channels[channel].getCeleste());
            addMessage(track, CONTROL, channel, PHASER,     0, this.channels[channel].getPhaser());
            // Pitch bend is a 14-bit value sent as two 7-bit data bytes, the low 7 bits first. For
            // example, 8192 is sent as 0 and 64.
            addMessage(track, PITCH_BEND, channel, this.channels[channel].getPitchBend() %128, 0,
                                                   this.channels[channel].getPitchBend()/128);

            // Add balance & note.
            addMessage(track, CONTROL, channel, BALANCE, 0, balance);
            // note+mTranspose must stay within 0..127, or ShortMessage.setMessage throws
            // InvalidMidiDataException.
            addMessage(track, NOTE_ON,  channel, note+mTranspose,   0, volume);
            // With PPQ 4, tick 4 ends the note after one quarter note. This NOTE_OFF carries the
            // note velocity, whereas the sequence builders use 0.
            addMessage(track, NOTE_OFF, channel, note+mTranspose,   4, volume);

            // Re-send the channel's program change at the end.
            addMessage(track, PROGRAM, channel, this.channels[channel].getInstrument(), 4);

            // Play sequence.
            this.paused = false;
            // A single note never loops. The first end of the sequence brings loops to 0.
            this.loops = 1;
            this.sequencer.setSequence(sequence);
            this.sequencer.start();
        }
    }

    /**
     * Plays a single channel from its start.
     *
     * @param channel Channel to play in the range of 0..15.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void playChannel(int channel) throws Exception
    {
        this.playChannel(channel, 0, 0, 1);
    }

    /**
     * Plays a single channel starting at a specific offset.
     *
     * @param channel Channel to play in the range of 0..15.
     * @param offset Tick offset to play the channel at in the range of 0..length().
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void playChannel(int channel, int offset) throws Exception
    {
        this.playChannel(channel, offset, 0, 1);
    }

    /**
     * Plays a single channel starting at a specific offset
     * and playing it for a specific length (in ticks).
     *
     * @param channel Channel to play in the range of 0..15.
     * @param offset Tick offset to play the channel at in the range of 0..length().
     * @param length Number of ticks to play the channel the given offset or 0 for the channel's length.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void playChannel(int channel, int offset, int length) throws Exception
    {
        this.playChannel(channel, offset, length, 1);
    }

    /**
     * Plays a single channel starting at a specific offset
     * and playing it for a specific length (in ticks).
     *
     * @param channel Channel to play in the range of 0..15.
     * @param offset Tick offset to play the channel at in the range of 0..length().
     * @param length Number of ticks to play the channel the given offset or 0 for the channel's length.
     * @param loops Number of times to play the channel; values below 1 play it once.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void playChannel(int channel, int offset, int length, int loops) throws Exception
    {
        Sequence sequence = this.getPlayChannelSequence(channel, offset, length, loops);
        if ((sequence != null) && (this.sequencer != null) && this.sequencer.isOpen())
        {
            // Start playback.
            this.paused = false;
            // Values below 1 count as a single play, because meta() restarts only while loops
            // stays above 0.
            if (loops > 0)
                this.loops = loops;
            else
                this.loops = 1;
            this.sequencer.setSequence(sequence);
            this.sequencer.start();
        }
    }

    /**
     * Creates a PLAY sequence for a specific channel.
     *
     * @param channel Channel to play in the range of 0..15.
     * @param offset Tick offset to play the channel at in the range of 0..length().
     * @param length Number of ticks to play the channel the given offset or 0 for the channel's length.
     * @param loops Unused.
     * @return The MIDI PLAY sequence for the given channel or null if the channel is empty.
     * @throws Exception On fatal midi playback errors.
     */
    private Sequence getPlayChannelSequence(int channel, int offset, int length, int loops) throws Exception
    {
        if (this.channels[channel] != null)
        {
            Sequence sequence = new Sequence(Sequence.PPQ, 4);
            Track track = sequence.createTrack();
            if (length <= 0)
                length = this.channels[channel].getLength();
            int instrument = this.channels[channel].getInstrument();
            int mTranspose = this.transpose;
            if (channel == PERC_CHANNEL)
                mTranspose = PERC_TRANSPOSE;

            // Add tempo. The tempo is set at tick 0 of the sequence.
            addTempoMessage(track, this.tempo, 0);

            // Add channel special effects.
            addMessage(track, PROGRAM, channel, instrument, 0);
            addMessage(track, CONTROL, channel, DAMPER,     0, this.channels[channel].getDamper());
            addMessage(track, CONTROL, channel, REVERB,     0, this.channels[channel].getReverb());
            addMessage(track, CONTROL, channel, TREMOLO,    0, this.channels[channel].getTremolo());
            addMessage(track, CONTROL, channel, CHORUS,     0, this.channels[channel].getChorus());
            addMessage(track, CONTROL, channel, CELESTE,    0, this.channels[channel].getCeleste());
            addMessage(track, CONTROL, channel, PHASER,     0, this.channels[channel].getPhaser());
            addMessage(track, PITCH_BEND, channel, this.channels[channel].getPitchBend() %128, 0,
                                                   this.channels[channel].getPitchBend()/128);

            // Get channel volume & balance and all notes and then
            // add pairs of NOTE_ON, NOTE_OFF events to the track.
            int channelVolume  = this.channels[channel].getVolume();
            int channelBalance = this.channels[channel].getBalance();
            int notes = this.channels[channel].getNotes();
            for (int i = 0; i < notes; i++)
            {
                MidiNote note = this.channels[channel].getNote(i);
                if (!this.channels[channel].isHidden(note.getValue()) && (note.getOffset() >= offset) && (note.getOffset() < offset+length))
                {
                    int mVolume  = getMultipliedVolume( note.getVolume(),  channelVolume);
                    int mBalance = getMultipliedBalance(note.getBalance(), channelBalance);

                    // Balance is a channel controller, so each note's balance also moves any note
                    // still sounding on the same channel.
                    addMessage(track, CONTROL, channel, BALANCE, note.getOffset()-offset, mBalance);
                    addMessage(track, NOTE_ON, channel, note.getValue()+mTranspose, note.getOffset()-offset, mVolume);

                    // Check whether the note end is after the end of
                    // the playing interval and if so, correct it.
                    int endTick = note.getOffset()+note.getLength()-offset;
                    // Notes are cut at the interval end so that no NOTE_OFF lies past it. For
                    // offset 8, length 16 and a note at tick 20 with length 8, the end is 20,
                    // which is clipped to 16.
                    if (endTick > length)
                        endTick = length;
                    addMessage(track, NOTE_OFF, channel, note.getValue()+mTranspose, endTick, 0);
                }
            }

            // Re-send the channel's program change at the end of the interval.
            addMessage(track, PROGRAM, channel, instrument, length);

            return sequence;
        }
        return null;
    }

    /**
     * Plays the song starting from the first note, without looping.
     *
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void play() throws Exception
    {
        this.play(0, 0, 1);
    }

    /**
     * Plays the song starting from a specific offset, without looping.
     *
     * @param offset Tick offset to play the song from in the range of 0..length().
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void play(int offset) throws Exception
    {
        this.play(offset, 0, 1);
    }

    /**
     * Plays a specific interval of the song (in ticks), without looping.
     *
     * @param offset Tick position to start at in the range of 0..length().
     * @param length Number of ticks to play from the given offset or 0 for the song's length.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void play(int offset, int length) throws Exception
    {
        this.play(offset, length, 1);
    }

    /**
     * Plays a specific interval of the song (in ticks) a given number of times.
     *
     * @param offset Tick position to start at in the range of 0..length().
     * @param length Number of ticks to play from the given offset or 0 for the song's length.
     * @param loops Number of times to play the song; values below 1 play it once.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    public void play(int offset, int length, int loops) throws Exception
    {
        Sequence sequence = this.getPlaySequence(offset, length, loops);
        if ((sequence != null) && (this.sequencer != null) && this.sequencer.isOpen())
        {
            // Start playback.
            this.paused = false;
            if (loops > 0)
                this.loops = loops;
            else
                this.loops = 1;
            this.sequencer.setSequence(sequence);
            this.sequencer.start();
        }
    }

    /**
     * Creates a PLAY sequence.
     *
     * @param offset Tick offset to play the song at in the range of 0..length().
     * @param length Number of ticks to play the song or 0 for the song's length.
     * @param loops Unused.
     * @return The MIDI PLAY sequence for the given song or null if there is nothing to play.
     * @throws Exception On fatal midi playback errors.
     */
    private Sequence getPlaySequence(int offset, int length, int loops) throws Exception
    {
        Sequence sequence = new Sequence(Sequence.PPQ, 4);
        Track  track;
        int mTranspose;
        int channel, i, notes, endTick;
        int channelVolume, channelBalance;
        int volume, balance;

        // Retrieve maximum track length (ignoring muted channels).
        if (length <= 0)
            for (i = 0; i < this.channels.length; i++)
                if ((this.channels[i] != null) && !this.channels[i].isMuted())
                    if (this.channels[i].getLength() > length)
                        length = this.channels[i].getLength();

        boolean notNull = false; // Are there any non-muted tracks at all?
        for (channel = 0; channel < this.channels.length; channel++)
            if ((this.channels[channel] != null) && !this.channels[channel].isMuted())
            {
                notNull = true;
                // Each channel gets its own Track, and each track repeats the tempo event at tick
                // 0.
                track = sequence.createTrack();
                mTranspose = this.transpose;
                if (channel == PERC_CHANNEL)
                    mTranspose = PERC_TRANSPOSE;

                // Add tempo. The tempo is set at tick 0 of the sequence.
                addTempoMessage(track, this.tempo, 0);

                // Add channel special effects.
                addMessage(track, PROGRAM, channel, this.channels[channel].getInstrument(), 0);
                addMessage(track, CONTROL, channel, DAMPER,     0, this.channels[channel].getDamper());
                addMessage(track, CONTROL, channel, REVERB,     0, this.channels[channel].getReverb());
                addMessage(track, CONTROL, channel, TREMOLO,    0, this.channels[channel].getTremolo());
                addMessage(track, CONTROL, channel, CHORUS,     0, this.channels[channel].getChorus());
                addMessage(track, CONTROL, channel, CELESTE,    0, this.channels[channel].getCeleste());
                addMessage(track, CONTROL, channel, PHASER,     0, this.channels[channel].getPhaser());
                addMessage(track, PITCH_BEND, channel, this.channels[channel].getPitchBend() %128, 0,
                                                       this.channels[channel].getPitchBend()/128);

                // Get channel volume & balance and all
                // notes and then add pairs of NOTE_ON,
                // NOTE_OFF events to the track.
                channelVolume  = this.channels[channel].getVolume();
                channelBalance = this.channels[channel].getBalance();
                notes = this.channels[channel].getNotes();
                for (i = 0; i < notes; i++)
                {
                    MidiNote note = this.channels[channel].getNote(i);
                    // A note is included only if it starts in [offset, offset+length). A note that
                    // starts before the offset is dropped even if it would still be sounding.
                    // Ticks are shifted by -offset, so the interval begins at tick 0.
                    if (!this.channels[channel].isHidden(note.getValue()) && (note.getOffset() >= offset) && (note.getOffset() < offset+length))
                    {
                        volume  = getMultipliedVolume( note.getVolume(),  channelVolume);
                        balance = getMultipliedBalance(note.getBalance(), channelBalance);

                        addMessage(track, CONTROL, channel, BALANCE, note.getOffset()-offset, balance);
                        addMessage(track, NOTE_ON, channel, note.getValue()+mTranspose, note.getOffset()-offset, volume);

                        // Check whether the note end is after the end of
                        // the playing interval and if so, correct it.
                        endTick = note.getOffset()+note.getLength()-offset;
                        // Notes that overrun the interval are cut at its end. For offset 8, length
                        // 16 and a note at tick 20 with length 8, the end is 20, which is clipped
                        // to 16.
                        if (endTick > length)
                            endTick = length;
                        addMessage(track, NOTE_OFF, channel, note.getValue()+mTranspose, endTick, 0);
                    }
                }

                // Re-send the channel's program change at the end of the interval.
                addMessage(track, PROGRAM, channel, this.channels[channel].getInstrument(), length);
            }

        /* Return sequence. */
        if ((length > 0) && notNull)
            return sequence;
        else
            return null;
    }

    /**
     * Stops audio playback.
     *
     * @return Nothing.
     */
    public void stop()
    {
        if ((this.sequencer != null) && this.sequencer.isOpen())
        {
            // loops at 0 makes isPlaying() false and keeps meta() from restarting the sequence.
            this.loops = 0;
            this.paused = false;
            this.sequencer.stop();
            // Rewinding to the start is what separates stop() from pause(), which keeps the
            // position so resume() can continue.
            this.sequencer.setMicrosecondPosition(0);
        }
    }

    /**
     * Stops audio playback, closes the sequencer and synthesizer.
     *
     * @return Nothing.
     */
    public void close()
    {
        // Stop playback.
        this.stop();

        // Close synthesizer and sequencer.
        if ((this.synthesizer != null) && this.synthesizer.isOpen())
        {
            this.synthesizer.close();
            this.synthesizer = null;
        }
        // close() also runs stop() first, so loops is 0 and no restart is pending while the
        // sequencer closes.
        if ((this.sequencer != null) && this.sequencer.isOpen())
        {
            this.sequencer.close();
            this.sequencer = null;
        }
    }

    /**
     * Pauses audio playback.
     *
     * @return Nothing.
     */
    public void pause()
    {
        // The flag prevents a double pause. stop() and every play call clear it, so resume() after
        // them does nothing.
        if (!this.paused && (this.sequencer != null) && this.sequencer.isOpen())
        {
            // Pause playback by setting the paused flag
            // and stopping the sequencer.
            this.paused = true;
            this.sequencer.stop();
        }
    }

    /**
     * Resumes audio playback.
     *
     * @return Nothing.
     */
    public void resume()
    {
        if (this.paused && (this.sequencer != null) && this.sequencer.isOpen())
        {
            // Resume playback by resetting the paused flag
            // and starting the sequencer.
            this.paused = false;
            this.sequencer.start();
        }
    }

    /**
     * Returns the midi sequencer used by EpiXX.
     *
     * @return The midi sequencer used by EpiXX.
     */
    public Sequencer getSequencer()
    {
        return this.sequencer;
    }

    /**
     * Returns the midi track at the given channel or null if
     * the channel parameter is out of range.
     *
     * @return The midi track at the given channel.
     */
    public MidiTrack getMidiTrack(int channel)
    {
        // Out-of-range channels return null here, whereas the play methods would throw.
        if ((channel >= 0) && (channel < this.channels.length))
            return this.channels[channel];
        else
            return null;
    }

    /**
     * Returns the current tempo.
     *
     * @return The current tempo in beats per minute.
     */
    public int getTempo()
    {
        return this.tempo;
    }

    /**
     * Returns the current volume setting.
     *
     * @return The current volume in the range of MIN_VOLUME..MAX_VOLUME.
     */
    public int getVolume()
    {
        return this.volume;
    }

    /**
     * Retrieves the maximum track length, ignoring muted channels.
     *
     * @return Returns the length of the longest non-muted channel's track.
     */
    public int getLength()
    {
        int result = 0;
        for (int i = 0; i < this.channels.length; i++)
            if ((this.channels[i] != null) && !this.channels[i].isMuted())
                if (this.channels[i].getLength() > result)
                    result = this.channels[i].getLength();
        return result;
    }

    /**
     * Returns the current transpose setting.
     *
     * @return The current transpose setting or 0 for no transposing.
     */
    public int getTranspose()
    {
        return this.transpose;
    }

    /**
     * Returns this MidiPlayer's paused state.
     *
     * @return True if the sequencer is paused or false otherwise.
     */
    public boolean isPaused()
    {
        return this.paused;
    }

    /**
     * Returns this MidiPlayer's playing state.
     *
     * @return True if the sequencer is playing or false otherwise.
     */
    public boolean isPlaying()
    {
        // Playing state is tracked through loops, not the sequencer. It therefore stays true while
        // paused and turns false only after the last loop or stop().
        return (this.loops > 0);
    }

    /**
     * Changes the instrument of a channel.
     *
     * If the given instrument is negative, the channel is cleared.
     *
     * @return Nothing.
     */
    public void setInstrument(int channel, int instrument)
    {
        if ((channel >= 0) && (channel < this.channels.length))
            if (instrument >= 0)
            {
                // An existing track keeps its notes and effects and only changes its instrument. A
                // negative instrument discards the whole track.
                if (this.channels[channel] != null)
                    this.channels[channel].setInstrument(instrument);
                else
                    this.channels[channel] = new MidiTrack(instrument);
            }
            else
                this.channels[channel] = null;
    }

    /**
     * Sets the player's tempo in the range of MIN_TEMPO..MAX_TEMPO.
     *
     * @param tempo Tempo to set in the range of MIN_TEMPO..MAX_TEMPO.
     * @return Nothing.
     */
    public void setTempo(int tempo)
    {
        if (tempo < MIN_TEMPO)
            this.tempo = MIN_TEMPO;
        else if (tempo > MAX_TEMPO)
            this.tempo = MAX_TEMPO;
        else
            this.tempo = tempo;
    }

    /**
     * Sets the player's volume in the range of MIN_VOLUME..MAX_VOLUME.
     *
     * @param volume Volume to set in the range of MIN_VOLUME..MAX_VOLUME.
     * @return Nothing.
     */
    public void setVolume(int volume)
    {
        if (volume < MIN_VOLUME)
            this.volume = MIN_VOLUME;
        else if (volume > MAX_VOLUME)
            this.volume = MAX_VOLUME;
        else
            this.volume = volume;
    }

    /**
     * Sets the player's transpose setting; negative values are set to 0.
     *
     * @param transpose Transpose setting of 0 or more.
     * @return Nothing.
     */
    public void setTranspose(int transpose)
    {
        // There is no upper limit. The transposed note value must still fit 0..127 when played.
        if (transpose >= 0)
            this.transpose = transpose;
        else
            this.transpose = 0;
    }

    /*
     * MetaEventListener events.
     */
    public void meta(MetaMessage event)
    {
        // Repeat this song from the beginning.
        if ((event.getType() == END_OF_TRACK) && this.sequencer != null)
        {
            // Every end of sequence uses up one loop. With loops = 3 the sequence restarts after
            // the first and second ends, and it stops after the third with loops at 0, which makes
            // isPlaying() false. stop() sets loops to 0, so an end event arriving after it never
            // restarts playback.
            if (this.sequencer.isOpen() && (--this.loops > 0))
            {
                this.sequencer.setMicrosecondPosition(0);
                this.sequencer.start();
            }
        }
    }

    /**
     * Adds a tempo event at the specific time offset to the provided MIDI track.
     *
     * The provided tempo must be in the range of MIN_TEMPO..MAX_TEMPO.
     *
     * @param track The Track object expanded by the added MidiEvent object.
     * @param tempo The MIDI tempo in the range of MIN_TEMPO..MAX_TEMPO.
     * @param tick Tick offset to add the event at.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    private void addTempoMessage(Track track, int tempo, int tick) throws Exception
    {
        // A tempo outside MIN_TEMPO..MAX_TEMPO adds no event at all. The player's own tempo always
        // passes this check because setTempo clamps it.
        if ((tempo >= MIN_TEMPO) && (tempo <= MAX_TEMPO))
        {
            MetaMessage mtempo = new MetaMessage();
            // The tempo meta event stores microseconds per quarter note as three big-endian bytes
            // under meta type 0x51. At 120 bpm this is 60000000/120 = 500000 = 0x07A120, giving
            // the bytes 0x07, 0xA1 and 0x20. The clamped range 60..240 gives 1000000..250000,
            // which always fits in 24 bits.
            int msb, mid, lsb, mspq = 60000000/tempo;
            msb = (mspq & 0xFF0000) >> 16;
            mid = (mspq & 0x00FF00) >> 8;
            lsb = (mspq & 0x0000FF);
            byte[] data = new byte[3];
            data[0] = (byte)msb;
            data[1] = (byte)mid;
            data[2] = (byte)lsb;
            mtempo.setMessage(0x51, data, 3);
            track.add(new MidiEvent(mtempo, tick));
        }
    }

    /**
     * Adds a message encapsulating the data1 parameter
     * to the provided MIDI track by calling:
     * addMessage(track, command, channel, data1, tick, 100).
     *
     * @param track The Track object expanded by the added MidiEvent object.
     * @param command The MIDI command of the ShortMessage to be added.
     * @param channel The MIDI channel of the ShortMessage to be added.
     * @param data1 The first data byte of the added ShortMessage.
     * @param tick Tick offset to add the event at.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    private void addMessage(Track track, int command, int channel, int data1, long tick) throws Exception
    {
        // Only PROGRAM messages use this form. A program change carries a single data byte, so 100
        // only fills the unused parameter.
        addMessage(track, command, channel, data1, tick, 100);
    }

    /**
     * Adds a ShortMessage encapsulating the data1 & data2 parameters
     * to the provided MIDI track.
     *
     * @param track The Track object expanded by the added MidiEvent object.
     * @param command The MIDI command of the ShortMessage to be added.
     * @param channel The MIDI channel of the ShortMessage to be added.
     * @param data1 The first data byte of the added ShortMessage.
     * @param tick Tick offset to add the event at.
     * @param data2 The second data byte of the added ShortMessage.
     * @return Nothing.
     * @throws Exception On fatal midi playback errors.
     */
    private void addMessage(Track track, int command, int channel, int data1, long tick, int data2) throws Exception
    {
        ShortMessage message = new ShortMessage();
        // ShortMessage validates the channel (0..15) and the data bytes (0..127) and throws
        // InvalidMidiDataException otherwise. The exception propagates out of the play methods.
        message.setMessage(command, channel, data1, data2);
        track.add(new MidiEvent(message, tick));
    }

    /**
     * Gets the note's volume, the channel's volume and
     * the general volume and multiplies them.
     *
     * @return The note's volume multiplied with the channel's and general volume.
     */
    private int getMultipliedVolume(int noteVolume, int channelVolume)
    {
        // Be safe when parameters are out of range calling it quits.
        if ((noteVolume < 0) || (noteVolume > 127) || (channelVolume < 0) || (channelVolume > 100))
            return 64;

        // Multiply the three volume parameters to obtain the
        // effective multiplied volume.
        noteVolume = (int)(noteVolume*(channelVolume/100.0)*(this.volume/100.0));

        // Clip (saturate) the volume to the 0..127 range.
        if (noteVolume < 0)
            return 0;
        else if (noteVolume > 127)
            return 127;
        else
            return noteVolume;
    }

    /**
     * Gets the note's balance and the channel's balance and scale
     * the note's balance in relation to the channel's balance.
     *
     * @return The note's balance scaled in relation to the channel's balance.
     */
    private int getMultipliedBalance(int noteBalance, int channelBalance)
    {
        // If any parameter is out of range, return the centered balance.
        if ((noteBalance < 0) || (noteBalance > 127) || (channelBalance < 0) || (channelBalance > 127))
            return 64;

        // The formula:
        //    return (3*noteBalance+channelBalance)/4;
        // is only used if the note balance is different than
        // 64 (centered); otherwise the channel balance is
        // returned alone.
        if (noteBalance != 64)
            return (3*noteBalance+channelBalance)/4;
        else
            return channelBalance;
    }

    /**
     * Exports the PLAY midi sequence of this instance as a midi file
     * into the given target file.
     *
     * @param target Path of the target file to write.
     * @return True on success or false on failure.
     */
    public boolean exportAsMid(String target)
    {
        try
        {
            // The export covers the whole song from tick 0 and leaves out muted channels, exactly
            // like play().
            Sequence sequence = this.getPlaySequence(0, 0, 1);
            if (sequence != null)
            {
                // The first file type the system can write for this sequence is used.
                int[] types = MidiSystem.getMidiFileTypes(sequence);
                if ((types != null) && (types.length > 0))
                    return (MidiSystem.write(sequence, types[0], new File(target)) > 0);
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }
}
