/*
 * Shows a window of challenge checkboxes, ten to a column, and a text area describing the checkbox
 * under the mouse pointer. Each time the screen is shown, the checkbox states are reloaded from
 * the challenge bits in Singletons.keyConfig. Only the Return button takes keyboard focus: any
 * traversal lands on it. Escape, F4 and Return all send code 100 to the client. Mouse enter and
 * exit events from the checkboxes swap the description text, and a remembered hover target decides
 * when the default text comes back.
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

public class ChallengeScreen implements ActionListener,InputListener, ScreenInterface
{
   /**
    * Shown on construction, on every show, and whenever the pointer leaves the checkbox whose
    * description is displayed.
    */
   private static final String DEFAULT_DESC = "Hover mouse over the checkboxes to find out how to unlock them.";
   private LayerAnimation screenRoot;
   private WindowAnimation challengeFrame;
   /**
    * Sized RewardDefines.CHALLENGES. Index i lines up with CHALLENGE_TITLES[i],
    * getChallengeDesc(i) and BitDefines.BITS[i].
    */
   private CheckBoxAnimation challenges[];
   private ImageAnimation challengeBanner;
   private ButtonAnimation returnButton;
   private TextAreaAnimation descTextArea;
   private LogoAnimation logoAnimation;
   
   public ChallengeScreen(int screenWidth, int screenHeight) throws Exception
   {
      screenRoot = new LayerAnimation(0, 0, screenWidth, screenHeight);

      // The high-resolution frame, 1280 by 570, is the low-resolution 850 by 380 scaled by about
      // 1.5. It is centred the same way the buttons are.
      if (ImageDefines.isHighResolution())
         challengeFrame = new WindowAnimation(ImageDefines.getImagePath("interface/deathFrame.png"),screenWidth/2-640,screenHeight-795,1280,570);
      else
         challengeFrame = new WindowAnimation(ImageDefines.getImagePath("interface/deathFrame.png"),screenWidth/2-425,screenHeight-530,850,380);
      challengeFrame.setVisible(true);
      screenRoot.addChild(challengeFrame);

      challenges = new CheckBoxAnimation[RewardDefines.CHALLENGES];
      for(int i = 0; i < RewardDefines.CHALLENGES; i++)
      {      
         // Filled column-first. For example, i = 13 gives column 1, row 3, which at low resolution
         // places the checkbox at (15+176, 15+90) = (191, 105).
         int column = i/10;
         int row = i%10;
         if (ImageDefines.isHighResolution())
            challenges[i] = ButtonDefines.createDefaultCheckBox(RewardDefines.CHALLENGE_TITLES[i],27+column*264,27+row*45 ,264, this);
         else
            challenges[i] = ButtonDefines.createDefaultCheckBox(RewardDefines.CHALLENGE_TITLES[i],15+column*176,15+row*30 ,176, this);
         // Registering this screen routes the checkbox's mouse and key events to handleMouseEvent
         // and handleKeyEvent.
         challenges[i].addInputListener(this);
         challengeFrame.addChild(challenges[i]);
      }

      // At low resolution x = 555 sits just past where a third column of checkboxes ends (15 +
      // 3*176 = 543).
      if (ImageDefines.isHighResolution())
         descTextArea = new TextAreaAnimation(null,830,50,420,470 ,this);
      else
         descTextArea = new TextAreaAnimation(null,555,35,280,310 ,this);
      descTextArea.setFont(FontDefines.getDefaultLabelFont());
      descTextArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
      descTextArea.setVisible(true);
      descTextArea.setText(DEFAULT_DESC);
      challengeFrame.addChild(descTextArea);

      if (ImageDefines.isHighResolution())
         challengeBanner = new ImageAnimation(ImageDefines.getImagePath("interface/challengeBanner.png"),screenWidth/2-375,screenHeight-870);
      else
         challengeBanner = new ImageAnimation(ImageDefines.getImagePath("interface/challengeBanner.png"),screenWidth/2-250,screenHeight-580);
      challengeBanner.setVisible(true);
      screenRoot.addChild(challengeBanner);

      if (ImageDefines.isHighResolution())
         returnButton = ButtonDefines.createDefaultButton("Return",screenWidth/2-150,screenHeight-293 ,300, this);
      else
         returnButton = ButtonDefines.createDefaultButton("Return",screenWidth/2-100,screenHeight-195 ,200, this);
      // This listener lets F4 pressed on the Return button reach handleKeyEvent, as it does from
      // the checkboxes.
      returnButton.addInputListener(this);
      screenRoot.addChild(returnButton);

      LabelAnimation copyrightLabel = null;
      if (ImageDefines.isHighResolution())
         copyrightLabel = ButtonDefines.createDefaultTitle("Copyright © 2013, 2014 sample-games.example. All rights reserved.",screenWidth/2-300,screenHeight-38,600);
      else
         copyrightLabel = ButtonDefines.createDefaultTitle("Copyright © 2013, 2014 sample-games.example. All rights reserved.",screenWidth/2-200,screenHeight-25,400);
      screenRoot.addChild(copyrightLabel);

      if (ImageDefines.isHighResolution())
         logoAnimation = new LogoAnimation(screenWidth/2-285,screenHeight-202);
      else
         logoAnimation = new LogoAnimation(screenWidth/2-189,screenHeight-140);
      logoAnimation.setVisible(true);
      screenRoot.addChild(logoAnimation);
   }
   
   public Animation getScreenRoot()
   {
      return ((Animation)(screenRoot));
   }

   public boolean isVisible()
   {
      return (screenRoot.isVisible());
   }

   public boolean isEnabled()
   {
      return (screenRoot.isEnabled());
   }
   
   /**
    * Unlike the layer-wide enabling on the other screens, only the Return button is enabled or
    * disabled here. Reloading the checkbox states on every show picks up challenges completed
    * since the last visit.
    */
   public void setVisible(boolean visible)
   {
      returnButton.setEnabled(visible);
      screenRoot.setVisible(visible);
      if (visible)
      {
         screenRoot.setOpacity(1.0);
         Singletons.client.requestFocus(returnButton);
         descTextArea.setText(DEFAULT_DESC);

         for(int i = 0; i < RewardDefines.CHALLENGES; i++)
         {      
            // Both branches set the state explicitly, so a box checked on an earlier show is
            // cleared if its bit is no longer set.
            if (Singletons.keyConfig.getChallenge(BitDefines.BITS[i]))
               challenges[i].setChecked(true);
            else
               challenges[i].setChecked(false);
         }
      }
   }

   /**
    * Only Return is toggled; the checkboxes keep their enabled state, and the whole layer is
    * dimmed to 0.5 opacity.
    */
   public void setEnabled(boolean enabled)
   {
      returnButton.setEnabled(enabled);
      if (enabled)
         screenRoot.setOpacity(1.0);
      else
         screenRoot.setOpacity(0.5);
   }
   
   public void actionPerformed(ActionEvent e)
   {
      if (e.getActionCommand() != null)
      {
         String actionEvent = e.getActionCommand();
         if (actionEvent.compareTo("FOCUS_TRAVERSE_FORWARD") == 0)
         {
            // Traversal in either direction from any other control moves focus to Return. From
            // Return itself nothing changes, so focus stays where it is.
            if (e.getSource() != returnButton)
               Singletons.client.requestFocus(returnButton);
         }
         else
         if (actionEvent.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0)
         {
            if (e.getSource() != returnButton)
               Singletons.client.requestFocus(returnButton);
         }
         else 
         if (actionEvent.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0)
         {
            Singletons.client.buttonPressed(100);
         }
      }
      else
      if (e.getSource() == returnButton)
      {
         Singletons.client.buttonPressed(100);
      }
   }
   
   /**
    * Only the press of F4 acts, sending the same code 100 as Return. Releases and other keys are
    * ignored.
    */
   public void handleKeyEvent(KeyEvent e, Animation animation)
   {
      if (e.getID() == KeyEvent.KEY_PRESSED)
      {
         if (e.getKeyCode() == KeyEvent.VK_F4)
            Singletons.client.buttonPressed(100);
      }
   }
   
   /**
    * Remembers which checkbox owns the current description. An exit from some other animation then
    * leaves the text alone, even if it arrives after the enter on a new checkbox.
    */
   private Animation mouseOver = null;
   public void handleMouseEvent(MouseEvent e, Animation animation)
   {
      if (e.getID() == MouseEvent.MOUSE_ENTERED)
      {
         // A linear search identifies the checkbox. Entering the Return button matches none and
         // leaves the text unchanged.
         for(int i = 0; i < RewardDefines.CHALLENGES; i++)
         {      
            if (animation == challenges[i])
            {
               descTextArea.setText(RewardDefines.getChallengeDesc(i));
               mouseOver = animation;
               break;
            }
         }
      }
      else
      if (e.getID() == MouseEvent.MOUSE_EXITED)
      {
         if (mouseOver == animation)
         {
            descTextArea.setText(DEFAULT_DESC);
            mouseOver = null;
         }
      }
   }

   
   /**
    * Focus events need no handling on this screen.
    */
   public void handleFocusEvent(FocusEvent e, Animation animation)
   {
   }

}
