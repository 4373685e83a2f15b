package libs.epixx.rogue.animations;

import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.util.RingBuffer;

/**
 * A combat log interface window.
 */
public class CombatLogAnimation extends LayerAnimation {

    /**
     * Defines the line height.
     * 
     * @return  the line height
     */
    public static final int getLineHeight() {
        if (ImageDefines.isHighResolution()) {
            return 36;
        } else {
            return 24;
        }
    } // getLineHeight()
    
    /**
     * Defines the number of pixels between each line.
     * 
     * @return  a pixel offset between lines
     */
    public static final int getLineOffset() {
        if (ImageDefines.isHighResolution()) {
            return 28;
        } else {
            return 20;
        } // else
    } // getLineOffset()
    
    /**
     * Returns the frame height for the maximum number of lines.
     * 
     * @return  the maximum widget height
     */
    public static final int getMaximumHeight() {
        return getLineHeight() + ((LINES - 1) * getLineOffset());
    } // getMaximumHeight()
    
    
    /** How many lines are added to the history buffer. */
    private static final int BUFFER = 200;
    
    /** The number of lines to show when the history is shown. */
    private static final int LINES = 26;
    
    /** The number of lines to show at the bottom of the frame at all times. */
    private static final int SHOWN = 3;
    
    /** The area to show when the full history is shown. */
    private LayerAnimation layer;
    
    /** Each line objet to the animation. */
    private LabelAnimation[] lines = new LabelAnimation[LINES];
    
    /** The history display visible state. */
    private boolean shown;
    
    /** The text scrolling buffer, holding up to BUFFER lines. */
    private RingBuffer buffer = new RingBuffer(BUFFER);
    
