package unnamed;

public class MonsterType extends SpriteData
{
	/**
	 * Duration units per pixel in 16.16. Monster multiplies it by the distance.
	 */
	public long speed;

	public Picture flashImage;
	public Picture overlayImage;

	// Offset at which the muzzle flash is drawn for facing 1 and 2.
	public Point sideOffset;

	// Offset at which the muzzle flash is drawn for facing 4 and 5.
	public Point downOffset;
	/**
	 * The default is 200. Monster copies it into health at construction.
	 */
	public int maxHealth;
	
	public MonsterType()
	{
		kind = 1;
		flashImage = null;
		overlayImage = null;
		maxHealth = 200;
		sideOffset = new Point();
		downOffset = new Point();
	}
}
