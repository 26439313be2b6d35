package MelvaVo;

import DateUtilities.DateUtilities;

import SolneRix.AbstractSeriesHeader;
import SolneRix.DisplayShutter;
import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;
import SolneRix.SeriesHeader;

import com.syrobex.lib.imaging.WindowLevel;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Builds a series header from a given set of images that can be used to display the images as a reconstruction.
 */
public final class ReconstructionSeriesHeader extends AbstractSeriesHeader {
    private final String seriesName;
    private final String description;
    private final ImageNavigator geometry;
    private final SeriesHeader sourceHeader;
    private final DatasetSeries sourceSeries;
    private final ImageId referenceImageId;
    private int primaryAxis;
    private int secondaryAxis;
    private int volumeAxis;
    private Coordinate4D[] axisVectors;
    private int[] axisSizes;
    private final ImageScaleCalculator pixelData;
    public boolean axesSwapped;
    public boolean primaryFlipped;
    public boolean secondaryFlipped;
    public boolean ascending;
    private final Date creationTime = new Date();
    private final double spacing;
    private final WindowLevel windowLevel;

    /**
     * Constructs the reconstruction series header.
     *
     * @param sourceSeries the series this reconstruction is made from.
     * @param name the series name to be used for this reconstruction series (e.g. "xxxx.Axial Reconstruction").
     * @param ascending <code>true</code> for an ascending reconstruction, <code>false</code> for a descending one.
     * @param selectedImages the image numbers of the source series specifying the range of the data to reconstruct.
     */
    private ReconstructionSeriesHeader(
            final DatasetSeries sourceSeries,
            final String name,
            final boolean ascending,
            final List selectedImages,
            final ImageScaleCalculator pixelData,
            final ImageNavigator geometry) {

        // Throws IllegalArgumentException before any field is set. It validates the series'
        // largest sub-dataset, not selectedImages.
        requireOrthoSliceable(sourceSeries);

        this.geometry = geometry;
        this.sourceHeader = sourceSeries.getSeriesHeader();
        this.sourceSeries = sourceSeries;
        this.seriesName = name;
        // selectedImages must be non-empty. Its first image is the reference for geometry, pixel
        // size, spacing, window level and copied elements.
        this.referenceImageId = (ImageId) selectedImages.get(0);
        this.pixelData = pixelData;

        // Needs geometry, sourceSeries and referenceImageId to be set above.
        initAxes(selectedImages.size());

        this.ascending = ascending;

        // The volume axis is the slicing direction. For example, with 512 x 256 source images and
        // 40 selected, ascending gives 256 slices of 512 x 40 and descending gives 512 slices of
        // 256 x 40, before any swap.
        if (this.ascending) {
            primaryAxis = 0;  // +x
            secondaryAxis = 2;  // +z
            volumeAxis = 1;  // +y
        } else {
            primaryAxis = 1;  // +y
            secondaryAxis = 2;  // +z
            volumeAxis = 0;  // +x
        }

        // Order matters: flipAxes reads the primary and secondary axes after any swap.
        orderAxes();
        flipAxes();

        description = buildDescription();

        spacing = computeSpacing();
        windowLevel = this.sourceSeries.getWindowLevel(referenceImageId);
    }

    private NavigationStrategy getTransform() {
        return geometry.getStrategy();
    }

    /**
     * Slice spacing is the source pixel spacing along the volume axis: y when ascending, x when
     * descending.
     */
    private double computeSpacing() {
        ImageSlice state = sourceSeries.getImageState(referenceImageId);
        return (ascending) ? state.getYSpacing() : state.getXSpacing();
    }

    /**
     * Factory method for ascending reconstruction.
     *
     * @param name the series name to be used for this reconstruction series (e.g. "xxxx.Axial Reconstruction").
     * @param source the series this reconstruction is to be made from.
     * @param selectedImages the image numbers of the source series specifying the range of the data to reconstruct.
     * @return an object to be used as the series header for the resulting reconstruction.
     */
    public static ReconstructionSeriesHeader createAscending(
        final DatasetSeries source,
        final String name,
        final List selectedImages,
        final ImageScaleCalculator pixelData,
        final ImageNavigator geometry) {

        return new ReconstructionSeriesHeader(source, name, true, selectedImages, pixelData, geometry);
    }

