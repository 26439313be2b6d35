/*
 * Shows each of two warning dialogs at most once per instance. start reports that a series
 * exceeded RAM and was compressed harder, and stop reports that the disk cache could not be
 * created. Each flag is checked and set under the instance lock, and it is never cleared. As a
 * result, concurrent or repeated calls produce no second dialog. The dialogs are queued on the AWT
 * event thread, so callers on any thread return without waiting for the user.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

public final class CacheWarnings implements Startable2
{
    private BaseViewerFrame monitor;
    private boolean ramWarningShown;
    private boolean diskWarningShown;

    public CacheWarnings(BaseViewerFrame parentMonitor)
    {
        monitor = parentMonitor;
        ramWarningShown = false;
        diskWarningShown = false;
    }

    public void start()
    {
        synchronized (this)
        {
            // The flag is set while the lock is held, before the dialog is shown. A second caller
            // racing past this point therefore sees true and returns.
            if (ramWarningShown)
            {
                return;
            }

            ramWarningShown = true;
        }

        // The dialog is queued outside the synchronized block, so the lock is never held while
        // dialog work runs.
        showWarningDialog(
                "Image quality warning",
                "The requested series exceeds the memory (RAM) capacity of your computer.\n" +
                        "A higher compression ratio has been applied and the images may not be of diagnostic quality.\n" +
                        "For full fidelity, select the image and press the Lossless button.\n" +
                        "\n" +
                        "To avoid this message, you can increase your default compression ratio in the User Preferences."
        );
    }

    public void stop()
    {
        synchronized (this)
        {
            if (diskWarningShown)
            {
                return;
            }

            diskWarningShown = true;
        }

        showWarningDialog(
                "Could not create disk cache",
                "Your system does not have enough disk space to create an image cache.\n" +
                        "Series loaded to full quality may show up with blank images.\n" +
                        "Please increase available disk space (for best performance)\n" +
                        "or increase the default image compression ratio."
        );
    }

    /**
     * invokeLater only queues the work, and this method returns at once. The modal dialog then
     * runs on the event thread, parented to the viewer frame passed to the constructor.
     */
    private void showWarningDialog(final String title, final String message)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                MultiMonitorOptionDialog.showConfirmDialog(monitor, message, title,
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
            }
        });
    }
}
