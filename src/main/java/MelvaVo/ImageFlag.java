package MelvaVo;

/**
 * A fixed set of flags compared by identity. The private constructor allows no other instances.
 */
public final class ImageFlag {
    public static final ImageFlag FIRST = new ImageFlag();
    public static final ImageFlag SECOND = new ImageFlag();
    public static final ImageFlag THIRD = new ImageFlag();
    public static final ImageFlag FOURTH = new ImageFlag();

    private ImageFlag() {
    }
}
