/*
 * Holds the tutorial messages and one bit flag per message, so that a set of tutorials fits in one
 * int. Each flag is a power of two whose bit position is the index of its message in DESCS:
 * INTRO_PAGE_1 is bit 0 and DESCS[0], and GAIN_HERITAGE is bit 29 and DESCS[29]. TUTORIAL_MASK
 * covers all thirty bits, and TUTORIALS is the message count. getNextTutorial links some tutorials
 * to a follow-up page. Given one flag, it returns the next flag, or 0 when there is none.
 */
package libs.epixx.rogue.defines;

public class TutorialDefines
{
   public static final int FACE_OF_DEATH = -1;
   /**
    * The order of entries is significant: entry i goes with the flag whose value is 1 << i. For
    * example, REST_BUTTONS_2 is 0x80, which is 1 << 7, so it maps to DESCS[7], the note about
    * hunger and thirst. A new message needs a flag on the next free bit and a wider TUTORIAL_MASK
    * to stay aligned.
    */
   public static final String[]  DESCS =
   {
      "Why hello there. I'm the annoying user interface dog and my super accurate canine senses tell me that this is the first time you're playing this game...",
      "Please pay attention now. I'll be telling this only once and failure to comprehend will lead you to ask silly questions over the Internet...",
      "Allrighty then. You can move your toon onto any of the eight adjacent tiles by using the numeric keypad, or by left clicking in the desired direction...",
      "Now that looks like a nasty creature. If you want, you can attack it by moving towards it...",
      "You can use adjacent map objects or items by holding down the Ctrl-key and pressing the relevant movement key, or by right clicking in the desired direction...",
      "You can view the loot under your feet by holding down the Alt-key, or by nudging the mouse wheel near the center of the game window...",
      "Whenever you're fatigued or wounded, you can rest and gain energy or health with the Rest-button (Default: Numpad-5), or by left-clicking your toon...",
      "Note, however, that in order to gain health, your toon must have both hunger and thirst satiated (see the bottom right corner)...",
      "You can equip and use items in the inventory after bringing it up with the Equip-button (Default: E), or by nudging the mouse wheel on the right side of the game window...",
      "While the inventory is shown, you can equip and use items with the Enter-key, or Shift+Enter if you want to equip an offhand item...",
      "Alternatively, you can left click an item to use or equip it, or you can just drag and drop the item in the chosen slot...",
      "You can drop items from the inventory after bringing it up with the Drop-button (Default: D), or you can drag and drop items out of the inventory in equip/use mode...",
      "You can throw items from the inventory after bringing it up with the Throw-button (Default: F), or you can right click items in equip/use mode...",
      "Excellent! I see you have found yourself a ranged weapon. You can make ranged attacks with the Attack-button (Default: A)...",
      "Your weapon needs to be rearmed before it can be used again. This is done automatically if you rest while having such a weapon equipped...",
      "You can use stairs and ladders by pressing the Enter-key, or by right-clicking your toon...",
      "Oh look, you have earned your first talent point. You can spend it by visiting a trainer or by using one of the trainer tiles...",
      "Note, however, that you can learn a maximum of six talents and there's no money back guarantee, so choose them wisely...",
      "Great choice! You can use the talent by pressing the Exert-button (Default: X), or by nudging the mouse wheel on the left side of the game window...",
      "You can bind and unbind talents on hotkeys by hovering the mouse over a talent and by pressing one of the Hotkey-buttons (Default: 1,2,3,4,5,6)...",
      "Way to go you little Wizard! You can cast the spell you just learned by pressing the Cast-button (Default: C)...",
      "If the spell is in one of hidden tabs, you can use the movement keys or mouse wheel to select the right tab...",
      "You can bind and unbind spells on hotkeys by hovering the mouse over a spell and by pressing one of the Hotkey-buttons (Default: 1,2,3,4,5,6)...",
      "Oh look, you have gained a friend. You can order friends to follow you, move to a location, or attack a target with the Focus-key (Default: Z)...",
      "Great job, you've cleared the dungeon. Now you can quickly travel back to town with the Travel-button (Default: T)...",
      "Ouch, that's gotta hurt. I don't want to rub it in but you could have found the trap with the Search-button (Default: S)...",
      "So that's where I dug the hole. You can try to jump over it with the Jump-button (Default: Q)...",
      "If you can't seem to figure out what something is you can take a look at it with the Look-button (Default: V)...",
      "Look at all that junk... I mean valuables! If you need some quick space you can arrange your inventory with the Sort-button (Default: R)...",
      "Yikes, you might actually have what it takes to beat this game. You can check your heritage rewards in the main menu...",
   };

