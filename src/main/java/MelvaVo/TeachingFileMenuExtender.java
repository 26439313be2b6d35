/*
 * Adds teaching-file actions to viewer menus: edit and delete case items for the master and detail
 * menus, and create, edit and delete collection items for the actions menu. The constructor builds
 * all seven items, then listens on the workspace frame for table selection events. Each event
 * enables or disables the matching edit and delete items according to how many entries are
 * selected and whether the session user may modify all of them. Panels are found through the
 * TeachingTabs extension each time they are needed. The public static helpers let the anonymous
 * listeners reach private members, and the event and extension classes are looked up by name once
 * and then cached.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.datamodels.teachingfile.Accessible;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Extends the teaching file menus with collection and case create/edit/delete actions.
 */

public final class TeachingFileMenuExtender extends ViewerExtension {
    private static final String EDIT_CASE_LABEL = "Edit selected case";
    private static final String EDIT_COLLECTION_LABEL = "Edit selected collection";
    private static final String CREATE_COLLECTION_LABEL = "Create collection";
    public static final String DELETE_CASES_COMMAND = "Delete selected cases";
    public static final String DELETE_COLLECTIONS_COMMAND = "Delete selected collections";
    private static final boolean ENABLED_FLAG = true;
    private static final boolean DISABLED_FLAG = false;

    /**
     * The workspace frame, which supplies the session, the user name, the TeachingTabs extension
     * and the event registration.
     */
    private final WorkspaceFrame context;
    private final TeachingFileEditAction teachingFileRef;
    /**
     * Looked up from the session under the edit action's owner, and passed to both collection
     * dialogs.
     */
    private EditorSettings teachingFileService;
    private EventListener selectionListener;
    private JMenuItem editCaseMasterItem;
    private JMenuItem editCaseDetailItem;
    private JMenuItem deleteCaseMasterItem;
    private JMenuItem deleteCaseDetailItem;
    private JMenuItem createCollectionItem;
    private JMenuItem editCollectionItem;
    private JMenuItem deleteCollectionItem;
    /**
     * Class objects cached on first use by loadClass; each stays null until then.
     */
    public static Class tableSelectionEventClass;
    public static Class searchFrameExtenderClass;

    public TeachingFileMenuExtender(WorkspaceFrame context, TeachingFileEditAction teachingFileRef) {
        super(context.session);
        this.context = context;
        this.teachingFileRef = teachingFileRef;
        teachingFileService = (EditorSettings)context.session.getResultFor(this.teachingFileRef.owner);
        // The items are created before the listener is registered, because the listener enables
        // and disables them.
        createMenuItems();
        registerSelectionListener();
    }

    private void createMenuItems() {
        editCaseMasterItem = createEditCaseItem(true);
        editCaseDetailItem = createEditCaseItem(false);
        deleteCaseMasterItem = createDeleteCasesItem(true);
        deleteCaseDetailItem = createDeleteCasesItem(false);

        createCollectionItem = createCreateCollectionItem();
        editCollectionItem = createEditCollectionItem();
        deleteCollectionItem = createDeleteCollectionsItem();
    }

    private void registerSelectionListener() {
        selectionListener = new EventListener() {
            public final void eventReceived(EventObject tableSelectionEvent) {
                JTable table = (JTable)tableSelectionEvent.getSource();
                // The panel for true belongs to the case tab and the one for false to the
                // collection tab; both lookups throw IllegalStateException if the TeachingTabs
                // extension cannot be found.
                MasterDetailPanel masterPanel = getMasterDetailPanelOf(TeachingFileMenuExtender.this, true);
                MasterDetailPanel detailPanel = getMasterDetailPanelOf(TeachingFileMenuExtender.this, false);
                // The source table picks which items to update: the case tab's master table
                // updates the master case items, the collection tab's detail table updates the
                // detail case items, and its master table updates the collection items; other
                // tables are ignored.
                if (table == masterPanel.getMasterTable()) {
                    updateMenuStateFor(TeachingFileMenuExtender.this, masterPanel, true);
                }
                else if (table == detailPanel.getDetailTable()) {
                    updateMenuStateFor(TeachingFileMenuExtender.this, detailPanel, false);
                }
                else if (table == detailPanel.getMasterTable()) {
                    updateCollectionState(TeachingFileMenuExtender.this);
                }
            }
        };

        // The first call loads the event class by name and stores it in the static field, and
        // later calls reuse it.
        context.addEventListener(
            tableSelectionEventClass == null ?
                (tableSelectionEventClass = loadClass("GuiUtilities.Table.TableSelectionEvent")) :
                tableSelectionEventClass, selectionListener);
    }

