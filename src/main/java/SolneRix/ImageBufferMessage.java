/*
 * Image message carrying raw bytes in a buffer supplied by the caller; the buffer is kept, not
 * copied, and read overwrites it in place. On the wire the body is an unsigned 16-bit length that
 * counts the 4-byte image index plus the payload, then the index, then the payload bytes.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ImageBufferMessage extends ImageMessage
{
    private byte[] mBuffer;
    private int mCurrentBufferLength;

    public ImageBufferMessage( byte buffer[] )
    {
        mBuffer = buffer;
        mCurrentBufferLength = 0;
    }

    public ImageBufferMessage( byte buffer[], int imageIndex, int length )
    {
        super( imageIndex );
        mBuffer = buffer;
        mCurrentBufferLength = length;
    }

    public byte[] getBufferReference()
    {
        return mBuffer;
    }

    public void setCurrentBufferLength( int buffLen )
    {
        mCurrentBufferLength = buffLen;
    }

    public int getCurrentBufferLength()
    {
        return mCurrentBufferLength;
    }

    public void read( DataInputStream dis )
        throws IOException, SolneRixException
    {
        // A length of 104 means a 4-byte index and then 100 payload bytes, which must fit in the
        // buffer or readFully throws IndexOutOfBoundsException.
        int len = dis.readUnsignedShort();

        if( len < 4 )
            throw new SolneRixException( "Message length field is invalid (too short)" );

        setImageIndex( dis.readInt() );
        len -= 4;
        dis.readFully( getBufferReference(), 0, len );
        setCurrentBufferLength( len );
    }

    public void write( DataOutputStream dos )
        throws IOException, SolneRixException
    {
        // The length field holds only 16 bits, so a payload above 65531 bytes cannot be read back
        // correctly; getLength counts 6, the 2 length bytes plus the 4 index bytes.
        dos.writeShort( 4 + getCurrentBufferLength() );
        dos.writeInt( getImageIndex() );
        dos.write( getBufferReference(), 0, getCurrentBufferLength() );
    }

    public int getLength()
    {
        return 6 + getCurrentBufferLength();
    }
}
