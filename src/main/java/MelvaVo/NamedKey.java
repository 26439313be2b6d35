package MelvaVo;

/**
 * A named key.
 */
public class NamedKey extends org.apache.commons.lang.enums.Enum {

    // The "type" key.
    public static final NamedKey TYPE;

    // The "lines" key.
    public static final NamedKey LINES;

    /**
     * Shared mutable static, not set anywhere in this class.
     */
    public static NamedKey current = null;

    /**
     * Every construction registers a name with the commons-lang Enum; a name must not be used
     * twice in the same class.
     */
    public NamedKey(String key) {
        super(key);
    }

    /**
     * Return the name of this key.
     */
    public final String key() {
        return getName();
    }

    public String toString() {
    	return getName();
    }

	static {
		TYPE = new NamedKey("type");
		LINES = new NamedKey("lines");
		// Registered with the enum, but not kept in a field.
		new NamedKey("message");
	}
}
