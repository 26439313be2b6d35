package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrame;
import Viewer.DicomPrint.Composer.PrintComposerFrameState;
import Viewer.Gui.ViewingArea.ImageView;

/**
 * The layout of the print composer frame: its views are the film's image boxes, which rescale to
 * true size after each reshape (PrintComposerImageView).
 */
public final class PrintComposer extends ViewerLayer {

    public PrintComposer(PrintComposerFrame frame) {
        super(frame);
    }

    public final String getTitle() {
        return "Film";
    }

    /**
     * The film's image boxes show the composer's key image series.
     */
    public final SeriesView createDefaultViewport(ViewingArea area, int index) {
        // Always builds from the key image series, whatever the index.
        return createViewport(area, index, ((PrintComposerFrameState) viewer.mainController).getImageSeries());
    }

    public final ImageView createView(SeriesView view, SeriesViewDescription type, ViewportModel series, int index) {
        SeriesSlot slot = new SeriesSlot(type, series);
        // The slot carries the view's position on the film.
        slot.setIndex(index);
        ImageView imageView = new PrintComposerImageView(this, this, view, new ViewingModel() {
            public MouseButtonTools getLayoutTarget() {
                // Read at each call, so the box always follows the composer's current tool rather
                // than the one active when it was built.
                return viewer.mainController.activeTool;
            }
        }, null, slot);
        // Lets the image box take keyboard focus.
        imageView.setFocusable(true);
        return imageView;
    }

    /**
     * The composer frame, whose main controller is the PrintComposerFrameState.
     */
    public static BaseViewerFrame frameStateOf(PrintComposer composer) {
        return composer.viewer;
    }
}
