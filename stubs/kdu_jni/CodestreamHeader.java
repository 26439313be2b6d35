/*
 * Part of the stand-in for kdu_jni (the JPEG 2000 codec's Java binding), which no package
 * registry serves: written for this replacement, not from the vendor's code. It reads the
 * facts the callers ask for from a JPEG 2000 codestream's main header (SIZ, COD, COC).
 */
package kdu_jni;

/**
 * Walks a JPEG 2000 main header's marker segments from just after SOC to the first SOT or the end
 * of the bytes, keeping image and tile extents, component depth, sign and subsampling from SIZ,
 * and wavelet levels and filter from COD, where a COC value overrides COD for its component in
 * either order. Other markers are skipped by length; a missing SIZ, COD or QCD, or a cut-short
 * segment, raises a KduException through parse.
 */
final class CodestreamHeader {
    private static final int SOC = 0xff4f;
    private static final int SOT = 0xff90;
    private static final int SIZ = 0xff51;
    private static final int COD = 0xff52;
    private static final int COC = 0xff53;
    private static final int QCD = 0xff5c;

    /** Bytes from SOC up to the first SOT (or the end of the header bytes). */
    final int length;
    final int x0;
    final int y0;
    final int x1;
    final int y1;
    final int tileWidth;
    final int tileHeight;
    final int tileX0;
    final int tileY0;
    final int numComponents;
    final int[] bitDepth;
    final boolean[] signed;
    final int[] subsamplingX;
    final int[] subsamplingY;
    final int[] levels;
    final boolean[] reversible;
    final boolean ycc;

    private CodestreamHeader(byte[] data, int end) throws KduException {
        if (end < 2 || u16(data, 0) != SOC) {
            throw Kdu_global.error("Codestream header does not start with SOC");
        }
        int pos = 2;
        boolean haveSiz = false;
        boolean haveCod = false;
        boolean haveQcd = false;
        int[] sizFields = null;
        int components = 0;
        int[] depth = null;
        boolean[] sign = null;
        int[] dx = null;
        int[] dy = null;
        int[] lev = null;
        boolean[] rev = null;
        boolean[] fromCoc = null;
        boolean mct = false;
        while (pos < end) {
            if (pos + 4 > end) {
                throw Kdu_global.error("Codestream header ends inside a marker segment");
            }
            int marker = u16(data, pos);
            if (marker == SOT) {
                break;
            }
            int segment = u16(data, pos + 2);
            int body = pos + 4;
            if (pos + 2 + segment > end) {
                throw Kdu_global.error("Codestream header ends inside a marker segment");
            }
            if (marker == SIZ) {
                haveSiz = true;
                sizFields = new int[8];
                for (int i = 0; i < 8; i++) {
                    sizFields[i] = s32(data, body + 2 + 4 * i);
                }
                components = u16(data, body + 34);
                depth = new int[components];
                sign = new boolean[components];
                dx = new int[components];
                dy = new int[components];
                lev = new int[components];
                rev = new boolean[components];
                fromCoc = new boolean[components];
                for (int c = 0; c < components; c++) {
                    int ssiz = data[body + 36 + 3 * c] & 0xff;
                    depth[c] = (ssiz & 0x7f) + 1;
                    sign[c] = (ssiz & 0x80) != 0;
                    dx[c] = data[body + 37 + 3 * c] & 0xff;
                    dy[c] = data[body + 38 + 3 * c] & 0xff;
                }
            } else if (marker == COD && haveSiz) {
                haveCod = true;
                mct = (data[body + 4] & 0xff) == 1;
                int levels = data[body + 5] & 0xff;
                boolean reversibleFilter = (data[body + 9] & 0xff) == 1;
                for (int c = 0; c < components; c++) {
                    if (!fromCoc[c]) {
                        lev[c] = levels;
                        rev[c] = reversibleFilter;
                    }
                }
            } else if (marker == COC && haveSiz) {
                int index = components < 257 ? data[body] & 0xff : u16(data, body);
                int spcoc = body + (components < 257 ? 1 : 2) + 1;
                if (index < components) {
                    fromCoc[index] = true;
                    lev[index] = data[spcoc] & 0xff;
                    rev[index] = (data[spcoc + 4] & 0xff) == 1;
                }
            } else if (marker == QCD) {
                haveQcd = true;
            }
            pos += 2 + segment;
        }
        if (!haveSiz || !haveCod || !haveQcd) {
            throw Kdu_global.error("Codestream header lacks its SIZ, COD or QCD segment");
        }
        length = pos;
        x1 = sizFields[0];
        y1 = sizFields[1];
        x0 = sizFields[2];
        y0 = sizFields[3];
        tileWidth = sizFields[4];
        tileHeight = sizFields[5];
        tileX0 = sizFields[6];
        tileY0 = sizFields[7];
        numComponents = components;
        bitDepth = depth;
        signed = sign;
        subsamplingX = dx;
        subsamplingY = dy;
        levels = lev;
        reversible = rev;
        // JPEG 2000 applies its multi-component transform to the first three components, so fewer
        // than three never count as YCC.
        ycc = mct && components >= 3;
    }

    /**
     * Reads the main header at the start of data[0..end); throws a KduException if it is
     * incomplete or not a codestream.
     */
    static CodestreamHeader parse(byte[] data, int end) throws KduException {
        try {
            return new CodestreamHeader(data, end);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw Kdu_global.error("Codestream header is cut short");
        }
    }

    int numTiles() {
        int across = (x1 - tileX0 + tileWidth - 1) / tileWidth;
        int down = (y1 - tileY0 + tileHeight - 1) / tileHeight;
        return across * down;
    }

    static int u16(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
    }

    static int s32(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }
}
