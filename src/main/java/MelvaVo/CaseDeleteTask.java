/*
 * Background task that deletes the given teaching cases through TeachingFileServices, then has the
 * owning CaseDeleteAction update its views with the same items, or log and show an error.
 * Cancellation does nothing further.
 */
package MelvaVo;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.teachingfile.TeachingFileServices;

import java.util.Collection;

public final class CaseDeleteTask extends TeachingFileTask {
  private final CaseDeleteAction action;
  private final Collection      items;

  public CaseDeleteTask(CaseDeleteAction action, ViewerSession s, Collection collection) {
    super(s);
    this.action = action;
    this.items = collection;
  }

  public Object execute(TeachingFileServices services) throws Exception {
    services.deleteCases(items);
    return null;
  }

  public void handleCancel() {}

  public void handleSuccess(Object result) {
    action.notifyRemoved(items);
  }

  public void handleException(Exception e) {
    action.reportErrorFor("Error deleting teaching cases from the PACS.", errorMessageFor(e, "Error deleting cases."), e);
  }
}
