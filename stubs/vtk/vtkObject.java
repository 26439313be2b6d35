/*
 * Stand-in for vtk.vtkObject (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). The base of the other stand-ins: a modification time and a printable description.
 */
package vtk;

import java.util.concurrent.atomic.AtomicLong;

public class vtkObject {
    private static final AtomicLong CLOCK = new AtomicLong();
    private static volatile boolean globalWarningDisplay = true;

    private long mTime = CLOCK.incrementAndGet();

    public vtkObject() {
    }

    /** Marks the object as changed, so what is computed from it is computed again. */
    public void Modified() {
        mTime = CLOCK.incrementAndGet();
    }

    public long GetMTime() {
        return mTime;
    }

    public void GlobalWarningDisplayOn() {
        globalWarningDisplay = true;
    }

    public String Print() {
        return getClass().getSimpleName() + " (" + Integer.toHexString(System.identityHashCode(this)) + ")\n"
            + "  Modified Time: " + mTime + "\n";
    }

    static long tick() {
        return CLOCK.incrementAndGet();
    }

    /** Sends a warning to the output window, when warnings are shown. */
    void warning(String text) {
        if (globalWarningDisplay) {
            vtkFileOutputWindow.display("Warning: In " + getClass().getSimpleName() + ": " + text);
        }
    }
}
