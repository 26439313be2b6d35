/*
 * Answers DICOM header queries for a derived series whose geometry comes from a source
 * DatasetSeries. Construction validates the source and reads its pixel value shift. It then
 * derives spacing, orientation, origin and dimensions from the source's images, in that order.
 * getElementValue answers each supported tag id from this state, computes per-image values such as
 * instance number and position from the image index, and passes every other tag to the source's
 * current image. Most setters increment changeNotifier; setDimensions and setSliceLocation do not.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import SolneRix.AbstractSeriesHeader;
import SolneRix.DisplayShutter;
import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.WindowLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The header for a series created by reslicing (multi-plane reconstruction of) another series.
 */
public final class ResliceSeriesHeader extends AbstractSeriesHeader {

    private static final String implementationName = "MelvaVo";

    /**
     * The same array instance is returned for tag 58 on every call.
     */
    private static final String[] derivationTypes = {"DERIVED", "SECONDARY", "MPR"};
    private static final String reformatValue = "REFORMAT";

    private final DatasetSeries source;
    private final String uid;
    /**
     * Read once from the source series in the constructor.
     */
    private final int parentSeriesNumber;
    /**
     * Fixed at construction, so tags 65 and 71 give the same date and time for every image.
     */
    private final Date creationDate = new Date();

    private final String seriesDescription;


    /**
     * Read from the source's current image, or 0 when missing; the same value serves every image
     * index.
     */
    private int pixelValueShift;
    private int minPixelValue;
    private int maxPixelValue;

    private int height = 0;
    private int width = 0;
    /**
     * Third entry of getDimensions, set by computeDimensions from the distance between the end
     * slices.
     */
    public int numberOfImages = 0;
    /**
     * Used by getElementValue as the position of image 0; initialize sets it from the current
     * source frame's transform.
     */
    private Coordinate4D intensityMapping = Coordinate4D.ZERO;
    /**
     * Both direction fields hold normalised vectors once set through their setters; getNormal is
     * their cross product.
     */
    private Coordinate4D rowDirection = Coordinate4D.X_AXIS;
    private Coordinate4D columnDirection = Coordinate4D.Y_AXIS;
    /**
     * These defaults of 1.0 only hold until computeSpacing replaces them during construction.
     */
    private double spacingX = 1.0;
    private double spacingY = 1.0;
    private double sliceSpacing = 1.0;

    /**
     * Reported as tag 205 for every image; changing it does not increment changeNotifier.
     */
    public double sliceLocation = 0.0;

    /**
     * Drives tags 489 and 490.
     */
    public ImageData rescaleTransform;

    /**
     * Initialised with the field, before the constructor body runs, so the setters called from
     * initialize can already increment it.
     */
    public Counter changeNotifier = new Counter();

    public ResliceSeriesHeader(DatasetSeries source,
                               String uid, String seriesDescription,
                               DoubleRange pixelValueRange,
                               ImageData rescaleTransform) {
        // Must run before source is used: anything other than a VtkSourceDataset throws
        // IllegalArgumentException here.
        requireSource(source);
        this.source = source;
        this.uid = uid;
        this.parentSeriesNumber = this.source.datasetSeries.seriesNumber;
        this.seriesDescription = seriesDescription;
        pixelValueShift = readPixelValueShift();
        // The pixel range is stored relative to the shift and rounded to int; for a range of 0 to
        // 4095 and a shift of 1024 this gives -1024 and 3071.
        this.minPixelValue = (int) Math.round(pixelValueRange.min - pixelValueShift);
        this.maxPixelValue = (int) Math.round(pixelValueRange.max - pixelValueShift);

        this.rescaleTransform = rescaleTransform;
        // Runs last because it needs source and changeNotifier set; it leaves increment called
        // three times, by the two direction setters and setIntensityMapping.
        initialize();
    }

    private int readPixelValueShift() {
        try {
            // Taken from whichever image the source reports as current.
            return source.getSeriesHeader().getImagePixelValueShift(source.getCurrentImageId());
        } catch (J2cMissingValueException e) {
            // No shift available for the source image.
            return 0;
        }
    }

