/*
 * Mutable integer 2D coordinate; set changes it in place, while offset returns a shifted copy and
 * leaves the original unchanged.
 */
package unnamed;

public class Point
{
	public int x;
	public int y;
	
	public Point()
	{
		this.x = 0;
		this.y = 0;
	}
	
	public Point( int x, int y )
	{
		this.x = x;
		this.y = y;
	}
	
	public Point( Point point )
	{
		this.x = point.x;
		this.y = point.y;
	}
	
	public void set( int x, int y )
	{
		this.x = x;
		this.y = y;
	}
	
	public Point offset( int x, int y )
	{
		return new Point( this.x + x, this.y + y );
	}
}
