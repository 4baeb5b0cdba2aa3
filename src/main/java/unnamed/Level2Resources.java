/*
 * Uses the same scheme as the first level's loader for the second level's seven images: each path
 * becomes an entry with an empty Picture, loaded later in array order.
 */
package unnamed;

public class Level2Resources extends ResourceLoader
{
    private static final String[] noStrings = new String[0];
    
    /**
     * Indices 0 and 1 are backgrounds, 2 to 5 are pieces, and 6 is the barrel.
     */
    private static final String[] imagePaths = new String[]
    {
        "/res/level2/Background1.png",
        "/res/level2/Background2.png",
		"/res/level2/Piece1.png",
		"/res/level2/Piece2.png",
		"/res/level2/Piece3.png",
		"/res/level2/Piece4.png",
		"/res/level2/Barrel.png"
    };
    
    /** Creates a new instance of Level2Resources */
    public Level2Resources()
    {
        super();
        total = imagePaths.length;
        entries = new Entry[total];
        for( int i = 0; i < total; ++i ) {
            entries[i] = new Entry();
            entries[i].name = imagePaths[i];
        }
    }
    
    public Picture getResource( int index )
    {
        return entries[index].picture;
    }

}
