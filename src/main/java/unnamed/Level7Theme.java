/*
 * Image list for level index 6: the constructor builds one named Entry per path, keeping their
 * order, and getResource(i) returns entry i's picture. Level takes entries 0 and 1 as the
 * background and overlay, and the level data's tile indices point at the rest.
 */
package unnamed;

public class Level7Theme extends ResourceLoader {
    private static final String imagePaths[] = {
        "/res/level7/Background1.png", "/res/level7/Background2.png", "/res/level7/Piece1.png", "/res/level7/Piece2.png", "/res/level7/Piece3.png", "/res/level7/Piece4.png", "/res/level7/Piece5.png", "/res/level7/Piece6.png", "/res/level7/Piece7.png"
    };
    private static final String emptyPaths[] = 
    {
    };

    public Level7Theme()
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
