/*
 * Wraps an input stream and reports each byte it delivers to a ReadProgressTracker that drives a
 * ProgressMeter.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends FilterInputStream
{
    private static final int BUFFER_SIZE = 8192;
 
	public ReadProgressTracker readTracker;

	public ProgressInputStream(InputStream in, ProgressMeter meter, int estimateBuffers)
	{
		super(in);
		// The tracker gets the estimate in 8192-byte buffers along with the meter.
		this.readTracker = new ReadProgressTracker(estimateBuffers, BUFFER_SIZE, meter);
    }

	public int read() throws IOException
	{
		int c = super.read();
		if(c >= 0)
		{
			readTracker.increment();
		}
		return c;
	}

	public int read(byte[] data, int offset, int length) throws IOException
	{
		// End of stream and empty reads are not counted. FilterInputStream's read(byte[]) routes
		// through here, so it is tracked too.
		int count = super.read(data, offset, length);
		if(count > 0)
		{
			readTracker.advance(count);
		}
		return count;
	}

	public void close() throws IOException
	{
		super.close();
	}
}
