/*
 * Holds a codestream count and one tile count per codestream, exchanged as a protocol message.
 * write sends the count as a big-endian int and then that many ints from the tile array. read
 * parses the same layout and rejects a negative count, and getLength reports that layout's byte
 * size. The message is validated against the ESTABLISHING_REQUEST state.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Information about a series, such as the number of codestreams.
 */
public class SeriesReplyMessage extends Message {
  /**
   * Limit on the tile array's first allocation in read, so a large count taken from the stream
   * costs memory only as its ints actually arrive.
   */
  private static final int INITIAL_TILE_CAPACITY = 1024;
  private int mNumberOfCodestreams = 0;
  private int[] mNumberOfTiles = null;
  
  public SeriesReplyMessage() {
    super();
  }
  
  public SeriesReplyMessage(int numberOfCodestreams,int[] numberOfTiles) {
    super();
    setNumberOfCodestreams(numberOfCodestreams);
    setNumberOfTiles(numberOfTiles);
  }
  
  public int getNumberOfCodestreams() {
    return mNumberOfCodestreams;
  }

  public void setNumberOfCodestreams(int numberOfCodestreams) {
    mNumberOfCodestreams = numberOfCodestreams;
  }
  
  public int[] getNumberOfTiles() {
    return mNumberOfTiles;
  }

  public void setNumberOfTiles(int[] numberOfTiles) {
    mNumberOfTiles = numberOfTiles;
  }
  
  public void read(DataInputStream in)
  throws IOException, SolneRixException {
    int nrCodestreams = in.readInt();
    if (nrCodestreams < 0) {
      throw new SolneRixException("Invalid number of codestreams "+nrCodestreams);
    }
    setNumberOfCodestreams(nrCodestreams);
    int[] nrTiles = new int[Math.min(nrCodestreams, INITIAL_TILE_CAPACITY)];
    for (int i=0; i<nrCodestreams; i++) {
      if (i == nrTiles.length) {
        // Doubles the array but caps it at the count, computing in long so the doubling cannot
        // overflow int; for 3000 codestreams the array goes 1024, 2048, then 3000.
        int[] grown = new int[(int)Math.min((long)nrCodestreams, 2L*nrTiles.length)];
        System.arraycopy(nrTiles, 0, grown, 0, i);
        nrTiles = grown;
      }
      nrTiles[i] = in.readInt();
    }
    setNumberOfTiles(nrTiles);
  }

  public void write(DataOutputStream out)
  throws IOException, SolneRixException {
    int nrCodestreams = getNumberOfCodestreams();
    out.writeInt(nrCodestreams);
    
    int[] nrTiles = getNumberOfTiles();
    // The tile array must hold at least nrCodestreams entries.
    for (int i=0; i<nrCodestreams; i++) out.writeInt(nrTiles[i]);
  }
  
  public int getLength() {
    int nrCodestreams = getNumberOfCodestreams();
    // One int for the count plus one per codestream, so 3 codestreams give 16 bytes.
    return 4*(1+nrCodestreams);
  }
  
  public int getCode() {
    return MessageFactory.SERIES_REPLY_MESSAGE_CODE;
  }
  
  public void validateMessage(State currentState)
  throws SolneRixException {
    validateMessage(currentState,State.ESTABLISHING_REQUEST);
  }
}
