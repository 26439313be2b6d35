/*
 * Image message carrying a buffer that adds only its own message code; reading, writing and length
 * all come from ImageBufferMessage.
 */
package SolneRix;

public class KduHeaderMessage extends ImageBufferMessage
{
    public KduHeaderMessage( byte buffer[] )
    {
        super( buffer );
    }

    public KduHeaderMessage( byte buffer[], int imageIndex, int length )
    {
        super( buffer, imageIndex, length );
    }

    public int getCode()
    {
        return MessageFactory.KDU_HEADER_MESSAGE_CODE;
    }
}
