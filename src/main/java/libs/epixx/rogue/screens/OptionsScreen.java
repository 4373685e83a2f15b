/*
 * Builds and drives an options screen where each of 33 game actions shows its default and optional
 * key, and a sliding panel holds the sound and music volume settings. The constructor lays every
 * widget out once under one root layer, choosing one of two coordinate sets by
 * ImageDefines.isHighResolution(). Clicks, key presses, hover and focus changes all come back to
 * this object, which writes new bindings and volumes into Singletons.keyConfig and then redraws
 * the key labels from that store. optionsChanged records whether anything was written since the
 * screen was last shown or hidden.
 */
package libs.epixx.rogue.screens;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.InputListener;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.SelectionFieldAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.rogue.animations.LogoAnimation;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.KeyDefines;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.Debugger;

public class OptionsScreen implements ActionListener, InputListener, MutatorListener, ScreenInterface {

  /**
   * Maps a row position on screen to the action index used by KeyDefines.NAMES and
   * Singletons.keyConfig; it holds each index from 0 to 32 exactly once, so its length fixes the
   * number of rows and of button and label slots.
   */
  private static final int[] KEY_LAYOUT = {0, 1, 2, 3, 13, 14, 15, 16, 17, 18, 32, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 4, 5, 6, 7, 8, 9, 10, 11, 12};

  private static final String HOTKEY_DESC =
      "Hotkeys can be used to quickly cast spells and use talents.\n"+
          "\n"+
          "You can bind a hotkey by pressing it while hovering the mouse cursor over the desired spell or talent in their respective windows.";

  /**
   * Indexed by on-screen row position rather than by action index, so it must stay in the same
   * order as KEY_LAYOUT and keep its length; rows 4 to 9 share the hotkey text.
   */
  private static final String[] KEY_DESCS = {
      "This key shows the items on the ground while it is pressed.",
      "This key is used with the movement keys to carry out map actions such as pick lock, disarm trap and open door.",
      "This key is used with the enter key to self cast spells, equip weapons in the offhand and to equip a ring on the offhand finger.",
      "This key is used to accept interface choices and to climb stairs up and down.",
      HOTKEY_DESC,
      HOTKEY_DESC,
      HOTKEY_DESC,
      HOTKEY_DESC,
      HOTKEY_DESC,
      HOTKEY_DESC,
      "This key shows the text field that can be used to send instant messages to other players.",
      "This key can be used to jump in one of the four main directions (north, south, east, west).",
      "This key quickly swaps between the primary weapon set and the secondary weapon set.",
      "This key brings up the inventory window with an option to equip and unequip items.",
      "This key sorts the inventory.",
      "This key is used to quickly travel back to town after the current level has been cleared.",
      "This key brings up the attack cursor that is used to attack enemies with ranged weapons.",
      "This key is used to search the surroundings for traps and hidden features.",
      "This key shows the inventory window with an option to drop items.",
      "This key shows the inventory window with an option to throw items.",
      "This key brings up the focus cursor that can be used to order allies to focus on the chosen target.",
      "This key shows the talent window that is used to exert known talents.",
      "This key shows the cast window that is used to cast known spells.",
      "This key brings up the look cursor that can be used to take a closer look at a target within range.",
      "This key moves the rogue, or cursor, up.",
      "This key moves the rogue, or cursor, down.",
      "This key moves the rogue, or cursor, right.",
      "This key moves the rogue, or cursor, left.",
      "This key moves the rogue, or cursor, up and right.",
      "This key moves the rogue, or cursor, down and right.",
      "This key moves the rogue, or cursor, up and left.",
      "This key moves the rogue, or cursor, down and left.",
      "This key is used to rest for one turn."
  };

  private LayerAnimation screenRoot;
  /**
   * keyButtons, primaryKeys and secondaryKeys are parallel arrays indexed by the same row position
   * as KEY_LAYOUT.
   */
  private ButtonAnimation[] keyButtons;
  private LabelAnimation[] primaryKeys;
  private LabelAnimation[] secondaryKeys;
  private ButtonAnimation returnButton;
  private TextAreaAnimation descTextArea;
  private TextAreaAnimation infoTextArea;
  private LogoAnimation logoAnimation;

