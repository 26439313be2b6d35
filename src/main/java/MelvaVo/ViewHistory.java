package MelvaVo;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The changes a view tool made, in the order made. Changes that are an ImageId count as changes
 * of that image.
 */
public final class ViewHistory
{
    private final List patches = new ArrayList();

    public synchronized void push(Object patch)
    {
        patches.add(patch);
    }

    public synchronized void clear()
    {
        patches.clear();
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
        return new ArrayList(ids);
    }

    /** The changed images, for logging. */
    public synchronized String getActiveImages()
    {
        return getImageIds().toString();
    }
}
