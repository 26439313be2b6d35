/*
 * Turns command-line series arguments into a related-series search, marks matching results online
 * at the hosts given, and queues their loading on the AWT event thread. The constructor takes the
 * series map, the series list and the load type, and rejects an empty list. applyTo searches and
 * updates locations on the caller's thread, then queues a runnable. That runnable resolves a
 * viewer window and loads, loads with an info notice, or closes the window with an error,
 * depending on the search outcome.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import SoldeRo.Data.PacsSeriesLocation;
import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Gui.SearchSession;
import SoldeRo.Search.RelatedSeriesRequest;
import SoldeRo.View.LoadRequestType;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RelatedSeriesLoader implements ConfigApplier {

   private final Map seriesByUid;

   private final List seriesList;

   private final LoadRequestType loadRequestType;

   public RelatedSeriesLoader(ArgumentParser appArgs) {
      super();
      seriesByUid = appArgs.getSeriesByUid();
      seriesList = appArgs.series;
      loadRequestType = LoadRequestResolver.toLoadRequestType(appArgs);
      // Rejecting a null or empty list here means applyTo never runs a search with no UIDs.
      if (seriesList == null || seriesList.isEmpty()) {
         throw new IllegalArgumentException("Missing seriesParameterList");
      }
   }

   public final void applyTo(ViewerSession viewerSession) {
      RelatedSeriesRequest request = this.createRequest(viewerSession.searchSession);
      // The search and the location updates finish on the calling thread before the load is
      // queued, so the runnable sees the updated series.
      request.performSearch();
      applyLocations(request.getLoadSet(), seriesByUid);
      Runnable runnable = createLoadRunnable(LoadRequestResolver.createLoader(viewerSession), request, loadRequestType);
      // Window resolution and loading happen later on the event thread, after applyTo has
      // returned.
      EventQueue.invokeLater(runnable);
   }

   private RelatedSeriesRequest createRequest(SearchSession searchSession) {
      return new RelatedSeriesRequest(searchSession, extractUids(seriesList), DebugLog.getDebug());
   }

   /**
    * Keeps the argument order. Each element must be an OnlineSeriesLocation, or the cast throws
    * ClassCastException.
    */
   private static List extractUids(List seriesParameterList) {
      List seriesUids = new ArrayList();
      for (Iterator it = seriesParameterList.iterator(); it.hasNext();) {
         seriesUids.add(((OnlineSeriesLocation)it.next()).getSeriesUid());
      }
      return seriesUids;
   }

   private static void applyLocations(List series, Map locationsMap) {
      for (Iterator it = series.iterator(); it.hasNext();) {
         final Series next = (Series)it.next();
         // Series whose UID is not in the map are left as they are. A match is set online with a
         // new PacsSeriesLocation on the host from the arguments.
         final OnlineSeriesLocation sep = (OnlineSeriesLocation)locationsMap.get(next.getSeriesUid());
         if (sep != null) {
            next.setOffline(false);
            next.setSeriesLocation(new PacsSeriesLocation(next.getSeriesUid(), sep.getHost(), SeriesLocation.ONLINE));
            next.setStatus(Status.ONLINE);
         }
      }
   }

   private static Runnable createLoadRunnable(final RequestTypeResolver resolver, final RelatedSeriesRequest request, final LoadRequestType loadRequestType) {
      return new Runnable() {
         public void run() {
            ViewerWindow viewerWindow = resolver.resolve(loadRequestType);
            ViewerSession viewerSession = viewerWindow.session;

            // A successful search loads the studies. A failed search with a non-empty load set
            // still loads and records the error text as info. A failed search with nothing to load
            // closes the window and records an error.
            if (request.searchOk()) {
               request.loadStudies(viewerWindow, new ImageLoadView(viewerSession), viewerSession.retriever, loadRequestType, null);
            } else if (!request.getLoadSet().isEmpty()) {
               request.loadStudies(viewerWindow, new ImageLoadView(viewerSession), viewerSession.retriever, loadRequestType, null);
               ErrorNotifier.getInstance().recordInfo(viewerSession, request.getErrorMessage());
            } else {
               viewerWindow.closeWindow();
               ErrorNotifier.getInstance().recordError(viewerSession, request.getErrorMessage());
            }

         }
      };
   }
}
