package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ProgressDialogUtilities;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import DrariNix.RisDataClient.AuthenticationException;

import GartaTro.ReportViewer;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/*
 * Opens the report viewer for the patient of the selected series, either by
 * showing an already open one or by loading the reports from the data source.
 */
public final class ReportViewerActions extends ViewerAction2 {
    private final BaseViewerFrame host;

    public ReportViewerActions(final BaseViewerFrame host) {
        this.host = host;
    }

    /*
     * Wrapper to call the openReportViewer function
     */
    public final void onAction(final ActionEvent e) {
        // Any other action command is ignored, so no viewer opens for it.
        if (e.getActionCommand().equals("REPORT-VIEWER")) {
            openReportViewer(host, false /* exportSupported */);
        } else if (e.getActionCommand().equals("REPORT-EXPORT")) {
            openReportViewer(host, true /* exportSupported */);
        }
    }

    /*
     * Open up the report viewer, if the series is available.
     */
    public static void openReportViewer(final BaseViewerFrame baseViewer,final boolean exportSupported) {
        // This check comes first because resolveSeriesHeader below throws when the viewport holds
        // no image.
        boolean seriesAvailable = !baseViewer.imageArea.getSelectedSeriesView().getSeriesData().isEmpty();

        // --- Check to make sure the params are okay
        FrameController mainControl = baseViewer.mainController;
        // The empty-viewport message is also shown when reports are disabled, even if a series is
        // present.
        if (!mainControl.isAvailable() || !seriesAvailable) {
            baseViewer.showMessage("The selected viewport does not contain a series.\nPlease select a viewport containing a series before requesting patient report.", "Empty Viewport"); //NON-NLS
            return;
        }

        ViewerSession session = baseViewer.session;

        // The data source may be null here; loadReports handles that by telling the user reports
        // are unavailable.
        DataSource source = baseViewer.imageArea.getSelectedSeriesView().getDatasetMetadata().getDataSource();
        SeriesHeader header = resolveSeriesHeader(baseViewer);

        loadReports(baseViewer, source, header, exportSupported);

    }

    /*
     * Open up the report viewer GUI, if not open, show the previously opened one.
     */
    public static void openOrCreateViewer(final SessionFrame viewerFrame, SeriesHeader header, final boolean exportSupported) {
        ViewerSession session = viewerFrame.session;
        ViewerWindowManager windowManager = session.getSessionManager();


        // Report windows are keyed by patient ID, so there is at most one per patient, shared by
        // every series of that patient.
        ReportViewerFrame reportViewerFrame = windowManager.getWindow(header.getPatientId());

        //--- One is already created, just show it
        if (reportViewerFrame != null) {
            //--- Update the header in case it is changed
            reportViewerFrame.updateHeader(header);
            // Deiconify before show so a minimized window is restored, not just brought forward.
            GuiUtilities.deiconify(reportViewerFrame);
            reportViewerFrame.show();
            return;
        }

        //--- Create the reportViewerFrame through the ReportViewerWorker.
        ReportViewerWorker reportViewerWorker = new ReportViewerWorker(viewerFrame, header, exportSupported);

        // Building the frame runs on a cancellable worker so the GUI stays responsive while the
        // server connects.
        final WorkerController workerController = WorkerControllerUtilities.createCancellableController(
                reportViewerWorker,
                viewerFrame,
                IconLoader.load("network-connect.png"),
                "Connecting to Report Viewer Server...");
        workerController.start();
    }

