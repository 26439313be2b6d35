package MelvaVo;

import Jama.Matrix;

import java.util.Vector;

/**
 * 3-dimensional (x,y,z) coordinates plus an extra 4th component, 'w', stored in a 5x1
 * matrix whose last row is kept at 1.0 for use in homogeneous transformations.
 */
public final class Coordinate4D {

    /** The minimum number of elements in a vector to use rows zero through two as metric coordinates */
    public static final int VECTOR3_SIZE = 3;

    /** The minimum number of elements in a vector to use rows zero through three as metric coordinates */
    public static final int VECTOR4_SIZE = 4;

    /** The horizontal axis */
    public static final int X_INDEX = 0;

    /** The vertical axis */
    public static final int Y_INDEX = 1;

    /** The nearest-to-farthest axis */
    public static final int Z_INDEX = 2;

    /** The extra, non-metric, component */
    public static final int W_INDEX = 3;

    /** The 3-D point at the origin */
    public static final Coordinate4D ZERO = new Coordinate4D(0.0, 0.0, 0.0);

    /** The x-axis */
    public static final Coordinate4D X_AXIS = new Coordinate4D(1.0, 0.0, 0.0);

    /** The y-axis */
    public static final Coordinate4D Y_AXIS = new Coordinate4D(0.0, 1.0, 0.0);

    /** The z-axis */
    public static final Coordinate4D Z_AXIS = new Coordinate4D(0.0, 0.0, 1.0);

    /** Number of addressable components; also the row of the homogeneous 1.0 */
    private static final int HOMOGENEOUS_LENGTH = 4;

    /** Row count of the 5x1 single-column matrix */
    private static final int MATRIX_ROWS = HOMOGENEOUS_LENGTH + 1;

    /** The single-column matrix to
     *  store components x, y, z, 'w' and the homogeneous 1.0 */
    public Matrix matrix;

    /**
     * Initializes a position with another position instance.
     *
     * @param position
     *        The instance to copy.
     */
    public Coordinate4D(final Coordinate4D position) {
        // The matrix is copied so the new position does not share storage with the source.
        matrix = position.matrix.copy();
    }

    /**
     * Initializes the position components with the specified values.
     *
     * @param xValue
     *        the x component of the position
     * @param yValue
     *        the y component of the position
     * @param zValue
     *        the z component of the position
     * @param wValue
     *        the w component of the position
     */
    private Coordinate4D(final double xValue,
                         final double yValue,
                         final double zValue,
                         final double wValue) {
        initialize(xValue,
                yValue,
                zValue,
                wValue);
    }

    /**
     * Initializes the x, y and z components with the specified values and w with zero.
     *
     * @param xValue
     *        the x component of the position
     * @param yValue
     *        the y component of the position
     * @param zValue
     *        the z component of the position
     */
    public Coordinate4D(final double xValue,
                        final double yValue,
                        final double zValue) {
        initialize(xValue,
                yValue,
                zValue,
                0.0);
    }

    /**
     * Creates the matrix and initializes the position components with the specified values.
     *
     * @param xValue
     *        the x component of the position
     * @param yValue
     *        the y component of the position
     * @param zValue
     *        the z component of the position
     * @param wValue
     *        the w component of the position
     */
    private void initialize(final double xValue,
                          final double yValue,
                          final double zValue,
                          final double wValue) {
        // Five rows hold x, y, z, w and the homogeneous 1.0 at row 4.
        this.matrix = new Matrix(MATRIX_ROWS, 1);
        initHomogeneous();
        setComponents(xValue,
                yValue,
                zValue,
                wValue);
        return;
    }