  private LayerAnimation volumeLayer;
  private LocationMutator volumeMover;
  /**
   * Holds the state the volume layer is moving towards, not whether it is drawn; the layer stays
   * drawn during a slide down until the mutator event hides it.
   */
  private boolean volumeLayerVisible;

  private SelectionFieldAnimation soundVolumeField;
  private SelectionFieldAnimation musicVolumeField;
  /**
   * Set by every binding or volume write and cleared by each setVisible call.
   */
  private boolean optionsChanged;

  /**
   * Constructs a new OptionsScreen.
   * 
   *@param width the width of the screen.
   *@param height the height of the screen.
   */
  public OptionsScreen(int width, int height) throws Exception {

    screenRoot = new LayerAnimation(0, 0, width, height);

    LabelAnimation label = null;

    // The "Default" header sits over the secondaryKeys column and the "Optional" header over the
    // primaryKeys column, which is offset to the right by 102 (153 in high resolution).
    if (ImageDefines.isHighResolution())
      label = ButtonDefines.createDefaultLabel("Default", width / 2 - 543, height - 943, 150);
    else
      label = ButtonDefines.createDefaultLabel("Default", width / 2 - 360, height - 628, 98);

    screenRoot.addChild(label);

    label = null;

    if (ImageDefines.isHighResolution())
      label = ButtonDefines.createDefaultLabel("Optional", width / 2 - 543 + 153, height - 943, 147);
    else
      label = ButtonDefines.createDefaultLabel("Optional", width / 2 - 360 + 102, height - 628, 98);

    screenRoot.addChild(label);

    keyButtons = new ButtonAnimation[KEY_LAYOUT.length];
    primaryKeys = new LabelAnimation[KEY_LAYOUT.length];
    secondaryKeys = new LabelAnimation[KEY_LAYOUT.length];

    // Rows fill three columns of 11 top to bottom: for i = 13, x = 1 and y = 2, so at low
    // resolution the button sits at width / 2 - 480 + 320 and height - 600 + 70.
    for (int i = 0; i < KEY_LAYOUT.length; i++) {

      int x = i / 11;
      int y = i % 11;

      if (ImageDefines.isHighResolution())
        keyButtons[i] = ButtonDefines.createDefaultButton(KeyDefines.NAMES[KEY_LAYOUT[i]], width / 2 - 723 + x * 480, height - 900 + y * 53, 180, this);
      else
        keyButtons[i] = ButtonDefines.createDefaultButton(KeyDefines.NAMES[KEY_LAYOUT[i]], width / 2 - 480 + x * 320, height - 600 + y * 35, 120, this);

      // Each key button reports clicks through actionPerformed and keys, hover and focus through
      // the InputListener methods.
      keyButtons[i].addInputListener(this);
      screenRoot.addChild(keyButtons[i]);

      if (ImageDefines.isHighResolution())
        primaryKeys[i] = new LabelAnimation(ImageDefines.getImagePath("interface/keyConfig.png"), width / 2 - 543 + x * 480 + 153, height - 892 + y * 53);
      else
        primaryKeys[i] = new LabelAnimation(ImageDefines.getImagePath("interface/keyConfig.png"), width / 2 - 360 + x * 320 + 102, height - 593 + y * 35);

      primaryKeys[i].setFont(FontDefines.getDefaultLabelFont());
      primaryKeys[i].setAlign(2);
      primaryKeys[i].setVisible(true);
      screenRoot.addChild(primaryKeys[i]);

      if (ImageDefines.isHighResolution())
        secondaryKeys[i] = new LabelAnimation(ImageDefines.getImagePath("interface/keyConfig.png"), width / 2 - 543 + x * 480, height - 892 + y * 53);
      else
        secondaryKeys[i] = new LabelAnimation(ImageDefines.getImagePath("interface/keyConfig.png"), width / 2 - 360 + x * 320, height - 593 + y * 35);

      secondaryKeys[i].setFont(FontDefines.getDefaultLabelFont());
      secondaryKeys[i].setAlign(2);
      secondaryKeys[i].setVisible(true);
      screenRoot.addChild(secondaryKeys[i]);
    }

    if (ImageDefines.isHighResolution())
      returnButton = ButtonDefines.createDefaultButton("Return", width / 2 - 150, height - 293, 300, this);
    else
      returnButton = ButtonDefines.createDefaultButton("Return", width / 2 - 100, height - 195, 200, this);

    returnButton.addInputListener(this);

    screenRoot.addChild(returnButton);

    if (ImageDefines.isHighResolution())
      descTextArea = new TextAreaAnimation(null, width / 2 - 690, height - 285, 450, 270, this);
    else
      descTextArea = new TextAreaAnimation(null, width / 2 - 460, height - 190, 300, 180, this);

    descTextArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
    descTextArea.setFont(FontDefines.getDefaultLabelFont());
    descTextArea.setVisible(true);

    screenRoot.addChild(descTextArea);

    if (ImageDefines.isHighResolution())
      infoTextArea = new TextAreaAnimation(null, width / 2 + 270, height - 285, 450, 270, this);
    else
      infoTextArea = new TextAreaAnimation(null, width / 2 + 180, height - 190, 300, 180, this);

    infoTextArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
    infoTextArea.setFont(FontDefines.getDefaultLabelFont());
    infoTextArea.setVisible(true);

    infoTextArea.setText(
        "You can add an optional key bind on each action by focusing one of the buttons and pressing any other key except [Escape], [Tab], [Enter] or [F1-F4].\n"+
            "\n"+
            "You can unbind an optional key bind by clicking the relevant button.");

    screenRoot.addChild(infoTextArea);

    label = null;

    if (ImageDefines.isHighResolution())
      label = ButtonDefines.createDefaultTitle("Copyright \u00A9 2013, 2014 Lantern Works. All rights reserved.", width / 2 - 300, height - 38, 600);
    else
      label = ButtonDefines.createDefaultTitle("Copyright \u00A9 2013, 2014 Lantern Works. All rights reserved.", width / 2 - 200, height - 25, 400);

    screenRoot.addChild(label);

    if (ImageDefines.isHighResolution())
      logoAnimation = new LogoAnimation(width / 2 - 285, height - 202);
    else
      logoAnimation = new LogoAnimation(width / 2 - 189, height - 140);

    logoAnimation.setVisible(true);

    screenRoot.addChild(logoAnimation);

    // The volume layer starts just below the bottom edge and slides up when shown.
    if (ImageDefines.isHighResolution())
      volumeLayer = new LayerAnimation(width / 2 - 675, height, 390, 128);
    else
      volumeLayer = new LayerAnimation(width / 2 - 450, height, 260, 85);

    volumeLayer.setVisible(false);

    screenRoot.addChild(volumeLayer);

    // The mutator moves volumeLayer and reports to handleMutatorEvent.
    volumeMover = new LocationMutator(volumeLayer, this);

    if (ImageDefines.isHighResolution())
      soundVolumeField = ButtonDefines.createDefaultSelectionField("", 0, 0, 390, this);
    else
      soundVolumeField = ButtonDefines.createDefaultSelectionField("", 0, 0, 260, this);

    // Eleven selections give indices 0 to 10, which updateVolumeFields shows in steps of ten
    // percent.
    soundVolumeField.setSelections(11);

    volumeLayer.addChild(soundVolumeField);

    if (ImageDefines.isHighResolution())
      musicVolumeField = ButtonDefines.createDefaultSelectionField("", 0, 60, 390, this);
    else
      musicVolumeField = ButtonDefines.createDefaultSelectionField("", 0, 40, 260, this);

    musicVolumeField.setSelections(11);

    volumeLayer.addChild(musicVolumeField);
  }

