/*
 * Handles the "Delete cached studies" click: it reads the selected study groups from the event's
 * search pane and flattens them into one list. It then looks up their series, which the callbacks
 * group and delete.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public final class StudyDeleteAction implements ActionListener {
  
  private final ViewerSession session;

  public StudyDeleteAction(final ViewerSession session) {
    this.session = session;
  }

  public void actionPerformed(final ActionEvent e) {
    final DicomSearchPane searchPane = SearchResultUtilities.findSearchPane(e);
    // Clicks that don't come from a search pane do nothing, and the pane is needed later for the
    // callback.
    if (searchPane == null) {
      return;
    }
    SearchResultGroups studyGroups = CachedSeriesDeleteMenu.getStudySelection(e);
    List processing = studyGroups.flatten();
    // The series of the studies are found, then grouped and deleted (with the search pane repainted).
    GroupedResultsCallback callback = new GroupedResultsCallback(new SeriesDeleteCallback(session) {
    }, searchPane);
    SeriesGrouping.findSeries(processing, callback);
  }
}
