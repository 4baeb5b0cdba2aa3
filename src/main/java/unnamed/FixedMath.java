package unnamed;

/**
 * Signed 16.16 fixed point: 1.0 is 65536. divFixed throws ArithmeticException when b is zero.
 */
public class FixedMath
{
	public final static long toFixed( long n)
	{
		return n << 16;
	}

	public final static int toInt( long n)
	{
		return (int)(n >> 16);
	}

	public final static long mulFixed( long a, long b)
	{
		return (a * b) >> 16;
	}

	public final static long divFixed( long a, long b)
	{
		return (a << 16) / b;
	}

	public static final long sqrtFixed( long val)
	{
		if ( val == 0l)
			return 0l;
		
		// Newton iteration for the square root, starting from (val + 1.0) / 2 and stopping when
		// the guess stops shrinking, as it can swing between two neighbours at the root.
		long t = val + toFixed( 1l), sq = t >> 1;
		
		while ( sq < t)
		{
			t = sq;
			sq = t + divFixed( val, t);
			sq >>= 1;
		}

		return t;	
	}
}
