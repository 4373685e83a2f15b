/*
 * Shows one spell or item tile moving from a caster toward a target point, turned to face its
 * path, with a cast sound at the start. A caller first calls one of the two setData overloads,
 * then calls animate with the start, stop and duration. setData records the cast and maps a spell
 * flag or an item effect to a tile in a 12-column sprite sheet and to a sound index. animate tells
 * the AnimationListener the flight has begun, sets the angle, gives the LocationMutator a single
 * key frame, plays the sound and shows the tile, while update draws the chosen tile. When the
 * mutator sends event 4 or 2 to handleMutatorEvent, listeners get a finish event and the tile is
 * hidden; the stored source, item, spell, result and power level stay readable through the
 * getters.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.AnimationEvent;
import libs.epixx.gfx.AnimationListener;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Wand;

/**
 * An animation that represents the flight of a spell or item effect from its
 * source to a target location.
 */
public class CastAnimation extends Animation implements MutatorListener {
    // Spell effect references (tile indexes in the spell animation image)
    public static final int RED_EFFECT = 0;
    public static final int RED_BLAST = 12;
    public static final int RED_BUFF_1 = 24;
    public static final int RED_BUFF_2 = 36;
    public static final int RED_DISPEL = 48;

    /**
     * Each colour owns one column of the 12-wide sheet, and its five kinds sit 12 apart, one per
     * row: effect in row 0, blast in row 1, buff 1 in row 2, buff 2 in row 3, dispel in row 4. The
     * index is therefore column plus 12 times row, which update reverses.
     */
    public static final int GREEN_EFFECT = 1;
    public static final int GREEN_BLAST = 13;
    public static final int GREEN_BUFF_1 = 25;
    public static final int GREEN_BUFF_2 = 37;
    public static final int GREEN_DISPEL = 49;

    public static final int BLUE_EFFECT = 2;
    public static final int BLUE_BLAST = 14;
    public static final int BLUE_BUFF_1 = 26;
    public static final int BLUE_BUFF_2 = 38;
    public static final int BLUE_DISPEL = 50;

    public static final int ORANGE_EFFECT = 3;
    public static final int ORANGE_BLAST = 15;
    public static final int ORANGE_BUFF_1 = 27;
    public static final int ORANGE_BUFF_2 = 39;
    public static final int ORANGE_DISPEL = 51;

    public static final int YELLOW_EFFECT = 4;
    public static final int YELLOW_BLAST = 16;
    public static final int YELLOW_BUFF_1 = 28;
    public static final int YELLOW_BUFF_2 = 40;
    public static final int YELLOW_DISPEL = 52;

    public static final int MAGENTA_EFFECT = 5;
    public static final int MAGENTA_BLAST = 17;
    public static final int MAGENTA_BUFF_1 = 29;
    public static final int MAGENTA_BUFF_2 = 41;
    public static final int MAGENTA_DISPEL = 53;

    public static final int BLACK_EFFECT = 6;
    public static final int BLACK_BLAST = 18;
    public static final int BLACK_BUFF_1 = 30;
    public static final int BLACK_BUFF_2 = 42;
    public static final int BLACK_DISPEL = 54;

    public static final int WHITE_EFFECT = 7;
    public static final int WHITE_BLAST = 19;
    public static final int WHITE_BUFF_1 = 31;
    public static final int WHITE_BUFF_2 = 43;
    public static final int WHITE_DISPEL = 55;

    public static final int CYAN_EFFECT = 8;
    public static final int CYAN_BLAST = 20;
    public static final int CYAN_BUFF_1 = 32;
    public static final int CYAN_BUFF_2 = 44;
    public static final int CYAN_DISPEL = 56;

    public static final int TEAL_EFFECT = 9;
    public static final int TEAL_BLAST = 21;
    public static final int TEAL_BUFF_1 = 33;
    public static final int TEAL_BUFF_2 = 45;
    public static final int TEAL_DISPEL = 57;

    public static final int EARTH_EFFECT = 10;
    public static final int EARTH_BLAST = 22;
    public static final int EARTH_BUFF_1 = 34;
    public static final int EARTH_BUFF_2 = 46;
    public static final int EARTH_DISPEL = 58;

    /**
     * MAGIC is column 11, the last one, so the largest index is 59 and the sheet must hold at
     * least five rows of twelve tiles.
     */
    public static final int MAGIC_EFFECT = 11;
    public static final int MAGIC_BLAST = 23;
    public static final int MAGIC_BUFF_1 = 35;
    public static final int MAGIC_BUFF_2 = 47;
    public static final int MAGIC_DISPEL = 59;

