/*
 * Builds a rewards screen that shows unlock progress as a grid of checkboxes inside one window. It
 * has two pages that share the same checkbox objects: page 0 lists heritages, and page 1 relabels
 * the first HEIRLOOMS boxes as heirlooms and hides the rest. Checked states are read from
 * Singletons.keyConfig bit flags through BitDefines.BITS each time the screen is shown or the page
 * flips. Hovering a box writes its description into a side text area. Return, the escape focus
 * command and F3 all leave through Singletons.client.buttonPressed(100).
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
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.animations.LogoAnimation;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.RewardDefines;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;

public class HeritageScreen implements ActionListener, InputListener, ScreenInterface
{
	private LayerAnimation screenRoot;
	private WindowAnimation heritageFrame;
	/**
	 * Created once with HERITAGES entries. Page 1 reuses the first HEIRLOOMS of them, so HEIRLOOMS
	 * must not exceed HERITAGES.
	 */
	private CheckBoxAnimation[] heritages;
	private ImageAnimation heritageBanner;
	private ButtonAnimation returnButton;
	private ButtonAnimation nextButton;
	private TextAreaAnimation descTextArea;
	private LogoAnimation logoAnimation;

	private static final String DEFAULT_DESC = "Hover mouse over the checkboxes to find out how to unlock them.";
	/**
	 * 0 shows heritages and 1 shows heirlooms. The value starts at 0 and is kept while the screen
	 * is hidden, so setVisible refreshes whichever page was last open.
	 */
	private int page;

	public HeritageScreen(int width, int height) throws Exception
	{
		screenRoot = new LayerAnimation(0, 0, width, height);
		
		if (ImageDefines.isHighResolution())
			heritageFrame = new WindowAnimation(ImageDefines.getImagePath("interface/deathFrame.png"), width / 2 - 640, height - 795, 1280, 570);
		else
			heritageFrame = new WindowAnimation(ImageDefines.getImagePath("interface/deathFrame.png"), width / 2 - 425, height - 530, 850, 380);
		
		heritageFrame.setVisible(true);
		screenRoot.addChild(heritageFrame);
		
		heritages = new CheckBoxAnimation[RewardDefines.HERITAGES];
		for (int i = 0; i < RewardDefines.HERITAGES; i++)
		{
			// Boxes fill column by column, ten per column. For example, index 13 gives column 1,
			// row 3, placed at 191, 105 in low resolution or 291, 162 in high resolution.
			int column = i / 10;
			int row = i % 10;
			
			if (ImageDefines.isHighResolution())
				heritages[i] = ButtonDefines.createDefaultCheckBox(RewardDefines.HERITAGE_TITLES[i], 27 + column * 264, 27 + row * 45, 264, this);
			else
				heritages[i] = ButtonDefines.createDefaultCheckBox(RewardDefines.HERITAGE_TITLES[i], 15 + column * 176, 15 + row * 30, 176, this);
			
			heritages[i].addInputListener(this);
			heritageFrame.addChild(heritages[i]);
		}

		// Sits to the right of the checkbox columns and shows DEFAULT_DESC until a box is hovered.
		if (ImageDefines.isHighResolution())
			descTextArea = new TextAreaAnimation(null, 830, 50, 420, 470, this);
		else
			descTextArea = new TextAreaAnimation(null, 555, 35, 280, 310, this);

		descTextArea.setFont(FontDefines.getDefaultLabelFont());
		descTextArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
		descTextArea.setVisible(true);
		descTextArea.setText(DEFAULT_DESC);
		heritageFrame.addChild(descTextArea);
		
		if (ImageDefines.isHighResolution())
			heritageBanner = new ImageAnimation(ImageDefines.getImagePath("interface/heritageBanner.png"), width / 2 - 375, height - 870);
		else
			heritageBanner = new ImageAnimation(ImageDefines.getImagePath("interface/heritageBanner.png"), width / 2 - 250, height - 580);

		heritageBanner.setVisible(true);
		screenRoot.addChild(heritageBanner);
		
		if (ImageDefines.isHighResolution())
			returnButton = ButtonDefines.createDefaultButton("Return", width / 2 - 150, height - 293, 300, this);
		else
			returnButton = ButtonDefines.createDefaultButton("Return", width / 2 - 100, height - 195, 200, this);

		returnButton.addInputListener(this);
		screenRoot.addChild(returnButton);
		
		// The label names the page this button switches to, and actionPerformed rewrites it on
		// each flip.
		if (ImageDefines.isHighResolution())
			nextButton = ButtonDefines.createDefaultButton("Page 2", width / 2 + 444, height - 293, 180, this);
		else
			nextButton = ButtonDefines.createDefaultButton("Page 2", width / 2 + 300, height - 195, 120, this);

		nextButton.addInputListener(this);
		screenRoot.addChild(nextButton);
		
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
	
	@Override
	public void setVisible(boolean visible)
	{
		// Buttons follow visibility. Showing the screen also restores full opacity, which
		// setEnabled(false) may have dropped to 0.5, and moves focus to Return.
		returnButton.setEnabled(visible);
		nextButton.setEnabled(visible);
		screenRoot.setVisible(visible);
		
		if (visible)
		{
			screenRoot.setOpacity(1.0);
			Singletons.client.requestFocus(returnButton);
			descTextArea.setText(DEFAULT_DESC);
			
			// States are reloaded on every show, so unlocks earned since the last visit appear
			// without rebuilding anything.
			if (page == 0)
			{
				for (int i = 0; i < RewardDefines.HERITAGES; i++)
				{
					if (Singletons.keyConfig.getHeritage(BitDefines.BITS[i]))
						heritages[i].setChecked(true);
					else
						heritages[i].setChecked(false);
				}
			}
			else if (page == 1)
			{
				for (int i = 0; i < RewardDefines.HEIRLOOMS; i++)
				{
					if (Singletons.keyConfig.getHeirloom(BitDefines.BITS[i]))
						heritages[i].setChecked(true);
					else
						heritages[i].setChecked(false);
				}
				
				// Titles were already switched when page 1 was entered, so only the checked states
				// and the hiding are redone here.
				for (int i = RewardDefines.HEIRLOOMS; i < RewardDefines.HERITAGES; i++)
					heritages[i].setVisible(false);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		returnButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		
		if (enabled)
			screenRoot.setOpacity(1.0);
		else
			screenRoot.setOpacity(0.5);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand() != null)
		{
			String a = e.getActionCommand();
			
			// Forward and backward traversal both alternate between the two buttons: any other
			// source sends focus to Return, and Return sends it to the page button. The escape
			// command leaves the screen just as Return does.
			if (a.compareTo("FOCUS_TRAVERSE_FORWARD") == 0)
			{
				if (e.getSource() != returnButton)
					Singletons.client.requestFocus(returnButton);
				else
					Singletons.client.requestFocus(nextButton);
			}
			else if (a.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0)
			{
				if (e.getSource() != returnButton)
					Singletons.client.requestFocus(returnButton);
				else
					Singletons.client.requestFocus(nextButton);
			}
			else if (a.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0)
				Singletons.client.buttonPressed(100);
		}
		else if (e.getSource() == returnButton)
			Singletons.client.buttonPressed(100);
		else if (e.getSource() == nextButton)
		{
			// Relabels and rechecks the first HEIRLOOMS boxes from the heirloom flags, then hides
			// the surplus boxes.
			if (page == 0)
			{
				page = 1;
				nextButton.setText("Page 1");
				
				for (int i = 0; i < RewardDefines.HEIRLOOMS; i++)
				{
					heritages[i].setTitle(RewardDefines.HEIRLOOM_TITLES[i]);
					
					if (Singletons.keyConfig.getHeirloom(BitDefines.BITS[i]))
						heritages[i].setChecked(true);
					else
						heritages[i].setChecked(false);
				}

				for (int i = RewardDefines.HEIRLOOMS; i < RewardDefines.HERITAGES; i++)
					heritages[i].setVisible(false);
			}
			else if (page == 1)
			{
				page = 0;
				nextButton.setText("Page 2");
				
				// Restores the heritage titles and states for every box and makes all of them
				// visible again, undoing the hiding done for page 1.
				for (int i = 0; i < RewardDefines.HERITAGES; i++)
				{
					heritages[i].setTitle(RewardDefines.HERITAGE_TITLES[i]);
					
					if (Singletons.keyConfig.getHeritage(BitDefines.BITS[i]))
						heritages[i].setChecked(true);
					else
						heritages[i].setChecked(false);

					heritages[i].setVisible(true);
				}
			}
		}
	}

	@Override
	public void handleKeyEvent(KeyEvent e, Animation animation)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			// Only KEY_PRESSED is checked, so releasing F3 does nothing.
			if (e.getKeyCode() == KeyEvent.VK_F3)
				Singletons.client.buttonPressed(100);
		}
	}
	
	/**
	 * Holds the box whose description is shown, or null. An exit event from any other animation
	 * therefore does not clear text that belongs to a box still under the mouse.
	 */
	private Animation mouseOver = null;

	@Override
	public void handleMouseEvent(MouseEvent e, Animation animation)
	{
		if (e.getID() == MouseEvent.MOUSE_ENTERED)
		{
			// Enter events on anything that is not a checkbox leave both the text and mouseOver
			// unchanged.
			for (int i = 0; i < RewardDefines.HERITAGES; i++)
			{
				if (animation == heritages[i])
				{
					// Page 0 shows the bonus, a blank line, then the unlock description. Page 1
					// shows only the heirloom description.
					if (page == 0)
						descTextArea.setText(RewardDefines.HERITAGE_BONUSES[i] + "\n\n" + RewardDefines.getHeritageDesc(i));
					else if (page == 1)
						descTextArea.setText(RewardDefines.getHeirloomDesc(i));
					
					mouseOver = animation;
					return;
				}
			}
		}
		else if (e.getID() == MouseEvent.MOUSE_EXITED)
		{
			if (mouseOver == animation)
			{
				descTextArea.setText(DEFAULT_DESC);
				mouseOver = null;
			}
		}
	}

	@Override
	public void handleFocusEvent(FocusEvent e, Animation animation) { /* nothing */ }
}