    /**
     * Constructs a Coordinate4D from the values in the given array.
     *
     * @param array
     *        A non-null array of length
     *        {@link Coordinate4D#VECTOR3_SIZE VECTOR3_SIZE} or
     *        {@link Coordinate4D#VECTOR4_SIZE VECTOR4_SIZE}
     */
    public Coordinate4D(final double array[]) {
        if (array.length == VECTOR3_SIZE) {
            initialize(array[X_INDEX],
                    array[Y_INDEX],
                    array[Z_INDEX],
                    0.0);
        } else if (array.length == VECTOR4_SIZE) {
            initialize(array[X_INDEX],
                    array[Y_INDEX],
                    array[Z_INDEX],
                    array[W_INDEX]);
        } else {
            // Any other length is rejected, for example a 2-element or 5-element array.
            throw new IllegalArgumentException("Vector must have length " + VECTOR3_SIZE + " or " + VECTOR4_SIZE + " (size = " + array.length + ")");
        }
        return;
    }

    /**
     * Constructs a Coordinate4D from the values in the given
     * {@link Vector Vector of Double}s.
     *
     * @param vector
     *        A non-null Vector of length
     *        {@link Coordinate4D#VECTOR3_SIZE VECTOR3_SIZE} or
     *        {@link Coordinate4D#VECTOR4_SIZE VECTOR4_SIZE}
     */
    private Coordinate4D(final Vector vector) {
        // These reads happen before the size check, so a vector shorter than 3 fails with an index
        // error rather than the message below.
        final double x_ = ((Double) vector.get(X_INDEX)).doubleValue();
        final double y_ = ((Double) vector.get(Y_INDEX)).doubleValue();
        final double z_ = ((Double) vector.get(Z_INDEX)).doubleValue();
        if (vector.size() == VECTOR3_SIZE) {
            initialize(x_,
                    y_,
                    z_,
                    0.0);
        } else if (vector.size() == VECTOR4_SIZE) {
            initialize(x_,
                    y_,
                    z_,
                    ((Double) vector.get(W_INDEX)).doubleValue());
        } else {
            throw new IllegalArgumentException("Vector must have length " + VECTOR3_SIZE + " or " + VECTOR4_SIZE + " (size = " + vector.size() + ")");
        }
        return;
    }

    /**
     * Initializes the position components to zero.
     */
    public Coordinate4D() {
        initialize(0.0, 0.0, 0.0, 0.0);
        return;
    }

    /**
     * Initializes a position instance with the given matrix.
     *
     * @param coordinates a 5x1 single column matrix containing the metric x,y,z values in rows 0, 1, 2
     * @exception IllegalArgumentException
     *            if the given matrix is not 5x1
     */
    public Coordinate4D(final Matrix coordinates) {
        final int rows_ = coordinates.getRowDimension();
        final int cols_ = coordinates.getColumnDimension();
        if (rows_ != MATRIX_ROWS || cols_ != 1) {
            throw new IllegalArgumentException("Cannot construct a Coordinate4D with a Matrix of size " + rows_ + "x" + cols_);
        }
        // The given matrix is kept, not copied, so later changes to it change this position; its
        // row 4 is not forced to 1.0.
        this.matrix = coordinates;
        return;
    }

    /**
     * Sets the homogeneous row of the matrix to one, which is necessary for dealing with
     * homogeneous transformations.
     */
    private void initHomogeneous() {
        matrix.set(HOMOGENEOUS_LENGTH, 0, 1.0);
        return;
    }

    /**
     * Sets the x, y, z and w components of the <code>Coordinate4D</code>.
     *
     * @param xValue
     *        the x component of the <code>Coordinate4D</code>
     * @param yValue
     *        the y component of the <code>Coordinate4D</code>
     * @param zValue
     *        the z component of the <code>Coordinate4D</code>
     * @param wValue
     *        the w component of the <code>Coordinate4D</code>
     */
    private void setComponents(final double xValue,
                             final double yValue,
                             final double zValue,
                             final double wValue) {

        this.setX(xValue);
        this.setY(yValue);
        this.setZ(zValue);
        this.setW(wValue);
        return;
    }

    /**
     * Overwrites the x, y, z and w components of this Coordinate4D with those
     * of the given Coordinate4D.
     *
     * @param coordinates the values to assign
     */
    public final void set(final Coordinate4D coordinates) {

        setComponents(coordinates.getX(), coordinates.getY(), coordinates.getZ(), coordinates.getW());
        return;
    }

