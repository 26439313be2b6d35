package SolneRix;

/**
 * Region of interest request message.
 */
public class RoiRequestMessage extends ImageBufferMessage {
    
  // Constructors
  public RoiRequestMessage(byte[] serializedRoi) {
    // The buffer holds a serialized RegionOfInterest in the same layout as RoiCompleteMessage.
    super(serializedRoi);
  }


  public RoiRequestMessage(byte[] serializedRoi,
                           int offset,
                           int length) {
    super(serializedRoi, offset, length);
  }
  

  /**
   * Return the ROI_REQUEST_MESSAGE_CODE.
   */
  public int getCode() {
    return MessageFactory.ROI_REQUEST_MESSAGE_CODE; 
  }
  
} // end class RoiRequestMessage
