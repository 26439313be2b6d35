/*
 * Base for image messages whose body is an image index followed by a list of strings. read fills
 * the subclass through addString, and write sends whatever getString returns for indexes 0 to
 * getNumberOfStrings() - 1, so subclasses supply only the storage. On the wire the int index comes
 * first, then each string, then an empty string as the end marker.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GenericImageMessage extends ImageMessage
{
    protected GenericImageMessage()
    {
    }

    /**
     * Called once for each non-empty string during read; an IllegalArgumentException thrown here
     * for a bad string reaches the caller as a SolneRixException.
     */
    protected abstract void addString( String s );

    public abstract String getString( int i );

    public abstract int getNumberOfStrings();

    public void read( DataInputStream dis )
        throws IOException, SolneRixException
    {
        setImageIndex( dis.readInt() );
        // Reading stops at the first empty string. Format errors from addString come back as
        // SolneRixException, keeping the original stack trace.
        for( String s = readString( dis ); s.length() != 0; s = readString( dis ) )
            try
            {
                addString( s );
            }
            catch( IllegalArgumentException e )
            {
                SolneRixException x = new SolneRixException( e.toString() );
                x.setStackTrace( e.getStackTrace() );
                throw x;
            }

    }

    public void write( DataOutputStream dos )
        throws IOException, SolneRixException
    {
        dos.writeInt( getImageIndex() );
        int e = getNumberOfStrings();
        for( int i = 0; i < e; i++ )
            writeString( dos, getString( i ) );

        writeString( dos, "" );
    }

    public int getLength()
    {
        // Starts from 6, the 4 bytes of the int index from writeInt plus the 2 that GenericMessage
        // starts from when no index is written; each string then adds its writeStringLength.
        int length = 6;
        int e = getNumberOfStrings();
        for( int i = 0; i < e; i++ )
            length += writeStringLength( getString( i ) );

        return length;
    }

    public String toString()
    {
        int size = getNumberOfStrings();
        StringBuffer sb = new StringBuffer();
        sb.append( getClass().getName() );
        sb.append( " (image " );
        sb.append( getImageIndex() );
        sb.append( ", " );
        sb.append( size );
        sb.append( " elements)" );
        for( int i = 0; i < size; i++ )
        {
            String el = getString( i );
            sb.append( "\n   " + el );
        }

        return sb.toString();
    }
}
