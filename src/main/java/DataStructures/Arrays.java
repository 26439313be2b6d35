package DataStructures;

/**
 * Copies between arrays.
 */
public class Arrays
{
    /**
     * Copies count tuples of tupleSize elements: tuple i is read at srcOffset + i * srcStride and
     * written at dstOffset + i * dstStride (offsets and strides in elements).
     */
    public static void copyTuples(short[] src, int srcOffset, int srcStride,
                                  short[] dst, int dstOffset, int dstStride,
                                  int count, int tupleSize)
    {
        // A count of zero or less copies nothing.
        for (int i = 0; i < count; i++)
        {
            // Each tuple is a separate copy. For example, stride 3 with tupleSize 2 copies
            // elements 0-1, 3-4, 6-7. An index out of range throws after the earlier tuples are
            // already copied.
            System.arraycopy(src, srcOffset + i * srcStride, dst, dstOffset + i * dstStride, tupleSize);
        }
    }
}
