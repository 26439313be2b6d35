/*
 * Defines five window level settings, each with a lowercase underscore name and a display label.
 * Only names are indexed, in a single map filled by the constructor. toString is not overridden,
 * so display code has to call getUiString or getLabel to get the label text.
 */
package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Typesafe enum for window level settings.
 *
 */
public class WindowLevelSetting
{
  static String mId = "$Id: WindowLevelSetting.java,v 1.5 2006/05/05 13:23:13 asmith Exp $";

  /**
   * Must stay above the constants, because the constructor puts each new instance into it during
   * static initialisation.
   */
  private static Map mNameMap = new HashMap();
  
  public static final WindowLevelSetting DICOM = new WindowLevelSetting("dicom", "From DICOM data");
  public static final WindowLevelSetting AUTO_LOW = new WindowLevelSetting("auto_low", "Auto: Low Contrast");
  public static final WindowLevelSetting AUTO_MEDIUM = new WindowLevelSetting("auto_medium", "Auto: Medium Contrast");
  public static final WindowLevelSetting AUTO_HIGH = new WindowLevelSetting("auto_high", "Auto: High Contrast");
  public static final WindowLevelSetting FULL_RANGE = new WindowLevelSetting("full_range", "Full Range");

  private final String mName;
  private final String mLabel;
  
  private WindowLevelSetting(String name, String label)
  {
    mName = name;
    mLabel = label;
    mNameMap.put(name, this);
  }
  
  public String getName()
  {
    return mName;
  }
  
  public String getUiString()
  {
    return mLabel;
  }
  
  public String getLabel()
  {
    return mLabel;
  }
  
  /**
   * Unlike the other mode classes here, an unknown or null name returns null rather than throwing,
   * so callers must check the result.
   */
  public static WindowLevelSetting getInstance(String name)
  {
    return (WindowLevelSetting)mNameMap.get(name);
  }

  /**
   * Returns a new array each call, in declaration order from DICOM through FULL_RANGE.
   */
  public static WindowLevelSetting[] getAllSettings() 
  {
    return new WindowLevelSetting[] {
      DICOM,
      AUTO_LOW,
      AUTO_MEDIUM,
      AUTO_HIGH,
      FULL_RANGE
    };
  }
}
