/*
 * Immutable slice index in a series: offsetBy returns a new position rather than changing this
 * one. distanceTo gives the signed difference this minus other, so from 7 to 3 it is 4, and the
 * reverse is -4. Equality and hash code depend only on the value, so equal positions act as one
 * map or set key.
 */
package MelvaVo;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/** Immutable type for position over the list of slices in the series. */
public final class StackPosition {

    public final int value;

    public StackPosition(int value) {
        this.value = value;
    }

    public StackPosition(StackPosition position) {
        this(position.value);
    }

    public int getValue() {
        return value;
    }

    public StackPosition offsetBy(int delta) {
        return new StackPosition(value + delta);
    }

    public int distanceTo(StackPosition other) {
        return this.value - other.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StackPosition))
            return false;
        StackPosition rhs = (StackPosition) obj;
        if (value == rhs.value) return true;
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(323, 75)
                .append(value)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("StackPositionIndex", value)
                .toString();
    }

}
