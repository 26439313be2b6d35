/*
 * Wraps either a predefined WindowLevelSetting or a custom WindowLevelPreset for use in a combo
 * box. equals, hashCode and toString follow whichever one is set. Settings compare by identity and
 * presets by their own equals, and presets are shown in square brackets.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

@SuppressWarnings("ClassHasNoToStringMethod")
public final class WindowLevelItem {

    /**
     * A non-null setting marks a predefined item. The preset constructor leaves this field null,
     * and the setting constructor leaves customLevel null.
     */
    public WindowLevelSetting setting;
    private WindowLevelPreset customLevel;

    public WindowLevelItem(WindowLevelSetting setting) {
        this.setting = setting;
    }


    public WindowLevelItem(WindowLevelPreset customLevel) {
        this.customLevel = customLevel;
    }

    public final WindowLevelSetting getSetting() {
        return setting;
    }

    private WindowLevelPreset getCustomLevel() {
        return customLevel;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof WindowLevelItem)) {
            return false;
        }
        WindowLevelItem other = (WindowLevelItem) obj;
        if (setting != null) {
            // Identity comparison, so an item built from the same setting object matches.
            // JComboBox.setSelectedItem depends on this to find an existing entry.
            return setting == other.setting;
        } else {
            return customLevel.equals(other.customLevel);
        }
    }

    @Override
    public final int hashCode() {
        if (setting != null) {
            return setting.hashCode();
        } else {
            return customLevel.hashCode();
        }
    }

    @Override
    public final String toString() {
        if (setting != null) {
            return setting.getUiString();
        } else {

            // Example: a preset whose window level shows as "W 400 L 40" displays as "[W 400 L
            // 40]".
            return new StringBuffer().append("[").append(customLevel.windowLevel.getUiString()).append("]").toString();
        }
    }

    public static WindowLevelSetting settingOf(WindowLevelItem item) {
        return item.setting;
    }

    public static WindowLevelPreset customLevelOf(WindowLevelItem item) {
        return item.customLevel;
    }

}
