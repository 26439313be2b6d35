/*
 * Stand-in for kdu_jni.Kdu_pull_ifc (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). The source that a line buffer pulls decoded lines from, one line per call, top to bottom.
 */
package kdu_jni;

public class Kdu_pull_ifc {
    private Kdu_tile_comp component;
    private int nextRow = 0;

    /**
     * This replacement decodes full-size lines only, so the resolution must be the top level.
     */
    Kdu_pull_ifc(Kdu_resolution resolution) throws KduException {
        // The codec's pull interfaces serve every resolution level, with lower ones giving reduced
        // sizes.
        if (resolution.Which() != resolution.component().levels()) {
            throw Kdu_global.error("Only the full resolution can be decoded by this replacement");
        }
        this.component = resolution.component();
    }

    /**
     * Fills line with the next row of the component; allow_exchange is not needed by this
     * replacement.
     */
    public void Pull(Kdu_line_buf line, boolean allow_exchange) throws KduException {
        if (component == null) {
            throw Kdu_global.error("Pull on a destroyed decoder");
        }
        component.readRow(nextRow, line.samples(), line.Get_width());
        nextRow++;
    }

    public void Destroy() throws KduException {
        component = null;
    }
}
