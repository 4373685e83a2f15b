package libs.epixx.sfx;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;

/**
 * A class for reading and playing back a sound file held in memory.
 */
public class BufferedSound implements LineListener
{
    private String file;
    private byte[] data;
    private long length;
    private int loops;

    private Clip  clip;

    /** event sources */
    private Vector soundListeners = new Vector();

    /**
     * Instantiate a buffered sound object.
     */
    public BufferedSound(String file)
    throws Exception
    {
        this.data = FileManager.readBinaryFile(file);

        // A null read is reported as a missing file.
        if(this.data == null)
        {
            throw new FileNotFoundException();
        }

        AudioInputStream audioin = AudioSystem.getAudioInputStream(
            new ByteArrayInputStream(this.data)
            );

        // obtain data line and register update object
        DataLine.Info clipinfo = new DataLine.Info(Clip.class, audioin.getFormat());

        this.clip = (Clip)AudioSystem.getLine(clipinfo);
        this.clip.addLineListener(this);
        this.clip.open(audioin);
        this.file = file;
    }

    public String toString()
    {
        return this.file;
    }

    /** return true while the clip is active */
    public boolean isPlaying()
    {
        return this.clip.isActive();
    }

    /**
     * Get the total duration of this audio clip.
     *
     * @return The duration length of this clip in milliseconds.
     */
    public long getLength()
    {
        // Integer division truncates, so 1,500,999 microseconds reports 1500 ms.
        return this.clip.getMicrosecondLength() / 1000;
    }

    /**
     * Get the position of playback, in milliseconds
     */
    public long getPosition()
    {
        return this.clip.getMicrosecondPosition() / 1000;
    }

    /**
     * Set the playback position of the sound.
     *
     * @param pos The new position in milliseconds from the start of
     * the sound.
     */
    public void setPosition(long pos)
    {
        this.clip.setMicrosecondPosition(pos*1000);
    }

    /** accessor for source filename */
    public String getSourceFile()
    {
        return this.file;
    }

    /**
     * Release resources.
     */
    public void close()
    {
        try
        {
            this.clip.close();
        }
        catch(Exception e)
        {
            Debugger.printStackTrace(e, 2);
        }
    }

    /** play the sound once */
    public void play()
    {
        loop(1);
    }

    /**
     * play the sound multiple times
     */
    public void loop(int loops)
    {
        try
        {
            // set volume before playing
            ((FloatControl)this.clip.getControl(FloatControl.Type.MASTER_GAIN))
                .setValue(
                    (float)((Math.log(Math.max(SoundManager.getSoundVolume(), 0.0001)) /
                             Math.log(10)) * 20)
                    );

            // Rewinds first, so a clip that last ran to its end plays again from the start.
            this.clip.setFramePosition(0);
            this.clip.start();

            // A count of zero or less is treated as a single play.
            if(loops > 0)
            {
                this.loops = loops;
            }
            else
            {
                this.loops = 1;
            }

            processSoundEvent(
                new SoundEvent(1, this)
                );
        }
        catch(Exception e)
        {
            Debugger.printStackTrace(e, 2);
        }
    }

    /**
     * stop the sound and cancel any remaining loops
     */
    public void stop()
    {
        try
        {
            if(this.clip.isActive())
            {
                // Zeroed before stopping so that the STOP event this produces neither restarts the
                // clip nor fires an end event.
                this.loops = 0;

                this.clip.stop();
            }
        }
        catch(Exception e)
        {
            Debugger.printStackTrace(e, 2);
        }
    }

    /**
     * add sound listener if it is not yet registered
     */
    public void addSoundListener(SoundListener listener)
    {
        // Null and duplicate listeners are ignored, so each listener gets an event once.
        if(listener != null && !this.soundListeners.contains(listener))
        {
            this.soundListeners.add(listener);
        }
    }

    /**
     * remove sound listener if it exists
     */
    public void removeSoundListener(SoundListener listener)
    {
        if(listener != null)
        {
            this.soundListeners.remove(listener);
        }
    }

    /**
     * fire sound event
     */
    public void processSoundEvent(SoundEvent e)
    {
        int size = this.soundListeners.size();

        // The size is read once, so listeners added while events are being handled are not called
        // in this round.
        for(int i = 0; i < size; i++)
        {
            ((SoundListener)this.soundListeners.elementAt(i)).handleSoundEvent(e);
        }
    }

    /**
     * implements the LineListener interface.
     */
    public void update(LineEvent event)
    {
        if(event.getType() == LineEvent.Type.STOP)
        {
            // loops holds the plays still owed; each STOP uses one up, and the final one fires an
            // event instead of restarting. When stop() has set it to zero, the STOP is ignored.
            if(this.loops > 0 && --this.loops == 0)
            {
                boolean isEOF = false;

                // file exited at end
                if(this.clip.getFramePosition() >= this.clip.getFrameLength())
                {
                    isEOF = true;
                }

                if(isEOF)
                {
                    processSoundEvent(
                        new SoundEvent(4, this)
                        );
                }
                else
                {
                    processSoundEvent(
                        new SoundEvent(2, this)
                        );
                }
            }
            else if(this.loops > 0)
            {
                // set volume before playing
                ((FloatControl)this.clip.getControl(FloatControl.Type.MASTER_GAIN))
                    .setValue(
                        (float)((Math.log(Math.max(SoundManager.getSoundVolume(), 0.0001)) /
                                 Math.log(10)) * 20)
                        );

                // Starts the next repetition from the beginning and fires event 3.
                this.clip.setFramePosition(0);
                this.clip.start();

                processSoundEvent(
                    new SoundEvent(3, this)
                    );
            }
        }
    }
}
