/*
 * Adds "Retrieve series" and "Retrieve studies" items to a search-result popup and enables them
 * only when part of the selection is outdated. Each item hooks a listener on its popup. Just
 * before the popup shows, the listener disables the item, then re-enables it if long-term caching
 * is on and any selected model belongs to a data source other than the viewer's active one.
 * Retrieving keeps only the outdated models, marks them as retrieving on the search pane and
 * passes them to OfflineRetrieval. It touches the series loader for each model that completes and
 * records one error at the end if any failed.
 */
package MelvaVo;

import DataModels.DataModel;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.collections.Transformer;

public final class RetrieveMenuBuilder
{
   public static void addRetrieveSeriesItem(JPopupMenu model, final ViewerSession session)
   {
      final ActionListener l = new ActionListener()
      {
         public final void actionPerformed(ActionEvent event)
         {
            final DicomSearchPane selectionModel = SearchResultUtilities.findSearchPane(event);
            if (selectionModel == null)
            {
               return;
            }
            retrieveSelected(selectionModel, getSeries(event), session);
         }
      };
      final JMenuItem item = new JMenuItem("Retrieve series", IconLoader.loadIcon(TransferStatus.RECEIVING.iconName));
      item.addActionListener(l);
      model.add(item);
      // The item was just added to model, so its parent is that popup, and the enabling listener
      // is attached there.
      final JPopupMenu popup = getParentPopup(item);
      popup.addPopupMenuListener(createPopupListener(item, false, session));
   }

   public static void addRetrieveStudiesItem(JPopupMenu model, final ViewerSession session)
   {
      // Studies use the separate RetrieveStudiesAction, which resolves studies to series before
      // retrieving.
      final RetrieveStudiesAction l = new RetrieveStudiesAction(session);
      final JMenuItem item = new JMenuItem("Retrieve studies", IconLoader.loadIcon(TransferStatus.RECEIVING.iconName));
      item.addActionListener(l);
      model.add(item);
      final JPopupMenu popup = getParentPopup(item);
      popup.addPopupMenuListener(createPopupListener(item, true, session));
   }

   /**
    * A model counts as outdated when there is no active data source, or when the active source is
    * not equal to the source stored in the model's DATA_SOURCE_PROPERTY.
    */
   private static boolean isOutdatedModel(DataModel model)
   {
      final DataSource parent = (DataSource) model.getProperty(DataSource.DATA_SOURCE_PROPERTY);
      final DataSource viewer = ViewerDataModel.getInstance().getDataStore().getActiveDataSource();
      if (viewer == null)
      {
         return true;
      }
      return !viewer.equals(parent);
   }

   private static boolean checkModelsOutdated(final List models, ViewerSession session)
   {
      // With long-term caching off, nothing is treated as outdated, so both menu items stay
      // disabled.
      if (!session.isLongTermCachingEnabled())
      {
         return false;
      }
      // Returns true at the first outdated model; an empty list gives false.
      for (final Iterator iter = models.iterator(); iter.hasNext(); )
      {
         DataModel model = (DataModel) iter.next();
         if (isOutdatedModel(model))
         {
            return true;
         }
      }
      return false;
   }

   private static PopupMenuListener createPopupListener(final JMenuItem child, final boolean studies, final ViewerSession session)
   {
      return new PopupMenuListener()
      {
         public final void popupMenuCanceled(PopupMenuEvent event)
         {
         }

         public final void popupMenuWillBecomeInvisible(PopupMenuEvent event)
         {
         }

         public final void popupMenuWillBecomeVisible(PopupMenuEvent event)
         {
            final List items = studies ? getStudies(event) : getSeries(event);
            // The item is disabled first, so it stays disabled when no list comes back.
            child.setEnabled(false);
            if (items == null)
            {
               return;
            }
            child.setEnabled(isAnyModelOutdated(items, session));
         }
      };
   }

   private static void retrieveModels(DicomSearchPane selectionModel, List list, ViewerSession session)
   {
      // Each model maps to itself when outdated and to null otherwise, so models already in the
      // active source are not retrieved again.
      final List models = CollectionUtilities.collectIgnoreNull(list,
         new Transformer()
         {
            public final Object transform(Object object)
            {
               final DataModel model = (DataModel) object;
               if (isOutdated(model))
               {
                  return object;
               }
               return null;
            }
         });
      selectionModel.setRetrieving(models);
      OfflineRetrieval.groupAndRetrieve(models, new CompositeCallAdapter()
      {
         // Set by any failed part and read once in handleFinally, so a batch with several failures
         // records a single error.
         public boolean failed = false;

         public final void handlePartialSuccess(Object id, Object data)
         {
            // The series loader is touched for every completed model, whether its retrieval
            // succeeded or failed.
            requestSeriesOf( (DataModel) data);
         }

         public final void handlePartialException(Exception t, Object data)
         {
            requestSeriesOf( (DataModel) data);
            failed = true;
         }

         public final void handleFinally()
         {
            if (failed)
            {
               ErrorNotifier.getInstance().recordError(session,
                  "An error occurred while retrieving series, some series might not have been retrieved.");
            }
         }
      });
      selectionModel.repaint();
   }

   private static void requestSeries(DataModel model)
   {
      // The series loader is keyed by the model's study and series instance UIDs.
      ViewerDataModel.getInstance().getDataStore().seriesLoader.touch( (String) model.getProperty(DicomAttribute.StudyInstanceUID),
         (String) model.getProperty(DicomAttribute.SeriesInstanceUID));
   }

   private static List seriesOf(EventObject object)
   {
      final DicomSearchPane selectionModel = SearchResultUtilities.findSearchPane(object);
      if (selectionModel == null)
      {
         // Returns an empty list instead of null when the event has no search pane.
         return Collections.EMPTY_LIST;
      }
      return selectionModel.getSeriesTable().getSelectedSeries();
   }

   private static List studiesOf(EventObject object)
   {
      final DicomSearchPane selectionModel = SearchResultUtilities.findSearchPane(object);
      if (selectionModel == null)
      {
         return Collections.EMPTY_LIST;
      }
      return selectionModel.getStudyTable().getSelectedStudies();
   }

   private static JPopupMenu getParentPopup(JMenuItem item)
   {
      final Container parent = item.getParent();
      if (parent instanceof JPopupMenu)
      {
         return (JPopupMenu) parent;
      }
      // Returns null when the item is not directly inside a popup menu.
      return null;
   }

   /**
    * The public static methods below delegate directly to the private helpers above.
    */
   public static List getSeries(EventObject object)
   {
      return seriesOf(object);
   }

   public static void retrieveSelected(DicomSearchPane model, List list, ViewerSession session)
   {
      retrieveModels(model, list, session);
   }

   public static List getStudies(EventObject model)
   {
      return studiesOf(model);
   }

   public static boolean isAnyModelOutdated(List list, ViewerSession session)
   {
      return checkModelsOutdated(list, session);
   }

   public static boolean isOutdated(DataModel model)
   {
      return isOutdatedModel(model);
   }

   public static void requestSeriesOf(DataModel model)
   {
      requestSeries(model);
   }
}
