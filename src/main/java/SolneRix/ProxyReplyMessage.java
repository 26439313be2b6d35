package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to a proxy connection request.
 */
public class ProxyReplyMessage extends Message {
  // Constants
  public static final int ACCEPTED_STATUS = 1;
  /**
   * Any other status value is still stored and read; getStatusString reports it as "unknown".
   */
  public static final int REJECTED_STATUS = 2;

  // Properties
  private int    mStatus = ACCEPTED_STATUS;
  private String mDescription = "";


  // Constructors
  public ProxyReplyMessage() {}


  public ProxyReplyMessage(int status, String description) {
    setStatus(status);
    setDescription(description);
  }


  // Property accessors
  public void setStatus(int status) {
    mStatus = status;
  }


  public int getStatus() {
    return mStatus;
  }


  public void setDescription(String description) {
    mDescription = description;
  }


  public String getDescription() {
    return mDescription;
  }


  /**
   * Read message from input stream.
   *
   * @throws SolneRixException Unhandled protocol error.
   */
  public void read(DataInputStream dataInputStream)
    throws IOException, SolneRixException {
    // Wire layout: unsigned 16-bit status, then a length-prefixed description. Status values above
    // 65535 are truncated by writeShort.
    setStatus(dataInputStream.readUnsignedShort());
    setDescription(readString(dataInputStream));
  }


  /**
   * Write message to output stream.
   *
   * @throws SolneRixException Unhandled protocol error.
   */
  public void write(DataOutputStream dataOutputStream)
    throws IOException, SolneRixException {
    dataOutputStream.writeShort(getStatus());
    writeString(dataOutputStream, getDescription());
  }


  /**
   * Get message length.
   */
  public int getLength() {
    // Example: status (2) plus description "no" (2 prefix + 2 bytes) gives 6.
    return 2 + writeStringLength(getDescription());
  }


  /**
   * Return the PROXY_REPLY_MESSAGE_CODE.
   */
  public int getCode() {
    return MessageFactory.PROXY_REPLY_MESSAGE_CODE; 
  }
  

  // override default implementation
  public void validateMessage(State state) throws SolneRixException {}


  /**
   * Get status string.
   */
  public String getStatusString() {
    return getStatusString(getStatus());
  }


  /**
   * Get status string.
   */
  public static String getStatusString(int statusCode) {

    String statusString;

    switch (statusCode) {
    case ACCEPTED_STATUS:
      statusString = "accepted";
      break;
    case REJECTED_STATUS:
      statusString = "rejected";
      break;
    default:
      statusString = "unknown";
      break;
    }

    return statusString;
  }


  /**
   * Override the default implementation.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("Request for proxy connection ");
    sb.append(getStatusString());

    // The description is only shown for rejections.
    if (getStatus() == REJECTED_STATUS) {
      sb.append(": ");
      sb.append(getDescription());
    }

    return sb.toString();
  }

} // end class ProxyReplyMessage
