package MelvaVo;

import java.util.Iterator;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Layout for key images, which shows each key image with its stored annotations.
 */
public class KeyImageLayout extends ViewerLayer {

   public KeyImageLayout(ViewerFrame parent) {
      super(parent);
   }

   @Override
   public final String getTitle() {
      return "Key Images";
   }

   public SeriesView createDefaultViewport(ViewingArea area, int index) {
      // Assumes the main controller is a KeyImageManager; any other controller throws
      // ClassCastException.
      return createViewport(area, index, ((KeyImageManager)viewer.mainController).keyImageSeries);
   }

   public ImageView createView(SeriesView view, SeriesViewDescription type, ViewportModel series, int index) {
      // The key image's stored annotations must be in place before the view is built so the view
      // sees them; with no image available, or annotations already there, the series is left
      // unchanged.
      if (series.isImageAvailable() && series.annotations.getCompletedTools().isEmpty()) {
         ImageSeries kis = (ImageSeries)series.getSeries();
         for (Iterator it = kis.getImage(series.getImageId()).getReferences().iterator(); it.hasNext();) {
            series.annotations.addTool((Annotation)it.next());
         }
      }
      return super.createView(view, type, series, index);
   }
}
