package MelvaVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An enumeration of the edges of an image.
 */
public final class EdgeType {

    // The edge types.
    public static EdgeType leftEdge = new EdgeType("Left edge");
    /**
     * These instances are compared by identity; the private constructor keeps the set fixed to
     * these four.
     */
    public static EdgeType rightEdge = new EdgeType("Right edge");
    public static EdgeType topEdge = new EdgeType("Top edge");
    public static EdgeType bottomEdge = new EdgeType("Bottom edge");

    // The label by which we can identify this edge.
    private String label;

    // The list of all possible edge types.
    private static List all = Collections.unmodifiableList(Arrays.asList(new EdgeType[]
        { leftEdge, rightEdge, topEdge, bottomEdge } ));

    private EdgeType(String label) {
        this.label = label;
    }

    /**
     * Return the label by which this edge can be identified.
     */
    public String toString() {
        return label;
    }

    /**
     * Iterate through all possible edge types.
     */
    public static Iterator iterator() {
        return all.iterator();
    }
}
