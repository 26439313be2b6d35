/*
 * Image message whose whole body is its 4-byte image index; only the code from getCode tells it
 * apart from other messages of this shape.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ImageCompleteMessage extends ImageMessage
{
    /**
     * The image index stays 0 until read or setImageIndex sets it.
     */
    public ImageCompleteMessage()
    {
    }

    public ImageCompleteMessage( int imageIndex )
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
        return MessageFactory.IMAGE_COMPLETE_MESSAGE_CODE;
    }
}
