package libs.epixx.xml;

public abstract class XMLObject
{
	// Must be overridden by subclasses
	/**
	 * Creates and returns a deep copy of this XMLObject object.
	 * @return A deep copy of this XMLObject object. 
	 */
	public abstract XMLObject Clone ();
}
