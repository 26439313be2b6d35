/*
 * Closed set of cache states: the private constructor leaves these four objects as the only
 * instances, and toString returns the label each was built with.
 */
package MelvaVo;

/** State of the FrameBuffer cache. */
public final class CacheState {
    public static CacheState NO_IMAGE_DATA = new CacheState("NO_IMAGE_DATA");
    public static CacheState UNREAD_CACHE = new CacheState("UNREAD_CACHE");
    public static CacheState INITIALIZED = new CacheState("INITIALIZED");
    public static CacheState DISPOSED = new CacheState("DISPOSED");

    private final String label;

    private CacheState(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
