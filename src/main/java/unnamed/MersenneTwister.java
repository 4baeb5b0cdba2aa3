/*
 * 32-bit Mersenne Twister that uses longs for unsigned arithmetic. nextLong regenerates all 624
 * words once they are used up, then tempers the next word and reduces it modulo the bound.
 */
package unnamed;

public class MersenneTwister
{
	private long[] mtState = new long[624];
	private long[] mag01 = new long[2];
	/**
	 * 625 marks an unseeded generator; the first nextLong call then seeds it with 4357.
	 */
	private int index = 625;

	public MersenneTwister()
	{
		mag01[0] = 0x0L;
		mag01[1] = 0x9908b0dfL;
	}

	public void seed(long value)
	{
		mtState[0] = value & 0xffffffffL;
		for (index = 1; index < 624; ++index)
			mtState[index] = (69069L * mtState[index-1]) & 0xffffffffL;
	}

	/**
	 * Returns a value from 0 to a - 1, because tempered words stay below 2^32 and are never
	 * negative; an a of 0 throws ArithmeticException.
	 */
	public long nextLong(long a)
	{
		int kk;
		long y;

		if (index >= 624)
		{

			if (index == 625)
				seed(4357L);

			for (kk = 0; kk < 624 - 397; ++kk)
			{
				// The int literal 0x80000000 widens to a long with its upper bits set, but every
				// word is below 2^32, so only bit 31 survives the mask.
				y = (mtState[kk] & 0x80000000) | (mtState[kk+1] & 0x7fffffff);
				mtState[kk] = mtState[kk + 397] ^ (y >> 1) ^ mag01[(int)(y & 0x1)];
			}

			for (; kk < 624 - 1; ++kk)
			{
				y = (mtState[kk] & 0x80000000) | (mtState[kk+1] & 0x7fffffff);
				mtState[kk] = mtState[kk + (397 - 624)] ^ (y >> 1) ^ mag01[(int)(y & 0x1)];
			}

			y = (mtState[624 - 1] & 0x80000000) | (mtState[0] & 0x7fffffff);
			mtState[624 - 1] = mtState[397 - 1] ^ (y >> 1) ^ mag01[(int)(y & 0x1)];

			index = 0;
		}

		y = mtState[index++];

		y = y ^ shiftRight11(y);
		y = y ^ (shiftLeft7(y) & 0x9d2c5680L);
		y = y ^ (shiftLeft15(y) & 0xefc60000L);
		y = y ^ shiftRight18(y);
		return y % a;
	}

	private static long shiftRight11(long y)
	{
		return y >> 11;
	}

	private static long shiftLeft7(long y)
	{
		return y << 7;
	}

	private static long shiftLeft15(long y)
	{
		return y << 15;
	}

	private static long shiftRight18(long y)
	{
		return y >> 18;
	}
}
