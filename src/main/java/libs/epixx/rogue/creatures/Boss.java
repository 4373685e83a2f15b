package libs.epixx.rogue.creatures;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import libs.epixx.gfx.ImageManager;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

//========================================
// Class : public
//========================================
public class Boss extends Creature
{
	private int width;				// Boss width
	private int height;				// Boss height
	private int centerX;			// Center position X
	private int centerY;			// Center position Y
	private int hitBox[][];		// 2D array which defines boss hit boxes
	
	//========================================
	// Static Methods
	//========================================
	public static XMLTree createBossList()
	{
		XMLTree list;
		XMLNode enemy;

		// Read creature list from file if it exists
		list = Singletons.readData("data/bosses.xml");
		// A saved list is returned as is. The defaults below are built and written only when no
		// file can be read, so later edits here do not reach an existing file.
		if (list != null)
			return list;
		
		// The creature list doesn't exist
		// Create creatures and write list to file
		list = new XMLTree("<list name=\"Boss list\" probabilities=\"0,0,0\"/>");
		
		//------------------------------
		// Bosses
		//------------------------------
		//
		// Gurmur
		//

		list.getRoot().addChild(new XMLNode("class"));
		enemy = list.getRoot().getLastChild();
		enemy.addAttribute("name", "Gurmur");
		enemy.addAttribute("type", "Melee,Ranged,Huge,Beast,Immobile,Monster,Hostile");
		enemy.addAttribute("lightrd", "3");
		enemy.addAttribute("rolls", "1,2,3,4,5,6");
		enemy.addAttribute("level1",  "8,8,10,8,2,2,2,2,2,2");
		enemy.addAttribute("level2",  "9,8,10,8,2,2,2,2,2,2");
		enemy.addAttribute("level5",  "10,8,10,8,3,3,3,3,3,3");
		enemy.addAttribute("level8",  "10,8,11,8,3,3,3,3,3,3");
		enemy.addAttribute("level11", "11,8,11,8,3,3,3,3,3,3");
		enemy.addAttribute("level14", "11,8,12,8,4,4,4,4,4,4");
		enemy.addAttribute("level17", "12,8,12,8,4,4,4,4,4,4");
		enemy.addAttribute("level20", "12,9,12,8,4,4,4,4,4,4");
		enemy.addAttribute("talent0", Talents.getName(4096));
		enemy.addAttribute("talent1", Talents.getName(128));
		enemy.addAttribute("talent2", Talents.getName(256));
		enemy.addAttribute("talent3", Talents.getName(4194304));
		enemy.addAttribute("pri_mh*", Weapon.GIANT_TENTACLE.getName());
		enemy.addAttribute("movesnd", "sounds/actions/gurmurMove.wav");
		enemy.addAttribute("tileset", "creatures/gurmur.png");
		enemy.addAttribute("coins", "9D6");
		enemy.addAttribute("epixx", "2D3");
		enemy.addAttribute("killexp", "100");
		

		// Write creature list to file
		Singletons.writeData("data/bosses.xml", list);		
		return list;
	}
	
	//========================================
	// Constructors
	//========================================

	// Constructor
	public Boss()				
	{				
		// Call superclass method
		super("boss");
		
		// Initialize boss variables
		setName("Boss");
		// These defaults apply to any name that initVariables does not recognize, which gives a 1
		// by 1 boss with no hit box.
		this.width = 1;
		this.height = 1;
		
		// Maximum boss level
		setLevel(Experience.MAX_LEVEL);
		
		// Initialize creature properties using the boss list
		initEverything(CREATURE_LISTS[6].getData());
		
		// Initialize boss specific variables
		initVariables(this.getUnmodifiedName());
		
		// Initialize creature
		initialize();
	}

