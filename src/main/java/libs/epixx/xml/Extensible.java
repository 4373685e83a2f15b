/*
 * Contract for types that convert themselves to an XMLTree and populate themselves from an
 * XMLNode.
 */
package libs.epixx.xml;

public interface Extensible
{
	public XMLTree toXMLTree();
	public void fromXMLNode(XMLNode node);
}
