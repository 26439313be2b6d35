/*
 * Menu handler that deletes the selected teaching cases or collections from the server after
 * asking the user to confirm. The menu item's action command picks which kind; the selection is
 * read from the provider's master-detail panel, and a delete task runs under a cancellable worker
 * controller owned by the workspace frame. The tasks call back through the package-level methods
 * at the end: case deletions update the teaching tabs, and failures are logged and shown in an
 * error dialog.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public final class CaseDeleteAction implements ActionListener {
    private WorkspaceFrame owner;
    /**
     * True when cases are taken from the master table, false when from the detail table;
     * collections always use the master table.
     */
    private boolean      masterLevel;
    private MasterDetailProvider selectionSource;
    
    public CaseDeleteAction(WorkspaceFrame owner, MasterDetailProvider selectionSource, boolean isMasterLevel) {
        this.owner = owner;
        this.masterLevel = isMasterLevel;
        this.selectionSource = selectionSource;
    }
    
    public void actionPerformed(ActionEvent event){
        // Expects the source to be a menu item; commands other than the two below are ignored.
        String command = ((JMenuItem)event.getSource()).getActionCommand();
        
        if (command.equals("Delete selected cases")) {
            deleteCases();
        } else if (command.equals("Delete selected collections")) {
            deleteCollections();
        }
    }
    
    private void removeFromViews(Collection deletedItems){
        TeachingTabs teachingTabs = TeachingFileMenuExtender.getSearchFrameExtender(owner);
        // The deleted items are handed to the teaching tabs through setCollections.
        teachingTabs.setCollections(deletedItems);
    }
    
    private void deleteCases(){
        Collection selection = (masterLevel) ? selectionSource.getMasterDetailPanel().getMasterSelections() : selectionSource.getMasterDetailPanel().getDetailSelections() ;
        if (!confirmDelete("teaching case", selection.size())) {
            return;
        }
        ViewerSession s = owner.session;
        
        CaseDeleteTask task = new CaseDeleteTask(this, s, selection);
        
        // The controller runs the task with a Cancel option; the task's handleSuccess or
        // handleException calls back into this action.
        WorkerController controller = WorkerControllerUtilities.createCancellableController(task, owner, IconLoader.getIcon("connect-to-server.png"), "Searching Teaching Files");
        controller.start();        
    }
    
    private void deleteCollections(){
        Collection selection = selectionSource.getMasterDetailPanel().getMasterSelections();
        if (!confirmDelete("teaching collection", selection.size())) {
            return;
        }
        ViewerSession s = owner.session;
        
        CollectionDeleteTask task = new CollectionDeleteTask(this, s, selection);
        
        WorkerController controller = WorkerControllerUtilities.createCancellableController(task, owner, IconLoader.getIcon("connect-to-server.png"), "Searching Teaching Files");
        controller.start();        
    }
    
    private boolean confirmDelete(String string, int numItems) {
        // Example: 3 items of "teaching case" give "these 3 teaching cases?", while 1 or 0 items
        // give "this teaching case?".
        String question = "Are you sure you want to delete " + (numItems > 1 ? "these " + numItems + " " + string + "s?" : "this " + string + "?");
        
        int option = MultiMonitorOptionDialog.showConfirmDialog(owner, question, "Delete " + string + "s", JOptionPane.YES_NO_OPTION);
        // Any answer but Yes, including closing the dialog, cancels the delete.
        if (JOptionPane.YES_OPTION != option) return false;
        
        return true;
    }
    
    private void reportError(String title, String description, Throwable t) 
    {
        DebugLog.exception(title + ": " + description, t);
        // DEFAULT_OPTION with ERROR_MESSAGE shows a plain error notice; the returned choice is
        // ignored.
        MultiMonitorOptionDialog.showConfirmDialog(owner, description, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    // Accessors used by the delete tasks
    void notifyRemoved(Collection deletedItems) {
        removeFromViews(deletedItems);
    }

    void reportErrorFor(String title, String description, Throwable t) {
        reportError(title, description, t);
    }

    MasterDetailProvider getSelectionSource() {
        return selectionSource;
    }
}
