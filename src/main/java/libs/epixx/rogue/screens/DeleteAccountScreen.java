/*
 * Builds an account-deletion screen as one root layer holding a help text, a prompt label, a
 * confirmation field, delete and return buttons, a footer title and a logo, and acts as the
 * listener for the field and both buttons. The delete button starts disabled each time the screen
 * is shown, and textValueChanged enables it only while the field holds exactly "DELETE".
 * actionPerformed handles events that carry a command as focus moves between the field and the two
 * buttons, and handles events without a command as presses. Presses are passed to the shared
 * client as numeric button codes.
 */
package libs.epixx.rogue.screens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.rogue.animations.LogoAnimation;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;

public class DeleteAccountScreen implements ActionListener, TextListener, ScreenInterface {

  /**
   * Root layer sized to the whole frame; every widget is added as its child, so visibility,
   * enabling and opacity set here apply to the whole screen.
   */
  private LayerAnimation screenRoot;

  private TextFieldAnimation confirmField;  ///< The text field requiring the user to enter "DELETE".
  private ButtonAnimation deleteAccountButton;  ///< The button to delete their account.
  private ButtonAnimation returnButton;  ///< The button to return.

  private LogoAnimation logoAnimation;  ///< The logo.

  public DeleteAccountScreen(int frameWidth, int frameHeight) throws Exception {
    screenRoot = new LayerAnimation(0, 0, frameWidth, frameHeight);

    TextAreaAnimation helpText;
    // Every widget has two layouts, and the high-resolution numbers are roughly 1.5 times the
    // normal ones (help text x offset 450 vs 300, y offset 675 vs 450, width 900 vs 600). Widgets
    // are centred by subtracting half their width from frameWidth / 2, and placed by an offset
    // from the bottom of the frame.
    if (ImageDefines.isHighResolution()) {
      helpText = new TextAreaAnimation(null, frameWidth / 2 - 450, frameHeight - 675, 900, 110, this);
    }
    else {
      helpText = new TextAreaAnimation(null, frameWidth / 2 - 300, frameHeight - 450, 600, 70, this);
    }
    helpText.setFont(FontDefines.getDefaultLabelFont());
    helpText.setAlign(2);
    helpText.setVisible(true);
    screenRoot.addChild(helpText);

    helpText.setText("You can delete your account by typing \"DELETE\" in the text field and pressing the \"Delete account\" button. Note, however, that doing so will delete all data and it can only be recovered by the admin while the logs exist.");

    LabelAnimation label;
    if (ImageDefines.isHighResolution()) {
      label = ButtonDefines.createDefaultLabel("Enter \"DELETE\"", frameWidth / 2 - 150, frameHeight - 518, 300);
    }
    else {
      label = ButtonDefines.createDefaultLabel("Enter \"DELETE\"", frameWidth / 2 - 100, frameHeight - 345, 200);
    }
    screenRoot.addChild(label);

    if (ImageDefines.isHighResolution()) {
      confirmField = ButtonDefines.createDefaultTextField(null, frameWidth / 2 - 160, frameHeight - 495, 320, this);
    }
    else {
      confirmField = ButtonDefines.createDefaultTextField(null, frameWidth / 2 - 105, frameHeight - 330, 210, this);
    }
    confirmField.setAlign(2);
    // The field reports edits to textValueChanged and commandless events to actionPerformed, which
    // is how typing gates the delete button and how submitting from the field can trigger
    // deletion.
    confirmField.setTextListener(this);
    screenRoot.addChild(confirmField);

    if (ImageDefines.isHighResolution()) {
      deleteAccountButton = ButtonDefines.createDefaultButton("Delete account", frameWidth / 2 - 150, frameHeight - 398, 300, this);
    }
    else {
      deleteAccountButton = ButtonDefines.createDefaultButton("Delete account", frameWidth / 2 - 100, frameHeight - 265, 200, this);
    }
    screenRoot.addChild(deleteAccountButton);

    if (ImageDefines.isHighResolution()) {
      returnButton = ButtonDefines.createDefaultButton("Return", frameWidth / 2 - 150, frameHeight - 293, 300, this);
    }
    else {
      returnButton = ButtonDefines.createDefaultButton("Return", frameWidth / 2 - 100, frameHeight - 195, 200, this);
    }
    screenRoot.addChild(returnButton);

    LabelAnimation title;
    if (ImageDefines.isHighResolution()) {
      title = ButtonDefines.createDefaultTitle("Copyright \u00A9" + " 2013, 2014" + " samplestudio.example. All rights reserved.", frameWidth / 2 - 300, frameHeight - 38, 600);
    }
    else {
      title = ButtonDefines.createDefaultTitle("Copyright \u00A9" + " 2013, 2014" + " samplestudio.example. All rights reserved.", frameWidth / 2 - 200, frameHeight - 25, 400);
    }
    screenRoot.addChild(title);

    if (ImageDefines.isHighResolution()) {
      logoAnimation = new LogoAnimation(frameWidth / 2 - 285, frameHeight - 202);
    }
    else {
      logoAnimation = new LogoAnimation(frameWidth / 2 - 189, frameHeight - 140);
    }
    logoAnimation.setVisible(true);
    screenRoot.addChild(logoAnimation);
  }

