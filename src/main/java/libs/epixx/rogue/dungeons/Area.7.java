package libs.epixx.rogue.dungeons;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.Extensible;

public class Area implements Extensible
{
	private Vector									tiles;
	private Vector									items;
	private Vector									creatures;

	private int totalWidth;
	private int totalHeight;

	public Creature getNearestPlayerTarget(int range)
	{
		Player player = Singletons.player;

		if (player != null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				Creature creature=(Creature)creatures.elementAt(i);

				/* creature cant target itself */
				if (creature==player) continue;

				if (!creature.isDead()
					&& !creature.isInvisible()
					&& isLit(creature.getX(),creature.getY())
					&& creature.isHostileTowards(player)
					)
				{
					/*
					 * can the creature see the player ?
					 */
					dx=Math.abs(creature.getX()-player.getX());
					dy=Math.abs(creature.getY()-player.getY());
					if (dx<=range && dy<=range)
					{
						tmp=Math.sqrt(dx*dx+dy*dy);
						if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
						{
							bestRange=tmp;
							best=creature;
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestCreature(Creature creature)
	{
		return getNearestCreature(creature,12,false);
	}

	public Creature getNearestCreature(Creature creature,int range)
	{
		return getNearestCreature(creature,range,false);
	}

	public Creature getNearestCreature(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* creature cant target itself */
				if (tmpCreature==creature) continue;

				/* is dead or invisible creature */
				if (tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestDeadCreature(Creature creature)
	{
		return getNearestDeadCreature(creature,12,false);
	}

	public Creature getNearestDeadCreature(Creature creature,int range)
	{
		return getNearestDeadCreature(creature,range,false);
	}

	public Creature getNearestDeadCreature(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* creature cant target itself */
				if (tmpCreature==creature) continue;

				/* skip living or invisible creatures */
				if (!tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestCreatureOfGender(Creature creature,boolean opposite_sex)
	{
		return getNearestCreatureOfGender(creature,opposite_sex,12,false);
	}

	public Creature getNearestCreatureOfGender(Creature creature,boolean opposite_sex,int range)
	{
		return getNearestCreatureOfGender(creature,opposite_sex,range,false);
	}

	public Creature getNearestCreatureOfGender(Creature creature,boolean opposite_sex,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* creature cant target itself */
				if (tmpCreature==creature) continue;

				/* is dead or invisible creature */
				if (tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * keep only the opposite sex when asked, otherwise the same sex
				 */
				if(!((opposite_sex && creature.isFemale() != tmpCreature.isFemale() ) ||
                   (!opposite_sex && creature.isFemale() == tmpCreature.isFemale() )) )continue;
				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestFriend(Creature creature)
	{
		return getNearestFriend(creature,12,false);
	}

	public Creature getNearestFriend(Creature creature,int range)
	{
		return getNearestFriend(creature,range,false);
	}

	public Creature getNearestFriend(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* can the creatures be friend */
				if (!tmpCreature.isFriend(creature)) continue;

				/* is dead or invisible creature */
				if (tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestEnemy(Creature creature)
	{
		return getNearestEnemy(creature,12,false);
	}

	public Creature getNearestEnemy(Creature creature,int range)
	{
		return getNearestEnemy(creature,range,false);
	}

	public Creature getNearestEnemy(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=(double)range;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				//skip charmed
				Creature charmed = null;

				if(tmpCreature.isCharmed()){
					//same source
					Effect effect;
					if((effect = tmpCreature.getEffects().findEffect( 47 )) != null &&
						effect.getSource()!=null && effect.getSource().compareTo( creature.getID())==0){
						charmed = tmpCreature;
					}
					else //same source
					if((effect = tmpCreature.getEffects().findEffect( 13 )) != null &&
						effect.getSource()!=null && effect.getSource().compareTo( creature.getID())==0){
						charmed = tmpCreature;
					}
				}

				/* can the creatures be enemies */
				if (!tmpCreature.isEnemy(creature)) continue;

				/* is dead or invisible creature */
				if (tmpCreature.isDead() || tmpCreature.isInvisible()) continue;

				/* Not charmed enemies. */
				if ( tmpCreature == charmed ) continue;

				if (los && !isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

				/*
				 * is it within range ?
				 */
				dx=Math.abs(tmpCreature.getX()-creature.getX());
				dy=Math.abs(tmpCreature.getY()-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpCreature;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Creature getNearestInvisibleEnemy(Creature creature)
	{
		if (creature!=null)
		{
			Creature	best=null;
			double		bestRange=6.0;
			int			size=creatures.size();
			Creature	tmpCreature;
			double		tmp;
			int			dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpCreature=(Creature)creatures.elementAt(i);

				/* can the creatures be enemies */
				if (!tmpCreature.isEnemy(creature)) continue;

				/* skip dead creatures */
				if (tmpCreature.isDead()) continue;

				/* Get only invisible enemies */
				if (tmpCreature.isInvisible())
				{
					if (!isLit(tmpCreature.getX(),tmpCreature.getY())) continue;

					/*
					 * is it within range ?
					 */
					dx=Math.abs(tmpCreature.getX()-creature.getX());
					dy=Math.abs(tmpCreature.getY()-creature.getY());
					if (dx<=6 && dy<=6)
					{
						tmp=Math.sqrt(dx*dx+dy*dy);
						if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
						{
							bestRange=tmp;
							best=tmpCreature;
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Item getNearestItem(Creature creature)
	{
		return getNearestItem(creature,12,false);
	}

	public Item getNearestItem(Creature creature,int range)
	{
		return getNearestItem(creature,range,false);
	}

	public Item getNearestItem(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Item	best=null;
			double	bestRange=(double)range;
			int		size=items.size();
			Item	tmpItem;
			int		x,y;
			double	tmp;
			int		dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpItem=(Item)items.elementAt(i);

				/* Check that item is visible by the creature */
				if (los) if (!isLit(tmpItem.getX(),tmpItem.getY())) continue;

				/*
				 * is it within range ?
				 */
				x=tmpItem.getX();
				y=tmpItem.getY();
				dx=Math.abs(x-creature.getX());
				dy=Math.abs(y-creature.getY());
				if (dx<=range && dy<=range)
				{
					tmp=Math.sqrt(dx*dx+dy*dy);
					if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
					{
						bestRange=tmp;
						best=tmpItem;
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Item getNearestMeleeWeapon(Creature creature)
	{
		return getNearestMeleeWeapon(creature,12,false);
	}

	public Item getNearestMeleeWeapon(Creature creature,int range)
	{
		return getNearestMeleeWeapon(creature,range,false);
	}

	public Item getNearestMeleeWeapon(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Item	best=null;
			double	bestRange=(double)range;
			int		size=items.size();
			Item	tmpItem;
			int		x,y;
			double	tmp;
			int		dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpItem=(Item)items.elementAt(i);

				if (tmpItem instanceof Weapon)
				{
					if (((Weapon)tmpItem).isMelee())
					{
						/* Check that item is visible by the creature */
						if (los) if (!isLit(tmpItem.getX(),tmpItem.getY())) continue;

						/*
						 * is it within range ?
						 */
						x=tmpItem.getX();
						y=tmpItem.getY();
						dx=Math.abs(x-creature.getX());
						dy=Math.abs(y-creature.getY());
						if (dx<=range && dy<=range)
						{
							tmp=Math.sqrt(dx*dx+dy*dy);
							if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
							{
								bestRange=tmp;
								best=tmpItem;
							}
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Item getNearestFoodItem(Creature creature)
	{
		return getNearestFoodItem(creature,12,false);
	}

	public Item getNearestFoodItem(Creature creature,int range)
	{
		return getNearestFoodItem(creature,range,false);
	}

	public Item getNearestFoodItem(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Item	best=null;
			double	bestRange=(double)range;
			int		size=items.size();
			Item	tmpItem;
			int		x,y;
			double	tmp;
			int		dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpItem=(Item)items.elementAt(i);

				if (tmpItem instanceof Food)
				{
					/* Check that item is visible by the creature */
					if (los) if (!isLit(tmpItem.getX(),tmpItem.getY())) continue;

					/*
					 * is it within range ?
					 */
					x=tmpItem.getX();
					y=tmpItem.getY();
					dx=Math.abs(x-creature.getX());
					dy=Math.abs(y-creature.getY());
					if (dx<=range && dy<=range)
					{
						tmp=Math.sqrt(dx*dx+dy*dy);
						if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
						{
							bestRange=tmp;
							best=tmpItem;
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Tile getNearestMushroom(Creature creature)
	{
		return getNearestMushroom(creature,12,false);
	}

	public Tile getNearestMushroom(Creature creature,int range)
	{
		return getNearestMushroom(creature,range,false);
	}

	public Tile getNearestMushroom(Creature creature,int range,boolean los)
	{
		if (creature!=null)
		{
			Tile	best=null;
			double	bestRange=(double)range;
			int		size=tiles.size();
			Tile	tmpTile;
			int		x,y;
			double	tmp;
			int		dx,dy;

			for (int i=0;i<size;i++)
			{
				tmpTile=(Tile)tiles.elementAt(i);

				if (tmpTile instanceof Shroom)
				{
					/* Check that tile is visible by the creature */
					if (los) if (!isLit(tmpTile.getX(),tmpTile.getY())) continue;

					/*
					 * is it within range ?
					 */
					x=tmpTile.getX();
					y=tmpTile.getY();
					dx=Math.abs(x-creature.getX());
					dy=Math.abs(y-creature.getY());
					if (dx<=range && dy<=range)
					{
						tmp=Math.sqrt(dx*dx+dy*dy);
						if (tmp<bestRange || tmp==bestRange && Math.random()<0.5)
						{
							bestRange=tmp;
							best=tmpTile;
						}
					}
				}
			}

			return best;
		}
		else return null;
	}

	public Vector getLocationsWithinRadius(int centerX,int centerY,int radius)
	{
		return getLocationsWithinRadius(centerX,centerY,radius,false);
	}

	public Vector getLocationsWithinRadius(int centerX,int centerY,int radius,boolean empty_only)
	{
		if (centerX<0 || centerX>=totalWidth || centerY<0 || centerY>=totalHeight) return null;
		if (radius<1) return null;
		if (radius>3) radius=3;

		Vector locationsFound=new Vector();
		int x,y;

		for (y=centerY-radius;y<=(centerY+radius);y++)
		{
			if (y<0 || y>=totalHeight) continue;
			for (x=centerX-radius;x<=(centerX+radius);x++)
			{
				if (x<0 || x>=totalWidth) continue;
				if (radius>1) if ( (x==(centerX-radius) || x==(centerX+radius)) && (y==(centerY-radius) || y==(centerY+radius)) ) continue;

				if ( (lineOfSight(centerX,centerY,x,y,1) && isPassable(x,y) && (!empty_only || getCreature(x,y)==null)) ||
						(isWall(centerX,centerY) && lineOfSight(centerX,centerY,x,y,2) && isPassable(x,y) && (!empty_only || getCreature(x,y)==null)) )
				{
					locationsFound.add(new Location(x,y));
				}
			}
		}

		if (locationsFound.size()>0) return locationsFound;
		else return null;
	}

	public Location getKnockBackLocation(int sourceX,int sourceY,int deltaX,int deltaY)
	{
		if (deltaX==0 && deltaY==0) return null;

		if (deltaX<0) deltaX=-1;
		if (deltaX>0) deltaX=1;
		if (deltaY<0) deltaY=-1;
		if (deltaY>0) deltaY=1;

		// déplacement en ligne droite
		if (isPassable(sourceX+deltaX,sourceY+deltaY) && getCreature(sourceX+deltaX,sourceY+deltaY)==null)
		{
			return new Location(sourceX+deltaX,sourceY+deltaY);
		}
		else
		if (deltaX!=0 && deltaY!=0)
		{
			boolean axe_x_first= (Math.random()<0.5);

			if (deltaX==-1)
			{
				if (deltaY==-1)
				{
					// ouest - nord
					if (isPassable(sourceX-1,sourceY) && getCreature(sourceX-1,sourceY)==null)
					{
						if (axe_x_first || !isPassable(sourceX,sourceY-1) || getCreature(sourceX,sourceY-1)!=null)
							return new Location(sourceX-1,sourceY);
					}
					if (isPassable(sourceX,sourceY-1) && getCreature(sourceX,sourceY-1)==null)
					{
						return new Location(sourceX,sourceY-1);
					}
				}
				else
				{
					// ouest - sud
					if (isPassable(sourceX-1,sourceY) && getCreature(sourceX-1,sourceY)==null)
					{
						if (axe_x_first || !isPassable(sourceX,sourceY+1) || getCreature(sourceX,sourceY+1)!=null)
							return new Location(sourceX-1,sourceY);
					}
					if (isPassable(sourceX,sourceY+1) && getCreature(sourceX,sourceY+1)==null)
					{
						return new Location(sourceX,sourceY+1);
					}
				}
			}
			else
			{
				if (deltaY==-1)
				{
					// est - nord
					if (isPassable(sourceX+1,sourceY) && getCreature(sourceX+1,sourceY)==null)
					{
						if (axe_x_first || !isPassable(sourceX,sourceY-1) || getCreature(sourceX,sourceY-1)!=null)
							return new Location(sourceX+1,sourceY);
					}
					if (isPassable(sourceX,sourceY-1) && getCreature(sourceX,sourceY-1)==null)
					{
						return new Location(sourceX,sourceY-1);
					}
				}
				else
				{
					// est - sud
					if (isPassable(sourceX+1,sourceY) && getCreature(sourceX+1,sourceY)==null)
					{
						if (axe_x_first || !isPassable(sourceX,sourceY+1) || getCreature(sourceX,sourceY+1)!=null)
							return new Location(sourceX+1,sourceY);
					}
					if (isPassable(sourceX,sourceY+1) && getCreature(sourceX,sourceY+1)==null)
					{
						return new Location(sourceX,sourceY+1);
					}
				}
			}
		}
		return null;
	}

	public Location getRunAwayLocation(int fromX, int fromY, int offes_x, int offes_y){
		return getRunAwayLocation(fromX,fromY,offes_x,offes_y,true);
	}
}
