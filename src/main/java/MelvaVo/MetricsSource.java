/*
 * Declares a source of read metrics with start, stop, reset and flush controls, bytes read and
 * total, and a PixelFileMetrics snapshot.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

public interface MetricsSource
{
	/**
	 * No-op instance reporting zero bytes and PixelFileMetrics.NULL_METRICS.
	 */
	public static final MetricsSource EMPTY = new MetricsSource()
	{
		public void reset()
		{
		}

		public void flush()
		{
		}

		public void stop()
		{
		}

		public void start()
		{
		}

		public long getBytesRead()
		{
			return 0;
		}

		public long getBytesTotal()
		{
			return 0;
		}

		public PixelFileMetrics getMetrics()
		{
			return PixelFileMetrics.NULL_METRICS;
		}
	};

	public void reset();

	public void flush();

	public void stop();

	public void start();

	public long getBytesRead();

	public long getBytesTotal();

	public PixelFileMetrics getMetrics();
}
