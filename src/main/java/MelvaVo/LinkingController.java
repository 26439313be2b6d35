package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.MouseEvent;
import java.util.List;

/**
 * This object prevents non-linked images from being altered, e.g.
 * by scrolling one series in a non-linked viewport would prompt
 * a reset / remove of the linking.
 */
public final class LinkingController {
    
    // have we enabled linked series
    public boolean linkingEnabled = false;
    
    private NamedViewerItem selectedSeries = null;
    
    // what series were open at the time of the linked series action
    // ie so if a new series is opened we can unlink
    public ToolRegistry seriesModel = null;
    
    // if we scroll a viewport with the series in it, then reset the linking
    public ImageView linkedView = null;
    
    // used when the mouse exits a 'linked series' viewport and we must wait
    // to see if we click again to confirm that we are leaving
    private ImageView pendingView = null;
    
    private BaseViewerFrame eventManager;
    
    private LinkingListener eventListener;
    
    private StackingStrategy stackingStrategy;
    
    // a custom tool is active
    public boolean active = false;
    
    private CustomTool customTool = null;
    
    public LinkingController(BaseViewerFrame eventManager,
    		                 StackingStrategy stackingStrategy) {
        this.eventManager = eventManager;
        this.stackingStrategy = stackingStrategy;
        registerListeners();
    }
    
    private void registerListeners() {
        eventListener = new LinkingListener(this);
        eventManager.addEventListener(ImageViewChangedEvent.class, 
                                      eventListener);
        eventManager.addEventListener(ImageViewSelectedEvent.class, 
                                      eventListener);
    }
    
    public final void setLinkedView(ImageView newLinkedView) {
        linkedView = newLinkedView;
    }
    
    // first check if this mouse press later results in us dropping out of the 
    // linked series mode, will be activated later if the mouse press
    // results in a drag or a click result
    public void handleMousePress(final ImageView imageView, 
                                 final MouseEvent event) {
        // Any pending view left from an earlier press is dropped first, so a press only ever
        // confirms leaving for the view it was made on.
        pendingView = null;
        if (linkingEnabled) {
            // With no linked view every view counts as linkable, so noStacking can only be true
            // once a linked view exists.
            boolean noStacking = !canLinkView(imageView);
            boolean nonReady = !imageView.isReadyToRender()
                               && linkedView != null;
            if (noStacking || nonReady) {  
                // A press with no mouse button leaves linked mode at once; a button press only
                // marks the view as pending, to be confirmed by checkLinkedViewRemoved or dropped
                // by clearPendingView.
                if (!ImageViewMouseHandler.isAnyMouseButton(event)) {
                    applyLinkingMode();
                } else if (imageView != linkedView) {
                    pendingView = imageView;
                }
            }
        } else if (canLinkView(imageView) && linkedView != null) {
            // Outside linking mode, a press on a linkable view re-applies the last selected series
            // while a linked view is still set.
            linkSeries(selectedSeries);
        }
    }
    
    // if the mouse was pressed here,
    // but did not result in any click / drag to leave the view
    public final void clearPendingView(ImageView imageView) {
        if (imageView == pendingView) {
            pendingView = null;
        }
    }
    
    /**
     * Leaves linked mode only when the linked view is the one being left and a pending press was
     * made on a view that cannot be linked or whose presentation is not linked.
     */
    public final void checkLinkedViewRemoved(ImageView imageView) {
        if (imageView == linkedView 
            && pendingView != null 
            && (!canLinkView(pendingView) || !pendingView.presentation.isLinked)) { 
            applyLinkingMode();
        }
    }
    
    public final void unlink() {
        // we clean the variables whether or not we actually undo
        linkedView = null; 
        selectedSeries = null;
        // The renderer reset and the event run on every call, even when nothing was linked.
        eventManager.mainController.resetRenderer(); 
        eventManager.fireEvent(new MarkupEnableEvent( 
                eventManager.imageArea.getSelectedSeriesView(),
                selectedSeries));
    }
    
    /**
     * Order matters: state is cleared before the previous tool is restored.
     */
    public final void resetLinking() {
        unlink();
        applyLinkingMode();
    }
    
    public final void linkSeries(NamedViewerItem seriesName) {
        MouseButtonTools tool = eventManager.mainController.activeTool;
        // Nothing changes, not even selectedSeries, when the controller refuses the series.
        if (eventManager.mainController.canSelect(seriesName)) {
            eventManager.imageArea.setInteractive(false);
            stackingStrategy.apply(seriesName, tool);
            
            eventManager.bottomPanel.refresh();
            eventManager.imageArea.setCursor(stackingStrategy.getCursor());
            // Set only after the strategy has been applied, so the event below carries the new
            // series.
            selectedSeries = seriesName;
            eventManager.fireEvent(new MarkupEnableEvent( 
                    eventManager.imageArea.getSelectedSeriesView(),
                    selectedSeries));
        }
    } 
    