    /**
     * Sets the component value for the x, y, z or w component
     * of the <code>Coordinate4D</code>.
     *
     * @param fieldIndex
     *        index of the component to set (0 = x, 1 = y, 2 = z, 3 = w).
     * @param coordinate
     *        the value to set for this coordinate field
     */
    public final void setComponent(final int fieldIndex,
                                   final double coordinate) {
        // Rows 0 to 3 only; the homogeneous row cannot be written here. Negative indices are not
        // checked and fail in the matrix.
        if (fieldIndex >= HOMOGENEOUS_LENGTH) {
            throw new IllegalArgumentException("Index out of range: " + fieldIndex);
        }
        matrix.set(fieldIndex, 0, coordinate);
        return;
    }

    /**
     * Rounds the component input to the nearest integer
     * value.
     *
     * @param fieldIndex
     *        index of the component to round.
     */
    private void roundComponent(final int fieldIndex) {

        // Math.round gives the nearest whole value, halves rounding up, for example 2.5 to 3 and
        // -2.5 to -2.
        setComponent(fieldIndex, Math.round(getComponent(fieldIndex)));
    }

    /**
     * Store <code>double</code> value for the 'x' component of the
     * <code>Coordinate4D</code>.
     *
     * @param value
     *        x component of the <code>Coordinate4D</code>
     */
    public final void setX(final double value) {
        matrix.set(X_INDEX, 0, value);
        return;
    }

    /**
     * Store <code>double</code> value for the 'y' component of the
     * <code>Coordinate4D</code>.
     *
     * @param value
     *        y component of the <code>Coordinate4D</code>
     */
    public final void setY(final double value) {
        matrix.set(Y_INDEX, 0, value);
        return;
    }

    /**
     * Store <code>double</code> value for the 'z' component of the
     * <code>Coordinate4D</code>.
     *
     * @param value
     *        z component of the <code>Coordinate4D</code>
     */
    private void setZ(final double value) {
        matrix.set(Z_INDEX, 0, value);
        return;
    }

    /**
     * Store <code>double</code> value for the 'w' component of the
     * <code>Coordinate4D</code>.
     *
     * @param value
     *        w component of the <code>Coordinate4D</code>
     */
    private void setW(final double value) {
        matrix.set(W_INDEX, 0, value);
        return;
    }

    /**
     * Serializes the x, y and z components into a <code>java.util.Vector</code>.
     *
     * @return
     *        a Vector of three Doubles (x, y, z)
     */
    public final Vector toVector() {
        // Only x, y and z are written; w is dropped, so the 4-element constructor is needed to
        // round-trip it.
        final Vector vector_ = new Vector(VECTOR3_SIZE);

        vector_.add(new Double(this.getComponent(X_INDEX)));
        vector_.add(new Double(this.getComponent(Y_INDEX)));
        vector_.add(new Double(this.getComponent(Z_INDEX)));

        return vector_;
    }

    /**
     * Serializes the Coordinate4D into a <code>double[]</code> vector.
     *
     * @return
     *        An array of three <code>doubles</code> (x, y, z) representing this
     *        <code>Coordinate4D</code>
     */
    public final double[] toArray() {
        final double[] vector = new double[VECTOR3_SIZE];
        vector[X_INDEX] = getX();
        vector[Y_INDEX] = getY();
        vector[Z_INDEX] = getZ();
        return vector;
    }

    /**
     * Retrieves the component value from the <code>Coordinate4D</code>. This method may be
     * useful for iteration.
     *
     * @param fieldIndex
     *        index of the component to fetch (0 = x, 1 = y, 2 = z, 3 = w)
     * @return
     *        value at the given <code>fieldIndex</code>
     * @exception IllegalArgumentException
     *            Thrown if the <code>fieldIndex</code> is out of range
     */
    public final double getComponent(final int fieldIndex) {
        if (fieldIndex >= HOMOGENEOUS_LENGTH) {
            throw new IllegalArgumentException("Index out of range: " + fieldIndex);
        }
        return matrix.get(fieldIndex, 0);
    }