    /*
     * Loads the reportViewerFrame by using the source's Credentials and fetching
     * the reports on the AsynchronousCallable (thread).
     */
    public static void loadReports(final SessionFrame viewerFrame, final DataSource source, final SeriesHeader header, final boolean exportSupported) {
        ViewerWindowManager windowManager = viewerFrame.session.getSessionManager();
        String patientId = header.getPatientId();

        // Without credentials there is nothing to fetch with, so the user is told, and no request
        // or progress dialog starts.
        if (source == null || source.getCredentials() == null) {
            MultiMonitorOptionDialog.showConfirmDialog(viewerFrame, "Reports are unavailable for this patient", "Report Viewer", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE); // NON-NLS
            DebugLog.trace("Reports are unavailable for this patient"); // NON-NLS
            return;
        }

        // This check runs after the credentials check, so an already open viewer is not shown when
        // the source has no credentials.
        ReportViewerFrame frame = windowManager.getWindow(patientId);

        //--- One is already open, just show it
        if (frame != null) {
            //--- Update the header as well, since the series contained might be different
            frame.updateHeader(header);
            GuiUtilities.deiconify(frame);
            frame.show();
            return;
        }

        // The listener runs when the fetch finishes; it creates the frame and registers it under
        // the patient ID.
        CallListener callback = createLoadListener(viewerFrame, header, exportSupported);

        AsynchronousCallable request = new AsynchronousCallable() {
            public TaskController call(CallListener listener) {
                // getCredentials is read again at call time, not captured from the earlier check.
                return source.getCredentials().createController(header, listener);
            }
        };
        ProgressDialogUtilities.showCancellableProgressDialog(request, viewerFrame, IconLoader.load("network-connect.png"), "Connecting to Report Viewer Server...", callback);
    }

    /*
     * An anonymous object helper function to specify what goes on when the
     * AsynchronousCallable returns.
     */
    private static CallListener createLoadListener(final SessionFrame viewerFrame, final SeriesHeader header, final boolean exportSupported) {
        return new CallAdapter() {
            public final void handleSuccess(Object reports) {
                ReportViewer viewer = (ReportViewer) reports;
                // A frame is created only when at least one order exists; zero orders gives an
                // informational dialog instead.
                if(viewer.getOrderList().getNumberOfOrders() > 0) {
                    ReportViewerFrame newView = new ReportViewerFrame(viewerFrame, viewer, header, exportSupported);
                    // Registering the window lets later requests for this patient reuse it instead
                    // of fetching again.
                    viewerFrame.session.getSessionManager().addWindow(header.getPatientId(), newView);
                } else {
                    MultiMonitorOptionDialog.showConfirmDialog(viewerFrame, "No reports found for this patient", "Report Viewer", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE); // NON-NLS
                    DebugLog.trace("No reports found for patient"); // NON-NLS
                }
            }

            public final void handleException(Exception e) {
                // After the expired-login dialog, handling goes on to the checks below, so the
                // exception is also logged.
                if(e instanceof AuthenticationException) {
                    MultiMonitorOptionDialog.showMessageDialog(viewerFrame, "Your login session has expired.\nLog on to the InteleBrowser and then click MelvaVo in the main menu to continue.", "Report Viewer", JOptionPane.ERROR_MESSAGE); // NON-NLS
                    DebugLog.error(e.getMessage());
                }
                // Only NotificationException reaches the error notifier; anything else is just
                // logged.
                if(e instanceof NotificationException) {
                    handleFailure(viewerFrame, (NotificationException)e);
                } else {
                    DebugLog.exception("Exception on ReportViewerWorker", e);
                }
            }
        };
    }

    /*
     * Reports a failure detected while loading the reports.
     */
    public static boolean handleFailure(SessionFrame viewerFrame, NotificationException e) {
        return reportLoadFailure(viewerFrame, e);
    }

    /*
     * Help function called from the handlefailure, wrapper that formats the error
     * exception.
     */
    private static boolean reportLoadFailure(SessionFrame viewerFrame, NotificationException e) {
        DebugLog.exception(e.getMessage(), e);
        // The short text pairs the message with causeMessage, and the second text uses the
        // exception's own string form.
        ErrorNotifier.getInstance().notifyWithStack(
                viewerFrame.session,
                e.getMessage() + ": " + e.causeMessage,
                e.getMessage() + ": " + e,
                e.severity,
                e.type,
                e.details);
        // Always false, so callers of handleFailure always get false back.
        return false;
    }

    /*
     * Helper function used to resolve the SeriesHeader for viewport model and
     * throws an exception if it isnt found in the Dataset.
     */
    private static SeriesHeader resolveSeriesHeader(final BaseViewerFrame baseViewer) {
        ViewportModel viewportModel =
                baseViewer.imageArea.getSelectedSeriesView().getSelectedView().getDisplayState();

        // Throws, rather than returning null, when the selected view lies outside the dataset.
        if (!viewportModel.isImageAvailable()) {
            throw new IllegalArgumentException("Selected SeriesView is outside of Dataset");
        }

        ImageId imageId = viewportModel.getImageId();
        return viewportModel.getSeries().resolveSeries(imageId).getSeriesHeader();
    }
}
