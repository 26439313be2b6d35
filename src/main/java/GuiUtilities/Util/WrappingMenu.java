package GuiUtilities.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JMenu;

/**
 * A menu whose items go on in a further column when they do not fit in the
 * height of the screen, instead of running off it.
 */
public class WrappingMenu extends JMenu
{
	public WrappingMenu(String text)
	{
		this(text, false);
	}

	public WrappingMenu(String text, boolean tearOff)
	{
		super(text, tearOff);
		// The popup's layout is replaced so items wrap into columns instead of one tall column.
		getPopupMenu().setLayout(new ColumnWrapLayout());
	}

	/**
	 * Returns the height the popup may take: the usable height of the screen the menu is on.
	 */
	private int getAvailableHeight()
	{
		GraphicsConfiguration config = getGraphicsConfiguration();
		// Before the menu is on a screen there is no configuration. The full default screen height
		// is then used, without insets.
		if (config == null)
		{
			return Toolkit.getDefaultToolkit().getScreenSize().height;
		}
		Rectangle bounds = config.getBounds();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(config);
		// Bars that take screen space are subtracted. A screen 1080 high with a 40 pixel bottom
		// inset gives 1040.
		return bounds.height - screenInsets.top - screenInsets.bottom;
	}

	/**
	 * Lays the items out top down, starting a new column when the next item would go below
	 * the available height. Each column is as wide as its widest item.
	 */
	private class ColumnWrapLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		private Dimension layout(Container parent, boolean apply)
		{
			// The tree lock is held while components are read and placed, as AWT layout requires.
			synchronized (parent.getTreeLock())
			{
				Insets insets = parent.getInsets();
				// At least 1, so insets larger than the screen height still give a positive limit.
				int maxHeight = Math.max(1, getAvailableHeight() - insets.top - insets.bottom);
				int x = insets.left;
				int y = insets.top;
				int columnWidth = 0;
				int tallest = 0;
				int columnStart = 0;
				int count = parent.getComponentCount();
				for (int i = 0; i < count; i++)
				{
					Dimension d = parent.getComponent(i).getPreferredSize();
					// The check on y keeps the first item of each column even when it is taller
					// than maxHeight. That way no column is ever empty.
					if (y > insets.top && y - insets.top + d.height > maxHeight)
					{
						if (apply)
						{
							// Every item of the finished column is widened to the column's widest
							// item, so the items line up.
							setColumnWidth(parent, columnStart, i, columnWidth);
						}
						x += columnWidth;
						y = insets.top;
						columnWidth = 0;
						columnStart = i;
					}
					if (apply)
					{
						parent.getComponent(i).setBounds(x, y, d.width, d.height);
					}
					y += d.height;
					// tallest ends as the bottom of the tallest column, which is the popup's
					// height.
					tallest = Math.max(tallest, y);
					columnWidth = Math.max(columnWidth, d.width);
				}
				if (apply)
				{
					setColumnWidth(parent, columnStart, count, columnWidth);
				}
				// For example, columns 120 and 90 wide with left and right insets of 2 give a
				// width of 2 + 120 + 90 + 2 = 214.
				return new Dimension(x + columnWidth + insets.right, tallest + insets.bottom);
			}
		}

		private void setColumnWidth(Container parent, int from, int to, int width)
		{
			for (int i = from; i < to; i++)
			{
				Component c = parent.getComponent(i);
				// setSize keeps the position that setBounds gave.
				c.setSize(width, c.getHeight());
			}
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			return layout(parent, false);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			// The minimum equals the preferred size, so the popup is never laid out smaller than
			// its columns need.
			return layout(parent, false);
		}

		public void layoutContainer(Container parent)
		{
			layout(parent, true);
		}
	}
}