	// Constructor (name)
	public Boss(String name)				
	{				
		// Call superclass method
		super("boss");
		
		// Initialize boss variables
		setName("Boss");
		this.width = 1;
		this.height = 1;
		
		// Maximum boss level
		setLevel(Experience.MAX_LEVEL);
		
		// Initialize creature properties using the boss list
		initEverything(CREATURE_LISTS[6].getData(), name);
		
		// Initialize boss specific variables
		initVariables(name);
		
		// Create/set equipment
		if (name != null)
		{
			// Gurmur
			if (name.compareTo("Gurmur") == 0)
			{
				// Create and equip amulet
				Item amulet = Item.createItem("Amulet of Protection", true);
				((Amulet)amulet).setBlessed(true);
				((Amulet)amulet).setStatic(true);
				// Slots 6, 7 and 8 must match the slots that removePowerUp empties one by one.
				this.getEquipment().setItem(6, amulet);
				
				// Create and equip rings
				Item ring1 = Item.createItem("Ring of Regeneration", true);
				((Ring)ring1).setBlessed(true);
				((Ring)ring1).setStatic(true);
				this.getEquipment().setItem(7, ring1);
							
				// Create and equip rings
				Item ring2 = Item.createItem("Ring of Regeneration", true);
				((Ring)ring2).setBlessed(true);
				((Ring)ring2).setStatic(true);
				this.getEquipment().setItem(8, ring2);
			}
		}
		
		// Initialize creature
		initialize();
	}

	// Constructor (boss)
	public Boss(Boss boss)				
	{				
		// Call superclass method
		super(boss);
		
		// Initialize boss specific variables
		initVariables(this.getUnmodifiedName());
		
		// Initialize creature
		initialize();
	}
	
	// Constructor (xml)
	public Boss(XMLNode node)				
	{				
		// Call superclass method
		super("boss");
		
		// Load creature properties from node
		fromXMLNode(node);
		
		// Initialize certain aspects of the creature
		initialize();
	}

	
	//========================================
	// Init methods
	//========================================
	
	// Initialize variables
	private void initVariables(String name)
	{
		if (name != null)
		{
			// Gurmur
			if (name.compareTo("Gurmur") == 0)
			{
				// Width, height, center
				this.width = 5;
				this.height = 5;
				// The center (2,2) is the middle tile of the 5 by 5 area, which isLocatedOver uses
				// as the boss position.
				this.centerX = 2;
				this.centerY = 2;
				
				// Hitbox
				int boxX[][] = {{0,0,0,0,0}, {1,1,1,1,1}, {1,1,1,1,1}, {0,1,1,1,0}, {0,1,1,1,0}};
					this.hitBox = boxX;
				
				// Dialogue
				Dialogue dialogue = new Dialogue((String)null);
				dialogue.setAlias("Gurmur");
				setDialogue(dialogue);
				
				// Make him known
				setKnown(true);
			} 
		}
	}

	//========================================
	// Data handling methods
	//========================================
	
	// Initialize from XMLTree
	public void fromXMLNode(XMLNode node)
	{
		// Call superclass method
		super.fromXMLNode(node);

		// Initialize variables
		if (node != null) initVariables(node.getAttribute("name"));
	}

	//========================================
	// Methods
	//========================================
	
	// Determines if creature is friendly towards another creature
	public boolean isFriendlyTowards(Creature creature)
	{
		// Superclass returns true
		if (super.isFriendlyTowards(creature)) return true;
		
		// Allied creatures
		if ((creature.isInstanceOf("snake")) 
		 || (creature.isInstanceOf("lasher")) 
		 || (creature.isInstanceOf("slicer")))
			return true;
						
		return false;		
	}
	
	// Determines if creature is hostile towards another creature
	public boolean isHostileTowards(Creature creature)
	{
		// Superclass returns true
		if (super.isHostileTowards(creature)) return true;
		
		if (creature != null)
		{
			// Harmless
			if (creature.isInstanceOf("dog"))
				return false;
			
			// Bosses, snakes, lashers and slicers
			if ((creature instanceof Boss) 
			|| (creature.isInstanceOf("snake")) 
			|| (creature.isInstanceOf("lasher")) 
			|| (creature.isInstanceOf("slicer")))
				return false;
			return false;
		}

		return false;		
	}
	
	// Determines if creature is Gurmur
	public boolean isGurmur()
	{
		return (isInstanceOf("gurmur"));
	}
	
	// Returns width
	public int getWidth()
	{
		return this.width;
	}
	
