/*
 * Models an impassable pillar tile whose sub type picks one of four sprite indices. It can be
 * built from a sub type, copied from another pillar, or read from an XML node, and entering it
 * plays no sound and yields no message.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.xml.XMLNode;

public class Pillar extends Tile
{
	public Pillar(int subType)
	{
		super("pillar");

		setName("pillar");

		setImpassable(true);

		setSubType(subType);
	}

	//----------------------------------------------------------------------------//

	public Pillar(Pillar pillar)
	{
		super(pillar);
	}

	//----------------------------------------------------------------------------//

	public Pillar(XMLNode node)
	{
		// Unlike the sub type constructor, this one calls neither setImpassable nor setSubType
		// itself.
		super("pillar");

		fromXMLNode(node);
	}

	//----------------------------------------------------------------------------//

	public Tile duplicate()
	{
		return new Pillar(this);
	}

	//----------------------------------------------------------------------------//

	public int getImageIndex()
	{
		switch(getSubType())
		{
			case 0 : return 281;
			case 1 : return 283;
			case 2 : return 285;
			case 3 : return 287;
		}

		// Sub types outside 0 to 3 fall through to -1.
		return -1;
	}

	//----------------------------------------------------------------------------//

	public void playEntrySound(Creature creature)
	{
	}

	//----------------------------------------------------------------------------//

	public String onEntry()
	{
		return null;
	}

	//----------------------------------------------------------------------------//

	public String onLook()
	{
		return "You see a pillar.";
	}
}
