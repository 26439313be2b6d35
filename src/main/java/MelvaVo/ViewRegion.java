package MelvaVo;

import java.awt.Rectangle;

/**
 * A region displays something on the view of an image.
 */
public interface ViewRegion extends ViewElementPainter {

    /**
     * Indicates that this view region is ready to be painted.
     * 
     * @return <code>true</code> if this region is ready to be used.
     */
    boolean isReady();

    /**
     * Returns the bounds for this region while the given transform is in effect.
     * 
     * @param xform
     *            the transform of the current view.
     * @return the area of this region.
     */
    Rectangle getRegionBounds(ImageViewTransform xform);
}
