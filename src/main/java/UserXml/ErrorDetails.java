package UserXml;

/**
 * Text telling why a request failed, with the kind of authentication failure as an attribute.
 */
public interface ErrorDetails {

    String getValue();

    void setValue(String value);

    /**
     * Name of the SessionException failure type, or null.
     */
    String getAuthFailureType();

    /**
     * Null leaves the authFailureType attribute out of the written element.
     */
    void setAuthFailureType(String value);
}
