/*
 * Action behind the DICOM View Reports items: it finds the search pane from the event and either
 * hands the provider's selected items to SeriesGrouping with a ResultCollector, or opens reports
 * for the first selected row directly.
 */
package MelvaVo;

import DataModels.DataModel;

import java.awt.event.ActionEvent;
import java.util.List;

public final class ReportSeriesAction extends ViewerAction2 {
    private final boolean forceNewWindow;
    private final ReportViewerExtender owner;

    public ReportSeriesAction(ReportViewerExtender reportViewer, boolean toEnd) {
        super();
        owner = reportViewer;
        forceNewWindow = toEnd;
    }

    public void handleEvent(ActionEvent event) {
        DicomSearchPane pane = SearchResultUtilities.findSearchPane(event);
        if (pane == null) {
            return;
        }
        if (forceNewWindow) {
            SeriesGrouping.findSeries(pane.getResultProvider().getSelectedItems(), new ResultCollector(this));
        }
        else {
            openSeries(pane.getSelection().getItems());
        }
    }

    private void openSeries(List selection) {
        // Only the first row is used, and an empty selection makes next() throw
        // NoSuchElementException.
        DataModel rowState = (DataModel) selection.iterator().next();
        DicomAttributeModel dicomState = new DicomAttributeModel(rowState);
        DataSource dataSource = SearchResultUtilities.getSeriesSearchState(rowState);
        ReportViewerActions.loadReports(ReportViewerExtender.getHost(owner), dataSource, dicomState, false);
    }

    /**
     * Static bridge that lets other classes run the private openSeries.
     */
    public static void openSeriesOf(ReportSeriesAction action, List selection) {
        action.openSeries(selection);
    }
}
