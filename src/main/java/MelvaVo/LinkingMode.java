package MelvaVo;

/**
 * How the series of a viewer window follow one another: a 3-D cursor shown in the other series
 * at the point under the mouse, or linked stacking where scrolling one series scrolls the others
 * to the same position.
 */
public final class LinkingMode
{
    public static final LinkingMode CURSOR_3D = new LinkingMode("3D-CURSOR", "3-D cursor");
    public static final LinkingMode LINKED_STACKING = new LinkingMode("LINKED-STACKING", "Linked stacking");

    /** The action command of the buttons and menu items choosing this mode; also the stored value. */
    public final String actionCommand;
    /**
     * Always the same string as actionCommand, so the stored value and the command never differ.
     */
    public final String value;
    private final String name;

    private LinkingMode(String actionCommand, String name)
    {
        this.actionCommand = actionCommand;
        this.value = actionCommand;
        this.name = name;
    }

    /** The mode stored under the value, the 3-D cursor for an unknown or missing value. */
    public static LinkingMode fromValue(String value)
    {
        // equals is called on the constant, so a null value falls through to the 3-D cursor
        // without an exception.
        if (LINKED_STACKING.value.equals(value)) {
            return LINKED_STACKING;
        }
        return CURSOR_3D;
    }

    /** The mode chosen by a button or menu item with that action command, or null. */
    public static LinkingMode fromActionCommand(String command)
    {
        if (CURSOR_3D.actionCommand.equals(command)) {
            return CURSOR_3D;
        }
        if (LINKED_STACKING.actionCommand.equals(command)) {
            return LINKED_STACKING;
        }
        // Unlike fromValue, an unknown or null command gives null instead of a default.
        return null;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        // Returns the display name, not the stored value. Persist value instead.
        return name;
    }
}
