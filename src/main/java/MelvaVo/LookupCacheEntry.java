/*
 * Pairs a windowed pixel cache with the lookup table built from it, so both are stored in a cache
 * map and fetched together as one value.
 */
package MelvaVo;

import javax.media.jai.LookupTableJAI;

public final class LookupCacheEntry
{
    private final WindowedPixelCache cache;
    private final LookupTableJAI lookupTable;

    public LookupCacheEntry(WindowedPixelCache cache, LookupTableJAI lookupTable)
    {
        this.cache = cache;
        this.lookupTable = lookupTable;
    }
    
    public static WindowedPixelCache getCache(LookupCacheEntry self)
    {
        return self.cache;
    }
    
    public static LookupTableJAI getLookupTable(LookupCacheEntry self)
    {
        return self.lookupTable;
    }
}
