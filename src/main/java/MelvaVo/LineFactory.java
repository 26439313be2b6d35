package MelvaVo;

import StringUtilities.StringJoin;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;

/**
 *  This class represents a text graphic annotation, positioned
 *  with respect to an image.  It has an anchor point, which is
 *  either in image coordinates, or in normalized view coordinates
 *  (0..1).  Drawing the annotation is done by drawing the text at the
 *  anchor point.  If the anchor point is not in image coordinates,
 *  the text may not be located within the image, where the "image" is
 *  taken to mean those coordinates from (0, 0) to (width, height).
 */
public final class LineFactory extends GraphicShape {
    /**
     * Cloned in the constructor, so later changes to the caller's point do not move this
     * annotation.
     */
    private Point2D anchor;
    private boolean sliceCoordinates; // true for slice coordinates, false
                                      // for normalized view coordinates (0-1.0)
    private String[] lines; // text lines to be displayed

    /**
     * Both the anchor and the line array are copied, so the caller may reuse them. Neither anchor
     * nor lines may be null.
     */
    public LineFactory(Point2D anchor, boolean isSliceCoords, String[] lines) {
        this.anchor = (Point2D) anchor.clone();
        this.sliceCoordinates = isSliceCoords;
        this.lines = new String[lines.length];
        System.arraycopy(lines, 0, this.lines, 0, lines.length);
    }

    /**
     * Text is split into one entry per line break. An empty text gives a single empty line.
     */
    public LineFactory(Point2D anchor, boolean isSliceCoords, String text) {
        this(anchor, isSliceCoords, splitLines(text));
    }

    /**
     * This class does not expose its data for modification, so copies are not
     * required.  This just returns itself.
     */
    public GraphicShape copy() {
        return this;
    }

