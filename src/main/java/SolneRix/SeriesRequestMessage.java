/*
 * Asks for information on a series identified by its UID, which is the only payload. read, write
 * and getLength all use the Message string helpers, so they agree on one layout. The message is
 * valid only in the ESTABLISHING_REQUEST state.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request information about a series, such as the number of codestreams.
 */
public class SeriesRequestMessage
extends Message
implements AnswerableMessage {
  private String mSeriesUid = "";
  
  public SeriesRequestMessage() {
    super();
  }
  
  public SeriesRequestMessage(String seriesUid) {
    super();
    setSeriesUid(seriesUid);
  }
  
  /**
   * The base class cannot build the reply; server-side code must subclass and override this,
   * otherwise every request fails with this exception.
   */
  public Message createAnswerMessage(Association association)
  throws SolneRixException {
    throw new SolneRixException(
      getClass().getName()+" must be sub-classed on the server side");
  }
  
  public void setSeriesUid(String seriesUid) {
    mSeriesUid = seriesUid;
  }
  
  public String getSeriesUid() {
    return mSeriesUid;
  }
  
  public void read(DataInputStream in)
  throws IOException, SolneRixException {
    setSeriesUid(readString(in));
  }

  public void write(DataOutputStream out)
  throws IOException, SolneRixException {
    writeString(out,getSeriesUid());
  }
  
  public int getLength() {
    return writeStringLength(getSeriesUid());
  }
  
  public int getCode() {
    return MessageFactory.SERIES_REQUEST_MESSAGE_CODE;
  }

  public void validateMessage(State currentState)
  throws SolneRixException {
    validateMessage(currentState,State.ESTABLISHING_REQUEST);
  }
}
