/*
 * Draws centimetre rulers near the bottom and/or left edge of an image, given pixel spacing in
 * millimetres per pixel. drawScales and getBoundingBox share the same steps: tick count from
 * mLengthFactor of each side, tick length from the longer side, then validateRuler, then
 * createScale. createScale builds a path with one unit per tick and stretches x so that each unit
 * is one centimetre. drawScales then moves the horizontal ruler to the bottom centre and rotates
 * the vertical one to the left centre. The style picks a black one-pixel shadow under the ruler
 * colour, a plain ruler colour, or a threshold composite that paints each stroke pixel black or
 * white against what lies beneath it.
 */
package com.syrobex.lib.dcmtojpeg;

import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class ScaleRuler
{
    /**
     * Instances act as enum constants and are compared by identity with ==.
     */
    public static class RulerStyle
    {
        public static final RulerStyle COMPOSITE = new RulerStyle();
        public static final RulerStyle SHADOWED = new RulerStyle();
        public static final RulerStyle SOLID_COLOR = new RulerStyle();

        private RulerStyle() { }
    }

    public static class Axis
    {
        public static final Axis HORIZONTAL = new Axis();
        public static final Axis VERTICAL = new Axis();
        public static final Axis BOTH = new Axis();

        private Axis() { }
    }

    /**
     * A null style is neither SHADOWED nor COMPOSITE, so the ruler is drawn in mRulerColor.
     */
    private RulerStyle mRulerStyle;
    private Color mRulerColor = Color.ORANGE;
    /**
     * Gap in pixels between the ruler's baseline and the image edge.
     */
    private int mMargin = 10;
    private Axis mAxis = Axis.BOTH;
    /**
     * Fraction of each image side that the ruler may span, e.g. 0.6 of 512 pixels gives 307.2
     * pixels.
     */
    private double mLengthFactor = DEFAULT_VIEWPORT_LENGTH_FACTOR;

    private static final double DEFAULT_VIEWPORT_LENGTH_FACTOR = 0.6;
    /**
     * Long tick length as a share of the longer side: 512 × 0.025 = 12.8 pixels; short ticks are
     * half of that.
     */
    private static final double TICK_LENGTH_VIEWPORT_FACTOR = 0.025;
    private static final double MINIMUM_TICK_LENGTH = 2.0;
    /**
     * Below 4 pixels per centimetre the ticks would crowd together, so validateRuler skips
     * drawing.
     */
    private static final int MINIMUM_PIXELS_PER_CM = 4;
    /**
     * Shared by every instance; it holds no state, and a new context is made per draw.
     */
    private static final ScalebarComposite SBC = new ScalebarComposite();

    /**
     * The axis stays BOTH and the colour stays orange.
     */
    public ScaleRuler(RulerStyle style, int margin)
    {
        mLengthFactor = DEFAULT_VIEWPORT_LENGTH_FACTOR;
        mRulerStyle = style;
        mMargin = margin;
    }

    /**
     * The margin keeps its default of 10.
     */
    public ScaleRuler(RulerStyle style, Axis axis, Color color, double lengthFactor)
    {
        mRulerStyle = style;
        mAxis = axis;
        mRulerColor = color;
        mLengthFactor = lengthFactor;
    }

    public ScaleRuler(Color color, int margin)
    {
        mRulerStyle = RulerStyle.SOLID_COLOR;

        mRulerColor = color;
        mMargin = margin;
    }

    public void setColor(Color color)
    {
        mRulerColor = color;
    }

    public void setMargin(int margin)
    {
        mMargin = margin;
    }

    /**
     * Shadows are drawn before the rulers so that the coloured ruler lies on top. Only the
     * composite is restored afterwards; the colour set here stays on the graphics object.
     */
    public void drawScales(Graphics2D imgGraphics, int width, int height, double horizontalPixelSpacing, double verticalPixelSpacing)
    {
        int nHorizontalTicks = getNumberOfTicks(width, horizontalPixelSpacing);
        int nVerticalTicks = getNumberOfTicks(height, verticalPixelSpacing);

        double longTickLength = getLongTickLength(width, height);

        if (!validateRuler(horizontalPixelSpacing, verticalPixelSpacing, nHorizontalTicks, nVerticalTicks, longTickLength))
            return;

        // The rulers are built even for an axis that is not drawn, because the later steps use
        // both shapes.
        Shape horizontalRuler = createScale(nHorizontalTicks, horizontalPixelSpacing, longTickLength);

        Shape verticalRuler = createScale(nVerticalTicks, verticalPixelSpacing, longTickLength);

        horizontalRuler = moveToBottomCenter(horizontalRuler, longTickLength, width, height);

        verticalRuler = rotate90AndMoveToLeftCenter(verticalRuler, longTickLength, height);

        if (mRulerStyle == RulerStyle.SHADOWED)
        {
            imgGraphics.setColor(Color.BLACK);

            if (drawHorizontalScale())
                imgGraphics.draw(createShadow(horizontalRuler));
            if (drawVerticalScale())
                imgGraphics.draw(createShadow(verticalRuler));
        }

        Composite oldComposite = imgGraphics.getComposite();

        if (mRulerStyle == RulerStyle.COMPOSITE)
            imgGraphics.setComposite(SBC);
        else
            imgGraphics.setColor(mRulerColor);

        if (drawHorizontalScale())
            imgGraphics.draw(horizontalRuler);
        if (drawVerticalScale())
            imgGraphics.draw(verticalRuler);

        if (mRulerStyle == RulerStyle.COMPOSITE)
            imgGraphics.setComposite(oldComposite);
    }

    /**
     * The box is taken from the shapes before they are moved or rotated, so it is in ruler-local
     * coordinates and the vertical ruler's length lies along x.
     */
    public Rectangle getBoundingBox(int width, int height, double horizontalPixelSpacing, double verticalPixelSpacing)
    {
        int nHorizontalTicks = getNumberOfTicks(width, horizontalPixelSpacing);
        int nVerticalTicks = getNumberOfTicks(height, verticalPixelSpacing);

        double longTickLength = getLongTickLength(width, height);

        if (!validateRuler(horizontalPixelSpacing, verticalPixelSpacing, nHorizontalTicks, nVerticalTicks, longTickLength))
            return new Rectangle();

        Shape horizontalRuler = createScale(nHorizontalTicks, horizontalPixelSpacing, longTickLength);

        Shape verticalRuler = createScale(nVerticalTicks, verticalPixelSpacing, longTickLength);

        Rectangle boundingBox = new Rectangle();
        if (drawHorizontalScale())
            boundingBox.add(horizontalRuler.getBounds());
        if (drawVerticalScale())
            boundingBox.add(verticalRuler.getBounds());

        return boundingBox;
    }

    /**
     * Tick i sits at x = i, so n ticks span n − 1 units. The x-scale then turns each unit into one
     * centimetre of pixels, while y stays in pixels from 0 to longTickLength.
     */
    private static Shape createScale(int numberOfTicks, double pixelSpacing, double longTickLength)
    {
        double shortTickLength = longTickLength / 2;

        GeneralPath scale = new GeneralPath();

        for (int i = 0; i < numberOfTicks; i++)
        {
            // Every fifth tick counted from the middle index is long. For n = 11 the middle is 5,
            // so ticks 0, 5 and 10 are long (Java gives −5 % 5 == 0); for n = 7 only tick 3 is
            // long. Rulers of one or two ticks have only short ticks.
            if (numberOfTicks > 2 && (i - numberOfTicks / 2) % 5 == 0){
                // long tick
                scale.moveTo(i, 0);
            } else {
                scale.moveTo(i, (float) shortTickLength);
            }

            scale.lineTo(i, (float) longTickLength);
        }

        // Long line at the bottom
        scale.moveTo(0, (float) longTickLength);
        // The baseline runs from the first tick to the last at the ticks' lower end.
        scale.lineTo(numberOfTicks - 1, (float) longTickLength);

        AffineTransform at = new AffineTransform();
        // Only x is scaled: at 0.5 mm per pixel, one unit becomes 20 pixels.
        at.scale(pixelsPerCm(pixelSpacing), 1.0);

        return at.createTransformedShape(scale);
    }

    private Shape createShadow(Shape ruler)
    {
        AffineTransform at = new AffineTransform();
        // Offsets the copy one pixel right and one pixel down.
        at.translate(1.0, 1.0);

        return at.createTransformedShape(ruler);
    }

    private Shape moveToBottomCenter(Shape ruler, double longTickLength, int width, int height)
    {
        double dx = (width - ruler.getBounds().getWidth()) / 2;
        // The shape's y runs from 0 to longTickLength, so the baseline ends up at height − mMargin
        // and the ticks point up into the image.
        double dy = height - longTickLength - mMargin;

        AffineTransform at = new AffineTransform();
        at.translate(dx, dy);

        return at.createTransformedShape(ruler);
    }

    private Shape rotate90AndMoveToLeftCenter(Shape ruler, double longTickLength, int height)
    {
        Rectangle bounds = ruler.getBounds();
        double dx = longTickLength + mMargin;
        double dy = (height - bounds.getWidth()) / 2;

        AffineTransform at = new AffineTransform();
        at.translate(dx, dy);
        // A +90° rotation maps (x, y) to (−y, x), so the ruler runs downwards. After the shift,
        // the baseline sits at x = mMargin and the ticks point right, into the image.
        at.rotate(Math.PI / 2);

        return at.createTransformedShape(ruler);
    }

    /**
     * The tick count and density checks apply only to axes that are drawn; the tick-length check
     * always applies.
     */
    private boolean validateRuler(double horizontalPixelSpacing, double verticalPixelSpacing, int nHorizontalTicks, int nVerticalTicks, double longTickLength)
    {
        if (drawHorizontalScale() && (nHorizontalTicks < 2 || pixelsPerCm(horizontalPixelSpacing) < MINIMUM_PIXELS_PER_CM))
            return false;

        if (drawVerticalScale() && (nVerticalTicks < 2 || pixelsPerCm(verticalPixelSpacing) < MINIMUM_PIXELS_PER_CM))
            return false;

        if (longTickLength < MINIMUM_TICK_LENGTH)
            return false;

        return true;
    }

    /**
     * Gives an odd count whenever the whole-centimetre length is above 2, so a middle tick exists.
     * Example: 512 × 0.6 = 307.2 pixels at 0.5 mm is 15.36 cm, so n = 15, which is odd and kept. A
     * length of 16 becomes 17, while 0, 1 and 2 become 1, 2 and 3.
     */
    private int getNumberOfTicks(int viewportLength, double pixelSpacing)
    {
        int n = (int) Math.floor(lengthInCm(viewportLength * mLengthFactor, pixelSpacing));

        if (n <= 2)
            return n+1;
        else
            return n % 2 == 1 ? n : n+1;
    }

    private double getLongTickLength(int width, int height)
    {
        return Math.max(height,width) * TICK_LENGTH_VIEWPORT_FACTOR;
    }

    private boolean drawVerticalScale()
    {
        return mAxis == Axis.VERTICAL || mAxis == Axis.BOTH;
    }

    private boolean drawHorizontalScale()
    {
        return mAxis == Axis.HORIZONTAL || mAxis == Axis.BOTH;
    }

    /*
     * Length conversion functions
     *
     */

    private static double pixelsPerCm(double pixelSpacing)
    {
        // Spacing is in millimetres per pixel: 0.5 gives 10 / 0.5 = 20 pixels per centimetre.
        return 10.0/pixelSpacing;
    }

    private static double lengthInCm(double viewportLength, double pixelSpacing)
    {
        // Pixels × mm per pixel ÷ 10: 307.2 × 0.05 = 15.36 cm.
        return  viewportLength * (pixelSpacing/10);
    }

    /**
     * Scalebar composite
     */
    private static final class ScalebarComposite implements Composite
    {
        public CompositeContext createContext(ColorModel leftCM, ColorModel rightCM, RenderingHints hints)
        {
            // Uses the bit size of the destination's first component as the depth; 8 bits gives
            // max 255 and threshold 127.
            int depth = rightCM.getComponentSize(0);
            return new ThresholdCompositeContext(depth);
        }
    }

    /**
     * Ignores the source pixels and writes every pixel of dstOut as black or white, depending on
     * its current first band.
     */
    private static final class ThresholdCompositeContext implements CompositeContext
    {
        private int[] mWhite;
        private int mThreshold;
        private static final int[] BLACK = { 0, 0, 0 };

        public ThresholdCompositeContext(int depth)
        {
            int max = (int) Math.pow(2, depth) - 1;
            mWhite = new int[] { max, max, max };
            mThreshold = max / 2;
        }

        public void compose(Raster src, Raster dstIn, WritableRaster dstOut)
        {
            int[] input = new int[4];

            for (int i = 0; i < dstOut.getWidth(); i++)
            {
                for (int j = 0; j < dstOut.getHeight(); j++)
                {
                    // The pixel's current value is read back from dstOut; the four-element buffer
                    // holds up to four bands.
                    input = dstOut.getPixel(i, j, input);

                    // Only the first band is compared: a value of 200 turns black, and 100 turns
                    // white.
                    if (input[0] > mThreshold)
                    {
                        dstOut.setPixel(i, j, BLACK);
                    }
                    else
                    {
                        dstOut.setPixel(i, j, mWhite);
                    }
                }
            }
        }

        /**
         * There is nothing to release.
         */
        public void dispose() { }
    }
}
