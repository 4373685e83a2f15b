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

public class AccountScreen implements ActionListener, ScreenInterface
{
   /**
    * Every widget is added as a child of this layer, and the visibility, enabled and opacity
    * methods act on it alone.
    */
   private LayerAnimation screenRoot;
   private ButtonAnimation changePasswordButton;
   private ButtonAnimation registerAccountButton;
   private ButtonAnimation deleteAccountButton;
   private ButtonAnimation returnButton;
   private LogoAnimation logoAnimation;
   
   public AccountScreen(int screenWidth, int screenHeight) throws Exception
   {
      screenRoot = new LayerAnimation(0, 0, screenWidth, screenHeight);
      
      // Each button is centred: x = screenWidth/2 - width/2, so with screenWidth 1920 a 300-wide
      // button spans 810 to 1110. The high-resolution offsets are the low-resolution ones times
      // about 1.5 (335 becomes 503, 195 becomes 293).
      if (ImageDefines.isHighResolution())
         changePasswordButton = ButtonDefines.createDefaultButton("Change password",screenWidth/2-150,screenHeight-503 ,300, this);
      else
         changePasswordButton = ButtonDefines.createDefaultButton("Change password",screenWidth/2-100,screenHeight-335 ,200, this);
      screenRoot.addChild(changePasswordButton);

      if (ImageDefines.isHighResolution())
         registerAccountButton = ButtonDefines.createDefaultButton("Register account",screenWidth/2-150,screenHeight-450 ,300, this);
      else
         registerAccountButton = ButtonDefines.createDefaultButton("Register account",screenWidth/2-100,screenHeight-300 ,200, this);
      screenRoot.addChild(registerAccountButton);
      
      if (ImageDefines.isHighResolution())
         deleteAccountButton = ButtonDefines.createDefaultButton("Delete account",screenWidth/2-150,screenHeight-398 ,300, this);
      else
         deleteAccountButton = ButtonDefines.createDefaultButton("Delete account",screenWidth/2-100,screenHeight-265 ,200, this);
      screenRoot.addChild(deleteAccountButton);

      if (ImageDefines.isHighResolution())
         returnButton = ButtonDefines.createDefaultButton("Return",screenWidth/2-150,screenHeight-293 ,300, this);
      else
         returnButton = ButtonDefines.createDefaultButton("Return",screenWidth/2-100,screenHeight-195 ,200, this);
      screenRoot.addChild(returnButton);

      // Kept in a local only, because nothing after construction refers to the label again.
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
    * Enabled state follows visibility. Full opacity is restored because setEnabled(false) may have
    * left the layer at 0.5. Focus goes to the first button so keyboard traversal starts at the top
    * of the ring.
    */
   public void setVisible(boolean visible)
   {
      screenRoot.setEnabled(visible, true);
      screenRoot.setVisible(visible);
      if (visible)
      {
         screenRoot.setOpacity(1.0);
         Singletons.client.requestFocus(changePasswordButton);
      }
   }

   /**
    * Disabling keeps the screen drawn but at half opacity.
    */
   public void setEnabled(boolean enabled)
   {
      screenRoot.setEnabled(enabled, true);
      if (enabled)
         screenRoot.setOpacity(1.0);
      else
         screenRoot.setOpacity(0.5);
   }
   
   /**
    * A non-null action command marks a keyboard focus request coming from one of the buttons. A
    * null command marks the button itself being activated.
    */
   public void actionPerformed(ActionEvent e)
   {
      if (e.getActionCommand() != null)
      {
         String actionEvent = e.getActionCommand();
         // Forward order is change password, register, delete, return, then back to change
         // password. A source outside the four changes nothing.
         if (actionEvent.compareTo("FOCUS_TRAVERSE_FORWARD") == 0)
         {
            if (e.getSource() == changePasswordButton)
               Singletons.client.requestFocus(registerAccountButton);
            else
            if (e.getSource() == registerAccountButton)
               Singletons.client.requestFocus(deleteAccountButton);
            else
            if (e.getSource() == deleteAccountButton)
               Singletons.client.requestFocus(returnButton);
            else
            if (e.getSource() == returnButton)
               Singletons.client.requestFocus(changePasswordButton);
         }
         else
         if (actionEvent.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0)
         {
            // Backward traversal walks the same ring in reverse, so return follows change
            // password.
            if (e.getSource() == changePasswordButton)
               Singletons.client.requestFocus(returnButton);
            else
            if (e.getSource() == registerAccountButton)
               Singletons.client.requestFocus(changePasswordButton);
            else
            if (e.getSource() == deleteAccountButton)
               Singletons.client.requestFocus(registerAccountButton);
            else
            if (e.getSource() == returnButton)
               Singletons.client.requestFocus(deleteAccountButton);
         }
         else 
         if (actionEvent.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0)
         {
            // Escape sends the same code, 100, as the Return button.
            Singletons.client.buttonPressed(100);
         }
      }
      else
      if (e.getSource() == changePasswordButton)
      {
         // Each button has its own code: 120, 121 and 122 for the first three and 100 for Return.
         // Sources that match no button are ignored.
         Singletons.client.buttonPressed(120);
      }
      else
      if (e.getSource() == registerAccountButton)
      {
         Singletons.client.buttonPressed(121);
      }
      else
      if (e.getSource() == deleteAccountButton)
      {
         Singletons.client.buttonPressed(122);
      }
      else
      if (e.getSource() == returnButton)
      {
         Singletons.client.buttonPressed(100);
      }
   }
}
