package unnamed;

/**
 * Shared sprite template. Templates and their arrays may be shared by several users.
 */
public class SpriteData
{
	// An application-specific sprite kind.
	public int kind = 0;
	
	// Main image.
	public Picture icon;

	// Alternative icon image (or null if not desired).
	public Picture hoverIcon = null;
	
	// Hit boxes of the sprite, one per animation frame.
	public Rect[] hitBoxes;
	
	// Reference points (in local space), one per animation frame.
	public Point[] waypoints;
	
	// Number of anim. frames.
	public int frames;

	public SpriteData()
	{
		icon = null;
		hitBoxes = null;
		waypoints = null;
		frames = 0;
	}
}
