package SoldeRo.View;

/**
 * Built on the Commons Lang Enum, so each constant is a single shared instance compared by
 * identity; the private constructor keeps the set of values closed.
 */
public class LoadRequestType
  extends org.apache.commons.lang.enums.Enum
{
  private LoadRequestType(String seriesView)
  {
    super(seriesView);
  }

  /**
   * Load the requested studies in the current series view.
   */
  public static final LoadRequestType LOAD_IN_CURRENT = new LoadRequestType("LOAD_IN_CURRENT");

  /**
   * Load the requested studies in a new series view.
   */
  public static final LoadRequestType LOAD_IN_NEW = new LoadRequestType("LOAD_IN_NEW");

  /**
   * Add the requested studies to the current series view.
   */
  public static final LoadRequestType ADD_TO_CURRENT = new LoadRequestType("ADD_TO_CURRENT");

  /**
   * Load the requested series in the primary view.
   */
  public static final LoadRequestType LOAD_IN_PRIMARY = new LoadRequestType(
    "LOAD_IN_PRIMARY");

  /**
   * Load the requested series in the secondary view.
   */
  public static final LoadRequestType LOAD_IN_SECONDARY = new LoadRequestType(
    "LOAD_IN_SECONDARY");

  /**
   * @see org.apache.commons.lang.enums.Enum#toString()
   */
  public String toString()
  {
    // Gives the class name plus the constant name, for example
    // "SoldeRo.View.LoadRequestType: LOAD_IN_NEW".
    StringBuffer sb = new StringBuffer();
    sb.append(getClass().getName()).append(": ").append(getName());
    return sb.toString();
  }
}
