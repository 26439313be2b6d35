package MelvaVo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;

import java.security.SecureRandom;
import java.util.prefs.Preferences;

/**
 * Names shared by the viewer's settings: the roaming-profile categories, the application context
 * of the viewer's profiles, and the key that encrypts passwords kept in the local preferences.
 */
public interface ViewerSettingKeys
{
    ApplicationContext applicationContext = ApplicationContext.getApplicationContextByName("ClinicalViewer");

    /** Settings that follow the user from workstation to workstation. */
    Category generalCategory = Category.getCategoryByName("General");

    /** Screen layout settings, chosen per monitor set-up. */
    Category layoutCategory = Category.getCategoryByName("Layout");

    /** Settings kept only on this workstation. */
    Category localCategory = Category.getCategoryByName("Local");

    /**
     * This workstation's own random key, made on first use and kept in the user's preferences,
     * so stored passwords can only be read back here.
     */
    byte[] keyBytes = localKey();

    /**
     * Runs once, when the interface's constants are first initialized, so every reader of keyBytes
     * gets the same array.
     */
    private static byte[] localKey()
    {
        Preferences node = Preferences.userRoot().node("Syrobex Medical Systems/Clinical Viewer");
        // Preferences.getByteArray returns the default, here null, when the entry is missing or is
        // not valid Base64; either case makes a new key.
        byte[] key = node.getByteArray("Local Key", null);
        if (key == null)
        {
            // putByteArray stores these eight random bytes Base64-encoded under the same name, so
            // the next run reads them back.
            key = new byte[8];
            new SecureRandom().nextBytes(key);
            node.putByteArray("Local Key", key);
        }
        return key;
    }
}
