package libs.epixx.gfx.animations;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;

/**
*  This class is used to group animations into layers. Sometimes it may
*  be required that many animation groups are used. This class makes it
*  possible to organize animations on different layers. Layer animations
*  draw nothing themselves and ignore key, mouse and focus events.
*
*  @see libs.epixx.gfx.Animation
*/

public class LayerAnimation extends Animation {

  public LayerAnimation(int x, int y, int width, int height)
  throws Exception {
    this(x, y, width, height, "LayerAnimation");
  }

  public LayerAnimation(
    int x, int y, int width, int height, String animationName
  ) throws Exception {
    super(animationName);
    this.setBounds(x, y, width, height);
  }

  public void update(Graphics g, ImageObserver observer) {
    ;
  }

  public void handleKeyEvent(KeyEvent event) {
  }

  public void handleMouseEvent(MouseEvent event) {
  }

  public void handleFocusEvent(FocusEvent event) {
  }
}
