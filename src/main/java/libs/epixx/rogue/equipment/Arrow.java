package libs.epixx.rogue.equipment;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Arrow extends Item implements Stackable
{
	/** The properties that are specific arrows. */
	public static final int ARROW				= BitDefines.BITS[25];
	public static final int BOLT				= BitDefines.BITS[26];
	public static final int SHOT				= BitDefines.BITS[27];	
	
	private int		itemCount;		// Number of arrows of this type
	private int		imageIndex;		// Type of arrows
	private Damage 	damage;			// Amount of damage dealt on successful hit

	
	/** Creates a new, empty arrow. */
	public Arrow()
	{
		super("arrow");
		setIdentified(true);
	}

	/** Initializes this arrow with the given arrow. */
	public Arrow(Arrow a)
	{
		super(a);
		itemCount				= a.itemCount;
		imageIndex				= a.imageIndex;
		// A null damage stays null. Otherwise the copy gets its own Damage instead of sharing the
		// original's.
		if (a.damage != null)
			damage				= new Damage(a.damage);
	}
	
	/** Creates a new arrow from an XML node. */
	public Arrow(XMLNode arrow)
	{
		super("arrow");
		fromXMLNode(arrow);
		// Set after loading, so the arrow ends identified whatever the node held.
		setIdentified(true);
		initialize();
	}

	/** Returns an exact, but initialized duplicate of this arrow. */
	public Item duplicate() {
		Arrow a	= new Arrow(this);
		// Unlike the copy constructor alone, the duplicate is also initialized.
		a.initialize();
		return a;
	}
	
	/** Returns the arrow as an XML tree. */
	public XMLTree toXMLTree()
	{
		XMLTree tree	= super.toXMLTree();
		tree.getRoot().addAttribute("itemcount", itemCount+"");
		tree.getRoot().addAttribute("imageindex", imageIndex+"");
		if (damage != null) {
			XMLNode child	= damage.toXMLTree().getRoot();
			tree.getRoot().addChild(new XMLNode(child));
		}
		return tree;
	}

	/** Initializes the arrow from an XML node. */
	public void fromXMLNode(XMLNode node)
	{
		super.fromXMLNode(node);
		if (node!=null)
		{
			if (node.getAttribute("itemcount") != null)
				itemCount	= node.getIntAttribute("itemcount");
			
			if (node.getAttribute("imageindex") != null)
				imageIndex	= node.getIntAttribute("imageindex");
			
			if (node.getChild() != null)
			{
				XMLNode child	= node.getChild();
				int children		= node.countChildren();
				
				// Walks countChildren() siblings. A later "damage" child replaces an earlier one,
				// and with none the current damage is kept.
				for (int i = 0; i < children; i++, child = child.getNext())
				{
					if (child.getName().compareTo("damage") == 0)
						damage	= new Damage(child);
				}
			}
		}
	}

	/** Returns the name of the arrow. */
	public String getName() {
		// Only a count of exactly 1 is singular: 3 gives "3 Arrows", 0 gives "0 Arrows".
		if (itemCount == 1)
			return super.getName();
		return itemCount + " " + super.getName() + "s";
	}
	
	/** Returns the number of arrows in this arrow. */
	public int getItemCount()
	{
		// setItemCount clamps to getStackSize(), but fromXMLNode and the copy constructor assign
		// itemCount unchecked, so only a loaded or copied count can exceed 12 and reach this
		// client call.
		if (itemCount > getStackSize())
			Singletons.client.buttonPressed(132);
		return itemCount;
	}
	
	/** Returns the color/type of arrows. */
	public int getImageIndex()
	{
		return imageIndex;
	}
	
	/** Returns the maximum number of arrows that can be in one item. */
	public int getStackSize()
	{
		return 12;
	}
	
	/** Returns the maximum number of possible small images for this item. */
	public int getSmallImages()
	{
		return 5;
	}
	
	/** Returns the maximum number of possible large images for this item. */
	public int getLargeImages()
	{
		return 10;
	}
	
	/** Returns true if this item is an arrow. */
	public boolean isArrow()
	{
		return getProperty(ARROW);
	}
	
	/** Returns true if this item is a bolt. */
	public boolean isBolt()
	{
		return getProperty(BOLT);
	}
	
	/** Returns true if this item is ammunition for slings. */
	public boolean isShot()
	{
		return getProperty(SHOT);
	}
	
	/** Returns the damage that will be added to the melee/ranged attack. */
	public Damage getDamage()
	{
		return damage;
	}
	
	/** Sets the number of arrows in this arrow. */
	public synchronized void setItemCount(int i)
	{
		// The checksum is verified against the state before the change and rebuilt after it.
		// Verifying after the assignment would test the new value against the old checksum.
		verifyChecksum();
		// Clamps to 0..getStackSize(): setItemCount(20) stores 12, setItemCount(-3) stores 0.
		if (i < 0)
			this.itemCount	= 0;
		else if (i > getStackSize())
			this.itemCount	= getStackSize();
		else
			this.itemCount	= i;
		createChecksum();
	}
	
	/** Sets the index of the arrow in the large image. */
	public synchronized void setImageIndex(int index)
	{
		verifyChecksum();
		this.imageIndex		= index;
		createChecksum();
	}
	
	/** Sets whether the arrow is an arrow. */
	public void setArrow(boolean arrow)
	{
		setProperty(ARROW, arrow);
	}

	/** Sets whether the arrow is a bolt. */
	public void setBolt(boolean bolt)
	{
		setProperty(BOLT, bolt);
	}
	
	/** Sets whether the arrow is a sling shot. */
	public void setShot(boolean shot)
	{
		setProperty(SHOT, shot);
	}
	
	/** Sets the damage of the arrow. */
	public synchronized void setDamage(Damage damage)
	{
		verifyChecksum();
		this.damage	= damage;
		createChecksum();
	}
	
	/** Returns the number of rows that should be showed, when looking closely at the item. */
	public int getViewableRowCount() {
		return 2;
	}
	
	/** Returns the text for the specified row. */
	public String getViewableRow(int row) {
		// Rows 0 and 1 match getViewableRowCount(); any other row yields null.
		switch (row) {
			case 0:
				if (damage != null)
					return "Damage: " + damage.getExpression();
				return "Damage: null";
			case 1:
				return "    - Piercing";
		}
		return null;
	}
	
	/** Creates a list of arrows for arrows.xml and returns it. */
	public static XMLTree createArrowList()
	{
		// A saved list takes precedence, so edits to data/arrows.xml win over the defaults built
		// below. The defaults are only used when the file cannot be read, and are then written
		// out.
		XMLTree list		= Singletons.readData("data/arrows.xml");
		if (list != null)
			return list;
		
		list	= new XMLTree("<list name=\"Arrow list\" probability=\"16\"/>");
		
		// Stick
		Arrow a	= new Arrow();
		a.setName("Stick");
		a.setDamage(new Damage("1"));
		a.setLargeImagePath("arrows/sticks.png");
		a.setSmallImagePath("arrows/thumbs/sticks.png");
		a.setProbability(10);
		a.setSize(1,3);
		// Flags are summed with +, which equals OR only while each flag appears once and no two
		// share a bit.
		a.setProperties(Item.WIELDABLE+Item.SHOOTABLE+Item.STACKABLE+ARROW);
		a.setBaseCost(1);
		a.setImageIndex(27);
		a.setDesc("Even these simple sticks can hurt you if they are propelled by enough force.");
		list.getRoot().addChild(a.toXMLTree().getRoot());
		
		// Arrow
		a		= new Arrow();
		a.setName("Arrow");
		a.setDamage(new Damage("D3"));
		a.setLargeImagePath("arrows/arrows.png");
		a.setSmallImagePath("arrows/thumbs/arrows.png");
		a.setProbability(10);
		a.setSize(1,3);
		a.setProperties(Item.WIELDABLE+Item.SHOOTABLE+Item.STACKABLE+ARROW);
		a.setBaseCost(2);
		a.setImageIndex(28);
		a.setDesc("The bowman's recipe of win: head, shaft and fletching propelled by enough force.");
		list.getRoot().addChild(a.toXMLTree().getRoot());
		
		
		// Fine Arrow
		a		= new Arrow();
		// Shares the name "Arrow" with the plain arrow and differs by damage, images, cost and
		// image index.
		a.setName("Arrow");
		a.setDamage(new Damage("D3+1"));
		a.setLargeImagePath("arrows/arrows1.png");
		a.setSmallImagePath("arrows/thumbs/arrows1.png");
		a.setProbability(2);
		a.setSize(1,3);
		a.setProperties(Item.WIELDABLE+Item.SHOOTABLE+Item.STACKABLE+ARROW);
		a.setBaseCost(4);
		a.setImageIndex(29);
		a.setDesc("The sinister colour on these makes them more powerful than ordinary arrows.");
		list.getRoot().addChild(a.toXMLTree().getRoot());
		
		// Bolt
		a		= new Arrow();
		a.setName("Bolt");
		a.setDamage(new Damage("D3"));
		a.setLargeImagePath("arrows/bolts.png");
		a.setSmallImagePath("arrows/thumbs/bolts.png");
		a.setProbability(10);
		a.setSize(1,2);
		a.setProperties(Item.WIELDABLE+Item.SHOOTABLE+Item.STACKABLE+BOLT);
		a.setBaseCost(2);
		a.setImageIndex(30);
		a.setDesc("The crossbowman's recipe of win: take a bolt and use more than enough force.");
		list.getRoot().addChild(a.toXMLTree().getRoot());
		
		
		// Fine Bolt
		a		= new Arrow();
		a.setName("Bolt");
		a.setDamage(new Damage("D3+1"));
		a.setLargeImagePath("arrows/bolts1.png");
		a.setSmallImagePath("arrows/thumbs/bolts1.png");
		a.setProbability(2);
		a.setSize(1,2);
		a.setProperties(Item.WIELDABLE+Item.SHOOTABLE+Item.STACKABLE+BOLT);
		a.setBaseCost(4);
		a.setImageIndex(31);
		a.setDesc("The sinister colour on these makes them more powerful than ordinary bolts.");
		list.getRoot().addChild(a.toXMLTree().getRoot());
		
		Singletons.writeData("data/arrows.xml", list);
		
		return list;
	}

}
