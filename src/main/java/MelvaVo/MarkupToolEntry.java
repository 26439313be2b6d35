package MelvaVo;

/**
 * A markup tool (a measurement or annotation tool) offered by a MarkupFrameExtender: its menu
 * and tool bar items select it, one tool at a time. The shortcut, text, icon and tooltip of its
 * items, the name it is stored under in the preferences, and the kinds of frames that offer it.
 */
public class MarkupToolEntry extends ProtocolEntry
{
    /** The keyboard shortcut shown by its menu items. */
    public final MenuStrings title;
    public final String description;
    public final String iconName;
    public final String tooltip;
    /** The name the tool is stored under as the last used tool; null if it is never stored. */
    public final String preferenceId;
    private final ItemKind[] frameTypes;

    public MarkupToolEntry(String name, MenuStrings shortcut, String description, String iconName, int order,
        String tooltip, String preferenceId, ItemKind[] frameTypes)
    {
        // The shortcut goes to the base class and is also kept here as title.
        super(name, description, shortcut, preferenceId, tooltip, order, iconName);
        this.title = shortcut;
        this.description = description;
        this.iconName = iconName;
        this.tooltip = tooltip;
        this.preferenceId = preferenceId;
        // The array is copied, so later changes to the caller's array do not change which frames
        // offer the tool. A null array throws here.
        this.frameTypes = frameTypes.clone();
    }

    /** Whether frames of that kind offer the tool. */
    public boolean isAvailableFor(ItemKind frameType)
    {
        for (int i = 0; i < frameTypes.length; i++) {
            // Compares by identity against the ItemKind constants.
            if (frameTypes[i] == frameType) {
                return true;
            }
        }
        return false;
    }

    /** A markup tool stays selected until another one is chosen. */
    public boolean isToolButton()
    {
        return true;
    }
}
