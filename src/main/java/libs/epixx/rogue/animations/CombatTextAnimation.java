package libs.epixx.rogue.animations;

import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.gfx.mutators.OpacityKeyFrame;
import libs.epixx.gfx.mutators.OpacityMutator;
import libs.epixx.gfx.mutators.ScaleKeyFrame;
import libs.epixx.gfx.mutators.ScaleMutator;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;

/**
 * Animates a moving label that serves as a floating notice for combat 
 * information above the target of a combat event.
 */
public class CombatTextAnimation extends LabelAnimation
        implements MutatorListener {

    /**
     * Defines the maximum width for the combat label.
     * 
     * @return  a pixel width
     */
    private static final int getLabelWidth() {
        if (ImageDefines.isHighResolution()) {
            return 300;
        } else {
            return 200;
        } // else
    } // getLabelWidth()


    /** Animation managing use of a LocationMutator linear key frame. */
    private LocationMutator locMutator;
    
    /** Animation managing use of an OpacityMutator linear key frame. */
    private OpacityMutator opaMutator;
    
    /** Animation managing use of a ScaleMutator linear key frame. */
    private ScaleMutator sclMutator;
    
    
    /**
     * Constructor for a new label that can drift over time and 
     * gradually dissolve, like a popup balloon.
     * 
     * @throws Exception if the label cannot be created
     */
    public CombatTextAnimation()
            throws Exception {
        super(0, 0, getLabelWidth(), ImageDefines.TILE_HEIGHT,
                "CombatTextAnimation");
        // centered text
        setAlign(2);
        setFont(FontDefines.getDefaultCombatFont());
        setPivot(0.5, 0.5);
        locMutator = new LocationMutator(this, this);
        opaMutator = new OpacityMutator(this, null);
        sclMutator = new ScaleMutator(this, null);
    } // constructor()
    
    
    /**
     * @see #show(String, int, int, int)
     */
    public void show(String text, int x, int y) {
        show(text, x, y, 1000);
    } // show(String, int, int)
    
    
    /**
     * Shows the combat text above the requested coordinates. The 
     * label will then float upwards and fade out over 'duration' 
     * milliseconds.
     * 
     * @param text      the information being shown
     * @param x         the center X pixel location for the text
     * @param y         the center Y pixel location for the text
     * @param duration  a non-zero length time in milliseconds
     * 
     * @see #hide()
     */
    public void show(String text, int x, int y, int duration) {
        int x1 = x - (getWidth() / 2);
        int y1 = y - (getHeight() / 2);
        int x2 = x1 + ((int)(Math.random() * ImageDefines.TILE_WIDTH) -
                (ImageDefines.TILE_WIDTH / 2));
        int y2 = y1 - (ImageDefines.TILE_HEIGHT / 2) -
                (int)(Math.random() * ImageDefines.TILE_HEIGHT);
        setText(text);
        setLocation(x1, y1);
        setOpacity(1.0);
        setScale(0.5);
        locMutator.clearKeyFrames();
        locMutator.addKeyFrame(new LocationKeyFrame(
                300L, x1, y1, x2, y2));
        locMutator.addKeyFrame(new LocationKeyFrame(duration, x2, y2, x2, y2));
        locMutator.start();
        sclMutator.clearKeyFrames();
        sclMutator.addKeyFrame(new ScaleKeyFrame(
                300L, 0.5, 1.0));
        sclMutator.addKeyFrame(new ScaleKeyFrame(duration, 1.0, 1.0));
        sclMutator.start();
        opaMutator.clearKeyFrames();
        opaMutator.addKeyFrame(new OpacityKeyFrame(
                300L, 1.0, 1.0));
        opaMutator.addKeyFrame(new OpacityKeyFrame(duration, 1.0, 0.5));
        opaMutator.start();
        setVisible(true);
    } // show(String, int, int, int)
    
    
    /**
     * Discontinues the locational and opacity animation and 
     * resets the object to its default values.
     * 
     * @see #show(String, int, int)
     */
    public void hide() {
        locMutator.stop();
        sclMutator.stop();
        opaMutator.stop();
        setVisible(false);
        setOpacity(1.0);
    } // hide()
    
    
    /**
     * Checks every mutator event to see if it signals that the key 
     * frame animation has ended.
     * 
     * @param event details about the ending animation
     * 
     * @see #show(String, int, int, int)
     */
    @Override
    public void handleMutatorEvent(MutatorEvent event) {
        // 4: the mutator has stopped
        if (event.getID() == 4) {
            setVisible(false);
        } // if()
	} // handleMutatorEvent(MutatorEvent)
    
    
} // CombatTextAnimation
