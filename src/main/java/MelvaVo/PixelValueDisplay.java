/*
 * Shows the pixel value under a view point in the status display. showPixelValue maps the point
 * into image coordinates, and formatPixelValue reads the sample there. The display is cleared when
 * no image is available.
 */
package MelvaVo;

import StringUtilities.PrintfFormat;
import StringUtilities.UiString;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

public final class PixelValueDisplay {

	private static final PrintfFormat valueFormat = new PrintfFormat("%.2f");

	public static void showPixelValue(ImageView imageView, Point2D point) {
		StatusDisplay statusDisplay = imageView.presentation.parentPanel.context.bottomPanel;
		if (!imageView.getDisplayState().isImageAvailable()) {
			statusDisplay.clearPixelValue();
			return;
		}
		ImageViewTransform transform = imageView.getDisplayState().geometry;
		Point2D imagePoint = transform.toViewPoint(point);
		statusDisplay.showPixelValue(imagePoint, formatPixelValue(imageView.getDisplayState(), imagePoint));
	}

	private static String formatPixelValue(ViewportModel displayState, Point2D point) {
		FrameBuffer imageData = displayState.getViewState();
		if (imageData == null)
			return null;

		ImageSlice imageBounds = displayState.getImageBounds();
		int x = (int) Math.round(point.getX());
		int y = (int) Math.round(point.getY());
		// Coordinates are rounded first; a point outside the slice, or a missing frame buffer,
		// yields null.
		if (x < 0 || x >= imageBounds.getWidth() || y < 0 || y >= imageBounds.getHeight())
			return null;

		int nc = imageBounds.getSliceCount();
		// The index is row-major: in a 512-wide image, point (10, 2) gives offset 10 + 2 × 512 =
		// 1034.
		int offset = x + y * imageBounds.getWidth();
		String photometricInterpretation = displayState.getSeriesOrEmpty().getSeriesHeader().getElementValueString(displayState.getSeries().resolveImageId(displayState.getImageId()), 462, "");
		// Monochrome images show one sample, converted by toRealValue and printed to two decimals.
		// Other images show the nc samples read by copyPixelsToInt, joined by commas.
		if (photometricInterpretation.equals("MONOCHROME1") || photometricInterpretation.equals("MONOCHROME2")) {
			return valueFormat.sprintf(imageBounds.toRealValue(imageData.getPixel(offset * nc)));
		} else {
			int intData[] = new int[nc];
			imageData.copyPixelsToInt(offset, 1, intData, 0, 1, 1, nc);
			return UiString.array(intData, ",");
		}
	}

	public static void hidePixelValue(ImageView imageView) {
		imageView.presentation.parentPanel.context.bottomPanel.clearPixelValue();
	}
}
