/*
 * Maps points between image and screen coordinates for one viewport through two lazily rebuilt
 * affine transforms. imageTransform holds flip, invert, rotation and zoom taken from the owner's
 * display parameters and geometry; screenTransform wraps it with a centring translation and an
 * offset read from the owner. Every mapping call rebuilds both first when the flag shows they are
 * stale, and invalidate or a size change marks them stale.
 */
package MelvaVo;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public final class ImageSource implements ViewTransform {
    private final ViewportModel owner;

    /**
     * True means the transforms are current: updateTransforms returns early while it is set, and
     * invalidate clears it to force a rebuild.
     */
    private boolean dirty = false;
    private Dimension viewportSize = new Dimension(1000,1000);
    private AffineTransform screenTransform = new AffineTransform();
    private AffineTransform imageTransform = new AffineTransform();

    public ImageSource(ViewportModel owner) {
        this.owner = owner;
    }

    /**
     * Invalidates transforms so that they must be recalculated before the next use.
     */
    public void invalidate() {
        dirty = false;
    }

    public boolean isSizeSupported(Dimension viewportSize) {
        // A non-null size that differs from the current one is stored, the transforms are marked
        // stale and true is returned; a null or equal size returns false and changes nothing.
        if (viewportSize == null || this.viewportSize.equals(viewportSize)) {
            return false;
        }
        invalidate();
        this.viewportSize = viewportSize;
        return true;
    }

    /** The subsample factor the image is drawn at (1 for every pixel). */
    public int getScale() {
        return owner.getSubsampleFactor();
    }

    public Dimension getSize() {
        return viewportSize;
    }

    /**
     * Returns the internal instance, which later rebuilds reset in place.
     */
    public AffineTransform getScreenTransform() {
        updateTransforms();
        return screenTransform;
    }

    public synchronized Point2D offsetPoint(Point2D position) {
        updateTransforms();
        Point2D.Double result = new Point2D.Double();
        try {
            imageTransform.inverseTransform(position, result);
        }
        catch (NoninvertibleTransformException pleaseCompile) {
            result.setLocation(position);
        }
        return result;
    }

    public synchronized Point2D mapInverse(Point2D point) {
        updateTransforms();
        Point2D.Double result = new Point2D.Double();
        try {
            // The half-pixel shift is added before the inverse and removed after it, the same
            // order mapForward uses.
            screenTransform.inverseTransform(ImageViewTransform.addHalfPixel(point), result);
            return ImageViewTransform.subtractHalfPixel(result);
        }
        catch (NoninvertibleTransformException pleaseCompile) {
            result.setLocation(point);
            return result;
        }
    }

    public synchronized Point2D snapPoint(Point2D position) {
        updateTransforms();
        Point2D.Double result = new Point2D.Double();
        imageTransform.transform(position, result);
        return result;
    }

    /**
     * Computes the screen coordinate corresponding to the given logical position in the image.
     * @param position an image coordinate
     * @return the screen coordinate
     */
    public synchronized Point2D mapForward(Point2D position) {
        updateTransforms();
        Point2D.Double result = new Point2D.Double();
        screenTransform.transform(ImageViewTransform.addHalfPixel(position), result);
        return ImageViewTransform.subtractHalfPixel(result);
    }

    /**
     * Updates the transforms used by {@link #mapForward} and {@link #mapInverse}.
     */
    private synchronized void updateTransforms() {
        if (dirty)
            return;
        dirty = true;

        updateImageTransform();
        // The offset is the owner's window width and centre minus half the image width and height;
        // for example 300 and 200 with a 400 by 200 image give (100, 100).
        double x = owner.getWindowWidth() - owner.getImageBounds().getWidth()/2.0;
        double y = owner.getWindowCentre() - owner.getImageBounds().getHeight()/2.0;

        // Composed in call order, so a point is first offset by (x, y), then passed through
        // imageTransform, then moved to the viewport centre, (500, 500) for the default 1000 by
        // 1000 size.
        screenTransform.setToIdentity();
        screenTransform.translate(viewportSize.getWidth()/2, viewportSize.getHeight()/2);
        screenTransform.concatenate(imageTransform);
        screenTransform.translate(x, y);
    }

    /**
     * Updates the {@link #imageTransform} representing viewing parameters such as flipping and inverting.
     */
    private void updateImageTransform() {
        // Flip and rotation are concatenated before the zoom scale, so points are zoomed first,
        // then rotated, then flipped or inverted.
        imageTransform.setToIdentity();
        double scaleX = getPresentation().inverted ? -1 : 1;
        double scaleY = getPresentation().flipped ? -1 : 1;
        imageTransform.scale(scaleX, scaleY);
        double angle;
        if ((angle = (getPresentation()).rotation) != 0)
            imageTransform.rotate(angle);
        applyPixelSpacing();
    }

    /**
     * Adds the current scale factor to imageTransform.
     */
    private void applyPixelSpacing() {
        ImageViewTransform geometry = owner.geometry;
        double zoom = (geometry).getFitZoom();
        // The horizontal factor is the zoom times the image bounds' aspect ratio: a zoom of 2 and
        // a ratio of 1.5 scale x by 3 and y by 2.
        double extra = zoom * owner.getImageBounds().getAspectRatio();
        imageTransform.scale(extra, zoom);
    }

    private ImageViewState getPresentation() {
        return owner.getDisplayParameters();
    }

    public int getOrientation() {
        return owner.getRotation();
    }
}
