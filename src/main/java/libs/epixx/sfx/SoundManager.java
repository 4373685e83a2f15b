package libs.epixx.sfx;

import java.util.Vector;

import libs.epixx.util.Debugger;

/**
 * SoundManager - Common singleton global access point to managed sounds.
 *
 * SoundManager allows an easier management of multiple sounds. You can load
 * and unload a sound and quickly play it. All sounds loaded through this
 * singleton are tracked by their source file, and the global sound and
 * music volumes are kept here.
 *
 */
public class SoundManager
{

    /**
     * A default click sound
     * which is not tracked, so you must remove it manually.
     */
    public static BufferedSound DEFAULT_CLICK_SOUND = null;

    /**
     * A default checkbox sound
     * which is not tracked, so you must remove it manually.
     */
    public static BufferedSound DEFAULT_CHECK_SOUND = null;

    /**
     * A default keystroke sound
     * which is not tracked, so you must remove it manually.
     */
    public static BufferedSound DEFAULT_TYPED_SOUND = null;

    /**
     * A default tab keystroke sound
     * which is not tracked, so you must remove it manually.
     */
    public static BufferedSound DEFAULT_TAB_SOUND = null;

    private SoundManager()
    {
        // Only used to create the singleton instance.
    }

    private static SoundManager singleton = new SoundManager();

    private double soundVolume;
    private double musicVolume;
    private boolean muted;
    private Vector sounds;

    {
        soundVolume = 0.5;
        musicVolume = 0.5;

        muted = false;

        sounds = new Vector();
    }

    /**
     * Loads and returns the managed BufferedSound
     * corresponding to the input source file 'file', else null.
     *
     * @param file   The file of the sound
     *
     * @return the managed BufferedSound
     *         corresponding to the input source file 'file', else null.
     */
    public static BufferedSound loadManagedSound(String file)
    {
        SoundMap soundMap = getManagedSound(file);

        if (soundMap != null)
        {
            return soundMap.sound;
        }
        else
        {
            BufferedSound sound = loadSound(file);

            if (sound != null)
            {
                singleton.sounds.add(new SoundMap(sound, file));
            }

            return sound;
        }
    }

    /**
     * Unloads the managed sound corresponding
     * to the input source file 'file' and returns true, else false.
     *
     * @param file   The source file of the sound
     *               you want to unload
     *
     * @return true if the managed sound corresponding
     *         to the input source file 'file' was unloaded, else false.
     */
    public static boolean unloadManagedSound(String file)
    {
        SoundMap soundMap = getManagedSound(file);

        if (soundMap != null)
        {
            singleton.sounds.remove(soundMap);
            soundMap.sound.close();
            soundMap.sound = null;

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the SoundMap object
     * corresponding to the input source file 'file', else null.
     *
     * @param file   The file of the sound
     *
     * @return the SoundMap object
     *         corresponding to the input source file 'file', else null.
     */
    private static SoundMap getManagedSound(String file)
    {
        if (file != null)
        {
            for (int i=0; i < singleton.sounds.size(); i++)
            {
                SoundMap map = (SoundMap)singleton.sounds.elementAt(i);

                if (map.file.compareTo(file) == 0)
                {
                    return map;
                }
            }
        }

        return null;
    }

    /**
     * Loads and returns the BufferedSound contained in the
     * source file 'file' (can be null if couldn't open file).
     *
     * @param file   The source file of the sound
     *
     * @return A valid object on success, else null.
     *
     * @see BufferedSound
     */
    public static BufferedSound loadSound(String file)
    {
        try
        {
            return new BufferedSound(file);
        }
        catch (Exception e)
        {
            Debugger.println(
                "SoundManager.loadSound: Can't read input file " +
                    file, 2);

            Debugger.printStackTrace(e, 1);

            return null;
        }
    }

    public static void saveSound(BufferedSound sound, String file)
    {
        // Not implemented.
    }

    /**
     * Returns true if the managed sound corresponding
     * to the input source file 'file' is playing.
     *
     * @param file   The source file of the sound
     *
     * @return true if the managed sound corresponding
     *         to the input source file 'file' is playing.
     */
    public static boolean isManagedSoundPlaying(String file)
    {
        SoundMap sound = getManagedSound(file);

        if (sound != null && sound.sound != null)
        {
            return sound.sound.isPlaying();
        }
        else
        {
            return false;
        }
    }

    /**
     * Loads and plays the managed sound contained
     * in the source file 'file'.
     *
     * @param file   The source file of the sound to preload and play.
     */
    public static void playManagedSound(String file)
    {
        BufferedSound sound = loadManagedSound(file);

        if (sound != null)
        {
            Debugger.println(
                "SoundManager.playManagedSound plays " +
                    file, 2);

            sound.play();
        }
        else
        {
            Debugger.println(
                "SoundManager.playManagedSound failed to play " +
                    file, 2);
        }
    }

    /**
     * Returns the global sound volume
     * that game sound effects should use.
     *
     * @return the global sound volume.
     */
    public static double getSoundVolume()
    {
        if (!singleton.muted)
        {
            return singleton.soundVolume;
        }
        else
        {
            return 0.0;
        }
    }

    /**
     * Returns the global music volume
     * that game music loops should use.
     *
     * @return the global music volume.
     */
    public static double getMusicVolume()
    {
        if (!singleton.muted)
        {
            return singleton.musicVolume;
        }
        else
        {
            return 0.0;
        }
    }

    /**
     * Returns true if sound is muted,
     * false else.
     *
     * @return true if sound is muted,
     *         false else.
     */
    public static boolean isMuted()
    {
        return singleton.muted;
    }

    /**
     * Sets the value 'soundVolume' to the
     * global sound volume thus making
     * all other newly played sounds
     * use this common value.
     *
     * @param soundVolume   The new sound volume
     */
    public static void setSoundVolume(double soundVolume)
    {
        if (soundVolume < 0.0)
        {
            singleton.soundVolume = 0.0;
        }
        else if (soundVolume > 1.0)
        {
            singleton.soundVolume = 1.0;
        }
        else
        {
            singleton.soundVolume = soundVolume;
        }
    }

    /**
     * Sets the value 'musicVolume' to the
     * global music volume thus making
     * all other newly played music loops
     * use this common value.
     *
     * @param musicVolume   The new music volume
     */
    public static void setMusicVolume(double musicVolume)
    {
        if (musicVolume < 0.0)
        {
            singleton.musicVolume = 0.0;
        }
        else if (musicVolume > 1.0)
        {
            singleton.musicVolume = 1.0;
        }
        else
        {
            singleton.musicVolume = musicVolume;
        }
    }

    /**
     * Sets the value 'muted' to the 'muted'
     * state of this game audio.
     *
     * @param muted   State of the "muted" global variable
     */
    public static void setMuted(boolean muted)
    {
        singleton.muted = muted;
    }

    /**
     * SoundMap - Sound/File pair class.
     *
     */
    private static class SoundMap
    {

        private BufferedSound sound;
        private String file;

        /**
         * Creates a new SoundMap for the given BufferedSound 'sound'
         * which source file is 'file'.
         *
         * @param sound     The sound to put into the SoundMap
         * @param file      The source file from which the sound
         *                  is loaded
         */
        public SoundMap(BufferedSound sound, String file)
        {
            this.sound = sound;
            this.file = file;
        }

    }

}
