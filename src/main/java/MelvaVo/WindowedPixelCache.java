package MelvaVo;

import com.syrobex.lib.imaging.WindowLevel;

/*
 * Computes and caches an 8-bit table of windowed pixel values for a colour
 * map. The table is recomputed when the lock holder reports a change or when
 * different image data is requested.
 */
public final class WindowedPixelCache {

	private final byte[] pixels;

	private ImageData currentWindow = ImageData.identity();

	private final WindowLevelColourmap source;

	private final LockHolder lutCache;

	public WindowedPixelCache(WindowLevelColourmap lutBeingCached) {
		source = lutBeingCached;
		lutCache = new LockHolder(source.listeners);
		// The table has one entry per colourmap index, and the same array is reused and
		// overwritten on each recompute.
		pixels = new byte[source.index];
	}

	public final byte[] getPixels(ImageData data) {
		applyWindow(data);
		return pixels;
	}

	public final void applyWindow(ImageData data) {
		/*
		 * nothing to do unless the lock holder reports a change or the data
		 * differs from the last one used
		 */
		if (lutCache.isLocked() || !data.equals(currentWindow)) {
			// Acquiring the lock clears the change flag, so the next call skips the work unless
			// something changes again.
			lutCache.acquire();
			currentWindow = data;
			int minIndex = 0;
			int maxIndex = 255;
			boolean inverted = source.inverted;
			// Inversion swaps the ends, so low values map to 255 and high values map to 0.
			if (inverted) {
				minIndex = 255;
				maxIndex = 0;
			}
			WindowLevel windowLevelAdjustedToData = computeWindowLevel(source,
					data);

			/*
			 * scale computed once outside the loop
			 */
			double scale = 0;
			// A zero-width window leaves scale at 0, so every index in range maps to minIndex.
			if (windowLevelAdjustedToData.getWidth() != 0) {
				scale = ((double) maxIndex - minIndex)
						/ windowLevelAdjustedToData.getWidth();
			}
			double startOfRange = windowLevelAdjustedToData.getLower();
			// Indices below ceil(lower) are clamped to the low end and those above floor(upper) to
			// the high end. For example, with lower 10, upper 20 and no inversion, index 15 maps
			// to round(5 * 25.5) = 128.
			int floor = (int) Math.ceil(windowLevelAdjustedToData.getLower());
			int ceil = (int) Math.floor(windowLevelAdjustedToData.getUpper());

			for (int i = 0; i < pixels.length; ++i) {
				int u = i < floor ? minIndex : i > ceil ? maxIndex
						: (int) Math.round((i - startOfRange) * scale
								+ minIndex);
				pixels[i] = (byte) u;
			}
		}
	}

	private static WindowLevel computeWindowLevel(
			WindowLevelColourmap colourmap, ImageData data) {
		WindowLevel internalWindow = colourmap.windowLevel;
		// The colourmap's window is moved into the data's value space by transforming both of its
		// ends.
		WindowLevel dataWindow = WindowLevel.createWindowLevelFromRange(data
				.transform(internalWindow.getLower()), data.transform(internalWindow
				.getUpper()));
		return dataWindow;
	}

}
