/*
 * Holds two image pipelines over one viewport and paints the chosen result. The main chain links
 * lookupStage, filterStage, transformStage and renderChain through setParent. The alternate chain
 * links lookupStage, alternateChain and alternateFilter with fast mode on, and both chains share
 * imageSource and lookupStage. Zoom and navigation calls switch the fast flags, scrollDown drops
 * the cached images, and paintAnnotations fills the area black before drawing whichever output
 * getRenderedImage picks.
 */
package MelvaVo;

import StringUtilities.StringPad;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.PrintStream;

import javax.media.jai.PlanarImage;

public final class StandardRenderingChain implements ViewerController {
    private final ImageSource imageSource;
    private ImageRenderer lookupStage;
    private TransformStage transformStage;
    private CmapImageRenderingStep filterStage;

    private CmapImageRenderingStep alternateFilter;
    private AffineTransformOperation renderChain;
    private AffineTransformOperation alternateChain;
    private boolean enabled = true;

    /**
     * The alternate chain reuses this lookupStage rather than its own, so enabling, resetting or
     * clearing lookupStage affects both chains.
     */
    public StandardRenderingChain(ViewportModel viewportModel) {
        this.imageSource = new ImageSource(viewportModel);
        this.lookupStage = new ImageRenderer(viewportModel);
        this.filterStage = new CmapImageRenderingStep(viewportModel);
        this.transformStage = new TransformStage(viewportModel);

        this.renderChain = new AffineTransformOperation(this.imageSource);
        this.filterStage.setParent(this.lookupStage);
        this.transformStage.setParent(this.filterStage);
        this.renderChain.setParent(this.transformStage);

        this.alternateFilter = new CmapImageRenderingStep(viewportModel);
        this.alternateChain = new AffineTransformOperation(this.imageSource);
        this.alternateChain.setParent(this.lookupStage);

        this.alternateFilter.setParent(this.alternateChain);

        // Only the alternate chain starts in fast mode; the main chain's mode is set later by the
        // zoom and navigation calls.
        this.alternateChain.enableFast();

    }

    /**
     * True when lookupStage, renderChain and transformStage all report false from
     * checkInterpolation and filterStage reports true; together with the main chain's fast flag,
     * this selects the alternate output.
     */
    private boolean isStable() {
        return (!this.lookupStage.checkInterpolation() && !this.renderChain.checkInterpolation() && !this.transformStage.checkInterpolation() && this.filterStage.checkInterpolation());
    }


    public final ViewTransform getCurrentModel() {
        return this.imageSource;
    }

    public final void dumpState(PrintStream out, int indentLevel) {
        String pad = StringPad.getIndentSpaces(indentLevel);
        out.println(pad + "Standard rendering chain:");
        this.renderChain.dump(out, indentLevel + 1);
    }


    public final void resetView() {
        this.imageSource.invalidate();

        this.renderChain.markUpToDate();
        this.alternateChain.markUpToDate();
    }

    /**
     * Zooming in turns fast mode on for the lookup stage and the main chain, which is one of the
     * two conditions for painting the alternate output.
     */
    public final void zoomIn() {
        this.lookupStage.enableFast();
        this.renderChain.enableFast();
    }


    /**
     * Zooming out keeps the lookup stage fast but turns main-chain fast mode off, so the main
     * chain's own image is painted.
     */
    public final void zoomOut() {
        this.lookupStage.enableFast();
        this.renderChain.disableFast();
    }


    public final void nextImage() {
        this.lookupStage.disableFast();
        this.renderChain.disableFast();
    }


    public final void previousImage() {
        this.lookupStage.resetState();
    }


    public final boolean isDisplayingImage() {
        return this.renderChain.isImageCurrent();
    }


    public final void paintOverlays(Graphics2D g, Dimension viewingAreaSize) {
        paintAnnotations(g, viewingAreaSize);
    }

    public final void paintAnnotations(Graphics2D g, Dimension viewingAreaSize) {
        g.setColor(Color.BLACK);
        // The whole area is cleared first, so when no image is available the view is plain black.
        g.fillRect(0, 0, viewingAreaSize.width, viewingAreaSize.height);

        PlanarImage renderedImage = getRenderedImage();
        if (renderedImage == null) {
            return;
        }

        // An identity transform draws the image unscaled at the origin, so any scaling or offset
        // has to come from the pipeline itself.
        g.drawRenderedImage(renderedImage, new AffineTransform());
    }

    /**
     * Synchronized with scrollUp so the enabled flag and the choice of chain are read together.
     */
    private synchronized PlanarImage getRenderedImage() {
        if (!this.enabled) {
            return null;
        }
        return (this.renderChain.fastInterpolation && isStable()) ? this.alternateFilter.getImage() : this.renderChain.getImage();
    }

    public final synchronized void scrollUp() {
        // Nothing in this class sets enabled back to true, so from here on getRenderedImage
        // returns null and only the black fill is painted.
        this.enabled = false;
        scrollDown();
    }


    /**
     * Drops the cached image of every stage except transformStage, in both chains.
     */
    public final void scrollDown() {
        this.lookupStage.clearImage();
        this.filterStage.clearImage();
        this.alternateFilter.clearImage();
        this.renderChain.clearImage();
        this.alternateChain.clearImage();
    }
}
