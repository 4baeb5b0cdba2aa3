package unnamed;

/**
 * Fixed-capacity text menu. Items are preallocated by init and filled in order by addItem.
 */
public class Menu
{
	// Menu font.
	private TextRenderer font = null;	
	
	// Menu items.
	private MenuItem[] items = null;
	private int count;
	private int capacity = 0;
	
	// Color to fill the menu background.
	public int backColor;
	
	// Custom image to use as cursor (or NULL).
	public Picture cursorImage;
	
	// Currently selected menu item.
	public int selectedIndex;
	
	// If set to true, when going down on last item it jumps to first item, and vice versa.
	public boolean wrapAround;
	
	// Cursor bounding rectangle.
	private Rect bounds = new Rect( 0, 0, 0, 0);
	
	public Menu()
	{
		backColor = 0x808080;
	}

	// Pick a font for this menu and allocate items.
	public int init( int max, TextRenderer f)
	{
		// Returns 1 on bad arguments and 0 on success. Calling it again discards all earlier
		// items.
		if ( max <= 0 || f == null)
			return 1;
		
		items = new MenuItem[max];

		for ( int n = 0; n < max; ++n)
			items[n] = new MenuItem();
		
		capacity = max;
		font = f;
		count = 0;
		selectedIndex = 0;
		
		return 0;
	}
	
	// Add a menu item.
	public int addItem( String caption, Point location, int action_id)
	{
		// Returns 1 when the menu is full or init has not succeeded.
		if ( count >= capacity || items == null)
			return 1;
		
		items[count].text = null;		// garbage collect the old item, in case the string is allocated dynamically.
		items[count].text = caption;	// transfer the new string
		items[count].position = location;
		items[count].action = action_id;
		++count;
		
		return 0;
	}
	
	public void paint( GameCanvas2 g)
	{
		if ( items == null || font == null)
			return;
		
		Picture bkgImage = null;
		Point p = new Point( items[selectedIndex].position);
		
		if ( (bkgImage = cursorImage) != null)
		{
			p.x -= bkgImage.getWidth() + 2;
			// Item positions are text baselines. This centres the cursor image on the font's line
			// height, to the left of the text.
			p.y += ((font.getHeight() - cursorImage.getHeight()) >> 1) - font.getBaseline() - 1;
			
			g.drawImage( bkgImage, p);			
		}
		else
		{
			bounds.min.x = items[selectedIndex].position.x - 1;
			bounds.min.y = items[selectedIndex].position.y - font.getBaseline() - 1;			
			bounds.setSize( font.getStringWidth( items[selectedIndex].text) + 2, font.getHeight());
			
			g.setColor( backColor);
			// With the earlier baseline adjustment, the highlight top ends at position.y -
			// baseline + 2.
			bounds.min.y += 3;
			g.fillRect( bounds);
		}

		// Draw text.
		for ( int n = 0; n < count; ++n)
			font.drawString( g, items[n].text, items[n].position.x + 1, items[n].position.y - 4, items[n].state);
	}
	
	// Selects an item based on the key hit, and returns the corresponding action.
	public int handleKey( int keyCode)
	{
		// Returns -1 when only the selection moved, the item's action on 5 or 13, and -2 for any
		// other key.
		switch ( keyCode)
		{
		case 8:
		case 16:

			// move to the next item.
			if ( selectedIndex < count - 1)
				++selectedIndex;
			else if ( wrapAround)
				selectedIndex = 0;

			return -1;

		case 2:
		case 15:

			// move to the prev item.
			if ( selectedIndex > 0)
				--selectedIndex;
			else if ( wrapAround)
				selectedIndex = count - 1;

			return -1;
			
		case 5:
		case 13:

			// Execute, 
			return items[selectedIndex].action;
		}
		
		return -2;	// no action
	}

	// Single menu entry.
	private class MenuItem
	{
		public String text = null;
		public Point position = new Point();
		public int action;
		public int state = 0;
	}
}
