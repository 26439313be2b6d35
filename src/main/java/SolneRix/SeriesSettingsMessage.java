package SolneRix;

/**
 * Send generic settings related to the whole series.
 */
public class SeriesSettingsMessage
extends MapMessage {

  private final static String DEFAULT_COMPRESSION_FRACTION_KEY = "DefaultCompressionFraction";
  
  public int getCode() {
    return MessageFactory.SERIES_SETTINGS_MESSAGE_CODE;
  }
  
  /**
   * Set default compression fraction.
   * @param compressionFraction Fraction.
   */
  public void setDefaultCompressionFraction(double compressionFraction) {
    // The value is stored as text, since map entries are strings.
    addEntry(DEFAULT_COMPRESSION_FRACTION_KEY,Double.toString(compressionFraction));
  }
  
  /**
   * Get default compression fraction.
   * @return Fraction, or -1 if not set.
   * @throws J2cMissingValueException Fraction is not a number.
   */
  public double getDefaultCompressionFraction()
  throws J2cMissingValueException {
    // -1 means the key is absent. A stored -1 cannot be told apart from unset.
    double ret = -1.0;
    if (containsKey(DEFAULT_COMPRESSION_FRACTION_KEY)) {
      try {
        ret = Double.parseDouble(getValue(DEFAULT_COMPRESSION_FRACTION_KEY));
      } catch (NumberFormatException e) {
        // A present but unparsable entry is reported as a missing value rather than returning -1.
        throw new J2cMissingValueException(e.toString());
      }
    }
    return ret;
  }
}
