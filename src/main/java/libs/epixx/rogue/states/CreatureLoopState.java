package libs.epixx.rogue.states;

import java.util.Vector;

import libs.epixx.gfx.AnimationEvent;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.AI;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Decision;
import libs.epixx.util.State;
import libs.epixx.util.StateMachine;

public class CreatureLoopState extends State {
	
	public static final int SLEEP = 0;
	public static final int READY = 1;
	public static final int WAIT = 2;
	
	private Vector creatures;
	private int index;
	private int state;
	
	public CreatureLoopState(StateMachine stateMachine) {
		super(stateMachine,"CreatureLoopState");
		
		creatures = new Vector();
	}
	
	public boolean observeDecideAct(Area gameArea,Creature creature) {
		Vector observations = AI.observe(gameArea,creature);
		
		if( observations != null ) {
			int chosenDecisionIndex = AI.decide(gameArea,creature,observations);
			
			if( chosenDecisionIndex >= 0 && chosenDecisionIndex < observations.size() )
				return(AI.act(gameArea,creature,(Decision)observations.elementAt(chosenDecisionIndex)));
		}
		
		// The AI didn't decide anything, so the creature rests.
		Actions.rest(gameArea,creature);
		// AI.act() can never be called in this case and so false is returned.
		return(false);
	}
	
	public void animationEnded(AnimationEvent aEvent) {
		if( state == WAIT )
			state = READY;
	}
	
	public void proceed() {
		switch( state ) {
		case SLEEP:
			index = 0;
			creatures.removeAllElements();
			
			Area gameArea = Singletons.gameAnimation.getArea();
			
			for( int i=0;i<gameArea.getCreatureCount();i++ ) {
				Creature creature = gameArea.getCreature(i);
				
				if( !creature.isDeadened() ) {
					if( creature.isDead() ) {
						Actions.die(gameArea,creature);
					}
					else {
						creatures.add(creature);
						
						creature.startTurn();
						
						if( creature.canActTwice() )
							--i;
					}
				}
			}
			
			if( creatures.size() == 0 ) {
				// Handles the end of turn.
				Actions.handleEndOfTurn(gameArea);
				
				// Then wait for the player's input again.
				getStateMachine().setStateByName("WaitForInputState");
				break;
			}
			
			state = READY;
			break;
			
		case READY:
    		if( index < creatures.size() ) {
    			// The pass runs a fixed number of times, even when a creature keeps the index.
    			for( int loopIndex=index;loopIndex<creatures.size();loopIndex++ ) {
    				Creature creature = (Creature)creatures.elementAt(index);
    				
    				gameArea = Singletons.gameAnimation.getArea();
    				
    				boolean calledAI = false;
    				
    				if( !creature.isDead() ) {
    					if( !creature.missNextTurn() )
	    					calledAI = observeDecideAct(gameArea,creature);
	    			
    					creature.finishTurn(gameArea);
    				}
    				
    				if( creature.isDead() )
    					Actions.die(gameArea,creature);
    				
    				if( creature.isQuickMoving() ) {
    					creature.setQuickMoving(false);
    					creature.setQuickShooting(true);
    				}
    				else {
    					// A quick-moving creature stays at the current index for another action.
    					index++;
    				}
    				
    				// If the creature acted we change to "WAIT"-state until its animation has ended.
			    	if( calledAI ) {
			    		state = WAIT;
			    		return;
			    	}
			    }
    			
    			Singletons.gameAnimation.getArea().createShadows();
        		Singletons.gameAnimation.repaintAll(false);
    		}
    		else {
    			// Handles the end of turn.
				Actions.handleEndOfTurn(Singletons.gameAnimation.getArea());
				
				// Then wait for the player's input again.
    			getStateMachine().setStateByName("WaitForInputState");
    		}
			break;
		}
	}
	
	public void handleStateEntry(State previousState) {
		
	}
	
	public void handleStateExit(State nextState) {
		state = SLEEP;
	}
}
