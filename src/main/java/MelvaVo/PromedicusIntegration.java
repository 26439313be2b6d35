package MelvaVo;

public final class PromedicusIntegration extends ApplicationIntegration {

	public PromedicusIntegration() {
		super("Promedicus");
	}

	public BasePreference createBinding(ViewerSession session) {
		return new ProMedicusIntegration(session, this);
	}

	public ViewerExtension createExtender(SessionFrame frame) {
		// This integration only extends the viewer frames; other frames get
		// null and no extender.
		if (frame.appContext != ItemKind.VIEWER) {
			return null;
		}

		ViewerSession session = frame.session;
		// The cast assumes the session's action source for this integration is the ActionSource
		// built by createBinding.
		ProMedicusIntegration source = (ProMedicusIntegration)session.getResultFor(this);
		return new PromedicusActions((ViewerWindow) frame, source);
	}

	/**
	 * @return the name of this integration.
	 */
	public String getName() {
		return "Pro Medicus Integration";
	}

}
