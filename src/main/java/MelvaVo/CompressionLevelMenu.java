package MelvaVo;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * Popup of the compression ratios a series can be reloaded at, from lossless down to 16 : 1, and
 * of raising the shown image alone to lossless.
 */
public final class CompressionLevelMenu extends JPopupMenu
{
    /** Load factors offered: the fraction of the data loaded, 1 being lossless. */
    private static final double[] RATIOS = { 1.0, 0.5, 0.25, 0.125, 0.0625 };

    private final BaseViewerFrame viewer;

    public CompressionLevelMenu(BaseViewerFrame viewer)
    {
        super("Series Quality");
        this.viewer = viewer;
        setBorder(BorderFactory.createTitledBorder("Series Quality"));
        // This item raises only the shown image. The items below it reload the whole series at one
        // ratio.
        add(new ToolMenuItem("COMPRESSION-RATIO-LOSSLESS", "Increase image quality to lossless",
            IconLoader.load("compression-level.png"), 0, new CompressionRatioTool(viewer)));
        addSeparator();
        for (int i = 0; i < RATIOS.length; i++) {
            double ratio = RATIOS[i];
            // The label is the inverse of the load factor, rounded: 0.25 gives "4 : 1" and 0.0625
            // gives "16 : 1"; 1.0 gives "Lossless".
            String label = ratio >= 1.0 ? "Lossless" : Math.round(1.0 / ratio) + " : 1";
            // All levels share one command name; the ratio given to the tool tells them apart.
            add(new ToolMenuItem("COMPRESSION-RATIO-LEVEL", label, IconLoader.load("compression-level.png"), 0,
                new CompressionRatioTool(viewer, ratio)));
        }
    }
}
