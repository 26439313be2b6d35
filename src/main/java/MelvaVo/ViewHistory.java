package MelvaVo;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The changes a view tool made, in the order made. Changes that are an ImageId count as changes
 * of that image.
 */
public final class ViewHistory
{
    /**
     * May hold any object, repeats included, since push adds without checking; only ImageId
     * entries count as images.
     */
    private final List patches = new ArrayList();
    /** The images each load listener last asked for. */
    private final Map requests = new HashMap();

    public synchronized void push(Object patch)
    {
        patches.add(patch);
    }

    public synchronized void clear()
    {
        // Requests are forgotten too, so after a clear every listener's next isApplied is false.
        patches.clear();
        requests.clear();
    }

    /** Whether the listener already asked for exactly these images. */
    public synchronized boolean isApplied(ImageLoadListener listener, Set imageIds)
    {
        // A listener that never applied gives false; a null set throws NullPointerException.
        return imageIds.equals(requests.get(listener));
    }

    /**
     * Records the listener's request: its images count as changed (to be loaded) from now on.
     */
    public synchronized void applyTo(ImageLoadListener listener, Set imageIds, boolean allFrames)
    {
        // Stored as a copy, so later changes to the caller's set do not alter what isApplied
        // compares against.
        requests.put(listener, new HashSet(imageIds));
        for (Iterator i = imageIds.iterator(); i.hasNext(); ) {
            final Object id = i.next();
            // Keeps ids added here from repeating; the check is linear in the history length.
            if (!patches.contains(id)) {
                patches.add(id);
            }
        }
    }

    /** Whether a change was recorded for the image. */
    public synchronized boolean contains(ImageId id)
    {
        return patches.contains(id);
    }

    /** The images changes were recorded for, each once, in the order first changed. */
    public synchronized List getImageIds()
    {
        final Set ids = new LinkedHashSet();
        for (Iterator i = patches.iterator(); i.hasNext(); ) {
            final Object patch = i.next();
            if (patch instanceof ImageId) {
                ids.add(patch);
            }
        }
        // A new list each call; callers may change it without touching the history.
        return new ArrayList(ids);
    }

    /** The changed images, for logging. */
    public synchronized String getActiveImages()
    {
        return getImageIds().toString();
    }
}
