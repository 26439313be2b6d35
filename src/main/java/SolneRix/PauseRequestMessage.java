package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A pause request message.
 */
public class PauseRequestMessage extends Message implements AnswerableMessage {


  /**
   * Do nothing when reading from input stream.
   */
  public void read(DataInputStream dataInputStream)
    throws IOException, SolneRixException {}


  /**
   * Do nothing when writing to output stream.
   */
  public void write(DataOutputStream dataOutputStream)
    throws IOException, SolneRixException {}


  /**
   * There is no message data.
   */
  public int getLength() {
    return 0;
  }


  /**
   * Return the PAUSE_REQUEST_MESSAGE_CODE.
   */
  public int getCode() {
    return MessageFactory.PAUSE_REQUEST_MESSAGE_CODE; 
  }
  

  /**
   * Pause data transmission.
   */
  public final void updateAssociationOnInput(Association client)
    throws SolneRixException {
    // The request itself carries no data; the pause is applied to the association on receipt.
    client.handlePauseRequest();
  }


  /**
   * Return a PauseReplyMessage.
   */
  public Message createAnswerMessage(Association client)
    throws SolneRixException {
    // A new reply with no data is returned for every request, whatever the association state.
    return new PauseReplyMessage();
  }

} // end class PauseRequestMessage
