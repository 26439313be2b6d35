/*
 * Responds to the SEARCH action command by resetting the workspace of the session given to the
 * constructor; any other command is ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class SearchActionListener extends ViewerAction2 {
    
    private ViewerSession session;
    
    public SearchActionListener(final ViewerSession session) {
        super();
        this.session = session;
    }
    
    @Override
	public final void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getActionCommand().equals("SEARCH")) {
            this.search();
        }
    }
    
    public static void resetWorkspace(final ViewerSession viewerSession) {
    	viewerSession.workspace.reset();
    }
    
    private void search() {
        resetWorkspace(this.session);
    }
}
