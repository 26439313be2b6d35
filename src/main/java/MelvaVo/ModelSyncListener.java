/*
 * Keeps a source table's rows in step with change events from one viewer model's data source. The
 * table model is taken once, at construction. Property events for name or description retitle the
 * matching row and re-sort the table, and events of type ViewSettingsPanel reload every row from
 * the owner's series list.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

public final class ModelSyncListener implements EventListener
{
  private SourceTableModel model;
  private ViewerModel owner;

  public ModelSyncListener(DataSourceTable sourceTable, ViewerModel owner)
  {
    SourceTableModel tm = (SourceTableModel) sourceTable.getModel();
    this.model = tm;
    this.owner = owner;
  }

  public void eventReceived(EventObject eventObject)
  {
    if (!(eventObject instanceof DataSourceChangeEvent))
    {
      return;
    }
    // only events from the owner's source are handled
    if (!eventObject.getSource().equals(owner.getSource()))
    {
      return;
    }
    if (eventObject instanceof SourcePropertyEvent)
    {
      onPropertyChanged((SourcePropertyEvent) eventObject);
    }
    else if (eventObject instanceof ViewSettingsPanel)
    {
      refresh();
    }
  }

  private void refresh()
  {
    model.setSources(owner.getSeriesList());
  }

  private void onPropertyChanged(SourcePropertyEvent eventObject)
  {
    SourceTableModel tableModel = model;
    DataSourceRow row = tableModel.findRow(eventObject.handler);
    if (row == null)
    {
      return;
    }
    if (eventObject.event.getPropertyName().equals("name") ||
            eventObject.event.getPropertyName().equals("description"))
    {
      // The title is always read from getName, so a description change re-reads the current name;
      // handlers with no row are ignored.
      row.title = ((DataSource) eventObject.getSource()).getName();
      tableModel.sortRows();
    }
  }
}
