/*
 * A split pane that docks a thumbnail panel beside a viewing area held in the centre of a
 * BorderLayout panel. applyDockPosition places both parts for one of four dock positions and sets
 * the divider from the preferred height percentage, and from then on the positioned flag makes
 * divider moves refresh the thumbnails. Divider locations set once the pane is at least 50 pixels
 * each way, and those re-checked on every resize, pass through computeDividerLocation, which caps
 * the thumbnail side near 40 percent subject to the UI's minimum divider location. detach clears
 * the flag and removes the thumbnails.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public final class ThumbnailSplitPane extends JSplitPane
{
    /**
     * Divider width in pixels; applyDockPosition sets it and subtracts it when
     * docking bottom or right.
     */
    public static final int DIVIDER_SIZE = 8;
    public static final boolean FLAG_DISABLED = false;
    private JPanel centerPanel;
    private StudyState thumbnailPanel;
    private ViewingArea viewingArea;
    private BaseViewerFrame layoutSettings;
    /**
     * Set by applyDockPosition and cleared by detach; while false, divider changes do not refresh
     * the thumbnails and reshape does not re-dock.
     */
    private boolean positioned;
    public static final int POSITION_TOP = 0;
    public static final int POSITION_RIGHT = 1;
    public static final int POSITION_BOTTOM = 2;
    public static final int POSITION_LEFT = 3;
    /**
     * Largest fraction of the split length at which the divider may sit when thumbnails are at the
     * top or left; bottom and right use the mirrored lower bound 0.6.
     */
    public static final double MAX_RATIO = 0.4;
    
    public ThumbnailSplitPane(final BaseViewerFrame layoutSettings, final StudyState thumbnailPanel, final ViewingArea viewingArea) {
        super(JSplitPane.VERTICAL_SPLIT, null, null);
        this.positioned = false;
        this.setBackground(Color.BLACK);
        this.layoutSettings = layoutSettings;
        this.thumbnailPanel = thumbnailPanel;
        // At construction the pane has zero size, so the override skips clamping and 0 is passed
        // straight through.
        this.setDividerLocation(0);
        this.viewingArea = viewingArea;
        (this.centerPanel = new JPanel(new BorderLayout())).add("Center", this.viewingArea);
        this.setOneTouchExpandable(false);
        this.addPropertyChangeListener(new PropertyChangeListener() {
            public final void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
                if (propertyChangeEvent.getPropertyName().equals("dividerLocation")) {
                    if (!ThumbnailSplitPane.this.positioned) {
                        return;
                    }
                    final int intValue = (int)propertyChangeEvent.getOldValue();
                    final int intValue2 = (int)propertyChangeEvent.getNewValue();
                    ThumbnailSplitPane.this.thumbnailPanel.refresh();
                }
            }
        });
        // Re-clamps the current divider after each resize, since a location that fit the old size
        // can break the ratio bounds at the new one; it is set only when the clamped value
        // differs.
        this.addComponentListener(new ComponentAdapter() {
            public final void componentResized(final ComponentEvent componentEvent) {
                final int dividerLocation = ThumbnailSplitPane.this.getUI().getDividerLocation(ThumbnailSplitPane.this);
                final int computeDividerLocation;
                if ((computeDividerLocation = ThumbnailSplitPane.this.computeDividerLocation(dividerLocation)) != dividerLocation) {
                    ThumbnailSplitPane.this.setDividerLocation(computeDividerLocation);
                }
            }
        });
    }
    
    /**
     * The size check uses the old bounds, so re-docking happens only when a positioned pane grows
     * from under 50 pixels in either direction, such as from its initial zero size, and the
     * divider is then worked out against the real size.
     */
    public final void reshape(final int n, final int n2, final int n3, final int n4) {
        final boolean b = this.getWidth() < 50 || this.getHeight() < 50;
        super.reshape(n, n2, n3, n4);
        if (b && this.positioned) {
            this.applyDockPosition(this.thumbnailPanel.dockPosition, false);
        }
    }
    
    public final void applyDockPosition(final int dockPosition, final boolean b) {
        this.positioned = true;
        if (b) {
            this.thumbnailPanel.refresh();
        }
        // For example a preference of 0.25 on a pane 800 pixels high gives n = 200; n comes from
        // the height even for left and right docking.
        final double preferredPercentageOfHeight = this.layoutSettings.session.preferenceStore.getPreferredHeightPercentage();
        new StringBuffer().append("Preferred percentage of height: ").append(preferredPercentageOfHeight).toString();
        final double height = this.getHeight();
        final int n = (int)Math.round(preferredPercentageOfHeight * height);
        new StringBuffer().append("Divider location value: ").append(n).toString();
        // Both parts are taken out before being placed again, so moving the thumbnails to another
        // side never leaves them in two slots.
        this.remove(this.thumbnailPanel);
        this.centerPanel.remove(this.viewingArea);
        this.centerPanel.add("Center", this.viewingArea);
        this.setDividerSize(DIVIDER_SIZE);
        this.thumbnailPanel.dockPosition = dockPosition;
        switch (dockPosition) {
            case POSITION_TOP: {
                this.setOrientation(JSplitPane.VERTICAL_SPLIT);
                this.setResizeWeight(0.0);
                this.setTopComponent(this.thumbnailPanel);
                this.setBottomComponent(this.centerPanel);
                this.setDividerLocation(n);
                return;
            }
            case POSITION_BOTTOM: {
                this.setOrientation(JSplitPane.VERTICAL_SPLIT);
                this.setResizeWeight(1.0);
                this.setTopComponent(this.centerPanel);
                this.setBottomComponent(this.thumbnailPanel);
                // Bottom docking measures from the far end: with height 800 and n = 200 the
                // divider goes to 800 - 200 - 8 = 592.
                this.setDividerLocation((int)height - n - DIVIDER_SIZE);
                return;
            }
            case POSITION_RIGHT: {
                this.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                this.setResizeWeight(1.0);
                this.setLeftComponent(this.centerPanel);
                this.setRightComponent(this.thumbnailPanel);
                // With width 1000 and n = 200 from the height, the divider goes to 1000 - 200 - 8
                // = 792.
                this.setDividerLocation(this.getWidth() - n - DIVIDER_SIZE);
                return;
            }
            case POSITION_LEFT: {
                this.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                this.setResizeWeight(0.0);
                this.setLeftComponent(this.thumbnailPanel);
                this.setRightComponent(this.centerPanel);
                this.setDividerLocation(n);
                return;
            }
            default: {
                throw new IllegalArgumentException("bad value for newThumbnailDockPosition: " + dockPosition);
            }
        }
    }
    
    /**
     * Clamping is skipped while the pane is under 50 pixels either way, because the ratio would be
     * taken against a zero or near-zero length.
     */
    public final void setDividerLocation(int computeDividerLocation) {
        if (this.getHeight() >= 50 && this.getWidth() >= 50) {
            computeDividerLocation = this.computeDividerLocation(computeDividerLocation);
        }
        super.setDividerLocation(computeDividerLocation);
    }
    
    /**
     * Takes the split length along the orientation and bounds the proposed ratio. Top or left with
     * length 1000: a proposal of 600 gives 0.6, capped to 0.4, which is 400, then raised to the UI
     * minimum if that is larger. Bottom or right: a proposal of 300 gives 0.3, raised to 0.6,
     * which is 600, and the floor becomes the length minus the UI minimum.
     */
    private int computeDividerLocation(final int n) {
        final int n2 = (this.getOrientation() == JSplitPane.VERTICAL_SPLIT) ? this.getHeight() : this.getWidth();
        final double n3 = (double)n / n2;
        final boolean b = this.thumbnailPanel.dockPosition == POSITION_BOTTOM || this.thumbnailPanel.dockPosition == POSITION_RIGHT;
        final double n4 = b ? Math.max(n3, 0.6) : Math.min(n3, MAX_RATIO);
        int n5 = Math.min(n2, this.getMinimumDividerLocation());
        if (b) {
            n5 = n2 - n5;
        }
        return Math.max((int)(n4 * n2), n5);
    }
    
    /**
     * Removes the thumbnails and hides the divider; a later applyDockPosition puts them back.
     */
    public final void detach() {
        this.positioned = false;
        this.remove(this.thumbnailPanel);
        this.setDividerSize(0);
    }
    
    /**
     * Stores the new viewing area and re-docks at the current dock position, which adds it to the
     * centre panel.
     */
    public final void setViewingArea(final ViewingArea viewingArea) {
        this.viewingArea = viewingArea;
        this.applyDockPosition(this.thumbnailPanel.dockPosition, false);
    }
    
    public final void removeViewingArea(final ViewingArea c) {
        this.centerPanel.remove(c);
    }
    
    private static void initStatics() {
    }
    
    public final void addWestComponent(final JComponent comp) {
        this.centerPanel.add("West", comp);
    }
}
