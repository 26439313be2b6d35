package MelvaVo;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

/**
 * Allows a component to load another component as an editor.  In this implementation, the combo box is
 * used as the editor in the table.
 */
public final class ComponentEditorHost implements EditorProvider, ComponentProvider, SelectedDataSourceProvider {
    /** the custom combo box renderer */
    private static ComboBoxPanel renderer = new ComboBoxPanel();
    /** the custom editor for the table */
    private static FilterTableCellEditor editor = new FilterTableCellEditor();
    /** the table row model */
    public DataSourceRow model;

    /**
     * Constructor.
     * @param model a non-null DISource row element
     */
    public ComponentEditorHost(final DataSourceRow model) {
        this.model = model;
    }

    /**
     * Returns the table row element.
     * @return a non-null DISource row
     */
    public final DataSourceRow getModel() {
        return model;
    }

    /**
     * Returns a custom cell editor for the DI Source table.
     * @return a non-null javax.swing.table.TableCellEditor
     */
    public final TableCellEditor getCellEditor() {
        return editor;
    }

    /**
     * Returns always true since the combo box components are always editable.
     * @return true
     */
    public final boolean isEditable() {
        return true;
    }

    /**
     * Sets the current combo box with the corresponding DI Source table row.
     * @return a non-null combo box panel
     */
    public final Component getComponent() {
        // The renderer and editor are static and shared, so each call reloads the one panel with
        // this row; a component returned earlier then shows the latest row.
        renderer.loadFrom(this);
        return renderer;
    }

    /**
     * Returns a reference to the selected DI Source.
     * @return the data source of the table row
     */
    public final DataSource getSelectedDataSource() {
        // Throws if the model is null.
        return getModel().dataSource;
    }
}
