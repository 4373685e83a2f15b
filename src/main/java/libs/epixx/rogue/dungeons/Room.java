/*
 * Stores one 31 by 31 room as three bit layers, floor, known and overlay, each held as one int per
 * row, with column x selected by the mask BitDefines.BITS[x]. Cells are read and written through
 * the bit accessors. toXMLTree saves the layers as comma separated row values, fromXMLNode
 * restores them, and toString draws the floor layer as text. The overlay layer can also be
 * flipped, mirrored or rotated: it is expanded into a grid, the grid is transformed with MapUtils,
 * and the result is packed back into row masks.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.util.BitDefines;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Room implements Extensible
{
	/**
	 * Each column is one bit of an int row, so the width is bounded by the 32 bits of an int.
	 */
	public static final int WIDTH = 31;

	public static final int HEIGHT = 31;

	//----------------------------------------------------------------------------//

	private String name;

	private String desc;

	/**
	 * A set bit means floor and a clear bit means wall, so a newly built room is solid wall.
	 */
	private int[] floor = new int[HEIGHT];

	/**
	 * Uses the same row layout as floor and also starts with every bit clear, as does overlay.
	 */
	private int[] known = new int[HEIGHT];

	private int[] overlay = new int[HEIGHT];

	//----------------------------------------------------------------------------//

	public Room()
	{
	}

	//----------------------------------------------------------------------------//

	public Room(Room room)
	{
		this();

		// Copies only the three bit layers; name and desc stay null.
		System.arraycopy(room.floor, 0, floor, 0, HEIGHT);
		System.arraycopy(room.known, 0, known, 0, HEIGHT);
		System.arraycopy(room.overlay, 0, overlay, 0, HEIGHT);
	}

	//----------------------------------------------------------------------------//

	public Room(XMLNode node)
	{
		this();

		fromXMLNode(node);
	}

	//----------------------------------------------------------------------------//

	public void clearAllElements()
	{
		// Zeroing a whole row clears all 31 cells of every layer at once.
		for(int y = 0; y < HEIGHT; y++)
		{
			floor[y] = 0;
			known[y] = 0;
			overlay[y] = 0;
		}
	}

	//----------------------------------------------------------------------------//

	public void clearAllElements(int x, int y)
	{
		// Coordinates outside the grid are ignored; only floor and known are cleared, and the
		// overlay bit is kept.
		if(x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT)
		{
			setFloor(x, y, false);
			setKnown(x, y, false);
		}
	}

	//----------------------------------------------------------------------------//

	public void clearAllElements(int x, int y, int width, int height)
	{
		// The whole rectangle must lie inside the grid or nothing is cleared. Index i walks it row
		// by row: with width 3, i = 4 gives column x + 1 and row y + 1.
		if(x >= 0 && x + width <= WIDTH && y >= 0 && y + height <= HEIGHT)
		{
			for(int i = 0, l = width * height; i < l; i++)
			{
				clearAllElements((i % width) + x, (i / width) + y);
			}
		}
	}

	//----------------------------------------------------------------------------//

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("name: " + name + "\n");
		buffer.append("desc: " + desc + "\n");

		for(int y = 0; y < HEIGHT; y++)
		{
			for(int x = 0; x < WIDTH; x++)
			{
				// Floor cells print as a space and wall cells as #, one text line per row.
				if((floor[y] & BitDefines.BITS[x]) > 0)
				{
					buffer.append(' ');
				}
				else
				{
					buffer.append('#');
				}
			}

			buffer.append('\n');
		}

		return buffer.toString();
	}

	//----------------------------------------------------------------------------//

	public XMLTree toXMLTree()
	{
		// Builds the XML as text and parses it back through XMLTree; each layer becomes one
		// element whose values attribute lists the 31 row ints in decimal, separated by commas.
		StringBuffer buffer = new StringBuffer("<room" + XMLAttribute.toString("name", name) + XMLAttribute.toString("desc", desc) + ">\n");

		buffer.append("  <floor values=\"" + floor[0]);

		for(int i = 1; i < HEIGHT; i++)
		{
			buffer.append("," + floor[i]);
		}

		buffer.append("\"/>\n");

		buffer.append("  <known values=\"" + known[0]);

		for(int i = 1; i < HEIGHT; i++)
		{
			buffer.append("," + known[i]);
		}

		buffer.append("\"/>\n");

		buffer.append("  <overlay values=\"" + overlay[0]);

		for(int i = 1; i < HEIGHT; i++)
		{
			buffer.append("," + overlay[i]);
		}

		buffer.append("\"/>\n");

		buffer.append("</room>");

		return new XMLTree(buffer.toString());
	}

	//----------------------------------------------------------------------------//

	public void fromXMLNode(XMLNode node)
	{
		// A null node leaves the room unchanged.
		if(node != null)
		{
			setName(node.getAttribute("name"));
			setDesc(node.getAttribute("desc"));

			// Children are visited through the sibling chain, countChildren times; elements with
			// any other name are skipped.
			XMLNode next = node.getChild();

			for(int i = 0, l = node.countChildren(); i < l; i++)
			{
				if(next.getName().compareTo("floor") == 0)
				{
					String[] s = next.getAttribute("values").split(",");

					// A layer whose list does not hold exactly 31 entries is ignored and keeps its
					// previous rows; a non-numeric entry makes Integer.parseInt throw
					// NumberFormatException.
					if(s != null && s.length == HEIGHT)
					{
						for(int j = 0; j < HEIGHT; j++)
						{
							floor[j] = Integer.parseInt(s[j]);
						}
					}
				}
				else if(next.getName().compareTo("known") == 0)
				{
					String[] s = next.getAttribute("values").split(",");

					if(s != null && s.length == HEIGHT)
					{
						for(int j = 0; j < HEIGHT; j++)
						{
							known[j] = Integer.parseInt(s[j]);
						}
					}
				}
				else if(next.getName().compareTo("overlay") == 0)
				{
					String[] s = next.getAttribute("values").split(",");

					if(s != null && s.length == HEIGHT)
					{
						for(int j = 0; j < HEIGHT; j++)
						{
							overlay[j] = Integer.parseInt(s[j]);
						}
					}
				}

				next = next.getNext();
			}
		}
	}

	//----------------------------------------------------------------------------//

	public String getName()
	{
		return name;
	}

	//----------------------------------------------------------------------------//

	public String getDesc()
	{
		return desc;
	}

	//----------------------------------------------------------------------------//

	public boolean isWall(int x, int y)
	{
		// There is no bounds check: a y outside 0 to 30 throws ArrayIndexOutOfBoundsException from
		// the row array. isFloor below returns the exact opposite.
		return ((floor[y] & BitDefines.BITS[x]) == 0);
	}

	//----------------------------------------------------------------------------//

	public boolean isFloor(int x, int y)
	{
		return ((floor[y] & BitDefines.BITS[x]) > 0);
	}

	//----------------------------------------------------------------------------//

	public boolean isKnown(int x, int y)
	{
		return ((known[y] & BitDefines.BITS[x]) > 0);
	}

	//----------------------------------------------------------------------------//

	public boolean isOverlay(int x, int y)
	{
		return ((overlay[y] & BitDefines.BITS[x]) > 0);
	}

	//----------------------------------------------------------------------------//

	public int getOverlay(int y)
	{
		// Returns the whole row mask, one bit per column; setOverlay(int, int) writes a whole row
		// back.
		return overlay[y];
	}

	//----------------------------------------------------------------------------//

	public void setName(String name)
	{
		// Both null and the literal text null store null, so an attribute that reads back as the
		// word null does not stay as text.
		if(name == null || name.compareTo("null") == 0)
		{
			this.name = null;
		}
		else
		{
			this.name = name;
		}
	}

	//----------------------------------------------------------------------------//

	public void setDesc(String desc)
	{
		if(desc == null || desc.compareTo("null") == 0)
		{
			this.desc = null;
		}
		else
		{
			this.desc = desc;
		}
	}

	//----------------------------------------------------------------------------//

	public void setFloor(int x, int y, boolean value)
	{
		if(value == true)
		{
			// OR sets the column bit and AND with its complement clears it, leaving the row's
			// other columns untouched.
			floor[y] |= BitDefines.BITS[x];
		}
		else
		{
			floor[y] &= ~BitDefines.BITS[x];
		}
	}

	//----------------------------------------------------------------------------//

	public void setKnown(int x, int y, boolean value)
	{
		if(value == true)
		{
			known[y] |= BitDefines.BITS[x];
		}
		else
		{
			known[y] &= ~BitDefines.BITS[x];
		}
	}

	//----------------------------------------------------------------------------//

	public void setOverlay(int x, int y, boolean value)
	{
		if(value == true)
		{
			overlay[y] |= BitDefines.BITS[x];
		}
		else
		{
			overlay[y] &= ~BitDefines.BITS[x];
		}
	}

	//----------------------------------------------------------------------------//

	public void setOverlay(int y, int value)
	{
		// Replaces the entire row, all 31 columns at once.
		overlay[y] = value;
	}

	//----------------------------------------------------------------------------//

	private int[][] getOverlayArray()
	{
		// The grid is indexed [x][y] and holds 1 for an overlay cell and 0 otherwise.
		int[][] array = new int[WIDTH][HEIGHT];

		for(int y = 0; y < HEIGHT; y++)
		{
			for(int x = 0; x < WIDTH; x++)
			{
				if(isOverlay(x, y))
				{
					array[x][y] = 1;
				}
				else
				{
					array[x][y] = 0;
				}
			}
		}

		return array;
	}

	//----------------------------------------------------------------------------//

	private void setOverlay(int[][] array)
	{
		// Because the room is square, checking array[y].length against HEIGHT covers each column
		// array, and one failing that check is skipped. Any value other than 1 clears the bit.
		if(array != null && array.length == WIDTH)
		{
			for(int y = 0; y < HEIGHT; y++)
			{
				if(array[y].length == HEIGHT)
				{
					for(int x = 0; x < WIDTH; x++)
					{
						if(array[x][y] == 1)
						{
							setOverlay(x, y, true);
						}
						else
						{
							setOverlay(x, y, false);
						}
					}
				}
			}
		}
	}

	//----------------------------------------------------------------------------//

	public void flipOverlay()
	{
		// The MapUtils result is read back from the same array, so the transform has to work in
		// place. A quarter turn keeps the grid's shape only because width equals height.
		int[][] array = getOverlayArray();

		MapUtils.flip(array);

		setOverlay(array);
	}

	//----------------------------------------------------------------------------//

	public void mirrorOverlay()
	{
		int[][] array = getOverlayArray();

		MapUtils.mirror(array);

		setOverlay(array);
	}

	//----------------------------------------------------------------------------//

	public void rotateOverlayRight()
	{
		int[][] array = getOverlayArray();

		MapUtils.rotateRight(array);

		setOverlay(array);
	}

	//----------------------------------------------------------------------------//

	public void rotateOverlayLeft()
	{
		int[][] array = getOverlayArray();

		MapUtils.rotateLeft(array);

		setOverlay(array);
	}
}
