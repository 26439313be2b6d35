/*
 * Places the first three children as small panes stacked along the left edge and the fourth as a
 * large pane filling the remaining width over the full height; further children are hidden. When
 * the container is narrower than it is tall, the computation runs on swapped width and height.
 * dimensionFor and pointFor then swap every size and position back, so the stack becomes a row
 * across the top. It reports a zero minimum and preferred size, and any two instances are equal.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.Icon;

/**
 * The three plus one layout arranges four panes. The first three are stack vertically on the left side. The fourth is on the right side and
 * takes up the entire height of the layout area;
 */
public final class ThreePlusOneLayout extends ViewLayout {
    private static final int PANE_COUNT = 3;
    private static final String LAYOUT_NAME = "ThreePlusOne Layout";

    public void layoutContainer(Container parent) {
        Component[] items = parent.getComponents();
        // With fewer than four children, nothing is resized or moved.
        if (items.length < PANE_COUNT + 1) {
            return; // don't process, we only support PANE_COUNT + 1 or more panes
        }
        boolean flipDimensions = false;
        Dimension parentSize = parent.getSize();
        if (parentSize.width < parentSize.height) {
            flipDimensions = true;
            // Example: a 600x800 container is treated as 800x600. The three small panes end up
            // 200x200 at x = 0, 200 and 400 with y = 0, and the large pane is 600x600 at 0,200.
            parentSize = new Dimension(parentSize.height, parentSize.width);
        }
        int smallPaneHeight = parentSize.height / PANE_COUNT;
        // The last small pane takes the rounding remainder; e.g. with a height of 601 the small
        // panes are 200, 200 and 201 high.
        int bigPaneHeight = parentSize.height - (smallPaneHeight * (PANE_COUNT - 1));
        // The small-pane width is capped at half the width and at the small-pane height; e.g.
        // 800x600 gives 200, which leaves the large pane 600 wide.
        int smallPaneWidth = Math.min(parentSize.width / 2, smallPaneHeight);
        
        for (int i = 0; i < PANE_COUNT; ++i) {
            Component item = items[i];
            int paneHeight = (i == PANE_COUNT - 1) ? bigPaneHeight : smallPaneHeight;
            item.setSize(dimensionFor(smallPaneWidth, paneHeight, flipDimensions));
            item.setLocation(pointFor(0, i * smallPaneHeight, flipDimensions));
        }
        Component rightItem = items[PANE_COUNT];
        rightItem.setSize(dimensionFor(parentSize.width - smallPaneWidth, parentSize.height, flipDimensions));
        rightItem.setLocation(pointFor(smallPaneWidth, 0, flipDimensions));
        for (int i = PANE_COUNT + 1; i < items.length; ++i) {
            items[i].setVisible(false);
        }
    }

    private static Dimension dimensionFor(int width, int height, boolean flipDimensions) {
        return flipDimensions ? new Dimension(height, width) : new Dimension(width, height);
    }

    private static Point pointFor(int x, int y, boolean flipDimensions) {
        return flipDimensions ? new Point(y, x) : new Point(x, y);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the type, which matches the constant hashCode.
        if (!(obj instanceof ThreePlusOneLayout)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public int getPadding() {
        return 4;
    }

    @Override
    public String getName() {
        return LAYOUT_NAME;
    }

    @Override
    public String toString() {
        return LAYOUT_NAME;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

}
