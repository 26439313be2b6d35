package MelvaVo;

/**
 * The number of rows a series cursor layout shows, one image a row.
 */
public final class RowCount
{
    public final int count;

    public RowCount(int count)
    {
        // Not checked; zero or negative counts are kept as given.
        this.count = count;
    }
}