  public Animation getScreenRoot() {
    return (screenRoot);
  }

  public boolean isVisible() {
    return (screenRoot.isVisible());
  }

  public boolean isEnabled() {
    return (screenRoot.isEnabled());
  }

  /**
   * Enabling is set before visibility. Showing restores full opacity, because setEnabled(false)
   * may have left the layer at 0.5. It also clears the field and moves focus to it, so "DELETE"
   * must be retyped on every showing. The button is disabled after clearing, so it stays off
   * whether or not clearing fires textValueChanged. Hiding leaves the field text and opacity as
   * they were.
   */
  public void setVisible(boolean visible) {
    screenRoot.setEnabled(visible, true);
    screenRoot.setVisible(visible);
    if (visible) {
      screenRoot.setOpacity(1.0);
      // Clear the text field.
      confirmField.setText(null);
      // Reset the focus.
      Singletons.client.requestFocus(confirmField);
      // No longer enabled.
      deleteAccountButton.setEnabled(false);
    }
  }

  /**
   * A disabled screen stays visible but is drawn at half opacity; enabling restores 1.0.
   */
  public void setEnabled(boolean enabled) {
    // Set the enabled flag.
    screenRoot.setEnabled(enabled, true);
    // Give the transparency affect.
    if (enabled) {
      screenRoot.setOpacity(1.0);
    }
    else {
      screenRoot.setOpacity(0.50);
    }
  }

  /**
   * Forward traversal cycles field, delete button, return button, then back to the field. Backward
   * traversal runs in reverse. Both skip the delete button while it is disabled, and events from
   * other sources are ignored.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    String command = actionEvent.getActionCommand();
    if (command != null) {
      if (command.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {
        if (actionEvent.getSource() == confirmField) {
          if (deleteAccountButton.isEnabled()) {
            Singletons.client.requestFocus(deleteAccountButton);
          }
          else {
            Singletons.client.requestFocus(returnButton);
          }
        }
        else if (actionEvent.getSource() == deleteAccountButton) {
          Singletons.client.requestFocus(returnButton);
        }
        else if (actionEvent.getSource() == returnButton) {
          Singletons.client.requestFocus(confirmField);
        }
      }
      // Change the focus of the edit line.
      else if (command.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {
        if (actionEvent.getSource() == confirmField) {
          Singletons.client.requestFocus(returnButton);
        }
        else if (actionEvent.getSource() == deleteAccountButton) {
          Singletons.client.requestFocus(confirmField);
        }
        else if (actionEvent.getSource() == returnButton) {
          if (deleteAccountButton.isEnabled()) {
            Singletons.client.requestFocus(deleteAccountButton);
          }
          else {
            Singletons.client.requestFocus(confirmField);
          }
        }
      }
      // Escape key pressed.
      else if (command.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0) {
        // Escape sends the same code 100 as the return button, so the client handles both the same
        // way.
        Singletons.client.buttonPressed(100);
      }
    }
    else {
      // Submitting from the text field only deletes once "DELETE" has been entered.
      if (((actionEvent.getSource() == confirmField) && deleteAccountButton.isEnabled()) || (actionEvent.getSource() == deleteAccountButton)) {
        // Disabling before sending code 122 means a further submit from the field is ignored until
        // the text changes to "DELETE" again.
        deleteAccountButton.setEnabled(false);
        Singletons.client.buttonPressed(122);
      }
      else if (actionEvent.getSource() == returnButton) {
        Singletons.client.buttonPressed(100);
      }
    }
  }

  /**
   * The match is exact and case-sensitive: "delete", "DELETE " or null text, as left after
   * clearing, all keep the button disabled.
   */
  public void textValueChanged(TextEvent textEvent) {
    String confirm = confirmField.getText();
    if ((confirm != null) && (confirm.compareTo("DELETE") == 0)) {
      deleteAccountButton.setEnabled(true);
    }
    else {
      deleteAccountButton.setEnabled(false);
    }
  }
}
