/*
 * A titled border that draws a 16x16 warning icon just right of its title when its data source
 * table finishes a lifecycle with no data sources. The constructor registers a lifecycle listener
 * on the table. Start clears the warning, and stop raises it when the source list is empty. Each
 * state change repaints the owning panel so paintBorder redraws with or without the icon.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public final class WarningTitledBorder extends TitledBorder {
    private DataSourceTable model;
    private boolean warning = false;
    private JPanel panel;
    /**
     * Horizontal icon offset, computed once from the title at construction, so a later title or
     * font change does not move the icon.
     */
    private int warningX;
    // clears the warning on start, shows it on stop when the model has no data sources
    private Lifecycle sourceFilter = new Lifecycle() {
        public void start() {
            setWarningState(WarningTitledBorder.this, false);
        }

        public void stop() {
            // Stop only ever raises the warning; a stop with sources present leaves whatever state
            // start set.
            if (getModel(WarningTitledBorder.this).getDataSourceInfos().size() == 0) {
                setWarningState(WarningTitledBorder.this, true);
            }
        }
    };

    public WarningTitledBorder(final String title, final DataSourceTable model, final JPanel panel) {
        super(title);
        this.model = model;
        this.panel = panel;
        warningX = computeWarningX();
        // Registered after warningX is set, so a lifecycle callback never paints with an unset
        // offset.
        this.model.addLifecycleListener(sourceFilter);
    }

    private int computeWarningX() {
        final FontRenderContext frc = new FontRenderContext(null, false, false);
        // Measures the title's glyph bounds with a default render context; the offset is that
        // width plus 20, e.g. an 80-pixel title puts the icon at x=100.
        final GlyphVector gv = getTitleFont().createGlyphVector(frc, getTitle());
        final Rectangle2D hull = gv.getVisualBounds();
        getBorderInsets(panel);
        final int w = (int)hull.getWidth();
        return w + 20;
    }

    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        super.paintBorder(c, g, x, y, width, height);

        if (warning) {
            final ImageIcon warningIcon = IconLoader.loadIcon("warning.png", 16, 16);
            final Image warningImage = warningIcon.getImage();
            // Drawn at (warningX, 0) in the graphics coordinates, not offset by the x and y
            // arguments.
            g.drawImage(warningImage, warningX, 0, 16, 16, null);
        }
    }

    private boolean isWarning() {
        return warning;
    }

    private void setWarning(final boolean warning) {
        this.warning = warning;
        // The border is not a component, so the panel it decorates must be repainted to show the
        // change.
        panel.repaint();
    }

    public static void setWarningState(final WarningTitledBorder border, final boolean warning) {
        border.setWarning(warning);
    }

    public static DataSourceTable getModel(final WarningTitledBorder border) {
        return border.model;
    }
}
