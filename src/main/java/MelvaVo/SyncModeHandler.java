/*
 * Base for the per-mode strategies to which SyncListener forwards cursor moves and update
 * requests.
 */
package MelvaVo;

public abstract class SyncModeHandler
{
  private SyncListener listener;

  private SyncModeHandler(SyncListener observer)
  {
  }

  public abstract void onCursorMove(Cursor3DMoveEvent event);

  public abstract void onUpdateRequest(UpdateRequest event);

  public SyncModeHandler(SyncListener observer, SyncHandlerAccess access)
  {
    this(observer);
  }
}
