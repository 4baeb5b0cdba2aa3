/*
 * Base for image sets that load one entry per call: subclasses fill entries and total, loadNext
 * loads entries[loaded] and advances only on a 0 result, getProgress reports percent done, and
 * releaseLoaded frees what has loaded.
 */
package unnamed;

public abstract class ResourceLoader
{
    public class Entry
    {
		public String name;
		public Picture picture;
        
		public Entry()
		{
			this.name = null;
			this.picture = new Picture();
		}
    };
    
	public Entry[]	entries;
	public int		total;
	public int		loaded;
    
	public ResourceLoader()
	{
		this.entries = null;
		this.total = 0;
		this.loaded = 0;
	}
    
	public void releaseLoaded()
	{
		for( int i = 0; i < this.loaded; ++i )
			this.entries[i].picture.release();
		this.loaded = 0;
	}
    
	public abstract Picture getResource( int index );
    
	/**
	 * The caller must stop once loaded equals total, or the index runs past the array.
	 */
	public int loadNext( String userAgent )
	{
		int ret = this.entries[this.loaded].picture.load( this.entries[this.loaded].name, userAgent );
		if( ret == 0 )
			this.loaded++;
		return ret;
	}
    
	public int getProgress()
	{
		if( this.total > 0 )
			return (this.loaded * 100)/this.total;
		else
			return 100;
	}
}
