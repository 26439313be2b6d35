package MelvaVo;

import java.util.List;

/**
 * The image store used when neither a persistent nor a temporary cache directory can be had: it
 * keeps nothing on disk, so every load and save reports that the cache is not available.
 */
public final class DisabledImageCacheSeries extends ImageLoader
{
    public DisabledImageCacheSeries(DatasetSeries context, CleanupTask cleanupTask)
    {
        super(context, null, cleanupTask);
    }

    public final void purgeImages(List images)
    {
        // Purging goes through the inherited add with false; nothing is deleted here.
        add(images, false);
    }

    /**
     * Stores nothing: the cache is disabled.
     */
    public final void addImage(FrameBuffer imageData)
    {
    }

    /**
     * Always false, as isAvailable is below.
     */
    public final boolean isPersistent()
    {
        return false;
    }

    public final boolean isAvailable()
    {
        return false;
    }
}