    /** The current offset into the scrolling text. */
    private int offset;
    
    
    /**
     * Constructs a new combat log interface window.
     * 
     * @param x             the left-edge X pixel location
     * @param y             the upper-edge Y pixel location
     * @param width         the pixel width
     * 
     * @throws Exception if a child animation cannot be created
     */
    public CombatLogAnimation(int x, int y, int width)
            throws Exception {
        super(x, y, width, getMaximumHeight(), "CombatLogAnimation");
        layer = new LayerAnimation(0, 0, width,
                getMaximumHeight() - (SHOWN * getLineOffset()));
        addChild(layer);
        for (int i = 0 ; i < LINES - SHOWN ; i++) {
            lines[i] = new LabelAnimation(0, i * getLineOffset(), width,
                    getLineHeight());
            lines[i].setFont(FontDefines.getDefaultLabelFont());
            lines[i].setVisible(true);
            layer.addChild(lines[i]);
        } // for()
        for (int i = LINES - SHOWN ; i < LINES ; i++) {
            lines[i] = new LabelAnimation(0, i * getLineOffset(), width,
                    getLineHeight());
            lines[i].setFont(FontDefines.getDefaultLabelFont());
            lines[i].setVisible(true);
            addChild(lines[i]);
        } // for()
        lines[LINES - SHOWN].setOpacity(0.3);
        lines[LINES - SHOWN + 1].setOpacity(0.5);
    } // constructor(int, int, int)
    
    
    /**
     * Stores a new text line in the buffer and slides
     * all standing text up the view.
     * 
     * @param line  the description of the event
     */
    public void println(String line) {
        buffer.addObject(line);
        for (int i = 0 ; i < lines.length ; i++) {
            lines[lines.length - 1 - i].setText((String)
                    buffer.getLastObject(offset + i));
        } // for()
    } // println(String)
    
    
    /**
     * Replaces the last line in the text buffer.
     * 
     * @param line  the new event description
     */
    public void reprintln(String line) {
        buffer.setLastObject(line);
        if (offset == 0) {
            lines[lines.length - 1].setText(line);
        } // if()
    } // reprintln(String)
    
    
    /**
     * Clears the text buffer so that only the upcoming 
     * entries will show up in the combat log window.
     */
    public void clear() {
        offset = 0;
        buffer.removeAll();
        for (int i = 0 ; i < lines.length ; i++) {
            lines[i].setText(null);
        } // for()
    } // clear()
    
    
    /**
     * Fills the LayerAnimation so that the recent history can be 
     * seen by the viewer.
     * 
     * @see #hideHistory()
     */
    public void showHistory() {
        if (!shown) {
            shown = true;
            layer.setVisible(true);
            lines[LINES - SHOWN].setOpacity(1.0);
            lines[LINES - SHOWN + 1].setOpacity(1.0);
        } // if()
    } // showHistory()
    
    
    /**
     * Hides the LayerAnimation so that only the most 
     * recent entries can be seen.
     * 
     * @see #showHistory()
     */
    public void hideHistory() {
        if (shown) {
            layer.setVisible(false);
            lines[LINES - SHOWN].setOpacity(0.3);
            lines[LINES - SHOWN + 1].setOpacity(0.5);
            shown = false;
        } // if()
    } // hideHistory()
    
    
    /**
     * Handles a push to scroll to the top of the buffer by changing 
     * the current offset and reloading the text lines above it.
     */
    public void handleHomeKey() {
        if (buffer.getSize() > lines.length + offset) {
            offset = buffer.getSize() - lines.length;
            for (int i = 0 ; i < lines.length ; i++) {
                lines[lines.length - 1 - i].setText((String)
                        buffer.getLastObject(offset + i));
            } // for()
        } // if()
    } // handleHomeKey()
    
    
    /**
     * Handles a push to scroll to the bottom of the buffer by changing 
     * the current offset and reloading the text lines above it.
     */
    public void handleEndKey() {
        if (offset > 0) {
            offset = 0;
            for (int i = 0 ; i < lines.length ; i++) {
                lines[lines.length - 1 - i].setText((String)
                        buffer.getLastObject(offset + i));
            } // for()
        } // if()
    } // handleEndKey()
    
    
    /**
     * Handles a push to scroll up one line in the buffer by changing 
     * the current offset and reloading the text lines above it.
     */
    public void handleKeyUp() {
        if (buffer.getSize() > lines.length + offset) {
            offset++;
            for (int i = 0 ; i < lines.length ; i++) {
                lines[lines.length - 1 - i].setText((String)
                        buffer.getLastObject(offset + i));
            } // for()
        } // if()
    } // handleKeyUp()
    
    
    /**
     * Handles a push to scroll down one line in the buffer by changing 
     * the current offset and reloading the text lines above it.
     */
    public void handleKeyDown() {
        if (offset > 0) {
            offset--;
            for (int i = 0 ; i < lines.length ; i++) {
                lines[lines.length - 1 - i].setText((String)
                        buffer.getLastObject(offset + i));
            } // for()
        } // if()
    } // handleKeyDown()
    
    
    /**
     * Certain widgets may implement this method in order to 
     * receive notice when a push on the left arrow key occurs.
     */
    public void handleKeyLeft() {
        ;
    } // handleKeyLeft()
    
    
    /**
     * Certain widgets may implement this method in order to 
     * receive notice when a push on the right arrow key occurs.
     */
    public void handleKeyRight() {
        ;
    } // handleKeyRight()
    
    
    /**
     * Handles a push to scroll up one page in the buffer by changing 
     * the current offset and reloading the text lines above it.
     */
    public void handlePageUp() {
        if (buffer.getSize() > lines.length + offset) {
            if ((lines.length + offset) + (lines.length - 1) >
                    buffer.getSize()) {
                offset = buffer.getSize() - lines.length;
            } else {
                offset += (lines.length - 1);
            } // else
            for (int i = 0 ; i < lines.length ; i++) {
                lines[lines.length - 1 - i].setText((String)
                        buffer.getLastObject(offset + i));
            } // for()
        } // if()
    } // handlePageUp()
    
    
    /**
     * Handles a push to scroll down one page in the buffer by changing 
     * the current offset and reloading the text lines above it.
     */
    public void handlePageDown() {
        if (offset > 0) {
            if ((offset - (lines.length - 1)) < 0) {
                offset = 0;
            } else {
                offset -= (lines.length - 1);
            } // else
            for (int i = 0 ; i < lines.length ; i++) {
                lines[lines.length - 1 - i].setText((String)
                        buffer.getLastObject(offset + i));
            } // for()
        } // if()
    } // handlePageDown()
    
    
} // CombatLogAnimation
