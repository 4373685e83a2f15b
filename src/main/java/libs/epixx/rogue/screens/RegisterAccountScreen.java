/*
 * Builds and runs an account-registration form with two email fields, a serial-key field, a
 * register button and a return button, all on one LayerAnimation root whose positions depend on
 * ImageDefines.isHighResolution(). The screen is its own action and text listener. Every text edit
 * re-runs getEmail and getSerial, and the register button is enabled only when both return
 * non-null. actionPerformed moves focus through the controls in a fixed cycle and passes button
 * presses to Singletons.client. setVisible(true) clears every field and disables the register
 * button, so it can only be used after fresh valid input.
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
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.rogue.animations.LogoAnimation;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;

public class RegisterAccountScreen implements ActionListener, TextListener, ScreenInterface {
	/**
	 * getSerial rejects any key that is not exactly this many characters long.
	 */
	private static final int SERIAL_LENGTH = 8;

	private LayerAnimation screenRoot;
	private TextFieldAnimation enterEmailField;
	private TextFieldAnimation reEnterEmailField;
	private TextFieldAnimation serialKeyField;
	private ButtonAnimation registerAccountButton;
	private ButtonAnimation returnButton;
	private LogoAnimation logoAnimation;

	/**
	 * Each widget is centred horizontally: x is screenWidth/2 minus half its width, so a 640-wide
	 * field sits at -320 and a 420-wide one at -210. y is screenHeight minus a fixed offset. The
	 * high- and low-resolution branches use separate offset sets, so a layout change must be made
	 * in both.
	 */
	public RegisterAccountScreen(int screenWidth, int screenHeight) throws Exception {
		screenRoot = new LayerAnimation(0, 0, screenWidth, screenHeight);

		LabelAnimation enterEmailLabel;

		if (ImageDefines.isHighResolution()) {
			enterEmailLabel = ButtonDefines.createDefaultLabel("Enter Email Address", (screenWidth / 2) - 150, screenHeight - 728, 300);
		}
		else {
			enterEmailLabel = ButtonDefines.createDefaultLabel("Enter Email Address", (screenWidth / 2) - 100, screenHeight - 485, 200);
		}

		screenRoot.addChild(enterEmailLabel);

		if (ImageDefines.isHighResolution()) {
			enterEmailField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 320, screenHeight - 705, 640, this);
		}
		else {
			enterEmailField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 210, screenHeight - 470, 420, this);
		}

		screenRoot.addChild(enterEmailField);

		LabelAnimation reEnterEmailLabel;

		if (ImageDefines.isHighResolution()) {
			reEnterEmailLabel = ButtonDefines.createDefaultLabel("Re-enter Email Address", (screenWidth / 2) - 150, screenHeight - 623, 300);
		}
		else {
			reEnterEmailLabel = ButtonDefines.createDefaultLabel("Re-enter Email Address", (screenWidth / 2) - 100, screenHeight - 415, 200);
		}

		screenRoot.addChild(reEnterEmailLabel);

		if (ImageDefines.isHighResolution()) {
			reEnterEmailField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 320, screenHeight - 600, 640, this);
		}
		else {
			reEnterEmailField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 210, screenHeight - 400, 420, this);
		}

		screenRoot.addChild(reEnterEmailField);

		LabelAnimation enterSerialLabel;

		if (ImageDefines.isHighResolution()) {
			enterSerialLabel = ButtonDefines.createDefaultLabel("Enter Serial Key", (screenWidth / 2) - 150, screenHeight - 518, 300);
		}
		else {
			enterSerialLabel = ButtonDefines.createDefaultLabel("Enter Serial Key", (screenWidth / 2) - 100, screenHeight - 345, 200);
		}

		screenRoot.addChild(enterSerialLabel);

		if (ImageDefines.isHighResolution()) {
			serialKeyField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 160, screenHeight - 495, 320, this);
		}
		else {
			serialKeyField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 105, screenHeight - 330, 210, this);
		}

		screenRoot.addChild(serialKeyField);

		// All three text fields report edits to this screen, so any change calls textValueChanged,
		// which re-decides whether registration is allowed.
		serialKeyField.setTextListener(this);

		enterEmailField.setTextListener(this);
		reEnterEmailField.setTextListener(this);

		if (ImageDefines.isHighResolution()) {
			registerAccountButton = ButtonDefines.createDefaultButton("Register account", (screenWidth / 2) - 150, screenHeight - 398, 300, this);
		}
		else {
			registerAccountButton = ButtonDefines.createDefaultButton("Register account", (screenWidth / 2) - 100, screenHeight - 265, 200, this);
		}

		screenRoot.addChild(registerAccountButton);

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

	// REPLY: If serial is null no valid serial was specified.
	public String getSerial() {
		// The text is returned unchanged only when its length is SERIAL_LENGTH and every character
		// is an ASCII digit or letter of either case. For example, "AB12cd34" passes, while
		// "AB12-d34" or a 7-character key gives null.
		String serial = serialKeyField.getText();

		if (serial == null || serial.length() != SERIAL_LENGTH) {
			return null;
		}

		for (int i = 0; i < serial.length(); i++) {
			char ch = serial.charAt(i);

			if ((ch >= '0' && ch <= '9') == false && (ch >= 'A' && ch <= 'Z') == false && (ch >= 'a' && ch <= 'z') == false) {
				return null;
			}
		}

		return serial;
	}

	// REPLY: If email is null the email entered by the user is not valid.
	public String getEmail() {
		// Both fields must be non-empty and equal by compareTo, which is case-sensitive, so "A@b"
		// and "a@b" do not match. The shared value must also pass isAllowedEmail. The first
		// field's text is what gets returned.
		String email1 = enterEmailField.getText();
		String email2 = reEnterEmailField.getText();

		if (email1 != null && email1.length() > 0 && email2 != null && email2.length() > 0 && email1.compareTo(email2) == 0 && isAllowedEmail(email1)) {
			return email1;
		}
		else {
			return null;
		}
	}

	/**
	 * Visibility and the enabled state of the whole tree change together. On show, opacity goes
	 * back to full in case setEnabled(false) left it at 0.5. The fields are cleared and focus goes
	 * to the first email field. The register button is disabled directly rather than relying on a
	 * text event.
	 */
	public void setVisible(boolean visible) {
		screenRoot.setEnabled(visible, true);
		screenRoot.setVisible(visible);

		if (visible) {
			screenRoot.setOpacity(1.0);

			serialKeyField.setText(null);
			enterEmailField.setText(null);
			reEnterEmailField.setText(null);

			Singletons.client.requestFocus(enterEmailField);

			registerAccountButton.setEnabled(false);
		}
	}

	/**
	 * Half opacity marks the disabled screen, and full opacity is restored when it is enabled
	 * again; the second argument is passed as true in every call in this class.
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
	 * Both email fields get the same value, so the match check in getEmail is satisfied. A value
	 * that fails isAllowedEmail clears both fields instead.
	 */
	public void setEmail(String email) {
		if (isAllowedEmail(email)) {
			enterEmailField.setText(email);
			reEnterEmailField.setText(email);
		}
		else {
			enterEmailField.setText(null);
			reEnterEmailField.setText(null);
		}
	}

	/**
	 * Events that carry a command are keyboard navigation. Forward moves first email → re-enter →
	 * serial → register → return → first email, skipping the register button while it is disabled.
	 * Backward walks the same cycle in reverse. Escape sends the client the same code as the
	 * return button. Events without a command are button presses.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getActionCommand() != null) {
			String cmd = ev.getActionCommand();

			if (cmd.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {
				if (ev.getSource() == enterEmailField) {
					Singletons.client.requestFocus(reEnterEmailField);
				}
				else if (ev.getSource() == reEnterEmailField) {
					Singletons.client.requestFocus(serialKeyField);
				}
				else if (ev.getSource() == serialKeyField) {
					if (registerAccountButton.isEnabled()) {
						Singletons.client.requestFocus(registerAccountButton);
					}
					else {
						Singletons.client.requestFocus(returnButton);
					}
				}
				else if (ev.getSource() == registerAccountButton) {
					Singletons.client.requestFocus(returnButton);
				}
				else if (ev.getSource() == returnButton) {
					Singletons.client.requestFocus(enterEmailField);
				}
			}
			else if (cmd.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {
				if (ev.getSource() == enterEmailField) {
					Singletons.client.requestFocus(returnButton);
				}
				else if (ev.getSource() == reEnterEmailField) {
					Singletons.client.requestFocus(enterEmailField);
				}
				else if (ev.getSource() == serialKeyField) {
					Singletons.client.requestFocus(reEnterEmailField);
				}
				else if (ev.getSource() == registerAccountButton) {
					Singletons.client.requestFocus(serialKeyField);
				}
				else if (ev.getSource() == returnButton) {
					if (registerAccountButton.isEnabled()) {
						Singletons.client.requestFocus(registerAccountButton);
					}
					else {
						Singletons.client.requestFocus(serialKeyField);
					}
				}
			}
			else if (cmd.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0) {
				Singletons.client.buttonPressed('d');
			}
		}
		else {
			if (ev.getSource() == registerAccountButton) {
				// The button is disabled before the client is told, so a repeated click cannot
				// send the request twice. It stays disabled until textValueChanged enables it
				// again after an edit.
				registerAccountButton.setEnabled(false);
				Singletons.client.buttonPressed(121);
			}
			else if (ev.getSource() == returnButton) {
				returnButton.setEnabled(false);
				Singletons.client.buttonPressed('d');
			}
		}
	}

	/**
	 * This runs after an edit to any of the three fields. Partial, mismatched or malformed input
	 * leaves the register button disabled.
	 */
	public void textValueChanged(TextEvent te) {
		String email = getEmail();
		String serial = getSerial();

		if (email != null && serial != null) {
			registerAccountButton.setEnabled(true);
		}
		else {
			registerAccountButton.setEnabled(false);
		}
	}

	// Allowed Characters: abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"_-.@"
	private boolean isAllowedEmail(String email) {
		// Null, empty strings and strings with more than one '@' are rejected first, then each
		// character is checked against the allowed set. A string with no '@' still passes: "abc"
		// gives true, "a@b@c" fails at the second '@', and "a b@c" fails on the space.
		if (email != null) {
			int i;
			int len = email.length();

			if (len == 0) {
				return false; // REPLY: Minimum length is 1.
			}

			int pos = -1;

			for (i = 0; i < len; i++) {
				if (email.charAt(i) == '@') {
					// pos holds the index of the first '@', so finding another one while pos is no
					// longer -1 rejects the string.
					if (pos != -1) {
						return false; // REPLY: Only one @ is allowed.
					}

					pos = i;
				}
			}

			char ch;

			for (i = 0; i < len; i++) {
				ch = email.charAt(i);

				if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_' || ch == '-' || ch == '.' || ch == '@')) {
					return false;
				}
			}

			return true;
		}
		else {
			return false;
		}
	}
}
