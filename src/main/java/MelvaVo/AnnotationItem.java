/*
 * Immutable key for one annotated image, made of its SOP instance UID, SOP class UID and frame
 * number. The static factories build items from image ids by reading values from the series
 * header. A missing class UID falls back to the modality default. Single-frame images get frame
 * -1. Equality and hashing use all three fields, so items can serve as map keys or set members.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import StringUtilities.StringCheck;

import com.archimed.dicom.DicomException;
import com.syrobex.lib.dicomtools.Modality;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class AnnotationItem
{
    public final String sopInstanceUid;
    public final String sopClassUid;
    public final int frameNumber;

    public AnnotationItem(String sopInstanceUid, String sopClassUid, int frameNumber)
    {
        this.sopInstanceUid = sopInstanceUid;
        this.sopClassUid = sopClassUid;
        // Any negative frame number becomes -1, so frames -5 and -1 compare equal. This matches
        // the -1 that fromImageId assigns to single-frame images.
        this.frameNumber = frameNumber < 0 ? -1 : frameNumber;
    }

    public String getSopClassUid()
    {
        return sopClassUid;
    }

    public String getSopInstanceUid()
    {
        return sopInstanceUid;
    }

    public int getFrameNumber()
    {
        return frameNumber;
    }

    public boolean equals(Object obj)
    {
        // The instanceof test also returns false for null before any field is read.
        if (!(obj instanceof AnnotationItem))
        {
            return false;
        }

        if (this == obj)
        {
            return true;
        }

        AnnotationItem item = (AnnotationItem) obj;
        // Compares the same three fields that hashCode mixes in, keeping equals and hashCode
        // consistent.
        return new EqualsBuilder().
                append(sopInstanceUid, item.sopInstanceUid).
                append(frameNumber, item.frameNumber).
                append(sopClassUid, item.sopClassUid).
                isEquals();
    }

    public int hashCode()
    {
        return new HashCodeBuilder(3423, 75).
                append(sopInstanceUid).
                append(frameNumber).
                append(sopClassUid).
                toHashCode();
    }

    public String toString()
    {
        return new ToStringBuilder(this).
                append("SopInstanceUid", sopInstanceUid).
                append("SopClassUid", sopClassUid).
                append("FrameNumber", frameNumber).
                toString();
    }

    private static String getDefaultSopClassUid(Modality modality) throws DicomException
    {
        String sopClassUid = modality.getDefaultSopClassUid();

        // A modality with no default fails here with IllegalArgumentException instead of producing
        // an item with a null class UID.
        if (sopClassUid == null)
        {
            throw new IllegalArgumentException("No default SOP class for modality " + modality);
        }

        return sopClassUid;
    }

    /**
     * Each id is passed through resolveSeries and resolveImageId before conversion, so the result
     * has the same size and order as the input. Any element that is not an ImageId fails with
     * ClassCastException.
     */
    public static List fromImageIds(DatasetSeries series, List imageIds) throws DicomException
    {
        List annotationItems = new ArrayList(imageIds.size());
        for (Object imageId1 : imageIds)
        {
            ImageId imageId = (ImageId) imageId1;
            annotationItems.add(fromImageId(series.resolveSeries(imageId), series.resolveImageId(imageId)));
        }

        return annotationItems;
    }

    public static AnnotationItem fromImageId(DatasetSeries series, ImageId imageId) throws DicomException
    {
        SeriesHeader seriesHeader = series.getSeriesHeader();

        String sopClassUid = seriesHeader.getElementValueString(imageId, 62, null);
        // When element 62 is null or empty, the modality default is used, and that lookup can
        // throw.
        if (StringCheck.isStringEmpty(sopClassUid))
        {
            sopClassUid = getDefaultSopClassUid(series.getModality());
        }

        final int frameNumber;
        // Element 464 defaults to 1 when absent, so only values above 1 trigger a frame lookup.
        // For example, 3 goes through ImageDates.getFrameNumber, while 1 or a missing value gives
        // -1.
        if (seriesHeader.getElementValueInt(imageId, 464, 1) > 1)
        {
            frameNumber = ImageDates.getFrameNumber(seriesHeader, imageId);
        }
        else
        {
            frameNumber = -1;
        }

        return new AnnotationItem(
                seriesHeader.getImageSopInstanceUid(imageId),
                sopClassUid,
                frameNumber);
    }
}
