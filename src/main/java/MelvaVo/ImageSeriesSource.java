/*
 * An image manager for a series that keeps one frame buffer and hands it out for every image id,
 * retargeting it on each request. Display hooks are no-ops or fixed answers: it is never visible,
 * contains and selects every image, and has an empty layout.
 */
package MelvaVo;

import SolneRix.ImageId;

public class ImageSeriesSource extends VolumeImageManager {

	private FrameBuffer placeholderImage; // null if seriesImage is empty
	/**
	 * Set to true as the last step of the constructor, so showImage throws for any call made after
	 * construction.
	 */
	private final boolean constructed;
	private boolean started;

	public ImageSeriesSource(final DatasetSeries seriesImage) {
		super(seriesImage);
		placeholderImage = seriesImage.getImageTotal() > 0 ? createImage() : null;
		if (placeholderImage != null) {
			placeholderImage.finish();
		}
		constructed = true;
		started = false;
	}

	public FrameBuffer createImage() {
		ImageId index = imageSource.getCurrentImageId();
		return new FrameBuffer(this, index);
	}

	public final void refresh() {
		started = true;
		placeholderImage.reset();
	}

	public final boolean isVisible() {
		return false;
	}

	/**
	 * Every caller gets the same buffer object, so a later call also changes the imageId seen by
	 * earlier holders.
	 */
	public final FrameBuffer getImage(ImageId index) {
		placeholderImage.imageId = index;
		return placeholderImage;
	}

	public final void hideImage(FrameBuffer image) {
	}

	public final void showImage(FrameBuffer image) {
		if (constructed)
			throw new IllegalStateException("Method should not be called after construction.");
	}

	public final void removeImage(FrameBuffer image) {
		if (!started)
			throw new IllegalStateException("Method should never be called.");
	}

	public final void setImageSelected(FrameBuffer image, boolean selected) {
	}

	public final boolean containsImage(FrameBuffer image) {
		return true;
	}

	public final boolean isImageSelected(FrameBuffer image) {
		return true;
	}

	public final void selectImage(FrameBuffer image) {
	}

	public final MetricsSource getLayout() {
		return MetricsSource.EMPTY;
	}
}
