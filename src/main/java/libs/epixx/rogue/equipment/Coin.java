package libs.epixx.rogue.equipment;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Coin extends Item implements Stackable
{
	/** The properties that are unique to the coins. */
	public static final int COIN_TYPES			= 3;
	public static final int GOLD_COIN			= BitDefines.BITS[25];
	public static final int SILVER_COIN			= BitDefines.BITS[26];
	public static final int COPPER_COIN			= BitDefines.BITS[27];

	
	/** Amount of coins that can be in a stack. */
	public static final int STACK_SIZE			= 50;
	
	private int itemCount;		// Number of coins of ONE type
	private int imageIndex;		// Type of coins
	
	
	/** Creates a new, empty coin. */
	public Coin()
	{
		super("coin");
		setIdentified(true);
	}

	/** Initializes this coin with the given coin. */
	public Coin(Coin c)
	{
		super(c);
		itemCount				= c.itemCount;
		imageIndex				= c.imageIndex;
	}
	
	/** Creates a new coin from an XML node. */
	public Coin(XMLNode coin)
	{
		super("coin");
		fromXMLNode(coin);
		setIdentified(true);
		initialize();
	}

	/** Returns an exact, but initialized duplicate of this coin. */
	public Item duplicate() {
		Coin c	= new Coin(this);
		c.initialize();
		return c;
	}
	
	/** Returns the coin as an XML tree. */
	public XMLTree toXMLTree()
	{
		XMLTree tree	= super.toXMLTree();
		tree.getRoot().addAttribute("itemcount", itemCount+"");
		tree.getRoot().addAttribute("imageindex", imageIndex+"");
		return tree;
	}

	/** Initializes the coin from an XML node. */
	public void fromXMLNode(XMLNode node)
	{
		super.fromXMLNode(node);
		if (node!=null)
		{
			if (node.getAttribute("itemcount") != null)
				itemCount	= node.getIntAttribute("itemcount");
			
			if (node.getAttribute("imageindex") != null)
				imageIndex	= node.getIntAttribute("imageindex");
		}
	}

	/** Returns the name of the coin. */
	public String getName()
	{
		if (itemCount == 1)
			return super.getName();
		return itemCount + " " + super.getName() + "s";
	}
	
	/** Returns a small description of the coins. */
	public String getDesc()
	{
		if (Singletons.player != null)
		{
			int total	= Singletons.player.getCombinedGoldCoins();
			return "There is a total of " + total + " gold coins in your backpack.";
		}
		return null;
	}

	
	/** Returns the number of coins in this coin. */
	public int getItemCount()
	{
		if (itemCount > getStackSize())
			Singletons.client.buttonPressed(132);
		return itemCount;
	}
	
	/** Returns the color/type of coins. */
	public int getImageIndex()
	{
		return imageIndex;
	}
	
	/** Returns the maximum number of coins that can be in one item. */
	public int getStackSize()
	{
		return STACK_SIZE;
	}
	
	/** Returns the maximum number of possible small images for this item. */
	public int getSmallImages()
	{
		return 10;
	}
	
	/** Returns the maximum number of possible large images for this item. */
	public int getLargeImages()
	{
		return 50;
	}
	
	/** Returns true if this item is a gold coin. */
	public boolean isGoldCoin()
	{
		return getProperty(GOLD_COIN);
	}
	
	/** Returns true if this item is a silver coin. */
	public boolean isSilverCoin()
	{
		return getProperty(SILVER_COIN);
	}
	
	/** Returns true if this item is a copper coin. */
	public boolean isCopperCoin()
	{
		return getProperty(COPPER_COIN);
	}
	
	/** Sets the number of coins in this coin. */
	public synchronized void setItemCount(int i)
	{
		verifyChecksum();
		if (i <= 0)
			this.itemCount	= 1;
		else if (i > STACK_SIZE)
			this.itemCount	= STACK_SIZE;
		else
			this.itemCount	= i;
		createChecksum();
	}
	
	/** Sets the index of the coins in the large image. */
	public synchronized void setImageIndex(int index)
	{
		verifyChecksum();
		this.imageIndex		= index;
		createChecksum();
	}
	
	/** Sets the coin's type: 0 is gold, 1 is silver and 2 is copper. */
	public void setCoinType(int index, boolean value)
	{
		if (index >= 0 && index < COIN_TYPES)
			setProperty(BitDefines.BITS[25+index], value);
	}
	
	/** Returns the number of rows that should be showed, when looking closely at the item. */
	public int getViewableRowCount() {
		return 0;
	}
	
	/** Returns the text for the specified row. */
	public String getViewableRow(int row) {
		return null;
	}
	
	/** Creates a list of coins for coins.xml and returns it. */
	public static XMLTree createCoinList()
	{
		XMLTree list		= Singletons.readData("data/coins.xml");
		if (list != null)
			return list;
		
		list	= new XMLTree("<list name=\"Coin list\" probability=\"8\"/>");
		
		// One gold coin
		Coin c	= new Coin();
		c.setName("Gold Coin");
		c.setLargeImagePath("coins/goldCoins.png");
		c.setSmallImagePath("coins/thumbs/goldCoins.png");
		c.setProbability(10);
		c.setSize(1,1);
		c.setProperties(Item.STACKABLE+GOLD_COIN);
		c.setBaseCost(1);
		list.getRoot().addChild(c.toXMLTree().getRoot());
		
		Singletons.writeData("data/coins.xml", list);
		
		return list;
	}
}
