package MelvaVo;

/**
 * The size of a grid of images: width is the first count (rows of a layout grid) and height the
 * second (columns).
 */
public final class ImageSize
{
    /**
     * Counts are stored as given; nothing checks that they are positive.
     */
    public final int width;
    public final int height;

    public ImageSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final boolean equals(Object other)
    {
        return other instanceof ImageSize && ((ImageSize) other).width == width
            && ((ImageSize) other).height == height;
    }

    public final int hashCode()
    {
        // Equal sizes always hash alike; for example 3x4 gives 3 * 31 + 4 = 97.
        return width * 31 + height;
    }

    public final String toString()
    {
        return width + "x" + height;
    }
}
