package MelvaVo;

import FileUtilities.FileOperations;
import LandeNor.ControlFile;
import LandeNor.ControlFileException;
import Viewer.Util.CDBurningUtilities;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Copies the viewer itself next to exported DICOM files (on a CD or in an export folder), so the
 * exported studies can be opened where no viewer is installed. The control file's [CD_CONTENTS]
 * section names what to copy: each key is a file or folder of the installed viewer (relative to
 * its working folder), each value the path it gets in the export folder (empty: the same name).
 */
public final class CdContentsExporter {

    public static final String SECTION = "CD_CONTENTS";

    private CdContentsExporter() {
    }

    public static void exportToBurnFolder(ControlFile controlFile) throws ControlFileException, IOException {
        exportTo(controlFile, new File(CDBurningUtilities.getBurnFolderPath()));
    }

    public static void exportTo(ControlFile controlFile, File outputDir) throws ControlFileException, IOException {
        if (controlFile == null) {
            throw new ControlFileException("No control file to read the CD contents from");
        }
        controlFile.requireSection(SECTION);
        // Keys are resolved against the process's working folder (user.dir), which is taken to be
        // the viewer's install folder.
        File installDir = new File(System.getProperty("user.dir"));
        // Entries are copied in the order of the section, so a later entry can overwrite what an
        // earlier one copied.
        Map entries = controlFile.GetSectionOrdered(SECTION);
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String from = (String) entry.getKey();
            String to = (String) entry.getValue();
            File source = new File(installDir, from);
            // A blank value keeps the key's relative path. Values are trimmed but keys are not.
            File target = new File(outputDir, to == null || to.trim().length() == 0 ? from : to.trim());
            if (source.isDirectory()) {
                FileOperations.copyDirectory(source, target);
            } else if (source.isFile()) {
                // A single file's parent folder is created first, so a nested target such as
                // a/b/x.jar can be written.
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create directory \"" + parent + "\"");
                }
                FileOperations.copyFile(source, target);
            } else {
                // A missing source stops the export, and any entries copied before it are left in
                // place.
                throw new IOException("Viewer file to export not found: " + source);
            }
        }
    }
}
