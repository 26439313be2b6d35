package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Elements of the advanced options dialog dealing with series layout and study preferences. <p>
 * 
 * This panel contains the options for creating the initial grid layout of sessions that are
 * opened within the viewer.
 */
public final class SeriesLayoutOptionsPanel extends FormPanel implements IndexMapping, ActionListener {
    /**
     * Creates a new panel of viewer-specific study preferences.
     * 
     * @param name 
     * 			The human-readable name of the panel, as it should appear in the tab.
     * @param advConfig
     *            Advanced study preferences that are set in the advanced options panel.
     * @param study
     *            Layout-specific preferences for the study (initial grid layout and stack
     *            preferences)
     * @param modalityName 
     * 			The modality of the study
     * @param viewer 
     * 			The viewer
     */
    public SeriesLayoutOptionsPanel(
            String name, ModalityToolConfig advConfig, LayoutProtocol study, Modality modalityName, ViewerSession viewer) {
        super(name, advConfig);
        this.viewer = viewer;
        compressor = advConfig.getCompressor(modalityName);
        this.study = study;
        // Entry 0's description is the one edited here. onCleanup points every grid entry at index
        // 0, so these image settings apply to all spots.
        imageLayoutSettings = this.study.getSeriesViewDescription(0);
    }

    /**
     * Creates the component's sub-components.
     */
    public final void onInitialize() {
        // The call order fixes the row order in the form. addOverlayControls places its
        // reference-line row under the "Overlay Properties" separator added by addDisplayControls.
        addLayoutControls();
        addDisplayControls();
        addOverlayControls();
        addStudyControls();
        addVerticalGlue();
    }

    /**
     * Creates the controls for specifying the layout and compact options.
     */
    private void addLayoutControls() {
        addSeparator("Default Grid Layouts");

        //Series layout
        JPanel seriesLayoutPanel = new JPanel();
        seriesLayoutPanel.setLayout(new BorderLayout());
        // This local shadows the field; swapMapping replaces the field from its dimensions.
        ViewLayout stackLayout = study.getGridSize();
        // swapMapping creates seriesLayoutButton when it is null, so it must run before the button
        // is configured below.
        swapMapping(ScreenLayoutCalculator.toGridDimensions(stackLayout).width, ScreenLayoutCalculator.toGridDimensions(
                stackLayout).height);
        seriesLayoutButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        seriesLayoutButton.addActionListener(this);
        seriesLayoutLabel = new JLabel("Series layout");
        seriesLayoutPanel.add("North", seriesLayoutLabel);
        seriesLayoutPanel.add("Center", seriesLayoutButton);

        JPanel imageLayoutPanel = new JPanel();
        imageLayoutPanel.setLayout(new BorderLayout());
        int imageRows = imageLayoutSettings.getRows();
        int imageColumns = imageLayoutSettings.getColumns();
        // moveMapping creates imageLayoutButton the same way, so it must come before the next
        // line.
        moveMapping(imageRows, imageColumns);
        imageLayoutButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        imageLayoutButton.addActionListener(this);
        imageLayoutLabel = new JLabel("Image layout");
        imageLayoutPanel.add("North", imageLayoutLabel);
        imageLayoutPanel.add("Center", imageLayoutButton);
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(seriesLayoutPanel);
        buttonBox.add(Box.createHorizontalStrut(20));
        buttonBox.add(imageLayoutPanel);
        addBoxedRow(buttonBox);

        compactViewCheckBox = new JCheckBox("Compact image view layout");
        compactViewCheckBox.setSelected(imageLayoutSettings.isCompactLayout());
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(compactViewCheckBox);
        addBoxedRow(box);
    }

    /**
     * Creates the controls that specify display properties, compression ratio and overlay options.
     */
    private void addDisplayControls() {
        displayProperties = new DisplayPreferencesPanel();
        displayProperties.loadSettings(imageLayoutSettings);
        addSeparator("Display Properties");
        addRow(displayProperties.colourMapLabel, displayProperties.colourMapCombo);
        addRow(displayProperties.interpolationLabel, displayProperties.interpolationCombo);
        addRow(displayProperties.cursorLocationLabel, displayProperties.cursorLocationCombo);
        JPanel panel = new JPanel(new BorderLayout());
        // SpinnerNumberModel throws IllegalArgumentException unless 1.0 <= stored ratio <= 200.0.
        // A stored ratio outside that range makes panel creation fail. The values are doubles, so
        // getValue() returns a Double, which onCleanup relies on. With a step of 1.0, 10 becomes
        // 11.
        compressionRatioModel = new SpinnerNumberModel(compressor.getCompressionRatio(), MIN_COMPRESSION_RATIO,
                MAX_COMPRESSION_RATIO, COMPRESSION_RATIO_STEP);
        compressionRatioSpinner = new JSpinner(compressionRatioModel);
        compressionRatioLabel = new JLabel(" Image compression ratio ");
        panel.add("Center", compressionRatioSpinner);
        // Fixed suffix after the spinner, so a value of 10 reads as "10 : 1".
        compressionRatioValueLabel = new JLabel("      :     1");
        panel.add("East", compressionRatioValueLabel);
        addRow(compressionRatioLabel, panel);
        addSeparator("Overlay Properties");
        
        addFullWidth(displayProperties.overlayCheckBox);
        addFullWidth(displayProperties.orientationCheckBox);
    }

