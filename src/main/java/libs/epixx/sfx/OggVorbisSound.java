/*
 * Decodes an Ogg Vorbis file with JOgg/JOrbis on a thread of its own and writes the result as
 * 16-bit signed little-endian PCM to a SourceDataLine. Callers drive it through loop, play, stop
 * and close, which only write soundState; the run loop acts on that state, and update turns the
 * line's STOP events into the STOPPED state plus listener events. initStream must run on a freshly
 * opened stream before decoding, and is called again for every replay and loop. Listeners hear
 * started, looped, ended and stopped events.
 */
package libs.epixx.sfx;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;

/**
 * OggVorbisSound - Decodes, plays and loops an OGG Vorbis track.
 *
 */
public class OggVorbisSound implements Runnable, LineListener
{

    /**
     * Bytes asked of the source per read into the Ogg sync buffer; divided by the channel count,
     * it also sets outputSize.
     */
    private static final int INPUT_SIZE = 8192;
    /**
     * Size of the interleaved PCM buffer: with outputSize = 8192 / channels, a write of 2 *
     * channels * range bytes is at most 16384, so a decoded batch always fits.
     */
    private static final int OUTPUT_SIZE = 16384;

    /**
     * States of the run loop: loop, stop and close request PLAY, STOP or CLOSE, the thread settles
     * in PLAYING, STOPPING or STOPPED, and CLOSED is set only as the thread's last step.
     */
    private static final int CLOSED = 0;
    private static final int STOPPED = 1;
    private static final int PLAY = 2;
    private static final int PLAYING = 3;
    private static final int ENDING = 4;
    private static final int STOP = 5;
    private static final int STOPPING = 6;
    private static final int CLOSE = 7;

    private String file;
    private int soundState;
    private Thread thread;
    /**
     * Plays left before the sound ends; 0 repeats without end, because the end-of-stream test only
     * counts down positive values.
     */
    private int loops;
    private Vector soundListeners = new Vector();

    /**
     * Ogg page sync state fed with raw bytes; it and the decoder objects below are rebuilt by each
     * initStream call.
     */
    private SyncState inputState;
    private StreamState outputState;
    private Page page;
    private Packet packet;
    private Info info;
    private Comment comment;
    private DspState dspState;
    private Block block;
    private InputStream in;
    /**
     * Opened once per thread in run and reused across replays and loops; only its gain is set
     * again.
     */
    private SourceDataLine line;
    /**
     * Refers to inputState.data and is fetched again after every buffer call, because the sync
     * state may grow into a new array.
     */
    private byte[] inputBuffer;
    private byte[] outputBuffer;
    /**
     * Time in ms after which a stopped sound ends its thread; 0 means no timer is armed, and PLAY
     * resets it to 0.
     */
    private long closeTime;
    private int readOffset;
    private int bytesRead;
    /**
     * Highest sample count per channel sent in one line.write.
     */
    private int outputSize;

    /**
     * Outer array of length one that synthesis_pcmout fills with one float array per channel;
     * pcmIndex receives each channel's start offset into those arrays.
     */
    private float[][][] pcmData;
    private int[] pcmIndex;

    /**
     * Creates a new OggVorbisSound for the given source file 'source',
     * which must be a valid (package relative) path.
     *
     * @param source    The sound file
     */
    public OggVorbisSound(String source)
    {
        file = source;
    }

