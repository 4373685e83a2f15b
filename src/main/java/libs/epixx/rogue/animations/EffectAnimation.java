/*
 * Shows one status icon in the game interface, either an item's picture or an effect icon, and
 * shows a matching tooltip while the mouse is over it. Exactly one source is active at a time: an
 * item, an Effect object, or a bare special effect number with its own duration, and each setter
 * clears the other two. update() picks the source in that order. An effect's number selects both a
 * cell in a 10 by 10 icon sheet and an entry in TOOLTIPS, so the two must stay aligned. Short
 * durations also get a countdown clock frame drawn over the icon.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;

/**
 * The constants below are indices into both TOOLTIPS and the icon sheet, alongside effect type
 * numbers, so they must match the array layout.
 */
public class EffectAnimation extends Animation
{
  //the number of arrows and bolts in the bags
  public static final int MAX_ARROWS = 12;
  /**
   * Base index of the arrow count entries: TOOLTIPS index 80 holds the one-arrow text, and index
   * 91 (80 + 12 - 1) holds the twelve-arrow text.
   */
  public static final int ARROWS_REMAINING = 80;

  //other defines
  public static final int MAIN_HAND_SLOWED = ARROWS_REMAINING + MAX_ARROWS + 3; //92, 93 and 94 are skipped
  /**
   * Works out to 96, the main hand poison text, one past the reload entry at 95.
   */
  public static final int MAIN_HAND_POISON = MAIN_HAND_SLOWED + 1;
  /**
   * Index 97, the offhand poison text.
   */
  public static final int OFFHAND_POISON = MAIN_HAND_SLOWED + 2;
  /**
   * Index 98, the amulet cooldown text.
   */
  public static final int AMULET_COOLDOWN = MAIN_HAND_SLOWED + 3;
  /**
   * Index 99, the last TOOLTIPS entry, so the array holds 100 entries, one for each cell of the 10
   * by 10 icon sheet.
   */
  public static final int TALENT_AVAILABLE = MAIN_HAND_SLOWED + 4;

