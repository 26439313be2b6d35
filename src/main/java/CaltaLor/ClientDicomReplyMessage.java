package CaltaLor;

import SolneRix.Association;
import SolneRix.DicomReplyMessage;
import SolneRix.DisconnectMessage;
import SolneRix.SolneRixException;

/**
 * This class handles the DICOM data put in the DICOM reply message.
 *
 */
public class ClientDicomReplyMessage extends DicomReplyMessage
{
  /**
   * Gets the list of DICOM objects out of the received DICOM reply message.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
    // Only a WaveletDicomClient can receive this reply; any other association fails the cast with
    // ClassCastException.
    WaveletDicomClient client = (WaveletDicomClient)association;

    client.trace("Received DicomReplyMessage with " +
               getDicomObjectList().size() + " objects.");

    client.setDicomObjects(getDicomObjectList());
    // Status 0 with this text ends the session once the data has been stored in the client.
    client.setDisconnectMessage(new DisconnectMessage(0,
        "DICOM data received"));
  }
}
