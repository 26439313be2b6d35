/*
 * Handles key-image menu commands for a KeyImageComposerFrame, dispatched by action command
 * string. It also provides static routines that send the composed key images either to PACS, as
 * uploaded DICOM presentation objects, or to the RIS, through a JPEG export. Both send paths start
 * a worker and clear the key images silently and notify the frame only when the send reports
 * success.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.WorkerController;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public final class KeyImageActions extends ViewerAction2 {
    private KeyImageComposerFrame viewer;

    public KeyImageActions(KeyImageComposerFrame viewer) {
        this.viewer = viewer;
    }

    public final void actionPerformed(final ActionEvent event) {
        // A command matching none of the four strings is ignored.
        if (event.getActionCommand().equals("REMOVE-KEY-IMAGE")) {
            removeKeyImage();
        } else if (event.getActionCommand().equals("REMOVE-ALL-KEY-IMAGES")) {
            removeAllKeyImages();
        } else if (event.getActionCommand().equals("SEND-KEY-IMAGE-TO-PACS")) {
            sendKeyImagesToPacs(viewer);
        } else if (event.getActionCommand().equals("SEND-KEY-IMAGE-TO-RIS")) {
            sendKeyImagesToRis(viewer);
        }
    }

    public final void refresh() {
        viewer.updateMenus();
    }

    /**
     * Reads the display state of the selected view in the selected series view. It returns false
     * without touching the composer when that viewport has no image.
     */
    private boolean removeKeyImage() {
        ViewportModel viewport = viewer.viewerPanel.getSelectedSeriesView().getSelectedView().getDisplayState();
        if (!viewport.isImageAvailable()) {
            return false;
        }
        return viewer.getComposer().addKeyImage(viewport.getImageId(), ImageFlag.PRIMARY);
    }

    private void removeAllKeyImages() {
        viewer.getComposer().removeAllKeyImages();
    }

    public static void sendKeyImagesToPacs(final KeyImageComposerFrame frame) {
        final ViewerSession session = frame.session;
        KeyImageManager composer = frame.getComposer();
        final ImageSeries keyImageSeries = composer.keyImageSeries;
        String keyDescription = frame.getToolsTitle();
        String trimmedDescription = StringUtils.trimToEmpty(keyDescription);

        // The match uses trimmed text and ignores case, so " teachingcase images " matches. The
        // description then becomes "teachingcase images (key image)", and the user is shown the
        // new text.
        if ("TeachingCase Images".equalsIgnoreCase(trimmedDescription)) {
            keyDescription = trimmedDescription + " (key image)";
            MultiMonitorOptionDialog.showMessageDialog(frame, "The Series Description has been changed to:\n'" + keyDescription + "'",
                                                       "Series Description modified", JOptionPane.INFORMATION_MESSAGE);
        }
        // The description is set on the key-image series before buildPresentations reads that
        // series below.
        keyImageSeries.setPresentationDescription(keyDescription);

        try {
            SeriesView canvas = frame.getViewerPanel();
            // Key images on the canvas are refreshed before the presentations are built from it.
            ImageViewUtil.refreshKeyImages(canvas);
            final List states = ImageViewUtil.buildPresentations(keyImageSeries, canvas);
            // The list is copied into a DicomObject array. Any element that is not a DicomObject
            // makes toArray throw ArrayStoreException.
            final DicomUploader uploader = SelvaZaTasks.forObjectsNamed(session.serverUrl, session.username, session.sessionId, "key_image_series", (DicomObject[])states.toArray(new DicomObject[states.size()]));

            WorkerController worker = PacsSendWorker.send(frame, uploader, new SeriesSendFinishedCallback() {
                public void onFinished() {
                    // On failure the key images are kept, so the user can send them again.
                    if (uploader.isSuccess()) {
                        ((KeyImageManager) frame.mainController).removeAllSilently();
                        frame.onKeyImagesSent();
                    }
                }
            });
            worker.start();
        } catch (DicomException e) {
            DebugLog.exception("Error getting DICOM presentation states", e);
            MultiMonitorOptionDialog.showConfirmDialog(frame, "Error uploading key images", "Send to PACS", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void sendKeyImagesToRis(final KeyImageComposerFrame frame) {
        KeyImageManager composer = frame.getComposer();
        RisExportConfiguration exportConfig = composer.keyImageStore;
        // The RIS send date is recorded before any check, so it is set even when the configuration
        // or directory is rejected.
        composer.recordRisSendDate();
        if (exportConfig == null) {
            MultiMonitorOptionDialog.showMessageDialog(frame, "Invalid RIS Export Configuration\nConsult your PACS administrator", "Invalid Configuration", JOptionPane.ERROR_MESSAGE);
        } else if (!composer.hasKeyImageDirectory()) {
            // Distinguishes a path that exists but is not a usable directory from one that does
            // not exist.
            String reason = exportConfig.directory.exists() ? "is not a valid directory." : "does not exist.";
            MultiMonitorOptionDialog.showMessageDialog(frame, "RIS Export path " + reason, "Invalid Location", JOptionPane.ERROR_MESSAGE);
        } else {
            RisExportTask task = new RisExportTask(frame, exportConfig);
            JpegExportWorker worker = new JpegExportWorker(frame, task) {
                public final void finished() {
                    super.finished();
                    // The key images are cleared only when the export neither failed nor was
                    // cancelled. Otherwise they stay for another attempt.
                    if (!this.failed && !this.exporter.cancelled) {
                        frame.getComposer().removeAllSilently();
                        frame.onKeyImagesSent();
                    }
                }
            };
            worker.start();
        }
    }
}
