/*
 * Pseudo-random generator that replaces Random's state with a single long advanced by a xorshift
 * step. Each other method derives its value from nextLong, so every call advances the same seed.
 */
package unnamed;

import java.util.Random;

/**
 * Xorshift pseudo-random generator built on top of Random.
 *
 * @see java.util.Random
 */
public class FastRandom extends Random
{
  private long seed;

  public FastRandom()
  {
    setSeed( System.currentTimeMillis() );
  }

  public FastRandom( final long seed )
  {
    setSeed( seed );
  }

  /**
   * Keeps the low numberOfBits bits of the next long. For 32 bits the cast to int keeps the sign
   * bit.
   */
  protected int next( final int numberOfBits )
  {
    if( numberOfBits <= 0 )
    {
      throw new IllegalArgumentException( "FastRandom.nextInt() numberOfBits must be positive" );
    }

    return (int)( nextLong() & ( ( 1L << numberOfBits ) - 1L ) );
  }

  public double nextDouble()
  {
    // 26 + 27 = 53 random bits divided by 2^53 give a value in [0, 1).
    return ( ( ( (long)next( 26 ) ) << 27 ) + ( (long)next( 27 ) ) ) / (double)( 1L << 53 );
  }

  public float nextFloat()
  {
    return next( 24 ) / ( (float)( 1 << 24 ) );
  }

  public int nextInt()
  {
    return (int)nextLong();
  }

  public int nextInt( final int bound )
  {
    // The remainder lies strictly between -bound and bound, so its absolute value is in [0,
    // bound). A bound of 0 throws ArithmeticException.
    return Math.abs( nextInt() % bound );
  }

  public long nextLong()
  {
    long x;

    x = seed;
    // The shift triple 21, 35, 4 is applied in this order, and the result becomes the new seed.
    x ^= ( x << 21 );
    x ^= ( x >>> 35 );
    x ^= ( x << 4 );

    return seed = x;
  }

  public void setSeed( final long seed )
  {
    this.seed = seed;
  }
}
