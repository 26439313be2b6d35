/*
 * Static helpers for writing JPEG files and for preparing a Graphics2D to print a panel. printPage
 * moves the origin to the page's imageable area, draws a "Printed by" footer line, moves below it,
 * then scales so the panel fits the space left. The JPEG writers log I/O errors instead of
 * throwing them.
 */
package MelvaVo;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Collection of static helper functions for printing.
 */
public final class PrintHelper {

    public static void writeJpeg(BufferedImage image,
                                 float quality,
                                 File file) {

        OutputStream out = null;
        try {
            // The output stream is closed in the finally block whether encoding succeeds or fails.
            out = new BufferedOutputStream(new FileOutputStream(file));
            JPEGImageEncoder encoder =
                JPEGCodec.createJPEGEncoder(out);
            JPEGEncodeParam param =
                JPEGCodec.getDefaultJPEGEncodeParam(image);

            // Quality ranges from 0 to 1; true forces baseline JPEG tables.
            param.setQuality(quality, true);
            encoder.encode(image, param);
        } catch (IOException e) {
            // Errors are logged only, so a caller cannot tell whether the file was written.
            DebugLog.error(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DebugLog.error(e.getMessage());
            }
        }
    }

    private static void writeScaledJpeg(Image image,
                                        int width,
                                        int height,
                                        ImageObserver observer,
                                        File file) {

        BufferedImage buffer = new BufferedImage(width,
                                                 height,
                                                 BufferedImage.TYPE_INT_RGB);

        Graphics2D g = buffer.createGraphics();
        // Drawing into a buffer of the target size scales the source image to width by height.
        g.drawImage(image, 0, 0, width, height, observer);
        writeJpeg(buffer, 1, file);
    }

    @SuppressWarnings("unused")
    private static BufferedImage readJpeg(String path) {
        BufferedImage bi = null;
        try {
            FileInputStream in = new FileInputStream(path);
            JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);

            // Returns null when the file is missing or cannot be decoded.
            bi = decoder.decodeAsBufferedImage();
        } catch (FileNotFoundException e) {
            DebugLog.error(e.getMessage());
        } catch (IOException e) {
            DebugLog.error(e.getMessage());
        }
        return bi;
    }

    public static Graphics2D printPage(ViewerSession session,
                                       Component panel,
                                       Graphics graphics,
                                       PageFormat pageFormat) {

        Graphics2D g = (Graphics2D) graphics;

        // Translate by the imageable X and Y coordinates.
        // These coordinates are the coordinates of the printing rectangle.
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        // The translations come before scaling, so the footer is drawn at full size and only the
        // later panel drawing is scaled.
        double footerHeight = drawFooter(g, session.username);
        g.translate(0, footerHeight);

        scaleToPage(panel, g, pageFormat, footerHeight);
        // The returned graphics carries the offset and scale, ready for painting the panel.
        return g;
    }

    private static double drawFooter(Graphics2D g, String clinician) {
        Font font = new Font("Arial", Font.PLAIN, 8);
        g.setFont(font);
        // Line height comes from the font's largest character bounds; the text baseline sits at
        // that height.
        int height =
            (int) font.getMaxCharBounds(g.getFontRenderContext()).getHeight();
        // Twice the line height is reserved, so a 10-unit line leaves a 20-unit footer.
        double footerHeight = (double) (2 * height);

        g.drawString("Printed by " + clinician + " on " + new Date(), 0, height);
        return footerHeight;
    }

    private static void scaleToPage(Component panel,
                                    Graphics2D g,
                                    PageFormat pageFormat,
                                    double footerHeight) {
        double pageWidth = pageFormat.getImageableWidth();
        // The footer height is taken off the usable height because the origin has already moved
        // below it.
        double pageHeight = pageFormat.getImageableHeight() - footerHeight;

        Dimension panelSize = panel.getBounds().getSize();
        // The smaller ratio keeps the aspect ratio: a 500 by 680 area and a 1000 by 800 panel give
        // min(0.5, 0.85) = 0.5.
        double ratio = Math.min(pageWidth / panelSize.getWidth(),
                                pageHeight / panelSize.getHeight());
        g.scale(ratio, ratio);
    }
}
