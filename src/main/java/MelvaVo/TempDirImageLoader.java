/*
 * Loads a series' images into the system temp directory and marks them as non-persistent. Purging
 * and adding frames do nothing. isAvailable always returns false, and if the loader is active it
 * disables it first.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import java.util.List;

public final class TempDirImageLoader extends ImageLoader
{
    public TempDirImageLoader( final DatasetSeries datasetSeries, final ImageCallback imageCallback )
    {
        super( datasetSeries, FileOperations.getSystemTempDir(), imageCallback );
    }

    public final void purgeImages( final List list )
    {
    }

    public final boolean isPersistent()
    {
        return false;
    }

    public final boolean isAvailable()
    {
        if ( !this.isActive() )
        {
            return false;
        }
        this.disable();
        return false;
    }

    public final void addImage( final FrameBuffer frameBuffer )
    {
    }
}
