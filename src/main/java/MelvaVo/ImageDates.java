/*
 * Reads image attributes out of a SeriesHeader by element number and turns them into pixel ranges,
 * rescale parameters, window levels, orientation vectors, positions and dates, falling back to a
 * default or null when an element is absent. The pixel helpers build on each other: whether a
 * pixel is signed comes from the representation element or, without it, from a positive pixel
 * value shift, and that decides whether the smallest and largest values are sign-extended through
 * a short cast. Window levels come from small strategy objects, looked up by image or by
 * percentile name, which computeWindowLevel reduces to medians and createPresets turns into three
 * presets. The class holds only constants and keeps no mutable state.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;
import SolneRix.SeriesHeader;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.archimed.dicom.DDate;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.WindowLevel;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.math.IntRange;

public class ImageDates {

    /**
     * Parallel to HIGH_PERCENTILE_KEYS: entry i of each array forms one low/high pair, such as P05
     * with P95.
     */
    public static final String[] LOW_PERCENTILE_KEYS = {"P10", "P05", "P01"};
    public static final String[] HIGH_PERCENTILE_KEYS = {"P90", "P95", "P99"};
    public static final String[] PHOTOMETRIC_INTERPRETATIONS = {"MONOCHROME1", "MONOCHROME2", "RGB", "PALETTE COLOR"};

    /**
     * Returns the pair index of a key from either array, so "P95" and "P05" both give 1; any other
     * key, null included, gives -1.
     */
    public static int indexOfPercentileKey(String key) {
        assert LOW_PERCENTILE_KEYS.length == HIGH_PERCENTILE_KEYS.length;
        for (int i = 0; i < LOW_PERCENTILE_KEYS.length; i++) {
            if (LOW_PERCENTILE_KEYS[i].equals(key) || HIGH_PERCENTILE_KEYS[i].equals(key))
                return i;
        }
        return -1;
    }

    public static boolean isPixelSigned(SeriesHeader info, ImageId image) {
        if (getPixelRepresentation(info, image) == 1)
            return true;
        return false;
    }

    /**
     * Uses the stored value when the element at 0x1de is present; otherwise infers 1 from a
     * positive pixel value shift, so a shift of 1024 with no stored value makes the pixel count as
     * signed.
     */
    public static int getPixelRepresentation(SeriesHeader info, ImageId image) {
        Integer representation = (Integer)info.getElementValue(image, 0x1de);
        if (representation != null)
            return representation.intValue();
        else {
            if (getPixelValueShift(info, image) > 0)
                return 1;
            else
                return 0;
        }
    }

    /**
     * A missing shift counts as 0, which also keeps getPixelRepresentation from inferring a signed
     * pixel.
     */
    public static int getPixelValueShift(SeriesHeader info, ImageId image) {
        try {
            return info.getImagePixelValueShift(image);
        } catch (J2cMissingValueException e) {
            return 0;
        }
    }

    /**
     * Null when element 0x1dc is absent. Signed with 12 bits gives b = 11 and the range -2048 to
     * 2047; unsigned with 12 bits gives 0 to 4095.
     */
    public static IntRange getStoredValueRange(SeriesHeader info, ImageId image) {
        if (!info.hasElement(image, 0x1dc))
            return null;
        int bits = info.getElementValueInt(image, 0x1dc, 0);
        if (isPixelSigned(info, image)) {
            int b = bits - 1;
            return new IntRange(-1 << b, (1 << b) - 1);
        }
        return new IntRange(0, (1 << bits) - 1);
    }

    /**
     * Both bounds must be present, otherwise null; the values are used as read, without the short
     * cast that the single-value getters apply.
     */
    public static IntRange getSmallestImageValueRange(SeriesHeader info, ImageId image) {
        if (!info.hasElement(image, 0x1df) || !info.hasElement(image, 0x1e0))
            return null;
        return new IntRange(info.getElementValueInt(image, 0x1df, 0), info.getElementValueInt(image, 0x1e0, 0));
    }

    /**
     * A present largest value is sign-extended when signed, so 65535 becomes -1. Without it, the
     * maximum comes from the bit count: 16 bits unsigned gives 65535, and 16 bits with
     * representation 1 gives 32767. A missing bit count or representation gives 0. This fallback
     * reads the representation element directly, so a pixel value shift alone does not reduce the
     * bit count.
     */
    public static int getLargestImageValue(SeriesHeader info, ImageId image) {
        Integer largest = (Integer)info.getElementValue(image, 0x1e0);
        if (largest != null) {
            int value = largest.intValue();
            if (isPixelSigned(info, image))
                return (short)value;
            return value;
        }

        Integer bitsStored = (Integer)info.getElementValue(image, 0x1dc);
        Integer pixelRep = (Integer)info.getElementValue(image, 0x1de);
        if (bitsStored == null || pixelRep == null)
            return 0;
        int bits = bitsStored.intValue();
        if (pixelRep.intValue() == 1)
            bits--;
        return (1 << bits) - 1;
    }

    /**
     * A missing value reads as 0; when signed, the short cast sign-extends it, so 64536 becomes
     * -1000.
     */
    public static int getSmallestImageValue(SeriesHeader info, ImageId image) {
        int value = info.getElementValueInt(image, 479, 0);
        if (isPixelSigned(info, image))
            value = (short)value;
        return value;
    }

    /**
     * With no rescale elements, the defaults of slope 1 here and intercept 0 below leave values
     * unscaled.
     */
    public static double getRescaleSlope(SeriesHeader info, ImageId image) {
        return info.getElementValueDouble(image, 490, 1.0D);
    }

    public static double getRescaleIntercept(SeriesHeader info, ImageId image) {
        return info.getElementValueDouble(image, 489, 0.0D);
    }

    /**
     * Unlike the shift and frame getters, a missing percentile is not defaulted but turned into an
     * IllegalArgumentException naming the key and the image.
     */
    public static double getImagePercentile(SeriesHeader info, ImageId image, String key) {
        try {
            return info.getImagePercentile(image, key);
        } catch (J2cMissingValueException e) {
            throw new IllegalArgumentException((new StringBuffer()).append("SeriesHeader does not contain percentile key ").append(key).append(" for image ").append(image).toString());
        }
    }

    public static int getSamplesPerPixel(SeriesHeader info, ImageId image) {
        return info.getElementValueInt(image, 464, 1);
    }

    public static int getFrameNumber(SeriesHeader info, ImageId image) {
        try {
            return info.getImageFrameNumber(image);
        } catch (J2cMissingValueException e) {
            return 0;
        }
    }

    /**
     * The default -1 marks a missing rows or columns element and triggers
     * IllegalArgumentException; 512 rows by 512 columns gives 262144.
     */
    public static int getPixelCount(SeriesHeader info, ImageId image) {
        int rows = info.getElementValueInt(image, 467, -1);
        int columns = info.getElementValueInt(image, 466, -1);
        if (rows < 0 || columns < 0)
            throw new IllegalArgumentException((new StringBuffer()).append("Series is missing rows or colums: ").append(info).toString());
        return rows * columns;
    }

    public static boolean isMonochromeOrPalette(String photometric) {
        return "MONOCHROME1".equals(photometric) || "MONOCHROME2".equals(photometric) || "PALETTE COLOR".equals(photometric);
    }

    public static int getComponentCount(SeriesHeader info, ImageId image) {
        String photometric = (String)info.getElementValue(image, 462);
        return componentsForPhotometric(photometric);
    }

    /**
     * RGB gives 3 and the two monochrome names and PALETTE COLOR give 1; anything else, null
     * included, is logged and also treated as 1.
     */
    public static int componentsForPhotometric(String photometric) {
        if ("RGB".equals(photometric))
            return 3;
        if ("MONOCHROME1".equals(photometric) || "MONOCHROME2".equals(photometric) || "PALETTE COLOR".equals(photometric))
            return 1;

        DebugLog.error((new StringBuffer()).append("Using 1 component for unknown photometric interpretation: ").append(photometric).toString());
        return 1;
    }

    public static boolean isMonochrome1Series(SeriesHeader info, ImageId image) {
        String photometric = (String)info.getElementValue(image, 462);
        return isMonochrome1Name(photometric);
    }

    public static boolean isMonochrome1Name(String photometric) {
        return "MONOCHROME1".equals(photometric);
    }

    /**
     * Folds the pixel value shift into the intercept: slope 2, intercept -100 and shift 1024 give
     * ImageData(2, -2148). Returns null if ImageData rejects the pair with ImageLoadException.
     */
    public static ImageData getRescaleTransform(SeriesHeader info, ImageId image) {
        double slope = info.getElementValueDouble(image, 490, 1.0D);
        double intercept = info.getElementValueDouble(image, 489, 0.0D);
        double pixelValueShift = getPixelValueShift(info, image);

        try {
            return new ImageData(slope, intercept - slope * pixelValueShift);
        } catch (ImageLoadException e) {
            return null;
        }
    }

    /**
     * Collects the lower and upper bound of each image for which the source returns a window, and
     * takes the median of each side on its own. Images without a window are skipped, and if no
     * image has one the result is null. Lower bounds 10, 30 and 20 give a lower of 20.
     */
    public static WindowLevel computeWindowLevel(List images, WindowLevelByImage source) {
        // Sized for every image, but only the first count slots are filled, and only those are
        // passed on to median.
        double loVals[] = new double[images.size()];
        double hiVals[] = new double[images.size()];
        int count = 0;
        for (Iterator iterator = images.iterator(); iterator.hasNext();) {
            ImageId image = (ImageId)iterator.next();
            WindowLevel wl = source.windowLevelOf(image);
            if (wl != null) {
                loVals[count] = wl.getLower();
                hiVals[count] = wl.getUpper();
                count++;
            }
        }

        if (count == 0)
            return null;
        else
            return WindowLevel.createWindowLevelFromRange(median(loVals, count), median(hiVals, count));
    }

    /**
     * The image needs both element 487 and element 488; if either is missing the source returns
     * null for that image, and computeWindowLevel then skips it.
     */
    public static WindowLevelByImage widthCentreWindowSource(final SeriesHeader info) {
        return new WindowLevelByImage() {

            public final WindowLevel windowLevelOf(ImageId image) {
                Number centre = (Number)info.getElementValue(image, 487);
                Number width = (Number)info.getElementValue(image, 488);
                if (centre == null || width == null)
                    return null;
                // The DicomUtilities adjustments convert the header's centre and width into this
                // class's window convention before building the window.
                double center = DicomUtilities.minusHalf(centre.doubleValue());
                double width2 = DicomUtilities.minusOne(width.doubleValue());
                return WindowLevel.createWindowLevelFromWidthCentre(width2, center);
            }

        };
    }

    public static WindowLevelByImage rescaledWindowSource(final SeriesHeader info) {
        return new WindowLevelByImage() {

            public final WindowLevel windowLevelOf(ImageId image) {
                // A null transform, returned when ImageData rejects the pair, falls back to the
                // identity.
                ImageData rescale = ImageDates.getRescaleTransform(info, image);
                if (rescale == null)
                    rescale = ImageData.identity();
                // the stored value range is read here but its values are not used
                if (info.getElementValue(image, 479) != null)
                    info.getElementValue(image, 480);
                // The shift is added to both bounds before the transform, so a shift of 1024 and a
                // smallest value of 0 give a min of 1024.
                double offset = ImageDates.getPixelValueShift(info, image);
                double min = offset + (double)ImageDates.getSmallestImageValue(info, image);
                double max = offset + (double)ImageDates.getLargestImageValue(info, image);
                double tmin = rescale.transform(min);
                double tmax = rescale.transform(max);
                return WindowLevel.createWindowLevelFromRange(tmin, tmax);
            }

        };
    }

    /**
     * Sorts the first count entries in place, so the caller's array is reordered. An odd count
     * takes the middle element; an even count averages the two middle ones, so 1, 2, 3, 4 gives (3
     * + 2) / 2 = 2.5. A count below one throws IllegalArgumentException.
     */
    public static double median(double values[], int count) {
        if (count < 1)
            throw new IllegalArgumentException("median requires at least one element in the input array");
        Arrays.sort(values, 0, count);
        if (count % 2 == 1)
            return values[count / 2];
        int upper = count / 2;
        int lower = upper - 1;
        return (values[upper] + values[lower]) / 2D;
    }

    /**
     * Fills the three slots in a fixed order: P99 for AUTO_LOW, P95 for AUTO_MEDIUM and P90 for
     * AUTO_HIGH. A name the source cannot resolve passes null as that preset's window level.
     */
    public static WindowLevelPreset[] createPresets(WindowLevelByName source) {
        WindowLevelPreset presets[] = new WindowLevelPreset[PERCENTILE_PRESET_COUNT];
        presets[0] = new WindowLevelPreset(WindowLevelSetting.AUTO_LOW.getUiString(), source.windowLevelNamed("P99"));
        presets[1] = new WindowLevelPreset(WindowLevelSetting.AUTO_MEDIUM.getUiString(), source.windowLevelNamed("P95"));
        presets[2] = new WindowLevelPreset(WindowLevelSetting.AUTO_HIGH.getUiString(), source.windowLevelNamed("P90"));
        return presets;
    }

    /**
     * Resolves each preset name to its pair index and builds the window from this image's matching
     * low and high percentiles, so P95 gives index 1 and the range P05 to P95. A missing
     * percentile yields null instead of throwing.
     */
    public static WindowLevelPreset[] getPercentilePresets(final SeriesHeader info, final ImageId image) {
        WindowLevelByName source = new WindowLevelByName() {
        
            public final WindowLevel windowLevelNamed(String name) {
                int index = ImageDates.indexOfPercentileKey(name);
                if (index < 0)
                    return null;

                try {
                    return WindowLevel.createWindowLevelFromRange(info.getImagePercentile(image, ImageDates.LOW_PERCENTILE_KEYS[index]), info.getImagePercentile(image, ImageDates.HIGH_PERCENTILE_KEYS[index]));
                } catch (J2cMissingValueException e) {
                    return null;
                }
            }
        };
        return createPresets(source);
    }

    /**
     * Expects a DDate at the given element; an absent value gives an empty string.
     */
    public static String getDicomStringValue(SeriesHeader header, ImageId image, int tag) {
        DDate date = (DDate)header.getElementValue(image, tag);
        if (date == null)
            return "";
        return date.toDICOMString();
    }

    /**
     * The date at element 66 is formatted as a DICOM string and passed, with the raw string at
     * element 72, to DateUtilities.getDate.
     */
    public static Date getSeriesDate(SeriesHeader header, ImageId image) {
        String dateStr = getDicomStringValue(header, image, 66);
        String time = (String)header.getElementValue(image, 72);
        return DateUtilities.getDate(dateStr, time);
    }

    public static Coordinate4D getRowCosines(SeriesHeader header, ImageId image) {
        return readVectorAt(header, image, 440, 0);
    }

    public static Coordinate4D getColumnCosinesAt0(SeriesHeader header, ImageId image) {
        return readVectorAt(header, image, 441, 0);
    }

    /**
     * Crosses the first and the second triplet of element 441 in that order, so swapping them
     * would flip the normal; null if either triplet is missing.
     */
    public static Coordinate4D getNormalVector(SeriesHeader header, ImageId image) {
        Coordinate4D a = getColumnCosinesAt0(header, image);
        Coordinate4D b = getColumnCosinesAt3(header, image);
        if (a == null || b == null)
            return null;
        else
            return a.cross(b);
    }

    public static Coordinate4D getColumnCosinesAt3(SeriesHeader header, ImageId image) {
        return readVectorAt(header, image, 441, 3);
    }

    /**
     * Takes three numbers starting at index first; returns null unless the value is an array with
     * at least first + 3 entries, so first = 3 needs six.
     */
    private static Coordinate4D readVectorAt(SeriesHeader header, ImageId image, int tag, int first) {
        Object val = header.getElementValue(image, tag);
        if (!(val instanceof Object[]))
            return null;
        Object vector[] = (Object[])val;
        if (vector.length < first + 3)
            return null;
        double x = ((Number)vector[0 + first]).doubleValue();
        double y = ((Number)vector[1 + first]).doubleValue();
        double z = ((Number)vector[2 + first]).doubleValue();
        return new Coordinate4D(x, y, z);
    }

    public static Coordinate4D getOrientationRowVector(SeriesHeader header, ImageId image) {
        return readOrientationVector(header, image, 0);
    }

    public static Coordinate4D getOrientationColumnVector(SeriesHeader header, ImageId image) {
        return readOrientationVector(header, image, 1);
    }

    /**
     * The argument which selects the row entry (0) or the column entry (1); the length check of 2
     * covers both, and only the first entry's type is tested before the cast.
     */
    private static Coordinate4D readOrientationVector(SeriesHeader header, ImageId image, int which) {
        Object val = header.getElementValue(image, 436);
        if (val == null)
            return null;
        if (!(val instanceof Object[]))
            return null;
        Object vector[] = (Object[])val;
        if (vector.length < 2)
            return null;
        if (!(vector[0] instanceof String))
            return null;
        String s = (String)vector[which];
        return parseOrientationLetter(s);
    }

    /**
     * Only the first letter counts, ignoring case: "lp" and "L" both give (1, 0, 0). Each opposite
     * letter gives the negated axis, and any other letter gives null.
     */
    private static Coordinate4D parseOrientationLetter(String s) {
        if (s == null || s.length() < 1)
            return null;
        char c = Character.toUpperCase(s.charAt(0));
        if (c == 'L')
            return new Coordinate4D(1.0D, 0.0D, 0.0D);
        if (c == 'R')
            return new Coordinate4D(-1D, 0.0D, 0.0D);
        if (c == 'P')
            return new Coordinate4D(0.0D, 1.0D, 0.0D);
        if (c == 'A')
            return new Coordinate4D(0.0D, -1D, 0.0D);
        if (c == 'H')
            return new Coordinate4D(0.0D, 0.0D, 1.0D);
        if (c == 'F')
            return new Coordinate4D(0.0D, 0.0D, -1D);
        else
            return null;
    }

    /**
     * A missing position reads as 0.0, the same as a real zero; hasPatientPosition tells the two
     * apart.
     */
    public static double getPatientPositionY(SeriesHeader header, ImageId image) {
        double pos[] = readPatientPosition(header, image);
        if (pos == null)
            return 0.0D;
        else
            return pos[1];
    }

    public static double getPatientPositionX(SeriesHeader header, ImageId image) {
        double pos[] = readPatientPosition(header, image);
        if (pos == null)
            return 0.0D;
        else
            return pos[0];
    }

    public static boolean hasPatientPosition(SeriesHeader header, ImageId image) {
        double pos[] = readPatientPosition(header, image);
        return pos != null;
    }

    /**
     * For projection radiography element 308 is tried first, and any modality falls back to
     * element 470 when no value was found. Only the first two numbers are taken, read as x and y
     * by the getters above. Anything other than an array of at least two entries starting with a
     * Number gives null.
     */
    private static double[] readPatientPosition(SeriesHeader header, ImageId image) {
        Object val = null;
        Modality modality = Modality.getInstance(header.getSeriesModality());
        if (Modality.isProjectionRadiography(modality))
            val = header.getElementValue(image, 308);
        if (val == null)
            val = header.getElementValue(image, 470);
        if (val == null)
            return null;
        if (!(val instanceof Object[]))
            return null;
        Object vector[] = (Object[])val;
        if (vector.length < 2)
            return null;
        if (!(vector[0] instanceof Number))
            return null;
        double pos[] = {
            ((Number)vector[0]).doubleValue(), ((Number)vector[1]).doubleValue()
        };
        return pos;
    }

    public static FrameOfReference getSeriesFrameOfReference(SeriesHeader header) {
        // When element 442 is missing, the key becomes "SeriesFrame." followed by the series UID,
        // giving such a series a key of its own.
        String uid = header.getElementValueString(442, (new StringBuffer()).append("SeriesFrame.").append(header.getSeriesInstanceUid()).toString());
        return FrameOfReference.getInstance(uid);
    }

    /**
     * Returns the first photometric value, in list order, that is not in
     * PHOTOMETRIC_INTERPRETATIONS. Images without element 462 are skipped, and null means every
     * value found was a listed one.
     */
    public static String findPhotometricInterpretation(SeriesHeader header, List images) {
        Iterator iterator = images.iterator();
        do {
            if (!iterator.hasNext())
                break;
            ImageId image = (ImageId)iterator.next();
            if (header.hasElement(image, 462)) {
                String photometric = header.getElementValueString(image, 462, "");
                if (!isKnownPhotometric(photometric))
                    return photometric;
            }
        } while (true);
        return null;
    }

    private static boolean isKnownPhotometric(String photometric) {
        for (int i = 0; i < PHOTOMETRIC_INTERPRETATIONS.length; i++)
            if (PHOTOMETRIC_INTERPRETATIONS[i].equals(photometric))
                return true;

        return false;
    }

    /**
     * Stops at the first lossy image; a header with no images gives false.
     */
    public static boolean anyImageLossy(SeriesHeader header) {
        boolean lossy = false;
        Iterator iterator = header.getImageIds().iterator();
        do {
            if (!iterator.hasNext() || lossy)
                break;
            ImageId image = (ImageId)iterator.next();
            lossy = isLossyCompressed(header, image);
        } while (true);
        return lossy;
    }

    /**
     * Matches only the exact string "01"; any other value, a non-String or a missing element
     * counts as not lossy.
     */
    public static boolean isLossyCompressed(SeriesHeader header, ImageId image) {
        return "01".equals(header.getElementValue(image, 504));
    }

    /**
     * Size of the array createPresets fills, one slot for each percentile pair.
     */
    private static final int PERCENTILE_PRESET_COUNT = 3;

}
