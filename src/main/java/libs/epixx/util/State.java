/*
 * Base for a named state that registers itself with its state machine when it is built; subclasses
 * supply proceed and the entry and exit handlers, which the machine calls on each transition.
 */
package libs.epixx.util;

public abstract class State {
	private StateMachine stateMachine;
	private State prevState;
	private State nextState;
	private String name;
	
	public State(StateMachine stateMachine, String name) {
		this.stateMachine = stateMachine;
		this.name = name;
		
		// Registration is skipped silently when the name is null or already taken, so setState
		// will then ignore this instance.
		stateMachine.addState(this);
	}
	
	public String toString() {
		return name;
	}
	
	public StateMachine getStateMachine() {
		return stateMachine;
	}
	
	public State getPrevState() {
		return prevState;
	}
	
	public State getNextState() {
		return nextState;
	}
	
	public String getName() {
		return name;
	}
	
	public void setPrevState(State prevState) {
		this.prevState = prevState;
	}
	
	public void setNextState(State nextState) {
		this.nextState = nextState;
	}
	
	public abstract void proceed();
	public abstract void handleStateEntry(State previousState);
	public abstract void handleStateExit(State nextState);
}
