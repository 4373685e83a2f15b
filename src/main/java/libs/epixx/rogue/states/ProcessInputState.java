/*
 * Holds the one action the player has chosen for the current turn and carries it out. Input
 * handlers call enter, travel, search, move, rest, use, skip or one of the be* methods. Each only
 * acts while no action is pending: it records an action code, and sometimes coordinates, in fields
 * and hands this state to the state machine. proceed dispatches the recorded action to Actions, AI
 * or the area-switching code, then finishes the turn, redraws, checks tutorials, end-game phases,
 * heirlooms and challenges, and picks CreatureLoopState or WaitForInputState next.
 * handleStateEntry starts the player's turn, and handleStateExit resets the pending action to
 * IDLE, which lets the next input be accepted; all game data comes from Singletons.
 */
package libs.epixx.rogue.states;

import java.util.Vector;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Dialogue;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Entrance;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Usable;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.AI;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.Debugger;
import libs.epixx.util.State;
import libs.epixx.util.StateMachine;

/**
 * StateMachine state representing the process input game state,
 * basically recalculating game state whenever it is being set
 * and setting next state accordingly.
 */
public class ProcessInputState extends State

{

  /** No action has been chosen. **/

  public static final int IDLE = 0;

  /** An entrance tile is being used. **/

  public static final int ENTER = 1;

  /** The player travels back to the town above. **/

  public static final int TRAVEL = 2;

  /** The player is searching around. **/

  public static final int SEARCH = 3;

  /** The player is moving around. **/

  public static final int MOVE = 4;

  /** The player is bumping into something. **/

  public static final int BREAK = 5;

  /** The player desires to rest. **/

  public static final int REST = 6;

  /** The player is using something at the given coordinates. **/

  public static final int USE = 7;

  /** The player must be afraid. **/

  public static final int AFRAID = 10;

  /** The player must be charmed. **/

  public static final int CHARMED = 11;

  /** The player must be envious. **/

  public static final int ENVIOUS = 12;

  /** The player must be frenzied. **/

  public static final int FRENZIED = 13;

  /** The player must be reckless. **/

  public static final int RECKLESS = 14;


  /** The player must be greedy. **/

  public static final int GREEDY = 15;


  /** The player must be lustful. **/

  public static final int LUSTFUL = 16;

  /** A call to skip the player's turn. **/

  public static final int SKIP = 99;


  /** Last selected action. **/

  private int state;


  /** Next X coordinate for moving or using. **/

  private int x;        


  /** Next Y coordinate for moving or using. **/

  private int y;        

  /** Talent to use next. **/

  private int talent;

  /** Number of searches left. **/

  private int searches;

  /** Prompt user to exit dungeon. **/

  private Creature exitPrompt;

  /** Creates the state instance and defines
      exit prompt creature dialogue. **/

  public ProcessInputState(StateMachine machine) 
  {    
    // The name given here is the same kind of string this class later passes to setStateByName
    // when it selects other states.
    super(machine, "ProcessInputState");
    // The prompt creature is built once and reused; enter rewinds its dialogue to the "intro"
    // entry each time it is shown.
    exitPrompt = Creature.createNamedCreature("Dire wolf");
    exitPrompt.setDialogue(new Dialogue("data/dialogues/exitPrompt.xml"));
  }


  /** Returns talent used. **/

  public int getTalent() 
  {
    return this.talent;
  }


  /** Returns number of searches left. **/

  public int getSearches() 
  {
    return this.searches;
  }


  /** Sets talent to be used next. **/

  public void setTalent(int talent) 
  {
    // The talent is forwarded only by the MOVE case of proceed and is cleared to 0 in
    // handleStateExit, so it must be set again before each move that needs it.
    this.talent = talent;
  }


  /** Sets number of searches left. **/

  public void setSearches(int searches) 
  {
    // A count of 0 tells search to start a new run from the configured count; any other value
    // continues the current run.
    this.searches = searches;
  }


  /**
   * Sets enter action next to process.
   * @param x x coordinate delta.
   * @param y y coordinate delta.
   */

