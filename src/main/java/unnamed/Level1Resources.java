/*
 * Lists the first level's background and piece images and wraps each one in an unloaded
 * ResourceLoader entry, which the inherited loadNext fills in order.
 */
package unnamed;

public class Level1Resources extends ResourceLoader
{
    private static final String[] noStrings = new String[0];
    
    /**
     * Array order fixes the resource indices: 0 and 1 are backgrounds, and 2 to 8 are pieces.
     */
    private static final String[] imagePaths = new String[]
    {
        "/res/level1/Background1.png",
        "/res/level1/Background2.png",
        "/res/level1/Piece0.png",
        "/res/level1/Piece1.png",
		"/res/level1/Piece2.png",
		"/res/level1/Piece7.png",
		"/res/level1/Piece8.png",
		"/res/level1/Piece9.png",
		"/res/level1/Piece10.png"
    };
    
    /** Creates a new instance of Level1Resources */
    public Level1Resources()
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
