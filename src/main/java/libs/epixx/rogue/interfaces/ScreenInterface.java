package libs.epixx.rogue.interfaces;

import libs.epixx.gfx.Animation;

/**
 * A simple interface implemented by the in-game screen panels.
 */
public interface ScreenInterface
{
    /**
     * Checks whether the screen is visible or not.
     */
    public boolean isVisible();

    /**
     * Checks whether the screen is enabled.
     */
    public boolean isEnabled();

    /**
     * Sets the visibility status of this screen.
     */
    public void setVisible(boolean visible);

    /**
     * Enables or disables the screen.
     */
    public void setEnabled(boolean enabled);

    /**
     * Returns the root animation object of this screen.
     */
    public Animation getScreenRoot();
}
