/*
 * Three sentinel instances report an allocation outcome; callers compare them by identity, and the
 * private constructor keeps any other instance from existing.
 */
package MelvaVo;

/**
 *  Allocation result indicator.
 */
public final class AllocationResult
{
    private AllocationResult()
    {
    }

    /**
     * Each accessor returns the same instance on every call, so a == test against it is reliable.
     */
    public static AllocationResult waitResult()
    {
        return AllocationResult.WAIT;
    }

    public static AllocationResult evictedResult()
    {
        return AllocationResult.EVICTED;
    }

    public static AllocationResult emptyResult()
    {
        return AllocationResult.EMPTY;
    }

    private static AllocationResult EVICTED = new AllocationResult();
    private static AllocationResult EMPTY = new AllocationResult();
    private static AllocationResult WAIT = new AllocationResult();
}