    /**
     * Initializes the streams to prepare the sound.
     *
     * @return True on success, false on error
     */
    private boolean initStream()
    {
        // Expects in to be open at the start of the file. Returns false on a read error or bad
        // header, and every caller then closes the sound.
        inputState = new SyncState();
        page = new Page();
        packet = new Packet();
        info = new Info();
        comment = new Comment();
        inputBuffer = null;
        outputBuffer = new byte[OUTPUT_SIZE];
        bytesRead = 0;

        // buffer reserves room for INPUT_SIZE bytes and returns the write offset; wrote must
        // follow with the count actually read, so it is skipped when read returns -1 or 0.
        readOffset = inputState.buffer(INPUT_SIZE);
        inputBuffer = inputState.data;

        try
        {
            bytesRead = in.read(inputBuffer, readOffset, INPUT_SIZE);

            if (bytesRead > 0)
            {
                inputState.wrote(bytesRead);
            }
        }
        catch (Exception e)
        {
            Debugger.println(e, 3);
            return false;
        }

        // The first page has to come out of this one read; no further input is fetched before this
        // check.
        if (inputState.pageout(page) != 1)
        {
            Debugger.println(
                "Input does not appear to be an Ogg bitstream.",
                3);

            return false;
        }

        outputState = new StreamState();
        outputState.init(page.serialno());

        if (outputState.pagein(page) < 0)
        {
            Debugger.println(
                "Error reading first page of Ogg data.",
                3);

            return false;
        }

        // The first packet of a Vorbis stream is the identification header, which fills info with
        // the channel count and sample rate.
        if (outputState.packetout(packet) != 1)
        {
            Debugger.println(
                "Error reading initial header packet.",
                3);

            return false;
        }

        if (info.synthesis_headerin(comment, packet) < 0)
        {
            Debugger.println(
                "Error reading Vorbis audio data.",
                3);

            return false;
        }

        // Two more header packets must follow; they may span several pages, so the loop alternates
        // between pulling pages and draining packets, and reads more input whenever no full page
        // is buffered yet.
        int headers = 0;

        while (headers < 2)
        {
            int pageResult = inputState.pageout(page);

            if (pageResult == 0)
            {
                readOffset = inputState.buffer(INPUT_SIZE);
                inputBuffer = inputState.data;

                try
                {
                    bytesRead = in.read(inputBuffer, readOffset, INPUT_SIZE);
                }
                catch (Exception e)
                {
                    Debugger.println(e, 3);
                    return false;
                }

                // End of input before both headers arrived means the file is cut short.
                if (bytesRead <= 0)
                {
                    Debugger.println(
                        "Error reading header.",
                        3);

                    return false;
                }

                inputState.wrote(bytesRead);
            }
            else if (pageResult > 0)
            {
                outputState.pagein(page);

                while (headers < 2)
                {
                    int packetResult = outputState.packetout(packet);

                    if (packetResult == 0)
                    {
                        // The current page has no more packets; go back for the next page.
                        break;
                    }

                    if (packetResult < 0)
                    {
                        Debugger.println(
                            headers == 0 ?
                                "Error reading primary header." :
                                "Error reading secondary header.",
                            3);

                        return false;
                    }

                    info.synthesis_headerin(comment, packet);
                    headers++;
                }
            }
        }

        // Primes the sync buffer with the next chunk so the first PLAYING pass finds audio pages
        // ready.
        readOffset = inputState.buffer(INPUT_SIZE);
        inputBuffer = inputState.data;

        try
        {
            bytesRead = in.read(inputBuffer, readOffset, INPUT_SIZE);

            if (bytesRead > 0)
            {
                inputState.wrote(bytesRead);
            }
        }
        catch (Exception e)
        {
            Debugger.println(e, 3);
            return false;
        }

        ////////////////////////////////////////////////////////////////////////

        for (int g = 0; g < comment.comments; g++)
        {
            Debugger.println(
                "Comment: " +
                    comment.getComment(g),
                1);
        }

        Debugger.println(
            "Bitstream is " +
                info.channels + " channel, " +
                info.rate + "Hz",
            1);

        Debugger.println(
            "Encoded by: " +
                comment.getVendor() + "\n",
            1);

        ////////////////////////////////////////////////////////////////////////

        outputSize = INPUT_SIZE / info.channels;

        // The decoder can only be set up once all three headers have filled info.
        dspState = new DspState();
        dspState.synthesis_init(info);
        block = new Block(dspState);

        pcmData = new float[1][][];
        pcmIndex = new int[info.channels];

        return true;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        Debugger.println(
            "OggVorbisSound thread started (" + file + ").",
            2);

        try
        {
            // When packed and the file is not found on disk, the sound is read from the classpath
            // root; otherwise from the path Debugger resolves. PLAY and looping repeat the same
            // choice.
            if (Debugger.isPacked() && !FileManager.fileExists(file))
            {
                InputStream stream = OggVorbisSound.class.getResourceAsStream("/" + file);
                in = new BufferedInputStream(stream);
            }
            else
            {
                in = new FileInputStream(Debugger.getFullPath(file));
            }

            if (initStream())
            {
                // Signed, little-endian 16-bit samples, matching the low-byte-first order written
                // in PLAYING.
                AudioFormat format = new AudioFormat(
                    info.rate, 16, info.channels, true, false);

                DataLine.Info infos = new DataLine.Info(SourceDataLine.class, format, AudioSystem.NOT_SPECIFIED);
                line = (SourceDataLine)AudioSystem.getLine(infos);
                line.addLineListener(this);
                line.open(format);
                line.start();

                FloatControl volControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
                // Converts the linear volume to decibels as 20 * log10(v): 0.5 gives about -6.02
                // dB, 1.0 gives 0 dB, and a muted 0 is raised to 0.0001, giving -80 dB rather than
                // the log of zero.
                float volume = (float)(Math.log(Math.max(SoundManager.getMusicVolume(), 0.0001)) / Math.log(10) * 20);
                volControl.setValue(volume);

                // If initStream failed, the state stays STOPPED as loop set it, so the thread
                // idles and closes once the two-second timer expires.
                soundState = PLAYING;
                processSoundEvent(new SoundEvent(SoundEvent.SOUND_STARTED, this));
            }
        }
        catch (Exception e)
        {
            Debugger.printStackTrace(e, 2);
            soundState = CLOSE;
        }

        // Any exception in a state closes the sound and falls through to the cleanup below.
        while (soundState != CLOSE)
        {
            try
            {
                switch (soundState)
                {
                    ////////////////////////////////////////////////////////////
                    case STOPPED:

                        // Closes the sound once it has stayed stopped for two seconds.
                        if (closeTime == 0)
                        {
                            closeTime = System.currentTimeMillis() + 2000;
                        }
                        else if (closeTime < System.currentTimeMillis())
                        {
                            soundState = CLOSE;
                        }

                        Thread.sleep(1);

                        break;

                    ////////////////////////////////////////////////////////////
                    case PLAY:

                        // Replays after a stop or end: the line restarts, the stream is reopened
                        // from the start, and the decoder is rebuilt.
                        line.start();

                        closeTime = 0;

                        in.close();

                        if (Debugger.isPacked() && !FileManager.fileExists(file))
                        {
                            InputStream stream = OggVorbisSound.class.getResourceAsStream("/" + file);
                            in = new BufferedInputStream(stream);
                        }
                        else
                        {
                            in = new FileInputStream(Debugger.getFullPath(file));
                        }

                        if (initStream())
                        {
                            FloatControl volControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
                            float volume = (float)(Math.log(Math.max(SoundManager.getMusicVolume(), 0.0001)) / Math.log(10) * 20);
                            volControl.setValue(volume);

                            soundState = PLAYING;
                            processSoundEvent(new SoundEvent(SoundEvent.SOUND_STARTED, this));
                        }
                        else
                        {
                            soundState = CLOSE;
                        }

                        break;

                    ////////////////////////////////////////////////////////////
                    case PLAYING:

                        // Each pass handles at most one page, reads one more chunk, then sleeps 1
                        // ms; line.write blocks while the line's buffer is full, which paces
                        // decoding to playback.
                        if (inputState.pageout(page) > 0)
                        {
                            outputState.pagein(page);

                            // A page with granule position 0 closes the sound at once; continue
                            // skips the read and sleep below.
                            if (page.granulepos() == 0)
                            {
                                soundState = CLOSE;
                                continue;
                            }

                            // soundState is checked per packet, so a stop request halts decoding
                            // between packets.
                            while (soundState == PLAYING &&
                                outputState.packetout(packet) > 0)
                            {
                                int samples = 0;

                                // synthesis returns 0 when the packet decoded; other packets are
                                // not fed to the DSP, but any PCM still pending is drained below.
                                int result = block.synthesis(packet);

                                if (result == 0)
                                {
                                    dspState.synthesis_blockin(block);
                                }

                                while ((samples = dspState.synthesis_pcmout(pcmData, pcmIndex)) > 0)
                                {
                                    // For example, with stereo and 5000 samples ready, 4096 are
                                    // written, synthesis_read(4096) consumes them, and the next
                                    // pcmout call returns the other 904.
                                    int range = samples < outputSize ? samples : outputSize;

                                    for (int i = 0; i < info.channels; i++)
                                    {
                                        // Interleaves channels: for stereo, channel 0 takes bytes
                                        // 0-1, 4-5 and so on, channel 1 takes bytes 2-3, 6-7,
                                        // stepping 2 * channels bytes per sample.
                                        int sampleIndex = i * 2;
                                        int sampleOffset = pcmIndex[i];

                                        for (int j = 0; j < range; j++)
                                        {
                                            // Scales from the -1..1 float range to 16 bits and
                                            // clamps overshoot: 1.2 gives 39320, which becomes
                                            // 32767.
                                            int value = (int)(pcmData[0][i][sampleOffset + j] * 32767.0);

                                            if (value > 32767)
                                            {
                                                value = 32767;
                                            }

                                            if (value < -32768)
                                            {
                                                value = -32768;
                                            }

                                            if (value < 0)
                                            {
                                                value |= 0x8000;
                                            }

                                            // Low byte first, as the little-endian line format
                                            // requires.
                                            outputBuffer[sampleIndex] = (byte)value;
                                            outputBuffer[sampleIndex + 1] = (byte)(value >>> 8);
                                            sampleIndex += 2 * info.channels;
                                        }
                                    }

                                    line.write(outputBuffer, 0, 2 * info.channels * range);
                                    // Tells the decoder how many samples per channel were used, so
                                    // the next pcmout call returns only the rest.
                                    dspState.synthesis_read(range);
                                }
                            }

                            // At end of stream, loops 1 counts down to 0 and the sound ends; loops
                            // 3 becomes 2 and the file restarts; loops 0 restarts every time.
                            if (page.eos() != 0)
                            {
                                if (loops > 0 && --loops == 0)
                                {
                                    soundState = ENDING;
                                }
                                else
                                {
                                    in.close();

                                    if (Debugger.isPacked() && !FileManager.fileExists(file))
                                    {
                                        InputStream stream =
                                            OggVorbisSound.class.getResourceAsStream("/" + file);

                                        in = new BufferedInputStream(stream);
                                    }
                                    else
                                    {
                                        in = new FileInputStream(Debugger.getFullPath(file));
                                    }

                                    if (initStream())
                                    {
                                        processSoundEvent(new SoundEvent(SoundEvent.SOUND_LOOPED, this));
                                    }
                                    else
                                    {
                                        soundState = CLOSE;
                                    }
                                }
                            }
                        }

                        // Skipped after ENDING or CLOSE so no more input is fed.
                        if (soundState == PLAYING)
                        {
                            readOffset = inputState.buffer(INPUT_SIZE);
                            inputBuffer = inputState.data;
                            bytesRead = in.read(inputBuffer, readOffset, INPUT_SIZE);

                            if (bytesRead > 0)
                            {
                                inputState.wrote(bytesRead);
                            }
                        }

                        Thread.sleep(1);

                        break;

                    ////////////////////////////////////////////////////////////
                    case ENDING:

                        // Plays out what is buffered, then stops the line; its STOP event makes
                        // update set STOPPED and send SOUND_ENDED. Until then this case runs again
                        // on each pass.
                        line.drain();
                        line.stop();

                        break;

                    ////////////////////////////////////////////////////////////
                    case STOP:

                        // Moves to STOPPING first so this case runs only once; flush drops queued
                        // audio, and update later sets STOPPED and sends SOUND_STOPPED.
                        soundState = STOPPING;
                        line.stop();
                        line.flush();

                        break;

                    ////////////////////////////////////////////////////////////
                    case STOPPING:

                        // Waits for the line's STOP event to move the state on.
                        Thread.sleep(1);

                        break;
                }
            }
            catch (Exception e)
            {
                Debugger.printStackTrace(e, 2);
                soundState = CLOSE;
            }
        }

        // Frees decoder state, the stream and the line; CLOSED is set last, so isPlaying stays
        // true and loop cannot start a second thread until everything is released.
        if (outputState != null)
        {
            outputState.clear();
        }

        if (block != null)
        {
            block.clear();
        }

        if (info != null)
        {
            info.clear();
        }

        if (inputState != null)
        {
            inputState.clear();
        }

        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (Exception e)
            {
                Debugger.printStackTrace(e, 2);
            }
        }

