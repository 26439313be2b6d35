/*
 * Wraps a java.util.prefs node with typed getters and write-if-changed setters. A node is taken
 * either directly or by resolving a slash-prefixed path under a parent, and buildPath assembles
 * such paths from up to four segments. The put methods compare against a previous value the caller
 * supplies and skip the write when nothing changed. flush pushes pending writes to the backing
 * store.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferenceNode2 implements ViewerSettingKeys {

    public Preferences preferences;

    public PreferenceNode2(Preferences preferences) {
        this.preferences = preferences;
    }

    public PreferenceNode2(Preferences parent, String path) {
        this(resolveNode(parent, path));
    }

    public final void flush() throws BackingStoreException {
        this.preferences.flush();
    }

    /**
     * A non-empty path must start with a slash. The slash is stripped so parent.node receives a
     * relative path; for example "/a/b" resolves to child a/b of the parent. An empty path returns
     * the parent itself.
     */
    private static Preferences resolveNode(Preferences parent, String path) {
        if (path.length() > 0 && !path.startsWith("/")) {
            throw new IllegalArgumentException(path + " must start with a \"/\".");
        } else {
            return StringCheck.isStringBlank(path) ? parent : parent.node(path.substring(1));
        }
    }

    public final Preferences getPreferences() {
        return preferences;
    }

    public final String getName() {
        return preferences.name();
    }

    /**
     * Appends "/segment" for each non-blank segment in order, so ("a", "b", "c", "d") gives
     * "/a/b/c/d". Four blank segments give an empty path, which resolveNode maps to the parent
     * node.
     */
    public static String buildPath(String segment1, String segment2, String segment3, String segment4) {
        String path = "";
        if (!StringCheck.isStringBlank(segment1)) {
            path = path + "/" + segment1;
        }
        if (!StringCheck.isStringBlank(segment2)) {
            path = path + "/" + segment2;
        }
        if (!StringCheck.isStringBlank(segment3)) {
            path = path + "/" + segment3;
        }
        if (!StringCheck.isStringBlank(segment4)) {
            path = path + "/" + segment4;
        }
        return path;
    }

    public final String getString(String key, String def) {
        return preferences.get(key, def);
    }

    public final boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public final byte[] getByteArray(String key, byte[] def) {
        return preferences.getByteArray(key, def);
    }

    public final double getDouble(String key, double def) {
        return preferences.getDouble(key, def);
    }

    public final float getFloat(String key, float def) {
        return preferences.getFloat(key, def);
    }

    public final int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public final long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    /**
     * value must be non-null because equals is called on it; a null previousValue always counts as
     * changed.
     */
    public final void putStringIfChanged(String key, String value, String previousValue) {
        if (!value.equals(previousValue)) {
            preferences.put(key, value);
        }
    }

    /**
     * Arrays.equals compares contents and treats two nulls as equal.
     */
    public final void putByteArrayIfChanged(String key, byte[] value, byte[] previousValue) {
        if (!Arrays.equals(value, previousValue)) {
            preferences.putByteArray(key, value);
        }
    }

    public final void putBooleanIfChanged(String key, boolean value, boolean previousValue) {
        if (value != previousValue) {
            preferences.putBoolean(key, value);
        }
    }

    /**
     * With !=, a NaN value never equals its previous value, so NaN is always written;
     * putFloatIfChanged behaves the same way.
     */
    public final void putDoubleIfChanged(String key, double value, double previousValue) {
        if (value != previousValue) {
            preferences.putDouble(key, value);
        }
    }

    public final void putFloatIfChanged(String key, float value, float previousValue) {
        if (value != previousValue) {
            preferences.putFloat(key, value);
        }
    }

    public final void putIntIfChanged(String key, int value, int previousValue) {
        if (value != previousValue) {
            preferences.putInt(key, value);
        }
    }

    public final void putLongIfChanged(String key, long value, long previousValue) {
        if (value != previousValue) {
            preferences.putLong(key, value);
        }
    }

    public String toString() {
        return preferences.absolutePath();
    }

    /**
     * A null key is ignored here because Preferences.remove throws on a null key.
     */
    public final void removeKey(String key) {
        if (key == null) {
            return;
        }
        preferences.remove(key);
    }
}
