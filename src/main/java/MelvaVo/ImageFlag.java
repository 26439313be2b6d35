package MelvaVo;

/**
 * A fixed set of flags compared by identity. The private constructor allows no other instances.
 */
public final class ImageFlag {
    /** Key image. */
    public static final ImageFlag PRIMARY = new ImageFlag();
    /** Teaching file image. */
    public static final ImageFlag SECONDARY = new ImageFlag();
    /** Image on the film being composed for printing. */
    public static final ImageFlag TERTIARY = new ImageFlag();
    /** The image has been shown on screen once. */
    public static final ImageFlag DISPLAYED = new ImageFlag();
    /** No flag: setting it changes nothing. */
    public static final ImageFlag IGNORED = new ImageFlag();

    private ImageFlag() {
    }
}
