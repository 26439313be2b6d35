package MelvaVo;

import LandeNor.Debug;
import LandeNor.DebugManager;

import com.syrobex.systemutilities.lib.SystemUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Manages memory utilization and caching for all available <code>TimedValue</code>s.
 */
public final class ViewerManager
{

    /**
     * Returns the singleton instance.
     */
    public static ViewerManager getInstance()
    {
        return INSTANCE;
    }

    // Debug methods

    private static Debug getLogger()
    {
        return DebugManager.getDefault();
    }

    // Listeners

    public final synchronized void addListener(final CacheWarnings listener)
    {
        this.listeners.add(listener);
    }

    public final synchronized void removeListener(final CacheWarnings listener)
    {
        this.listeners.remove(listener);
    }

    // Lifecycle

    private synchronized void setActive(final boolean active)
    {
        this.active = active;
    }

    public final synchronized boolean isActive()
    {
        return this.active;
    }

    /**
     * Deactivates the manager and removes the temp files.
     */
    public final synchronized void shutdown()
    {
        getLogger().printTrace("Cleaning up temp files...");
        // Cleared before the temp files are removed, so isActive already reports false during
        // cleanup. The hook added in the constructor also runs this at JVM exit.
        this.active = false;
        TempDirectoryManager.getInstance().destroy(true);
    }

    // Components registry

    public final synchronized void register(final TimedValue manager)
    {
        this.consumers.add(manager);
        // Totals are recomputed, then the budget is updated with force, so compression may be
        // rebalanced to make room for the new consumer.
        recomputeCachedBytes();
        updateBudget(true);
    }

    /**
     * Recomputes the cached bytes and the budget after a consumer's size changed.
     */
    public final synchronized void refresh()
    {
        recomputeCachedBytes();
        updateBudget(true);
    }

    public final synchronized void unregister(final TimedValue manager)
    {
        // Remove all related images from the cache

        for (final Iterator i = this.cache.keySet().iterator(); i.hasNext();)
        {
            final FrameBuffer display = (FrameBuffer)i.next();

            if (display.manager == manager)
            {
                i.remove();
            }
        }

        this.consumers.remove(manager);
        recomputeCachedBytes();
        // Unregistering recomputes the budget without force, so compression ratios are never
        // raised back here.
        updateBudget(false);
    }

    /**
     * Bookkeeping for cached bytes.
     */
    private void recomputeCachedBytes()
    {
        // Rebuilt from scratch rather than adjusted, so the total matches the cache after bulk
        // removals.
        this.cachedBytes = 0;

        for (final Iterator i = this.cache.keySet().iterator(); i.hasNext();)
        {
            this.cachedBytes += ((FrameBuffer)i.next()).getProgressValue();
        }
    }

    /**
     * getValue is read as a compression ratio and getTimeMillis as a size. Ratios of 1.0 or more
     * add nothing to the weighted sum. A resulting budget of 0 means no limit, and then no
     * rebalancing happens.
     */
    private void updateBudget(final boolean force)
    {
        // Indexed in consumers iteration order. rebalanceCompression walks the set in the same
        // order, so consumers must not change in between.
        final double[] ratios = new double[this.consumers.size()];
        double totalWeightedSize = 0;
        double totalSize = 0;
        int idx = 0;

        for (final Iterator i = this.consumers.iterator(); i.hasNext();)
        {
            final TimedValue comp = (TimedValue)i.next();

            ratios[idx] = comp.getValue();
            double size = comp.getTimeMillis();

            if (ratios[idx] < 1.0)
            {
                totalWeightedSize += ratios[idx] * size;
            }

            totalSize += size;
            idx++;
        }

        this.budget = budgetFor(totalWeightedSize + totalSize);

        if (this.budget <= 0)
        {
            return;
        }

        if (!force)
        {
            return;
        }

        rebalanceCompression(totalWeightedSize, totalSize, ratios);
    }