  public void enter(int x, int y) 
  {
    // Every setter has this guard, so while an action is pending and not yet processed, further
    // input is ignored rather than queued.
    if(state == IDLE) 
    {
      Area area = Singletons.gameAnimation.getArea();
      Player player = Singletons.player;
      // Unlike move and use, enter turns the given delta into absolute map coordinates: a player
      // at (5,7) entering with (0,1) targets tile (5,8).
      this.x = player.getX() + x;
      this.y = player.getY() + y;

      // Any target that is not an Entrance tile is ignored silently, and no turn passes.
      Tile tile = area.getTile(this.x, this.y);
      if(tile != null 
        && tile instanceof Entrance) 
      {
        
        // While the area has a boss, the exit prompt dialogue is shown instead, and state stays
        // IDLE, so no action is queued and no turn is spent.
        if(area.getBoss() != null) 
        {
          exitPrompt.getDialogue().setEntry("intro");
          Singletons.gameAnimation.showDialogue(exitPrompt);
        } 
        else 
        {
          state = ENTER;
          // Handing this state to the machine triggers handleStateEntry, and proceed later uses
          // the stored x, y to find the same Entrance tile.
          getStateMachine().setState(this);
        }

      }
    }
  }


  /** Sets travel action next to process. **/

  public void travel() 
  {
    if(state == IDLE) 
    {
      state = TRAVEL;
      getStateMachine().setState(this);
    }
  }


  /** Sets search action next to process. **/

  public void search() 
  {
    if(state == IDLE) 
    {
      Player player = Singletons.player;
      this.x = player.getX();
      this.y = player.getY();
      
      // A search run lasts several turns: the counter is filled from the configured count and
      // proceed decrements it once per processed search.
      if(this.searches == 0) 
      {
        this.searches = Singletons.keyConfig.getSearches();
      }
      
      // Only creatures within radius 8 of the player are checked for the interruption below.
      Vector v = Singletons.gameAnimation.getArea().
        getCreaturesWithin(this.x, this.y, 8);
      
      if(v != null && v.size() > 0) 
      {
        for(int i = 0; i < v.size(); i++) 
        {
          Creature cr = (Creature) v.elementAt(i);
          // A hostile or enemy creature that can see the player interrupts the run, but only in
          // the cases below.
          if((cr.isHostileTowards(player) || cr.isEnemy(player)) 
            && AI.canSee(Singletons.
            gameAnimation.getArea(), cr, player)) 
          {
            
            // This is the middle of a multi-search run (the counter is below the configured
            // count), so the run is cancelled with nothing queued. With a configured 5 and a
            // counter of 3, the counter becomes 0 and no turn passes.
            if(Singletons.keyConfig.getSearches() > 1 
              && this.searches != Singletons.
              keyConfig.getSearches()) 
            {
              
              this.searches = 0;
              return;
            }
            
            // At the start of a run, or when only one search is configured, the run shrinks to
            // this single search; setting i to the size ends the loop after the first visible foe.
            this.searches = 1;
            i = v.size();

          }
        } 
      }

      state = SEARCH;
      getStateMachine().setState(this);      
    }
  }


  /** Sets move action next to process. **/

  public void move(int x, int y) 
  {
    if(state == IDLE) 
    {
      // Move and use store the coordinates exactly as given, with no player offset added;
      // Actions.move and Actions.use receive them unchanged.
      this.x = x;
      this.y = y;
      state = MOVE;
      getStateMachine().setState(this);
    }
  }


  /** Sets rest action next to process. **/

  public void rest() 
  {
    if(state == IDLE) 
    {
      // A confused player who asks to rest gets a MOVE queued with (1,1) instead, so the rest
      // request turns into a movement call through Actions.move.
      if(Singletons.player.isConfused()) 
      {
        this.y = 1;
        this.x = 1;
        state = MOVE;
        getStateMachine().setState(this);
      }
      else 
      {
        state = REST;
        getStateMachine().setState(this);
      }
    }
  }


  /** Sets use action next to process. **/

  public void use(int x, int y) 
  {
    if(state == IDLE) 
    {
      this.x = x;
      this.y = y;
      state = USE;
      getStateMachine().setState(this);
    }
  }


  /** Sets skip action next to process. **/

  public void skip() 
  {
    if(state == IDLE) 
    {
      // SKIP has no case of its own in proceed and falls to default, so the turn is finished
      // without any action.
      state = SKIP;
      getStateMachine().setState(this);
    }
  }


  /** Sets AFRAID action next to process. **/

  public void beAfraid() 
  {
    if(state == IDLE) 
    {
      // The be* setters queue behaviours that proceed hands to the matching AI method with the
      // player as the acting creature, rather than to Actions.
      state = AFRAID;
      getStateMachine().setState(this);
    }
  }


  /** Sets CHARMED action next to process. **/