    private void initialize() {
        // Spacing must be known before computeDimensions, which divides the physical extent by it.
        computeSpacing();
        final ImageSlice frameInfo = getFrameInfo();
        // Builds an orientation from the current frame's real extent; applying it sets the row and
        // column directions.
        applyOrientation(ViewOrientation.fromSpatialIndex(frameInfo.getRealExtent()));
        // The current frame's transform becomes the origin later used for tag 440.
        setIntensityMapping(frameInfo.getTransform());
        computeDimensions();
    }

    private void computeDimensions() {
        List imageIds = source.getImageIds();
        // Sorting by position makes the first and last entries the two end slices.
        Collections.sort(imageIds, new ImageIdPositionComparator(source));
        ImageSlice frameInfo = source.getImageState((ImageId) imageIds.get(0));
        ImageSlice frameInfo1 = source.getImageState((ImageId) imageIds.get(imageIds.size() - 1));

        // Physical extent per axis: in-plane, the pixel count minus one times the spacing;
        // through-plane, the distance between the end slices' transforms.
        double[] aPhysicalExtent = new double[]{
                (frameInfo.getWidth() - 1) * frameInfo.getXSpacing(),
                (frameInfo.getHeight() - 1) * frameInfo.getYSpacing(),
                frameInfo1.getTransform().distance(frameInfo.getTransform())
        };
        double[] spacing = getSpacing();
        int[] dims = new int[aPhysicalExtent.length];
        for (int i = 0; i < dims.length; i++) {
            // Number of samples covering the extent, counting both ends; an extent of 511 at
            // spacing 0.5 gives 1022 + 1 = 1023.
            dims[i] = (int) Math.ceil(aPhysicalExtent[i] / spacing[i]) + 1;
        }
        // Unlike the other setters, this does not increment changeNotifier.
        setDimensions(dims);
    }

    private void computeSpacing() {
        List ids = source.getImageIds();
        Collections.sort(ids, new ImageIdPositionComparator(source));
        ImageSlice first = source.getImageState((ImageId) ids.get(0));
        // Requires at least two source images; with fewer, get(1) throws
        // IndexOutOfBoundsException.
        ImageSlice second = source.getImageState((ImageId) ids.get(1));
        spacingX = first.getXSpacing();
        spacingY = first.getYSpacing();
        // Slice spacing is the distance between the first two sorted slices only.
        sliceSpacing = second.getTransform().minus(first.getTransform()).length();
        // In-plane spacing becomes the smallest of the three, giving square pixels: with x 1.0, y
        // 1.0 and slices 0.5, all three become 0.5; with slices 2.5, in-plane stays 1.0 and slices
        // stay 2.5.
        double scaleMapping = Math.min(Math.min(spacingX, spacingY), sliceSpacing);
        spacingX = scaleMapping;
        spacingY = scaleMapping;
    }

    private DatasetSeries getSource() {
        return this.source;
    }

    public final Counter getChangeNotifier() {
        return changeNotifier;
    }

    /**
     * Returns a new Coordinate4D built from the field rather than the field itself; the direction
     * getters do the same.
     */
    public final Coordinate4D getIntensityMapping() {
        return new Coordinate4D(intensityMapping);
    }

    public final void setIntensityMapping(Coordinate4D intensityMapping) {
        this.intensityMapping = new Coordinate4D(intensityMapping);
        markChanged();
    }

    public final Coordinate4D getColumnDirection() {
        return new Coordinate4D(columnDirection);
    }

    public final void setColumnDirection(Coordinate4D axis) {
        this.columnDirection = new Coordinate4D(axis).normalize();
        markChanged();
    }

    public final Coordinate4D getRowDirection() {
        return new Coordinate4D(rowDirection);
    }

    public final void setRowDirection(Coordinate4D axis) {
        this.rowDirection = new Coordinate4D(axis).normalize();
        markChanged();
    }

    /**
     * Row direction crossed with column direction; tag 440 steps along it from the origin by
     * sliceSpacing per image.
     */
    public final Coordinate4D getNormal() {
        return rowDirection.cross(columnDirection);
    }

    public final double[] getSpacing() {
        return new double[]{spacingX, spacingY, sliceSpacing};
    }

    /**
     * Expects at least three entries, in the order x, y, slice, matching getSpacing.
     */
    public final void setSpacing(double[] spacing) {
        spacingX = spacing[0];
        spacingY = spacing[1];
        sliceSpacing = spacing[2];
        markChanged();
    }

    public final int[] getDimensions() {
        return new int[]{width, height, numberOfImages};
    }