  //tooltips for the effects
  private static final String[] TOOLTIPS =
  {
    "Undefined",
    "You are affected by Divine Grace. It increases agility and charisma by 1 and physical, poison and disease resistances by 1.",
    "You are affected by Divine Might. It increases strength and stamina by 1 and fire, frost and shock resistances by 1.",
    "You are affected by Divine Reach. It allows you to cast spells at any target within line of sight.",
    "You are affected by Divine Shield. It absorbs up to 5D6 points of damage before wearing off.",
    "You are affected by Renewing Touch. It heals you for D3 + CHA points per turn.",
    "You are affected by Amplify Magic. It amplifies the damage of orb spells by D6.",
    "You are affected by Enlarge Orb. It causes the next orb spell to explode upon impact causing an additional D6 + STA points of damage and the spell's normal damage on any adjacent creatures.",
    "You are affected by Illumination. It increases light radius and search radius by 1.",
    "You are affected by Mage Armour. It increases all resistances by a number equal to STA / 2, or 1, whichever is higher. This effect is automatically dispelled if your equipped items change for whatever reason.",
    "You are affected by Mirror Image.",
    "You are affected by Capture Soul. It captures your soul in a gem upon death.",
    "You are affected by Demonic Visage. It makes your face resemble that of a Kling'On and any creature attempting to attack you must pass a mental check or be afraid for D6 turns.",
    "You are affected by Enslave Daemon.",
    "You are affected by Curse of Agony. It has a chance of causing D3 points of magic damage.",
    "You are affected by Curse of Envy. It has a chance of causing you to become envious for D6 turns. While envious, you are forced to move towards and attack the nearest creature of the same gender or miss your turn if no such creature exists.",
    "You are affected by Curse of Gluttony. It has a chance of causing you to spend a turn eating or drinking. If you don't have anything suitable to consume, you will be frenzied for D6 turns.",
    "You are affected by Curse of Greed. It has a chance of causing you to become greedy for D6 turns. While greedy, you are forced to move towards the nearest item and attempt to pick it up or miss your turn if no such item exists.",
    "You are affected by Curse of Hunger. It has a chance of causing you to lose one level on the seven level hunger track (Famished, Starving, Hungry, Not Hungry, Satiated, Bloated, Choking).",
    "You are affected by Curse of Lust. It has a chance of causing you to become lustful for D6 turns. While lustful, you are forced to move towards the nearest creature of the opposite gender and beat that creature into submission or miss your turn if no such creature exists.",
    "You are affected by Curse of Pride. It has a chance of causing you to become reckless for D6 turns. While reckless, you are forced to move towards and attack the nearest enemy creature or miss your turn if no such creature exists.",
    "You are affected by Curse of Sloth. It has a chance of causing you to lose one point of energy and miss your next turn. This effect also forces you to re-roll successful energy regeneration rolls.",
    "You are affected by Curse of Thirst. It has a chance of causing you to lose one level on the seven level thirst track (Parched, Dehydrated, Thirsty, Not Thirsty, Satiated, Hydrated, Drenched).",
    "You are affected by Curse of Wrath. It has a chance of causing you to become frenzied for D6 turns. While frenzied, you are forced to move towards and attack the nearest creature or miss your turn if no such creature exists.",
    "You are affected by Blinding Poison. It has a chance of blinding you for D6 turns. While blinded, you may act normally with the exception that you can't see anything. Blinding Poison also applies a negative modifier to hit rolls that equals to the power level of the poison.",
    "You are affected by Charming Poison. It has a chance of charming you for D6 turns. While charmed, you are forced to attack the nearest creature that is also an enemy of the charmer or miss your turn if no such creature exists. Charming poison also forces you to pass a mental check before attacking the charmer.",
    "You are affected by Confusing Poison. It has a chance of confusing you for D6 turns. While confused, your moves and attacks are made in a random direction. Confusing Poison also applies a negative modifier to hit rolls that equals to the power level of the poison.",
    "You are affected by Deadly Poison. It has a chance of causing D3 points of poison damage. Deadly poison also forces you to re-roll successful health regeneration rolls.",
    "You are affected by Deafening Poison. It has a chance of deafening you for D6 turns. Deafening Poison also applies a negative modifier on casting rolls that equals to the power level of the poison. Creatures with Silent Cast talent are not affected.",
    "You are affected by Draining Poison. It has a chance of causing you to lose 1 point of energy. Draining Poison also applies a negative modifier on energy regeneration rolls that equals to the power level of the poison. The damage caused by this poison also counts as an energy drain effect for immunity purposes.",
    "You are affected by Leeching Poison. It has a chance of causing you to lose D3 points of health. Leeching Poison also applies a negative modifier on health regeneration rolls that equals to the power level of the poison. The damage caused by this poison also counts as a health drain effect for immunity purposes.",
    "You are affected by Paralytic Poison. It has a chance of paralysing you for D6 turns. Paralytic Poison also counts as a slow effect.",
    "You are affected by Silencing Poison. It has a chance of silencing you for D6 turns. While silenced, you may not cast spells, read scrolls or talk to other creatures. Silencing Poison also applies a negative modifier on casting rolls that equals to the power level of the poison. Creatures with Silent Cast talent are not affected.",
    "You are affected by Sleeping Poison. It has a chance of causing you to fall asleep for D6 turns. Any damage will interrupt the current sleep effect but the poison remains and you may fall asleep again on the next turn.",
    "You are affected by Slowing Poison. It counts as a slow effect and as an effect that may cause you to miss your next turn. Slowing Poison also reduces dodge, parry and block modifiers with a number that equals to the power level of the poison.",
    "You are affected by Aching Muscle. It has a chance of causing one point of strength damage and a chance to place a slow effect on you for D6 turns.",
    "You are affected by Bloody Flux. It has a chance of causing one point of stamina damage and a chance to cause D3 points of health damage.",
    "You are affected by Bone Plague. It has a chance of causing one point of strength damage and a chance to place a paralysis effect on you for D6 turns.",
    "You are affected by Burning Lung. It has a chance of causing one point of stamina damage and a chance to cause D3 points of energy damage.",
    "You are affected by Dungeon Fever. It has a chance of triggering the effects of any other disease.",
    "You are affected by Itching Groin. It has a chance of causing one point of agility damage and a chance to place a blind effect on you for D6 turns.",
    "You are affected by Putrid Breath. It has a chance of causing one point of charisma damage and a chance to place a silence effect on you for D6 turns.",
    "You are affected by Swollen Joint. It has a chance of causing one point of agility damage and a chance to place a confusion effect on you for D6 turns.",
    "You are affected by Rotting Flesh. It has a chance of causing one point of charisma damage and a chance to place a sleep effect on you for D6 turns.",
    "You are afraid and you are forced to run away from the source of this effect.",
    "You are asleep and that causes you to miss your turn.",
    "You are blinded and that allows you to bump into walls without kicking them, which is just amazing.",
    "You are charmed and you are forced to attack the nearest creature that is also an enemy of the charmer or miss your turn if no such creature exists.",
    "You are chilled and that may cause you to miss your turn.",
    "You are confused and that allows you to play this game as if you were drunk while sober.",
    "You are deafened and that prevents you from enjoying the awesome sounds of this game.",
    "You are energised and that allows you to re-roll failed energy regeneration checks.",
    "You are envious and you are forced to move towards and attack the nearest creature of the same gender or miss your turn if no such creature exists.",
    "You are frenzied and you are forced to move towards and attack the nearest creature or miss your turn if no such creature exists.",
    "You are greedy and you are forced to move towards the nearest item and attempt to pick it up or miss your turn if no such item exists.",
    "You are hastened and that allows you to act twice in one turn every now and then.",
    "You are insightful and that allows you to identify items just by picking them up.",
    "You are invisible and that is just unfair towards the lovely creatures that want to kill you.",
    "You are levitated and that allows you to float over traps without getting stuck.",
    "You are lustful and you are forced to move towards the nearest creature of the opposite gender and beat that creature into submission or miss your turn if no such creature exists.",
    "You are on fire. You can always try to douse yourself with a water flask.",
    "You are paralysed and that causes you to miss your turn.",
    "You are polymorphed and that allows you to find Ken'nih.",
    "You are reckless and you are forced to move towards and attack the nearest enemy creature or miss your turn if no such creature exists.",
    "You are shocked and that causes you to miss your turn.",
    "You are silenced and that prevents you from casting spells and reading scrolls.",
    "You are slowed and that may cause you to miss your turn.",
    "You are stunned and that causes you to miss your turn.",
    "You are vitalised and that allows you to re-roll failed health regeneration checks.",
    "Your strength is lowered by 1.",
    "Your agility is lowered by 1.",
    "Your stamina is lowered by 1.",
    "Your charisma is lowered by 1.",
    "", //these indices are unused
    "",
    "",
    "",
    "",
    "",
    "",
    "You have 1 bolt or arrow equipped.",
    "You have 2 bolts or arrows equipped.",
    "You have 3 bolts or arrows equipped.",
    "You have 4 bolts or arrows equipped.",
    "You have 5 bolts or arrows equipped.",
    "You have 6 bolts or arrows equipped.",
    "You have 7 bolts or arrows equipped.",
    "You have 8 bolts or arrows equipped.",
    "You have 9 bolts or arrows equipped.",
    "You have 10 bolts or arrows equipped.",
    "You have 11 bolts or arrows equipped.",
    "You have 12 bolts or arrows equipped.",
    "", //these indices are unused
    "",
    "",
    "Your weapon must be reloaded by resting before it can be used again.",
    "Your main hand weapon is poisoned.",
    "Your offhand weapon is poisoned.",
    "The spell contained in your amulet is on cooldown. Recharge it by having it equipped for as many turns as it says.",
    "You can learn a talent now. Find a trainer or use one of the trainer tiles (altar, dummy, fireplace, target or well)."
  };

