package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * On-image notice that dismisses itself on the first click.
 */
public final class DismissibleNotice extends MultiLineTextTool {
    
    private boolean dismissed = false;
    
    public DismissibleNotice(Coordinate4D position, String text) {
        super(position);
        
        setTexts(new String[] { text, "(click to dismiss)" });
    }
    
    public void attach(ImageView view, boolean approval) {
    }
    
    public boolean isDismissed() {
        return dismissed;
    }
    
    /**
     * Any point added, meaning a click, dismisses the notice. The point itself is ignored.
     */
    public void addPoint(Coordinate4D point) {
        this.dismissed = true;
    }
    
    public boolean isReady() {
        return !dismissed;
    }
}