  public void beCharmed() 
  {
    if(state == IDLE) 
    {
      state = CHARMED;
      getStateMachine().setState(this);
    }
  }


  /** Sets ENVIOUS action next to process. **/

  public void beEnvious() 
  {
    if(state == IDLE) 
    {
      state = ENVIOUS;
      getStateMachine().setState(this);
    }
  }


  /** Sets FRENZIED action next to process. **/

  public void beFrenzied() 
  {
    if(state == IDLE) 
    {
      state = FRENZIED;
      getStateMachine().setState(this);
    }
  }


  /** Sets RECKLESS action next to process. **/

  public void beReckless() 
  {
    if(state == IDLE) 
    {
      state = RECKLESS;
      getStateMachine().setState(this);
    }
  }  

  
  /** Sets GREEDY action next to process. **/

  public void beGreedy() 
  {
    if(state == IDLE) 
    {
      state = GREEDY;
      getStateMachine().setState(this);
    }
  }     


  /** Sets LUSTFUL action next to process. **/

  public void beLustful() 
  {
    if(state == IDLE) 
    {
      state = LUSTFUL;
      getStateMachine().setState(this);
    }
  }  
  

  /** Actually processes the action set. **/

  public void proceed()
  {
    // Nothing is done while no action is pending, so a stray call leaves the machine where it is.
    if(state != IDLE) 
    {
      Player player = Singletons.player;
      
      switch(state) 
      {

        case ENTER:
        Area area = Singletons.gameAnimation.getArea();
        Location entrance = null;
        Area entranceArea = null;
        // The cast relies on enter having checked that this tile is an Entrance when the action
        // was queued.
        Entrance tile = (Entrance) area.getTile(this.x, this.y);
        if(area.isEnterPossible()) 
        {

          if(tile.goingUp()) 
          {
            // When there is no previous area, entrance stays null and control falls through to the
            // branch that leaves for the town.
            entranceArea = area.getPrevArea();
            if(entranceArea != null) 
            {
              if(tile.isStairs()) 
              {
                Singletons.combatLog.
                  println("You climb the stairs.");
              }
              
              else 
              {
                Singletons.combatLog.
                  println("You climb the ladder.");
              }
              
              entrance = entranceArea.getEntranceDown();
              player.setHidden(false);
              player.redrawImage();
            }

          } 
          else 
          {
            // A missing next area means this level has not been generated yet, so it is created
            // here and linked in.
            entranceArea = area.getNextArea();
            if(entranceArea == null) 
            {
              // Generation repeats until the new area has an up entrance, because the player is
              // placed on it. With countAreas of 4, a roll of 3 gives -1 and passes 1 to
              // createArea, while a roll of 5 gives 1 and passes 2.
              int numberOfAreas = area.countAreas();
              while(entranceArea == null
                || entranceArea.getEntranceUp() == null) 
              { 

                if(Dice.roll("2D3") - numberOfAreas <= 0) 
                {
                  entranceArea = Area.createArea(1, tile.isStairs(), true);
                } 
                else 
                {
                  entranceArea = Area.createArea(2, tile.isStairs(), true);
                }

                if(entranceArea.getEntranceUp() == null) 
                {
                  entranceArea = null;
                }
              }

              // Linking both ways lets a later descent reuse this area and a climb from it find
              // this one again. In this branch there is no log message and the hidden flag is left
              // as it is.
              area.setNextArea(entranceArea);
              entranceArea.setPrevArea(area);
              entrance = entranceArea.getEntranceUp();
              
            } 
            else 
            {
              if(tile.isStairs()) 
              {
                Singletons.combatLog.
                  println("You descend the stairs.");
              }
              else 
              {
                Singletons.combatLog.
                  println("You descend the ladder.");
              }
              entrance = entranceArea.getEntranceUp();
              player.setHidden(false);
              player.redrawImage();
            }
          }
          // Actually use stairs
          SoundDefines.playUseStairsSound();
          // The player moves only when both a target area and a landing point exist; otherwise the
          // else branch takes the player to the town.
          if(entranceArea != null 
            && entrance != null) 
          {
            // The player is removed from the old area before being added at the entrance, and the
            // player's area and the displayed area are both updated so they match.
            area.removeCreature(player);
            entranceArea.addCreature(player, entrance.x, entrance.y);
            player.setArea(entranceArea);
            Singletons.gameAnimation.setArea(entranceArea);

            // A false result from transferFriendsFrom only adds a log message; the move itself
            // goes ahead.
            if(!entranceArea.
              transferFriendsFrom(area, 
                player)) 
            {
              Singletons.combatLog.
                println("Some of your friends may "
                  + "have gotten lost in the process.");
            }
            
            Debugger.println(entranceArea, 2); 

            Singletons.client.buttonPressed(555);
          }
          else 
          {
            // Leave the dungeon for the town above
            Singletons.client.buttonPressed(200);
            // Leaving for the town selects WaitForInputState and returns, so finishTurn, the
            // tutorial checks and everything else below are skipped for this action.
            Singletons.combatLog.
              println("You leave the dungeon and "
                  + "enter the town above.");
            getStateMachine().
              setStateByName("WaitForInputState");
            Singletons.client.buttonPressed(555);
            return;
          }
        } 
        else 
        {
          // When entering is not possible, no turn is spent: the player gets a message and a
          // sound, and input is awaited again.
          if(tile.isStairs()) 
          {
            Singletons.combatLog.
              println("You can't use the stairs at the moment.");
          }
          
          else 
          {
            Singletons.combatLog.
              println("You can't use the ladder at the moment.");
          }
          
          SoundDefines.playCantUseSound();
          getStateMachine().setStateByName("WaitForInputState");
          return;
          
        } 

        break;
        case TRAVEL:
        Area a1 = Singletons.gameAnimation.getArea();
        // TRAVEL always takes the player to the up entrance of the first area in the chain,
        // whatever the depth.
        Area a2 = a1.getFirstArea();
        Location l2 = a2.getEntranceUp();
        // With no such entrance the case only breaks, so the turn is still finished as an ordinary
        // action without moving.
        if(l2 != null) 
        {
          SoundDefines.playUseStairsSound();
          Singletons.client.buttonPressed(200);
          Singletons.combatLog.
            println("You leave the dungeon and "
                + "enter the town above.");
          a1.removeCreature(player);
          a2.addCreature(player, l2.x, l2.y);
          player.setArea(a2);
          Singletons.gameAnimation.setArea(a2);
          if(!a2.transferFriendsFrom(a1, 
                player)) 
          {
            Singletons.combatLog.
              println("Some of your friends may "
                  + "have gotten lost in the process.");
          }
          
          Debugger.println(a2, 2); 
          getStateMachine().setStateByName("WaitForInputState");

          Singletons.client.buttonPressed(555);
          // As with leaving through an entrance, this return skips finishTurn and the rest of
          // proceed.
          return;
        }
        
        break;
        case SEARCH:
        // Search
        if(Actions.search(Singletons.gameAnimation.
          getArea(), player, false)) { }
          // The counter counts down once per processed search and stops at 0, where the next
          // search call refills it.
          if(this.searches > 0) 
          {
            this.searches--;
          }
          break;
          case MOVE:
          // A move that Actions.move rejects returns to input without finishing the turn, so a
          // failed move costs no time; REST and USE below work the same way.
          if(!Actions.move(Singletons.gameAnimation.
            getArea(), player, 
            this.x, this.y, this.talent)) 
          {
            getStateMachine().setStateByName("WaitForInputState");
            return;
          }
          break;
          case REST:
          if(!Actions.rest(Singletons.gameAnimation.
            getArea(), player)) 
          {              
            getStateMachine().setStateByName("WaitForInputState");
            return;
          }
          break;
          case USE:
          if(!Actions.use(Singletons.gameAnimation.
            getArea(), player, this.x, this.y)) 
          {
            getStateMachine().setStateByName("WaitForInputState");
            return;
          }
          break;
          case AFRAID:
          // The AI behaviours cannot fail here, so these cases always go on to finish the turn.
          AI.beAfraid(Singletons.gameAnimation.getArea(),
            player);
          break;
          case CHARMED:
          AI.beCharmed(Singletons.gameAnimation.getArea(),
            player);
          break;
          case ENVIOUS:
          AI.beEnvious(Singletons.gameAnimation.getArea(),
            player);
          break;
          case FRENZIED:
          AI.beFrenzied(Singletons.gameAnimation.getArea(),
            player);
          break;
          case RECKLESS:
          AI.beReckless(Singletons.gameAnimation.getArea(),
            player);
          break;
          case GREEDY:
          AI.beGreedy(Singletons.gameAnimation.getArea(),
            player);
          break;
          case LUSTFUL:
          AI.beLustful(Singletons.gameAnimation.getArea(),
            player);
          break;
          default:
        // Skip turn in this case
          break;
        }
        
        // Finish the turn and repaint
        player.finishTurn(Singletons.gameAnimation.getArea());
        // Shadows are rebuilt after finishTurn so they reflect final positions, and only then is
        // everything repainted.
        Singletons.gameAnimation.getArea().createShadows();
        Singletons.gameAnimation.repaintAll(false);
        
        // Tutorial 4 must be flagged before any other is offered, and the others also need a
        // living player. Each else-if chain shows at most one tutorial per turn, the first
        // unflagged one in order.
        if(!Singletons.keyConfig.getTutorial(4)) 
        {
          Singletons.gameAnimation.showTutorial(4);
        }

        else if(Singletons.keyConfig.getTutorial(4)
          && player.getHealth() > 0) 
        {

          if(!Singletons.keyConfig.getTutorial(8)
            && isAdjacentToCreature()) 
          {
            Singletons.gameAnimation.showTutorial(8);
          }

          else if(!Singletons.keyConfig.getTutorial(64)
            && (player.getEnergy() < player.getMaxEnergy()
              || player.getHealth() < 
              player.getMaxHealth())) 
          {

            // If a creature is close, tutorial 64 is held back, but this branch is still the one
            // taken, so the tutorials after it are not checked this turn.
            if(!isAdjacentToCreature()) 
            {
              Singletons.gameAnimation.showTutorial(64);
            }

          }

          else if(!Singletons.keyConfig.getTutorial(32)
            && Singletons.gameAnimation.getArea().
            getTopItem(player.getX(), 
              player.getY()) != null) 
          {

            Singletons.gameAnimation.showTutorial(32);
          }

          else if(!Singletons.keyConfig.getTutorial(16)
            && isAdjacentToItemOrUsableTile()) 
          {

            Singletons.gameAnimation.showTutorial(16);
          }

          else if(!Singletons.keyConfig.getTutorial(8192)
            && isRangedWeaponEquipped(false)) 
          {

            Singletons.gameAnimation.showTutorial(8192);
          }

          else if(!Singletons.keyConfig.getTutorial(16384)
            && isRangedWeaponEquipped(true)) 
          {

            Singletons.gameAnimation.showTutorial(16384);
          }

          else if(!Singletons.keyConfig.getTutorial(32768)
            && isStandingOnEntranceDown()) 
          {

            Singletons.gameAnimation.showTutorial(32768);
          }

          else if(!Singletons.keyConfig.getTutorial(65536)
            && (player.getTalentChoices() > 
            player.getNumberOfKnownTalents())) 
          {

            Singletons.gameAnimation.showTutorial(65536);
          }

          else if(Singletons.keyConfig.getTutorial(16777216)
            && player.isDungeonCleared()
            || !Singletons.gameAnimation.
            getArea().isTravelPossible()) 
          {

            // Because && binds tighter than ||, this group is entered when tutorial 16777216 is
            // flagged and the dungeon is cleared, or whenever travel is not possible. Only one of
            // the nested tutorials is shown.
            if(!Singletons.keyConfig.
              getTutorial(33554432)
              && isStandingOnBearTrap()) 
            {

              Singletons.gameAnimation.showTutorial(33554432);

            }

            else if(!Singletons.keyConfig.
              getTutorial(67108864)
              && isStandingNearSpikedPit()) 
            {

              Singletons.gameAnimation.showTutorial(67108864);

            }

            else if(!Singletons.keyConfig.
              getTutorial(134217728)
              && player.getStatistic(0) >= 100
              && !Singletons.gameAnimation.isDialogueVisible()) 
            {

              Singletons.gameAnimation.showTutorial(134217728);

            }

            else if(!Singletons.keyConfig.
              getTutorial(262144)
              && player.getKnownTalents().
              isActiveTalentsKnown()) 
            {

              Singletons.gameAnimation.showTutorial(262144);

            }

            else if(!Singletons.keyConfig.
              getTutorial(1048576)
              && (player.getKnownSpells().getKnown() > 0
                || player.isArcaneSpellKnown())) 
            {

              Singletons.gameAnimation.showTutorial(1048576);

            }

          }

          else if(!player.isDungeonCleared()
            && Singletons.gameAnimation.getArea().
            getEntranceDown() == null) 
          {

            // Reached when the dungeon is not yet marked cleared and the area has no down
            // entrance. Marking it cleared just below stops this block from running again.
            if(!Singletons.keyConfig.
              getTutorial(16777216)) 
            {

              Singletons.gameAnimation.showTutorial(16777216);

            }

            
            SoundDefines.playUseStairsSound();
            player.setDungeonCleared(true);        
            player.setResetDungeon(true);
            player.gainExperience(20);
            
            // The up entrance counts as visible when line of sight holds in either direction,
            // since both directions are tested.
            boolean isEntranceVisible = false;
            Location entrance = Singletons.gameAnimation.getArea().getEntranceUp();
            if(entrance != null) 
            {
              if(Singletons.gameAnimation.getArea().lineOfSight(player.getX(), 
                  player.getY(), entrance.x, entrance.y, 
                  1)
                || Singletons.gameAnimation.getArea().lineOfSight(entrance.x, 
                  entrance.y, player.getX(), player.getY(), 
                  1)) 
              {
                isEntranceVisible = true;
              }
            }
            
            // Being more than 8 tiles away on either axis overrides line of sight. With no
            // entrance both distances are 0, but the flag is already false.
            int dx = entrance == null ? 0 : Math.abs(player.getX() - entrance.x);
            int dy = entrance == null ? 0 : Math.abs(player.getY() - entrance.y);
            if(dx > 8
              || dy > 8) 
            {
              isEntranceVisible = false;
            }
            
            // An encounter needs the entrance out of sight, a level of at least half of MAX_LEVEL
            // (integer division), and a 2D6 roll minus both modifiers of 2 or less. With modifiers
            // summing to 1, a roll of 3 gives 2 and starts the encounter.
            if(!isEntranceVisible 
              && player.getLevel() >= Experience.MAX_LEVEL / 2
              && Dice.roll("2D6") - 
              (player.getCriticalFailureModifier() + 
                player.getEncounterModifier()) <= 2) 
            {
              
              Singletons.combatLog.
                println("$6You have cleared the dungeon but you are not alone!");
              Singletons.client.buttonPressed(201);
              Singletons.gameAnimation.getArea().handleRandomEncounter();
            
            } 
            
            else 
            {
              Singletons.combatLog.
                println("$6You have cleared the dungeon!");
            }

            // The challenge is granted on the same turn the dungeon is first marked cleared.
            if(player.isAgainstTheOdds()) 
            {
              Singletons.keyConfig.
                setChallenge(32, true);
            }

          }

        }

        if(player.isFinalPhaseOne()) 
        {
          Area area = Singletons.gameAnimation.getArea();
          // Phases are tested from four down to two, so the highest flag that is set decides. The
          // final else handles a player who has only phase one.
          if(player.isFinalPhaseFour()) 
          {

            Singletons.gameAnimation.getParticleEffects().showEffect(64, 
              Singletons.king.getX(), 
              Singletons.king.getY(), 
              0, true);
          }

          else if(player.isFinalPhaseThree()) 
          {

            if(Singletons.king.isDead()) 
            {
              // This challenge is set only when challenge 134217728 is already held at the moment
              // the king is found dead in phase three.
              if(Singletons.keyConfig.
                getChallenge(134217728)) 
              {
                Singletons.keyConfig.
                  setChallenge(1073741824, true);
              }

              Singletons.king.setDialogue(new Dialogue("data/dialogues/finalPhase3.xml"));
              Singletons.gameAnimation.showDialogue(Singletons.king);
            }

          }

          else if(player.isFinalPhaseTwo()) 
          {

            if(area.isTravelPossible(true)) 
            {
              Singletons.king.setDialogue(new Dialogue("data/dialogues/finalPhase2.xml"));
              Singletons.gameAnimation.showDialogue(Singletons.king);
            }

          } 
          else 
          {
            // In phase one the king's dialogue is shown while travel is possible. Otherwise,
            // unless an encounter is already running, the assassin encounter is started first and
            // the prince encounter once the assassin is dead.
            if(area.isTravelPossible(true)) 
            {
              Singletons.king.setDialogue(new Dialogue("data/dialogues/finalPhase1.xml"));
              Singletons.gameAnimation.showDialogue(Singletons.king);
            } 

            else if(!player.encounterInProgress()) 
            {
              if(!player.assassinKilled()) 
              {
                Singletons.client.buttonPressed(201);
                Singletons.gameAnimation.getArea().handleEndGameEncounter(2);
              } 

              else if(!player.princeKilled()) 
              {
                Singletons.client.buttonPressed(201);
                Singletons.gameAnimation.getArea().handleEndGameEncounter(1);
              }

            }

          }

        }

        if(!Singletons.keyConfig.getHeirloom(16)) 
        {

          Item leftItem = player.getMainHandItem();
          Item rightItem = player.getOffhandItem();

          // Both hands must hold a Weapon whose name contains "Sword"; indexOf is case-sensitive.
          // Equipment slot 5 must also be empty.
          if(Singletons.player.isOrangeShirt()
            && Singletons.player.getEquippedItem(5) == null
            && (leftItem != null
              && leftItem instanceof Weapon
              && leftItem.getName().indexOf("Sword") >= 0)
            && (rightItem != null
              && rightItem instanceof Weapon
              && rightItem.getName().indexOf("Sword") >= 0)) 
          {

            Singletons.gameAnimation.getArea().handleShirtEncounter(4);

          }

        }

        if(!Singletons.keyConfig.getHeirloom(32)) 
        {
          // The counter has to be exactly 3. Once heirloom 32 is held, the counter is cleared
          // every turn instead.
          if(Actions.tailsThrown == 3
            && Singletons.player.isYellowShirt()
            && Singletons.player.getEquippedItem(5) == null) 
          {

            Singletons.gameAnimation.getArea().handleShirtEncounter(5);

          }

        }

        else 
        {

          Actions.tailsThrown = 0;

        }

        if(!Singletons.keyConfig.getHeirloom(256)) 
        {

          // The mask requires all eight low heirloom bits: 0xFF passes, while 0xFE fails even with
          // a score above 9000.
          if((Singletons.keyConfig.getHeirlooms() & 0xFF) 
            == 0xFF && player.getScore() > 9000) 
          {

            Singletons.keyConfig.setHeirloom(256, 
              true);
          }
        }

        if(!Singletons.keyConfig.getChallenge(2048)) 
        {

          // Base stats and equipment bonuses are added together, so gear can carry the total to
          // 42.
          if(player.getStrength() +
            player.getAgility() +
            player.getStamina() +
            player.getCharisma() +
            player.getEquipment().getStrength() +
            player.getEquipment().getAgility() +
            player.getEquipment().getStamina() +
            player.getEquipment().getCharisma() >= 42) 
          {

            Singletons.keyConfig.setChallenge(2048, true);

          }

        }

        // After an ENTER the game always waits for input, even when the player cannot act twice;
        // after other actions the creatures move unless the player may act again.
        if(!player.canActTwice()
          && this.state != ENTER) 
        {

          getStateMachine().setStateByName("CreatureLoopState");

        }

        else 
        {

          getStateMachine().setStateByName("WaitForInputState");

        }

      }

    }