    /**
     * Factory method for descending reconstruction.
     *
     * @param name the series name to be used for this reconstruction series (e.g. "xxxx.Axial Reconstruction").
     * @param source the series this reconstruction is to be made from.
     * @param selectedImages the image numbers of the source series specifying the range of the data to reconstruct.
     * @return an object to be used as the series header for the resulting reconstruction.
     */
    public static ReconstructionSeriesHeader createDescending(
        final DatasetSeries source,
        final String name,
        final List selectedImages,
        final ImageScaleCalculator pixelData,
        final ImageNavigator geometry) {

        return new ReconstructionSeriesHeader(source, name, false, selectedImages, pixelData, geometry);
    }

    /**
     * Checks if the specified series can be ortho-sliced; if not, returns a human-readable explanation
     * for why the series cannot be sliced along orthogonal axes.
     *
     * @param series the series to examine.
     * @return <code>null</code> if the series can support orthogonal reconstruction, or a human-readable reason for its
     * exclusion.
     */
    public static String checkOrthoSlicing(final DatasetSeries series) {
        return validateSeries(series, null);
    }

    /**
     * Returns whether the specified images can undergo orthogonal reconstruction; otherwise, returns a
     * human-readable explanation for why they cannot.
     *
     * @param series the series to examine for geometry.
     * @param imageIds the images to examine, or <code>null</code> to use the largest sub-dataset of the series.
     * @return <code>null</code> if the series can support orthogonal reconstruction, or a human-readable reason for its
     * exclusion.
     */
    public static String validateSeries(final DatasetSeries series, final List imageIds) {
        // Checks run in this order and the first failure is returned. Only the first image's size
        // is checked against the 2 x 2 minimum.
        if (series.isServerBacked()) {
            return "Series is a key image series.  Computing a reconstruction must be done on a true series.";
        }

        DatasetSplitter splitter = new DatasetSplitter(series);
        List ids = (imageIds == null) ? splitter.getLargestSubDataset() : imageIds;

        // Rejected before SeriesIndexing is called.
        if (ids.size() < 2) {
            return "The series must have at least 2 images.";
        }

        ImageNavigator geometry = SeriesIndexing.create(series.getSeriesHeader(), ids);

        if (! geometry.canNavigate()) {
            return "Image planes are not parallel and equidistant." +
                    "  All image planes of the series must be parallel to one another." +
                    "  The separation between adjacent image planes must be the same throughout the series.";

        } else if (! geometry.isBusy()) {
            return "Not a rectangular 3D box." +
                    "  Each image in the series must be offset from its neighbour strictly in the perpendicular" +
                    " direction, without any in-plane offset.  A gantry tilt might introduce an in-plane offset, for example.";

        } else if (! geometry.isReady()) {
            return "Spatial coordinates are not calibrated." +
                    "  The location and pixel size of each image must be known.  This series does not have all the required information.";

        } else if (series instanceof MprViewerSession) {
            return "Series is a reconstruction." +
                    "  The series is an orthogonal MPR reconstruction.  Computing a reconstruction of this series will not" +
                    " provide any additional views.";

        } else {
            ImageSlice state = series.getImageState((ImageId) ids.get(0));

            if ((state.getWidth() < 2) || (state.getHeight() < 2)) {
                return "Images are smaller than 2x2." +
                        " The series must have images with at least 2 rows and 2 columns.";

            } else {
                return null;
            }
        }
    }

    private static void requireOrthoSliceable(final DatasetSeries series) {
        String reason = checkOrthoSlicing(series);

        if (reason != null) {
            throw new IllegalArgumentException("Dataset cannot be ortho-sliced: " + reason);
        }
    }

    public final boolean isAscending() {
        return ascending;
    }

    public final boolean isSwapped() {
        return axesSwapped;
    }

    public final boolean isPrimaryFlipped() {
        return primaryFlipped;
    }

    public final boolean isSecondaryFlipped() {
        return secondaryFlipped;
    }

