package unnamed;

public class LogoResources extends ResourceLoader
{
	private static final String[] emptyNames = new String[] {};
	private static final String[] logoPaths = new String[] {"/res/punisher-logo.png", "/res/thq-logo.png", "/res/ag-logo.png"};

	/**
	 * Entry indices follow logoPaths.
	 */
	public LogoResources()
	{
		// Save count.
		total = logoPaths.length;
		
		// Allocate space for the resource entries.
		entries = new Entry[total];
		
		// Initialize array.
		for ( int n = 0; n < total; ++n)
			entries[n] = new Entry();

		// Set paths
		for ( int n = 0; n < total; ++n)
			entries[n].name = logoPaths[n];
	}
	
	public Picture getResource( int idx)
	{
		return entries[idx].picture;
	}
}
