/*
 * Fills a preallocated VTK unsigned short volume, slice by slice, from a dataset's images. The
 * constructor checks that the volume's width, height, depth and component count match the dataset
 * before anything is written. loadImage copies either one slice or all of them, sending change
 * notifications through the dispatcher. dispose clears the holder; since the copy and notify
 * methods lock the same object, loading stops at the next slice after dispose returns.
 */
package MelvaVo;

import SolneRix.ImageId;

import Viewer.Imaging.Dataset.PixelArray;

import java.util.List;

import vtk.vtkDataArray;
import vtk.vtkImageData;
import vtk.vtkUnsignedShortArray;

// Copies the pixels of a dataset's images into the scalars of a vtkImageData volume.
public final class VtkSliceLoader {
    /**
     * Image ids in slice order: an image's position in this list is its z index in the volume.
     */
    private final ImageIdList imageIds;
	private final DatasetSeries dataset;
	private final ImageScaleCalculator pixelProvider;
	/**
	 * Set to null by dispose; isActive tests this to decide whether to keep writing.
	 */
	private ScalarImageData imageHolder;
	private ImageEventDispatcher changeListener;
	private static final int updateIntervalMillis = 2000;

	public VtkSliceLoader(
		List allImages, DatasetSeries dataset, vtkImageData slot, 
		ImageEventDispatcher changeListener, ImageScaleCalculator pixelProvider) 
	{
		imageIds = new ImageIdList(allImages);
		this.dataset = dataset;
		imageHolder = new ScalarImageData(slot);
		this.changeListener = changeListener;
		this.pixelProvider = pixelProvider;
		// Validating at construction makes a mismatched volume fail early with
		// IllegalArgumentException. The current image's parameters stand for every image in the
		// dataset.
		checkDimensions(imageIds.size(), dataset.getImageState(dataset.getCurrentImageId()));
	}

	/**
	 * Synchronized with loadSlice, so dispose waits for a slice copy already under way, and later
	 * slices are skipped.
	 */
	public synchronized void dispose() {
		imageHolder = null;
	}
 
	private synchronized boolean isActive() {
		return imageHolder != null;
	}
	
    private void checkDimensions(int numberOfImages, ImageSlice parameters) {
        // Check the dimensions of the vtkImageData object are the same as the dataset.

    	int datasetWidth = parameters.getWidth();
    	int datasetHeight = parameters.getHeight();
    	int datasetNumberOfComponents = parameters.getSliceCount();
         
        vtkImageData imageData = imageHolder.imageData;
        int[] dimensions = imageData.GetDimensions();
        if (dimensions[0] != datasetWidth) {
    		throw new IllegalArgumentException("Image width in dataset is " + datasetWidth + ", but vtkImageData width is " + dimensions[0]);
        }
        if (dimensions[1] != datasetHeight) {
    		throw new IllegalArgumentException("Image height in dataset is " + datasetHeight + ", but vtkImageData height is " + dimensions[1]);
        }
        if (dimensions[2] != numberOfImages) {
    		throw new IllegalArgumentException("Number of images in dataset is " + numberOfImages + ", but number in vtkImageData is " + dimensions[2]);
        }
        int numberOfComponents = imageData.GetNumberOfScalarComponents();
        if (numberOfComponents != datasetNumberOfComponents) {
    		throw new IllegalArgumentException("Number of components in dataset is " + datasetNumberOfComponents + ", but number in vtkImageData is " + numberOfComponents);
        }
        int type = imageData.GetScalarType();
        // 5 is VTK's unsigned short scalar type
        if (type != 5) {
    		throw new IllegalArgumentException("Type of dataset is unsigned short, but type of vtkImageData is " + imageData.GetScalarTypeAsString());
        }
        vtkDataArray scalars = imageHolder.scalars;
        if (scalars == null || scalars.GetSize() <= 0) {
    		throw new IllegalArgumentException("vtkImageData scalars have not been allocated");
        }
    }
    
