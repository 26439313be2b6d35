package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;

/**
 * What a teaching file viewer window is opened for: the teaching case it shows, whether the case
 * details are shown, and the window's close, new-window and menu actions.
 */
public final class DisplaySettings extends ViewerComponentBase
{
    private final EditorSettings settings;

    /** The case last loaded into the window; null until a case is loaded. */
    public TeachingCase teachingCase;

    /**
     * Starts true, so a new window shows the case details until toggleCaseDetails flips the flag.
     */
    private boolean caseDetailsVisible = true;

    public DisplaySettings(final EditorSettings settings)
    {
        this.settings = settings;
    }

    /**
     * A multi-case load request for this window: the window now shows the request's case.
     */
    public final void handleLoadRequest(final TeachingFileLoadRequest request)
    {
        // The case replaces any earlier one before the window is redrawn.
        teachingCase = request.getTeachingCase();
        refresh();
    }

    public final boolean isCaseDetailsVisible()
    {
        return caseDetailsVisible;
    }

    public final void toggleCaseDetails()
    {
        caseDetailsVisible = !caseDetailsVisible;
        refresh();
    }

    public final CloseAllAction createDisplayState()
    {
        return new CloseAllAction("Close All Studies and Series",
            "Close all studies and series?", "Cancel Close All");
    }

    /**
     * A new window is another teaching file window; a closed one leaves the teaching file
     * settings' windows.
     */
    public final NewWindowAction createLayoutState()
    {
        return new NewWindowAction()
        {
            public final ViewerWindow resolveViewingFrame(final ViewerSession session)
            {
                final ViewerWindow window = settings.createViewingFrame();
                // Opened only after createViewingFrame has registered the window with the session
                // and applied the saved bounds.
                window.openWindow();
                return window;
            }

            public final int getWindowLimit()
            {
                // No cap on how many teaching file windows may be open at once.
                return Integer.MAX_VALUE;
            }

            public final void openViewingFrame(final ViewerWindow window)
            {
                // Detached before closing, so the settings re-point to another registered teaching
                // file window while this one is still intact.
                settings.detachWindow(window);
                window.close();
            }
        };
    }

    public final MenuContributor createProtocolState()
    {
        return PatientMenuBuilder.createDefault();
    }

    public final ViewerWindowAccess getViewerModel()
    {
        return viewer.session.getLayoutManager();
    }

    /**
     * Images are keyed by their series' storage key, as in the other viewer windows.
     */
    public final String getImageKey(final DicomSeries series)
    {
        // Series whose storage has the same patientId get the same key.
        return series.getStorage().patientId;
    }
}
