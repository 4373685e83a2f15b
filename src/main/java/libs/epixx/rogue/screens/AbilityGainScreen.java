/*
 * Shows a pop-up window where the player raises one of four abilities by one point, then writes
 * that choice to the shared player. setAbilities must run before setVisible(true). It stores each
 * current score as its field's minimum and lets a field rise by one only when that score is close
 * enough to the lowest of the four. actionPerformed reacts to field changes by locking or
 * reopening fields, moves keyboard focus among the adjustable fields, and on Accept applies the
 * raised score. Two mutators animate the window, one sliding it in with a bounce and one fading it
 * out, and handleMutatorEvent finishes each.
 */
package libs.epixx.rogue.screens;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.ValueFieldAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.gfx.mutators.OpacityKeyFrame;
import libs.epixx.gfx.mutators.OpacityMutator;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.sfx.SoundManager;

/**
 * Listens both to its own value fields and button, which receive this object when they are
 * created, and to its two mutators. No choice is stored here: each field's minimum holds the
 * starting score and its value holds the current pick.
 */
public class AbilityGainScreen
	implements ActionListener, MutatorListener
{
	/**
	 * Holds every label, field and the button, so the mutators move and fade this window rather
	 * than the root layer.
	 */
	private WindowAnimation windowAnimation;
	private LocationMutator locationMutator;
	private OpacityMutator opacityMutator;

	/**
	 * Full-size layer that takes focus and clicks for the whole area; isVisible and isEnabled
	 * report this layer, not the window.
	 */
	private LayerAnimation screenRoot;
	private ValueFieldAnimation strengthField;
	private ValueFieldAnimation agilityField;
	private ValueFieldAnimation staminaField;
	private ValueFieldAnimation charismaField;
	private ButtonAnimation acceptButton;

	/**
	 * Low-resolution size and placement. The constructor swaps in larger values for high
	 * resolution, and setVisible reuses them to compute the slide-in target.
	 */
	private int windowWidth = 332;
	private int windowHeight = 272;
	private int windowOffset = 104;
	/**
	 * Height of the first overshoot in the slide-in bounce; the later bounces use half and a
	 * quarter of it.
	 */
	private int nudgeOffset = 16;

	public AbilityGainScreen(int screenAnimationWidth, int screenAnimationHeight)
		throws Exception
	{
		screenRoot = new LayerAnimation(0, 0, screenAnimationWidth, screenAnimationHeight);
		screenRoot.setFocusable(true);
		screenRoot.setClickable(true);

		if (ImageDefines.isHighResolution())
		{
			windowWidth = 498;
			windowHeight = 408;
			// Half of any height beyond the base screen is added to the offset. At low resolution
			// with height 700: offset 104 + 50 = 154, so y = 700 - 272 - 154 = 274.
			windowOffset = 145 + ((screenAnimationHeight - 900) / 2);
			nudgeOffset = 24;
		}
		else
			windowOffset = 104 + ((screenAnimationHeight - 600) / 2);
		// Created at its resting position; setVisible moves it below the screen and slides it back
		// each time it is shown.
		windowAnimation = new WindowAnimation(ImageDefines.getDefaultWindowPath(),
			(screenAnimationWidth - windowWidth) / 2, screenAnimationHeight - windowHeight - windowOffset,
			windowWidth, windowHeight, "AbilityGainScreen");
		windowAnimation.setVisible(true);
		locationMutator = new LocationMutator(windowAnimation, this);
		opacityMutator = new OpacityMutator(windowAnimation, this);
		screenRoot.addChild(windowAnimation);


		LabelAnimation choosePromptLabel = null;
		if (ImageDefines.isHighResolution())
			choosePromptLabel = new LabelAnimation((windowWidth / 2) - 225, 30, 450, 45);
		else
			choosePromptLabel = new LabelAnimation((windowWidth / 2) - 150, 20, 300, 30);
		choosePromptLabel.setAlign(2);
		choosePromptLabel.setFont(FontDefines.getDefaultPopupFont());
		choosePromptLabel.setColor(Color.white);
		choosePromptLabel.setText("Select ability to increase:");
		choosePromptLabel.setVisible(true);
		windowAnimation.addChild(choosePromptLabel);

		LabelAnimation strengthTitle = null;
		if (ImageDefines.isHighResolution())
		{
			// The four fields form a two-by-two grid around the window's centre. At low resolution
			// the left column spans centre-145 to centre-10 and the right starts at centre+10,
			// leaving a 20-pixel gap; at high resolution the gap is 30.
			strengthTitle = ButtonDefines.createDefaultTitle("Strength", (windowWidth / 2) - 218, 90, 203);
			strengthField = ButtonDefines.createDefaultValueField((windowWidth / 2) - 218, 113, 203, this);
		}
		else
		{
			strengthTitle = ButtonDefines.createDefaultTitle("Strength", (windowWidth / 2) - 145, 60, 135);
			strengthField = ButtonDefines.createDefaultValueField((windowWidth / 2) - 145, 75, 135, this);
		}
		windowAnimation.addChild(strengthTitle);
		windowAnimation.addChild(strengthField);

		LabelAnimation agilityTitle = null;
		if (ImageDefines.isHighResolution())
		{
			agilityTitle = ButtonDefines.createDefaultTitle("Agility", (windowWidth / 2) + 15, 90, 203);
			agilityField = ButtonDefines.createDefaultValueField((windowWidth / 2) + 15, 113, 203, this);
		}
		else
		{
			agilityTitle = ButtonDefines.createDefaultTitle("Agility", (windowWidth / 2) + 10, 60, 135);
			agilityField = ButtonDefines.createDefaultValueField((windowWidth / 2) + 10, 75, 135, this);
		}
		windowAnimation.addChild(agilityTitle);
		windowAnimation.addChild(agilityField);

		LabelAnimation staminaTitle = null;
		if (ImageDefines.isHighResolution())
		{
			staminaTitle = ButtonDefines.createDefaultTitle("Stamina", (windowWidth / 2) - 218, 195, 203);
			staminaField = ButtonDefines.createDefaultValueField((windowWidth / 2) - 218, 218, 203, this);
		}
		else
		{
			staminaTitle = ButtonDefines.createDefaultTitle("Stamina", (windowWidth / 2) - 145, 130, 135);
			staminaField = ButtonDefines.createDefaultValueField((windowWidth / 2) - 145, 145, 135, this);
		}
		windowAnimation.addChild(staminaTitle);
		windowAnimation.addChild(staminaField);

		LabelAnimation charismaTitle = null;
		if (ImageDefines.isHighResolution())
		{
			charismaTitle = ButtonDefines.createDefaultTitle("Charisma", (windowWidth / 2) + 15, 195, 203);
			charismaField = ButtonDefines.createDefaultValueField((windowWidth / 2) + 15, 218, 203, this);
		}
		else
		{
			charismaTitle = ButtonDefines.createDefaultTitle("Charisma", (windowWidth / 2) + 10, 130, 135);
			charismaField = ButtonDefines.createDefaultValueField((windowWidth / 2) + 10, 145, 135, this);
		}
		windowAnimation.addChild(charismaTitle);
		windowAnimation.addChild(charismaField);

		// Centred horizontally below the grid, since its x is half its width left of the centre.
		if (ImageDefines.isHighResolution())
			acceptButton = ButtonDefines.createDefaultButton("Accept", (windowWidth / 2) - 150, 323, 300, this);
		else
			acceptButton = ButtonDefines.createDefaultButton("Accept", (windowWidth / 2) - 100, 215, 200, this);
		windowAnimation.addChild(acceptButton);
	}

	public Animation getScreenRoot()
	{
		return screenRoot;
	}

	public boolean isVisible()
	{
		return screenRoot.isVisible();
	}

	public boolean isEnabled()
	{
		return screenRoot.isEnabled();
	}

	/**
	 * Each field's range is set with the given score as its minimum; a maximum one higher makes
	 * the field raisable, an equal maximum fixes it. actionPerformed later rebuilds the same rule
	 * from these minimums.
	 */
	public void setAbilities(int strength, int agility, int stamina, int charisma)
	{
		strengthField.setValue(strength);
		agilityField.setValue(agility);
		staminaField.setValue(stamina);
		charismaField.setValue(charisma);
		// Minimum of the four scores; every raisability test below measures a score's distance
		// from it.
		int lowestAbility = strength;
		if (agility < lowestAbility)
			lowestAbility = agility;
		if (stamina < lowestAbility)
			lowestAbility = stamina;
		if (charisma < lowestAbility)
			lowestAbility = charisma;
		// A score may rise when it is at most 2 above the lowest, or at most 3 at level 20.
		// Example: strength 10, agility 8, stamina 7, charisma 9 gives lowest 7, so strength
		// (distance 3) is fixed below level 20 while the other three are raisable.
		if (((Singletons.player.getLevel() == 20) && ((strength - lowestAbility) <= 3)) || 
			((strength - lowestAbility) <= 2))
			strengthField.setRange(strength, strength + 1);
		else
			strengthField.setRange(strength, strength);
		if (((Singletons.player.getLevel() == 20) && ((agility - lowestAbility) <= 3)) || 
			((agility - lowestAbility) <= 2))
			agilityField.setRange(agility, agility + 1);
		else
			agilityField.setRange(agility, agility);
		if (((Singletons.player.getLevel() == 20) && ((stamina - lowestAbility) <= 3)) || 
			((stamina - lowestAbility) <= 2))
			staminaField.setRange(stamina, stamina + 1);
		else
			staminaField.setRange(stamina, stamina);
		// Charisma has one more way to be raisable: a female player whose strength is the lowest
		// while agility and stamina are both above it may raise charisma at distance 3. Example:
		// strength 7, agility 8, stamina 9, charisma 10.
		if (((Singletons.player.getLevel() == 20) && ((charisma - lowestAbility) <= 3)) || 
			((charisma - lowestAbility) <= 2) || (Singletons.player.isFemale() && 
			((charisma - lowestAbility) <= 3) && (strength == lowestAbility) && 
			(agility > lowestAbility) && (stamina > lowestAbility)))
			charismaField.setRange(charisma, charisma + 1);
		else
			charismaField.setRange(charisma, charisma);
	}

	public void setVisible(boolean visible)
	{
		// Enabling or disabling comes first, so input is cut off at once when hiding even though
		// the fade still runs.
		screenRoot.setEnabled(visible, true);
		if (visible)
		{
			// Opacity is reset because a previous hide faded the window to zero.
			screenRoot.setOpacity(1.0);
			screenRoot.setVisible(true);
			// Stays disabled until actionPerformed finds that exactly the allowed number of points
			// has been spent.
			acceptButton.setEnabled(false);
			windowAnimation.setOpacity(1.0);
			// Focus goes to the first raisable field in grid order; if none is raisable, no focus
			// is requested.
			if (strengthField.getMaximumValue() > strengthField.getMinimumValue())
				Singletons.client.requestFocus(strengthField);
			else
			if (agilityField.getMaximumValue() > agilityField.getMinimumValue())
				Singletons.client.requestFocus(agilityField);
			else
			if (staminaField.getMaximumValue() > staminaField.getMinimumValue())
				Singletons.client.requestFocus(staminaField);
			else
			if (charismaField.getMaximumValue() > charismaField.getMinimumValue())
				Singletons.client.requestFocus(charismaField);
			SoundManager.playManagedSound("sounds/interface/startGainAbility.wav");
			// Stopping and clearing first means reopening during an animation restarts from
			// scratch instead of appending to old key frames.
			locationMutator.stop();
			locationMutator.clearKeyFrames();
			int x = (screenRoot.getWidth() - windowWidth) / 2;
			int y = screenRoot.getHeight() - windowHeight - windowOffset;
			// Key frames: wait just below the screen (1000), rise to nudgeOffset above the target
			// (200), drop to half that below (100), rise to a quarter above (50), then settle
			// (50). With nudgeOffset 16 this passes y-16, y+8, y-4 and y.
			locationMutator.addKeyFrame(new LocationKeyFrame(1000, x, screenRoot.getHeight(), x, screenRoot.getHeight()));
			locationMutator.addKeyFrame(new LocationKeyFrame(200, x, screenRoot.getHeight(), x, y - nudgeOffset));
			locationMutator.addKeyFrame(new LocationKeyFrame(100, x, y - nudgeOffset, x, y + (nudgeOffset / 2)));
			locationMutator.addKeyFrame(new LocationKeyFrame(50, x, y + (nudgeOffset / 2), x, y - (nudgeOffset / 4)));
			locationMutator.addKeyFrame(new LocationKeyFrame(50, x, y - (nudgeOffset / 4), x, y));
			locationMutator.start();
		}
		else
		{
			opacityMutator.stop();
			opacityMutator.clearKeyFrames();
			// Only the window fades; handleMutatorEvent hides the root once the fade finishes, so
			// isVisible stays true until then.
			opacityMutator.addKeyFrame(new OpacityKeyFrame(500, 1.0, 0.0));
			opacityMutator.start();
		}
	}

	// Implement the ActionListener interface.
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Events carrying a command are handled only as focus moves. Events with no command are
		// treated as a press of Accept or a value change in a field.
		if (event.getActionCommand() != null)
		{
			String command = event.getActionCommand();
			// Circle clockwise.
			if (command.compareTo("FOCUS_TRAVERSE_FORWARD") == 0)
			{
				// Forward order is strength, agility, stamina, charisma, wrapping around and
				// skipping fixed fields. Accept is reached only when the other three fields are
				// all fixed.
				if (event.getSource() == strengthField)
				{
					if (agilityField.isAdjustable())
						Singletons.client.requestFocus(agilityField);
					else
					if (staminaField.isAdjustable())
						Singletons.client.requestFocus(staminaField);
					else
					if (charismaField.isAdjustable())
						Singletons.client.requestFocus(charismaField);
					else
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
				}
				else
				if (event.getSource() == agilityField)
				{
					if (staminaField.isAdjustable())
						Singletons.client.requestFocus(staminaField);
					else
					if (charismaField.isAdjustable())
						Singletons.client.requestFocus(charismaField);
					else
					if (strengthField.isAdjustable())
						Singletons.client.requestFocus(strengthField);
					else
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
				}
				else
				if (event.getSource() == staminaField)
				{
					if (charismaField.isAdjustable())
						Singletons.client.requestFocus(charismaField);
					else
					if (strengthField.isAdjustable())
						Singletons.client.requestFocus(strengthField);
					else
					if (agilityField.isAdjustable())
						Singletons.client.requestFocus(agilityField);
					else
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
				}
				else
				if (event.getSource() == charismaField)
				{
					if (strengthField.isAdjustable())
						Singletons.client.requestFocus(strengthField);
					else
					if (agilityField.isAdjustable())
						Singletons.client.requestFocus(agilityField);
					else
					if (staminaField.isAdjustable())
						Singletons.client.requestFocus(staminaField);
					else
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
				}
				else
				if (event.getSource() == acceptButton)
				{
					// From Accept, focus returns to the first adjustable field in forward order;
					// if none is adjustable, focus stays put.
					if (strengthField.isAdjustable())
						Singletons.client.requestFocus(strengthField);
					else
					if (agilityField.isAdjustable())
						Singletons.client.requestFocus(agilityField);
					else
					if (staminaField.isAdjustable())
						Singletons.client.requestFocus(staminaField);
					else
					if (charismaField.isAdjustable())
						Singletons.client.requestFocus(charismaField);
				}
			}
			else
			// Circle counter-clockwise.
			if (command.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0)
			{
				// Backward order mirrors the forward one: strength, charisma, stamina, agility,
				// again skipping fixed fields and falling back to Accept.
				if (event.getSource() == strengthField)
				{
					if (charismaField.isAdjustable())
						Singletons.client.requestFocus(charismaField);
					else
					if (staminaField.isAdjustable())
						Singletons.client.requestFocus(staminaField);
					else
					if (agilityField.isAdjustable())
						Singletons.client.requestFocus(agilityField);
					else
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
				}
				else
				if (event.getSource() == agilityField)
				{
					if (strengthField.isAdjustable())
						Singletons.client.requestFocus(strengthField);
					else
					if (charismaField.isAdjustable())
						Singletons.client.requestFocus(charismaField);
					else
					if (staminaField.isAdjustable())
						Singletons.client.requestFocus(staminaField);
					else
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
				}
				else
				if (event.getSource() == staminaField)
				{
					if (agilityField.isAdjustable())
						Singletons.client.requestFocus(agilityField);
					else
					if (strengthField.isAdjustable())
						Singletons.client.requestFocus(strengthField);
					else
					if (charismaField.isAdjustable())
						Singletons.client.requestFocus(charismaField);
					else
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
				}
				else
				if (event.getSource() == charismaField)
				{
					if (staminaField.isAdjustable())
						Singletons.client.requestFocus(staminaField);
					else
					if (agilityField.isAdjustable())
						Singletons.client.requestFocus(agilityField);
					else
					if (strengthField.isAdjustable())
						Singletons.client.requestFocus(strengthField);
					else
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
				}
				else
				if (event.getSource() == acceptButton)
				{
					if (charismaField.isAdjustable())
						Singletons.client.requestFocus(charismaField);
					else
					if (staminaField.isAdjustable())
						Singletons.client.requestFocus(staminaField);
					else
					if (agilityField.isAdjustable())
						Singletons.client.requestFocus(agilityField);
					else
					if (strengthField.isAdjustable())
						Singletons.client.requestFocus(strengthField);
				}
			}
		}
		else
		{
			if (event.getSource() == acceptButton)
			{
				// The fade starts before the player is updated. The update below runs only when
				// the points spent match countRemaining() of zero.
				setVisible(false);
				Player player = Singletons.player;
				if (player != null)
				{
					// Add an ability.
					if (countRemaining() == 0)
					{
						// The first field whose value is exactly one above its minimum is written
						// to the player, so only one score changes even if another field were also
						// raised.
						if (strengthField.getValue() == strengthField.getMinimumValue() + 1)
							player.setStrength(strengthField.getValue());
						else
						if (agilityField.getValue() == agilityField.getMinimumValue() + 1)
							player.setAgility(agilityField.getValue());
						else
						if (staminaField.getValue() == staminaField.getMinimumValue() + 1)
							player.setStamina(staminaField.getValue());
						else
						if (charismaField.getValue() == charismaField.getMinimumValue() + 1)
							player.setCharisma(charismaField.getValue());
						// Sent once after the score is written, passing the player itself.
						player.processCreatureEvent(new CreatureEvent(20,
							player, 0));
					}
					// Checked whether or not a score was written. If the player's ability score is
					// above its maximum, or followsTheRuleOfThree() returns false, the client is
					// sent button code 132.
					if ((player.getAbilityScore() > player.getMaxAbilityScore()) ||
						(!player.followsTheRuleOfThree()))
					{
						Singletons.client.buttonPressed(132);
					}
				}
			}
			else
			if ((event.getSource() == strengthField) || (event.getSource() == agilityField) ||
				(event.getSource() == staminaField) || (event.getSource() == charismaField))
			{
				// All points are spent, so Accept is enabled and every other field is fixed at its
				// minimum. The raised field keeps its range, so the player can still step it back
				// down.
				if (countRemaining() == 0)
				{
					acceptButton.setEnabled(true);
					// Fields are tested in grid order and only the first raised one is kept
					// adjustable.
					if (strengthField.getValue() > strengthField.getMinimumValue())
					{
						agilityField.setRange(agilityField.getMinimumValue(), agilityField.getMinimumValue());
						staminaField.setRange(staminaField.getMinimumValue(), staminaField.getMinimumValue());
						charismaField.setRange(charismaField.getMinimumValue(), charismaField.getMinimumValue());
					}
					else
					if (agilityField.getValue() > agilityField.getMinimumValue())
					{
						strengthField.setRange(strengthField.getMinimumValue(), strengthField.getMinimumValue());
						staminaField.setRange(staminaField.getMinimumValue(), staminaField.getMinimumValue());
						charismaField.setRange(charismaField.getMinimumValue(), charismaField.getMinimumValue());
					}
					else
					if (staminaField.getValue() > staminaField.getMinimumValue())
					{
						strengthField.setRange(strengthField.getMinimumValue(), strengthField.getMinimumValue());
						agilityField.setRange(agilityField.getMinimumValue(), agilityField.getMinimumValue());
						charismaField.setRange(charismaField.getMinimumValue(), charismaField.getMinimumValue());
					}
					else
					if (charismaField.getValue() > charismaField.getMinimumValue())
					{
						strengthField.setRange(strengthField.getMinimumValue(), strengthField.getMinimumValue());
						agilityField.setRange(agilityField.getMinimumValue(), agilityField.getMinimumValue());
						staminaField.setRange(staminaField.getMinimumValue(), staminaField.getMinimumValue());
					}
				}
				else
				{
					// Points remain, for example after a raised field was stepped back down.
					// Accept is disabled and every field's range is rebuilt from its minimum,
					// which still holds the score given to setAbilities.
					acceptButton.setEnabled(false);
					// Same lowest-score rule as setAbilities, computed from the minimums because
					// the current values may already include a raised point.
					int lowestAbility = strengthField.getMinimumValue();
					if (agilityField.getMinimumValue() < lowestAbility)
						lowestAbility = agilityField.getMinimumValue();
					if (staminaField.getMinimumValue() < lowestAbility)
						lowestAbility = staminaField.getMinimumValue();
					if (charismaField.getMinimumValue() < lowestAbility)
						lowestAbility = charismaField.getMinimumValue();
					if (((Singletons.player.getLevel() == 20) && ((strengthField.getMinimumValue() - lowestAbility) <= 3)) || 
						((strengthField.getMinimumValue() - lowestAbility) <= 2))
						strengthField.setRange(strengthField.getMinimumValue(), strengthField.getMinimumValue() + 1);
					else
						strengthField.setRange(strengthField.getMinimumValue(), strengthField.getMinimumValue());
					if (((Singletons.player.getLevel() == 20) && ((agilityField.getMinimumValue() - lowestAbility) <= 3)) || 
						((agilityField.getMinimumValue() - lowestAbility) <= 2))
						agilityField.setRange(agilityField.getMinimumValue(), agilityField.getMinimumValue() + 1);
					else
						agilityField.setRange(agilityField.getMinimumValue(), agilityField.getMinimumValue());
					if (((Singletons.player.getLevel() == 20) && ((staminaField.getMinimumValue() - lowestAbility) <= 3)) || 
						((staminaField.getMinimumValue() - lowestAbility) <= 2))
						staminaField.setRange(staminaField.getMinimumValue(), staminaField.getMinimumValue() + 1);
					else
						staminaField.setRange(staminaField.getMinimumValue(), staminaField.getMinimumValue());
					if (((Singletons.player.getLevel() == 20) && ((charismaField.getMinimumValue() - lowestAbility) <= 3)) || 
						((charismaField.getMinimumValue() - lowestAbility) <= 2) || (Singletons.player.isFemale() && 
						((charismaField.getMinimumValue() - lowestAbility) <= 3) && (strengthField.getMinimumValue() == lowestAbility) && 
						(agilityField.getMinimumValue() > lowestAbility) && (staminaField.getMinimumValue() > lowestAbility)))
						charismaField.setRange(charismaField.getMinimumValue(), charismaField.getMinimumValue() + 1);
					else
						charismaField.setRange(charismaField.getMinimumValue(), charismaField.getMinimumValue());
				}
			}
		}
	}

	/**
	 * Points still to spend: 28 plus the player's extra choices, minus the sum of the four current
	 * values. Example: choices 2 and values 8, 7, 6 and 8 (sum 29) leave 1. A negative result
	 * keeps Accept disabled.
	 */
	private int countRemaining()
	{
		return 28 + Singletons.player.getAbilityChoices() - strengthField.getValue() -
			agilityField.getValue() - staminaField.getValue() - charismaField.getValue();
	}

	// Implement the MutatorListener interface.
	@Override
	public void handleMutatorEvent(MutatorEvent event)
	{
		// Only events with ID 4 are handled. The slide-in plays the closing sound, and the
		// fade-out hides the root layer.
		if (event.getID() == 4)
		{
			if (event.getSource() == locationMutator)
				SoundManager.playManagedSound("sounds/interface/stopGainAbility.wav");
			else
			if (event.getSource() == opacityMutator)
				screenRoot.setVisible(false);
		}
	}
}
