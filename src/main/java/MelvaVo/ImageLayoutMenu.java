/*
 * Popup menu of layout choices for the selected series. Each item carries a LayoutActionListener
 * that receives the viewer and the item's two counts. The viewer must be a ViewerWindow, because
 * it is cast to one for every item.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * Popup offering every grid from 1 x 1 to 4 x 4 as layouts of the images inside the selected
 * series.
 */
public final class ImageLayoutMenu extends JPopupMenu
{
    private BaseViewerFrame viewer;

    public ImageLayoutMenu(BaseViewerFrame viewer)
    {
        super("Image Layout");
        this.viewer = viewer;
        buildItems();
    }

    private synchronized void buildItems()
    {
        // Clears earlier items so that a rebuild does not append a second set of sixteen.
        removeAll();
        this.setBorder(BorderFactory.createTitledBorder("Image Layout"));
        for (int colCount = 1; colCount <= 4; colCount++)
            for (int rowCount = 1; rowCount <= 4; rowCount++)
                add(new ToolMenuItem("CHANGE-IMAGE-LAYOUT",
                                     "" + colCount + " x " + rowCount,
                                     IconLoader.load("layout" + colCount + "x" + rowCount + ".png"),
                                     0,
                                     new LayoutActionListener((ViewerWindow) viewer, colCount, rowCount)));
    }

    public final void show(Component component, int x, int y)
    {
        super.show(component, x, y);
    }
}
