package MelvaVo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 *
 * This interface provides a way to paint an element into an image view.
 *
 */
public interface ViewElementPainter {

	/**
	 * Paints using the given transform to map element coordinates into the view.
	 */
	void paint(final Graphics2D canvas, final ImageViewTransform transform);

	/**
	 * Returns the area the element covers under the transform.
	 */
	Rectangle getRegion(final ImageViewTransform transform);
}
