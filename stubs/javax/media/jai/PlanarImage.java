/*
 * Stand-in for javax.media.jai.PlanarImage (Java Advanced Imaging), which no package registry
 * serves: a small working replacement on java.awt.image, written from its callers in this tree
 * (not from the vendor's code). An image is one tile covering its bounds; the tile is computed
 * on first use and kept in JAI's default TileCache until the cache needs the room or the image
 * is disposed.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage {
    private final int minX;
    private final int minY;
    private final int width;
    private final int height;
    private final SampleModel sampleModel;
    private final ColorModel colorModel;

    protected PlanarImage(SampleModel sampleModel, ColorModel colorModel, int minX, int minY, int width, int height) {
        if (sampleModel.getWidth() != width || sampleModel.getHeight() != height) {
            sampleModel = sampleModel.createCompatibleSampleModel(width, height);
        }
        this.sampleModel = sampleModel;
        this.colorModel = colorModel != null ? colorModel : defaultColorModel(sampleModel);
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
    }

    /**
     * Fills dest, which covers exactly this image's bounds.
     */
    protected abstract void computeImage(WritableRaster dest);

    /**
     * Returns the image itself when it is already a PlanarImage, else a PlanarImage that reads
     * the given image's pixels.
     */
    public static PlanarImage wrapRenderedImage(final RenderedImage image) {
        if (image instanceof PlanarImage) {
            return (PlanarImage) image;
        }
        // A null image fails here with a NullPointerException, unlike JAI, which throws an
        // IllegalArgumentException.
        return new PlanarImage(image.getSampleModel(), image.getColorModel(), image.getMinX(), image.getMinY(),
                               image.getWidth(), image.getHeight()) {
            protected void computeImage(WritableRaster dest) {
                image.copyData(dest);
            }
        };
    }

    /** A colour model for 1 (grey), 2 (grey and alpha), 3 (RGB) or 4 (RGBA) bands of integer samples. */
    static ColorModel defaultColorModel(SampleModel sampleModel) {
        int bands = sampleModel.getNumBands();
        int type = sampleModel.getDataType();
        if (bands < 1 || bands > 4 || type == DataBuffer.TYPE_FLOAT || type == DataBuffer.TYPE_DOUBLE) {
            return null;
        }
        ColorSpace space = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        boolean alpha = bands == 2 || bands == 4;
        return new ComponentColorModel(space, alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, type);
    }

    public Rectangle getBounds() {
        return new Rectangle(minX, minY, width, height);
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public int getNumBands() {
        return sampleModel.getNumBands();
    }

    public int getNumXTiles() {
        return 1;
    }

    public int getNumYTiles() {
        return 1;
    }

    public int getMinTileX() {
        return 0;
    }

    public int getMinTileY() {
        return 0;
    }

    public int getTileWidth() {
        return width;
    }

    public int getTileHeight() {
        return height;
    }

    public int getTileGridXOffset() {
        return minX;
    }

    public int getTileGridYOffset() {
        return minY;
    }

    public Vector<RenderedImage> getSources() {
        return null;
    }

    public Object getProperty(String name) {
        return Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }

    /**
     * The single tile (0, 0), from the tile cache or newly computed; other indices give null.
     */
    public Raster getTile(int tileX, int tileY) {
        if (tileX != 0 || tileY != 0) {
            return null;
        }
        // This stub caches every image's tile; in JAI a plain PlanarImage keeps no tiles in the
        // cache, only OpImages do.
        TileCache cache = JAI.getDefaultInstance().getTileCache();
        Raster tile = cache.getTile(this);
        if (tile == null) {
            WritableRaster dest = Raster.createWritableRaster(sampleModel, new Point(minX, minY));
            computeImage(dest);
            cache.add(this, dest);
            tile = dest;
        }
        return tile;
    }

    public Raster getData() {
        return getData(getBounds());
    }

    public Raster getData(Rectangle rect) {
        WritableRaster copy = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(rect.width, rect.height),
                                                          new Point(rect.x, rect.y));
        return copyData(copy);
    }

    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            raster = Raster.createWritableRaster(sampleModel, new Point(minX, minY));
        }
        Rectangle area = raster.getBounds().intersection(getBounds());
        if (!area.isEmpty()) {
            Raster tile = getTile(0, 0);
            raster.setRect(tile.createChild(area.x, area.y, area.width, area.height, area.x, area.y, null));
        }
        return raster;
    }

    /**
     * Drops the computed pixels from the tile cache; they are computed again if asked for.
     */
    public void dispose() {
        JAI.getDefaultInstance().getTileCache().remove(this);
    }
}
