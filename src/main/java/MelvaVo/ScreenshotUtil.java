/*
 * Renders image views into RGB images for screenshots and thumbnails, and picks file names for
 * saving them. paintView is the shared path: it resizes the view to the target image, then either
 * paints the component or resets the viewport and renders the display state. The remaining helpers
 * work out display sizes, aspect ratios, grid sizes and numbered file names.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

public final class ScreenshotUtil {
	/**
	 * Matches any single backslash, slash, colon, asterisk, question mark, double quote, angle
	 * bracket or pipe; getDefaultFileName replaces each match with a space.
	 */
	public static final String INVALID_FILENAME_REGEX = "[\\\\/:\\*\\?\\\"<>\\|]";

	public static void saveScreenshot(ImageView imageView, File screenshotFile) {
		// TYPE_INT_RGB has no alpha channel.
		BufferedImage img = new BufferedImage(imageView.getSize().width, imageView.getSize().height, BufferedImage.TYPE_INT_RGB);
		paintView(img, imageView, false);
		PrintHelper.writeJpeg(img, 1.0F, screenshotFile);
	}

	public static void paintView(BufferedImage img, ImageView imageView, boolean resetDimensions) {
		Graphics2D g2 = img.createGraphics();
		Dimension size = new Dimension(img.getWidth(), img.getHeight());
		imageView.setSize(size);
		if (resetDimensions) {
			resetViewport(imageView);
			imageView.getDisplayState().render(g2, size);
		} else {
			imageView.paintComponent(g2);
		}
	}

	public static File[] createImageFiles(File directory, String baseName, int n) {
		if (n < 0)
			throw new IllegalArgumentException("numberOfImages (" + n + ") cannot be smaller than 0.");
		String padding = "0000";
		File files[] = new File[n];
		int totalOffset = 0;
		// index advances only on a free name, and totalOffset skips numbers already taken. With
		// base "Scan", n = 2 and "Scan 0001.jpg" present, the result is "Scan 0002.jpg" and "Scan
		// 0003.jpg". n = 0 gives an empty array.
		for (int index = 0; index < files.length;) {
			String separator = " ";
			if (StringCheck.isStringBlank(baseName) || baseName.endsWith("_"))
				separator = "";
			String filename = baseName + separator + padNumber(index + totalOffset + 1, padding) + ".jpg";
			files[index] = new File(directory, filename);
			if (!files[index].exists()) {
				index++;
			} else {
				totalOffset++;
			}
		}

		return files;
	}

	private static String padNumber(int number, String padding) {
		String numStr = Integer.toString(number);
		// Left-pads with zeros to the padding length: 7 gives "0007", while 12345 is left as is.
		if (padding.length() > numStr.length())
			numStr = padding.substring(0, padding.length() - numStr.length()) + numStr;
		return numStr;
	}

	public static void resetViewport(ImageView imageView) {
		imageView.zoomIn(1.0D);
		imageView.setPan(0.0D, 0.0D);
		ImageSlice imgBounds = imageView.getDisplayState().getImageBounds();
		Dimension displaySize = getDisplaySize(imgBounds);
		// After zoom 1 and pan 0, the zoom level becomes display width over height, e.g. 1.5 for
		// 600 × 400.
		imageView.getDisplayState().setZoomLevel(displaySize.getWidth() / displaySize.getHeight());
	}

	public static Dimension getDisplaySize(ImageSlice imageBounds) {
		double aspectRatio = imageBounds.getAspectRatio();
		double width = imageBounds.getWidth();
		double height = imageBounds.getHeight();
		// A 256 × 256 slice becomes 512 × 256 with ratio 2, or 256 × 512 with ratio 0.5; results
		// are truncated to int.
		if (aspectRatio > 1.0D) {
			width *= aspectRatio;
		} else if (aspectRatio < 1.0D) {
			height /= aspectRatio;
		}
		return new Dimension((int) width, (int) height);
	}

	public static Image renderThumbnail(ImageSeries imageSeries, ViewingArea viewingArea, AbstractViewerLayout layout, int frameNumber, int maxWidth, int maxHeight) {
		SeriesView seriesView = layout.createViewport(viewingArea, 0, imageSeries);
		seriesView.updateLayout(new GridLayoutSpec(1, 1));
		ImageView imageView = seriesView.getView(0);
		ViewportModel displayState = imageView.getDisplayState();
		displayState.getDataset().loader.transform(new StackPosition(frameNumber).distanceTo(displayState.getStackPosition()), true);
		ImageSlice bounds = displayState.getImageBounds();
		int width = bounds.getWidth();
		int height = bounds.getHeight();
		int thumbnailWidth;
		int thumbnailHeight;
		// Fits the longer side to its limit and scales the other with integer division. A 512 ×
		// 256 slice in a 128 × 128 box gives 128 × 64. Square images take the height branch.
		if (width > height) {
			thumbnailWidth = maxWidth;
			thumbnailHeight = (height * thumbnailWidth) / width;
		} else {
			thumbnailHeight = maxHeight;
			thumbnailWidth = (width * thumbnailHeight) / height;
		}
		return paintToImage(imageView, new Dimension(thumbnailWidth, thumbnailHeight), false);
	}

	private static BufferedImage paintToImage(ImageView imageView, Dimension size, boolean resetDimensions) {
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		paintView(img, imageView, resetDimensions);
		return img;
	}

	public static String getDefaultFileName(ImageView imgView) {
		if (imgView.presentation != null) {
			if (imgView.presentation.getDatasetMetadata() != null)
				if (imgView.presentation.getDatasetMetadata().study != null) {
					StudyEntry study = imgView.presentation.getDatasetMetadata().study;
					String name = study.description;
					// Falls back to the patient name with '^' turned into spaces, then " - " and
					// the modality. Any missing link on the path returns "".
					if (name == null || name.length() == 0)
						name = study.listener.patientName.replace('^', ' ') + " - " + study.modality;
					return name.replaceAll(INVALID_FILENAME_REGEX, " ");
				}
		}
		return "";
	}

	public static double getAspectRatio(ImageView imgView, boolean useViewSize) {
		// The result is height over width, so an 800 × 600 view gives 0.75; a zero side gives 1.0.
		Dimension viewSize = useViewSize ? imgView.getSize() : getDisplaySize(imgView.getDisplayState().getImageBounds());
		if (viewSize.getWidth() == 0.0D || viewSize.getHeight() == 0.0D)
			return 1.0D;
		else
			return viewSize.getHeight() / viewSize.getWidth();
	}

	public static Dimension computeGridSize(double imgAspectRatio, int nOfImages) {
		// Columns are the rounded square root of n over the ratio, and rows are columns times the
		// ratio, truncated. For example, 12 images at ratio 0.75 give 4 columns and 3 rows.
		int imagesInOneLine = (int) Math.round(Math.sqrt(nOfImages / imgAspectRatio));
		int imagesInOneColumn = (int) (imagesInOneLine * imgAspectRatio);
		return new Dimension(imagesInOneLine, imagesInOneColumn);
	}

}
