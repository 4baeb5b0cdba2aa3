package unnamed;

/**
 * contains treats max as exclusive, while intersects treats it as inclusive. Rects that only touch
 * intersect, but intersectInto returns false for them.
 */
public class Rect
{
	public Point min;
	public Point max;

	public Rect()
	{
		min = new Point();
		max = new Point();
	}
	
	/**
	 * Takes width and height, not a second corner.
	 */
	public Rect( int minX, int minY, int width, int height)
	{
		min = new Point( minX, minY);
		max = new Point( minX + width, minY + height);
	}
	
	public Rect( Point minCorner, int width, int height)
	{
		min = new Point( minCorner);
		max = new Point( minCorner.x + width, minCorner.y + height);
	}
	
	public Rect( Rect rhs)
	{
		min = new Point( rhs.min);
		max = new Point( rhs.max);
	}
	
	public void set( int minX, int minY, int width, int height) 
	{
		min.set( minX, minY);
		max.set( minX + width, minY + height);
	}

	public int height()
	{
		return max.y - min.y;
	}

	public int width()
	{
		return max.x - min.x;		
	}
	
	public boolean intersects( Rect rhs)
	{
		return rhs.min.x <= max.x && min.x <= rhs.max.x && rhs.min.y <= max.y && min.y <= rhs.max.y; 
	}

	/**
	 * Calculates the rectangle corresponding to the intersection region. If no overlap exists it outputs in inter an invalid rect.
	 * return True, if intersection is not empty.
	 */
	public boolean intersectInto( Rect rhs, Rect inter)
	{
		// Try to clip the rects.
		inter.min.x = Math.max( min.x, rhs.min.x);
		inter.max.x = Math.min( max.x, rhs.max.x);
		inter.min.y = Math.max( min.y, rhs.min.y);
		inter.max.y = Math.min( max.y, rhs.max.y);
		
		if ( inter.height() > 0 && inter.width() > 0)
			return true;
		
		return false;
	}
	public void setSize( int width, int height)
	{
		max.x = min.x + width;
		max.y = min.y + height;
	}
	
	/**
	 * Move the rect by the specified offsets.
	 * @param dX
	 * @param dY
	 */
	public void move( int dX, int dY)
	{
		min.x += dX;
		min.y += dY;
		max.x += dX;
		max.y += dY;
	}
	
	/**
	 * Returns a point representing the top-left corner so that the object dims are centered to the rect.
	 * @param objWidth
	 * @param objHeight
	 */
	public Point centerIn( int objWidth, int objHeight)
	{
		// The offset is rounded down. A width of 10 centring an object of 5 gives an offset of 2.
		return new Point( min.x + ((width() - objWidth) >> 1), min.y + ((height() - objHeight) >> 1));
	}

	public boolean contains( Point p)
	{
		// Half-open test: a zero-sized rect contains no point.
		if ( p.x < min.x || p.x >= max.x || p.y < min.y || p.y >= max.y)
			return false;
		
		return true;
	}
}
