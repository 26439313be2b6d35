package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.SeriesHeader;

/**
 * Series reader that reports a single image and cannot return a dataset.
 */
public final class ErrorSeriesReader extends SeriesProcessor
{
    /**
     * Used where a series cannot be read. It still reports one image so callers can show a
     * placeholder.
     */
    public ErrorSeriesReader(SeriesHeader header)
    {
        this.initialize(header);
    }


    public final int getImageCount()
    {
        return 1;
    }


    /**
     * Always throws, so callers must not request image data from this reader.
     */
    public final DatasetSeries readImage(DirectoryLock lock, int imagePosition)
    {
        throw new UnsupportedOperationException("ErrorSeriesReader cannot be used to return a Dataset");
    }
}
