package Viewer.DicomPrint.Composer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Moves the shared viewing area into a newly selected tab and focuses its selected view, except
 * while updateTabCount is rebuilding the tabs.
 */
public class PrintComposerFrame$TabPaneChangeListener implements ChangeListener
{
    private final PrintComposerFrame frame;

    private PrintComposerFrame$TabPaneChangeListener(final PrintComposerFrame frame) {
        this.frame = frame;
    }

    public void stateChanged(final ChangeEvent changeEvent) {
        if (PrintComposerFrame.isTabsUpdating(frame)) {
            frame.selectTab(PrintComposerFrame.getTabbedPane(frame).getSelectedIndex());
            frame.viewingArea.getSelectedSeriesView().getSelectedView().requestFocus();
        }
    }

    public PrintComposerFrame$TabPaneChangeListener(final PrintComposerFrame frame, final PrintComposerFrame$1 ignored) {
        this(frame);
    }
}