  //an animation that displays an item or an effect
  private Item item;
  /**
   * The effect's type is used directly as the icon cell and the TOOLTIPS index.
   */
  private Effect effect;

  //special effects
  private int specialEffect;
  /**
   * Only used while specialEffect is above zero; the setters never reset it, so it keeps its last
   * value across item and effect changes.
   */
  private int specialDuration;

  //the image of the effects and the clock images
  private BufferedImage image;
  /**
   * The clock image is a horizontal strip of countdown frames, one frame for each remaining turn
   * from 1 to 11.
   */
  private BufferedImage clock;

  //creates a new effect animation
  public EffectAnimation(int x, int y) throws Exception
  {
    //calls the constructor of the superclass
    super("EffectAnimation");

    //loads the image of the animation
    image = ImageDefines.loadImage("interface/effectIcons.png");

    //loads the clock image
    clock = ImageDefines.loadImage("interface/effectClock.png");

    //sets the size of the animation
    if (image != null)
    {
      // The effect sheet is a 10 by 10 grid of icons, so one cell is a tenth of each dimension. If
      // the image failed to load, the size stays unset.
      setSize(image.getWidth() / 10, image.getHeight() / 10);
    }

    //sets the location of the animation
    setLocation(x, y);

    //animation should be clickable
    setClickable(true);
  }

