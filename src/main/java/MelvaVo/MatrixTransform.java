package MelvaVo;

import Jama.Matrix;

/**
 * An affine transform of {@link Coordinate4D} points: a 5x5 matrix whose first three columns are
 * the images of the unit axes and whose last column is the translation (the origin).
 */
public final class MatrixTransform
{
    /**
     * Coordinate4D points multiply as 5-row columns. The translation in column TRANSLATION applies
     * through the point's last component.
     */
    private static final int SIZE = 5;
    private static final int TRANSLATION = 4;

    private final Matrix matrix;
    private final Matrix inverse;

    /**
     * Maps voxel (i, j, k) to origin + i * xAxis + j * yAxis + k * zAxis.
     *
     * @throws ImageLoadException when the axes do not span space (no inverse)
     */
    public MatrixTransform(Coordinate4D origin, Coordinate4D xAxis, Coordinate4D yAxis, Coordinate4D zAxis)
        throws ImageLoadException
    {
        // Example: origin (10, 20, 30) with xAxis (0.5, 0, 0) maps voxel (2, 0, 0) to (11, 20,
        // 30).
        this(build(origin, xAxis, yAxis, zAxis));
    }

    /** A frame on a plane: the z axis is the unit normal of the two axes times the scale. */
    public MatrixTransform(Coordinate4D origin, Coordinate4D xAxis, Coordinate4D yAxis, double scale)
        throws ImageLoadException
    {
        // The scale spaces the planes along the normal. For example, scale 2 puts k = 1 two units
        // off the plane.
        this(origin, xAxis, yAxis, xAxis.cross(yAxis).normalize().scale(scale));
    }

    public MatrixTransform(Matrix matrix) throws ImageLoadException
    {
        if (matrix.getRowDimension() != SIZE || matrix.getColumnDimension() != SIZE) {
            throw new IllegalArgumentException("A transform needs a " + SIZE + "x" + SIZE + " matrix");
        }
        // The matrix is copied, so later changes to the caller's matrix do not affect this
        // transform or its inverse.
        this.matrix = matrix.copy();
        // A determinant below 1e-12 counts as singular, so nearly degenerate axes fail here
        // instead of yielding a huge inverse.
        if (Math.abs(this.matrix.det()) < 1e-12) {
            throw new ImageLoadException("Transform matrix is singular");
        }
        // The inverse is computed once and reused by every applyInverse call.
        this.inverse = this.matrix.inverse();
    }

    private static Matrix build(Coordinate4D origin, Coordinate4D xAxis, Coordinate4D yAxis, Coordinate4D zAxis)
    {
        // Starting from the identity keeps rows 3 and 4 as unit rows, including the 1 at (4, 4)
        // that carries the translation.
        Matrix m = Matrix.identity(SIZE, SIZE);
        Coordinate4D[] axes = { xAxis, yAxis, zAxis };
        for (int column = 0; column < axes.length; column++) {
            for (int row = 0; row < 3; row++) {
                m.set(row, column, axes[column].getComponent(row));
            }
        }
        for (int row = 0; row < 3; row++) {
            m.set(row, TRANSLATION, origin.getComponent(row));
        }
        return m;
    }

    public final Matrix getMatrix()
    {
        // Returns a copy, so callers cannot change this transform through the returned matrix.
        return matrix.copy();
    }

    public final Matrix getInverse()
    {
        return inverse.copy();
    }

    /** The transformed point. */
    public final Coordinate4D multiply(Coordinate4D point)
    {
        return new Coordinate4D(matrix.times(point.getMatrix()));
    }

    /** The point that this transform maps to the given one. */
    public final Coordinate4D applyInverse(Coordinate4D point)
    {
        return new Coordinate4D(inverse.times(point.getMatrix()));
    }

    /** The transformed direction: the translation is left out. */
    public final Coordinate4D computeDifference(Coordinate4D direction)
    {
        // Subtracting the image of ZERO removes whatever translation the multiply added, leaving
        // only the linear part.
        return multiply(direction).minus(multiply(Coordinate4D.ZERO));
    }

    public final String toString()
    {
        StringBuffer s = new StringBuffer("MatrixTransform[");
        // Prints rows 0 to 2, five values per row, with rows separated by "; ".
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < SIZE; column++) {
                s.append(column == 0 ? (row == 0 ? "" : "; ") : " ").append(matrix.get(row, column));
            }
        }
        return s.append(']').toString();
    }
}
