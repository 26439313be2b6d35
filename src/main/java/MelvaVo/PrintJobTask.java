/*
 * A ProgressMeterWorker. While call() runs, the controller's progress percentages go to the meter
 * given through setProgressMeter. The warnings returned by call() reach handleSuccess, which shows
 * them. A failure reaches handleException, which logs it, records it in the session's error list
 * and shows it. Each of the three outcome handlers frees the image provider.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ProgressMeter;
import GuiUtilities.Worker.ProgressMeterWorker;

import ZentaLia.Print.DicomPrintImageProvider;
import ZentaLia.Print.DicomPrintJobController;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Sends one print job to a DICOM printer in the background: call() runs the job's film session
 * and reports its progress, cancelling stops it between images. The rendered images are freed
 * whatever the outcome.
 */
public final class PrintJobTask implements ProgressMeterWorker
{
    private final ViewerSession session;
    private final DicomPrintJobController controller;
    private final DicomPrintImageProvider images;
    /**
     * Starts as the null meter, so call() can report progress even when no meter was ever set.
     */
    private ProgressMeter progressMeter = ProgressMeter.NULL_PROGRESS_METER;

    public PrintJobTask(ViewerSession session, DicomPrintJobController controller, DicomPrintImageProvider images)
    {
        this.session = session;
        this.controller = controller;
        this.images = images;
    }

    /**
     * A print job of the print composer.
     */
    public PrintJobTask(FrameController composerState, DicomPrintJobController controller, DicomPrintImageProvider images)
    {
        // Takes the session from the composer frame's viewer, so the outcome is recorded against
        // that session.
        this(composerState.viewer.session, controller, images);
    }

    public final void setProgressMeter(ProgressMeter progressMeter)
    {
        this.progressMeter = progressMeter;
    }

    /**
     * @return the warnings the printer gave, a list of status texts
     */
    public final Object call() throws Exception
    {
        // The adapter reads the progressMeter field on each advance and passes every percentage
        // through unchanged.
        controller.print(new DicomPrintJobController.PrintProgressMeter() {
            public void advanceMeter(double percentage) {
                progressMeter.advanceMeter(percentage);
            }
        });
        // Read only after print returns normally; an exception from print skips this and goes to
        // handleException.
        return controller.getWarnings();
    }

    public final void handleCancel()
    {
        // The job is stopped before the images it prints from are freed.
        controller.cancelPrintJob();
        images.dispose();
    }

    public final void handleSuccess(Object result)
    {
        images.dispose();
        List warnings = (List) result;
        // A null or empty list means the printer gave no warnings, so nothing is shown.
        if (warnings != null && !warnings.isEmpty())
        {
            StringBuffer message = new StringBuffer("The printer reported warnings:");
            for (Iterator it = warnings.iterator(); it.hasNext();)
            {
                // Puts one status text on each line; for example, two warnings give the heading
                // followed by two lines.
                message.append('\n').append(it.next());
            }
            // The same text goes to the session's error list as information and to a warning
            // dialog.
            ErrorNotifier.getInstance().recordInfo(session, message.toString());
            MultiMonitorOptionDialog.showMessageDialog(null, message.toString(), "Print Warnings", JOptionPane.WARNING_MESSAGE);
        }
    }

    public final void handleException(Exception exception)
    {
        images.dispose();
        DebugLog.exception("Error printing", exception);
        ErrorNotifier.getInstance().recordError(session, "Error printing: " + exception.getMessage());
        MultiMonitorOptionDialog.showMessageDialog(null, "Error printing: " + exception.getMessage(), "Print Error", JOptionPane.ERROR_MESSAGE);
    }
}
