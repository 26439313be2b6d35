/*
 * Loads a list of series into a viewer window chosen by the request type. Unsupported series,
 * meaning KO, SR and presentation-state series, are dropped; an error dialog appears when none
 * remain. The remaining series are registered with the window's viewer context, turned into
 * DicomSeries, and then shown or loaded through the layout manager. A related load request, when
 * present, is then attached to the same window and loaded with its own filter. Helpers also list a
 * cached series' DICOM files and record errors.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import SolneRix.SeriesHeader;

import SoldeRo.Data.Series;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.SeriesViewer;

import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.collections.Transformer;

public class SeriesLoader implements SeriesViewer {
   private final ViewerSession context;

   private final RequestTypeResolver viewerFactory;

   private final boolean replaceCurrent;
   private final LoadRequestEvent relatedRequest;

   /**
    * Set by loadSeries and used by setRelatedSeries, registerSeries and showUnsupportedMessage, so
    * loadSeries must run first.
    */
   private ViewerWindow viewer = null;

   public static Class viewClass;

   public SeriesLoader(ViewerSession context, RequestTypeResolver viewerFactory, LoadRequestEvent relatedRequest, boolean replaceCurrent) {
      this.context = context;
      this.viewerFactory = viewerFactory;
      this.relatedRequest = relatedRequest;
      this.replaceCurrent = replaceCurrent;
   }

   public final void loadSeries(List seriesList, LoadRequestType loadRequestType) {
      // The window is resolved before the empty check, so even an empty list sets the viewer for
      // later calls.
      this.viewer = viewerFactory.resolve(loadRequestType);
      if(seriesList.isEmpty())
         return;

      List supportedSeries = filterSupported(seriesList);
      if(supportedSeries.isEmpty()) {
         DebugLog.warn("loadSeries(): list of series to load is empty after removing unsupported series.");
         // Singular wording is used only when all input series share one modality; for example, a
         // KO and an SR series count as 2 and get the plural text.
         showUnsupportedMessage(countModalities(seriesList) == 1);
         return;
      }

      // The filter is set to always-true before registering; a related request replaces it
      // afterwards with its own loader.
      viewer.viewerContext.filter = PredicateProvider.TRUE_PROVIDER;

      List dataModels = registerSeries(supportedSeries);

      // ADD_TO_CURRENT adds the models to the current layout; every other type loads them,
      // replacing the current series when replaceCurrent is set.
      if(loadRequestType == LoadRequestType.ADD_TO_CURRENT)
         viewer.layoutManager.showSeries(dataModels);
      else
         viewer.layoutManager.loadSeries(dataModels, replaceCurrent);

      if(relatedRequest != null) {
         // The related request is bound to this window before its filter is installed and it is
         // loaded.
         relatedRequest.viewingFrame = viewer;
         viewer.viewerContext.filter = relatedRequest.createLoader();
         viewer.load(relatedRequest);
      }
   }

   private void showUnsupportedMessage(boolean singleModality) {
      String message;
      String title;

      if(singleModality) {
         message = "The modality for the data you requested is not supported.";
         title = "Modality not supported";
      }
      else {
         message = "The modalities for the data you requested are not supported.";
         title = "Modalities not supported";
      }
      MultiMonitorOptionDialog.showMessageDialog(viewer, message, title, JOptionPane.ERROR_MESSAGE);
   }

   private static List filterSupported(List seriesList) {
      List filtered = new ArrayList();
      Iterator series = seriesList.iterator();
      while(series.hasNext()) {
         Series s = (Series) series.next();
         if(isSupported(s.getModality(), s.getSeriesDescription()))
            filtered.add(s);
      }
      return filtered;
   }

   /**
    * KO and SR modalities are rejected first; otherwise the series is supported unless the
    * presentation-state check matches its modality and description.
    */
   public static boolean isSupported(String modality, String seriesDescription) {
      Set unsupportedModality = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] { "KO", "SR" })));
      if(unsupportedModality.contains(modality))
         return false;
      if(PresentationStateFeature.isPresentationStateSeries(modality, seriesDescription))
         return false;
      return true;
   }

   private static int countModalities(List seriesList) {
      Set modalities = new HashSet();
      Iterator series = seriesList.iterator();
      while(series.hasNext()) {
         Series s = (Series) series.next();
         modalities.add(s.getModality());
      }
      return modalities.size();
   }

   /**
    * Registers only the supported series and has the layout load the prior study among them, yet
    * passes the full list to the window's loadSeries, so unsupported series still become data
    * models here.
    */
   public final void setRelatedSeries(List seriesList) {
      registerSeries(filterSupported(seriesList));
      viewer.layoutManager.loadPriorStudy();

      viewer.loadSeries(LoadRequestType.LOAD_IN_CURRENT, toDataModels(seriesList), Collections.EMPTY_LIST);
   }

   private List toDataModels(final List seriesList) {
      return CollectionUtilities.collect(seriesList, new Transformer() {
         public final Object transform(Object obj) {
            return new PatientSeriesDataModel((Series) obj, SeriesLoader.getContext(SeriesLoader.this).activeContext);
         }
      });
   }

   /**
    * For each series, builds a header row, adds it to the context with its location, then fetches
    * the DicomSeries by UID. Series the context does not return are skipped, so the result can be
    * shorter than the input. The location is also copied onto each DicomSeries.
    */
   private List registerSeries(List seriesList) {
      List imageSeriesList = new ArrayList(seriesList.size());
      Iterator series = seriesList.iterator();
      while(series.hasNext()) {
         Series s = (Series) series.next();
         SeriesHeader header = new SeriesRow(s);
         viewer.viewerContext.addSeriesFromHeader(header, s.getSeriesLocation());
         DicomSeries ds = viewer.viewerContext.getSeries(header.getSeriesInstanceUid());
         if(ds == null)
            continue;
         imageSeriesList.add(ds);
         ds.setSeriesLocation(s.getSeriesLocation());
      }
      return imageSeriesList;
   }

   public final void showError(String error) {
      // Records the error against this loader's session.
      ErrorNotifier.getInstance().recordError(context, error);
   }

   /**
    * The DICOM files of a locally cached series, from its directory in the local store; an
    * unknown series or an unreadable directory gives an empty list.
    */
   public static List loadSeries(String seriesUid) {
      List files = new ArrayList();
      File dir = new SeriesLookup().findFile(seriesUid);
      File[] children = dir == null ? null : dir.listFiles();
      if(children == null)
         return files;
      for(int i = 0; i < children.length; i++) {
         // Keeps only regular files whose names end with the DCM extension constant;
         // subdirectories and other files are skipped.
         if(children[i].isFile() && children[i].getName().endsWith(DicomFileStore.DCM_EXTENSION))
            files.add(children[i]);
      }
      return files;
   }

   /**
    * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException as its
    * cause.
    */
   public static Class loadClass(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * Used by the anonymous Transformer in toDataModels to reach the private session.
    */
   public static ViewerSession getContext(SeriesLoader loader) {
      return loader.context;
   }
}
