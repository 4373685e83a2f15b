/*
 * Runs a dialogue window that shows one of three things: tutorial or Death text beside a portrait,
 * a closing verdict, or a branching conversation read from the XML tree attached to a creature.
 * showDialogue builds the title row and up to three numbered response rows from the node that
 * matches the creature's current entry. It drops responses the player may not pick and records
 * where they were dropped, so that handleDialogueInput can map a clicked row back to the right
 * child node. handleDialogueInput logs the chosen response, moves the entry to the next node,
 * redraws the window and applies the node's result action. The fields data and src mark an open
 * conversation, and setVisible(false) clears both; showTutorial and showDialogue test this to tell
 * an open page from a fresh start. Leaving, confirming and finishing a quest are sent as numbered
 * MouseInterfaceEvents to every registered listener.
 */
package libs.epixx.rogue.animations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.ImageManager;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Dialogue;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.creatures.Illusion;
import libs.epixx.rogue.creatures.King;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.defines.TutorialDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.rogue.logic.Magic;
import libs.epixx.sfx.SoundManager;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * The window is the ActionListener of both of its buttons, so button clicks arrive in
 * actionPerformed and are turned into listener events there.
 */
public class DialogueAnimation extends WindowAnimation implements ActionListener {

    // constants
    private static final int LINES = 4;
    
    // instance variables
    private Color[] colors;
    /**
     * Row 0 holds the conversation title or the last response, and rows 1 to 3 hold the numbered
     * choices, so a page fits at most three visible responses. colors keeps each row's resting
     * colour, which the hover code restores when the pointer leaves a row.
     */
    private LabelAnimation[] lines;
    /**
     * Wrapped text used for tutorial, Death and verdict pages. It covers the same area as the
     * rows, and each show method picks whether the text area or the rows are visible.
     */
    private TextAreaAnimation textArea;
    /**
     * Both buttons are built at the same rectangle. showTutorial shows only Okay, showDialogue
     * shows only Leave (or neither when the player talks to itself), and showVerdict shows
     * neither.
     */
    private ButtonAnimation okayButton;
    private ButtonAnimation leaveButton;
    
    /**
     * Portrait used for tutorials, for the verdict and when the player is the conversation source.
     */
    private BufferedImage tutorialWolf;
    /**
     * Portrait used only for the Death page, chosen when showTutorial gets -1.
     */
    private BufferedImage faceOfDeath;
    /**
     * Sprite sheet of hair, face covers and armour. The buffer is sized to one eighth of its width
     * and one ninth of its height, so redrawImage treats it as a grid of 8 columns by 9 rows.
     */
    private BufferedImage portraits;
    /**
     * Whatever update draws in the portrait box; null draws no portrait. It points at one of the
     * loaded images or at buffer, never at a copy.
     */
    private BufferedImage portrait;
    /**
     * Composited portrait of the current creature. It is created on the first redrawImage call and
     * reused afterwards, which is why each redraw clears it first.
     */
    private BufferedImage buffer;
    
    /**
     * Flag of the tutorial on screen, -1 for the Death page, 0 otherwise. setVisible(false) resets
     * it to 0.
     */
    private int tutorial;
    /**
     * Non-null exactly while a conversation is open: showDialogue sets it on a successful page and
     * setVisible(false) clears it. showTutorial does nothing while it is set, and showDialogue
     * writes the title row only while it is null.
     */
    private XMLTree data;
    /**
     * Creature whose dialogue is open. handleDialogueInput reads this field, not a parameter,
     * whenever it uses src.
     */
    private Creature src;
    /**
     * Record which response positions showDialogue dropped on the current page. They are reset for
     * every page and read by handleDialogueInput to turn a visible row index back into a child
     * index.
     */
    private boolean firstLineHidden, secondLineHidden, thirdLineHidden;
    
    /**
     * Raw Vector of MouseInterfaceListener objects. addMouseInterfaceListener refuses duplicates,
     * so each listener hears each event once.
     */
    private Vector mouseInterfaceListener = new Vector();
    
    // constants
    private static final String MALE_ALIAS = "John Doe";
    /**
     * parseString puts one of these two aliases in place of STR_ALIAS, chosen by the player's
     * gender.
     */
    private static final String FEMALE_ALIAS = "Jane Doe";
    
    // window and text layout sizes, depending on the resolution
    protected static int getWindowWidth() { return (ImageDefines.isHighResolution() ? 840 : 560); }
    /**
     * At low resolution the window is 560 by 128; at high resolution every size here is one and a
     * half times larger: 840 by 192 and a 144 portrait box.
     */
    protected static int getWindowHeight() { return (ImageDefines.isHighResolution() ? 192 : 128); }
    protected static int getWindowMargin() { return (ImageDefines.isHighResolution() ? 21 : 16); }
    /**
     * Left edge of the text, right of the portrait box. Low resolution: (int)(1.5 * 16) + 96 = 24
     * + 96 = 120. High resolution: (int)(1.5 * 21) + 144 = 31 + 144 = 175.
     */
    protected static int getTextOffset() { return (int)(1.5 * getWindowMargin()) + (ImageDefines.isHighResolution() ? 144 : 96); }
    /**
     * The window width minus three margins and the portrait. Low resolution: 560 - 48 - 96 = 416,
     * so the text runs from 120 to 536 and ends one and a half margins (24) before the right edge.
     * High resolution: 840 - 63 - 144 = 633.
     */
    protected static int getTextWidth() { return getWindowWidth() - 3 * getWindowMargin() - (ImageDefines.isHighResolution() ? 144 : 96); }
    /**
     * Four rows at low resolution take 4 * 24 = 96 pixels, the window height 128 minus two
     * 16-pixel margins. handleMouseEvent uses the same height to turn a pointer y into a row.
     */
    protected static int getLineHeight() { return (ImageDefines.isHighResolution() ? 36 : 24); }
    /**
     * The portrait box is square. update centres smaller portraits inside it, not scaling them.
     */
    protected static int getPortraitWidth() { return (ImageDefines.isHighResolution() ? 144 : 96); }
    protected static int getPortraitHeight() { return (ImageDefines.isHighResolution() ? 144 : 96); }
    
    /**
     * Builds every child once. Later calls only change text, colours and visibility. The window
     * starts hidden, and only a show method makes it visible.
     */
    public DialogueAnimation() throws Exception {
        // Placed at 0,0 with the resolution-dependent size. The last argument is the window's name
        // string.
        super(ImageDefines.getDefaultWindowPath(), 0, 0, getWindowWidth(), getWindowHeight(), "DialogueAnimation");
        
        // load the portrait images
        this.tutorialWolf = ImageDefines.loadImage("interface/tutorialWolf.png");
        // All three sheets are loaded up front. The constructor can throw, so a window is only
        // made when they load.
        this.faceOfDeath = ImageDefines.loadImage("interface/faceOfDeath.png");
        this.portraits = ImageDefines.loadImage("interface/portraits.png");
        
        // Starts one pixel above the margin and is as tall as the window minus two margins. At low
        // resolution that is y 15 and height 96, the same band the four rows cover.
        this.textArea = new TextAreaAnimation(null, getTextOffset(), getWindowMargin()-1, getTextWidth(), getWindowHeight()-2*getWindowMargin(), null);
        this.textArea.setFont(FontDefines.getDefaultValueFont());
        this.textArea.setColor(ColorDefines.DESC_COLOR);
        this.textArea.setEnabled(false);
        this.textArea.setClickable(false);
        
        this.addChild(this.textArea);
        
        // add lines
        this.colors = new Color[LINES];
        this.lines = new LabelAnimation[LINES];
        
        for (int l = 0; l < LINES; l++) {
            // Row l sits at margin - 1 + l * lineHeight. At low resolution that gives y = 15, 39,
            // 63 and 87, each 416 wide from x = 120.
            this.lines[l] = new LabelAnimation(getTextOffset(), getWindowMargin()-1 + l * getLineHeight(), getTextWidth(), getLineHeight());
            this.lines[l].setFont(FontDefines.getDefaultValueFont());
            
            // Row 0, the title, rests orange and the response rows rest in the description colour.
            // showDialogue later overwrites colors[1..3] per response.
            if (l == 0) {
                this.colors[l] = ColorDefines.ORANGE_TEXT_COLOR;
            }
            else {
                this.colors[l] = ColorDefines.DESC_COLOR;
            }
            
            this.lines[l].setColor(this.colors[l]);
            this.addChild(this.lines[l]);
        }
        
        // add buttons
        if (ImageDefines.isHighResolution()) {
            // High resolution puts the button at x = 840 - 21 - 153 = 666, y = 192 - 21 - 40 =
            // 131, width 165. The low resolution branch gives x = 560 - 16 - 110 = 434, y = 128 -
            // 16 - 30 = 82, width 120.
            this.okayButton = ButtonDefines.createDefaultButton("Okay", getWindowWidth() - getWindowMargin() - 153, getWindowHeight() - getWindowMargin() - 40, 165, this);
            this.leaveButton = ButtonDefines.createDefaultButton("Leave", getWindowWidth() - getWindowMargin() - 153, getWindowHeight() - getWindowMargin() - 40, 165, this);
        }
        else {
            this.okayButton = ButtonDefines.createDefaultButton("Okay", getWindowWidth() - getWindowMargin() - 110, getWindowHeight() - getWindowMargin() - 30, 120, this);
            this.leaveButton = ButtonDefines.createDefaultButton("Leave", getWindowWidth() - getWindowMargin() - 110, getWindowHeight() - getWindowMargin() - 30, 120, this);
        }
        
        // Both buttons stay children at all times. Visibility alone decides which one the player
        // sees and clicks.
        this.addChild(this.okayButton);
        this.addChild(this.leaveButton);
        // The window is made clickable and then hidden until showTutorial, showDialogue or
        // showVerdict opens it.
        this.setClickable(true);
        this.setVisible(false);
    }
    
