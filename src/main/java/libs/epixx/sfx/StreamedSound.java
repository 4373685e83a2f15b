/*
 * Streams an audio file that AudioSystem can read and that is PCM, and plays it on its own thread
 * through a SourceDataLine. Callers drive it through loop, play, stop and close, which only write
 * soundState; the run loop reads the stream, writes whole frames to the line, and reopens the file
 * for each replay or loop. update turns the line's STOP events into the STOPPED state and tells
 * listeners whether the sound ended or was stopped.
 */
package libs.epixx.sfx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;

/**
 * StreamedSound - Streams, decodes, plays and loops an audio sample.
 *
 */
public class StreamedSound implements Runnable, LineListener
{

    /**
     * Bytes read from the stream per pass.
     */
    private static final int BUFFER_SIZE = 65536;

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
     * Creates a new StreamedSound for the given source file 'source',
     * which must be a valid (package relative) path.
     *
     * @param source    The sound file
     */
    public StreamedSound(String source)
    {
        file = source;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        Debugger.println(
            "StreamedSound thread started (" + file + ").",
            2);

        // The stream, line and timers live only in this thread; the line is opened once and reused
        // across replays and loops.
        byte[] buffer = new byte[BUFFER_SIZE];
        AudioInputStream pcmAudioInputStream = null;
        SourceDataLine line = null;
        int frameSize = 0;
        int totalBytes = 0;
        // Bytes past the last whole frame of a read; the next read fills the buffer after them.
        int prevRemaining = 0;
        // Time in ms after which a stopped sound ends its thread; 0 means no timer is armed.
        long closeTime = 0;

        try
        {
            // When packed and the file is not found on disk, the sound is read from the classpath
            // root; otherwise from the path Debugger resolves. Replays and loops repeat this
            // choice.
            if (Debugger.isPacked() && !FileManager.fileExists(file))
            {
                InputStream stream = StreamedSound.class.getResourceAsStream("/" + file);

                BufferedInputStream in = new BufferedInputStream(stream);
                pcmAudioInputStream = AudioSystem.getAudioInputStream(in);
            }
            else
            {
                pcmAudioInputStream = AudioSystem.getAudioInputStream(new File(Debugger.getFullPath(file)));
            }

            AudioFormat format = pcmAudioInputStream.getFormat();
            AudioFormat.Encoding encoding = format.getEncoding();

            // Only signed or unsigned PCM is accepted; any other encoding throws, and the sound
            // closes.
            if (!encoding.equals(AudioFormat.Encoding.PCM_SIGNED) &&
                !encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED))
            {
                throw new UnsupportedAudioFileException(file + " is not PCM compatible.");
            }

            DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, format);
            line = (SourceDataLine)AudioSystem.getLine(dataLineInfo);
            frameSize = format.getFrameSize();
            line.addLineListener(this);
            line.open();
            line.start();

            FloatControl volControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
            // Converts the linear volume to decibels as 20 * log10(v): 0.5 gives about -6.02 dB,
            // and a muted 0 is raised to 0.0001, giving -80 dB rather than the log of zero.
            float volume = (float)(Math.log(Math.max(SoundManager.getMusicVolume(), 0.0001)) / Math.log(10) * 20);
            volControl.setValue(volume);

            soundState = PLAYING;
            processSoundEvent(new SoundEvent(SoundEvent.SOUND_STARTED, this));
        }
        catch (Exception e)
        {
            Debugger.printStackTrace(e, 2);
            soundState = CLOSE;
        }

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
                        // from the start and the gain is set again.
                        line.start();

                        closeTime = 0;

                        pcmAudioInputStream.close();

                        if (Debugger.isPacked() && !FileManager.fileExists(file))
                        {
                            InputStream stream = StreamedSound.class.getResourceAsStream("/" + file);

                            BufferedInputStream in = new BufferedInputStream(stream);
                            pcmAudioInputStream = AudioSystem.getAudioInputStream(in);
                        }
                        else
                        {
                            pcmAudioInputStream = AudioSystem.getAudioInputStream(new File(Debugger.getFullPath(file)));
                        }

                        FloatControl volControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
                        float volume = (float)(Math.log(Math.max(SoundManager.getMusicVolume(), 0.0001)) / Math.log(10) * 20);
                        volControl.setValue(volume);

                        soundState = PLAYING;
                        prevRemaining = 0;
                        totalBytes = 0;
                        processSoundEvent(new SoundEvent(SoundEvent.SOUND_STARTED, this));

                        break;

                    ////////////////////////////////////////////////////////////
                    case PLAYING:

                        // read may block or return 0; with 0 bytes the pass only sleeps.
                        int bytes = pcmAudioInputStream.read(buffer, prevRemaining, buffer.length - prevRemaining);

                        if (bytes > 0)
                        {
                            // The line takes whole frames only: with a frame size of 4 and 65535
                            // bytes read, 16383 frames (65532 bytes) are written and 3 bytes are
                            // left over.
                            int totalFrames = bytes / frameSize;
                            prevRemaining = bytes % frameSize;

                            if (totalFrames > 0)
                            {
                                line.write(buffer, 0, totalFrames * frameSize);

                                for (int i = 0; i < prevRemaining; i++)
                                {
                                    buffer[i] = buffer[bytes + i];
                                }
                            }
                        }
                        else if (bytes == -1)
                        {
                            // At end of stream, loops 1 counts down to 0 and the sound ends; loops
                            // 3 becomes 2 and the file restarts; loops 0 restarts every time.
                            if (loops > 0 && --loops == 0)
                            {
                                soundState = ENDING;
                            }
                            else
                            {
                                pcmAudioInputStream.close();

                                if (Debugger.isPacked() && !FileManager.fileExists(file))
                                {
                                    InputStream stream =
                                        StreamedSound.class.getResourceAsStream("/" + file);

                                    BufferedInputStream in = new BufferedInputStream(stream);
                                    pcmAudioInputStream = AudioSystem.getAudioInputStream(in);
                                }
                                else
                                {
                                    pcmAudioInputStream = AudioSystem.getAudioInputStream(new File(Debugger.getFullPath(file)));
                                }

                                // A reopened stream starts on a frame boundary, so no leftover
                                // bytes carry over.
                                prevRemaining = 0;
                                totalBytes = 0;

                                processSoundEvent(new SoundEvent(SoundEvent.SOUND_LOOPED, this));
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

        // Frees the stream and the line; CLOSED is set last, so isPlaying stays true and loop
        // cannot start a second thread until both are released.
        if (pcmAudioInputStream != null)
        {
            try
            {
                pcmAudioInputStream.close();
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
            "StreamedSound thread stopped (" + file + ").",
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
     * listeners of this StreamedSound.
     *
     * A SoundListener will get events (see SoundEvent class)
     * that will allow it to adapt the program flow according to
     * this StreamedSound state.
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
     * listeners of this StreamedSound.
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
     * Makes all the SoundListeners of this StreamedSound
     * process the given SoundEvent object.
     *
     * @param evt The SoundEvent that must be processed by the
     * registered SoundListeners of this StreamedSound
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
