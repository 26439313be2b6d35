package MelvaVo;

import DateUtilities.DicomDateUtilities;

import SolneRix.AbstractSeriesHeader;
import SolneRix.DisplayShutter;
import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;
import SolneRix.SeriesHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Presents a selection of the images of another series header as a series
 * of its own; per-image values are taken from the wrapped header.
 */
public class FilteredSeriesHeader extends AbstractSeriesHeader {
	private final SeriesHeader header;
	private final List images;
	
	private final String uidPrefix;
	private final String description;

	private final Date createdDate = new Date();
	public String overrideText = null;
	
	public FilteredSeriesHeader(SeriesHeader header, String uidPrefix, String description, List images) {
		this.header = header;
		this.uidPrefix = uidPrefix;
		this.description = description;
		
		// The image list is copied, so later changes to the caller's list do not alter this
		// series.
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
		// The image's index is taken as a position in this filtered list, not in the wrapped
		// series.
		return imageAt(image.getSeriesHeaderIndex());
	}
	
    public Object getElementValue(int index, int tag) {
        //a few elements are answered here, the rest by the wrapped header
        switch ( tag ) {
            // Instance UIDs are the prefix plus a 1-based position: prefix "1.2" gives "1.2.1" for
            // index 0.
            case 63:	return (uidPrefix + ".") + (index+1);
            case 65:	return createDDate(DicomDateUtilities.getDicomDateString(createdDate));
            case 71:	return DicomDateUtilities.getDicomTimeString(createdDate);
            case 97:	return description;
            
            case 426:	return uidPrefix;
            // Numbering follows the order of the given image list, starting at 1.
            case 430:	return new Integer(index + 1);		//use input/sort order in this purely artificial case.
            // Without override text this tag falls through to the wrapped header.
            case 442:	if ( this.overrideText != null ) return this.overrideText;
            	break;
        }
        // Index -1 is passed on unchanged as a series-level query; other indexes map to the
        // wrapped series.
        return header.getElementValue( (index == -1 ? index : seriesIndexOf(index)), tag );
    }
    
    public String getImageJ2cFileName(int index) {
    	return header.getImageJ2cFileName( seriesIndexOf(index) );
    }
    
    public double getImagePercentile(int index, String tag)
    	throws J2cMissingValueException {
    	return header.getImagePercentile( seriesIndexOf(index), tag );
    }
    
    public int getNumberOfImages() {
        return images.size();
    }
    
    public boolean hasImagePercentile(int index, String tag) {
    	return header.hasImagePercentile( seriesIndexOf(index), tag );
    }
    
    public int getImagePixelValueShift(int index)
    	throws J2cMissingValueException {
    	return header.getImagePixelValueShift( seriesIndexOf(index) );
    }
    
    public int getImageFrameNumber(int index)
    	throws J2cMissingValueException {
    	return header.getImageFrameNumber( seriesIndexOf(index) );
    }

    
    public DisplayShutter getImageDisplayShutter(int index) {
    	return header.getImageDisplayShutter( seriesIndexOf(index) );
    }
	
}
