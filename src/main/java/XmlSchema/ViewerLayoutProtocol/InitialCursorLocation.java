/*
 * Defines three choices for where the cursor starts in a series. Each choice has a lowercase name
 * and a descriptive label, and both are indexed in maps filled by the constructor.
 * getInitialImageIndex turns a choice and a tile count into a zero-based index.
 */
package XmlSchema.ViewerLayoutProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Typesafe enum-style class for initial cursor location mode 
 * Note: only use the public fields.
 */
public class InitialCursorLocation
{
  /**
   * Declared before the constants so the maps exist when the constructor runs during static
   * initialisation.
   */
  private static Map mNameLookup = new HashMap();
  private static Map mLabelLookup = new HashMap();
  
  public static InitialCursorLocation BEGINNING = new InitialCursorLocation("beginning", "Beginning of series");
  public static InitialCursorLocation MIDDLE = new InitialCursorLocation("middle", "Middle of series");
  public static InitialCursorLocation END = new InitialCursorLocation("end", "End of series");

  private final String mName;
  private final String mLabel;
  
  private InitialCursorLocation(String name, String label)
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
  
  public static InitialCursorLocation getInstance(String name)
  {
    InitialCursorLocation value = (InitialCursorLocation)mNameLookup.get(name);
    if (value == null)
    {
      throw new IllegalArgumentException("invalid cursor location: "+name);
    }
    return value;
  }

  public static InitialCursorLocation getInstanceByLabel(String label)
  {
    InitialCursorLocation value = (InitialCursorLocation)mLabelLookup.get(label);
    if (value == null)
    {
      throw new IllegalArgumentException("invalid cursor location label: "+label);
    }
    return value;
  }

  public static String[] getAllUiStrings()
  {
    return new String[]
    { 
        BEGINNING.mLabel,
        MIDDLE.mLabel,
        END.mLabel
      };
  }

  /**
   * Delegates so that labels and UI strings always come back with the same contents, in the order
   * BEGINNING, MIDDLE, END.
   */
  public static String[] getAllLabels()
  {
    return getAllUiStrings();
  }

  /**
   * Matches by identity against the three constants. For 5 tiles, BEGINNING gives 0, MIDDLE gives
   * (5-1)/2 = 2 and END gives 4. For 4 tiles, MIDDLE gives 3/2 = 1, the earlier of the two middle
   * tiles. For 0 tiles, END gives -1, and MIDDLE gives -1/2, which truncates to 0.
   */
  public static int getInitialImageIndex(InitialCursorLocation location, int tileCount)
  {
    if (location == BEGINNING)
    {
      return 0;
    }
    else if (location == MIDDLE)
    {
      return (tileCount - 1) / 2;
    }
    else if (location == END)
    {
      return tileCount - 1;
    }
    else
    {
      // A null location, or any object other than the three constants, ends here.
      throw new IllegalStateException("Initial cursor location is not set to a valid value");
    }
  }
}
