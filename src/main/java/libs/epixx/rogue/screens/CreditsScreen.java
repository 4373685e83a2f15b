/*
 * Builds a credits screen as a tree of animations: a background window, one animation per visible
 * character of the credits and thank-you texts, a banner image and a Return button. The
 * constructor places each character's animation at its final spot under a shared letter layer.
 * setVisible(true) then flies every letter in from a random point near the bottom with a random
 * spin, each starting a little later than the one before. Sizes and offsets follow
 * ImageDefines.isHighResolution, and verticalOffset is shared by the constructor layout and each
 * letter's start point. The Return button reports back through actionPerformed.
 */
package libs.epixx.rogue.screens;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.gfx.mutators.AngleKeyFrame;
import libs.epixx.gfx.mutators.AngleMutator;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;

/**
 *  This class displays the credits screen.
 *
 */
public class CreditsScreen extends Object implements ActionListener, ScreenInterface {

    private static final char Ae = 196;
    private static final char Oe = 214;
    private static final char ae = 228;
    private static final char oe = 246;

    /** Returns the credits text. */
    private static String createCredits () {

        // Blank lines split the text into sections, and the constructor colors the first line of
        // each section orange and the rest white. The leading newline gives an empty first row, so
        // the first heading sits one line down and starts orange.
        StringBuilder b = new StringBuilder();

        b.append("\n");
        b.append("Game Design\n");
        b.append("Aaro Virtanen\n");
        b.append("\n");
        b.append("Programming\n");
        b.append("It's me again\n");
        b.append("\n");
        b.append("Vector Graphics\n");
        b.append("You guessed it\n");
        b.append("\n");
        b.append("Painted Graphics\n");
        // Adding a char to a String appends the character itself, not its numeric value, because
        // string concatenation turns the char operand into text.
        b.append("Pekka S" + oe + "derlund\n");
        b.append("Daniel Ashford\n");
        b.append("\n");
        b.append("Music & Sound Effects\n");
        b.append("Partners In Rhyme Inc.\n");
        b.append("Northwind Audio Inc.\n");
        b.append("Editing by the first guy\n");

        return b.toString();
    }

    /** Returns the thank you text. */
    private static String createThanks () {

        // Built the same way as the credits text: the leading newline leaves row 0 empty and makes
        // the following line an orange heading.
        StringBuilder b = new StringBuilder();

        b.append("\n");
        b.append("Special Thanks\n");
        b.append("Ivan \"Ferro\" Petrakov\n");
        b.append("Samuel \"Sam\" Whitmore\n");

        return b.toString();
    }

    /** Root layer. */
    private LayerAnimation screenRoot;

    /** Credits banner. */
    private ImageAnimation creditsBanner;

    /** Return button. */
    private ButtonAnimation returnButton;

    /** Root layer for letter animations. */
    private LayerAnimation letterRoot;

    /** Letters. */
    private LetterAnimation[] letters;

    /** Thank you letters. */
    private LetterAnimation[] specials;

    /** Vertical offset. */
    private int verticalOffset;

