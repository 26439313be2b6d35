/*
 * Counts finished units of work and pushes the fraction done to a ProgressMeter at each step
 * boundary and at the end; every call is ignored when there is no meter.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

/**
 * Reports progress to a <code>ProgressMeter</code> every <code>step</code> units.
 */
public final class ReadProgressTracker {

	private int total; 
	private int done;
	private int step;
	private int nextReport;

	private ProgressMeter meter;

	public ReadProgressTracker(int total, int step, ProgressMeter meter) {
		this.meter = meter;
		this.total = total;
		this.step = step;
		done = 0;
		nextReport = step;
	}

	public final void increment() {
		advance(1);		
	}
	
	public final void advance(int x) {
		if (meter == null) return;
		done += x;
		// E.g. total 10, step 4: reports at 4, 8 and 10, as 0.4, 0.8 and 1.0.
		if (done >= nextReport || done >= total) {
			nextReport += step;
			double percent = (double)done / total;
			meter.advanceMeter(percent);
		}
	}

}
