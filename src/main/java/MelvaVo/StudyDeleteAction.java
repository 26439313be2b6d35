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
    if (searchPane == null) {
      return;
    }
    SearchResultGroups studyGroups = CachedSeriesDeleteMenu.getStudySelection(e);
    List processing = studyGroups.flatten();
    GroupedResultsCallback callback = new GroupedResultsCallback() {
      public void onGroupedResults(final List results) {
        CachedSeriesDeleteMenu.deleteSeriesChecked(searchPane, results, session);
        searchPane.repaint();
      }
    };
    SeriesGrouping.findSeriesGrouped(processing, callback);
  }
}
