/*
 * Shows a modal window where the player picks one talent from a group of five, then shows its
 * description and the points left, and either learns it or dismisses the screen. The caller picks
 * the group with setSubtype, which resets and fills the check boxes, and then calls
 * setVisible(true), which slides the window up from the bottom edge. Check boxes, buttons and
 * mouse or focus events all report back through this object, and it walks keyboard focus through
 * the enabled boxes and the two buttons by hand. Accept, cancel and escape hide the window and
 * notify the player through processCreatureEvent; the mutator callback hides the root layer once
 * the closing animation ends.
 */
package libs.epixx.rogue.screens;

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
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.gfx.mutators.OpacityKeyFrame;
import libs.epixx.gfx.mutators.OpacityMutator;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.sfx.SoundManager;
import libs.epixx.util.BitDefines;

/**
 * Acts as action, input and mutator listener for its own widgets, so every event from the check
 * boxes, buttons and the two mutators comes back here.
 */
public class TalentGainScreen implements ActionListener, InputListener, MutatorListener{
	
	/* ELEMENTS */
	private WindowAnimation windowAnimation;
	/**
	 * Both mutators drive windowAnimation: this one slides it in and out, the opacity one fades it
	 * out after a talent is accepted.
	 */
	private LocationMutator locationMutator;
	private OpacityMutator opacityMutator;
	private LayerAnimation screenRoot;
	
	/**
	 * The five rows hold one talent each; a talent's name is kept only as the box title, and
	 * getTalent maps it back to a bit.
	 */
	private CheckBoxAnimation[] checkBoxes;
	/**
	 * connectors[i] belongs to box i + 1 and is only shown when that box is indented under a
	 * prerequisite; box 0 has none.
	 */
	private ImageAnimation[] connectors;
	
	private TextAreaAnimation textArea;
	private LabelAnimation remainingField;
	private ButtonAnimation cancelButton;
	private ButtonAnimation acceptButton;
	
	
	/* INTERNAL VARIABLES */
	private int subtype;
	
	
	/* LAYOUT */
	private int windowWidth= 332;
	/**
	 * Low-resolution window size; the constructor replaces these when the high-resolution image
	 * set is active.
	 */
	private int windowHeight= 402;
	/**
	 * Gap between the window's bottom edge and the screen's bottom edge in the resting position.
	 */
	private int windowOffset= 104;
	/**
	 * Overshoot distance for the bounce when the window slides in; setVisible uses it, half of it
	 * and a quarter of it.
	 */
	private int nudgeOffset= 16;
	
