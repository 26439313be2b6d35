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
     * The first point added, where the press that made the notice is let go, leaves it shown to be
     * dismissed; the next, meaning a click, completes it, and as it is never valid the view's
     * annotations then drop it. The points themselves are ignored.
     */
    public void addPoint(Coordinate4D point) {
        setComplete(this.dismissed);
        this.dismissed = true;
    }
    
    public boolean isReady() {
        return !dismissed;
    }
    
    public boolean isValid() {
        return false;
    }
}
