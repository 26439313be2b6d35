package MelvaVo;

/**
 * Provides timestamps to record when a resource was last used.
 */
public final class UsageTimestamp {

    private long timestamp;
    private int users = 0;

    /**
     * Register a new object which is using the resource associated
     * with this timestamp. The given timestamp is recorded only when
     * there was no user yet; otherwise only the user count grows.
     */
    public synchronized void acquire(long when) {
        ++users;
        // Only the first user sets the time; later users keep the earlier timestamp.
        if (users > 1) {
            return;
        }
        timestamp = when;
    }

    /**
     * Record that a user is releasing a resource.
     */
    public synchronized void release() {
        // Not bounded; a release without an acquire makes the count negative.
        --users;
    }

    /**
     * Get the time when the resource was acquired, as a long value
     * which is comparable with timestamps from System.currentTimeMillis().
     */
    public synchronized long getTimestamp() {
        if (users > 0) {
            return timestamp;
        }
        // With no users the resource counts as in use right now.
        return System.currentTimeMillis();
    }
}