	/**
	 * Row layout: box i sits at checkBoxTop + i * checkBoxOffset, and an indented box is shifted
	 * right by one checkBoxOffset.
	 */
	private int checkBoxLeft= 26;
	private int checkBoxTop= 55;
	private int checkBoxWidth= 180;
	private int checkBoxOffset= 30;
	
	
	/**
	 * Builds every widget once, laid out for the given screen size; setSubtype must be called
	 * later to fill the boxes.
	 */
	public TalentGainScreen(int width, int height) throws Exception{
		
		/* CREATE THE BASE SCREEN */
		screenRoot= new LayerAnimation(0, 0, width, height);
		
		screenRoot.setFocusable(true);
		screenRoot.setClickable(true);
		
		
		
		/* CREATE THE HIGH-RESOLUTION VERSION */
		if (ImageDefines.isHighResolution()){
			// The high-resolution values are about 1.5 times the defaults, and nudgeOffset *= 1.5
			// truncates back to an int: 16 gives 24.
			windowWidth= 498;
			windowHeight= 603;
			// Centres the window vertically relative to a 900-pixel reference height; for example
			// a 1080-pixel screen gives 145 + 90 = 235.
			windowOffset= 145 + (height - 900) / 2;
			nudgeOffset *= 1.5;
			checkBoxLeft += 13;
			checkBoxTop += 28;
			checkBoxWidth += 90;
			checkBoxOffset += 15;
		}else{
			// Same centring against a 600-pixel reference; for example a 600-pixel screen keeps
			// the default gap of 104.
			windowOffset= 104 + (height - 600) / 2;
		}
		
		
		/* CREATE THE MAIN WINDOW */
		int x= (width - windowWidth) / 2;
		// Resting position; for example a 800 by 600 screen gives x = (800 - 332) / 2 = 234 and y
		// = 600 - 402 - 104 = 94.
		int y= height - windowHeight - windowOffset;
		
		windowAnimation= new WindowAnimation(ImageDefines.getDefaultWindowPath(), x, y, windowWidth, windowHeight, "TalentGainScreen");
		windowAnimation.setVisible(true);
		
		// The mutators are created once and reused; setVisible stops them and clears their key
		// frames before each new animation.
		locationMutator= new LocationMutator(windowAnimation, this);
		opacityMutator= new OpacityMutator(windowAnimation, this);
		
		screenRoot.addChild(windowAnimation);
		
		
		LabelAnimation label;
		
		/* CREATE THE TEXT ANIMATIONS */
		/* TITLE ANIMATION */
		if (ImageDefines.isHighResolution()){
			// A fixed-width label centred on the window: 450 / 2 = 225, so it starts 225 to the
			// left of the centre line.
			label= new LabelAnimation((windowWidth / 2) - 225, 30, 450, 45);
		}else{
			label= new LabelAnimation((windowWidth / 2) - 150, 20, 300, 30);
		}
		label.setAlign(2);
		label.setFont(FontDefines.getDefaultPopupFont());
		
		label.setColor(Color.white);
		label.setText("Select talent to learn:");
		
		label.setVisible(true);
		windowAnimation.addChild(label);
		
		
		/* CREATE THE CHECKBOXES */
		checkBoxes= new CheckBoxAnimation[5];
		
		// Boxes start untitled and are laid out unindented; initCheckBox later sets the title, the
		// indent and the enabled state.
		for (int i= 0; i < checkBoxes.length; i++){
			checkBoxes[i]= ButtonDefines.createDefaultCheckBox(null, checkBoxLeft, checkBoxTop + (i * checkBoxOffset), checkBoxWidth, this);
			checkBoxes[i].setActionListener(this);
			checkBoxes[i].addInputListener(this);
			checkBoxes[i].setVisible(true);
			
			windowAnimation.addChild(checkBoxes[i]);
		}
		
		
		/* CREATE THE CONNECTOR IMAGES */
		connectors= new ImageAnimation[4];
		
		// Connector i is placed between rows i and i + 1, so its y steps by the same
		// checkBoxOffset as the rows.
		for (int i= 0; i < connectors.length; i++){
			if (ImageDefines.isHighResolution())
				connectors[i]= new ImageAnimation(ImageDefines.getImagePath("interface/talentConnectors.png"), (windowWidth / 2) - 188, 106 + (i * checkBoxOffset), 2, 1);
			else
				connectors[i]= new ImageAnimation(ImageDefines.getImagePath("interface/talentConnectors.png"), (windowWidth / 2) - 123, 73 + (i * checkBoxOffset), 2, 1);
			connectors[i].setVisible(true);
			
			windowAnimation.addChild(connectors[i]);
		}
		
		
		/* CREATE THE DESCRIPTION TEXT AREA */
		if (ImageDefines.isHighResolution())
			textArea= new TextAreaAnimation(null, 36, 315, 426, 180, null);
		else
			textArea= new TextAreaAnimation(null, 24, 210, 284, 120, null);
		
		textArea.setFont(FontDefines.getDefaultDescFont());
		textArea.setColor(ColorDefines.DESC_COLOR);
		
		textArea.setVisible(true);
		textArea.setEnabled(true);
		textArea.setClickable(true);
		
		windowAnimation.addChild(textArea);
		
		
		
		/* CREATE THE REMAINING TALENTS COUNT FIELD */
		
		if (ImageDefines.isHighResolution())
			label= ButtonDefines.createDefaultLabel("Points remaining:", (windowWidth / 2) - 131, 480, 230);
		else
			label= ButtonDefines.createDefaultLabel("Points remaining:", (windowWidth / 2) - 85, 320, 150);
		
		windowAnimation.addChild(label);
		
		
		if (ImageDefines.isHighResolution())
			remainingField= ButtonDefines.createDefaultLabel(null, (windowWidth / 2) + 74, 480, 75);
		else
			remainingField= ButtonDefines.createDefaultLabel(null, (windowWidth / 2) + 50, 320, 50);
		
		// Text is filled by setSubtype and updated when a box is checked or unchecked.
		remainingField.setColor(Color.white);
		
		windowAnimation.addChild(remainingField);
		
		
		
		/* CREATE THE CANCEL BUTTON */
		if (ImageDefines.isHighResolution())
			cancelButton= ButtonDefines.createDefaultButton("Cancel", (windowWidth / 2) - 228, 518, 225, this);
		else
			cancelButton= ButtonDefines.createDefaultButton("Cancel", (windowWidth / 2) - 150, 345, 150, this);
		
		windowAnimation.addChild(cancelButton);
		
		
		
		/* CREATE THE ACCEPT BUTTON */
		if (ImageDefines.isHighResolution())
			acceptButton= ButtonDefines.createDefaultButton("Accept", (windowWidth / 2) + 3, 518, 225, this);
		else
			acceptButton= ButtonDefines.createDefaultButton("Accept", (windowWidth / 2), 345, 150, this);
		
		windowAnimation.addChild(acceptButton);
	}
	
