/*
 * An image layer that masks the area outside the current image's display shutter. processImage
 * reads the shutter from the frame's series header and rasterises its polygon, circle and
 * rectangle, intersected, into a grey mask that is white outside the shape and black inside. It
 * then composites a constant image of the shutter's presentation value over the input, using the
 * mask as alpha, so pixels inside the shape keep their values. The mask is rebuilt only when the
 * stack position, the shutter-enabled flag or the subsample factor has changed since the previous
 * call. clearImage disposes both cached images and resets the position, so the next call rebuilds
 * the mask.
 */
package MelvaVo;

import SolneRix.DisplayShutter;
import SolneRix.SeriesHeader;

import StringUtilities.StringPad;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.media.jai.operator.CompositeDescriptor;
import javax.media.jai.operator.ConstantDescriptor;

public final class TransformStage extends ImageLayer {
    private final ViewportModel frame;
    private PlanarImage fillImage;
    private PlanarImage shutterImage;
    /**
     * Stack position at the last processImage call; -1 means none yet, which forces a rebuild.
     */
    private int lastState;
    private boolean lastEnabled;
    private int lastZoom;

    public TransformStage(final ViewportModel frame) {
        this.lastState = -1;
        this.lastEnabled = false;
        this.lastZoom = -1;
        this.frame = frame;
    }

    /**
     * Adds shutter presence and the dataset's enabled flag to the base dump, indented to level n.
     */
    public final void dump(final PrintStream printStream, final int n) {
        super.dump(printStream, n);
        final String indentSpaces = StringPad.getIndentSpaces(n);
        printStream.println(indentSpaces + "Has shutter: " + (this.getDisplayShutter() != null));
        printStream.println(indentSpaces + "Shutter enabled: " + this.frame.dataset.shutterEnabled);
    }

    public final void clearImage() {
        super.clearImage();
        final PlanarImage shutterImage = this.shutterImage;
        if (shutterImage != null) {
            shutterImage.dispose();
        }
        final PlanarImage fillImage = this.fillImage;
        if (fillImage != null) {
            fillImage.dispose();
        }
        this.shutterImage = null;
        this.fillImage = null;
        // Resetting the position makes needsRecompute true, so the disposed mask is rebuilt on the
        // next call.
        this.lastState = -1;
    }

    private DisplayShutter getDisplayShutter() {
        if (!this.frame.isImageAvailable()) {
            return null;
        }
        return this.frame.getSeries().getSeriesHeader().getImageDisplayShutter(this.frame.getImageId());
    }

    /**
     * Scales the presentation value down by 256. For example, 65535 gives 255 and 4096 gives 16. A
     * missing value gives 0, which is black fill.
     */
    private static int getShutterValue(final DisplayShutter displayShutter) {
        final Integer presentationValue;
        if ((presentationValue = displayShutter.getPresentationValue()) == null) {
            return 0;
        }
        return presentationValue / 256;
    }

    @Override
    public final PlanarImage processImage(final PlanarImage planarImage) {
        // This must be read before the last-seen fields are updated below; otherwise it would
        // compare the frame with itself and never rebuild.
        final boolean recompute = this.needsRecompute();
        final DisplayShutter displayShutter = this.getDisplayShutter();
        this.lastState = (this.frame.getStackPosition().value);
        this.lastEnabled = this.frame.dataset.shutterEnabled;
        this.lastZoom = this.frame.getSubsampleFactor();
        // The fields are updated even when the shutter is off, so turning it back on counts as a
        // change and rebuilds the mask.
        if (!this.lastEnabled) {
            return planarImage;
        }
        if (displayShutter != null && displayShutter.getShutterShapes().size() > 0) {
            final Dimension size = planarImage.getBounds().getSize();
            if (recompute) {
                this.createShutterImage(this.buildShape(displayShutter), size, this.lastZoom);
            }
            // A null mask means no shape was built from the shutter, so the image passes through
            // unchanged.
            if (this.shutterImage == null) {
                return planarImage;
            }
            // The fill image is rebuilt on every call, even when the mask is reused from the
            // cache.
            this.createFillImage(getShutterValue(displayShutter), size);
            // The fill is the first source and the mask its alpha. White mask pixels show the
            // fill, and black ones let the input image through.
            return CompositeDescriptor.create(this.fillImage, planarImage, this.shutterImage, null, Boolean.FALSE, CompositeDescriptor.NO_DESTINATION_ALPHA, null);
        }
        return planarImage;
    }

    @Override
    public final boolean needsRecompute() {
        return this.lastState != this.frame.getStackPosition().value || this.lastEnabled != this.frame.dataset.shutterEnabled || this.lastZoom != this.frame.getSubsampleFactor();
    }

