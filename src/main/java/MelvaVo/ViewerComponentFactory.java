/*
 * A viewing area panel that supplies a new ThreePlusOneLayout on each getLayout call, reports
 * single-image mode, gives every series a 1 by 1 grid and wraps image views in View3DDropTarget
 * presentations. Its private helpers wrap a viewport component in a VtkImageView and build a black
 * VtkImagePanel whose painting is passed to the ImageView.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

public final class ViewerComponentFactory extends ViewingAreaPanel {
    public ViewerComponentFactory(final ViewerWindow viewerWindow) {
        super(viewerWindow);
    }

    public ViewLayout getLayout() {
        return new ThreePlusOneLayout();
    }

    public AbstractDropListener createPresentation(final ImageView imageView) {
        return new View3DDropTarget(imageView);
    }

    public boolean isMultiImage() {
        return false;
    }

    public ViewLayout computeLayout(final SeriesViewDescription seriesView, final DatasetSeries dataset) {
        return new GridLayoutSpec(1, 1);
    }

    private static ViewerController wrapComponent(final ViewportModel viewportModel, final Component viewportComponent) {
        // The cast requires a VtkImagePanel; any other component throws ClassCastException.
        return new VtkImageView(viewportModel, (VtkImagePanel) viewportComponent);
    }


    private PaintSurface createPaintSurface(final ImageView imageView) {
        final VtkImagePanel panel = new VtkImagePanel() {
            public void paint(Graphics g) {
                imageView.paintContents((Graphics2D) g);
            }
        };
        panel.setBackground(Color.BLACK);

        // paint ignores the Graphics2D it is given and draws through the panel's own getGraphics,
        // and it draws nothing when that returns null, as it does while the panel is not
        // displayable.
        return new PaintSurface() {
            public void paint(final Graphics2D g) {
                final Graphics g2d = panel.getGraphics();
                if (g2d != null) {
                    panel.paint(g2d);
                }
            }

            public Component getComponent() {
                return panel;
            }
        };
    }

}
