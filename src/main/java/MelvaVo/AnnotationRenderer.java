/*
 * Draws one orange line between two image points, mapped to screen points by the transform, and
 * prints an optional caption beside it. paint first clears its record of what was drawn. It skips
 * a line that lies wholly past one viewport edge, strokes the line dash-dot or short-dashed,
 * places the caption, and only then records the line and text it drew. Caption placement uses the
 * font's largest character box, which each paint refreshes. computeBounds reuses that box to size
 * the repaint area: getRegion measures the current line, getRegionBounds measures the one last
 * drawn, and isReady compares the two.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 
 * Class AnnotationRenderer
 * 
 * This class is responsible for drawing a line plus a caption.
 * 
 * The caption is plotted on different sides of the line, 
 * based on where the corresponding image is located in relation to the 
 * viewer's boundaries. 
 */
public final class AnnotationRenderer implements ViewRegion {
        
    public void setLine(ImageViewLine line) {
        this.line = line;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }
    
    public void paint(Graphics2D g2d, ImageViewTransform transform) {
        // Cleared before any early return, so getRegionBounds gives null when nothing was drawn or
        // the line was culled.
        drawnLine = null;
        drawnText = null;

        if (line == null) {
            return;
        }
        
        Point2D start = transform.toScenePoint(line.a);
        Point2D end = transform.toScenePoint(line.b);
        
        // Culls only when both ends are past the same edge; a segment whose ends lie past
        // different edges is still drawn.
        if (isOutside(start, end, transform)) {
            return;
        }
        
        g2d.setPaint(HIGHLIGHT_COLOR);
        // The stroke is restored afterwards, but the orange paint and antialiasing stay set on
        // g2d.
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(dashed ? dashDotStroke() : shortDashStroke());
        GuiUtilities.setAntialiasing(g2d, true);
        g2d.draw(new Line2D.Double(start, end));
        drawLabel(g2d, text, start, end, transform);
        g2d.setStroke(oldStroke);
        
        // Set only after a full draw, so isReady compares against a line that actually reached the
        // screen.
        drawnLine = line;
        drawnText = text;
    }
    
    /**
     * Returns true only when both points lie beyond the same edge of [0, width) x [0, height);
     * with width 500, x values 520 and 600 are outside, but -5 and 510 are not.
     */
    private static boolean isOutside(Point2D start,
                                     Point2D end,
                                     ImageViewTransform transform) {
        
        Dimension viewSize = transform.getViewportSize();
        double width = viewSize.getWidth();
        double height = viewSize.getHeight();
        
        if (start.getX() < 0 && end.getX() < 0) { 
            return true; // to the left 
        } else if (start.getY() < 0 && end.getY() < 0) { 
            return true; // to the top 
        } else if (start.getX() >= width && end.getX() >= width) {
            return true; // to the right 
        } else if (start.getY() >= height && end.getY() >= height) {
            return true; // to the bottom          
        }
        
        return false;
    }
    
    private void drawLabel(Graphics2D g2d,
                           String text,
                           Point2D start,
                           Point2D end,
                           ImageViewTransform transform) {
        // Runs even when text is null, so computeBounds sizes the region with the current font.
        updateCharBounds(g2d); // update the size of the characters
        if (text == null) {
            return;
        }
        Point2D labelLocation = computeLabelPosition(start, end, transform);
        g2d.drawString(text, 
                       (float) labelLocation.getX(), 
                       (float) labelLocation.getY());
    }

