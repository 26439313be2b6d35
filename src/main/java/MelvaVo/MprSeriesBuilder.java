/*
 * Collects images from viewed series into a derived image set, copying each image's DICOM object
 * through a filter chain and its pixels from the viewer. The first image of a series builds a
 * FilteredSeriesHeader and a SeriesImageCache, and later images from the same series are added to
 * that cache. Switching to a different series UID releases the cache, so the next image starts a
 * new set. The filter list and the cache are state shared between calls.
 */
package MelvaVo;

import SolneRix.DicomSeriesHeader;
import SolneRix.ImageId;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.InstanceNumberUpdater;
import com.syrobex.lib.dicomtools.InstanceUidUpdater;
import com.syrobex.lib.dicomtools.StringAttributeUpdater;
import com.syrobex.lib.dicomtools.Uid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MprSeriesBuilder implements ImageViewCreator
{
    private final SeriesSet context;
    private final DicomObjectProviderFactory filterFactory;
    /**
     * Filter list handed to every object provider; it is refilled only when a new set is started,
     * with a new random UID from Uid.getRandomUid.
     */
    private List fl;
    private SeriesImageCache sessionBuilder;
    private String lastSeriesUid;

    public MprSeriesBuilder( SeriesSet sessionViewManager,
            DicomObjectProviderFactory seriesSourceProvider )
    {
        super();
        this.fl = new ArrayList();
        this.sessionBuilder = null;
        this.lastSeriesUid = null;
        this.context = sessionViewManager;
        this.filterFactory = seriesSourceProvider;
    }

    private ImageId createFirstImage( SeriesViewState viewState, ImageId imageId )
        throws DicomException
    {
        DatasetSeries dataViewerSeries = viewState.series;
        // The list must be filled before buildSeriesHeader, because the first object is fetched
        // through these filters.
        this.fl.clear();
        this.fl.add( new InstanceNumberUpdater() );
        this.fl.add( new InstanceUidUpdater( dataViewerSeries.getSeriesHeader()
            .getStudyInstanceUid(), Uid.getRandomUid(), true ) );
        this.fl.add( new StringAttributeUpdater( 97,"MPR auxiliary images" ) );
        DicomSeriesHeader header = this.buildSeriesHeader( viewState, imageId );
        this.sessionBuilder = SeriesImageCache.create( this.context, header );
        // Checked only when assertions are enabled.
        assert ( this.sessionBuilder.getImageTotal() == 1 );
        // Records the UID that create compares later images against.
        this.lastSeriesUid = this.seriesUidOf( dataViewerSeries );
        ImageId imageId2 = this.sessionBuilder.getCurrentImageId();
        this.copyPixels( dataViewerSeries, imageId, imageId2 );
        return imageId2;
    }

    private String seriesUidOf( DatasetSeries dataViewerSeries )
    {
        return this.filterFactory.resolveObject( dataViewerSeries ).getSeriesHeader().getSeriesInstanceUid();
    }

    private DicomSeriesHeader buildSeriesHeader( SeriesViewState viewState, ImageId imageId )
        throws DicomException
    {
        DatasetSeries dataViewerSeries = viewState.series;
        DicomObject dicomObject = this.fetchDicomObject( viewState, imageId );
        return new FilteredSeriesHeader( Collections.singletonList( dicomObject ),
                this.filterFactory.getProvider( dataViewerSeries ), null );
    }

    private ImageId addReferencedImage( SeriesViewState viewState, ImageId imageId )
        throws DicomException
    {
        DicomObject dicomObject = this.fetchDicomObject( viewState, imageId );
        ImageId imageId2 = this.sessionBuilder.addImage( dicomObject );
        // A null id from the cache is turned into an IllegalStateException.
        if ( imageId2 == null )
        {
            throw new IllegalStateException("Failed to add new referenced image to reslice image capture dataset" );
        }
        this.copyPixels( viewState.series, imageId, imageId2 );
        return imageId2;
    }

    private DicomObject fetchDicomObject( SeriesViewState viewState, ImageId imageId )
        throws DicomException
    {
        DatasetSeries dataViewerSeries = viewState.series;
        String imageSopInstanceUid = dataViewerSeries.getSeriesHeader()
            .getImageSopInstanceUid( imageId );
        DicomObjectProvider dicomObjectProvider = this.createObjectProvider(viewState,imageId);
        return dicomObjectProvider.getDicomObjectByUid( imageSopInstanceUid );
    }

    private DicomObjectProvider createObjectProvider( SeriesViewState viewState, ImageId imageId )
            throws DicomException
    {
        // The object is rebuilt from the study dataset, then wrapped together with the series
        // header, the image store and the shared filter list.
        DicomObjectBuilder builder = DicomObjectBuilder.createFromStudy(viewState.series.datasetSeries, imageId);
        return new StrippingDicomObjectProvider( viewState.series.getSeriesHeader(), DicomObjectSource.fromDicomObject(
                builder.build(false) ), viewState.imageStore, this.fl );
    }

    private void copyPixels( DatasetSeries dataViewerSeries, ImageId imageId, ImageId imageId2 )
    {
        FrameBuffer imageStats = dataViewerSeries.getImageStats(imageId);
        // The buffer is sized to the source frame, read whole and written whole into the new
        // image, and then the accumulator state is copied too.
        short[] array = new short[imageStats.size()];
        imageStats.readPixels( array );
        FrameBuffer imageStats2 = this.sessionBuilder.getImageStats( imageId2 );
        imageStats2.setImagePixels( array, 0, array.length, 1 );
        imageStats2.accumulator.copyFrom( imageStats.accumulator );
    }

    public final ImageGroupRef create( SeriesViewState viewState, ImageId imageId )
    {
        DatasetSeries dataViewerSeries = viewState.series;
        DatasetSeries resolveSeries = dataViewerSeries.resolveSeries(imageId);
        // On the first call lastSeriesUid is null, so equals fails and reset runs with no cache to
        // release.
        if ( !this.seriesUidOf( resolveSeries ).equals( this.lastSeriesUid ) )
        {
            this.reset();
        }
        ImageId imageId2;
        try
        {
            if ( this.sessionBuilder == null )
            {
                imageId2 = this.createFirstImage( viewState, imageId );
            }
            else
            {
                imageId2 = this.addReferencedImage( viewState, imageId );
            }
        }
        catch ( DicomException ex )
        {
            // DicomException is checked, so it is wrapped together with the series and its
            // message.
            throw new IllegalStateException("Failed to create a DicomObject for " + resolveSeries + ": " + ex );
        }
        // Refreshes the dataset's header on every call, whether the image was the first or not.
        this.sessionBuilder.datasetSeries.updateHeader( this.sessionBuilder.getSeriesHeader() );
        return new ImageGroupRef( this.sessionBuilder, imageId2 );
    }

    public final void reset()
    {
        // A second call finds the cache null and does nothing.
        if ( this.sessionBuilder != null )
        {
            this.sessionBuilder.datasetSeries.releaseViewReference();
            this.sessionBuilder = null;
        }
    }
}
