/*
 * Builds a titled popup of zoom presets from 25% to 300% in 25% steps, each item bound to a
 * ZoomTool with the percentage divided by 100. Items below 100% get a zoom-out icon and items
 * above get a zoom-in icon, while 100% gets its own icon and separators on both sides.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

/**
 * Displays a menu containing zoom presets.
 */
public final class ZoomPresetMenu extends JPopupMenu{

    private BaseViewerFrame viewer;

    private final static double MAX_ZOOM = 300;
    private final static double ZOOM_STEP = 25;

    public ZoomPresetMenu(BaseViewerFrame viewer){
        super("Zoom Presets");
        this.viewer = viewer;
        buildItems();
    }

    private void buildItems(){
        // Clears earlier items so that rebuilding does not duplicate the presets.
        this.removeAll();
        Border b = BorderFactory.createTitledBorder("Zoom Presets");
        this.setBorder(b);
        double currentZoom = ZOOM_STEP;
        // The steps 25, 50, … 300 give twelve items, and because these values are exact in a
        // double, currentZoom equals 100 exactly on the fourth pass.
        while(currentZoom <= MAX_ZOOM){
            ImageIcon icon = null;
            if(currentZoom < 100){
                icon = IconLoader.getIcon("zoom_out.png");
            }else if(currentZoom > 100){
                icon = IconLoader.getIcon("zoom-in.png");
            }
            else{
                this.addSeparator();
                icon = IconLoader.getIcon("zoom-1.png");
                ToolMenuItem item1 = new ToolMenuItem("ZOOM-PRESETS",
                        String.valueOf((int)currentZoom) + "%", icon,KeyEvent.VK_UNDEFINED,
                        new ZoomTool(this.viewer, currentZoom / 100));
                this.add(item1);
                this.addSeparator();
                // This branch must advance currentZoom before continue, since continue skips the
                // shared increment below and the loop would otherwise never end.
                currentZoom += ZOOM_STEP;
                continue;
            }
            ToolMenuItem item = new ToolMenuItem("ZOOM-PRESETS", String.valueOf((int)currentZoom) + "%",
                    icon,KeyEvent.VK_UNDEFINED,new ZoomTool(this.viewer, currentZoom/100));
            this.add(item);
            currentZoom += ZOOM_STEP;
        }
    }

    public final void show(Component c, int x, int y){
        super.show(c, x, y);
    }
}
