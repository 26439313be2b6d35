package GuiUtilities.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows the memory of the Java heap: the amount used against the total, and
 * a graph of the amount used over time. The surface updates itself once a
 * second between surf.start() and surf.stop().
 */
public class MemoryMonitor extends JPanel
{
	/** the surface that draws the memory; started and stopped by the window showing it */
	public final Surface surf = new Surface();

	public MemoryMonitor()
	{
		super(new BorderLayout());
		add(surf, BorderLayout.CENTER);
	}

	/**
	 * Draws the memory figures and the graph of the used memory.
	 */
	public static class Surface extends JComponent
	{
		/**
		 * At one sample a second, the history spans the last 200 seconds.
		 */
		private static final int HISTORY = 200;
		private static final long MB = 1024 * 1024;

		/** used memory of the last samples, as a fraction of the total */
		private final float[] mHistory = new float[HISTORY];
		private int mSamples = 0;
		private final Timer mTimer;

		/**
		 * The constructor is package-private, so a Surface is created only by code in this
		 * package, such as MemoryMonitor.
		 */
		Surface()
		{
			setBackground(Color.BLACK);
			setOpaque(true);
			setPreferredSize(new Dimension(300, 150));
			mTimer = new Timer(1000, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					sample();
					repaint();
				}
			});
		}

		public void start()
		{
			// A sample is taken at once so that the graph has a point before the first timer tick,
			// one second later.
			sample();
			mTimer.start();
		}

		public void stop()
		{
			// The history is kept, so a later start continues the same graph.
			mTimer.stop();
		}

		private void sample()
		{
			Runtime runtime = Runtime.getRuntime();
			// The fraction is of the current total heap, not of the maximum, so growth of the heap
			// can lower it even while used memory rises.
			float used = (runtime.totalMemory() - runtime.freeMemory()) / (float) runtime.totalMemory();
			// When the history is full, the oldest sample is shifted out so the newest always goes
			// last and mSamples never exceeds HISTORY.
			if (mSamples == HISTORY)
			{
				System.arraycopy(mHistory, 1, mHistory, 0, HISTORY - 1);
				mSamples--;
			}
			mHistory[mSamples++] = used;
		}

		protected void paintComponent(Graphics g)
		{
			int w = getWidth();
			int h = getHeight();
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);

			Runtime runtime = Runtime.getRuntime();
			long total = runtime.totalMemory();
			long used = total - runtime.freeMemory();
			FontMetrics fm = g.getFontMetrics();
			g.setColor(Color.GREEN);
			g.drawString((used / MB) + " MB used of " + (total / MB) + " MB (max " + (runtime.maxMemory() / MB) + " MB)",
			             4, fm.getAscent() + 2);

			int top = fm.getHeight() + 6;
			int graphHeight = h - top - 4;
			if (graphHeight <= 0 || mSamples == 0)
			{
				return;
			}
			g.setColor(new Color(46, 139, 87));
			// The spacing is at least 1 so the loop ends when graphHeight is under 5; with 100 it
			// draws six lines, 20 pixels apart.
			for (int y = top; y <= top + graphHeight; y += Math.max(graphHeight / 5, 1))
			{
				g.drawLine(4, y, w - 4, y);
			}
			g.setColor(Color.YELLOW);
			// Steps are sized for a full history, so fewer samples fill from the left; a width of
			// 308 gives 300/199, about 1.51 pixels.
			float step = (w - 8) / (float) (HISTORY - 1);
			// Each segment joins a sample to the one before it, so a single sample draws no line.
			for (int i = 1; i < mSamples; i++)
			{
				int x1 = 4 + Math.round((i - 1) * step);
				int x2 = 4 + Math.round(i * step);
				// Screen y grows downward, so a fraction of 0 sits at the bottom of the graph and
				// 1 at the top.
				int y1 = top + graphHeight - Math.round(mHistory[i - 1] * graphHeight);
				int y2 = top + graphHeight - Math.round(mHistory[i] * graphHeight);
				g.drawLine(x1, y1, x2, y2);
			}
		}
	}
}
