package Viewer.DicomPrint.Composer;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

/**
 * Recomputes true-size permission and reapplies it to the layout of the first series view whenever
 * a calibration event arrives.
 */
public final class PrintComposerFrame$CalibrationListener implements EventListener
{
    private final PrintComposerFrame frame;

    private PrintComposerFrame$CalibrationListener(final PrintComposerFrame frame) {
        this.frame = frame;
    }

    public final void eventReceived(final EventObject eventObject) {
        frame.updateTrueSizeProperty();
        frame.getState().applyTrueSizeToLayout(frame.viewingArea.getSeriesView(0));
    }

    public PrintComposerFrame$CalibrationListener(final PrintComposerFrame frame, final PrintComposerFrame$1 ignored) {
        this(frame);
    }
}
