/*
 * Image list for level index 7: one named Entry is created per path, in order, and getResource(i)
 * returns entry i's picture. Level draws entries 0 and 1 as the background and overlay, and the
 * level data's tile indices pick the other images by position.
 */
package unnamed;

public class Level8Theme extends ResourceLoader {
    private static final String imagePaths[] = {
        "/res/level8/Background1.png", "/res/level8/Background2.png", "/res/level8/Car1.png", "/res/level8/Car2.png", "/res/level8/Car3.png", "/res/level8/Car4.png", "/res/level8/Car5.png", "/res/level8/Car6.png", "/res/level8/Limo.png"
    };
    private static final String emptyPaths[] = 
    {
    };

    public Level8Theme()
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
