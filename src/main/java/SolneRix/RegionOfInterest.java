/*
 * Describes a requested image region (first component, component count, discarded resolution
 * levels and a left/upper/width/height rectangle) plus a compression fraction, and pairs it with a
 * kdu_jni Kds_client_roi. The Kds_client_roi is either supplied, deserialized from bytes, or built
 * on demand by getKdsClientRoi from the plain fields. Every setter except setCompressionFraction
 * drops it, so the next call rebuilds it from the current values. serialize writes the
 * Kds_client_roi bytes followed by the fraction as a four-byte big-endian integer scaled by
 * 0x7FFFFFFF, and the byte-array constructor reads the same layout back.
 */
package SolneRix;

import kdu_jni.Kds_client_roi;
import kdu_jni.KduException;
import kdu_jni.Kdu_coords;
import kdu_jni.Kdu_dims;

/**
 * Region of interest that encapsulates a Kds_client_roi object.
 */

public class RegionOfInterest {
  /**
   * Cached Kds_client_roi form of the region; null means it must be rebuilt from the fields below
   * before use.
   */
  private Kds_client_roi mKdsClientRoi          = null;
  private int            mFirstImageComponent   = 0;
  private int            mNumberOfImageComponents = 1;
  private int            mDiscardedResolutionLevels = 0;
  private int            mLeftCoordinate        = 0;
  private int            mUpperCoordinate       = 0;
  private int            mWidth                 = 0; 
  private int            mHeight                = 0;


  // Compression fraction, also compared when checking whether one
  // RegionOfInterest contains another.
  private double         mCompressionFraction   = 0.0;


  /**
   * Leaves the Kds_client_roi null, so it is first built when getKdsClientRoi is called.
   */
  public RegionOfInterest(int firstImageComponent, 
                          int numberOfImageComponents,
                          int discardedResolutionLevels,
                          int leftCoordinate, 
                          int upperCoordinate, 
                          int width,
                          int height,
                          double compressionFraction) {

    mFirstImageComponent = firstImageComponent;
    mNumberOfImageComponents = numberOfImageComponents;
    mDiscardedResolutionLevels = discardedResolutionLevels;
    mLeftCoordinate = leftCoordinate;
    mUpperCoordinate = upperCoordinate;
    mWidth = width;
    mHeight = height;
    mCompressionFraction = compressionFraction;
  }


  public RegionOfInterest(RegionOfInterest roi) {
    // Copies only the plain fields, not the source's Kds_client_roi; this instance builds its own
    // on demand.
    this(roi.getFirstImageComponent(),
         roi.getNumberOfImageComponents(),
         roi.getDiscardedResolutionLevels(),
         roi.getLeftCoordinate(),
         roi.getUpperCoordinate(),
         roi.getWidth(),
         roi.getHeight(),
         roi.getCompressionFraction());
  }


  public RegionOfInterest(Kds_client_roi kdsClientRoi)
    throws SolneRixException {

    // Defaults the compression fraction to 1.0.
    this(kdsClientRoi, 1.0);
  }


  public RegionOfInterest(Kds_client_roi kdsClientRoi, double compressionFraction)
    throws SolneRixException {

    // The caller's object becomes the cache, and initialize then copies its values into the plain
    // fields, so both views agree.
    mKdsClientRoi = kdsClientRoi;
    initialize(kdsClientRoi, compressionFraction);
  }


  public RegionOfInterest(byte[] startBuffer)
    throws SolneRixException {

    // deserialize region of interest
    mKdsClientRoi = new Kds_client_roi();
    int offset = 0;
    try {
      // The value returned by Deserialize is taken as the position where the four fraction bytes
      // begin.
      offset = mKdsClientRoi.Deserialize(startBuffer, startBuffer.length);
    }
    catch(KduException e) {
      throw new SolneRixException( e.toString() );
    }

    // deserialize compression fraction
    double compressionFraction = deserializeInt(startBuffer, offset) / 2147483647.0;

    // finish initialization
    initialize(mKdsClientRoi, compressionFraction);

  }


