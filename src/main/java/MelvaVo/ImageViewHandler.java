/*
 * While attached, replaces a view's key listener with one that sends keys to a text tool; on
 * detach it restores the earlier listener and repaints.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * ImageViewHandler
 * <p/>
 * View handler is attached to imageView object.
 */
public final class ImageViewHandler {
	private MultiLineTextTool source;
	private ImageView imageView = null;
	private ViewerEvent savedState = null;

	public ImageViewHandler(final MultiLineTextTool source) {
		this.source = source;
	}


	public final void attach (final ImageView imageView) {
		this.imageView = imageView;
		// Saved so that detach can put the view's earlier handler back.
		savedState = imageView.getInputHandler();
		
		imageView.setKeyListener(new ViewerKeyAdapter(imageView.getDisplayState().annotations, source));
	}

	public final void detach () {
		if (imageView != null) {
			imageView.setKeyListener(savedState);
		}
		if (imageView != null) {
			ViewerKeyAdapter.repaintAfterKey(imageView, source);
		}
    }
}
