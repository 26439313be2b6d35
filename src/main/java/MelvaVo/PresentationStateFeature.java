package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

/**
 * Factory class for extensions when dealing with IMS presentation state.
 */
public final class PresentationStateFeature extends ViewAction {

    /**
     * Compared after the description is upper-cased, so the match ignores case.
     */
    public static final String PRESENTATION_STATE_NAME = "IMS PRESENTATION STATE";

    /**
     * {@inheritDoc}
     */
    public final String getName() {
        return "Presentation State Feature";
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isActive() {
        // Never active, yet createComponent still builds extensions for presentation-state frames.
        return false;
    }

    /**
     * Provides no menu.
     */
    public final BasePreference createMenu(final ViewerSession session) {
        return null;
    }

    /**
     * Creates a {@link ViewerExtension} for a frame displaying a presentation state.
     *
     * @param frame {@link SessionFrame}.
     * @return ViewerExtension, or null if the frame does not display a presentation state.
     */
    public final ViewerExtension createComponent(final SessionFrame frame) {
        if (isPresentationState(frame)) {
            // The no-op extender suppresses markup for presentation-state frames; every other
            // frame gets no extension.
            return new NoOpMarkupExtender((ViewerWindow) frame);
        } else {
            return null;
        }
    }

    /**
     * Determines whether a {@link SessionFrame} is displaying PresentationState.
     *
     * @param frame {@link SessionFrame}.
     * @return boolean.
     */
    public static boolean isPresentationState(final SessionFrame frame) {
        // Only ViewerWindow frames qualify, whatever their item kind.
        if (frame instanceof ViewerWindow && frame.appContext == ItemKind.PRESENTATION_STATE) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether the DICOM Series is for PresentationState.
     *
     * @param modality to test
     * @param  studyDescription to check for PRESENTATION STATE
     * @return true if the DICOM series is for Presentation State.
     */
    public static boolean isPresentationStateSeries(final String modality, final String studyDescription) {
        // Both conditions must hold: the modality is PR and the study description exactly matches
        // the constant, ignoring case.
        if (Modality.PR == Modality.getInstance(modality) && studyDescription != null
            && PRESENTATION_STATE_NAME.equals(studyDescription.toUpperCase())) {
            return true;
        } else {
            return false;
        }
    }

}
