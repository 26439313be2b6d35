package CaltaLor;

import SolneRix.Association;
import SolneRix.SolneRixException;
import SolneRix.SeriesReplyMessage;

/**
 * This class creates the correct data caches.
 *
 */
public class ClientSeriesReplyMessage extends SeriesReplyMessage
{
  /**
   * Creates the needed amount of data caches.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
    WaveletClient client = (WaveletClient)association;

    try
      {
        // One data cache per tile reported by the server.
        client.createDataCaches(getNumberOfTiles());
      }
    catch (DataCacheException ex)
      {
        // Unlike the image handlers, a cache error here is rethrown as a protocol exception
        // instead of setting a disconnect message.
        throw new SolneRixException(ex.toString());
      }
  }
}
