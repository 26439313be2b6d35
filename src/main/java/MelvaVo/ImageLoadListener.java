package MelvaVo;

import SolneRix.ImageId;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Told by a dataset's {@link ImageEventDispatcher} when an image has loaded, when loading failed
 * and when the whole series is loaded.
 */
public interface ImageLoadListener
{
    /** A loader may fail on a service call while reacting; the dispatcher logs that. */
    public void onImageLoaded(ImageId imageId) throws ServiceException;

    /**
     * t is the error that stopped the load.
     */
    public void onLoadFailed(Throwable t);

    public void onLoadComplete();
}
