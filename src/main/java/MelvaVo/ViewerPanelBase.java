/*
 * Frame preferences for a viewer supplied by the subclass: updateBounds saves that frame's current
 * bounds as its size, and createPlugin asks the same frame to build a send prompt for the given
 * window and studies.
 */
package MelvaVo;

import java.awt.Rectangle;
import java.util.List;

abstract public class ViewerPanelBase extends WindowFramePreferences {
    public ViewerPanelBase(ViewerSession session, PreferenceNode2 node) {
        super(session, node);
    }

	public final void updateBounds() {
        ViewerFrame viewer = getViewer();
        Rectangle bounds = viewer.getBounds();
        saveFrameSize(bounds);
    }
	
	public abstract ViewerFrame getViewer();

    public final QuestionResult createPlugin(ViewerWindow viewer, List selectedStudies, String title) {
    	ViewerFrame viewer2 = getViewer();
		return viewer2.createSendPrompt(viewer, selectedStudies, title);
    }
}