    /**
     * Cache the voxel axes in patient coordinates.
     * @param numImages the number of selected images, which may differ from the number of images in the series.
     */
    private void initAxes(final int numImages) {
        NavigationStrategy transform = getTransform();

        // Find the axis vectors for the image.
        ImagePosition origin = new ImagePosition(referenceImageId, Coordinate4D.ZERO);
        // Indices 0 and 1 are the image's x and y and index 2 is the stacking direction. axisSizes
        // uses the same indices, so the selected images never form the volume axis.
        axisVectors = new Coordinate4D[3];
        axisVectors[0] = transform.transformPoint(origin, Coordinate4D.X_AXIS);
        axisVectors[1] = transform.transformPoint(origin, Coordinate4D.Y_AXIS);
        axisVectors[2] = transform.transformPoint(origin, Coordinate4D.Z_AXIS);

        ImageSlice state = sourceSeries.getImageState(referenceImageId);
        axisSizes = new int[3];
        axisSizes[0] = state.getWidth();
        axisSizes[1] = state.getHeight();
        axisSizes[2] = numImages;
    }

    /**
     * Afterwards the primary axis has the smaller dominant-direction index. A swap leaves
     * volumeAxis as it is and sets axesSwapped.
     */
    private void orderAxes() {
        int primaryAbsDirection = getPrimaryAxis().getMaxAbsIndex();
        int secondaryAbsDirection = getSecondaryAxis().getMaxAbsIndex();

        axesSwapped = false;

        if (primaryAbsDirection > secondaryAbsDirection) {
            int oldPrimaryAxis = primaryAxis;

            primaryAxis = secondaryAxis;
            secondaryAxis = oldPrimaryAxis;

            axesSwapped = true;
        }
    }

    /**
     * scaleInPlace changes the vectors held in axisVectors, so every later axis lookup sees the
     * flipped direction. After this the primary's dominant component is non-negative, and the
     * secondary's is non-positive when its dominant index is 2 and non-negative otherwise.
     */
    private void flipAxes() {
        int primaryAbsDirection = getPrimaryAxis().getMaxAbsIndex();

        // is the new primary axis reversed?
        primaryFlipped = (getPrimaryAxis().getComponent(primaryAbsDirection) < 0);

        if (primaryFlipped) {
            getPrimaryAxis().scaleInPlace(-1.0);
        }

        int secondaryAbsDirection = getSecondaryAxis().getMaxAbsIndex();

        if (secondaryAbsDirection == 2) {
            // is the new secondary axis down?
            secondaryFlipped = (getSecondaryAxis().getComponent(secondaryAbsDirection) > 0);

        } else {
            // is the new secondary axis reversed?
            secondaryFlipped = (getSecondaryAxis().getComponent(secondaryAbsDirection) < 0);
        }

        if (secondaryFlipped) {
            getSecondaryAxis().scaleInPlace(-1.0);
        }
    }

    private String buildDescription() {
        Coordinate4D p0 = computePosition(0);
        Coordinate4D p1 = computePosition(1);

        // The step from slice 0 to slice 1 picks the label. Anything neither sagittal nor coronal
        // is labelled axial.
        ViewOrientation orientation = ViewOrientation.fromSpatialIndex(p1.minus(p0));
        String prefix = "[Axial Reconstruction]";

        if (orientation == ViewOrientation.SAGITTAL) {
            prefix = "[Sagittal Reconstruction]";
        } else if (orientation == ViewOrientation.CORONAL) {
            prefix = "[Coronal Reconstruction]";
        }

        return prefix + " " + sourceHeader.getSeriesDescription();
    }

    private Coordinate4D getPrimaryAxis() {
        return axisVectors[primaryAxis];
    }

    private Coordinate4D getSecondaryAxis() {
        return axisVectors[secondaryAxis];
    }

    private Float getWindowCenter() {
        // Null when the reference image has no window level.
        if (windowLevel == null) {
            return null;

        } else {
            return new Float(DicomUtilities.plusHalf(windowLevel.getCentre()));
        }
    }

    private Float getWindowWidth() {
        if (windowLevel == null) {
            return null;

        } else {
            return new Float(DicomUtilities.plusOne(windowLevel.getWidth()));
        }
    }

