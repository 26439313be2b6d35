package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.UID;
import com.archimed.dicom.UnknownUIDException;

/**
 * Stores static functions for handling the records in a DICOM file's meta information.
 */
public class FileMetaInformation {

	public static final byte[] FILE_META_INFORMATION_VERSION_1 = new byte[] { (byte)0x00, (byte)0x01 };
	
    /**
     * Set the file meta information for a <code>DicomObject</code>, taking the SOP class and
     * instance UIDs from the object itself.
     * @param dicomObject The <code>DicomObject</code>
     * @param transferSyntaxUid See {@link UID} for valid values
     * @param implementationClassUid The implementation class UID
     * @throws DicomException if meta information is invalid and cannot be set (i.e., not compliant to DICOM Standard)
     */
    public static void setFileMetaInformation(DicomObject dicomObject, String transferSyntaxUid, String implementationClassUid) throws DicomException {
        // The SOP class and instance UIDs are taken from the dataset itself.
        setFileMetaInformation(dicomObject, null, null, transferSyntaxUid, implementationClassUid);
    }

    /**
     * Set most of the file meta information for a <code>DicomObject</code>.
     * @param dicomObject The <code>DicomObject</code>
     * @param sopClassUid Optional, use existing value if null
     * @param sopInstanceUid Optional, use existing value if null
     * @param transferSyntaxUid See {@link UID} for valid values
     * @param implementationClassUid The implementation class UID
     * @throws DicomException if meta information is invalid and cannot be set (i.e., not compliant to DICOM Standard)
     */
    public static void setFileMetaInformation(DicomObject dicomObject, String sopClassUid, String sopInstanceUid, String transferSyntaxUid, String implementationClassUid) throws DicomException {
        // Fall back to the UIDs in the dataset
        if (sopClassUid == null) {
            // Tags 62 and 63 supply the SOP UIDs when the caller passes none.
            sopClassUid = dicomObject.getS(62);
        }
        if (sopInstanceUid == null) {
            sopInstanceUid = dicomObject.getS(63);
        }
        
        // All four UIDs are required; the message lists every value so it is clear which one was
        // missing.
        if (   sopClassUid == null
            || sopInstanceUid == null
            || transferSyntaxUid == null
            || implementationClassUid == null) {
            throw new DicomException("Invalid meta information: " +
                    "SOP class UID = [" + sopClassUid
                    + "], SOP instance UID = [" + sopInstanceUid
                    + "], transfer syntax UID = [" + transferSyntaxUid 
                    + "], implementation class UID = [" + implementationClassUid + "]");
        }

        // A new meta information object replaces any existing one instead of merging with it.
        DicomObject fileMetaInfo = new DicomObject();
        fileMetaInfo.set(28, FILE_META_INFORMATION_VERSION_1);
        fileMetaInfo.set(29, sopClassUid);
        fileMetaInfo.set(30, sopInstanceUid);
        fileMetaInfo.set(31, transferSyntaxUid);
        fileMetaInfo.set(32, implementationClassUid);
        fileMetaInfo.set(33, getImplementationVersionName());
        dicomObject.setFileMetaInformation(fileMetaInfo);
    }

    static String getImplementationVersionName() {
        String name = "IMS3-4-1-P107";
        // SH values are limited to 16 characters.
        if (name.length() > 16) {
            // Add a check, since the name is used in a SH VR
            throw new IllegalStateException("Implementation version name longer than 16 characters [" + name + "]");
        }
        return name;
    }

    /** 
     *  Get transfer syntax from file meta information
     */
    public static int getTransferSyntax(DicomObject dicomObject) throws DicomException {
        DicomObject metaInformation = dicomObject.getFileMetaInformation();
        if (metaInformation == null) {
            // The default is "Implicit VR, little endian".
            return 8193;
        } else {
            // Look for the file meta information's transfer syntax.
            String transferSyntaxUid = metaInformation.getS(31);
            if (transferSyntaxUid == null) {
                return 8193;
            }
            try {
                return UID.getUIDEntry(transferSyntaxUid).getConstant();
            } catch (UnknownUIDException e) {
                throw new DicomException("Unknown transfer syntax uid " + transferSyntaxUid);
            }
        }

    }
}
