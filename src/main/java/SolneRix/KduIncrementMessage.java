/*
 * Image message carrying a buffer that differs from ImageBufferMessage only by the message code it
 * returns.
 */
package SolneRix;

public class KduIncrementMessage extends ImageBufferMessage
{

    public KduIncrementMessage( byte buffer[] )
    {
        super( buffer );
    }

    public KduIncrementMessage( byte buffer[], int imageIndex, int length )
    {
        super( buffer, imageIndex, length );
    }

    public int getCode()
    {
        return MessageFactory.KDU_INCREMENT_MESSAGE_CODE;
    }
}
