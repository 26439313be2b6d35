/*
 * Interface for objects that print a dump to a stream at a given indent.
 */
package MelvaVo;

import java.io.PrintStream;

public interface ImagePanel {
    void dump(PrintStream out, int indent);
}
