/*
 * Base for viewer layouts: builds ImageViews and SeriesViews for the cells of a ViewingArea,
 * chooses grid sizes for a series, and exposes the session's preference store as text-overlay
 * settings. Subclasses supply the image set, layout, cursor, sync state, multi-image flag and
 * annotation and drop layers. createViewport reads isMultiImage, usesDefaultZoom and
 * getDisplayFlag, so overriding them changes every viewport built. A server-backed series always
 * gets a near-square grid. Other series use the display set's rows and columns unless it is
 * compact and holds more slots than there are images.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractViewerLayout {
   
   public static final int MODE_NONE   = 0;
   public static final int MODE_SINGLE = 1;
   public static final int MODE_MULTI  = 2;

   public BaseViewerFrame viewer;
   
 
   public AbstractViewerLayout(BaseViewerFrame viewer) {
      this.viewer = viewer;
   }

   public abstract ViewingArea getImageSet();

   public abstract ViewLayout getLayout();

   /**
    * Wraps the display description and model in a SeriesSlot carrying the cell index. The view is
    * made focusable so it can take keyboard focus.
    */
   public ImageView createView(SeriesView view, SeriesViewDescription type, ViewportModel series, int index) {
      SeriesSlot action = new SeriesSlot(type, series);
      action.setIndex(index);
      ImageView v = new ImageView(this, view, viewer.mainController, null, action);
      v.setFocusable(true);
      return v;
   }

   /**
    * Builds the view from the item's own loader and display context.
    */
   public final ImageView createViewFor(DatasetItem tdc, ViewportModel series, int index) {
      return createView(tdc.loader, tdc.context, series, index);
   }

   public abstract ImageDragSourceBase createAnnotationLayer(ImageView view);

   public abstract AbstractDropListener createPresentation(ImageView view);

   public abstract boolean isSynced();

   public abstract void setSynced(boolean b);

   public abstract Cursor getCursor();

   public void onViewAttached(SeriesView imgview) {
   }

   public abstract boolean isMultiImage();

   public boolean usesDefaultZoom() {
      return false;
   }

   /**
    * For a server-backed series the display set's rows and columns are ignored and only the image
    * total counts.
    */
   public ViewLayout computeLayout(SeriesViewDescription vt, DatasetSeries is) {
      if (is.isServerBacked())
         return computeGrid(is.getImageTotal());
      return computeGridLayout(vt, is);
   }

   private final ViewLayout computeGridLayout(SeriesViewDescription displaySet, DatasetSeries series) {
      int totalImages = series.getImageTotal();
      int width = displaySet.getColumns();
      int height = displaySet.getRows();
      int maxImages = width * height;

      // With a 2x3 display set (6 slots) and 4 images, a compact set gives computeGrid(4), a 2x2
      // grid. With 6 or more images, or when not compact, the 2 rows by 3 columns are kept.
      if (displaySet.isCompactLayout() && totalImages < maxImages)
         return computeGrid(totalImages);

      // GridLayoutSpec takes rows first, then columns.
      return new GridLayoutSpec(height,width);
   }

   // Smallest near-square grid that holds all images
   private static ViewLayout computeGrid(int totalImages) {
      int width = 1;
      int height = 1;

      // With 0 or 1 image the grid stays 1x1. With 5 images the width is ceil(sqrt 5) = 3 and the
      // height is ceil(5/3) = 2, giving 2 rows by 3 columns. With 10 images it gives 3 rows by 4
      // columns.
      if (totalImages > 1) {
         width = (int) Math.ceil(Math.sqrt(totalImages));
         height = (int) Math.ceil(totalImages / (double) width);
      }

      return new GridLayoutSpec(height, width);
   }

   /**
    * Resolves the cell's display set, wraps it with a fresh view state, and builds the SeriesView.
    * Multi-image mode is on only when the subclass reports it and the series is not server-backed.
    * The index is set after construction.
    */
   public SeriesView createViewport(ViewingArea area, int index, DatasetSeries series) {
      SeriesViewDescription displaySet = resolveDisplaySet(area, index);
      SeriesViewState view = SeriesViewState.create(series, displaySet);
      ViewStateHolder holder = new ViewStateHolder(displaySet, view);
      SeriesView imgview = new SeriesView(holder, area, this, usesDefaultZoom(), getDisplayFlag(), isMultiImage() && !series.isServerBacked());
      imgview.index = index;
      return imgview;
   }

   private static SeriesViewDescription resolveDisplaySet(ViewingArea area, int index) {
      DatasetItem item = area.getCell(index);
      // An empty cell gets a new default SeriesViewDescription instead of null.
      if (item == null)
         return new SeriesViewDescription();
      else
         return item.context;
   }

   public int getDisplayFlag() {
      // The controller's overlay switch becomes the integer flag 1 or 0 handed to each SeriesView.
      return viewer.mainController.overlayEnabled ? 1
                                    : 0;
   }

   public SeriesView createDefaultViewport(ViewingArea area, int index) {
      // The default viewport uses the DefaultSearchConfig singleton as its series.
      return createViewport(area, index, DefaultSearchConfig.getInstance());
   }

   public final ViewSource createTextOverlayProvider() {
      // The preference store is captured once, but each method reads it on every call, so
      // preference changes appear without a new provider. The visibility answer is the same for
      // every modality.
      final ModalityToolConfig prefs = viewer.session.preferenceStore;

      return new ViewSource() {
         @Override
         public Counter getOwner() {
            return prefs.getChangeCounter();
         }

         @Override
         public boolean isVisibleFor(Modality modality) {
            return prefs.getVisible();
         }

         @Override
         public int getDateStyle() {
            return prefs.getDateStyle();
         }

         @Override
         public int getTimeStyle() {
            return prefs.getTimeStyle();
         }

         @Override
         public int getFontStyle() {
            return prefs.getTextStyleIndex();
         }

         @Override
         public int getFontSize() {
            return prefs.getFontSize();
         }

         @Override
         public Color getForegroundColor() {
            return prefs.getOverlayTextColour();
         }

         @Override
         public Color getLabelColor() {
            return prefs.getOrientationColour();
         }

         @Override
         public boolean isShowProgressArc() {
            return prefs.isShowProgressArc();
         }

         @Override
         public List getTopLeftAnnotations(Modality modality) {
            // Corner overlay lists are looked up per modality under fixed key names. Only the
            // top-left, top-right and lower-right corners are provided here.
            return prefs.forModality(modality).getOverlays("Overlay Top Left");
         }

         @Override
         public List getTopRightAnnotations(Modality modality) {
            return prefs.forModality(modality).getOverlays("Overlay Top Right");
         }

         @Override
         public List getBottomRightAnnotations(Modality modality) {
            return prefs.forModality(modality).getOverlays("Overlay Lower Right");
         }
      };
   }

   public static ViewerController createSelector(ViewportModel vp) {
      return new StandardRenderingChain(vp);
   }

   public final PaintSurface createDrawable(final ImageView view) {
      // Painting is passed straight to the view's paintContents, and getComponent returns null.
      return new PaintSurface() {

         public void paint(Graphics2D g2) {
            view.paintContents(g2);
         }

         public Component getComponent() {
            return null;
         }
      };
   }
}
