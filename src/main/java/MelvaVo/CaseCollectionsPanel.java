/*
 * Keeps an editable list of the teaching collections a case belongs to, recording each edit as a
 * pending change instead of applying it. Four sets hold the state: the collections the panel was
 * reset with, those added from a search, those removed from the reset list, and collections newly
 * created here. The table shows the union of the first, second and fourth sets. Each add, remove
 * or create updates the sets and then rebuilds the table model from combineItems, and the change
 * getters and hasChanges let the owner read what was edited.
 */
package MelvaVo;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;

import GuiUtilities.Table.DataModelTableModel;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class CaseCollectionsPanel
    extends DataModelPanel
{
    /**
     * Reuses the collection search's column definitions, so this table shows the same properties
     * as the search results.
     */
    public static final ModelProperty[] modelProperties =
        TeachingCollectionSearch.collectionProperties;

    private Set originalModels; // models the table was reset with
    /**
     * Collections picked from the search that were not pending removal; removing one again simply
     * forgets it.
     */
    private Set addedModels;
    /**
     * Collections from the reset list that the user removed; adding one back moves it to
     * originalModels again.
     */
    private Set removedModels;
    /**
     * Collections returned by the create dialog, kept apart from searched additions so they can be
     * reported separately.
     */
    private Set newCollections;
    /**
     * Editor context handed to the search and create dialogs; isModifiableByUser also casts it to
     * BasePreference to read the session user name, so it must be one.
     */
    private EditorSettings dataContext;
    private JButton createCollectionButton;

    /**
     * Starts with four empty sets and an empty table model, so the panel shows no rows until
     * resetModels or an edit fills it.
     */
    public CaseCollectionsPanel(EditorSettings dataContext,
                                AccessLevelChangeConfirm accessListener)
    {
        super(CaseCollectionsPanel.modelProperties, accessListener);
        this.originalModels = new HashSet();
        this.addedModels = new HashSet();
        this.removedModels = new HashSet();
        this.newCollections = new HashSet();
        this.dataContext = dataContext;
        ModelProperty[] tableProperties = this.properties;
        this.tableModel =
            new DataModelTableModel(new ArrayList(), tableProperties);
        String title = "Collections to which this case belongs";
        buildUi(title);
        installSelectionListener();
    }

    /**
     * Creates the three toolbar buttons with this panel as their action listener.
     */
    public void populateTable()
    {
        String addLabel = "Add to existing collections...";
        this.refreshButton =
            new JButton(addLabel,
                        IconLoader.loadIcon("associate.png", 24, 24));
        this.refreshButton.addActionListener(this);
        String removeLabel = "Remove from collections";
        this.actionButton =
            new JButton(removeLabel,
                        IconLoader.loadIcon("del-collection.png",
                                     24, 24));
        this.actionButton.addActionListener(this);
        String createLabel = "Create new collection...";
        this.createCollectionButton =
            new JButton(createLabel,
                        IconLoader.loadIcon("collection.png", 24,
                                     24));
        this.createCollectionButton.addActionListener(this);
        addButton(this.refreshButton);
        addButton(this.actionButton);
        addButton(this.createCollectionButton);
    }

    public void actionPerformed(ActionEvent event)
    {
        // Only the create button is handled here; events from the add and remove buttons fall
        // through to the superclass handler.
        if (event.getSource() == this.createCollectionButton)
            createNewCollection();
        else
            super.actionPerformed(event);
    }

    /**
     * Starts a fresh editing round: all pending changes are discarded and the given list becomes
     * the original set, so hasChanges is false afterwards. Duplicates in the list collapse into
     * one entry because the sets are hash sets.
     */
    public void resetModels(List collections)
    {
        resetSets(collections);
        List allCollections = combineItems();
        updateTable(allCollections);
    }

    private void updateTable(List items)
    {
        // A new table model is built on every change instead of editing the old one in place.
        this.tableModel =
            new DataModelTableModel(items, this.properties);
        this.table.setModel(this.tableModel);
    }

    private void resetSets(List collections)
    {
        this.newCollections.clear();
        this.originalModels.clear();
        this.addedModels.clear();
        this.removedModels.clear();
        this.originalModels.addAll(collections);
    }

    /**
     * Builds the dialog for searching collections to add but does not show it; currentSelections
     * is passed to the search.
     */
    public SearchPaneDialog loadData(Set currentSelections)
    {
        Window parent =
            (Window) SwingUtilities.getRoot(this);
        TeachingCollectionSearch associateSearch =
            new TeachingCollectionSearch(parent, this.dataContext,
                                         currentSelections);
        String variantString = "Add Case to Collections";
        Icon icon = IconLoader.loadIcon("associate.png");
        String title = "Add Case to Collections";
        SearchPaneDialog dialog =
            SearchPaneDialog.create(parent, associateSearch, variantString,
                                    icon, title);
        return dialog;
    }

    /**
     * Rows come out as originals, then searched additions, then new collections; within each group
     * the order follows hash set iteration.
     */
    public List combineItems()
    {
        List combinedList = new ArrayList();
        combinedList.addAll(this.originalModels);
        combinedList.addAll(this.addedModels);
        combinedList.addAll(this.newCollections);
        return combinedList;
    }

    /**
     * Opens the create dialog with an access policy derived from the selected rows; if it returns
     * a collection, that collection becomes a pending new collection, and a null result changes
     * nothing.
     */
    private void createNewCollection()
    {
        ViewerFrame parent =
            (ViewerFrame) SwingUtilities.getRoot(this);
        AccessLevelChangeConfirm levelChangeConfirm =
            new AccessLevelChangeConfirm() {
                public AccessLevel getAccessLevel()
                {
                    // Offers the collection-search access level only if some selected collection
                    // already has it; otherwise PRIVATE. Example: one private and one selected
                    // collection at that level gives that level, and with nothing selected the set
                    // is empty so PRIVATE is returned.
                    AccessLevel level =
                        TeachingFileSearchType.COLLECTION_SEARCH.accessLevel;
                    boolean wantPublic = getOtherLevels().contains(level);
                    return wantPublic ? level : AccessLevel.PRIVATE;
                }

                public boolean hasAssociations()
                {
                    return (!CaseCollectionsPanel.this
                                .getSelectedRowObjects().isEmpty());
                }

                public Set getAffectedLevels()
                {
                    throw new UnsupportedOperationException();
                }

                public boolean isAllowedChange(AccessLevel level1,
                                               AccessLevel level2)
                {
                    // Any access change is accepted for a new collection.
                    return true;
                }

                public Set getOtherLevels()
                {
                    // Collects the distinct access levels of the selected rows, casting each row
                    // to TeachingCollection.
                    Set levels = new HashSet();
                    for (Iterator i = CaseCollectionsPanel.this
                             .getSelectedRowObjects().iterator(); i.hasNext();)
                        levels.add(((TeachingCollection) i.next()).getAccessLevel());
                    return levels;
                }
            };
        CreateCollectionDialog dialog =
            new CreateCollectionDialog(parent, this.dataContext,
                                       levelChangeConfirm);
        TeachingCollection newCollection = dialog.showDialog();
        if (newCollection != null)
            addCollection(newCollection);
    }

    private void addCollection(TeachingCollection newCollection)
    {
        this.newCollections.add(newCollection);
        List items = combineItems();
        updateTable(items);
    }

    public Collection getAddedModels()
    {
        return Collections.unmodifiableCollection(this.addedModels);
    }

    public Collection getRemovedModels()
    {
        return Collections.unmodifiableCollection(this.removedModels);
    }

    public Collection getNewCollections()
    {
        return Collections.unmodifiableCollection(this.newCollections);
    }

    public static void onModify()
    {
        /* empty */
    }

    public void onAdd(AbstractDataModel model)
    {
        // A collection removed from the originals and then added back returns to originalModels,
        // so the two edits cancel out and hasChanges can turn false again; anything else counts as
        // a new addition.
        if (this.removedModels.remove(model))
            this.originalModels.add(model);
        else
            this.addedModels.add(model);
        List items = combineItems();
        updateTable(items);
    }

    public void onClear()
    {
        // Each selected row goes through onRemove, so the table is rebuilt once per row.
        Set toRemove = getSelectedRowObjects();
        Iterator i = toRemove.iterator();
        while (i.hasNext()) {
            AbstractDataModel model = (AbstractDataModel) i.next();
            onRemove(model);
        }
    }

    public void onRemove(AbstractDataModel model)
    {
        // A new collection or a searched addition is simply forgotten; only a collection from the
        // reset list is recorded as removed. Example: creating C and then removing it leaves
        // newCollections empty and nothing in removedModels.
        if (!this.newCollections.remove(model)
            && !this.addedModels.remove(model)) {
            this.originalModels.remove(model);
            this.removedModels.add(model);
        }
        List items = combineItems();
        updateTable(items);
    }

    public void clearAll()
    {
        List emptyList = new ArrayList();
        resetModels(emptyList);
    }

    public boolean hasChanges()
    {
        // True while any pending addition, removal or creation remains; removing an original and
        // re-adding it leaves no change.
        return (!this.addedModels.isEmpty() || !this.removedModels.isEmpty()
                || !this.newCollections.isEmpty());
    }

    private void installSelectionListener()
    {
        this.table.getSelectionModel().addListSelectionListener
        (new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event)
            {
                // On each selection change the remove button is enabled only if the user may
                // modify every selected collection; an empty selection also enables it, because
                // the check finds nothing to reject.
                CaseCollectionsPanel.this.actionButton
                    .setEnabled(isEditable(CaseCollectionsPanel.this));
            }
         });
    }

    private boolean isModifiableByUser()
    {
        // Stops at the first selected collection the session user may not modify.
        Set selectedRowObjects = getSelectedRowObjects();
        Iterator i = selectedRowObjects.iterator();
        while (i.hasNext()) {
            TeachingCollection collection = (TeachingCollection) i.next();
            BasePreference preference = (BasePreference) this.dataContext;
            String username = preference.session.username;
            if (!collection.isModifiableBy(username))
                return false;
        }
        return true;
    }

    public static boolean isEditable(CaseCollectionsPanel panel)
    {
        return panel.isModifiableByUser();
    }
}
