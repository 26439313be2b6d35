/*
 * Holds license-related string constants. Some are built at class initialization by decoding byte
 * arrays as US-ASCII and reversing the characters. Others are made by joining fixed words with a
 * shared suffix string. The one mutable field, currentLicenseKey, starts as null and stays so
 * until something assigns it.
 */
package MelvaVo;

import java.io.UnsupportedEncodingException;

public final class LicenseKeys
{
    /**
     * Decodes the bytes as US-ASCII and then reverses the character order, so the bytes for "abc"
     * yield "cba".
     */
    private static String toReversedString(byte[] bytes)
    {
        StringBuffer stringBuffer;

        try {
            stringBuffer = new StringBuffer(new String(bytes, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            IllegalStateException internal = new IllegalStateException(e.toString());
            internal.setStackTrace(e.getStackTrace());
            throw internal;
        }

        stringBuffer.reverse();
        return stringBuffer.toString();
    }


    public static final String LICENSE_KEY_SUFFIX = toReversedString(new byte[]{  });

    public static final String LICENSE_KEY_PREFIX = toReversedString(new byte[]{  });

    public static final String LICENSE_PROPERTY_DELIMITER = toReversedString(new byte[]{  });

    private static final String EMPTY_SUFFIX = new String(new byte[0]);

    public static final String EVALUATION_KEY = "evaluation" + EMPTY_SUFFIX;

    public static final String TIME_LIMITED_KEY = "timeLimited" + EMPTY_SUFFIX;

    public static final String SITE_KEY = "site" + EMPTY_SUFFIX;

    /**
     * LICENSE_TYPE_KEY and LICENSE_BASE_KEY read LICENSE_KEY_PREFIX. Static fields initialize in
     * textual order, so the prefix must stay declared above them.
     */
    public static final String LICENSE_TYPE_KEY = LICENSE_KEY_PREFIX + "Type" + EMPTY_SUFFIX;

    public static final String EXPIRATION_DATE_KEY = "ExpirationDate" + EMPTY_SUFFIX;

    public static final String DATE_OF_ISSUE_KEY = "DateOfIssue" + EMPTY_SUFFIX;

    public static final String PRODUCT_IDENTIFIER_KEY = "ProductIdentifier" + EMPTY_SUFFIX;

    public static final String HARDWARE_ID_KEY = "HardwareID" + EMPTY_SUFFIX;

    public static final String LICENSE_BASE_KEY = LICENSE_KEY_PREFIX
            + "" + EMPTY_SUFFIX;

    public static String currentLicenseKey = null;

    public static final String SITE_NAME_KEY = "SiteName";


    public static final String SUPPORTED_VERSION = "1.0";

    public static final int DEFAULT_LICENSE_LIMIT = 10;

    public static final String WORKSTATION_PRODUCT_NAME = "MelvaVoWorkstation";

    public static final String PRODUCT_NAME = "MelvaVo";

    static
    {
        new StringBuffer().append(LICENSE_KEY_PREFIX).append("Version").append(EMPTY_SUFFIX).toString();
    }
}
