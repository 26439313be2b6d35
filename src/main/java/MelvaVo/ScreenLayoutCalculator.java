/*
 * Sizes image grids so they split evenly across the physical screens a region spans, and finds
 * which of those screens a view sits on. A screen counts as spanned using a 0.5 overlap fraction,
 * both when sizing grids and when locating views.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.ScreenConfiguration;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Rectangle;

public final class ScreenLayoutCalculator {
	private static final double overlapFraction = 0.5;

	public static GridLayoutSpec computeGridLayout(final int entryCount, final Rectangle target) {
		//Figure out how wide the screen is
		//Find the best number of rows/columns to divide an image up to without it looking stretched

		final ScreenConfiguration screens;
		screens = GuiUtilities.getScreenConfiguration();
		final int screenColumns, screenRows;
		screenColumns = screens.getHorizontallySpannedScreens(target, overlapFraction).length;
		screenRows = screens.getVerticallySpannedScreens(target, overlapFraction).length;

		final int cellWidth, cellHeight;
		cellWidth = (int) target.getWidth() / screenColumns;
		cellHeight = (int) target.getHeight() / screenRows;

		double ratioError;
		double bestError = Double.MAX_VALUE;
		int bestColumns = 1;
		int bestRows = 1;
		// Tries each factor pair of entryCount (x columns, y rows) and keeps the pair whose cells
		// on one screen are closest to square; on a tie the first pair found is kept. Example: 6
		// entries on one 1920x1080 screen give 3 columns by 2 rows, with cells of 640x540 (error
		// about 0.19), beating 2x3 (960x360) and 6x1. Note that cellWidth / x and cellHeight / y
		// are integer divisions.
		for (int y = 1; y <= entryCount; y++) {
			//Only pairs whose product does not exceed the entry count are considered
			for (int x = 1; (x * y) <= entryCount; x++) {
				if (x * y == entryCount) {
					double scaleRatio;

					//This isn't the most accurate metric, but it does a decent job
					scaleRatio = Math.abs((double)(cellWidth / x) / (cellHeight / y));
					if (scaleRatio < 1.0) {
						scaleRatio = 1.0 / scaleRatio;
					}
					ratioError = Math.abs(1.0 - scaleRatio);
					if (ratioError < bestError) {
						bestError = ratioError;
						bestRows = y;
						bestColumns = x;
					}
				}
			}
		}

		// The per-screen grid is repeated on every spanned screen, so a 3x2 grid over two
		// side-by-side screens becomes 2 rows by 6 columns.
		return new GridLayoutSpec((bestRows * screenRows), (bestColumns * screenColumns));
	}

	public static int computeScreenIndex(final SeriesView presentation) {
		return computeScreenIndex(presentation.parentPanel.getBounds(), presentation.getBounds());
	}

	public static int computeScreenIndex(final ImageView presentation) {
		return computeScreenIndex(presentation.presentation.getBounds(), presentation.getBounds());
	}

	private static int computeScreenIndex(final Rectangle content, final Rectangle viewBounds) {
		final ScreenConfiguration screens = GuiUtilities.getScreenConfiguration();
		final int columns = screens.getHorizontallySpannedScreens(content, overlapFraction).length;
		final int rows = screens.getVerticallySpannedScreens(content, overlapFraction).length;
		return computeIndexInGrid(content, viewBounds, rows, columns);
	}

	private static int computeIndexInGrid(final Rectangle content, final Rectangle viewBounds,
			final int rows, final int columns) {
		final int screenWidth = content.width / columns;
		final int screenHeight = content.height / rows;
		final int centerX = viewBounds.x + (viewBounds.width / 2);
		final int centerY = viewBounds.y + (viewBounds.height / 2);

		// Gives the row-major index of the screen holding the view's center; the center is not
		// offset by the content's x or y. Example: content 3840 wide split into two columns gives
		// a screenWidth of 1920, so a center x of 2500 falls in column 1, which is index 1 in a
		// single row.
		final int xIndex = centerX / screenWidth;
		final int yIndex = centerY / screenHeight;
		return (yIndex * columns) + xIndex;
	}

	/**
	 * Calculates the layout for a single entry over the displayer's area
	 */
	public static ViewLayout getLayoutSize(final ViewingArea displayer) {
		final GridLayoutSpec spec;
		// With one entry the only pair is 1x1, so the result is one cell per spanned screen.
		spec = computeGridLayout(1, displayer.context.getBounds());
		return new GridLayoutSpec(spec.getRowCount(), spec.getColumnCount());
	}

	public static ViewLayout getLayoutSizeFor(final SeriesView displayer) {
		final GridLayoutSpec spec;
		spec = computeGridLayout(1, displayer.getBounds());
		return new GridLayoutSpec(spec.getRowCount(), spec.getColumnCount());
	}

	public static ImageSize toGridDimensions(final ViewLayout layout) {
		if (layout instanceof GridLayoutSpec) {
			final GridLayoutSpec grid = (GridLayoutSpec) layout;
			return new ImageSize(grid.getRowCount(), grid.getColumnCount());
		}
		// Any layout that is not a grid spec maps to a single 1x1 cell.
		return new ImageSize(1, 1);
	}

}
