package CaltaLor;

import SolneRix.Association;
import SolneRix.SolneRixException;
import SolneRix.SeriesHeaderMessage;
import SolneRix.XmlSeriesHeader;

/**
 * This class passes the received series header to the client.
 *
 */
public class ClientSeriesHeaderMessage extends SeriesHeaderMessage
{
  /**
   * Sets the series header and prepares the client for the data transfer.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
    WaveletClient client = (WaveletClient)association;

    // The header must be set before prepareForDataTransfer, which runs on it.
    client.setSeriesHeader(new XmlSeriesHeader(getSeriesHeader()));
    client.prepareForDataTransfer();
  }
}
