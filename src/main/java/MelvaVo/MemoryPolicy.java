package MelvaVo;

/**
 * How the viewer behaves when image memory runs short: blocking waits until memory is freed,
 * otherwise the request fails at once.
 */
public final class MemoryPolicy
{
    /**
     * These are the only two instances, so == and isBlocking agree.
     */
    public static final MemoryPolicy BLOCKING = new MemoryPolicy(true);
    public static final MemoryPolicy NON_BLOCKING = new MemoryPolicy(false);

    private final boolean blocking;

    private MemoryPolicy(boolean blocking)
    {
        this.blocking = blocking;
    }

    public final boolean isBlocking()
    {
        return blocking;
    }
}
