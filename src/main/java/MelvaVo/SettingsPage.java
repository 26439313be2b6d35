package MelvaVo;

import java.io.File;

/**
 * The settings of the last JPEG export of a session: the folder it wrote to and the series it
 * was made for, so that the next export of that series can run without asking.
 */
public class SettingsPage extends FileEntry
{
    public final Object seriesKey;

    public SettingsPage(boolean readOnly, int index, boolean hidden, File file, Object seriesKey)
    {
        super(readOnly, index, hidden, file);
        this.seriesKey = seriesKey;
    }
}
