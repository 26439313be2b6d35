package CaltaLor;

import SolneRix.Association;
import SolneRix.SolneRixException;
import SolneRix.KduHeaderCompleteMessage;

/**
 * This class finish the J2C header transfer for an image.
 *
 */
public class ClientKduHeaderCompleteMessage extends KduHeaderCompleteMessage
{
  /**
   * Notifies the data cache that the header transfer is finished.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
    WaveletClient client = (WaveletClient)association;

    DataCacheContainer dataCache =
        client.getDataCache(getImageIndex());

    try
      {
        // A failure here is not rethrown; it is logged and turned into a disconnect with status 2.
        dataCache.finishHeaderPhase();
      }
    catch (DataCacheException ex)
      {
        client.error("Caught exception - diconnecting: " + ex, ex);
        client.setDisconnectMessage(createDisconnectMessage(2, ex));
      }
  }
}
