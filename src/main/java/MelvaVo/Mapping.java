/*
 * An abstract two-way mapping of doubles. fromSamples returns a linear ImageData for one sample or
 * for evenly spaced samples, and an array-based transform otherwise.
 */
package MelvaVo;

public abstract class Mapping
{
    private static final double TOLERANCE = 1e-08D;

    public abstract double transform(double d);
    public abstract double inverseTransform(double d);

    public static Mapping fromSamples(double[] sliceValues)
        throws ImageLoadException
    {
        // One sample gives a step of 1 starting at that value. An empty array throws
        // ArrayIndexOutOfBoundsException inside isUniformlySpaced.
        if(sliceValues.length == 1)
            return new ImageData(1.0D, sliceValues[0]);
        if(isUniformlySpaced(sliceValues))
            return new ImageData(sliceValues[1] - sliceValues[0], sliceValues[0]);
        else
            return new MonotonicArrayTransform(sliceValues);
    }

    public static Mapping identity()
    {
        return ImageData.identity();
    }

    // Every step must match the first one within a tolerance relative to the whole range.
    private static boolean isUniformlySpaced(double sliceValues[])
    {
        double step = sliceValues[1] - sliceValues[0];
        // The tolerance scales with the full span, so a span of 100 allows each step to differ
        // from the first by up to 1e-6.
        double tolerance = 1e-08D * (sliceValues[sliceValues.length - 1] - sliceValues[0]);
        double deviation = 0.0D;
        for(int j = 2; j < sliceValues.length; j++)
        {
            double delta = sliceValues[j] - sliceValues[j - 1];
            deviation = delta - step;
            double absDeviation = Math.abs(deviation);
            if(absDeviation > tolerance)
                return false;
        }

        return true;
    }
}
