/*
 * Plays an animation of one-pixel particles described by an XML tree. The root gives the canvas
 * size and an optional background colour. Each root child becomes an emitter, and each emitter
 * child is a mutation: a timed movement phase played in order. setData builds the emitters, start
 * records wall-clock start and stop times, and each update call draws the frame for the elapsed
 * time, handling loops and deferred sound. stop clears the timing. createImageExplosion builds
 * such a tree from an image's pixels.
 */
package libs.epixx.gfx.animations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.AnimationEvent;
import libs.epixx.gfx.ImageManager;
import libs.epixx.sfx.SoundManager;
import libs.epixx.util.FileManager;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class ParticleAnimation extends Animation {
 /**
  * Translucent black drawn one pixel below each particle when dropShadow is set.
  */
 private Color SHADOW= new Color(0, 0, 0, 159);
 
 private Color            bgColor;
 private Emitter[]        emitters;
 private boolean          dropShadow;

 private String           sound;
 /**
  * Length of one loop in ms: the largest emitter start offset plus that emitter's total mutation
  * time.
  */
 private long             duration;
 /**
  * Wall-clock ms when the current loop begins, delay included; zero means not running, which
  * isRunning and update rely on.
  */
 private long             startTime;
 private long             currentTime;
 private long             stopTime;
 /**
  * Loops left; starting with 0 or a negative count makes the decrement in update land below zero,
  * where it is held at -1, so it never reaches zero and loops forever.
  */
 private int              loops;

 public ParticleAnimation() {
  super("ParticleAnimation");
 }
 /**
  * File contents are parsed into an XML tree; the location defaults to 0,0.
  */
 public ParticleAnimation(String file) throws Exception {
  this(new XMLTree(FileManager.readFile(file)), 0, 0, "ParticleAnimation");
 }
 public ParticleAnimation(String file, int x, int y) throws Exception {
  this(new XMLTree(FileManager.readFile(file)), x, y, "ParticleAnimation");
 }
 public ParticleAnimation(String file, int x, int y, String name) throws
  Exception {
  this(new XMLTree(FileManager.readFile(file)), x, y, name);
 }
 public ParticleAnimation(XMLTree xmlTree) throws Exception {
  this(xmlTree, 0, 0, "ParticleAnimation");
 }
 public ParticleAnimation(XMLTree xmlTree, int x, int y) throws Exception {
  this(xmlTree, x, y, "ParticleAnimation");
 }
 public ParticleAnimation(XMLTree xmlTree, int x, int y, String name) throws
  Exception {
  super(name);
  setData(xmlTree);
  setLocation(x, y);
 }

 public void update(Graphics g, ImageObserver c) {
  // Nothing is drawn until start has set startTime.
  if(startTime>0) {
   currentTime= System.currentTimeMillis();
   if(currentTime>=stopTime) {
    if(--loops==0) { stop(); return; }
    else if(loops<0) loops= -1;
    // Both bounds move by one loop length, so the start delay is paid only once.
    startTime+= duration;
    stopTime+= duration;
    if(emitters!=null) for(int i= 0; i<emitters.length; i++) emitters[i].start();
    // event type 3: loop
    processAnimationEvent(new AnimationEvent(3, this));
   }
   // A sound held back by a start delay plays on the first frame at or after startTime; clearing
   // it means it plays once, not on every loop.
   if(sound!=null && (currentTime>=startTime)) {
    if(!SoundManager.isManagedSoundPlaying(sound)) SoundManager.playManagedSound(sound);
    sound= null;
   }
   if(bgColor!=null) {
    g.setColor(bgColor);
    g.fillRect(0, 0, getWidth(), getHeight());
   }
   if(emitters!=null) {
    // Milliseconds into the current loop; negative during the start delay, so no emitter with a
    // non-negative offset draws yet.
    long time= currentTime-startTime;
    for(int i= 0; i<emitters.length; i++) {
     if(time>=emitters[i].startTime) {
      emitters[i].update(g, c, time-emitters[i].startTime);
     }
    }
   }
  }
 }

 /**
  * Direction is in degrees, with 0 moving up the screen and 90 moving right. For direction 90,
  * distance 10 and progress 0.5, the angle becomes 180, dx is -5 and dy about 0, so the point
  * lands 5 pixels right of x. The casts truncate toward zero.
  */
 private Point getPoint(int x, int y, int direction, int distance, double progress) {
  if(distance>0) {
   direction= direction+90;
   double dx= Math.cos(Math.toRadians(direction))*distance*progress;
   double dy= Math.sin(Math.toRadians(direction))*distance*progress;
   return new Point(x- (int) dx, y- (int) dy);
  } else {
   return new Point(x, y);
  }
 }

 public long getLength() {
  return duration;
 }
 public int getLoops() {
  return loops;
 }
 public boolean isRunning() {
  return startTime>0;
 }
 public boolean isDropShadow() {
  return dropShadow;
 }
 public void setData(XMLTree xmlTree) throws Exception {
  if(xmlTree!=null) {
   XMLNode root= xmlTree.getRoot();
   // A missing width or height attribute is not checked here.
   setSize(root.getIntAttribute("width"), root.getIntAttribute("height"));
   String data= root.getAttribute("bgcolor");
   if(data!=null) {
    // bgcolor is read as eight hex digits in the order red, green, blue, alpha.
    int r= Integer.parseInt(data.substring(0, 2), 16);
    int g= Integer.parseInt(data.substring(2, 4), 16);
    int b= Integer.parseInt(data.substring(4, 6), 16);
    int a= Integer.parseInt(data.substring(6, 8), 16);
    bgColor= new Color(r, g, b, a);
   }
   XMLNode xmlNode= root.getChild();
   int count= root.countChildren();
   if(count>0) {
    emitters= new Emitter[count];
    for(int i= 0; i<emitters.length; i++) {
     emitters[i]= new Emitter(xmlNode);
     // The loop length becomes the latest end time among the emitters.
     if((emitters[i].startTime+emitters[i].duration)>duration) {
      duration= emitters[i].startTime+emitters[i].duration;
     }
     xmlNode= xmlNode.getNext();
    }
   }
  } else {
   // A null tree empties the animation and resets all timing, leaving it stopped.
   setSize(0, 0);
   bgColor= null;
   emitters= null;
   duration= 0;
   startTime= 0;
   currentTime= 0;
   stopTime= 0;
   loops= 0;
  }
 }
 public void setDropShadow(boolean dropShadow) {
  this.dropShadow= dropShadow;
 }
 public void start() {
  start(1, 0, null);
 }
 public void start(int loops) {
  start(loops, 0, null);
 }
 public void start(int loops, int delay) {
  start(loops, delay, null);
 }
 public void start(int loops, int delay, String sound) {
  // An animation of zero length never starts, fires no event and stays hidden.
  if(duration>0) {
   startTime= 0;
   if(emitters!=null) for(int i= 0; i<emitters.length; i++) emitters[i].start();
   currentTime= System.currentTimeMillis();
   // The first loop ends one full length after the delayed start.
   stopTime= currentTime+duration+delay;
   startTime= currentTime+delay;
   this.loops= loops;
   // With no delay the sound plays at once; otherwise update plays it once startTime is reached.
   if(sound!=null && delay==0) {
    if(!SoundManager.isManagedSoundPlaying(sound)) SoundManager.playManagedSound(sound);
    this.sound= null;
   } else {
    this.sound= sound;
   }
   // event type 1: start
   processAnimationEvent(new AnimationEvent(1, this));
   setVisible(true);
  }
 }
 public void stop() {
  if(startTime>0) {
   // When called from update the stop time has passed, so a normal run ends as finished; an
   // earlier call counts as aborted.
   if(currentTime>=stopTime) {
    currentTime= 0;
    stopTime= 0;
    startTime= 0;
    // event type 4: finished
    processAnimationEvent(new AnimationEvent(4,
                                             this));
   } else {
    currentTime= 0;
    stopTime= 0;
    startTime= 0;
    // event type 2: aborted
    processAnimationEvent(new AnimationEvent(2,
                                             this));
   }
   setVisible(false);
  }
 }

 public void handleKeyEvent(KeyEvent e) {
 }

 public void handleMouseEvent(MouseEvent e) {
 }

 public void handleFocusEvent(FocusEvent e) {
 }

 /**
  * A group of particles that share a colour, a spawn box and a sequence of mutations. The group
  * starts at its own offset from the loop start.
  */
 private class Emitter {
  private Particle[]    particles;
  private Mutation[]    mutations;
  private Color         color;
  /**
   * x and y are the spawn centre, sx and sy the half-widths of the spawn box, and duration the sum
   * of the mutation durations.
   */
  private int           x,
                        y,
                        sx,
                        sy,
                        duration;
  private int           startTime;
  /**
   * The mutation drawn last, used to detect when a particle enters a new phase.
   */
  private Mutation      mutation;

  public Emitter(XMLNode xmlNode) throws Exception {
   if(xmlNode.getAttribute("particles")!=null) {
    // Without a particles attribute the array stays null and this emitter draws nothing.
    particles= new Particle[xmlNode.getIntAttribute("particles")];
    for(int i= 0; i<particles.length; i++) {
     particles[i]= new Particle();
    }
   }
   XMLNode child= xmlNode.getChild();
   int count= xmlNode.countChildren();
   if(count>0) {
    mutations= new Mutation[count];
    for(int i= 0; i<mutations.length; i++) {
     mutations[i]= new Mutation(child);
     duration+= mutations[i].duration;
     child= child.getNext();
    }
   }
   String data= xmlNode.getAttribute("color");
   if(data!=null) {
    int r= Integer.parseInt(data.substring(0, 2), 16);
    int g= Integer.parseInt(data.substring(2, 4), 16);
    int b= Integer.parseInt(data.substring(4, 6), 16);
    int a= Integer.parseInt(data.substring(6, 8), 16);
    color= new Color(r, g, b, a);
   }
   if(xmlNode.getAttribute("x")!=null) x= xmlNode.getIntAttribute("x");
   if(xmlNode.getAttribute("y")!=null) y= xmlNode.getIntAttribute("y");
   if(xmlNode.getAttribute("sx")!=null) sx= xmlNode.getIntAttribute("sx");
   if(xmlNode.getAttribute("sy")!=null) sy= xmlNode.getIntAttribute("sy");
   if(xmlNode.getAttribute("time")!=null)
    startTime= xmlNode.getIntAttribute("time");
  }
  public void start() {
   // Clearing this makes the next update treat its current mutation as newly entered.
   mutation= null;
   if(particles!=null) {
    for(int i= 0; i<particles.length; i++) {
     int lx= sx*2+1;
     int ly= sy*2+1;
     // The offset is uniform in -sx..sx: for sx=2, lx is 5, the floor gives 0..4, and subtracting
     // 2 gives -2..2.
     int dx= (int) (Math.random()*lx)-sx;
     int dy= (int) (Math.random()*ly)-sy;
     // Setting x1 too matters because entering the first mutation copies x1 into x0.
     particles[i].x0= particles[i].x1= x+dx;
     particles[i].y0= particles[i].y1= y+dy;
     particles[i].direction= 0;
    }
   }
  }
  public void update(Graphics g, ImageObserver c, long time) {
   if(color!=null) g.setColor(color);
   int pointer= 0;
   Mutation m= null;
   if(mutations!=null) {
    // Finds the mutation covering time, with pointer at its start. For durations 475 and 25 and
    // time 480, the first phase is passed (pointer 475) and the second is chosen. A zero-length
    // mutation is never chosen, so the modulo below never divides by zero.
    for(int i= 0; i<mutations.length; i++) {
     m= mutations[i];
     if(time<pointer+m.duration) break;
     pointer+= m.duration;
    }
   }
   // Past the last mutation this test fails, so the emitter's particles disappear.
   if(m!=null && time<pointer+m.duration) {
    time= time-pointer;
    int duration= m.duration;
    Particle p;
    if(particles!=null) {
     for(int i= 0; i<particles.length; i++) {
      p= particles[i];
      // entering a new mutation: continue from the last drawn position
      if(mutation!=m) {
       p.x0= p.x1;
       p.y0= p.y1;
       p.direction= m.direction;
       if(m.spread>0) {
        // The turn is random in -spread/2 .. spread-1-spread/2; for 360 that is -180..179.
        p.direction+= (int) (Math.random()*m.spread)-m.spread/2;
       }
      }
      // Since time is below duration, the modulo never wraps; progress runs from 0 up to just
      // under 1.
      double progress= (double)(time%duration)/duration;
      Point point= getPoint(p.x0, p.y0, p.direction, m.distance, progress);
      if(dropShadow) {
       g.setColor(SHADOW);
       g.fillRect(point.x, point.y+1, 1, 1);
       g.setColor(color);
      }
      g.fillRect(point.x, point.y, 1, 1);
      // The last drawn point is kept so the next mutation continues from it.
      p.x1= point.x;
      p.y1= point.y;
     }
    }
    // This is updated only after the loop, so every particle sees the phase change in the same
    // frame.
    if(mutation!=m) {
     mutation= m;
    }
   }
  }
 }

 private class Particle {
  /**
   * x0,y0 are where the current mutation began; x1,y1 the last drawn point; direction is in
   * degrees.
   */
  private int           x0,
                        y0,
                        x1,
                        y1,
                        direction;

  public Particle() throws Exception {
  }

 }

 private class Mutation {
  private int           distance,
                        direction,
                        duration,
                        spread;

  /**
   * Any missing attribute leaves its field at zero.
   */
  public Mutation(XMLNode xmlNode) throws Exception {
   if(xmlNode.getAttribute("distance")!=null)
    distance= xmlNode.getIntAttribute("distance");
   if(xmlNode.getAttribute("direction")!=null)
    direction= xmlNode.getIntAttribute("direction");
   if(xmlNode.getAttribute("duration")!=null)
    duration= xmlNode.getIntAttribute("duration");
   if(xmlNode.getAttribute("spread")!=null)
    spread= xmlNode.getIntAttribute("spread");
  }
 }

 public static XMLTree createImageExplosion(BufferedImage image) {
  return createImageExplosion(image, -1, -1, 1);
 }

 public static XMLTree createImageExplosion(BufferedImage image,
                                            int duration) {
  return createImageExplosion(image, duration, -1, 1);
 }

 public static XMLTree createImageExplosion(BufferedImage image,
                                            int duration,
                                            int distance) {
  return createImageExplosion(image, duration, distance, 1);
 }

 public static XMLTree createImageExplosion(BufferedImage image,
                                            int duration,
                                            int distance,
                                            int count) {
  if(image!=null) {
   int width= image.getWidth();
   int height= image.getHeight();
   // Defaults: 500 ms, a quarter of width plus height (a 40x20 image gives 15), and one particle
   // per pixel.
   if(duration<=0) duration= 500;
   if(distance<0) distance= (width+height)/4;
   if(count<1) count= 1;
   int particles= width*height;
   StringBuffer buff= new StringBuffer();
   buff.append("<anim width=\""+width+"\" height=\""+height+"\">\n");
   for(int i= 0; i<particles; i++) {
    // Pixels are visited row by row.
    int x= i%width;
    int y= i/width;
    int c= image.getRGB(x, y);
    // Only pixels with alpha above 63 get an emitter.
    if(((c >> 24) & 0xFF)>63) {
     String color= ImageManager.pixelToHexString(c);
     buff.append("  <emitter x=\""+x+"\" y=\""+y+"\" sx=\"0\" sy=\"0\" particles=\""+count+"\" time=\"0\" color=\""+color+"\">\n");
     // Particles fly outward in random directions, then hold still at their end points for the
     // final 25 ms, since a distance of 0 keeps the last point.
     buff.append("    <mutation distance=\""+distance+"\" duration=\""+(duration-25)+"\" spread=\"360\"/>\n");
     buff.append("    <mutation distance=\"0\" duration=\"25\" spread=\"0\"/>\n");
     buff.append("  </emitter>\n");
    }
   }
   buff.append("</anim>\n");
   return new XMLTree(buff.toString());
  }
  // A null image yields no tree.
  return null;
 }

}