   /**
    * Each flag sets exactly one bit, so flags can be combined with | and tested with &. The thirty
    * flags fill bits 0 to 29 in the same order as DESCS.
    */
   public static final int INTRO_PAGE_1           = 0x01;
   public static final int INTRO_PAGE_2           = 0x02;
   public static final int MOVE_BUTTONS_1         = 0x04;
   public static final int MOVE_BUTTONS_2         = 0x08;
   public static final int USE_BUTTONS            = 0x10;
   public static final int LOOT_BUTTONS           = 0x20;
   public static final int REST_BUTTONS_1         = 0x40;
   public static final int REST_BUTTONS_2         = 0x80;
   public static final int EQUIP_BUTTONS_1        = 0x100;
   public static final int EQUIP_BUTTONS_2        = 0x200;
   public static final int EQUIP_BUTTONS_3        = 0x400;
   public static final int DROP_BUTTONS           = 0x800;
   public static final int THROW_BUTTONS          = 0x1000;
   public static final int ATTACK_BUTTONS         = 0x2000;
   public static final int REARM_BUTTONS          = 0x4000;
   public static final int USE_ENTRANCES          = 0x8000;
   public static final int TALENT_GAINS_1         = 0x10000;
   public static final int TALENT_GAINS_2         = 0x20000;
   public static final int USE_TALENTS_1          = 0x40000;
   public static final int USE_TALENTS_2          = 0x80000;
   public static final int CAST_SPELLS_1          = 0x100000;
   public static final int CAST_SPELLS_2          = 0x200000;
   public static final int CAST_SPELLS_3          = 0x400000;
   public static final int ORDER_FRIENDS          = 0x800000;
   public static final int TRAVEL_BUTTON          = 0x1000000;
   public static final int SEARCH_BUTTON          = 0x2000000;
   public static final int JUMP_BUTTON            = 0x4000000;
   public static final int LOOK_BUTTON            = 0x8000000;
   public static final int SORT_BUTTON            = 0x10000000;
   public static final int GAIN_HERITAGE          = 0x20000000;
   /**
    * Equals (1 << 30) - 1, which sets bits 0 to 29. That is the | of all thirty flags above and
    * nothing more, so it leaves bits 30 and 31 clear.
    */
   public static final int TUTORIAL_MASK          = 0x3FFFFFFF;
   /**
    * Taken from the array, so it is 30. It follows the number of messages, not the flag constants,
    * so the two must be kept in step by hand.
    */
   public static final int TUTORIALS              = DESCS.length;
   
   /**
    * Maps a tutorial flag to the flag of its follow-up page. The only chains are INTRO_PAGE_1 to
    * INTRO_PAGE_2 to MOVE_BUTTONS_1, REST_BUTTONS_1 to REST_BUTTONS_2, EQUIP_BUTTONS_2 to
    * EQUIP_BUTTONS_3, TALENT_GAINS_1 to TALENT_GAINS_2, and CAST_SPELLS_2 to CAST_SPELLS_3.
    */
   public static final int getNextTutorial(int tutorial)
   {
      // The switch matches the whole value exactly. A combined value such as INTRO_PAGE_1 |
      // INTRO_PAGE_2 (0x03) matches no case and falls through to 0.
      switch (tutorial)
      {
         case INTRO_PAGE_1:
         
            return INTRO_PAGE_2;
         
         case INTRO_PAGE_2:
         
            // The intro is a three-step chain. MOVE_BUTTONS_1 itself has no case, so asking for
            // its follow-up returns 0.
            return MOVE_BUTTONS_1;
         
         case REST_BUTTONS_1:
         
            return REST_BUTTONS_2;
         
         case EQUIP_BUTTONS_2:
         
            return EQUIP_BUTTONS_3;
         
         case TALENT_GAINS_1:
         
            return TALENT_GAINS_2;
         
         case CAST_SPELLS_2:
         
            return CAST_SPELLS_3;
      }
      
      // 0 means there is no follow-up page. It cannot be confused with a real tutorial, because
      // every flag has one bit set.
      return 0;
   }
}
