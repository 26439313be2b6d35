/*
 * Viewer action for zooming. The "ZOOM" command runs performWithRefresh. perform opens the ZOOM
 * tool set, applies its scroll tools to the viewer and clears the busy state with that tool set's
 * cursor. The "ZOOM-PRESETS" command passes the factor given at construction to zoomOut on the
 * selected view, then refreshes that series view's images.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;

public final class ZoomTool extends ViewerAction {
    private double zoomFactor;

    public ZoomTool(final BaseViewerFrame baseViewerFrame) {
        super(baseViewerFrame);
        // Without a given factor it stays 0.0, which is the value "ZOOM-PRESETS" would pass to
        // zoomOut.
        this.zoomFactor = 0.0;
    }

    public ZoomTool(final BaseViewerFrame viewer, final double zoomFactor) {
        super(viewer);
        this.zoomFactor = 0.0;
        this.viewer = viewer;
        this.zoomFactor = zoomFactor;
    }

    @Override
    public final void handleAction(final ActionEvent actionEvent) {
        if (actionEvent.getActionCommand().equals("ZOOM")) {
            this.performWithRefresh();
        }
        else {
            if (actionEvent.getActionCommand().equals("ZOOM-PRESETS")) {
                this.applyZoom(this.zoomFactor);
            }
        }
    }

    @Override
    public final void perform() {
        final ToolSet openTab;
        (openTab = this.openTab("ZOOM")).applyScrollTools(this.viewer);
        this.setBusy(false, openTab.getCursor(), "ZOOM");
    }

    private void applyZoom(final double n) {
        final SeriesView seriesView;
        (seriesView = this.viewer.imageArea.getSelectedSeriesView()).getSelectedView().zoomOut(n);
        seriesView.refreshImages();
    }
}