    /**
     * Retrieves the 'x' component field value from the <code>Coordinate4D</code>.
     *
     * @return
     *        x component of the <code>Coordinate4D</code>
     */
    public final double getX() {
        return matrix.get(X_INDEX, 0);
    }

    /**
     * Retrieves the 'y' component field value from the <code>Coordinate4D</code>.
     *
     * @return
     *        y component of the <code>Coordinate4D</code>
     */
    public final double getY() {
        return matrix.get(Y_INDEX, 0);
    }

    /**
     * Retrieves the 'z' component field value from the <code>Coordinate4D</code>.
     *
     * @return
     *        z component of the <code>Coordinate4D</code>
     */
    public final double getZ() {
        return matrix.get(Z_INDEX, 0);
    }

    /**
     * Retrieves the 'w' component field value from the <code>Coordinate4D</code>.
     *
     * @return
     *        w component of the <code>Coordinate4D</code>
     */
    private double getW() {
        return matrix.get(W_INDEX, 0);
    }

    /**
     * get the index of the x, y or z component with the largest absolute value
     */
    public final int getMaxAbsIndex() {
        int m_ = 0;
        // Ties keep the earlier axis, for example (2, -2, 1) gives the x index.
        if (Math.abs(getComponent(Y_INDEX)) > Math.abs(getComponent(X_INDEX))) {
            m_ = Y_INDEX;
        }
        if (Math.abs(getComponent(Z_INDEX)) > Math.abs(getComponent(m_))) {
            m_ = Z_INDEX;
        }
        return m_;
    }

    /**
     * Returns the matrix stored by this position (for performing
     * advanced matrix operations).
     *
     * @return the stored matrix
     */
    public final Matrix getMatrix() {
        return matrix;
    }

    /**
     * Overwrites this position component values with the sum of this position and
     * the given position and returns this modified position.
     *
     * @param v a three-dimensional position
     *
     * @return this position, modified by adding <i>v</i>
     */
    public final Coordinate4D addInPlace(final Coordinate4D v) {
        if (v == null) {
            return this;
        }
        // Adding the matrices also adds the homogeneous rows, giving 2.0 there, so the row is
        // reset afterwards; w is added like x, y and z.
        matrix.plusEquals(v.matrix);
        // Re-initialize HOMOGENEOUS (just in case it has been messed up)
        this.initHomogeneous();
        return this;
    }

    /**
     * Creates a new position instance and populates its values with those of this
     * position added with the given position.
     *
     * @param v
     *        a three-dimensional position
     * @return a new position, that is the result of this position added to the given
     * position
     */
    public final Coordinate4D plus(final Coordinate4D v) {
        Coordinate4D sum = new Coordinate4D(this);
        sum.addInPlace(v);
        return sum;
    }

    /**
     * Overwrites this position component values with the difference of this position minus
     * the given position and returns this modified position.
     *
     * @param v
     *        A three-dimensional position
     * @return this position, modified by subtracting <i>v</i>
     */
    public final Coordinate4D subtractInPlace(final Coordinate4D v) {
        if (v == null) {
            return this;
        }
        // Subtracting makes the homogeneous row 0.0, hence the reset afterwards.
        matrix.minusEquals(v.matrix);
        // Re-initialize HOMOGENEOUS (just in case it has been messed up)
        this.initHomogeneous();
        return this;
    }

    /**
     * Creates a new position instance and populates its values with those of this
     * position minus the given position.
     *
     * @param v
     *        a three-dimensional position
     * @return a new position, that is the result of this position minus the given
     * position
     */
    public final Coordinate4D minus(final Coordinate4D v) {
        Coordinate4D difference = new Coordinate4D(this);
        difference.subtractInPlace(v);
        return difference;
    }

    /**
     * Overwrites the values of this position multiplied by a scalar.
     *
     * @param a the scalar to multiply by
     * @return The product of this position times a scalar.
     */
    public final Coordinate4D scaleInPlace(final double a) {
        // Scaling also scales w and the homogeneous row; only the homogeneous row is restored.
        matrix.timesEquals(a);
        // Re-initialize HOMOGENEOUS (just in case it has been messed up)
        initHomogeneous();
        return this;
    }