    /** Creates a new CreditsScreen instance. */
    public CreditsScreen ( int screenWidth,
                           int screenHeight ) throws Exception {

        // Create the root layer.
        this.screenRoot = new LayerAnimation(0,0,screenWidth,screenHeight);

        // Create the background window.
        WindowAnimation window = null;
        // The high-resolution sizes are the low-resolution ones scaled by 1.5 (800x440 becomes
        // 1200x660). verticalOffset centers a design area 900 or 600 pixels tall, so a screen 1080
        // tall gives (1080-900)/2 = 90. A shorter screen makes it negative.
        if (ImageDefines.isHighResolution() == true) {
            window = new WindowAnimation(ImageDefines.getImagePath("interface/deathFrame.png"),
                                         (screenWidth/2)-600,(screenHeight/2)-330,1200,660);
            this.verticalOffset = (screenHeight-900)/2;
        } else {
            window = new WindowAnimation(ImageDefines.getImagePath("interface/deathFrame.png"),
                                         (screenWidth/2)-400,(screenHeight/2)-220,800,440);
            this.verticalOffset = (screenHeight-600)/2;
        }
        window.setVisible(true);
        this.screenRoot.addChild(window);

        // Get the credits text.
        String creditsText = createCredits();

        // Create the letter animations.
        int numLetters = 0;
        // All letter animations hang under this one layer, so the whole text can be shown or
        // hidden by toggling a single node.
        this.letterRoot = new LayerAnimation(0,0,screenWidth,screenHeight);
        this.screenRoot.addChild(this.letterRoot);
        // Counts the characters that get an animation, sizing the array exactly. The placement
        // loop below skips the same characters, because split drops the newlines and spaces only
        // advance x, so k ends equal to numLetters.
        for (int i=0;i<creditsText.length();i++) {
            char c = creditsText.charAt(i);
            if ((c != '\n') && (c != ' ')) {
                numLetters += 1;
            }
        }
        if (numLetters > 0) {
            Font creditFont = FontDefines.getDefaultLabelFont();
            int spaceWidth = FontManager.getCharWidth(creditFont,' ');
            int lineHeight = FontManager.getMaxHeight(creditFont);
            this.letters = new LetterAnimation[numLetters];
            Color letterColor = ColorDefines.ORANGE_TEXT_COLOR;
            int k = 0;
            // split keeps the leading empty string but drops trailing empty ones. Row n is always
            // placed at n*lineHeight, so empty rows still push later rows down.
            String[] stringArray = creditsText.split("\n");
            for (int n=0;n<stringArray.length;n++) {
                if (stringArray[n].length() > 0) {
                    int currentWidth = FontManager.getStringWidth(creditFont,stringArray[n]);
                    // Centers the line using its full measured width, then advances x by each
                    // letter's own width and by spaceWidth for spaces. For example, a 200-pixel
                    // line on a 1024-wide screen starts at x = 512-100 = 412.
                    int x = (screenWidth/2)-(currentWidth/2);
                    // With lineHeight 20, row 2 and verticalOffset 84 this gives y = 40+100+84 =
                    // 224. High resolution adds 50 more.
                    int y = (n*lineHeight)+100+this.verticalOffset;
                    if (ImageDefines.isHighResolution() == true) {
                        y = y + 50;
                    }
                    for (int i=0;i<stringArray[n].length();i++) {
                        char c = stringArray[n].charAt(i);
                        if (c != ' ') {
                            this.letters[k] = new LetterAnimation(x,y,c,letterColor);
                            this.letterRoot.addChild(this.letters[k]);
                            x += this.letters[k].getWidth();
                            k += 1;
                        } else {
                            x += spaceWidth;
                        }
                    }
                    // Only the first non-empty row after an empty one stays orange. Every later
                    // row in the section is white until an empty row resets the color, so the rows
                    // blank, heading, name, blank come out as (skipped), orange, white, (reset).
                    if (letterColor == ColorDefines.ORANGE_TEXT_COLOR) {
                        letterColor = ColorDefines.WHITE_TEXT_COLOR;
                    }
                } else {
                    letterColor = ColorDefines.ORANGE_TEXT_COLOR;
                }
            }
        }

        // Get the thank you text.
        String thankYouText = createThanks();

        // Create the thank you animations.
        int numSpecials = 0;
        // Same counting as for the credits, so the specials array is filled exactly by the loop
        // below.
        for (int i=0;i<thankYouText.length();i++) {
            char c = thankYouText.charAt(i);
            if ((c != '\n') && (c != ' ')) {
                numSpecials += 1;
            }
        }
        if (numSpecials > 0) {
            Font creditFont = FontDefines.getDefaultLabelFont();
            int spaceWidth = FontManager.getCharWidth(creditFont,' ');
            int lineHeight = FontManager.getMaxHeight(creditFont);
            this.specials = new LetterAnimation[numSpecials];
            Color letterColor = ColorDefines.ORANGE_TEXT_COLOR;
            int k = 0;
            String[] stringArray = thankYouText.split("\n");
            for (int n=0;n<stringArray.length;n++) {
                if (stringArray[n].length() > 0) {
                    int currentWidth = FontManager.getStringWidth(creditFont,stringArray[n]);
                    // The thank-you block uses the same centering and color rules, shifted 240
                    // pixels right and starting at 240 instead of 100. High resolution adds 120 to
                    // both.
                    int x = (screenWidth/2)-(currentWidth/2)+240;
                    int y = (n*lineHeight)+240+this.verticalOffset;
                    if (ImageDefines.isHighResolution() == true) {
                        x = x + 120;
                        y = y + 120;
                    }
                    for (int i=0;i<stringArray[n].length();i++) {
                        char c = stringArray[n].charAt(i);
                        if (c != ' ') {
                            this.specials[k] = new LetterAnimation(x,y,c,letterColor);
                            this.letterRoot.addChild(this.specials[k]);
                            x += this.specials[k].getWidth();
                            k += 1;
                        } else {
                            x += spaceWidth;
                        }
                    }
                    if (letterColor == ColorDefines.ORANGE_TEXT_COLOR) {
                        letterColor = ColorDefines.WHITE_TEXT_COLOR;
                    }
                } else {
                    letterColor = ColorDefines.ORANGE_TEXT_COLOR;
                }
            }
        }

        // Create the credits banner animation.
        if (ImageDefines.isHighResolution() == true) {
            // The banner offsets also scale by 1.5 between the two resolutions: 250 and 270 become
            // 375 and 405.
            this.creditsBanner = new ImageAnimation(ImageDefines.getImagePath("interface/creditsBanner.png"),
                                                    (screenWidth/2)-375,(screenHeight/2)-405);
        } else {
            this.creditsBanner = new ImageAnimation(ImageDefines.getImagePath("interface/creditsBanner.png"),
                                                    (screenWidth/2)-250,(screenHeight/2)-270);
        }
        this.creditsBanner.setVisible(true);
        this.screenRoot.addChild(this.creditsBanner);

        // Create the "Return" button.
        if (ImageDefines.isHighResolution() == true) {
            // The button is placed from the bottom of the screen and pulled up by verticalOffset.
            // Passing this as the listener routes its clicks to actionPerformed.
            this.returnButton = ButtonDefines.createDefaultButton("Return",(screenWidth/2)-150,
                                                                  screenHeight-120-this.verticalOffset,300,this);
        } else {
            this.returnButton = ButtonDefines.createDefaultButton("Return",(screenWidth/2)-100,
                                                                  screenHeight-80-this.verticalOffset,200,this);
        }
        this.screenRoot.addChild(this.returnButton);
    }

