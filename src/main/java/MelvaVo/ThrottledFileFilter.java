package MelvaVo;

import java.io.File;
import java.io.FileFilter;

/**
 * This is a wrapper for another FileFilter, but adds a delay before each
 * check, as long as the time that passed since the previous check.
 */
public final class ThrottledFileFilter implements FileFilter
{
	// record the last time this method accessed the underlying disk
	public long lastCallTime = System.currentTimeMillis();

	/** wrapped FileFilter instance, may be null */
	private FileFilter delegateFilter = null;

	/**
	 * Private with no factory shown, so instances can only be made from inside this class.
	 */
	private ThrottledFileFilter(final FileFilter delegateFilter)
	{
		this.delegateFilter = delegateFilter;
	}

	/**
	 * Throttled FileFilter that will wrap underlying filters
	 */
	public final boolean accept(final File file)
	{
		// wait in proportion to the time elapsed since the last call
		final double alpha = 1.00;
		// Elapsed time since the previous check; the sleep equals it (alpha 1.0), e.g. 200 ms
		// since the last call gives a 200 ms wait.
		final long previousTime = System.currentTimeMillis() - this.lastCallTime;
		final long waitTime = (long) (alpha * (double) (previousTime));
		try
		{
			Thread.sleep(waitTime);
		}
		catch(final InterruptedException exc)
		{
			// interruption is ignored
		}

		this.lastCallTime = System.currentTimeMillis();

		// A null delegate accepts every file, after the throttling delay.
		if(this.delegateFilter == null)
		{
			return true;
		}
		return this.delegateFilter.accept(file);
	}
}
