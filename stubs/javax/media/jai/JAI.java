/*
 * Stand-in for javax.media.jai.JAI (Java Advanced Imaging), which no package registry serves: a
 * small working replacement on java.awt.image, written from its callers in this tree (not from
 * the vendor's code). It holds the default rendering hints and tile cache and runs the two
 * operations the callers create: "affine" (source, AffineTransform, Interpolation) and "lookup"
 * (source, LookupTableJAI).
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

/**
 * Holds one shared default instance with its rendering hints and a 16 MiB tile cache, and builds
 * the operations it knows as PlanarImage subclasses whose pixels are computed on first use: affine
 * walks the destination pixel centres back through the inverse transform and interpolates the
 * source, and lookup passes each sample through a byte table.
 */
public final class JAI {
    /** Whether tiles dropped from the cache may be reused; kept as a hint. */
    public static final RenderingHints.Key KEY_CACHED_TILE_RECYCLING_ENABLED = new BooleanKey(1);

    private static final long DEFAULT_TILE_CACHE_CAPACITY = 16L * 1024L * 1024L;

    private static final JAI DEFAULT_INSTANCE = new JAI();

    private final RenderingHints renderingHints = new RenderingHints(null);
    private final TileCache tileCache = new TileCache(DEFAULT_TILE_CACHE_CAPACITY);

    private JAI() {
    }

    public static JAI getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * In this stub the text names no JAI build, only the running Java version, unlike JAI, which
     * reports its own build.
     */
    public static String getBuildVersion() {
        return "replacement on java.awt.image (Java " + System.getProperty("java.version") + ")";
    }

    public TileCache getTileCache() {
        return tileCache;
    }

    /** A copy of the hints; changes to it do not reach this instance. */
    public synchronized RenderingHints getRenderingHints() {
        return (RenderingHints) renderingHints.clone();
    }

    public synchronized void setRenderingHint(RenderingHints.Key key, Object value) {
        if (!key.isCompatibleValue(value)) {
            throw new IllegalArgumentException(value + " is not a valid value for " + key);
        }
        renderingHints.put(key, value);
    }

    /**
     * Unlike JAI, which looks the name up in a registry of many operations and applies the default
     * rendering hints, this stub knows only affine and lookup, ignores the hints, and throws for
     * any other name.
     */
    public static PlanarImage create(String operationName, ParameterBlock args) {
        PlanarImage source = PlanarImage.wrapRenderedImage((RenderedImage) args.getSource(0));
        if ("affine".equalsIgnoreCase(operationName)) {
            return new AffineImage(source, (AffineTransform) args.getObjectParameter(0),
                                   (Interpolation) args.getObjectParameter(1));
        }
        if ("lookup".equalsIgnoreCase(operationName)) {
            return new LookupImage(source, (LookupTableJAI) args.getObjectParameter(0));
        }
        throw new IllegalArgumentException("Operation not supported by this replacement: " + operationName);
    }

    private static final class BooleanKey extends RenderingHints.Key {
        BooleanKey(int id) {
            super(id);
        }

        public boolean isCompatibleValue(Object value) {
            return value instanceof Boolean;
        }
    }

    /**
     * The source with every sample passed through a table, as bytes.
     */
    private static final class LookupImage extends PlanarImage {
        private final PlanarImage source;
        private final LookupTableJAI table;

        LookupImage(PlanarImage source, LookupTableJAI table) {
            super(byteModel(source), null, source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight());
            this.source = source;
            this.table = table;
        }

        private static PixelInterleavedSampleModel byteModel(PlanarImage source) {
            int bands = source.getNumBands();
            int[] offsets = new int[bands];
            for (int i = 0; i < bands; i++) {
                offsets[i] = i;
            }
            return new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, source.getWidth(), source.getHeight(), bands,
                                                   source.getWidth() * bands, offsets);
        }

        protected void computeImage(WritableRaster dest) {
            table.lookup(source.getData(), dest);
        }
    }

    /**
     * The source mapped through an affine transform; its bounds are those of the transformed
     * source bounds, and pixels whose centres map outside the source are 0.
     */
    private static final class AffineImage extends PlanarImage {
        private final PlanarImage source;
        private final AffineTransform inverse;
        private final Interpolation interpolation;

        AffineImage(PlanarImage source, AffineTransform transform, Interpolation interpolation) {
            this(source, transform, interpolation,
                 transform.createTransformedShape(source.getBounds()).getBounds2D());
        }

        private AffineImage(PlanarImage source, AffineTransform transform, Interpolation interpolation,
                            java.awt.geom.Rectangle2D area) {
            super(source.getSampleModel(), source.getColorModel(), (int) Math.floor(area.getMinX() + 0.5),
                  (int) Math.floor(area.getMinY() + 0.5),
                  Math.max(1, (int) Math.floor(area.getMaxX() + 0.5) - (int) Math.floor(area.getMinX() + 0.5)),
                  Math.max(1, (int) Math.floor(area.getMaxY() + 0.5) - (int) Math.floor(area.getMinY() + 0.5)));
            this.source = source;
            try {
                this.inverse = transform.createInverse();
            } catch (NoninvertibleTransformException e) {
                throw new IllegalArgumentException("Affine transform is not invertible: " + transform);
            }
            this.interpolation = interpolation;
        }

        protected void computeImage(WritableRaster dest) {
            Raster data = source.getData();
            Rectangle sourceBounds = source.getBounds();
            int sw = sourceBounds.width;
            int sh = sourceBounds.height;
            int dataType = dest.getDataBuffer().getDataType();
            Point2D.Double point = new Point2D.Double();
            for (int band = 0; band < dest.getNumBands(); band++) {
                double[] samples = data.getSamples(sourceBounds.x, sourceBounds.y, sw, sh, band, (double[]) null);
                for (int y = dest.getMinY(); y < dest.getMinY() + dest.getHeight(); y++) {
                    for (int x = dest.getMinX(); x < dest.getMinX() + dest.getWidth(); x++) {
                        point.setLocation(x + 0.5, y + 0.5);
                        inverse.transform(point, point);
                        double sx = point.x - sourceBounds.x;
                        double sy = point.y - sourceBounds.y;
                        double value = 0.0;
                        if (sx >= 0.0 && sy >= 0.0 && sx < sw && sy < sh) {
                            value = toType(interpolation.interpolate(samples, sw, sh, sx - 0.5, sy - 0.5), dataType);
                        }
                        dest.setSample(x, y, band, value);
                    }
                }
            }
        }

        /** Integer types round to the nearest value and clamp to their range. */
        private static double toType(double value, int dataType) {
            switch (dataType) {
            case DataBuffer.TYPE_BYTE:
                return Math.max(0, Math.min(255, Math.round(value)));
            case DataBuffer.TYPE_USHORT:
                return Math.max(0, Math.min(65535, Math.round(value)));
            case DataBuffer.TYPE_SHORT:
                return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
            case DataBuffer.TYPE_INT:
                return Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
            default:
                return value;
            }
        }
    }
}
