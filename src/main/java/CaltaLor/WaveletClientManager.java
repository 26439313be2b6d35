package CaltaLor;

import SolneRix.ActiveImageSet;
import SolneRix.Association;
import SolneRix.DisconnectMessage;
import SolneRix.J2cInconsistentDataException;
import SolneRix.SolneRixException;
import SolneRix.SeriesHeader;

import LandeNor.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one wavelet connection for a series; run() reconnects on demand while references other than
 * the run loop remain, and closing happens when the reference count drops to zero.
 */
public class WaveletClientManager implements Runnable{

	/**
	 * Ten minutes, in milliseconds, that getSeriesHeader() waits before giving up.
	 */
	private static final int MAX_SERIES_HEADER_WAIT_TIME = 600000;
    private static final long IMAGE_UPDATE_POLL_INTERVAL = 1000;


	private volatile boolean mIsOpen = true;
	private SeriesHeader mSeriesHeader;
    private DataCacheContainer[] mDataCaches = null;
    private WaveletClientListener mWaveletClientListener;
    private final String mSeriesUid;

    private final WaveletConnectionParameters mConnectionParameters;
    private ProxyClient mProxyClient;
    private WaveletClient mWaveletClient;

	private DataCacheContainer mFirstDataCache = null;

	// Default compression fraction for the series, passed on to the data caches
	// and to the wavelet client.
	private volatile double mDefaultCompressionFraction = 1.0;

	private volatile ActiveImageSet mActiveImages = new ActiveImageSet();

	// Keep a count of clients with a reference to us
	private int mReferenceCounter = 0;
	private Object mLockForReferenceCounter = new Object();

    private PrefixLog mPrefixLog;
    private SolneRixException mInitialConnectionException = null;
    /**
     * Gives up only after at least 3 errors spread over more than 20 seconds, counted from the
     * first error since the last reset.
     */
    private ErrorAccumulator mErrorAccumulator = new ErrorAccumulator(3, 20000);
    /**
     * Net pause requests (pauses minus resumes), kept so a new wavelet client can be brought to
     * the same state.
     */
    private volatile int mPauseCounter = 0;
    
    private volatile boolean mNeedConnection = true;


	/**
	 * Create but do not initialize a WaveletClientManager.
	 * The WaveletClientManager will not be able to service requests for the series header or load any images until
	 * its run() method is called (usually in a separate thread).
	 */
    public WaveletClientManager(Debug debug, WaveletConnectionParameters connectionParameters, String seriesUid, WaveletClientListener waveletClientListener) {
        if (waveletClientListener == null) {
            throw new IllegalArgumentException("waveletClientListener should not be null");
        }
        mSeriesUid = seriesUid;
        mPrefixLog = new PrefixLog(debug, mSeriesUid + ": ");
        mWaveletClientListener = waveletClientListener;
		mConnectionParameters = connectionParameters;
    }

	WaveletClientListener getWaveletClientListener() {
        return mWaveletClientListener;
    }

    /**
     * Validates before storing, and notifies in finally so waiters in getSeriesHeader() wake even
     * when validation throws.
     */
    synchronized void setSeriesHeader(SeriesHeader seriesHeader) throws SolneRixException {
		try {
			validateSeriesHeader(seriesHeader);

	        // Replays the net pause count onto the current client; this assumes mWaveletClient is
	        // set whenever a header arrives.
	        restorePauseState();

			mSeriesHeader = seriesHeader;
		} finally {
			notifyAll();
		}
    }

    /**
     * The first header is accepted as is; later headers must keep image count, SOP instance UIDs,
     * sizes and photometric interpretation per index.
     */
    private void validateSeriesHeader(SeriesHeader newHeader) throws SolneRixException {
		// Once we've got a valid series stored, it had better not change radically.
    	if (mSeriesHeader == null) {
			// then we've got nothing to check against
    		return;    	
    	}
    	
        if (mSeriesHeader.getNumberOfImages() != newHeader.getNumberOfImages()) {
            throw new J2cInconsistentDataException("Number of images has changed from " +
                    mSeriesHeader.getNumberOfImages() + " to " + newHeader.getNumberOfImages());
        }
        int numImages = mSeriesHeader.getNumberOfImages();
        for (int i = 0; i < numImages; ++i) {
            String oldSop = mSeriesHeader.getImageSopInstanceUid(i);
            String newSop = newHeader.getImageSopInstanceUid(i);
            if (!oldSop.equals(newSop)) {
				throw new J2cInconsistentDataException(
						"SOP instance UID at index " + i +
						" changed from " + oldSop + " to " + newSop);
            }

            int oldWidth = mSeriesHeader.getImageColumns(i);
            int oldHeight = mSeriesHeader.getImageRows(i);
            int newWidth = newHeader.getImageColumns(i);
            int newHeight = newHeader.getImageRows(i);
            if (oldWidth != newWidth || oldHeight != newHeight) {
				throw new J2cInconsistentDataException(
                    "Size of image " + i + " changed from " + oldWidth + "x" + oldHeight +
                    " to " + newWidth + "x" + newHeight);
			}

            String oldPhotom = mSeriesHeader.getImagePhotometricInterpretation(i);
            String newPhotom = newHeader.getImagePhotometricInterpretation(i);
            if (!oldPhotom.equals(newPhotom)) {
				throw new J2cInconsistentDataException(
						"Photometric interpretation of image " + i +
						" changed from " + oldPhotom + " to " + newPhotom);
			}
        }
    }

