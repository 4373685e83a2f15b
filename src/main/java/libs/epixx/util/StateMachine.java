/*
 * Holds the registered states and the current one, switches between them, and reports each
 * transition to one optional listener. States add themselves through addState when they are built.
 * setState or setStateByName then runs the old state's exit handler before the new state's entry
 * handler, and each handler is followed by its event.
 */
package libs.epixx.util;

import java.util.Vector;

public class StateMachine {
	private State state;
	private Vector states;
	private StateListener stateListener;
	
	public StateMachine(StateListener l) {
		stateListener = l;
		states = new Vector();
	}
	
	public String toString() {
		return null;
	}
	
	public State getState() {
		return state;
	}
	
	public int getStateCount() {
		return states.size();
	}
	
	public void setState(State s) {
		// A state that is not registered here is ignored, and the current state stays unchanged.
		if (states.contains(s)) {
			if (s != state) {
				State oldState = state;
				// The field is updated before handleStateExit runs, so getState already returns
				// the new state inside the exit handler.
				state = s;
				if (oldState != null) {
					Debugger.println("State exiting: " + oldState, 1);
					oldState.handleStateExit(s);
					Debugger.println("State exited: " + oldState, 1);
					processStateEvent(new StateEvent(StateEvent.STATE_EXITED, oldState, s));
				}
				Debugger.println("State entering: " + state, 1);
				state.handleStateEntry(oldState);
				Debugger.println("State entered: " + state, 1);
				// Entered events carry the new state first and the old one second, while exited
				// and changed events carry the old one first; on the first transition the old
				// state is null.
				processStateEvent(new StateEvent(StateEvent.STATE_ENTERED, s, oldState));
				processStateEvent(new StateEvent(StateEvent.STATE_CHANGED, oldState, s));
				Debugger.println("State changed from " + oldState + " to " + s, 1);
			}
			else {
				// Setting the current state again re-runs its exit and entry handlers with itself
				// as the other state, and sends no STATE_CHANGED.
				Debugger.println("State exiting: " + state, 1);
				state.handleStateExit(s);
				Debugger.println("State exited: " + state, 1);
				processStateEvent(new StateEvent(StateEvent.STATE_EXITED, s, s));
				Debugger.println("State entering: " + state, 1);
				state.handleStateEntry(s);
				Debugger.println("State entered: " + state, 1);
				processStateEvent(new StateEvent(StateEvent.STATE_ENTERED, s, s));
			}
		}
	}
	
	public void setStateByName(String name) {
		State s = findState(name);
		if (s != null) { 
			setState(s);
		}
	}
	
	public void addState(State s) {
		if (s != null && s.getName() != null && findState(s.getName()) == null) {
			states.add(s);
		}
	}
	
	public State removeState(int index) {
		State s = null;
		if (index >= 0 && index < states.size()) {
			s = (State)states.remove(index);
		}
		return s;
	}
	
	public boolean removeState(State s) {
		boolean success = false;
		if (s != null) {
			success = states.remove(s);
		}
		return success;
	}
	
	public void removeAllStates() {
		states.removeAllElements();
	}
	
	public State findState(String name) {
		State s,s2=null;
		for (int i=0; i<states.size(); i++) {
			s = (State)states.elementAt(i);
			if (s.getName().compareTo(name) == 0) {
				s2 = s;
				break;
			}
		}
		return s2;
	}

	protected void processStateEvent(StateEvent sEvt) {
		if (stateListener != null) {
			stateListener.handleStateEvent(sEvt);
		}
	}

}