    /**
     * Created once in the constructor and reused for every flight, which is why animate stops it
     * and clears its key frames before each start.
     */
    private LocationMutator locationMutator;
    /**
     * May be null, in which case getStartX and getStartY read 0 and the cast sound is placed at
     * 0,0.
     */
    private Creature source;
    /**
     * Null after the spell overload of setData, since that overload clears it.
     */
    private Item item;
    /**
     * spell is 0 after an item cast. result and powerLevel are only stored for the getters. stopX
     * and stopY are the values given to setData, not the ones given to animate.
     */
    private int spell, stopX, stopY, result, powerLevel;

    private BufferedImage image;
    /**
     * -1 means no tile, so update draws nothing until setData picks one, or after setData meets an
     * unknown spell or effect.
     */
    private int imageIndex = -1;
    /**
     * Passed as-is to playSpellCastSound in animate and starts at -1, like imageIndex.
     */
    private int soundIndex = -1;

    /**
     * Loads the sheet, sizes the animation to one tile and registers the given listener for start
     * and finish events. The mutator receives this object twice, because it is both the animation
     * to move and the MutatorListener that handles its events. The constructor declares throws
     * Exception, so callers must handle a failure during setup.
     */
    public CastAnimation(AnimationListener listener) throws Exception {
        super("CastAnimation");
        this.image = ImageDefines.loadImage("interface/spellAnims.png");
        setSize(ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT);

        locationMutator = new LocationMutator(this, this);
        addAnimationListener(listener);
        setPivot(0.5, 0.5);
    }

    /**
     * Copies one tile from the sheet into the area from 0,0 to w,h. The column is imageIndex % 12
     * and the row is imageIndex / 12. For example, CYAN_DISPEL is 56, which gives column 8 and row
     * 4, so the source rectangle runs from (8w, 4h) to (9w, 5h).
     */
    public void update(Graphics g, ImageObserver observer) {
        if (imageIndex >= 0) {
            int x = imageIndex % 12;
            int y = imageIndex / 12;
            int w = ImageDefines.TILE_WIDTH;
            int h = ImageDefines.TILE_HEIGHT;
            g.drawImage(image, 0, 0, w, h, x * w, y * h, x * w + w, y * h + h,
                    observer);
        }
    }

    public Creature getSource() {
        return source;
    }

    public Item getItem() {
        return item;
    }

    public int getSpell() {
        return spell;
    }

    /**
     * Reads the caster's position when called, not the startX passed to animate.
     */
    public int getStartX() {
        return source != null ? source.getX() : 0;
    }

    public int getStartY() {
        return source != null ? source.getY() : 0;
    }

    /**
     * Returns the value stored by setData, which animate neither reads nor changes.
     */
    public int getStopX() {
        return stopX;
    }

    public int getStopY() {
        return stopY;
    }

