/*
 * Supplies key-image UI per frame: a ViewerWindow outside the VIEW_3D context gets KeyImageTools,
 * a KeyImageComposerFrame gets KeyImageActionGroup, and any other frame gets null. Each session's
 * menu entry is an UnsentKeyImagesTool.
 */
package MelvaVo;

public final class KeyImageCreationTool extends ViewAction {
    public final boolean isActive() {
        return true;
    }

    public final ViewerExtension createComponent(SessionFrame sessionFrame) {
        if ((sessionFrame instanceof ViewerWindow) && sessionFrame.appContext != ItemKind.VIEW_3D) {
            return new KeyImageTools((ViewerWindow) sessionFrame, this);
        } else if (sessionFrame instanceof KeyImageComposerFrame) {
            return new KeyImageActionGroup((KeyImageComposerFrame) sessionFrame);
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