  /**
   * The overridden methods from the ScreenInterface interface.
   */

  public Animation getScreenRoot() {

    return screenRoot;
  }

  public boolean isVisible() {

    return screenRoot.isVisible();
  }

  public boolean isEnabled() {

    return screenRoot.isEnabled();
  }

  /**
   * Returns true if the options were changed on this screen.
   */
  public boolean optionsChanged() {

    return optionsChanged;
  }

  /**
   * Clears optionsChanged whether showing or hiding, so a caller must read optionsChanged() before
   * hiding the screen. Showing the screen also focuses the return button, empties the description,
   * reloads all key labels and volume fields, and raises the volume layer.
   */
  public void setVisible(boolean visible) {

    screenRoot.setEnabled(visible, true);
    screenRoot.setVisible(visible);
    optionsChanged = false;

    if (visible == true) {

      screenRoot.setOpacity(1.0);
      Singletons.client.requestFocus(returnButton);
      descTextArea.setText(null);
      updateAndShowKeyStrokes();
      toggleVolumeLayer(true);
      updateVolumeFields();
    }
  }

  /**
   * Disabling leaves the screen drawn but at half opacity.
   */
  public void setEnabled(boolean enable) {

    screenRoot.setEnabled(enable, true);

    if (enable == true)
      screenRoot.setOpacity(1.0);
    else
      screenRoot.setOpacity(0.5);
  }

