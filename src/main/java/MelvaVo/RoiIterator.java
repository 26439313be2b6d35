package MelvaVo;

import SolneRix.ImageId;

import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An {@link Iterator} for {@link RoiChunk}{s}.
 */
public final class RoiIterator
    implements Iterator
{
    /**
     * Source of the row ranges; getRoot bounds the rows scanned.
     */
    private final ImageListSource source;

    /**
     * Ranges of the current row not yet returned; empty only once all rows are exhausted.
     */
    private final List pending;

    private final ImageId imageId;

    private int currentRow;

    private int lastRow;

    /**
     * Advances to the first row that has items.
     *
     * @param imageId the id of the image
     * @param imageList the image list to use
     */
    public RoiIterator(
        final ImageId imageId,
        final ImageListSource imageList)
    {
        this.source = imageList;
        this.imageId = imageId;

        final IndexRange root = source.getRoot();

        // Starts one row before first because advance increments before reading.
        currentRow = root.first - 1;
        // One past root.last, so the last row is still read when currentRow reaches root.last.
        lastRow = root.last + 1;

        pending = new LinkedList();

        // Primes pending, so hasNext is correct before the first call to next.
        advance();
    }

    /**
     * @return true if the iterator has a next chunk.
     */
    public boolean hasNext()
    {
        return !pending.isEmpty();
    }

    /**
     * Assumes {@link #hasNext()} is true.
     * @return the next {@link RoiChunk}.
     */
    public Object next()
    {
        // Throws if called when hasNext is false, because the list is empty.
        final RoiChunk result = createRoi((IndexRange) pending.remove(0));

        // Advancing after building the chunk keeps currentRow on the row the chunk came from.
        advance();

        return result;
    }

    /**
     * @throws UnsupportedOperationException always; removal is not supported.
     */
    public void remove()
    {
        throw new UnsupportedOperationException(
            "RoiIterator does not support remove()");
    }

    /**
     * Move on through the rows until items are pending or the rows run out.
     */
    private void advance()
    {
        // Skips rows that have no items.
        while (pending.isEmpty())
        {
            currentRow++;

            if (currentRow >= lastRow)
            {
                return;
            }

            pending.addAll(source.getItems(currentRow));
        }
    }

    /**
     * @param subRange the range within the current row
     * @return an {@link RoiChunk} which represents the subset of the image.
     */
    private RoiChunk createRoi(final IndexRange subRange)
    {
        // The range's first index is the x coordinate and the current row the y.
        final Point location = new Point(subRange.first, currentRow);

        return new RoiChunk(imageId, location, subRange.getCount());
    }
}
