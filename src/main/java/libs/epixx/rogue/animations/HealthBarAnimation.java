package libs.epixx.rogue.animations;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.CreatureListener;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.Singletons;

public class HealthBarAnimation extends Animation implements CreatureListener
{
  //the image buffer where to draw the healthbar
  private BufferedImage buffer;

  //the images of the healthbar
  private BufferedImage healthBar;
  private BufferedImage healthLevel;
  private BufferedImage energyLevel;

  //coordinates of where to draw the player name and face
  private int playerNameLeft;
  private int playerNameTop;
  private int playerFaceLeft;
  private int playerFaceTop;

  //coordinates and size of where to draw the health bar
  private int healthBarLeft;
  private int healthBarTop;
  private int healthBarWidth;
  private int healthBarHeight;

  //coordinates and size of where to draw the energy bar
  private int energyBarLeft;
  private int energyBarTop;
  private int energyBarWidth;
  private int energyBarHeight;
  private int energyBarOffset;

  //bounds of where to draw the health text
  private Rectangle healthTextBounds;

  //determines whether the bar needs to be repainted
  private boolean repaint;

  //creates a new healthbar animation
  public HealthBarAnimation(int x, int y) throws Exception
  {
    //calls the constructor of the superclass
    super("HealthBarAnimation");

    //moves the animation to the right location
    setLocation(x, y);

    //loads the images needed by the healthbar
    healthBar = ImageDefines.loadImage("interface/healthBar.png");
    healthLevel = ImageDefines.loadImage("interface/healthLevel.png");
    energyLevel = ImageDefines.loadImage("interface/energyLevel.png");

    //sets the size of the animation
    setSize(healthBar.getWidth(), healthBar.getHeight());

    //initialises the coordinates of where to draw things
    if (ImageDefines.isHighResolution())
    {
      //initialises the coordinates for high resolution
      playerNameLeft = 80;
      playerNameTop = 46;
      playerFaceLeft = 14;
      playerFaceTop = 51;

      healthBarLeft = 71;
      healthBarTop = 60;
      healthBarWidth = 240;
      healthBarHeight = 37;

      energyBarLeft = 68;
      energyBarTop = 107;
      energyBarWidth = 28;
      energyBarHeight = 28;
      energyBarOffset = 26;

      healthTextBounds = new Rectangle(311, 60, 78, 37);
    }
    else
    {
      //initialises the coordinates for low resolution
      playerNameLeft = 50;
      playerNameTop = 32;
      playerFaceLeft = 9;
      playerFaceTop = 34;

      healthBarLeft = 48;
      healthBarTop = 40;
      healthBarWidth = 160;
      healthBarHeight = 25;

      energyBarLeft = 44;
      energyBarTop = 72;
      energyBarWidth = 21;
      energyBarHeight = 21;
      energyBarOffset = 17;

      healthTextBounds = new Rectangle(208, 40, 54, 25);
    }

    //forces the animation to repaint
    repaint = true;
  }

