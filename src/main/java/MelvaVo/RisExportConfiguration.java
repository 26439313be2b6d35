package MelvaVo;

import LandeNor.ControlFile;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Where key images sent to the RIS are exported, read from the site's control file.
 */
public final class RisExportConfiguration
{
    private static final String SECTION_NAME = "KeyImageRisExport";
    private static final String DIRECTORY_KEY = "Directory";

    /** The folder the key images are written to; it may not exist (yet). */
    public final File directory;

    private RisExportConfiguration(final File directory)
    {
        this.directory = directory;
    }

    /**
     * Null when there is no control file or it names no export folder.
     */
    public static RisExportConfiguration read(final ControlFile controlFile)
    {
        if (controlFile == null) {
            return null;
        }
        final String path = controlFile.GetValue(SECTION_NAME, DIRECTORY_KEY);
        // Null, empty and whitespace-only values all count as no folder.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        // Surrounding blanks are trimmed; the folder is neither checked nor created here.
        return new RisExportConfiguration(new File(path.trim()));
    }
}
