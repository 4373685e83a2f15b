/*
 * Draws a tile-sized sprite of an item moving from one point to another. The caller stores the
 * throw details with setData, which listeners read back through the getters, and then calls
 * animate. animate starts the location mutator and either turns the sprite to face its path or
 * spins it. When the location mutator reports one of the handled events, listeners get a
 * completion event and the sprite is hidden. Key, mouse and focus input are ignored.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.AnimationEvent;
import libs.epixx.gfx.AnimationListener;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.mutators.AngleKeyFrame;
import libs.epixx.gfx.mutators.AngleMutator;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Weapon;

public class ThrowAnimation extends Animation implements MutatorListener {
  
  private AngleMutator angleMutator;
  
  private LocationMutator locationMutator;
  
  private Creature source;
  
  private Item item;
  
  private int stopX;
  
  private int stopY;
  
  /**
   * result and talent are only stored here for listeners to read; this class never uses them.
   */
  private int result;
  
  private int talent;
  
  private boolean destroyed;
  
  
  public ThrowAnimation(AnimationListener listener) throws Exception {
    super("ThrowAnimation");
    setSize(ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT);
    this.angleMutator = new AngleMutator(this, null);
    this.locationMutator = new LocationMutator(this, this);
    addAnimationListener(listener);
    // A centre pivot makes the rotation turn the sprite about the middle of its tile.
    setPivot(0.5D, 0.5D);
  }
  
  
  public void update(Graphics graphics, ImageObserver observer) {
    if (this.item != null)
      if (this.item.isStackable()) {
        Stackable stackable = (Stackable)this.item;
        int smallImages = stackable.getSmallImages();
        // Stack size picks a frame from the small image strip, clamped to the last one: five items
        // with three frames gives frame 2.
        int frame = stackable.getItemCount() - 1;
        if (frame >= smallImages)
          frame = smallImages - 1; 
        graphics.drawImage(this.item.getSmallImage(), 0, 0, ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT, frame * ImageDefines.TILE_WIDTH, 0, (frame + 1) * ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT, observer);
      } else {
        graphics.drawImage(this.item.getSmallImage(), 0, 0, observer);
      }  
  }
  
  
  public Creature getSource() {
    return this.source;
  }
  
  
  public Item getItem() {
    return this.item;
  }
  
  
  /**
   * The start point is the source creature's position, or 0 without a source; animate takes
   * explicit coordinates instead.
   */
  public int getStartX() {
    if (this.source != null)
      return this.source.getX(); 
    return 0;
  }
  
  
  public int getStartY() {
    if (this.source != null)
      return this.source.getY(); 
    return 0;
  }
  
  
  public int getStopX() {
    return this.stopX;
  }
  
  
  public int getStopY() {
    return this.stopY;
  }
  
  
  public int getResult() {
    return this.result;
  }
  
  
  public int getTalent() {
    return this.talent;
  }
  
  
  public void setData(Creature source, Item item, int stopX, int stopY, int result, int talent) {
    this.source = source;
    this.item = item;
    this.stopX = stopX;
    this.stopY = stopY;
    this.result = result;
    this.talent = talent;
  }
  
  
  /**
   * Event ID 1 goes to listeners before the mutators are set up and started.
   */
  public void animate(int startX, int startY, int endX, int endY, int duration) {
    processAnimationEvent(new AnimationEvent(1, this));
    this.locationMutator.clearKeyFrames();
    this.locationMutator.addKeyFrame(new LocationKeyFrame(duration, startX, startY, endX, endY));
    this.locationMutator.start();
    // large thrown weapons fly pointing along their path instead of spinning
    if (this.item != null && this.item instanceof Weapon && ((Weapon)this.item).isThrown() && ((Weapon)this.item).isLarge()) {
      // The facing angle adds 300 to the direction of the path in degrees. A path from (0,0) to
      // (10,0) gives atan2(0, -10) = 180, and 480 % 360 = 120. atan2 never goes below -180, so the
      // result is never negative.
      setAngle((((int)Math.toDegrees(Math.atan2((startY - endY), startX - endX)) + 270 + 30) % 360));
    } else {
      this.angleMutator.clearKeyFrames();
      // Other items make one full turn over the same duration as the flight.
      this.angleMutator.addKeyFrame(new AngleKeyFrame(duration, 0, 360));
      this.angleMutator.start();
    } 
    setVisible(true);
  }
  
  
  public void stop() {
    this.locationMutator.stop();
    this.angleMutator.stop();
  }
  
  
  public void handleMutatorEvent(MutatorEvent event) {
    // Events 4 and 2 both end the throw: listeners get AnimationEvent 4 and the sprite is hidden.
    if (event.getID() == 4 || event.getID() == 2) {
      processAnimationEvent(new AnimationEvent(4, this));
      setVisible(false);
    } 
  }
  
  
  public void handleKeyEvent(KeyEvent keyEvent) {}
  
  
  public void handleMouseEvent(MouseEvent event) {}
  
  
  public void handleFocusEvent(FocusEvent event) {}
}