	/** This function initalises a check box with a given talent type.
	 * 
	 * @param index the index of the check box to initalise.
	 * @param talent the talent bit of the check box. If it is 0, the check box is hidden.
	 * @param column if the column is -1 or -2, the check box is indented and the matching connector image is shown;
	 * otherwise it is placed unindented.
	 */
	private void initCheckBox(int index, int talent, int column){
		// Same as the four-argument version with no prerequisite, so a visible box is enabled
		// unless its talent is already known.
		initCheckBox(index, talent, column, 0);
	}
	
	/** This function initalises a check box with a given talent type.
	 * 
	 * @param index the index of the check box to initalise.
	 * @param talent the talent bit of the check box. If it is 0, the check box is hidden.
	 * @param column if the column is -1 or -2, the check box is indented and the matching connector image is shown;
	 * otherwise it is placed unindented.
	 * @param prereq the talent that should be taken before the specified one. If this prereq is 0, it is ignored.
	 */
	private void initCheckBox(int index, int talent, int column, int prereq){
		
		// A non-positive talent hides the row; case 4 of setSubtype uses this to leave the fifth
		// row empty.
		if (talent > 0){
			
			checkBoxes[index].setVisible(true);
			checkBoxes[index].setTitle(Talents.getName(talent));
			
			// Only rows below the first can be indented, because row 0 has no connector above it.
			if (index > 0){
				if (column == -1 || column == -2){
					// Maps column -1 to connector image 0 and column -2 to image 1.
					int offset= ((-1 * column) - 1);
					checkBoxes[index].setLocation(checkBoxLeft + checkBoxOffset, checkBoxTop + (index * checkBoxOffset));
					connectors[index - 1].setImageIndex(offset);
					connectors[index - 1].setVisible(true);
				}else{
					checkBoxes[index].setLocation(checkBoxLeft, checkBoxTop + (index * checkBoxOffset));
					connectors[index - 1].setVisible(false);
				}
				
				// A known talent shows checked but stays disabled, because setSubtype disabled
				// every box before calling here; an unknown talent whose prerequisite is unknown
				// also stays disabled.
				if (Singletons.player.isTalentKnown(talent)){
					checkBoxes[index].setChecked(true);
				}else if (prereq == 0 || Singletons.player.isTalentKnown(prereq)){
					checkBoxes[index].setEnabled(true);
				}
				
			}else{
				// Row 0 takes no prerequisite, so it is only checked or enabled.
				if (Singletons.player.isTalentKnown(talent))
					checkBoxes[index].setChecked(true);
				else
					checkBoxes[index].setEnabled(true);
			}
			
		}else{
			// The cleared title makes a hidden row match no talent name in getTalent.
			checkBoxes[index].setVisible(false);
			checkBoxes[index].setEnabled(false);
			checkBoxes[index].setTitle(null);
			if (index > 0){
				connectors[index - 1].setVisible(false);
			}
		}
	}
	
