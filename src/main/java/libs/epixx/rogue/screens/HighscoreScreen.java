/*
 * Shows a scrolling highscore list in a framed text area that grows with the window height. The
 * text comes from one of two sources: showOfflineHighscores reads lines stored in
 * Singletons.keyConfig, and showHighscores formats entries from an XML tree. Either one replaces
 * the whole text. While no tree is stored, showing the screen displays a loading message. Return
 * and F2 leave via Singletons.client.buttonPressed(100), and viewport keys scroll the list.
 */
package libs.epixx.rogue.screens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.InputListener;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.ViewportAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.animations.LogoAnimation;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.KeyConfig;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class HighscoreScreen implements ActionListener, InputListener, ScreenInterface
{
	private LayerAnimation screenRoot;
	private ButtonAnimation returnButton;
	private TextAreaAnimation highscoreArea;
	private ImageAnimation highscoreBanner;
	private LogoAnimation logoAnimation;
	private XMLTree highscores;
	/**
	 * Milliseconds of the last showHighscores call. It is set even when that tree is null or
	 * empty.
	 */
	private long updateTime;

	public HighscoreScreen(int width, int height) throws Exception
	{
		screenRoot = new LayerAnimation(0, 0, width, height);
		
		if (ImageDefines.isHighResolution())
			returnButton = ButtonDefines.createDefaultButton("Return", width / 2 - 150, height - 293, 300, this);
		else
			returnButton = ButtonDefines.createDefaultButton("Return", width / 2 - 100, height - 195, 200, this);

		returnButton.addInputListener(this);
		screenRoot.addChild(returnButton);

		// Extra height beyond the base layout, which is 600 in low resolution and 900 in high. The
		// frame moves up and stretches by this amount, so its bottom stays at height - 195 (low)
		// or height - 295 (high).
		int heightDiff = height - 600;
		WindowAnimation highscoreFrame = null;
		
		if (ImageDefines.isHighResolution())
		{
			heightDiff = height - 900;
			highscoreFrame = new WindowAnimation(ImageDefines.getImagePath("interface/deathFrame.png"), width / 2 - 375, height - 745 - heightDiff, 750, 450 + heightDiff);
		}
		else
		{
			highscoreFrame = new WindowAnimation(ImageDefines.getImagePath("interface/deathFrame.png"), width / 2 - 250, height - 495 - heightDiff, 500, 300 + heightDiff);
		}

		highscoreFrame.setVisible(true);
		screenRoot.addChild(highscoreFrame);
		
		if (ImageDefines.isHighResolution())
		{
			// Counts the extra whole 33-pixel lines that fit in heightDiff, rounding toward zero.
			// For example, a height of 1000 gives heightDiff 100, and 100 % 33 = 1, so 3 rows and
			// an area height of 396 + 99 = 495. The scroll increment below uses the same line
			// height.
			int maxRows = (heightDiff - heightDiff % 33) / 33;
			highscoreArea = new TextAreaAnimation(ImageDefines.getDefaultScrollBarPath(), width / 2 - 327, height - 706 - heightDiff, 687, 396 + maxRows * 33, this);
			highscoreArea.setScrollBarThickness(30);
			highscoreArea.setIncrement(33);
		}
		else
		{
			// Works the same way with 22-pixel lines: a height of 700 gives heightDiff 100, 100 %
			// 22 = 12, so 4 rows and a height of 264 + 88 = 352.
			int maxRows = (heightDiff - heightDiff % 22) / 22;
			highscoreArea = new TextAreaAnimation(ImageDefines.getDefaultScrollBarPath(), width / 2 - 230, height - 469 - heightDiff, 470, 264 + maxRows * 22, this);
			highscoreArea.setScrollBarThickness(20);
			highscoreArea.setIncrement(22);
		}

		highscoreArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
		highscoreArea.setFont(FontDefines.getDefaultScoreFont());
		highscoreArea.setScrollBar(2);
		highscoreArea.setVisible(true);
		highscoreArea.setEnabled(true);
		highscoreArea.setClickable(true);
		screenRoot.addChild(highscoreArea);

		if (ImageDefines.isHighResolution())
			highscoreBanner = new ImageAnimation(ImageDefines.getImagePath("interface/highscoreBanner.png"), width / 2 - 375, height - 820 - heightDiff);
		else
			highscoreBanner = new ImageAnimation(ImageDefines.getImagePath("interface/highscoreBanner.png"), width / 2 - 250, height - 545 - heightDiff);

		highscoreBanner.setVisible(true);
		screenRoot.addChild(highscoreBanner);
		
		LabelAnimation copyrightAnimation = null;
		
		if (ImageDefines.isHighResolution())
			copyrightAnimation = ButtonDefines.createDefaultTitle("Copyright © 2013, 2014 Gamestudio.example. All rights reserved.", width / 2 - 300, height - 38, 600);
		else
			copyrightAnimation = ButtonDefines.createDefaultTitle("Copyright © 2013, 2014 Gamestudio.example. All rights reserved.", width / 2 - 200, height - 25, 400);

		screenRoot.addChild(copyrightAnimation);
		
		if (ImageDefines.isHighResolution())
			logoAnimation = new LogoAnimation(width / 2 - 285, height - 202);
		else
			logoAnimation = new LogoAnimation(width / 2 - 189, height - 140);

		logoAnimation.setVisible(true);
		screenRoot.addChild(logoAnimation);
	}

	@Override
	public Animation getScreenRoot()
	{
		return screenRoot;
	}

	@Override
	public boolean isVisible()
	{
		return screenRoot.isVisible();
	}

	@Override
	public boolean isEnabled()
	{
		return screenRoot.isEnabled();
	}

	public XMLTree getHighscores()
	{
		return highscores;
	}
	
	public long getUpdateTime()
	{
		return updateTime;
	}

	@Override
	public void setVisible(boolean visible)
	{
		screenRoot.setVisible(visible);
		
		if (visible)
		{
			// Each show scrolls back to the top.
			highscoreArea.setViewportY(0);

			// The loading text appears only while the field is null. showHighscores(null) leaves
			// it null, so the loading text returns on the next show.
			if (highscores == null)
				highscoreArea.setText("\nLoading highscores...");
			
			returnButton.setEnabled(true);
			Singletons.client.requestFocus(returnButton);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Enabling goes through screenRoot with a second argument of true, and opacity drops to
		// 0.5 while the screen is disabled.
		screenRoot.setEnabled(enabled, true);
		
		if (enabled)
			screenRoot.setOpacity(1.0);
		else
			screenRoot.setOpacity(0.5);
	}
	
	public void showOfflineHighscores()
	{
		String result = "";
		// Reads as many entries as keyConfig reports and skips null lines. Each kept line ends
		// with a newline.
		int max = Singletons.keyConfig.getHighscores();
		
		for (int i = 0; i < max; i++)
		{
			String line = Singletons.keyConfig.getHighscore(i);
			
			if (line != null)
				result += line + "\n";
		}
		
		highscoreArea.setText(result);
	}

	public void showHighscores(XMLTree tree)
	{
		// The tree and time are stored before any checks, so getHighscores and getUpdateTime
		// reflect this call even when the unavailable message is shown.
		updateTime = System.currentTimeMillis();
		highscores = tree;
		
		if (highscores == null || highscores.getRoot() == null)
		{
			highscoreArea.setText("\nHighscores are not available...");
			return;
		}

		// The root's first child is expected to be a list whose children are the entries; a
		// missing or empty list both count as unavailable. The leading newline puts the message on
		// the area's second line.
		XMLNode node = highscores.getRoot().getChild();
		
		if (node == null || node.getChild() == null)
		{
			highscoreArea.setText("\nHighscores are not available...");
			return;
		}
		
		String result = "";
		// The count comes from the list, and then the walk follows sibling links from its first
		// child.
		int max = node.countChildren();
		node = node.getChild();

		for (int i = 0; i < max; i++)
		{
			// Each entry supplies name, value, female and level20 attributes and is formatted with
			// its zero-based position. A null result is skipped but still advances to the next
			// sibling.
			String line = KeyConfig.formatHighscore(i, node.getAttribute("name"), node.getIntAttribute("value"), node.getBooleanAttribute("female"), node.getBooleanAttribute("level20"));
			
			if (line != null)
				result += line + "\n";
			
			node = node.getNext();
		}
		
		highscoreArea.setText(result);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == returnButton)
			Singletons.client.buttonPressed(100);
	}

	@Override
	public void handleKeyEvent(KeyEvent e, Animation animation)
	{
		// Viewport keys go to the text area for every event type. Other keys are checked only on
		// press, where F2 leaves the screen.
		if (ViewportAnimation.isViewportKey(e.getKeyCode()))
			highscoreArea.handleKeyEvent(e);
		else if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			if (e.getKeyCode() == KeyEvent.VK_F2)
				Singletons.client.buttonPressed(100);
		}
	}

	@Override
	public void handleMouseEvent(MouseEvent e, Animation animation) { /* nothing */ }

	@Override
	public void handleFocusEvent(FocusEvent e, Animation animation) { /* nothing */ }
}