    public int getResult() {
        return result;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    /**
     * Records a spell cast and clears item. The switch matches spell exactly against single-bit
     * values, so 0, or a value with two or more bits set, falls to the default case. Call this
     * before animate, because animate reads soundIndex.
     */
    public void setData(Creature source, int spell, int stopX, int stopY,
            int result, int powerLevel) {
        this.source = source;
        this.item = null;
        this.spell = spell;
        this.stopX = stopX;
        this.stopY = stopY;
        this.result = result;
        this.powerLevel = powerLevel;
        // Pick the image and sound for the spell flag
        switch (spell) {
        case 1:
            imageIndex = EARTH_DISPEL;
            soundIndex = 3;
            break;
        case 2:
            imageIndex = GREEN_DISPEL;
            soundIndex = 3;
            break;
        case 4:
            imageIndex = MAGIC_DISPEL;
            soundIndex = 3;
            break;
        case 8:
            imageIndex = MAGENTA_BUFF_2;
            soundIndex = 2;
            break;
        case 16:
            imageIndex = YELLOW_BUFF_2;
            soundIndex = 2;
            break;
        case 32:
            imageIndex = CYAN_BUFF_2;
            soundIndex = 2;
            break;
        case 64:
            imageIndex = WHITE_BUFF_1;
            soundIndex = 1;
            break;
        case 128:
            imageIndex = WHITE_EFFECT;
            soundIndex = 4;
            break;
        case 256:
            imageIndex = WHITE_BUFF_2;
            soundIndex = 2;
            break;
        case 512:
            imageIndex = WHITE_BLAST;
            soundIndex = 0;
            break;
        case 1024:
            imageIndex = MAGIC_BUFF_1;
            soundIndex = 1;
            break;
        case 2048:
            imageIndex = YELLOW_BLAST;
            soundIndex = 0;
            break;
        case 4096:
            imageIndex = MAGIC_BUFF_2;
            soundIndex = 2;
            break;
        case 8192:
            imageIndex = ORANGE_BLAST;
            soundIndex = 0;
            break;
        case 16384:
            imageIndex = BLUE_BLAST;
            soundIndex = 0;
            break;
        case 32768:
            imageIndex = YELLOW_BUFF_1;
            soundIndex = 1;
            break;
        case 65536:
            imageIndex = CYAN_BUFF_1;
            soundIndex = 1;
            break;
        case 131072:
            imageIndex = MAGENTA_BUFF_1;
            soundIndex = 1;
            break;
        case 262144:
            imageIndex = TEAL_DISPEL;
            soundIndex = 3;
            break;
        case 524288:
            imageIndex = MAGENTA_DISPEL;
            soundIndex = 3;
            break;
        case 1048576:
            imageIndex = RED_BLAST;
            soundIndex = 0;
            break;
        case 2097152:
            imageIndex = TEAL_BUFF_1;
            soundIndex = 1;
            break;
        case 4194304:
            imageIndex = BLACK_EFFECT;
            soundIndex = 4;
            break;
        case 8388608:
            imageIndex = RED_BUFF_1;
            soundIndex = 1;
            break;
        case 16777216:
            imageIndex = ORANGE_BUFF_1;
            soundIndex = 1;
            break;
        case 33554432:
            imageIndex = CYAN_DISPEL;
            soundIndex = 3;
            break;
        case 67108864:
            imageIndex = BLACK_BLAST;
            soundIndex = 0;
            break;
        case 134217728:
            imageIndex = RED_EFFECT;
            soundIndex = 4;
            break;
        case 268435456:
            imageIndex = GREEN_BLAST;
            soundIndex = 0;
            break;
        case 536870912:
            imageIndex = EARTH_BLAST;
            soundIndex = 0;
            break;
        // Clearing both indexes here keeps a reused instance from drawing or playing the tile and
        // sound chosen by an earlier setData.
        default:
            imageIndex = -1;
            soundIndex = -1;
            break;
        }
    }

    /**
     * Records an item use and resets spell and powerLevel to 0. The effect is read from the item's
     * own class, and the same number can pick different tiles in different classes. For example,
     * 2048 gives MAGENTA_EFFECT for an Amulet, BLUE_BUFF_1 for a Scroll and ORANGE_EFFECT for a
     * Wand.
     */
    public void setData(Creature source, Item item, int stopX, int stopY,
            int result) {
        this.source = source;
        this.item = item;
        this.spell = 0;
        this.stopX = stopX;
        this.stopY = stopY;
        this.result = result;
        this.powerLevel = 0;
        if (item instanceof Amulet) {
            switch (((Amulet) item).getEffect()) {
            case 4:
                imageIndex = RED_EFFECT;
                soundIndex = 4;
                break;
            case 32:
                imageIndex = MAGIC_BLAST;
                soundIndex = 0;
                break;
            case 2048:
                imageIndex = MAGENTA_EFFECT;
                soundIndex = 4;
                break;
            case 4096:
                imageIndex = BLACK_BUFF_1;
                soundIndex = 1;
                break;
            default:
                imageIndex = -1;
                soundIndex = -1;
                break;
            }
        } else if (item instanceof Scroll) {
            switch (((Scroll) item).getEffect()) {
            case 4:
                imageIndex = BLACK_BUFF_1;
                soundIndex = 1;
                break;
            case 16:
                imageIndex = TEAL_EFFECT;
                soundIndex = 4;
                break;
            case 128:
                // Scroll effects 128 and 262144 both give CYAN_DISPEL with sound 3.
                imageIndex = CYAN_DISPEL;
                soundIndex = 3;
                break;
            case 256:
                imageIndex = MAGIC_EFFECT;
                soundIndex = 4;
                break;
            case 2048:
                imageIndex = BLUE_BUFF_1;
                soundIndex = 1;
                break;
            case 8192:
                imageIndex = WHITE_BUFF_1;
                soundIndex = 1;
                break;
            case 32768:
                imageIndex = EARTH_BUFF_1;
                soundIndex = 1;
                break;
            case 131072:
                imageIndex = RED_EFFECT;
                soundIndex = 4;
                break;
            case 262144:
                imageIndex = CYAN_DISPEL;
                soundIndex = 3;
                break;
            default:
                imageIndex = -1;
                soundIndex = -1;
                break;
            }
        } else if (item instanceof Wand) {
            switch (((Wand) item).getEffect()) {
            case 1:
                imageIndex = BLUE_EFFECT;
                soundIndex = 4;
                break;
            case 2:
                imageIndex = ORANGE_BLAST;
                soundIndex = 0;
                break;
            case 8:
                imageIndex = BLUE_BLAST;
                soundIndex = 0;
                break;
            case 16:
                imageIndex = TEAL_EFFECT;
                soundIndex = 4;
                break;
            case 32:
                imageIndex = TEAL_BLAST;
                soundIndex = 0;
                break;
            case 64:
                imageIndex = BLACK_DISPEL;
                soundIndex = 3;
                break;
            case 128:
                imageIndex = WHITE_DISPEL;
                soundIndex = 3;
                break;
            // Wand effects 64 and 256 give the same tile and sound.
            case 256:
                imageIndex = BLACK_DISPEL;
                soundIndex = 3;
                break;
            case 512:
                imageIndex = BLUE_DISPEL;
                soundIndex = 3;
                break;
            case 1024:
                imageIndex = EARTH_EFFECT;
                soundIndex = 4;
                break;
            case 2048:
                imageIndex = ORANGE_EFFECT;
                soundIndex = 4;
                break;
            case 4096:
                imageIndex = MAGENTA_BLAST;
                soundIndex = 0;
                break;
            case 8192:
                imageIndex = BLACK_EFFECT;
                soundIndex = 4;
                break;
            case 16384:
                imageIndex = ORANGE_DISPEL;
                soundIndex = 3;
                break;
            case 32768:
                imageIndex = GREEN_EFFECT;
                soundIndex = 4;
                break;
            case 65536:
                imageIndex = CYAN_DISPEL;
                soundIndex = 3;
                break;
            case 131072:
                imageIndex = YELLOW_BLAST;
                soundIndex = 0;
                break;
            case 262144:
                imageIndex = YELLOW_EFFECT;
                soundIndex = 4;
                break;
            case 1048576:
                imageIndex = MAGIC_DISPEL;
                soundIndex = 3;
                break;
            case 2097152:
                imageIndex = YELLOW_DISPEL;
                soundIndex = 3;
                break;
            default:
                imageIndex = -1;
                soundIndex = -1;
                break;
            }
        } else {
            imageIndex = -1;
            soundIndex = -1;
        }
    }

    /**
     * The arguments alone decide the path. The stored stopX and stopY are not used for movement,
     * and the source position is used only to place the sound. The start event goes out before
     * anything moves.
     */
    public void animate(int startX, int startY, int stopX, int stopY,
            int duration) {
        // Inform listeners that the animation has started
        processAnimationEvent(new AnimationEvent(1, this));

        // Set the animation's angle
        int degrees = (int) Math.toDegrees(Math.atan2(startY - stopY, startX
                - stopX));
        // atan2 of start minus stop gives the direction from the stop point back toward the start,
        // in -180..180. Adding 270 puts it in 90..450, so % 360 never sees a negative value and
        // leaves 0..359. For example, going from (0,0) to (10,0) gives atan2(0,-10) = 180 and 450
        // % 360 = 90; going from (0,10) to (0,0) gives atan2(10,0) = 90 and an angle of 0.
        setAngle(((270 + degrees) % 360));

        // Move the animation
        locationMutator.stop();
        // Stopping and clearing first means a reused instance starts the new flight fresh instead
        // of adding it after an old key frame.
        locationMutator.clearKeyFrames();
        // A single key frame covers the whole move from start to stop over duration.
        locationMutator.addKeyFrame(new LocationKeyFrame(duration, startX,
                startY, stopX, stopY));
        locationMutator.start();

        // The sound is placed at the source's current position through getStartX and getStartY,
        // not at startX and startY, and it uses the soundIndex chosen by the last setData.
        SoundDefines.playSpellCastSound(new Location(getStartX(), getStartY()),
                soundIndex);

        // Show the animation
        setVisible(true);
    }

    /**
     * Stops the movement only. This method does not hide the tile or send a finish event itself,
     * so those happen only if the mutator then delivers event 4 or 2 to handleMutatorEvent.
     */
    public void stop() {
        locationMutator.stop();
    }

    /**
     * Events other than 4 and 2 are ignored. The finish event is sent before the tile is hidden,
     * so listeners still see it as visible while they handle the event.
     */
    public void handleMutatorEvent(MutatorEvent event) {
        if (event.getID() == 4 || event.getID() == 2) {
            // Inform listeners that the animation is finished
            processAnimationEvent(new AnimationEvent(4, this));

            // Hide the animation
            setVisible(false);
        }
    }

    /**
     * The animation takes no input: this key handler and the mouse and focus handlers below are
     * empty, so those events are dropped.
     */
    public void handleKeyEvent(KeyEvent e) {
    }

    public void handleMouseEvent(MouseEvent e) {
    }

    public void handleFocusEvent(FocusEvent e) {
    }
}
