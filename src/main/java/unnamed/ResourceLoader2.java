package unnamed;

public class ResourceLoader2
{
	// Resource loader to pump.
	public ResourceLoader imageSet;
	
	// Status.
	private boolean loading = false; 
	
	// Name passed to the loader.
	private String name;
	
	public ResourceLoader2( String name) 
	{
		imageSet = null;
		this.name = name;
	}
	
	/**
	 * Returns 1 if a load is already running. Otherwise it runs the first pump slice.
	 */
	public int load( ResourceLoader resSet, long maxPendingMills)
	{
		if ( loading)
			return 1;
		
		loading = true;
		imageSet = resSet;		
		
		return pump( maxPendingMills);
	}
	
    /**
     * Loads for about maxPendingMills. A nonzero loadNext result is returned at once and leaves
     * loading set.
     */
    public int pump( long maxPendingMills)
    {
		if ( !loading)
			return 1;
		
		// Load resources for at most maxPendingMills.
		long clk = System.currentTimeMillis();
		int res;

		// The time is checked only between items, so a slow item can overrun the budget.
		while ( imageSet.getProgress() != 100 && System.currentTimeMillis() - clk < maxPendingMills)
			if ( (res = imageSet.loadNext( name)) != 0)
				return res;

		// Loading is done once everything is loaded.
		if ( imageSet.getProgress() == 100)
			loading = false;

		return 0;
    }

    /**
     * Releases what the loader has loaded and clears the state, so start can be called again.
     */
    public void stop()
    {
		if ( imageSet != null)
			imageSet.releaseLoaded();
		
		loading = false;
		imageSet = null;
    }
    
    public boolean isBusy()
    {
    	return loading;
    }
}
