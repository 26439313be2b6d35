package LanriRio;

import LandeNor.Debug;
import LandeNor.DebugManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This is a simple utility that reads an InputStream and logs the results to
 * the log output stream.
 */
public class StreamGobbler extends Thread {
    /**
     * The stream is owned by this thread from here on: run() closes it whether the read ends
     * normally or fails.
     */
    private final InputStream mInputStream;

    private final String mStreamName;

    private final Debug mLogger;

    public StreamGobbler(final InputStream inputStream, final String streamName, final Debug logger) {
        mInputStream = inputStream;
        mStreamName = streamName;
        mLogger = logger;
    }

    /**
     * Reads an input stream and logs it.
     */
    public void run() {
        try {
            // No charset is given, so bytes are decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // With a null logger the lines are still read and dropped, so the stream is
                // drained either way.
                if (mLogger != null)
                    mLogger.printTrace("[" + mStreamName + "] " + line);
            }
        } catch (IOException exception) {
            DebugManager.getDefault().printException("Error reading stream " + mStreamName, exception);
        } finally {
            try {
                mInputStream.close();
            } catch (IOException e) {
                // Ignore this exception since we are most likely just
                // finishing up.
            }
        }
    }
}
