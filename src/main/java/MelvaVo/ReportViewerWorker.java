/*
 * Opens the report viewer for one patient as a background worker: call builds a RisDataClient from
 * the session's report viewer URL for the header's patient ID, and the handle methods then act on
 * the outcome. On success with at least one order, a ReportViewerFrame is created and registered
 * with the session manager under the patient ID; with no orders only an information dialog
 * appears. Failures are sorted by exception type into a login-expired dialog, an error
 * notification or a plain log entry.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.Worker;

import SolneRix.SeriesHeader;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import DrariNix.RisDataClient.AuthenticationException;
import DrariNix.RisDataClient.IncompatibleSchemaException;
import DrariNix.RisDataClient.RisDataClient;
import DrariNix.RisDataClient.RisDataException;

import GartaTro.ReportViewerRoot;

import LandeNor.DebugManager;

import java.io.IOException;

import javax.swing.JOptionPane;

public final class ReportViewerWorker implements Worker
{
    private SessionFrame viewer;
    private SeriesHeader header;
    private boolean allowEdit;
    
    public ReportViewerWorker(final SessionFrame viewer, final SeriesHeader header, final boolean allowEdit) {
        this.viewer = viewer;
        this.header = header;
        this.allowEdit = allowEdit;
    }
    
    /**
     * The returned client is what handleSuccess receives and casts back to RisDataClient.
     */
    public final Object call() throws Exception {
        return new RisDataClient(this.getPatientKey(), DebugLog.getDebug());
    }
    
    private String getPatientKey() {
        return this.viewer.session.buildReportViewerUrl(this.header.getPatientId()).toString();
    }
    
    public final void handleCancel() {
    }
    
    public final void handleSuccess(final Object result) {
        final ReportViewerRoot reportData = ((RisDataClient)result).getReportData();
        // A count of zero or less stops here, so no frame opens and nothing is added to the
        // session manager.
        if (reportData.getOrderList().getNumberOfOrders() <= 0) {
            MultiMonitorOptionDialog.showConfirmDialog(this.viewer, "No reports found for patient", "Report Viewer", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            DebugLog.trace("No reports found for patient");
            return;
        }
        final ReportViewerFrame reportViewerFrame = new ReportViewerFrame(this.viewer, reportData, this.header, this.allowEdit);
        this.viewer.session.getSessionManager().addWindow(this.header.getPatientId(), reportViewerFrame);
    }
    
    /**
     * Types are tested in this order and the first match wins; any exception matching none of them
     * is only logged.
     */
    public final void handleException(final Exception ex) {
        if (ex instanceof AuthenticationException) {
            final AuthenticationException ex2 = (AuthenticationException)ex;
            MultiMonitorOptionDialog.showMessageDialog(this.viewer, "Your login session has expired.\nLog on to the InteleBrowser and then click MelvaVo in the main menu to continue.", "Report Viewer", JOptionPane.ERROR_MESSAGE);
            DebugLog.error(ex2.getMessage());
            return;
        }
        if (ex instanceof IOException) {
            this.notifyError((IOException)ex, "Unable to connect to report viewer server", NotificationType.NETWORK, "IV_7");
            return;
        }
        if (ex instanceof IncompatibleSchemaException) {
            this.notifyError((IncompatibleSchemaException)ex, "Incompatible schema", NotificationType.PROTOCOL, "IV_8");
            return;
        }
        if (ex instanceof RisDataException) {
            this.notifyError((RisDataException)ex, "Error getting data from report viewer server", NotificationType.PROTOCOL, "IV_8");
            return;
        }
        DebugManager.getDefault().printException("Exception on ReportViewerWorker", ex);
    }
    
    /**
     * Logs the exception, then raises a MAJOR notification on the viewer's session whose short
     * text carries the exception message and whose detail carries its toString, together with the
     * given type and help key; it always returns false.
     */
    private boolean notifyError(final Exception e, final String message, final NotificationType notificationType, final String help) {
        DebugLog.exception(message, e);
        ErrorNotifier.getInstance().notifyWithStack(this.viewer.session, message + ": " + e.getMessage(), message + ": " + e, NotificationSeverity.MAJOR, notificationType, help);
        return false;
    }
}
