/*
 * Plugs an advanced layout menu into viewer windows and records whether that path was ever taken,
 * in one static flag shared by every instance; createMenu and createComponent set it,
 * isAdvancedLayoutUsed reads it.
 */
package MelvaVo;

/**
 * Extension that provides the advanced layout management component.
 */

public final class AdvancedLayoutPlugin extends ViewAction {
    private static boolean advancedLayoutUsed = false;

    public boolean isActive() {
        return false;
    }

    public BasePreference createMenu(final ViewerSession session) {
        advancedLayoutUsed = true;
        return null;
    }

    public ViewerExtension createComponent(final SessionFrame frame) {
        // Only a ViewerWindow whose appContext is ItemKind.VIEWER gets a LayoutProtocolMenu; any
        // other frame gets null and leaves the flag unchanged.
        if (frame instanceof ViewerWindow && frame.appContext == ItemKind.VIEWER) {
            advancedLayoutUsed = true;
            return new LayoutProtocolMenu((ViewerWindow) frame);
        }
        return null;
    }

    public String getName() {
        return "Advanced Layout Management";
    }

    public static boolean isAdvancedLayoutUsed() {
        return advancedLayoutUsed;
    }
}
