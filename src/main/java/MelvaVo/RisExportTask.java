package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Dimension;

/**
 * Writes the key images of the composer as JPEG files into the RIS export folder, one file per
 * key image, each the size of the image box it is shown in.
 */
public final class RisExportTask extends SeriesImageLoader {

    private static final String FILE_PREFIX = "KeyImage";

    private final KeyImageComposerFrame frame;

    public RisExportTask(KeyImageComposerFrame frame, RisExportConfiguration exportConfig) {
        // Covers every key image: 4 key images give indices 0 to 3.
        super(frame, true, 0, frame.getComposer().keyImageSeries.getImageTotal() - 1, exportConfig.directory, FILE_PREFIX);
        this.frame = frame;
    }

    public final Dimension computeImageSize(ImageView imageView) {
        // Each file takes the view's current on-screen size.
        return imageView.getSize();
    }

    /**
     * The first view of the key image series; loadImages steps it through the images.
     */
    public final ImageView getView() {
        return frame.getViewerPanel().getView(0);
    }
}
