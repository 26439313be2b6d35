package MelvaVo;

/**
 * Degenerate imaging source that has a single frame and no data.
 */
public final class NullFrame extends ImageSlice {

    /**
     * A single shared instance; the constructor is private, so no other instance can be created.
     */
    private static final NullFrame instance = new NullFrame();

    public static final ImageSlice getInstance() {
        return instance;
    }

    private NullFrame() {
        super(ImageGeometry.forImage(FrameOfReference.getInstance("NULL FRAME")), 10.0d);
    }

    public final int getSliceCount() {
        return 1;
    }

    public final ImageData getRealTransform() throws ImageLoadException {
        return ImageData.identity();
    }
}