  private RegionOfInterest() {
  }


  private void initialize(Kds_client_roi kdsClientRoi, double compressionFraction)
    throws SolneRixException {

    // Any KduException from the Kds_client_roi getters is rewrapped as a SolneRixException
    // carrying its text.
    try {
      mFirstImageComponent = kdsClientRoi.Get_min_component();
      mNumberOfImageComponents = kdsClientRoi.Get_num_components();
      mDiscardedResolutionLevels = kdsClientRoi.Get_discard_levels();
      Kdu_dims regionDims = new Kdu_dims();
      kdsClientRoi.Get_region(regionDims);
      mLeftCoordinate = regionDims.Access_pos().Get_x();
      mUpperCoordinate = regionDims.Access_pos().Get_y();
      mWidth = regionDims.Access_size().Get_x();
      mHeight = regionDims.Access_size().Get_y();
      mCompressionFraction = compressionFraction;
    }
    catch( KduException e ) {
      throw new SolneRixException( e.toString() );
    }
  }


  public boolean contains(RegionOfInterest incomingRoi)
    throws SolneRixException {

    try {
      // Both the region test and the fraction test must pass: with this fraction at 0.8 and an
      // enclosed incoming region at 0.5 the result is true, but with the incoming region at 1.0 it
      // is false.
      if (getKdsClientRoi().Contains(incomingRoi.getKdsClientRoi()) &&
          mCompressionFraction >= incomingRoi.mCompressionFraction)
        return true;
      else
        return false;
    }
    catch( KduException e ) {
      throw new SolneRixException( e.toString() );
    }
  }


  public Kds_client_roi getKdsClientRoi()
    throws KduException {

    // Builds the object only when none is cached; because the setters clear the cache, a rebuild
    // uses the latest coordinates and component settings.
    if (null == mKdsClientRoi) {
      // Build the Kakadu region from the stored coordinates.
      Kdu_dims regionDimensions = new Kdu_dims();
      Kdu_coords coords;
      
      coords = regionDimensions.Access_pos();
      coords.Set_x(getLeftCoordinate());
      coords.Set_y(getUpperCoordinate());
      
      coords = regionDimensions.Access_size();
      coords.Set_x(getWidth());
      coords.Set_y(getHeight());
      
      mKdsClientRoi =
        new Kds_client_roi(getFirstImageComponent(),
                           getNumberOfImageComponents(),
                           getDiscardedResolutionLevels(),
                           regionDimensions);
    }

    return mKdsClientRoi;
  }


	private void resetKdsClientRoi() {
		mKdsClientRoi = null;
	}


  public int serialize(byte[] buffer, int bufferOffset) 
    throws SolneRixException {

    int kduOffset = 0;
    try {
      // Calling getKdsClientRoi here builds the object if a setter has cleared it, so the bytes
      // reflect the current fields.
      kduOffset = getKdsClientRoi().Serialize(buffer, bufferOffset);
    }
    catch(KduException e ) {
      throw new SolneRixException(e.toString());
    }

    // A zero result from Serialize is treated as a serialization failure and reported as an
    // ArrayIndexOutOfBoundsException.
    if (kduOffset == 0) {
      throw new ArrayIndexOutOfBoundsException("Error serializing region of interest");
    }

    // The fraction is scaled to an int by 0x7FFFFFFF: 0.5 gives round(1073741823.5) = 1073741824,
    // and 1.0 gives 2147483647.
    serializeInt(buffer, bufferOffset, kduOffset, (int)Math.round(mCompressionFraction * 0x7FFFFFFF));

    // The returned value counts the four fraction bytes on top of the Serialize result.
    kduOffset += 4;

    return kduOffset;
  }


