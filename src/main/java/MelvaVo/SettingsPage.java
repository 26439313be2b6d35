package MelvaVo;

import java.awt.Dimension;
import java.io.File;

/**
 * The settings of the last JPEG export of a session: the folder it wrote to and the series it
 * was made for, so that the next export of that series can run without asking.
 */
public class SettingsPage extends FileEntry
{
    public final Object seriesKey;
    /** The start of the file names, e.g. "image" gives image001.jpg, image002.jpg, ... */
    public final String prefix;
    /** Every image of the series rather than only the one shown. */
    public final boolean allImages;
    private final Dimension size;

    public SettingsPage(boolean readOnly, int index, boolean hidden, File file, Object seriesKey)
    {
        // Defaults: the prefix "image", only the shown image, and 512 by 512 pixels.
        this(readOnly, index, hidden, file, seriesKey, "image", false, new Dimension(512, 512));
    }

    /**
     * readOnly keeps the image as zoomed on screen instead of fitting it; hidden uses the size
     * shown on screen instead of size.
     */
    public SettingsPage(boolean readOnly, int index, boolean hidden, File file, Object seriesKey,
                        String prefix, boolean allImages, Dimension size)
    {
        super(readOnly, index, hidden, file);
        this.seriesKey = seriesKey;
        this.prefix = prefix;
        this.allImages = allImages;
        // Copied on the way in and again in getSize, so no caller can change the stored size
        // through a shared Dimension.
        this.size = new Dimension(size);
    }

    /** The width and height of the exported images, in pixels. */
    public final Dimension getSize()
    {
        return new Dimension(size);
    }
}