    /**
     * Expects width, height and image count, in that order.
     */
    public final void setDimensions(int[] size) {
        width = size[0];
        height = size[1];
        numberOfImages = size[2];
    }

    public final double getSliceLocation() {
        return sliceLocation;
    }

    public final void setSliceLocation(double location) {
        sliceLocation = location;
    }

    /**
     * Asks the orientation for view planes from the current frame's real width and height vectors;
     * the first result becomes the row direction and the second the column direction.
     */
    public final void applyOrientation(ViewOrientation orientation) {
        final ImageSlice frameInfo = getFrameInfo();
        final Coordinate4D[] axes = orientation.getViewPlanes(new Coordinate4D[]{frameInfo.getRealWidth(), frameInfo.getRealHeight()});
        setRowDirection(axes[0]);
        setColumnDirection(axes[1]);
    }


    public final int getNumberOfImages() {
        return numberOfImages;
    }

    /**
     * Returns the same shift for every index and never throws, despite the declaration.
     */
    public final int getImagePixelValueShift(int imageIndex) throws J2cMissingValueException {
        return pixelValueShift;
    }

    /**
     * For any index the file name is empty, the frame number is 0 and no percentile is reported.
     */
    public final String getImageJ2cFileName(int imageIndex) {
        return "";
    }

    public final int getImageFrameNumber(int imageIndex) throws J2cMissingValueException {
        return 0;
    }

    public final boolean hasImagePercentile(int imageIndex, String sTag) {
        return false;
    }

    /**
     * Always throws, which agrees with hasImagePercentile reporting none.
     */
    public final double getImagePercentile(int imageIndex, String sTag) throws J2cMissingValueException {
        throw new J2cMissingValueException("Not implemented");
    }

    // Return the collection of tags that are applicable for all modality types.
    private static int[] commonTags() {
        // Every id here and in the modality lists below has its own case in getElementValue; ids
        // outside these lists can still reach its default branch.
        return new int[]{
                426,
                428,
                65,
                71,
                97,
                84,
                105,
                236,
                430,
                58,
                122,
                470,
                441,
                440,
                205,
                451,
                466,
                467,
                475,
                476,
                477,
                478,
                463,
                473,
                479,
                480,
                487,
                488,
                63,
        };
    }

    /**
     * Identical to petTags; both add the ids answered from rescaleTransform.
     */
    private static int[] ctTags() {
        return new int[]{
                489,
                490,
        };
    }

    /**
     * Adds only the id answered with sliceSpacing.
     */
    private static int[] mrTags() {
        return new int[]{
                221,
        };
    }

    private static int[] petTags() {
        return new int[]{
                489,
                490,
        };
    }

    public final Object getElementValue(int imageNumber, int tagId) {
        // Instance numbers are 1-based, while imageNumber is 0-based.
        final int instanceNumber = imageNumber + 1;
        switch (tagId) {
            case 58:
                return derivationTypes;
            case 63:
                // For uid 1.2.3 and imageNumber 0 this yields 1.2.3.1.
                return uid + "." + instanceNumber;
            case 65:
                return createDDate(DateUtilities.getDicomDateString(creationDate));
            case 71:
                return DateUtilities.getDicomTimeString(creationDate);
            case 84:
                return "Acme Imaging Corp";
            case 97:
                return seriesDescription;
            case 105:
                return implementationName;
            case 122:
                return reformatValue;
            case 205:
                return new Float(sliceLocation);
            case 221:
                return new Float(sliceSpacing);
            case 236:
                return DicomUtilities.getSystemName();
            case 426:
                return uid;
            case 428:
                return new Integer(parentSeriesNumber);
            case 430:
                return new Integer(instanceNumber);
            case 440:
                // Image position is the origin plus the normal times sliceSpacing times the index;
                // for index 2 and spacing 0.5 it is the origin plus the normal times 1.0.
                return vectorToFloats(intensityMapping.plus(getNormal().scale(sliceSpacing * imageNumber)));
            case 441:
                return twoVectorsToFloats(rowDirection, columnDirection);
            case 451:
                return new Float(imageNumber * sliceSpacing);
            case 463:
                return new Integer(0);
            case 466:
                return new Integer(height);
            case 467:
                return new Integer(width);
            case 470:
                // Y spacing first, then X.
                return new Object[]{new Float(spacingY), new Float(spacingX)};
            case 473:
                return null;
            case 475:
            case 476:
                return new Integer(16);
            case 477:
                return new Integer(15);
            case 478:
                // 1 only when the shift is positive.
                return new Integer(pixelValueShift > 0 ? 1 : 0);
            case 479:
                return new Integer(minPixelValue);
            case 480:
                return new Integer(maxPixelValue);
            case 487:
                return getWindowCenter();
            case 488:
                return getWindowWidth();
            case 489:
                // Adds the shift back through the mapping, because scale * (p + shift) + offset
                // equals scale * p + this value; with scale 2, offset -1000 and shift 100 it is
                // -800.
                return new Float(rescaleTransform.offset + pixelValueShift * rescaleTransform.scale);
            case 490:
                return new Float(rescaleTransform.scale);
            default:
                // Anything else is taken from the source series' current image.
                ImageId id = source.getCurrentImageId();
                // The image index is ignored here, so every image gets the current source image's
                // value.
                return source.getSeriesHeader().getElementValue(id, tagId);
        }
    }

