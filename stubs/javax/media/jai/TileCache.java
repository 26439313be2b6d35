/*
 * Stand-in for javax.media.jai.TileCache (Java Advanced Imaging), which no package registry
 * serves: a small working replacement written from its callers in this tree (not from the
 * vendor's code). It keeps the computed pixels of images up to a memory capacity in bytes,
 * dropping the least recently used ones first when the capacity is exceeded.
 */
package javax.media.jai;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JAI declares TileCache as an interface whose tiles are keyed by image and tile indices; this
 * stub is a final class keyed by image alone.
 */
public final class TileCache {
    private final LinkedHashMap<PlanarImage, Raster> tiles = new LinkedHashMap<PlanarImage, Raster>(16, 0.75f, true);
    private long memoryCapacity;
    private long memoryUsed = 0;

    TileCache(long memoryCapacity) {
        this.memoryCapacity = memoryCapacity;
    }

    public synchronized long getMemoryCapacity() {
        return memoryCapacity;
    }

    /**
     * Lowering the capacity drops tiles at once until the rest fit.
     */
    public synchronized void setMemoryCapacity(long memoryCapacity) {
        if (memoryCapacity < 0) {
            throw new IllegalArgumentException("Memory capacity must not be negative: " + memoryCapacity);
        }
        this.memoryCapacity = memoryCapacity;
        trim();
    }

    synchronized Raster getTile(PlanarImage owner) {
        return tiles.get(owner);
    }

    /**
     * A tile larger than the whole capacity is not kept.
     */
    synchronized void add(PlanarImage owner, Raster tile) {
        remove(owner);
        long size = sizeOf(tile);
        if (size > memoryCapacity) {
            return;
        }
        tiles.put(owner, tile);
        memoryUsed += size;
        trim();
    }

    synchronized void remove(PlanarImage owner) {
        Raster tile = tiles.remove(owner);
        if (tile != null) {
            memoryUsed -= sizeOf(tile);
        }
    }

    private void trim() {
        Iterator<Map.Entry<PlanarImage, Raster>> eldest = tiles.entrySet().iterator();
        while (memoryUsed > memoryCapacity && eldest.hasNext()) {
            memoryUsed -= sizeOf(eldest.next().getValue());
            eldest.remove();
        }
    }

    private static long sizeOf(Raster tile) {
        DataBuffer buffer = tile.getDataBuffer();
        return (long) buffer.getSize() * buffer.getNumBanks() * (DataBuffer.getDataTypeSize(buffer.getDataType()) / 8);
    }
}