    public final void invalidateState() {
    }

    /**
     * Builds a one-band image of the given size in which every pixel is the low byte of n.
     */
    private void createFillImage(final int n, final Dimension dimension) {
        final Byte[] array = new Byte[] { new Byte((byte)n) };
        if (this.fillImage != null) {
            this.fillImage.dispose();
        }
        this.fillImage = ConstantDescriptor.create(new Float(dimension.getWidth()), new Float(dimension.getHeight()), array, null);
    }

    /**
     * The shape is in full-resolution image coordinates, and n is the subsample factor of the
     * image being drawn into.
     */
    private void createShutterImage(final Shape shape, final Dimension dimension, final int n) {
        if (this.shutterImage != null) {
            this.shutterImage.dispose();
            this.shutterImage = null;
        }
        if (shape == null) {
            return;
        }
        final BufferedImage bufferedImage;
        final Graphics2D graphics;
        (graphics = (bufferedImage = new BufferedImage((int)dimension.getWidth(), (int)dimension.getHeight(), BufferedImage.TYPE_BYTE_GRAY)).createGraphics()).setBackground(Color.WHITE);
        graphics.setPaint(Color.BLACK);
        // Src replaces pixels instead of blending, so the mask holds only pure white and pure
        // black.
        graphics.setComposite(AlphaComposite.Src);
        graphics.clearRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
        if (n != 1) {
            // Scaling maps full-resolution coordinates onto the subsampled buffer. With n=2, a
            // vertex at (512, 300) is drawn at (256, 150).
            graphics.scale(1.0 / n, 1.0 / n);
        }
        graphics.fill(shape);
        this.shutterImage = PlanarImage.wrapRenderedImage(bufferedImage);
    }

    private Shape buildShape(final DisplayShutter displayShutter) {
        Area area = null;
        final List polygonalShutterVertices;
        // The polygon is used only when the list has an even count of at least two values, so
        // every row has a column.
        if ((polygonalShutterVertices = displayShutter.getPolygonalShutterVertices()) != null && polygonalShutterVertices.size() > 1 && polygonalShutterVertices.size() % 2 == 0) {
            final Polygon polygon = new Polygon();
            final Iterator iterator = polygonalShutterVertices.iterator();
            // Vertices come as (row, column) pairs, one-based.
            while (iterator.hasNext()) {
                final int row = (Integer)iterator.next() - 1;
                // A vertex given as row 10, column 20 becomes the point x=19, y=9.
                polygon.addPoint((Integer)iterator.next() - 1, row);
            }
            area = new Area(polygon);
        }
        final Point circleCentre;
        if ((circleCentre = displayShutter.getCircleCentre()) != null) {
            // The ellipse's height is the diameter scaled by the image's aspect ratio, and the
            // centre is moved by -1 to zero-based coordinates. For example, a radius of 100
            // centred at (256, 256) with aspect ratio 1 gives a 200×200 ellipse starting at (155,
            // 155).
            final double width = displayShutter.getCircleRadius() * 2;
            final double height = width * this.frame.getImageBounds().getAspectRatio();
            final Ellipse2D.Double ellipse = new Ellipse2D.Double(circleCentre.getX() - width / 2.0 - 1.0, circleCentre.getY() - height / 2.0 - 1.0, width, height);
            if (area == null) {
                area = new Area(ellipse);
            }
            else {
                // A circle and a polygon together leave only the area inside both.
                area.intersect(new Area(ellipse));
            }
        }
        final Rectangle rectangularShutter;
        if ((rectangularShutter = displayShutter.getRectangularShutter()) != null) {
            // The rectangle is shifted in place to zero-based coordinates.
            rectangularShutter.setLocation((int)rectangularShutter.getX() - 1, (int)rectangularShutter.getY() - 1);
            // A rectangle that covers the whole image would mask nothing, so it is left out of the
            // shape.
            if (!this.isFullCoverage(rectangularShutter)) {
                if (area == null) {
                    area = new Area(rectangularShutter);
                }
                else {
                    area.intersect(new Area(rectangularShutter));
                }
            }
        }
        // This is null when the shutter gives no usable shape, and then no mask is made.
        return area;
    }

    private boolean isFullCoverage(final Rectangle rectangle) {
        final ImageSlice imageBounds = this.frame.getImageBounds();
        // For a 512×512 image, a rectangle from (0, 0) of size 511×511 has max corner (511, 511),
        // which meets the 511 limits, so it counts as full coverage.
        return rectangle.getMinX() <= 0.0 && rectangle.getMinY() <= 0.0 && rectangle.getMaxX() >= imageBounds.getWidth() - 1 && rectangle.getMaxY() >= imageBounds.getHeight() - 1;
    }
}
