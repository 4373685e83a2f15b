/*
 * Checks the player's status each time proceed runs while the action code is SLEEP, and either
 * hands the turn to the next state or marks the state READY for a key press. It reads the shared
 * player from Singletons, writes lost-turn messages to the combat log and calls the matching
 * method on the next state, which must be a ProcessInputState. The checks run in a fixed priority,
 * so only the first one that holds takes effect. Leaving the state resets the action code to
 * SLEEP, so every visit starts with the status check again.
 */
package libs.epixx.rogue.states;

import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.AI;
import libs.epixx.util.State;
import libs.epixx.util.StateMachine;

/**
 * Output changes in player status, then wait for the user to press a key.
 * If the player is sleeping or frenzied, do not wait for a key press.  Use
 * the ProcessInputState to manage these redundant states.
 */
public class WaitForInputState extends State
{
    /** problem condition has occured */
    public static final int SLEEP = 0;

    /** ready to receive input from user */
    public static final int READY = 1;

    /** action code */
    private int state;

    public WaitForInputState(StateMachine machine)
    {
        super(machine, "WaitForInputState");
    }

    /** return action code */
    public int getState()
    {
        // The code stays SLEEP after any lost or compelled turn and becomes READY only when the
        // player is dead or no status applies.
        return this.state;
    }

    /** perform state actions */
    public void proceed()
    {
        /* status effects may take the turn before input is accepted
         */
        if(this.state == SLEEP)
        {
            Player player = Singletons.player;
            // The cast throws ClassCastException if the machine's next state is any other type,
            // and it runs before the player is checked for null.
            ProcessInputState next_state = (ProcessInputState)getNextState();

            // With no player, nothing is done and the action code stays SLEEP.
            if(player != null)
            {
                // A dead player goes straight to READY without any status message.
                if(player.isDead())
                {
                    this.state = READY;
                }
                else if(player.isAsleep())
                {
                    Singletons.combatLog.println(
                        "You are asleep and miss your turn."
                        );

                    // A lost turn leaves the action code at SLEEP.
                    next_state.skip();
                }
                else if(player.isParalysed())
                {
                    Singletons.combatLog.println(
                        "You are paralysed and miss your turn."
                        );

                    next_state.skip();
                }
                else if(player.isStunned())
                {
                    Singletons.combatLog.println(
                        "You are stunned and miss your turn."
                        );

                    next_state.skip();
                }
                else if(player.missNextTurn())
                {
                    Singletons.combatLog.println(
                        "You feel slow and miss your turn."
                        );

                    next_state.skip();
                }
                else if(player.isAfraid())
                {
                    // Compulsions are passed on without a log line, and a player who is both
                    // afraid and charmed only gets the fear behaviour because the first true check
                    // wins.
                    next_state.beAfraid();
                }
                else if(player.isCharmed())
                {
                    next_state.beCharmed();
                }
                else if(player.isEnvious())
                {
                    next_state.beEnvious();
                }
                else if(player.isFrenzied())
                {
                    next_state.beFrenzied();
                }
                else if(player.isReckless())
                {
                    next_state.beReckless();
                }
                else if(player.isGreedy())
                {
                    next_state.beGreedy();
                }
                else if(player.isLustful())
                {
                    next_state.beLustful();
                }
                else if(next_state.getSearches() > 0)
                {
                    // Pending searches run only when no status effect applies.
                    next_state.search();
                }
                else
                {
                    this.state = READY;
                }
            }
        }
    }

    public void handleStateEntry(State prev_state)
    {
        // Each entry clears the animation skip flag.
        AI.skipAllAnimations = false;
    }

    public void handleStateExit(State next_state)
    {
        this.state = SLEEP;
    }
}
