/*
 * The two status values, OK and ERROR, are shared singleton instances registered by string value.
 * RisDataClient tests for ERROR by identity, and fromValue maps a string back to its instance.
 */
package GartaTro;

import java.util.HashMap;
import java.util.Map;

public class StatusCode {

    /**
     * Must stay declared above the constants, because each constructor registers itself here
     * during class initialization.
     */
    private static final Map valueMap = new HashMap();
    public static final String _OK = "OK";
    public static final StatusCode OK = new StatusCode(_OK);
    public static final String _ERROR = "ERROR";
    public static final StatusCode ERROR = new StatusCode(_ERROR);
    private final String value;
    private final String lexicalValue;

    protected StatusCode(String v) {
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

    public final int hashCode() {
        return super.hashCode();
    }

    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    public static StatusCode fromValue(String v) {
        StatusCode e;
        // An unknown string or null throws IllegalArgumentException.
        if ((e =((StatusCode) valueMap.get(v))) == null) {
            throw new IllegalArgumentException();
        } else {
            return e;
        }
    }

    public static StatusCode fromString(String v) {
        return fromValue(v);
    }

}
