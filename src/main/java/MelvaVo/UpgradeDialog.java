/*
 * Checks a PACS server for a newer viewer and runs the upgrade. checkForUpgrade reads the upgrade
 * file on a background thread and passes the result to offerUpgrade on the event thread, where the
 * user is asked. On yes, startUpgrade shows this non-modal dialog and runs
 * UpgradeInfo.prepareUpgrade on a second thread, which reports into the progress panel and
 * disposes the dialog at the end. report and showMessage are called from these worker threads, so
 * they post their dialogs to the event thread.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Offers the upgrade that the PACS server's upgrade file announces and shows its downloads.
 */
public final class UpgradeDialog extends JDialog
{
    /**
     * Track used when the preferences name none.
     */
    private static final String STABLE_TRACK = "stable";

    private final UpgradeInfo upgradeInfo;
    private final DownloadProgressPanel progressPanel = new DownloadProgressPanel();

    /**
     * Non-modal, so the setVisible call in startUpgrade returns at once and the download thread
     * can start. setLocationRelativeTo(null) centres the dialog on the screen.
     */
    private UpgradeDialog(UpgradeInfo upgradeInfo)
    {
        super(JOptionPane.getRootFrame(), "Upgrading " + ProductInfo.getAppName(), false);
        this.upgradeInfo = upgradeInfo;
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(new JLabel("Downloading the upgrade; " + ProductInfo.getAppName() + " restarts when it is done."), BorderLayout.NORTH);
        getContentPane().add(progressPanel, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Reads the upgrade file below serverUrl in the background. When the installed versions are
     * older than the track's latest, the user is asked to upgrade; below the track's minimum the
     * upgrade is required. With quiet set, a failed check is only logged.
     */
    public static void checkForUpgrade(final URL serverUrl, final boolean quiet)
    {
        // A URL that ViewerMode.isHttpUrl rejects ends the check here, with no thread and no
        // message, even when quiet is false.
        if (!ViewerMode.isHttpUrl(serverUrl))
        {
            return;
        }
        new Thread("UpgradeCheck")
        {
            public void run()
            {
                try
                {
                    // UPGRADE_URL_PATH is resolved against serverUrl by the usual relative-URL
                    // rules, so the result depends on whether serverUrl ends in '/'.
                    URL upgradeUrl = new URL(serverUrl, UpgradeInfo.UPGRADE_URL_PATH);
                    String track = ViewerPreferences.getInstance().getUpgradeTrack();
                    final UpgradeInfo info = new UpgradeInfo(upgradeUrl, track != null ? track : STABLE_TRACK);
                    // The check goes on only when the file has data for the chosen track and
                    // isUpdateInstalled returns true. Otherwise it only traces, with no dialog,
                    // whatever quiet says.
                    if (!info.hasTrackData() || !info.isUpdateInstalled())
                    {
                        DebugLog.trace("No upgrade available from " + upgradeUrl);
                        return;
                    }
                    // This flag decides in offerUpgrade whether saying no ends the application.
                    final boolean required = info.isUpdateAvailable();
                    // The question is a Swing dialog, so it is posted to the event thread instead
                    // of being shown from this worker thread.
                    EventQueue.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            offerUpgrade(info, required);
                        }
                    });
                }
                catch (MalformedURLException e)
                {
                    report(e, quiet);
                }
                catch (ViewerException e)
                {
                    report(e, quiet);
                }
            }
        }.start();
    }

    private static void report(Exception e, boolean quiet)
    {
        DebugLog.exception("Unable to check for upgrades", e);
        // A failure is always logged; quiet only suppresses the warning dialog.
        if (!quiet)
        {
            showMessage("Unable to check for upgrades:\n" + e.getMessage(), JOptionPane.WARNING_MESSAGE);
        }
    }

    private static void showMessage(final String message, final int type)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                MultiMonitorOptionDialog.showMessageDialog(null, message, "Upgrade", type);
            }
        });
    }

    private static void offerUpgrade(UpgradeInfo info, boolean required)
    {
        String message = required
            ? "This version of " + ProductInfo.getAppName() + " is no longer supported by the server and must be upgraded."
            : "A new version of " + ProductInfo.getAppName() + " is available.";
        int answer = JOptionPane.showConfirmDialog(null, message + "\nUpgrade now?", "Upgrade", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION)
        {
            new UpgradeDialog(info).startUpgrade();
        }
        else if (required)
        {
            // Declining a required upgrade closes the viewer.
            ExitAction.exitApplication();
        }
    }

    private void startUpgrade()
    {
        setVisible(true);
        new Thread("Upgrade")
        {
            public void run()
            {
                try
                {
                    upgradeInfo.prepareUpgrade(progressPanel);
                }
                catch (ViewerException e)
                {
                    DebugLog.exception("Upgrade failed", e);
                    showMessage("The upgrade failed:\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
                }
                finally
                {
                    // Runs in finally, so the progress dialog closes after a failure as well as
                    // after a success; the error message is posted separately and stays open.
                    dispose();
                }
            }
        }.start();
    }
}
