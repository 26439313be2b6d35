/*
 * Defines a fixed set of four colour map modes, each with an internal name and a display label.
 * Each constructor call registers its instance in two static maps, so getInstance and
 * getInstanceByLabel can turn either string back into the shared instance. The maps are declared
 * above the constants because static initialisers run in textual order; declared below them, the
 * maps would still be null when the constructor calls put.
 */
package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typesafe enum-style class for color map mode. Note: only use the public fields.
 */
public class ColourMapMode
{
  /**
   * Insertion order is kept so that getAllModes returns DICOM, INVERSE_DICOM, MONOCHROME1,
   * MONOCHROME2, the order in which the constants are declared.
   */
  private static Map mNameLookup = new LinkedHashMap();      // preserves order that instances are added in
  private static Map mLabelLookup = new HashMap();
  
  public static final ColourMapMode DICOM = new ColourMapMode("Dicom", "From DICOM data");
  public static final ColourMapMode INVERSE_DICOM = new ColourMapMode("InverseDicom", "Inverse of DICOM data");
  public static final ColourMapMode MONOCHROME1 = new ColourMapMode("Monochrome1", "Low pixel values as white");
  public static final ColourMapMode MONOCHROME2 = new ColourMapMode("Monochrome2", "Low pixel values as black");

  private String mName;
  private String mLabel;
  
  private ColourMapMode(String name, String label)
  {
    mName = name;
    mLabel = label;
    mNameLookup.put(mName, this);
    mLabelLookup.put(mLabel, this);
  }
  
  /**
   * Returns the label, not the name, so string concatenation and default list rendering show "From
   * DICOM data" rather than "Dicom".
   */
  public String toString()
  {
    return mLabel;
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
  
  public static ColourMapMode[] getAllModes()
  {
    return (ColourMapMode[])mNameLookup.values().toArray(new ColourMapMode[mNameLookup.size()]);
  }

  /**
   * An unknown or null name throws IllegalArgumentException instead of returning null.
   */
  public static ColourMapMode getInstance(String name)
  {
    ColourMapMode mode = (ColourMapMode)mNameLookup.get(name);
    if (mode == null)
    {
      throw new IllegalArgumentException("invalid ColourMapMode name: "+name);
    }
    return mode;
  }

  public static ColourMapMode getInstanceByLabel(String label)
  {
    ColourMapMode mode = (ColourMapMode)mLabelLookup.get(label);
    if (mode == null)
    {
      throw new IllegalArgumentException("invalid ColourMapMode label: "+label);
    }
    return mode;
  }

  /**
   * The order here differs from getAllModes: both monochrome labels come first.
   */
  public static String[] getAllLabels()
  {
    return new String[]
    { 
      MONOCHROME1.mLabel,
      MONOCHROME2.mLabel,
      DICOM.mLabel,
      INVERSE_DICOM.mLabel
    };
  }
  
}