  /**
   * Writes value big-endian, most significant byte first, into the four bytes from bufStart, after
   * checking bufStart + 4 against the second argument.
   */
  private void serializeInt(byte[] buffer, int bufLen, 
                            int bufStart, int value) {
    if( (bufStart + 4) >= bufLen) {
      throw new ArrayIndexOutOfBoundsException("Error serializing region of interest");
    }

    buffer[bufStart+0] = (byte)(0xFF & (value >> 24));
    buffer[bufStart+1] = (byte)(0xFF & (value >> 16));
    buffer[bufStart+2] = (byte)(0xFF & (value >> 8));
    buffer[bufStart+3] = (byte)(0xFF & value);
  }


  /**
   * Reassembles the four bytes big-endian; masking each with 0xFF stops sign extension, so a byte
   * 0xFF contributes 255 rather than -1. No bounds check is done here.
   */
  private int deserializeInt(byte[]buffer, int bufStart) {
    return ((buffer[bufStart+0] & 0xFF) << 24) | 
      ((buffer[bufStart+1] & 0xFF) << 16) |
      ((buffer[bufStart+2] & 0xFF) << 8) |
      (buffer[bufStart+3] & 0xFF);
  }
  
	public int getFirstImageComponent() {
		return mFirstImageComponent;
	}


	public void setFirstImageComponent(int firstImageComponent) {
		// Each setter for a value held in the Kds_client_roi first clears the cache, so
		// getKdsClientRoi rebuilds it.
		resetKdsClientRoi();
		mFirstImageComponent = firstImageComponent;
	}


	public int getNumberOfImageComponents() {
		return mNumberOfImageComponents;
	}


	public void setNumberOfImageComponents(int numberOfImageComponents) {
		resetKdsClientRoi();
		mNumberOfImageComponents = numberOfImageComponents;
	}


	public int getDiscardedResolutionLevels() {
		return mDiscardedResolutionLevels;
	}


  public void setDiscardedResolutionLevels(int discardedResolutionLevels) {
    resetKdsClientRoi();
    mDiscardedResolutionLevels = discardedResolutionLevels;
  }
  

  public int getUpperCoordinate() {
    return mUpperCoordinate;
  }


  public void setUpperCoordinate(int upperCoordinate) {
    resetKdsClientRoi();
    mUpperCoordinate = upperCoordinate;
  }


  public int getLeftCoordinate() {
    return mLeftCoordinate;
  }


  public void setLeftCoordinate(int leftCoordinate) {
    resetKdsClientRoi();
    mLeftCoordinate = leftCoordinate;
  }


  public int getHeight() {
    return mHeight;
  }


  public void setHeight(int height) {
    resetKdsClientRoi();
    mHeight = height;
  }


  public int getWidth() {
    return mWidth;
  }


  public void setWidth(int width) {
    resetKdsClientRoi();
    mWidth = width;
  }
  

  public double getCompressionFraction() {
    return mCompressionFraction;
  }


  /**
   * No cache reset is needed, since the fraction is stored only here and never in the
   * Kds_client_roi.
   */
  public void setCompressionFraction(double compressionFraction) {
    mCompressionFraction = compressionFraction;
  }
  

  /**
   * Display useful stuff.
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();

    sb.append("Region of Interest:");
    sb.append("\n  mFirstImageComponent       = "); 
    sb.append(mFirstImageComponent);
    sb.append("\n  mNumberOfImageComponents   = "); 
    sb.append(mNumberOfImageComponents);
    sb.append("\n  mDiscardedResolutionLevels = "); 
    sb.append(mDiscardedResolutionLevels);
    sb.append("\n  mLeftCoordinate            = "); 
    sb.append(mLeftCoordinate);
    sb.append("\n  mUpperCoordinate           = "); 
    sb.append(mUpperCoordinate);
    sb.append("\n  mWidth                     = "); 
    sb.append(mWidth);
    sb.append("\n  mHeight                    = "); 
    sb.append(mHeight);
    sb.append("\n  mCompressionFraction       = "); 
    sb.append(mCompressionFraction);

    return sb.toString();
  }

} // end class RegionOfInterest
