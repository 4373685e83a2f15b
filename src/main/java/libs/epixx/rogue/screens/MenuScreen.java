package libs.epixx.rogue.screens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.rogue.animations.LogoAnimation;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.Debugger;

/**
 * Builds the main menu as a single layer of buttons. It routes keyboard focus traversal between
 * them and forwards each click to the client as a numeric code.
 */
public class MenuScreen implements ActionListener, ScreenInterface {
	private LayerAnimation screenRoot;
	private ButtonAnimation highscoreButton;
	private ButtonAnimation heritageButton;
	private ButtonAnimation challengeButton;
	private ButtonAnimation retireButton;
	private ButtonAnimation optionsButton;
	private ButtonAnimation accountButton;
	private ButtonAnimation logoutButton;
	private ButtonAnimation exitButton;
	private ButtonAnimation returnButton;
	private LogoAnimation logoAnimation;

	/**
	 * Create the main menu screen.
	 * 
	 * @param clientWidth the width of the active client area.
	 * @param clientHeight the height of the active client area.
	 */
	public MenuScreen(int clientWidth, int clientHeight) throws Exception {

		// Create the screen root.
		screenRoot = new LayerAnimation(0, 0, clientWidth, clientHeight);

		// Create a button for getting the highscores.
		if (ImageDefines.isHighResolution()) highscoreButton = ButtonDefines.createDefaultButton("Highscores", clientWidth / 2 - 150, clientHeight - 765, 300, this);
		else highscoreButton = ButtonDefines.createDefaultButton("Highscores", clientWidth / 2 - 100, clientHeight - 510, 200, this);
		// Buttons are centred as clientWidth / 2 - width / 2, so 800 wide at low resolution gives
		// x = 300. High-resolution offsets are 1.5 times the low-resolution ones, for example 510
		// becomes 765. Rows are 35 apart, or about 52 at high resolution, and return sits 70 below
		// exit.
		screenRoot.addChild(highscoreButton);

		// Create a button for the heritages.
		if (ImageDefines.isHighResolution()) heritageButton = ButtonDefines.createDefaultButton("Heritages", clientWidth / 2 - 150, clientHeight - 713, 300, this);
		else heritageButton = ButtonDefines.createDefaultButton("Heritages", clientWidth / 2 - 100, clientHeight - 475, 200, this);
		screenRoot.addChild(heritageButton);

		// Create a button for accepting challenges.
		if (ImageDefines.isHighResolution()) challengeButton = ButtonDefines.createDefaultButton("Challenges", clientWidth / 2 - 150, clientHeight - 660, 300, this);
		else challengeButton = ButtonDefines.createDefaultButton("Challenges", clientWidth / 2 - 100, clientHeight - 440, 200, this);
		screenRoot.addChild(challengeButton);

		// Create a button to retire your character.
		if (ImageDefines.isHighResolution()) retireButton = ButtonDefines.createDefaultButton("Retire", clientWidth / 2 - 150, clientHeight - 608, 300, this);
		else retireButton = ButtonDefines.createDefaultButton("Retire", clientWidth / 2 - 100, clientHeight - 405, 200, this);
		screenRoot.addChild(retireButton);

		// Create a button to adjust the game's options.
		if (ImageDefines.isHighResolution()) optionsButton = ButtonDefines.createDefaultButton("Options", clientWidth / 2 - 150, clientHeight - 555, 300, this);
		else optionsButton = ButtonDefines.createDefaultButton("Options", clientWidth / 2 - 100, clientHeight - 370, 200, this);
		screenRoot.addChild(optionsButton);

		// Create a button to display account information.
		if (ImageDefines.isHighResolution()) accountButton = ButtonDefines.createDefaultButton("Account", clientWidth / 2 - 150, clientHeight - 503, 300, this);
		else accountButton = ButtonDefines.createDefaultButton("Account", clientWidth / 2 - 100, clientHeight - 335, 200, this);
		screenRoot.addChild(accountButton);

		// Create a button to log out.
		if (ImageDefines.isHighResolution()) logoutButton = ButtonDefines.createDefaultButton("Logout", clientWidth / 2 - 150, clientHeight - 450, 300, this);
		else logoutButton = ButtonDefines.createDefaultButton("Logout", clientWidth / 2 - 100, clientHeight - 300, 200, this);
		screenRoot.addChild(logoutButton);

		// Create a button to exit the game.
		if (ImageDefines.isHighResolution()) exitButton = ButtonDefines.createDefaultButton("Exit game", clientWidth / 2 - 150, clientHeight - 398, 300, this);
		else exitButton = ButtonDefines.createDefaultButton("Exit game", clientWidth / 2 - 100, clientHeight - 265, 200, this);
		screenRoot.addChild(exitButton);

		// Create a button to return.
		if (ImageDefines.isHighResolution()) returnButton = ButtonDefines.createDefaultButton("Return", clientWidth / 2 - 150, clientHeight - 293, 300, this);
		else returnButton = ButtonDefines.createDefaultButton("Return", clientWidth / 2 - 100, clientHeight - 195, 200, this);
		screenRoot.addChild(returnButton);

		// Create the copyright label of the main menu screen.
		LabelAnimation menuTitle = null;
		// The label is centred the same way, 400 or 600 wide, 25 or 38 above the bottom edge.
		if (ImageDefines.isHighResolution()) menuTitle = ButtonDefines.createDefaultTitle("Copyright © 2013, 2014 studio.example. All rights reserved.", clientWidth / 2 - 300, clientHeight - 38, 600);
		else menuTitle = ButtonDefines.createDefaultTitle("Copyright © 2013, 2014 studio.example. All rights reserved.", clientWidth / 2 - 200, clientHeight - 25, 400);
		screenRoot.addChild(menuTitle);

		// Create an animation with the game's logo.
		if (ImageDefines.isHighResolution()) logoAnimation = new LogoAnimation(clientWidth / 2 - 285, clientHeight - 202);
		else logoAnimation = new LogoAnimation(clientWidth / 2 - 189, clientHeight - 140);
		logoAnimation.setVisible(true);
		screenRoot.addChild(logoAnimation);
	}

