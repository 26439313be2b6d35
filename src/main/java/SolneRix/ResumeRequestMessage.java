package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A resume request message.
 */
public class ResumeRequestMessage extends Message {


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
    // No body; the code alone means resume.
    return 0;
  }


  /**
   * Return the RESUME_REQUEST_MESSAGE_CODE.
   */
  public int getCode() {
    return MessageFactory.RESUME_REQUEST_MESSAGE_CODE; 
  }
  

  /**
   * Resume data transmission.
   */
  public final void updateAssociationOnInput(Association client)
    throws SolneRixException {
    // Undoes the pause set by PauseRequestMessage on this association.
    client.handleResumeRequest();
  }

} // end class ResumeRequestMessage
