/*
 * Keeps named tools in insertion order and hands them to the owning frame's patient loader.
 * activateTool links a registered tool by name; startTool asks the loader to select a tool by name
 * once the main controller is ready.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ToolRegistry extends ViewerAction2 {
	private MarkupFrameExtender owner;
	/**
	 * A LinkedHashMap keeps getToolNames in insertion order; adding a tool under an existing name
	 * replaces it but keeps the old position.
	 */
	private final Map toolsByName;

	public ToolRegistry(MarkupFrameExtender owner) {
		toolsByName = new LinkedHashMap();
		this.owner = owner;
	}

	public final BaseViewerFrame getContext() {
		return owner.context;
	}

	public final NamedViewerItem getTool(String toolName) {
		return (NamedViewerItem)toolsByName.get(toolName);
	}

	public final void addTool(NamedViewerItem tool) {
		toolsByName.put(tool.name, tool);
	}

	public final List getToolNames() {
		return new ArrayList(toolsByName.keySet());
	}

	public final boolean activateTool(String toolName) {
		NamedViewerItem tool;
		// An unknown name returns false and leaves the loader untouched.
		if ((tool = getTool(toolName)) == null) {
			return false;
		} else {
			// The registry becomes the loader's series model before linkSeries receives the tool.
			getContext().mainController.patientLoader.seriesModel = this;
			getContext().mainController.patientLoader.linkSeries(tool);
			return true;
		}
	}

	public final boolean startTool(String toolName) {
		FrameController context;
		// When the controller is not ready nothing is selected; the name is not checked against
		// registered tools here.
		if (!(context = getContext().mainController).isReady()) {
			return false;
		} else {
			context.patientLoader.selectSeries(this, toolName);
			return true;
		}
	}

	public final void removeTool(NamedViewerItem tool) {
		toolsByName.remove(tool.name);
	}
}
