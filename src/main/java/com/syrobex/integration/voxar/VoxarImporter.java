package com.syrobex.integration.voxar;

/**
 * Gives Voxar 3D the images it asks for, as DICOM files in memory, by SOP instance UID.
 */
public interface VoxarImporter {

    /**
     * Both image methods may throw when the image cannot be given. getImageFileName returns null
     * instead.
     */
    public byte[] getImageWithPixelData(String sopInstanceUid) throws Exception;

    public byte[] getImageWithoutPixelData(String sopInstanceUid) throws Exception;

    /**
     * @return the name of a file holding the image, or null if there is none
     */
    public String getImageFileName(String sopInstanceUid);
}
