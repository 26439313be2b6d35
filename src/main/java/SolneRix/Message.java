package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Abstract base class for association messages.
 */

public abstract class Message {

  /**
   * Read a message from a data stream.
   *
   * @throws SolneRixException Unhandled protocol error.
   */
  public abstract void read(DataInputStream dataInputStream)
    throws IOException, SolneRixException;


  /**
   * Write a message to a data stream.
   *
   * @throws SolneRixException Unhandled protocol error.
   */
  public abstract void write(DataOutputStream dataOutputStream)
    throws IOException, SolneRixException;


  /**
   * Get the length of a message.
   */
  public abstract int getLength();


  /**
   * Get the code identifying the type of message.
   */
  public abstract int getCode();


  /**
   * Process a received message on the client. This can be overriden in
   * message classes that require special processing. The generic behavior
   * is do nothing.
   *
   * @param client The client
   * @throws SolneRixException Unhandled protocol error.
   */
  public void process(Association client)
    throws SolneRixException {}


  /**
   * Update the client state after receiving the message.
   *
   * @param client The client
   * @throws SolneRixException Unhandled protocol error.
   */
  public void updateAssociationOnInput(Association client)
    throws SolneRixException {}


  /**
   * Update the client state after sending the message.
   *
   * @param client The client
   * @throws SolneRixException Unhandled protocol error.
   */
  public void updateAssociationOnOutput(Association client)
    throws SolneRixException {}

  // -----------------
  // utility functions
  // -----------------
  /**
   * <p>Write a Java String to a DataOutputStream. This is done by first
   * writing the String length followed by the characters themselves.
   *
   * @param dataOutputStream Target data stream.
   * @param string Java String.
   */
  protected static void writeString(DataOutputStream dataOutputStream,
                                    String string)
    throws IOException, SolneRixException {
    // get bytes
    byte[] bytes = string.getBytes();

    // check size limit
    if (bytes.length > Association.MAXIMUM_UNSIGNED_SHORT_VALUE) {
      // The length goes out as an unsigned 16-bit prefix, so 65535 encoded bytes is the largest
      // string that fits; the limit applies to bytes, not characters.
      throw new SolneRixException("String too long for protocol");
    }

    // write string length
    dataOutputStream.writeShort(bytes.length);

    // write strings bytes
    dataOutputStream.write(bytes);
  }


  /**
   * Get the length of a string.
   */
  protected static int writeStringLength(String string) {
    // short length prefix followed by the encoded bytes
    return string.getBytes().length + 2;
	}


  /**
   * <p>Reads a Java String from this DataInputStream.
   *
   * @param dataInputStream Stream to read from.
   */
  protected static String readString(DataInputStream dataInputStream)
    throws IOException {

    // read string length
    int size = dataInputStream.readUnsignedShort();

    // read bytes from stream
    byte [] bytes = new byte[size];
    // readFully blocks until all size bytes arrive and throws EOFException if the stream ends
    // first, so a truncated string never comes back short.
    dataInputStream.readFully(bytes);

    // convert bytes to String
    return new String(bytes);
	}


  /**
   * Check if the message is valid. This can be overridden in 
   * concrete message classes to implement validation logic.
   *
   * @throws SolneRixException Unhandled protocol error.
   */
  public void validateMessage(State state)
    throws SolneRixException {

    // Most messages are only valid during data exchange; messages that may arrive earlier override
    // this method.
    validateMessage(state, State.DATA_EXCHANGE);
  }


  /**
   * Rejects the message unless the association is exactly in expectedState.
   */
  protected void validateMessage(State state,
                                 State expectedState)
    throws SolneRixException {

    if (state != expectedState) {
      throw new SolneRixException("Association not in expected state for this message type (" + this + "). " +
                                     "Current state = [" + state + "], " +
                                     "expected state = [" + expectedState + "]");
    }
  }


  /**
   * Get a String description of the message.
   */
  public String toString() {
    // The fully qualified class name, which also appears in validation and disconnect error texts.
    return this.getClass().getName();
  }


  /**
   * Create a disconnect message for the specified error and exception.
   */
  public DisconnectMessage createDisconnectMessage(int errorCode, Exception e) {
    // The text names the message class and the exception, so the disconnect reason shows where
    // processing failed.
    return new DisconnectMessage(errorCode, "Error occured while processing message " + toString() + ". " + e.toString());
  }


} // end abstract class Message
