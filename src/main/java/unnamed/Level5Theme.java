/*
 * Image list for level index 4: one named Entry per path, in order, with getResource(i) returning
 * entry i's picture. Entries 0 and 1 become Level's background and overlay, and the level data's
 * tile indices select among the pieces.
 */
package unnamed;

public class Level5Theme extends ResourceLoader {
    private static final String imagePaths[] = {
        "/res/level5/Background1.png", "/res/level5/Background2.png", "/res/level5/Piece1.png", "/res/level5/Piece2.png", "/res/level5/Piece3.png", "/res/level5/Piece4.png", "/res/level5/Piece5.png"
    };
    private static final String emptyPaths[] = 
    {
    };

    public Level5Theme()
    {
        total = imagePaths.length;
        entries = new Entry[total];
        for(int i = 0; i < total; i++)
        {
            entries[i] = new Entry();
            entries[i].name = imagePaths[i];
        }

    }

    public Picture getResource(int i)
    {
        return (entries[i]).picture;
    }
}
