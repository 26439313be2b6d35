package CaltaLor;

import SolneRix.ActiveImageRequestMessage;
import SolneRix.DisconnectMessage;
import SolneRix.SolneRixException;
import SolneRix.Message;
import SolneRix.RoiRequestMessage;
import SolneRix.SeriesHeader;
import SolneRix.SeriesSettingsMessage;
import SolneRix.State;

import StringUtilities.PrintfFormat;

/**
 * The class manages one and only one connection with a
 * wavelet server on behalf of a WaveletClientManager.
 *
 * <p>The WaveletClientListener callback methods of the manager get
 * called when data is ready or about to be transferred.</p>
 *
 */
public class WaveletClient extends AbstractWaveletClient
{
	//-------------------------------------------------------------------------
	// constructor
	//-------------------------------------------------------------------------

	/**
	 * Class constructor.
	 * @param manager
	 * The reference to the WaveletClientManager object
	 * from which one or more instances of this class
	 * have been created.
	 * @param proxyClient
	 * A pre-configured ProxyClient instance used for the connection.
	 * @param clientString
	 * This string identifies the client to the server. It typically
	 * includes things like the application type and version.
	 */
	public WaveletClient (final WaveletClientManager manager,
		final ProxyClient proxyClient,
		final String clientString)
	{
		// Create the base class.
		super (proxyClient, clientString);

		// Hold a copy of the reference to the manager.
		mManager = manager;
	}

	//-------------------------------------------------------------------------
	// public methods
	//-------------------------------------------------------------------------

	/**
	 * Set the default compression fraction.
	 *
	 * The message is buffered and sent to the server with the next
	 * outgoing message.
	 *
	 * @param defaultCompressionFraction
	 * The default compression fraction.
	 */
	public void setDefaultCompressionFraction (final double defaultCompressionFraction)
	{
		// Allocate the message that will be buffered - this is lazy.
		// We only create the message if needed.
		// Doing this here means that we don't have to allocate it in the
		// data exchange thread that reads socket data.

		// Protect the buffered message with a mutex and the read in createOutgoingMessage().
		synchronized (mLockForSeriesSettings)
		{
			// The same message is reused until sent, so repeated calls before the next send only
			// keep the latest fraction.
			if (mSeriesSettingsMessage == null)
			{
				mSeriesSettingsMessage = new SeriesSettingsMessage ();
			}

			mSeriesSettingsMessage.setDefaultCompressionFraction (defaultCompressionFraction);
		}

		// If we're blocking, send it immediately.
		wakeup ();
	}

	/**
	 * Client method to let the client know that the
	 * WaveletClient is about do something that may cause all
	 * received data to be revalidated.
	 */
	public void prepareForDataTransfer ()
	{
		mManager.getWaveletClientListener ().prepareForDataTransfer ();
	}

	/**
	 * Handle server iteration.
	 */
	protected void handleNextIteration ()
	{
		mManager.getWaveletClientListener().updateImages ();
	}

	/**
	 * Create the next message sent to the server.
	 * @return The message, or null to not send anything.
	 * @see WaveletClientManager
	 */
	protected Message createOutgoingMessage ()
	{
		Message outgoingMessage = null;

		// Sending the connect request advances the state first, so the next call does not send a
		// second connect request.
		if (getState() == State.UNCONNECTED)
		{
			// Start the connection.
			trace("Sending connect request");
			advanceState (null);
			outgoingMessage = createConnectRequestMessage ();
		}
		else if (getState() == State.DATA_EXCHANGE)
		{
			// Now in steady state
			outgoingMessage = getSeriesSettingsMessage();

			if (outgoingMessage == null)
			{
				outgoingMessage = getActiveImageMessage ();
			}

			if (outgoingMessage == null)
			{
				// Check ROIs pushed by the client.
				outgoingMessage = createRoiRequestMessage ();
			}
		}

		return outgoingMessage;
	}

	private Message getSeriesSettingsMessage ()
	{
		synchronized (mLockForSeriesSettings)
		{
			if (mSeriesSettingsMessage != null)
			{
				// Taking and clearing under the lock means a concurrent setter either updates this
				// message before it is taken or creates a fresh one.
				SeriesSettingsMessage result = mSeriesSettingsMessage;
				// The buffered message is handed over only once.
				mSeriesSettingsMessage = null;
				return result;
			}

			return null;
		}
	}

	private Message createRoiRequestMessage()
	{
		Message outgoingMessage = null;
		byte[] requestBuffer = getOutputBuffer();

		// Only the first cache with a pending ROI is served; the rest wait for later calls.
		for (int index = 0; index < mManager.getNumberOfDataCaches(); index++)
		{
			DataCacheContainer dataCache = mManager.getDataCacheNoThrow(index);

			if (dataCache.haveRoiRequest())
			{

				try
				{
					// The request is serialized into the shared output buffer, so the buffer must
					// not be reused until this message has been sent.
					final int requestSize = dataCache.serializeRoi(requestBuffer, requestBuffer.length);

					outgoingMessage = new RoiRequestMessage (requestBuffer, index, requestSize);
				}
				catch (DataCacheException e)
				{
					final String errorMessage = "Caught error - disconnecting: " + e.toString();

					error(errorMessage, e);

					// A serialization failure turns into a disconnect message with code 2 and the
					// error text, in place of the ROI request.
					outgoingMessage = new DisconnectMessage(2, e.toString());
				}

				break;
			}
		}

		return outgoingMessage;
	}

