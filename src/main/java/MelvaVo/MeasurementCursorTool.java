package MelvaVo;

import java.awt.Cursor;

public final class MeasurementCursorTool
  extends ViewerToolAdapter
{
  private boolean cursorUsed;

  private MeasurementCursorTool(final NamedViewerItem namedViewerItem)
  {
    super(namedViewerItem);
    cursorUsed = false;
  }

  public MeasurementCursorTool(final NamedViewerItem namedViewerItem, final MeasurementToolArgs marker)
  {
    this(namedViewerItem);
  }

  // The first request gets the inherited cursor, every later one the cross cursor.
  @Override
  public final Cursor getCursor()
  {
    if (cursorUsed)
      return MouseCursors.crossCursor;

    cursorUsed = true;
    return super.getCursor();
  }
}
