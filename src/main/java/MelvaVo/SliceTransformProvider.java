/*
 * Navigation for a reslice series header. getStrategy builds an ImageSeriesTransform on first use
 * and reuses it until the LockHolder tied to the header's change notifier reports locked, then
 * rebuilds it. The transform combines image ids sorted by ImageComparator, the series frame of
 * reference, the intensity mapping, and the row, column and normal directions scaled by the three
 * voxel spacings. stateFor builds per-image geometry from the same header; the status queries give
 * fixed answers, and applyState is refused.
 */
package MelvaVo;

import SolneRix.ImageId;

import StringUtilities.StringPad;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SliceTransformProvider extends ImageNavigator {
    private final ResliceSeriesHeader source;
    private NavigationStrategy cachedTransform;
    private final LockHolder invalidator;

    public SliceTransformProvider(ResliceSeriesHeader seriesHeader) {
        super(new LockedImageStack(seriesHeader));
        this.cachedTransform = null;
        this.source = seriesHeader;
        this.invalidator = new LockHolder(seriesHeader.changeNotifier);
    }

    public final void applyState(ImageGeometry imageGeometry) {
        throw new UnsupportedOperationException("ResliceCoordinateManager is not dynamic");
    }

    public final void dump(PrintStream printStream, int i) {
        String indentSpaces = StringPad.getIndentSpaces(i);
        printStream.println(new StringBuffer().append(indentSpaces).append(this).append(": ").append(getStrategy()).toString());
    }

    public final NavigationStrategy getStrategy() {
        // acquire runs before the rebuild; on the first call the null cache alone triggers it.
        if (this.cachedTransform == null || this.invalidator.isLocked()) {
            this.invalidator.acquire();
            this.cachedTransform = createTransform();
        }
        return this.cachedTransform;
    }

    private NavigationStrategy createTransform() {
        try {
            List sortedImageIds = getSortedImageIds();
            double[] voxelSpacing = this.source.getSpacing();
            // Example: spacing {0.5, 0.5, 2.0} scales the row direction by 0.5, the column
            // direction by 0.5 and the normal by 2.0.
            return new ImageSeriesTransform(sortedImageIds, getFrameOfReference(), this.source.getIntensityMapping(), this.source.getRowDirection().scale(voxelSpacing[0]), this.source.getColumnDirection().scale(voxelSpacing[1]), this.source.getNormal().scale(voxelSpacing[2]));
        } catch (ImageLoadException e) {
            throw new WrappedException("Could not create a UniformVoxelToWorldTransform: ", e);
        }
    }

    private List getSortedImageIds() {
        ArrayList arrayList = new ArrayList(this.source.getImageIds());
        // Sorts a copy, so the header's own id collection keeps its order.
        Collections.sort(arrayList, new ImageComparator(this.source));
        return arrayList;
    }

    public final ImageGeometry stateFor(ImageId imageId) {
        int[] dimensions = this.source.getDimensions();
        double[] voxelSpacing = this.source.getSpacing();
        return new ImageGeometry(getFrameOfReference(), imageId, dimensions[0], dimensions[1], ImageDates.getRowCosines(this.source, imageId), this.source.getRowDirection().scale(voxelSpacing[0]), this.source.getColumnDirection().scale(voxelSpacing[1]), true, true, true);
    }

    private FrameOfReference getFrameOfReference() {
        return ImageDates.getSeriesFrameOfReference(this.source);
    }

    public final double distanceTo(ImageId imageId) {
        // Every image gets the same value, the slice spacing from the third spacing entry.
        return this.source.getSpacing()[2];
    }

    public final boolean isBusy() {
        return true;
    }

    public final boolean isReady() {
        return true;
    }

    public final boolean canNavigate() {
        return true;
    }

    public final void reset() {
    }
}