    /**
   * Checks if there is an item or a visible usable
   * tile around the player.
   * @return true if either exists.
   */

    private boolean isAdjacentToItemOrUsableTile()
    {
      Player player = Singletons.player;
      Area area = Singletons.gameAnimation.getArea();
      if(player != null 
        && area != null) 
      {

        int x = player.getX();
        int y = player.getY();
        // The 3x3 block around the player is scanned with the player's own cell left out. && binds
        // tighter than ||, so any item counts, while a tile counts only if it is visible and
        // Usable. The first match returns at once.
        for(int j = y - 1; j <= y + 1; j++) 
        {

          for(int i = x - 1; i <= x + 1; i++) 
          {

            Item item = area.getTopItem(i, j);
            Tile tile = area.getTile(i, j);
            if((i != x 
              || j != y)
              && (item != null 
                || tile != null 
                && tile.isVisible() 
                && tile instanceof Usable)) 
            {

              return true;

            }

          }

        }

      }

      return false;
    }


    /**
   * Checks if a creature within two tiles
   * is in the player's line of sight.
   * @return true if so.
   */

    private boolean isAdjacentToCreature()
    {
      Player player = Singletons.player;
      Area area = Singletons.gameAnimation.getArea();
      if(player != null 
        && area != null) 
      {

        int x = player.getX();
        int y = player.getY();
        // The scan covers the 5x5 block, reaching two tiles out, with the player's own cell left
        // out. A creature counts only if lineOfSight with range 2 holds from the player to it.
        for(int j = y - 2; j <= y + 2; j++) 
        {

          for(int i = x - 2; i <= x + 2; i++) 
          {

            Creature creature = area.getCreature(i, j);
            if((i != x 
              || j != y)
              && creature != null 
              && area.lineOfSight(x, y, i, j, 2)) 
            {

              return true;

            }

          }

        }

      }

      return false;
    }