    /**
     * Creates the controls that let the users enable and configure reference lines.
     */
    private void addOverlayControls() {
        this.overlayProperties = new ReferenceLinesControl(study, true);
        
        addRow(overlayProperties.showLinesCheckBox, overlayProperties.modeComboBox);
        
        // Values are loaded only after the controls exist.
        this.overlayProperties.loadFromSettings();
    }

    /**
     * Creates controls to specify preferences for opening studies (report viewer and 3D cursor).
     */
    private void addStudyControls() {
        addSeparator("Study Options");
        reportViewerCheckBox = new JCheckBox("Show Report Viewer");
        cursor3DCheckBox = new JCheckBox("Show 3D Cursor");
        addFullWidth(reportViewerCheckBox);
        addFullWidth(cursor3DCheckBox);
        reportViewerCheckBox.setSelected(study.isShowReport());
        cursor3DCheckBox.setSelected(study.isShow3DCursor());
    }

    /**
     * Enable or disable the components of the panel.
     * 
     * @param enabled
     *            Specifies whether the panel is enabled.
     */
    public final void setPanelEnabled(boolean enabled) {
        super.setPanelEnabled(enabled);
        // Only the enabling path is adjusted. The compression controls follow
        // viewer.loadUserEnabled, so they stay disabled for a viewer without it even when the
        // panel is enabled.
        if (enabled) {
            overlayProperties.updateComboEnabled();
        }
        if (enabled) {
            boolean state = viewer.loadUserEnabled;
            compressionRatioSpinner.setEnabled(state);
            compressionRatioLabel.setEnabled(state);
            compressionRatioValueLabel.setEnabled(state);
        }
    }

    /**
     * Copies the settings in this panel into the study and configuration objects that this panel
     * was created with.
     */
    public final void onCleanup() {
        // get the name of the series currently in the first spot
        String seriesName = study.getSeriesMatchForGridEntry(0).getName();

        // The grid and image layouts stored are the last ones chosen through swapMapping and
        // moveMapping, not the values the panel opened with.
        study.setGridLayout(stackLayout);
        imageLayoutSettings.setImageLayout(imageLayout);
        imageLayoutSettings.setCompactLayout(compactViewCheckBox.isSelected());

        // use the first series in every spot
        for (Iterator it = study.getGridEntries().iterator(); it.hasNext();) {
            // Every spot is reset to show the first series with description 0, marked optional and
            // with its study flag cleared. The name was captured before this loop so each entry
            // gets the same value.
            SeriesGridEntry entry = (SeriesGridEntry)it.next();
            entry.setSeriesMatchName(seriesName);
            entry.setSeriesViewDescriptionIndex(0);
            entry.setStudyFlag(false);
            entry.setOptional(true);
        }
        
        // put settings from Preferences panel into our object model
        displayProperties.saveSettings(imageLayoutSettings);
        // The cast is valid because the model was created with double values.
        compressor.setCompressionRatio(((Double)compressionRatioSpinner.getValue()).doubleValue());
        study.setShowReport(reportViewerCheckBox.isSelected());
        study.setShow3DCursor(cursor3DCheckBox.isSelected());
        this.overlayProperties.saveToSettings();
    }

    /**
     * Returns the row count of the series layout (index 0) or of the image layout.
     * 
     * @see IndexMapping#mapIndex
     */
    public final int mapIndex(int index) {
        // Index 0 is the series layout and any other index the image layout. These match the 0 and
        // 1 passed to LayoutSelectionDialog in actionPerformed.
        if (index == 0) {
            return stackLayout.getRowCount();
        }
        return imageLayout.getRowCount();
    }

    /**
     * Returns the column count of the series layout (index 0) or of the image layout.
     * 
     * @see IndexMapping#inverseMapIndex
     */
    public final int inverseMapIndex(int index) {
        if (index == 0) {
            return stackLayout.getColumnCount();
        }
        return imageLayout.getColumnCount();
    }

