/*
 * Waits until no top-level element of a view set is offline, then hands all of its series to a
 * viewer in the requested load mode.
 */
package SoldeRo.View;

import SoldeRo.Gui.RetrievalHandler;
import SoldeRo.Retrieve.Retriever;

public class ViewSetLoader
  implements RetrievalHandler
{

  private ViewSet mViewSet;

  private Retriever mRetriever;

  private SeriesViewer mSeriesViewer;

  private LoadRequestType mLoadRequestType;

  public ViewSetLoader(ViewSet viewSet, Retriever retriever,
    SeriesViewer seriesViewer, LoadRequestType loadRequestType)
  {
    mViewSet = viewSet;
    mRetriever = retriever;
    mSeriesViewer = seriesViewer;
    mLoadRequestType = loadRequestType;
  }

  public boolean isUserCancellable()
  {
    // The user cannot cancel this wait.
    return false;
  }

  public void updateRetrievalStatus()
  {
    // Only top-level statuses are checked. The handler removes itself from the retriever before it
    // calls loadSeries.
    if (mViewSet.getOfflineElementsCount() == 0)
    {
      mRetriever.unregisterRetrievalHandler(this);
      mSeriesViewer.loadSeries(mViewSet.getSelectedSeries(),
        mLoadRequestType);
    }
  }
}
