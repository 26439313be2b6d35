/*
 * A DatasetSeries whose images are reslices of a VTK source volume, described by a
 * ResliceSeriesHeader. create builds the header, loads the session through a factory that
 * constructs it, and forwards the source's load events to the session's own listeners. Pixel
 * buffers are made lazily and rebuilt when the image size changes. Each call to getImageStats
 * copies the source's current origin and dirty flag. While alive the session holds a view
 * reference on the source, and cancel both releases it and removes the forwarding listener.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;

import com.syrobex.lib.dicomtools.Uid;

import java.io.PrintStream;

import vtk.vtkMatrix4x4;

public final class MprViewerSession extends DatasetSeries
{
    public final VtkSourceDataset vtkSource;
    private VolumeImageManager imageSet;
    private ImageLoadListener sourceListener;

    private MprViewerSession( final ViewTool component, final VtkSourceDataset vtkSource )
    {
        super( component, new CalibrationStore() );
        this.vtkSource = vtkSource;
        // The session holds a view reference on the source volume, released in cancel.
        this.vtkSource.datasetSeries.addViewReference();
    }

    private int computePixelCount()
    {
        ImageSlice seriesImage = this.getImageState( this.getCurrentImageId() );
        // E.g. 512 by 512 with one slice gives 262144, which is compared against the buffer set's
        // pixelsPerImage.
        return seriesImage.getWidth() * seriesImage.getHeight() * seriesImage.getSliceCount();
    }

    public final ImageNavigator buildContext()
    {
        return new SliceTransformProvider( this.getResliceHeader() );
    }

    // Rebuilds the pixel buffers when the image size has changed
    private VolumeImageManager getOrCreateImageSet()
    {
        if ( this.imageSet == null )
        {
            this.imageSet = new PixelBufferProvider( this );
        }
        else if ( this.computePixelCount() != this.imageSet.pixelsPerImage )
        {
            // The old set gets refresh, as in cancel, before a new one sized for the current image
            // replaces it.
            this.imageSet.refresh();
            this.imageSet = new PixelBufferProvider( this );
        }
        return this.imageSet;
    }

    public final VtkSourceDataset getVtkSource()
    {
        return this.vtkSource;
    }

    public final boolean isLoadable()
    {
        return false;
    }

    public final void cancel()
    {
        // A session that never fetched pixels has no set to refresh.
        if ( this.imageSet != null )
        {
            this.imageSet.refresh();
        }
        this.vtkSource.imageEvents.removeListener( this.sourceListener );
        this.vtkSource.datasetSeries.releaseViewReference();
        super.cancel();
    }

    public final int getCurrentIndex()
    {
        return 0;
    }

    public final int getImageTotal()
    {
        // The count comes from the reslice header, not from loaded images.
        return this.getResliceHeader().numberOfImages;
    }

    public final ImageSlice getImageState( ImageId imageId )
    {
        ImageGeometry geometry = ImageIdFactory.createSeriesGeometry( this
            .getResliceHeader(), imageId );
        // Slice thickness is the third spacing component.
        double thickness = this.getResliceHeader().getSpacing()[ 2 ];
        return new SeriesAccessor( geometry, thickness, this, this.vtkSource );
    }

    public final FrameBuffer getImageStats( ImageId imageId )
    {
        FrameBuffer imageStats = this.getOrCreateImageSet()
            .getImage( imageId );
        PositionState seriesGroup = imageStats.accumulator;
        ImageId currentImageId = this.vtkSource.getCurrentImageId();
        PositionState sourceState = this.vtkSource.getImageStats( currentImageId ).accumulator;
        // Copied on every call, so this image's position follows the source's current image.
        seriesGroup.setOrigin( sourceState.getOriginX(),
            sourceState.getOriginY() );
        seriesGroup.dirty = sourceState.isDirty();
        return imageStats;
    }

    public final void requestImage( ImageId imageId )
    {
        // The id is not read; each request applies threshold 1.0 to the source.
        this.vtkSource.applyThreshold( 1.0 );
    }

    public final void applyThreshold(double newValue)
    {
        this.vtkSource.applyThreshold(newValue);
    }

    public final double getLoadFactor()
    {
        return this.vtkSource.getLoadFactor();
    }

    public final void dump( PrintStream printStream, int n )
    {
    }

    public final ResliceSeriesHeader getResliceHeader()
    {
        // The cast holds only while the series header is a ResliceSeriesHeader; anything else
        // raises ClassCastException.
        return (ResliceSeriesHeader)this.getSeriesHeader();
    }

    public final double currentSliceLocation()
    {
        return this.getResliceHeader().sliceLocation;
    }

    public final ImageReslicer createReslicer( ImageId imageId )
    {
        ImageReslicer t = new ImageReslicer( this.vtkSource
            .getVtkImageData(), this.buildResliceMatrix() );
        // The reslicer takes this image's geometry and the header's current slice location, and
        // then the pixel value shift of the source's current image.
        t.applySlice( this.getImageState( imageId ), this
            .currentSliceLocation() );
        t.setShrinkSlices( this.pixelValueShift() );
        return t;
    }

    private vtkMatrix4x4 buildResliceMatrix()
    {
        return VtkImageUtil.createOrientationMatrix(
            this.vtkSource.getPresentation(), (ImageSeriesTransform) ( (DatasetSeries) this.vtkSource )
                .getContextData() );
    }

    private int pixelValueShift()
    {
        return ImageDates.getPixelValueShift( this.vtkSource
            .getSeriesHeader(), this.vtkSource.getCurrentImageId() );
    }

    public static MprViewerSession create( SeriesSet seriesSet, VtkSourceDataset vtkSource,
        String studyInstanceUid )
    {
        ResliceSeriesHeader header = new ResliceSeriesHeader( vtkSource, Uid
            .getRandomUid(), studyInstanceUid, vtkSource.displayWindow,
            vtkSource.geometry );
        LayoutContext seriesFactory = new LayoutContext() {
                private final VtkSourceDataset dataset = vtkSource;

                public final DatasetSeries createImageSet(
                    DirectoryLock directoryLock, ViewTool component )
                {
                    return new MprViewerSession( component, this.dataset );
                }
            };
        // The cast relies on the factory above, which makes an MprViewerSession.
        final MprViewerSession session = (MprViewerSession) SeriesDataLoader
            .loadSeries( seriesSet, new ViewportLayoutFactory( header,
                vtkSource, seriesFactory ), InternalSeriesLocation.INTERNAL );
        // Forward load events of the source volume to the session's listeners, until it is cancelled
        vtkSource.imageEvents.addListener( session.sourceListener = new ImageLoadListener() {
                public final void onImageLoaded(ImageId imageId){
                    // The session is notified with a null id rather than the id that was loaded in
                    // the source.
                    session.imageEvents
                        .notifyImage((ImageId)null);
                    return;
                }

                public final void onLoadFailed(Throwable throwable) {
                    session.imageEvents.notifyError( throwable );
                    return;
                }

                public final void onLoadComplete() {
                    session.imageEvents.notifyComplete();
                    return;
                }
            } );
        return session;
    }
}