	/**
	 * Get the screen's root animation.
	 * 
	 * @return the root animation of the screen.
	 */
	@Override
	public Animation getScreenRoot() {

		// The same root instance is returned on every call.
		return this.screenRoot;
	}

	/**
	 * Test if the screen is visible.
	 * 
	 * @return true if the screen is visible or false otherwise.
	 */
	@Override
	public boolean isVisible() {

		return this.screenRoot.isVisible();
	}

	/**
	 * Test if the screen is enabled.
	 * 
	 * @return true if the screen is enabled or false otherwise.
	 */
	@Override
	public boolean isEnabled() {

		return this.screenRoot.isEnabled();
	}

	/**
	 * Set the visibility of the screen.
	 * 
	 * @param visibility the visibility of the screen.
	 */
	@Override
	public void setVisible(boolean visibility) {

		// Update our visibility and enability.
		screenRoot.setEnabled(visibility, true);
		screenRoot.setVisible(visibility);

		// Make sure the controls are not transparent and focus the first button.
		if (visibility == true) {
			// setEnabled(false) leaves the root at 0.5 opacity, so showing the screen restores it.
			screenRoot.setOpacity(1.0);
			// Focus goes back to the first button every time the screen is shown.
			Singletons.client.requestFocus(highscoreButton);
			// In packed builds retiring needs statistic 0 to be at least 100.
			if (Debugger.isPacked() && Singletons.player.getStatistic(0) < 100) retireButton.setEnabled(false);
			else retireButton.setEnabled(true);
		}
	}

	/**
	 * Set the enability of the screen.
	 * 
	 * @param enability the enability of the screen.
	 */
	@Override
	public void setEnabled(boolean enability) {

		// Update our enability and transparency.
		screenRoot.setEnabled(enability, true);
		// This runs after screenRoot.setEnabled, so the retire check below can override the
		// cascade that re-enabled every child. Disabled screens are dimmed to half opacity.
		if (enability == true) screenRoot.setOpacity(1.0);
		else screenRoot.setOpacity(0.5);
		// In packed builds retiring needs statistic 0 to be at least 100.
		if (enability == true && Debugger.isPacked() && Singletons.player.getStatistic(0) < 100) retireButton.setEnabled(false);
	}

