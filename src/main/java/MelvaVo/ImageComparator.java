package MelvaVo;

import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;
import SolneRix.SeriesHeader;

import StringUtilities.StringCheck;

import java.util.Comparator;

/**
 * Compares images by image number. Images sharing the same non-empty name
 * are compared by frame number; if the image numbers are the same the image
 * names are compared.
 */
public final class ImageComparator implements Comparator {
	private final SeriesHeader seriesHeader;

	/**
	 * Creates a new ImageComparator.
	 * 
	 * @param seriesHeader
	 *            The SeriesHeader used to read the values of the images.
	 */
	public ImageComparator(SeriesHeader seriesHeader) {
		this.seriesHeader = seriesHeader;
	}

	public int compare(Object o, Object o2) {
		ImageId id1 = (ImageId) o;
		ImageId id2 = (ImageId) o2;
		// Equal ids compare as 0 straight away, so no header values are looked up.
		if (id1.equals(id2)) {
			return 0;
		}

		String imageName1 = (String) seriesHeader.getElementValue(id1, 0x003F, "");
		String imageName2 = (String) seriesHeader.getElementValue(id2, 0x003F, "");

		// Images with the same non-empty name are frames of one multi-frame image and are ordered
		// by frame number alone.
		if (!StringCheck.isStringEmpty(imageName1) && imageName1.equals(imageName2)) {
			// The image name is the same. This is a multi-frame image!
			return compareFrameNumbers(id1, id2);
		}

		int imageNumber1 = seriesHeader.getElementValueInt(id1, 0x01AE, 0);
		int imageNumber2 = seriesHeader.getElementValueInt(id2, 0x01AE, 0);
		// Subtraction can overflow for image numbers of opposite sign that are far apart. A
		// missing number defaults to 0.
		int result = imageNumber1 - imageNumber2;
		if (result == 0) {
			// Equal image numbers fall back to comparing names; a missing name defaults to "".
			result = imageName1.compareTo(imageName2);
		}
		return result;
	}

	private int compareFrameNumbers(ImageId id1, ImageId id2) {
		int frameNumber1 = 0; 
		int frameNumber2 = 0; 
		// If reading either frame number throws, whatever is still unread keeps 0. If only id2 is
		// missing, id1's number is compared with 0.
		try {
			frameNumber1 = seriesHeader.getImageFrameNumber(id1);
			frameNumber2 = seriesHeader.getImageFrameNumber(id2);
		} catch (J2cMissingValueException e) {
			// A missing frame number counts as 0
		} 

		return frameNumber1 - frameNumber2;
	}
}
