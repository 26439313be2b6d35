package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message signalling that there is no data to send.
 */
public class NoDataToSendMessage extends Message {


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
    // No body, so read and write move no bytes; the code alone carries the meaning.
    return 0;
  }


  /**
   * Return the NO_DATA_TO_SEND_MESSAGE_CODE.
   */
  public int getCode() {
    return MessageFactory.NO_DATA_TO_SEND_MESSAGE_CODE; 
  }
  
} // end class NoDataToSendMessage