    // determine where to draw the caption:
    //  - in order to draw inside the viewport, use the reference point (a or b)
    //    closer (orthogonally) to the side of the viewport we are closer to
    //  - this depends on whether we are above, below, to the left or to the 
    //    right of the (inner) bounding-box (we add some padding)
    // in addition, the rendering for the caption must avoid crossing the 
    // (inner) bounding-box
    private Point2D computeLabelPosition(Point2D start,
                                         Point2D end,
                                         ImageViewTransform transform) {
        // By default the caption goes one character beyond end, along the line. Example, with char
        // box 10x20 and a horizontal line ending at (200,200): x = 200 + 10*(1 - 0.2) = 208 and y
        // = 200 + 20*(0 + 0.3) = 206.
        Point2D direction = normalizedDirection(start, end);
        Point2D charDirection = perpendicular(direction);
        Point2D referencePoint = end;
        
        double scaleFactor = UNIT_SCALE;
        Point2D scale = direction;

        Dimension viewSize = transform.getViewportSize();
        double width = viewSize.getWidth();
        double height = viewSize.getHeight();
        
        // The band kept free along each edge is two character boxes wide; a 10x20 box in a 500x400
        // view gives 20 px at left and right and 40 px at top and bottom.
        double horizontalPadding = BOX_PADDING_FACTOR * charBounds.getWidth();
        double verticalPadding = BOX_PADDING_FACTOR * charBounds.getHeight();
        // The view is smaller than the band, so the caption is sent to the upper left of the
        // viewport, out of sight.
        if (horizontalPadding > width || verticalPadding > height) {
            return new Point2D.Double(-100, -100);
        }

        double x = referencePoint.getX();
        double y = referencePoint.getY();

        // check if we are in the preferred corner
        if (x < horizontalPadding
             || x >= width - horizontalPadding
             || y < verticalPadding
             || y >= height - verticalPadding) { // perform the projection
            // from now on -1.0 is one space in the opposite direction
            scaleFactor = -UNIT_SCALE;
            x = start.getX();
            y = start.getY();
            // A start point inside the band slides along the line to the band edge, and the offset
            // turns sideways. The vertical check runs second, so it can override x set here.
            if (direction.getX() != 0) {
                if (x < horizontalPadding) {
                    x = horizontalPadding;
                    // interpolate, given the clamped x, returns the matching y on the line.
                    y = interpolate(start, direction, x, false);
                    scale = charDirection;
                } else if (x >= width - horizontalPadding) {
                    x = width - horizontalPadding;
                    y = interpolate(start, direction, x, false);
                    scale = charDirection;
                }
            }
            if (direction.getY() != 0) {
                if (y < verticalPadding) {
                    y = verticalPadding;
                    x = interpolate(start, direction, y, true);
                    scale = charDirection;
                } else if (y >= height - verticalPadding) {
                    y = height - verticalPadding;
                    x = interpolate(start, direction, y, true);
                    scale = charDirection;
                }
            }
        }
        
        // The final offset is in character units: one unit along scale, signed by scaleFactor,
        // then nudged left by 0.2 of a width and down by 0.3 of a height.
        x += (charBounds.getWidth()
             * (scaleFactor * scale.getX() * UNIT_SCALE - TEXT_OFFSET_X));
        y += (charBounds.getHeight() 
             * (scaleFactor * scale.getY() * UNIT_SCALE + TEXT_OFFSET_Y));
        
        return new Point2D.Double(x, y);
    }
    
    // given a point on a line, the line's direction and an x or y coordinate,
    // find the other coordinate of the point on that line
    private static double interpolate(Point2D start,
                                      Point2D direction,
                                      double coordinate,
                                      boolean yToX) {
        double primary = yToX ? start.getY() : start.getX();
        double secondary = yToX ? start.getX() : start.getY();
        double deltaPrimary = yToX ? direction.getY() : direction.getX();
        double deltaSecondary = yToX ? direction.getX() : direction.getY();
        
        // This guards the division; it returns start's other coordinate unchanged. The callers
        // here only call when this delta is nonzero.
        if (deltaPrimary == 0) {
            return secondary;
        }
        
        // Example: start (0,0), direction (0.6,0.8), x = 30 gives y = 30 * 0.8 / 0.6 = 40.
        return secondary + (coordinate - primary) * deltaSecondary / deltaPrimary;
    }
    
    private static Point2D normalizedDirection(Point2D start,
                                               Point2D end) {
        double dx = (end.getX() - start.getX());
        double dy = (end.getY() - start.getY());
        double d = Math.sqrt(dx * dx + dy * dy);
        // For a zero-length line the result stays (0,0), so the later clamps are skipped and the
        // along-line offset is zero.
        if (d > 0) {
            dx /= d;
            dy /= d;
        }
        return new Point2D.Double(dx, dy);
    }
    
    private static Point2D perpendicular(Point2D dir) { 
        // Turns the vector by a quarter; (1,0) becomes (0,1).
        return new Point2D.Double(-dir.getY(), dir.getX());
    }
    
