package SolneRix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * J2C series header transfer.
 */
public class SeriesHeaderMessage
extends Message {
  private static final int BUFFER_SIZE = 4096;
  private String mSeriesHeader = "";
  private int mCompressedBytes = 0;
  
  /**
   * Create series header message with empty series header.
   */
  public SeriesHeaderMessage() {
    super();
  }
  
  /**
   * Create series header message with given series header string.
   * @param seriesHeader Series header string.
   */
  public SeriesHeaderMessage(String seriesHeader) {
    super();
    setSeriesHeader(seriesHeader);
  }
  
  /**
   * Set series header string.
   * @param seriesHeader Series header string.
   */
  public void setSeriesHeader(String seriesHeader) {
    mSeriesHeader = seriesHeader;
  }
  
  /**
   * Get series header string.
   * @return Series header string.
   */
  public String getSeriesHeader() {
    return mSeriesHeader;
  }
  
  /**
   * Read compressed message from stream.
   * @param in Input stream to read from.
   * @throws IOException Stream error.
   * @throws SolneRixException Protocol error.
   */
  public void read(DataInputStream in)
  throws IOException, SolneRixException {
    // The compressed data arrives in variable blocks and is inflated until the inflater reports
    // the end.
    InflaterInputStream inflaterIn = new InflaterInputStream(new VariableBlockInputStream(in));
    ByteArrayOutputStream buff = new ByteArrayOutputStream();
    byte[] read = new byte[BUFFER_SIZE];
    while (true) {
      // read returns -1 at the end of the stream. A zero is also treated as the end, so the loop
      // cannot spin forever.
      int nrRead = inflaterIn.read(read);
      if (nrRead > 0) {
        buff.write(read,0,nrRead);
      }
      if (nrRead <= 0) break;
    }
    inflaterIn.close();
    // Bytes are decoded with the platform default charset, the same one write uses in getBytes, so
    // both ends must share it.
    setSeriesHeader(buff.toString());
    // This is an estimate from the uncompressed size, not the bytes actually received.
    mCompressedBytes = estimateCompressedBytes(buff.size());
  }

  /**
   * Write compressed message to stream.
   * @param out Output stream to write to.
   * @throws IOException Stream error.
   * @throws SolneRixException Protocol error.
   */
  public void write(DataOutputStream out)
  throws IOException, SolneRixException {
    OutputStream deflaterOut = new DeflaterOutputStream(new VariableBlockOutputStream(out));
    // The header string is encoded with the platform default charset; see read.
    byte[] s = getSeriesHeader().getBytes();
    deflaterOut.write(s);
    // Closing finishes the deflate stream. Without it, the trailing compressed bytes are not
    // written and the reader cannot reach the end.
    deflaterOut.close();
    mCompressedBytes = estimateCompressedBytes(s.length);
  }
  
  /**
   * Function for estimating number of bytes of compressed message in order to be able
   * to monitor the flow.
   */
  private int estimateCompressedBytes(int nrOfOriginalBytes) {
    // This gives a fixed 2000 plus 1/40 of the original size. For example, 80000 bytes estimate to
    // 2000 + 2000 = 4000.
    return 2000+nrOfOriginalBytes/40;
  }
  
  public int getLength() {
    // Returns 0 until read or write has run. After that it returns only the estimate.
    return mCompressedBytes;
  }
  
  public int getCode() {
    return MessageFactory.SERIES_HEADER_MESSAGE_CODE;
  }
  
  public void validateMessage(State currentState)
  throws SolneRixException {
    validateMessage(currentState,State.SERIES_HEADER_TRANSFER);
  }  
}
