/*
 * Base for viewer commands. Subclasses supply perform, and callers can ask for a renderer refresh
 * to run first. The helpers switch toolbar tabs and update the image area and status bar on the
 * shared viewer frame.
 */
package MelvaVo;

import java.awt.Cursor;

public abstract class ViewerAction extends ActionCallback
{
    public BaseViewerFrame viewer;

    public ViewerAction(BaseViewerFrame viewer)
    {
        this.viewer = viewer;
    }

    public abstract void perform();

    /**
     * When refresh is true, the main controller refreshes its renderer before perform runs, so the
     * action sees current rendering state.
     */
    public final void performAction(boolean refresh)
    {
        if (refresh)
        {
            viewer.mainController.refreshRenderer();
        }

        perform();
    }

    public final void performWithRefresh()
    {
        performAction(true);
    }

    /**
     * Resets the renderer before selecting the tab's tool, then returns the controller's active
     * tool, which must be a ToolSet or the cast fails.
     */
    public final ToolSet openTab(String tab)
    {
        viewer.mainController.resetRenderer();
        viewer.toolbar.selectTool(tab);
        return (ToolSet)viewer.mainController.activeTool;
    }

    /**
     * The bottom panel is refreshed and the image area's cursor replaced; the status message is
     * set only when it is not null, so passing null keeps the current message.
     */
    public final void setBusy(boolean busy, Cursor cursor, String status)
    {
        viewer.imageArea.setInteractive(busy);

        viewer.bottomPanel.refresh();
        viewer.imageArea.setCursor(cursor);
        if (status != null)
            viewer.bottomPanel.setMessage(status);
    }
}
