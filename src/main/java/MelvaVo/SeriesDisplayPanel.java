/*
 * Tool panel for editing one series' display settings. refreshContents builds the controls in a
 * five-column GridBag row: the layout button, a separator, a six-row grid of colour,
 * interpolation, cursor and window-level settings, another separator, and the overlay and rotation
 * options. setModel first saves the controls into the previous model, then loads them from the new
 * one, so refreshContents has to run before setModel dereferences the controls. The layout button
 * opens a LayoutSelectionDialog with this panel as its IndexMapping, through which the chosen grid
 * size is written back to the model.
 */
package MelvaVo;

import GuiUtilities.Util.LabeledSeparator;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public final class SeriesDisplayPanel extends TitledToolPanel implements
    IndexMapping, ActionListener {
  /**
   * Null until the first setModel; initComponents uses that null to skip saving.
   */
  private SeriesViewDescription model;
  private JButton layoutButton;
  private JLabel layoutLabel;
  private WindowLevelSettingsPanel windowLevelController;
  private DisplayPreferencesPanel overlayOptions;
  private RotationScalePanel colorMapOptions;
  private JPanel overlayPanel;


  public SeriesDisplayPanel(final LayoutProtocolDialog root,
      final LayoutProtocol protocolNumber) {
    super("Series Display", root, protocolNumber);
  }

  /**
   * Saving must happen before the assignment, because initComponents writes into the model that is
   * about to be replaced.
   */
  public final void setModel(final SeriesViewDescription model) {
    initComponents();
    this.model = model;
    layoutPanel();
  }

  /**
   * Creates new controls on every call, so any values they held before are lost until layoutPanel
   * reloads them.
   */
  public final void refreshContents() {
    this.layoutLabel = new JLabel("Image layout");
    this.layoutLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.layoutButton = new JButton();
    this.layoutButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    this.layoutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.layoutButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.layoutButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    this.layoutButton.addActionListener(this);
    this.overlayOptions = new DisplayPreferencesPanel();
    this.windowLevelController = new WindowLevelSettingsPanel(this.viewerContext);
    this.colorMapOptions = new RotationScalePanel();
    final BorderLayout layout = new BorderLayout();
    // add a border between the components...
    layout.setVgap(5);
    // add a border around the image layout button...
    final JPanel borderPanel = new JPanel(layout);
    final JPanel gridPanel = new JPanel(new GridLayout(1, 1));
    gridPanel.add(borderPanel);
    // Six rows: colour map, interpolation, cursor location, the window-level separator, default
    // level and fallback.
    final JPanel contextPanel = new JPanel(new GridLayout(6, 1));
    final JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

    // add components to panels...
    borderPanel.add(BorderLayout.CENTER, this.layoutLabel);
    borderPanel.add(BorderLayout.SOUTH, this.layoutButton);
    // The strut keeps 10 pixels above the label and button.
    borderPanel.add(BorderLayout.NORTH, Box.createVerticalStrut(10));

    // add colour settings to the context panel
    addRow(contextPanel, this.overlayOptions.colourMapLabel,
        this.overlayOptions.colourMapCombo);
    addRow(contextPanel, this.overlayOptions.interpolationLabel,
        this.overlayOptions.interpolationCombo);

    addRow(contextPanel, this.overlayOptions.cursorLocationLabel,
        this.overlayOptions.cursorLocationCombo);

    // add window level settings to the context panel
    addWindowLevelRows(contextPanel);
    // add overlay settings to the options panel
    initOverlayPanel();
    optionsPanel.add(this.overlayPanel);
    optionsPanel.add(this.colorMapOptions);
    // construct this panel...
    final GridBagLayout gblayout = new GridBagLayout();
    final GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gblayout);
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridheight = 2;
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(borderPanel);
    gblayout.setConstraints(borderPanel, gbc);
    final JSeparator leftSeparator = new JSeparator(SwingConstants.VERTICAL);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.gridheight = 2;
    gbc.gridwidth = 1;
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 1;
    add(leftSeparator);
    gblayout.setConstraints(leftSeparator, gbc);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridheight = 2;
    // The settings grid gets twice the horizontal weight of the other columns, so it takes most of
    // the extra width.
    gbc.weightx = 2;
    add(contextPanel);
    gblayout.setConstraints(contextPanel, gbc);
    final JSeparator rightSeparator = new JSeparator(SwingConstants.VERTICAL);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.gridheight = 2;
    gbc.gridwidth = 1;
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 1;
    add(rightSeparator);
    gblayout.setConstraints(rightSeparator, gbc);
    // The options column stretches only horizontally.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridheight = 2;
    gbc.gridwidth = 1;
    gbc.gridx = 4;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 1;
    add(optionsPanel);
    gblayout.setConstraints(optionsPanel, gbc);
  }


  /**
   * Places two components side by side in an equal two-column row and adds that row to panel.
   */
  private static void addRow(final JPanel panel, final JComponent c1,
      final JComponent c2) {
    final JPanel temp = new JPanel(new GridLayout(1, 2));
    temp.add(c1);
    temp.add(c2);
    panel.add(temp);
  }

  private void addWindowLevelRows(final JPanel panel) {
    final LabeledSeparator windowSep = new LabeledSeparator(" Window Level Properties");
    panel.add(windowSep);
    addRow(panel, this.windowLevelController.defaultLevelLabel,
        this.windowLevelController.defaultCombo);
    addRow(panel, this.windowLevelController.fallbackLabel,
        this.windowLevelController.fallbackCombo);
  }

  /**
   * Three rows: the separator and two checkbox rows.
   */
  private void initOverlayPanel() {
    this.overlayPanel = new JPanel();
    this.overlayPanel.setLayout(new GridLayout(3, 1));
    this.overlayPanel.add(new LabeledSeparator(" Overlay Options"));
    addRow(this.overlayPanel, this.overlayOptions.overlayCheckBox,
        this.overlayOptions.overlayCheckBox);
    addRow(this.overlayPanel, this.overlayOptions.orientationCheckBox,
        this.overlayOptions.orientationCheckBox);
  }

  /**
   * Pushes the current model into every control; it needs both the model and the controls from
   * refreshContents.
   */
  public final void layoutPanel() {
    updateLayoutButton();
    this.overlayOptions.loadSettings(this.model);
    this.colorMapOptions.loadFrom(this.model);
    this.windowLevelController.readSettings(this.model);
  }

  /**
   * The button shows the name and icon of the model's current image layout.
   */
  private void updateLayoutButton() {
    final ViewLayout layoutModel = this.model.getImageLayout();
    this.layoutButton.setText(layoutModel.getName());
    this.layoutButton.setIcon(layoutModel.getIcon());
  }

  /**
   * Both mapping lookups ignore their index and return the model's current row count here and
   * column count in inverseMapIndex.
   */
  public final int mapIndex(final int index) {
    return this.model.getRows();
  }

  public final int inverseMapIndex(final int index) {
    return this.model.getColumns();
  }

  public final void swapMapping(final int index1, final int index2) {
    throw new IllegalStateException();
  }

  /**
   * The layout dialog passes the chosen grid through this method; the button is then updated to
   * show the new layout.
   */
  public final void moveMapping(final int index, final int count) {
    this.model.setGridSize(index, count);
    updateLayoutButton();
  }

  /**
   * Writes the control values into the model; with no model yet there is nothing to save.
   */
  public final void initComponents() {
    if (this.model == null) {
      return;
    }
    this.overlayOptions.saveSettings(this.model);
    this.windowLevelController.writeSettings(this.model);
    this.colorMapOptions.saveTo(this.model);

  }

  /**
   * Only the layout button is handled here; other sources are ignored.
   */
  public final void actionPerformed(final ActionEvent event) {
    if (event.getSource() == this.layoutButton) {
      // A temporary frame, centred on toolContext, serves as the dialog's parent and is disposed
      // once the dialog's constructor returns.
      final JFrame parentFrame = new JFrame();
      GuiUtilities.centerWindowOnParent(toolContext, parentFrame);
      new LayoutSelectionDialog(parentFrame, 1, this);
      parentFrame.dispose();
    }
  }
}
