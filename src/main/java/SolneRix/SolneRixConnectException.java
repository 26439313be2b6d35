/*
 * Exception for a connection failure that records host, port and the message of the cause, and
 * adds all three to getMessage.
 */
package SolneRix;

import java.io.IOException;
import java.net.UnknownHostException;

public class SolneRixConnectException extends SolneRixException
{
    private String mHost;
    private int mPort;
    private String mOriginalMessage;

    /**
     * Always throws IllegalArgumentException, so an instance can only be created through the
     * constructor that takes host and port.
     */
    public SolneRixConnectException( String message )
    {
        super( message );

        throw new IllegalArgumentException( "Do not call this constructor" );
    }
    
    public SolneRixConnectException( String message, String host, int port,
            IOException cause )
    {
        super( message, cause );
        mHost = host;
        mPort = port;
        if ( cause != null ) {
            if ( cause instanceof UnknownHostException ) {
                mOriginalMessage = "Unknown host: " + cause.getMessage();
            } else {
                mOriginalMessage = cause.getMessage();
            }
        }
    }

    // Override to add extra useful information to message
    public String getMessage()
    {
        // E.g. message "Connect failed", host H, port 80 and an UnknownHostException with message
        // H give "Connect failed: host H, port 80: Unknown host: H"; with no cause the last part
        // is left off.
        String msg = super.getMessage() + ": "
                + "host " + mHost + ", port " + mPort;
        if ( mOriginalMessage != null ) {
            msg += ": " + mOriginalMessage;
        }
        return( msg );
    }
}
