package libs.epixx.rogue.animations;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.Vector;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;

/**
 * A new text entry field for chatting with the server that will slide 
 * up from the bottom of the screen to occupy as much of the bottom 
 * interface space as the case requires.
 */
public class ConsoleAnimation extends TextFieldAnimation
        implements ActionListener, MutatorListener {
    
    /**
     * Defines the width of the console based on resolution.
     * 
     * @return a pixel width from a set of two
     */
    private static final int getMinimumWidth() {
        if (ImageDefines.isHighResolution()) {
            return 960;
        } else {
            return 640;
        } // else
    } // getMinimumWidth()
    
    /**
     * Represents the amount of vertical screen space between the 
     * bottom of the frame and the bottom of the TextFieldAnimation.
     * 
     * @return a pixel height from a set of two
     */
    private static final int getBottomOffset() {
        if (ImageDefines.isHighResolution()) {
            return 206;
        } else {
            return 146;
        } // else
    } // getBottomOffset()
    
    /** Stores the current height of the drawer lock. */
    private int windowHeight;
    
    /** Used to manage animations via LocationKeyFrames. */
    private LocationMutator mover;
    
    /** The focus owner before the console was shown. */
    private Animation focusOwner;
    
    /** Used to chose English input. */
    private CheckBoxAnimation common;
    
    /** Used to chose Cyrillic input. */
    private CheckBoxAnimation orcish;
    
    /** Used to chose Unicode input. */
    private CheckBoxAnimation demonic;
    
    /** Text field entries that are automatically not stored. */
    private Vector omitCommands;
    
    /** A linked list of Strings representing the command history. */
    private LinkedList history;
    
    /** Used to keep track of position history location. */
    private int entry;
    
    
    /**
     * Constructs a new TextFieldAnimation that can slide up or down to 
     * occupy or finish occupying the console screen space.
     * 
     * @param width     the window width, used to center the console
     * @param lock      the window height, where the console rests when hidden
     * 
     * @throws Exception if the widgets cannot be created
     */
    public ConsoleAnimation(int width, int lock)
            throws Exception {
        this(width, lock, "ConsoleAnimation");        
    } // constructor(int, int)
    
    
    /**
     * @see #ConsoleAnimation(int, int)
     */
    public ConsoleAnimation(int width, int lock, String name)
            throws Exception {
        super(ImageDefines.getDefaultTextFieldPath(), (width - getMinimumWidth()) / 2,
                lock, getMinimumWidth(), null, name);
        setFont(FontDefines.getDefaultLabelFont());
        mover = new LocationMutator(this, this);
        if (ImageDefines.isHighResolution()) {
            setMargin(20, 16);
        } // if()
        setActionListener(this);
        windowHeight = lock;
        omitCommands = new Vector();
        history = new LinkedList();
        /* check box */
        if (ImageDefines.isHighResolution()) {
            common = new CheckBoxAnimation(ImageDefines.getImagePath(
                    "interface/commonFilter.png"), getWidth() - 173,
                    -5, 47, this);
        } else {
            common = new CheckBoxAnimation(ImageDefines.getImagePath(
                    "interface/commonFilter.png"), getWidth() - 171,
                    -5, 47, this);
        } // else
        common.setFocusable(false);
        common.setClickable(true);
        common.setVisible(true);
        common.setEnabled(true);
        addChild(common);
        /* check box */
        if (ImageDefines.isHighResolution()) {
            orcish = new CheckBoxAnimation(ImageDefines.getImagePath(
                    "interface/orcishFilter.png"), getWidth() - 119,
                    -5, 45, this);
        } else {
            orcish = new CheckBoxAnimation(ImageDefines.getImagePath(
                    "interface/orcishFilter.png"), getWidth() - 117,
                    -5, 45, this);
        } // else
        orcish.setFocusable(false);
        orcish.setClickable(true);
        orcish.setVisible(true);
        orcish.setEnabled(true);
        addChild(orcish);
        /* check box */
        if (ImageDefines.isHighResolution()) {
            demonic = new CheckBoxAnimation(ImageDefines.getImagePath(
                    "interface/demonicFilter.png"), getWidth() - 67,
                    -5, 50, this);
        } else {
            demonic = new CheckBoxAnimation(ImageDefines.getImagePath(
                    "interface/demonicFilter.png"), getWidth() - 65,
                    -5, 50, this);
        } // else
        demonic.setFocusable(false);
        demonic.setClickable(true);
        demonic.setVisible(true);
        demonic.setEnabled(true);
        demonic.setChecked(true);
        addChild(demonic);
        setUniversal(true);
    } // constructor(int, int, String)
    
    
    /**
     * Returns the suggested language code based on a message being 
     * currently in the console's text area.
     * 
     * @return 0 for English, 1 for Cyrillic, 2 for universal input
     */
    public int getLanguage() {
        if (isUniversal()) {
            return 2;
        } else if (isCyrillic()) {
            return 1;
        } else {
            return 0;
        } // else
    } // getLanguage()
    
    
    /**
     * Returns the suggested language code based on a string parameter.
     * 
     * @param text  a String message to check
     * 
     * @return 0 for English, 1 for Cyrillic, 2 for universal input
     */
    public int getLanguage(String text) {
        if (TextFieldAnimation.isEnglish(text)) {
            return 0;
        } else if (TextFieldAnimation.isCyrillic(text)) {
            return 1;
        } else {
            return 2;
        } // else
    } // getLanguage(String)
    
    
    /**
     * Adds a text field input that should be omitted from the history.
     * 
     * @param entry an input that is not desired in the history
     */
    public void addOmittedCommand(String entry) {
        if (entry != null) {
            omitCommands.add(entry);
        } // if()
    } // addOmittedCommand(String)
    
    
    /**
     * Saves an entry to the command history if the entry 
     * isn't being omitted by preference.
     * 
     * @param entry a text field input that is valid 
     */
    public void addHistoryEntry(String entry) {
        if ((entry != null) &&
                (entry.length() > 0) &&
                !omitCommands.contains(entry)) {
            history.add(entry);    
        } // if()
    } // addHistoryEntry(String)
    
    
    /**
     * Starts a mutator timeline that slides the console up into view, 
     * remembering the previous focus owner and taking input focus.
     * 
     * @see #hide()
     */
    public void show() {
        if (gfx.getFocusOwner() != this) {
            focusOwner = gfx.getFocusOwner();
        } // if()
        Singletons.client.requestFocus(this);
        mover.stop();
        mover.clearKeyFrames();
        mover.addKeyFrame(new LocationKeyFrame(
                150L, getX(), getY(), getX(),
                windowHeight - getBottomOffset()));
        mover.start();
        setVisible(true);
        SoundDefines.playDefaultTabSound();
        entry = history.size();
    } // show()
    
    
    /**
     * Starts a mutator timeline that slides the console down out of 
     * view, returning input focus back to the widget that had it 
     * before the console was shown.
     * 
     * @see #show()
     */
    public void hide() {
        if (gfx.getFocusOwner() == this) {
            Singletons.client.requestFocus(focusOwner);
        } // if()
        mover.stop();
        mover.clearKeyFrames();
        mover.addKeyFrame(new LocationKeyFrame(150L,
                getX(), getY(), getX(), windowHeight));
        mover.start();
        setVisible(true);
    } // hide()
    
    
    /**
     * Checks if an action commmand event from the ConsoleAnimation 
     * should be hiding its view or some other action.
     * 
     * @param event an Action event from the TextFieldAnimation 
     *              or a linked CheckBoxAnimation
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (command != null) {
            if ((command.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) ||
                    (command.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) ||
                    (command.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0)) {
                hide();
            } // if()
            if (command.compareTo("FOCUS_TRAVERSE_SELECT") == 0) {
                /* check for check boxes */
                if (event.getSource() == common) {
                    if (common.isChecked()) {
                        orcish.setChecked(false);
                        demonic.setChecked(false);
                        setCyrillic(false);
                        setUniversal(false);
                        setText(null);
                    } else if (!orcish.isChecked() && !demonic.isChecked()) {
                        common.setChecked(true);
                    } // else
                } else  if (event.getSource() == orcish) {
                    if (orcish.isChecked()) {
                        common.setChecked(false);
                        demonic.setChecked(false);
                        setCyrillic(true);
                        setUniversal(false);
                        setText(null);
                    } else if (!common.isChecked() && !demonic.isChecked()) {
                        orcish.setChecked(true);
                    } // else
                } else  if (event.getSource() == demonic) {
                    if (demonic.isChecked()) {
                        common.setChecked(false);
                        orcish.setChecked(false);
                        setCyrillic(false);
                        setUniversal(true);
                        setText(null);
                    } else if (!common.isChecked() && !orcish.isChecked()) {
                        demonic.setChecked(true);
                    } // else
                } // else
                entry = history.size();
            } // if()
        } else {
            Singletons.client.buttonPressed(119);
        } // else
    } // actionPerformed(ActionEvent)
    
    
    /**
     * Checks every mutator event to see if it signals that the key frame 
     * animation has ended.
     * 
     * @param event details about the ending animation
     * 
     * @see #show()
     * @see #hide()
     */
    @Override
    public void handleMutatorEvent(MutatorEvent event) {
        // 4: the mutator has stopped
        if ((event.getID() == 4) &&
                (event.getSource() == mover)) {
            if (getY() == windowHeight) {
                setVisible(false);
            } // if()
        } // if()
	} // handleMutatorEvent(MutatorEvent)
    
    
    /**
     * Handles command history input by scrolling up and down the 
     * previous entries, as well as by correctly calling on the 
     * TextFieldAnimation's superclass for default behavior.
     * 
     * @param event details about the keyboard event taking place
     */
    @Override
    public void handleKeyEvent(KeyEvent event) {
        if (event.getID() == KeyEvent.KEY_PRESSED) {
            switch (event.getKeyCode()) {
                case KeyEvent.VK_ENTER :
                	addHistoryEntry(getText());
                    entry = history.size();
                    break;
                case KeyEvent.VK_UP :
                case KeyEvent.VK_NUMPAD8 :
                    if ((entry > 0) && (entry <= history.size())) {
                        entry--;
                        String line = (String)history.get(entry);
                        setText(line);
                        setCaretIndex(line.length());
                    } // if()
                    break;
                case KeyEvent.VK_DOWN : 
                case KeyEvent.VK_NUMPAD2 : 
                    if ((entry >= 0) && (entry < history.size())) {
                        entry++;
                        if (entry == history.size()) {
                            setText(null);
                        } else {
                            String line = (String)history.get(entry);
                            setText(line);
                            setCaretIndex(line.length());
                        } // else
                    } // if()
                    break;
            } // switch()
        } // if()
		super.handleKeyEvent(event);
    } // handleKeyEvent(KeyEvent)
    

} // ConsoleAnimation