    /**
     * sliceNumber is zero-based. The listed elements after the name cases are copied unchanged
     * from the reference image, and unlisted elements return null.
     */
    public final Object getElementValue(final int sliceNumber, final int elementNumber) {
        switch (elementNumber) {

            case 62:
                return sourceHeader.getElementValueString(referenceImageId, 62, "");

            case 63:
                // One-based, e.g. "name.1" for slice 0.
                return seriesName + "." + (sliceNumber + 1);

            case 65:
                // creationTime is fixed at construction, so every slice reports the same date and
                // time.
                return createDDate(DateUtilities.getDicomDateString(creationTime));

            case 71:
                return DateUtilities.getDicomTimeString(creationTime);

            case 97:
                return description;

            case 426:
                return seriesName;

            case 64:
            case 66:
            case 70:
            case 72:
            case 77:
            case 81:
            case 84:
            case 85:
            case 88:
            case 95:
            case 147:
            case 148:
            case 150:
            case 152:
            case 157:
            case 182:
            case 195:
            case 380:
            case 425:
            case 427:
            case 428:
            case 429:
            case 442:
            case 462:
            case 504:
            case 582:
            case 589:
            case 1206:
                return sourceHeader.getElementValue(referenceImageId, elementNumber);

            // Floats
            case 205:
                return new Float(spacing);

            // Secondary length first, then primary. Cases 466 and 467 keep the same
            // secondary-then-primary pairing.
            case 470:
                return new Object[] {
                        new Float(getSecondaryAxis().length()),
                        new Float(getPrimaryAxis().length())
                };

            case 487:
                return getWindowCenter();

            case 488:
                return getWindowWidth();

            case 489:
                return new Float((pixelData.getGlobalTransform().offset - getImagePixelValueShift(sliceNumber)));

            case 490:
                return new Float(pixelData.getGlobalTransform().scale);

            // Integers
            case 430:
                return new Integer(sliceNumber + 1);

            case 466:
                return new Integer(axisSizes[secondaryAxis]);

            case 467:
                return new Integer(axisSizes[primaryAxis]);

            // Rounded to the nearest integer; 480 is rounded the same way.
            case 479:
                return new Integer(
                    (int) Math.round(pixelData.getMinInput() - getImagePixelValueShift(sliceNumber)));

            case 480:
                return new Integer (
                    (int) Math.round(pixelData.getMaxInput() - getImagePixelValueShift(sliceNumber)));
            // Arrays
            case 440:
                return doubleVectorToArray(computePosition(sliceNumber).toVector(), 3);

            // Six values: the normalized primary axis followed by the normalized secondary axis.
            case 441:
                Vector orientationVector = new Coordinate4D(getPrimaryAxis()).normalize().toVector();
                orientationVector.addAll(new Coordinate4D(getSecondaryAxis()).normalize().toVector());

                return doubleVectorToArray(orientationVector, 6);
        }

        return null;
    }

    /**
     * A flipped axis starts at its far end, e.g. index 511 for a flipped axis of size 512, so
     * stepping along the flipped vector covers the same voxels. The slice index is placed on the
     * volume axis.
     */
    private Coordinate4D computePosition(final int sliceNumber) {
        Coordinate4D vp = new Coordinate4D(0.0, 0.0, 0.0);

        vp.setComponent(primaryAxis, primaryFlipped ? (axisSizes[primaryAxis] - 1) : 0.0);
        vp.setComponent(secondaryAxis, secondaryFlipped ? (axisSizes[secondaryAxis] - 1) : 0.0);
        vp.setComponent(volumeAxis, sliceNumber);

        ImagePosition op = new ImagePosition(referenceImageId, vp);

        return getTransform().transformPoint(op).getPosition();
    }

    /**
     * Always 0, so elements 479, 480 and 489 are unshifted.
     */
    public final int getImagePixelValueShift(final int sliceNumber) {
        return 0;
    }

    /**
     * The slice count is the size along the volume axis, not the number of selected images.
     */
    public final int getNumberOfImages() {
        return axisSizes[volumeAxis];
    }

    /**
     * Always false, matching getImagePercentile, which always throws J2cMissingValueException.
     */
    public final boolean hasImagePercentile(final int sliceNumber, final String contextName) {
        return false;
    }

    public final String getImageJ2cFileName(final int sliceNumber) {
        return "";
    }

    public final int getImageFrameNumber(final int sliceNumber) throws J2cMissingValueException {
        return 0;
    }

    public final double getImagePercentile(final int sliceNumber, final String contextName)
            throws J2cMissingValueException {
        throw new J2cMissingValueException("Not implemented");
    }

    public final DisplayShutter getImageDisplayShutter(final int sliceNumber) {
        return null;
    }
}
