package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrame;

/**
 * The main controller of the print composer frame: its views are the film's image boxes, which
 * rescale to true size after each reshape (PrintComposerImageView).
 */
public final class PrintComposer extends ViewerContext2 {

    public PrintComposer(PrintComposerFrame frame) {
        super(frame);
    }

    public final void initPlatform() {
        pendingRequest = new ViewerEvent(viewer);
    }

    /**
     * The composer frame, whose main controller is the PrintComposerFrameState.
     */
    public static BaseViewerFrame frameStateOf(PrintComposer composer) {
        return composer.viewer;
    }
}
