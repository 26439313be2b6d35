/*
 * Holds a series location, a position value and a selected flag, with no setters. Location and
 * position are read through the static getLocationOf and getPositionOf accessors, because their
 * instance getters are private.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

public final class SeriesEntry {
    private SeriesLocation location;
    private double position;
    public final boolean selected;
    {
        position = -1.0D;
    }

    public boolean isSelected() {
        return selected;
    }

    private SeriesLocation getLocation() {
        return location;
    }

    private double getPosition() {
        return position;
    }

    /**
     * @param location the location of the series
     * @param position the position of the series
     */
    private SeriesEntry(SeriesLocation location, double position, boolean selected) {
        this.location = location;
        this.position = position;
        this.selected = selected;
    }

    /**
     * The access argument is ignored; all fields are set by the private constructor.
     */
    public SeriesEntry(SeriesLocation location, double position, boolean selected, PendingQueueAccess access) {
        this(location, position, selected);
    }

    public static SeriesLocation getLocationOf(SeriesEntry entry) {
        return entry.getLocation();
    }

    public static double getPositionOf(SeriesEntry entry) {
        return entry.getPosition();
    }
}
