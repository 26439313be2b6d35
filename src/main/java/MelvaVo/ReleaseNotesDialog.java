/*
 * Shows a non-modal HTML dialog that says it is loading and then fills itself from a URL found on
 * a background thread. The constructor builds and shows the window, then calls load. Its thread
 * either hands the found URL to the pane's setPage or puts an error text into the pane on the
 * event thread.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Help > Release Notes: the release notes of the latest viewer version, as named by the upgrade
 * file of the window's PACS server; read in the background.
 */
public final class ReleaseNotesDialog extends JDialog
{
    private final JEditorPane notesPane = new JEditorPane("text/html", "Loading release notes...");

    public ReleaseNotesDialog(BaseViewerFrame owner)
    {
        // The false argument makes the dialog non-modal, so setVisible in this constructor returns
        // at once and load runs right after it.
        super(owner, ProductInfo.getAppName() + " Release Notes", false);
        notesPane.setEditable(false);
        JScrollPane scroller = new JScrollPane(notesPane);
        scroller.setPreferredSize(new Dimension(640, 480));
        getContentPane().add(scroller, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
        // The window is already on screen here, so the placeholder text stays visible while the
        // thread reads the server.
        load(owner.session.serverUrl);
    }

    private void load(final URL serverUrl)
    {
        new Thread("ReleaseNotes")
        {
            public void run()
            {
                String error = null;
                try
                {
                    // A server URL that is not HTTP gets a message without any network access.
                    if (!ViewerMode.isHttpUrl(serverUrl))
                    {
                        error = "No PACS server to read the release notes from.";
                    }
                    else
                    {
                        // The upgrade file's URL is UPGRADE_URL_PATH resolved against the server
                        // URL, with "stable" passed along; the viewer upgrade URL it yields is the
                        // page that is shown.
                        URL notes = new UpgradeInfo(new URL(serverUrl, UpgradeInfo.UPGRADE_URL_PATH), "stable").getViewerUpgradeUrl();
                        notesPane.setPage(notes);
                    }
                }
                catch (IOException e)
                {
                    error = "Unable to read the release notes: " + e.getMessage();
                }
                catch (ViewerException e)
                {
                    error = "Unable to read the release notes: " + e.getMessage();
                }
                // On success the text is left to setPage, so only failures replace it.
                if (error != null)
                {
                    // The anonymous Runnable can capture only a final local, so the message is
                    // copied here.
                    final String message = error;
                    EventQueue.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            notesPane.setText(message);
                        }
                    });
                }
            }
        }.start();
    }
}
