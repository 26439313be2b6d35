package MelvaVo;

import SolneRix.DicomSeriesHeader;
import SolneRix.ImageId;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectFilter;
import com.syrobex.lib.dicomtools.DicomObjectProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilteredSeriesHeader extends DicomSeriesHeader
{
    /**
     * Field initializers run after the superclass constructor, so the modality read in
     * createModalityFilter already comes from the list's headers.
     */
    private final SeriesHeaderDicomUpdater modalityFilter = this.createModalityFilter();
    private final DicomObjectProvider filteredProvider;

    private FilteredSeriesHeader( List list, DicomObjectProvider dicomObjectProvider )
        throws DicomException
    {
        super( list );
        List list2 = new ArrayList();
        StrippingDicomObjectProvider.addStrippers( list2 );
        // The modality filter is added after the strippers.
        list2.add( this.modalityFilter );
        this.filteredProvider = new DicomObjectFilter( dicomObjectProvider, list2 );
    }

    public FilteredSeriesHeader( List list, DicomObjectProvider dicomObjectProvider, MprFilterArgs ignored )
        throws DicomException
    {
        this( list, dicomObjectProvider );
    }

    private SeriesHeaderDicomUpdater createModalityFilter()
    {
        Collection values = ResliceSeriesHeader.tagsForModality( this
            .getSeriesModality() );
        values.add( new Integer( 425 ) );
        values.add( new Integer( 426 ) );
        values.add( new Integer( 63 ) );
        values.add( new Integer( 430 ) );
        values.add(  new Integer( 487 ) );
        values.add( new Integer( 488 ) );
        values.add( new Integer( 489 ) );
        values.add( new Integer( 490 ) );
        return new SeriesHeaderDicomUpdater( this, values );
    }

    public final DicomObject getDicomObjectByUid( String sopInstanceUid )
    {
        // Unknown UIDs return null without touching the provider.
        ImageId imageId = this.findImageId( sopInstanceUid, -1 );
        if ( imageId == null )
        {
            return null;
        }
        // The filter is pointed at the matching image before the object is fetched.
        this.modalityFilter.imageId = imageId;
        return this.filteredProvider.getDicomObjectByUid( sopInstanceUid );
    }
}
