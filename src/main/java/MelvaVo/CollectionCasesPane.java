/*
 * Panel listing the cases in a collection in an editable table built from the supplied list, with
 * buttons labelled for adding and removing cases. loadData builds a search dialog for picking
 * cases to add. onAdd, onRemove and onClear change the table model, and getAllCases reads the
 * model's current rows.
 */
package MelvaVo;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;

import GuiUtilities.Table.MutableDataModelTableModel;

import java.awt.Window;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public final class CollectionCasesPane extends DataModelPanel
{
    public static final ModelProperty[] CASE_COLUMNS =
        TeachingCaseSearchPanel.TEACHING_CASE_PROPERTIES;

    private EditorSettings teachingFileService;

    public CollectionCasesPane(EditorSettings teachingFileService, List cases,
                               AccessLevelChangeConfirm mainPane)
    {
        super(CASE_COLUMNS, mainPane);
        this.teachingFileService = teachingFileService;

        tableModel = new MutableDataModelTableModel(cases, properties);

        buildUi("Cases in this collection");
    }

    public final void populateTable()
    {
        // The add button is stored in the inherited refreshButton field and the remove button in
        // actionButton, and this pane listens to both.
        refreshButton = new JButton("Add Cases...", IconLoader.getScaledIcon("associate.png", 24, 24));
        refreshButton.addActionListener(this);
        actionButton = new JButton("Remove Cases", IconLoader.getScaledIcon("del-collection.png", 24, 24));
        actionButton.addActionListener(this);

        addButton(refreshButton);
        addButton(actionButton);
    }

    /**
     * The root of this component is cast to Window, so the pane must already sit inside a window
     * when this runs.
     */
    public final SearchPaneDialog loadData(Set selectedSeries)
    {
        Window mainFrame = (Window) SwingUtilities.getRoot(this);
        return SearchPaneDialog.create(mainFrame,
                                        new TeachingCaseSearchPanel(mainFrame, teachingFileService,
                                                                    selectedSeries),
                                        "Add Cases",
                                        IconLoader.getIcon("associate.png"),
                                        "Add Cases");
    }

    public final List getAllCases()
    {
        return getCaseModel().getAllRows();
    }

    public final void onAdd(AbstractDataModel addedItem)
    {
        MutableDataModelTableModel caseModel = getCaseModel();
        caseModel.appendRow(addedItem);
    }

    public final void onRemove(AbstractDataModel selectedItem)
    {
        MutableDataModelTableModel caseModel = getCaseModel();
        caseModel.deleteRow(caseModel.indexOf(selectedItem));
    }

    public final void onClear()
    {
        int[] indices = table.getSelectedRows();
        // Deletes from the highest selected index down so that earlier deletions don't shift the
        // indices still to go. With rows 1 and 3 selected, deleting 1 first would move row 3 to
        // index 2, and the wrong row would be removed.
        for (int i = indices.length-1; i >= 0; i--) {
            getCaseModel().deleteRow(indices[i]);
        }
    }

    private MutableDataModelTableModel getCaseModel()
    {
        return (MutableDataModelTableModel) table.getModel();
    }
    
}
