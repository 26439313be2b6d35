/*
 * Modal dialog that lets the user pick a rows-by-columns layout for one layout type held in an
 * IndexMapping. The user either clicks one of 25 preset buttons (1 x 1 to 5 x 5) or sets two
 * spinners (1 to 10) and presses Ok. The constructor reads the current rows and columns from the
 * store, builds the header, preset grid, spinners and button bar, then shows the dialog; because
 * the dialog is modal, the constructor does not return until it closes. Every way out calls
 * saveLayout, which writes to the store and to the spinners: Ok writes the spinner values, a
 * preset writes its own size, and Cancel writes back the values read at construction.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that allows some of multiple Layouts to be selected. Provides a "chooser" for rows and
 * columns.
 * 
 */

public final class LayoutSelectionDialog extends EnhancedDialog implements ActionListener {

    /**
     * The caller's store; saveLayout writes into it directly, so there is no separate apply step
     * once the dialog closes.
     */
    private IndexMapping layoutStore;
    /**
     * Key passed to every store lookup; it also picks the header text (1 means image) and the
     * store method saveLayout calls (0 means swapMapping).
     */
    private int layoutType;

    // These will be initialised with the current values on construction.
    private JSpinner columnsSpinner;
    private JSpinner rowsSpinner;
    /**
     * Built in buildSpinnerPanel from the stored values; the spinners display them and ok() reads
     * their Integer values back.
     */
    private SpinnerNumberModel columnsModel;
    private SpinnerNumberModel rowsModel;
    private JButton okButton;
    private JButton cancelButton;

    // Prime values required in the event of a cancel
    private int originalRows;
    private int originalColumns;

    private static final String OK_LABEL = "Ok";
    private static final String CANCEL_LABEL = "Cancel";

    /**
     * The spinners allow up to 10 rows or columns, twice the largest preset in the 5 x 5 grid.
     */
    private static final int MAX_SPINNER_VALUE = 10;
    private static final int MIN_SPINNER_VALUE = 1;
    private static final int SPINNER_STEP = 1;

    /**
     * The preset grid is 5 by 5, giving 25 buttons, and each button needs an icon resource named
     * layout<r>x<c>.png.
     */
    private static final int GRID_ROWS = 5;
    private static final int GRID_COLUMNS = 5;

    /**
     * Dialog constructor.
     */
    public LayoutSelectionDialog(Frame parent, int layoutType, IndexMapping layoutStore) {
        // true makes the dialog modal, so the show() call at the end of the constructor blocks
        // until ok, cancel or a preset disposes it.
        super(parent, "Layout", true /* modality */);

        this.layoutStore = layoutStore;
        this.layoutType = layoutType;

        // Save these layout values in case we have to cancel!
        this.originalColumns = getSavedColumns();
        this.originalRows = getSavedRows();

        // Basic layout stuff.
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(8, 8, 8, 8));
        this.setContentPane(content);

        // Order matters: buildBody creates the spinners that saveLayout later writes, and
        // buildButtonBar makes Ok the default button.
        buildHeader(content);
        buildBody(content);
        buildButtonBar(content);

