package MelvaVo;

import java.util.prefs.Preferences;

/*
 * This is the preference scheme prior to version 2.
 * It is only used to convert from the old version.
 */
public final class WindowLevelPresetNode extends PreferenceNode2
{
	public WindowLevelPresetNode(Preferences prefs, String modality, int presetIndex)
	{
		// Same path as the store's node, with the slot key appended as a child node.
		super(prefs, PreferenceNode2.buildPath("Modality", modality, "Window Level Presets", WindowLevelPresetStore.presetKey(presetIndex)));
	}
}
