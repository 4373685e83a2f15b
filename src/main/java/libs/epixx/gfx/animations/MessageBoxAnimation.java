/*
 * Builds a window holding a centered text area and an Okay button as children, and turns a press
 * of that button into one action event for an outside listener. show sets the text and the command
 * to report, then makes the box visible. When the button reports back to actionPerformed, the
 * listener gets an event whose source is this box and whose command is the stored one, after which
 * the stored command is cleared.
 */
package libs.epixx.gfx.animations;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import libs.epixx.gfx.Animation;

/**
*  This class is used to allow the user to display a window with a text
*  and an okay button as a response. Once the okay button fires, an event
*  will be delegated to a target. The target is simply some component
*  that implements the event listener interface. The event may contain a
*  specific action command.
*
*  @see libs.epixx.gfx.Animation
*  @see libs.epixx.gfx.animations.ButtonAnimation
*/

public class MessageBoxAnimation
extends WindowAnimation
implements ActionListener {

  public static final Font DEFAULT_FONT =
    new Font("SansSerif", Font.BOLD, 16);
  public static final Color DEFAULT_COLOR = new Color(223, 159,   0);
  
  /**
   * Command carried by the next event sent to actionListener; it is null after each forwarded
   * event until set again.
   */
  private String actionCommand;
  private ActionListener actionListener;

  private TextAreaAnimation textArea;
  private ButtonAnimation okayButton;

  public MessageBoxAnimation(
    String imageName, int x, int y, int width, int height,
    String text, int textX, int textY, int textWidth, int textHeight,
    String buttonImage, int buttonX, int buttonY, int buttonCount,
    ActionListener actionListener
  ) throws Exception {
    super(
      imageName, x, y, width, height, "MessageBoxAnimationAnimation"
    );
    this.actionListener = actionListener;

    this.textArea = new TextAreaAnimation(
      text, textX, textY, textWidth, textHeight, this
    );
    // 2 centers the text
    this.textArea.setAlign(2);
    this.textArea.setColor(MessageBoxAnimation.DEFAULT_COLOR);
    this.textArea.setFont(MessageBoxAnimation.DEFAULT_FONT);
    this.textArea.setVisible(true);
    this.textArea.setEnabled(true);
    this.addChild(this.textArea);

    // The button is handed this box so that its presses reach actionPerformed below.
    this.okayButton = new ButtonAnimation(
      buttonImage, buttonX, buttonY, buttonCount, this
    );
    this.okayButton.setText("Okay");
    this.okayButton.setVisible(true);
    this.okayButton.setEnabled(true);
    this.addChild(this.okayButton);
  }

  public String getText() {
    return(this.textArea.getText());
  }

  public Font getTextFont() {
    return(this.textArea.getFont());
  }

  public Font getButtonFont() {
    return(this.okayButton.getFont());
  }

  public String getActionCommand() {
    return(this.actionCommand);
  }

  public ActionListener getActionListener() {
    return(this.actionListener);
  }

  /**
   * Focus goes to the Okay button, not to the window itself.
   */
  public Animation getFocusTarget() {
    return(this.okayButton);
  }

  public void setText(String text) {
    this.textArea.setText(text);
  }

  public void setTextFont(Font font) {
    this.textArea.setFont(font);
  }

  public void setButtonFont(Font font) {
    this.okayButton.setFont(font);
  }

  public void setActionCommand(String actionCommand) {
    this.actionCommand = actionCommand;
  }

  public void setActionListener(ActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public void show(String text, String actionCommand) {
    this.setText(text);
    this.setActionCommand(actionCommand);
    this.setVisible(true);
  }

  /**
   * Only the button's click area is changed here, not the window's.
   */
  public void setClickBounds(int x, int y, int width, int height) {
    this.okayButton.setClickBounds(x, y, width, height);
  }

  public void setFocusBounds(int x, int y, int width, int height) {
    this.okayButton.setFocusBounds(x, y, width, height);
  }

  public void actionPerformed(ActionEvent event) {
    // Only an event from the Okay button with no command of its own is forwarded, and only when a
    // listener is set; anything else is dropped.
    if (
      event.getActionCommand() == null &&
      event.getSource() == this.okayButton &&
      this.actionListener != null
    ) {
      this.actionListener.actionPerformed(
        new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.actionCommand)
      );
      // Clearing the command means a second press without another show or setActionCommand sends a
      // null command.
      this.actionCommand = null;
    }
  }

  public void handleMouseEvent(MouseEvent event) {
  }
}