    /** Returns the root animation for the screen. */
    public Animation getScreenRoot () {

        return this.screenRoot;
    }

    /** Returns the default focus target when the screen is displayed. */
    public Animation getFocusTarget () {

        // The Return button takes focus when the screen opens; setVisible requests the same focus.
        return this.returnButton;
    }

    /** Returns true if the screen is visible. */
    public boolean isVisible () {

        // Visibility and enabled state are read back from the root layer, which setVisible and
        // setEnabled write.
        return this.screenRoot.isVisible();
    }

    /** Returns true if the screen is enabled. */
    public boolean isEnabled () {

        return this.screenRoot.isEnabled();
    }

    /** Sets the screen's visibility state. */
    public void setVisible ( boolean visible ) {

        // The enabled state follows visibility, so a hidden screen is also disabled.
        this.screenRoot.setEnabled(visible,true);
        this.screenRoot.setVisible(visible);

        if (visible == true) {
            // Resets the opacity, because setEnabled(false) may have dimmed the root to 0.5.
            this.screenRoot.setOpacity(1.0);
            Singletons.client.requestFocus(this.returnButton);
            // Start times are staggered with a gap that shrinks by 1 per letter, from 200 down to
            // a floor of 30. The first letter starts at 0, the second at 199 and the third at
            // 199+198 = 397. The thank-you letters continue from the credits' last startTime and
            // delay.
            int duration = 400;
            int startTime = 0;
            int delay = 200;
            for (int i=0;i<this.letters.length;i++) {
                this.letters[i].startAnimation(duration,startTime);
                delay -= 1;
                if (delay < 30) delay = 30;
                startTime += delay;
            }
            for (int i=0;i<this.specials.length;i++) {
                this.specials[i].startAnimation(duration,startTime);
                delay -= 1;
                if (delay < 30) delay = 30;
                startTime += delay;
            }
            this.letterRoot.setVisible(true);
        } else {
            // Stops the credit letters' mutators and hides the shared letter layer, which removes
            // all letters from view.
            for (int i=0;i<this.letters.length;i++) {
                this.letters[i].stopAnimation();
            }
            this.letterRoot.setVisible(false);
        }
    }

