package MelvaVo;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;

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
    // The grouped results are deleted (with the search pane repainted) once every group answered.
    GroupedResultsCallback callback = new GroupedResultsCallback(new SeriesDeleteCallback(session) {
    }, searchPane);
    SeriesGrouping.findSeriesGrouped(processing, new AccumulatingCallListener(callback));
  }
}
