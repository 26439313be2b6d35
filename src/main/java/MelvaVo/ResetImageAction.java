/*
 * Resets the selected series view to its saved settings when the "RESET-IMAGE" command arrives.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class ResetImageAction extends ViewerAction2
{
  private BaseViewerFrame viewerModel;

  public ResetImageAction(BaseViewerFrame model)
  {
    viewerModel = model;
  }

  public final void handleAction(ActionEvent event)
  {
    // Other commands are ignored.
    if (event.getActionCommand().equals("RESET-IMAGE"))
      resetImage();
  }

  public final void resetImage()
  {
    // Expects a selected series view.
    SeriesView series = viewerModel.imageArea.getSelectedSeriesView();

    series.revertSettings();
  }
}