	private Message getActiveImageMessage ()
	{
		Message outgoingMessage = null;

		if (mActiveImagesChanged)
		{
			// The flag is cleared before the image list is read, so a change made during the read
			// sets it again and sends again.
			mActiveImagesChanged = false;
			outgoingMessage = new ActiveImageRequestMessage (mManager.getActiveImages ());
		}

		return outgoingMessage;
	}

	/**
	 * Complete a connection if all data has been transferred.
	 */
	public void checkForTransferComplete ()
	{
		boolean allDataReceived = true;

		for (int index = 0; index < mManager.getNumberOfDataCaches (); index++)
		{
			DataCacheContainer dataCache = mManager.getDataCacheNoThrow (index);

			// An empty cache list counts as complete, which requests disconnect right away.
			if (!dataCache.isImageComplete ())
			{
				allDataReceived = false;
			}
		}

		if (allDataReceived)
		{
			// No outstanding ROIs to request.
			mManager.requestDisconnect (0, "All data transferred");
		}
	}

	/**
	 * Put client image request in the queue.
	 */
	public void setActiveImages ()
	{
		mActiveImagesChanged = true;
		wakeup ();
	}

	/**
	 * Client method to indicate that the client wants image data
	 * updated.
	 * @param imageIndex The index of the image in the list.
	 */
	void requestUpdateImage (int imageIndex)
	{
		mManager.requestUpdateImage (imageIndex);
	}

	/**
	 * Access to the list of DataCache objects of the manager.
	 *
	 * @param cacheIndex The cache index.
	 *
	 * @return The requested DataCache.
	 */
	public DataCacheContainer getDataCache (int cacheIndex) throws SolneRixException
	{
		return mManager.getDataCache (cacheIndex);
	}

	void createDataCaches (int[] cacheSizes)
		throws SolneRixException, DataCacheException
	{
		mManager.createDataCaches (cacheSizes);
	}

	/**
	 * Set the series header. The connection is put into the pause state first.
	 * @param seriesHeader The series header.
	 */
	public void setSeriesHeader (SeriesHeader seriesHeader)
		throws SolneRixException
	{
		// The connection is paused before the manager takes the header.
		setPauseState ();
		mManager.setSeriesHeader (seriesHeader);
	}

	/**
	 * Notify the manager that all requested data has been received.
	 */
	public void allRequestedDataReceived ()
	{
		mManager.allRequestedDataReceived ();
	}

	protected void logConnectionStats ()
	{

		PrintfFormat format = new PrintfFormat ("%.3f");

		final long totalTimeMilliseconds = getConnectionStopWatch().getCumulativeTime();
		final long totalTimeReadMilliseconds = getReadStopWatch().getCumulativeTime();
		final long totalTimePausedMilliseconds = getPauseStopWatch().getCumulativeTime();

		final String totalTimeString = format.sprintf(totalTimeMilliseconds/1000.0) + " s";
		final String totalTimeReadString = format.sprintf(totalTimeReadMilliseconds/1000.0) + " s";
		final String totalTimePausedString = format.sprintf(totalTimePausedMilliseconds/1000.0) + " s";
		// Bytes become binary megabytes; for example, 2,097,152 bytes gives 2.000 MB.
		final double megabytesRead = ((double) getBytesRead()) / ((double) 1024 * 1024);
		final String megabytesReadString = format.sprintf(megabytesRead) + " MB";

		StringBuffer baseMessage = new StringBuffer("Connection closed after " + totalTimeString +
			", " + megabytesReadString + " read" +
			", paused for " + totalTimePausedString +
			", blocked or reading for " + totalTimeReadString
			);

		// Paused time is excluded from the read rate.
		final long totalTimeExcludingPause = totalTimeMilliseconds - totalTimePausedMilliseconds;
		// Read time includes blocked time, so pause time is taken off it as well as off the total.
		final long totalTimeReadExcludingPause = totalTimeReadMilliseconds - totalTimePausedMilliseconds;

		// Only report rates when enough data was read over enough time.
		if (megabytesRead > MIN_MEGA_BYTES_READ_FOR_LOGGING &&
			totalTimeExcludingPause > MIN_TIME_FOR_LOGGING)
		{
			// Milliseconds are turned into seconds by multiplying by 1000; for example, 5 MB over
			// 2000 ms gives 2.500 MB/s.
			final double readThroughput = megabytesRead / totalTimeExcludingPause * 1000.0;
			final double percentTimeReadExcludingPause = 100.0 * totalTimeReadExcludingPause / (double) totalTimeExcludingPause;

			final String readThroughputString = format.sprintf(readThroughput);
			baseMessage.append(". Read throughput = " + readThroughputString + " MB/s");

			final String percentReadString = format.sprintf(percentTimeReadExcludingPause);
			baseMessage.append(", percent time reading = " + percentReadString + "%");
		}

		baseMessage.append (".");

		trace (baseMessage.toString ());
	}

	//-------------------------------------------------------------------------
	// private members
	//-------------------------------------------------------------------------

	private final WaveletClientManager mManager;
	private volatile boolean mActiveImagesChanged = false;
	private SeriesSettingsMessage mSeriesSettingsMessage = null;
	private Object mLockForSeriesSettings = new Object ();

	//-------------------------------------------------------------------------
	// private static members
	//-------------------------------------------------------------------------

	private static final double MIN_MEGA_BYTES_READ_FOR_LOGGING = 0.1;
	private static final long MIN_TIME_FOR_LOGGING = 500;
}
