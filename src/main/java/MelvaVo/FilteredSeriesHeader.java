/*
 * Serves a series header in one of two modes, chosen by the constructor. Built from DICOM objects,
 * it hands out objects through a filter chain of strippers and a modality filter, which
 * getDicomObjectByUid first primes with the image being fetched. Built around another header, it
 * exposes a subset of that header's images in the order of the given list. It answers a few
 * elements itself and sends the rest to the wrapped header at the mapped image index. The
 * DicomSeriesHeader overrides such as getElementValue check header for null to pick the mode.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import SolneRix.DicomSeriesHeader;
import SolneRix.DisplayShutter;
import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;
import SolneRix.SeriesHeader;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectFilter;
import com.syrobex.lib.dicomtools.DicomObjectProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FilteredSeriesHeader extends DicomSeriesHeader
{
    /**
     * Set just after the superclass constructor returns and before any constructor body, so
     * getSeriesModality reads the state that super has built.
     */
    private final SeriesHeaderDicomUpdater modalityFilter = this.createModalityFilter();
    private final DicomObjectProvider filteredProvider;

    /*
     * A FilteredSeriesHeader is made either from DICOM objects (the MPR series, above) or as a
     * selection of the images of another series header; per-image values of a selection are
     * taken from the wrapped header. Header is null for the first kind.
     */
	private final SeriesHeader header;
	/**
	 * Each entry is an ImageId whose getSeriesHeaderIndex gives its index in the wrapped header;
	 * the position in this list is the image index of this header.
	 */
	private final List images;
	
	private final String uidPrefix;
	private final String description;

	/**
	 * Fixed at construction, so the date and time elements are the same for every image.
	 */
	private final Date createdDate = new Date();
	public String overrideText = null;

    private FilteredSeriesHeader( List list, DicomObjectProvider dicomObjectProvider )
        throws DicomException
    {
        super( list );
        this.header = null;
        this.images = null;
        this.uidPrefix = null;
        this.description = null;
        List filters = new ArrayList();
        StrippingDicomObjectProvider.addStrippers( filters );
        filters.add( this.modalityFilter );
        this.filteredProvider = new DicomObjectFilter( dicomObjectProvider, filters );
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
        // Extends the tag collection returned for the modality, so that collection must accept
        // additions.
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
        ImageId imageId = this.findImageId( sopInstanceUid, -1 );
        if ( imageId == null )
        {
            return null;
        }
        // The filter is shared state, so each fetch sets its image id first and the provider's
        // updates use this image's values.
        this.modalityFilter.imageId = imageId;
        return this.filteredProvider.getDicomObjectByUid( sopInstanceUid );
    }

	public FilteredSeriesHeader(SeriesHeader header, String uidPrefix, String description, List images) {
		super();
		this.filteredProvider = null;
		this.header = header;
		this.uidPrefix = uidPrefix;
		this.description = description;
		
		// A copy, so later changes to the caller's list do not alter this header.
		this.images = new ArrayList(images);
	}
	
	public final void setOverrideText(String overrideText) {
		this.overrideText = overrideText;
	}
    
    private ImageId imageAt(int index) {
        return (ImageId) images.get(index);
    }
    
    private int seriesIndexOf(int index) {
        return imageAt(index).getSeriesHeaderIndex();
    }
    
	public final ImageId resolveImage(ImageId image) {
		// The given image's series header index is used as a position in this selection, and the
		// ImageId stored there is returned.
		return imageAt(image.getSeriesHeaderIndex());
	}
	
    public Object getElementValue(int index, int tag) {
        if ( header == null ) {
            return super.getElementValue( index, tag );
        }
        //a few elements are answered here, the rest by the wrapped header
        switch ( tag ) {
            // E.g. prefix "1.2" and index 0 give "1.2.1"; numbering starts at 1.
            case 63:	return (uidPrefix + ".") + (index+1);
            case 65:	return createDDate(DateUtilities.getDicomDateString(createdDate));
            case 71:	return DateUtilities.getDicomTimeString(createdDate);
            case 97:	return description;
            
            case 426:	return uidPrefix;
            case 430:	return new Integer(index + 1);		//use input/sort order in this purely artificial case.
            // Falls through to the wrapped header when no override text is set.
            case 442:	if ( this.overrideText != null ) return this.overrideText;
            	break;
        }
        // Index -1 is passed unchanged; any other index is mapped through the selection list
        // first.
        return header.getElementValue( (index == -1 ? index : seriesIndexOf(index)), tag );
    }
    
    public String getImageJ2cFileName(int index) {
    	if ( header == null ) {
    		return super.getImageJ2cFileName( index );
    	}
    	// Like the other per-image getters, answers for the wrapped header's image at the mapped
    	// index.
    	return header.getImageJ2cFileName( seriesIndexOf(index) );
    }
    
    public double getImagePercentile(int index, String tag)
    	throws J2cMissingValueException {
    	if ( header == null ) {
    		return super.getImagePercentile( index, tag );
    	}
    	return header.getImagePercentile( seriesIndexOf(index), tag );
    }
    
    public int getNumberOfImages() {
    	if ( header == null ) {
    		return super.getNumberOfImages();
    	}
        // The count is the selection size, not the wrapped header's.
        return images.size();
    }
    
    public boolean hasImagePercentile(int index, String tag) {
    	if ( header == null ) {
    		return super.hasImagePercentile( index, tag );
    	}
    	return header.hasImagePercentile( seriesIndexOf(index), tag );
    }
    
    public int getImagePixelValueShift(int index) {
    	if ( header == null ) {
    		return super.getImagePixelValueShift( index );
    	}
    	// DicomSeriesHeader's form declares no checked exception, so a missing value is wrapped.
    	try {
    		return header.getImagePixelValueShift( seriesIndexOf(index) );
    	} catch (J2cMissingValueException e) {
    		throw new WrappedException("No value in the wrapped series header: ", e);
    	}
    }
    
    public int getImageFrameNumber(int index) {
    	if ( header == null ) {
    		return super.getImageFrameNumber( index );
    	}
    	// DicomSeriesHeader's form declares no checked exception, so a missing value is wrapped.
    	try {
    		return header.getImageFrameNumber( seriesIndexOf(index) );
    	} catch (J2cMissingValueException e) {
    		throw new WrappedException("No value in the wrapped series header: ", e);
    	}
    }

    
    public DisplayShutter getImageDisplayShutter(int index) {
    	if ( header == null ) {
    		return super.getImageDisplayShutter( index );
    	}
    	return header.getImageDisplayShutter( seriesIndexOf(index) );
    }
}
