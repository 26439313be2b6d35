/*
 * Action of the DICOM settings panel that checks a remote node with a C-ECHO. actionPerformed
 * reads the connection parameters from the panel and cancels any check still pending. It then
 * starts the echo through CallableUtilities, with the outcome handed to callbacks through the
 * event-thread invoker. Last, it stores the call together with its dot timer as the panel's
 * pending call, so the next click can cancel them.
 */
package MelvaVo;

import ZentaLia.Services.DicomConnectionParameters;
import ZentaLia.Services.VerifyScu;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * "Verify AE Title" of the DICOM settings: sends a C-ECHO from the workstation's AE title to the
 * selected node in the background and tells the outcome in the panel's status line, with a dot
 * added every half second while waiting.
 */
public final class UploadTask implements ActionListener
{
    private final DicomSettingsPanel panel;

    public UploadTask(final DicomSettingsPanel panel)
    {
        this.panel = panel;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        final DicomConnectionParameters params = DicomSettingsPanel.getConnectionParameters(panel);
        // Until the panel yields parameters there is nothing to verify, and the status line is
        // left as it is.
        if (params == null)
        {
            return;
        }
        final Cancellable pending = DicomSettingsPanel.getPendingCall(panel);
        if (pending != null)
        {
            // Keeps one check at a time: an earlier one still pending is cancelled before its
            // status line is overwritten.
            pending.cancel();
        }
        final String waiting = "Verifying " + params.getCalledAe() + " at " + params.getHost() + ":" + params.getPort();
        DicomSettingsPanel.showStatus(panel, waiting);
        final Timer timer = new Timer(500, new ActionListener()
        {
            // Grows by one dot every 500 ms, so after 1.5 s the status shows the waiting text
            // followed by three dots.
            private final StringBuffer dots = new StringBuffer();

            public final void actionPerformed(final ActionEvent e)
            {
                dots.append('.');
                DicomSettingsPanel.showStatus(panel, waiting + dots);
            }
        });
        final Cancellable call = CallableUtilities.execute(new Callable()
        {
            public Object call() throws Exception
            {
                // null means the echo succeeded, else the reason it failed
                return new VerifyScu(params).pingWithMessage();
            }
        }, new CallAdapter()
        {
            public void handleSuccess(final Object result)
            {
                // Both outcomes stop the timer first; otherwise its next tick would replace the
                // result with the waiting text again.
                timer.stop();
                DicomSettingsPanel.showStatus(panel, result == null
                        ? "Verification of " + params.getCalledAe() + " succeeded."
                        : "Verification of " + params.getCalledAe() + " failed: " + result);
            }

            public void handleException(final Exception e)
            {
                timer.stop();
                DicomSettingsPanel.showStatus(panel, "Verification of " + params.getCalledAe() + " failed: " + e.getMessage());
            }
        }, Invoker.EVENT_THREAD_INVOKER);
        timer.start();
        // The timer starts only after the call is submitted. Storing call and timer together as
        // the pending call is what lets a later click reach both through getPendingCall.
        DicomSettingsPanel.setPendingCall(panel, new TimedCancellable(this, call, timer));
    }
}
