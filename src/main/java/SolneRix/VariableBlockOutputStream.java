/*
 * Frames written bytes as blocks of at most DEFAULT_BUFFER_SIZE bytes, each led by a two-byte
 * length, and ends the sequence with a zero length on close. The outer BufferedOutputStream
 * gathers small writes and passes them to BlockedOutputStream, which frames them onto the
 * DataOutputStream.
 */
package SolneRix;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * A buffered output stream that writes its data as length-prefixed blocks and terminates the
 * stream with a zero-length block on close.
 */
class VariableBlockOutputStream extends BufferedOutputStream
{
    /**
     * Both the buffer size and the largest block length, so it must stay at or below 65535 to fit
     * the two-byte length.
     */
    static int DEFAULT_BUFFER_SIZE = 4096;

    public static class BlockedOutputStream extends FilterOutputStream
    {
        public BlockedOutputStream(DataOutputStream o)
        {
            super(o);
        }

        @Override
        public void write(int b) throws IOException
        {
            byte[] single_byte = new byte[1];
            
            single_byte[0] = (byte)b;
            
            write(single_byte, 0, single_byte.length);
        }
        
        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            DataOutputStream d = (DataOutputStream)out;

            int total = len;
            int offset = off;

            // A zero len writes nothing; an empty block would read as the terminator. For example,
            // 10000 bytes go out as blocks of 4096, 4096 and 1808.
            while (total > 0)
            {
                int writeLength = DEFAULT_BUFFER_SIZE;

                if (total < writeLength)
                {
                    // write what is left
                    writeLength = total;
                }

                d.writeShort(writeLength);
                d.write(b, offset, writeLength);

                total -= writeLength;
                offset += writeLength;
            }
        }

        /**
         * The outer close flushes buffered data through write first, so the zero length always
         * follows the data; the DataOutputStream itself is left open.
         */
        @Override
        public void close() throws IOException
        {
            // terminate block stream
            ((DataOutputStream)out).writeShort(0);
        }
        
    }
    
    public VariableBlockOutputStream(DataOutputStream o) throws IOException
    {
        super(new BlockedOutputStream(o), DEFAULT_BUFFER_SIZE);
    }
}
