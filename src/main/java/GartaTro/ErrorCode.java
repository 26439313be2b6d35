/*
 * A fixed set of error codes is kept as shared singleton instances, each registered by string
 * value so fromValue can map a string back to its instance.
 */
package GartaTro;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode {
    /**
     * This must be declared before the constants. Each constant's constructor puts itself into the
     * map during class initialization, and the map would still be null if it came later.
     */
    private static final Map valueMap = new HashMap();
    public static final String _OK = "OK";
    public static final ErrorCode OK = new ErrorCode(_OK);
    public static final String _FAILED_AUTHENTICATION_USER = "FAILED_AUTHENTICATION_USER";
    public static final ErrorCode FAILED_AUTHENTICATION_USER = new ErrorCode(_FAILED_AUTHENTICATION_USER);
    public static final String _FAILED_AUTHENTICATION_PASSWORD = "FAILED_AUTHENTICATION_PASSWORD";
    public static final ErrorCode FAILED_AUTHENTICATION_PASSWORD = new ErrorCode(_FAILED_AUTHENTICATION_PASSWORD);
    public static final String _FAILED_AUTHENTICATION_SID = "FAILED_AUTHENTICATION_SID";
    public static final ErrorCode FAILED_AUTHENTICATION_SID = new ErrorCode(_FAILED_AUTHENTICATION_SID);
    public static final String _FAILED_AUTHENTICATION_MACADDRESS = "FAILED_AUTHENTICATION_MACADDRESS";
    public static final ErrorCode FAILED_AUTHENTICATION_MACADDRESS = new ErrorCode(_FAILED_AUTHENTICATION_MACADDRESS);
    public static final String _INITIALIZATION_ERROR = "INITIALIZATION_ERROR";
    public static final ErrorCode INITIALIZATION_ERROR = new ErrorCode(_INITIALIZATION_ERROR);
    public static final String _INTERNAL_ERROR = "INTERNAL_ERROR";
    public static final ErrorCode INTERNAL_ERROR = new ErrorCode(_INTERNAL_ERROR);
    public static final String _PARAMETERS_MISSING = "PARAMETERS_MISSING";
    public static final ErrorCode PARAMETERS_MISSING = new ErrorCode(_PARAMETERS_MISSING);
    private final String value;
    private final String lexicalValue;

    protected ErrorCode(String v) {
        value = v;
        lexicalValue = v;
        valueMap.put(v, this);
    }

    public String toString() {
        return lexicalValue;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Final and identity-based, so two codes are equal only if they are the same instance.
     */
    public final int hashCode() {
        return super.hashCode();
    }

    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    public static ErrorCode fromValue(String v) {
        ErrorCode e;
        // An unknown string throws IllegalArgumentException. So does null, since HashMap.get(null)
        // returns null here.
        if ((e = ((ErrorCode) valueMap.get(v))) == null) {
            throw new IllegalArgumentException();
        } else {
            return e;
        }
    }

    public static ErrorCode fromString(String v) {
        return fromValue(v);
    }
}
