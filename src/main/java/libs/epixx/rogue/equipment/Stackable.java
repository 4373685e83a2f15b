package libs.epixx.rogue.equipment;

public interface Stackable
{
	// Returns the number of items in the stack
	public int getItemCount();

	// Returns the maximum number of items in a stack
	public int getStackSize();

	// Returns the stackable's number of small images
	public int getSmallImages();
	
	// Returns the stackable's number of large images
	public int getLargeImages();

    // Sets the item count
    public void setItemCount(int count);
}
