package com.syrobex.lib.dicomtools;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Produces filenames for DICOMDIR <code>BasicDirectoryRecordSequence</code>.
 * 
 * <p>Since the DICOMDIR attribute "Referenced File ID" is limited to 8 characters, we can't just use
 * the standard file names for the imported data. So this class uses the "IMxxxxxx" naming
 * sequence.</p>
 * 
 * <p><b>Note:</b> This only generates filenames for the image files in the tree, not for the
 * index file.</p>
 */
public class DicomDirFilenameProvider extends BasicFilenameProvider {
    private static final String IMAGE_FILE_PREFIX = "IM";

    private static final NumberFormat IMAGE_FILE_NUMBER_FORMAT = new DecimalFormat("000000");

    private Map mFilenameMap = new LinkedHashMap();

    private int mNextIndex = 1;

    public DicomDirFilenameProvider(File outputDirectory) {
        super(outputDirectory);
    }

    /**
     * Override to provide the DICOMDIR filename.
     */
    protected String getFileBasename(String absoluteFilename) {
        // The same source path always maps to the same name, so repeated calls never consume a new
        // index.
        if (mFilenameMap.containsKey(absoluteFilename)) {
            return (String)mFilenameMap.get(absoluteFilename);
        }

        // Numbers start at 1 and are zero-padded to six digits, so the first file is IM000001;
        // past 999999 the format widens to seven digits and the name exceeds eight characters.
        String filename = IMAGE_FILE_PREFIX + IMAGE_FILE_NUMBER_FORMAT.format(mNextIndex);
        mFilenameMap.put(absoluteFilename, filename);
        mNextIndex++;
        return filename;
    }

    /**
     * Get the directory followed by the names of all the files generated so far, one per line.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getDirectory() + "\n");
        // LinkedHashMap keeps insertion order, so names are listed in the order they were first
        // generated.
        for (Object element : mFilenameMap.values()) {
            buffer.append(element.toString() + "\n");
        }
        return buffer.toString();
    }
}
