/*
 * Lists the nine level-six image paths and builds one ResourceLoader entry per path with its name
 * set. Pictures are then read back by index.
 */
package unnamed;

public class LevelSixResources extends ResourceLoader
{
	private static final String[] emptyNames = new String[] {};

	private static final String[] imagePaths = new String[] {
		"/res/level6/Background1.png", "/res/level6/Background2.png","/res/level6/Piece1.png",
		"/res/level6/Piece2.png","/res/level6/Piece3.png","/res/level6/Piece4.png",
		"/res/level6/Piece5.png","/res/level6/Piece6.png","/res/level6/Piece7.png"
		};

	public LevelSixResources()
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
	 * Valid indices run from 0 to 8 in the order of imagePaths, and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Picture getResource( int idx)
	{
		return entries[idx].picture;
	}
}
