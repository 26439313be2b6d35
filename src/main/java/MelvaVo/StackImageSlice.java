/*
 * Image slice belonging to a stack, taking its count and rescale transform from that stack's data.
 */
package MelvaVo;

public final class StackImageSlice extends ImageSlice {

    private AbstractImageStack stack;

    public StackImageSlice(AbstractImageStack stack, ImageGeometry geometry, double position) {
        super(geometry, position);
        this.stack = stack;
    }

    public final int getSliceCount() {
        // Returns the stack's colorMode value as the count.
        return this.stack.colorMode;
    }

    public final ImageData getRealTransform() throws ImageLoadException {
        return ImageDates.getRescaleTransform(this.stack.getSeriesHeader(), super.grid.imageId);
    }
}
