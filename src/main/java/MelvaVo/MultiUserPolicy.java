package MelvaVo;

/**
 * A view action that is never active, named "Multiple User", which builds a MultiUserPanel only
 * for ViewerWindow frames and returns null otherwise.
 */
public final class MultiUserPolicy extends ViewAction {

  public final boolean isActive() {
    return false;
  }

  public final String getName() {
    return "Multiple User";
  }

  public final ViewerExtension createComponent( SessionFrame viewer ) {
    return viewer instanceof ViewerWindow ? new MultiUserPanel( viewer ) : null;
  }

}