    private long budgetFor(final double cap)
    {
        // Example: 1000 MB physical memory gives a threshold of 800 - 50 = 750 MB. A larger cap
        // returns the 100 MB minimum budget; anything else returns 0, meaning no limit.
        if (cap > this.physicalMemory * MAX_HEAP_FRACTION - MIN_HEADROOM)
        {
            return minimumBudget();
        }
        else
        {
            return 0;
        }
    }

    private long minimumBudget()
    {
        return (long)(this.physicalMemory * MIN_FRACTION);
    }

    /**
     * Largest single consumer size plus 10%, never below the minimum budget. A 200 MB largest
     * consumer gives 220 MB.
     */
    private long computeMaxBudget()
    {
        long result = 0;

        for (final Iterator i = this.consumers.iterator(); i.hasNext();)
        {
            final TimedValue comp = (TimedValue)i.next();
            long size = comp.getTimeMillis();

            if (size > result)
            {
                result = size;
            }
        }

        result = Math.max((long)(result * SIZE_MARGIN), minimumBudget());

        return result;
    }

    /**
     * Rebalances compression rate if necessary so that
     * all files fit into the cache.
     *
     * @param totalWeightedSize sum of component weighted sizes
     * @param totalSize          sum of component sizes
     * @param ratios          compression ratios per component
     */
    private void rebalanceCompression(final double totalWeightedSize, final double totalSize, final double[] ratios)
    {
        // Example: 1000 MB physical memory gives a 320 MB target. With totalSize 800 MB, maxRatio
        // is 0.4. A consumer at 0.5 is lowered because 0.4 < 0.45; one at 0.43 is kept because 0.4
        // is not below 0.387.
        final double budget = this.physicalMemory * TARGET_FRACTION;

        if (totalWeightedSize <= 0 || totalSize <= 0)
        {
            return;
        }

        final double maxRatio = budget / totalSize;

        int idx = 0;
        boolean changed = false;

        for (final Iterator i = this.consumers.iterator(); i.hasNext(); ++idx)
        {
            final TimedValue comp = (TimedValue)i.next();

            // Only ratios below 1.0 are lowered, and only when the new ratio is more than 10%
            // below the old one.
            if (ratios[idx] >= 1.0 || !(maxRatio < ratios[idx] * COMPRESSION_THRESHOLD))
            {
                continue;
            }

            comp.setValue(maxRatio);
            changed = true;

            getLogger().printTrace(
                    "Changing default compression for " + idx + " from " + ratios[idx] + " to " + maxRatio);
        }

        if (!changed)
        {
            return;
        }

        // Listeners are told only if some ratio changed, and they are called while this monitor is
        // held.
        notifyListeners();
    }

    private void notifyListeners()
    {
        for (final Iterator i = this.listeners.iterator(); i.hasNext();)
        {
            ((CacheWarnings)i.next()).start();
        }
    }

    public final synchronized void notifyListenersSync()
    {
        for (final Iterator i = this.listeners.iterator(); i.hasNext();)
        {
            ((CacheWarnings) i.next()).stop();
        }
    }

    // Cache methods

    /**
     * Adds the display into the cache if it's not there.
     *
     * @param display the display to be added
     */
    public final synchronized void track(final FrameBuffer display)
    {
        // Displays that cannot allocate, or whose manager is not registered, are ignored.
        if (!display.canAllocate() || !this.consumers.contains(display.manager))
        {
            return;
        }

        final boolean wasCached = this.cache.containsKey(display);
        // The map uses access order, so put also moves an already cached display to the most
        // recently used end. Eviction scans from the least recently used end.
        this.cache.put(display, null);
        
        // Bytes are counted once per display, so tracking it again does not inflate cachedBytes.
        if (!wasCached)
        {
            this.cachedBytes += display.getProgressValue();
        }
    }

    /**
     * Removes the display from the cache if it's there.
     *
     * @param display the display to be removed
     */
    public final synchronized void untrack(final FrameBuffer display)
    {
        final boolean wasCached = this.cache.containsKey(display);
        this.cache.remove(display);

        // Subtracts only when the display was present, keeping cachedBytes equal to the sum over
        // the cache.
        if (wasCached)
        {
            this.cachedBytes -= display.getProgressValue();
        }
    }

