package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Layout for key images, which draws each image's stored key-image overlay.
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
      // The overlay must be set before the view is built so the view sees it; with no image
      // available the series is left unchanged.
      if (series.isImageAvailable()) {
         ImageSeries kis = (ImageSeries)series.getSeries();
         series.setOverlay(kis.getImage(series.getImageId()).getOverlay());
      }
      return super.createView(view, type, series, index);
   }
}
