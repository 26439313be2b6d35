/*
 * Static helpers that copy displayed images into the ImageSeries held by a SeriesView, reorder or
 * remove those images, and export presentation states. The apply methods resolve each source image
 * to an ImageGroupRef through the tool factory, set a flag in the image's frame statistics, append
 * an ImageSnapshot to the target view's series, and rebuild the cell with closeEmptyView. The
 * group's view reference is released in a finally block after each image. removeImage takes the
 * reverse path, clearing the listener and the flag only when no other view still uses the dataset
 * or image. buildPresentations and collectStates turn views into presentation-state datasets, plus
 * referenced instances.
 */
package MelvaVo;

import SolneRix.DisplayShutter;
import SolneRix.ImageId;

import SoldeRo.Data.PacsSeriesLocation;

import Viewer.Gui.ViewingArea.ImageView;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.Person;
import com.syrobex.lib.dicomtools.Uid;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageViewUtil
{

  /**
   * Copies the image shown in one ImageView into dstView, using the rendered bounds as the
   * snapshot size and forcing a repaint; it returns false without changes when no image is shown
   * or the factory gives no locator.
   */
  public static boolean applyToView( SeriesView dstView, ImageView srcView, ImageFlag flag ) {
    ViewingArea panel = srcView.presentation.parentPanel;
    ImageViewCreator createDisplaySet = panel.context.mainController.toolFactory;
    ViewportModel source = srcView.getDisplayState();
    if ( !source.isImageAvailable() ) {
      return false;
    }
    ImageGroupRef imageLocator = createDisplaySet.create( srcView.getZoomState(), source.getImageId() );
    if ( imageLocator == null ) {
      return false;
    }
    try {
      Rectangle bounds = getViewBounds( srcView );
      return applyImage(
          dstView, bounds.getSize(), imageLocator, source.getDisplayParameters(),
          source.annotations.getCompletedTools(), srcView.presentation.getSeriesSettings(), flag, true );
    } finally {
      // The locator holds a view reference on its dataset, and releasing it in finally balances
      // that reference even if applyImage throws.
      imageLocator.group.datasetSeries.releaseViewReference();
    }
  }

  /**
   * Gathers the source pane's series, displayed state and settings, and delegates to applyToSeries
   * with that pane's tool factory.
   */
  public static boolean applyToPane( SeriesView dstView, SeriesView srcView, ImageFlag flag ) {
    DatasetSeries srcSeries = srcView.getSeriesData();
    ImageViewCreator createDisplaySet = srcView.parentPanel.context.mainController.toolFactory;
    SeriesViewState srcState = srcView.getDisplayedDataset();
    SeriesViewDescription srcDescription = srcView.getSeriesSettings();
    return applyToSeries( dstView, srcSeries, srcState, srcDescription, createDisplaySet );
  }

  public static boolean applyToSeries(
      SeriesView view,
      DatasetSeries imageSeries,
      SeriesViewState state,
      SeriesViewDescription description,
      ImageViewCreator createDisplaySet ) {
    // Empty series and series reporting isLoadable are rejected before anything is added.
    if ( imageSeries.isEmpty() || imageSeries.isLoadable() ) {
      return false;
    }
    boolean sizeChanged = false;
    ViewingArea panel = view.parentPanel;
    int index = view.selectedIndexHint;
    // The target view is fetched by index on every pass because closeEmptyView, called inside
    // applyImage, replaces the cell's view after each image.
    for ( Iterator iterator = state.getContext().getImages().iterator(); iterator.hasNext(); ) {
      ImageId imageId = (ImageId)iterator.next();
      ImageGroupRef imageLocator = createDisplaySet.create( state, imageId );
      // A null locator ends the loop, so images already added stay added and the remaining ones
      // are skipped.
      if ( imageLocator == null ) {
        break;
      }
      try {
        Dimension imageSize = getImageSize( imageLocator );
        SeriesView targetView = panel.getSeriesView( index );
        if ( applyImage(
            targetView, imageSize, imageLocator, state.getImage( imageId ), state.metadata.getItems( imageId ),
            description, ImageFlag.IGNORED, false ) ) {
          // applyImage returns true on every path shown, so the result is true whenever at least
          // one image was added.
          sizeChanged = true;
        }
      } finally {
        imageLocator.group.datasetSeries.releaseViewReference();
      }
    }

    return sizeChanged;
  }

  private static Dimension getImageSize( ImageGroupRef imageLocator )
  {
    // The pixel aspect ratio only ever enlarges one axis: a ratio above 1 widens, a ratio below 1
    // heightens. For example, 512x512 at 0.5 gives 512x1024 and at 2 gives 1024x512; the compound
    // assignments truncate to int.
    ImageSlice imageSlice = imageLocator.group.getImageState( imageLocator.imageId );
    double pixelAspectRatio = imageSlice.getAspectRatio();
    int width = imageSlice.getWidth();
    int height = imageSlice.getHeight();
    if ( pixelAspectRatio > 1 )
    {
      width *= pixelAspectRatio;
    } else if ( pixelAspectRatio < 1 ) {
      height /= pixelAspectRatio;
    }
    Dimension imageDimension = new Dimension( width, height );
    return imageDimension;
  }

  /**
   * Retrieves a rectangle representing the rendered area of an ImageView. The bounds of the ImageView
   * might be larger than this area. This method calculates the bounds of the actual image, plus any
   * supporting shapes.
   *
   * @param imageView ImageView whose rendered area is calculated.
   * @return A rectangle representing the rendered image area, not to exceed the bounds of imageView.
   */

  public static Rectangle getViewBounds( ImageView imageView ) {
    // The result is the image area joined with the annotation bounds, clipped to the viewer, then
    // mirrored about the viewer centre horizontally and then vertically so that it is centred. For
    // example, in a 100x100 viewer, (10,20,30,40) becomes (10,20,80,60).
    ViewportModel source = imageView.getDisplayState();
    ImageViewTransform geometry = source.geometry;

    Rectangle imageBounds = getImageBounds( imageView, geometry );
    Rectangle bounds = unionWithShapes( imageView, geometry, imageBounds );
    Dimension viewerSize = imageView.getSize();
    Point center = new Point( viewerSize.width / 2, viewerSize.height / 2 );
    Rectangle viewerRect = new Rectangle( 0, 0, viewerSize.width, viewerSize.height );
    // Clipping happens before mirroring, so parts lying outside the viewer don't widen the
    // symmetric result.
    bounds = bounds.intersection( viewerRect );
    Rectangle hFlip = mirrorRect( bounds, center, false );
    bounds = bounds.union( hFlip );
    Rectangle vFlip = mirrorRect( bounds, center, true );
    bounds = bounds.union( vFlip );
    return bounds;
  }

  private static Rectangle unionWithShapes(
      ImageView imageView,
      ImageViewTransform geometry,
      Rectangle bounds ) {
    List shapes = imageView.getDisplayState().annotations.getCompletedTools();
    Graphics2D g2d = (Graphics2D)imageView.getGraphics();
    for ( Iterator it = shapes.iterator(); it.hasNext(); ) {
      Annotation shape = (Annotation)it.next();
      // Each completed annotation's bounds, computed through the view geometry and the component's
      // graphics, grow the rectangle.
      Rectangle overlayBounds = shape.getBounds( g2d, geometry );
      bounds = bounds.union( overlayBounds );
    }
    return bounds;
  }

  private static Rectangle getImageBounds(
      ImageView imageView,
      ImageViewTransform geometry ) {
    BoundedPlane viewport = imageView.getDisplayState().getRenderLayers();
    // Corners 0 and 3 of the rendered plane are mapped to view coordinates as the two opposite
    // corners, and their doubles are truncated to ints.
    Point2D topLeft = geometry.fromImageCoordinate( viewport.getCorner( 0 ) );
    Point2D bottomRight = geometry.fromImageCoordinate( viewport.getCorner( 3 ) );
    Rectangle bounds = new Rectangle(
        (int)topLeft.getX(),
        (int)topLeft.getY(),
        (int)( bottomRight.getX() - topLeft.getX() ),
        (int)( bottomRight.getY() - topLeft.getY() )
    );
    return bounds;
  }

  private static Rectangle mirrorRect( Rectangle bounds, Point center, boolean flipVertical ) {
    Rectangle flip = new Rectangle( bounds.x, bounds.y, bounds.width, bounds.height );
    if ( !flipVertical ) {
      // Reflection across the centre line uses x' = 2*cx - x - width; with cx 50, x 10 and width
      // 30 this gives 60. The vertical case does the same with y and height.
      flip.x = ( center.x * 2 ) - bounds.x - bounds.width;
    } else {
      flip.y = ( center.y * 2 ) - bounds.y - bounds.height;
    }
    return flip;
  }

  private static boolean applyImage(
      SeriesView view,
      Dimension imageSize,
      ImageGroupRef imageLocator,
      ImageViewState state,
      List references,
      SeriesViewDescription settings,
      ImageFlag flag,
      boolean mustRedraw ) {
    // Sets flag in the image's frame statistics, syncs existing snapshots, appends a new snapshot
    // to the view's ImageSeries and rebuilds the cell; mustRedraw is true only when called from
    // applyToView.
    DatasetSeries imageSeries = imageLocator.group;
    FlagSet flagSet = imageSeries.getImageStats( imageLocator.imageId ).getStatistics();
    flagSet.setFlag( flag, true );

    if ( mustRedraw ) {
      view.parentPanel.context.imageArea.repaint();
    }

    // This runs before the new snapshot is added, so only the snapshots already present are synced
    // from the layout state.
    refreshKeyImages( view );

    ImageSnapshot imageSnapshot = new ImageSnapshot( imageSize, imageSeries, state, references, imageLocator.imageId );
    // The count before adding shows whether this is the first image; display settings are copied
    // from the source description only then, so later additions don't overwrite them.
    int index = view.getSeriesData().getImageTotal();
    ( (ImageSeries)view.getSeriesData() ).addImage( imageSnapshot );

    if ( index == 0 )
    {
      SeriesViewDescription viewSettings = view.getSeriesSettings();
      viewSettings.setDragInterpolation( settings.getDragInterpolation() );
      viewSettings.setReferenceLinesEnabled( settings.isReferenceLinesEnabled() );
      viewSettings.setReferenceLineMode( settings.getReferenceLineMode() );
      viewSettings.setShow3DCursor( settings.isShow3DCursor() );
      viewSettings.setShowOrientation( settings.isShowOrientation() );
      viewSettings.setShowOverlay( settings.isShowOverlay() );
    }

    // closeEmptyView replaces the cell with a new view for the grown series, so callers must not
    // keep using view afterwards.
    closeEmptyView( view );
    return true;
  }

  public static void refreshKeyImages( SeriesView view )
  {
    // Each stored snapshot gets its annotations and view state from the view context's layout
    // state, matched by the same image id.
    ImageSeries activeSeries = (ImageSeries)view.getSeriesData();
    SeriesViewState layout = view.context.getLayoutState();
    Iterator iterator = activeSeries.getImageIds().iterator();
    while ( iterator.hasNext() )
    {
      ImageId imageId = (ImageId)iterator.next();
      ImageSnapshot referenceSnap = activeSeries.getImage( imageId );
      List annotations = layout.metadata.getItems( imageId );
      ImageViewState state = layout.getImage( imageId );
      referenceSnap.setReferences( annotations );
      referenceSnap.setViewSettings( state );
    }
  }

  public static void swapViews( SeriesView view, int firstIndex, int secondIndex ) {
    // Equal indices, or either cell lacking an image, leave everything unchanged; otherwise the
    // two stack positions are swapped and the cell at secondIndex is selected.
    if ( firstIndex == secondIndex ) {
      return;
    }
    ViewportModel source1 = view.getView( firstIndex ).getDisplayState();
    ViewportModel source2 = view.getView( secondIndex ).getDisplayState();
    if ( !source1.isImageAvailable() || !source2.isImageAvailable() ) {
      return;
    }
    swapPositions( view, source1.getStackPosition(), source2.getStackPosition() );
    view.selectImage( true, secondIndex );
  }

  public static void swapPositions(
      SeriesView view,
      StackPosition position1,
      StackPosition position2 ) {
    SeriesViewState layout = view.getDisplayedDataset();
    // After the layout context reorders positions, annotations, layout and images are refreshed,
    // in that order.
    layout.getContext().swapPositions( position1, position2 );
    view.refreshAnnotations();
    view.revalidate();
    view.refreshImages();
  }

  public static void moveView( SeriesView view, int toIndex, int fromIndex ) {
    // The same guards apply as in swapViews; movePosition receives the position at toIndex first
    // and the one at fromIndex second, and selection ends at fromIndex.
    if ( toIndex == fromIndex ) {
      return;
    }
    ViewportModel source1 = view.getView( toIndex ).getDisplayState();
    ViewportModel source2 = view.getView( fromIndex ).getDisplayState();
    if ( !source1.isImageAvailable() || !source2.isImageAvailable() ) {
      return;
    }
    movePositions( view, source1.getStackPosition(), source2.getStackPosition() );
    view.selectImage( true, fromIndex );
  }

  public static void movePositions(
      SeriesView view,
      StackPosition position1,
      StackPosition position2 ) {
    SeriesViewState layout = view.getDisplayedDataset();
    layout.getContext().movePosition( position1, position2 );
    view.refreshAnnotations();
    view.revalidate();
    view.refreshImages();
  }

  public static void closeEmptyView( SeriesView view ) {
    ViewingArea panel = view.parentPanel;
    DatasetSeries imageSeries = view.getSeriesData();
    // The cell at selectedIndexHint is recreated for the current series. The old imageIndex is
    // kept while it is in range, clamped to the last image otherwise, and set to 0 for an empty
    // series; for example, index 5 with 3 images gives 2, and with 0 images, -1 becomes 0.
    int index = imageSeries.getImageTotal();
    boolean primary = panel.getSelectedSeriesView() == view;
    int valid = view.imageIndex >= index ? index - 1 : view.imageIndex;
    if ( valid < 0 ) {
      valid = 0;
    }
    int cellIndex = view.selectedIndexHint;
    panel.replaceSeries( cellIndex, imageSeries, view.getSeriesSettings() );
    // the view of this cell has been replaced, so get the new one
    SeriesView newView = panel.getCell( cellIndex ).loader;
    assert view != newView;
    // A view that was the panel's selected one is reselected through the panel; otherwise only the
    // new view's image selection changes, with false as its first argument.
    if ( primary ) {
      panel.selectCell( cellIndex, valid );
    } else {
      newView.selectImage( false, valid );
    }
  }

  public static void restoreState( AbstractViewerLayout layout, SeriesView view, ImageFlag flag ) {
    // The key-image series is emptied and holders detached before the layout is recomputed from
    // the holder's viewer context and series and the holder is reassigned.
    view.applyFlag( flag );
    ImageSeries imageSeries = (ImageSeries)view.getSeriesData();
    imageSeries.removeAllImages();
    view.detachHolders();
    ViewStateHolder holder = view.context;
    holder.setSelectedItem( layout.computeLayout( holder.getViewerContext(), holder.getLayoutState().series ) );
    view.assignContext( holder );
  }

  public static void removeImage( SeriesView view, ImageId imageId, ImageFlag flag ) {
    // Snapshots are synced first and the cell is rebuilt last, and the key-image id is translated
    // to the dataset and image it came from.
    refreshKeyImages( view );
    ImageSeries imageSeries = (ImageSeries)view.getSeriesData();
    DatasetSeries dataset = imageSeries.resolveSeries( imageId );
    ImageId targetId = imageSeries.resolveImageId( imageId );
    // When this is the only view of the dataset (count at most 1), its prefetcher stops listening,
    // its request is cleared and the dataset is dropped from the view.
    if ( view.countViewsOf( dataset ) <= 1 ) {
      ImagePrefetcher prefetcher = view.getHolderFor( dataset );
      dataset.imageEvents.removeListener( prefetcher );
      // Once the prefetcher no longer listens on the dataset, its request at the dataset source is cleared.
      dataset.source.apply( prefetcher, Collections.EMPTY_SET, false );
      view.removeDataset( dataset );
    }
    // The flag is cleared only when no other view shows the same image, so a shared image keeps
    // its mark.
    if ( view.countViewsOf( dataset, targetId ) <= 1 ) {
      FrameBuffer frameBuffer = dataset.getImageStats( targetId );
      FlagSet flagSet = frameBuffer.getStatistics();
      flagSet.setFlag( flag, false );
      view.parentPanel.context.imageArea.repaint();
    }
    imageSeries.removeImage( imageId );
    closeEmptyView( view );
  }

  public static void applyRepeated( SeriesView view, ViewportModel source, int count, ImageFlag flag ) {
    ViewingArea panel = view.parentPanel;
    int cellIndex = view.selectedIndexHint;
    // Up to count images are removed, reading source's current image on each pass, and the loop
    // also stops once source has no image; the target view is re-fetched because removeImage
    // replaces the cell.
    while ( source.isImageAvailable() && count > 0 ) {
      SeriesView targetView = panel.getSeriesView( cellIndex );
      ImageId imageId = source.getImageId();
      removeImage( targetView, imageId, flag );
      --count;
    }
  }

  public static List buildPresentations( ImageSeries imageSeries, SeriesView view )
      throws DicomException {
    // All presentations in one call share this creation date and are numbered from 1 in view
    // order; one referenced-instance dataset per distinct SOP instance UID is appended after them.
    Date creationDate = new Date();
    List presentationList = new ArrayList( imageSeries.getImageTotal() );
    Map referenceMap = new HashMap();
    // Images are read from views by index, so more key images than views throws
    // IllegalStateException before any work is done.
    if ( imageSeries.getImageTotal() > view.getViewCount() )
    {
      throw new IllegalStateException( "Number of key images (" + imageSeries.getImageTotal() + ")" +
                                       " is greater than the number of ImageViews (" + view.getViewCount() + ")" );
    }
    PresentationStateWriter writer;
    int count = imageSeries.getImageTotal();
    for ( int presentationIndex = 0; presentationIndex < count; presentationIndex++ ) {
      ImageView imageView = view.getView( presentationIndex );
      ViewportModel source = imageView.getDisplayState();
      ImageId imageId = source.getImageId();
      // A new snapshot is built from the stored one and released in finally on every path; when
      // auto-adjust is off, its shutter is cleared.
      ImageSnapshot imageSnapshot = new ImageSnapshot( imageSeries.getImage( imageId ) );
      try {
        if ( !view.isAutoAdjust() ) {
          imageSnapshot.setShutter( (DisplayShutter)null );
        }
        PresentationRequestInfo seriesInfo = PresentationStateWriter.forSeries( imageSeries.getSeriesHeader() );
        writer = new PresentationStateWriter( seriesInfo, creationDate, source, getViewBounds( imageView ), true,
                                              presentationIndex + 1 );
        presentationList.add( writer.prDataset );
        DatasetSeries referencedSeries = imageSnapshot.getDataset();
        ImageId targetId = imageSnapshot.getImageId();
        addReferencedInstance( referenceMap, referencedSeries, targetId );
      } finally {
        imageSnapshot.release();
      }
    }
    presentationList.addAll( referenceMap.values() );
    return presentationList;
  }

  private static void addReferencedInstance(
      Map referenceMap,
      DatasetSeries imageSeries,
      ImageId imageId ) throws DicomException {
    DicomSeries seriesItem = imageSeries.datasetSeries;
    // Instances of series located on PACS are skipped, as are UIDs already in the map, so each
    // local instance is built at most once.
    if ( seriesItem.location instanceof PacsSeriesLocation ) {
      return;
    }
    String instanceUid = imageSeries.getSeriesHeader().getImageSopInstanceUid( imageId );
    if ( referenceMap.containsKey( instanceUid ) ) {
      return;
    }
    DicomSeries referencedSeries = imageSeries.datasetSeries;
    if ( referencedSeries == null ) {
      throw new DicomException( "Cannot find Series object for referenced series" );
    }
    DicomObjectBuilder builder = DicomObjectBuilder.createFromStudyUid( referencedSeries, instanceUid );
    referenceMap.put( instanceUid, builder.build( true ) );
  }

  public static List collectStates( ViewerWindow viewer )
      throws DicomException {
    // Only views that pass filterByStudy are written. They share one random series UID, the
    // study's next index as series number, and the session user as creator, and each state comes
    // from the view's first image view, numbered from 1.
    List viewPanels = filterByStudy( viewer.selectionState.currentState, viewer.imageArea.getSeriesViews() );
    if ( viewPanels.isEmpty() ) {
      return Collections.EMPTY_LIST;
    }
    SeriesView view = (SeriesView)viewPanels.get( 0 );
    DatasetSeries imageSeries = view.getSeriesData();
    String studyUid = imageSeries.getSeriesHeader().getStudyInstanceUid();
    int studyNumber = imageSeries.datasetSeries.study.nextIndex();
    Person user = DicomUtilities.toDicomPerson( viewer.session.user );
    PresentationRequestInfo seriesInfo = createSeriesInfo( studyUid, studyNumber, user );
    List presentationList = new ArrayList( viewPanels.size() );
    int presentationIndex = 1;
    for ( Iterator e = viewPanels.iterator(); e.hasNext(); ) {
      view = (SeriesView)e.next();
      ViewportModel source = view.getView( 0 ).getDisplayState();
      Date creationDate = new Date();
      PresentationStateWriter writer = new PresentationStateWriter( seriesInfo, creationDate, source, null, false,
                                                                    presentationIndex++ );
      presentationList.add( writer.prDataset );
    }
    return presentationList;
  }

  private static List filterByStudy( StudyKey key, List viewPanels ) {
    // A LinkedHashMap keeps one view per SeriesKey in first-seen order.
    Map seriesMap = new LinkedHashMap();
    String studyInstanceUid = null;
    for ( Iterator iterator = viewPanels.iterator(); iterator.hasNext(); ) {
      SeriesView view = (SeriesView)iterator.next();
      DatasetSeries imageSeries = view.getSeriesData();
      // Views are skipped when their series is server-backed, when it doesn't match key, or when
      // its study UID differs from the first matching one.
      if ( imageSeries.isServerBacked() ) {
        continue;
      }
      StudyKey testKey = new StudyKey( imageSeries.getSeriesHeader() );
      if ( !key.equals( testKey ) ) {
        continue;
      }
      String testUid = imageSeries.getSeriesHeader().getStudyInstanceUid();
      if ( studyInstanceUid == null ) {
        studyInstanceUid = testUid;
      } else if ( !studyInstanceUid.equals( testUid ) ) {
        continue;
      }
      SeriesKey seriesKey = new SeriesKey(imageSeries);
      SeriesView previousView = (SeriesView)seriesMap.get( seriesKey );
      // A later view replaces the stored one only if the stored view has no annotations and the
      // later one has some.
      if ( previousView == null ||
           ( !hasAnnotations( previousView ) && hasAnnotations( view ) ) ) {
        seriesMap.put( seriesKey, view );
      }
    }
    return new ArrayList( seriesMap.values() );
  }

  private static boolean hasAnnotations( SeriesView view ) {
    AnnotationCollection props = view.getDisplayedDataset().metadata;
    // A view counts as annotated when it has at least one graphic item or one text item.
    return !( props.getGraphicItems().isEmpty() && props.getTextItems().isEmpty() );
  }

  private static PresentationRequestInfo createSeriesInfo( final String studyUid, final int seriesNumber, final Person person ) {
    // The series UID is generated once here, so every call to seriesInstanceUid on the returned
    // object gives the same value.
    final String seriesUid = Uid.getRandomUid();
    return new PresentationRequestInfo() {
      public final String studyInstanceUid() {
        return studyUid;
      }

      public final String seriesInstanceUid() {
        return seriesUid;
      }

      public final Integer seriesNumber() {
        return new Integer( seriesNumber );
      }

      public final String seriesDescription() {
        return "IMS PRESENTATION STATE";
      }

      public final String contentLabel() {
        return "IMS PRESENTATION";
      }

      public final String contentDescription() {
        return "";
      }

      public final Person contentCreator() {
        return person;
      }
    };
  }

}
