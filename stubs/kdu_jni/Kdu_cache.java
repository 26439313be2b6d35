/*
 * Stand-in for kdu_jni.Kdu_cache (the JPEG 2000 codec's Java binding), which no package registry
 * serves: a small working replacement written from its callers in this tree (not from the
 * vendor's code). It collects the bytes of one JPEG 2000 codestream as the client receives them.
 *
 * Header data (Transfer_headers, any number of calls, split anywhere): the codestream's main
 * header as it stands in the file, from SOC (FF 4F) up to the first SOT (FF 90). Bytes that
 * follow the main header in the header data count as tile data from offset 0.
 *
 * Increment data (Transfer_increments): one or more messages, each
 *   tile index, offset, length   three numbers, each written as 7-bit groups, most significant
 *                                first, with the high bit set on the last byte of the number
 *                                only (0 is 0x80, 5 is 0x85, 300 is 0x02 0xAC);
 *   one byte                     1 if these bytes reach the end of the codestream, else 0;
 *   length data bytes            the codestream bytes at that offset, counted from the first
 *                                byte after the main header (the first SOT is offset 0).
 * Pieces may come in any order and may overlap; the decoder uses the bytes received without a
 * gap from offset 0.
 */
package kdu_jni;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.BitSet;

public class Kdu_cache {
    private boolean open = false;
    private int numTiles = 0;
    private ByteArrayOutputStream headerBytes = null;
    private boolean headerPhaseFinished = false;
    private CodestreamHeader header = null;
    private byte[] tileData = new byte[0];
    private final BitSet received = new BitSet();
    private int endOffset = -1;

    public Kdu_cache() {
    }

    public void Open(int numTiles) throws KduException {
        if (open) {
            throw Kdu_global.error("Cache is already open");
        }
        open = true;
        this.numTiles = numTiles;
        headerBytes = new ByteArrayOutputStream();
    }

    public boolean Is_open() throws KduException {
        return open;
    }

    public void Close() throws KduException {
        open = false;
        headerBytes = null;
        header = null;
        tileData = new byte[0];
        received.clear();
    }

    /**
     * Returns false when the cache is closed or its header phase has finished.
     */
    public boolean Transfer_headers(byte[] data, int length) throws KduException {
        if (!open || headerPhaseFinished) {
            return false;
        }
        headerBytes.write(data, 0, length);
        return true;
    }

    /**
     * Returns false, leaving the header phase open, when the header bytes do not yet hold a
     * complete main header.
     */
    public boolean Finish_header_phase() throws KduException {
        if (!open) {
            return false;
        }
        byte[] bytes = headerBytes.toByteArray();
        try {
            header = CodestreamHeader.parse(bytes, bytes.length);
        } catch (KduException e) {
            return false;
        }
        headerPhaseFinished = true;
        if (bytes.length > header.length) {
            put(0, bytes, header.length, bytes.length - header.length);
        }
        return true;
    }

    /**
     * Returns false, keeping what came before, when a message is cut short, names a tile beyond
     * those opened, or comes before the header phase has finished.
     */
    public boolean Transfer_increments(byte[] data, int length) throws KduException {
        if (!open || !headerPhaseFinished) {
            return false;
        }
        int[] pos = { 0 };
        while (pos[0] < length) {
            long tile = readNumber(data, length, pos);
            long offset = readNumber(data, length, pos);
            long count = readNumber(data, length, pos);
            if (tile < 0 || offset < 0 || count < 0 || pos[0] >= length || tile >= numTiles
                || pos[0] + 1 + count > length || offset + count > Integer.MAX_VALUE - 2) {
                return false;
            }
            boolean last = data[pos[0]] == 1;
            pos[0]++;
            put((int) offset, data, pos[0], (int) count);
            pos[0] += (int) count;
            if (last) {
                endOffset = (int) (offset + count);
            }
        }
        return true;
    }

    /** -1 if the data ends before the number does. */
    private static long readNumber(byte[] data, int length, int[] pos) {
        long value = 0;
        while (pos[0] < length && value < (1L << 40)) {
            int b = data[pos[0]++] & 0xff;
            value = (value << 7) | (b & 0x7f);
            if ((b & 0x80) != 0) {
                return value;
            }
        }
        return -1;
    }

    private void put(int offset, byte[] data, int start, int count) {
        if (offset + count > tileData.length) {
            tileData = Arrays.copyOf(tileData, Math.max(offset + count, tileData.length * 2));
        }
        System.arraycopy(data, start, tileData, offset, count);
        received.set(offset, offset + count);
    }

    CodestreamHeader header() throws KduException {
        if (!open || header == null) {
            throw Kdu_global.error("Cache has no finished header phase");
        }
        return header;
    }

    byte[] headerBytes() {
        return Arrays.copyOf(headerBytes.toByteArray(), header.length);
    }

    /** The tile data received without a gap from offset 0. */
    byte[] contiguousTileData() {
        return Arrays.copyOf(tileData, received.nextClearBit(0));
    }

    /** Whether the bytes up to the end of the codestream have all come. */
    boolean isComplete() {
        return endOffset >= 0 && received.nextClearBit(0) >= endOffset;
    }
}
