package MelvaVo;

/**
 * An interface allowing access to app-dependent memory calls.
 */
public interface MemorySource
{
    /**
     * ViewerManager treats more than 150 MB here as large paging space.
     */
    long getAvailableBytes();
}