    /**
     * Called by the system to allow monitoring or buffer allocation.
     * Evicts cached buffers on demand if memory runs low.
     *
     * @param bufferSource -- descriptor of the future buffer
     */
    public final synchronized void allocateBuffer(final ProgressSource bufferSource, boolean force)
    {
        // Without force, nothing is allocated while the cache is over budget.
        if (!force)
        {
            if (!isWithinBudget())
            {
                return;
            }
        }

        boolean normalEviction = true;

        // Up to 10 passes. Each pass may wait for eviction, lower the budget, or try the
        // allocation.
        int numTries = TOTAL_TRIES;

        while (numTries > 0)
        {
            --numTries;

            if (!isWithinBudget())
            {
                waitForMemory(bufferSource.getProgressValue());
            }

            // With 150 MB or less of free paging space, the budget is first lowered step by step
            // before any allocation. Once reduceBudget returns false, this path is skipped.
            if (normalEviction && !hasLargeVirtualMemory())
            {
                normalEviction = reduceBudget(false);
                continue;
            }

            try
            {
                bufferSource.finish();
                return;
            }
            catch (OutOfMemoryError oome)
            {
                // An OutOfMemoryError lowers the budget and retries. It is rethrown once the
                // budget is already at its floor.
                if (reduceBudget(true))
                {
                    getLogger().printTrace("WARNING: caught exception " + oome.toString() + " in allocateBufferMemory(). Reducing memory usage.");
                }
                else
                {
                    throw oome;
                }
            }
        }

        throw new RuntimeException("Failed to allocate memory after 10 attempts");
    }