	/**
	 * Process the various components receiving input.
	 * 
	 * @param actionEvent the action event being performed.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {

		// A non-null command marks a focus traversal event, while a click arrives with a null
		// command. Testing it first keeps traversal from being forwarded as a press. Unknown
		// commands fall through and are ignored.
		if (actionEvent.getActionCommand() != null) {

			// Get the action command and check the various actions.
			String actionCommand = actionEvent.getActionCommand();
			// compareTo returning 0 means an exact, case-sensitive match.
			if (actionCommand.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {

				// The retire check is a full inner if/else, so the following else attaches to the
				// outer chain. Without that inner else, the rest of the chain would bind to the
				// retire check. Forward traversal skips a disabled retire button and wraps from
				// return back to highscores.
				if (actionEvent.getSource() == highscoreButton) Singletons.client.requestFocus(heritageButton);
				else if (actionEvent.getSource() == heritageButton) Singletons.client.requestFocus(challengeButton);
				else if (actionEvent.getSource() == challengeButton) if (retireButton.isEnabled() == true) Singletons.client.requestFocus(retireButton);
				else Singletons.client.requestFocus(optionsButton);
				else if (actionEvent.getSource() == retireButton) Singletons.client.requestFocus(optionsButton);
				else if (actionEvent.getSource() == optionsButton) Singletons.client.requestFocus(accountButton);
				else if (actionEvent.getSource() == accountButton) Singletons.client.requestFocus(logoutButton);
				else if (actionEvent.getSource() == logoutButton) Singletons.client.requestFocus(exitButton);
				else if (actionEvent.getSource() == exitButton) Singletons.client.requestFocus(returnButton);
				else if (actionEvent.getSource() == returnButton) Singletons.client.requestFocus(highscoreButton);
			}
			else if (actionCommand.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {

				// Same dangling-else shape as the forward chain. Backward traversal skips a
				// disabled retire button, and highscores wraps to return.
				if (actionEvent.getSource() == highscoreButton) Singletons.client.requestFocus(returnButton);
				else if (actionEvent.getSource() == heritageButton) Singletons.client.requestFocus(highscoreButton);
				else if (actionEvent.getSource() == challengeButton) Singletons.client.requestFocus(heritageButton);
				else if (actionEvent.getSource() == retireButton) Singletons.client.requestFocus(challengeButton);
				else if (actionEvent.getSource() == optionsButton) if (retireButton.isEnabled() == true) Singletons.client.requestFocus(retireButton);
				else Singletons.client.requestFocus(challengeButton);
				else if (actionEvent.getSource() == accountButton) Singletons.client.requestFocus(optionsButton);
				else if (actionEvent.getSource() == logoutButton) Singletons.client.requestFocus(accountButton);
				else if (actionEvent.getSource() == exitButton) Singletons.client.requestFocus(logoutButton);
				else if (actionEvent.getSource() == returnButton) Singletons.client.requestFocus(exitButton);
			}
			else if (actionCommand.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0) {

				// Escape acts like the return button.
				Singletons.client.buttonPressed(100);
			}
		}
		// Forward the event code of the pressed button to the client.
		else if (actionEvent.getSource() == highscoreButton) {

			Singletons.client.buttonPressed(116);
		}
		else if (actionEvent.getSource() == heritageButton) {

			Singletons.client.buttonPressed(108);
		}
		else if (actionEvent.getSource() == challengeButton) {

			Singletons.client.buttonPressed(109);
		}
		else if (actionEvent.getSource() == retireButton) {

			Singletons.client.buttonPressed(107);
		}
		else if (actionEvent.getSource() == optionsButton) {

			Singletons.client.buttonPressed(105);
		}
		else if (actionEvent.getSource() == accountButton) {

			Singletons.client.buttonPressed(104);
		}
		else if (actionEvent.getSource() == logoutButton) {

			// The button is disabled before the code is forwarded and is not re-enabled here.
			logoutButton.setEnabled(false);
			Singletons.client.buttonPressed(103);
		}
		else if (actionEvent.getSource() == exitButton) {

			// The button is disabled before the code is forwarded and is not re-enabled here.
			exitButton.setEnabled(false);
			Singletons.client.buttonPressed(101);
		}
		else if (actionEvent.getSource() == returnButton) {

			// Return sends the same code, 100, as the escape traversal.
			Singletons.client.buttonPressed(100);
		}
	}
}
