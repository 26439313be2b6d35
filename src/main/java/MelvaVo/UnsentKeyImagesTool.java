/*
 * Hosts a key image composer frame as the panel's viewer, registers it as a session listener and
 * reads preferences under /KeyImages. getUnsentWarning returns a fixed message while the manager's
 * key image series is non-empty, and null otherwise.
 */
package MelvaVo;

/**
 * Tool panel holding the key image composer. Warns while key images
 * remain unsent.
 */
public final class UnsentKeyImagesTool extends ViewerPanelBase {

    private static final String unsentKeyImagesMessage = "You have unsent key images.";

    public final KeyImageComposerFrame keyImages;

    public UnsentKeyImagesTool(ViewerSession session) {
        super(session, session.preferenceStore.getPath("/KeyImages"));
        keyImages = new KeyImageComposerFrame(this);
        session.addListener(keyImages);
    }

    public final ViewerFrame getViewer() {
        return keyImages;
    }

    public final String getUnsentWarning() {
        if (((KeyImageManager) keyImages.mainController).keyImageSeries.isEmpty()) {
            return null;
        }
        return unsentKeyImagesMessage;
    }
}
