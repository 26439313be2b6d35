/*
 * Offers a patient search menu contributor for workspace frames only; other frames get null, and
 * isActive always reports false.
 */
package MelvaVo;

public final class LocalImportFeature extends ViewAction {
  
  public String getName() {
    return "Local Import Feature";
  }

  public boolean isActive() {
    return false;
  }

  public ViewerExtension createComponent(final SessionFrame frame) {
    if (frame instanceof WorkspaceFrame) {
      return new PatientSearchMenuContributor(frame.session);
    }
    return null;
  }
}
