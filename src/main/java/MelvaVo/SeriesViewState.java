/*
 * Holds the display state of one series in a view: the shared dataset, an axis transform giving
 * the stack position, a cache of per-image view settings, and the annotations. create picks a
 * construction path by the series' runtime type, then moves the loader to the initial image taken
 * from the settings. Local, plain and loader-based paths seed the store with one ImageViewState
 * built from a resolved window level and colour map, while the server path starts from
 * ImageViewState.DEFAULT. copy gives each view its own store and loader over the same dataset.
 */
package MelvaVo;

import SolneRix.ImageId;

import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;

import com.syrobex.lib.imaging.WindowLevel;

import java.util.List;

public final class SeriesViewState
{
  public final DatasetSeries series;
  public final AxisTransform loader;
  public final ImageDataCache imageStore;
  public final AnnotationCollection metadata;
  public boolean interactive = true;
  public boolean visible = true;
  /** Whether the images' display shutters are applied when they are drawn. */
  public boolean shutterEnabled = true;

  /**
   * The annotation collection always starts empty here; the copying constructor then merges the
   * source's annotations into it.
   */
  private SeriesViewState(DatasetSeries series, ImageDataCache state, AxisTransform loader) {
    this.series = series;
    this.loader = loader;
    this.imageStore = state;
    this.metadata = new AnnotationCollection();
  }

  /**
   * Copies take a copy of the store and of the loader (inverse() gives a copy at the same
   * position), while the dataset itself is shared.
   */
  private SeriesViewState(SeriesViewState from) {
    this(from.series, from.imageStore.copy(), from.loader.inverse());
    this.metadata.mergeFrom(from.metadata);
    // interactive and visible are not copied, so a copy starts interactive and visible whatever
    // the source's values were.
    this.shutterEnabled = from.shutterEnabled;
  }

  public final SeriesViewState copy() {
    return new SeriesViewState(this);
  }

  public final ImageStack getContext() {
    return this.series.getContextSeries();
  }

  public final AxisTransform getLoader() {
    return this.loader;
  }

  public final ImageDataCache getImageStore() {
    return this.imageStore;
  }

  public final DatasetSeries getSeries() {
    return this.series;
  }

  public final boolean isVisible() {
    return this.visible;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final ImageViewState getImage(ImageId id) {
    return this.imageStore.getEntry(id);
  }

  private void putImage(ImageId id, ImageViewState settings) {
    this.imageStore.putEntry(id, settings);
  }

  public final AnnotationCollection getMetadata() {
    return this.metadata;
  }

  public final void clearStore() {
    this.imageStore.clear();
  }

  public final void flush() {
    this.imageStore.release();
  }

  public final void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }

  public final boolean isInteractive() {
    return this.interactive;
  }

  /**
   * The snapshot's view settings are stored under the id, and its references join the annotations
   * kept for that id.
   */
  public final void putImageAndMetadata(ImageId id, ImageSnapshot snapshot) {
    putImage(id, snapshot.viewSettings);
    this.metadata.addAllForImage(id, snapshot.references);
  }

  public static SeriesViewState create(DatasetSeries series, SeriesViewDescription settings) {
    SeriesViewState factory;
    // The checks run in this order, so a series that is both an AbstractImageStack and an
    // ImageSeries takes the local path.
    if ((series instanceof AbstractImageStack)) {
      factory = createFromLocal((AbstractImageStack)series, settings);
    } else if ((series instanceof ImageSeries)) {
      factory = createForServer((ImageSeries)series);
    } else if (((series instanceof VtkSourceDataset)) || ((series instanceof MprViewerSession)))
      factory = createWithLoader(series, settings);
    else {
      factory = createPlain(series, settings);
    }
    // The index comes from the settings' initial cursor location and the number of images in the
    // context stack; the loader is then moved there, whichever path built it.
    int initialIndex = InitialCursorLocation.getInitialImageIndex(settings.getInitialCursorLocation(), factory.getContext().size());

    factory.loader.applyTo(new StackPosition(initialIndex));
    return factory;
  }

  private static SeriesViewState createForServer(ImageSeries series) {
    SeriesViewState factory = new SeriesViewState(series, new ImageStateMap(ImageViewState.DEFAULT), new ScrollPosition(series, 0));
    for (ImageId id : (List<ImageId>) series.getImageIds()) {
      factory.putImageAndMetadata(id, series.getImage(id));
    }
    // The store is cleared once the loop ends, while the annotations the loop added stay.
    factory.clearStore();
    return factory;
  }

  private static SeriesViewState createFromLocal(AbstractImageStack series, SeriesViewDescription settings) {
    ImageViewState state = buildImage(series, settings);

    return new SeriesViewState(series, new ImageStore(state), new ScrollPosition(series, 0));
  }

  private static SeriesViewState createPlain(DatasetSeries series, SeriesViewDescription settings) {
    ImageViewState state = buildImage(series, settings);

    return new SeriesViewState(series, new ImageStore(state), new ScrollPosition(series, 0));
  }

  private static SeriesViewState createWithLoader(DatasetSeries series, SeriesViewDescription settings) {
    ImageViewState state = buildImage(series, settings);

    // Loader-based series get a WorldReferenceSliceManager that starts from their presentation at
    // the zero coordinate, instead of a ScrollPosition at index 0.
    ViewState iq = new ViewState(series.getPresentation(), Coordinate4D.ZERO);

    return new SeriesViewState(series, new ImageStore(state), new WorldReferenceSliceManager(series, iq));
  }

  private static ImageViewState buildImage(DatasetSeries source, SeriesViewDescription settings) {
    WindowLevel windowLevel = WindowLevels.resolveWindowLevel(
      settings, 
      source, 
      source
      .getCurrentImageId());

    // The colour map is inverted when ImageDates reports a monochrome-1 series for the current
    // image.
    WindowLevelColourmap lut = new WindowLevelColourmap(windowLevel);
    lut.setInverted(ImageDates.isMonochrome1Series(
      source
      .getSeriesHeader(), source
      .getCurrentImageId()));

    ImageViewState state = settings.createDisplayParameters(lut);
    // The resolved window level goes into the colour map and is also set directly on the state.
    state.setWindowLevel(windowLevel);
    return state;
  }
}
