/*
 * A preferences panel that edits the window/level presets bound to the function keys F3 to F12,
 * along with the default and fallback window settings of the first series view description. The
 * presets are loaded from the LayoutProtocol into a read-only table sorted by key. Selecting a row
 * copies its values into the key combo and the name, width and level fields. Add, Update and
 * Remove change only the table model, and the button states are recomputed after each keystroke,
 * key change and row change from uniqueness checks over the table rows. Nothing reaches the store
 * until onCleanup, which replaces the store's preset list with the table rows. The controls are
 * built in onInitialize, and the other methods rely on it having run.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.ParagraphLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public final class KeyPresetPanel extends FormPanel implements ActionListener{
    
    /**
     * Each action handled by actionPerformed sets this owner's active flag.
     */
    private UserPreferencesPanel owner;
    private LayoutProtocol presetStore;
    private SeriesViewDescription presetState;
    
    private DefaultTableModel tableModel;
    private JTable presetTable;
    /**
     * The row whose values were last copied into the fields, or -1 for none. It is kept apart from
     * the table's own selection so that selectRow can compare the fields against the row that was
     * shown before the selection moved.
     */
    private int selectedRow = -1;
    
    private JComboBox keyCombo;
    private JTextField nameField;
    private JFormattedTextField widthField;
    private JFormattedTextField levelField;
    
    private JButton addButton;
    private JButton updateButton;
    private JButton removeButton;
    
    /**
     * Reads the default and fallback combos from presetState when it is created, and writes them
     * back in onCleanup.
     */
    private WindowLevelSettingsPanel propertiesEditor;
        
    // fixed column indices
    private static final int KEY_COLUMN = 0;
    private static final int NAME_COLUMN = 1;
    private static final int WIDTH_COLUMN = 2;
    private static final int LEVEL_COLUMN = 3;
    
    /**
     * Matches the -1 that JTable.getSelectedRow returns when nothing is selected. It is also
     * passed as the column argument to changeSelection.
     */
    private static final int NO_ROW = -1;
    
    /**
     * These headers double as column identifiers for presetTable.getColumn, so changing a header
     * text changes those lookups too.
     */
    private final String[] columnNames = new String[] { "Key", "Preset Name", "Width", "Level" };
    
    /**
     * The combo offers these keys in this order. The table shows the key text, and rows are
     * matched and sorted on it.
     */
    private final String[] functionKeys = { "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12" };
    
    public KeyPresetPanel(String title, ModalityToolConfig config, LayoutProtocol presetStore,UserPreferencesPanel owner) {
        super(title, config);
        this.owner = owner;
        this.presetStore = presetStore;
        // only the first series view description is edited here
        this.presetState = this.presetStore.getSeriesViewDescription(0);
    }
    
    /**
     * The properties section goes at the top and the presets section fills the rest.
     */
    public void onInitialize() {
        setLayout(new BorderLayout());
        add(BorderLayout.NORTH, createPropertiesPanel());
        add(BorderLayout.CENTER, createPresetsPanel());
    }
    
    private JPanel createPropertiesPanel() {
        final ParagraphLayout pl = new ParagraphLayout();
        JPanel result = new JPanel(pl);
        result.setBorder(new CompoundBorder(new EmptyBorder(3, 3, 3, 3), new TitledBorder(new EtchedBorder(), " Properties ")));
        // The editor's labels and combos are public fields, and they are placed directly into this
        // ParagraphLayout panel.
        propertiesEditor = new WindowLevelSettingsPanel(presetStore);
        propertiesEditor.readSettings(presetState);
        result.add(propertiesEditor.defaultLevelLabel);
        result.add(propertiesEditor.defaultCombo);
        result.add(propertiesEditor.fallbackLabel, ParagraphLayout.NEW_PARAGRAPH);
        result.add(propertiesEditor.fallbackCombo);
        return result;
    }
    
    private JPanel createPresetsPanel() {
        JPanel result = new JPanel(new BorderLayout());
        result.setBorder(new CompoundBorder(new EmptyBorder(3, 3, 3, 3), new TitledBorder(new EtchedBorder(), " Presets ")));
        // create the table in the middle containing previously saved settings
        setupTable(createTableModel(buildTableRows()));
        // sort the items
        sortRows();
        // don't allow the table to focus
        presetTable.setFocusable(false);
        // determine the table size and wrap in a scroll pane
        JScrollPane scrollPane = new JScrollPane(presetTable);
        // Only the preferred size is set here. The scroll pane stretches with the BorderLayout
        // centre.
        scrollPane.setPreferredSize(new Dimension(600, 150));
        // add text fields with the values from the selected row
        if (functionKeys.length == 0)
            throw new IllegalStateException("KEYS array must contain at least one value.");
        // the key field
        keyCombo = new JComboBox(functionKeys);
        // The first key is preselected, which is why the array must not be empty.
        keyCombo.setSelectedIndex(0);
        // Changing the key can make it used or unused, so Add and Update are re-evaluated.
        keyCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateButtonStates();
            }
        });
        // the preset name field
        nameField = new JTextField();
        // the window width
        widthField = new JFormattedTextField(NumberFormat.getNumberInstance());
        // the window level value
        levelField = new JFormattedTextField(NumberFormat.getNumberInstance());
        // wire up
        nameField.addActionListener(this);
        // Pressing Enter in any of these fields fires actionPerformed. That acts as Update if
        // Update is enabled, otherwise as Add if Add is enabled.
        widthField.addActionListener(this);
        levelField.addActionListener(this);
        // Uses keyReleased so the check sees the field text after the typed character has been
        // entered.
        KeyAdapter ka = new KeyAdapter() {
            public void keyReleased(final KeyEvent e) {
                updateButtonStates();
            }
        };
        nameField.addKeyListener(ka);
        widthField.addKeyListener(ka);
        levelField.addKeyListener(ka);
        // create a label for each field
        JLabel keyLabel = new JLabel("Key");
        JLabel settingsLabel = new JLabel("Preset Name");
        JLabel widthLabel = new JLabel("Width");
        JLabel levelLabel = new JLabel("Level");
        // used to always share the same size as the text field below
        final GridBagLayout fieldsPanelLayout = new GridBagLayout();
        final GridBagConstraints fieldsPanelConstraints = new GridBagConstraints();
        JPanel fieldsPanel = new JPanel(fieldsPanelLayout);
        // Filling both ways with the same weightx makes the four columns share the width equally,
        // so each label sits over its field.
        fieldsPanelConstraints.fill = GridBagConstraints.BOTH;
        fieldsPanelConstraints.weightx = 1.0;
        // add a label for each field
        fieldsPanelLayout.setConstraints(keyLabel, fieldsPanelConstraints);
        fieldsPanel.add(keyLabel);
        fieldsPanelLayout.setConstraints(settingsLabel, fieldsPanelConstraints);
        fieldsPanel.add(settingsLabel);
        fieldsPanelLayout.setConstraints(widthLabel, fieldsPanelConstraints);
        fieldsPanel.add(widthLabel);
        // REMAINDER ends the label row after the level label, so the controls added next start a
        // new row.
        fieldsPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;;
        fieldsPanelLayout.setConstraints(levelLabel, fieldsPanelConstraints);
        fieldsPanel.add(levelLabel);
        // add a text field for each field
        fieldsPanelConstraints.gridwidth = 1;
        fieldsPanelLayout.setConstraints(keyCombo, fieldsPanelConstraints);
        fieldsPanel.add(keyCombo);
        fieldsPanelLayout.setConstraints(nameField, fieldsPanelConstraints);
        fieldsPanel.add(nameField);
        fieldsPanelLayout.setConstraints(widthField, fieldsPanelConstraints);
        fieldsPanel.add(widthField);
        fieldsPanelLayout.setConstraints(levelField, fieldsPanelConstraints);
        fieldsPanel.add(levelField);
        addButton = new JButton("Add");
        removeButton = new JButton("Remove");
        updateButton = new JButton("Update");
        // wire up buttons to state
        updateButtonStates();
        // wire up
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        updateButton.addActionListener(this);
        // line the buttons up horizontally
        Box cb = new Box(BoxLayout.X_AXIS);
        cb.setBorder(new EmptyBorder(8, 0, 8, 0));
        cb.add(addButton);
        cb.add(Box.createHorizontalStrut(12));
        cb.add(updateButton);
        cb.add(Box.createHorizontalStrut(12));
        cb.add(removeButton);
        JPanel ep = new JPanel(new BorderLayout());
        ep.setBorder(new EmptyBorder(3, 3, 3, 3));
        ep.add(BorderLayout.CENTER, fieldsPanel);
        ep.add(BorderLayout.SOUTH, cb);
        result.add(BorderLayout.CENTER, scrollPane);
        result.add(BorderLayout.SOUTH, ep);
        return result;
    }
    
    /**
     * Orders keys by the integers that parseFunctionKey returns for them, the same values
     * onCleanup stores as preset indexes. Plain string order would put F10 before F3.
     */
    private static int compareKeys(String k1, String k2) {
        // controlled comparison of function keys
        return FunctionKeyHandler.parseFunctionKey(k1) - FunctionKeyHandler.parseFunctionKey(k2);
    }

    /*************************************************
    * Methods for accessing the table model
    */
    
    private Object[][] buildTableRows() {
        // Each row holds the key text, the label, and the width and centre rounded to the nearest
        // integer. For example, 399.5 becomes 400, so saving writes back whole numbers.
        List presets = presetStore.getWindowLevelPresets();
        // An empty store gives a table with zero rows but all four columns.
        if (presets.isEmpty())
            return new Object[0][columnNames.length];
        Object[][] result = new Object[presets.size()][columnNames.length];
        for (int i = 0; i < presets.size(); i++) {
            WindowLevelPreset preset = (WindowLevelPreset)presets.get(i);
            // get the key as a string
            result[i][KEY_COLUMN] = KeyEvent.getKeyText(preset.index);
            // assign the settings name from the values
            result[i][NAME_COLUMN] = preset.label;
            // assign the width value
            result[i][WIDTH_COLUMN] = new Integer((int)Math.round(preset.getWidth()));
            // assign the level value
            result[i][LEVEL_COLUMN] = new Integer((int)Math.round(preset.getCentre()));
        }
        return result;
    }
    
    private TableModel createTableModel(Object[][] data) {
        // No cell is editable, so values can change only through the fields and the Add, Update
        // and Remove buttons.
        tableModel = new DefaultTableModel(data, columnNames) {
            public boolean isCellEditable(int row, int column) {
                // cells are not directly editable in the table
                return false;
            }
        };
        return tableModel;
    }
    
    private void setupTable(TableModel tableModel) {
        presetTable = new JTable(tableModel);
        presetTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // Intermediate events from a drag are skipped, so selectRow runs once for each
                // settled selection.
                if (e.getValueIsAdjusting())
                    return;
                selectRow(presetTable.getSelectedRow());
            }
        });
        presetTable.setRowHeight(20);
        // set the width of the key column
        presetTable.getColumn(columnNames[KEY_COLUMN]).setMaxWidth(50);
        presetTable.getColumn(columnNames[KEY_COLUMN]).setMinWidth(50);
        // ensure the window/level values are right justified as numbers
        presetTable.getColumn(columnNames[WIDTH_COLUMN]).setCellRenderer(presetTable.getDefaultRenderer(numberClass != null ? numberClass : (numberClass = loadClass("java.lang.Number"))));
        presetTable.getColumn(columnNames[WIDTH_COLUMN]).setCellEditor(presetTable.getDefaultEditor(numberClass != null ? numberClass : (numberClass = loadClass("java.lang.Number"))));
        presetTable.getColumn(columnNames[LEVEL_COLUMN]).setCellRenderer(presetTable.getDefaultRenderer(numberClass != null ? numberClass : (numberClass = loadClass("java.lang.Number"))));
        presetTable.getColumn(columnNames[LEVEL_COLUMN]).setCellEditor(presetTable.getDefaultEditor(numberClass != null ? numberClass : (numberClass = loadClass("java.lang.Number"))));
        // select only one row at a time
        presetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // disable column selection
        presetTable.setColumnSelectionAllowed(false);
        presetTable.setRowSelectionAllowed(true);
    }
    
    /**
     * DefaultTableModel.getDataVector returns the model's live row vector, so the sort reorders
     * the rows in place. The selected row object is remembered by reference. After setDataVector
     * rebuilds the table, the row is found again with indexOf and reselected through showRow,
     * which also refreshes the fields and selectedRow.
     */
    private void sortRows() {
        Vector vector = tableModel.getDataVector();
        // record the selected row before the sort
        Object tableRow = null;
        if (getSelectedTableRow() != NO_ROW)
            tableRow = vector.elementAt(getSelectedTableRow());
        // sort the vector
        Collections.sort(vector, new Comparator() {
            public int compare(final Object o1, final Object o2) {
                Vector v1 = (Vector)o1;
                Vector v2 = (Vector)o2;
                return compareKeys((String)v1.elementAt(KEY_COLUMN), (String)v2.elementAt(KEY_COLUMN));
            }
        });
        // set the new vector to reshuffle the table
        tableModel.setDataVector(vector, toVector(columnNames));
        // reset the selection after the sort
        if (tableRow != null)
            showRow(vector.indexOf(tableRow));
    }
    
    /**
     * setDataVector takes its column identifiers as a Vector.
     */
    private static Vector toVector(Object[] values) {
        Vector result = new Vector(values.length);
        for (int i = 0; i < values.length; i++)
            result.addElement(values[i]);
        return result;
    }
    
    /*****************************************
    * Persistent storage operations
    */
    
    public void onCleanup() {
        // The properties settings are written first. The store's presets are then cleared and
        // rebuilt from every table row, in table order. The key text is parsed back into the
        // preset index. Width and level are read as Number, which fillNullValues keeps non-null
        // for rows that are added or updated.
        propertiesEditor.writeSettings(presetState);
        // clear the existing settings
        presetStore.clearWindowLevelPresets();
        // commit the table settings
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            WindowLevelPreset preset = new WindowLevelPreset(
                FunctionKeyHandler.parseFunctionKey((String)presetTable.getValueAt(i, KEY_COLUMN)),
                (String)presetTable.getValueAt(i, NAME_COLUMN),
                ((Number)presetTable.getValueAt(i, WIDTH_COLUMN)).doubleValue(),
                ((Number)presetTable.getValueAt(i, LEVEL_COLUMN)).doubleValue());
            // Each preset is added in table order, which is sorted by key after any add or update.
            presetStore.addWindowLevelPreset(preset);
        }
    }
    
    
    /**
     * One handler serves the three buttons and Enter in the name, width and level fields, since
     * JFormattedTextField is a JTextField. Enter takes the first enabled branch: Update, then Add,
     * and otherwise nothing. The exceptions cover states that the button rules in
     * updateButtonStates are meant to exclude.
     */
    public void actionPerformed(final ActionEvent e) {
        ((FormPanel) owner).active = true;
        
        // Update writes the fields into the selected row and then resorts. The key and name must
        // either be unchanged from that row or unused elsewhere.
        if (e.getSource() == updateButton || (e.getSource() instanceof JTextField && updateButton.isEnabled())) {
            if (getSelectedTableRow() == NO_ROW)
                throw new IllegalStateException("Something must be selected if this button is enabled");
            if (!isKeyValid())
                throw new IllegalStateException("You can't update/add (FKey is invalid or already used)");
            if (!isNameValid())
                throw new IllegalStateException("You can't update/add (name is null or is already used)");
            // fill in blanks
            fillNullValues();
            // protected assumptions, so carry out the update
            tableModel.setValueAt(keyCombo.getSelectedItem(), getSelectedTableRow(), KEY_COLUMN);
            // The key cell above is set first, while getSelectedTableRow still refers to the same
            // row before any resort.
            tableModel.setValueAt(nameField.getText(), getSelectedTableRow(), NAME_COLUMN);
            tableModel.setValueAt(widthField.getValue(), getSelectedTableRow(), WIDTH_COLUMN);
            tableModel.setValueAt(levelField.getValue(), getSelectedTableRow(), LEVEL_COLUMN);
            // Refreshes the fields and selectedRow from the updated cells, so the selection change
            // caused by sortRows finds no difference to confirm.
            showRow(getSelectedTableRow());
            // sort the elements in the table
            sortRows();
        } else if (e.getSource() == addButton || (e.getSource() instanceof JTextField && addButton.isEnabled())) {
            // Add requires a key that no row uses and a non-empty name that no row uses.
            String key = (String)keyCombo.getSelectedItem();
            if (!isKeyUnused())
                throw new IllegalStateException(key + " is already used for another preset.");
            if (!isNameUnique())
                throw new IllegalStateException("You can't update/add (name is null or already used)");
            // fill in blanks
            fillNullValues();
            // add the settings as a new row in the table
            tableModel.addRow(new Object[] {
                keyCombo.getSelectedItem(), nameField.getText(), widthField.getValue(), levelField.getValue()
            });
            // This is a local variable that shadows the field. The new row is last in the model
            // until sortRows moves it, and the selection change runs selectRow through the
            // listener.
            int selectedRow = tableModel.getRowCount() - 1;
            presetTable.changeSelection(selectedRow, NO_ROW, false, false);
            // sort the elements in the table
            sortRows();
        } else if (e.getSource() == removeButton) {
            // Remove works only on a selected row.
            if (getSelectedTableRow() == NO_ROW)
                throw new IllegalStateException("Cannot remove: nothing selected.");
            // remove the selected row
            selectedRow = -1;
            // selectedRow is reset just above this line. As a result, the selection events fired
            // by the removal and by clearSelection go to showRow without the discard prompt.
            tableModel.removeRow(getSelectedTableRow());
            // clear the text field values
            nameField.setText("");
            widthField.setValue(null);
            levelField.setValue(null);
            // clear the selection
            presetTable.clearSelection();
            // update the controls, disabling the update and remove buttons
            updateButtonStates();
        }
    }
    
    /**
     * A linear scan that compares the combo text against each row's key cell with equals.
     */
    private boolean hasPresetForKey(String key) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (key.equals(tableModel.getValueAt(i, KEY_COLUMN))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A blank width or level is stored as 0. This keeps the Number casts and doubleValue calls in
     * onCleanup from meeting null.
     */
    private void fillNullValues() {
        if (widthField.getValue() == null)
            widthField.setValue(new Integer(0));
        if (levelField.getValue() == null)
            levelField.setValue(new Integer(0));
    }
    
    /**
     * Called from the selection listener. If any field differs from the cells of the previously
     * shown row, the user is asked before the change is discarded. Only a No answer restores the
     * old selection, and the listener event that restore fires returns early because selectedRow
     * already equals that row. A Yes answer, or closing the dialog, shows the new row.
     */
    private void selectRow(int newRow) {
        // do nothing if already at this selection
        if (selectedRow == newRow)
            return;
        String key = (String)keyCombo.getSelectedItem();
        String name = nameField.getText();
        Number width = (Number)widthField.getValue();
        Number level = (Number)levelField.getValue();
        if (selectedRow != NO_ROW && (valuesDiffer(getCellValue(selectedRow, KEY_COLUMN), key) ||
           valuesDiffer(getCellValue(selectedRow, NAME_COLUMN), name) ||
           valuesDiffer(getCellValue(selectedRow, WIDTH_COLUMN), width) ||
           valuesDiffer(getCellValue(selectedRow, LEVEL_COLUMN), level))) {
            // keep the edited row selected unless the user agrees to discard
            if (MultiMonitorOptionDialog.showConfirmDialog
                (SwingUtilities.getRoot(this), "Discard changes?", "Discard changes?",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                presetTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            } else {
                showRow(newRow);
            }
        } else {
            showRow(newRow);
        }
    }
    
    /**
     * A null on either side counts as no difference. For example, a cleared width field against a
     * stored 400 does not trigger the discard prompt.
     */
    private static boolean valuesDiffer(Object v1, Object v2) {
        if (v1 == null || v2 == null)
            return false;
        if (!v1.equals(v2))
            return true;
        return false;
    }
    
    /**
     * Update needs a selected row and a valid key and name. Add needs an unused key and a
     * non-empty, unused name. Remove needs only a selected row. All three buttons also require row
     * selection to be allowed, which setPanelEnabled switches on and off.
     */
    private void updateButtonStates() {
        boolean tableRowsSelectable = presetTable.getRowSelectionAllowed();
        boolean rowSelected = getSelectedTableRow() != NO_ROW;
        boolean enableUpdate = tableRowsSelectable && rowSelected && isNameValid() && isKeyValid();
        boolean enableAdd = tableRowsSelectable && isKeyUnused() && isNameUnique();
        boolean enableRemove = tableRowsSelectable && rowSelected;
        addButton.setEnabled(enableAdd);
        updateButton.setEnabled(enableUpdate);
        removeButton.setEnabled(enableRemove);
    }
    
    /**
     * Turning row selection off also disables all three buttons through tableRowsSelectable.
     */
    public void setPanelEnabled(boolean enabled) {
        super.setPanelEnabled(enabled);
        // turn on/off row selection
        presetTable.setRowSelectionAllowed(enabled);
        // update the appropriate button states
        updateButtonStates();
    }
    
    /**
     * A key is valid if it equals the selected row's own key or no row uses it. With no selection,
     * getSelectedKey is null, so the key must be unused.
     */
    private boolean isKeyValid() {
        String key = (String)keyCombo.getSelectedItem();
        if (!key.equals(getSelectedKey()) && !isKeyUnused())
            return false;
        return true;
    }
    
    /**
     * getSelectedName turns an empty cell into null. An empty field therefore never matches the
     * selected row's name and falls through to isNameUnique, which rejects it.
     */
    private boolean isNameValid() {
        if (!nameField.getText().equals(getSelectedName()) && !isNameUnique())
            return false;
        return true;
    }
    
    private boolean isKeyUnused() {
        if (!hasPresetForKey((String)keyCombo.getSelectedItem()))
            return true;
        return false;
    }
    
    /**
     * The empty string is rejected. The check is a case-sensitive exact match against every row,
     * including the selected one, which is why isNameValid checks the selected row's own name
     * first.
     */
    private boolean isNameUnique() {
        String name = nameField.getText();
        if (nameField.getText().equals(""))
            return false;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            String currentName = (String)tableModel.getValueAt(i, NAME_COLUMN);
            if (currentName.equals(name))
                return false;
        }
        return true;
    }
    
    /**
     * A row above -1 is selected, and its cells are copied into the fields. Any other value clears
     * the selection and the fields. selectedRow is then read back from the table, so it reflects
     * the actual selection.
     */
    private void showRow(int row) {
        // update the field values
        if (row > NO_ROW) {
            presetTable.getSelectionModel().setSelectionInterval(row, row);
            keyCombo.setSelectedItem(getSelectedKey());
            nameField.setText(getSelectedName());
            widthField.setValue(getSelectedWidth());
            levelField.setValue(getSelectedLevel());
        } else {
            presetTable.clearSelection();
            nameField.setText("");
            widthField.setValue(null);
            levelField.setValue(null);
        }
        // update related buttons
        updateButtonStates();
        // remember this row the selected row
        selectedRow = presetTable.getSelectedRow();
    }
    
    private int getSelectedTableRow() {
        return presetTable.getSelectedRow();
    }
    
    private String getSelectedKey() {
        return (String)getSelectedValue(KEY_COLUMN);
    }
    
    /**
     * An empty name is reported as null, so it never equals a field's text.
     */
    private String getSelectedName() {
        String result = (String)getSelectedValue(NAME_COLUMN);
        if (result != null && result.equals(""))
            return null;
        return result;
    }
    
    private Number getSelectedLevel() {
        return (Number)getSelectedValue(LEVEL_COLUMN);
    }
    
    private Number getSelectedWidth() {
        return (Number)getSelectedValue(WIDTH_COLUMN);
    }
    
    /**
     * Returns null for every column when no row is selected.
     */
    private Object getSelectedValue(int column) {
        int row = getSelectedTableRow();
        if (row == NO_ROW)
            return null;
        return getCellValue(row, column);
    }
    
    private Object getCellValue(int row, int column) {
        return tableModel.getValueAt(row, column);
    }
    
    /**
     * Cache for java.lang.Number, filled the first time setupTable needs it.
     */
    public static Class numberClass;
    
// resolves a class by name, turning a missing class into a NoClassDefFoundError
public static Class loadClass(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException e) {
        // initCause keeps the original ClassNotFoundException as the cause of the error.
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
}
    
}