    /** Updates enabledness of edit and delete actions based on what is selected */
    private void updateMenuState(MasterDetailPanel p, boolean areMasters) {
        Collection selectedAccessibles = getSelections(p, areMasters);

        // allModifiable returns true for an empty selection, so delete is enabled even with
        // nothing selected, while edit needs exactly one entry; two modifiable cases enable delete
        // only, and one enables both.
        boolean canModify = allModifiable(selectedAccessibles);
        boolean canEdit = canModify && selectedAccessibles.size() == 1;

        JMenuItem editItem, deleteItem;

        // true selects the master-menu items and the master selections, false the detail ones.
        if (areMasters) {
            editItem = editCaseMasterItem;
            deleteItem = deleteCaseMasterItem;
        }
        else {
            editItem = editCaseDetailItem;
            deleteItem = deleteCaseDetailItem;
        }

        editItem.setEnabled(canEdit);
        deleteItem.setEnabled(canModify);
    }

    private void updateCollectionMenuState() {
        MasterDetailPanel p = getMasterDetailPanel(false);
        Collection masterSelections = p.getMasterSelections();
        // This always reads the collection tab's master selection, whichever table fired the
        // event.
        boolean canModify = allModifiable(masterSelections);
        deleteCollectionItem.setEnabled(canModify);
        // The size check keeps the edit item disabled unless exactly one collection is selected.
        editCollectionItem.setEnabled(masterSelections.size() == 1 && canModify);
    }

    /**
     * Stops at the first entry the session user may not modify; each element must be an
     * Accessible, or the cast throws ClassCastException.
     */
    private boolean allModifiable(Collection selections) {
        for (Iterator iterator = selections.iterator(); iterator.hasNext();) {
            Accessible object = (Accessible)iterator.next();
            if (!object.isModifiableBy(context.session.username)) {
                return false;
            }
        }
        return true;
    }

    public final boolean contributeMenu(MenuType mo, MinimalMenuInterface mmi) {
        // Menus are matched by identity against the ModelKey constants; true tells the caller that
        // items were added, and false that this menu gets none.
        if (mo == ModelKey.MASTER_MENU) {
            mmi.add(editCaseMasterItem);
            mmi.add(deleteCaseMasterItem);
            return true;
        }
        if (mo == ModelKey.DETAIL_MENU) {
            mmi.add(editCaseDetailItem);
            mmi.add(deleteCaseDetailItem);
            return true;
        }
        if (mo == ModelKey.ACTIONS_MENU) {
            mmi.add(createCollectionItem);
            mmi.add(editCollectionItem);
            mmi.add(deleteCollectionItem);
            return true;
        }
        return false;
    }

    public final boolean contributeToolBar(ToolBarContext location, JToolBar toolBar) {
        // Adds no toolbar items, and handleEvent below ignores every viewer event.
        return false;
    }

    public final void handleEvent(ViewerEvent event) {
    }