    /**
     * Creates a new position of this position multiplied by a scalar.
     *
     * @param a the scalar to multiply by
     * @return The product of this position multiplied by a scalar.
     */
    public final Coordinate4D scale(final double a) {
        Coordinate4D product = new Coordinate4D(this);
        product.scaleInPlace(a);
        return product;
    }

    /**
     * Adds the given position instance to this instance.
     *
     * @param position the instance to add
     */
    @SuppressWarnings("unused")
    private void addSilently(final Coordinate4D position) {
        addInPlace(position);
    }

    /**
     * Creates a new position instance and loads its components with the sum of this
     * position instance and the given position.
     *
     * @param position
     *        The instance to add this instance to
     * @return a new instance of <code>Coordinate4D</code> that is set to the sum
     * of this object and the given position
     */
    @SuppressWarnings("unused")
    private Coordinate4D sum(final Coordinate4D position) {

        return plus(position);
    }

    /**
     * Subtracts the given position instance from this instance.
     *
     * @param position
     *        the position to subtract
     */
    @SuppressWarnings("unused")
    private void subtractSilently(final Coordinate4D position) {

        subtractInPlace(position);
    }

    /**
     * Creates a new position instance and loads the resulting difference of componentwise
     * subtracting the given position from
     * this position instance.
     *
     * @param position
     *        the position to subtract
     * @return a new instance of <code>Coordinate4D</code> that represents the
     *        difference of this position minus
     *        the given position
     */
    public final Coordinate4D subtract(final Coordinate4D position) {
        return minus(position);
    }

    /**
     * Creates a new position instance and loads this position instance scaled by the
     * given value.
     *
     * @param value
     *        the scalar value to multiply by this position
     * @return a new instance of <code>Coordinate4D</code> that represents
     *        this position scaled by the
     *        given <code>double</code> value
     */
    @SuppressWarnings("unused")
    private Coordinate4D scaleCopy(final double value) {

        return scale(value);
    }

    /**
     * Returns a position that is the cross product of this position and the given position.
     *
     * @param that
     *            3-dimensional position
     * @return the cross product "this cross-product that"
     */
    public final Coordinate4D cross(final Coordinate4D that) {
        // The result is a new position with w 0; the w of both inputs is ignored.

        // cross product of positions in Euclidean space
        Coordinate4D answer = new Coordinate4D();
        answer.setX(this.getY() * that.getZ() - this.getZ() * that.getY());
        answer.setY(this.getZ() * that.getX() - this.getX() * that.getZ());
        answer.setZ(this.getX() * that.getY() - this.getY() * that.getX());

        return answer;
    }

    /**
     * Compares this position with the given object to determine if they are equivalent.
     *
     * @param object
     *            a position
     * @return true   if the given position has the same x, y, z and w components as this position,<br>
     * false  otherwise
     */
    public final boolean equals(final Object object) {
        if (!(object instanceof Coordinate4D)) {
            return false;
        }
        Coordinate4D that = (Coordinate4D) object;

        // Exact double comparison: 0.0 and -0.0 are equal here but hash differently, and NaN is
        // never equal to itself.
        if (this.getX() == that.getX()
                && this.getY() == that.getY()
                && this.getZ() == that.getZ()
                && this.getW() == that.getW()) {
            return true;
        }

        return false;
    }

    /**
     * Returns the hash code for this instance.
     *
     * @return the hash code for this instance
     */
    public final int hashCode() {
        // The homogeneous row is not hashed, matching equals, which also ignores it.
        int result = 17;
        long temp;
        temp = Double.doubleToLongBits(this.getX());
        result = 37 * result + (int) (temp ^ (temp >> 32));
        temp = Double.doubleToLongBits(this.getY());
        result = 37 * result + (int) (temp ^ (temp >> 32));
        temp = Double.doubleToLongBits(this.getZ());
        result = 37 * result + (int) (temp ^ (temp >> 32));
        temp = Double.doubleToLongBits(this.getW());
        result = 37 * result + (int) (temp ^ (temp >> 32));
        return result;
    }

