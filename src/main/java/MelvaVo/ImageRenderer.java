/*
 * An image layer that builds its output from the viewport model's frame buffer. processImage
 * commits the buffer, copies the load fraction, level and displayability into fields of the model,
 * and wraps the buffer as a subsampled image at the model's subsample factor. needsRecompute
 * compares the current image id and subsample factor with the values saved by invalidateState and
 * processImage, so work can be skipped only after invalidateState and before resetState.
 */
package MelvaVo;

import SolneRix.ImageId;

import javax.media.jai.PlanarImage;

public final class ImageRenderer extends ImageLayer {
	private ViewportModel source;
	/**
	 * False from invalidateState until resetState; needsRecompute can report no work only while
	 * this is false.
	 */
	private boolean valid;
	private ImageId lastImageId;
	/**
	 * The subsample factor used for the last output; it is -1 until the first image is built.
	 */
	private int lastIndex;

	public ImageRenderer(ViewportModel source) {
		valid = true;
		lastImageId = null;
		lastIndex = -1;
		this.source = source;
	}

	/**
	 * Commits the view-state buffer (an unread cached image is read back) before anything else,
	 * then copies load fraction, level and displayability into the source when an image is
	 * available.
	 */
	public final PlanarImage processImage(PlanarImage image) {
		FrameBuffer buffer;
		DatasetSeries dataset;
		ImageId id;
		if ((buffer = source.getViewState()) != null) {
			buffer.commit();
		}
		if (source.isImageAvailable()) {
			dataset = source.getSeries();
			id = source.getImageId();
			// The model's panX and panY fields receive the loaded fraction and the image level.
			source.panX = dataset.getLoadedFraction(id);
			source.panY = dataset.getImageLevel(id);
			source.overlayVisible = dataset.hasDisplayableImage(id);
		}
		if ((buffer != null) && buffer.hasContent()) {
			// Fast interpolation overrides the loaded fraction written above with 0.
			if (fastInterpolation) {
				source.panX = 0.0;
			}
			lastIndex = getCurrentIndex();
			return SubsampledImage.create(source.getImageBounds(), buffer, fastInterpolation, lastIndex);
		}
		// Returns null when there is no view state or it has no content.
		return null;
	}

	private ImageId getCache() {
		if (source.isImageAvailable()) {
			return source.getImageId();
		}
		return null;
	}

	private int getCurrentIndex() {
		return source.getSubsampleFactor();
	}

	private boolean isSameImage() {
		ImageId current;
		// Two null ids count as the same image; a non-null id is compared with equals.
		if ((current = getCache()) == null) {
			if (current == lastImageId) {
				return true;
			}
			return false;
		}
		return current.equals(lastImageId);
	}

	public final boolean needsRecompute() {
		if (!valid && isSameImage() && (lastIndex == getCurrentIndex())) {
			return false;
		}
		return true;
	}

	public final void invalidateState() {
		valid = false;
		lastImageId = getCache();
	}

	public final void resetState() {
		valid = true;
	}

	public final void clearImage() {
		super.clearImage();
	}
}
