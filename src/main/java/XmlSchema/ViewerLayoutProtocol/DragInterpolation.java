/*
 * Defines two drag interpolation settings, FAST and SLOW, whose name and label are the same
 * string. Each constructor call registers its instance in both lookup maps, so getInstance and
 * getInstanceByLabel accept the same text. Both lookups throw IllegalArgumentException on an
 * unknown or null key.
 */
package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Typesafe enum-style class for drag interpolation type.
 * Note: only use the public fields.
 */
public class DragInterpolation
{
  /**
   * Both maps must be declared before the constants; static fields initialise top to bottom, and
   * the constructor writes into them.
   */
  private static Map mNameLookup = new HashMap();
  private static Map mLabelLookup = new HashMap();
  
  public static final DragInterpolation FAST = new DragInterpolation("Fast", "Fast");
  public static final DragInterpolation SLOW = new DragInterpolation("Slow", "Slow");

  private final String mName;
  private final String mLabel;
  
  private DragInterpolation(String name, String label)
  {
    mName = name;
    mLabel = label;
    mNameLookup.put(mName, this);
    mLabelLookup.put(mLabel, this);
  }
  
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
  
  public static DragInterpolation getInstance(String name)
  {
    DragInterpolation value = (DragInterpolation)mNameLookup.get(name);
    if (value == null)
    {
      throw new IllegalArgumentException("invalid drag interpolation: "+name);
    }
    return value;
  }

  public static DragInterpolation getInstanceByLabel(String label)
  {
    DragInterpolation value = (DragInterpolation)mLabelLookup.get(label);
    if (value == null)
    {
      throw new IllegalArgumentException("invalid drag interpolation label: "+label);
    }
    return value;
  }

  /**
   * The list is written out by hand in the order FAST, SLOW, so a new constant has to be added
   * here as well.
   */
  public static String[] getAllLabels()
  {
    return new String[]
    { 
      FAST.mLabel,
      SLOW.mLabel
    };
  }
}
