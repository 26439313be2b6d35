/*
 * Defines two reference line modes, BOUNDS and CURRENT, each registered by name and by label in
 * maps filled from the constructor. Only name lookup is offered, through getInstance. Unlike the
 * colour map and drag classes, toString gives the internal name, and getUiString gives the label.
 */
package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Typesafe enum-style class for reference line mode. 
 * Note: only use the public fields.
 */
public class ReferenceLineMode
{
  private static Map mNameLookup = new HashMap();
  private static Map mLabelLookup = new HashMap();
  
  public static final ReferenceLineMode BOUNDS = new ReferenceLineMode("bounds", "Show boundary lines");
  public static final ReferenceLineMode CURRENT = new ReferenceLineMode("current", "Show current line only");

  private final String mName;
  private final String mLabel;
  
  private ReferenceLineMode(String name, String label)
  {
    mName = name;
    mLabel = label;
    mNameLookup.put(mName, this);
    mLabelLookup.put(mLabel, this);
  }
  
  /**
   * Concatenation therefore shows "bounds" or "current", not the display text.
   */
  public String toString()
  {
    return mName;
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
   * An unknown or null name throws IllegalArgumentException.
   */
  public static ReferenceLineMode getInstance(String name)
  {
    ReferenceLineMode mode = (ReferenceLineMode)mNameLookup.get(name);
    if (mode == null)
    {
      throw new IllegalArgumentException("invalid ReferenceLineMode name: "+name);
    }
    return mode;
  }

  /**
   * Get an array containing all reference line modes.
   * @return the newly allocated array
   */
  public static ReferenceLineMode[] getAllModes()
  {
    // The array is built from the constants in the order BOUNDS, CURRENT, not from the lookup
    // maps.
    return new ReferenceLineMode[]
    { 
        BOUNDS,
        CURRENT
      };
  }
}
