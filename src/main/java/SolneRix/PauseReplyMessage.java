package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A pause reply message.
 */
public class PauseReplyMessage extends Message {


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
   * Get length of message.
   */
  public int getLength() {
    // No body; the reply only acknowledges the pause.
    return 0;
  }


  /**
   * Return the PAUSE_REPLY_MESSAGE_CODE.
   */
  public int getCode() {
    return MessageFactory.PAUSE_REPLY_MESSAGE_CODE; 
  }
  

  /**
   * Do nothing.
   */
  public final void updateAssociationOnInput(Association client)
    throws SolneRixException {}

} // end class PauseReplyMessage
