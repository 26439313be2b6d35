/*
 * Image message whose whole body is its 4-byte image index, read and written as one int; only the
 * code from getCode sets it apart.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KduHeaderCompleteMessage extends ImageMessage
{
    /**
     * The index stays 0 until read or setImageIndex sets it.
     */
    public KduHeaderCompleteMessage()
    {
    }

    public KduHeaderCompleteMessage( int imageIndex )
    {
        super( imageIndex );
    }

    public void read( DataInputStream dis )
        throws IOException, SolneRixException
    {
        setImageIndex( dis.readInt() );
    }

    public void write( DataOutputStream dos )
        throws IOException, SolneRixException
    {
        dos.writeInt( getImageIndex() );
    }

    public int getLength()
    {
        return 4;
    }

    public int getCode()
    {
        return MessageFactory.KDU_HEADER_COMPLETE_MESSAGE_CODE;
    }
}
