/*
 * Draws a ScaleRuler onto a blank 400x400 image and counts pure red pixels in chosen regions to
 * see where rulers land. A second case uses a coarser scale and expects no red pixels at all and
 * an empty bounding box.
 */
package com.syrobex.lib.dcmtojpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ScaleRulerTest {

    /**
     * Alpha is masked off and colours must match exactly, so blended edge pixels of another shade
     * are not counted; the rectangle is walked with its right and bottom edges excluded.
     */
    private static int countPixels(BufferedImage image, Rectangle area, int rgb) {
        int count = 0;
        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The JPEG export draws centimetre rulers on the bottom and left edges of the image. */
    @Test
    public void rulersAreDrawnAlongTheBottomAndLeftEdges() {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        ScaleRuler ruler = new ScaleRuler(Color.RED, 10);

        // The image starts black, so any pure red pixel found afterwards was drawn by the ruler.
        ruler.drawScales(g, 400, 400, 0.5, 0.5);
        g.dispose();

        int red = 0xFF0000;
        // A band along the bottom edge (y 340 to 399) and one along the left edge (x 0 to 59),
        // both away from the corners, must each hold more than 100 red pixels.
        assertTrue(countPixels(image, new Rectangle(100, 340, 200, 60), red) > 100);
        assertTrue(countPixels(image, new Rectangle(0, 100, 60, 200), red) > 100);
        // The centre square must stay untouched, so the rulers are confined to the edges.
        assertEquals(0, countPixels(image, new Rectangle(100, 100, 200, 200), red));
        // When rulers are drawn, the bounding box reported for the same arguments has a positive
        // width.
        assertTrue(ruler.getBoundingBox(400, 400, 0.5, 0.5).width > 0);
    }

    /** With fewer than 4 pixels per centimetre the ticks would crowd, so nothing is drawn. */
    @Test
    public void rulersAreLeftOutWhenTheTicksWouldCrowd() {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        ScaleRuler ruler = new ScaleRuler(Color.RED, 10);

        ruler.drawScales(g, 400, 400, 5.0, 5.0);
        g.dispose();

        assertEquals(0, countPixels(image, new Rectangle(0, 0, 400, 400), 0xFF0000));
        // With nothing drawn, the bounding box for the same arguments is empty, matching
        // drawScales.
        assertTrue(ruler.getBoundingBox(400, 400, 5.0, 5.0).isEmpty());
    }
}
