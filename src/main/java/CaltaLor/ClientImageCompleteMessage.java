package CaltaLor;

import SolneRix.Association;
import SolneRix.ImageCompleteMessage;
import SolneRix.SolneRixException;

/**
 * This class finishes an image transfer by marking the image complete in the
 * correct data cache, updating the image and checking if all data was
 * transfered.
 *
 */
public class ClientImageCompleteMessage extends ImageCompleteMessage
{
  /**
   * Finalizes the image transfer.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
    // Only a WaveletClient handles image messages; other associations fail the cast.
    WaveletClient client = (WaveletClient)association;

    int imageIndex = getImageIndex();

    // The image is marked complete before the redraw is requested and the transfer check runs, so
    // both see the finished state.
    client.getDataCache(imageIndex).imageComplete();
    client.requestUpdateImage(imageIndex);
    client.checkForTransferComplete();
  }
}