  /**
   * Does nothing when the requested state equals volumeLayerVisible. Otherwise it stops any slide
   * in progress and starts a 150 ms move from the current position, so a reversed toggle continues
   * smoothly from wherever the layer is. The layer is made drawn first so that a slide down is
   * visible; the target y is the screen height when hiding, or the screen height minus the layer
   * height when showing.
   */
  private void toggleVolumeLayer(boolean visible) {

    if (visible != volumeLayerVisible) {

      volumeLayerVisible = visible;
      volumeMover.stop();
      volumeMover.clearKeyFrames();
      volumeLayer.setVisible(true);

      int y = screenRoot.getHeight();

      if (visible == true)
        y -= volumeLayer.getHeight();

      volumeMover.addKeyFrame(new LocationKeyFrame(150L, volumeLayer.getX(), volumeLayer.getY(), volumeLayer.getX(), y));
      volumeMover.start();
    }
  }

  /**
   * Reads both volumes from keyConfig and uses each as the field index and, times ten, as the
   * title: a stored 7 shows "Sound volume: 70%" with index 7.
   */
  private void updateVolumeFields() {

    int volume = Singletons.keyConfig.getSoundVolume();

    soundVolumeField.setTitle("Sound volume: " + (volume * 10) + "%");
    soundVolumeField.setIndex(volume);

    volume = Singletons.keyConfig.getMusicVolume();

    musicVolumeField.setTitle("Music volume: " + (volume * 10) + "%");
    musicVolumeField.setIndex(volume);
  }

  /**
   * The overridden methods from the ActionListener interface.
   */

