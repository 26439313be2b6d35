package MelvaVo;

/**
 * <code>DicomFeatureProvider</code> is a factory for creating the Dicom
 * Browser feature extension.
 */
public final class DicomFeatureProvider extends ViewAction {

	public final String getName() {
		return "DicomFeature";
	}

	public final boolean isActive() {
		// This provider always reports itself inactive.
		return false;
	}

	public final ViewerExtension createComponent(SessionFrame frame) {
		// Frames that are also an WorkspaceFrame get the search tab handler, viewer windows
		// the way to it (the Search Tool item, button and key). Any other frame gets null.
		if (frame instanceof WorkspaceFrame) {
			return new DefaultSearchTabHandler(frame); 
		}
		else if (frame instanceof ViewerWindow) {
			return new SearchMenuContribution((ViewerWindow) frame);
		}
		return null;
	}

}