	public Animation getScreenRoot(){ return screenRoot; }
	
	public boolean isVisible(){ return screenRoot.isVisible(); }
	public boolean isEnabled(){ return screenRoot.isEnabled(); }
	
	public int getSubType(){ return subtype; }
	
	/**
	 * Returns false for row 0 and for out-of-range indexes; other rows count as indented when
	 * moved right of checkBoxLeft by initCheckBox.
	 */
	public boolean isIndented(int index){
		
		if (index <= 0 || index >= checkBoxes.length)
			return false;
		
		/* Indentation is read from the check box position. */
		return checkBoxes[index].getX() > checkBoxLeft;
	}
	
	
	
	public void setSubtype(int type){
		subtype= type;
		
		// Clears the previous group first, so initCheckBox only has to enable what is available; a
		// type outside 0 to 4 leaves every box unchecked and disabled with its old title.
		for (int i= 0; i < checkBoxes.length; i++){
			checkBoxes[i].setChecked(false);
			checkBoxes[i].setEnabled(false);
		}
		
		
		// Each case fills the five rows with talent bits; the fourth argument names the parent
		// that must be known before an indented child can be chosen.
		switch (type){
			
			case 0:{
				initCheckBox(0, 16, 0);
				initCheckBox(1, 128, 0);
				initCheckBox(2, 256, -1, 128);
				initCheckBox(3, 512, -2, 128);
				initCheckBox(4, 1024, 0);
				
				break;
			}
			case 1:{
				initCheckBox(0, 1, 0);
				initCheckBox(1, 2, -1, 1);
				initCheckBox(2, 4, -2, 1);
				initCheckBox(3, 8, 0);
				initCheckBox(4, 32, 0);
				
				break;
			}
			case 2:{
				initCheckBox(0, 262144, 0);
				initCheckBox(1, 1048576, 0);
				initCheckBox(2, 131072, 0);
				initCheckBox(3, 2097152, 0);
				initCheckBox(4, 4194304, 0);
				
				break;
			}
			case 3:{
				initCheckBox(0, 4096, 0);
				initCheckBox(1, 8192, -1, 4096);
				initCheckBox(2, 16384, -2, 4096);
				initCheckBox(3, 32768, -2, 4096);
				initCheckBox(4, 65536, 0);
				
				break;
			}
			case 4:{
				initCheckBox(0, 524288, 0);
				initCheckBox(1, 64, 0);
				initCheckBox(2, 2048, 0);
				initCheckBox(3, 8388608, 0);
				// Passing 0 hides the last row and its connector, so this group shows four
				// talents.
				initCheckBox(4, 0, -1);
				
				break;
			}
		}
		
		// Points left is choices granted minus talents already known; picking a box shows one less
		// until it is unchecked.
		int remaining= Singletons.player.getTalentChoices() - Singletons.player.getNumberOfKnownTalents();
		remainingField.setText(""+(remaining));
		
	}
	
