package libs.epixx.rogue.creatures;

// Interface for creatures which want to listen to the events of other creatures

//========================================
// Interface : public
//========================================
public interface CreatureListener
{
	//========================================
	// Methods
	//========================================
	
	// Receives a creature event
	public void handleCreatureEvent(CreatureEvent event);

}