    /**
     * Compares this position to the given position to determine if their component differences
     * are all within the given tolerance.
     *
     * @param v the position to compare to
     * @param tolerance difference tolerance value
     *
     * @return true if this position is equivalent to the given position within
     * the given tolerance.
     */
    public final boolean isEqualWithin(final Coordinate4D v, final double tolerance) {
        return isWithinTolerance(v, 0.0, tolerance);
    }

    /**
     * Compares this position to the given position to determine if their component
     * differences are all within a calculated tolerance. The tolerance for each component
     * is this position's absolute component value multiplied by the
     * percentage parameter plus the absolute tolerance.
     *
     * @param v  the position to compare to
     * @param percentage a percentage [0.0 1.0] of the values of this position component
     * @param absolute an absolute tolerance value
     *
     * @return true if this position is equivalent to the given position within
     * the given tolerances; false if <i>v</i> is null.
     */
    public final boolean isWithinTolerance(final Coordinate4D v, final double percentage, final double absolute) {
        if (v == null) {
            return false;
        }
        // Rows 0 to 3, so w is compared along with x, y and z.
        int maxRows = matrix.getRowDimension() - 1; // Skip the homogeneous row
        for (int r = 0; r < maxRows; ++r) {
            // The tolerance is relative to this position only, so the test is not symmetric; for
            // example 100 against 110 with 0.1 passes but 110 against 100 does not.
            double mostDifference = percentage * Math.abs(matrix.get(r, 0)) + absolute;
            double currentDifference = Math.abs(matrix.get(r, 0) - v.matrix.get(r, 0));
            if (currentDifference > mostDifference) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines if the length of this position is equal to a given value within a
     * given tolerance value.
     *
     * @param  value
     *         value to compare this position length to
     * @param  tolerance
     *         difference value tolerance
     * @return true if the length of this position differs from the value
     * by less than the tolerance value
     */
    private boolean isLengthWithin(final double value, final double tolerance) {
        double difference = Math.abs(this.length() - value);
        // Strictly less, so isLengthEqual with a zero tolerance is always false.
        if (difference < tolerance) {
            return true;
        }
        return false;
    }

    /**
     * Determines if the length of this position is equal to a given value with a
     * tolerance of zero (0.0).
     *
     * @param value
     *        value to compare this position length to
     *
     * @return  the result of {@link #isLengthWithin isLengthWithin} with a zero tolerance
     */
    private boolean isLengthEqual(final double value) {
        return this.isLengthWithin(value, 0.0);
    }

    /**
     * Returns the squared length (magnitude) of this position.
     *
     * @return the squared length (or magnitude) of this position
     */
    public final double lengthSquared() {
        double x = this.getX();
        double y = this.getY();
        double z = this.getZ();
        // w is excluded; length and distance measure only the x, y, z part.
        return x * x + y * y + z * z;
    }

    /**
     * Determines if the length of this position is less than or equal to the
     * given value.
     *
     * @param value the maximum acceptable length of this position
     * @return returns true if the length of this position is less than or equal to the given value
     */
    public final boolean isLengthAtMost(final double value) {
        // Comparing squares avoids a square root; a negative value is squared too, so -2 acts like
        // 2.
        if (this.lengthSquared() <= value * value) {
            return true;
        }
        return false;
    }

    /**
     * Returns the length (or magnitude) of this position.
     *
     * @return the length (or magnitude) of this position
     */
    public final double length() {
        return Math.sqrt(this.lengthSquared());
    }

    /**
     * Returns the distance between this position and the given position.
     *
     * @param v the position to measure distance to
     * @return the distance between this position and the given position
     */
    public final double distance(final Coordinate4D v) {
        double dx = this.getX() - v.getX();
        double dy = this.getY() - v.getY();
        double dz = this.getZ() - v.getZ();

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Returns the scalar value of the dot product of this position
     * and the given position.
     *
     * @param v the other position
     * @return the inner (dot) product of this position with the argument position
     */
    public final double dot(final Coordinate4D v) {
        return this.getX() * v.getX()
                + this.getY() * v.getY()
                + this.getZ() * v.getZ();
    }

    /**
     * Returns the cosine of the angle between this position and the given position.
     *
     * @param v the other position
     * @return the cosine of the angle between this and <i>v</i>, in the range [-1, 1];<BR>
     * NaN if this position or <i>v</i> are zero length
     */
    public final double cosAngle(final Coordinate4D v) {
        double length1 = this.length();
        double length2 = v.length();

        // Exact zero check only; very short vectors still give a value.
        if (length1 == 0.0 || length2 == 0.0) {
            // Angle is undefined
            return Double.NaN;
        }

        double cosTheta = this.dot(v) / length1 / length2;

        // Clamp rounding errors of the "dot" operation
        if (cosTheta > 1.0) {
            cosTheta = 1.0;
        } else if (cosTheta < -1.0) {
            cosTheta = -1.0;
        }

        return cosTheta;
    }

    /**
     * Returns the sine of the angle between this position and the given position.
     *
     * @param v the other position
     * @return the non-negative sine of the angle between the two vectors;
     * <BR>
     * NaN if this position or <i>v</i> are of zero length
     */
    public final double sinAngle(final Coordinate4D v) {
        double cos_ = this.cosAngle(v);

        if (Double.isNaN(cos_)) {
            return Double.NaN;
        }

        // Always non-negative, so the angle's sign and direction are lost.
        return Math.sqrt(1.0 - cos_ * cos_);
    }

    /**
     * Normalizes this position; keeps the same orientation but sets the
     * length to 1.0, keeping the 'w' component. Zero-length positions are left unchanged.
     *
     * @return  This vector, normalized.
     */
    public final Coordinate4D normalize() {
        double length = this.length();
        // The exact zero-length check avoids a division by zero.
        if (length > 0.0) {
            // save 'w' value, it was lost on scale
            double w = this.getW();
            // scaleInPlace scales w too, so w is saved and put back.
            this.scaleInPlace(1.0 / length);
            // restore 'w' value
            this.setW(w);
        }
        return this;
    }

    /**
     * Compares this position with the given position to determine if they are
     * parallel within the given tolerance.
     *
     * @param v a 3-component position
     * @param tolerance  maximum sine of the angle between the two positions
     *
     * @return true if the sine of the angle between the two positions is at most the tolerance;
     * <BR>
     * the parallel vectors may point in opposite directions
     */
    public final boolean isParallelWithin(final Coordinate4D v, final double tolerance) {
        // A NaN sine from a zero-length vector fails this comparison, so zero vectors are never
        // parallel.
        if (this.sinAngle(v) <= tolerance) {
            return true;
        }
        return false;
    }

    /**
     * Compares this position with the argument to determine if they are
     * mutually perpendicular within the tolerance.
     *
     * @param v the other position
     * @param tolDeg maximum absolute cosine of the angle between the two positions
     *
     * @return true if they are perpendicular within the tolerance; <BR>
     * false otherwise
     */
    public final boolean isPerpendicularWithin(final Coordinate4D v, final double tolDeg) {
        // Compares the cosine, not an angle in degrees, despite the parameter name; for example
        // 0.017 allows about one degree off 90.
        if (Math.abs(this.cosAngle(v)) <= tolDeg) {
            return true;
        }
        return false;
    }

    /**
     * Returns a string representation of this position.
     *
     * @return a string representation of this position,
     *          formatted as <code>[ x, y, z, w ]</code>
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[ ");
        // Prints x, y, z and w.
        int maxRows = matrix.getRowDimension() - 1; // Don't include the homogeneous row
        for (int r = 0; r < maxRows; ++r) {
            if (r > 0) {
                buffer.append(", ");
            }
            buffer.append(matrix.get(r, 0));
        }
        buffer.append(" ]");
        return buffer.toString();
    }

    /**
     * Returns "true" if v1 and v2 are perpendicular and the cross product of v1 and v2 is
     * perpendicular to v3, all within the given tolerance.
     *
     * @param v1 the first position
     * @param v2 the second position
     * @param v3 the third position
     * @param tolDeg the tolerance passed to both perpendicular tests
     *
     * @return true if both tests pass
     */
    public static boolean isCoplanar(final Coordinate4D v1, final Coordinate4D v2, final Coordinate4D v3, final double tolDeg) {
        // v3 lies in the plane of v1 and v2 when it is perpendicular to their cross product.
        if (v1.isPerpendicularWithin(v2, tolDeg) && v1.cross(v2).isPerpendicularWithin(v3, tolDeg)) {
            return true;
        }

        return false;
    }

    /**
     * Applies {@link #isCoplanar isCoplanar} to the vectors from the first point to
     * each of the other three points.
     *
     * @param p1 the first position
     * @param p2 the second position
     * @param p3 the third position
     * @param p4 the fourth position
     * @param tolDeg the tolerance passed to {@link #isCoplanar isCoplanar}
     *
     * @return the result of {@link #isCoplanar isCoplanar} for the three difference vectors
     */
    private static boolean areCoplanarPoints(final Coordinate4D p1,
                              final Coordinate4D p2,
                              final Coordinate4D p3,
                              final Coordinate4D p4,
                              final double tolDeg) {
        // Differences are taken from p1, so p1 serves as the shared corner.
        return isCoplanar(p2.minus(p1), p3.minus(p1), p4.minus(p1), tolDeg);
    }

    /**
     * Returns the given vector rotated about the given axis through the origin.
     *
     * @param v the positions to rotate
     * @param rotAxis the axis position to be rotated about
     * @param rotAngleRad the angle of rotation in radians
     *
     * @return the rotated representation of the vector
     */
    public static Coordinate4D rotateAboutAxis(final Coordinate4D v, final Coordinate4D rotAxis, final double rotAngleRad) {
        // Rodrigues formula
        // Won't work if rotAxis is a zero vector

        // normalize rotation vector
        Coordinate4D axis = new Coordinate4D(rotAxis).normalize();

        // split vector into two components
        // one that is parallel to rotation axis
        Coordinate4D vParallel = axis.scale(v.dot(axis));

        // and one that is perpendicular
        Coordinate4D vPerpen = v.minus(vParallel);

        // the vector to be rotated begins here
        Coordinate4D vFirstPart = vPerpen;

        // project onto 2D rotation plane using cross product
        Coordinate4D crossProduct = axis.cross(vPerpen);

        // rotate
        double sinAngle = Math.sin(rotAngleRad);
        // With an angle of pi/2 the result is axis cross vPerp plus the parallel part, for example
        // rotating x about z gives y.
        double cosAngle = Math.cos(rotAngleRad);
        Coordinate4D vSecondPart = crossProduct.scale(sinAngle);
        Coordinate4D vResponse = vFirstPart.scale(cosAngle).plus(vSecondPart);

        // restore parallel component
        vResponse = vResponse.plus(vParallel);

        return vResponse;
    }

    /**
     * Returns a point rotated around an axis and an anchor point in 3D space.
     *
     * @param coordinate the point to rotate
     * @param axis the axis about which the rotation occurs
     * @param origin the fixed anchor point
     * @param radians the radians of the angle to rotate by
     * @return  the coordinate after rotating the target coordinate about the point and axis
     */
    public static Coordinate4D rotateAroundPoint(final Coordinate4D coordinate,
                                              final Coordinate4D axis,
                                              final Coordinate4D origin,
                                              final double radians) {
        // Translate point to origin

        // subtract origin from target coordinate to get vector
        Coordinate4D difference = coordinate.minus(origin);

        // rotate vector (about axis)
        Coordinate4D newVector = rotateAboutAxis(difference, axis, radians);

        // Translate point back to starting position
        // add start vector back to rotated vector

        Coordinate4D sum = new Coordinate4D(origin);
        // The rotated offset is added to a copy of origin so origin is left unchanged.
        sum.addInPlace(newVector);

        return sum;
    }
}
