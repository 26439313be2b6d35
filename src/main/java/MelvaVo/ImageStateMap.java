package MelvaVo;

import SolneRix.ImageId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * View states indexed by ImageId. Images without an entry start from the
 * default settings. It is not thread safe.
 */
public final class ImageStateMap implements ImageDataCache
{
    /**
     * The default settings that are applied for images not in this map.
     */
    public ImageStateMap(ImageViewState settings)
    {
        // Defaults are copied, so later changes to the caller's object do not affect this map.
        defaultSettings = new ImageViewState(settings);
    }

    private ImageStateMap(ImageStateMap other)
    {
        // Default settings are copied by the chained constructor and every pair is deep-copied, so
        // the two maps share no state.
        this(other.defaultSettings);

        final Iterator iter = other.states.entrySet().iterator();
        while (iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry)iter.next();
            states.put(entry.getKey(), new ViewStatePair((ViewStatePair)entry.getValue()));
        }
    }

    public ImageDataCache copy()
    {
        return new ImageStateMap(this);
    }

    /**
     * Returns the working settings for the given imageId, creating them from
     * the default settings if needed.
     */
    public ImageViewState getEntry(ImageId imageId)
    {
        return getOrCreateState(imageId, defaultSettings).working;
    }

    /**
     * Replaces the settings for the given imageId.
     */
    public void putEntry(ImageId imageId, ImageViewState settings)
    {
        // A new entry is created from the given settings and then set again from them.
        getOrCreateState(imageId, settings).setAll(settings);
    }

    public void clear()
    {
        final Iterator iter = states.values().iterator();
        while (iter.hasNext())
        {
            final ViewStatePair state = (ViewStatePair)iter.next();
            // Restores each image's saved state; entries stay in the map.
            state.restoreSaved();
        }
    }

    public void release()
    {
        final Iterator iter = states.values().iterator();
        while (iter.hasNext())
        {
            final ViewStatePair state = (ViewStatePair)iter.next();
            state.syncWindowLevel();
        }
    }

    private ViewStatePair getOrCreateState(ImageId imageId, ImageViewState settings)
    {
        // An entry is created on first access and kept, so even reads add to the map.
        if (!states.containsKey(imageId))
        {
            states.put(imageId, new ViewStatePair(settings));
        }
        return (ViewStatePair)states.get(imageId);
    }

    private final Map states = new HashMap();
    private final ImageViewState defaultSettings;
}
