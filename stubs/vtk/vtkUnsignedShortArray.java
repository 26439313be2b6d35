/*
 * Stand-in for vtk.vtkUnsignedShortArray (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). An array of 16-bit unsigned samples held in a Java short array.
 */
package vtk;

public class vtkUnsignedShortArray extends vtkDataArray {
    private short[] values = new short[0];

    public vtkUnsignedShortArray() {
    }

    public int GetSize() {
        return values.length;
    }

    void allocate(int size) {
        values = new short[size];
        Modified();
    }

    /**
     * The samples themselves, not a copy: changes to them change the array.
     */
    public short[] GetJavaArray() {
        return values;
    }

    int getValue(int index) {
        return values[index] & 0xffff;
    }

    void setValue(int index, int value) {
        values[index] = (short) value;
    }
}
