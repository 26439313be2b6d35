package MelvaVo;

import SolneRix.ImageId;

/**
 * Makes the prefetch task that brings a dataset's images into memory ahead of display, one image
 * after the other. While prefetching is suppressed the tasks skip their images.
 */
public final class ImagePresenterFactory
{
    /**
     * Volatile, so a change made on one thread is seen by prefetch tasks on other threads.
     */
    private static volatile boolean suppressed = false;

    private ImagePresenterFactory()
    {
    }

    public static void setSuppressed(boolean value)
    {
        suppressed = value;
    }

    public static ImagePrefetchTask create(DatasetSeries dataset)
    {
        return new ImagePrefetchTask(dataset)
        {
            public void processImage(ImageId imageId)
            {
                // Checked once per image, so suppressing during a run skips the images that
                // remain.
                if (!suppressed)
                {
                    session.getImageStats(imageId);
                }
            }
        };
    }
}
