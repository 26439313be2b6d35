package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.util.prefs.Preferences;

/**
 * A user's default image compression ratio for one modality (the ratio images are streamed at;
 * 1 means lossless), kept under "Modality/<modality>" with the other modality preferences.
 */
public final class JwwCompressor extends PreferenceNode2
{
    private static final String COMPRESSION_RATIO_KEY = "Compression Ratio";
    private static final double LOSSLESS = 1.0;

    public final Modality modality;

    public JwwCompressor(Preferences root, Modality modality)
    {
        // Each modality gets its own node under Modality.
        super(root, buildPath("Modality", modality.getModalityString(), null, null));
        this.modality = modality;
    }

    public double getCompressionRatio()
    {
        // An unset ratio reads as 1, lossless.
        return getDouble(COMPRESSION_RATIO_KEY, LOSSLESS);
    }

    public void setCompressionRatio(double ratio)
    {
        // The current ratio, with its lossless default, is handed in for comparison with the new
        // one.
        putDoubleIfChanged(COMPRESSION_RATIO_KEY, ratio, getCompressionRatio());
    }
}
