/*
 * Starts retrieving the studies behind a list of search results and reports the outcome through a
 * task controller. It reports the series locations once every study is online, or an error as soon
 * as any study becomes unavailable. startRetrieval registers a status listener and queues each
 * study. Each status update re-checks all studies, and either a final outcome or a cancel
 * unregisters the listener. Cancelling does not withdraw studies that are already queued.
 */
package MelvaVo;

import DataModels.DataModel;

import DataStructures.CollectionUtilities;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;
import SoldeRo.Gui.RetrievalStatusListener;

import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

public final class SeriesRetrievalTask
{
   /**
    * Maps a search-result model to its series' location. It is applied to the original models to
    * build the task result.
    */
   public static final Transformer seriesLocationTransformer = new Transformer() {
      public final Object transform(Object input)
      {
         DataModel model = (DataModel)input;
         Series s = (Series) model.getProperty(PacsSearchItemFactory.SERIES_PROPERTY);
         return s.getSeriesLocation();
      }
   };

   private final ViewerSession context;
   public final BasicTaskController taskController;
   private final List studies;
   private final List seriesList;
   private RetrievalStatusListener statusListener;

   public SeriesRetrievalTask(ViewerSession context, List studies, CallListener listener)
   {
      this.context = context;
      this.studies = studies;
      // seriesList holds the Study taken from each model, while studies keeps the models
      // themselves.
      this.seriesList = extractStudies(studies);
      this.taskController = new BasicTaskController(createCancellable(), listener, Invoker.EVENT_THREAD_INVOKER);
      this.statusListener = createStatusListener();
   }

   private static List extractStudies(List models)
   {
      List result = new ArrayList();
      for (Iterator it = models.iterator(); it.hasNext();)
      {
         DataModel model = (DataModel) it.next();
         result.add(model.getProperty(PacsSearchItemFactory.STUDY_PROPERTY));
      }
      return result;
   }

   public final TaskController getTaskController()
   {
      return taskController;
   }

   public final void startRetrieval()
   {
      // The listener is registered before any study is queued, so status changes caused by queuing
      // are observed.
      context.retriever.registerRetrievalStatusListener(statusListener);
      for (Iterator it = seriesList.iterator(); it.hasNext();)
      {
         Study s = (Study) it.next();
         context.retriever.addStudyToRetrieve(s);
      }
   }

   private Cancellable createCancellable()
   {
      return new Cancellable()
      {
         public final void cancel()
         {
            unregisterStatusListener();
         }
      };
   }

   private RetrievalStatusListener createStatusListener()
   {
      return new RetrievalStatusListener()
      {
         public final void updateRetrievalStatus()
         {
            // Success is checked first, so if every study is online the result wins even when
            // another check would fail. An empty list counts as all online and produces an empty
            // result on the first update.
            if (allStudiesOnline()) 
            {
               unregisterStatusListener();
               taskController.setResult(CollectionUtilities.collect(studies, seriesLocationTransformer));
            } else if (hasUnavailableStudy()) 
            {
               unregisterStatusListener();
               taskController.setException(new RuntimeException(
                     "One of the series was not available!"));
            }
         }
      };
   }

   private boolean hasUnavailableStudy()
   {
      for (Iterator it = seriesList.iterator(); it.hasNext();)
      {
         Study s = (Study) it.next();
         if (s.getStatus() == Status.UNAVAILABLE)
         {
            return true;
         }
      }
      return false;
   }
   
   private boolean allStudiesOnline()
   {
      for (Iterator it = seriesList.iterator(); it.hasNext();)
      {
         Study s = (Study) it.next();
         if (s.getStatus() != Status.ONLINE)
         {
            return false;
         }
      }
      return true;
   }
   
   private void unregisterStatusListener()
   {
      context.retriever.unregisterRetrievalStatusListener(statusListener);
   }
}
