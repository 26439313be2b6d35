/*
 * Runs a key-image save test against the selected series view. The view must exist and hold an
 * ImageSeries; otherwise a prompt goes to the status bar and the trace log. The test class is
 * looked up by name at run time and created with its no-argument constructor. Its
 * testSaveKeyImages method is then invoked with the view and the series. Any Throwable from the
 * lookup or from the test itself is reported rather than propagated.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

public final class TestKeyImageSeriesAction
  extends ViewerAction2
{
  private final BaseViewerFrame mainWindow;

  public TestKeyImageSeriesAction(BaseViewerFrame w)
  {
    this.mainWindow = w;
  }

  private void reportError(String error)
  {
    mainWindow.bottomPanel.showStatus(error);
    DebugLog.trace(error);
  }

  public final void actionPerformed(ActionEvent event)
  {
    SeriesView seriesView = mainWindow.imageArea.getSelectedSeriesView();
    if (seriesView == null)
    {
      reportError("Please select a SeriesView");
      return;
    }

    DatasetSeries series = seriesView.getSeriesData();
    if (!(series instanceof ImageSeries))
    {
      reportError("Please select a KeyImageSeries");
      return;
    }

    ImageSeries keyImageSeries = (ImageSeries)series;
    runTest(seriesView, keyImageSeries);
  }

  private void runTest(SeriesView viewer, ImageSeries testSeries)
  {
    try {
      Class classOfTest = Class.forName("Viewer.KeyImage.TestKeyImageSeries");

      Method testMethod = classOfTest.getMethod("testSaveKeyImages", new Class[] { SeriesView.class, ImageSeries.class });

      testMethod.invoke(classOfTest.newInstance(), new Object[] { viewer, testSeries });

      return;
    }
    catch (Throwable thrown)
    {
      reportError("Failed to compare KeyImageSeries");
      DebugLog.exception("Failed to compare KeyImageSeries", thrown);
    }return;
  }
}
