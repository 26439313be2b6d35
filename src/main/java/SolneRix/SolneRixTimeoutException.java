/*
 * Connection exception for a socket timeout, built from host, port and the timeout itself.
 */
package SolneRix;

import java.net.SocketTimeoutException;

public class SolneRixTimeoutException extends SolneRixConnectException {

    public SolneRixTimeoutException( String message ) {
        super( message );

        throw new IllegalArgumentException( "Do not call this constructor" );
    }
    
    /**
     * The message of the timeout is used twice, as the main message and as the original message,
     * so cause must not be null.
     */
    public SolneRixTimeoutException(String host, int port,
            SocketTimeoutException cause )
    {
        super( cause.getMessage(), host, port, cause );
    }

}
