/*
 * Ignores cursor moves and update requests. SyncListener uses it for any linking mode other than
 * linked stacking or cursor 3D.
 */
package MelvaVo;

public final class NoOpSyncHandler extends SyncModeHandler
{
  private SyncListener listener;

  public final void onCursorMove(Cursor3DMoveEvent event)
  {
  }

  public final void onUpdateRequest(UpdateRequest event)
  {
  }

  private NoOpSyncHandler(SyncListener observer) {
    super(observer, null);
  }

  public NoOpSyncHandler(SyncListener observer, SyncHandlerAccess access)
  {
    this(observer);
  }
}