        pack();
        setResizable(false);
        GuiUtilities.centerWindowOnParent(parent, this);
        // Must stay last: for a modal dialog show() blocks, so every field and component has to
        // exist before it runs.
        show();

    }

    private void buildHeader(JPanel parent) {
        String label;
        // Only type 1 gets the image header; every other value, 0 included, gets the series
        // header.
        if (layoutType == 1)
            label = "Image layout selection";
        else
            label = "Series layout selection";

        JLabel header = new JLabel(label);
        header.setBorder(new EmptyBorder(0, 0, 8, 0));
        parent.add(BorderLayout.NORTH, header);
    }

    private void buildBody(JPanel parent) {
        JPanel body = new JPanel(new BorderLayout());
        buildLayoutGrid(body);
        buildSpinnerPanel(body);
        parent.add(BorderLayout.CENTER, body);
    }

    private void buildLayoutGrid(JPanel parent) {
        GridLayout layout = new GridLayout(GRID_ROWS, GRID_COLUMNS);
        JPanel gridPanel = new JPanel(layout);
        gridPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        // Rows and columns count from 1, so the action commands run from "1x1" to "5x5", the
        // format actionPerformed splits on "x".
        for (int r = 1; r <= GRID_ROWS; r++) {
            for (int c = 1; c <= GRID_COLUMNS; c++) {
                String text = r + " x " + c;
                String image = "layout" + r + "x" + c + ".png";
                String actionCommand = r + "x" + c;
                // The icon is loaded from the classpath under /Viewer/Gui/Icons/, and the two text
                // positions place the size label centred below it.
                JButton layoutButton = new JButton(text, new ImageIcon(getClass().getResource("/Viewer/Gui/Icons/" + image)));
                layoutButton.setActionCommand(actionCommand);
                layoutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
                layoutButton.setHorizontalTextPosition(SwingConstants.CENTER);
                layoutButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                layoutButton.addActionListener(this);
                gridPanel.add(layoutButton);
            }
        }
        parent.add(BorderLayout.NORTH, gridPanel);
    }

    private void buildSpinnerPanel(JPanel parent) {
        // The spinners start at the stored values, which must lie between 1 and 10, or the
        // SpinnerNumberModel constructor throws IllegalArgumentException.
        columnsModel = new SpinnerNumberModel(getSavedColumns(), MIN_SPINNER_VALUE, MAX_SPINNER_VALUE, SPINNER_STEP);
        rowsModel = new SpinnerNumberModel(getSavedRows(), MIN_SPINNER_VALUE, MAX_SPINNER_VALUE, SPINNER_STEP);
        columnsSpinner = new JSpinner(columnsModel);
        rowsSpinner = new JSpinner(rowsModel);

        GridBagLayout spinnerLayout = new GridBagLayout();
        GridBagConstraints spinnerC = new GridBagConstraints();
        spinnerC.gridy = 0;
        spinnerC.gridheight = 10;
        spinnerC.gridwidth = 10;
        spinnerC.weightx = 0;
        spinnerC.insets = new Insets(1, 0, 1, 0);
        spinnerC.fill = GridBagConstraints.BOTH;

        JPanel spinnerPanel = new JPanel(spinnerLayout);
        spinnerPanel.setBorder(new EmptyBorder(0, 0, 8, 0));
        JLabel rowsLabel = new JLabel("Rows :");
        rowsLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
        JLabel columnsLabel = new JLabel("Columns :");
        columnsLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
        // Only the rows label gets these explicit constraints; the two spinners and the columns
        // label are added with the layout's default constraints.
        spinnerLayout.setConstraints(rowsLabel, spinnerC);
        spinnerPanel.add(rowsLabel);
        spinnerPanel.add(rowsSpinner);
        spinnerPanel.add(columnsLabel);
        spinnerPanel.add(columnsSpinner);
        parent.add(BorderLayout.CENTER, spinnerPanel);
    }

    private void buildButtonBar(JPanel parent) {
        Box buttonBar = new Box(BoxLayout.X_AXIS);
        buttonBar.setBorder(new EmptyBorder(0, 0, 8, 0));

        buttonBar.add(Box.createGlue());

        okButton = new JButton(LayoutSelectionDialog.OK_LABEL);
        okButton.addActionListener(this);
        okButton.setActionCommand(LayoutSelectionDialog.OK_LABEL);
        // As the default button, Ok fires when Enter is pressed in the dialog.
        getRootPane().setDefaultButton(okButton);
        cancelButton = new JButton(LayoutSelectionDialog.CANCEL_LABEL);
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(LayoutSelectionDialog.CANCEL_LABEL);

        buttonBar.add(okButton);
        buttonBar.add(Box.createGlue());
        buttonBar.add(cancelButton);
        buttonBar.add(Box.createGlue());
        parent.add(BorderLayout.SOUTH, buttonBar);
    }

    /**
     * Get the current number of rows in the layout selected for the IndexMapping.
     * 
     * @return the number of rows
     */
    private int getSavedRows() {
        // Rows come from mapIndex and columns from inverseMapIndex, both keyed by the same
        // layoutType.
        return layoutStore.mapIndex(layoutType);
    }

    /**
     * Get the current number of columns in the layout selected for the IndexMapping
     * 
     * @return the number of columns
     */
    private int getSavedColumns() {
        return layoutStore.inverseMapIndex(layoutType);
    }

    /**
     * Writes the choice to the store and then mirrors it in the spinners so they match what was
     * stored; ok, cancel and preset clicks each call it just before dispose.
     */
    private void saveLayout(int rows, int columns) {
        // Type 0 uses swapMapping and any other type uses moveMapping; both receive rows first,
        // then columns.
        if (layoutType == 0)
            layoutStore.swapMapping(rows, columns);
        else
            layoutStore.moveMapping(rows, columns);

        rowsSpinner.setValue(new Integer(rows));
        columnsSpinner.setValue(new Integer(columns));
    }

    /** Perform the "OK" action */
    public final void ok() {
        // The models were built from int values, so getValue returns Integer objects and the casts
        // hold.
        int rows = ((Integer)rowsSpinner.getValue()).intValue();
        int columns = ((Integer)columnsSpinner.getValue()).intValue();
        saveLayout(rows, columns);
        dispose();
    }

    /** Perform the "Cancel" action */
    public final void cancel() {
        // Cancel still goes through saveLayout, writing back the rows and columns that were read
        // when the dialog opened.
        saveLayout(this.originalRows, this.originalColumns);
        dispose();
    }

    /**
     * Handle button events.
     */
    public final void actionPerformed(ActionEvent e) {

        // Ok and Cancel are recognised by their action commands, which are the same strings as
        // their labels; any other command is treated as a preset button.
        if (e.getActionCommand().equals(LayoutSelectionDialog.OK_LABEL)) {
            ok();
        }
        else if (e.getActionCommand().equals(LayoutSelectionDialog.CANCEL_LABEL)) {
            cancel();
        }
        else {
            // in this case we have a layoutgrid button 
            // (probably) clicked!

            String[] buttonDesc = e.getActionCommand().split("x");

            // Example: "3x4" splits into "3" and "4", giving 3 rows and 4 columns; a command
            // without exactly one "x" is ignored.
            if (buttonDesc.length == 2) {
                try {
                    int rows = Integer.parseInt(buttonDesc[0]);
                    int columns = Integer.parseInt(buttonDesc[1]);

                    // Zero or negative sizes, like unparsable parts, leave the dialog open with
                    // nothing saved.
                    if (rows > 0 && columns > 0) {
                        saveLayout(rows, columns);
                        dispose();
                    }
                }
                catch (NumberFormatException ex) {
                    // layout not set
                }
            }
        }
    }
}
