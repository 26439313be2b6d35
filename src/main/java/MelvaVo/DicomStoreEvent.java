/*
 * Event whose source is a String, carrying four public, mutable string fields (mode, type, label,
 * path) that stay null until set, either directly or through the final setters.
 */
package MelvaVo;

import java.util.EventObject;

public class DicomStoreEvent extends EventObject {
    public String mode;
    public String type;
    public String label;
    public String path;

    /**
     * The source string is kept by EventObject and returned by getSource. No other field is set
     * here.
     */
    public DicomStoreEvent(String source) {
        super(source);
    }

    public final String getMode() {
        return this.mode;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
