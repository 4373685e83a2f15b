/*
 * Models a mushroom patch tile that can be looted once for a Blood Cap item and used as a harvest
 * action with a fixed difficulty and damage. The triggered flag inherited from Tile records the
 * loot: once getLootableItem has handed out the item, the item count drops to zero and further
 * calls return null. Entry messages depend on whether the player is levitated or blinded, and each
 * use outcome plays its sound and returns its message.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.xml.XMLNode;

public class Shroom extends Tile implements Usable, Lootable
{
	public static final int IMAGES = 4;

	//----------------------------------------------------------------------------//

	public Shroom()
	{
		super("shroom");

		setName("mushroom patch");

		// Math.random() is below 1, so the cast picks a sub type from 0 to IMAGES - 1, each
		// equally likely.
		setSubType((int)(Math.random() * IMAGES));
	}

	//----------------------------------------------------------------------------//

	public Shroom(Shroom shroom)
	{
		super(shroom);
	}

	//----------------------------------------------------------------------------//

	public Shroom(XMLNode node)
	{
		// No random sub type is rolled here.
		super("shroom");

		fromXMLNode(node);
	}

	//----------------------------------------------------------------------------//

	public Tile duplicate()
	{
		return new Shroom(this);
	}

	//----------------------------------------------------------------------------//

	public int getImageIndex()
	{
		// Sprites for the sub types sit 64 apart starting at 62: sub type 2 gives 2 * 64 + 62 =
		// 190.
		return (getSubType() * 64) + 62;
	}

	//----------------------------------------------------------------------------//

	public void playEntrySound(Creature creature)
	{
	}

	//--------------------------------------------------------------------------------------------------//

	public int getLootableItemCount()
	{
		if(isTriggered() == false)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	//--------------------------------------------------------------------------------------------------//

	public Item getLootableItem()
	{
		if(isTriggered() == false)
		{
			// Setting triggered before returning makes a second call yield null and drops the loot
			// count to 0.
			setTriggered(true);

			return Item.createItem("Blood Cap");
		}
		else
		{
			return null;
		}
	}

	//--------------------------------------------------------------------------------------------------//

	public boolean removeTileAfterLooting()
	{
		return true;
	}

	//----------------------------------------------------------------------------//

	public String onEntry()
	{
		// A levitated player skips the step messages: a sighted one floats over, and a blinded one
		// gets no message.
		if(Singletons.player.isLevitated() == true)
		{
			if(Singletons.player.isBlinded() == false)
			{
				return "You float over a mushroom patch.";
			}
			else
			{
				return null;
			}
		}

		// A blinded player on foot feels the patch instead of seeing it.
		if(Singletons.player.isBlinded() == true)
		{
			return "You step on something squishy.";
		}

		return "You step on a mushroom patch.";
	}

	//----------------------------------------------------------------------------//

	public String onLook()
	{
		return "You see a mushroom patch.";
	}

	//----------------------------------------------------------------------------//

	public Damage getUseDamage()
	{
		return new Damage("D3", 8);
	}

	//----------------------------------------------------------------------------//

	public int getUseDifficulty(Creature creature)
	{
		// Fixed at 4 whatever the creature, and setUseDifficulty below ignores its argument.
		return 4;
	}

	//----------------------------------------------------------------------------//

	public void setUseDifficulty(int difficulty)
	{
	}

	//----------------------------------------------------------------------------//

	public String onUseSuccess()
	{
		SoundDefines.playUseShroomsSound();

		return "You harvest a bloodcap from the mushroom patch.";
	}

	//----------------------------------------------------------------------------//

	public String onUseFailure()
	{
		// A plain failure plays the same sound as success; only a critical failure plays the fail
		// sound.
		SoundDefines.playUseShroomsSound();

		return "You fail to harvest the mushroom patch.";
	}

	//----------------------------------------------------------------------------//

	public String onUseCriticalFailure()
	{
		SoundDefines.playFailShroomsSound();

		return "You attempt to harvest the mushroom patch but it spews spores on your face.";
	}

	//----------------------------------------------------------------------------//

	public String onUseCauseOfDeath()
	{
		return Singletons.getPronounString(0, true) + " died of poison damage resulting from inhaling mushroom spores.";
	}
}
