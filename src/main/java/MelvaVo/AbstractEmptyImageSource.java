/*
 * Stands in for a series that has no images: every query returns a fixed default (zero images,
 * index 0, fraction 1.0, default stats, a null frame), while requestImage and dump do nothing. The
 * only state is one ImageStack made per instance and handed back by getContextSeries on every
 * call.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.io.PrintStream;

/**
 * A trivial Series which always provides an empty image or empty info.
 */
public abstract class AbstractEmptyImageSource extends DatasetSeries {
    private final ImageStack cache = new ImageStack();

    public AbstractEmptyImageSource(ViewTool parent) {
        super(parent, NullCalibrator.getInstance());
    }

    public final FrameBuffer getImageStats(ImageId id) {
        return FrameBuffer.DEFAULT;
    }

    public final double computeOverallFraction() {
        return 1.0;
    }

    public final int getCurrentIndex() {
        return 0;
    }

    public final int getImageTotal() {
        return 0;
    }

    public final ImageSlice getImageState(ImageId id) {
        return NullFrame.getInstance();
    }

    public final void requestImage(ImageId id) {
    }

    public final void dump(PrintStream out, int indent) {
    }

    public final ImageId getCurrentImageId() {
        return new ImageId(0);
    }

    public final ImageStack getContextSeries() {
        return cache;
    }
}
