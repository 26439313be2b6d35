/*
 * A viewer layer titled "Case Images" whose viewports depend on where the series lives.
 * Server-backed series get a visible context and no cursor; other series get the reverse. It can
 * also build a blank viewport over a new, empty series created for the data source's user.
 */
package MelvaVo;

public final class CaseImagesModule extends ViewerLayer
{  
   private final ModuleContext moduleContext;

   public CaseImagesModule(ModuleContext moduleContext)
   {
      super(moduleContext);
      this.moduleContext = moduleContext;
   }

   public final String getTitle()
   {
      return "Case Images";
   }

   public final SeriesView createViewport(ViewingArea viewingArea, int selectedImage, DatasetSeries series)
   {
      SeriesView result = super.createViewport(viewingArea, selectedImage, series);
      // Cursor and context visibility come from the same flag with opposite values, so each
      // viewport has exactly one of them on.
      result.cursorEnabled = !series.isServerBacked();
      result.context.setVisible(series.isServerBacked());
      return result;
   }

   /**
    * Builds an empty per-user series view with the default zoom and display flag; selectedImage is
    * stored only as a hint.
    */
   public final SeriesView createDefaultViewport(ViewingArea viewingArea, int selectedImage)
   {
      ImageSeries series = ImageSeries.create(moduleContext.dataSource.user);
      SeriesViewDescription store = new SeriesViewDescription();
      // The same description store goes to both the state and the holder, so both work on one view
      // description.
      SeriesViewState factory = SeriesViewState.create(series, store);
      ViewStateHolder holder = new ViewStateHolder(store, factory);
      SeriesView result = new SeriesView(holder, viewingArea, this, usesDefaultZoom(), getDisplayFlag(), isMultiImage());
      result.selectedIndexHint = selectedImage;
      return result;
   }
}