    /**
   * Checks if player standing on entrance.
   * @return true if standing on entrance tile.
   */

    private boolean isStandingOnEntranceDown() 
    {

      Player player = Singletons.player;
      Area area = Singletons.gameAnimation.getArea();
      if(player != null 
        && area != null) 
      {

        // Only the player's own tile is checked, and only an Entrance that leads down counts.
        Tile tile = area.getTile(player.getX(),
          player.getY());

        if(tile != null 
          && tile instanceof Entrance 
          && ((Entrance) tile).goingDown()) 
        {

          return true;

        }

      }

      return false;
    }


    /**
   * Checks if player is standing
   * on a bear trap.
   * @return true if so.
   */

    private boolean isStandingOnBearTrap() 
    {

      Player player = Singletons.player;
      Area area = Singletons.gameAnimation.getArea();
      if(player != null 
        && area != null) 
      {

        Tile tile = area.getTile(player.getX(),
          player.getY());

        // Only a Trap tile of subtype 0 under the player counts; other subtypes return false.
        if(tile != null 
          && tile instanceof Trap 
          && ((Trap) tile).getSubType() 
          == 0) 
        {

          return true;

        }

      }

      return false;
    }


    /**
   * Checks if spiked pit is next to
   * player.
   * @return true if it is.
   */

