package MelvaVo;

import StringUtilities.StringPad;

import java.io.PrintStream;

import javax.media.jai.PlanarImage;

/**
 * One step in a chain of image layers; each layer processes its parent's output and caches the
 * result until its own state, its parent or its source changes.
 */
public abstract class ImageLayer {
    private boolean imageCurrent;
    private boolean interpolationCurrent;
    private Counter cache;

    private LockHolder sourceLink;
    private ImageLayer parent;

    private PlanarImage image;

    // Performance flags
    public boolean fastInterpolation;
    private boolean previousFast;

    public ImageLayer() {
        imageCurrent = true;
        interpolationCurrent = true;
        cache = new Counter();

        sourceLink = null;
        parent = null;

        image = null;

        fastInterpolation = false;
        previousFast = false;
    }

    // image processing hook methods

    public abstract boolean needsRecompute();

    public abstract void invalidateState();

    public abstract PlanarImage processImage(PlanarImage sourceImage);

    // ---------------------------------------------------------------------------
    // Recursive image computation
    // ---------------------------------------------------------------------------

    /**
     * Retrieve the altered image.
     * 
     * If the image was dirty this forces a recompute. otherwise, it returns the cached version.
     */
    public final PlanarImage getImage() {
        PlanarImage parentImage;
        // Despite its name, isImageCurrent() returns true when a recompute is needed; only then is
        // the parent chain asked again and the cached image replaced.
        if (isImageCurrent()) {
            previousFast = fastInterpolation;
            // if there's a parent, ask the parent for the image, too.
            if (parent != null)
                parentImage = parent.getImage();
            else
                parentImage = null;
            // State is reset before processImage so that changes made during processing mark the
            // layer dirty for the next call.
            resetState();
            // If we have a cached image, get rid of it.
            if (image != null)
                image.dispose();
            // Skip processing when the parent produced no image.
            if (parentImage == null && parent != null)
                image = null;
            else
                image = processImage(parentImage);
        }
        return image;
    }

    public final void setParent(ImageLayer p) {
        if (parent != p) {
            parent = p;
            // p must not be null, since its cache counter is read at once; the new link makes a
            // change in the parent's counter show up through isLocked().
            sourceLink = new LockHolder(parent.getCache());
            markUpToDate();
        }
    }

    // ---------------------------------------------------------------------------
    // Performance
    // ---------------------------------------------------------------------------

    /** Turn on fast interpolation */
    public final void enableFast() {
        fastInterpolation = true;
    }

    /** Turn off fast interpolation */
    public final void disableFast() {
        fastInterpolation = false;
    }

    /** Ask if fast interpolation is enabled */
    public final boolean isFastInterpolation() {
        return fastInterpolation;
    }

    // ---------------------------------------------------------------------------
    // State and/or Image comparison
    // ---------------------------------------------------------------------------

    /**
     * Returns true if the image has to be recomputed, because this layer's state, its parent or its source has changed since the
     * last computation.
     */
    public final boolean isImageCurrent() {
        if (!imageCurrent) {
            imageCurrent = checkInterpolation();
            if (!imageCurrent && parent != null)
                imageCurrent = parent.isImageCurrent() || sourceLink.isLocked();
        }
        return imageCurrent;
    }

    /**
     * Returns true if this layer's own state has changed since the last computation. Called by isImageCurrent().
     */
    public final boolean checkInterpolation() {
        if (!interpolationCurrent) {
            // Going from fast back to normal interpolation forces a recompute, so the fast preview
            // is replaced by a full quality image.
            interpolationCurrent = (previousFast && !fastInterpolation) || needsRecompute();
            if (interpolationCurrent)
                cache.increment();
        }
        return interpolationCurrent;
    }

    /** Flag this layer's state as changed */
    public final void markUpToDate() {
        // The counter is bumped only on a change from clean to dirty, so repeated calls add
        // nothing more.
        if (!interpolationCurrent)
            cache.increment();
        interpolationCurrent = true;
    }

    private void resetState() {
        imageCurrent = false;
        interpolationCurrent = false;
        if (sourceLink != null)
            sourceLink.acquire();
        invalidateState();
    }

    private Counter getCache() {
        return cache;
    }

    /**
     * Drops the cached image and marks the layer dirty so the next getImage() builds it again.
     */
    public void clearImage() {
        if (image != null) {
            image.dispose();
        }
        image = null;
        markUpToDate();
    }

    public void dump(PrintStream out, int indentLevel) {
        String indent = StringPad.getIndentSpaces(indentLevel);
        if (image == null) {
            out.println(indent + this + "(No image set)");
        }
        else {
            out.println(indent + this + " Image: " + image.getWidth() + "x" + image.getHeight() + ", with tiles: "
                    + image.getNumXTiles() + "x" + image.getNumYTiles());
            if (fastInterpolation) {
                out.println(indent + "FAST interpolation enabled");
            }
            if (parent != null) {
                parent.dump(out, indentLevel + 1);
            }
        }
    }
}
