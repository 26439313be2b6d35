/*
 * Provides an always-active Save Presentation States view action. Its component is a
 * PresentationStateSaveTool for frames that PresentationStateFeature recognises as presentation
 * states, and null for any other frame.
 */
package MelvaVo;

public final class SavePresentationStatesTool extends ViewAction {
	@Override
	public final String getName() {
		return "Save Presentation States";
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final ViewerExtension createComponent(SessionFrame viewerFrame) {
		return PresentationStateFeature.isPresentationState(viewerFrame) ? new PresentationStateSaveTool((ViewerWindow) viewerFrame) :
				null;
	}
}