    /** Sets the screen's enabled state. */
    public void setEnabled ( boolean enabled ) {

        this.screenRoot.setEnabled(enabled,true);

        // A disabled screen stays visible but is drawn at half opacity.
        if (enabled == true) {
            this.screenRoot.setOpacity(1.0);
        } else {
            this.screenRoot.setOpacity(0.5);
        }
    }

    /** Handles action events. */
    public void actionPerformed ( ActionEvent event ) {

        // Only clicks from the Return button are handled; they forward a fixed code to the client.
        if (event.getSource() == this.returnButton) {
            Singletons.client.buttonPressed(106);
        }
    }

    /** LetterAnimation class. */
    private class LetterAnimation extends Animation {

        /** Coordinate. */
        private int x;

        /** Coordinate. */
        private int y;

        /** Ascent. */
        private int ascent;

        /** Letter. */
        private char letter;

        /** Image buffer. */
        private BufferedImage image;

        /** Location mutator. */
        private LocationMutator locationMutator;

        /** Angle mutator. */
        private AngleMutator angleMutator;

        /** Creates a new LetterAnimation instance. */
        public LetterAnimation ( int x,
                                 int y,
                                 char letter,
                                 Color letterColor ) {

            // x and y are the letter's final resting place, used as the end keyframe in
            // startAnimation. The drawn location is set there from a random start.
            this.x = x;
            this.y = y;
            this.letter = letter;
            // Each letter keeps its own location and angle mutators, which startAnimation and
            // stopAnimation reset and restart.
            this.locationMutator = new LocationMutator(this,null);
            this.angleMutator = new AngleMutator(this,null);

            // Set pivot to the center.
            this.setPivot(0.5,0.5);

            // Create an image buffer for the letter.
            Font font = FontDefines.getDefaultLabelFont();
            // The image is one character wide and one full line tall. A non-positive metric falls
            // back to 10, because BufferedImage rejects a zero or negative size.
            int imageWidth = FontManager.getCharWidth(font,letter);
            int imageHeight = FontManager.getMaxHeight(font);
            this.ascent = FontManager.getAscent(font);
            if (imageWidth <= 0) imageWidth = 10;
            if (imageHeight <= 0) imageHeight = 10;
            this.setSize(imageWidth,imageHeight);
            this.image = ImageManager.createImage(imageWidth,imageHeight);

            // Draw the letter into the image buffer.
            Graphics2D buffer = (Graphics2D)this.image.getGraphics();
            buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            buffer.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            buffer.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            buffer.setColor(letterColor);
            buffer.setFont(font);
            // Drawing at the ascent puts the baseline there, so the tallest glyphs touch the top
            // of the image instead of being clipped above it.
            buffer.drawString(""+letter,0,this.ascent);
            // Releases the graphics context once the letter is drawn; the image is never redrawn
            // after this.
            buffer.dispose();
        }

