package MelvaVo;

import TimeUtilities.StopWatch;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetricsUtilities;

/**
 * Holds pixel file metrics together with two stop watches, one for total time
 * and one for secondary activity.
 */
public final class MetricsTimer implements MetricsSource
{
  /** The metrics to be reported. */
	private PixelFileMetrics metrics;

  /** Tracks total active time. */
  private StopWatch primaryWatch;

  /** Tracks secondary time. */
  private StopWatch secondaryWatch;

  public MetricsTimer()
  {
    // Uses the default stop watch factory and a fresh metrics instance.
    this(StopWatch.DEFAULT_STOP_WATCH_FACTORY, PixelFileMetricsUtilities.newPixelFileMetricsInstance());
  }

  /**
   * Creates the two stop watches using the given factory.
   */
  private MetricsTimer(
    StopWatch.StopWatchFactory stopWatchFactory,
    PixelFileMetrics metrics)
  {
    primaryWatch = stopWatchFactory.createStopWatch();
    secondaryWatch = stopWatchFactory.createStopWatch();

    this.metrics = metrics;
  }

  /** Switches on the primary stop watch. */
  public final void reset()
  {
    primaryWatch.start();
  }

  /** Switches off the primary stop watch. */
  public final void flush()
  {
    primaryWatch.stop();
  }

  /** As reset: the primary stop watch runs. */
  public final void start()
  {
    reset();
  }

  /** As flush: the primary stop watch stops. */
  public final void stop()
  {
    flush();
  }

  /** The bytes read through the codec. */
  public final long getBytesRead()
  {
    return metrics.getDataRead();
  }

  /** The bytes read and written through the codec. */
  public final long getBytesTotal()
  {
    return metrics.getDataRead() + metrics.getDataWritten();
  }

  /** Switches on the secondary stop watch. */
  public final void startSecondary()
  {
    secondaryWatch.start();
  }

  /** Switches off the secondary stop watch. */
  public final void stopSecondary()
  {
    secondaryWatch.stop();
  }

  /**
   * Returns the pixel file metrics.
   */
  public final PixelFileMetrics getMetrics()
  {
    return metrics;
  }

  /**
   * Cumulative over all start/stop periods of the secondary watch.
   */
  public final long getSecondaryTime()
  {
    return secondaryWatch.getCumulativeTime();
  }

  public final long getTotalTime()
  {
    return primaryWatch.getCumulativeTime();
  }

}
