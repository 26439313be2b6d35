package MelvaVo;

/**
 * Feature which adds report viewing to a viewer.
 */
public final class ViewReportsFeature extends ViewAction {

    /**
     * {@inheritDoc}
     */
    public final boolean isActive() {
        // This feature is always active, unlike PresentationStateFeature.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public final String getName() {
        return "View Reports";
    }

    /**
     * {@inheritDoc}
     */
    public final ViewerExtension createComponent(final SessionFrame frame) {
        // A new extension is created for every frame.
        return new ReportViewerExtender(frame);
    }
}
