/*
 * Wraps an image stack around an ImageSetCache that setLock creates and registers with
 * ViewerManager. Image lookups go to that cache, and cancel refreshes it and prints a trace of its
 * layout statistics.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;

import LandeNor.DebugManager;

public final class DicomSeriesLoader extends AbstractImageStack
{
    /**
     * Stays null until setLock runs, so cancel, getImageStats and loadImage need setLock to have
     * been called first.
     */
    public ImageSetCache seriesLoader;

    public DicomSeriesLoader( DirectoryLock lifeline, AbstractSeriesImage container )
    {
        super( lifeline, container );
    }

    public void setLock( DirectoryLock lifeline )
    {
        seriesLoader = new ImageSetCache( lifeline, this );
        // The new cache is emptied before it is registered for viewer updates.
        seriesLoader.evictAll();
        
        ViewerManager.getInstance().register( seriesLoader );
    }

    public void cancel()
    {
        super.cancel();
        seriesLoader.refresh();
        
        copyDimensions();
    }

    private void copyDimensions()
    {
        String seriesInstanceUid = ((VolumeImageManager) seriesLoader).imageSource.getSeriesHeader().getSeriesInstanceUid();
        DebugManager.getDefault().printTrace(
            seriesInstanceUid + ": " + TransferStatistics.describe( seriesLoader.getLayout() ) );
    }

    public FrameBuffer getImageStats( ImageId imageId )
    {
        return seriesLoader.getImage( imageId );
    }

    private VolumeImageManager getLoader()
    {
        return seriesLoader;
    }

    public void loadImage( ImageId image, boolean inSequence )
    {
        FrameBuffer stats = seriesLoader.getImage( image );
        // Marks whether the image is displayable: once enough of it is streamed, not while more
        // of it is requested.
        stats.accumulator.dirty = inSequence;
    }
}
