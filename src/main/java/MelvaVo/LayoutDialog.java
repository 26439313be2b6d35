/*
 * Shows a non-modal dialog that sets the rows and columns of one of two targets: the whole image
 * area's layout or the selected series view's own layout. Two radio buttons choose the target.
 * Clicking a preset grid button or switching the radio button applies a layout to the owner right
 * away. Ok applies the spinner values, and Cancel writes back both layouts read in the
 * constructor. A static flag shared by every instance stops show from opening a second dialog
 * until dispose clears it.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class LayoutDialog extends EnhancedDialog implements ActionListener {
    private static final String OK_COMMAND = "Ok";
    private static final String CANCEL_COMMAND = "Cancel";
    private static final int DEFAULT_COLUMNS = 5;
    private static final int DEFAULT_ROWS = 5;
    /**
     * Upper bound of both spinners; the preset grid only offers up to DEFAULT_ROWS by
     * DEFAULT_COLUMNS, so sizes 6 to 10 can only be reached through the spinners.
     */
    private static final int MAX_SIZE = 10;
    private static final int MIN_ROWS = 1;
    private static final int MIN_COLUMNS = 1;
    private JRadioButton seriesLayoutButton;
    private JRadioButton imageLayoutButton;
    private JSpinner columnsSpinner;
    private JSpinner rowsSpinner;
    private SpinnerNumberModel columnsModel;
    private SpinnerNumberModel rowsModel;
    private JButton okButton;
    private JButton cancelButton;
    private BaseViewerFrame owner;
    private boolean seriesLayoutSelected;
    /**
     * Read from the selected series view in the constructor and written back to that view by
     * cancel.
     */
    private ViewLayout originalSeriesLayout;
    /**
     * Read from the image area's layout info in the constructor and reapplied to the image area by
     * cancel, which undoes any live changes made while the dialog was open.
     */
    private ViewLayout initialLayout;
    /**
     * Static, so it is shared by every LayoutDialog: show sets it and dispose clears it.
     */
    private static boolean dialogShowing = false;

    public LayoutDialog(final BaseViewerFrame owner, final boolean seriesLayoutSelected) {
        super(owner, "Layout", false);

        this.owner = owner;
        this.seriesLayoutSelected = seriesLayoutSelected;
        // Both layouts are captured before any control exists, so cancel can restore them even
        // after several live changes.
        this.initialLayout = getSeriesLayout();
        this.originalSeriesLayout = getImageLayout();

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        setContentPane(panel);

        // Order matters: the layout-type panel must be built first, because addGridPanel's
        // spinners get their start values through getCurrentLayoutSize, which asks
        // seriesLayoutButton whether it is selected.
        addLayoutTypePanel(panel);
        addGridPanel(panel);
        addButtonBar(panel);

        pack();
        setResizable(false);

        GuiUtilities.centerWindowOnParent(owner, this);

        // Called from the constructor, so building the dialog also displays it unless another
        // instance is already showing.
        show();
    }

    private void addLayoutTypePanel(final JPanel panel) {
        JPanel layoutPanel = new JPanel();
        layoutPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

        EtchedBorder etchedBorder = new EtchedBorder();
        final EmptyBorder margins = new EmptyBorder(5, 5, 5, 5);

        seriesLayoutButton = new JRadioButton("Series Layout");
        seriesLayoutButton.setIcon(IconLoader.getIcon("series-layout.png"));
        seriesLayoutButton.addActionListener(this);
        seriesLayoutButton.setBorder(new CompoundBorder(etchedBorder, margins));
        seriesLayoutButton.setHorizontalAlignment(SwingConstants.CENTER);

        imageLayoutButton = new JRadioButton("Image Layout");
        imageLayoutButton.setIcon(IconLoader.getIcon("image-layout.png"));
        imageLayoutButton.addActionListener(this);
        imageLayoutButton.setBorder(new CompoundBorder(etchedBorder, margins));
        imageLayoutButton.setHorizontalAlignment(SwingConstants.CENTER);

        // The chosen mode is marked three ways: selection, a painted border and blue text.
        // actionPerformed moves all three marks when the user switches.
        if (seriesLayoutSelected) {
            seriesLayoutButton.setSelected(true);
            seriesLayoutButton.setBorderPainted(true);
        } else {
            imageLayoutButton.setSelected(true);
            imageLayoutButton.setBorderPainted(true);
        }

        (seriesLayoutSelected
                ? seriesLayoutButton
                : imageLayoutButton
        ).setForeground(Color.blue);

        // The group makes the two buttons mutually exclusive, so applyLayout and
        // getCurrentLayoutSize see exactly one of them selected.
        ButtonGroup layoutButtonGroup = new ButtonGroup();
        layoutButtonGroup.add(seriesLayoutButton);
        layoutButtonGroup.add(imageLayoutButton);

        Box temp = new Box(BoxLayout.X_AXIS);
        temp.add(Box.createGlue());
        temp.add(seriesLayoutButton);
        temp.add(Box.createGlue());
        temp.add(imageLayoutButton);
        temp.add(Box.createGlue());

        layoutPanel.setLayout(new BorderLayout());
        layoutPanel.add(BorderLayout.CENTER, temp);

        panel.add(BorderLayout.NORTH, layoutPanel);
    }

    private void addGridPanel(final JPanel panel) {
        final JPanel gridPanel = new JPanel(new BorderLayout());

        addGridButtons(gridPanel);
        addSizeSpinners(gridPanel);

        panel.add(BorderLayout.CENTER, gridPanel);
    }

    private void addGridButtons(final JPanel panel) {
        // The preset grid has DEFAULT_ROWS by DEFAULT_COLUMNS buttons, and each button stands for
        // its own row and column count.
        final GridLayoutSpec gl = new GridLayoutSpec(DEFAULT_ROWS, DEFAULT_COLUMNS);
        JPanel grid = new JPanel(gl);
        grid.setBorder(new EmptyBorder(8, 8, 8, 8));

        for (int row = 1; row <= DEFAULT_ROWS; row++) {
            for (int col = 1; col <= DEFAULT_COLUMNS; col++) {
                String title = row + " x " + col;
                String iconname = "layout" + row + "x" + col + ".png";
                // The command holds the size as rows, the letter x, then columns; for row 2 and
                // column 3 it is "2x3", which actionPerformed splits back into 2 and 3.
                String command = row + "x" + col;

                JButton button = new JButton(IconLoader.getIcon(iconname));
                button.setBorder(new TitledBorder(new EtchedBorder(), title));
                button.setCursor(new Cursor((Cursor.HAND_CURSOR)));
                button.setActionCommand(command);
                button.addActionListener(this);

                grid.add(button);
            }
        }

        panel.add(BorderLayout.NORTH, grid);
    }

    private void addSizeSpinners(final JPanel panel) {
        // Start values come from the currently selected target and must lie between 1 and
        // MAX_SIZE, because SpinnerNumberModel rejects an initial value outside its bounds.
        columnsModel = new SpinnerNumberModel(getColumns(), MIN_COLUMNS, MAX_SIZE, 1);
        rowsModel = new SpinnerNumberModel(getRows(), MIN_ROWS, MAX_SIZE, 1);

        columnsSpinner = new JSpinner(columnsModel);
        rowsSpinner = new JSpinner(rowsModel);

        final GridBagLayout gridBagLayout = new GridBagLayout();
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 10;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        final JPanel sizePanel = new JPanel(gridBagLayout);
        sizePanel.setBorder(new EmptyBorder(0, 0, 8, 0));

        JLabel rowLabel = new JLabel("Rows :");
        rowLabel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JLabel columnLabel = new JLabel("Columns :");
        columnLabel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Only rowLabel gets these constraints; the spinners and the column label are added with
        // the layout's default constraints.
        gridBagLayout.setConstraints(rowLabel, gridBagConstraints);

        sizePanel.add(rowLabel);
        sizePanel.add(rowsSpinner);
        sizePanel.add(columnLabel);
        sizePanel.add(columnsSpinner);

        panel.add(BorderLayout.CENTER, sizePanel);
    }

    private void addButtonBar(final JPanel panel) {
        final Box buttonBar = new Box(BoxLayout.X_AXIS);
        buttonBar.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonBar.add(Box.createGlue());

        okButton = new JButton(OK_COMMAND);
        okButton.addActionListener(this);
        okButton.setActionCommand(OK_COMMAND);
        // Making Ok the root pane's default button lets the Enter key trigger it.
        getRootPane().setDefaultButton(okButton);

        cancelButton = new JButton(CANCEL_COMMAND);
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(CANCEL_COMMAND);

        buttonBar.add(okButton);
        buttonBar.add(Box.createGlue());
        buttonBar.add(cancelButton);
        buttonBar.add(Box.createGlue());

        panel.add(BorderLayout.SOUTH, buttonBar);
    }

    /**
     * Reads the layout of the whole image area, the same target that applySeriesLayout changes.
     */
    private ViewLayout getSeriesLayout() {
        return owner.imageArea.getLayoutInfo();
    }

    /**
     * Reads the layout of the selected series view, the same target that applyImageLayout changes.
     */
    private ViewLayout getImageLayout() {
        return owner.imageArea.getSelectedSeriesView().getLayoutSettings();
    }

    /**
     * Applies the size to whichever target the radio buttons select, but skips the call when that
     * target already equals the new spec. It then syncs both spinners, so a later Ok applies the
     * same size.
     */
    private void applyLayout(final int rows, final int columns) {
        final GridLayoutSpec newCellLayoutSpec = new GridLayoutSpec(rows, columns);

        if (imageLayoutButton.isSelected()) {
            if (!getImageLayout().equals(newCellLayoutSpec)) {
                applyImageLayout(newCellLayoutSpec);
            }
        } else if (seriesLayoutButton.isSelected()) {
            if (!getSeriesLayout().equals(newCellLayoutSpec)) {
                applySeriesLayout(newCellLayoutSpec);
            }
        }

        rowsSpinner.setValue(new Integer(rows));
        columnsSpinner.setValue(new Integer(columns));
    }

    private void applySeriesLayout(final GridLayoutSpec newCellLayoutSpec) {
        // The false argument is passed straight to the image area's applyLayout; cancel passes
        // false as well.
        owner.imageArea.applyLayout(newCellLayoutSpec, false);
    }

    private void applyImageLayout(final GridLayoutSpec newCellLayoutSpec) {
        owner.imageArea.getSelectedSeriesView().updateLayout(newCellLayoutSpec);
    }

    /**
     * getRows takes the width and getColumns takes the height of the size from
     * getCurrentLayoutSize; keep this pairing when changing either method.
     */
    private int getRows() {
        return getCurrentLayoutSize().width;
    }

    private int getColumns() {
        return getCurrentLayoutSize().height;
    }


    /**
     * Follows the radio buttons: it uses the image area's layout while series mode is selected and
     * the selected view's layout otherwise, converted to grid dimensions.
     */
    private ImageSize getCurrentLayoutSize() {
          return ScreenLayoutCalculator.toGridDimensions(
                  (seriesLayoutButton.isSelected())
                          ? getSeriesLayout()
                          : getImageLayout()
          );
    }

    /**
     * Reads the spinners, so a value stepped there is applied even if no grid button was clicked.
     * dispose clears dialogShowing before the refresh is scheduled.
     */
    public final void ok() {
        applyLayout(
                ((Integer) rowsSpinner.getValue()).intValue(),
                ((Integer) columnsSpinner.getValue()).intValue()
        );

        dispose();
        owner.imageArea.scheduleRefresh();
    }

    /**
     * Restores both layouts captured in the constructor, whatever mode is selected, because preset
     * clicks and mode switches have already changed the owner live.
     */
    public final void cancel() {
        owner.imageArea.applyLayout(initialLayout, false);
        owner.imageArea.getSelectedSeriesView().updateLayout(originalSeriesLayout);

        dispose();
    }

    public final void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // Ok and Cancel are matched by command and the radio buttons by source; any other event is
        // treated as a grid button command.
        if (command.equals(OK_COMMAND)) {
            ok();
        } else if (command.equals(CANCEL_COMMAND)) {
            cancel();
        } else if (e.getSource() == seriesLayoutButton) {
            imageLayoutButton.setForeground(Color.black);
            imageLayoutButton.setBorderPainted(false);

            seriesLayoutButton.setForeground(Color.blue);
            seriesLayoutButton.setBorderPainted(true);

            // Reads the newly selected target's current size and passes it to applyLayout, so the
            // spinners switch to that target's values.
            applyLayout(getRows(), getColumns());

        } else if (e.getSource() == imageLayoutButton) {
            seriesLayoutButton.setForeground(Color.black);
            seriesLayoutButton.setBorderPainted(false);

            imageLayoutButton.setForeground(Color.blue);
            imageLayoutButton.setBorderPainted(true);

            applyLayout(getRows(), getColumns());

        } else {
            // "3x4" splits into "3" and "4" and applies 3 rows by 4 columns. A command that does
            // not split into exactly two parts, has a non-numeric part, or has a zero or negative
            // count is ignored.
            String[] rowAndColumn = command.split("x");

            if (rowAndColumn.length == 2) {
                try {
                    int rows = Integer.parseInt(rowAndColumn[0]);
                    int columns = Integer.parseInt(rowAndColumn[1]);

                    if ((rows > 0) && (columns > 0)) {
                        applyLayout(rows, columns);
                    }
                } catch (NumberFormatException nfe) {
                    /* Can't do anything in this case. */
                }
            }
        }
    }

    /**
     * If another instance is already showing, this dialog is built but never made visible, and the
     * flag is set either way.
     */
    public final void show() {
        if (! dialogShowing) {
            super.show();
        }
        dialogShowing = true;
    }

    /**
     * Clearing the flag before closing lets the next dialog show; both ok and cancel end here.
     */
    public final void dispose() {
        dialogShowing = false;
        super.dispose();
    }
}
