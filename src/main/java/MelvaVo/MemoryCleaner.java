package MelvaVo;

/**
 * Background thread that keeps the disk cache within its watermarks and frees memory when the
 * heap is nearly full. Only one cleaner runs at a time.
 */
public final class MemoryCleaner extends Thread
{
    private static final long INTERVAL_MILLIS = 60000L;
    private static final double HEAP_LIMIT = 0.9;
    private static MemoryCleaner running;

    private final CacheManager cacheManager;

    public MemoryCleaner(CacheManager cacheManager)
    {
        super("MemoryCleaner");
        this.cacheManager = cacheManager;
        // A daemon thread, so it does not keep the JVM running at exit.
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Starts this cleaner unless one is already running.
     */
    public synchronized void start()
    {
        // The class lock guards the static running field across instances; the method's own lock
        // covers only this instance.
        synchronized (MemoryCleaner.class)
        {
            if (running != null && running.isAlive())
            {
                return;
            }
            running = this;
        }
        super.start();
    }

    public void run()
    {
        while (true)
        {
            Runtime runtime = Runtime.getRuntime();
            // Example: total 800 MB, free 100 MB and max 1000 MB give 0.7, which is below
            // HEAP_LIMIT.
            double used = (double) (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory();
            if (used > HEAP_LIMIT)
            {
                // This is only a request to the JVM; the cache pass below runs either way.
                System.gc();
            }
            // Cache trimming runs on every pass, whether or not the heap is nearly full.
            cacheManager.run();
            try
            {
                Thread.sleep(INTERVAL_MILLIS);
            }
            catch (InterruptedException e)
            {
                // An interrupt is the only way out of the loop; it ends the thread.
                return;
            }
        }
    }
}
