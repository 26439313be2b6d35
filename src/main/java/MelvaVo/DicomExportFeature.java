package MelvaVo;

/**
 * Export DICOM (with or without the viewer) and Burn to CD in the search window's study and
 * series menus.
 */
public final class DicomExportFeature extends ViewAction
{
  public final String getName()
  {
    return "DICOM Export";
  }

  public final boolean isActive()
  {
    // Always active; whether anything is shown depends on the frame given to createComponent.
    return true;
  }

  public final ViewerExtension createComponent(SessionFrame frame)
  {
    // BurnExportMenu contributes to search windows only.
    if (frame instanceof WorkspaceFrame) {
      return new BurnExportMenu(frame);
    }
    return null;
  }
}