  //updates the animation
  @Override
  public void update(Graphics g, ImageObserver observer)
  {
    //checks which opacity should the animation use
    if (Singletons.gameAnimation.isCursorUnderHealthBar())
    {
      setOpacity(0.1);
    }
    else
    {
      setOpacity(1.0);
    }

    //checks if the bar needs to be repainted
    if (repaint)
    {
      //defines some variables
      int i;
      Font font = FontDefines.getDefaultValueFont();

      //creates a new rendering buffer if necessary
      if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight())
      {
        //creates the buffer
        buffer = ImageManager.createImage(getWidth(), getHeight());
      }

      //gets the graphics of the buffer and clears it so that it has no alpha
      Graphics2D graphics = (Graphics2D) buffer.getGraphics();
      ImageManager.clearGraphicsSurface(graphics, getWidth(), getHeight());

      //sets the quality of the graphics
      ImageManager.setMaxGraphicsQuality(graphics);

      //sets some initial graphics values
      graphics.setColor(Color.white);
      graphics.setFont(font);

      //draws the healthbar to the background of the buffer
      graphics.drawImage(healthBar, 0, 0, observer);

      //gets the player
      Player player = Singletons.player;
      if (player != null)
      {
        //draws the health level of the player to the buffer
        int w = (int) ((double) player.getHealth() / player.getMaxHealth() * healthBarWidth);
        graphics.drawImage(healthLevel, healthBarLeft, healthBarTop, healthBarLeft + w, healthBarTop + healthBarHeight, 0, 0, w, healthBarHeight, observer);

        //draws the health text to the buffer
        String string = new String();
        if (player.getHealth() < 10)
        {
          string += player.getHealth() + " /";
        }
        else
        {
          string += player.getHealth() + "/";
        }
        if (player.getMaxHealth() < 10)
        {
          string += " " + player.getMaxHealth();
        }
        else
        {
          string += player.getMaxHealth();
        }
        int width = FontManager.getStringWidth(font, string);
        int height = FontManager.getMaxHeight(font);
        int offset = FontManager.getAscent(font);
        graphics.drawString(string, healthTextBounds.x + (healthTextBounds.width - width) / 2, healthTextBounds.y + (healthTextBounds.height - height) / 2 + offset);

        //gets the current and maximum energies of the player
        int energy = player.getEnergy();
        int maxEnergy = player.getMaxEnergy();

        //draws the levels of the energy bar
        for (i = 0; i < maxEnergy; i++)
        {
          //gets the coordinates of the bar
          int left = energyBarLeft + i * energyBarOffset;
          int top = energyBarTop;
          int width2 = energyBarWidth;
          int height2 = energyBarHeight;

          //draws the bar
          if (i < energy)
          {
            graphics.drawImage(energyLevel, left, top, left + width2, top + height2, width2, 0, 2 * width2, height2, observer);
          }
          else
          {
            graphics.drawImage(energyLevel, left, top, left + width2, top + height2, 0, 0, width2, height2, observer);
          }
        }

        //draws the name and title of the player to the buffer
        if (player.getTitle() != null)
        {
          graphics.drawString(player.getName() + " " + player.getTitle(), playerNameLeft, playerNameTop);
        }
        else
        {
          graphics.drawString(player.getName(), playerNameLeft, playerNameTop);
        }

        //draws the image of the player to the buffer
        graphics.drawImage(player.getImage(), playerFaceLeft, playerFaceTop, observer);
      }

      //disposes the graphics of the buffer
      graphics.dispose();

      //marks the buffer as up to date
      repaint = false;
    }

    //draws the buffer to the graphics
    g.drawImage(buffer, 0, 0, observer);
  }

  //sets whether the animation needs to be repainted
  public void setRepaint(boolean r)
  {
    repaint = r;
  }

  //handles creature events to update the healthbar
  @Override
  public void handleCreatureEvent(CreatureEvent e)
  {
    //checks which kind of event has been fired
    if (e.getID() == 1 || e.getID() == 2 || e.getID() == 17 || e.getID() == 18 || e.getID() == 29 || e.getID() == 16)
    {
      //forces the bar to repaint
      repaint = true;
    }
  }

  //healthbar doesn't need to handle keyboard events
  @Override
  public void handleKeyEvent(KeyEvent e)
  {
  }

  //modifies the opacity based on the mouse movement
  @Override
  public void handleMouseEvent(MouseEvent e)
  {
    //gets the id of the event
    if (e.getID() == MouseEvent.MOUSE_ENTERED)
    {
      //removes the mouse cursors from the play panes
      Singletons.gameAnimation.clearMouseCursors();
      Singletons.townAnimation.clearMouseCursors();

      //sets the opacity of the animation if necessary
      if (Singletons.gameAnimation.isCursorVisible())
      {
        setOpacity(0.1);
      }
    }
    else if (e.getID() == MouseEvent.MOUSE_EXITED)
    {
      //sets the opacity of the animation
      setOpacity(1.0);
    }
    else if (e.getID() == MouseEvent.MOUSE_MOVED)
    {
      //sets the opacity of the animation if the cursor is not visible on the play panes
      if (!Singletons.gameAnimation.isCursorVisible())
      {
        setOpacity(1.0);
      }
    }
  }

  //healthbar doesn't need to handle focus events
  @Override
  public void handleFocusEvent(FocusEvent e)
  {
  }
}
//END OF FILE
