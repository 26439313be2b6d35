package CaltaLor;

import SolneRix.Association;
import SolneRix.ImageInfoMessage;
import SolneRix.SolneRixException;

/**
 * This class sets the J2C file size in the correct data cache.
 *
 */
public class ClientImageInfoMessage extends ImageInfoMessage
{
  /**
   * Sets the file size.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
    // The image index picks the data cache that takes the announced J2C file size.
    WaveletClient client = (WaveletClient)association;

    client.getDataCache(getImageIndex()).setJ2cFileSize(getJ2cFileSize());
  }
}
