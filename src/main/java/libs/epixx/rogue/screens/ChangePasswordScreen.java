/*
 * Collects a new password twice through two masked text fields and enables the change button only
 * while getPassword() yields a value. That value is recomputed on every edit of either field.
 * Activating the button disables it and sends code 120 to Singletons.client; getPassword() then
 * exposes the accepted text. Showing the screen clears both fields. Keyboard focus moves in a ring
 * through the fields and buttons, skipping the change button while it is disabled.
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

public class ChangePasswordScreen implements ActionListener, TextListener, ScreenInterface
{
   private LayerAnimation screenRoot;
   private TextFieldAnimation enterPasswordField;
   private TextFieldAnimation reEnterPasswordField;
   private ButtonAnimation changePasswordButton;
   private ButtonAnimation returnButton;
   private LogoAnimation logoAnimation;
   
   public ChangePasswordScreen(int screenWidth, int screenHeight) throws Exception
   {
      screenRoot = new LayerAnimation(0, 0, screenWidth, screenHeight);

      LabelAnimation enterPasswordLabel = null;
      if (ImageDefines.isHighResolution())
         enterPasswordLabel = ButtonDefines.createDefaultLabel("Enter New Password",screenWidth/2-150,screenHeight-623,300);
      else
         enterPasswordLabel = ButtonDefines.createDefaultLabel("Enter New Password",screenWidth/2-100,screenHeight-415,200);
      screenRoot.addChild(enterPasswordLabel);

      if (ImageDefines.isHighResolution())
         enterPasswordField = ButtonDefines.createDefaultTextField(null,screenWidth/2-160,screenHeight-600,320,this);
      else
         enterPasswordField = ButtonDefines.createDefaultTextField(null,screenWidth/2-105,screenHeight-400,210,this);
      // The echo character masks the typed text; getText() still returns what was typed.
      enterPasswordField.setEchoChar('*');
      screenRoot.addChild(enterPasswordField);

      LabelAnimation reEnterPasswordLabel = null;
      if (ImageDefines.isHighResolution())
         reEnterPasswordLabel = ButtonDefines.createDefaultLabel("Re-enter New Password",screenWidth/2-150,screenHeight-518,300);
      else
         reEnterPasswordLabel = ButtonDefines.createDefaultLabel("Re-enter New Password",screenWidth/2-100,screenHeight-345,200);
      screenRoot.addChild(reEnterPasswordLabel);

      if (ImageDefines.isHighResolution())
         reEnterPasswordField = ButtonDefines.createDefaultTextField(null,screenWidth/2-160,screenHeight-495,320,this);
      else
         reEnterPasswordField = ButtonDefines.createDefaultTextField(null,screenWidth/2-105,screenHeight-330,210,this);
      reEnterPasswordField.setEchoChar('*');
      screenRoot.addChild(reEnterPasswordField);
      
      // Both fields feed textValueChanged, so an edit in either one re-evaluates the button.
      enterPasswordField.setTextListener(this);
      reEnterPasswordField.setTextListener(this);

      if (ImageDefines.isHighResolution())
         changePasswordButton = ButtonDefines.createDefaultButton("Change password",screenWidth/2-150,screenHeight-398 ,300, this);
      else
         changePasswordButton = ButtonDefines.createDefaultButton("Change password",screenWidth/2-100,screenHeight-265 ,200, this);
      screenRoot.addChild(changePasswordButton);

      if (ImageDefines.isHighResolution())
         returnButton = ButtonDefines.createDefaultButton("Return",screenWidth/2-150,screenHeight-293 ,300, this);
      else
         returnButton = ButtonDefines.createDefaultButton("Return",screenWidth/2-100,screenHeight-195 ,200, this);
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
    * Returns the first field's text only when both fields are non-empty, identical (compareTo ==
    * 0) and accepted by isAllowedEmail. Otherwise it returns null. For example, "abc" in both
    * fields gives "abc"; "abc" and "abd" give null; "a b" in both gives null, because a space is
    * not an allowed character.
    */
   public String getPassword()
   {
      String password1 = enterPasswordField.getText();
      String password2 = reEnterPasswordField.getText();
      if (password1 != null && password1.length() > 0 && password2 != null && password2.length() > 0 && password1.compareTo(password2) == 0 && isAllowedEmail(password1))
         return (password1);
      return (null);
   }

   public void setVisible(boolean visible)
   {
      // Enabled state follows visibility. Full opacity is restored in case setEnabled(false) left
      // it at 0.5.
      screenRoot.setEnabled(visible, true);
      screenRoot.setVisible(visible);
      if (visible)
      {
         screenRoot.setOpacity(1.0);
         // Old entries are wiped on each show. The change button is then disabled directly rather
         // than left to depend on a text event.
         enterPasswordField.setText(null);
         reEnterPasswordField.setText(null);
         Singletons.client.requestFocus(enterPasswordField);
         changePasswordButton.setEnabled(false);
      }
   }

   public void setEnabled(boolean enabled)
   {
      screenRoot.setEnabled(enabled, true);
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
            // Forward order is new password, re-entered password, change button, Return, and back
            // to the first field. From the second field, Return is chosen while the change button
            // is disabled.
            if (e.getSource() == enterPasswordField)
               Singletons.client.requestFocus(reEnterPasswordField);
            else
            if (e.getSource() == reEnterPasswordField)
            {
               if (changePasswordButton.isEnabled())
                  Singletons.client.requestFocus(changePasswordButton);
               else
                  Singletons.client.requestFocus(returnButton);
            }
            else
            if (e.getSource() == changePasswordButton)
               Singletons.client.requestFocus(returnButton);
            else
            if (e.getSource() == returnButton)
               Singletons.client.requestFocus(enterPasswordField);
         }
         else
         if (actionEvent.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0)
         {
            if (e.getSource() == enterPasswordField)
               Singletons.client.requestFocus(returnButton);
            else
            if (e.getSource() == reEnterPasswordField)
               Singletons.client.requestFocus(enterPasswordField);
            else
            if (e.getSource() == changePasswordButton)
               Singletons.client.requestFocus(reEnterPasswordField);
            else
            if (e.getSource() == returnButton)
            {
               // The backward ring mirrors the forward one, skipping the disabled change button
               // and going straight to the re-entered password field.
               if (changePasswordButton.isEnabled())
                  Singletons.client.requestFocus(changePasswordButton);
               else
                  Singletons.client.requestFocus(reEnterPasswordField);
            }
         }
         else 
         if (actionEvent.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0)
         {
            // Escape sends the same code, 100, as Return.
            Singletons.client.buttonPressed(100);
         }
      }
      else
      if (e.getSource() == changePasswordButton)
      {
         // Disabled before sending 120. It is re-enabled only by a later edit that again yields a
         // password, or reset when the screen is next shown.
         changePasswordButton.setEnabled(false);
         Singletons.client.buttonPressed(120);
      }
      else
      if (e.getSource() == returnButton)
      {
         Singletons.client.buttonPressed(100);
      }
   }

   /**
    * Keeps the button's enabled state equal to whether getPassword() currently returns non-null.
    */
   public void textValueChanged(TextEvent e)
   {
      if (getPassword() != null)
         changePasswordButton.setEnabled(true);
      else
         changePasswordButton.setEnabled(false);
      
   }
   
   /**
    * Returns true only for non-null, non-empty text with at most one '@' and every character drawn
    * from ASCII letters, digits, '_', '-', '.' and '@'.
    */
   public boolean isAllowedEmail(String password)
   {
      boolean allowed = false;

      if (password != null)
      {
         int length = password.length();
         if (length == 0)
            return (false);

         // at most one '@' is allowed
         int fCount = -1;
         // fCount holds the index of the first '@' seen, with -1 meaning none so far. A second '@'
         // returns false at once: "a@b@c" fails on reaching index 3.
         for(int i = 0; i < length; i++)
         {
            if (password.charAt(i) == '@')
            {
               if (fCount != -1)
                  return (false);
               fCount = i;
            }
         }
         
         // Any character outside the set sets allowed to false and ends the loop. Allowed stays
         // true only if every character passes, so "ab!" fails on '!'.
         for(int i = 0; i < length; i++)
         {
            char c = password.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == '@')
            {
               allowed = true;
            }
            else
            {
               allowed = false;
               break;
            }
         }
      }
      // Null input never enters the checks and returns the initial false.
      return (allowed);
   }
}
