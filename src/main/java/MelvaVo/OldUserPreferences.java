package MelvaVo;

import java.util.prefs.Preferences;

/**
 * Reads some display settings from the older overlay and tools preference
 * nodes, falling back to the given preferences when those cannot be found.
 */
public final class OldUserPreferences {
    private Preferences overlayPreferences;
    private Preferences toolsPreferences;
    private LayoutProtocols layoutProtocols;

    public OldUserPreferences(LayoutProtocols layoutProtocols) {
        try {
            // The old nodes are looked up two levels above the layout protocol node; substring(1)
            // turns the absolute names into node paths relative to that node.
            Preferences shared = ((PreferenceNode2)layoutProtocols).preferences.parent().parent();
            overlayPreferences = shared.node("/Gui/Overlay".substring(1));
            toolsPreferences = shared.node("/Gui/Tools".substring(1));
        } catch (Exception e) {
            // Any failure, including a non-PreferenceNode2 argument or a missing parent, falls
            // back to the layout protocol node itself, so the getters below then use that node or
            // their defaults of true.
            DebugLog.trace("OldUserPreferences: preferences tree is not standard: cannot find old keys. Using default values.");
            overlayPreferences = ((PreferenceNode2)layoutProtocols).preferences;
            toolsPreferences   = ((PreferenceNode2)layoutProtocols).preferences;
        }
    }

    public final boolean showTextOverlay() {
        return overlayPreferences.getBoolean("Image Text Overlay", true);
    }

    public final boolean showOrientationsIndicator() {
        return overlayPreferences.getBoolean("Image Orientations Indicator", true);
    }

    public final boolean showReferenceLine() {
        return toolsPreferences.getBoolean("Reference Line With Bounds", true);
    }
}
