package GuiUtilities.Worker;

import GuiUtilities.Dialog.ProgressMeter;

/**
 * A Worker that reports its progress to a ProgressMeter while it runs.
 */
public interface ProgressMeterWorker extends Worker
{
	/**
	 * Sets the meter to report to; called before the work starts.
	 */
	void setProgressMeter(ProgressMeter progressMeter);
}
