/*
 * Handles dropping one image view onto another, which either reorders within one series view or
 * swaps two series cells in the same viewing area. The dragged view is read from the transfer with
 * the image-view flavor, and a read failure or unsupported flavor rejects the drop. Drops onto the
 * same view, or across frames or viewing areas, are rejected. So are same-series drops where
 * either view has no image, and cross-series drops where either series has no data.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

public final class ImageEditorDropListener extends AbstractDropListener {

	public ImageEditorDropListener(final ImageView component) {
		super(component);
	}

	public final void drop(final DropTargetDropEvent evt) {
		DebugLog.trace("In ImageEditorTargetListener: drop method.");

		final Transferable transferable = evt.getTransferable();
		final ImageView targetImageView = view;
		
		// Get the transfer which can be a imageView
		ImageView sourceImageView = null;
		try {
			sourceImageView = (ImageView) transferable.getTransferData(ImageViewDataFlavors.IMAGE_VIEW_FLAVOR);
		} catch (IOException e) {
			// An I/O failure while reading the transfer rejects the drop without a trace message.
			evt.rejectDrop();
			return;
		} catch (UnsupportedFlavorException e) {
			DebugLog.trace(targetImageView
					+ " drop method rejected drop (ImageView DataFlavor is not supported by drag source).");
			evt.rejectDrop();
			return;
		}

		// Check if the drop action if valid.
		final SeriesView sourcePresentation = sourceImageView.presentation;
		final SeriesView targetPresentation = targetImageView.presentation;
		final ViewingArea sourceImageEditor = sourcePresentation.parentPanel;
		final ViewingArea targetImageEditor = targetPresentation.parentPanel;
		final BaseViewerFrame sourceFrame = sourceImageEditor.context;
		final BaseViewerFrame targetFrame = targetImageEditor.context;

		// Determine if drop location is valid
		if (!sourceFrame.equals(targetFrame) || !sourceImageEditor.equals(targetImageEditor)
				|| sourceImageView.equals(targetImageView)) {
			evt.rejectDrop();
			DebugLog
					.trace("In ImageEditorTargetListener: drop method rejected drop (location for source not valid).");
			return;
		}

		// Don't allow swapping with blank images
		else if (sourcePresentation.equals(targetPresentation)
				&& (!sourceImageView.getDisplayState().isImageAvailable() || !targetImageView.getDisplayState().isImageAvailable())) {
			evt.rejectDrop();
			DebugLog
					.trace("In ImageEditorTargetListener: drop method rejected drop (can't swap with blank image).");
			return;
		} else if (!sourcePresentation.equals(targetPresentation)
				&& (sourcePresentation.getSeriesData().isEmpty() || targetPresentation.getSeriesData().isEmpty())) {
			evt.rejectDrop();
			DebugLog
					.trace("In ImageEditorTargetListener: drop method rejected drop (can't swap with blank series).");
			return;			
		}

		// The cast requires the target frame to be a ViewerFrame and runs before the drop is
		// accepted.
		final ViewerFrame frame = (ViewerFrame) targetFrame;
		evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

		// Within one series view, the two views' frame indices go to the frame's onSizeChanged.
		// Across series views, the viewing area swaps the cells at each presentation's
		// selectedIndexHint.
		if (sourcePresentation.equals(targetPresentation)) {
			frame.onSizeChanged(sourceImageView.getFrameIndex(), targetImageView.getFrameIndex());
		} else {
			targetImageView.presentation.parentPanel.swapCells(
					sourcePresentation.selectedIndexHint,
					targetPresentation.selectedIndexHint);
		}
		evt.dropComplete(true);
	}
}