    /**
     * Two annotations are near when their anchors are within precision, they use the same
     * coordinate kind and they have the same number of lines. Lines must also match after trimming
     * surrounding whitespace, and a null line matches only a null line.
     */
    public boolean isNear(GraphicShape annotation, double precision) {
        if (!(annotation instanceof LineFactory)) {
            return false;
        }

        LineFactory other = (LineFactory) annotation;

        // An exact check on sliceCoordinates is needed because we're
        // comparing the coordinates with full doubles
        boolean nearSoFar = 
            isWithin(anchor, other.anchor, precision) &&
            (sliceCoordinates == other.sliceCoordinates) &&
            (lines.length == other.lines.length);

        if (nearSoFar) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] == null) {
                    if (other.lines[i] != null) {
                        return false;
                    }
                } else if (!lines[i].trim().equals(other.lines[i].trim())) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        StringBuffer result = new StringBuffer("RenderableText(");
        result.append(anchor);
        result.append(", isSliceCoordinates = " + sliceCoordinates + ", ");
        if ((lines == null) || (lines.length == 0)) {
            result.append("\"\"");
        } else {
            for (int i = 0; i < lines.length; i++) {
                result.append("\"");
                result.append(lines[i]);
                result.append("\"");
                if (i < lines.length - 1) {
                    result.append(", ");
                }
            }
        }
        result.append(")");
        return result.toString();
    }

    /**
     * Each of "\n", "\n\r", "\r\n" and a lone "\r" counts as one break, so "a\r\nb\rc" gives ["a",
     * "b", "c"]. String.split drops trailing empty strings, so "a\n" gives ["a"].
     */
    private static String[] splitLines(String s) {
        return s.split("\n\r?|\r\n?");
    }

    /**
     * Lines are stacked downward from the anchor, each one max character height below the last.
     * With a height of 12, the third line is drawn at anchor y + 24. The anchor is the baseline
     * origin of the first line.
     */
    public void draw(Graphics2D g2, ImageViewTransform mapper) {
        Font font = g2.getFont();

        Point2D screenPoint = getAnchorPoint(mapper);
        FontRenderContext context = g2.getFontRenderContext();
        double lineY = font.getMaxCharBounds(context).getHeight();

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];

            // Don't let the text string be empty, or the text line will
            // have no height, and the multiple lines will get piled up
            if (line.length() == 0) {
                line = " ";
            }
            TextLayout layout = new TextLayout(line, font, context);
            layout.draw(g2, (float) screenPoint.getX(),
                        (float) (screenPoint.getY() + (i * lineY)));
        }
    }

    /**
     * Slice coordinates go through the mapper. View coordinates are fractions of the viewport, so
     * (0.5, 0.25) in an 800x600 viewport gives (400, 150).
     */
    private Point2D getAnchorPoint(ImageViewTransform mapper) {
        if (sliceCoordinates) {
            return mapper.toScenePoint(anchor);
        } else {
            Dimension size = mapper.getViewportSize();

            return new Point2D.Double(anchor.getX() * size.getWidth(),
                                      anchor.getY() * size.getHeight());
        }
    }

    /**
     * These two strings are the only units that read() accepts.
     */
    private String getUnits() {
        return sliceCoordinates ? "PIXEL"
                                : "DISPLAY";
    }
    
    public boolean isSelected() {
        return true;
    }

    /**
     * Units, the joined text, anchor x and y (as values 0 and 1) and "N" are all written under the
     * same entry (1381, level, 1387, number).
     */
    public void writeSequences(DicomObject object,
                               int level,
                               int number) throws DicomException {
        Sequences writer = new Sequences(object);

        writer.set(1381, level,
                   1387, number,
                   1384, getUnits());
        // All lines are written as one newline separated string.
        writer.set(1381, level,
                   1387, number,
                   1386, joinLines());

        Point2D dicomPoint = anchor;

        // Slice coordinates are shifted by half a pixel before writing.
        if (sliceCoordinates) {
            // read() subtracts the same half pixel, so a write followed by a read gives back the
            // original anchor.
            dicomPoint = ImageViewTransform.addHalfPixel(anchor);
        }
        writer.set(1381, level,
                   1387, number,
                   1391, new Double(dicomPoint.getX()), 0);
        writer.set(1381, level,
                   1387, number,
                   1391, new Double(dicomPoint.getY()), 1);

        writer.set(1381, level,
                   1387, number,
                   1392, "N");
    }

    /**
     * This method always throws. Callers rely on that even where the compiler cannot see it.
     */
    private static void fail(DicomObject object,
                             String reason) throws DicomException {
        throw new DicomException(reason + " in DICOM UID = " + object.getS(63));
    }

    /**
     * Reads one entry in the layout that writeSequences produces. It fails on an empty sequence at
     * this level, on units other than PIXEL or DISPLAY, and on anchor values that are missing or
     * not Float.
     */
    public static LineFactory read(DicomObject object,
                                     int level,
                                     int number) throws DicomException {
        Sequences reader = new Sequences(object);
        int seqCount = reader.getSize(1381,
                                      level,
                                      1387);

        if (seqCount == 0) {
            fail(object, "Did not find text object sequence");
        }

        boolean isPixelUnits;
        String units = reader.getS(1381,
                                   level,
                                   1387,
                                   number,
                                   1384);

        if ("PIXEL".equals(units)) {
            isPixelUnits = true;
        } else if ("DISPLAY".equals(units)) {
            isPixelUnits = false;
        } else {
            fail(object, "Cannot handle graphic annotation with units of " + units);
            // The compiler doesn't know fail() won't return and thinks that isPixelUnits
            // won't be defined, so we set it here
            isPixelUnits = false;
        }

        String text = reader.getS(1381,
                                  level,
                                  1387,
                                  number,
                                  1386);
        // Missing text is read as a single empty line rather than failing.
        if (text == null) {
            text = "";
        }

        Point2D point;
        try {
            // Anchor values must be Float objects. Anything else, including a missing value, ends
            // up in the catch below.
            float x = ((Float) reader.get(1381,
                                          level,
                                          1387,
                                          number,
                                          1391, 0)).floatValue();
            float y = ((Float) reader.get(1381,
                                          level,
                                          1387,
                                          number,
                                          1391, 1)).floatValue();

            point = new Point2D.Float(x, y);
            if (isPixelUnits) {
                point = ImageViewTransform.subtractHalfPixel(point);
            }
        } catch (Exception e) {
            // The original stack trace is kept, so callers handle a single exception type and can
            // still see where reading failed.
            DicomException de = new DicomException("Error reading anchor point coordinates from text object");
            de.setStackTrace(e.getStackTrace());
            throw de;
        }
        // PIXEL units become slice coordinates, and DISPLAY units become view coordinates.
        return new LineFactory(point, isPixelUnits, text);
    }

    private boolean isSliceCoordinates() {
        return sliceCoordinates;
    }

    private Point2D getAnchor() {
        return anchor;
    }

    private String[] getLines() {
        return lines;
    }

    private String joinLines() {
        return StringJoin.arrayJoin(lines, "\n");
    }
}