    /**
     * Draws the portrait after the inherited drawing, so it sits on top of the window background
     * and children.
     */
    public void update(Graphics g, ImageObserver observer) {
        // draw standard stuff
        super.update(g, observer);
        
        // draw portrait
        if (this.portrait != null) {
            // Centring offset inside the box. For a 64 by 80 portrait at low resolution, x = (96 -
            // 64) / 2 = 16 and y = (96 - 80) / 2 = 8, so it is drawn at 16 + 16 = 32, 16 + 8 = 24.
            int x = (getPortraitWidth() - this.portrait.getWidth()) / 2;
            int y = (getPortraitHeight() - this.portrait.getHeight()) / 2;
            g.drawImage(this.portrait, getWindowMargin() + x, getWindowMargin() + y, observer);
        }
    }
    
    /**
     * Opens a page with Okay only. -1 selects the Death page. A positive flag with a valid bit
     * index shows that tutorial's description and marks it as seen in the key configuration. Any
     * other value opens the window with no text and no portrait. While a conversation is open
     * (data set), the call is ignored entirely.
     */
    public void showTutorial(int tutorial) {
        // only if no dialogue is shown
        if (this.data == null) {
            if (tutorial == -1) {
                // special case for Death
                int moves = Singletons.player.getStatistic(0);
                String text = "Why hello there. I'm Death and I've been expecting you. ";
                
                if (moves >= 100000) {
                    text += "By the way, you're going straight to hell because you overstayed your visit in life.";
                }
                else if (moves >= 10000) {
                    text += "What took you so long? I almost got worried that maybe you weren't coming after all.";
                }
                else if (moves >= 1000) {
                    text += "I almost had to call in favors to get you here but I'm glad you managed to come on your own.";
                }
                else if (moves >= 100) {
                    text += "You could've come earlier but don't worry, there's plenty of heat here to keep your soup hot.";
                }
                else if (moves >= 10) {
                    text += "Thank you for not wasting my time any more than you did. Now move along and enjoy your stay.";
                }
                else {
                    text += "Thank you for coming to me so soon. Now let me reward you with everlasting agony.";
                }
                
                this.textArea.setText(text);
                this.textArea.setVisible(true);
                
                this.tutorial = tutorial;
                this.portrait = this.faceOfDeath;
            }
            else {
                // BitDefines.getBit turns the flag into an index into TutorialDefines.DESCS. A
                // negative index is rejected by the test below.
                int i = BitDefines.getBit(tutorial);
                
                if (tutorial > 0 && i >= 0) {
                    // flag the tutorial and show its description
                    Singletons.keyConfig.setTutorial(tutorial, true);
                    this.textArea.setText(TutorialDefines.DESCS[i]);
                    this.textArea.setVisible(true);
                    
                    this.tutorial = tutorial;
                    this.portrait = this.tutorialWolf;
                }
                else {
                    this.textArea.setVisible(false);
                    
                    this.tutorial = 0;
                    this.portrait = null;
                }
            }
            
            // Okay is the only button on tutorial pages. Its click reaches listeners as event 18
            // through actionPerformed.
            this.okayButton.setVisible(true);
            this.leaveButton.setVisible(false);
            this.setVisible(true);
        }
    }
    
