package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request for a proxy connection.
 */
public class ProxyRequestMessage extends Message {
  // properties
  private String mClientId = "";
  private String mServerHost = "";
  private int    mServerPort = 0;


  // constructors
  public ProxyRequestMessage() {}


  public ProxyRequestMessage(String uniqueId, String serverHost, int serverPort) {
    setClientId(uniqueId);
    setServerHost(serverHost);
    setServerPort(serverPort);
  }


  // property accessors
  public void setClientId(String id) {
    mClientId = id;
  }


  public String getClientId() {
    return mClientId;
  }


  public void setServerHost(String host) {
    mServerHost = host;
  }


  public String getServerHost() {
    return mServerHost;
  }


  public void setServerPort(int port) {
    mServerPort = port;
  }


  public int getServerPort() {
    return mServerPort;
  }


  /**
   * Reads the proxy request message from this DataInputStream.
   *
   * @param dataInputStream Stream to read from.
   * @exception IOException If an I/O error occurs.
   * @throws SolneRixException Unhandled protocol error.
   */
  public void read(DataInputStream dataInputStream)
    throws IOException, SolneRixException {
      // Order must match write: client id, server host, then a 32-bit port.
      setClientId(readString(dataInputStream));
      setServerHost(readString(dataInputStream));
      setServerPort(dataInputStream.readInt());
  }


  /**
   * Writes the proxy request message to an OutputStream.
   */
  public void write(DataOutputStream dataOutputStream)
    throws IOException, SolneRixException {
    writeString(dataOutputStream, getClientId());
    writeString(dataOutputStream, getServerHost());
    dataOutputStream.writeInt(getServerPort());
  }


  /**
   * Compute the length on the wire of the proxy request message.
   */
  public int getLength() {
    int clientIdLength = writeStringLength(getClientId());
    int serverHostLength = writeStringLength(getServerHost());
    // Example: id "a" (3) plus host "hst" (5) plus 4 port bytes gives 12.
    return clientIdLength + serverHostLength + 4;
  }


  /**
   * Return the PROXY_REQUEST_MESSAGE_CODE.
   */
  public int getCode() {
    return MessageFactory.PROXY_REQUEST_MESSAGE_CODE; 
  }


  // override default implementation
  public void validateMessage(State state) throws SolneRixException {}


  /**
   * Override the default implementation.
   */
  public String toString() {
    return mClientId + " requests proxy connection to " + mServerHost + ":" + mServerPort;
  }

} // end class ProxyRequestMessage
