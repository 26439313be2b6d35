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

    public PreferenceNode2(Preferences parent, String str) {
        this(resolveNode(parent, str));
    }

    public final void flush() throws BackingStoreException {
        this.preferences.flush();
    }

    private static Preferences resolveNode(Preferences parent, String str) {
        if (str.length() > 0 && !str.startsWith("/")) {
            throw new IllegalArgumentException(str + " must start with a \"/\".");
        } else {
            return StringCheck.isStringBlank(str) ? parent : parent.node(str.substring(1));
        }
    }

    public final Preferences getPreferences() {
        return preferences;
    }

    public final String getName() {
        return preferences.name();
    }

    public static String buildPath(String str, String str2, String str3, String str4) {
        String str5 = "";
        if (!StringCheck.isStringBlank(str)) {
            str5 = str5 + "/" + str;
        }
        if (!StringCheck.isStringBlank(str2)) {
            str5 = str5 + "/" + str2;
        }
        if (!StringCheck.isStringBlank(str3)) {
            str5 = str5 + "/" + str3;
        }
        if (!StringCheck.isStringBlank(str4)) {
            str5 = str5 + "/" + str4;
        }
        return str5;
    }

    public final String getString(String str, String str2) {
        return preferences.get(str, str2);
    }

    public final boolean getBoolean(String str, boolean z) {
        return preferences.getBoolean(str, z);
    }

    public final byte[] getByteArray(String str, byte[] bArr) {
        return preferences.getByteArray(str, bArr);
    }

    public final double getDouble(String str, double d) {
        return preferences.getDouble(str, d);
    }

    public final float getFloat(String str, float f) {
        return preferences.getFloat(str, f);
    }

    public final int getInt(String str, int i) {
        return preferences.getInt(str, i);
    }

    public final long getLong(String str, long j) {
        return preferences.getLong(str, j);
    }

    public final void putStringIfChanged(String str, String str2, String str3) {
        if (!str2.equals(str3)) {
            preferences.put(str, str2);
        }
    }

    public final void putByteArrayIfChanged(String str, byte[] bArr, byte[] bArr2) {
        if (!Arrays.equals(bArr, bArr2)) {
            preferences.putByteArray(str, bArr);
        }
    }

    public final void putBooleanIfChanged(String str, boolean z, boolean z2) {
        if (z != z2) {
            preferences.putBoolean(str, z);
        }
    }

    public final void putDoubleIfChanged(String str, double d, double d2) {
        if (d != d2) {
            preferences.putDouble(str, d);
        }
    }

    public final void putFloatIfChanged(String str, float f, float f2) {
        if (f != f2) {
            preferences.putFloat(str, f);
        }
    }

    public final void putIntIfChanged(String str, int i, int i2) {
        if (i != i2) {
            preferences.putInt(str, i);
        }
    }

    public final void putLongIfChanged(String str, long j, long j2) {
        if (j != j2) {
            preferences.putLong(str, j);
        }
    }

    public String toString() {
        return preferences.absolutePath();
    }

    public final void removeKey(String str) {
        if (str == null) {
            return;
        }
        preferences.remove(str);
    }
}
