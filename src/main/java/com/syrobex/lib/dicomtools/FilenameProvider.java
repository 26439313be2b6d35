package com.syrobex.lib.dicomtools;

import java.io.File;
import java.io.IOException;

/**
 * Names the files that DICOM objects are written to.
 */
public interface FilenameProvider {

    /**
     * @param id the identifier of the object to be written, such as its SOP instance UID
     * @return the file to write it to; its directory exists
     * @throws IOException if the directory cannot be created
     */
    public File getFilename(String id) throws IOException;
}
