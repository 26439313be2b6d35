package MelvaVo;

/**
 * Viewer layer for case images.
 */
public final class CaseImagesModule extends ViewerLayer
{  
   public CaseImagesModule(ModuleContext moduleContext)
   {
      super(moduleContext);
   }

   public final String getTitle()
   {
      return "Case Images";
   }

   public final SeriesView createViewport(ViewingArea viewingArea, int selectedImage, DatasetSeries series)
   {
      SeriesView result = super.createViewport(viewingArea, selectedImage, series);
      // The cursor is turned off for server-backed series and the context is shown only for them.
      result.cursorEnabled = !series.isServerBacked();
      result.context.setVisible(series.isServerBacked());
      return result;
   }

   /**
    * Builds an empty per-user series view with the default layout and strategy; selectedImage is
    * stored only as a hint.
    */
   public final SeriesView createDefaultViewport(ViewingArea viewingArea, int selectedImage)
   {
      ImageSeries series = ImageSeries.forUser(moduleContext.viewerSession.user);
      ImageStore store = new ImageStore();
      SeriesViewState factory = SeriesViewState.create(series, store);
      ViewStateHolder holder = new ViewStateHolder(store, factory);
      SeriesView result = new SeriesView(holder, viewingArea, this, getDefaultLayoutIndex(), getDefaultStrategy(), isMultiImage());
      result.selectedIndexHint = selectedImage;
      return result;
   }
}
