/*
 * Stand-in for vtk.vtkDataArray (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). An array of samples with a number of components per tuple; GetVoidPointer hands out a handle that stands for an element's address.
 */
package vtk;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class vtkDataArray extends vtkObject {
    private static final Map<Integer, WeakReference<vtkDataArray>> POINTER_TARGETS = new HashMap<Integer, WeakReference<vtkDataArray>>();
    private static int nextId = 1;

    private int pointerId = 0;
    private int numberOfComponents = 1;

    protected vtkDataArray() {
    }

    /** The number of values the array holds (tuples times components). */
    public abstract int GetSize();

    public void SetNumberOfComponents(int numberOfComponents) {
        // The count is taken as given, even zero or negative; VTK clamps it to at least one.
        this.numberOfComponents = numberOfComponents;
        Modified();
    }

    public int GetNumberOfComponents() {
        return numberOfComponents;
    }

    /**
     * There are no raw addresses in Java: the value returned stands for element index of this
     * array, and FromVoidPointer and IndexOfVoidPointer turn it back into the array and index.
     */
    public long GetVoidPointer(int index) {
        if (index < 0 || index > GetSize()) {
            throw new ArrayIndexOutOfBoundsException("Pointer index " + index + " outside array of size " + GetSize());
        }
        synchronized (POINTER_TARGETS) {
            if (pointerId == 0) {
                pointerId = nextId++;
                POINTER_TARGETS.put(pointerId, new WeakReference<vtkDataArray>(this));
            }
        }
        return ((long) pointerId << 32) | index;
    }

    /** The array that a value from GetVoidPointer stands for, or null if it is gone. */
    public static vtkDataArray FromVoidPointer(long pointer) {
        synchronized (POINTER_TARGETS) {
            WeakReference<vtkDataArray> target = POINTER_TARGETS.get((int) (pointer >>> 32));
            return target == null ? null : target.get();
        }
    }

    /** The element index that a value from GetVoidPointer stands for. */
    public static int IndexOfVoidPointer(long pointer) {
        return (int) pointer;
    }
}
