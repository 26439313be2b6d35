package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.ReferenceLineMode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * The controls for reference lines of a layout protocol: whether they are shown and in which mode.
 * The mode box is only enabled while the lines are shown.
 */
public final class ReferenceLinesControl
{
    public final JCheckBox showLinesCheckBox;
    public final JComboBox modeComboBox;

    private final LayoutProtocol settings;

    /**
     * @param settings    the layout protocol whose reference line settings are edited
     * @param showCaption whether the check box carries its own caption
     */
    public ReferenceLinesControl(LayoutProtocol settings, boolean showCaption)
    {
        this.settings = settings;
        this.showLinesCheckBox = new JCheckBox(showCaption ? "Show reference lines" : "Reference lines");
        this.modeComboBox = new JComboBox(ReferenceLineMode.getAllModes());
        // Toggling the box enables or disables the mode box at once, before any save.
        showLinesCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateComboEnabled();
            }
        });
    }

    /**
     * Shows the settings' values; a mode that differs between series views leaves the box as it
     * is.
     */
    public void loadFromSettings()
    {
        showLinesCheckBox.setSelected(settings.hasReferenceLines());
        final ReferenceLineMode mode = settings.getCommonReferenceLineMode();
        if (mode != null) {
            modeComboBox.setSelectedItem(mode);
        }
        // Called explicitly because setSelected fires the listener only when the state changes.
        updateComboEnabled();
    }

    public void saveToSettings()
    {
        settings.setReferenceLinesEnabled(showLinesCheckBox.isSelected());
        // The shown mode is saved even when the lines are off, or when the box was left unchanged
        // for mixed modes.
        settings.setReferenceLineMode((ReferenceLineMode) modeComboBox.getSelectedItem());
    }

    public void updateComboEnabled()
    {
        // A disabled check box also disables the mode box, whatever its selection.
        modeComboBox.setEnabled(showLinesCheckBox.isEnabled() && showLinesCheckBox.isSelected());
    }
}