	// Returns height
	public int getHeight()
	{
		return this.height;
	}
	
	// Returns X center offset within the boss area
	public int getCenterX()
	{
		return this.centerX;
	}
	
	// Returns Y center offset within the boss area
	public int getCenterY()
	{
		return this.centerY;
	}
	
	// Determines if map location lies within boss hitbox
	public boolean isLocatedOver(int mapX, int mapY)
	{
		// coordinates relative to boss
		int relativeX = mapX - (getX() - centerX);
		int relativeY = mapY - (getY() - centerY);
		
		// Outside boss bounds
		if ((relativeX < 0) || (relativeY < 0) || (relativeX >= width) || (relativeY >= height))
			return false;
		
		// Within boss bounds
		if (hitBox != null)
			// Return hitbox mask value
			return (hitBox[relativeY][relativeX] == 1);
		else
			// Return true
			return true;
	}
	
	// Returns monster health multiplier
	public int getHealthMultiplier()
	{	
		String unmodifiedName = this.getUnmodifiedName();
		
		if (unmodifiedName != null)
		{
			// Gurmur
			if (unmodifiedName.compareTo("Gurmur") == 0)
			{
				return 5;
			} 
		}
		
		return 1;	
	}
	
	// Returns maximum health
	public int getMaxHealth()
	{	
		// For Gurmur this is five times the base maximum, and one times for any other boss.
		return super.getMaxHealth() * getHealthMultiplier();
	}
	
	// Removes power-up (Gurmur)
	public synchronized void removePowerUp()
	{
		// Each call removes only one item, in the order amulet slot 6, then ring slot 7, then ring
		// slot 8, and prints a message for each. Once all three are gone, a call does nothing.
		if (isInstanceOf("gurmur"))
		{
			// Amulet of protection
			Item item = getEquippedItem(6);
			if (item != null)
			{
				this.getEquipment().removeItem(item);
				Singletons.combatLog.println("You feel as if there is no hope remaining.");
			}
			else
			{
				// Ring of regeneration
				item = getEquippedItem(7);
				if (item != null)
				{
					this.getEquipment().removeItem(item);
					Singletons.combatLog.println("You feel as if there is still some hope remaining.");
				}
				else
				{
					// Ring of regeneration
					item = getEquippedItem(8);
					if (item != null)
					{
						this.getEquipment().removeItem(item);
						Singletons.combatLog.println("You feel as if a shadow has been lifted from your shoulders.");
					}
				}
			}
		}
	}
	
