/*
 * Swing panel with a label and a 0–100 percent bar for one download at a time. getProgressMeter
 * resets both for a new URL and hands back a meter whose fractions move the bar. Every component
 * update is queued on the event dispatch thread, so the meter may be called from a download
 * thread.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows the progress of the upgrade downloads, one file after the other.
 */
public final class DownloadProgressPanel extends JPanel
{
    private final JLabel fileLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public DownloadProgressPanel()
    {
        super(new BorderLayout(5, 5));
        progressBar.setStringPainted(true);
        add(fileLabel, BorderLayout.NORTH);
        add(progressBar, BorderLayout.CENTER);
    }

    /**
     * Returns a meter for the download of url; it shows the file's name and moves the bar.
     */
    public final ProgressMeter getProgressMeter(final URL url)
    {
        // The reset is queued rather than run at once. Because the event queue keeps order, meter
        // updates queued after this call still land after the reset.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                fileLabel.setText("Downloading " + url.getFile());
                progressBar.setValue(0);
            }
        });
        return new ProgressMeter()
        {
            public void advanceMeter(final double fractionDone)
            {
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // A fraction of 0.456 gives Math.round(45.6) = 46. The bar's model clamps
                        // anything outside 0–100.
                        progressBar.setValue((int) Math.round(fractionDone * 100));
                    }
                });
            }
        };
    }

    /**
     * Reads the bar directly, so it reflects only updates the event thread has already run, not
     * ones still queued.
     */
    public final int getPercentDone()
    {
        return progressBar.getValue();
    }
}