  public void actionPerformed(ActionEvent event) {

    if (event.getActionCommand() != null) {

      String command = event.getActionCommand();

      // Forward traversal runs in a ring: return button, sound field, music field, key buttons 0
      // to 32, then back to the return button. Any source that is not one of these also jumps to
      // the return button.
      if (command.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {

        if (event.getSource() == returnButton)
          Singletons.client.requestFocus(soundVolumeField);
        else if (event.getSource() == soundVolumeField)
          Singletons.client.requestFocus(musicVolumeField);
        else if (event.getSource() == musicVolumeField)
          Singletons.client.requestFocus(keyButtons[0]);
        else {

          int i = getKeyButton((Animation) event.getSource());

          if (i < 0 || i >= (keyButtons.length - 1))
            Singletons.client.requestFocus(returnButton);
          else
            Singletons.client.requestFocus(keyButtons[i + 1]);
        }
      }
      else if (command.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {

        if (event.getSource() == returnButton)
          Singletons.client.requestFocus(keyButtons[keyButtons.length - 1]);
        else if (event.getSource() == soundVolumeField)
          Singletons.client.requestFocus(returnButton);
        else if (event.getSource() == musicVolumeField)
          Singletons.client.requestFocus(soundVolumeField);
        else {

          int i = getKeyButton((Animation) event.getSource());

          if (i <= 0 || i >= keyButtons.length)
            Singletons.client.requestFocus(musicVolumeField);
          else
            Singletons.client.requestFocus(keyButtons[i - 1]);
        }
      }
      else if (command.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0)
        Singletons.client.buttonPressed(100);
    }
    else {

      if (event.getSource() == returnButton)
        Singletons.client.buttonPressed(100);
      else if (event.getSource() == soundVolumeField) {

        Singletons.keyConfig.setSoundVolume(soundVolumeField.getIndex());
        optionsChanged = true;

        updateVolumeFields();
      }
      else if (event.getSource() == musicVolumeField) {

        Singletons.keyConfig.setMusicVolume(musicVolumeField.getIndex());
        optionsChanged = true;

        updateVolumeFields();
      }
      else {

        // Clicking a key button clears that action's primary key, shown in the "Optional" column,
        // and redraws all rows.
        int i = getKeyButton((Animation) event.getSource());

        if (i >= 0 && i < keyButtons.length) {

          Singletons.keyConfig.setKey(KEY_LAYOUT[i], -1);
          updateAndShowKeyStrokes();

          optionsChanged = true;
        }
      }
    }
  }

  /**
   * The overridden methods from the InputListener interface.
   */

  public void handleKeyEvent(KeyEvent event, Animation source) {

    if (event.getID() == KeyEvent.KEY_PRESSED) {

      int keyCode = event.getKeyCode();

      if (keyCode == KeyEvent.VK_F1)
        Singletons.client.buttonPressed(100);
      else if ((keyCode != KeyEvent.VK_F2) && (keyCode != KeyEvent.VK_F3) && (keyCode != KeyEvent.VK_F4) && (source != returnButton)) {

        Debugger.println("Setting key " + event, 2);

        // Escape, Enter and Tab are never stored as bindings, and a key code of zero or less is
        // rejected.
        if (keyCode > 0 && keyCode != KeyEvent.VK_ESCAPE && keyCode != KeyEvent.VK_ENTER && keyCode != KeyEvent.VK_TAB) {

          // Volume fields and other non-key sources yield -1 here, so key presses on them bind
          // nothing.
          int i = getKeyButton(source);

          if (i >= 0 && i < keyButtons.length) {

            // A key code may be the primary key of only one action: if Q is already primary on row
            // 3 and is pressed on row 12, row 3 is cleared before row 12 takes Q. Pressing a row's
            // own key clears it and then sets it again.
            int j = getBoundPrimaryButton(keyCode);

            if (j >= 0)
              Singletons.keyConfig.setKey(KEY_LAYOUT[j], -1);

            Singletons.keyConfig.setKey(KEY_LAYOUT[i], keyCode);
            // Every row is redrawn, because one press may change two rows and the red conflict
            // marks on the default-key labels.
            updateAndShowKeyStrokes();

            optionsChanged = true;
          }
        }
      }
    }
  }

  /**
   * Hovering moves keyboard focus to the widget, which in turn updates the description through
   * handleFocusEvent.
   */
  public void handleMouseEvent(MouseEvent event, Animation source) {

    if (event.getID() == MouseEvent.MOUSE_ENTERED)
      Singletons.client.requestFocus(source);
  }

  /**
   * A key button gaining focus shows its row's text; any other widget gaining focus clears the
   * text and leaves the volume layer where it is.
   */
  public void handleFocusEvent(FocusEvent event, Animation source) {

    if (event.getID() == FocusEvent.FOCUS_GAINED) {

      int i = getKeyButton(source);

      if (i >= 0 && i < KEY_DESCS.length) {

        descTextArea.setText(KEY_DESCS[i]);

        // The raised volume layer overlaps the lower part of descTextArea (at low resolution the
        // layer starts at height - 85 and the area spans height - 190 to height - 10), so it is
        // lowered while one of the six hotkey rows, whose text is the longest, has focus.
        if (i >= 4 && i < 10)
          toggleVolumeLayer(false);
        else
          toggleVolumeLayer(true);
      }
      else
        descTextArea.setText(null);
    }
  }

  /**
   * The overridden methods from the MutatorListener interface.
   */

  public void handleMutatorEvent(MutatorEvent event) {

    if (event.getID() == 4 && (volumeLayerVisible == false))
      volumeLayer.setVisible(false);
  }


  /**
   * Finds a source by identity among the key buttons and returns its row position, or -1 when it
   * is not a key button.
   */
  private int getKeyButton(Animation source) {

    for (int i = 0; i < keyButtons.length; i++) {

      if (keyButtons[i] == source)
        return i;
    }

    return -1;
  }

  /**
   * Returns the first row whose primary key equals keyCode, or -1; codes of zero or less never
   * match, so cleared rows holding -1 are never reported.
   */
  private int getBoundPrimaryButton(int keyCode) {

    if (keyCode > 0) {

      for (int i = 0; i < keyButtons.length; i++) {

        if (Singletons.keyConfig.getPrimaryKeyCode(KEY_LAYOUT[i]) == keyCode)
          return i;
      }
    }

    return -1;
  }

  private int getBoundSecondaryButton(int keyCode) {

    if (keyCode > 0) {

      for (int i = 0; i < keyButtons.length; i++) {

        if (Singletons.keyConfig.getSecondaryKeyCode(KEY_LAYOUT[i]) == keyCode)
          return i;
      }
    }

    return -1;
  }

  /**
   * AWTKeyStroke.toString gives text such as "pressed A" for a code with no modifiers, and
   * substring(8) removes the "pressed " prefix to leave "A". Any other form falls back to the
   * numeric code, and a code of zero or less clears the label.
   */
  private void showPrimaryKeyStroke(int i, int code) {

    if (code > 0) {

      AWTKeyStroke keyStroke = AWTKeyStroke.getAWTKeyStroke(code, 0);

      if (keyStroke != null) {

        String s = keyStroke.toString();

        if (s != null && s.startsWith("pressed"))
          primaryKeys[i].setText(s.substring(8));
        else
          primaryKeys[i].setText(code + "");
      }
      else
        primaryKeys[i].setText(code + "");
    }
    else
      primaryKeys[i].setText(null);
  }

  private void showSecondaryKeyStroke(int i, int code) {

    if (code > 0) {

      AWTKeyStroke keyStroke = AWTKeyStroke.getAWTKeyStroke(code, 0);

      if (keyStroke != null) {

        // A default key that is also some action's primary key is drawn in red to mark the clash;
        // otherwise the color is reset with null.
        if (getBoundPrimaryButton(code) != -1)
          secondaryKeys[i].setColor(Color.red);
        else
          secondaryKeys[i].setColor(null);

        String s = keyStroke.toString();

        if (s != null && s.startsWith("pressed"))
          secondaryKeys[i].setText(s.substring(8));
        else
          secondaryKeys[i].setText(code + "");
      }
      else
        secondaryKeys[i].setText(code + "");
    }
    else
      secondaryKeys[i].setText(null);
  }

  /**
   * Rebuilds all 33 rows from keyConfig rather than just the changed one, since a change on one
   * row can clear another row's key or alter a red mark.
   */
  private void updateAndShowKeyStrokes() {

    for (int i = 0; i < KEY_LAYOUT.length; i++) {

      showPrimaryKeyStroke(i, Singletons.keyConfig.getPrimaryKeyCode(KEY_LAYOUT[i]));
      showSecondaryKeyStroke(i, Singletons.keyConfig.getSecondaryKeyCode(KEY_LAYOUT[i]));
    }
  }
}
