package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrame;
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

    public final ImageView createView(SeriesView view, SeriesViewDescription type, ViewportModel series, int index) {
        SeriesSlot slot = new SeriesSlot(type, series);
        slot.setIndex(index);
        ImageView imageView = new PrintComposerImageView(this, this, view, new ViewingModel() {
            public MouseTool2 getLayoutTarget() {
                return viewer.mainController.activeTool;
            }
        }, null, slot);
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
