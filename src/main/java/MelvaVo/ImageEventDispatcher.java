/*
 * Fans image-load events out to registered ImageLoadListeners: each image loaded, each load
 * failure, and the end of loading. Registration and error bookkeeping lock the instance, while
 * each notify method takes a snapshot of the listeners and calls them outside the lock. A listener
 * may therefore add or remove listeners during a callback without a concurrent modification.
 * Failures are also kept in a list that getErrors copies out.
 */
package MelvaVo;

import SolneRix.ImageId;

import LandeNor.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ImageEventDispatcher
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final HashSet listeners = new HashSet();
    private final List errors = new LinkedList();

    //~ Methods --------------------------------------------------------------------------------------------------------

    public synchronized void addListener(final ImageLoadListener e)
    {
        listeners.add(e);
    }

    public synchronized void removeListener(final ImageLoadListener e)
    {
        listeners.remove(e);
    }

    public synchronized void clearListeners()
    {
        listeners.clear();
    }

    private synchronized List copyListeners()
    {
        // The snapshot is taken under the lock; changes made during a notification affect only
        // later notifications.
        return Collections.unmodifiableList(new ArrayList(listeners));
    }

    public void notifyImage(final ImageId imageId)
    {
        Iterator listenerIt = copyListeners().iterator();

        while (listenerIt.hasNext())
        {
            // Anything a listener throws is logged and the loop goes on, so one failing listener
            // does not stop the rest.
            try
            {
                ImageLoadListener listener = (ImageLoadListener)listenerIt.next();
                listener.onImageLoaded(imageId);
            }
            catch (Throwable ex)
            {
                DebugManager.getDefault().printException(ex.toString(), ex);
            }
        }
    }

    public void notifyError(final Throwable throwable)
    {
        synchronized (this)
        {
            // Errors accumulate for the life of the dispatcher; nothing in this class clears them.
            errors.add(throwable);
        }

        Iterator listenerIt = copyListeners().iterator();

        while (listenerIt.hasNext())
        {
            try
            {
                ImageLoadListener listener = (ImageLoadListener)listenerIt.next();
                listener.onLoadFailed(throwable);
            }
            catch (Throwable ex)
            {
                DebugManager.getDefault().printException(ex.toString(), ex);
            }
        }
    }

    public synchronized List getErrors()
    {
        return new ArrayList(errors);
    }

    public void notifyComplete()
    {
        Iterator listenerIt = copyListeners().iterator();

        while (listenerIt.hasNext())
        {
            try
            {
                ImageLoadListener listener = (ImageLoadListener)listenerIt.next();
                listener.onLoadComplete();
            }
            catch (Throwable ex)
            {
                DebugManager.getDefault().printException(ex.toString(), ex);
            }
        }
    }
}
