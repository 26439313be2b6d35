package MelvaVo;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Preference page for how a viewer window is laid out: whether the toolbar and the status bar are
 * shown, and on which side the toolbar sits. The values are committed on cleanup.
 */
public final class ViewLayoutKind extends FormPanel
{
    /**
     * The toolbar location must be one of these; a stored value outside the list leaves the combo
     * on its first entry, so cleanup then writes "NORTH".
     */
    private static final String[] TOOLBAR_LOCATIONS = {"NORTH", "SOUTH", "WEST", "EAST"};

    private JCheckBox toolbarVisibleBox;
    private JComboBox toolbarLocationCombo;
    private JCheckBox bottomPanelVisibleBox;

    public ViewLayoutKind(final ModalityToolConfig page)
    {
        super("Layout", page);
    }

    public void onInitialize()
    {
        toolbarVisibleBox = new JCheckBox("", page.isToolbarVisible());
        addLabeled("Show toolbar", toolbarVisibleBox);
        toolbarLocationCombo = new JComboBox(TOOLBAR_LOCATIONS);
        toolbarLocationCombo.setSelectedItem(page.getToolbarLocation());
        addLabeled("Toolbar location", toolbarLocationCombo);
        bottomPanelVisibleBox = new JCheckBox("", page.isBottomPanelVisible());
        addLabeled("Show status bar", bottomPanelVisibleBox);
    }

    /**
     * Reads the widgets created in onInitialize, so it must run after it.
     */
    public void onCleanup()
    {
        page.setToolbarVisible(toolbarVisibleBox.isSelected());
        page.setToolbarLocation((String) toolbarLocationCombo.getSelectedItem());
        page.setBottomPanelVisible(bottomPanelVisibleBox.isSelected());
    }
}
