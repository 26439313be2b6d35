package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A panel that displays a scaled image.
 *
 */
public final class ScaledImagePanel extends JPanel {

	private int index;
	private ImageView imageView;
	private Image cachedImage;
	private Image offscreenImage = null;
	private Dimension lastSize;

	private final ImagePanel owner;

	/**
	 * Constructor.
	 * @param owner The owning ImagePanel.
	 */
	public ScaledImagePanel(ImagePanel owner) {
		this.owner = owner;
		this.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				imageView = owner.getCurrentImageView();
				repaint();
			}
			public void ancestorMoved(AncestorEvent event) {
			}
			public void ancestorRemoved(AncestorEvent event) {
				// Assumes ancestorAdded ran first; imageView is read here before being cleared.
				imageView.resetRenderState();
				imageView = null;
			}
		});
	}
	
	
	//==========================================================================
	// 		JComponent Methods
	//==========================================================================
	
	public final void paintComponent(Graphics g) {
		// Both paint paths need the view bound on ancestorAdded; while detached, imageView is null
		// and nothing is drawn beyond the background.
		super.paintComponent(g);
		if (imageView == null) {
			return;
		}
		if (owner.getActiveView().isSelected()) {
			paintFullSize(g);
		} else {
			paintScaled(g);
		}
	}

	private void paintScaled(Graphics g) {
		Dimension viewportSize = ScreenshotUtil.getDisplaySize(owner.getDisplayedView()
				.getDisplayState().getRenderArea());	
		Dimension scaledSize = fitSize(viewportSize);
		Point offset = centerOffset(scaledSize);
		// The translation is undone after rendering so later painting on g is not shifted.
		g.translate(offset.x, offset.y);
		imageView.setSize(scaledSize);
		ScreenshotUtil.resetViewport(imageView);
		imageView.getDisplayState().render((Graphics2D) g, scaledSize);
		g.translate(-offset.x, -offset.y);
	}

	private void paintFullSize(Graphics g) {

		Dimension viewportSize = ScreenshotUtil.getDisplaySize(owner.getDisplayedView()
				.getDisplayState().getRenderArea());
		imageView.setSize(owner.getFocusedView().isSelected() ? viewportSize : 
			ScreenshotUtil.computeGridSize(owner.getScaleFactor(), 1000000));
		imageView.zoomIn(owner.getDisplayedView().getDisplayState().getZoom());
		imageView.setPan(owner.getDisplayedView().getDisplayState().getPanX(),
				owner.getDisplayedView().getDisplayState().getPanY());
		imageView.getDisplayState().setWindowLevel(owner.getDisplayedView()
				.getDisplayState().getWindowLevel());
		// The zoom, pan or window level just applied may differ from the cached pixels'.
		lastSize = null;

		// render the image view to a buffer
		boolean sizeChanged = updateBuffer();
		Dimension fullSize= imageView.getSize();

		// scale the buffer
		Dimension scaledSize = fitSize(fullSize);
		int scaledWidth = scaledSize.width;
		int scaledHeight = scaledSize.height;
		// The scaled buffer is recreated only when the fitted size changes; a new buffer forces a
		// redraw from cachedImage.
		if (offscreenImage == null
				|| offscreenImage.getHeight(null) != scaledHeight
				|| offscreenImage.getWidth(null) != scaledWidth) {
			offscreenImage = createImage(scaledWidth, scaledHeight);
			sizeChanged = true;
		}
		if (sizeChanged) {
			Graphics offscreenGraphics = offscreenImage.getGraphics();
			// Source and destination corners are inclusive, hence the -1 on each extent.
			offscreenGraphics.drawImage(cachedImage, 0, 0, scaledWidth - 1,
							scaledHeight - 1, 0, 0, fullSize.width - 1, fullSize.height - 1, null);
		}
		Point offset = centerOffset(scaledSize);
		g.drawImage(offscreenImage, offset.x, offset.y, null);
	}

	/**
	 * The cache only grows, so it may be larger than the view. The view repaints into it unless its
	 * size equals lastSize, which paintFullSize clears; returns true when it was repainted.
	 */
	private boolean updateBuffer() {
		if (cachedImage == null || cachedImage.getWidth(null) < imageView.getWidth()
				|| cachedImage.getHeight(null) < imageView.getHeight()) {
			cachedImage = createImage(imageView.getWidth(), imageView.getHeight());
		}
		// Same size as last time, with lastSize not cleared, means the cached pixels are reused.
		if (lastSize != null && lastSize.equals(imageView.getSize())) {
			return false;
		}
		Graphics graphics = cachedImage.getGraphics();
		imageView.paintComponent(graphics);
		lastSize = imageView.getSize();
		return true;
	}

	private Dimension fitSize(Dimension size) {
		// Uniform scale fitting size inside this panel. A 1000x500 size in a 400x400 panel gives
		// min(0.4, 0.8) = 0.4, so the result is 400x200.
		double scale = Math.min((double) getWidth() / size.width, (double) getHeight() / size.height);
		return new Dimension((int) (size.width * scale), (int) (size.height * scale));
	}

	private Point centerOffset(Dimension size) {
		// Centers size in the panel. A 400x200 size in 400x400 gives offset (0, 100).
		return new Point(getWidth() / 2 - size.width / 2, getHeight() / 2 - size.height / 2);
	}
}
