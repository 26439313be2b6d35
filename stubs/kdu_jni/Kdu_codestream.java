/*
 * Stand-in for kdu_jni.Kdu_codestream (the JPEG 2000 codec's Java binding), which no package
 * registry serves: a small working replacement written from its callers in this tree (not from
 * the vendor's code). It reads the sizes from the cache's main header and, when a tile is
 * opened, decodes the bytes received so far through jai-imageio's JPEG 2000 reader. A
 * codestream cut short is decoded as far as its bytes go: the missing rest of the tile-part is
 * taken as zeros (empty packets) and an end-of-codestream marker is added.
 */
package kdu_jni;

import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;

public class Kdu_codestream {
    /** Zeros added after a cut-short tile-part whose length the codestream does not give. */
    private static final int UNKNOWN_LENGTH_PADDING = 65536;

    private Kdu_cache cache = null;
    private CodestreamHeader header = null;
    private boolean persistent = false;
    private boolean tileOpened = false;

    public Kdu_codestream() {
    }

    public void Create(Kdu_cache source) throws KduException {
        if (header != null) {
            throw Kdu_global.error("Codestream already created");
        }
        header = source.header();
        cache = source;
    }

    public boolean Exists() throws KduException {
        return header != null;
    }

    public void Destroy() throws KduException {
        header = null;
        cache = null;
    }

    /**
     * This replacement keeps no decoding buffers between tiles, so there is nothing to share.
     */
    public void Share_buffering(Kdu_codestream existing) throws KduException {
        check();
    }

    /**
     * Allows a tile to be opened again after it was closed.
     */
    public void Set_persistent() throws KduException {
        check();
        persistent = true;
    }

    /**
     * Only clearing all restrictions (all zeros and no region) is supported by this replacement.
     */
    public void Apply_input_restrictions(int first_component, int max_components, int discard_levels, int max_layers,
                                         Kdu_dims region) throws KduException {
        check();
        // The codec applies these restrictions, limiting components, layers and region and
        // discarding resolution levels; this stub accepts only the call that asks for none.
        if (first_component != 0 || max_components != 0 || discard_levels != 0 || max_layers != 0 || region != null) {
            throw Kdu_global.error("Input restrictions are not supported by this replacement");
        }
    }

    public int Get_num_components() throws KduException {
        return check().numComponents;
    }

    public int Get_bit_depth(int component) throws KduException {
        return check().bitDepth[component];
    }

    /**
     * The smallest number of wavelet levels over all components.
     */
    public int Get_min_dwt_levels() throws KduException {
        int min = Integer.MAX_VALUE;
        for (int levels : check().levels) {
            min = Math.min(min, levels);
        }
        return min;
    }

    /**
     * The size and position of a component on its own sample grid; a negative component gives
     * those of the image.
     */
    public void Get_dims(int component, Kdu_dims dims) throws KduException {
        CodestreamHeader h = check();
        int dx = component < 0 ? 1 : h.subsamplingX[component];
        int dy = component < 0 ? 1 : h.subsamplingY[component];
        int x0 = ceilDiv(h.x0, dx);
        int y0 = ceilDiv(h.y0, dy);
        dims.set(x0, y0, ceilDiv(h.x1, dx) - x0, ceilDiv(h.y1, dy) - y0);
    }

    /**
     * Decodes the tile from the bytes received so far; only tile (0, 0) of a single-tile
     * codestream is supported.
     */
    public Kdu_tile Open_tile(Kdu_coords index) throws KduException {
        CodestreamHeader h = check();
        if (index.Get_x() != 0 || index.Get_y() != 0 || h.numTiles() != 1) {
            throw Kdu_global.error("Only the single tile (0, 0) is supported by this replacement");
        }
        if (tileOpened && !persistent) {
            throw Kdu_global.error("Tile opened again on a codestream that is not persistent");
        }
        tileOpened = true;
        // The tile is decoded once, here, so bytes that reach the cache later show only in a tile
        // opened again, while the codec decodes its code-blocks as lines are pulled.
        return new Kdu_tile(this, h, decode(h));
    }

    /** Null when there are no tile data yet, meaning all samples are zero. */
    private Raster decode(CodestreamHeader h) throws KduException {
        byte[] tiles = cache.contiguousTileData();
        int end = 0;
        boolean ended = false;
        // Walk the tile-parts. The first one cut short is filled up to its length with zeros,
        // which read as empty packets, so the decoder never runs out of data inside a tile-part.
        while (end + 12 <= tiles.length && CodestreamHeader.u16(tiles, end) == 0xff90) {
            long partLength = CodestreamHeader.s32(tiles, end + 6) & 0xffffffffL;
            if (partLength == 0) {
                // A length of 0 means the tile-part runs to the end of the codestream.
                boolean endsWithEoc = CodestreamHeader.u16(tiles, tiles.length - 2) == 0xffd9;
                partLength = endsWithEoc ? tiles.length - 2 - end : tiles.length - end + UNKNOWN_LENGTH_PADDING;
                putInt(tiles, end + 6, (int) partLength);
            }
            if (end + partLength > tiles.length) {
                tiles = Arrays.copyOf(tiles, (int) (end + partLength));
                end = tiles.length;
                break;
            }
            end += (int) partLength;
        }
        if (end + 2 <= tiles.length && CodestreamHeader.u16(tiles, end) == 0xffd9) {
            ended = true;
        }
        if (end == 0) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] main = cache.headerBytes();
        stream.write(main, 0, main.length);
        stream.write(tiles, 0, end);
        stream.write(0xff);
        stream.write(0xd9);
        boolean complete = ended || cache.isComplete();
        ImageReader reader = null;
        try {
            reader = new J2KImageReaderSpi().createReaderInstance(null);
            reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(stream.toByteArray())));
            return reader.readRaster(0, null);
        } catch (IOException | RuntimeException e) {
            if (complete) {
                throw Kdu_global.error("JPEG 2000 decoding failed: " + e);
            }
            Kdu_global.warning("Partial JPEG 2000 data could not be decoded yet: " + e);
            return null;
        } finally {
            if (reader != null) {
                reader.dispose();
            }
        }
    }

    private CodestreamHeader check() throws KduException {
        if (header == null) {
            throw Kdu_global.error("Codestream does not exist");
        }
        return header;
    }

    private static void putInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >>> 24);
        data[pos + 1] = (byte) (value >>> 16);
        data[pos + 2] = (byte) (value >>> 8);
        data[pos + 3] = (byte) value;
    }

    private static int ceilDiv(int value, int divisor) {
        return (int) ((value + (long) divisor - 1) / divisor);
    }
}
