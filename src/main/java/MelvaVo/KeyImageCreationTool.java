package MelvaVo;

public final class KeyImageCreationTool extends ViewAction {
    public final boolean isActive() {
        return true;
    }

    /**
     * Returns null for frames of other kinds, and for viewer windows whose context is
     * NO_KEY_IMAGES.
     */
    public final ViewerExtension createComponent(ViewerFrame2 viewerFrame2) {
        if ((viewerFrame2 instanceof ViewerWindow) && viewerFrame2.appContext != ItemKind.VIEW_3D) {
            return new KeyImageTools((ViewerWindow) viewerFrame2, this);
        } else if (viewerFrame2 instanceof KeyImageComposerFrame) {
            return new KeyImageActionGroup((KeyImageComposerFrame) viewerFrame2);
        } else {
            return null;
        }
    }

    public final BasePreference createMenu(ViewerSession viewerSession) {
        return new UnsentKeyImagesTool(viewerSession);
    }

    public final String getName() {
        return "Key Image Creation";
    }
}
