package CaltaLor;

import SolneRix.Association;
import SolneRix.SolneRixException;
import SolneRix.KduHeaderMessage;

/**
 * This class transfer the received J2C header date to the correct data cache.
 *
 */
public class ClientKduHeaderMessage extends KduHeaderMessage
{
  /**
   * Passes the buffer for the J2C header to the <code>KduHeaderMessage</code>
   * class.
   * @param originalBuffer The buffer for the J2C header.
   */
  public ClientKduHeaderMessage(byte[] originalBuffer)
  {
    // The protocol layer fills the given buffer; this class only reads it in process.
    super(originalBuffer);
  }

  /**
   * Passes the data to the correct data cache.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
    WaveletClient client = (WaveletClient)association;

    int imageIndex = getImageIndex();
    // Only the first bufferLength bytes of the shared buffer hold data for this message.
    byte[] buffer = getBufferReference();
    int bufferLength = getCurrentBufferLength();

    DataCacheContainer dataCache = client.getDataCache(imageIndex);

    try
      {
        // Header bytes go to the cache of the image index carried by the message.
        dataCache.transferHeaders(buffer, bufferLength);
      }
    catch (DataCacheException ex)
      {
        // Cache errors end the session with status 2 instead of being thrown to the protocol
        // layer.
        client.error("Caught exception - diconnecting: " + ex, ex);
        client.setDisconnectMessage(createDisconnectMessage(2, ex));
      }
  }
}