        /** Renders the animation on the screen. */
        public void update ( Graphics graphics,
                             ImageObserver observer ) {

            // Draw the letter image.
            graphics.drawImage(this.image,0,0,observer);
        }

        /** Starts the animation. */
        public void startAnimation ( int duration,
                                 int startTime ) {

            // Determine animation start point.
            int screenWidth = CreditsScreen.this.screenRoot.getWidth();
            int screenHeight = CreditsScreen.this.screenRoot.getHeight();
            // Because of operator precedence the base is screenWidth/2 - 300 + width/2, plus a
            // random value in [0, 600-width). On a 1024-wide screen with a 10-pixel letter, startX
            // falls in 217 to 806.
            int startX = (int)(Math.random()*(600-this.getWidth()))+((screenWidth/2)-(300-this.getWidth()/2));
            // Starts just above the bottom edge, raised by the letter height, a random 0 to 19
            // pixels and verticalOffset, so it lines up with the button area.
            int startY = screenHeight-100-this.getHeight()-(int)(Math.random()*20)-CreditsScreen.this.verticalOffset;
            // Math.random() is below 1.0, so the start angle is a whole number from 0 to 359.
            int startAngle = (int)(Math.random()*360);
            if (ImageDefines.isHighResolution() == true) {
                // High resolution replaces both start values with a 900-pixel band and a 150
                // margin with 0 to 29 pixels of jitter.
                startX = (int)(Math.random()*(900-this.getWidth()))+((screenWidth/2)-(450-this.getWidth()/2));
                startY = screenHeight-150-this.getHeight()-(int)(Math.random()*30)-CreditsScreen.this.verticalOffset;
            }

            // Set start point.
            this.setLocation(startX,startY);
            this.setAngle(startAngle);
            this.setVisible(true);

            // Clear the mutators and create the animation.
            this.locationMutator.stop();
            // Clearing the old keyframes lets a letter restart cleanly when the screen is shown
            // again.
            this.locationMutator.clearKeyFrames();
            this.angleMutator.stop();
            this.angleMutator.clearKeyFrames();
            // A negative start time counts as zero. A positive one adds a hold frame at the start
            // pose, so the letter waits visibly in place for startTime before it moves. At zero
            // the letter moves at once.
            if (startTime < 0) startTime = 0;
            if (startTime > 0) {
                this.locationMutator.addKeyFrame(new LocationKeyFrame(startTime,startX,startY,startX,startY));
                this.angleMutator.addKeyFrame(new AngleKeyFrame(startTime,startAngle,startAngle));
            }
            // Over the duration the letter moves from its random start to its stored final
            // position.
            this.locationMutator.addKeyFrame(new LocationKeyFrame(duration,startX,startY,this.x,this.y));
            // The letter turns whichever way is shorter: 100 degrees winds back to 0, while 300
            // goes forward 60 to 360. Both end upright.
            if (startAngle < 180) {
                this.angleMutator.addKeyFrame(new AngleKeyFrame(duration,startAngle,0));
            } else {
                this.angleMutator.addKeyFrame(new AngleKeyFrame(duration,startAngle,360));
            }

            // Start the mutators.
            this.locationMutator.start();
            this.angleMutator.start();
        }

        /** Stops the animation. */
        public void stopAnimation () {

            // Stop the animation.
            this.setVisible(false);
            // Hides the letter and drops its keyframes, so nothing is left to run until
            // startAnimation builds them again.
            this.locationMutator.stop();
            this.locationMutator.clearKeyFrames();
            this.angleMutator.stop();
            this.angleMutator.clearKeyFrames();
        }

        /** Handles key events. */
        public void handleKeyEvent ( KeyEvent event ) {

        }

        /** Handles mouse events. */
        public void handleMouseEvent ( MouseEvent event ) {

        }

        /** Handles focus events. */
        public void handleFocusEvent ( FocusEvent event ) {

        }
    }
}
