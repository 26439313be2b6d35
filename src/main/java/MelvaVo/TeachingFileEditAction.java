package MelvaVo;

/**
 * View action for editing teaching files.
 */
public final class TeachingFileEditAction extends ViewAction {
    /** the model owner of this viewer action */
    public ModelKey owner;

    /**
     * Constructor.
     * @param owner a non-null model owner
     */
    public TeachingFileEditAction(final ModelKey owner) {
        this.owner = owner;
    }

    /**
     * Returns true always.
     * @return true
     */
    public final boolean isActive() {
        return true;
    }

    /**
     * Returns the name of this viewmenu.
     * @return the java.lang.String Edit Teaching Files
     */
    public final String getName() {
        return "Edit Teaching Files";
    }

    /**
     * Creates a teaching case toolbar menu, a teaching case editing renderer, a teaching case handler
     * or a teaching file menu extender, depending on the requesting viewer.
     * @param forViewer the builder requester
     * @return the component created, otherwise null
     */
    public final ViewerExtension createComponent(final SessionFrame forViewer) {
        final ItemKind type_ = forViewer.appContext;
        // ViewerWindow checks come first, so a ViewerWindow never reaches the teaching case
        // handler or menu extender branches.
        if (forViewer instanceof ViewerWindow && type_ != ItemKind.TEACHING_FILE_VIEWER) {
            return new TeachingCaseToolbarMenu((ViewerWindow) forViewer, this);
        } else if (forViewer instanceof ViewerWindow && type_ == ItemKind.TEACHING_FILE_VIEWER) {
            return new EditTeachingCaseRenderer((ViewerWindow) forViewer, this);
        } else if (type_ == ItemKind.TEACHING_CASE_EDITOR) {
            return new TeachingCaseHandler(forViewer.session);
        } else if (forViewer instanceof WorkspaceFrame) {
            return new TeachingFileMenuExtender((WorkspaceFrame) forViewer, this);
        }
        // Null means this action adds nothing to the given viewer.
        return null;
    }

    /**
     * Creates the teaching file module for the given session.
     * @param model the supporting model for this viewer
     * @return a non-null builder
     */
    public final BasePreference createMenu(final ViewerSession model) {
        return new TeachingFileModule(model, this);
    }

    /**
     * Returns the model owner for this component.
     * @return the viewer action model owner
     */
    public final ModelKey getOwner() {
        return owner;
    }
}
