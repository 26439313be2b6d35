package CaltaLor;

import SolneRix.Association;
import SolneRix.SolneRixException;
import SolneRix.KduIncrementMessage;

/**
 * This class handles KduIncrementMessage. It transfers the data to the
 * corresponding data cache.
 *
 */
public class ClientKduIncrementMessage extends KduIncrementMessage
{
  /**
   * The public constructor.  Passes the given buffer to the super class.
   * @param originalBuffer The buffer.
   */
  public ClientKduIncrementMessage(byte[] originalBuffer)
  {
    // The buffer is passed on unchanged to the protocol superclass.
    super(originalBuffer);
  }

  /**
   * Processes the message to the client.  Sets the image if the threshold of
   * new data for the current image is reached.
   * @param association The current connection.
   */
  public void process(Association association) throws SolneRixException
  {
    WaveletClient client = (WaveletClient)association;

    int imageIndex = getImageIndex();
    byte[] buffer = getBufferReference();
    int bufferLength = getCurrentBufferLength();

    DataCacheContainer dataCache = client.getDataCache(imageIndex);

    try
      {
        // Only the first bufferLength bytes of the buffer are valid payload.
        dataCache.transferIncrements(buffer, bufferLength);

        // Redraws only when the cache reports enough new data; the threshold is then raised so the
        // next redraw waits for more increments.
        if(dataCache.needImageUpdate())
          {
            client.requestUpdateImage(imageIndex);
            dataCache.updateThresholdForNextUpdate();
          }
      }
    catch (DataCacheException ex)
      {
        // A cache error sets a status 2 disconnect and stops this increment's processing.
        client.error("Caught exception - diconnecting: " + ex, ex);
        client.setDisconnectMessage(createDisconnectMessage(2, ex));
      }
  }
}
