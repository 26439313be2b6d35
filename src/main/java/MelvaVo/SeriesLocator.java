/*
 * Static helpers for series loading: extractSeriesUids copies each Series' uid in list order,
 * getSeriesLocations asks a new mover client from the search session for their locations, and
 * selectByLoadType picks the viewer window.
 */
package MelvaVo;

import SoldeRo.Data.Series;
import SoldeRo.Gui.SearchSession;
import SoldeRo.Search.SeriesMoverClient;
import SoldeRo.View.LoadRequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SeriesLocator {

  public static List extractSeriesUids(List seriesObjects) {
    List uids = new ArrayList();
    for (Iterator seriesObjectIter = seriesObjects.iterator(); seriesObjectIter.hasNext();) {
      Series series = (Series)seriesObjectIter.next();
      uids.add(series.getSeriesUid());
    }
    return uids;
  }

  public static List getSeriesLocations(SearchSession searchSession, List seriesUids) {
    SeriesMoverClient seriesMover = searchSession.createSeriesMoverClient();
    // The client receives a read-only view of the caller's list.
    return seriesMover.getLocationsForSeriesUids(Collections.unmodifiableList(seriesUids));
  }

  public static ViewerWindow selectByLoadType(ViewingFrameProvider windowManager, LoadRequestType loadType) {
    ViewerWindow viewerWindow;
    // Any type other than load-in-new or load-in-primary, including null, gets the current viewing
    // frame.
    if (loadType == LoadRequestType.LOAD_IN_NEW) {
      viewerWindow = windowManager.createViewingFrame();
    }
    else if (loadType == LoadRequestType.LOAD_IN_PRIMARY) {
      viewerWindow = windowManager.getPrimaryWindow();
    }
    else {
      viewerWindow = windowManager.getViewingFrame();
    }
    return viewerWindow;
  }
}
