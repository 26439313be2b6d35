package MelvaVo;

import java.awt.FlowLayout;
import java.util.EventObject;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The options of the region of interest tool: whether a trace starts a new region or changes the
 * region last selected in a view, and whether a change applies to all images of the series.
 */
public final class RoiSettings implements ToolSettings
{
    /** The region last selected in a view; null until one is. */
    public Annotation region;

    private final JPanel panel;
    private final JRadioButton newRegionButton;
    private final JCheckBox applyToAllBox;

    public RoiSettings()
    {
        newRegionButton = new JRadioButton("New Region", true);
        // Not kept as a field: through the group, its state is the opposite of newRegionButton.
        final JRadioButton selectedRegionButton = new JRadioButton("Selected Region");
        // Grouped so exactly one of the two is on; New Region starts selected.
        final ButtonGroup group = new ButtonGroup();
        group.add(newRegionButton);
        group.add(selectedRegionButton);
        applyToAllBox = new JCheckBox("Apply to All Images");
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(newRegionButton);
        panel.add(selectedRegionButton);
        panel.add(applyToAllBox);
    }

    /**
     * Only a polygon can be traced again: the other annotations have no contour to replace.
     */
    public static boolean isValidAnnotation(final Annotation annotation)
    {
        return annotation instanceof PolygonMeasurementTool;
    }

    public final boolean isNewRegion()
    {
        // False means the next trace changes the selected region.
        return newRegionButton.isSelected();
    }

    public final boolean isApplyToAll()
    {
        return applyToAllBox.isSelected();
    }

    public final JComponent getComponent()
    {
        return panel;
    }

    /**
     * A markup selected in a view becomes the region that the next trace changes.
     */
    public final void handleEvent(final EventObject event)
    {
        if (event instanceof MarkupToolSelectionEvent) {
            // Any selected markup is kept, polygon or not; isValidAnnotation tells whether it can
            // be traced again.
            region = ((MarkupToolSelectionEvent) event).getMarkupTool();
        }
    }
}
