/*
 * Builds a terms-of-use screen: a full-screen layer holding a frame, a scrolling text area with
 * the terms, a banner, an acceptance checkbox and Reject/Accept buttons. Every position is derived
 * from the screen centre, and each element has a larger high-resolution layout chosen by
 * ImageDefines.isHighResolution. The screen is the ActionListener for its own widgets, so
 * actionPerformed handles keyboard focus traversal between them and reports button activations to
 * Singletons.client. Each time setVisible(true) runs, the checkbox is cleared and Accept is
 * disabled, and only a select action on the checkbox re-enables Accept.
 */
package libs.epixx.rogue.screens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;

public class TermsScreen implements ActionListener,ScreenInterface {
	
	private static String createTermsOfUse() {
		String termsOfUse = "";
		termsOfUse = termsOfUse +
"\nAll your pixels are belong to us!\n" +
"\n" +
"By \"us\" we mean Alex Sample (alex@pixelworks.example), contributors and\n" +
"some other folks, whom will be referred to as Pixelworks.example from now on.\n" +
"\n" +
"You acknowledge that this software is owned by Pixelworks.example and you are only\n" +
"granted a license to use this software through the built-in user interface.\n" +
"You may also publish and monetise screenshots and videos captured from the\n" +
"game but any other form of use is prohibited.\n" +
"\n" +
"This software can be used to play online on a remote server and when done\n" +
"so the owner of the server may delete or modify your account and character\n" +
"data that is stored on the server for whatever reason.\n" +
"\n" +
"THIS SOFTWARE IS PROVIDED 'AS IS' AND ANY EXPRESS OR IMPLIED WARRANTIES,\n" +
"INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY\n" +
"AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL\n" +
"PIXELWORKS.EXAMPLE BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL,\n" +
"EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO,\n" +
"PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR\n" +
"PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF\n" +
"LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING\n" +
"NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS\n" +
"SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.\n";
		return termsOfUse;
	}
	
	/**
	 * Built once when the class loads. The text area is filled from this string in every instance.
	 */
	private static final String TERMS_OF_USE = createTermsOfUse();
	
	private LayerAnimation screenRoot;
	
	private ImageAnimation termsBanner;
	
	private TextAreaAnimation textArea;
	private CheckBoxAnimation acceptBox;
	
	private ButtonAnimation rejectButton;
	private ButtonAnimation acceptButton;
	
	/**
	 * Elements are centred on screenWidth/2. For example, at 1920x1080 in high resolution the
	 * frame spans x 400..1520 and y 120..960. The text area starts 24 px inside it at (424,144)
	 * and is 1096 wide, so its right edge meets the frame's right edge at 1520.
	 */
	public TermsScreen(int screenWidth,int screenHeight) throws Exception {
		screenRoot = new LayerAnimation(0,0,screenWidth,screenHeight);
		
		// Both branches below assign it, so the null never reaches setVisible.
		WindowAnimation frameAnimation = null;
		
		if( ImageDefines.isHighResolution() ) {
			frameAnimation = new WindowAnimation(
				ImageDefines.getImagePath("interface/deathFrame.png"),
				screenWidth/2-560,120,1120,screenHeight-240);
		}
		else {
			frameAnimation = new WindowAnimation(
				ImageDefines.getImagePath("interface/deathFrame.png"),
				screenWidth/2-400,80,800,screenHeight-160);
		}
		
		frameAnimation.setVisible(true);
		screenRoot.addChild(frameAnimation);
		
		if( ImageDefines.isHighResolution() ) {
			textArea = new TextAreaAnimation(
				ImageDefines.getDefaultScrollBarPath(),
				screenWidth/2-536,144,1096,screenHeight-288,this);
			// The high-resolution thickness and increment (30, 33) are 1.5 times the
			// low-resolution ones (20, 22). The banner offsets below follow the same ratio
			// (375/250 and 45/30).
			textArea.setScrollBarThickness(30);
			textArea.setIncrement(33);
		}
		else {
			textArea = new TextAreaAnimation(
				ImageDefines.getDefaultScrollBarPath(),
				screenWidth/2-384,96,784,screenHeight-192,this);
			textArea.setScrollBarThickness(20);
			textArea.setIncrement(22);
		}
		textArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
		textArea.setFont(FontDefines.getDefaultScoreFont());
		textArea.setScrollBar(2);
		// Loads the text into the widget. getTermsOfUse reads it back from the widget, not from
		// the constant.
		textArea.setText(TERMS_OF_USE);
		textArea.setVisible(true);
		textArea.setEnabled(true);
		textArea.setClickable(true);
		screenRoot.addChild(textArea);
		
		if( ImageDefines.isHighResolution() ) {
			termsBanner = new ImageAnimation(
				ImageDefines.getImagePath("interface/termsBanner.png"),screenWidth/2-375,45);
		}
		else {
			termsBanner = new ImageAnimation(
				ImageDefines.getImagePath("interface/termsBanner.png"),screenWidth/2-250,30);
		}
		termsBanner.setVisible(true);
		screenRoot.addChild(termsBanner);
		
		if( ImageDefines.isHighResolution() ) {
			acceptBox = ButtonDefines.createDefaultCheckBox(
				"I accept the Terms of Use",screenWidth/2-65,screenHeight-117,325,this);
		}
		else {
			acceptBox = ButtonDefines.createDefaultCheckBox(
				"I accept the Terms of Use",screenWidth/2-30,screenHeight-78,230,this);
		}
		screenRoot.addChild(acceptBox);
		
		if( ImageDefines.isHighResolution() ) {
			// The button widths are chosen so the buttons line up with the frame edges. In high
			// resolution, Reject covers x-560..x-260 and Accept covers x+260..x+560. In low
			// resolution the spans are x-400..x-200 and x+200..x+400.
			rejectButton = ButtonDefines.createDefaultButton(
				"Reject",screenWidth/2-560,screenHeight-120,300,this);
		}
		else {
			rejectButton = ButtonDefines.createDefaultButton(
				"Reject",screenWidth/2-400,screenHeight-80,200,this);
		}
		screenRoot.addChild(rejectButton);
		
		if( ImageDefines.isHighResolution() ) {
			acceptButton = ButtonDefines.createDefaultButton(
				"Accept",screenWidth/2+260,screenHeight-120,300,this);
		}
		else {
			acceptButton = ButtonDefines.createDefaultButton(
				"Accept",screenWidth/2+200,screenHeight-80,200,this);
		}
		screenRoot.addChild(acceptButton);
	}
	