    public final void setSeriesModel(ToolRegistry model) {
        seriesModel = model;
    }
    
    public final void selectSeries(ToolRegistry model, 
                                   String seriesName) {
        if (!linkingEnabled) {
            linkedView = null;
        }
        seriesModel = model;
        // when selecting a new series, just change to the next one in the list
        if (linkingEnabled && containsSeries(model)) {
            List seriesNames = seriesModel.getToolNames();
            // containsSeries has checked selectedSeries is non-null; if its name is absent from
            // the name list, indexOf gives -1 and the first name is picked.
            int seriesModelIndex = 
                seriesNames.indexOf(selectedSeries.name);
            if (seriesModelIndex < seriesNames.size() - 1) {
                seriesModelIndex++;
            } else {
                seriesModelIndex = 0;
            }
            seriesName = (String) seriesNames.get(seriesModelIndex);
        }
        // getTool may return null for an unknown name; linkSeries passes it to canSelect
        // unchanged.
        linkSeries(model.getTool(seriesName));
    } 
    
    private boolean containsSeries(ToolRegistry model) {
        if (selectedSeries == null) {
            return false;
        }
        
        if (model.getTool(selectedSeries.name) != null) {
            return true;
        }
        
        return false;
    } 
               
    // turns linking mode on; when already on, returns false if the
    // stacking strategy allows the item
    public final boolean beginLinking(NamedViewerItem serie) {
        // When linking is already on, an allowed item keeps the current state and returns false;
        // any other item releases the current state and returns true.
        if (linkingEnabled) {
            if (stackingStrategy.isAllowed(serie)) {
                return false;
            }
            
            StackingStrategy.release(eventManager.imageArea.getSelectedSeriesView());
            return true;
        }
        
        linkingEnabled = true;
        return true;
    }
    
    public final boolean activate(CustomTool tool) {
        deactivate();
        if (tool.start()) {
            customTool = tool;
            active = true;
        }
        return active;
    }
    
    public final void deactivate() {
        if (customTool != null) {
            customTool.stop();
            customTool = null;
        }
        active = false;
    }
    
    public final boolean isLinkingEnabled() {
        return linkingEnabled;
    }
    
    public final void disableLinking() {
    	if (linkingEnabled) {
    		StackingStrategy.release(eventManager.imageArea.getSelectedSeriesView());
    	}
    	linkingEnabled = false;
    } 
    
    /**
     * Interaction is disabled first; each listed tool then restores its own mode and returns.
     * "SELECT", unknown names, and the stack tools outside a ViewerWindow fall through and
     * re-enable interaction.
     */
    private void applyLinkingMode() {
        eventManager.setInteractionEnabled(false);        
        String toolID = eventManager.getToolbarSettings().getDefaultTool();
        
        // note this statement defines the modes that can be re-selected 
        // once the mouse is clicked off the linked view
        if (toolID.equals("SELECT")) {
        	// no tool to re-select
        } else if (toolID.equals("STACK") 
            	    || toolID.equals("FAST_STACK")) {
            if (eventManager instanceof ViewerWindow) { 
                CineController.setCineFromAction(((ViewerModeController) eventManager.mainController).stackTool, false);
                return;
            }
        } else if (toolID.equals("WINDOW-LEVEL")) {
            new WindowLevelAction(eventManager).performAction(false);
            return;
        } else if (toolID.equals("PAN")) {
            new PanToolAction(eventManager).performAction(false);
            return;
        } else if (toolID.equals("ZOOM")) {
            new ZoomTool(eventManager).performAction(false);
            return;
        } else if (toolID.equals("DRAG-AND-SWAP")) {
            new DragAndSwapAction(eventManager).performAction(false);
            return;
        }
        
        eventManager.setInteractionEnabled(true);
    }
    
    /**
     * Image stickiness allows only the linked view itself; series stickiness allows any view
     * showing the same presentation; any other mode allows all views.
     */
    private boolean canLinkView(ImageView imageView) {
        if (linkedView == null) {
            return true;
        }
        
        if (imageView == null) {
            return false;
        }
        
        if (isImageStickiness()) {
            return imageView == linkedView;
        }

        if (isSeriesStickiness()) {
            return imageView.presentation == linkedView.presentation;
        }

        return true;
    }  
    
    private boolean isImageStickiness() {
        return eventManager.getToolbarSettings().getStickinessMode()
                           .equals("Image Stickiness");
    }

    private boolean isSeriesStickiness() {
        return eventManager.getToolbarSettings().getStickinessMode()
                           .equals("Series Stickiness");
    }

    /**
     * Static accessors let LinkingListener query private state through the controller.
     */
    public static boolean isImageStickinessEnabled(
    		LinkingController controller) {
    	return controller.isImageStickiness();
    }
    
    public static ImageView getLinkedView(LinkingController controller) {
    	return controller.linkedView;
    }
    
    public static boolean canLinkViewOf(LinkingController controller,
    		                             ImageView view) {
    	return controller.canLinkView(view);
    }
    
}