  //updates the animation
  @Override
  public void update(Graphics g, ImageObserver observer)
  {
    //checks if the animation needs to display an item
    if (item != null)
    {
      //gets the large image of the item and checks that it's set
      BufferedImage img = item.getLargeImage();

      //checks that the image is set
      if (img != null)
      {
        //gets the width and height of the animation
        int width = getWidth();
        // The item picture is drawn unscaled, cropped to the animation's size around its centre.
        int height = getHeight();

        //calculates the top left corner of the image
        int left = (img.getWidth() - width) / 2;
        // Example: a 48 pixel picture in a 36 pixel animation gives an offset of (48 - 36) / 2 =
        // 6, so source pixels 6 to 42 are copied.
        int top = (img.getHeight() - height) / 2;

        //draws the image
        if (left >= 0 && top >= 0 && left + width <= img.getWidth() && top + height <= img.getHeight())
        {
          // Reached only when the picture is at least as large as the animation in both
          // directions; a smaller picture gives a negative offset and is not drawn.
          g.drawImage(img, 0, 0, width, height, left, top, left + width, top + height, observer);
        }
      }
    }

    //draws an effect
    else
    {
      //defines the type and the duration of the effect
      int type = -1;
      // A type of -1 means nothing is drawn. A duration of 0 means no clock is shown.
      int duration = 0;

      //gets the type of the effect
      if (effect != null)
      {
        //gets the type and the duration of the effect
        type = effect.getType();
        // An Effect object takes priority; a special effect is only read when no Effect is set.
        duration = effect.getDuration();
      }
      else if (specialEffect > 0)
      {
        //gets the type and duration of the effect
        type = specialEffect;
        // Zero or below counts as no special effect.
        duration = specialDuration;
      }

      //draws the effect
      if (type >= 0)
      {
        //gets the width and height of the animation
        int width = getWidth();
        // Each sheet cell has the animation's own size, which was set from the sheet in the
        // constructor.
        int height = getHeight();

        //gets the column and row of the icon
        int left = type % 10;
        // Ten icons per row. Example: type 96 gives column 6 and row 9, so the source rectangle
        // starts at 6 * width, 9 * height.
        int top = type / 10;

        //draws the image
        g.drawImage(image, 0, 0, width, height, left * width, top * height, left * width + width, top * height + height, observer);

        //shows the time left if the duration is under 12 turns
        if (duration > 0 && duration < 12)
        {
          //gets the frame of the clock
          int d = duration - 1;

          //draws clock
          if (ImageDefines.isHighResolution())
          {
            // With the high resolution images, frames are 36 pixels wide. Example: duration 3
            // gives frame 2, source x 72 to 108, drawn into the 36 by 36 area at 5, 1.
            g.drawImage(clock, 5, 1, 41, 37, d * 36, 0, d * 36 + 36, 36, observer);
          }
          else
          {
            // With the low resolution images, frames are 24 pixels wide and are drawn into a 24 by
            // 24 area at 3, 1.
            g.drawImage(clock, 3, 1, 27, 25, d * 24, 0, d * 24 + 24, 24, observer);
          }
        }
      }
    }
  }

