/*
 * Background task that deletes teaching collections through TeachingFileServices and, on success,
 * rebuilds the master table from its remaining rows. Errors go to the owning CaseDeleteAction to
 * be logged and shown in a dialog.
 */
package MelvaVo;

import GuiUtilities.Table.DataModelTableModel;
import GuiUtilities.Table.TableSorter;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.teachingfile.TeachingFileServices;

import java.util.ArrayList;
import java.util.Collection;

public final class CollectionDeleteTask extends TeachingFileTask {
  private final CaseDeleteAction action;
  private final Collection      items;

  public CollectionDeleteTask(CaseDeleteAction action, ViewerSession s, Collection collection) {
    super(s);
    this.action = action;
    this.items = collection;
  }

  public Object execute(TeachingFileServices services) throws Exception {
    services.deleteCollections(items);
    return null;
  }

  public void handleCancel() {}

  public void handleSuccess(Object result) {
    // Unwraps the TableSorter to read every row from the underlying DataModelTableModel.
    TableSorter mt = (TableSorter) (action.getSelectionSource().getMasterDetailPanel().getMasterTable().getModel());
    DataModelTableModel itemsModel = (DataModelTableModel) mt.getTableModel();
    // removeAll runs on a new list, leaving the model's own row list untouched; rows are matched
    // with equals, so each deleted collection must equal its table row to be dropped.
    ArrayList currentItems = new ArrayList(itemsModel.getAllRows());
    currentItems.removeAll(items);
    action.getSelectionSource().getMasterDetailPanel().setMasterTableModel(currentItems);
  }

  public void handleException(Exception e) {
    action.reportErrorFor("Error deleting teaching collections from the PACS", errorMessageFor(e, "Error deleting collections."), e);
  }
}