	/**
	 * Showing slides the window up with a bounce. Hiding either fades it out, when accept was
	 * enabled at the moment of the call, or slides it back down.
	 */
	public void setVisible(boolean visible){
		boolean enableNeeded= false;
		
		// Must be read before the show path disables acceptButton: the accept handler calls this
		// while acceptButton is still enabled, while cancel and escape disable it first to get the
		// slide-down instead of the fade.
		if (acceptButton.isEnabled())
			enableNeeded= true;
		
		
		/* DISABLE THE SCREEN WHEN HIDING IT */
		if (!visible){
			// The second argument is passed along with the disable; only the shown call sets it to
			// true.
			screenRoot.setEnabled(false, true);
		}else{
			cancelButton.setEnabled(true);
		}
		
		/* DEPENDING ON THE REQUESTED VISIBILITY, DO THE APPROPRIATE EFFECTS */
		if (visible){
			screenRoot.setOpacity(1);
			screenRoot.setVisible(true);
			
			// Nothing is chosen when the screen opens, so accept stays off until a box is checked.
			acceptButton.setEnabled(false);
			
			windowAnimation.setOpacity(1);
			
			/* SET FOCUS TO THE FIRST AVAILABLE CHECKBOX */
			boolean initialFocusSet= false;
			// Focus goes to the first enabled box, and its focus event fills the description; with
			// no enabled box, focus falls back to cancel and the description is cleared.
			for (int i= 0; i < checkBoxes.length; i++){
				if (checkBoxes[i].isEnabled()){
					Singletons.client.requestFocus(checkBoxes[i]);
					initialFocusSet= true;
					break;
				}
			}
			if (!initialFocusSet){
				Singletons.client.requestFocus(cancelButton);
				textArea.setText(null);
			}
			
			SoundManager.playManagedSound("sounds/interface/startGainTalent.wav");
			
			// Stops any running slide so the new key frames start from a clean list.
			locationMutator.stop();
			locationMutator.clearKeyFrames();
			
			int x= (screenRoot.getWidth() - windowWidth) / 2;
			
			int y= screenRoot.getHeight() - windowHeight - windowOffset;
			// Four frames: from the bottom edge up past the target, then down, up and onto y. With
			// nudge 16 and y 94 they pass 78, 102 and 90 before ending at 94.
			locationMutator.addKeyFrame(new LocationKeyFrame(200, x, screenRoot.getHeight(), x, y - nudgeOffset));
			locationMutator.addKeyFrame(new LocationKeyFrame(100, x, y - nudgeOffset, x, y + (nudgeOffset / 2)));
			locationMutator.addKeyFrame(new LocationKeyFrame(50, x, y + (nudgeOffset / 2), x, y - (nudgeOffset / 4)));
			locationMutator.addKeyFrame(new LocationKeyFrame(50, x, y - (nudgeOffset / 4), x, y));
			
			locationMutator.start();
			
		}else{
			// Accept path: play the gained sound and fade opacity from 1 to 0; handleMutatorEvent
			// hides the root when the fade ends.
			if (enableNeeded){
				SoundManager.playManagedSound("sounds/interface/talentGained.wav");
				opacityMutator.stop();
				opacityMutator.clearKeyFrames();
				
				opacityMutator.addKeyFrame(new OpacityKeyFrame(500, 1, 0));
				opacityMutator.start();
			}else{
				SoundManager.playManagedSound("sounds/interface/startGainTalent.wav");
				locationMutator.stop();
				locationMutator.clearKeyFrames();
				
				int x= (screenRoot.getWidth() - windowWidth) / 2;
				
				int y= screenRoot.getHeight() - windowHeight - windowOffset;
				// Slides from the resting y down to the screen height; handleMutatorEvent compares
				// the window's y with that height to decide whether to hide the root.
				locationMutator.addKeyFrame(new LocationKeyFrame(200, x, y, x, screenRoot.getHeight()));
				locationMutator.start();
			}
		}
		
	}
	
	/**
	 * Finds a row's talent by comparing its title with the name of each of the first
	 * Talents.ENTRIES single-bit values; returns 0 for an out-of-range index or when no name
	 * matches.
	 */
	private int getTalent(int index){
		if (index < 0 || index >= checkBoxes.length)
			return 0;
		
		String title= checkBoxes[index].getTitle();
		
		for (int i= 0; i < Talents.ENTRIES; i++){
			if (title.compareTo(Talents.getName(BitDefines.BITS[i])) == 0){
				return BitDefines.BITS[i];
			}
		}
		
		return 0;
	}
	