    /**
     * Blocks until a header arrives, the first connection attempt fails, or the timeout passes;
     * interrupts are swallowed and the loop resumes.
     */
    public synchronized SeriesHeader getSeriesHeader() throws SolneRixException {
        long start = System.currentTimeMillis();
		while (mSeriesHeader == null) {
            try {
                if (mInitialConnectionException != null) {
                    throw mInitialConnectionException;
                }
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed >= MAX_SERIES_HEADER_WAIT_TIME) {
                    throw new SolneRixException("Wavelet client timeout after " + (elapsed / 1000.0) +
                            " seconds (connection parameters: " + mConnectionParameters + ")");
                }
                // Waits only for the remaining time, e.g. 600000 - 250000 = 350000 ms after 250 s
                // have elapsed.
                wait(MAX_SERIES_HEADER_WAIT_TIME - elapsed);
            } catch (InterruptedException e) {
			}
		}
		return mSeriesHeader;
	}

	public double getDefaultCompressionFraction() {
		return mDefaultCompressionFraction;
	}

	public int getNumberOfDataCaches() {
		return mDataCaches == null ? 0 : mDataCaches.length;
	}

	/**
	 * Idempotent when the cache count matches; a different count means the server's series changed
	 * and is rejected.
	 */
	void createDataCaches(int[] heights) throws SolneRixException, DataCacheException {
		if (mDataCaches != null) {
			// already set up, check for compatibility
			if (mDataCaches.length == heights.length) {
				// nothing to do
				return;
			}
			throw new J2cInconsistentDataException("Number of images has changed on the server" +
				" from " + mDataCaches.length + " to " + heights.length);
		}
        DataCacheContainer[] newCaches = new DataCacheContainer[heights.length];
        for (int i = 0; i < heights.length; ++i) {
            newCaches[i] = new DataCacheContainer(this, i, heights[i]);
        }
        mDataCaches = newCaches;
	}

    public DataCacheContainer[] getDataCaches() {
        return mDataCaches;
    }

    public DataCacheContainer getDataCache(int imageNum) throws SolneRixException {
        if (mDataCaches == null) {
            throw new SolneRixException("Data cache not set up - cannot send image data until series reply been sent");
        }
        if (imageNum < 0 || imageNum >= mDataCaches.length) {
            throw new SolneRixException("Image index " + imageNum + " out of range: " +
                    "mDataCaches.length = " + mDataCaches.length);
        }

	    return mDataCaches[imageNum];
    }

    /**
     * No range or null checks; the caller must pass a valid index after the caches exist.
     */
    DataCacheContainer getDataCacheNoThrow(int imageNum) {
	    return mDataCaches[imageNum];
    }

	/**
	 * Asking for a connection first lets run() reconnect so the new fraction reaches the server.
	 */
	public void setDefaultCompressionFraction(double compressionFraction) {
        requireConnection(true);
		mDefaultCompressionFraction = compressionFraction;

		// Set this fraction on every data cache
		if (mDataCaches != null) {
			for (int i = 0; i < mDataCaches.length; ++i) {
                if (mDataCaches[i] != null) {
                    mDataCaches[i].defaultCompressionChanged(compressionFraction);
                }
			}
		}
        if (mWaveletClient != null) {
        	mWaveletClient.setDefaultCompressionFraction(compressionFraction);
        }
	}
    
    /**
     * Wakes run() only when a connection is wanted; clearing the flag needs no wakeup.
     */
    private synchronized void requireConnection(boolean needConnection) {       
        mNeedConnection = needConnection;
        if (needConnection) {
            notifyAll();
        }
    }

	void closeCaches() {
        if (mDataCaches != null) {
            for (int i = 0; i < mDataCaches.length; ++i) {
                try {
                    mDataCaches[i].close();
                } catch (DataCacheException e) {
                    mPrefixLog.error("Error closing data cache [" + i + "] (" +
                            mDataCaches[i].toString() + "): ", e);
                }
            }
        }
	}

	void setFirstDataCache(DataCacheContainer cache) {
		mFirstDataCache = cache;
	}
	DataCacheContainer getFirstDataCache() {
		return mFirstDataCache;
	}

	// Stores the new active image set and passes it on to the wavelet client,
	// unless it matches the current one.
    public void setActiveImages(ActiveImageSet active) {
		// did the active set change?
		ActiveImageSet oldActive = getActiveImages();
		// An identical set returns early so the client is not told to reload.
		if (oldActive != null &&
				oldActive.imagesMatch(active)) {
			// nothing's changed, don't reload
			return;
		}

		mActiveImages = active;
        if (mWaveletClient != null) {
        	mWaveletClient.setActiveImages();
        }
	}

	ActiveImageSet getActiveImages() {
		return mActiveImages;
	}

	/**
	 * Increment the reference counter for this WaveletClientManager.
	 */
	public void incrementReferenceCount() {
		synchronized (mLockForReferenceCounter) {
			++mReferenceCounter;
		}
	}

	/**
	 * Decrement this WaveletClientManager's reference count.  If the count falls to zero,
	 * close this WaveletClientManager.
	 */
	public void decrementReferenceCount() {
		synchronized (mLockForReferenceCounter) {
			// Uses <= so a surplus decrement still closes; close() itself ignores repeated calls.
			if (--mReferenceCounter <= 0) {
				close();
			}
		}
	}

	/**
	 * Returns the reference counter for this WaveletClientManager.
	 */
	public int getReferenceCounter() {
		synchronized (mLockForReferenceCounter) {
			return mReferenceCounter;
		}
	}

	/**
	 * Used by the data caches to request an image update.
	 * The listener decides whether the update is actually acted upon.
	 */
	void requestUpdateImage(int imageNum) {
		if (isClosed()) {
			// don't waste time trying to update the image
			return;
		}

        mWaveletClientListener.considerImageUpdate(getDataCacheNoThrow(imageNum));
	}
	
	/**
	 * Marked closed before caches close so requestUpdateImage() stops forwarding updates
	 * meanwhile.
	 */
	private void close() {
		if (isClosed()) {
			return;
		}

		mIsOpen = false;
		mPrefixLog.trace("Closing data caches");
		closeCaches();

        closeWaveletClient();
	}
	
	public boolean isClosed() {
		return !mIsOpen;
	}

    public void run() {

        mPrefixLog.trace("Client protocol version " + Association.getProtocolVersionString());

        // Increment our reference counter to 1 to represent our run loop.
        incrementReferenceCount();

        mPrefixLog.trace("Starting WaveletClientManager.run()");

        // Becomes false for good once connectAndService() gives up, after which the loop only
        // services image updates.
        boolean connectAndService = true;

        // Loop until our reference count goes to 1 (for our run loop).
        while (getReferenceCounter() > 1) {
            
            // Connect and service the association if necessary.
            if (connectAndService && mNeedConnection) {
                connectAndService = connectAndService();
            }

            // Sleep before deciding to keep running or service updates again.
            synchronized (this) {
                try {
                    wait(IMAGE_UPDATE_POLL_INTERVAL);
                } catch (InterruptedException e) {
                }
			}

            // Service the images update request list.
            mWaveletClientListener.updateImages();
		}

        // Decrement our reference counter for the run loop.
        decrementReferenceCount();

        mPrefixLog.trace("Ending WaveletClientManager.run()");
    }

    /**
     * Returns false when errors have hit the limit or the data became inconsistent, which stops
     * further reconnects.
     */
    private boolean connectAndService() {

        Throwable exception = null;

        try {
            connectWaveletClient();
            mWaveletClient.serviceAssociation();  // when this returns, we can go ahead and quit (though we haven't fulfilled all requests)
            DisconnectMessage disconnectMessage = getDisconnectMessage();
            // A non-zero disconnect status counts as a failure; otherwise the connection is no
            // longer required.
            if (disconnectMessage != null && disconnectMessage.getStatus() != 0) {
                exception = new SolneRixException(disconnectMessage.getDescription());
            } else {
                requireConnection(false);
            }
        } catch (Throwable e) {
            exception = e;
        } finally {
            closeWaveletClient();
        }
        // Failures before any header arrives are handed to threads waiting in getSeriesHeader().
        if (exception != null && mSeriesHeader == null) {
            setInitialConnectionException(exception);
        }
        // Errors are only counted while a connection is still wanted; otherwise the accumulator
        // resets.
        if (exception != null && mNeedConnection) {
            mPrefixLog.error("Exception in wavelet connection: " + exception.getMessage(), exception);
            mErrorAccumulator.addError(exception);
            if ( mErrorAccumulator.reachedLimit() ||
            		exception instanceof J2cInconsistentDataException ) {
                mWaveletClientListener.reportError(mErrorAccumulator.getLastError());
                return false;
            }
        } else {
            mErrorAccumulator.reset();
        }
        return true;
    }

    private void connectWaveletClient() throws SolneRixException {

        mPrefixLog.trace("Making wavelet connection: " + mConnectionParameters);
        mProxyClient = new ProxyClient(mConnectionParameters);
        mProxyClient.connect();
        // store the information on which connection scheme actually worked
        mConnectionParameters.setUseProxy(mProxyClient.getConnectionParameters().useProxy());
        mWaveletClient = new WaveletClient(this, mProxyClient, mSeriesUid);
        mWaveletClient.setDebug(mPrefixLog);
        mWaveletClient.setDefaultCompressionFraction(mDefaultCompressionFraction);
        mWaveletClient.setActiveImages();
    }
    
    private void restorePauseState() {
        if (mPauseCounter > 0) {
            for (int i = 0; i < mPauseCounter; ++i) {
                mWaveletClient.pause();
            }
        } else if (mPauseCounter < 0) {
            for (int i = 0; i < -mPauseCounter; ++i) {
                mWaveletClient.resume();
            }
        }
    }

    private void closeWaveletClient() {
        mPrefixLog.trace("Closing wavelet connection: " + mConnectionParameters);
        if (mWaveletClient != null) {
            mWaveletClient.close();
        }
        if (mProxyClient != null) {
            mProxyClient.close();
        }
        mWaveletClient = null;
        mProxyClient = null;
    }

    /**
     * Non-protocol throwables are wrapped so getSeriesHeader() can rethrow them as
     * SolneRixException.
     */
    private synchronized void setInitialConnectionException(Throwable e) {
        if (e instanceof SolneRixException) {
            mInitialConnectionException = (SolneRixException) e;
        } else {
            mInitialConnectionException = new SolneRixException("Exception thrown in wavelet thread", e);
        }
        notifyAll();
    }

	public void wakeup() {
		// Wake up threads waiting on this manager, and the wavelet client too.
		synchronized (this) {
			notifyAll();
		}
        if (mWaveletClient != null) {
        	mWaveletClient.wakeup();
        }
	}

    /**
     * The counter changes even without a client so restorePauseState() can apply it after
     * reconnecting.
     */
    public void resumeConnection() {
        --mPauseCounter;
        if (mWaveletClient == null) {
            return;
        }
        mWaveletClient.resume(); 
    }

    public void pauseConnection() {
        ++mPauseCounter;
        if (mWaveletClient == null) {
            return;
        }
        mWaveletClient.pause(); 
    }

	public DisconnectMessage getDisconnectMessage() {
	    if (mWaveletClient == null) {
	        return null;
	    }
	    return mWaveletClient.getDisconnectMessage();
    }

    public void requestFullImage(int imageIndex) {
        
        // Set the image caches full image requested flag.
        DataCacheContainer container = getDataCacheNoThrow(imageIndex);
        
        try {
			container.requestFullImage();
		} catch (DataCacheException e) {
	        // just trace it out for debugging
        	mPrefixLog.error("Error requesting full image: "+e.toString(), e);
		}
        
        // Wake up the wavelet client, or request a connection if there is none
        if (mWaveletClient != null) {
            mWaveletClient.wakeup();
        } else {
            requireConnection(true);
        }
    }

    public void requestDisconnect(int status, String description) {

        // this will cause the run() logic to stop trying to run the client after it finishes its current requests
        requireConnection(false);

        if (mWaveletClient == null) {
            return;
        }
        mWaveletClient.setDisconnectMessage(new DisconnectMessage(
                status,
                description));
    }

    public WaveletConnectionParameters getConnectionParameters() {
        return mConnectionParameters;
    }

    public void allRequestedDataReceived() {
        requireConnection(false);
    }

    /**
     * Counts consecutive errors since the last reset; the limit needs both the count and the
     * minimum elapsed time.
     */
    public static class ErrorAccumulator {
        private final int mErrorThreshold;
        private final long mMinimumTime;
        private List mErrorList = new ArrayList();
        private long mStartTime;

        public ErrorAccumulator(int errorThreshold, long minimumTime) {
            mErrorThreshold = errorThreshold;
            mMinimumTime = minimumTime;
        }

        public synchronized void reset() {
            mErrorList.clear();
        }

        public synchronized void addError(Throwable t) {
            mErrorList.add(t);
            if (mErrorList.size() == 1) {
                mStartTime = System.currentTimeMillis();
            }
        }

        public synchronized boolean reachedLimit() {
            return mErrorList.size() >= mErrorThreshold &&
                    System.currentTimeMillis() - mStartTime > mMinimumTime;
        }

        public synchronized Throwable getLastError() {
            // Throws if called with no errors recorded.
            return (Throwable) mErrorList.get(mErrorList.size() - 1);
        }
    }
}
