/*
 * Handles a drop onto an image view. The dragged view is read from the transferable and checked to
 * belong to the same frame and to be a different view. A drag within one viewing area and one
 * series is then turned into a reorder by index; otherwise the two views are swapped in the
 * window. A drop that cannot be read or fails the checks is rejected without any change.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

public class ImageViewDropListener extends AbstractDropListener {

    public ImageViewDropListener(ImageView component) {
        super(component);
    }

    public void drop(DropTargetDropEvent event) {
        DebugLog.trace("In MainDragAndDropTargetListener:drop method.");
       
        // Null means the source could not be read or failed the checks in findSourceView.
        final ImageView movingIV = findSourceView(event);
        final ImageView targetIV = this.view;
        
        if (movingIV == null) {
            event.rejectDrop();
            return;
        }
        
        final SeriesView movingPresentation = movingIV.presentation;
        final SeriesView tartgetPresentation = targetIV.presentation;
        

        final ViewingArea sourceArea = movingPresentation.parentPanel;
        final ViewingArea targetArea = tartgetPresentation.parentPanel;   
        final BaseViewerFrame context = targetArea.context;
            
        DebugLog.trace(new StringBuffer().append(targetIV).append(" Accepted drop from ")
                    .append(movingIV).toString());
        
        // Accepted before either action runs; dropComplete(true) is reported after the action.
        event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        
        // Views of one series within one viewing area are reordered by index; otherwise the two
        // views swap their series in the window.
        if (sourceArea.equals(targetArea) && movingPresentation.getSeriesData() == tartgetPresentation.getSeriesData()) {
            // The selectedIndexHint of each presentation gives the from and to positions of the
            // reorder.
            new DragAndSwapAction(context).drag(movingPresentation.selectedIndexHint, 
            		tartgetPresentation.selectedIndexHint);
        } else {
            ((ViewerWindow) context).swapViews(movingIV, targetIV);
        }
        event.dropComplete(true);
    }
    
    /**
     * Returns the dragged view, or null when the data cannot be read in the image view flavor, or
     * when the source is in another frame context, shares the target's presentation or is the
     * target itself.
     */
    public final ImageView findSourceView(DropTargetDropEvent event) {
    	final Transferable t = event.getTransferable();
        final ImageView targetIV = this.view;
        ImageView movingIV = null;
        
    	// Look in the transferable to see which imageView dragged out 
        try {
            movingIV = (ImageView) t.getTransferData(ImageViewDataFlavors.IMAGE_VIEW_FLAVOR);
            
        } catch (IOException e) {
            // An I/O failure rejects the drop without any trace output.
            return null;
        } catch (UnsupportedFlavorException e) {
            DebugLog.trace(new StringBuffer().append(targetIV).append(
                                " rejected drop because ImageView DataFlavor is not supported by source.")
                        .toString());
            return null;
        }

        SeriesView movingPresentation = movingIV.presentation;
        SeriesView targetPresentation = targetIV.presentation;
        ViewingArea sourceArea = movingPresentation.parentPanel;
        ViewingArea targetArea = targetPresentation.parentPanel;
        
        // All three conditions must hold for the drop to be valid.
        boolean valid = (sourceArea.context.equals(targetArea.context)) &&
        		!movingPresentation.equals(targetPresentation) &&
        		!movingIV.equals(targetIV);
        
        if(!valid) {
        	DebugLog.trace("In MainDragAndDropTargetListener: drop method rejected drop (location for source not valid).");
        	return null;
        }
    	
    	return movingIV;
    }
    
}
