package UserXml;

import java.util.HashMap;
import java.util.Map;

/**
 * Type-safe enumeration with the same self-registration pattern as ErrorCode.
 */
public class StatusCode {
    private final String value;
    private final String lexicalValue;
    /**
     * This is declared before the constants, because their constructors put entries into it during
     * static initialisation.
     */
    private final static Map valueMap = new HashMap();
    
    public final static String _OK = "OK";
    public final static StatusCode OK = new StatusCode(_OK);
    public final static String _ERROR = "ERROR";
    public final static StatusCode ERROR = new StatusCode(_ERROR);
    
    protected StatusCode(String v) {
        value = v;
        lexicalValue = v;
        valueMap.put(v, this);
    }
    
    /** Returns the String representation of this constant. 
     This method is a convenient way to debug / print constrants.
     However, please be warned that the exact return value of
     this method is not specified and subject to change in the future.
     So applications should never depend on the return value.
    */
    public String toString() {
        return lexicalValue;
    }

    public String getValue() {
        return value;
    }

    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Identity equality holds because each value has a single registered constant.
     */
    public final boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * An unknown or null value throws IllegalArgumentException.
     */
    public static StatusCode fromValue(String v) { 
        final StatusCode c = (StatusCode)valueMap.get(v);
        if( c==null )
            throw new IllegalArgumentException();
        return c;
    }

    public static StatusCode fromString(String v) {
        return fromValue(v);
    }
}