    private boolean isStandingNearSpikedPit() 
    {

      Player player = Singletons.player;
      Area area = Singletons.gameAnimation.getArea();
      if(player != null 
        && area != null) 
      {

        // The four orthogonal neighbours are checked in turn, and diagonals and the player's own
        // tile are not. Hidden traps are ignored, so only subtype 3 traps that are already
        // revealed trigger the tutorial.
        Tile tile = area.getTile(player.getX() - 1, 
          player.getY());
        
        if(tile != null 
          && !tile.isHidden()
          && tile instanceof Trap 
          && ((Trap) tile).getSubType() 
          == 3) 
        {

          return true;

        }

        tile = area.getTile(player.getX() + 1, 
          player.getY());
        if(tile != null 
          && !tile.isHidden()
          && tile instanceof Trap 
          && ((Trap) tile).getSubType() 
          == 3) 
        {

          return true;

        }

        tile = area.getTile(player.getX(), 
          player.getY() - 1);
        if(tile != null 
          && !tile.isHidden()
          && tile instanceof Trap 
          && ((Trap) tile).getSubType() 
          == 3) 
        {

          return true;

        }

        tile = area.getTile(player.getX(), 
          player.getY() + 1);
        if(tile != null 
          && !tile.isHidden()
          && tile instanceof Trap 
          && ((Trap) tile).getSubType() 
          == 3) 
        {

          return true;

        }

      }

      return false;
    }


