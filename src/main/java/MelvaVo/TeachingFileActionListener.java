/*
 * Routes teaching-file action commands from a viewer window to the teaching case manager or to the
 * collection dialog. handleEvent finds the window from the event and then matches the command
 * string. Both collaborators are looked up on each call from the window's session: the case
 * manager through the registry key itself, and the editor settings through the key's owner. A
 * command matching none of the five strings does nothing.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.awt.event.ActionEvent;

public final class TeachingFileActionListener extends ViewerAction2
{
  private TeachingFileEditAction registryKey;

  public TeachingFileActionListener(TeachingFileEditAction key)
  {
    this.registryKey = key;
  }

  public final void handleEvent(ActionEvent e)
    throws ServiceException
  {
    ViewerWindow view = EventUtil.findWindow(e);
    // equals is called on the command string, so a null action command throws NullPointerException
    // here.
    if (e.getActionCommand().equals("ADD_TEACHING_CASE_IMAGE")) {
      addTeachingCaseItems(view, false);
    }
    else if (e.getActionCommand().equals("ADD_TEACHING_CASE_SERIES")) {
      addTeachingCaseItems(view, true);
    }
    else if (e.getActionCommand().equals("TEACHING_CASE_EDITOR_FRAME")) {
      showCaseEditor(view);
    }
    else if (e.getActionCommand().equals("EDIT-TEACHING-FILE-CASE")) {
      editTeachingFileCase(view);
    }
    else if (e.getActionCommand().equals("CREATE_TEACHING_COLLECTION"))
      openCreateCollection(view);
  }

  private void openCreateCollection(ViewerWindow view)
  {
    EditorSettings editor = getCaseEditor(view);
    TeachingCollectionDialog teachingCollectionDialog = new TeachingCollectionDialog(
      view, editor);
    teachingCollectionDialog.show();
  }

  /**
   * Casts whatever the session holds under the key's owner; any other type there throws
   * ClassCastException.
   */
  private EditorSettings getCaseEditor(ViewerWindow view) {
    ViewerSession session = view.session;
    return (EditorSettings)session.getResultFor(this.registryKey.owner);
  }

  public final void showCaseEditor(ViewerWindow view) {
    TeachingCaseManager controller = getCaseController(view);
    controller.reset();
  }

  public final void addTeachingCaseItems(ViewerWindow view, boolean seriesOnly)
  {
    TeachingCaseManager controller = getCaseController(view);
    controller.addImage(view, seriesOnly);
  }

  private void editTeachingFileCase(ViewerWindow view)
    throws ServiceException
  {
    getCaseEditor(view);
    TeachingCase theCase = EditorSettings.getTeachingCase(view);

    // Empty callback, so completing the edit triggers no further action from this listener.
    CaseCallback callback = new CaseCallback() {
      public final void onComplete() {
      }
    };
    TeachingCaseManager controller = getCaseController(view);
    controller.editCase(view, theCase, callback);
  }

  /**
   * The module is found under the registry key itself, unlike getCaseEditor, which uses the key's
   * owner.
   */
  private TeachingCaseManager getCaseController(ViewerWindow view)
  {
    ViewerSession session = view.session;
    TeachingFileModule res = (TeachingFileModule)session.getResultFor(this.registryKey);
    return res.caseManager;
  }
}
