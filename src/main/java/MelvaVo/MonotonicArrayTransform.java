package MelvaVo;

/**
 * Maps a fractional index to a value by linear interpolation between samples, and back again.
 */
public final class MonotonicArrayTransform extends Mapping
{
   private double[] samples;
   private boolean increasing;

   /**
    * Create an ArrayTransform1D from a sequence of values.
    *
    * @param values the array of doubles
    */
   public MonotonicArrayTransform(double[] values) throws ImageLoadException
   {
      // check that values are strictly monotonic,
      // be it increasing or decreasing
      isUniformlySpaced(values);

      // The input is copied, so later changes to the caller's array do not affect the transform.
      samples = new double[values.length];
      // copy the input values
      System.arraycopy(values, 0, samples, 0, values.length);
   }

   /**
    * Throws an exception unless the given array has at least 2 values and is strictly
    * monotonic, and thus invertible.
    */
   private void isUniformlySpaced(double[] values) throws ImageLoadException
   {
      if (values.length < 2)
      {
         throw new ImageLoadException("ArrayTransform1D array must have at least 2 values");
      }

      double spacing = 0.0;
      for (int i = 1; i < values.length; i++)
      {
    	  double difference = values[i] - values[i - 1];
         // The first nonzero difference fixes the direction; any later difference of the opposite
         // sign is rejected.
         if (spacing == 0.0)
         {
            spacing = difference;
         }
         if (spacing * difference < 0.0)
         {
            throw new ImageLoadException("ArrayTransform1D array must be monotonic");
         }
         if (difference == 0.0)
         {
            throw new ImageLoadException("ArrayTransform1D must be invertible");
         }
      }

      // A positive spacing counts as increasing; a negative one as decreasing.
      increasing = spacing >= 0.0;
   }

   public final double transform(double position)
   {
      int a, b;
      if (position < 0.0)
      {
         a = 0;
      }
      else if (position >= samples.length - 1)
      {
         a = samples.length - 2;
      }
      else
      {
         a = (int) position;
      }
      b = a + 1;
      double fractionOfStep = position - a;
      return (1 - fractionOfStep) * samples[a] + fractionOfStep * samples[b];
   }

   public final double inverseTransform(double value)
   {
      int lowerIndex = samples.length - 2;
      double result;
      // Finds the first sample past the value in the array's own direction; when no sample lies
      // past it, the last pair is used for extrapolation.
      for (int i = 1; i < samples.length; i++)
      {
         if (compareSamples(samples[i], value) > 0)
         {
        	 lowerIndex = i - 1;
            break;
         }
      }
      if (lowerIndex < 0)
      {
         lowerIndex = 0;
      }

      double stepLength = samples[lowerIndex + 1] - samples[lowerIndex];

      result = lowerIndex;
      if (stepLength != 0)
      {
      
         // With samples {0, 10, 20}, value 15 gives 1 + 5 / 10 = 1.5.
         result += (value - samples[lowerIndex]) / stepLength;
      }
      return result;
   }

   private int compareSamples(double x, double y)
   {
      int out = 0;
      final double d = x - y;
      if (d < 0.0)
      {
         out = -1;
      }
      else if (d > 0)
      {
         out = 1;
      }
      if (!increasing)
      {
         out *= -1;
      }
      return out;
   }
}