	/**
	 * Shows the talent's description for a row, or blanks the text area when the row holds no
	 * talent.
	 */
	private void updateDescription(int index){
		int talent= getTalent(index);
		
		if (talent > 0){
			textArea.setText(Talents.getDesc(talent));
		}else{
			textArea.setText(null);
		}
	}
	
	/* ACTION LISTENERS */
	public void actionPerformed(ActionEvent e){
		
		// Keyboard navigation and selection come in as named commands; a plain button click has no
		// command and is handled in the else branch.
		if (e.getActionCommand() != null){
			
			String command= e.getActionCommand();
			
			// Forward order: enabled boxes top to bottom, then cancel, then accept if enabled,
			// otherwise back to the first enabled box.
			if (command.compareTo("FOCUS_TRAVERSE_FORWARD") == 0){
				
				if (e.getSource() == cancelButton){
					// While nothing is chosen, cancel wraps to the first enabled box; if no box is
					// enabled, focus stays where it is.
					if (!acceptButton.isEnabled()){
						for (int i= 0; i < checkBoxes.length; i++){
							if (checkBoxes[i].isEnabled()){
								Singletons.client.requestFocus(checkBoxes[i]);
								break;
							}
						}
					}else{
						Singletons.client.requestFocus(acceptButton);
					}
				}else if (e.getSource() == acceptButton){
					for (int i= 0; i < checkBoxes.length; i++){
						if (checkBoxes[i].isEnabled()){
							Singletons.client.requestFocus(checkBoxes[i]);
							return;
						}
					}
					Singletons.client.requestFocus(cancelButton);
				}else{
					
					int index= -1;
					
					for (int i= 0; i < checkBoxes.length; i++){
						if (checkBoxes[i] == e.getSource()){
							index= i;
							break;
						}
					}
					
					// The last row has nothing below it, so it and any unknown source fall through
					// to cancel.
					if (index >= 0 && index < checkBoxes.length - 1){
						
						for (int i= index + 1; i < checkBoxes.length; i++){
							if (checkBoxes[i].isEnabled()){
								Singletons.client.requestFocus(checkBoxes[i]);
								return;
							}
						}
					}
					
					Singletons.client.requestFocus(cancelButton);
				}
				
			}else if (command.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0){
				
				if (e.getSource() == cancelButton){
					for (int i= checkBoxes.length - 1; i >= 0; i--){
						if (checkBoxes[i].isEnabled()){
							Singletons.client.requestFocus(checkBoxes[i]);
							break;
						}
					}
				}else if (e.getSource() == acceptButton){
					Singletons.client.requestFocus(cancelButton);
				}else{
					
					int index= -1;
					
					for (int i= checkBoxes.length - 1; i >= 0; i--){
						if (checkBoxes[i] == e.getSource()){
							index= i;
							break;
						}
					}
					
					// Backward order mirrors forward: a box moves to the previous enabled box, and
					// row 0 or a source not found wraps to accept, or to cancel while accept is
					// off.
					if (index > 0 && index < checkBoxes.length){
						
						for (int i= index - 1; i >= 0; i--){
							if (checkBoxes[i].isEnabled()){
								Singletons.client.requestFocus(checkBoxes[i]);
								return;
							}
						}
					}
					
					if (acceptButton.isEnabled())
						Singletons.client.requestFocus(acceptButton);
					else
						Singletons.client.requestFocus(cancelButton);
				}
				
			}else if (command.compareTo("FOCUS_TRAVERSE_SELECT") == 0){
				if (e.getSource() instanceof CheckBoxAnimation){
					CheckBoxAnimation box= (CheckBoxAnimation)e.getSource();
					
					// Checking a box disables every other box, so the checked one is the only
					// enabled box left; the accept loop relies on this.
					if (box.isChecked()){
						for (int i= 0; i < checkBoxes.length; i++){
							if (checkBoxes[i] != box){
								checkBoxes[i].setEnabled(false);
							}
						}
						
						
						// Shows the count as if the chosen talent were already learned; for
						// example 3 choices with 1 known shows 1.
						int remaining= Singletons.player.getTalentChoices() - Singletons.player.getNumberOfKnownTalents() - 1;
						remainingField.setText(""+(remaining));
						
						acceptButton.setEnabled(true);
					}else{
						// Unchecking rebuilds the whole group, which re-enables every box that was
						// available before the choice.
						setSubtype(subtype);
						
						int remaining= Singletons.player.getTalentChoices() - Singletons.player.getNumberOfKnownTalents();
						remainingField.setText(""+(remaining));
						
						acceptButton.setEnabled(false);
					}
				}
			}else if (command.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0){
				// Accept is disabled before hiding so setVisible takes the slide-down path, not
				// the fade used for a learned talent.
				acceptButton.setEnabled(false);
				setVisible(false);
				
				Singletons.player.processCreatureEvent(new CreatureEvent(22, Singletons.player, 0));
			}
			
		}else{
			
			if (e.getSource() == cancelButton){
				// Same order as escape: disable accept, slide the window away, then send the
				// player event 22.
				acceptButton.setEnabled(false);
				setVisible(false);
				
				Singletons.player.processCreatureEvent(new CreatureEvent(22, Singletons.player, 0));
				
			}else if (e.getSource() == acceptButton){
				// Takes the box that is both enabled and checked; known talents are checked but
				// disabled, so they are skipped.
				for (int i= 0; i < checkBoxes.length; i++){
					if (checkBoxes[i].isEnabled() && checkBoxes[i].isChecked()){
						int talent= getTalent(i);
						
						if (talent > 0){
							
							// Hides while accept is still enabled, which selects the fade and
							// gained sound, then marks the talent known and sends event 23.
							setVisible(false);
							Singletons.player.setTalentKnown(talent, true);
							
							Singletons.player.processCreatureEvent(new CreatureEvent(23, Singletons.player, 0));
							Singletons.combatLog.println("You have learned a new talent.");
							break;
						}
					}
				}
			}
		}
	}
	
