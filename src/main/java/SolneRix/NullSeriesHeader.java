/*
 * A series header that holds only a series instance UID: it reports zero images, answers the UID
 * for one element tag, and returns fixed empty values for every per-image query.
 */
package SolneRix;

/**
 * NullSeriesHeader is a SeriesHeader implementation which contains no data. It
 * may be used for instantiated unitialized SeriesHeader objects.
 */
public class NullSeriesHeader extends AbstractSeriesHeader {

  private final String mSeriesInstanceUid;


  public NullSeriesHeader(String seriesInstanceUid) {
    mSeriesInstanceUid = seriesInstanceUid;
  }


  public Object getElementValue(int groupIndex, int elementTag) {

    // The group index is ignored; only the tag is checked, and any other tag yields null.
    switch (elementTag) {
    // series instance UID
    case 426:
      return mSeriesInstanceUid;

    default:
      return null;

    }
  }


  public int getNumberOfImages() {
    return 0;
  }

    
  public int getImagePixelValueShift(int imageNumber)
    throws J2cMissingValueException {
    // checkIndex runs before each fixed result, so every per-image query applies the same index
    // check.
    checkIndex(imageNumber);
    return 0;
  }


  public String getImageJ2cFileName(int imageNumber) {
    checkIndex(imageNumber);
    return "";
  }


  public int getImageFrameNumber(int imageNumber)
    throws J2cMissingValueException {
    checkIndex(imageNumber);
    return 0;
  }


  public boolean hasImagePercentile(int imageNumber, String percentileName) {
    checkIndex(imageNumber);
    return false;
  }


  public double getImagePercentile(int imageNumber, String percentileName)
    throws J2cMissingValueException {
    checkIndex(imageNumber);
    // Always throws once the index check passes, in line with hasImagePercentile returning false.
    throw new J2cMissingValueException("Percentile values not available from NullSeriesHeader");
  }


  public DisplayShutter getImageDisplayShutter(int imageNumber) {
    checkIndex(imageNumber);
    return null;
  }


}
