package TimeUtilities;

/**
 * Measures time in milliseconds over one or more start/stop periods.
 */
public class StopWatch {

    /** Makes the stop watches of a class, so that a test can hand in its own. */
    public interface StopWatchFactory {
        StopWatch createStopWatch();
    }

    public static final StopWatchFactory DEFAULT_STOP_WATCH_FACTORY = new StopWatchFactory() {
        public StopWatch createStopWatch() {
            return new StopWatch();
        }
    };

    /**
     * -1 means not running.
     */
    private long mStartTime = -1;
    private long mCumulativeTime = 0;

    /** Starts a period; a running watch goes on from where it was. */
    public synchronized void start() {
        // Starting a running watch keeps the first start time, so no time is lost or counted
        // twice.
        if (mStartTime < 0) {
            mStartTime = currentTime();
        }
    }

    /** Ends the period and returns its length; 0 if the watch was not running. */
    public synchronized long stop() {
        if (mStartTime < 0) {
            return 0;
        }
        long elapsed = currentTime() - mStartTime;
        mStartTime = -1;
        mCumulativeTime += elapsed;
        return elapsed;
    }

    /** The time of all ended periods, and of the running one so far. */
    public synchronized long getCumulativeTime() {
        // For example, ended periods of 200 and 300 ms plus 50 ms of a running one give 550.
        return mCumulativeTime + (mStartTime < 0 ? 0 : currentTime() - mStartTime);
    }

    /**
     * Subclasses can override this to run against a controlled clock.
     */
    protected long currentTime() {
        return System.currentTimeMillis();
    }
}