    /**
     * Renders one page of src's conversation, both when it starts and after every response that
     * names a next page. On success it shows the window and stores tree and src. If any lookup
     * fails, it falls through to setVisible(false), which also clears data and src.
     */
    public void showDialogue(Creature src) {
        XMLTree tree = null;
        String id;
        
        if (src != null) {
            // Hidden positions are counted again for every page, because which responses are
            // allowed can change between pages.
            this.firstLineHidden = false;
            this.secondLineHidden = false;
            this.thirdLineHidden = false;
            
            Player player = Singletons.player;
            Dialogue dialogue = src.getDialogue();
            
            // Every link must exist: a player, a dialogue on the creature, its XML data with a
            // root, and a current entry id. The assignments to tree and id inside the condition
            // are only made as far as the earlier tests pass.
            if (player != null && dialogue != null && (tree = dialogue.getData()) != null && tree.getRoot() != null && (id = dialogue.getEntry()) != null) {
                XMLNode head = tree.getRoot();
                // The page is the node whose id attribute equals the dialogue's current entry. A
                // missing id ends in the hide path below.
                XMLNode conv = head.findChildByAttribute("id", id), child;
                int c;
                String result;
                
                // if a conversation was found
                if (conv != null) {
                    // if there is no dialogue (a starting conversation)
                    if (this.data == null) {
                        result = conv.getAttribute("title");
                        this.lines[0].setText(parseString(result, src));
                        this.lines[0].setVisible(true);
                    }
                
                    // list all responses
                    c = 1;
                    child = conv.getChild();
                
                    for (int i = 0, children = conv.countChildren(); i < children; i++) {
                        // The prefix uses c, not i, so visible responses are numbered without
                        // gaps. If the first child is hidden, the second child is labelled "1." on
                        // row 1.
                        this.lines[c].setText(c + ". " + parseString(child.getAttribute("title"), src));
                        this.lines[c].setVisible(true);
                        
                        // check for a result (which can change the colour to red or green)
                        result = child.getAttribute("result");
                        if (result != null) {
                            // colour the line red if this dialogue will set the creature to be an enemy
                            if (result.compareTo("SET_ENEMY") == 0) {
                                this.colors[c] = ColorDefines.RED_TEXT_COLOR;
                            }
                            // colour the line green if this dialogue will set the creature to be a friend
                            else if (result.compareTo("SET_FRIEND") == 0) {
                                this.colors[c] = ColorDefines.GREEN_TEXT_COLOR;
                            }
                            // highlight the line if this dialogue can intimidate the target
                            else if (result.compareTo("INTIMIDATE") == 0) {
                                // The threshold defaults to 10 unless the response node carries a
                                // threshold attribute.
                                int t = 10;
                                
                                // read the threshold if present
                                if (child.getAttribute("threshold") != null) {
                                    t = child.getIntAttribute("threshold");
                                }
                                
                                // if this dialogue will intimidate the target
                                if (player.getModifiedStrength() >= t && player.isMale() && src.isFemale()) {
                                    this.colors[c] = ColorDefines.ENCHANT_TEXT_COLOR;
                                }
                                else {
                                    // Post-decrement hands setHiddenLines the row this response
                                    // would have used, then steps c back one. The c++ at the end
                                    // of the loop restores it, so the next visible response lands
                                    // on the same row.
                                    this.setHiddenLines(c--);
                                }
                            }
                            // highlight the line if this dialogue can persuade the target
                            else if (result.compareTo("PERSUADE") == 0) {
                                int t = 10;
                                
                                // read the threshold if present
                                if (child.getAttribute("threshold") != null) {
                                    t = child.getIntAttribute("threshold");
                                }
                                
                                // if this dialogue will persuade the target
                                if (player.getModifiedCharisma() >= t && player.isFemale() && src.isMale()) {
                                    // Mirror of the intimidate rule: charisma against the
                                    // threshold, a female player and a male creature. Otherwise
                                    // the option is dropped.
                                    this.colors[c] = ColorDefines.ENCHANT_TEXT_COLOR;
                                }
                                else {
                                    this.setHiddenLines(c--);
                                }
                            }
                            else if (result.compareTo("SET_FIRST_WISH") == 0) {
                                // don't allow player to wish again if flag is already set
                                if (player.getChallenge(128)) {
                                    // Challenge flag 128 is the one handleDialogueInput sets when
                                    // the first wish is granted. Once it is set, the option
                                    // disappears; likewise 256 and 512 for the second and third
                                    // wishes below.
                                    this.setHiddenLines(c--);
                                }
                            }
                            else if (result.compareTo("SET_SECOND_WISH") == 0) {
                                // don't allow player to wish again if flag is already set
                                if (player.getChallenge(256)) {
                                    this.setHiddenLines(c--);
                                }
                            }
                            else if (result.compareTo("SET_THIRD_WISH") == 0) {
                                // don't allow player to wish again if flag is already set
                                if (player.getChallenge(512)) {
                                    this.setHiddenLines(c--);
                                }
                            }
                            else if (result.startsWith("LEARN_")) {
                                // Maps the suffix after LEARN_ to a single bit. Talents run from 1
                                // to 8388608 (bits 0 to 23) and spells from 1 to 536870912 (bits 0
                                // to 29). Because it is one else-if chain, at most one of talent
                                // or spell is non-zero; for example, LEARN_HEALING_WAVE gives
                                // spell 128. handleDialogueInput carries the same table, and the
                                // two must stay identical for a shown option to teach the same
                                // bit.
                                int talent = 0;
                                int spell = 0;
                                
                                if (result.endsWith("AIMED_SHOT")) {
                                    talent = 1;
                                }
                                else if (result.endsWith("MULTI_SHOT")) {
                                    talent = 2;
                                }
                                else if (result.endsWith("QUICK_SHOT")) {
                                    talent = 4;
                                }
                                else if (result.endsWith("STEADY_SHOT")) {
                                    talent = 8;
                                }
                                else if (result.endsWith("BLADE_FLURRY")) {
                                    talent = 16;
                                }
                                else if (result.endsWith("DEADLY_THROW")) {
                                    talent = 32;
                                }
                                else if (result.endsWith("HEROIC_CHARGE")) {
                                    talent = 64;
                                }
                                else if (result.endsWith("CRUSHING_BLOW")) {
                                    talent = 128;
                                }
                                else if (result.endsWith("KILLING_BLOW")) {
                                    talent = 256;
                                }
                                else if (result.endsWith("SWEEPING_BLOW")) {
                                    talent = 512;
                                }
                                else if (result.endsWith("SHIELD_BASH")) {
                                    talent = 1024;
                                }
                                else if (result.endsWith("SILENT_MOVE")) {
                                    talent = 2048;
                                }
                                else if (result.endsWith("READ_COMMON")) {
                                    talent = 4096;
                                }
                                else if (result.endsWith("READ_CELESTIAL")) {
                                    talent = 8192;
                                }
                                else if (result.endsWith("READ_DRACONIC")) {
                                    talent = 16384;
                                }
                                else if (result.endsWith("READ_INFERNAL")) {
                                    talent = 32768;
                                }
                                else if (result.endsWith("FOCUSED_CAST")) {
                                    talent = 65536;
                                }
                                else if (result.endsWith("SILENT_CAST")) {
                                    talent = 131072;
                                }
                                else if (result.endsWith("DARK_VISION")) {
                                    talent = 262144;
                                }
                                else if (result.endsWith("DUAL_WIELD")) {
                                    talent = 524288;
                                }
                                else if (result.endsWith("KEEN_EYE")) {
                                    talent = 1048576;
                                }
                                else if (result.endsWith("SIXTH_SENSE")) {
                                    talent = 2097152;
                                }
                                else if (result.endsWith("STRONG_WILL")) {
                                    talent = 4194304;
                                }
                                else if (result.endsWith("TRAP_MASTER")) {
                                    talent = 8388608;
                                }
                                
                                else if (result.endsWith("CURE_DISEASE")) {
                                    spell = 1;
                                }
                                else if (result.endsWith("CURE_POISON")) {
                                    spell = 2;
                                }
                                else if (result.endsWith("DISPEL_MAGIC")) {
                                    spell = 4;
                                }
                                else if (result.endsWith("DIVINE_GRACE")) {
                                    spell = 8;
                                }
                                else if (result.endsWith("DIVINE_MIGHT")) {
                                    spell = 16;
                                }
                                else if (result.endsWith("DIVINE_REACH")) {
                                    spell = 32;
                                }
                                else if (result.endsWith("HEALING_TOUCH")) {
                                    spell = 64;
                                }
                                else if (result.endsWith("HEALING_WAVE")) {
                                    spell = 128;
                                }
                                else if (result.endsWith("RENEWING_TOUCH")) {
                                    spell = 256;
                                }
                                else if (result.endsWith("TURN_UNDEAD")) {
                                    spell = 512;
                                }
                                else if (result.endsWith("AMPLIFY_MAGIC")) {
                                    spell = 1024;
                                }
                                else if (result.endsWith("ELECTRIC_ORB")) {
                                    spell = 2048;
                                }
                                else if (result.endsWith("ENLARGE_ORB")) {
                                    spell = 4096;
                                }
                                else if (result.endsWith("FLAMING_ORB")) {
                                    spell = 8192;
                                }
                                else if (result.endsWith("FROZEN_ORB")) {
                                    spell = 16384;
                                }
                                else if (result.endsWith("ILLUMINATION")) {
                                    spell = 32768;
                                }
                                else if (result.endsWith("MAGE_ARMOUR")) {
                                    spell = 65536;
                                }
                                else if (result.endsWith("MIRROR_IMAGE")) {
                                    spell = 131072;
                                }
                                else if (result.endsWith("REMOVE_CURSE")) {
                                    spell = 262144;
                                }
                                else if (result.endsWith("TELEKINESIS")) {
                                    spell = 524288;
                                }
                                else if (result.endsWith("BANISH_DAEMON")) {
                                    spell = 1048576;
                                }
                                else if (result.endsWith("BESTOW_CURSE")) {
                                    spell = 2097152;
                                }
                                else if (result.endsWith("CAPTURE_SOUL")) {
                                    spell = 4194304;
                                }
                                else if (result.endsWith("DEMONIC_VISAGE")) {
                                    spell = 8388608;
                                }
                                else if (result.endsWith("ENSLAVE_DAEMON")) {
                                    spell = 16777216;
                                }
                                else if (result.endsWith("PLANE_SHIFT")) {
                                    spell = 33554432;
                                }
                                else if (result.endsWith("RELEASE_SOUL")) {
                                    spell = 67108864;
                                }
                                else if (result.endsWith("SUMMON_DAEMON")) {
                                    spell = 134217728;
                                }
                                else if (result.endsWith("VENOMOUS_ORB")) {
                                    spell = 268435456;
                                }
                                else if (result.endsWith("VIRULENT_ORB")) {
                                    spell = 536870912;
                                }
                                
                                // don't allow player to get an already known talent
                                if (talent > 0 && (player.isTalentKnown(talent) || player.getTalentChoices() <= player.getNumberOfKnownTalents())) {
                                    if (player.isTalentKnown(talent)) {
                                        String str = "You already know " + Talents.getLowerCaseName(talent) + ".";
                                        Singletons.combatLog.reprintln(str);
                                        this.lines[0].setText(str);
                                    }
                                    
                                    this.setHiddenLines(c--);
                                }
                                // don't allow player to get an already known spell
                                if (spell > 0 && player.isSpellKnown(spell)) {
                                    if (player.isSpellKnown(spell)) {
                                        String str = "You already know " + Spells.getLowerCaseName(spell) + ".";
                                        Singletons.combatLog.reprintln(str);
                                        this.lines[0].setText(str);
                                    }
                                    
                                    this.setHiddenLines(c--);
                                }
                            }
                            else {
                                // Any other result name, and responses without one, rest in the
                                // plain description colour.
                                this.colors[c] = ColorDefines.DESC_COLOR;
                            }
                        }
                        else {
                            this.colors[c] = ColorDefines.DESC_COLOR;
                        }
                        
                        // set color and move on
                        this.lines[c].setColor(this.colors[c]);
                        c++;
                        child = child.getNext();
                    }
                
                    // hide all other lines
                    for (int l = c; l < LINES; l++) {
                        this.lines[l].setVisible(false);
                    }
                
                    // hide the okay button, show the leave button unless the player talks to itself
                    this.okayButton.setVisible(false);
                    
                    // When the player is the source, the wolf portrait is shown and neither button
                    // appears, so the page can only be left through one of its responses.
                    if (src == Singletons.player) {
                        this.leaveButton.setVisible(false);
                        this.portrait = this.tutorialWolf;
                    }
                    else {
                        this.leaveButton.setVisible(true);
                        // Leave is offered, and the creature's portrait is composited into buffer
                        // before being shown.
                        this.redrawImage(src);
                        this.portrait = this.buffer;
                    }
                    
                    // show dialogue window and set data
                    this.setVisible(true);
                    // Storing the tree marks the conversation open: showTutorial is ignored and
                    // later pages keep row 0, until setVisible(false) clears it.
                    this.data = tree;
                    this.src = src;
                    
                    // Returning here skips the hide below, which is reached only when some lookup
                    // failed.
                    return;
                }
            }
        }
        
        // hide dialogue window
        this.setVisible(false);
    }
    
    /**
     * Records which response positions were dropped so handleDialogueInput can skip them. line is
     * the row a dropped response would have used. A drop at row 1 means no response was visible
     * yet, so flags fill in order; for example, children 0 and 1 dropped both arrive as 1 and set
     * first and second.
     */
    private void setHiddenLines(int line) {
        // Trace: children 0 and 1 hidden, child 2 shown on row 1. The flags become first and
        // second, and handleDialogueInput maps input 0 to 0 + 1 + 1 = 2.
        if (line == 1) {
            if (!this.firstLineHidden) {
                this.firstLineHidden = true;
            }
            else if (!this.secondLineHidden) {
                this.secondLineHidden = true;
            }
            else if (!this.thirdLineHidden) {
                this.thirdLineHidden = true;
            }
        }
        else if (line == 2) {
            if (this.firstLineHidden) {
                this.thirdLineHidden = true;
            }
            else if (!this.secondLineHidden) {
                this.secondLineHidden = true;
            }
        }
        else if (line == 3) {
            if (!this.thirdLineHidden) {
                this.thirdLineHidden = true;
            }
        }
    }
            
