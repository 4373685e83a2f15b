/*
 * Shows a confirmation screen for retiring the current rogue. It has an explanatory text area, a
 * field where the exact word RETIRE must be typed, a retire button and a return button, all on one
 * LayerAnimation root. The screen listens to its own field and keeps the retire button enabled
 * only while the text equals "RETIRE", case-sensitive. actionPerformed moves focus among the three
 * controls and passes presses to Singletons.client. The retire path checks the text again itself,
 * so an action with no command coming from the field also retires.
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

public class RetireScreen implements ActionListener, TextListener, ScreenInterface {
	private LayerAnimation screenRoot;
	private TextFieldAnimation confirmField;
	private ButtonAnimation retireButton;
	private ButtonAnimation returnButton;
	private LogoAnimation logoAnimation;

	/**
	 * The layout uses the same scheme as RegisterAccountScreen: x is screenWidth/2 minus half the
	 * widget width, and y is screenHeight minus an offset. Each resolution has its own offsets, so
	 * both branches must change together.
	 */
	public RetireScreen(int screenWidth, int screenHeight) throws Exception {
		screenRoot = new LayerAnimation(0, 0, screenWidth, screenHeight);

		TextAreaAnimation text;

		if (ImageDefines.isHighResolution()) {
			text = new TextAreaAnimation(null, (screenWidth / 2) - 450, screenHeight - 675, 900, 110, this);
		}
		else {
			text = new TextAreaAnimation(null, (screenWidth / 2) - 300, screenHeight - 450, 600, 70, this);
		}

		text.setFont(FontDefines.getDefaultLabelFont());
		text.setAlign(2);
		text.setVisible(true);
		screenRoot.addChild(text);

		text.setText("You can retire your rogue by typing \"RETIRE\" in the text field and pressing the \"Retire rogue\" button. Note, however, that doing so will kill your current rogue and there is no undo button available.");

		LabelAnimation titleLabel;

		if (ImageDefines.isHighResolution()) {
			titleLabel = ButtonDefines.createDefaultLabel("Enter \"RETIRE\"", (screenWidth / 2) - 150, screenHeight - 518, 300);
		}
		else {
			titleLabel = ButtonDefines.createDefaultLabel("Enter \"RETIRE\"", (screenWidth / 2) - 100, screenHeight - 345, 200);
		}

		screenRoot.addChild(titleLabel);

		if (ImageDefines.isHighResolution()) {
			confirmField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 160, screenHeight - 495, 320, this);
		}
		else {
			confirmField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 105, screenHeight - 330, 210, this);
		}

		confirmField.setAlign(2);
		// With the text listener set, each edit calls textValueChanged, which switches the retire
		// button on or off.
		confirmField.setTextListener(this);

		screenRoot.addChild(confirmField);

		if (ImageDefines.isHighResolution()) {
			retireButton = ButtonDefines.createDefaultButton("Retire rogue", (screenWidth / 2) - 150, screenHeight - 398, 300, this);
		}
		else {
			retireButton = ButtonDefines.createDefaultButton("Retire rogue", (screenWidth / 2) - 100, screenHeight - 265, 200, this);
		}

		screenRoot.addChild(retireButton);

		if (ImageDefines.isHighResolution()) {
			returnButton = ButtonDefines.createDefaultButton("Return", (screenWidth / 2) - 150, screenHeight - 293, 300, this);
		}
		else {
			returnButton = ButtonDefines.createDefaultButton("Return", (screenWidth / 2) - 100, screenHeight - 195, 200, this);
		}

		screenRoot.addChild(returnButton);

		LabelAnimation copyrightLabel;

		if (ImageDefines.isHighResolution()) {
			copyrightLabel = ButtonDefines.createDefaultTitle("Copyright \u00a9 2013, 2014 sample-games.example. All rights reserved.", (screenWidth / 2) - 300, screenHeight - 41 + 3, 600);
		}
		else {
			copyrightLabel = ButtonDefines.createDefaultTitle("Copyright \u00a9 2013, 2014 sample-games.example. All rights reserved.", (screenWidth / 2) - 200, screenHeight - 41 + 16, 400);
		}

		screenRoot.addChild(copyrightLabel);

		if (ImageDefines.isHighResolution()) {
			logoAnimation = new LogoAnimation((screenWidth / 2) - 285, screenHeight - 357 + 155);
		}
		else {
			logoAnimation = new LogoAnimation((screenWidth / 2) - 189, screenHeight - 336 + 196);
		}

		logoAnimation.setVisible(true);
		screenRoot.addChild(logoAnimation);
	}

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
	 * On show, the confirmation field is cleared and focused, opacity returns to full, and the
	 * retire button is disabled. This way a "RETIRE" typed on an earlier visit never carries over.
	 */
	public void setVisible(boolean visible) {
		screenRoot.setEnabled(visible, true);
		screenRoot.setVisible(visible);

		if (visible) {
			screenRoot.setOpacity(1.0);

			confirmField.setText(null);

			Singletons.client.requestFocus(confirmField);

			retireButton.setEnabled(false);
		}
	}

	/**
	 * A disabled screen is drawn at half opacity, and enabling it again restores full opacity.
	 */
	public void setEnabled(boolean enabled) {
		screenRoot.setEnabled(enabled, true);

		if (enabled) {
			screenRoot.setOpacity(1.0);
		}
		else {
			screenRoot.setOpacity(0.5);
		}
	}

	/**
	 * Forward traversal cycles confirm field → retire → return → confirm field, skipping retire
	 * while it is disabled. Backward runs the cycle in reverse with the same skip. Escape sends
	 * the same code as the return button.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getActionCommand() != null) {
			String cmd = ev.getActionCommand();

			if (cmd.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {
				if (ev.getSource() == confirmField) {
					if (retireButton.isEnabled()) {
						Singletons.client.requestFocus(retireButton);
					}
					else {
						Singletons.client.requestFocus(returnButton);
					}
				}
				else if (ev.getSource() == retireButton) {
					Singletons.client.requestFocus(returnButton);
				}
				else if (ev.getSource() == returnButton) {
					Singletons.client.requestFocus(confirmField);
				}
			}
			else if (cmd.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {
				if (ev.getSource() == confirmField) {
					Singletons.client.requestFocus(returnButton);
				}
				else if (ev.getSource() == retireButton) {
					Singletons.client.requestFocus(confirmField);
				}
				else if (ev.getSource() == returnButton) {
					if (retireButton.isEnabled()) {
						Singletons.client.requestFocus(retireButton);
					}
					else {
						Singletons.client.requestFocus(confirmField);
					}
				}
			}
			else if (cmd.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0) {
				Singletons.client.buttonPressed('d');
			}
		}
		else {
			if (ev.getSource() == confirmField || ev.getSource() == retireButton) {
				// The text is checked here again instead of relying on the button state, because
				// events from confirmField reach this branch even while retireButton is disabled.
				String text = confirmField.getText();

				if (text != null && text.compareTo("RETIRE") == 0) {
					// NOTE: Disable the button immediately.
					retireButton.setEnabled(false);

					Singletons.client.buttonPressed(114);
				}
			}
			else if (ev.getSource() == returnButton) {
				Singletons.client.buttonPressed('d');
			}
		}
	}

	/**
	 * Only an exact, case-sensitive match enables the button; "retire", "RETIRE " or an empty or
	 * null field leave it disabled.
	 */
	public void textValueChanged(TextEvent te) {
		String text = confirmField.getText();

		if (text != null && text.compareTo("RETIRE") == 0) {
			retireButton.setEnabled(true);
		}
		else {
			retireButton.setEnabled(false);
		}
	}
}
