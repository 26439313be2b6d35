/*
 * Immutable holder for a display string; toString returns the raw value, so it prints exactly as
 * that text.
 */
package MelvaVo;

public final class DisplayName {

    public final String value;

    public DisplayName(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public final String toString() {
        return this.value;
    }
}