    /**
     * Shows the closing verdict in the text area with the wolf portrait and no buttons. Title and
     * name come from the player. The first trait that holds, tested in the order Wise, Just, Kind,
     * Cruel, Fair, Gentle, ends the sentence. Nothing happens without a player.
     */
    public void showVerdict() {
        if (Singletons.player != null) {
            Player player = Singletons.player;
            String desc = "King";
            
            if (player.isFemale()) {
                desc = "Queen";
            }
            
            desc = "After carefully examining your answers, the powers that be have come to a conclusion. " +
                   "You are hereby known as " + desc + " " + player.getName() + " the ";
            
            if (player.isWise()) {
                desc += "Wise.";
            }
            else if (player.isJust()) {
                desc += "Just.";
            }
            else if (player.isKind()) {
                desc += "Kind.";
            }
            else if (player.isCruel()) {
                desc += "Cruel.";
            }
            else if (player.isFair()) {
                desc += "Fair.";
            }
            else if (player.isGentle()) {
                desc += "Gentle.";
            }
            
            this.textArea.setText(desc);
            this.textArea.setVisible(true);
            
            this.portrait = this.tutorialWolf;
            
            // Neither button is shown with the verdict.
            this.okayButton.setVisible(false);
            this.leaveButton.setVisible(false);
            this.setVisible(true);
        }
    }
    
    /**
     * Composites a portrait for a Human, Player or King into buffer. Hair is taken from a column
     * chosen by hair style and a row chosen by gender and hair colour. A face cover and body
     * armour are then drawn over it from row 8 of the sheet. Any other kind of creature leaves the
     * cleared, empty buffer.
     */
    public void redrawImage(Creature creature) {
        // create the buffer if the portraits image exists
        if (this.buffer == null && this.portraits != null) {
            // One cell of the 8 by 9 sheet. A 768 by 864 sheet, for example, gives a 96 by 96
            // buffer. The buffer is only made when the sheet loaded.
            this.buffer = ImageManager.createImage(this.portraits.getWidth() / 8, this.portraits.getHeight() / 9);
        }
        
        // if a buffer exists
        if (this.buffer != null) {
            Graphics2D g = (Graphics2D)this.buffer.getGraphics();
            int width = this.buffer.getWidth(), height = this.buffer.getHeight();
            int sx, sy, gender, hairColor;
            
            // clear the graphics surface
            ImageManager.clearGraphicsSurface(g, width, height);
            
            // if creature is a human, player, or king
            if (creature instanceof Human || creature instanceof Player || creature instanceof King) {
                // draw hair (gender * 4 * height + (3-hair) * height)
                gender = 0;
                
                if (creature.isFemale()) {
                    gender = 1;
                }
                
                hairColor = creature.getHairColor();
                sx = creature.getHairStyle() * width;
                // Rows 0 to 3 are male hair and rows 4 to 7 female hair, in reverse order of hair
                // colour. A female with hair colour 1 and style 2 reads the cell at column 2, row
                // 1 * 4 + 3 - 1 = 6.
                sy = (gender * 4 + 3 - hairColor) * height;
                g.drawImage(this.portraits, 0, 0, width, height, sx, sy, sx + width, sy + height, null);
                
                // if face is covered, draw face cover
                if (creature.isFaceCover()) {
                    sx = 0;
                    // The face cover is always the first cell of row 8.
                    sy = 8 * height;
                    g.drawImage(this.portraits, 0, 0, width, height, sx, sy, sx + width, sy + height, null);
                }
                
                // draw body armour
                if (creature.getEquippedItem(4) != null) {
                    // The armour's image index picks a column of row 8 through index % 16 - 8. An
                    // index of 10 gives column 2, so sx = 2 * width.
                    sx = (((Armour)creature.getEquippedItem(4)).getImageIndex() % 16 - 8) * width;
                    sy = 8 * height;
                    g.drawImage(this.portraits, 0, 0, width, height, sx, sy, sx + width, sy + height, null);
                }
            }
            
            // dispose the graphics context
            g.dispose();
        }
    }
    
