package CaltaLor;

import SolneRix.Association;
import SolneRix.SolneRixException;
import SolneRix.NoDataToSendMessage;

/**
 * This class notifies the <code>WaveletClient</code> that all requested data
 * was received.
 *
 */
public class ClientNoDataToSendMessage extends NoDataToSendMessage
{
  /**
   * Notifies the corresponding <code>WaveletClient</code> that all requested
   * data was received.
   * @param association The connection.
   * @throws SolneRixException Throws if anything goes wrong handling the
   * message.
   */
  public void updateAssociationOnInput(Association association) throws SolneRixException
  {
    ((WaveletClient)association).allRequestedDataReceived();
  }
}
