/*
 * Runs a DICOM upload to PACS as a Worker while showing a progress dialog. Construction happens on
 * the Swing event thread. The caller's completion callback is wrapped so the cursor is restored
 * and the dialog hidden first. The worker then reports the outcome as a status line or a dialog.
 * Every outcome path (success, cancel, exception) runs the wrapped callback.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ProgressMeterDialog;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;

import java.awt.Cursor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class PacsSendWorker implements Worker
{
    private BaseViewerFrame viewer;
    private DicomUploader sendJob;
    private SeriesSendFinishedCallback completion;

    /**
     * Same as the three-argument form, with a completion callback that does nothing.
     */
    public static WorkerController send(final BaseViewerFrame viewer,
                                        final DicomUploader sendJob)
    {
        return send(viewer, sendJob, new SeriesSendFinishedCallback() {
            public final void onFinished()
            {
            }
        });
    }

    public static WorkerController send(final BaseViewerFrame viewer,
                                        final DicomUploader sendJob,
                                        final SeriesSendFinishedCallback completion)
    {
        // Already on the event thread, so it builds directly; calling invokeAndWait from here
        // would throw.
        if (SwingUtilities.isEventDispatchThread())
            return startSend(viewer, sendJob, completion);

        // A one-element array lets the Runnable hand the controller back out of the event-thread
        // call.
        final WorkerController[] result = new WorkerController[1];

        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
                                         {
                                             public final void run()
                                             {
                                                 result[0] = sendNow(viewer, sendJob, completion);
                                             }
                                         });
        }
        catch (InterruptedException e)
        {
            // An interrupt or an exception thrown inside the Runnable is rethrown unchecked as
            // ProtocolRuntimeException.
            throw new ProtocolRuntimeException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new ProtocolRuntimeException(e);
        }

        return result[0];
    }

    private static WorkerController startSend(final BaseViewerFrame viewer,
                                              final DicomUploader sendJob,
                                              final SeriesSendFinishedCallback completion)
    {
        // Builds the dialog, the wrapped callback, the worker and its controller, then connects
        // the job's progress reporting and the dialog's cancel button to them before showing the
        // dialog.
        final ProgressMeterDialog progressDialog = new ProgressMeterDialog(viewer,
                                                                     IconLoader.load("connect-to-server.png"),
                                                                     "Sending images...");

        SeriesSendFinishedCallback finished = new SeriesSendFinishedCallback() {
            public final void onFinished()
            {
                viewer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                try
                {
                    // Delays hiding the dialog by half a second; an interrupt only shortens the
                    // pause.
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {}

                progressDialog.setVisible(false);
                // The caller's callback runs last, after the dialog is hidden, and is skipped when
                // null.
                if (completion != null)
                    completion.onFinished();
            }
        };
        PacsSendWorker worker = new PacsSendWorker(viewer, sendJob, finished);
        WorkerController controller = new WorkerController(worker);

        // The upload reports its progress into this dialog, and cancelling the dialog goes through
        // the controller.
        sendJob.progressMeter = progressDialog;
        progressDialog.setCancellable(controller);

        viewer.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        progressDialog.setVisible(true);

        return controller;
    }

    private PacsSendWorker(BaseViewerFrame viewer,
                            DicomUploader sendJob,
                            SeriesSendFinishedCallback completion)
    {
        this.viewer = viewer;
        this.sendJob = sendJob;
        this.completion = completion;
    }

    /**
     * Runs the upload and returns its count boxed as an Integer; handleSuccess unboxes it.
     */
    public final Object call() throws Exception
    {
        return new Integer(sendJob.upload());
    }

    /**
     * Cancels the job and runs completion. If the job never reached the CONNECTING stage, a status
     * line is enough; otherwise a warning explains that part of the upload may already be on the
     * server.
     */
    public final void handleCancel()
    {
        sendJob.cancel();
        completion.onFinished();

        if (!sendJob.hasReached(DicomUploader.CONNECTING))
            this.viewer.bottomPanel.setStatus("Sending images to PACS successfully cancelled.");
        else
            MultiMonitorOptionDialog.showConfirmDialog(viewer,
                                                       "Send images to PACS cancelled.\nSome images might have been uploaded...",
                                                       "Sending images to PACS",
                                                       JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Writes to the session's main window, not this viewer's, and does nothing when there is none.
     * Example: 1 gives "1 image sent to PACS"; 3 gives "3 images sent to PACS".
     */
    private void reportSentCount(int count)
    {
        BaseViewerFrame frame = viewer.session.getMainWindow();
        if (frame != null)
        {
            String sentString = (count == 1) ? " image " : " images ";
            frame.bottomPanel.setStatus(count + sentString + "sent to PACS");
        }
    }

    private void reportFailure()
    {
        String message = SelvaZaTasks.describeFailure(sendJob);

        MultiMonitorOptionDialog.showConfirmDialog(viewer,
                                                   message,
                                                   "Error sending images to PACS",
                                                   JOptionPane.DEFAULT_OPTION,
                                                   JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reaching this method does not mean the upload succeeded; the job's own success flag chooses
     * between the count message and the failure dialog.
     */
    public final void handleSuccess(Object o)
    {
        completion.onFinished();

        if (sendJob.isSuccess())
            reportSentCount(((Integer) o).intValue());
        else
            reportFailure();
    }

    /**
     * Logs the exception and closes the dialog through completion; no message is shown to the
     * user.
     */
    public final void handleException(Exception e)
    {
        DebugLog.exception("Unexpected Exception.", e);
        completion.onFinished();
    }

    /**
     * Same as startSend; this is the entry point used from inside the event-thread Runnable.
     */
    public static WorkerController sendNow(BaseViewerFrame viewer,
                                            DicomUploader sendJob,
                                            SeriesSendFinishedCallback completion)
    {
        return startSend(viewer, sendJob, completion);
    }
}
