/*
 * Shows a window that lists the player's known talents, one row each, with an icon, a name, any
 * hotkey badge and a description area for the highlighted row. The selection is stored as a
 * position among known talents only, and getIndex and getTalent map it back to a talent table
 * entry or bit by rescanning Talents entries in order. Every such scan skips unknown talents the
 * same way, so the positions line up. update redraws the list into an off-screen buffer only when
 * repaint is set and then draws that buffer under the title. Mouse and cursor input change the
 * selection through setTalent, and a left release on the pressed row notifies the registered
 * MouseInterfaceListeners.
 */
package libs.epixx.rogue.animations;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.ImageManager;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.util.BitDefines;

public class TalentWindowAnimation extends WindowAnimation {
  
  /**
   * Layout values below are pixels for the low-resolution art. The constructor overwrites them
   * with high-resolution values, and because they are static the change holds for every instance.
   */
  private static int contentWidth = 232;
  
  private static int contentHeight = 430;
  
  private static int talentBoxTop = 99;
  
  private static int talentNameLeft = 40;
  
  private static int talentNameTop = 122;
  
  private static int textAreaLeft = 23;
  
  private static int textAreaTop = 40;
  
  private static int textAreaWidth = 218;
  
  private static int textAreaHeight = 80;
  
  private static int hotkeyLeft = 198;
  
  private static int hotkeyTop = 125;
  
  private static int hotkeyWidth = 66;
  
  private static int hotkeyHeight = 7;
  
  /**
   * Off-screen image of the talent list, created in update on first use at contentWidth by
   * contentHeight.
   */
  private BufferedImage buffer;
  
  private BufferedImage talents;
  
  private BufferedImage hotkeys;
  
  /**
   * Set when the list must be redrawn into buffer; cleared at the end of that redraw.
   */
  private boolean repaint;
  
  /**
   * Selected row counted among known talents only, not a talent table entry; starts at 0.
   */
  private int index;
  
  private LabelAnimation title;
  
  private TextAreaAnimation textArea;
  
  
  public static final int getWindowWidth() {
    if (ImageDefines.isHighResolution())
      return 386; 
    return 264;
  }
  
  
  public static final int getWindowHeight() {
    if (ImageDefines.isHighResolution())
      return 710; 
    return 482;
  }
  
  
  public static final int getTitleHeight() {
    if (ImageDefines.isHighResolution())
      return 30; 
    return 20;
  }
  
  
  public static final int getWindowMargin() {
    if (ImageDefines.isHighResolution())
      return 21; 
    return 16;
  }
  
  
  public static final int getCombinedHeight() {
    if (ImageDefines.isHighResolution())
      return 51; 
    return 36;
  }
  
  /**
   * Row under the last accepted mouse press, or -1 when there is none.
   */
  private int mousePressIndex;
  
