package CaltaLor;

import SolneRix.Association;
import SolneRix.SolneRixException;
import SolneRix.RegionOfInterest;
import SolneRix.RoiCompleteMessage;

/**
 * This class handles region Of Interest complete message.
 *
 */
public class ClientRoiCompleteMessage extends RoiCompleteMessage
{
  /**
   * The public constructor.
   * @param originalBuffer The buffer where the region Of Interest is stored in.
   */
  public ClientRoiCompleteMessage(byte[] originalBuffer)
  {
    super(originalBuffer);
  }

  /**
   * Transfers the data to the correct data cache and updates the image.
   * @param association The connection.
   * @throws SolneRixException Throws if anything goes wrong handling the
   * message.
   */
  public void process(Association association) throws SolneRixException
  {
    // Only a WaveletClient handles region of interest messages; other associations fail the cast.
    WaveletClient client = (WaveletClient)association;

    int imageIndex = getImageIndex();
    byte[] buffer = getBufferReference();

    DataCacheContainer roiCache = client.getDataCache(imageIndex);

    try
      {
        // Building the region from the buffer can throw SolneRixException; either error skips
        // the redraw.
        roiCache.roiComplete(new RegionOfInterest(buffer));
        client.requestUpdateImage(imageIndex);
      }
    catch(SolneRixException e)
      {
        // Unlike the cache error below, a malformed region is not logged before disconnecting with
        // status 2.
        client.setDisconnectMessage(createDisconnectMessage(2, e));
      }
    catch (DataCacheException ex)
      {
        client.error("Caught exception - diconnecting: " + ex, ex);
        client.setDisconnectMessage(createDisconnectMessage(2, ex));
      }
  }
}
