package MelvaVo;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * This JPopupMenu contains the menu items containing functions to rotate
 * and flip an image.
 */
public final class RotateFlipMenu extends JPopupMenu
{
	private BaseViewerFrame owner;

	public RotateFlipMenu(final BaseViewerFrame viewingFrame)
	{
		super("Rotate & Flip");

		this.owner = viewingFrame;

		this.buildMenu();
	}

	/**
	 * removeAll keeps a rebuild from duplicating the items.
	 */
	private void buildMenu()
	{
		// remove any existing menu items
		this.removeAll();

		// add title
		this.setBorder(BorderFactory.createTitledBorder("Rotate & Flip"));

		// add menu items

		this.add(new ToolMenuItem("FLIP-HORIZONTAL", "Flip horizontal",
			     	IconLoader.loadIcon("flip-horizontally.png"), 0, new FlipActionListener(this.owner)));

		// Both flips share one listener class and both rotations share another; they may tell them
		// apart by action command.
		this.add(new ToolMenuItem("FLIP-VERTICAL", "Flip vertical",
		    	IconLoader.loadIcon("flip-vertically.png"), 0, new FlipActionListener(this.owner)));

		this.add(new ToolMenuItem("ROTATE-LEFT-90", "Rotate left 90 degrees",
		    	IconLoader.loadIcon("rotate-left-90.png"), 0, new RotateAction(this.owner)));

		this.add(new ToolMenuItem("ROTATE-RIGHT-90", "Rotate right 90 degrees",
		    	IconLoader.loadIcon("rotate-right-90.png"), 0, new RotateAction(this.owner)));


	}

	/** Show this JPopupMenu. */
	public final void show(final Component parent, final int x, final int y)
	{
		// Use base class to show this menu.
		super.show(parent, x, y);
	}
}