        if (line != null)
        {
            line.close();
        }

        thread = null;

        Debugger.println(
            "OggVorbisSound thread stopped (" + file + ").",
            2);

        soundState = CLOSED;
    }

    /**
     * Returns a concise description of this Sound.
     */
    public String toString()
    {
        return file;
    }

    /**
     * Returns true if the sound is playing.
     *
     * @return True if the sound is playing
     */
    public boolean isPlaying()
    {
        // True in every state but CLOSED, including STOPPED while the thread waits to close.
        return soundState != CLOSED;
    }

    /**
     * Returns the source file from which this Sound has been loaded.
     *
     * @return The source file
     */
    public String getSourceFile()
    {
        return file;
    }

    /**
     * Closes this Sound and cleans any held resource.
     */
    public void close()
    {
        if (soundState != CLOSED)
        {
            // Only a request; the thread frees its resources on its next pass.
            soundState = CLOSE;
        }
    }

    /**
     * Plays this Sound.
     */
    public void play()
    {
        loop(1);
    }

    /**
     * Plays this Sound 'loops' times.
     *
     * @param loops The number of clips to play.
     */
    public void loop(int loops)
    {
        // From CLOSED this starts a new thread; from STOPPED it asks the live thread to replay. In
        // any other state it does nothing, so calling it while playing neither restarts the sound
        // nor changes loops. A count of 0 or less plays without end.
        if (soundState == CLOSED)
        {
            soundState = STOPPED;

            if (loops > 0)
            {
                this.loops = loops;
            }
            else
            {
                this.loops = 0;
            }

            thread = new Thread(this);
            thread.start();
        }
        else if (soundState == STOPPED)
        {
            soundState = PLAY;

            if (loops > 0)
            {
                this.loops = loops;
            }
            else
            {
                this.loops = 0;
            }
        }
    }

    /**
     * Stops this Sound.
     */
    public void stop()
    {
        // Ignored unless PLAYING.
        if (soundState == PLAYING)
        {
            soundState = STOP;
        }
    }

    /**
     * Adds this SoundListener to the list of registered
     * listeners of this OggVorbisSound.
     *
     * A SoundListener will get events (see SoundEvent class)
     * that will allow it to adapt the program flow according to
     * this OggVorbisSound state.
     *
     * @param soundListener The SoundListener object to add.
     */
    public void addSoundListener(SoundListener soundListener)
    {
        // Null and duplicate listeners are ignored.
        if (soundListener != null && !soundListeners.contains(soundListener))
        {
            soundListeners.add(soundListener);
        }
    }

    /**
     * Removes this SoundListener from the list of registered
     * listeners of this OggVorbisSound.
     *
     * @param soundListener The SoundListener object to remove.
     */
    public void removeSoundListener(SoundListener soundListener)
    {
        if (soundListener != null)
        {
            soundListeners.remove(soundListener);
        }
    }

    /**
     * Makes all the SoundListeners of this OggVorbisSound
     * process the given SoundEvent object.
     *
     * @param evt The SoundEvent that must be processed by the
     * registered SoundListeners of this OggVorbisSound
     */
    public void processSoundEvent(SoundEvent evt)
    {
        // The size is read once. Handlers run on the calling thread: the run thread for started
        // and looped events, and whichever thread delivers the line event for ended and stopped.
        for (int i=0, size=soundListeners.size(); i < size; i++)
        {
            ((SoundListener)soundListeners.elementAt(i)).handleSoundEvent(evt);
        }
    }

    /**
     * Processes the specified LineEvent launched
     * from this SourceDataLine.
     *
     * @param event The LineEvent to process
     */
    public void update(LineEvent event)
    {
        // STOP events during CLOSE or CLOSED are ignored, so closing the line in cleanup raises no
        // sound event.
        if (event.getType() == LineEvent.Type.STOP &&
            soundState != CLOSE && soundState != CLOSED)
        {
            boolean isEnding = soundState == ENDING;
            soundState = STOPPED;

            if (isEnding)
            {
                processSoundEvent(new SoundEvent(SoundEvent.SOUND_ENDED, this));
            }
            else
            {
                processSoundEvent(new SoundEvent(SoundEvent.SOUND_STOPPED, this));
            }
        }
    }

}
