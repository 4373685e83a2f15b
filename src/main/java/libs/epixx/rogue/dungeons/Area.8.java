package libs.epixx.rogue.dungeons;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.Debugger;
import libs.epixx.xml.Extensible;

public class Area 
	implements Extensible
{
	public Location getRunAwayLocation(int x, int y, int dx, int dy, 
		boolean canAvoidTraps)
	{
		if((dx == 0) && (dy == 0)) return(null);
		if(dx < 0) dx = -1;
		if(dx > 0) dx = 1;
		if(dy < 0) dy = -1;
		if(dy > 0) dy = 1;

		if(isPassable(x + dx, y + dy))
		if(getCreature(x + dx, y + dy) == null)
		if(canAvoidTraps || (!isVisibleTrapTile(x + dx, y + dy)))
		return(new Location(x + dx, y + dy));

		// Straight away is blocked, try the two neighbouring directions
		if((dx != 0) && (dy != 0))
		{
			boolean checktile = (Math.random() < 0.5);
			if(dx == -1)
			{
				if(dy == -1)
				{
					if(isPassable(x - 1, y))
					if(getCreature(x - 1, y) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y)))
					if((checktile) || (!isPassable(x, y - 1))
					|| (getCreature(x, y - 1) != null)
					|| (isVisibleTrapTile(x, y - 1))) return(new Location(x - 1, y));

					if(isPassable(x, y - 1))
					if(getCreature(x, y - 1) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x, y - 1))) return(new Location(x, y - 1));
				}
				else
				{
					if(isPassable(x - 1, y))
					if(getCreature(x - 1, y) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y)))
					if((checktile) || (!isPassable(x, y + 1))
					|| (getCreature(x, y + 1) != null)
					|| (isVisibleTrapTile(x, y + 1))) return(new Location(x - 1, y));

					if(isPassable(x, y + 1))
					if(getCreature(x, y + 1) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x, y + 1))) return(new Location(x, y + 1));
				}
			}
			else
			{
				if(dy == -1)
				{
					if(isPassable(x + 1, y))
					if(getCreature(x + 1, y) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y)))
					if((checktile) || (!isPassable(x, y - 1))
					|| (getCreature(x, y - 1) != null)
					|| (isVisibleTrapTile(x, y - 1))) return(new Location(x + 1, y));

					if(isPassable(x, y - 1))
					if(getCreature(x, y - 1) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x, y - 1))) return(new Location(x, y - 1));
				}
				else
				{
					if(isPassable(x + 1, y))
					if(getCreature(x + 1, y) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y)))
					if((checktile) || (!isPassable(x, y + 1))
					|| (getCreature(x, y + 1) != null)
					|| (isVisibleTrapTile(x, y + 1))) return(new Location(x + 1, y));

					if(isPassable(x, y + 1))
					if(getCreature(x, y + 1) == null)
					if(canAvoidTraps || (!isVisibleTrapTile(x, y + 1))) return(new Location(x, y + 1));
				}
			}
		}
		else if(dx != 0)
		{
			boolean checktile = (Math.random() < 0.5);
			if(dx == -1)
			{
				if(isPassable(x - 1, y - 1))
				if(getCreature(x - 1, y - 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y - 1)))
				if((checktile) || (!isPassable(x - 1, y + 1))
				|| (getCreature(x - 1, y + 1) != null)
				|| (isVisibleTrapTile(x - 1, y + 1))) return(new Location(x - 1, y - 1));

				if(isPassable(x - 1, y + 1))
				if(getCreature(x - 1, y + 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y + 1))) return(new Location(x - 1, y + 1));
			}
			else
			{
				if(isPassable(x + 1, y - 1))
				if(getCreature(x + 1, y - 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y - 1)))
				if((checktile) || (!isPassable(x + 1, y + 1))
				|| (getCreature(x + 1, y + 1) != null)
				|| (isVisibleTrapTile(x + 1, y + 1))) return(new Location(x + 1, y - 1));

				if(isPassable(x + 1, y + 1))
				if(getCreature(x + 1, y + 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y + 1))) return(new Location(x + 1, y + 1));
			}
		}
		else if(dy != 0)
		{
			boolean checktile = (Math.random() < 0.5);
			if(dy == -1)
			{
				if(isPassable(x - 1, y - 1))
				if(getCreature(x - 1, y - 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y - 1)))
				if((checktile) || (!isPassable(x + 1, y - 1))
				|| (getCreature(x + 1, y - 1) != null)
				|| (isVisibleTrapTile(x + 1, y - 1))) return(new Location(x - 1, y - 1));

				if(isPassable(x + 1, y - 1))
				if(getCreature(x + 1, y - 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y - 1))) return(new Location(x + 1, y - 1));
			}
			else
			{
				if(isPassable(x - 1, y + 1))
				if(getCreature(x - 1, y + 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x - 1, y + 1)))
				if((checktile) || (!isPassable(x + 1, y + 1))
				|| (getCreature(x + 1, y + 1) != null)
				|| (isVisibleTrapTile(x + 1, y + 1))) return(new Location(x - 1, y + 1));

				if(isPassable(x + 1, y + 1))
				if(getCreature(x + 1, y + 1) == null)
				if(canAvoidTraps || (!isVisibleTrapTile(x + 1, y + 1))) return(new Location(x + 1, y + 1));
			}
		}
		return(null);
	}

	public Location getMirrorImageLocation(int x, int y, int maxDistance)
	{
		int dist = 0;
		while(dist < maxDistance)
		{
			Vector locations = new Vector();
			for(int Y = y - dist; Y <= y + dist; Y++)
			for(int X = x - dist; X <= x + dist; X++)
			{
				if(isPassable(X, Y))
				if(isLit(X, Y))
				if(getCreature(X, Y) == null)
				if((lineOfSight(x, y, X, Y, 1))
				|| (lineOfSight(X, Y, x, y, 1)))
				locations.add(new Location(X, Y));
			}
			if(locations.size() > 0)
			return((Location) (locations.elementAt((int) (Math.random() * locations.size()))));

			dist++;
		}
		return(null);
	}

	public Location getPlaneShiftLocation(int x, int y, int tx, int ty, int dist)
	{
		Vector locations = new Vector();
		for(int Y = y - dist; Y <= y + dist; Y++)
		for(int X = x - dist; X <= x + dist; X++)
		{
			if(isPassable(X, Y))
			if(isLit(X, Y))
			if(getCreature(X, Y) == null)
			if((lineOfSight(x, y, X, Y, 1))
			|| (lineOfSight(X, Y, x, y, 1)))
			locations.add(new Location(X, Y));
		}

		Debugger.println("Plane shift locations (" + x + ", " + y + ", " + tx + ", " + ty + ", " + dist + ") = " + locations, 2);
		if(locations.size() <= 0) return(null);

		// Pick the visible location farthest from the target
		Location location = (Location) (locations.elementAt(0));
		int L = Math.abs(tx - location.x);
		int M = Math.abs(ty - location.y);
		for(int n = 1; n < locations.size(); n++)
		{
			Location loc = (Location) (locations.elementAt(n));
			int l = Math.abs(tx - loc.x);
			int m = Math.abs(ty - loc.y);
			if((l > L) || (m > M))
			{
				L = l; M = m;
				location = loc;
			}
		}

		Debugger.println("Plane shift location = " + location, 2);
		return(location);
	}

	public Location getSummonDaemonLocation(int x, int y, int maxDistance)
	{
		return(getMirrorImageLocation(x, y, maxDistance));
	}

	public void handleRandomEncounter()
	{
		Player player = Singletons.player;
		Location entranceUp = getEntranceUp();
		if(entranceUp != null)
		entranceUp = getRandomAdjacentLocation(entranceUp.x, entranceUp.y);
		boolean created = false;
		if((player != null) && (entranceUp != null))
		{
			int enc = player.getRandomEncounter();

			if(!Singletons.keyConfig.getHeirloom(1024)) enc = 0;

			switch(enc)
			{
				case 1:
				{
					Creature altren = Creature.createNamedCreature("Altren");
					if(altren != null)
					{
						addCreature(altren, entranceUp.x, entranceUp.y);
						player.setEncounter(2, true);
						Singletons.combatLog.println("$1Prince Altren yells: Find " +
							Singletons.getPronounString(3, false) +
							" and bring me " + Singletons.getPronounString(1, false) +
							" head!");
						for(int i = 0; i < 4; i++)
						{
							Location loc = getRandomSignLocation(3);
							if(loc != null)
							{
								Creature guard = null;
								if((i % 2) == 0) guard = Creature.createNamedCreature("Guard");
									else guard = Creature.createNamedCreature("Sentry");

								addCreature(guard, loc.x, loc.y);
								altren.addFriend(guard);
							}
						}
						created = true;
					}
				}
				break;

				case 2:
				{
					Creature gifinGif = Creature.createNamedCreature("Gifin-Gif");
					if(gifinGif != null)
					{
						addCreature(gifinGif, entranceUp.x, entranceUp.y);
						player.setEncounter(16, true);
						Singletons.combatLog.println("$1Master Gifin-Gif yells: Find " +
							Singletons.getPronounString(3, false) +
							" and bring me " + Singletons.getPronounString(1, false) +
							" head!");
						for(int i = 0; i < 4; i++)
						{
							Location loc = getRandomSignLocation(3);
							if(loc != null)
							{
								Creature ninja = Creature.createNamedCreature("Blackhand");
								addCreature(ninja, loc.x, loc.y);
								gifinGif.addFriend(ninja);
							}
						}
						created = true;
					}
				}
				break;

				case 3:
				{
					Creature gareth = Creature.createNamedCreature("Gareth");
					if(gareth != null)
					{
						addCreature(gareth, entranceUp.x, entranceUp.y);
						player.setEncounter(64, true);
						Singletons.combatLog.println("$1Beartamer Gareth yells: There's something for you to chew here!");
						for(int i = 0; i < 2; i++)
						{
							Location loc = getRandomSignLocation(3);
							if(loc != null)
							{
								Creature bear = Creature.createNamedCreature("Cave bear");
								addCreature(bear, loc.x, loc.y);
								gareth.addFriend(bear);
							}
						}
						created = true;
					}
				}
				break;

				case 4:
				{
					Creature altara = Creature.createNamedCreature("Altara");
					if(altara != null)
					{
						addCreature(altara, entranceUp.x, entranceUp.y);
						player.setEncounter(256, true);
						Singletons.combatLog.println("$1Ice Queen Altara yells: Come and face your doom!");
						for(int i = 0; i < 2; i++)
						{
							Location loc = getRandomSignLocation(3);
							if(loc != null)
							{
								Creature drake = Creature.createNamedCreature("Drake");
								addCreature(drake, loc.x, loc.y);
								altara.addFriend(drake);
							}
						}
						created = true;
					}
				}
				break;

				case 5:
				{
					Creature gyffendal = Creature.createNamedCreature("Gyffendal");
					if(gyffendal != null)
					{
						addCreature(gyffendal, entranceUp.x, entranceUp.y);
						player.setEncounter(1024, true);
						Singletons.combatLog.println("$1Archmage Gyffendal yells: Come out, come out, wherever your are!");
						created = true;
					}
				}
				break;

				case 6:
				{
					Creature ryan = Creature.createNamedCreature("Ryan");
					if(ryan != null)
					{
						addCreature(ryan, entranceUp.x, entranceUp.y);
						player.setEncounter(4096, true);
						Singletons.combatLog.println("$1Ryan the Trickster yells: Squeeeeeeeeeeeeeeeeeeck!");
						created = true;
					}
				}
				break;

				case 7:
				{
					Creature logar = Creature.createNamedCreature("Logar");
					if(logar != null)
					{
						addCreature(logar, entranceUp.x, entranceUp.y);
						player.setEncounter(16384, true);
						Singletons.combatLog.println("$1Swordmaster Logar yells: Come here, I need some practise!");
						created = true;
					}
				}
				break;

				case 8:
				{
					Creature satyr = Creature.createNamedCreature("Satyr'Dae");
					if(satyr != null)
					{
						addCreature(satyr, entranceUp.x, entranceUp.y);
						player.setEncounter(65536, true);
						Singletons.combatLog.println("$1Ranger Satyr'Dae yells: Haha, there is no escape for you!");
						created = true;
					}
				}
				break;

				case 9:
				{
					Creature dawid = Creature.createNamedCreature("Dawid");
					if(dawid != null)
					{
						addCreature(dawid, entranceUp.x, entranceUp.y);
						player.setEncounter(262144, true);
						Singletons.combatLog.println("$1Dawid the Paladin yells: Feel the divine wrath of my hammer!");
						created = true;
					}
				}
				break;

				default:
				{
					int dice = Dice.roll("D6");

					if(!Singletons.keyConfig.getHeirloom(1024)) dice = 5;

					switch(dice)
					{
						case 1:
						{
							Creature infernal = Creature.createNamedCreature("Infernal");
							if(infernal != null)
							{
								addCreature(infernal, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Infernal shouts: Kar eth ihm'nen!");
								int n = 3 + Dice.roll("D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature daemon = Creature.createSubClass("daemon");
										if(daemon != null)
										{
											addCreature(daemon, loc.x, loc.y);
											infernal.addFriend(daemon);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 2:
						{
							Creature matron = Creature.createNamedCreature("Papalob");
							if(matron != null)
							{
								addCreature(matron, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Papalob shrieks: Tsihihi-tsi-hih!");
								int n = 4 + Dice.roll("2D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature spider = Creature.createNamedCreature("Spider");
										if(spider != null)
										{
											addCreature(spider, loc.x, loc.y);
											matron.addFriend(spider);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 3:
						{
							Creature banditLeader = Creature.createNamedCreature("Bandit leader");
							if(banditLeader != null)
							{
								addCreature(banditLeader, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Bandit leader yells: Here kitty, kitty!");
								int n = 4 + Dice.roll("D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature bandit = Creature.createSubClass("human");
										bandit.setFaceCover(true);
										bandit.setHostile(true);
										if(bandit != null)
										{
											addCreature(bandit, loc.x, loc.y);
											banditLeader.addFriend(bandit);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 4:
						{
							Creature undeadCaptain = Creature.createNamedCreature("Undead captain");
							if(undeadCaptain != null)
							{
								addCreature(undeadCaptain, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Undead captain rattles its bones!");
								int n = 4 + Dice.roll("D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature undead = Creature.createSubClass("undead");
										if(undead != null)
										{
											addCreature(undead, loc.x, loc.y);
											undeadCaptain.addFriend(undead);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 5:
						{
							Creature wolfLord = Creature.createNamedCreature("Dread wolf");
							if(wolfLord != null)
							{
								addCreature(wolfLord, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Dread wolf howls: OOOOooooouuuuuu!");
								int n = 4 + Dice.roll("2D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature wolf = Creature.createNamedCreature("Dire wolf");
										if(wolf != null)
										{
											addCreature(wolf, loc.x, loc.y);
											wolfLord.addFriend(wolf);
										}
									}
								}
								created = true;
							}
						}
						break;

						case 6:
						{
							Creature orcBoss = Creature.createNamedCreature("Orc boss");
							if(orcBoss != null)
							{
								addCreature(orcBoss, entranceUp.x, entranceUp.y);
								player.setEncounter(1, true);
								Singletons.combatLog.println("$1Orc boss yells: Wraaagh kek rega!");
								int n = 4 + Dice.roll("D3");
								for(int i = 0; i < n; i++)
								{
									Location loc = getRandomSignLocation(3);
									if(loc != null)
									{
										Creature orc = Creature.createSubClass("orc");
										if(orc != null)
										{
											addCreature(orc, loc.x, loc.y);
											orcBoss.addFriend(orc);
										}
									}
								}
								created = true;
							}
						}
						break;
					}
				}
				break;
			}
		}
		if(!created)
		{
			Singletons.client.buttonPressed(202);
			Singletons.combatLog.println("$6That feeling quickly dissipates in the wind.");
		}
	}

}