    private void updateCharBounds(Graphics2D g2d) { 
        charBounds = g2d.getFont().getMaxCharBounds(g2d.getFontRenderContext());
    }
    
    private static BasicStroke shortDashStroke() {
        // One-pixel line, 8 px on and 8 px off, phase 3.
        return new BasicStroke(1.0f,
                                BasicStroke.CAP_BUTT,
                                BasicStroke.JOIN_MITER,
                                5.0f,
                                new float[] { 8.0f },
                                3.0f);
    }

    private static BasicStroke dashDotStroke() {
        // One-pixel line, 2 px on and 8 px off, phase 3.
        return new BasicStroke(1.0f,
                                BasicStroke.CAP_BUTT,
                                BasicStroke.JOIN_MITER,
                                5.0f,
                                new float[] { 2.0f, 8.0f },
                                3.0f);
    }
    
    public Rectangle getRegion(ImageViewTransform transform) {
        return computeBounds(line, text, transform);
    }
    
    private Rectangle computeBounds(ImageViewLine candidate,
                                    String text,
                                    ImageViewTransform transform) {
        if (candidate == null) {
            return null;
        }
        
        Point2D a = transform.toScenePoint(candidate.a);
        Point2D b = transform.toScenePoint(candidate.b);
 
        // The character height sizes the padding. It falls back to 20 until the first paint sets
        // charBounds.
        double width = DEFAULT_LINE_HEIGHT;
        if (charBounds != null) {
            width = charBounds.getHeight();
        }
        int nchars = ((text == null) ? 0 : text.length());
        // Example: text "abc", char height 20: padding = (3 + 1 + 0.3) * 20 = 86.
        double padding = 
            (nchars
              + UNIT_SCALE 
              + Math.max(TEXT_OFFSET_X, TEXT_OFFSET_Y)) * width;
        
        double x, y, w, h;
        if (a.getX() < b.getX()) {
            x = a.getX();
            w = (b.getX() - a.getX());
        } else {
            x = b.getX();
            w = (a.getX() - b.getX());
        }
        if (a.getY() < b.getY()) {
            y = a.getY();
            h = (b.getY() - a.getY());
        } else {
            y = b.getY();
            h = (a.getY() - b.getY());
        
        }
        
        // The box grows by padding on the left and top and by twice padding plus one in size;
        // a=(10,10), b=(110,60) gives (-76,-76,273,223).
        x = Math.round(x - padding);
        y = Math.round(y - padding);
        w = Math.round(w + BOX_PADDING_FACTOR * padding + UNIT_SCALE);
        h = Math.round(h + BOX_PADDING_FACTOR * padding + UNIT_SCALE);
        return new Rectangle((int) x, (int) y, (int) w, (int) h);
    }
    
    public Rectangle getRegionBounds(ImageViewTransform transform) {
        return computeBounds(drawnLine, drawnText, transform);
    }
    
    // true when the line differs from the one last drawn
    public boolean isReady() {
        // When nothing has been drawn, the renderer is ready only if a line is set. Otherwise the
        // decision comes from isParallelWithin with tolerance EPSILON.
        if (drawnLine == null) {
            return line != null;
        }
        return !drawnLine.isParallelWithin(line, EPSILON);
    }
    
    private static final Color HIGHLIGHT_COLOR = Color.ORANGE;
    private static final double UNIT_SCALE = 1.0;
    private static final double BOX_PADDING_FACTOR = 2.0; 
    private static final double TEXT_OFFSET_X = 0.2;
    private static final double TEXT_OFFSET_Y = 0.3;
    private static final double DEFAULT_LINE_HEIGHT = 20.0;
    private static final double EPSILON = 1e-6;
    
    /**
     * Written only by paint, and cleared at the start of every paint.
     */
    private ImageViewLine drawnLine = null;
    private String drawnText = null;
    
    /**
     * Public, so these can be set directly as well as through the setters.
     */
    public ImageViewLine line = null;
    public String text = null;
    public boolean dashed = false;
    
    /**
     * Null until the first paint; label placement and region sizing both depend on it.
     */
    private Rectangle2D charBounds = null;
}