	/* INPUT LISTENERS */
	public void handleKeyEvent(KeyEvent e, Animation source){

	}
	/**
	 * Hovering over a disabled box can't move focus there, so its description is shown directly;
	 * hovering over an enabled source takes focus, and its focus event updates the text.
	 */
	public void handleMouseEvent(MouseEvent e, Animation source){
		if (e.getID() == MouseEvent.MOUSE_ENTERED){
			if (!source.isEnabled()){
				for (int i= 0; i < checkBoxes.length; i++){
					if (checkBoxes[i] == source){
						updateDescription(i);
						break;
					}
				}
				
			}else{
				Singletons.client.requestFocus(source);
			}
		}
	}
	
	/**
	 * The description follows keyboard focus: a box that gains focus shows its talent, and any
	 * loss of focus blanks the text until the next gain.
	 */
	public void handleFocusEvent(FocusEvent e, Animation source){
		if (e.getID() == FocusEvent.FOCUS_GAINED){
			for (int i= 0; i < checkBoxes.length; i++){
				if (checkBoxes[i] == source){
					updateDescription(i);
					break;
				}
			}
		}else if (e.getID() == FocusEvent.FOCUS_LOST){
			textArea.setText(null);
		}
	}
	
	
	/* MUTATOR LISTENERS */
	public void handleMutatorEvent(MutatorEvent event){
		// Reacts to event ID 4 from either mutator; the location mutator hides the root only when
		// the window ended at the bottom edge, so the slide-in keeps it visible.
		if (event.getID() == 4){
			if (event.getSource() == locationMutator){
				if (windowAnimation.getY() == screenRoot.getHeight()){
					screenRoot.setVisible(false);
				}
				
				SoundManager.playManagedSound("sounds/interface/stopGainTalent.wav");
			}else if (event.getSource() == opacityMutator){
				screenRoot.setVisible(false);
			}
		}
	}
	
}
