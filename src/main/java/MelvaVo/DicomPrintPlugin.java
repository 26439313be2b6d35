/*
 * View action that adds DICOM print features to frames. createComponent picks an extension by the
 * frame's type, and the print panel is built lazily on the first createMenu call and then shared.
 */
package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrame;
import Viewer.DicomPrint.Composer.PrintComposerFrameExtender;

public final class DicomPrintPlugin extends ViewAction {

    private DicomPrintPanel printController;

    public final String getName() {
        return "DICOM Print";
    }


    public final boolean isActive() {
        return false;
    }


    public final ViewerExtension createComponent(final SessionFrame view) {
        if (view instanceof ViewerWindow) {
            return new FilmPrintActions((ViewerWindow) view, this);
        }
        else if (view instanceof PrintComposerFrame) {
            return new PrintComposerFrameExtender((PrintComposerFrame) view);
        }
        else if (view instanceof WorkspaceFrame) {
            return new PrintToFilmMenuExtender((WorkspaceFrame) view, this);
        }

        // Any other frame type gets no extension.
        return null;
    }


    public final BasePreference createMenu(final ViewerSession context) {
        // The panel is built once, from the first session passed in, and later sessions get that
        // same panel back.
        if (printController == null) {
            printController = new DicomPrintPanel(context);
        }

        return printController;
    }


    public final BasePreference getDefaultController(final ViewerSession hub) {
        return createMenu(hub);
    }
}
