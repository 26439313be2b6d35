/*
 * Presents a view-only series whose images are looked up in a base series through a source/target
 * image id map. The constructor takes a view reference on the base series' dataset and subscribes
 * a listener to its image events, and cancel undoes both before the superclass cancel. Image
 * state, statistics and requests are translated to base-series ids with getTargetImageId. Load
 * events from the base series are translated back with getSourceImageId and re-sent on this
 * series' own events. create builds a filtered header and the id map, then hands the series loader
 * a layout context that constructs the instance.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;

import StringUtilities.StringPad;

import com.syrobex.lib.dicomtools.Uid;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The instances carry the source data (the "base series"), and a mapping between the internal image ids of the source
 * data and the internal image ids of the new derived image series.
 */
public class DerivedImageSeries extends DatasetSeries
{
  public final DatasetSeries baseSeries;
  public final SourceTargetImageMap imageSet;
  private final ImageLoadListener listener;

  public DerivedImageSeries( ViewTool viewTool,
                             DatasetSeries baseSeries,
                             SourceTargetImageMap imageSet ) {
    super( viewTool, new CalibrationFactors() );
    baseSeries.datasetSeries.addViewReference();
    this.baseSeries = baseSeries;
    this.imageSet = imageSet;
    // The listener is kept in a field so cancel can remove this same instance from the base
    // series.
    listener = createListener();
    this.baseSeries.imageEvents.addListener( listener );
  }

  private ImageLoadListener createListener() {
    return new ImageLoadListener() {

      public final void onImageLoaded( ImageId imageId ) {
        // A null id is passed on as null, and base ids with no entry in the map are dropped, so
        // only images belonging to this derived set cause notifications.
        if ( imageId == null ) {
          notifyImageChanged( null );
        } else if ( imageSet.hasTarget( imageId ) ) {
          notifyImageChanged( imageSet.getSourceImageId( imageId ) );
        }
      }

      public final void onLoadFailed( Throwable throwable ) {
        imageEvents.notifyError( throwable );
      }

      public final void onLoadComplete() {}

    };
  }

  public void notifyImageChanged( ImageId imageId ) {
    imageEvents.notifyImage( imageId );
  }

  public final DatasetSeries getBaseSeries() {
    return baseSeries;
  }

  public final SourceTargetImageMap getImageSet() {
    return imageSet;
  }

  public void cancel() {
    // The guard makes a repeated cancel a no-op; without it, the view reference taken in the
    // constructor would be released a second time.
    if ( cancelled ) {
      return;
    }

    baseSeries.imageEvents.removeListener( listener );
    baseSeries.datasetSeries.releaseViewReference();
    super.cancel();
  }

  /**
   * This series never loads images itself; requestImage forwards every request to the base series.
   */
  public final boolean isLoadable() {
    return false;
  }

  public final int getCurrentIndex() {
    return 0;
  }

  public final int getImageTotal() {
    return imageSet.getSize();
  }

  public ImageSlice getImageState( ImageId imageId ) {
    // The caller's id is translated to the base series' id for the lookup, and the slice found is
    // wrapped together with the caller's original id.
    ImageSlice imageSlice = baseSeries.getImageState( imageSet.getTargetImageId( imageId ) );
    return new ImageWrapper( imageId, imageSlice );
  }

  public FrameBuffer getImageStats( ImageId imageId ) {
    return baseSeries.getImageStats( imageSet.getTargetImageId( imageId ) );
  }

  public final void requestImage( ImageId imageId ) {
    baseSeries.requestImage( imageSet.getTargetImageId( imageId ) );
  }

  public void applyThreshold( double threshold ) {
    baseSeries.applyThreshold( threshold );
  }

  public double getLoadFactor() {
    return baseSeries.getLoadFactor();
  }

  public final void dump( PrintStream stream, int indent ) {
    String padding = StringPad.getIndentSpaces( indent );
    stream.println( padding + this );
    baseSeries.dump( stream, indent + 1 );
  }

  public static DerivedImageSeries create(
      final SeriesSet model,
      final DatasetSeries baseSeries,
      List imageRequests ) {
    // The header gets a fresh random series UID but keeps the base series' description, and
    // imageRequests is handed to it unchanged.
    FilteredSeriesHeader header = new FilteredSeriesHeader(
        baseSeries.getSeriesHeader(), Uid.getRandomUid(),
        baseSeries.getSeriesHeader().getSeriesDescription(),
        imageRequests );
    // The map is built once, before the context, so every instance the anonymous context creates
    // shares this same map.
    final SourceTargetImageMap imageSet = buildImageSet( header );

    LayoutContext context = new LayoutContext() {
      public final DatasetSeries createImageSet( DirectoryLock directoryLock, ViewTool tool ) {
        return new DerivedImageSeries( tool, baseSeries, imageSet );
      }
    };
    // The cast relies on the loader returning the object that the context's createImageSet
    // produced.
    return (DerivedImageSeries)SeriesDataLoader.loadSeries(
        model,
        new ViewportLayoutFactory( header, baseSeries , context ),
        InternalSeriesLocation.INTERNAL );
  }

  public static SourceTargetImageMap buildImageSet( FilteredSeriesHeader header ) {
    // The header's ids are copied into a new list, and the target list is filled by index, so
    // target i is header.resolveImage(source i); for example, three header ids give three targets
    // in the same order.
    final List sourceList = new ArrayList( header.getImageIds() );
    final List targetList = new ArrayList( sourceList.size() );
    for ( Iterator itr = sourceList.iterator(); itr.hasNext(); ) {
      ImageId sourceId = (ImageId)itr.next();
      targetList.add( header.resolveImage( sourceId ) );
    }

    return new SourceTargetImageMap( sourceList, targetList );
  }

}
