/*
 * Shows a small undecorated window with an icon, a progress bar and a Cancel button while a
 * SeriesImageLoader exports images. The bar's range is the job's first and last image index. A
 * Swing timer polls the job once a second and shows the first index plus the job's loaded count.
 * The timer stops itself once the job reports it has loaded or been cancelled. The timer runs only
 * after show() is called. Pressing Cancel cancels the job and then disposes the window, and
 * dispose() also stops the timer.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/*
 * Shows the progress of an export operation and lets the user cancel it.
 */

public final class ExportProgressWindow extends JWindow implements
		ActionListener

{

	/**
	 * One second between polls, so the bar can trail the job's real count by up to a second.
	 */
	private static final int TIMER_DELAY_MS = 1000;

	private JProgressBar progressBar;

	private JButton cancelButton;

	/**
	 * The timer reads firstImage, lastImage, loadedCount, loaded and cancelled from this job
	 * without any locking.
	 */
	private SeriesImageLoader exportJob;

	private Timer progressTimer;

	public ExportProgressWindow(BaseViewerFrame parent, SeriesImageLoader exportJob)

	{

		super(parent);

		this.exportJob = exportJob;
		JPanel p = new JPanel(new BorderLayout());
		p.setBackground(Color.ORANGE);
		p.setBorder(new LineBorder(Color.BLACK, 5, true));
		getContentPane().setLayout(new BorderLayout());
		this.setBackground(Color.ORANGE);
		progressBar = new JProgressBar();
		progressBar.setEnabled(true);
		progressBar.setStringPainted(true);
		progressBar.setBorderPainted(true);
		// Minimum and maximum come from the job's image indexes, so the value is an index and not
		// a count: with firstImage 10, lastImage 49 and loadedCount 20, the bar shows 30 in the
		// range 10..49.
		progressBar.setMinimum(this.exportJob.firstImage);
		progressBar.setMaximum(this.exportJob.lastImage);

		p.add("Center", new JLabel(IconLoader.load("export.png")));

		JPanel progressPanel = new JPanel(new BorderLayout());

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		Box box = new Box(BoxLayout.X_AXIS);
		box.setBorder(new EmptyBorder(8, 8, 8, 8));
		box.add(Box.createGlue());
		box.add(cancelButton);
		box.add(Box.createGlue());
		progressBar.setString("Exporting JPEG images...");

		progressPanel.add("North", progressBar);
		progressPanel.add("South", box);

		p.add("South", progressPanel);
		getContentPane().add("Center", p);
		setSize(300, 125);
		progressTimer = new Timer(TIMER_DELAY_MS, new ActionListener()

		{

			public final void actionPerformed(ActionEvent e)

			{

				progressBar.setValue(progressBar.getMinimum()
						+ exportJob.loadedCount);
				if (exportJob.loaded || exportJob.cancelled)

				{

					progressTimer.stop();
					// Resetting to the minimum leaves the bar empty once the job is done or
					// cancelled.
					progressBar.setValue(progressBar.getMinimum());
				}
			}
		});
	}

	@Override
	public final void show()

	{

		super.show();
		// Polling starts here and not in the constructor, so a window that is built but never
		// shown never polls the job.
		progressTimer.start();
	}

	@Override
	public final void dispose()

	{

		// The timer is stopped first so it cannot fire against a window that is being torn down.
		if (progressTimer.isRunning())
			progressTimer.stop();
		super.dispose();
	}

	public final void actionPerformed(ActionEvent e)

	{

		if (e.getSource() == cancelButton)

		{

			// The job is cancelled before the window closes, so the job has already been told to
			// stop by the time dispose() stops the timer.
			exportJob.cancel();
			dispose();
		}
	}

	/**
	 * Lets a caller halt polling while leaving the window open.
	 */
	public final void stopTimer()

	{

		if (progressTimer.isRunning())
			progressTimer.stop();
	}
}
