package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The options of the volume tool: whether a trace adds a slice region to the volume last selected
 * in a view or changes the volume region last selected, and whether a change applies to all images
 * of the series. The slice separation is that of the series the selection was made in.
 */
public final class VolumeSettings implements ToolSettings, ViewerEventFilter
{
    /** The series of the view the last markup was selected in; null until one is. */
    private DatasetSeries dataset;
    /** The volume last selected, directly or through one of its slice regions. */
    private VolumeNode volume;
    /** The slice region of a volume last selected; null when the selection was none. */
    private VolumeSliceRegion volumeRegion;

    private final JPanel panel;
    private final JRadioButton volumeButton;
    private final JCheckBox applyToAllBox;
    /** The number of the volumes made here so far; each new one is numbered on from it. */
    private int volumeCount = 0;

    public VolumeSettings()
    {
        // The two radio buttons share a group, so exactly one mode holds; adding to a volume is
        // the starting mode.
        volumeButton = new JRadioButton("Add to Volume", true);
        final JRadioButton regionButton = new JRadioButton("Selected Volume Region");
        final ButtonGroup group = new ButtonGroup();
        group.add(volumeButton);
        group.add(regionButton);
        applyToAllBox = new JCheckBox("Apply to All Images");
        final JButton newVolumeButton = new JButton("New Volume");
        newVolumeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                newVolume();
            }
        });
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(newVolumeButton);
        panel.add(volumeButton);
        panel.add(regionButton);
        panel.add(applyToAllBox);
    }

    /** Starts a volume: the traces that follow add their slice regions to it. */
    public final void newVolume()
    {
        // Pre-increment numbers the first volume 1. The region is cleared and volume mode
        // selected, so the next trace adds to the new volume instead of changing an earlier
        // region.
        volume = new VolumeNode(++volumeCount);
        volumeRegion = null;
        volumeButton.setSelected(true);
    }

    /** The settings are shown above the view the volume tool works in, whose series they take. */
    public final ToolSettings resolveView(final ImageView view)
    {
        // The series is replaced with the one of the view the tool now works in.
        dataset = view.getDataset();
        return this;
    }

    public final boolean acceptsEvent(final EventObject event)
    {
        // Only markup selections reach handleEvent.
        return event instanceof MarkupToolSelectionEvent;
    }

    /** Whether the selection was made in a composed key image series, whose slices have no spacing. */
    public final boolean isKeySeries()
    {
        // False when no series is known yet, and for any series that is not an ImageSeries.
        return dataset instanceof ImageSeries && ((ImageSeries) dataset).isKeyImages();
    }

    /** Whether a trace adds a slice region to the volume rather than changing the selected region. */
    public final boolean isVolumeBased()
    {
        return volumeButton.isSelected();
    }

    /**
     * Null until newVolume runs or a volume or one of its regions is selected.
     */
    public final VolumeNode getVolume()
    {
        return volume;
    }

    /**
     * The distance between the slices of the series, in mm; null when no series is known or its
     * images form no stack.
     */
    public final Double getSliceSeparation()
    {
        if (dataset == null) {
            return null;
        }
        final NavigationStrategy stack = dataset.getContextData();
        if (stack == null) {
            return null;
        }
        // The scale is read at the current image; zero or a negative value is treated as no stack.
        final double separation = stack.getScale(dataset.getCurrentImageId());
        return separation > 0.0 ? new Double(separation) : null;
    }

    public final VolumeSliceRegion getVolumeRegion()
    {
        return volumeRegion;
    }

    /** Whether a change of the selected region applies to all images of the series. */
    public final boolean getRegion()
    {
        return applyToAllBox.isSelected();
    }

    /** Adding to a volume takes precedence over picking an existing markup. */
    public final boolean hasPriority()
    {
        // Priority follows the radio buttons, so it is lost as soon as region mode is chosen.
        return isVolumeBased();
    }

    public final JComponent getComponent()
    {
        return panel;
    }

    /**
     * A markup selected in a view gives the series; a volume region selected there becomes the
     * region a trace changes, and its volume the one a trace adds to.
     */
    public final void handleEvent(final EventObject event)
    {
        if (event instanceof MarkupToolSelectionEvent) {
            final MarkupToolSelectionEvent selection = (MarkupToolSelectionEvent) event;
            final ImageView view = selection.getImageView();
            dataset = view.getDataset();
            final Annotation tool = selection.getMarkupTool();
            // A slice region brings its volume with it, so later traces add to the volume it
            // belongs to.
            if (tool instanceof VolumeSliceRegion) {
                volumeRegion = (VolumeSliceRegion) tool;
                volume = volumeRegion.model;
            }
            else if (tool instanceof VolumeNode) {
                volume = (VolumeNode) tool;
                volumeRegion = null;
            }
            else {
                // Any other markup keeps the current volume and only clears the region.
                volumeRegion = null;
            }
        }
    }
}
