/*
 * Handles an action event for one series: on the DISPLAY-DATASET command it looks the series up by
 * uid in the session's state tracker, shows a loading message, and passes the series to the layout
 * manager. An unknown uid is logged and nothing is displayed.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class DisplaySeriesAction extends ViewerAction2 {

    private ViewerWindow viewer;
    private String seriesUid;
    private int seriesIndex;

    public DisplaySeriesAction(ViewerWindow viewer, String seriesUid, int seriesIndex) {
        this.viewer = viewer;
        this.seriesUid = seriesUid;
        this.seriesIndex = seriesIndex;
    }

    public final void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("DISPLAY-DATASET")) {
            DicomSeries image;
            if ((image = viewer.session.stateTracker.getSeries(seriesUid)) == null) {
                DebugLog.error(new StringBuffer().append("Series uid ").append(seriesUid).append(" is not in SeriesSet").toString());
                return;
            }
            try {
                viewer.status.setMessage("Loading series...");
                viewer.layoutManager.displaySeries(-1, image, seriesIndex, false);
            } finally {
                // This release sits in finally, so it runs even when displaySeries throws.
                image.releaseViewReference();
            }
        }
    }
}
