/*
 * Builds the Swing labels, combo boxes and check boxes of a display preferences panel and copies
 * values between them and a SeriesViewDescription. The caller lays the components out itself,
 * reaching them through the public fields or the getters. loadSettings pushes the description's
 * colour map mode, drag interpolation, initial cursor location and overlay/orientation flags into
 * the components. saveSettings reads the same components back into a description using the reverse
 * mapping.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.ColourMapMode;
import XmlSchema.ViewerLayoutProtocol.DragInterpolation;
import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Controller object that manages components of a GUI panel for setting and
 * retrieving display preferences.
 */
public final class DisplayPreferencesPanel
{
    /**
     * The drag combo shows these two strings. Index 0 stands for FAST interpolation and index 1
     * for SLOW in both loadSettings and saveSettings, so their order must not change.
     */
    private static final String[]
        dragOptions = {"Reduced image quality (faster)",
                       "Better image quality (slower)"};
    /**
     * The cursor location choices are display strings, not enum objects, so loading and saving
     * convert through those strings.
     */
    private static final String[]
        cursorLocationOptions = InitialCursorLocation.getAllUiStrings();


    public JLabel colourMapLabel;
    public JComboBox colourMapCombo;

    public JLabel interpolationLabel;
    public JComboBox interpolationCombo;

    public JLabel cursorLocationLabel;
    public JComboBox cursorLocationCombo;

    public JCheckBox overlayCheckBox;

    public JCheckBox orientationCheckBox;


    public DisplayPreferencesPanel()
    {
        colourMapLabel = new JLabel(" Grayscale/Color map mode ");

        // The items are the ColourMapMode objects themselves, so the selection is set and read
        // back without conversion.
        colourMapCombo = new JComboBox(ColourMapMode.getAllModes());

        interpolationCombo = new JComboBox(dragOptions);
        interpolationLabel = new JLabel(" Image interpolation while dragging ");

        cursorLocationCombo = new JComboBox(cursorLocationOptions);

        cursorLocationLabel = new JLabel(" Initial image display location ");

        overlayCheckBox = new JCheckBox(" Show overlay text ");
        orientationCheckBox = new JCheckBox(" Show image orientation ");
    }


    /**
     * Get the label for the ColourMapComboBox.
     */
    public final JLabel getColourMapLabel()
    {
        return colourMapLabel;
    }


    /**
     * Get the Grayscale/Color map type combo box.
     */
    public final JComboBox getColourMapCombo()
    {
        return colourMapCombo;
    }


    /**
     * Get the label for the InterpolationCombo.
     */
    public final JLabel getInterpolationLabel()
    {
        return interpolationLabel;
    }

    /**
     * Get the interpolation combo box.
     */
    public final JComboBox getInterpolationCombo()
    {
        return interpolationCombo;
    }


    /**
     * Get the label for the CursorLocationCombo.
     */
    public final JLabel getCursorLocationLabel()
    {
        return cursorLocationLabel;
    }


    /**
     * Get the initial cursor location combo box.
     */
    public final JComboBox getCursorLocationCombo()
    {
        return cursorLocationCombo;
    }

    /**
     * Get the show text overlay check box.
     */
    public final JCheckBox getOverlayCheckBox()
    {
        return overlayCheckBox;
    }


    /**
     * Get the show orientation check box.
     */
    public final JCheckBox getOrientationCheckBox()
    {
        return orientationCheckBox;
    }


    /**
     * Load settings from series view description.
     */
    public final void loadSettings(SeriesViewDescription desc)
    {
        // For a non-editable JComboBox, setting an item that is not in its list leaves the current
        // selection unchanged.
        colourMapCombo.setSelectedItem(desc.getColourMapMode());

        // isFastDrag true selects the "faster" option at index 0; false selects the "slower"
        // option at index 1.
        interpolationCombo.setSelectedItem(desc.isFastDrag()
                                           ? dragOptions[0]
                                           : dragOptions[1]);
        // The cursor location is matched by its display string, since that is what the combo
        // holds.
        cursorLocationCombo.setSelectedItem(
            desc.getInitialCursorLocation().getUiString());

        overlayCheckBox.setSelected(desc.isShowOverlay());
        orientationCheckBox.setSelected(desc.isShowOrientation());
    }


    /**
     * Save settings to series view description.
     */
    public final void saveSettings(SeriesViewDescription desc)
    {
        desc.setColourMapMode(
            (ColourMapMode) colourMapCombo.getSelectedItem());

        String selStr = (String) interpolationCombo.getSelectedItem();
        // Any selection other than the first option string is saved as SLOW.
        boolean selFast = selStr.equals(dragOptions[0]);
        desc.setDragInterpolation(selFast
                                  ? DragInterpolation.FAST
                                  : DragInterpolation.SLOW);
        // The selected display string is looked up to get back an InitialCursorLocation.
        desc.setInitialCursorLocation(
            InitialCursorLocation.getInstanceByLabel(
                (String) cursorLocationCombo.getSelectedItem()));
        desc.setShowOverlay(overlayCheckBox.isSelected());
        desc.setShowOrientation(orientationCheckBox.isSelected());
    }

}
