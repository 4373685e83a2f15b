/*
 * Declares what a client must supply: server-list and offline checks, image-load and button
 * notifications, and Animation focus requests.
 */
package libs.epixx.rogue.interfaces;

import libs.epixx.gfx.Animation;

public interface ClientInterface
{
    public boolean useLocalServerList();
    public void imageLoaded(int id);
    public void buttonPressed(int button);
    public void requestFocus(Animation focusable);
    public void forwardFocusTo(Animation focusable);
    public boolean isOffline();
}
