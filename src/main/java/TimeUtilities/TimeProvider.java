package TimeUtilities;

/**
 * Provide the current time.
 */
public interface TimeProvider {
    /**
     * Get the current time.
     *
     * @return The current time, in milliseconds.
     */
    long getCurrentTime();

    /** Default TimeProvider which returns the system time. */
    TimeProvider DEFAULT = new TimeProvider() {
        public long getCurrentTime()
        {
            return System.currentTimeMillis();
        }
    };
}
