package libs.epixx.sfx;

/**
 * SoundListener - AudioClip event listener.
 *
 */
public interface SoundListener
{

    /**
     * Handles the given SoundEvent.
     *
     * @param evt The SoundEvent to process
     */
    public void handleSoundEvent(SoundEvent evt);

}
