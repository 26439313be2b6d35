/*
 * Defines a fixed set of error code constants, each wrapping its string value, in the
 * constant-class style used before enums. Every constructor call registers the instance in a
 * static map by value, and fromValue or fromString look a string back up to return that same
 * shared instance. Equality is identity, so == and equals agree for these codes.
 */
package UserXml;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode {
    private final String value;
    private final String lexicalValue;
    /**
     * Must stay declared before the constants, because static fields initialize in textual order
     * and each constant's constructor puts itself into this map.
     */
    private final static Map valueMap = new HashMap();

    public final static String _OK = "OK";
    public final static ErrorCode OK = new ErrorCode(_OK);
    public final static String _FAILED_AUTHENTICATION_USER = "FAILED_AUTHENTICATION_USER";
    public final static ErrorCode FAILED_AUTHENTICATION_USER = new ErrorCode(_FAILED_AUTHENTICATION_USER);
    public final static String _FAILED_AUTHENTICATION_PASSWORD = "FAILED_AUTHENTICATION_PASSWORD";
    public final static ErrorCode FAILED_AUTHENTICATION_PASSWORD = new ErrorCode(_FAILED_AUTHENTICATION_PASSWORD);
    public final static String _FAILED_AUTHENTICATION_SID = "FAILED_AUTHENTICATION_SID";
    public final static ErrorCode FAILED_AUTHENTICATION_SID = new ErrorCode(_FAILED_AUTHENTICATION_SID);
    public final static String _FAILED_AUTHENTICATION_MACADDRESS = "FAILED_AUTHENTICATION_MACADDRESS";
    public final static ErrorCode FAILED_AUTHENTICATION_MACADDRESS = new ErrorCode(_FAILED_AUTHENTICATION_MACADDRESS);
    public final static String _INITIALIZATION_ERROR = "INITIALIZATION_ERROR";
    public final static ErrorCode INITIALIZATION_ERROR = new ErrorCode(_INITIALIZATION_ERROR);
    public final static String _INTERNAL_ERROR = "INTERNAL_ERROR";
    public final static ErrorCode INTERNAL_ERROR = new ErrorCode(_INTERNAL_ERROR);
    public final static String _PARAMETERS_MISSING = "PARAMETERS_MISSING";
    public final static ErrorCode PARAMETERS_MISSING = new ErrorCode(_PARAMETERS_MISSING);

    /**
     * Protected so a subclass can add codes; a new code with an existing value replaces the map
     * entry for that value.
     */
    protected ErrorCode(String v) {
        value = v;
        lexicalValue = v;
        valueMap.put(v, this);
    }

    /**
     * Returns the String representation of this constant.
     * This method is a convenient way to debug / print constrants.
     * However, please be warned that the exact return value of
     * this method is not specified and subject to change in the future.
     * So applications should never depend on the return value.
     */
    public String toString() {
        return lexicalValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * Final and kept as Object's identity versions, since each value has one registered instance.
     */
    public final int hashCode() {
        return super.hashCode();
    }

    public final boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Any unregistered string, including null, throws IllegalArgumentException; fromValue("OK")
     * returns OK.
     */
    public static ErrorCode fromValue(String v) {
        final ErrorCode c = (ErrorCode) valueMap.get(v);
        if( c==null )
            throw new IllegalArgumentException();
        return c;
    }

    public static ErrorCode fromString(String v) {
        return fromValue(v);
    }
}