	private synchronized void loadSlice(int imageIndex) {
		if (! isActive())
			return;
		ImageId imageId = imageIds.get(imageIndex);
		FrameBuffer sourceImagePixels = dataset.getImageStats(imageId);
		if (sourceImagePixels == null)
			return;
		
		ImageSlice parameters = dataset.getImageState(imageId);
		if (parameters == null) {
			throw new IllegalArgumentException("Dataset " + dataset + " missing imageParameters ");
		}
		
		vtkUnsignedShortArray targetScalars = imageHolder.scalars;
		if (targetScalars == null) {
			throw new NullPointerException("VtkImageDataSlice scalar array is null");
		}

		// Slices lie end to end in the scalar array. For a 512×512 image (262144 pixels) at index
		// 2, lastIndex = 3 × 262144 − 1 = 786431 and targetStart = 524288. The bound is checked
		// before the native address is taken, so the copy never runs past the array.
		int lastIndex = (1 + imageIndex) * sourceImagePixels.size() - 1;
		if (lastIndex >= targetScalars.GetSize()) {
			throw new ArrayIndexOutOfBoundsException("Attempt to write off end of vtkDataArray: index = " + lastIndex + ", array size = " + targetScalars.GetSize());
		}
		int targetStart = imageIndex * sourceImagePixels.size();
		long targetAddress = targetScalars.GetVoidPointer(targetStart);
		
		// When the provider reports uniform, the raw pixels go straight to native memory;
		// otherwise each image's own transform remaps the values first.
		if (pixelProvider.isUniform()) {
			sourceImagePixels.copyPixelsToNative(targetAddress);
		} else {
			ImageData imageData = pixelProvider.getTransform(imageId);
			copyPixels(sourceImagePixels, targetAddress, imageData);
		}
	}

	private static void copyPixels(FrameBuffer sourceImagePixels,
			long targetPixels, ImageData imageData) {
		// Pixels are staged in a workspace the size of the image, filled 8000 samples at a time,
		// then copied to native memory in one step.
		PixelArray workspace = new PixelArray(sourceImagePixels.size());
		short[] buffer = new short[8000];
		try {
			workspace.allocate();
			for (int start = 0; start < sourceImagePixels.size(); start += buffer.length) {
				int cnt = Math.min(buffer.length, sourceImagePixels.size() - start);
				sourceImagePixels.readPixels(false, buffer, start, cnt);
				for (int i = 0; i < cnt; i++) {
					// Masking reads the stored short as unsigned, 0 to 65535; a stored −1 becomes
					// 65535.
					int oldValue = buffer[i] & 0xffff;
					double scaled = imageData.transform(oldValue);
					// Adding 0.5 before the cast rounds non-negative values to the nearest
					// integer: 99.6 becomes 100 and 99.4 becomes 99.
					buffer[i] = (short)(scaled + 0.5);
				}
				workspace.setPixelValues(buffer, 0, start, cnt);
			}
			workspace.copyPixelsToShortArray(targetPixels);
		} finally {
			// The workspace is released even when reading or transforming throws.
			workspace.release();
		}
	}

	private void loadAllSlices() {
		long lastPaintTime = 0;
		for (int i = 0, n = imageIds.size(); i < n; i++) {
			if (! isActive())
				break;
			// lastPaintTime starts at 0, so the first slice always triggers a notification; after
			// that, at most one is sent every 2000 ms, before that slice is copied.
			if (System.currentTimeMillis() - lastPaintTime > updateIntervalMillis) {
				notifyImageLoaded(imageIds.get(i));
				lastPaintTime = System.currentTimeMillis();
			}
			loadSlice(i);
		}
	}

	private synchronized void notifyImageLoaded(ImageId imageId) {
		if (! isActive())
			return;
        imageHolder.imageData.Modified();
        changeListener.notifyImage(imageId);
	}

	public final void loadImage(ImageId imageId) {
		if (imageId == null) {
			loadAllSlices();
		} else {
			loadSlice(imageIds.indexOf(imageId));
		}
		// Called after one slice or all of them. For the whole-volume case, the id passed on to
		// the dispatcher is null.
		notifyImageLoaded(imageId);
	}
}
