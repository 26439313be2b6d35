/*
 * Frame controller for a viewer window. Its constructor creates three tools, each bound to that
 * window: a linking-mode toggle, a cine stack tool and an image scroller. dispose tears down the
 * superclass first and then detaches the tools' listeners. Other members replace the pending
 * request, set toolbar visibility and track an in-use flag.
 */
package MelvaVo;

public final class ViewerModeController extends FrameController {
	
	public ThumbnailViewToggle linkingMode;
	
	public CineController stackTool;
	
	public ImageScrollerController presentationTool;
	
	public boolean inUse = false;

	public ViewerModeController(ViewerWindow viewer) {
		super(viewer);
		linkingMode = new FrameSettingsTool(viewer); 
		stackTool = new CineController(viewer);
		presentationTool = new ImageScrollerController(viewer);
	}
	
	public void dispose() {
		// The tools' listeners are removed after the superclass has been disposed.
		super.dispose();
		stackTool.unregisterEvents();
		presentationTool.removeListeners();
	}
	
	public void initPlatform() {
		pendingRequest = new ImageViewKeyHandler((ViewerWindow) viewer);
	}
	
	public void setPendingRequest(ViewerEvent request) {
		pendingRequest = request;
        // The renderer is refreshed right after the swap, so the new request takes effect at once.
        refreshRenderer();
	}
	
	public ThumbnailViewToggle getLinkingMode() {
		return linkingMode;
	}
	
	public void setLinkingMode(ThumbnailViewToggle linkingMode) {
		this.linkingMode = linkingMode;
	}
	
	public void setToolbarVisible(boolean visible) {
		toolbarVisible = visible;
        // Each call builds a new ReferenceLinesAction just to redraw the reference lines.
        new ReferenceLinesAction((ViewerWindow) viewer)
        	.refreshReferenceLines();
	}
	
	public CineController getStackTool() {
		return stackTool;
	}
	
	public ImageScrollerController getPresentationTool() {
		return presentationTool;
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public boolean isInUse() {
		return inUse;
	}
}