    /**
     * Acts on the response at visible position input, 0 for the first response row, as sent by
     * handleMouseEvent. It first converts the position to a child index using the hidden flags
     * from showDialogue, then checks the index against the page and applies the chosen response.
     */
    public void handleDialogueInput(int input) {
        // skip over hidden lines
        if (input == 0) {
            if (this.firstLineHidden && this.secondLineHidden) {
                input++;
            }
            
            if (this.firstLineHidden) {
                input++;
            }
        }
        else if (input == 1) {
            if (this.firstLineHidden || this.secondLineHidden) {
                input++;
            }
        }
        
        // if the dialogue data is null, do nothing
        if (this.data != null && this.data.getRoot() != null && this.src != null && input >= 0 && input < 3) {
            // src here is the field set by showDialogue, so the page re-read matches the page on
            // screen.
            String id = this.src.getDialogue().getEntry();
            String result;
            Player player = Singletons.player;
            XMLNode head = this.data.getRoot(), conv, child;
            
            // if a conversation was found
            if (id != null && player != null && (conv = head.findChildByAttribute("id", id)) != null) {
                // if the selected response exists
                if (input < conv.countChildren()) {
                    child = conv.getChild(input);
                    
                    if (child != null) {
                        // play click sound
                        SoundDefines.playDefaultClickSound();
                        
                        // perform custom action
                        result = child.getAttribute("result");
                        
                        // if this dialogue will intimidate the target
                        if (result != null && result.compareTo("INTIMIDATE") == 0 && player.isMale() && src.isFemale()) {
                            // print the dialogue
                            Singletons.combatLog.println("$6- " + parseString(child.getAttribute("title"), src));
                            
                            // Only reached when the player is male and the target female, as in
                            // showDialogue. If strength is below the threshold, nothing but the
                            // logged title happens and the page stays open.
                            int t = 10;
                            
                            // read the threshold if present
                            if (child.getAttribute("threshold") != null) {
                                t = child.getIntAttribute("threshold");
                            }
                            
                            // if the player is strong enough for this conversation
                            if (player.getModifiedStrength() >= t) {
                                // Difficulty defaults to 12 unless the node has a difficulty
                                // attribute. Dice.isSuccess judges the result of the intimidate
                                // check.
                                int diff = 12;
                            
                                // read intimidate check if present
                                if (child.getAttribute("difficulty") != null) {
                                    diff = child.getIntAttribute("difficulty");
                                }
                            
                                // if the intimidate check succeeded
                                if (Dice.isSuccess(Dice.intimidateCheck(player, diff))) {
                                    // Success moves the creature to the player's side in the
                                    // current area and marks all its items static. The success
                                    // text is logged, an optional next page is shown, and the
                                    // window is left with event 19, the event the Leave button
                                    // sends.
                                    src.changeAllegiance(Singletons.gameAnimation.getArea(), player);
                                    src.setAllItemsStatic();
                                
                                    // intimidate the creature
                                    result = parseString(child.getAttribute("success"), src);
                                    Singletons.combatLog.println("- " + result);
                                
                                    // if the next field is non-null
                                    if ((result = child.getAttribute("next")) != null) {
                                        // continue to the next page
                                        src.getDialogue().setEntry(result);
                                        this.showDialogue(src);
                                    }
                                
                                    // immediately leave dialogue
                                    processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                else {
                                    // Failure logs the failure text, makes the creature an enemy
                                    // of the player and leaves with event 19.
                                    result = parseString(child.getAttribute("failure"), src);
                                    Singletons.combatLog.println("- " + result);
                                    
                                    // intimidate failed so make the creature an enemy
                                    src.addEnemy(player);
                                
                                    // immediately leave dialogue
                                    processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                
                                // Returning skips the general response handling below.
                                return;
                            }
                        }
                        // if this dialogue will persuade the target
                        else if (result != null && result.compareTo("PERSUADE") == 0 && player.isFemale() && src.isMale()) {
                            // print the dialogue
                            Singletons.combatLog.println("$6- " + parseString(child.getAttribute("title"), src));
                            
                            // The persuade branch mirrors intimidate: a female player and male
                            // target, charisma against the threshold, persuadeCheck against the
                            // difficulty (default 12), and allegiance on success or enmity on
                            // failure.
                            int t = 10;
                            
                            // read the threshold if present
                            if (child.getAttribute("threshold") != null) {
                                 t = child.getIntAttribute("threshold");
                            }
                            
                            // if the player is charismatic enough for this conversation
                            if (player.getModifiedCharisma() >= t) {
                                int diff = 12;
                            
                                // read persuade check if present
                                if (child.getAttribute("difficulty") != null) {
                                    diff = child.getIntAttribute("difficulty");
                                }
                            
                                // if the persuade check succeeded
                                if (Dice.isSuccess(Dice.persuadeCheck(player, diff))) {
                                    src.changeAllegiance(Singletons.gameAnimation.getArea(), player);
                                    src.setAllItemsStatic();
                                
                                    // persuade the creature
                                    result = parseString(child.getAttribute("success"), src);
                                    Singletons.combatLog.println("- " + result);
                                
                                    // if the next field is non-null
                                    if ((result = child.getAttribute("next")) != null) {
                                        // continue to the next page
                                        src.getDialogue().setEntry(result);
                                        this.showDialogue(src);
                                    }
                                
                                    // immediately leave dialogue
                                    processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                else {
                                    result = parseString(child.getAttribute("failure"), src);
                                    Singletons.combatLog.println("- " + result);
                                
                                    // persuade failed so make the creature an enemy
                                    src.addEnemy(player);
                                
                                    // immediately leave dialogue
                                    processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                
                                return;
                            }
                        }
                        else {
                            // process the SET_KNOWN flag before anything else
                            if (result != null && result.compareTo("null") != 0 && result.compareTo("SET_KNOWN") == 0 && (!src.isKnown() || src.getDialogue().getAlias() == null)) {
                                // set the creature to known and give an alias
                                src.getDialogue().setAlias(Human.getRandomName(src.isFemale()));
                                // SET_KNOWN is applied before printing, so the title and response
                                // below are built after the creature has an alias and is marked
                                // known. It triggers again only when the creature is unknown or
                                // has no alias yet.
                                src.setKnown(true);
                            }
                            
                            // print the title and the response
                            Singletons.combatLog.println("$6- " + parseString(child.getAttribute("title"), src));
                            // The title is logged with a "$6- " prefix, the response with "- ".
                            // Both pass through parseString, so tokens such as STR_NAME are
                            // already replaced.
                            String response = parseString(child.getAttribute("response"), src);
                            Singletons.combatLog.println("- " + response);
                            
                            // print the responses to the lines array
                            this.lines[0].setText(response);
                            // Row 0 now shows the response. A follow-up showDialogue keeps it,
                            // because data is still set, and rebuilds only the response rows.
                            this.lines[0].setVisible(true);
                            
                            // hide the other lines
                            for (int c = 1; c < LINES; c++) {
                                // If no next page follows, the window shows just the response with
                                // the choices gone.
                                this.lines[c].setVisible(false);
                            }
                            
                            // if the next field is non-null
                            String next;
                            // The next attribute moves the creature's dialogue entry, and
                            // showDialogue redraws with the new page before any result below is
                            // applied.
                            if ((next = child.getAttribute("next")) != null) {
                                // provide further dialogue for the conversation
                                src.getDialogue().setEntry(next);
                                this.showDialogue(src);
                            }
                            
                            // apply any result of this response
                            if (result != null && result.compareTo("null") != 0) {
                                // special case showing wares and identifying stuff
                                if (result.compareTo("SHOW_WARES") == 0) {
                                    // close dialogue and show loot
                                    Singletons.gameAnimation.showLootAnimation(src.getX(), src.getY());
                                    // Opens the loot view at the creature's position and leaves
                                    // with event 19, the same event the Leave button sends.
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                // special case show inventory
                                else if (result.compareTo("IDENTIFY") == 0) {
                                    // Opens the inventory with argument 7 and then leaves the
                                    // dialogue.
                                    Singletons.gameAnimation.toggleInventory(7);
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                // special case set enemy
                                else if (result.compareTo("SET_ENEMY") == 0) {
                                    // close dialogue and set enemy
                                    src.addEnemy(player);
                                    // SET_ENEMY closes with event 19 like Leave, while
                                    // FINISH_QUEST below sends event 21 so listeners can tell the
                                    // two apart.
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                // special case finish quest
                                else if (result.compareTo("FINISH_QUEST") == 0) {
                                    // close dialogue and finish quest
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(21, null, this, null));
                                }
                                // special case close dialogue
                                else if (result.compareTo("CLOSE_DIALOGUE") == 0) {
                                    // close dialogue 
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                
                                // evil genie special cases
                                else if (result.compareTo("SET_FIRST_WISH") == 0) {
                                    // Each wish needs a wand as the first item of the genie
                                    // illusion. Without one, no flag is set and the dialogue
                                    // simply closes, so the wish stays on offer.
                                    Item item = Illusion.EVIL_GENIE.getItemArray().getItem(0);
                                    
                                    // if wand exists
                                    if (item != null && item instanceof Wand) {
                                        // Setting challenge 128 first is what hides this wish in
                                        // every later showDialogue. The wand is then removed from
                                        // the player with an explosion effect.
                                        player.setChallenge(128, true);
                                        
                                        Wand wand = (Wand)item;
                                        
                                        // consume the wand
                                        this.destroyWand(player, wand);
                                        
                                        // if blessed, simply give a ton of coins
                                        if (wand.isBlessed()) {
                                            // A blessed wand scatters 50 coin piles. A cursed one
                                            // fills every tile within radius 2 with a giant rat.
                                            // Any other wand scatters 30 piles.
                                            this.summonCoins(player, 50);
                                        }
                                        else if (player.getArea() != null) {
                                            // if cursed, summon rats around the player
                                            if (wand.isCursed()) {
                                                // get the surrounding locations
                                                Area area = player.getArea();
                                                // The four-argument form, with true as its last
                                                // argument, is the same lookup SET_THREE_WISHES uses
                                                // below. summonCoins uses the three-argument form.
                                                Vector tiles = area.getLocationsWithinRadius(player.getX(), player.getY(), 2, true);
                                                
                                                // spawn rats on each one
                                                if (tiles != null && tiles.size() > 0) {
                                                    for (int i = 0; i < tiles.size(); i++) {
                                                        Location tile = (Location)tiles.elementAt(i);
                                                        Creature creature;
                                                        
                                                        if ((creature = Creature.createNamedCreature("Giant rat")) != null) {
                                                            area.addCreature(creature, tile.x, tile.y);
                                                            // Every summon in this class shows spell effect
                                                            // 134217728, the value the LEARN_ table gives
                                                            // SUMMON_DAEMON.
                                                            Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728, tile.x, tile.y, false);
                                                        }
                                                    }
                                                }
                                                
                                                Singletons.combatLog.println("- You did say rich with filth, right?");
                                            }
                                            // give lots of coins
                                            else {
                                                this.summonCoins(player, 30);
                                            }
                                        }
                                        
                                        // repaint the area
                                        Singletons.gameAnimation.repaintAll(false);
                                    }
                                    
                                    // close dialogue 
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                else if (result.compareTo("SET_SECOND_WISH") == 0) {
                                    Item item = Illusion.EVIL_GENIE.getItemArray().getItem(0);
                                    
                                    // if wand exists
                                    if (item != null && item instanceof Wand) {
                                        // Challenge 256 hides the second wish on later pages.
                                        player.setChallenge(256, true);
                                        
                                        Wand wand = (Wand)item;
                                        
                                        // if blessed, summon two magic friends
                                        if (wand.isBlessed()) {
                                            // A blessed wand tries for two wizards. The second is
                                            // only tried, and the message only printed, when the
                                            // first one was placed.
                                            if (this.summonFriend(player, "Wizard")) {
                                                if (this.summonFriend(player, "Wizard")) {
                                                    Singletons.combatLog.println("- I see you're into twins. Let's make that two...");
                                                }
                                            }
                                        }
                                        // if cursed, summon a giant snail
                                        else if (wand.isCursed()) {
                                            // A cursed wand brings a giant snail and a plain wand
                                            // one wizard, each made through summonFriend as a
                                            // friendly soulmate.
                                            this.summonFriend(player, "Giant snail");
                                        }
                                        // summon one magic friend
                                        else {
                                            this.summonFriend(player, "Wizard");
                                        }
                                        
                                        // consume the wand
                                        this.destroyWand(player, wand);
                                        
                                        // repaint the area
                                        Singletons.gameAnimation.repaintAll(false);
                                    }
                                    
                                    // close dialogue 
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                else if (result.compareTo("SET_THIRD_WISH") == 0) {
                                    Item item = Illusion.EVIL_GENIE.getItemArray().getItem(0);
                                    
                                    // if wand exists
                                    if (item != null && item instanceof Wand) {
                                        // Challenge 512 hides the third wish on later pages.
                                        player.setChallenge(512, true);
                                        
                                        Wand wand = (Wand)item;
                                        
                                        // if blessed, remove the wand's blessed status
                                        if (wand.isBlessed()) {
                                            // A blessed wand survives and only loses its blessing.
                                            // Every other wand is removed. The local reference
                                            // still answers isCursed below after removal.
                                            wand.setBlessed(false);
                                        }
                                        else {
                                            // consume the wand
                                            this.destroyWand(player, wand);
                                        }
                                        
                                        // if it isn't cursed, cloak the player
                                        if (!wand.isCursed()) {
                                            // A wand that is not cursed cloaks the player with
                                            // cloak colour -1 and repaints the area.
                                            player.setCloaked(true);
                                            player.setCloakColor(-1);
                                            Singletons.gameAnimation.repaintAll(false);
                                        }
                                        
                                        // show part of the deal
                                        Singletons.combatLog.println("You get a feeling that you have just been fooled.");
                                        // The warning line and the miscast effect at the player
                                        // show whatever the wand's state.
                                        Singletons.gameAnimation.getParticleEffects().showMiscastEffect(player.getX(), player.getY());
                                    }
                                    
                                    // close dialogue 
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                else if (result.compareTo("SET_THREE_WISHES") == 0) {
                                    Area area;
                                    Item item = Illusion.EVIL_GENIE.getItemArray().getItem(0);
                                    
                                    // if wand exists
                                    if (item != null && item instanceof Wand) {
                                        // Unlike the single wishes, this sets no challenge flag. A
                                        // blessed wand, or a player without an area, skips the
                                        // summons and only loses the wand.
                                        area = player.getArea();
                                        Wand wand = (Wand)item;
                                        
                                        // if it isn't blessed, do it the hard way
                                        if (!wand.isBlessed() && area != null) {
                                            // spawn a ghost and then some undead mages near the player
                                            Vector tiles = area.getLocationsWithinRadius(player.getX(), player.getY(), 2, true);
                                            // The spawn tiles come from the radius-2 lookup. Every
                                            // spawn removes its tile from the list, so no two
                                            // creatures share a tile and fewer appear when tiles
                                            // run out.
                                            Location tile;
                                            Creature creature;
                                            
                                            // if there are tiles for summons
                                            if (tiles.size() > 0) {
                                                // get a random tile on the list and summon the ghost on it
                                                tile = (Location)tiles.elementAt((int)(Math.random() * tiles.size()));
                                                
                                                // The undead mages only come when the ghost was
                                                // created.
                                                if ((creature = Creature.createNamedCreature("Ghost")) != null) {
                                                    area.addCreature(creature, tile.x, tile.y);
                                                    Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728, tile.x, tile.y, false);
                                                    tiles.remove(tile);
                                                    
                                                    // two mages, more if the wand is cursed
                                                    int summons = 2;
                                                    
                                                    // Two mages at base. A cursed wand adds the result
                                                    // of Dice.roll("D2+1") to the count.
                                                    if (wand.isCursed()) {
                                                        summons += Dice.roll("D2+1");
                                                    }
                                                    
                                                    for (int i = 0; i < summons; i++) {
                                                        // spawn an undead mage on a random tile
                                                        if (tiles.size() > 0) {
                                                            tile = (Location)tiles.elementAt((int)(Math.random() * tiles.size()));

                                                            if ((creature = Creature.createNamedCreature("Undead mage")) != null) {
                                                                area.addCreature(creature, tile.x, tile.y);
                                                                Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728, tile.x, tile.y, false);
                                                                tiles.remove(tile);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        
                                        // consume the wand
                                        this.destroyWand(player, wand);
                                        
                                        // repaint the area
                                        Singletons.gameAnimation.repaintAll(false);
                                    }
                                    
                                    // close dialogue 
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                else if (result.compareTo("SET_FINAL_PHASE_2") == 0) {
                                    // Runs only between phase one and phase two. Setting challenge
                                    // 2048 at once keeps the block from running twice.
                                    if (player.isFinalPhaseOne() && !player.isFinalPhaseTwo()) {
                                        player.setChallenge(2048, true);
                                    
                                        // choose the amulet
                                        Area area = Singletons.gameAnimation.getArea();
                                        // One amulet object is created and used for every corpse.
                                        // Magic.handleAmuletHit aims it at each dead human's tile
                                        // on behalf of the King.
                                        Amulet amulet = (Amulet)Item.createItem("Amulet of Necromancy", true);
                                        Creature creature;

                                        // for every dead creature in the crypt
                                        for (int c = area.getCreatureCount() - 1; c >= 0; c--) {
                                            // The loop counts down from the last index, so
                                            // creatures added to the area's end during the loop
                                            // are not visited in this pass.
                                            creature = area.getCreature(c);

                                            // if the creature is dead and is human
                                            if (creature.isDead() && creature instanceof Human) {
                                                // resurrect the corpse onto the King
                                                Magic.handleAmuletHit(area, Singletons.king, amulet, creature.getX(), creature.getY());
                                            }
                                        }
                                        
                                        // play a weird transformation noise
                                        SoundDefines.playSpawnUndeadSound();
                                        
                                        // repaint the area
                                        Singletons.gameAnimation.repaintAll(false);
                                        
                                        // go to the next level
                                        Singletons.client.buttonPressed(112);
                                    }
                                   
                                   // close dialogue
                                   this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null)); 
                                }
                                else if (result.compareTo("SET_FINAL_PHASE_3") == 0) {
                                    // Runs only between phase two and phase three, guarded like
                                    // phase two but with challenge 4096.
                                    if (player.isFinalPhaseTwo() && !player.isFinalPhaseThree()) {
                                        // Effect 57 is logged with its removal text and then
                                        // removed from the player, if present.
                                        Effect effect = player.getEffects().findEffect(57);
                                    
                                        // send the player a message if the effect is found
                                        if (effect != null) {
                                            Singletons.combatLog.println(Effects.getRemoveString(player, effect.getType()));
                                            player.getEffects().removeEffect(effect);
                                        }

                                        player.setChallenge(4096, true);
                                        Area area = Singletons.gameAnimation.getArea();

                                        // for every undead in the crypt
                                        for (int c = area.getCreatureCount() - 1; c >= 0; c--) {
                                            // The downward count means removing creature c leaves
                                            // the lower indices, still to be visited, pointing at
                                            // the same creatures, as far as the area keeps
                                            // creatures in an indexed list.
                                            Creature creature = area.getCreature(c);

                                            // if the creature is dead and is undead
                                            if (creature.isDead() && creature instanceof Undead) {
                                                // remove the corpse entirely
                                                int x = creature.getX(), y = creature.getY();

                                                Singletons.gameAnimation.showBloodSpatter(x, y);
                                                // Each dead undead leaves a blood spatter, and both
                                                // the corpse and every item on its tile are removed.
                                                area.removeCreature(creature);
                                                area.removeAllItems(x, y);
                                            }
                                        }
                                        
                                        // find an empty spot near the center of the map
                                        int width = area.getTotalWidth(), height = area.getTotalHeight();
                                        // The centre is half the total size in integer division. A
                                        // 40 by 31 area gives 20, 15. A null location just leaves
                                        // the King out.
                                        Location location = area.getRandomAdjacentLocation(width / 2, height / 2);
                                        Creature creature;
                                        
                                        // if a location was found, place the King on it
                                        if (location != null) {
                                            area.addCreature(Singletons.king, location.x, location.y);
                                        }
                                        
                                        // place a knight and an archmage near each diagonal of the center
                                        for (int i = 0; i < 4; i++) {
                                            // i = 0, 1, 2 and 3 give offsets (-1,-1), (1,-1),
                                            // (-1,1) and (1,1), the four diagonals of the centre.
                                            // Each diagonal gets one knight and one archmage on a
                                            // free adjacent tile.
                                            int xOffset = -1 + (i % 2) * 2;
                                            int yOffset = -1 + (i / 2) * 2;
                                            
                                            location = area.getRandomAdjacentLocation(width / 2 + xOffset, height / 2 + yOffset);
                                            
                                            if (location != null) {
                                                creature = Creature.createNamedCreature("Knight");
                                                
                                                // Only creatures that exist with positive health are
                                                // placed and made friends of the King.
                                                if (creature != null && creature.getHealth() > 0) {
                                                    area.addCreature(creature, location.x, location.y);
                                                    Singletons.king.addFriend(creature);
                                                }
                                            }
                                            
                                            location = area.getRandomAdjacentLocation(width / 2 + xOffset, height / 2 + yOffset);
                                            
                                            if (location != null) {
                                                creature = Creature.createNamedCreature("Archmage");
                                                
                                                if (creature != null && creature.getHealth() > 0) {
                                                    area.addCreature(creature, location.x, location.y);
                                                    Singletons.king.addFriend(creature);
                                                }
                                            }
                                        }

                                        SoundDefines.playUseStairsSound();
                                        
                                        // repaint the area
                                        Singletons.gameAnimation.repaintAll(false);
                                        
                                        // go to the next level
                                        Singletons.client.buttonPressed(112);
                                    }
                                }
                                else if (result.compareTo("SET_FINAL_PHASE_4") == 0) {
                                    // Runs only between phase three and phase four. Challenge 8192
                                    // blocks a second run.
                                    if (player.isFinalPhaseThree() && !player.isFinalPhaseFour()) {
                                        player.setChallenge(8192, true);
                                        Area area = Singletons.gameAnimation.getArea();

                                        for (int c = area.getCreatureCount() - 1; c >= 0; c--) {
                                            // Every living human named exactly Knight or Archmage
                                            // gets status effect 47, with 600 and 5 as its other
                                            // arguments and the player's id as its source.
                                            Creature creature = area.getCreature(c);
                                            String str;

                                            // if the creature isn't dead, is a human and is a knight or archmage
                                            if (!creature.isDead() && creature instanceof Human && ((str = creature.getName()) != null) && (str.compareTo("Knight") == 0 || str.compareTo("Archmage") == 0)) {
                                                // give them a status effect
                                                creature.getEffects().addStatusEffect(47, 600, 5, player.getID());
                                            }
                                        }

                                        // Unlike the earlier phases, this one ends with client
                                        // button 999 instead of 112.
                                        Singletons.client.buttonPressed(999);
                                    }
                                }
                                else if (result.compareTo("SET_CRUEL") == 0) {
                                    // Cruel, fair and gentle are among the traits showVerdict
                                    // checks when it picks the closing word.
                                    player.setCruel(true);
                                }
                                else if (result.compareTo("SET_FAIR") == 0) {
                                    player.setFair(true);
                                }
                                else if (result.compareTo("SET_GENTLE") == 0) {
                                    player.setGentle(true);
                                }
                                else if (result.compareTo("SET_VERDICT") == 0) {
                                    // Marks the verdict as shown and closes the dialogue with
                                    // event 19.
                                    player.setVerdictShown(true);
                                    this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                }
                                
                                // talent and spell learning
                                else if (result.startsWith("LEARN_")) {
                                    // Same suffix-to-bit table as in showDialogue. A result whose
                                    // suffix matches nothing leaves both values at 0 and does
                                    // nothing.
                                    int talent = 0;
                                    int spell = 0;
                                    
                                    if (result.endsWith("AIMED_SHOT")) {
                                        talent = 1;
                                    }
                                    else if (result.endsWith("MULTI_SHOT")) {
                                        talent = 2;
                                    }
                                    else if (result.endsWith("QUICK_SHOT")) {
                                        talent = 4;
                                    }
                                    else if (result.endsWith("STEADY_SHOT")) {
                                        talent = 8;
                                    }
                                    else if (result.endsWith("BLADE_FLURRY")) {
                                        talent = 16;
                                    }
                                    else if (result.endsWith("DEADLY_THROW")) {
                                        talent = 32;
                                    }
                                    else if (result.endsWith("HEROIC_CHARGE")) {
                                        talent = 64;
                                    }
                                    else if (result.endsWith("CRUSHING_BLOW")) {
                                        talent = 128;
                                    }
                                    else if (result.endsWith("KILLING_BLOW")) {
                                        talent = 256;
                                    }
                                    else if (result.endsWith("SWEEPING_BLOW")) {
                                        talent = 512;
                                    }
                                    else if (result.endsWith("SHIELD_BASH")) {
                                        talent = 1024;
                                    }
                                    else if (result.endsWith("SILENT_MOVE")) {
                                        talent = 2048;
                                    }
                                    else if (result.endsWith("READ_COMMON")) {
                                        talent = 4096;
                                    }
                                    else if (result.endsWith("READ_CELESTIAL")) {
                                        talent = 8192;
                                    }
                                    else if (result.endsWith("READ_DRACONIC")) {
                                        talent = 16384;
                                    }
                                    else if (result.endsWith("READ_INFERNAL")) {
                                        talent = 32768;
                                    }
                                    else if (result.endsWith("FOCUSED_CAST")) {
                                        talent = 65536;
                                    }
                                    else if (result.endsWith("SILENT_CAST")) {
                                        talent = 131072;
                                    }
                                    else if (result.endsWith("DARK_VISION")) {
                                        talent = 262144;
                                    }
                                    else if (result.endsWith("DUAL_WIELD")) {
                                        talent = 524288;
                                    }
                                    else if (result.endsWith("KEEN_EYE")) {
                                        talent = 1048576;
                                    }
                                    else if (result.endsWith("SIXTH_SENSE")) {
                                        talent = 2097152;
                                    }
                                    else if (result.endsWith("STRONG_WILL")) {
                                        talent = 4194304;
                                    }
                                    else if (result.endsWith("TRAP_MASTER")) {
                                        talent = 8388608;
                                    }
                                    
                                    else if (result.endsWith("CURE_DISEASE")) {
                                        spell = 1;
                                    }
                                    else if (result.endsWith("CURE_POISON")) {
                                        spell = 2;
                                    }
                                    else if (result.endsWith("DISPEL_MAGIC")) {
                                        spell = 4;
                                    }
                                    else if (result.endsWith("DIVINE_GRACE")) {
                                        spell = 8;
                                    }
                                    else if (result.endsWith("DIVINE_MIGHT")) {
                                        spell = 16;
                                    }
                                    else if (result.endsWith("DIVINE_REACH")) {
                                        spell = 32;
                                    }
                                    else if (result.endsWith("HEALING_TOUCH")) {
                                        spell = 64;
                                    }
                                    else if (result.endsWith("HEALING_WAVE")) {
                                        spell = 128;
                                    }
                                    else if (result.endsWith("RENEWING_TOUCH")) {
                                        spell = 256;
                                    }
                                    else if (result.endsWith("TURN_UNDEAD")) {
                                        spell = 512;
                                    }
                                    else if (result.endsWith("AMPLIFY_MAGIC")) {
                                        spell = 1024;
                                    }
                                    else if (result.endsWith("ELECTRIC_ORB")) {
                                        spell = 2048;
                                    }
                                    else if (result.endsWith("ENLARGE_ORB")) {
                                        spell = 4096;
                                    }
                                    else if (result.endsWith("FLAMING_ORB")) {
                                        spell = 8192;
                                    }
                                    else if (result.endsWith("FROZEN_ORB")) {
                                        spell = 16384;
                                    }
                                    else if (result.endsWith("ILLUMINATION")) {
                                        spell = 32768;
                                    }
                                    else if (result.endsWith("MAGE_ARMOUR")) {
                                        spell = 65536;
                                    }
                                    else if (result.endsWith("MIRROR_IMAGE")) {
                                        spell = 131072;
                                    }
                                    else if (result.endsWith("REMOVE_CURSE")) {
                                        spell = 262144;
                                    }
                                    else if (result.endsWith("TELEKINESIS")) {
                                        spell = 524288;
                                    }
                                    else if (result.endsWith("BANISH_DAEMON")) {
                                        spell = 1048576;
                                    }
                                    else if (result.endsWith("BESTOW_CURSE")) {
                                        spell = 2097152;
                                    }
                                    else if (result.endsWith("CAPTURE_SOUL")) {
                                        spell = 4194304;
                                    }
                                    else if (result.endsWith("DEMONIC_VISAGE")) {
                                        spell = 8388608;
                                    }
                                    else if (result.endsWith("ENSLAVE_DAEMON")) {
                                        spell = 16777216;
                                    }
                                    else if (result.endsWith("PLANE_SHIFT")) {
                                        spell = 33554432;
                                    }
                                    else if (result.endsWith("RELEASE_SOUL")) {
                                        spell = 67108864;
                                    }
                                    else if (result.endsWith("SUMMON_DAEMON")) {
                                        spell = 134217728;
                                    }
                                    else if (result.endsWith("VENOMOUS_ORB")) {
                                        spell = 268435456;
                                    }
                                    else if (result.endsWith("VIRULENT_ORB")) {
                                        spell = 536870912;
                                    }
                                    
                                    // teach the talent
                                    if (talent > 0) {
                                        // No check is made here. showDialogue already dropped
                                        // talents the player knows or has no room for.
                                        player.setTalentKnown(talent, true);
                                        Singletons.combatLog.println("You have learned a new talent.");
                                        SoundManager.playManagedSound("sounds/interface/talentGained.wav");
                                        
                                        // exit now
                                        this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                    }
                                    // teach the spell
                                    else if (spell > 0) {
                                        // The spell's name is logged, and the spell's own bit is
                                        // passed as the particle effect type at the player's tile.
                                        player.setSpellKnown(spell, true);
                                        Singletons.combatLog.println("You learn how to cast " + Spells.getLowerCaseName(spell) + ".");
                                        Singletons.gameAnimation.getParticleEffects().showSpellEffect(spell, player.getX(), player.getY(), false);
                                        
                                        // exit now
                                        this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns true only when the player actually had the wand and removeItem took it. Only then is
     * the wand's small image exploded at the player's tile.
     */
    private boolean destroyWand(Player player, Wand wand) {
        // consume the wand and remove it from the player's inventory
        if (player != null && wand != null && player.removeItem(wand)) {
            Singletons.gameAnimation.getParticleEffects().showImageExplosion(wand.getSmallImage(), player.getX(), player.getY());
            return true;
        }
        
        return false;
    }
    
    /**
     * Places a named creature on a free tile next to the player as a friendly soulmate. Returns
     * false when there is no player, name, area, free tile or creature.
     */
    private boolean summonFriend(Player player, String name) {
        // summons a creature near the player
        if (player != null && name != null && player.getArea() != null) {
            // get a free tile next to the player
            Area area = player.getArea();
            Location tile = area.getRandomAdjacentLocation(player.getX(), player.getY());
            Creature creature;
            
            if (tile != null && (creature = Creature.createNamedCreature(name)) != null) {
                // The soulmate gets the opposite gender of the player, a visible face, no
                // hostility and its own soulmate dialogue file.
                creature.setFemale(!player.isFemale());
                creature.setFaceCover(false);
                creature.setHostile(false);
                creature.setDialogue(new Dialogue("data/dialogues/soulMate.xml"));
                area.addCreature(creature, tile.x, tile.y);
        
                // make the player share their friends with the soulmate
                player.copyFriendsToFriend(area, creature);
                // The new creature takes on the player's friends and enemies before being added as
                // the player's friend, so it sides with the player at once.
                player.copyEnemiesToFriend(area, creature);
        
                // add the soulmate as a friend of the player
                player.addFriend(creature);
                
                Singletons.gameAnimation.getParticleEffects().showSpellEffect(134217728, tile.x, tile.y, false);
                // Its items are marked static, as with converted creatures in handleDialogueInput.
                creature.setAllItemsStatic();
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Drops amount coin piles on random tiles within radius 2 of the player. Returns false when
     * there is no player or area, amount is not positive, or no tile is found.
     */
    private boolean summonCoins(Player player, int amount) {
        // summons an amount of coins near the player
        if (player != null && player.getArea() != null && amount > 0) {
            // get the surrounding locations
            Area area = player.getArea();
            // The three-argument lookup, unlike the four-argument one the rat and undead spawns
            // use.
            Vector tiles = area.getLocationsWithinRadius(player.getX(), player.getY(), 2);
            
            // if there are tiles for the coins
            if (tiles != null && tiles.size() > 0) {
                Item coin;
                Location tile;
                
                // summon that amount of coins in random locations
                for (int i = 0; i < amount; i++) {
                    // create a coin and add it to a random location
                    coin = Item.createItem("Gold Coin");
                    ((Coin)coin).setItemCount(Dice.roll("6D6"));
                    // Tiles are drawn with replacement, so several piles can share a tile. With
                    // amount 30, thirty piles of 6D6 coins each are scattered.
                    tile = (Location)tiles.elementAt((int)(Math.random() * tiles.size()));
                    area.addItem(coin, tile.x, tile.y);
                    
                    // Each pile gets effect 64 at its tile, and the two cast sounds below play
                    // once for the whole drop.
                    Singletons.gameAnimation.getParticleEffects().showEffect(64, tile.x, tile.y, 0, true);
                }
                
                // play sparkle sounds
                SoundDefines.playSpellCastSound(player.getLocation(), 0);
                SoundDefines.playSpellCastSound(player.getLocation(), 4);
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Replaces dialogue tokens with names and pronouns of the player and the creature. It reads
     * Singletons.player and the current area, so both must exist when it runs. A female creature
     * named Guard turns "STR_NAME calls STR_HIMSELF a STR_MAN" into "Guard calls herself a woman".
     */
    private String parseString(String str, Creature creature) {
        // get playerName
        String playerName = Singletons.player.getName();
        // STR_ALIAS takes the male alias unless the player is female.
        String playerAlias = MALE_ALIAS;
        
        if (Singletons.player.isFemale()) {
            playerAlias = FEMALE_ALIAS;
        }
        
        // get the creature alias
        String creatureName = creature.getName();
        // Pronoun defaults are male. A female creature switches all three.
        String man = "man";
        String him = "him";
        String themselves = "himself";
        
        if (creature.isFemale()) {
            man = "woman";
            him = "her";
            themselves = "herself";
        }
        
        // get the current master of this creature, if it is a living human
        String masterName = "whom is dead now";
        Creature master;
        
        // The master is whoever is at the creature's friend id 0 in the current area, and only a
        // Human counts. A master met this way is made known with a random alias, if it has a
        // dialogue, before its name is used.
        if (creature.getFriend(0) != null && (master = Singletons.gameAnimation.getArea().getCreature(creature.getFriend(0))) != null && master instanceof Human) {
            // set master to known
            if (!master.isKnown() && master.getDialogue() != null) {
                master.getDialogue().setAlias(Human.getRandomName(master.isFemale()));
                master.setKnown(true);
            }
            
            masterName = master.getName();
        }
        
        // replaceAll treats each token as a regular expression and the replacement as a Matcher
        // replacement, in which '$' and '\' carry meaning. The tokens themselves are plain letters
        // and underscores.
        if (str != null) {
            // STR_HIMSELF goes before STR_HIM so the longer token is not cut
            return str.replaceAll("STR_PLAYER", playerName).replaceAll("STR_ALIAS", playerAlias)
                      .replaceAll("STR_NAME", creatureName).replaceAll("STR_MAN", man)
                      .replaceAll("STR_HIMSELF", themselves).replaceAll("STR_HIM", him)
                      .replaceAll("STR_MASTER", masterName);
        }
        
        // A missing attribute, such as an absent success or failure text, becomes the literal text
        // "null".
        return "null";
    }
    
    public int getTutorial() {
        // The flag set by showTutorial, -1 for Death, or 0 after the window is hidden.
        return this.tutorial;
    }
    
    public XMLTree getData() {
        // Non-null only while a conversation page is open.
        return this.data;
    }
    
    /**
     * Creature of the open conversation, or null after hiding.
     */
    public Creature getSource() {
        return this.src;
    }
    
    /**
     * Showing changes nothing else. Hiding also clears every row, the text area, the tutorial flag
     * and the open conversation, so the next show method starts fresh.
     */
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        
        if (!flag) {
            for (int c =0; c < LINES; c++) {
                this.lines[c].setVisible(false);
            }
            
            this.textArea.setVisible(false);
            
            // Clearing data is what lets showTutorial work again and makes the next showDialogue
            // write its title.
            this.tutorial = 0;
            this.data = null;
            this.src = null;
        }
    }
    
    /**
     * Okay sends event 18 and Leave event 19. Leave's event is also what the dialogue's own exits
     * send.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.okayButton) {
            this.processMouseInterfaceEvent(new MouseInterfaceEvent(18, null, this, null));
        }
        else if (e.getSource() == this.leaveButton) {
            this.processMouseInterfaceEvent(new MouseInterfaceEvent(19, null, this, null));
        }
    }
    
    // mouse interface listener code
    public void addMouseInterfaceListener(MouseInterfaceListener listener) {
        // Duplicates are ignored, so a listener registered twice hears each event once.
        if (this.mouseInterfaceListener != null && !this.mouseInterfaceListener.contains(listener)) {
            this.mouseInterfaceListener.add(listener);
        }
    }
    
    public void removeMouseInterfaceListener(MouseInterfaceListener listener) {
        if (listener != null) {
            // A null listener is skipped. Removing one that is not registered changes nothing.
            this.mouseInterfaceListener.remove(listener);
        }
    }
    
    // inform all listeners of the conversation page
    public void processMouseInterfaceEvent(MouseInterfaceEvent evt) {
        MouseInterfaceListener listener;
        
        // Listeners are told in registration order, each with the same event object.
        for (int i = 0; i < this.mouseInterfaceListener.size(); i++) {
            listener = (MouseInterfaceListener)this.mouseInterfaceListener.elementAt(i);
            listener.handleMouseInterfaceEvent(evt);
        }
    } 
    
    /**
     * Row under the pointer: -1 for none, 0 for the title, 1 to 3 for responses. Only rows above 0
     * are ever highlighted or clicked.
     */
    private int mouseOverLine = -1;
    
    /**
     * Handles pointer movement, drags, presses and exits. Rows highlight while hovered, and a left
     * press on a response row calls handleDialogueInput with the row minus one.
     */
    public void handleMouseEvent(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        
        switch (e.getID()) {
            // if a mouse button was pressed over a response line
            case MouseEvent.MOUSE_PRESSED:
                // Row 0 and no row are ignored. Row 2, for example, calls handleDialogueInput(1).
                if (e.getButton() == MouseEvent.BUTTON1 && this.mouseOverLine > 0) {
                    this.handleDialogueInput(this.mouseOverLine - 1);
                }
                
                break;
                
            // if the mouse is dragged or moved and is inside the text area, change the color of the line it is over
            case MouseEvent.MOUSE_DRAGGED:
            case MouseEvent.MOUSE_MOVED:
                // The hit band is the text column across all four rows: at low resolution x from
                // 120 to 535 and y from 16 to 111.
                if (x >= getTextOffset() && x < getTextOffset() + getTextWidth() &&
                    y >= getWindowMargin() && y < getWindowMargin() + LINES * getLineHeight()) {
                    // Integer division picks the row. At low resolution y = 70 gives (70 - 16) /
                    // 24 = 2.
                    int line = (y - getWindowMargin()) / getLineHeight();
                    
                    // if a different line is selected
                    if (this.mouseOverLine > 0 && this.mouseOverLine != line) {
                        // Moving to another row puts the old response row back to its resting
                        // colour from colors.
                        this.lines[this.mouseOverLine].setColor(this.colors[this.mouseOverLine]);
                    }
                    
                    // set the color to white if not the first line
                    if (line > 0) {
                        // The title row is never whitened, so its orange stays while the pointer
                        // crosses it.
                        this.lines[line].setColor(Color.white);
                    }
                    
                    this.mouseOverLine = line;
                }
                else {
                    // Leaving the band restores the highlighted row and forgets it, so a later
                    // press does nothing until the pointer is back on a row.
                    if (this.mouseOverLine > 0) {
                        this.lines[this.mouseOverLine].setColor(this.colors[this.mouseOverLine]);
                        this.mouseOverLine = -1;
                    }
                }
                
                break;
                
            // if the mouse is exited, change the color of the selected line to the default color
            case MouseEvent.MOUSE_EXITED:
                // Leaving the window does the same restore as leaving the band.
                if (this.mouseOverLine > 0) {
                    this.lines[this.mouseOverLine].setColor(this.colors[this.mouseOverLine]);
                    this.mouseOverLine = -1;
                }
                
                break;
        }
    }
}
