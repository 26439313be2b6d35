package SolneRix;

/**
 * Message sent when region of interest data transmission is complete.
 */
public class RoiCompleteMessage extends ImageBufferMessage {
    
  // Constructor
  public RoiCompleteMessage(byte[] serializedRoi) {
    // The buffer holds a serialized RegionOfInterest: Kakadu data followed by the 4-byte fraction.
    super(serializedRoi);
  }


  public RoiCompleteMessage(byte[] serializedRoi,
                            int offset,
                            int length) {
    super(serializedRoi, offset, length);
  }
  

  /**
   * Return the ROI_COMPLETE_MESSAGE_CODE.
   */
  public int getCode() {
    return MessageFactory.ROI_COMPLETE_MESSAGE_CODE; 
  }
  
} // end class RoiCompleteMessage
