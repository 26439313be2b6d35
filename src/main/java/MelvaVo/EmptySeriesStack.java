package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.NullSeriesHeader;

/**
 * This is a 1-frame dataset describing an empty image.
 */
public final class EmptySeriesStack extends SeriesProcessor {
    public static final String EMPTY_NAME = "Empty";

    /** Construct an empty dataset. */
    public EmptySeriesStack() {
        super();
        // A NullSeriesHeader gives the stack a name without any real image data.
        this.initialize(new NullSeriesHeader(EMPTY_NAME));
    }

    @Override
    public DatasetSeries readImage(DirectoryLock lock, int index) {
        // Every index gives the same shared empty image, whatever the index.
        return DefaultSearchConfig.getInstance();
    }

    @Override
    public int getImageCount() {
        // Always exactly one frame.
        return 1;
    }
}