  /**
   * Holds MouseInterfaceListener objects in the order they were added.
   */
  private Vector mouseInterfaceListener;
  
  
  public TalentWindowAnimation() throws Exception {
    super(ImageDefines.getDefaultWindowPath(), 0, 0, getWindowWidth(), getWindowHeight(), "TalentWindowAnimation");
    this.mousePressIndex = -1;
    this.mouseInterfaceListener = new Vector();
    this.talents = ImageDefines.loadImage("interface/talentIcons.png");
    this.hotkeys = ImageDefines.loadImage("interface/hotkeys.png");
    if (ImageDefines.isHighResolution()) {
      contentWidth = 344;
      contentHeight = 638;
      talentBoxTop = 147;
      talentNameLeft = 60;
      talentNameTop = 180;
      textAreaLeft = 32;
      textAreaTop = 56;
      textAreaWidth = 324;
      textAreaHeight = 120;
      hotkeyLeft = 294;
      hotkeyTop = 125;
      hotkeyWidth = 98;
      hotkeyHeight = 11;
    } 
    // The title sits one margin in from the left and three quarters of a margin down. At low
    // resolution that is x 16 and y 12, 264 - 32 = 232 wide and 20 high, so it is as wide as the
    // content panel.
    this.title = new LabelAnimation(getWindowMargin(), 3 * getWindowMargin() / 4, getWindowWidth() - 2 * getWindowMargin(), getTitleHeight());
    this.title.setFont(FontDefines.getDefaultLabelFont());
    this.title.setText("Use talent:");
    this.title.setVisible(true);
    addChild(this.title);
    this.textArea = new TextAreaAnimation(null, textAreaLeft, textAreaTop, textAreaWidth, textAreaHeight, null);
    this.textArea.setFont(FontDefines.getDefaultDescFont());
    this.textArea.setColor(ColorDefines.DESC_COLOR);
    this.textArea.setVisible(true);
    this.textArea.setEnabled(false);
    this.textArea.setClickable(false);
    addChild(this.textArea);
    setClickable(true);
  }
  
  
  /**
   * The buffer is rebuilt only when repaint is set, so each change to the selection or to known
   * talents needs setTalent or setRepaint before it shows.
   */
  public void update(Graphics graphics, ImageObserver imageObserver) {
    super.update(graphics, imageObserver);
    if (this.buffer == null) {
      this.buffer = ImageManager.createImage(contentWidth, contentHeight);
      this.repaint = true;
    } 
    if (this.repaint) {
      Player player = Singletons.player;
      Graphics2D graphics2D = (Graphics2D)this.buffer.getGraphics();
      ImageManager.setMaxGraphicsQuality(graphics2D);
      Composite composite = graphics2D.getComposite();
      // AlphaComposite rule 1 is CLEAR, so this fill wipes the reused buffer to transparent before
      // the panel is drawn again.
      graphics2D.setComposite(AlphaComposite.getInstance(1, 0.0F));
      graphics2D.fill(new Rectangle2D.Double(0.0D, 0.0D, getWidth(), getHeight()));
      graphics2D.setComposite(composite);
      graphics2D.setFont(FontDefines.getDefaultLabelFont());
      graphics2D.setColor(ColorDefines.GRAY_FILL_COLOR);
      graphics2D.fillRect(0, 0, contentWidth, contentHeight);
      graphics2D.setColor(ColorDefines.GRAY_EDGE_COLOR);
      graphics2D.drawRect(0, 0, contentWidth - 1, contentHeight - 1);
      // One-pixel line that divides the description area from the talent rows.
      graphics2D.fillRect(0, talentBoxTop, contentWidth, 1);
      // Hotkey assignments are read once per redraw for the six slots and compared against each
      // row below.
      int[] hotkeyedTalents = new int[6];
      int i;
      for (i = 0; i < 6; i++)
        hotkeyedTalents[i] = player.getHotkeyedTalent(i); 
      i = 0;
      // i counts only the rows actually drawn. Row i starts at talentBoxTop + i * (TILE_HEIGHT +
      // 1), leaving one pixel between rows.
      for (int entry = 0; entry < Talents.ENTRIES; entry++) {
        int talent = BitDefines.BITS[entry];
        if (player.isTalentKnown(talent)) {
          if (this.index == i) {
            if (Talents.isActiveTalent(talent)) {
              graphics2D.setColor(ColorDefines.GREEN_FILL_COLOR);
            } else {
              graphics2D.setColor(ColorDefines.RED_FILL_COLOR);
            } 
            // The selected row is filled green for active talents and red for others, and then
            // gets a matching one-pixel edge.
            graphics2D.fillRect(1, talentBoxTop + 1 + i * (ImageDefines.TILE_HEIGHT + 1), contentWidth - 2, ImageDefines.TILE_HEIGHT);
            if (Talents.isActiveTalent(talent)) {
              graphics2D.setColor(ColorDefines.GREEN_EDGE_COLOR);
            } else {
              graphics2D.setColor(ColorDefines.RED_EDGE_COLOR);
            } 
            graphics2D.drawRect(0, talentBoxTop + i * (ImageDefines.TILE_HEIGHT + 1), contentWidth - 1, ImageDefines.TILE_HEIGHT + 1);
            graphics2D.drawString(Talents.getName(talent), talentNameLeft, talentNameTop + i * (ImageDefines.TILE_HEIGHT + 1));
            // The icon sheet is eight icons wide, so table entry 10 is taken from column 2 of icon
            // row 1.
            graphics2D.drawImage(this.talents, 1, talentBoxTop + 1 + i * (ImageDefines.TILE_HEIGHT + 1), 1 + ImageDefines.TILE_WIDTH, talentBoxTop + 1 + i * (1 + ImageDefines.TILE_HEIGHT) + ImageDefines.TILE_HEIGHT, entry % 8 * ImageDefines.TILE_WIDTH, entry / 8 * ImageDefines.TILE_HEIGHT, (entry % 8 + 1) * ImageDefines.TILE_WIDTH, (entry / 8 + 1) * ImageDefines.TILE_HEIGHT, imageObserver);
          } else {
            graphics2D.setColor(ColorDefines.GRAY_EDGE_COLOR);
            // Unselected rows draw only a separator line along their lower boundary.
            graphics2D.fillRect(0, talentBoxTop + (i + 1) * (ImageDefines.TILE_HEIGHT + 1), contentWidth, 1);
            graphics2D.drawString(Talents.getName(talent), talentNameLeft, talentNameTop + i * (ImageDefines.TILE_HEIGHT + 1));
            graphics2D.drawImage(this.talents, 1, talentBoxTop + 1 + i * (ImageDefines.TILE_HEIGHT + 1), 1 + ImageDefines.TILE_WIDTH, talentBoxTop + 1 + i * (1 + ImageDefines.TILE_HEIGHT) + ImageDefines.TILE_HEIGHT, entry % 8 * ImageDefines.TILE_WIDTH, entry / 8 * ImageDefines.TILE_HEIGHT, (entry % 8 + 1) * ImageDefines.TILE_WIDTH, (entry / 8 + 1) * ImageDefines.TILE_HEIGHT, imageObserver);
          } 
          for (int slot = 0; slot < 6; slot++) {
            if (hotkeyedTalents[slot] == talent) {
              int left = hotkeyLeft;
              // The badge's top is set so that its bottom edge meets the row's lower boundary.
              int top = talentBoxTop + i * (ImageDefines.TILE_HEIGHT + 1) + (ImageDefines.TILE_HEIGHT + 1 - hotkeyHeight);
              int halfWidth = hotkeyWidth / 2;
              int height = hotkeyHeight;
              // the right half of the hotkey sheet holds the highlighted variant
              if (this.index == i) {
                // continue skips the plain left-half badge drawn for unselected rows.
                graphics2D.drawImage(this.hotkeys, left, top, left + halfWidth, top + height, halfWidth, slot * height, 2 * halfWidth, (slot + 1) * height, imageObserver);
                continue;
              } 
              graphics2D.drawImage(this.hotkeys, left, top, left + halfWidth, top + height, 0, slot * height, halfWidth, (slot + 1) * height, imageObserver);
            } 
          } 
          i++;
        } 
      } 
      graphics2D.dispose();
      this.repaint = false;
    } 
    // At low resolution the buffer lands at x 16 and y 36, the margin and the combined title
    // height.
    graphics.drawImage(this.buffer, getWindowMargin(), getCombinedHeight(), imageObserver);
  }
  
  
  /**
   * Returns the talent table entry of the selected row, or -1 when index is past the known count.
   */
  public int getIndex() {
    if (this.index < getKnownTalents()) {
      Player player = Singletons.player;
      int i = 0;
      for (int entry = 0; entry < Talents.ENTRIES; entry++) {
        if (player.isTalentKnown(BitDefines.BITS[entry])) {
          if (this.index == i)
            return entry; 
          i++;
        } 
      } 
    } 
    return -1;
  }
  
  
  /**
   * Returns the talent bit of the selected row, or 0 when index is past the known count.
   */
  public int getTalent() {
    if (this.index < getKnownTalents()) {
      Player player = Singletons.player;
      int i = 0;
      for (int entry = 0; entry < Talents.ENTRIES; entry++) {
        if (player.isTalentKnown(BitDefines.BITS[entry])) {
          if (this.index == i)
            return BitDefines.BITS[entry]; 
          i++;
        } 
      } 
    } 
    return 0;
  }
  
  
  /**
   * Returns 0 when there is no player.
   */
  public int getKnownTalents() {
    int i = 0;
    Player player = Singletons.player;
    if (player != null)
      for (int entry = 0; entry < Talents.ENTRIES; entry++) {
        if (player.isTalentKnown(BitDefines.BITS[entry]))
          i++; 
      }  
    return i;
  }
  
  
  /**
   * Out-of-range positions wrap around. With four known talents, setTalent(-1) selects row 3 and
   * setTalent(4) selects row 0. The description is reset and scrolled to the top on every call,
   * even when the row is unchanged.
   */
  public void setTalent(int index) {
    int knownTalents = getKnownTalents();
    if (index >= 0 && index < knownTalents) {
      if (index != this.index) {
        this.index = index;
        this.repaint = true;
      } 
      this.textArea.setText(Talents.getDesc(getTalent()));
      this.textArea.setViewportY(0);
    } else if (index < 0 && knownTalents > 0) {
      this.index = knownTalents - 1;
      this.repaint = true;
      this.textArea.setText(Talents.getDesc(getTalent()));
      this.textArea.setViewportY(0);
    } else {
      this.index = 0;
      this.repaint = true;
      if (knownTalents > 0) {
        this.textArea.setText(Talents.getDesc(getTalent()));
      } else {
        // With no known talents the description is cleared and the index rests at 0.
        this.textArea.setText(null);
      } 
      this.textArea.setViewportY(0);
    } 
  }
  
  
  /**
   * Maps a talent bit to its row position; does nothing when the player does not know that talent.
   */
  public void selectTalent(int talent) {
    Player player = Singletons.player;
    int i = 0;
    for (int entry = 0; entry < Talents.ENTRIES; entry++) {
      if (player.isTalentKnown(BitDefines.BITS[entry])) {
        if (talent == BitDefines.BITS[entry]) {
          setTalent(i);
          return;
        } 
        i++;
      } 
    } 
  }
  
  
  public void setRepaint(boolean repaint) {
    this.repaint = repaint;
  }
  
  
  /**
   * Only purely vertical moves change the selection, but every call plays the tab sound.
   */
  public void moveCursor(int dx, int dy) {
    if (dx == 0 && dy != 0)
      setTalent(this.index + dy); 
    SoundDefines.playDefaultTabSound();
  }
  
  
  public void addMouseInterfaceListener(MouseInterfaceListener listener) {
    // A listener that is already registered is not added twice.
    if (this.mouseInterfaceListener != null && !this.mouseInterfaceListener.contains(listener))
      this.mouseInterfaceListener.add(listener); 
  }
  
  
  public void removeMouseInterfaceListener(MouseInterfaceListener listener) {
    if (listener != null)
      this.mouseInterfaceListener.remove(listener); 
  }
  
  
  public void processMouseInterfaceEvent(MouseInterfaceEvent event) {
    for (int i = 0; i < this.mouseInterfaceListener.size(); i++)
      ((MouseInterfaceListener)this.mouseInterfaceListener.elementAt(i)).handleMouseInterfaceEvent(event); 
  }
  
  
  /**
   * row is the list row under the pointer, or -1 outside the talent area. It can exceed the known
   * count below the last row, so press and move check it against getKnownTalents.
   */
  public void handleMouseEvent(MouseEvent event) {
    int x = event.getX();
    int y = event.getY();
    int row = -1;
    if (x >= getWindowMargin() && x < getWindowMargin() + contentWidth && y >= getCombinedHeight() + talentBoxTop && y < getCombinedHeight() + contentHeight)
      row = (y - (getCombinedHeight() + talentBoxTop)) / (ImageDefines.TILE_HEIGHT + 1); 
    switch (event.getID()) {
      // AWT MOUSE_PRESSED: remembers the row so that a later release can be matched to it.
      case 501:
        if (row >= 0 && row < getKnownTalents())
          this.mousePressIndex = row; 
        break;
      // AWT MOUSE_RELEASED: a left-button release on the pressed row sends event ID 5, and a
      // middle-button release goes to handleMiddleButtonPressed. The pressed row is cleared either
      // way.
      case 502:
        if (row >= 0 && row == this.mousePressIndex && event.getButton() == 1)
          processMouseInterfaceEvent(new MouseInterfaceEvent(5, null, this, null)); 
        if (event.getButton() == 2)
          handleMiddleButtonPressed(event); 
        this.mousePressIndex = -1;
        break;
      // AWT MOUSE_MOVED: hovering over a row selects it.
      case 503:
        if (row >= 0 && row < getKnownTalents())
          setTalent(row); 
        break;
      // AWT MOUSE_WHEEL also goes to handleMiddleButtonPressed.
      case 507:
        handleMiddleButtonPressed(event);
        break;
    } 
  }
  
  
  // forwards an Escape key press to the game
  private void handleMiddleButtonPressed(MouseEvent event) {
    // The synthesized key press is KEY_PRESSED with VK_ESCAPE and an undefined character, carrying
    // the mouse event's source, time and modifiers.
    Singletons.gameAnimation.handleKeyEvent(new KeyEvent((Component)event.getSource(), 401, event.getWhen(), event.getModifiers(), 27, '\uffff'));
  }
}
