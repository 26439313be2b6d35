package MelvaVo;

import java.awt.image.renderable.ParameterBlock;
import java.util.WeakHashMap;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;

/**
 * This class is a rendering step that applies colour map settings to an image through a JAI lookup.
 */
public final class CmapImageRenderingStep extends ImageLayer
{
    /** cache of computed lookup tables: global across all colormaps */
    private static final WeakHashMap lookupTableCache;
    
    static 
    {
        lookupTableCache = new WeakHashMap();
    }

    /** The model context for this rendering step */
    private ViewportModel renderingContext;

    /** The current colour-map-settings object that this rendering step is based off */
    private WindowLevelColourmap lastSettings = null;

    /** Lock holder tied to the listeners of the current colour-map settings */
    private LockHolder lookupTable = null;

    public CmapImageRenderingStep(ViewportModel renderingContext)
    {
        this.renderingContext = renderingContext;
        resetState();
    }
    
    private void resetState()
    {
        WindowLevelColourmap currentSettings = this.renderingContext.getDisplayParameters().windowState;
        // The check is by identity: only a different settings object triggers a reset, not changes
        // made inside the same object.
        if (lastSettings != currentSettings)
        {
            // If the settings associated with the current view of this step have changed, then we need to recalculate the 
            // contents based on the new data in the colour-map-settings object

            // 1. Store the new current colour-map-settings
            this.lastSettings = currentSettings;
            
            // 2. Set up the lockHolder
            this.lookupTable = new LockHolder(lastSettings.listeners);
        }
    }
    
    public final PlanarImage processImage(PlanarImage input)
    {
        resetState();
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(input);
        pb.add(getCache());
        return JAI.create("lookup", pb);
    }

    public final boolean needsRecompute()
    {
        resetState();
        return (lookupTable.isLocked());
    }
    
    public final void invalidateState()
    {
        resetState();
        // Acquiring the lock marks the step as stale. needsRecompute then reports true.
        this.lookupTable.acquire();
    }
    
    public final void clearImage()
    {
        super.clearImage();
        // Clearing the reference forces resetState to rebuild the lock holder on the next use.
        this.lastSettings = null;
    }

    private LookupTableJAI getCache()
    {
        ImageData data = getCurrentLookupSpec();
        // The table is built only once for each settings object and shared by all steps. Every
        // call re-applies the current window to the cached pixels.
        LookupCacheEntry cacheEntry = (LookupCacheEntry)lookupTableCache.get(lastSettings);
        if (cacheEntry == null)
        {
            WindowedPixelCache cache = new WindowedPixelCache(lastSettings);
            LookupTableJAI lookupTable = new LookupTableJAI(cache.getPixels(data));
            cacheEntry = new LookupCacheEntry(cache, lookupTable);
            lookupTableCache.put(lastSettings, cacheEntry);
        }
        
        LookupCacheEntry.getCache(cacheEntry).applyWindow(data);
        return LookupCacheEntry.getLookupTable(cacheEntry);
    }
    
    /**
     * Gets the current lookup spec, or a default one if it cannot be loaded.
     */
    private ImageData getCurrentLookupSpec()
    {
        ImageSlice model = this.renderingContext.getImageBounds();
        try
        {
            return model.getRealTransform();
        } catch (ImageLoadException loadFailure)
        {
            // If the image fails to load, a default spec is used so rendering can still go ahead.
            return ImageData.identity();
        }
    }

    public final String toString()
    {
        // This builds or updates the shared lookup cache as a side effect.
        return "CmapImageRenderingStep[" + getCache() + "]";
    }
}
