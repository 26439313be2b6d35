/*
 * Reports a constant image size, copied from the caller's Dimension at construction, to the
 * series-loading base class. getView builds an image view for the image area's selected cell. Its
 * viewport model is seeded from the selected view's display state, with auto-fit turned off.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Dimension;
import java.io.File;

public final class FixedSizeView extends SeriesImageLoader {
    private Dimension fixedSize;
    
    public FixedSizeView(final BaseViewerFrame baseViewerFrame, final Dimension dimension, final boolean b, final int n, final int n2, final File file, final String s) {
        super((ViewerWindow) baseViewerFrame, b, n, n2, file, s);
        // Cloning means later changes to the caller's Dimension object do not change the size this
        // view reports.
        this.fixedSize = (Dimension)dimension.clone();
    }
    
    @Override
	public final Dimension computeImageSize(final ImageView imageView) {
        return this.fixedSize;
    }
    
    public final ImageView getView() {
        final AbstractViewerLayout sidePanelState = super.seriesInfo.sidePanelState;
        final ViewingArea imageArea = super.seriesInfo.imageArea;
        final ViewportModel viewportModel = new ViewportModel(imageArea.getSelectedSeriesView().getSelectedView().getDisplayState());
        viewportModel.autoFit = false;
        return sidePanelState.createViewFor(imageArea.getSelectedCell(), viewportModel, 0);
    }
}
