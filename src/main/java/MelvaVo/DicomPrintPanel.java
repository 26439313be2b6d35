package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrame;

/**
 * The per-session part of DICOM print: the print composer frame, whose bounds are kept under
 * /DicomPrint.
 */
public final class DicomPrintPanel extends ViewerPanelBase {

    public final PrintComposerFrame printComposer;

    public DicomPrintPanel(ViewerSession session) {
        super(session, session.preferenceStore.getPath("/DicomPrint"));
        // The composer frame is made once per panel and is the panel's viewer frame.
        printComposer = new PrintComposerFrame(this);
    }

    public final ViewerFrame getViewer() {
        return printComposer;
    }
}
