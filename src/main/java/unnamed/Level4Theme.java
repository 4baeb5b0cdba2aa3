/*
 * Image list for level index 3: the constructor creates one named Entry per path, in order, and
 * getResource(i) returns entry i's picture. Level uses entries 0 and 1 as the background and
 * overlay, and the level data's tile indices refer to the rest by position.
 */
package unnamed;

public class Level4Theme extends ResourceLoader {
    private static final String imagePaths[] = {
        "/res/level4/Background1.png", "/res/level4/Background2.png", "/res/level4/Piece2.png", "/res/level4/Piece3.png", "/res/level4/Piece4.png", "/res/level4/Piece5.png", "/res/level4/Piece6.png", "/res/level4/Piece7.png"
    };
    private static final String emptyPaths[] = 
    {
    };

    public Level4Theme()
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