    /**
     * Steps: no limit becomes computeMaxBudget, and anything above the minimum drops to the
     * minimum. After that, and only with forceDrop, the budget halves down to FIRST_RELEASE_BATCH.
     * With a 100 MB minimum: 100, 50, 25, 12.5, 6.25, 5 MB, then false.
     */
    private boolean reduceBudget(final boolean forceDrop)
    {
        if (this.budget <= 0)
        {
            this.budget = computeMaxBudget();
            return true;
        }
        else if (this.budget > minimumBudget())
        {
            this.budget = minimumBudget();
            return true;
        }
        else if (forceDrop)
        {
            if (this.budget == FIRST_RELEASE_BATCH)
            {
                return false;
            }

            this.budget /= 2;

            if (this.budget < FIRST_RELEASE_BATCH)
            {
                this.budget = FIRST_RELEASE_BATCH;
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    private void waitForMemory(final long bytesNeeded)
    {
        // A blocking policy never waits. It evicts once, including unfinished loads, and only when
        // the cache exceeds the budget by more than 70 MB.
        if (isPolicyBlocking())
        {
            // Sync eviction; if there is still pressure from async release, release as much as necessary

            if (this.cachedBytes - this.budget > PAGING_BUFFER)
            {
                evict(bytesNeeded, true);
            }

            return;
        }

        // Otherwise this repeats while only unfinished entries remain. wait releases this monitor
        // for up to 5 s, letting other synchronized calls such as untrack run. An interrupt ends
        // the wait early.
        while (evict(bytesNeeded, false) == AllocationResult.waitResult())
        {
            try
            {
                wait(TOTAL_WAIT_MILLIS);
            }
            catch (final InterruptedException ie)
            {
                // stop waiting
                break;
            }
        }
    }

    public final synchronized void setMemoryPolicy(final MemoryPolicy policy)
    {
        this.memoryPolicy = policy;
    }

    private boolean isPolicyBlocking()
    {
        if (this.memoryPolicy == null)
        {
            return false;
        }

        return this.memoryPolicy.isBlocking();
    }

    /**
     * Manages cache memory utilization.
     *
     * @param bytesNeeded         size of buffer to be allocated
     * @param allowUnfinished   set to <code>true</code> if
     *                          the data load should not be interrupted
     * @return AllocationResult if succeeded or not
     */
    private AllocationResult evict(final long bytesNeeded, final boolean allowUnfinished)
    {
        // The target is the requested bytes plus the excess over budget, with the excess capped at
        // 5 MB. Example: 2 MB needed, 110 MB cached, 100 MB budget gives an excess of 10 MB,
        // capped to 5, so the target is 7 MB. Without a budget the target is just bytesNeeded.
        long bytesBudget = bytesNeeded;

        if (this.budget > 0)
        {
            long excessBytes = this.cachedBytes - this.budget;

            if (excessBytes < 0)
            {
                excessBytes = 0;
            }

            bytesBudget = (excessBytes > EVICTON_BATCH_SIZE) ? bytesBudget + EVICTON_BATCH_SIZE : bytesBudget + excessBytes;
        }

        long freed = 0;

        // Gather victims

        final List victims = new ArrayList();

        // Scans from least recently used. Unless allowUnfinished, entries without a pending value
        // are skipped. The last victim may overshoot the target.
        for (final Iterator i = this.cache.keySet().iterator(); i.hasNext() && freed < bytesBudget;)
        {
            final FrameBuffer entry = (FrameBuffer)i.next();

            if (!allowUnfinished && !entry.hasPendingValue())
            {
                continue;
            }

            freed += entry.getProgressValue();
            victims.add(entry);
        }

        if (!victims.isEmpty())
        {
            // Victims are released only after the scan, so the map is not being iterated while
            // they are released.
            for (Iterator j = victims.iterator(); j.hasNext();)
            {
                final FrameBuffer victim = (FrameBuffer)j.next();
                victim.release(true);
            }

            return AllocationResult.evictedResult();
        }

        // Nothing was eligible but the cache is not empty, so the caller waits and retries.
        if (this.cache.size() > 0)
        {
            return AllocationResult.waitResult();
        }

        return AllocationResult.emptyResult();
    }

    private boolean hasLargeVirtualMemory()
    {
        final long freePaging = availableMemory();

        return (freePaging > LARGE_VIRTUAL_BUFFER_SIZE);
    }

    private boolean isWithinBudget()
    {
        // A budget of 0 or less means no limit.
        if (this.budget <= 0)
        {
            return true;
        }

        return this.cachedBytes < this.budget;
    }

    /**
     * Available virtual memory.
     * @return amount of virtual memory available in bytes
     */
    private long availableMemory()
    {
        if (this.memorySource != null)
        {
            return this.memorySource.getAvailableBytes();
        }

        return SystemUtilities.getVirtualMemoryAvailable();
    }

    private void setMemorySource(final MemorySource memorySource)
    {
        this.memorySource = memorySource;
    }

    /**
     * Return the physical memory.
     */

    public final long getPhysicalMemory()
    {
        return this.physicalMemory;
    }

    private void initPhysicalMemory(final long defaultMemory)
    {
        if (defaultMemory > 0)
        {
            this.physicalMemory = defaultMemory;
            return;
        }

        this.physicalMemory = 0;

        // The property is in megabytes: "2048" gives 2048 * 1024 * 1024 = 2147483648 bytes. The
        // long multiplication avoids int overflow.
        final String physicalMemory = System.getProperty(MELVAVO_RAM_PHYSICAL);

        if (physicalMemory != null)
        {
            try
            {
                this.physicalMemory = Integer.parseInt(physicalMemory) * 1024L * 1024L;
                getLogger().printTrace("Physical Memory = " + this.physicalMemory);
            }
            catch (final NumberFormatException nfe)
            {
                getLogger().printWarning(
                        "Cannot parse system property " + MELVAVO_RAM_PHYSICAL + " with value " + physicalMemory);
            }
        }

        // Never below the JVM maximum heap, whether the property is missing, unparsable or too
        // small.
        if (this.physicalMemory < maxHeap())
        {
            this.physicalMemory = maxHeap();
            getLogger().printTrace("Physical memory not specified or less than JVM max memory. Using JVM max memory = " + this.physicalMemory);
        }
    }

    /**
     * Boundary between small and large paging space.
     */
    private static final long LARGE_VIRTUAL_BUFFER_SIZE = 150L << 20;

    /**
     * Headroom subtracted from the usable heap when deciding whether a budget is needed.
     */
    public static final long MIN_HEADROOM = 50L << 20;

    /**
     * Acceptable compression threshold.
     */
    private static final double COMPRESSION_THRESHOLD = 0.9;

    /**
     * Maximum heap fraction to leave when using budgets.
     */
    public static final double MAX_HEAP_FRACTION = 0.8;

    /**
     * Minimum budget as a fraction of total physical memory.
     */
    private static final double MIN_FRACTION = 0.10;

    /**
     * Budget/total cache size balance.
     */
    public static final double SIZE_MARGIN = 1.1;

    /**
     * Total cache size per physical memory.
     */
    private static final double TARGET_FRACTION = 0.32;

    /**
     * Lower bound of the budget when it is halved.
     */
    public static final long FIRST_RELEASE_BATCH = 5 << 20;

    /**
     * Upper bound of the excess bytes added to each eviction.
     */
    private static final long EVICTON_BATCH_SIZE = 5L << 20;

    /**
     * Run shutdown hook to clean up and exit as needed.
     */
    private ViewerManager()
    {
        // Purge all stale temp files

        TempDirectoryManager.getInstance().destroy(false);

        this.budget = 0;

        this.consumers = new HashSet();
        // The third argument true selects access order, so iteration runs least recently used
        // first.
        this.cache = new LinkedHashMap(INITIAL_CAPACITY, LOAD_FACTOR, ENABLED);
        this.cachedBytes = 0;
        this.listeners = new ArrayList();
        this.active = true;

        // 0 means no override, so the system property and heap size decide.
        initPhysicalMemory(0);

        Runtime.getRuntime().addShutdownHook(
                new Thread()
                {
                    public final void run()
                    {
                        shutdown();
                    }
                }
        );
    }

    private static long maxHeap()
    {
        return Runtime.getRuntime().maxMemory();
    }

    private synchronized int getCacheSize()
    {
        return this.cache.size();
    }

    private synchronized long getCachedBytes()
    {
        return this.cachedBytes;
    }

    private synchronized long getBudget()
    {
        return this.budget;
    }

    /**
     * Initial cache capacity.
     */
    private static final int INITIAL_CAPACITY = 16;

    /**
     * Load factor specification.
     */
    private static final float LOAD_FACTOR = 0.75f;

    /**
     * Enable LRU cache.
     */
    private static final boolean ENABLED = true;

    /**
     * Maximum allocation tries.
     */
    private static final int TOTAL_TRIES = 10;

    /**
     * Wait time in msecs between eviction attempts.
     */
    private static final int TOTAL_WAIT_MILLIS = 5000;

    /**
     * Excess cached bytes over the budget that trigger eviction under a blocking policy.
     */
    private static final long PAGING_BUFFER = 70L << 20;

    // Data members

    private static final String MELVAVO_RAM_PHYSICAL = "melvavo.ram.physical";

    /**
     * Singleton instance.
     */

    private static ViewerManager INSTANCE = new ViewerManager();

    /**
     * Sets of observers.
     */

    private Set consumers;

    /**
     * The cache.
     */

    private LinkedHashMap cache;

    /**
     * Cached buffers size in bytes. Updated as displays are tracked and untracked.
     */

    private long cachedBytes;
    private List listeners;
    public boolean active;
    /**
     * 0 or less means no limit.
     */
    private long budget = 0;

    /**
     * Physical memory available to use for compression
     */
    public long physicalMemory;

    /** Whether the JVM runs on 32-bit Windows, where the address space limits the image cache. */
    public final boolean windows32 = System.getProperty("os.name", "").startsWith("Windows")
            && "32".equals(System.getProperty("sun.arch.data.model"));

    /**
     * Object to access total available memory.
     */
    private MemorySource memorySource = null;

    /**
     * null counts as non-blocking.
     */
    public MemoryPolicy memoryPolicy = null;
}