	public Animation getScreenRoot() {
		return(screenRoot);
	}
	
	public boolean isVisible() {
		return(screenRoot.isVisible());
	}
	
	public boolean isEnabled() {
		return(screenRoot.isEnabled());
	}
	
	public boolean acceptBoxChecked() {
		return(acceptBox.isChecked());
	}
	
	public String getTermsOfUse() {
		return(textArea.getText());
	}
	
	/**
	 * Hiding the screen only disables it and makes it invisible. Showing it also resets its state,
	 * so the user must tick the checkbox again on every showing.
	 */
	public void setVisible(boolean visible) {
		screenRoot.setEnabled(visible,true);
		screenRoot.setVisible(visible);
		
		if( visible ) {
			// Restores full opacity, which setEnabled(false) may have lowered to 0.50.
			screenRoot.setOpacity(1.00);
			
			acceptBox.setChecked(false);
			// Accept stays disabled until a FOCUS_TRAVERSE_SELECT from the checkbox reports that
			// it is checked.
			acceptButton.setEnabled(false);
			
			Singletons.client.requestFocus(acceptBox);
		}
	}
	
	/**
	 * A disabled screen stays drawn but at half opacity.
	 */
	public void setEnabled(boolean enabled) {
		screenRoot.setEnabled(enabled,true);
		
		if( enabled )
			screenRoot.setOpacity(1.00);
		else
			screenRoot.setOpacity(0.50);
	}
	
	/**
	 * A non-null action command means focus navigation or selection. A null command means a widget
	 * was activated. Events from the text area match no branch and are ignored.
	 */
	public void actionPerformed(ActionEvent aEvent) {
		if( aEvent.getActionCommand() != null ) {
			String action_command = aEvent.getActionCommand();
			
			// Forward order is Reject, checkbox, Accept, then back to Reject. Accept is skipped
			// while the box is unchecked, so focus never lands on the disabled button.
			if( action_command.compareTo("FOCUS_TRAVERSE_FORWARD") == 0 ) {
				if( aEvent.getSource() == rejectButton ) {
					Singletons.client.requestFocus(acceptBox);
				}
				else if( aEvent.getSource() == acceptBox ) {
					// With the box unchecked, focus wraps straight back to Reject.
					if( acceptBox.isChecked() )
						Singletons.client.requestFocus(acceptButton);
					else
						Singletons.client.requestFocus(rejectButton);
				}
				else if( aEvent.getSource() == acceptButton ) {
					Singletons.client.requestFocus(rejectButton);
				}
			}
			else if( action_command.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0 ) {
				// Backward order mirrors the forward order. From Reject, focus goes to Accept only
				// if the box is checked, otherwise to the checkbox.
				if( aEvent.getSource() == rejectButton ) {
					if( acceptBox.isChecked() )
						Singletons.client.requestFocus(acceptButton);
					else
						Singletons.client.requestFocus(acceptBox);
				}
				else if( aEvent.getSource() == acceptBox ) {
					Singletons.client.requestFocus(rejectButton);
				}
				else if( aEvent.getSource() == acceptButton ) {
					Singletons.client.requestFocus(acceptBox);
				}
			}
			else if( action_command.compareTo("FOCUS_TRAVERSE_SELECT") == 0 ) {
				// Keeps Accept's enabled state equal to the checkbox state, in both directions.
				if( aEvent.getSource() == acceptBox )
					acceptButton.setEnabled(acceptBox.isChecked());
			}
		}
		else {
			// Each button disables itself before passing its own code to the client. Reject sends
			// 130 and Accept sends 131.
			if( aEvent.getSource() == rejectButton ) {
				rejectButton.setEnabled(false);
				
				Singletons.client.buttonPressed(130);
			}
			else if( aEvent.getSource() == acceptButton ) {
				acceptButton.setEnabled(false);
				
				Singletons.client.buttonPressed(131);
			}
		}
	}
}
