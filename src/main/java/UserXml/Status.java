/*
 * Holds an error code, a status code and error details, each readable and settable.
 */
package UserXml;

public interface Status {

    ErrorCode getErrorCode();

    void setErrorCode(ErrorCode value);

    StatusCode getStatusCode();

    void setStatusCode(StatusCode value);

    ErrorDetails getDetails();

    void setDetails(ErrorDetails value);
}