    /**
     * Boxes each id as an Integer; with a HashSet container, ids shared between lists appear once.
     */
    private static void addTags(Collection container, int[] elements) {
        for (int i = 0; i < elements.length; i++) {
            container.add(new Integer(elements[i]));
        }
    }

    private Collection getModalityTags() {
        return tagsForModality(getSeriesModality());
    }

    /**
     * Return the collection of tags supported for a specific modality type.
     *
     * @param modality the modality string, as returned by getSeriesModality.
     * @return The collection of applicable tags.
     */
    public static Collection tagsForModality(String modality) {
        // Always includes the common ids; a modality matching none of CT, MR or PT gets only
        // those.
        final HashSet tags = new HashSet();

        addTags(tags, commonTags());
        if (Modality.CT.getModalityString().equals(modality)) {
            addTags(tags, ctTags());
        }
        if (Modality.MR.getModalityString().equals(modality)) {
            addTags(tags, mrTags());
        }
        if (Modality.PT.getModalityString().equals(modality)) {
            addTags(tags, petTags());
        }

        return tags;
    }

    /**
     * Returns null when the source has no window level for its current image; getWindowWidth does
     * the same.
     */
    private Float getWindowCenter() {
        final WindowLevel windowLevel = source.getWindowLevel(source.getCurrentImageId());
        if (windowLevel == null)
            return null;
        return new Float(DicomUtilities.plusHalf(windowLevel.getCentre()));
    }

    private Float getWindowWidth() {
        final WindowLevel windowLevel = source.getWindowLevel(source.getCurrentImageId());
        if (windowLevel == null)
            return null;
        return new Float(DicomUtilities.plusOne(windowLevel.getWidth()));
    }

    private ImageSlice getFrameInfo() {
        return source.getImageState(source.getCurrentImageId());
    }

    private static Object[] vectorToFloats(Coordinate4D vector) {
        return new Object[]{
                new Float(vector.getX()), new Float(vector.getY()), new Float(vector.getZ())};
    }

    /**
     * Six Floats: x, y and z of the first axis, then those of the second.
     */
    private static Object[] twoVectorsToFloats(Coordinate4D axis1, Coordinate4D axis2) {
        return new Object[]{
                new Float(axis1.getX()), new Float(axis1.getY()), new Float(axis1.getZ()),
                new Float(axis2.getX()), new Float(axis2.getY()), new Float(axis2.getZ())
        };
    }

    public final ImageData getRescaleTransform() {
        return rescaleTransform;
    }

    private void markChanged() {
        changeNotifier.increment();
    }

    /**
     * Returns null when the source is acceptable, otherwise a message that requireSource wraps.
     */
    private static String checkSource(DatasetSeries source) {
        if (!(source instanceof VtkSourceDataset)) {
            return "Cannot reslice this series - internal program error.";
        }

        return null;
    }

    private static void requireSource(DatasetSeries source) {
        final String problem;
        if ((problem = checkSource(source)) != null) {
            throw new IllegalArgumentException("Dataset cannot be resliced: " + problem);
        }
    }

    /**
     * No display shutter for any image.
     */
    public final DisplayShutter getImageDisplayShutter(int imageNumber) {
        return null;
    }

}
