/*
 * A status panel whose west side holds a string-painted JProgressBar that reports percentage
 * progress. The panel registers itself with the session's task runner on construction, so
 * unregister is needed to remove it. buildLayout must run before any meter method, since all of
 * them use the bar it creates. Location and reload-warning events schedule, on the Swing event
 * thread, a switch out of indeterminate mode followed by a reset.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import GuiUtilities.Dialog.ProgressMeter;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Horizontal status panel which shows a progress meter on its left side.
 */
public final class ProgressPanel extends StatusDisplay implements ProgressMeter, SeriesLoadListener2 {

    private JProgressBar progressBar;

    public ProgressPanel(BaseViewerFrame parent) {
        super(parent);
        parent.session.taskRunner.addListener(this);
    }

    public final void buildLayout() {
        setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        createProgressBar();
        initLabels();
        initSeparator();
        add("East", eastComponent);
        add("Center", centerComponent);
        add("West", progressBar);
    }

    private void createProgressBar() {
        progressBar = new JProgressBar(0, 100);
        setMeterText("");
        progressBar.setBorder(BorderFactory.createLoweredBevelBorder());
        progressBar.setStringPainted(true);
        progressBar.setToolTipText("");
    }

    public final void setMeterText(String text) {
        progressBar.setString(text);
    }

    public final void advanceMeter(double progress) {
        // Near-zero progress leaves an indeterminate bar spinning; any larger value switches it to
        // determinate.
        if (progressBar.isIndeterminate() && progress <= 0.01) return;
        setIndeterminate(false);

        boolean changed;
        changed = updateProgress(progress);
        if (changed) progressBar.repaint();
    }

    public final void resetMeter() {
		// An indeterminate bar is not reset here; resetIndeterminateLater clears that mode first
		// and then resets.
		if (progressBar.isIndeterminate()) {
			return;
		}
        progressBar.setString("");
        boolean changed;
        changed = updateProgress(0.0);
        if (changed) repaint();
    }

    private void resetIndeterminateLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				if (progressBar.isIndeterminate()) {
					setIndeterminate(false);
					resetMeter();
				}
			}
		});
    }

    private boolean updateProgress(double progress) {
        int oldValue = progressBar.getValue();
        String oldString = progressBar.getString();

        // Example: 0.456 rounds to 46 and shows "46%"; zero or negative progress shows an empty
        // string.
        int value = (int)Math.round(progress * 100.0);
        boolean visible = progressBar.isEnabled();
        String progressString = progress <= 0.0 ? "" : Integer.toString(value) + '%';
        // Strings are compared by reference, so a newly built non-empty percent text counts as a
        // change on every call; the return value tells callers whether to repaint.
        if (!visible || value != oldValue || progressString != oldString) {
            progressBar.setEnabled(true);
            progressBar.setValue(value);
            progressBar.setString(progressString);
            return true;
        }
        return false;
    }

    public final void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        progressBar.repaint();
    }

    public final void setMeterToolTip(String tip) {
        progressBar.setToolTipText(tip);
    }

    public final void unregister() {
        frame.session.taskRunner.removeListener(this);
    }

    public final void onSeriesReady(DicomSeries series) {
    }

    public final void onSeriesLocated(SeriesLocation location, String description) {
		resetIndeterminateLater();
    }

    public final void warnCannotReload(DicomSeries series, String description) {
	    resetIndeterminateLater();
    }

}
