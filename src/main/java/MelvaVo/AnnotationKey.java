package MelvaVo;

/**
 * Identifies one annotation: the key an annotation is found by in its viewer (FrameController
 * .findAnnotation), compared by identity. A copy of an annotation gets a key of its own.
 */
public final class AnnotationKey
{
    private static int nextNumber = 1;

    private final int number;

    public AnnotationKey()
    {
        // The class lock makes concurrent constructors draw distinct numbers from the shared
        // counter.
        synchronized (AnnotationKey.class) {
            number = nextNumber++;
        }
    }

    public String toString()
    {
        return "annotation " + number;
    }
}