    /**
   * Checks if a ranged weapon
   * and arrows are equipped.
   * @param isSlowed checks for
   * movement reduction.
   * @return true if so.
   */

    private boolean isRangedWeaponEquipped(boolean isSlowed) 
    {

      Player player = Singletons.player;
      if(player != null) 
      {

        Item leftItem = player.getMainHandItem();
        Item rightItem = player.getOffhandItem();

        // The bow check needs a Weapon in the main hand and an Arrow in the offhand; any other
        // combination returns false.
        if(leftItem != null 
          && leftItem instanceof Weapon
          && rightItem != null 
          && rightItem instanceof Arrow) 
        {

          Weapon weapon = (Weapon) leftItem;
          Arrow arrow = (Arrow) rightItem;

          // The weapon's slowed flag must equal the argument, so for a given matched weapon
          // exactly one of the false and true calls can succeed.
          if(weapon.arrowsMatch(arrow)
            && isSlowed 
            == weapon.isSlowed()) 
          {

            return true;
            
          }
          
        }
        
      }
      
      return false;
      
    }


    /**
   * Starts the player's turn.
   * @param state unused.
   */

    public void handleStateEntry(State state) 
    {
      
      if(Singletons.player != null) 
      {
        
        // Entering this state begins the player's turn; with no player yet, entry does nothing.
        Singletons.player.startTurn();
        
      }
      
    }


    /**
   * Sets state to idle.
   * @param state unused.
   */

    public void handleStateExit(State state) 
    {
      // Resetting to IDLE reopens every setter for the next input. The talent is cleared so a
      // later move does not reuse it, while searches is kept so a multi-turn search carries across
      // turns.
      this.state = IDLE;
      this.talent = 0;
    }

    
  }
