/*
 * Orders images by values from one SeriesHeader. Images whose element 63 values are non-empty and
 * equal are ordered by frame number. All others are ordered by element 429, then element 430, then
 * the element 63 strings. Missing values count as 0 or an empty string.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;
import SolneRix.SeriesHeader;

import StringUtilities.StringCheck;

import java.util.Comparator;

/**
 * <code>ImageIdComparator</code> orders ImageIds of the same series by frame
 * number, and other ImageIds by header values.
 * 
 */
public final class ImageIdComparator
    implements Comparator {

	private final SeriesHeader header;

	public ImageIdComparator(SeriesHeader header) {
		this.header = header;
	}

	public final int compare(Object object1, Object object2) {
		ImageId imageId1 = (ImageId) object1;
		ImageId imageId2 = (ImageId) object2;
		if (imageId1.equals(imageId2))
			return 0;

		String suid1 = (String) header.getElementValue(imageId1, 63, "");
		String suid2 = (String) header.getElementValue(imageId2, 63, "");
		// Example: both images carry the same non-empty value and have frames 3 and 5, which gives
		// -2.
		if (!StringCheck.isStringEmpty(suid1) && suid1.equals(suid2))
			return compareFrameNumbers(imageId1, imageId2);

		int comparison = header.getElementValueInt(imageId1, 429, 0)
		    - header.getElementValueInt(imageId2, 429, 0);
		if (comparison == 0)
			comparison = header.getElementValueInt(imageId1, 430, 0)
			    - header.getElementValueInt(imageId2, 430, 0);

		if (comparison == 0)
			comparison = suid1.compareTo(suid2);

		return comparison;
	}

	private int compareFrameNumbers(ImageId imageId1, ImageId imageId2) {
		int frameNumber1 = 0;
		int frameNumber2 = 0;
		// If a lookup throws, any frame number not yet read stays 0.
		try {
			frameNumber1 = header.getImageFrameNumber(imageId1);
			frameNumber2 = header.getImageFrameNumber(imageId2);
		} catch (J2cMissingValueException missingValue) {

		}
		return frameNumber1 - frameNumber2;
	}
}
