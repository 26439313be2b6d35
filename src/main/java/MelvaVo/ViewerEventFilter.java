/*
 * Contract pairing a lookup from image view to tool settings with a test deciding which events are
 * accepted.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public interface ViewerEventFilter
{
	ToolSettings resolveView(ImageView view);

	boolean acceptsEvent(EventObject event);
}
