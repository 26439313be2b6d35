/*
 * Handles the "Retrieve studies" command. It finds the search pane behind the event, takes that
 * pane's selected studies, and asks SeriesGrouping to find their series, reporting to a
 * ResultsCallAdapter built from this action and the pane. The session is reachable only through
 * the static getSession.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public final class RetrieveStudiesAction implements ActionListener
{
   private final ViewerSession session;

   public RetrieveStudiesAction(ViewerSession session)
   {
      this.session = session;
   }

   public final void actionPerformed(ActionEvent event)
   {
      final DicomSearchPane selectionModel = SearchResultUtilities.findSearchPane(event);
      if (selectionModel == null)
      {
         // Without a search pane there is no selection to retrieve, so nothing happens.
         return;
      }

      final ResultsCallAdapter callback = new ResultsCallAdapter(this, selectionModel);
      final List studies = RetrieveMenuBuilder.getStudies(event);
      SeriesGrouping.findSeries(studies, callback);

      selectionModel.repaint();
   }

   public static ViewerSession getSession(RetrieveStudiesAction action)
   {
      return action.session;
   }
}
