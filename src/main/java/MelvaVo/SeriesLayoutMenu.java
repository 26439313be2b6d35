/*
 * Popup menu for choosing a series grid layout. It offers 16 items, from 1 x 1 to 4 x 4, each with
 * an icon named after its size. Each item applies its layout through a LayoutActionListener, which
 * needs the viewer to be a ViewerWindow.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

public final class SeriesLayoutMenu extends JPopupMenu
{
    private BaseViewerFrame viewer;

    public SeriesLayoutMenu(BaseViewerFrame viewer)
    {
        super("Series Layout");

        this.viewer = viewer;

        buildItems();
    }

    private synchronized void buildItems()
    {
        // Clearing first means a rebuild replaces the items instead of adding a second set.
        removeAll();

        this.setBorder(BorderFactory.createTitledBorder("Series Layout"));

        // Columns form the outer loop, so the order is 1 x 1, 1 x 2, through 1 x 4, then 2 x 1.
        // Example: 2 columns and 3 rows give the label "2 x 3" and the icon layout2x3.png.
        for (int colCount = 1 ; colCount <= 4 ; colCount ++)
            for (int rowCount = 1 ; rowCount <= 4 ; rowCount++)
                add(new ToolMenuItem("CHANGE-SERIES-LAYOUT",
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
