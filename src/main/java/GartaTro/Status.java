/*
 * Server reply status: an OK or ERROR code, an error code and detail text.
 */
package GartaTro;

public interface Status {


    ErrorCode getErrorCode();


    void setErrorCode(ErrorCode value);


    StatusCode getStatusCode();


    void setStatusCode(StatusCode value);


    String getDetails();

    void setDetails(String value);

}
