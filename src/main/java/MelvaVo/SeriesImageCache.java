/*
 * Keeps the display entry and the frame buffer for each image of one series. The constructor
 * creates an image loader and an ImageBufferCache over it, fills both from the series header, and
 * registers the buffer cache with ViewerManager; cancel undoes that registration. addImages turns
 * each ImageId into a MappedImageSlice positioned through the navigation context, plus a buffer
 * that it hands to the loader. addImage grows the series one DICOM object at a time.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.DicomSeriesHeader;
import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import StringUtilities.StringPad;

import com.archimed.dicom.DicomObject;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;

/**
 * Provides access to the 2D images in a series. Given an ImageId, returns
 * the cached image entry for display.
 */
public final class SeriesImageCache extends DatasetSeries
{
    // reference to our loader
    private final ImageLoader    seriesLoader;
    /**
     * Holds the frame buffers; it is built from seriesLoader, so the loader has to exist first.
     */
    private final ImageBufferCache cacheDelegate;
    /**
     * Maps each ImageId to its MappedImageSlice. It is synchronized because addImages and lookups can
     * run on different threads.
     */
    private final Map            imageCache = Collections.synchronizedMap(new HashMap());

    public SeriesImageCache( DirectoryLock lifeline, ViewTool container )
    {
        super( container, new CalibrationFactors() );
        
        // Order matters: the buffer cache needs the loader, and loadImages needs the buffer cache
        // to create buffers.
        this.seriesLoader = createSeriesLoader(lifeline);
        this.cacheDelegate = new ImageBufferCache( seriesLoader, this );

        loadImages( container.container.seriesHeader );

        ViewerManager.getInstance().register( cacheDelegate );
    }

    /**
     * Creates and loads a cache for the given series header.
     */
    public static SeriesImageCache create( SeriesSet set, SeriesHeader header )
    {
        LayoutContext factory = new LayoutContext()
        {
            public DatasetSeries createImageSet( DirectoryLock lifeline, ViewTool container )
            {
                return new SeriesImageCache( lifeline, container );
            }
        };
        SeriesDataLoader loader = new SeriesDataLoader( header, factory, false );
        // The factory builds the dataset, so the cast holds only while createImageSet keeps
        // returning a SeriesImageCache.
        return (SeriesImageCache)SeriesDataLoader.loadSeries( set, loader, InternalSeriesLocation.INTERNAL );
    }

    private ImageLoader createSeriesLoader( DirectoryLock lifeline )
    {
        return ImageLoader.create( lifeline, this, new LoadCompleteCallback() {
            private SeriesImageCache cache;

            public void onComplete()
            {
                ViewerManager.getInstance().refresh();
            }
        } );
    }

    /** Starts empty: addImages applies the grid of each image as it is added. */
    @Override
    public ImageNavigator buildContext()
    {
        return new SeriesIndexing( new ImageGridSorter( getSeriesHeader() ) );
    }

    @Override
    public boolean isLoadable()
    {
        return false;
    }

    @Override
    public void cancel()
    {
        ViewerManager.getInstance().unregister( cacheDelegate );
        cacheDelegate.refresh();
        printSeriesTrace();
        super.cancel();
    }

    private void printSeriesTrace()
    {
        String seriesInstanceUid = getSeriesHeader().getSeriesInstanceUid();
        DebugManager.getDefault().printTrace(
            seriesInstanceUid + ": " + TransferStatistics.describe( seriesLoader.codec ) );
    }

    private void loadImages( SeriesHeader series )
    {
        // MultiHashMap collects every ImageId under its SOP instance UID, so ids that share a UID
        // are added together. With ids A and B under u1 and C under u2, addImages runs twice, once
        // with A and B and once with C. Batches follow the hash order of the UIDs, not image
        // order.
        Map seriesImageIds = new MultiHashMap();

        for( Iterator it = getImageIds().iterator(); it.hasNext(); )
        {
            ImageId imageId = (ImageId)it.next();
            String sopInstanceUid = series.getImageSopInstanceUid( imageId );
            seriesImageIds.put( sopInstanceUid, imageId );
        }

        for( Iterator it = seriesImageIds.keySet().iterator(); it.hasNext(); )
        {
            String sopInstanceUid = (String)it.next();
            Collection imageIds = (Collection)seriesImageIds.get( sopInstanceUid );
            addImages( series, imageIds );
        }
    }

    /**
     * Synchronized with getImageTotal so the count never reflects half a batch. An id already
     * present has its entry replaced. Empty input still passes empty lists to the loader and
     * resets the context.
     */
    public synchronized void addImages( SeriesHeader header, Collection imageIds )
    {
        List bufferedImgs = new ArrayList( imageIds.size() );
        for ( Iterator it = imageIds.iterator() ; it.hasNext() ; )
        {
            ImageId imageId = (ImageId)it.next();
            
            int pixelCount = ImageDates.getPixelCount( header, imageId );
            int componentCount = ImageDates.getComponentCount( header, imageId );


            ImageGeometry geometry = ImageIdFactory.createSeriesGeometry( header, imageId );
            // The geometry is applied to the shared context before distanceTo, so imageTx is
            // measured against this image's own geometry; the reset after the loop clears that
            // state for the next batch.
            getContext().applyState( geometry );
            double imageTx = getContext().distanceTo( imageId );
            MappedImageSlice entry = MappedImageSlice.create( header, geometry, imageTx );

            imageCache.put( imageId, entry );
           
            bufferedImgs.add( cacheDelegate.createBuffer( imageId, pixelCount, componentCount ) );
        }
        // Purge runs before link, once for the whole batch, after every entry is in the map.
        seriesLoader.purgeImages( bufferedImgs );
        seriesLoader.linkImages( bufferedImgs );

        getContext().reset();
    }

    public ImageId addImage( DicomObject dicom )
    {
        // The count before the add becomes the index of the new image, so the header has to number
        // its images in step with the map size.
        int index = getImageTotal();
        DicomSeriesHeader header = (DicomSeriesHeader)datasetSeries.header;
        try
        {
            // An empty result from addSopInstance means nothing was added and null is returned; an
            // IllegalArgumentException is logged and also gives null.
            if ( header.addSopInstance( dicom ).isEmpty() ) return null;
        }
        catch (IllegalArgumentException iae)
        {
            DebugManager.getDefault().printException( "Could not add image from DicomObject " + dicom, iae );
            return null;
        }

        ImageId imageId = header.getImageId( index );
        source.container.addImage( imageId );

        addImages( header, Collections.singletonList( imageId ) );

        return imageId;
    }

    public int getCurrentIndex()
    {
        return source.index;
    }

    public synchronized int getImageTotal()
    {
        return imageCache.size();
    }

    public ImageSlice getImageState( ImageId id )
    {
        return getCachedImage( id );
    }

    private MappedImageSlice getCachedImage( ImageId id )
    {
        // Returns null for an id that has no entry yet.
        return (MappedImageSlice)imageCache.get( id );
    }

    public FrameBuffer getImageStats( ImageId id )
    {
        return cacheDelegate.getImage( id );
    }

    /**
     * Empty: requests have no effect on this cache.
     */
    public void requestImage( ImageId id )
    {
    }

    public void dump( PrintStream out, int indent )
    {
        String indentSpaces = StringPad.getIndentSpaces( indent );
        out.println( indentSpaces + this );
    }
}
