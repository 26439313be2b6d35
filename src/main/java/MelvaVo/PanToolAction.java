/*
 * Switches the viewer to the pan tool: it opens the PAN tool set, applies its tools, then clears
 * the busy state with that set's cursor.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class PanToolAction extends ViewerAction {
    public PanToolAction(BaseViewerFrame frame) {
        super(frame);
    }

    public final void actionPerformed(ActionEvent event) {
        // Other commands are ignored.
        if(event.getActionCommand().equals("PAN")) {
            this.performWithRefresh();
            return;
        }
    }

    public final void perform() {
        ToolSet tools;
        (tools = this.openTab("PAN")).applyMeasureTools(super.viewer);
        super.setBusy(false, tools.getCursor(), "PAN");
    }
}
