/*
 * InformationArea that stacks up to three panes vertically using two nested JSplitPanes. The first
 * pane is the top of the outer split, and the second and third fill the top and bottom of the
 * inner split in its lower half. Pane position is set purely by the order of addPane calls,
 * counted in mPaneCount, and a fourth call throws. Only enabling panes has an effect. Icon,
 * tooltip and selection calls are accepted but do nothing, since every pane is visible at once.
 */
package DrariNix.Gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class SplitInformationArea extends JPanel implements InformationArea
{

	private JSplitPane mOuterSplitPane;
	private JSplitPane mInnerSplitPane;
	/**
	 * Serves both as the slot for the next added pane and as the upper bound for valid pane
	 * indices.
	 */
	private int mPaneCount = 0;

	public SplitInformationArea()
	{
		guiInit();
	}

	private void guiInit()
	{
		setLayout(new BorderLayout());
		mOuterSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		mOuterSplitPane.setOneTouchExpandable(true);
		// Gives the top pane a third of any extra height; the inner split shares its space evenly.
		mOuterSplitPane.setResizeWeight(0.33);

		mInnerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		mInnerSplitPane.setOneTouchExpandable(true);
		mInnerSplitPane.setResizeWeight(0.5);

		mOuterSplitPane.setBottomComponent(mInnerSplitPane);

		mOuterSplitPane.setDividerLocation(0.33);
		mInnerSplitPane.setDividerLocation(0.5);

		add(BorderLayout.CENTER, mOuterSplitPane);
	}

	/* (non-Javadoc)
	 * @see DrariNix.Gui.InformationArea#addPane(java.lang.String, javax.swing.Icon, java.awt.Component)
	 */
	public void addPane(String title, Icon icon, Component editorComponent)
	{
		// The empty border contributes only the bold blue title text, with no visible line.
		TitledBorder titledBorder = new TitledBorder(new EmptyBorder(0, 0, 0, 0), title);
		titledBorder.setTitleFont(new Font("Helvetica", Font.BOLD, 14));
		titledBorder.setTitleColor(Color.BLUE);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(titledBorder);
		panel.add(BorderLayout.CENTER, editorComponent);

		addPane(panel);
	}

	private void addPane(JPanel panel)
	{
		switch (mPaneCount)
		{
			case 0:
				mOuterSplitPane.setTopComponent(panel);
				break;
			case 1:
				mInnerSplitPane.setTopComponent(panel);
				break;
			case 2:
				mInnerSplitPane.setBottomComponent(panel);
				break;
			default:
				// A fourth pane throws, because there are only three slots.
				throw new IllegalStateException("Allowed pane count values when adding are 0, 1, and 2. Illegal value: " + mPaneCount);
		}
		mPaneCount++;
	}

	/* (non-Javadoc)
	 * @see DrariNix.Gui.InformationArea#enableInformationPane(int, boolean)
	 */
	public void enableInformationPane(int paneIndex, boolean enabled)
	{
		// Indices of slots not yet filled are ignored silently rather than throwing, so enabling
		// before addPane does nothing.
		if (paneIndex >= 0 && paneIndex < mPaneCount)
		{
			Component pane = getPane(paneIndex);
			if (pane != null)
			{
				// Acts on the titled wrapper panel that addPane created around the editor
				// component.
				pane.setEnabled(enabled);
			}
		}
	}

	private Component getPane(int paneIndex)
	{
		if (paneIndex < 0)
		{
			// Negative indices get their own message; the default branch covers indices of three
			// and above.
			throw new IndexOutOfBoundsException("Pane index " + paneIndex + " is negative");
		}
		switch (paneIndex)
		{
			case 0:
				return mOuterSplitPane.getTopComponent();
			case 1:
				return mInnerSplitPane.getTopComponent();
			case 2:
				return mInnerSplitPane.getBottomComponent();
			default:
				throw new IndexOutOfBoundsException("Index " + paneIndex + " is greater than or equal to the pane count of " + mPaneCount);
		}
	}

	/* (non-Javadoc)
	 * @see DrariNix.Gui.InformationArea#setPaneIcon(int, javax.swing.Icon)
	 */
	public void setPaneIcon(int paneIndex, Icon icon)
	{
		// not supported
	}

	/* (non-Javadoc)
	 * @see DrariNix.Gui.InformationArea#setPaneToolTip(int, java.lang.String)
	 */
	public void setPaneToolTip(int paneIndex, String toolTip)
	{
		// not supported
	}

	/* (non-Javadoc)
	 * @see DrariNix.Gui.InformationArea#setSelectedPane(int)
	 */
	public void setSelectedPane(int paneIndex)
	{
		// not supported
	}

}