    public final void decorateComponent(ViewerRegion region, Component component) {
        // Only the table region gets the mouse listener; every other region is left as it is.
        if (region != ModelKey.TABLE_REGION)
            return;

        component.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                // A left click with a click count of two or more asks to edit the selected
                // collection, using the collection tab's selection whichever table was clicked.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2) {
                    onEditCollection(TeachingFileMenuExtender.this);
                }
            }
        });
    }

    // Creates the menu item for editing collections
    private JMenuItem createEditCollectionItem() {
        JMenuItem editCollectionItem = new JMenuItem(EDIT_COLLECTION_LABEL, IconLoader.loadIcon("edit-collection.png", // NOT NLS
                16, 16));
        editCollectionItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                onEditCollection(TeachingFileMenuExtender.this);
            }
        });
        return editCollectionItem;
    }

    // Creates the menu item for creating collections
    private JMenuItem createCreateCollectionItem() {
        JMenuItem editCollectionItem = new JMenuItem(CREATE_COLLECTION_LABEL, IconLoader.loadIcon("add-collection.png", // NOT NLS
                16, 16));
        editCollectionItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                onCreateCollection(TeachingFileMenuExtender.this);
            }
        });
        return editCollectionItem;
    }

    private JMenuItem createEditCaseItem(final boolean masterMenu) {
        JMenuItem editCaseItem = new JMenuItem(EDIT_CASE_LABEL, IconLoader.loadIcon("case-frame.png", 16, 16)); // NOT
                                                                                                                // NLS
        editCaseItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { // Edit the case
                // The panel is fetched at click time, so the item acts on the current selection of
                // the menu it was built for.
                MasterDetailPanel masterDetailPanel = getMasterDetailPanelOf(TeachingFileMenuExtender.this, masterMenu);
                Collection selectedCases = getSelectedCases(TeachingFileMenuExtender.this, masterDetailPanel, masterMenu);
                // Takes the first selected case. Normally the item is enabled only for a single
                // modifiable selection, and an empty selection does nothing.
                if (selectedCases.isEmpty())
                    return;
                TeachingCase teachingCase = (TeachingCase)selectedCases.iterator().next();
                // The module is looked up at click time from the session under the edit action
                // itself, whereas the constructor's lookup uses the action's owner.
                TeachingFileModule module = (TeachingFileModule)getExtenderServices(TeachingFileMenuExtender.this).getResultFor(getTeachingFileRef(
                        TeachingFileMenuExtender.this));
                TeachingCaseLoader.openCaseEditor(
                    getContext(TeachingFileMenuExtender.this),
                    module,
                    teachingCase);
            }
        });
        return editCaseItem;
    }

    private JMenuItem createDeleteCasesItem(final boolean viewMaster) {
        JMenuItem deleteCaseItem = new JMenuItem(DELETE_CASES_COMMAND, IconLoader.loadIcon("del-case.png", 16, 16)); // NOT
                                                                                                                     // NLS
        deleteCaseItem.setActionCommand(DELETE_CASES_COMMAND);

        // The provider resolves the panel again each time it is asked, rather than holding one
        // captured when the item was built.
        MasterDetailProvider mdp = new MasterDetailProvider() {
            public final MasterDetailPanel getMasterDetailPanel() {
                return getMasterDetailPanelOf(TeachingFileMenuExtender.this, viewMaster);
            }
        };

        deleteCaseItem.addActionListener(new CaseDeleteAction(context, mdp, viewMaster));
        return deleteCaseItem;
    }

    private JMenuItem createDeleteCollectionsItem() {
        JMenuItem deleteCollectionsItem = new JMenuItem(DELETE_COLLECTIONS_COMMAND, IconLoader.loadIcon("del-collection.png", // NOT
                                                                                                                                                                             // NLS
                16, 16));
        deleteCollectionsItem.setActionCommand(DELETE_COLLECTIONS_COMMAND);

        MasterDetailProvider mdp = new MasterDetailProvider() {
            public final MasterDetailPanel getMasterDetailPanel() {
                return getMasterDetailPanelOf(TeachingFileMenuExtender.this, false);
            }
        };

        deleteCollectionsItem.addActionListener(new CaseDeleteAction(context, mdp, false));
        return deleteCollectionsItem;
    }

    private MasterDetailPanel getMasterDetailPanel(boolean viewMaster) {
        TeachingTabs searchFrameExtender = getSearchFrameExtender(context);

        // Throws instead of returning null, so callers never receive a null panel.
        if (searchFrameExtender == null)
            throw new IllegalStateException("mTeachingFileViewSearchFrameExtender is null.");

        if (viewMaster)
            return searchFrameExtender.caseTab.getMasterDetailPanel();
        else
            return searchFrameExtender.collectionTab.getMasterDetailPanel();
    }

    private void editSelectedCollection() {
        MasterDetailPanel p = getMasterDetailPanel(false);
        Collection selectedAccessibles = p.getMasterSelections();

        // Does nothing when nothing is selected, for example a double click on an empty table.
        if (selectedAccessibles.isEmpty())
            return;
        TeachingCollection selectedCollection = (TeachingCollection)selectedAccessibles.iterator().next();

        // A collection the user may not modify is skipped without any message.
        if (!selectedCollection.isModifiableBy(context.session.username))
            return;

        TeachingCollectionDialog cd;

        // The dialog's owner is the panel's root window, which must be a Frame for this cast to
        // succeed.
        cd = new TeachingCollectionDialog(
            (Frame)SwingUtilities.getRoot(p),
            teachingFileService,
            selectedCollection);
        cd.showDialog();
        // Runs after showDialog returns, telling the collections table that its model has changed.
        p.masterTableModelChanged();
    }

    private void createCollection() {
        MasterDetailPanel p = getMasterDetailPanel(false);
        TeachingCollectionDialog cd;
        cd = new TeachingCollectionDialog((Frame)SwingUtilities.getRoot(p), teachingFileService);
        cd.show();
    }

    public static TeachingTabs getSearchFrameExtender(WorkspaceFrame context) {
        // Finds the TeachingTabs extension by its class, which is loaded by name on first use and
        // cached; a null result is rejected in getMasterDetailPanel.
        return (TeachingTabs)context.findExtension(searchFrameExtenderClass == null ?
            (searchFrameExtenderClass = loadClass("MelvaVo.TeachingTabs")) :
            searchFrameExtenderClass);
    }

    private static Collection getSelections(MasterDetailPanel p, boolean viewMaster) {
        // true gives the master selections, false the detail selections.
        return viewMaster ? p.getMasterSelections() : p.getDetailSelections();
    }

    /**
     * These static helpers forward to private members and fields, letting the anonymous listeners
     * and adapters reach them through an explicit extender argument.
     */
    public static MasterDetailPanel getMasterDetailPanelOf(TeachingFileMenuExtender extender, boolean viewMaster) {
        return extender.getMasterDetailPanel(viewMaster);
    }

    public static void updateMenuStateFor(TeachingFileMenuExtender extender, MasterDetailPanel masterDetailPanel, boolean viewMaster) {
        extender.updateMenuState(masterDetailPanel, viewMaster);
    }

    public static void updateCollectionState(TeachingFileMenuExtender extender) {
        extender.updateCollectionMenuState();
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            // A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException
            // as its cause, so callers need no checked exception handling.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    public static void onEditCollection(TeachingFileMenuExtender extender) {
        extender.editSelectedCollection();
    }

    public static void onCreateCollection(TeachingFileMenuExtender extender) {
        extender.createCollection();
    }

    public static Collection getSelectedCases(TeachingFileMenuExtender extender, MasterDetailPanel masterDetailPanel,
            boolean viewMaster) {
        return getSelections(masterDetailPanel, viewMaster);
    }

    public static TeachingFileEditAction getTeachingFileRef(TeachingFileMenuExtender extender) {
        return extender.teachingFileRef;
    }

    public static ViewerSession getExtenderServices(TeachingFileMenuExtender extender) {
        // owner is the ViewerSession field inherited from ViewerExtension.
        return extender.owner;
    }

    public static WorkspaceFrame getContext(TeachingFileMenuExtender extender) {
        return extender.context;
    }
}
