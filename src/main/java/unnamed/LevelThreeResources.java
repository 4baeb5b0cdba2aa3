/*
 * Same setup as the level-six set, but with six paths, giving one named ResourceLoader entry each.
 */
package unnamed;

public class LevelThreeResources extends ResourceLoader
{
	private static final String[] emptyNames = new String[] {};

	private static final String[] imagePaths = new String[] {
		"/res/level3/Background1.png", "/res/level3/Background2.png","/res/level3/Piece1.png",
		"/res/level3/Piece2.png","/res/level3/Piece3.png","/res/level3/Piece4.png"
		};

	public LevelThreeResources()
	{
		// Save count.
		total = imagePaths.length;
		
		// Allocate space for the resource entries.
		entries = new Entry[total];
		
		// Initialize array.
		for ( int n = 0; n < total; ++n)
			entries[n] = new Entry();
		
		// Set paths
		for ( int n = 0; n < total; ++n)
			entries[n].name = imagePaths[n];
	}
	
	/**
	 * Indices 0 and 1 are the two backgrounds and 2 to 5 are the pieces; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Picture getResource( int idx)
	{
		return entries[idx].picture;
	}
}
