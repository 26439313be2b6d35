/*
 * Stores window level presets for one named preference path as strings keyed by slot number, each
 * holding index, label, width and centre. flushPreferences upgrades a store that lacks a
 * compatible version key by reading the older per-slot child nodes through WindowLevelPresetNode,
 * rewriting them in this format, then writing version 2. The conversion and removal loops cover
 * slots 0 to 9.
 */
package MelvaVo;

import GuiUtilities.Util.PreferenceUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class WindowLevelPresetStore extends PreferenceNode2 implements PreferencesFlushable
{
	public static final int VERSION_KEY_VERSION = 2;
	private static final char ESCAPE_CHAR = '\\';
	private static final char SEPARATOR_CHAR = '|';
	private String windowLevelName;
	private String modality;
	private Preferences preferences2;

	public WindowLevelPresetStore(Preferences preferences, String modality, String name)
	{
		// The path uses name, not modality, in the modality position.
		super(preferences, PreferenceNode2.buildPath("Modality", name, "Window Level Presets", null));
		this.preferences2 = preferences;
		this.modality = modality;
		this.windowLevelName = name;	
	}

	public final void flushPreferences() throws BackingStoreException
	{
		Preferences prefs = super.preferences;
		if (PreferenceUtilities.isVersionKeyCompatible(prefs, WindowLevelPresetStore.VERSION_KEY_VERSION, "Version"))
		{
			return;
		}
		DebugLog.trace("Converting old Window Level Presets for [" + this.windowLevelName + "].");
		// Every old slot is tried; empty slots are skipped and leave their new key untouched.
		for (int i = 0; i < 10; i++)
		{
			WindowLevelPreset wlp = readOldPreset(i);
			if (wlp != null)
			{
				this.savePreset(wlp, i);
			}
		}
		setVersion(WindowLevelPresetStore.VERSION_KEY_VERSION);
	}

	private void setVersion(int versionKeyVersion)
	{
		// Written only when it differs from the stored value, read with -1 as default.
		this.putIntIfChanged("Version", versionKeyVersion, -1);
	}

	public final WindowLevelPreset getPreset(int slot)
	{
		String encodedPreset = loadPresetString(slot);
		return decodePreset(encodedPreset);
	}

	private WindowLevelPreset readOldPreset(int i)
	{
		WindowLevelPresetNode node = getOldPresetNode(i);
		if (node == null)
		{
			return null;
		}
		// An old node without a name holds no preset.
		String name = node.getString("Preset Name", "");
		if (name.equals(""))
		{
			return null;
		}
		return new WindowLevelPreset(node.getInt("Preset Key Code", -1), name, node.getDouble("Window Level Width", 0.0), node.getDouble("Window Level Centre", 0.0));
	}

	private WindowLevelPresetNode getOldPresetNode(int presetIndex)
	{
		try
		{
			// A backing store error is logged and treated as a missing node.
			if (super.preferences.nodeExists(WindowLevelPresetStore.presetKey(presetIndex)))
			{
				return new WindowLevelPresetNode(this.preferences2, this.windowLevelName, presetIndex);
			}
			else
			{
				return null;
			}
		}
		catch (BackingStoreException e)
		{
			DebugLog.exception("Error while reading old window level presets key node. Ignoring this window level preset.", e);
		}
		return null;
	}

	public static void savePreset(PreferencesNode presets, WindowLevelPreset params, int presetIndex)
	{
		// Writes unconditionally to the given node.
		presets.putString(presetKey(presetIndex), encodePreset(params));
	}

	public final void savePreset(WindowLevelPreset params, int presetIndex)
	{
    	// Compares against the currently stored string, so an unchanged preset causes no write.
    	putStringIfChanged(presetKey(presetIndex), encodePreset(params), this.loadPresetString(presetIndex));		
	}

	private String loadPresetString(int presetIndex)
	{
		return getString(WindowLevelPresetStore.presetKey(presetIndex), "");		
	}

	private static String encodePreset(WindowLevelPreset preset)
	{
		// Fields are joined with '|' and escaped with '\\', in the order index, label, width,
		// centre; decodePreset reads them back by the same positions.
		return StringEscape.createEscapedSeparatedString(
				new String[]{String.valueOf(preset.index), preset.label, String.valueOf(preset.getWidth()), String.valueOf(preset.getCentre())},
				WindowLevelPresetStore.SEPARATOR_CHAR, WindowLevelPresetStore.ESCAPE_CHAR);
	}

	private static WindowLevelPreset decodePreset(String s)
	{
		// An absent slot reads as the empty default and decodes to null. A stored value with fewer
		// than four fields or non-numeric numbers makes parsing throw.
		if (StringCheck.isStringEmpty(s))
		{
			return null;
		}
		String[] strings = StringEscape.splitAndUnescapeString(s, WindowLevelPresetStore.SEPARATOR_CHAR, WindowLevelPresetStore.ESCAPE_CHAR);
		return new WindowLevelPreset(Integer.parseInt(strings[0]), strings[1], Double.parseDouble(strings[2]), Double.parseDouble(strings[3]));
	}

	public final void removePresetsFrom(int startPresetIndex)
	{
		for (int i = startPresetIndex; i < 10; i++)
		{
			String key = WindowLevelPresetStore.presetKey(i);
			// Where the synced store reports a remote value, the key is blanked instead of
			// removed; otherwise the key is removed.
			if (hasPresetKey(key))
			{
				this.putStringIfChanged(key, "", null);
			}
			else
			{
				this.removeKey(key);
			}
		}		
	}

	private boolean hasPresetKey(String key)
	{
		// Only SyncedPreferences exposes remote values; any other node reports none.
		if (!(super.preferences instanceof SyncedPreferences))
		{
			return false;
		}
		SyncedPreferences prefs = (SyncedPreferences)super.preferences;
		return prefs.getRemoteValue(key) != null;
	}

	public static String presetKey(int presetIndex)
	{
		// The key is the decimal slot number, so slot 3 uses key "3".
		return String.valueOf(presetIndex);
	}
}
