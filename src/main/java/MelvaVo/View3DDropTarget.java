/*
 * Drag-and-drop handler for the 3D viewer's image views. acceptsDrag admits only drags that carry
 * the image view flavor and whose source view resolves to a dataset that VtkSourceDataset finds
 * suitable. On drop, a source in the target's own viewing area is swapped with the target by
 * index. A source from another area is checked again and, if suitable, passed to the window's
 * onSelectionChanged.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Drop handler for the 3d viewer, specifically handling drop from
 * ImageViews (not DragAndDropTargets)
 */
public final class View3DDropTarget extends ImageViewDropListener {

	public View3DDropTarget(ImageView view) {
		super(view);
	}


	public void drop(DropTargetDropEvent event) {
		DebugLog.trace("In View3DDragAndDropTargetListener:drop method.");

		// A drop whose source view cannot be found is rejected before anything else happens.
		ImageView source = findSourceView(event);
		ImageView target = view;

		if (source == null) {
			event.rejectDrop();
			return;
		}

		SeriesView sourcePres = source.presentation;
		SeriesView targetPres = target.presentation;

		ViewingArea sourcePane = sourcePres.parentPanel;
		ViewingArea targetPane = targetPres.parentPanel;

		BaseViewerFrame frame = targetPane.context;

		// In the same viewing area the drop is a rearrangement: the two views' selected index
		// hints are swapped through DragAndSwapAction, and the dataset is not checked.
		if (sourcePane.equals(targetPane)) {

			logAccepted(event, source, target);
			DragAndSwapAction swapOp = new DragAndSwapAction(frame);
			int sourceIndex = sourcePres.selectedIndexHint;
			int targetIndex = targetPres.selectedIndexHint;
			swapOp.drag(sourceIndex , targetIndex);

		} else {
			//assume that this is dragging from another viewport

			String textReason = VtkSourceDataset.getUnsupportedReason(source.getDataset(), null);
			// A non-null reason means the series is unsuitable. The message is logged and shown in
			// the status bar for 10000 ms, then the drop is rejected.
			if (textReason != null) {
				String fullReason = "Can't drag and drop because series is not suitable: " + textReason;
				DebugLog.trace(fullReason);
				frame.bottomPanel.showStatusMessage(fullReason, 10000);

				event.rejectDrop();
				return;
			}

			logAccepted(event, source, target);

			// The cast expects the target pane's context to be a ViewerWindow. In the View3DTool
			// window, onSelectionChanged shows the source dataset in the 3D reconstruction.
			ViewerWindow viewerFrame = (ViewerWindow) frame;
			viewerFrame.onSelectionChanged(source, target);

		}

		// Reached only on the two accepted paths, each of which has already called acceptDrop
		// through logAccepted.
		event.dropComplete(true);		
	}


	/**
	 * Logs the pair, then accepts the drop for copy or move; callers then go on to complete the
	 * drop.
	 */
	private static void logAccepted(DropTargetDropEvent event, ImageView source, ImageView target) {
		DebugLog.trace(target + " Accepted drop from " + source);
		event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
	}


	public boolean acceptsDrag(DropTargetDragEvent event) {
		if (!event.isDataFlavorSupported(ImageViewDataFlavors.IMAGE_VIEW_FLAVOR)) {
			event.rejectDrag();
			return false;
		}

		// The view is found only through the flavors' view hash code; a failed lookup or an
		// unsuitable dataset rejects the drag.
		ImageView source = findViewForDrag(event);
		if (source == null || VtkSourceDataset.getUnsupportedReason(source.getDataset(), null) != null) {
			event.rejectDrag();
			return false;
		}

		return true;
	}


	private static ImageView findViewForDrag(DropTargetDragEvent event) {
		final DataFlavor[] flavors = event.getCurrentDataFlavors();

		// Returns the view for the first flavor whose getViewHashCode gives a non-null key, looked
		// up with ImageView.findView; if no flavor gives a key, the result is null.
		for (int i = 0; i < flavors.length; i++) {
			DataFlavor flavor = flavors[i];
			Integer intKey = (ImageViewDataFlavors.IMAGE_VIEW_FLAVOR.equals(ImageViewDataFlavors.IMAGE_VIEW_FLAVOR)) ? 
					ImageViewDataFlavors.getViewHashCode(flavor) : null;		
					if (intKey != null) {
						return ImageView.findView(intKey.intValue());
					}
		}
		return null;
	}
}
