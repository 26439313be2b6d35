package CaltaLor;

/**
 * Callback mechanism for client-driven data loading.
 */
public interface WaveletClientListener
{
	//-------------------------------------------------------------------------
	// public methods
	//-------------------------------------------------------------------------

	/**
	 * Client method to let the client know that the
	 * WaveletClient is about do something that may cause all
	 * received data to be revalidated.
	 */
	void prepareForDataTransfer ();

	/**
	 * Consider updating an image while the server is still computing data.
	 *
	 * @param dataCache
	 * The incoming data
	 * @see #updateImages
	 */
	void considerImageUpdate (DataCacheContainer dataCache);

	/**
	 * Client method to let the client know that the
	 * WaveletClient has data that the client might want.
	 */
	void updateImages ();

	/**
	 * Client method to let the client know that there was an
	 * internal error in the WaveletClient interface.
	 * @param details The error details.
	 */
	void reportError (Throwable details);
}
