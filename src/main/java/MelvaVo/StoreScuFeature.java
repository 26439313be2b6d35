package MelvaVo;

public final class StoreScuFeature extends ViewAction
{
  public final String getName()
  {
    return "Store SCU Feature";
  }

  /**
   * Always inactive.
   */
  public final boolean isActive()
  {
    return false;
  }

  public final ViewerExtension createComponent(SessionFrame frame)
  {
    // Only WorkspaceFrame frames get a send-to menu; other frames get null.
    if ((frame instanceof WorkspaceFrame)) {
      return new SendToMenu(frame.session);
    }
    return null;
  }
}