    /**
     * Sets the layout into which all the series should be put
     * 
     * @param rows
     *            The number of rows to show
     * @param columns
     *            The number of columns to show
     */
    public final void swapMapping(int rows, int columns) {
        // The button is created only on the first call. Later calls update the same button, so the
        // listener added in addLayoutControls stays attached.
        stackLayout = new GridLayoutSpec(rows, columns);
        if (seriesLayoutButton == null) {
            seriesLayoutButton = new JButton();
        }
        seriesLayoutButton.setText(stackLayout.getName());
        seriesLayoutButton.setVerticalTextPosition(JButton.BOTTOM);
        seriesLayoutButton.setHorizontalTextPosition(JButton.CENTER);
        seriesLayoutButton.setIcon(new ImageIcon(getClass().getResource(IconLoader.iconPath(rows, columns))));
    }

    /**
     * Sets the image layout and updates its button.
     * 
     * @param rows
     *            The number of rows to show
     * @param columns
     *            The number of columns to show
     */
    public final void moveMapping(int rows, int columns) {
        // Same lazy creation as swapMapping, for the image layout button.
        imageLayout = new GridLayoutSpec(rows, columns);
        if (imageLayoutButton == null) {
            imageLayoutButton = new JButton();
        }
        imageLayoutButton.setText(imageLayout.getName());
        imageLayoutButton.setVerticalTextPosition(JButton.BOTTOM);
        imageLayoutButton.setHorizontalTextPosition(JButton.CENTER);
        imageLayoutButton.setIcon(new ImageIcon(getClass().getResource(IconLoader.iconPath(rows, columns))));
    }

    public final void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == seriesLayoutButton) {
            // This panel is passed as the callback. The index tells which of the two layouts is
            // being edited.
            new LayoutSelectionDialog(viewer.getMainWindow(), 0, this);
        } else if (ae.getSource() == imageLayoutButton) {
            new LayoutSelectionDialog(viewer.getMainWindow(), 1, this);
        }
    }

    /**
     * Button that lets the user pick an initial grid position.
     */
    private JButton seriesLayoutButton;

    /**
     * The label to prompt for the initial layout.
     */
    private JLabel seriesLayoutLabel;

    /**
     * The actual grid layout to put the series in
     */
    private GridLayoutSpec stackLayout;

    /**
     * Button that lets the user pick an image layout.
     */
    private JButton imageLayoutButton;

    /**
     * The label to prompt for the initial layout.
     */
    private JLabel imageLayoutLabel;

    /**
     * The actual image layout to put the series in
     */
    private GridLayoutSpec imageLayout;
    
    /**
     * Will image layout be compact or not?
     */
    private JCheckBox compactViewCheckBox;

    /**
     * Layout preferences of the study being configured.
     */
    private LayoutProtocol study;

    /**
     * Image properties for a grid spot.
     */
    private SeriesViewDescription imageLayoutSettings;

    /**
     * The component that lets the users configure display and overlay properties.
     */
    private DisplayPreferencesPanel displayProperties;

    /**
     * The compressor for which the user can specify a default compression ratio
     */
    private JwwCompressor compressor;

    /**
     * Number model containing the allowed compression ratio range.
     */
    private SpinnerNumberModel compressionRatioModel;

    /**
     * Value for which the user can set the compression ratio for this discipline.
     */
    private JSpinner compressionRatioSpinner;

    /**
     * Label that identifies the spinner that can be used to configure the compression ratio.
     */
    private JLabel compressionRatioLabel;

    /**
     * Label that identifies the compression ratio as "x:1".
     */
    private JLabel compressionRatioValueLabel;

    /**
     * The controls that let the users configure the reference lines aka "overlays"
     */
    private ReferenceLinesControl overlayProperties;

    /**
     * Whether the report viewer should be shown on bring up of the series.
     */
    private JCheckBox reportViewerCheckBox;

    /**
     * Whether cursor position cross should be shown on bring up of the series.
     */
    private JCheckBox cursor3DCheckBox;
    
    /**
     * The ViewerSession where advanced configuration was requested.
     */
    private ViewerSession viewer;
    
    /**
     * Min allowed compression ratio for Advanced Configuration.
     */
    private static final double MIN_COMPRESSION_RATIO = 1.0;
    
    /**
     * Max allowed compression ratio for Advanced Configuration.
     */
    private static final double MAX_COMPRESSION_RATIO = 200.0;
    
    /**
     * The step of compression ratio spinner in Advanced Configuration, i.e. the precision.
     */
    private static final double COMPRESSION_RATIO_STEP = 1.0; 
}
