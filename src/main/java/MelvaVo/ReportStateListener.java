/*
 * Enables or disables the report viewer controls when the selected image view changes, allowing
 * them only when a series is selected and its data is present, non-empty and not loadable.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

public final class ReportStateListener implements EventListener {
    private ViewerWindow host;
    private final ReportViewerExtender owner;

    public ReportStateListener(ReportViewerExtender reportViewer, ViewerWindow viewerWindow) {
        owner = reportViewer;
        host = viewerWindow;
    }

    public void eventReceived(EventObject object) {
        // With no image area the current enabled state is left as it is rather than disabled.
        if (host.imageArea == null) {
            return;
        }
        SeriesView seriesData = host.imageArea.getSelectedSeriesView();
        if (seriesData == null) {
            owner.setActive(false);
            return;
        }
        DatasetSeries imageSet = seriesData.getSeriesData();
        if (imageSet == null) {
            owner.setActive(false);
            return;
        }
        if (imageSet.isEmpty() || imageSet.isLoadable()) {
            owner.setActive(false);
        }
        else {
            owner.setActive(true);
        }
    }
}
