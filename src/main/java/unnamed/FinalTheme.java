/*
 * Resource list with a single image: the constructor makes one named Entry for it and
 * getResource(i) returns that entry's picture, so only index 0 is valid.
 */
package unnamed;

public class FinalTheme extends ResourceLoader {
    private static final String imagePaths[] = {
        "/res/final.png"
    };
    private static final String emptyPaths[] =
    {
    };

    public FinalTheme()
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
