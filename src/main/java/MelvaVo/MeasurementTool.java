/*
 * Base for measurement tools: shows a cross cursor, reports the fixed title MEASUREMENT whatever
 * title the constructor got, and presents through a MeasurementCursorTool.
 */
package MelvaVo;

import java.awt.Cursor;

public abstract class MeasurementTool
  extends NamedViewerItem
{
  public MeasurementTool(final String title)
  {
    super(title);
  }

  @Override
  public Cursor getCursor()
  {
    return MouseCursors.crossCursor;
  }

  public final String getTitle()
  {
    return "MEASUREMENT";
  }

  @Override
  public final MouseTool createPresenter()
  {
    return new MeasurementCursorTool(this, null);
  }
}
