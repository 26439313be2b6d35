/*
 * Puts the viewer into the drag-and-swap tool mode when the "DRAG-AND-SWAP" command arrives, and
 * forwards drag offsets to the viewer.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Enables swapping of imageviews via dragging.
 */
final public class DragAndSwapAction extends ViewerAction
{
	public DragAndSwapAction(final BaseViewerFrame viewingFrame)
	{
		super(viewingFrame);
	}

	public final void actionPerformed(final ActionEvent event)
	{
		if(event.getActionCommand().equals("DRAG-AND-SWAP"))
		{
			performWithRefresh();
		}
	}

	public final void drag(final int dx, final int changeZoomLevel)
	{
		this.viewer.onSizeChanged(dx, changeZoomLevel);
	}

	public final void perform()
	{
		// Opens the tool tab, applies its select tools to the viewer, then marks the action busy
		// with that tool set's cursor.
		final ToolSet toolSet = this.openTab("DRAG-AND-SWAP");
		toolSet.applySelectTools(this.viewer);
		this.setBusy(true, toolSet.getCursor(),  "DRAG-AND-SWAP");
	}
}
