/*
 * Models an impassable sign tile that the player reads by using it and can kick to break. Its
 * broken flag from Tile drives most behaviour: the sprite, the look and entry texts, and both the
 * use and break difficulties. Using a sign shows its desc text, or a blank-sign message when desc
 * is null. A successful break makes the tile passable and plays a break sound.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.xml.XMLNode;

public class Sign extends Tile implements Usable, Breakable
{
	public Sign()
	{
		super("sign");

		setName("sign");

		setImpassable(true);
	}

	//----------------------------------------------------------------------------//

	public Sign(Sign sign)
	{
		super(sign);
	}

	//----------------------------------------------------------------------------//

	public Sign(XMLNode node)
	{
		super("sign");

		fromXMLNode(node);
	}

	//----------------------------------------------------------------------------//

	public Tile duplicate()
	{
		return new Sign(this);
	}

	//----------------------------------------------------------------------------//

	public int getImageIndex()
	{
		if(isBroken() == false)
		{
			return 240;
		}
		else
		{
			return 241;
		}
	}

	//----------------------------------------------------------------------------//

	public void playEntrySound(Creature creature)
	{
	}

	//----------------------------------------------------------------------------//

	public String onEntry()
	{
		// Only a sighted player on a broken sign gets a message; every other case returns null.
		if(Singletons.player.isBlinded() == false)
		{
			if(isBroken() == true)
			{
				return "You see a broken sign here.";
			}
		}

		return null;
	}

	//----------------------------------------------------------------------------//

	public String onLook()
	{
		// The broken check comes first, so a broken sign never shows its desc text.
		if(isBroken() == true)
		{
			return "You see a broken sign.";
		}

		if(getDesc() != null)
		{
			return "You see a sign that says: " + getDesc();
		}

		return "You see a blank sign.";
	}

	//----------------------------------------------------------------------------//

	public Damage getUseDamage()
	{
		return null;
	}

	//----------------------------------------------------------------------------//

	public int getUseDifficulty(Creature creature)
	{
		// Difficulty rises from 2 to 16 once broken; setUseDifficulty ignores its argument, so
		// only the broken flag decides it.
		if(isBroken() == true)
		{
			return 16;
		}

		return 2;
	}

	//----------------------------------------------------------------------------//

	public void setUseDifficulty(int difficulty)
	{
	}

	//----------------------------------------------------------------------------//

	public String onUseSuccess()
	{
		if(getDesc() != null)
		{
			return "The sign says: " + getDesc();
		}

		return "The sign is blank.";
	}

	//----------------------------------------------------------------------------//

	public String onUseFailure()
	{
		// A failed or critically failed read produces null instead of a message, as does the cause
		// of death.
		return null;
	}

	//----------------------------------------------------------------------------//

	public String onUseCriticalFailure()
	{
		return null;
	}

	//----------------------------------------------------------------------------//

	public String onUseCauseOfDeath()
	{
		return null;
	}

	//----------------------------------------------------------------------------//

	public Damage getBreakDamage()
	{
		return new Damage("D3");
	}

	//----------------------------------------------------------------------------//

	public int getBreakDifficulty()
	{
		// Breaking costs 6 while intact and 16 once broken; setBreakDifficulty ignores its
		// argument.
		if(isBroken() == false)
		{
			return 6;
		}

		return 16;
	}

	//----------------------------------------------------------------------------//

	public void setBreakDifficulty(int difficulty)
	{
	}

	//----------------------------------------------------------------------------//

	public String onBreakSuccess()
	{
		// Clearing impassability lets the cell be entered after a successful break.
		setImpassable(false);

		SoundDefines.playBreakSound(false);

		return "You kick the sign and it cracks to pieces.";
	}

	//----------------------------------------------------------------------------//

	public String onBreakFailure()
	{
		// Neither failure outcome plays a sound; only success does.
		return "You kick the sign but it doesn't seem to budge.";
	}

	//----------------------------------------------------------------------------//

	public String onBreakCriticalFailure()
	{
		return "You headbutt the sign but it appears to be more durable than your skull.";
	}

	//----------------------------------------------------------------------------//

	public String onBreakCauseOfDeath()
	{
		return Singletons.getPronounString(0, true) + " died of a fractured skull after headbutting a sign.";
	}
}
