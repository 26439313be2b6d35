package MelvaVo;

import org.apache.commons.collections.Predicate;

public final class AnnotationOwnerPredicate implements Predicate {
    private final Object expected;
    private TextAnnotationHandler handler;

    public AnnotationOwnerPredicate(TextAnnotationHandler handler, Object expected) {
        this.expected = expected;
    }

    /**
     * Returns false for anything that is not an MeasurementAnnotation, so mixed collections can be
     * filtered without a cast failure.
     */
    public final boolean evaluate(Object o) {
        if(!(o instanceof MeasurementAnnotation)) {
            return false;
        }

        if(((MeasurementAnnotation) o).owner == expected) {
            return true;
        } else {
            return false;
        }
    }
}
