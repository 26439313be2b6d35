package MelvaVo;

import FileUtilities.DirectoryLock;

import GuiUtilities.Event.EventQueueUtilities;

import SolneRix.ImageId;

import com.syrobex.lib.dicomtools.Uid;

import java.util.Collections;
import java.util.List;

import vtk.vtkImageData;

/**
 * An image series which functions as an ImageContext for a
 * reconstruction computed using VTK.
 */
public final class VtkSourceDataset
    extends DerivedImageSeries
{
    /**
     * Construct a new instance.
     */
    private VtkSourceDataset(ViewTool parent, DatasetSeries base, SourceTargetImageMap map) {
        super(parent, base, map);

        // Ids are sorted before any geometry is computed; the first two sorted images set the
        // volume axes.
        List imageIds = sortedImageIds();
        // The voxel-to-world computation assumes uniform image geometry, so any other context is
        // refused here.
        if (!(getContextData() instanceof ImageSeriesTransform)) {
            throw new IllegalStateException(new StringBuffer().append("VtkSourceDataset requires a UniformVoxelToWorldTransform - found ").append(getContextData().getClass().toString()).toString());
        }

        // Must run before volumeData and the reslicer are built, since the transform depends on
        // the sorted order.
        voxelToWorld = computeVoxelToWorld(super.baseSeries, imageIds);
        volumeData = new ImageDataEntry(getImageState(getCurrentImageId()), getImageTotal());

        ImageScaleCalculator helper = ImageScaleCalculator.create(getSeriesHeader(), imageIds);
        geometry = helper.getGlobalTransform();
        displayWindow = new DoubleRange(helper.getMinInput(), helper.getMaxInput());


        // Created last because it needs the volume data, the helper and the sorted ids.
        reslicer = new VtkSliceLoader(imageIds, this, volumeData.getImageData(), imageEvents, helper);
    }

    /**
     * Get a transform which converts pixel states into real-world
     * coordinates.
     */
    public ImageData getGeometry() {
        return geometry;
    }

    /**
     * Get the transform which is used to map voxel values to pixel
     * values for display.
     */
    public DoubleRange getDisplayWindow() {
        return displayWindow;
    }

    /**
     * List all of the image ids associated with this series, in the
     * order used to build the volume.
     */
    private List sortedImageIds() {
        List imageIds = getImageIds();
        // Sorts the list returned by getImageIds in place.
        Collections.sort(imageIds, new ImageIdPositionComparator(this));
        return imageIds;
    }

    /**
     * Update the series when the user selects a new image.
     */
    public void notifyImageChanged(ImageId id) {
        // Null-checked because the parent constructor can call this before reslicer is assigned.
        if (reslicer != null) {
            reslicer.loadImage(id);
        }
    }

    /**
     * Get the transform which specifies how vtk image data should be
     * transformed into real world coordinates.
     */
    private MatrixTransform computeVoxelToWorld(DatasetSeries base, List imageIds) {
        // Requires at least two images; the check in getUnsupportedReason asks for ten.
        ImageSlice state0 = getImageState((ImageId)imageIds.get(0));
        ImageSlice state1 = getImageState((ImageId)imageIds.get(1));

        Coordinate4D origin = state0.getTransform();
        Coordinate4D delta1 = state0.getRealWidth().scale(state0.getXSpacing());
        Coordinate4D delta2 = state0.getRealHeight().scale(state0.getYSpacing());
        // The third axis is the offset between the first two slices, so slice spacing is taken as
        // uniform from that one pair.
        Coordinate4D delta3 = state1.getTransform().minus(origin);

        try {
            return new MatrixTransform(origin, delta1, delta2, delta3);
        }
        catch (ImageLoadException e) {
            RuntimeException exception = new IllegalArgumentException(new StringBuffer().append("Dataset ").append(base).append("is not space calibrated: voxel-to-world ").append("transform cannot be computed: ").append(e.getMessage()).toString());
            // Keeps the original stack trace so the source of the calibration failure is still
            // visible.
            exception.setStackTrace(e.getStackTrace());
	    throw exception;
        }
    }

    /**
     * Get the transform of volume voxel coordinates to real-world
     * coordinates.
     */
    private MatrixTransform getVoxelToWorld() {
        return voxelToWorld;
    }

    /**
     * Clean up the image loader.
     */
    public void cancel() {
        // The loader is disposed first, then the volume is freed on the event thread, then the
        // base class is cancelled.
        reslicer.dispose();
        disposeOnEventThread();
        super.cancel();
    }

    /**
     * Return a view of the given image.
     */
    public ImageSlice getImageState(ImageId imageId) {
        ImageSlice image = super.baseSeries.getImageState(imageSet.getSourceImageId(imageId));
        // Looks up the source image through the map, then wraps it under the derived id.
        return new ImageWrapper(imageId, image);
    }

    /**
     * Request a cleanup which must take place on the AWT thread.
     */
    private void disposeOnEventThread() {
        Runnable dispose = new Runnable() {
            public void run() {
                volumeData.releaseImage();
            }
        };
        EventQueueUtilities.invokeNowOrLater(dispose);
    }

    /**
     * Return the pixel data from which this series is constructed.
     */
    public vtkImageData getVtkImageData() {
        return volumeData.getImageData();
    }

    /**
     * Load every slice of the source series into the volume.
     */
    public void resetSelection() {
        // A null id makes the loader read every slice, then notify once.
        reslicer.loadImage(null);
    }

    /**
     * If the given dataset is unsuitable for reslicing, return the
     * reason. Otherwise return null.
     *
     * @param largestSubset The largest subset of the dataset, or null
     * if the caller hasn't computed it yet - if non-null, the images
     * must be equidistant, parallel and evenly sized.
     */
    public static String getUnsupportedReason(DatasetSeries dataset, List largestSubset) {
        if (!dataset.isContextReady()) {
            return "Spatial coordinates are not calibrated.  The location and pixel size of each image must be known.  This series does not have all the required information.";
        }
        if (dataset instanceof MprViewerSession) {
            return "Series is a reconstruction.  The series is an orthogonal MPR reconstruction.  Computing a reconstruction of this series will not provide any additional views.";
        }
        if (dataset.isServerBacked()) {
            return "Series is a key image series.  Computing a reconstruction must be done on a true series.";
        }
        // Computes the largest subset only when the caller has not done so.
        if (largestSubset == null) {
            DatasetSplitter splitter = new DatasetSplitter(dataset);
            largestSubset = splitter.getLargestSubDataset();
        }
        int ideal = 10;
        // Fewer than 10 compatible images are refused.
        if (largestSubset.size() < ideal) {
            return "Series must have at least 10 parallel, equidistant and equal-size images.";
        }
        ImageSlice image = dataset.getImageState((ImageId)largestSubset.get(0));
        int idealDimension = 2;
        // The image must be at least 2x2 in both width and height.
        if (image.getWidth() < idealDimension || image.getHeight() < idealDimension) {
            return "Images are smaller than 2x2. The series must have images with at least 2 rows and 2 columns.";
        }
        return null;
    }

    /**
     * Check whether the given series can be resliced.
     */
    private static void checkResliceable(DatasetSeries dataset) {
        String reason = VtkSourceDataset.getUnsupportedReason(dataset, null);
        if (reason != null) {
            throw new IllegalArgumentException(new StringBuffer().append("Dataset cannot be resliced: ").append(reason).toString());
        }
    }

    /**
     * Create a dataset whose contents are calculated from another
     * series.
     *
     * @param headerSource Provides the DICOM series header for the
     * results.
     * @param dataset The source series.
     * @param subDataset the order of the reconstructed images.
     */
    public static VtkSourceDataset create(SeriesSet headerSource, final DatasetSeries dataset, List subDataset) {
        // Fails early with IllegalArgumentException before any header or map is built.
        checkResliceable(dataset);
        FilteredSeriesHeader targetHeader = new FilteredSeriesHeader(dataset.getSeriesHeader(), Uid.getRandomUid(), dataset.getSeriesHeader().getSeriesDescription(), subDataset);
        // When the source header lacks element 442, the derived header gets a fresh random UID as
        // its override text.
        if (!dataset.getSeriesHeader().hasElement(442)) {
            targetHeader.overrideText = Uid.getRandomUid();
        }

        final SourceTargetImageMap map = DerivedImageSeries.buildImageSet(targetHeader);
        // The dataset is built lazily by the loader, which supplies the lock and the parent.
        LayoutContext maker = new LayoutContext() {
            public DatasetSeries createImageSet(DirectoryLock dirLock, ViewTool parent) {
                return new VtkSourceDataset(parent, dataset, map);
            }
        };
        ViewportLayoutFactory factory = new ViewportLayoutFactory(targetHeader, dataset, maker);
        // The cast assumes the factory's maker produced a VtkSourceDataset.
        return (VtkSourceDataset)SeriesDataLoader.loadSeries(headerSource, factory, InternalSeriesLocation.INTERNAL);
    }

    /**
     * Generates successive pixel arrays as the active image is
     * changed in the source series.
     */
    private final VtkSliceLoader reslicer;

    /**
     * The vtk dataset that contains the volume image data
     */
    private final ImageDataEntry volumeData;

    /**
     * Transform voxel coordinates into real-world coordinates for the
     * VTK volume.
     */
    private final MatrixTransform voxelToWorld;

    /**
     * Transformation from pixel states to real-world positions.
     */
    public final ImageData geometry;

    /**
     * Window for mapping image coordinates into display colours.
     */
    public final DoubleRange displayWindow;
}
