package SolneRix;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * A buffered InputStream that reads a stream of length-prefixed blocks, terminated by a
 * zero-length block.
 */
class VariableBlockInputStream extends BufferedInputStream
{

    /**
     * Also sets the chunk size close() uses to discard unread blocks.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    
    /**
     * Reads payload bytes from a sequence of blocks, each a 2-byte unsigned big-endian length
     * followed by that many bytes. A zero length marks the end of the sequence.
     */
    public static class BlockedInputStream extends FilterInputStream
    {
        private int mLeftToRead = 0;
        private boolean mEndOfInput = false;

        public BlockedInputStream(DataInputStream i)
        {
            super(i);
        }

        @Override
        public int read() throws IOException
        {
            // This allocates on every call. Its cost is small because the outer
            // BufferedInputStream usually calls the array form.
            byte[] single_byte = new byte[1];
            
            int read = read(single_byte, 0, single_byte.length);
            
            if (read > 0)
            {
                return single_byte[0] & 0xFF;
            }
            
            // anything less than 1 byte indicates end of input
            return -1;
        }
        

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            // After the terminator, reads return -1 without touching the underlying stream. Any
            // bytes after the zero-length block stay unread for the next reader.
            if (mEndOfInput)
            {
                return -1;
            }
            
            DataInputStream d = (DataInputStream)in;
            
            int requested = len;
            int total = 0;
            
            // Keeps reading across block boundaries until len bytes are filled or the terminator
            // arrives. It blocks rather than returning a short count. A len of 0 returns 0 without
            // consuming a header.
            while (requested > 0)
            {
                if (mLeftToRead <= 0)
                {
                    // current block is used up, read the length of the next one
                    mLeftToRead = d.readUnsignedShort();
                    
                    if (mLeftToRead == 0)
                    {
                        // end of input
                        mEndOfInput = true;
                        
                        // if we've not read anything return EOF
                        return total > 0 ? total : -1;
                    }
                }
                
                int block_size = mLeftToRead;
                if (requested < block_size)
                {
                    // restrict read to the amount requested
                    block_size = requested;
                }
                
                // If a block is cut short, readFully throws EOFException. mLeftToRead is then not
                // decremented, so the stream position no longer matches the block framing.
                d.readFully(b, off, block_size);
                
                total += block_size;
                mLeftToRead -= block_size;
                requested -= block_size;
                off += block_size;
            }
            
            return total;
        }

        @Override
        public void close() throws IOException
        {
            // This does not close the underlying stream. It only drains up to the terminator, so
            // whatever follows on the shared stream starts at the right byte.
            if (mEndOfInput)
            {
                return;
            }
            
            // read and discard the remaining input
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            
            while (read(buffer) >= 0);
        }
        
    }
    
    public VariableBlockInputStream(DataInputStream i) throws IOException
    {
        super(new BlockedInputStream(i), DEFAULT_BUFFER_SIZE);
    }
}
