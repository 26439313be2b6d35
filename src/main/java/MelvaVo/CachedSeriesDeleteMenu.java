/*
 * Adds "Delete cached series" and "Delete cached studies" items to a search-result popup menu and
 * removes the chosen series from the local cache. Both items follow one enablement rule: a
 * listener on the popup re-checks the current selection each time the menu opens. It enables the
 * item only when long-term caching is on and at least one selected group has status LOCAL or BOTH.
 * The series item deletes through deleteSeries, which asks for confirmation when some groups are
 * LOCAL only and then runs the removal as a Callable. The study item passes the click to
 * StudyDeleteAction, which reaches this class's selection and check logic through the public
 * wrappers.
 */
package MelvaVo;

import DataModels.DataModel;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.collections.Transformer;

public final class CachedSeriesDeleteMenu {

  /**
   * Maps a DataModel to its SeriesInstanceUID property, which is returned as an Object without a
   * type check; getTransformer hands it out.
   */
  private static Transformer SERIES_UID_TRANSFORMER = new Transformer() {
    public Object transform(final Object input) {
      final Object seriesInstanceUid = ((DataModel) input).
          getProperty(DicomAttribute.SeriesInstanceUID);
      return seriesInstanceUid;
    }
  };
  
  /**
   * The separator and item are added before the enablement listener is attached, because
   * getPopupMenu finds the popup through the item's parent, which is only set once the item is in
   * the menu.
   */
  public static void addDeleteSeriesMenu(final JPopupMenu menu, final ViewerSession session) {
    ActionListener listener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        DicomSearchPane searchPane = SearchResultUtilities.findSearchPane(e);
        // Clicks that don't come from a search pane do nothing; the series selection below is read
        // from the same event.
        if (searchPane == null) {
          return;
        }
        deleteSeriesChecked(searchPane, 
                            getSeriesSelection(e).groups,
                            session);
      }
    };
    menu.addSeparator();
    JMenuItem item;
    item = new JMenuItem("Delete cached series", IconLoader.loadIcon("local_delete.png"));
    item.addActionListener(listener);
    menu.add(item);
    JPopupMenu popupMenu = getPopupMenu(item);
    popupMenu.addPopupMenuListener(createEnablementListener(item, false, session));
  }
  
  /**
   * Returns at once when long-term caching is off, so the enablement check is repeated here at the
   * moment of the click.
   */
  private static void deleteSeries(final DicomSearchPane selectionModel, 
                                   final List groups, final ViewerSession session) {
    if (!session.isLongTermCachingEnabled()) {
      return;
    }
    // Example: with three selected groups of which one is LOCAL only, the count is 1 and the
    // dialog begins "One or more of the"; with all three LOCAL only it begins "The". Any answer
    // other than Yes cancels the whole deletion.
    int unavailable = countUnavailable(groups);
    if (unavailable != 0) {
      String x = unavailable == groups.size() ? "The" : "One or more of the";
      int result = MultiMonitorOptionDialog.showConfirmDialog(selectionModel,  
          new StringBuffer(x).append(" selected series are not available on any of ")
              .append("the searched \nremote data sources, so you may not be able to view it again.\n\n")
              .append("Are you sure you want to delete them from your local cache?").toString(),
          "Deletion Confirmation", JOptionPane.YES_NO_OPTION);
      if (result != JOptionPane.YES_OPTION) {
        return;
      }
    }
    Callable deleteCall = new Callable() {
      public Object call() throws Exception {
        for (Iterator itr = groups.iterator(); itr.hasNext(); ) {
          final List group = (List) itr.next();
          // Each group is checked again here, so empty groups and groups that are no longer
          // removable are skipped, whatever the item's enablement said.
          if (group.isEmpty() || !canDelete(group)) {
            continue;
          }
          // The first model of a group supplies both the study and the series UID, so every model
          // in the group is taken to share them.
          final DataModel undelMdl = (DataModel) group.get(0);
          final String seriesUid = (String) undelMdl.getProperty(DicomAttribute.SeriesInstanceUID);
          final String studyUid = (String) undelMdl.getProperty(DicomAttribute.StudyInstanceUID);
          try {
            boolean result = ViewerFileUtils.removeSeries(studyUid, seriesUid);
            // A false result is logged as a lock and the loop moves on to the next group; an
            // IOException is logged in the same way, so one failed series does not stop the
            // others.
            if (!result) {
              String message = new StringBuffer("Could not delete series because ").
                  append("someone has a lock on it: ").
              append(seriesUid).toString();
              DebugLog.trace(message);
              continue;
            }
            // The pane is repainted after each successful removal, not once at the end.
            selectionModel.repaint();
          } catch (IOException e) {
            String message = new StringBuffer("Could not delete series because of ")
                .append("an IOException: ").append(seriesUid).toString();
            DebugLog.exception(message, e);
          }
        }
        return null;
      }
    };
    // The call always returns null and the null listener is used, so no result is passed back from
    // the deletion.
    final CallListener callback = CallListener.NULL_LISTENER;
    final Invoker invoker = Invoker.EVENT_THREAD_INVOKER;
    CallableUtilities.execute(deleteCall, callback, invoker);
  }
  
  /**
   * Built the same way as the series item, but clicks go to StudyDeleteAction and enablement
   * checks the study selection instead.
   */
  public static void addDeleteStudyMenu(final JPopupMenu menu, final ViewerSession session) {
    ActionListener listener = new StudyDeleteAction(session);
    menu.addSeparator();
    JMenuItem item;
    item = new JMenuItem("Delete cached studies", IconLoader.loadIcon("local_delete.png"));
    item.addActionListener(listener);
    menu.add(item);
    JPopupMenu popupMenu = getPopupMenu(item);
    popupMenu.addPopupMenuListener(createEnablementListener(item, true, session));
  }
  
  /**
   * Resolves the group's transfer status against the first local data source; only LOCAL or BOTH
   * give true, every other status gives false.
   */
  private static boolean isRemovable(final List groupModels) {
    DataSourceManager store = ViewerDataModel.getInstance().getDataStore();
    DataSource config = store.getFirstLocalItem();
    TransferStatus transferStatus;
    transferStatus = SearchResultUtilities.resolveStatus(config, groupModels, true);
    if (transferStatus == TransferStatus.LOCAL || transferStatus == TransferStatus.BOTH) {
      return true;
    }
    return false;
  }

  /**
   * Stops at the first removable group; an empty list or disabled long-term caching gives false.
   */
  private static boolean anyRemovable(final List groups, final ViewerSession session) {
    if (!session.isLongTermCachingEnabled()) {
      return false;
    }
    for (Iterator itr = groups.iterator(); itr.hasNext(); ) {
      final List groupModels = (List) itr.next();
      if (isRemovable(groupModels)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Counts only groups whose status is exactly LOCAL; BOTH is not counted, so the warning dialog
   * appears only for series that the searched remote sources do not hold.
   */
  private static int countUnavailable(final List groups) {
    DataSourceManager store = ViewerDataModel.getInstance().getDataStore();
    DataSource config = store.getFirstLocalItem();
    int count = 0;
    for (Iterator itr = groups.iterator(); itr.hasNext(); ) {
      final List groupModels = (List) itr.next();
      TransferStatus transferStatus;
      transferStatus = SearchResultUtilities.resolveStatus(config, groupModels, true);
      if (TransferStatus.LOCAL == transferStatus) {
        count++;
      } 
    }
    return count;
  }

  private static PopupMenuListener createEnablementListener(final JMenuItem item, 
                                                            final boolean isStudyMenu, 
                                                            final ViewerSession session) {
    return new PopupMenuListener() {
      public void popupMenuCanceled(final PopupMenuEvent e) {}
      public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {}
      // Runs each time the popup opens, so enablement follows the selection at that moment rather
      // than the one when the menu was built.
      public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        SearchResultGroups searchGroups;
        searchGroups = isStudyMenu ? getStudySelection(e) : getSeriesSelection(e);
        item.setEnabled(hasRemovable(searchGroups.groups, session));
      }
    };
  }

  /**
   * With no search pane an empty group list is returned, and hasRemovable reports that as false,
   * which disables the item.
   */
  private static SearchResultGroups seriesSelectionOf(final EventObject e) {
    DicomSearchPane searchPane = SearchResultUtilities.findSearchPane(e);
    if (searchPane == null) {
      return new SearchResultGroups(Collections.EMPTY_LIST);
    }
    return searchPane.getSeriesGroups();
  }

  private static SearchResultGroups studySelectionOf(final EventObject e) {
    DicomSearchPane searchPane = SearchResultUtilities.findSearchPane(e);
    if (searchPane == null) {
      return new SearchResultGroups(Collections.EMPTY_LIST);
    }
    return searchPane.getStudyGroups();
  }
  
  /**
   * Returns null when the item's parent is not a popup menu, for example before the item has been
   * added to one.
   */
  private static JPopupMenu getPopupMenu(final JMenuItem item) {
    Container possiblePopup = item.getParent();
    if (possiblePopup instanceof JPopupMenu) {
      return (JPopupMenu) possiblePopup; 
    }
    return null;
  }

  public static SearchResultGroups getSeriesSelection(final EventObject e) {
    return seriesSelectionOf(e);
  }

  public static void deleteSeriesChecked(final DicomSearchPane selectionModel, 
                                         final List groups, final ViewerSession session) {
    deleteSeries(selectionModel, groups, session);
  }

  public static boolean canDelete(final List groupModels) {
    return isRemovable(groupModels);
  }

  public static Transformer getTransformer() {
    return SERIES_UID_TRANSFORMER;
  }
  
  public static SearchResultGroups getStudySelection(final EventObject e) {
    return studySelectionOf(e);
  }

  public static boolean hasRemovable(final List searchGroups, final ViewerSession session) {
    return anyRemovable(searchGroups, session);
  }
}
