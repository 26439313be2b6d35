/*
 * Abstract, immutable description of a file with an index and hidden and read-only flags. The
 * fields are public final, and each getter returns its field unchanged.
 */
package MelvaVo;

import java.io.File;

public abstract class FileEntry {

    public final int index;
    public final boolean hidden;
    public final boolean readOnly;
    public final File file;

    /**
     * The parameters come in the order readOnly, index, hidden, file, which is not the field
     * order; callers must follow this order.
     */
    public FileEntry(boolean readOnly, int index, boolean hidden, File file) {
        this.readOnly = readOnly;
        this.index = index;
        this.hidden = hidden;
        this.file = file;
    }

    public final File getFile() {
        return file;
    }

    public final boolean isReadOnly() {
        return readOnly;
    }

    public final int getIndex() {
        return index;
    }

    public final boolean isHidden() {
        return hidden;
    }
}
