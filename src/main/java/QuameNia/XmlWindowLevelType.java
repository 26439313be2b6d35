package QuameNia;

/**
 * The window level setting of a series view: its name as text, with an optional fallback
 * attribute used when the named setting cannot be applied.
 */
public interface XmlWindowLevelType
{

    String getValue();

    void setValue(String value);

    /**
     * Tells an absent value from a set one; unsetValue() makes it absent again.
     */
    boolean isSetValue();

    void unsetValue();

    String getFallbackWindowLevel();

    void setFallbackWindowLevel(String value);

    boolean isSetFallbackWindowLevel();

    void unsetFallbackWindowLevel();

}
