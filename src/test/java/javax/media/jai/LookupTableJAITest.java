package javax.media.jai;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

import org.junit.Test;

/**
 * The look-up as CmapImageRenderingStep runs it: a 16-bit image through a byte table.
 */
public class LookupTableJAITest {
    @Test
    public void lookupMapsEachPixelThroughTheTableAndSeesLaterTableChanges() {
        BufferedImage source = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_GRAY);
        WritableRaster pixels = source.getRaster();
        // A 3 by 2 image: row 0 holds 0, 1, 2 and row 1 holds 3, 4, 40000.
        int[] values = { 0, 1, 2, 3, 4, 40000 };
        pixels.setSamples(0, 0, 3, 2, 0, values);
        byte[] table = new byte[5];
        for (int i = 0; i < table.length; i++) {
            // The entries are 250, 200, 150, 100, 50. 250 does not fit a signed byte, yet the
            // result's samples read back as 250.
            table[i] = (byte) (250 - 50 * i);
        }

        ParameterBlock args = new ParameterBlock();
        args.addSource(PlanarImage.wrapRenderedImage(source));
        args.add(new LookupTableJAI(table));
        PlanarImage result = JAI.create("lookup", args);
        Raster data = result.getData();
        // Values past the end of the table take its last entry.
        assertEquals(250, data.getSample(0, 0, 0));
        // Row 1, column 0 holds 3, which maps to entry 3, 100.
        assertEquals(100, data.getSample(0, 1, 0));
        // 40000 is past the end of the table.
        assertEquals(50, data.getSample(2, 1, 0));

        // The table is used as given: a window change written into it shows once the image is
        // computed again.
        table[0] = 7;
        // dispose makes the next getData compute the image again, using the table as it is now.
        result.dispose();
        assertEquals(7, result.getData().getSample(0, 0, 0));
    }
}