	// Redraws image for a graphic tile
	public synchronized void redrawImage()
	{	
		// Load tileset image
		BufferedImage tileset = ImageDefines.loadImage(getTilesetImagePath());
		if (tileset == null)
		{
			// Tileset image not found
			redraw = false;
			return;
		}
	
		// Create image if it doesn't already exist
		int imageWidth = width * ImageDefines.TILE_WIDTH;
		int imageHeight = height * ImageDefines.TILE_HEIGHT;
		if (image == null)
		{
			// Image
			this.image = ImageManager.createImage(imageWidth, imageHeight);

		} 

		// Get graphics
		Graphics2D g2d = (Graphics2D)image.getGraphics();
		
		// Antialising
		ImageManager.setMaxGraphicsQuality(g2d);
    	
		// Transparent background
		Composite comp = g2d.getComposite();
		// The image is reused between redraws, so the old pixels are cleared to full transparency
		// first. The previous composite is restored afterwards so the later drawing blends
		// normally.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
		g2d.fill(new Rectangle2D.Double(0, 0, imageWidth, imageHeight));
		g2d.setComposite(comp);		

		//
		// Draw boss body parts
		//
		if (isInstanceOf("gurmur"))
		{				
			int hp 		= getHealth();
			// This is the multiplied maximum, so the thresholds scale with the health multiplier.
			int maxhp 	= getMaxHealth();
			// The multiplication happens before the integer division, so the thresholds stay
			// exact. For maxhp 100 they are 80, 60, 40 and 20. Below each threshold one body part
			// switches to its damaged tiles in source row 3.
			if (hp > maxhp * 4/5)
				drawBodyPart(g2d, tileset, 0, 0, 0, 0, 2, 3);
			else
				drawBodyPart(g2d, tileset, 0, 3, 0, 0, 2, 3);	
			if (hp > maxhp * 3/5)
				drawBodyPart(g2d, tileset, 2, 0, 3, 0, 2, 3);
			else
				drawBodyPart(g2d, tileset, 2, 3, 3, 0, 2, 3);	
			// This part changes only once health reaches zero.
			if (hp > 0)
				drawBodyPart(g2d, tileset, 10, 0, 1, 0, 3, 3);
			else
				drawBodyPart(g2d, tileset, 10, 3, 1, 0, 3, 3);	
			if (hp > maxhp * 2/5)
				drawBodyPart(g2d, tileset, 4, 0, 0, 2, 3, 3);
			else
				drawBodyPart(g2d, tileset, 4, 3, 0, 2, 3, 3);	
			if (hp > maxhp * 1/5)
				drawBodyPart(g2d, tileset, 7, 0, 2, 2, 3, 3);
			else
				drawBodyPart(g2d, tileset, 7, 3, 2, 2, 3, 3);
		}
		
		//
		// Draw health bar
		//
		int hp = getHealth();
		// At zero or negative health no bar is drawn at all.
		if (hp > 0)
		{
			// Draw only round down value
			int width = (int)((double)hp/getMaxHealth()*(imageWidth-2));
			
			// High resolution
			if (ImageDefines.isHighResolution())
			{
				// Background
				g2d.setColor(new Color(0, 0, 0, 191));
				// The high resolution bar is 5 pixels tall with three colored rows. The low
				// resolution bar is 4 pixels tall with two.
				g2d.fillRect(0, 0, imageWidth, 5);		

		    	g2d.setColor(new Color(184, 76, 66));
		    	g2d.fillRect(1, 1, width, 1);
		    	g2d.setColor(new Color(156, 23, 5));
		    	g2d.fillRect(1, 2, width, 1);
		    	g2d.setColor(new Color(168, 27, 7));
		    	g2d.fillRect(1, 3, width, 1);  
			}
			
			// Low resolution
			else
			{
				// Background
				g2d.setColor(new Color(0, 0, 0, 191));
				g2d.fillRect(0, 0, imageWidth, 4);		
	
		    	g2d.setColor(new Color(184, 76, 66));
		    	g2d.fillRect(1, 1, width, 1);
		    	g2d.setColor(new Color(156, 23, 5));
		    	g2d.fillRect(1, 2, width, 1);    	
			}
		}
		
	    g2d.dispose();
	    
		// Redraw complete
		this.redraw = false;
	}
	
	// Draws a boss body part
	private void drawBodyPart(Graphics2D g2d, BufferedImage tileset, int srcX, int srcY, int dstX, int dstY, int w, int h)
	{
		// Source/destination coordinates
		int src1 = srcX * ImageDefines.TILE_WIDTH;
		int src2 = srcY * ImageDefines.TILE_HEIGHT;
		int dst1 = dstX * ImageDefines.TILE_WIDTH;
		int dst2 = dstY * ImageDefines.TILE_HEIGHT;
		int width = w * ImageDefines.TILE_WIDTH;
		int height = h * ImageDefines.TILE_HEIGHT;
		// Source and destination rectangles are the same size in tile units converted to pixels,
		// so parts are copied without scaling.
		g2d.drawImage(tileset, dst1, dst2, dst1 + width, dst2 + height, src1, src2, src1 + width , src2 + height, null);
	}

	//========================================
	// Superclass Methods
	//========================================

	// Clones creature
	public Creature duplicate()
	{
		return new Boss(this);
	}

	// Returns base experience value for killing this creature
	public int getKillExperience()
	{
		return super.getKillExperience(6);
	}
	
	// Returns base ability score
	public int getBaseAbilityScore()
	{
		return super.getBaseAbilityScore(6);
	}
	
	// Returns tileset image path
	public String getTilesetImagePath()
	{
		return super.getTilesetImagePath(6);
	}
	
	// Returns move sound path
	public String getMoveSoundPath()
	{
		return super.getMoveSoundPath(6);
	}
}
