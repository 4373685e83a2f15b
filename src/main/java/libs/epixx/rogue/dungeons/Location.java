package libs.epixx.rogue.dungeons;

/**
 * A mutable map location in tiles
 */
public class Location
{
	public int x;
	public int y;

	public Location(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString()
	{
		return "(" + x + "," + y + ")";
	}
}
