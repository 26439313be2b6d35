/*
 * Builds a new collection through a form dialog. The constructor stores the collection source
 * before calling layoutDialog. createContentPanel hands that source and the parent session's user
 * name to the form panel. ok saves the panel's built collection in the inherited collection field
 * and disposes.
 */
package MelvaVo;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Handles interaction with user to create new collections.
 */
public final class CreateCollectionDialog extends AbstractTeachingCollectionDialog implements ActionListener
{
  private CreateCollectionPanel collectionPanel;
  private AccessLevelChangeConfirm collectionSource;

  public CreateCollectionDialog(SessionFrame parent, EditorSettings editorSettings, AccessLevelChangeConfirm collectionSource)
  {
    super(parent, "Create New Collection", editorSettings);
    this.collectionSource = collectionSource;
    layoutDialog(parent);
  }

  public JPanel createContentPanel()
  {
    // Assumes the parent is a SessionFrame, as passed to the constructor.
    SessionFrame vf = (SessionFrame) getParent();
    String userName = vf.session.username;
    collectionPanel = new CreateCollectionPanel(userName, collectionSource);
    return collectionPanel;
  }

  public String getButtonLabel()
  {
    return "Create";
  }

  public void ok()
  {
    // This needs createContentPanel to have run first, since collectionPanel is only assigned
    // there.
    collection = collectionPanel.buildCollection();
    dispose();
  }
}
