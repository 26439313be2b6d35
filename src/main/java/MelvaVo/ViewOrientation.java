/*
 * Enumerates the three view orientations, each holding the two axis vectors that span its plane.
 * Orientations can be looked up by name or by an index from 0 to 2. getViewPlanes takes two image
 * direction vectors and adds their cross product as a third. It reorders and re-signs the three so
 * they line up with the x, y and z axes, then returns the pair that spans the chosen plane.
 */
package MelvaVo;

public final class ViewOrientation extends org.apache.commons.lang.enums.Enum {
    /**
     * Sagittal and coronal both use the negated Z axis as their second vector.
     */
    public static final ViewOrientation SAGITTAL = new ViewOrientation("Sagittal", Coordinate4D.Y_AXIS, Coordinate4D.Z_AXIS.scale(-1.0));
    public static final ViewOrientation CORONAL = new ViewOrientation("Coronal", Coordinate4D.X_AXIS, Coordinate4D.Z_AXIS.scale(-1.0));
    public static final ViewOrientation AXIAL = new ViewOrientation("Axial", Coordinate4D.X_AXIS, Coordinate4D.Y_AXIS);
    private final Coordinate4D[] planeVectors;
    public static Class viewOrientationClass;

    private ViewOrientation(String name, Coordinate4D vec1, Coordinate4D vec2) {
        super(name);
        (this.planeVectors = new Coordinate4D[2])[0] = vec1;
        this.planeVectors[1] = vec2;
    }

    private Coordinate4D[] getPlaneVectors() {
        return new Coordinate4D[] { this.planeVectors[0], this.planeVectors[1] };
    }

    public static ViewOrientation fromName(String name) {
        // commons-lang getEnum returns null for a name that matches no orientation.
        return (ViewOrientation)getEnum(viewOrientationClass == null ? (viewOrientationClass = loadClassByName("MelvaVo.ViewOrientation")) : viewOrientationClass, name);
    }

    /**
     * Maps index 0, 1 and 2 from getMaxAbsIndex to sagittal, coronal and axial; any other index
     * throws IllegalArgumentException.
     */
    public static ViewOrientation fromSpatialIndex(Coordinate4D vector) {
        switch(vector.getMaxAbsIndex()) {
            case 0:
                return ViewOrientation.SAGITTAL;
            case 1:
                return ViewOrientation.CORONAL;
            case 2:
                return ViewOrientation.AXIAL;
            default:
                throw new IllegalArgumentException(new StringBuffer().append("Expected spatial index in 0-2, got: ").append(vector.getMaxAbsIndex()).toString());
        }
    }

    // Swaps the two vectors when the second has the larger magnitude along the component
    private static void sortByMagnitude(Coordinate4D[] vectors, int component, int first, int second) {
        double firstMagnitude = Math.abs(vectors[first].getComponent(component));
        // Ties keep the current order, because a swap needs a strictly larger magnitude.
        if(Math.abs(vectors[second].getComponent(component)) <= firstMagnitude) {
            return;
        }

        Coordinate4D temp = vectors[first];
        vectors[first] = vectors[second];
        vectors[second] = temp;
    }

    private static void flipToPositive(Coordinate4D vector, int component) {
        if(vector.getComponent(component) < 0.0D) {
            vector.scaleInPlace(-1.0D);
        }
    }

    /**
     * Puts the vector with the largest absolute x first, then the one with the larger absolute y
     * of the remaining two, then flips signs so each is positive on its own axis. For example,
     * (0,1,0), (1,0,0), (0,0,-1) become (1,0,0), (0,1,0), (0,0,1).
     */
    private static void orthonormalize(Coordinate4D[] vectors) {
        sortByMagnitude(vectors, 0, 0, 1);
        sortByMagnitude(vectors, 0, 0, 2);
        sortByMagnitude(vectors, 1, 1, 2);
        flipToPositive(vectors[0], 0);
        flipToPositive(vectors[1], 1);
        flipToPositive(vectors[2], 2);
    }

    public final Coordinate4D[] getViewPlanes(Coordinate4D[] vectors) {
        Coordinate4D[] normalized;
        // The third vector is the normalized cross product of the first two; only the first two
        // entries of the argument are read.
        orthonormalize(normalized = new Coordinate4D[] { new Coordinate4D(vectors[0]).normalize(), new Coordinate4D(vectors[1]).normalize(), vectors[0].cross(vectors[1]).normalize() });
        // Axial keeps the first two sorted vectors, coronal pairs the first with the negated
        // third, and sagittal pairs the second with the negated third.
        if(this == ViewOrientation.AXIAL) {
            return new Coordinate4D[] { normalized[0], normalized[1] };
        } else if(this == ViewOrientation.CORONAL) {
            return new Coordinate4D[] { normalized[0], normalized[2].scale(-1.0D) };
        } else if(this == ViewOrientation.SAGITTAL) {
            return new Coordinate4D[] { normalized[1], normalized[2].scale(-1.0D) };
        } else {
            throw new IllegalArgumentException(new StringBuffer().append("Unknown view orientation: ").append(this).toString());
        }
    }

    public static Class loadClassByName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
