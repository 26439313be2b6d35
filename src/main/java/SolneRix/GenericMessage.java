/*
 * Base for messages whose whole body is a list of strings ended by an empty string. Subclasses
 * hold the strings and provide addString, getString and getNumberOfStrings, while read, write and
 * getLength handle the layout on the wire.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GenericMessage extends Message
{
    protected GenericMessage()
    {
    }

    protected abstract void addString( String s );

    public abstract String getString( int i );

    public abstract int getNumberOfStrings();

    public void read( DataInputStream dis )
        throws IOException, SolneRixException
    {
        // Reading stops at the first empty string; an IllegalArgumentException from addString
        // becomes a SolneRixException that keeps the same stack trace.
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
        int e = getNumberOfStrings();
        for( int i = 0; i < e; i++ )
            writeString( dos, getString( i ) );

        writeString( dos, "" );
    }

    public int getLength()
    {
        // The base of 2 comes before any string, the same count GenericImageMessage adds to its
        // 4-byte index; each string then adds its writeStringLength.
        int length = 2;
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
        sb.append( " (" );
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
