/*
 * A base class for a series whose images must all share width, height and slice count; the
 * constructor checks this and records the pixel count of one image. Byte sizes come from that
 * count at two bytes each. Subclasses supply storage, visibility and selection of frame buffers,
 * and getImageSizes combines the computed range of every image through getImage.
 */
package MelvaVo;

import SolneRix.ImageId;

import Viewer.Imaging.Dataset.PixelArray;

import java.util.List;

public abstract class VolumeImageManager implements ImageViewerContext, ImageViewerSite {
	private static final int SAMPLE_BYTES = 2;
	public final DatasetSeries imageSource;
	public final int pixelsPerImage;

	public VolumeImageManager(DatasetSeries series) {
		// Validation runs before any field is set, so an inconsistent series fails construction
		// with IllegalArgumentException.
		validateImageSeries(series);
		imageSource = series;
		int pixels = 0;
		// An empty series leaves pixelsPerImage at 0.
		if (imageSource.getImageTotal() > 0) {
			ImageSlice matrix = imageSource.getImageState(imageSource.getCurrentImageId());
			// For example, 512 x 512 with 1 slice gives 262144 pixels.
			pixels = matrix.getWidth() * matrix.getHeight() * matrix.getSliceCount();
		}
		pixelsPerImage = pixels;
	}

	private static void validateImageSeries(DatasetSeries datasetseries) {
		if (datasetseries.getImageTotal() == 0) {
			return;
		}
		List imageIds = datasetseries.getImageIds();
		ImageSlice matrix = datasetseries.getImageState((ImageId)imageIds.get(0));
		// Each image, the first included, is compared with the first; the first mismatch throws
		// with the image and the expected and actual values.
		for (ImageId current : (List<ImageId>)imageIds) {
			ImageSlice matrix2 = datasetseries.getImageState(current);
			if (matrix2.getWidth() != matrix.getWidth()) {
				throw new IllegalArgumentException("Image " + current + " width invalid: expected:<" + matrix.getWidth() + ">, but got:<" + matrix2.getWidth() + ">");
			}
			if (matrix2.getHeight() != matrix.getHeight()) {
				throw new IllegalArgumentException("Image " + current + " height invalid: expected:<" + matrix.getHeight() + ">, but got:<" + matrix2.getHeight() + ">");
			}
			if (matrix2.getSliceCount() != matrix.getSliceCount()) {
				throw new IllegalArgumentException("Image " + current + " number of components invalid: expected:<" + matrix.getSliceCount() + ">, but got:<" + matrix2.getSliceCount() + ">");
			}
		}
	}

	public final int getRowCount() {
		return imageSource.getImageTotal();
	}

	public final int getPixelCount() {
		return pixelsPerImage;
	}

	public final int getBytesPerImage() {
		// Two bytes per pixel, so 262144 pixels give 524288 bytes.
		return pixelsPerImage * 2;
	}

	public final long getTimeMillis() {
		// Returns bytes per image times image count; the cast makes the multiplication use long
		// arithmetic, so a large series does not overflow int.
		return (long) getBytesPerImage() * getRowCount();
	}

	public final PixelBuffer getImageAt(int row) {
		return new PixelArray(row);
	}

	public abstract FrameBuffer getImage(ImageId imageId);
	public abstract void hideImage(FrameBuffer imageModel);
	public abstract void showImage(FrameBuffer imageModel);

	/**
	 * Does nothing by default; subclasses may override it.
	 */
	public void addImage(FrameBuffer model) {
	}

	public abstract void removeImage(FrameBuffer imageModel);
	public abstract void setImageSelected(FrameBuffer imageModel, boolean selected);
	public abstract boolean containsImage(FrameBuffer imageModel);
	public abstract boolean isImageSelected(FrameBuffer imageModel);
	public abstract void refresh();
	public abstract boolean isVisible();

	public final DatasetSeries getPresentation() {
		return imageSource;
	}

	public final DoubleRange getImageSizes() {
		DoubleRange sizes = new DoubleRange();
		for (ImageId imageId : (List<ImageId>)imageSource.getImageIds()) {
			// Each image's computed range is folded into one DoubleRange; getImage is the
			// subclass's lookup.
			sizes.includeValue(getImage(imageId).computeRange());
		}
		return sizes;
	}

	public String toString() {
		return new StringBuffer().append("VolumeImageManager(").append(imageSource.getSeriesHeader().getSeriesInstanceUid()).append("-").append(imageSource.source.index).append(")").toString();
	}

	public final double getValue() {
		// getValue reads the load factor while setValue calls applyThreshold, so the two act
		// through different series calls.
		return imageSource.getLoadFactor();
	}

	public final void setValue(double v) {
		imageSource.applyThreshold(v);
	}
}
