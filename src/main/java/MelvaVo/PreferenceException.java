package MelvaVo;

/**
 * Exception carrying a descriptive message.
 */
public final class PreferenceException extends ViewerException
{
  /**
   * require text.
   * @param info 
   */
  public PreferenceException(String info)
  {
    // Passes the message on unchanged.
    super(info);
  }
}
