package CaltaLor;

import SolneRix.Association;
import SolneRix.ConnectReplyMessage;
import SolneRix.DicomRequestMessage;
import SolneRix.SolneRixException;
import SolneRix.Message;
import SolneRix.SeriesRequestMessage;

/**
 * This class handles reply messages for connect requests.
 *
 */
public class ClientConnectReplyMessage extends ConnectReplyMessage
{
  /**
   * Does nothing.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
  }

  /**
   * Creates and returns a series request message if the association the login
   * is coming from is an <code>WaveletClient</code>. It creates and returns
   * a dicom request message if the association is from type
   * <code>WaveletDicomClient</code>.
   * @param association The association object.
   * @return Returns a series request message.
   */
  public Message createAnswerMessage(Association association) throws SolneRixException
  {
    // The reply to a connect depends on the concrete client type: a series request for an image
    // client, a DICOM request for a DICOM client.
    if(association instanceof WaveletClient)
      {
        WaveletClient client = (WaveletClient)association;
        return new SeriesRequestMessage(client.getSeriesUid());
      }
    else if(association instanceof WaveletDicomClient)
      {
        WaveletDicomClient client = (WaveletDicomClient)association;
        DicomRequestMessage dicomRequestMessage =
            new DicomRequestMessage(client.getSeriesUid(), client.getSopInstanceUid());
        // The test flag of the client is carried over to the request.
        dicomRequestMessage.setTestMessage(client.isTestClient());
        return dicomRequestMessage;
      }
    else
      {
        // Any other association type stops the exchange with a protocol exception instead of an
        // answer.
        throw new SolneRixException("Association type " +
                                       association.getClass().getName() +
                                       " unknown.");
      }
  }
}