  //item() returns the item that was set for this animation
  public Item item()
  {
    return item;
  }

  //getEffect() returns the current effect of the animation
  public Effect getEffect()
  {
    return effect;
  }

  //getSpecialEffect() and getSpecialDuration() return the special effect value and its duration
  public int getSpecialEffect()
  {
    return specialEffect;
  }

  public int getSpecialDuration()
  {
    // The value is returned even when an item or an Effect is currently shown.
    return specialDuration;
  }

  //sets a new item for the animation
  public void setItem(Item i)
  {
    // Setting an item clears both effect sources, so update() draws the item picture and no
    // tooltip text is chosen for it.
    item = i;
    specialEffect = 0;
    effect = null;
  }

  //sets an effect for the animation
  public void setEffect(Effect e)
  {
    // Setting an Effect clears the item and the special effect number; specialDuration is left as
    // it was.
    effect = e;
    specialEffect = 0;
    item = null;
  }

  //sets a special effect for the animation
  public void setSpecialEffect(int e)
  {
    // Passing zero or a negative value leaves nothing to draw, because the item and the Effect are
    // cleared too.
    specialEffect = e;
    effect = null;
    item = null;
  }

  //sets the duration of the special effect
  public void setSpecialDuration(int d)
  {
    // Can be called before or after setSpecialEffect, because neither method touches the other's
    // field.
    specialDuration = d;
  }

  //effects don't need keyboard event handling
  @Override
  public void handleKeyEvent(KeyEvent e)
  {
  }

  //handles the mouse events
  @Override
  public void handleMouseEvent(MouseEvent e)
  {
    // Event types other than entered, moved and exited are ignored.
    switch (e.getID())
    {
      //shows a tooltip
      case MouseEvent.MOUSE_ENTERED:
      {
        //gets the text of the tooltip
        String text = null;

        //checks if there's something to get tooltip text for
        if (effect != null)
        {
          // The text is looked up by the effect type, the same number that picks the icon cell.
          text = EffectAnimation.TOOLTIPS[effect.getType()];
        }
        else if (specialEffect > 0)
        {
          // When an item is shown or nothing is set, the text stays null.
          text = EffectAnimation.TOOLTIPS[specialEffect];
        }

        //sets the text of the tooltip
        Singletons.tooltip.setText(text);
      }

      //moves and shows the tooltip
      case MouseEvent.MOUSE_MOVED:
      {
        //calculates the location so that the tooltip doesn't go offscreen
        int w = Singletons.tooltip.getContentWidth();
        // The tooltip is placed to the left of the cursor by its content width. Example: absolute
        // x 500, mouse x 10 and width 200 give x = 310.
        int x = getAbsoluteX() + e.getX() - w;
        // The entered case has no break, so it falls into this block and the tooltip is positioned
        // and shown as soon as the mouse enters.
        int y = getAbsoluteY() + e.getY();

        //moves the tooltip
        Singletons.tooltip.setLocation(x, y);

        //shows the tooltip
        Singletons.tooltip.setVisible(true);
      }
      // Ends the shared handling for both entered and moved events.
      break;

      //hides the tooltip
      case MouseEvent.MOUSE_EXITED:

        // Only hides the tooltip; the text set on entry is left in place until the next entry.
        Singletons.tooltip.setVisible(false);
      break;
    }
  }

  //effects don't need focus event handling
  @Override
  public void handleFocusEvent(FocusEvent e)
  {
  }
}
//END OF FILE
