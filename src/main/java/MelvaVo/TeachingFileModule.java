/*
 * Panel module for the teaching-file editor: it creates a ModuleContext over itself and a
 * TeachingCaseManager over that context, then registers the context as a listener on the inherited
 * session. getUnsentCaseMessage returns null when the manager reports the editor empty and a fixed
 * warning otherwise.
 */
package MelvaVo;

public final class TeachingFileModule extends ViewerPanelBase {
	/**
	 * Holds the edit action; super.session is the inherited viewer session used in the constructor
	 * and getViewerContext.
	 */
	public final TeachingFileEditAction session;
	public final ModuleContext editorModel;
	public final TeachingCaseManager caseManager;
	private static final String UNSENT_CASE_MESSAGE = "You have an unsent teaching case.";

	public TeachingFileModule(final ViewerSession viewerSession, final TeachingFileEditAction session) {
		super(viewerSession, viewerSession.preferenceStore.getServletPath("/TeachingFile"));
		this.session = session;
		this.editorModel = new ModuleContext(this);
		this.caseManager = new TeachingCaseManager(this.editorModel);
		super.session.addListener(this.editorModel);
	}

	@Override
	public ViewerFrame getViewer() {
		return this.editorModel;
	}

	public String getUnsentCaseMessage() {
		if (this.caseManager.isEditorEmpty()) {
			return null;
		}
		return "You have an unsent teaching case.";
	}

	public TeachingFileEditAction getSession() {
		return this.session;
	}

	public TeachingCaseManager getCaseManager() {
		return this.caseManager;
	}

	public EditorSettings getViewerContext() {
		// The cast assumes the stored result for the action's owner is an EditorSettings.
		return (EditorSettings)super.session.getResultFor(this.session.owner);
	}
}
