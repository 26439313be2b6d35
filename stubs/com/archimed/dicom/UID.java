/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

import java.util.HashMap;
import java.util.Map;

/**
 * UID: the table of the DICOM UIDs that the code names by an integer constant (transfer syntaxes
 * 0x2001.., SOP classes 0x1001.., meta SOP classes 0x3001.., well-known SOP instances 0x4001..).
 * The constants the callers pass are mapped from their use; the UID strings are the standard's
 * (PS3.6 Annex A).
 */
public class UID {

    private static final Map BY_CONSTANT = new HashMap();
    private static final Map BY_VALUE = new HashMap();

    static {
        // Transfer syntaxes
        add(8193, "1.2.840.10008.1.2", "Implicit VR Little Endian", "TS");
        add(8194, "1.2.840.10008.1.2.1", "Explicit VR Little Endian", "TS");
        add(8195, "1.2.840.10008.1.2.2", "Explicit VR Big Endian", "TS");
        add(8196, "1.2.840.10008.1.2.4.50", "JPEG Baseline (Process 1)", "TS");
        add(8197, "1.2.840.10008.1.2.4.51", "JPEG Extended (Process 2 & 4)", "TS");
        add(8198, "1.2.840.10008.1.2.4.57", "JPEG Lossless, Non-Hierarchical (Process 14)", "TS");
        add(8199, "1.2.840.10008.1.2.4.70", "JPEG Lossless, First-Order Prediction (Process 14 [SV1])", "TS");
        add(8200, "1.2.840.10008.1.2.5", "RLE Lossless", "TS");
        add(8201, "1.2.840.10008.1.2.1.99", "Deflated Explicit VR Little Endian", "TS");
        add(8202, "1.2.840.10008.1.2.4.80", "JPEG-LS Lossless Image Compression", "TS");
        add(8203, "1.2.840.10008.1.2.4.81", "JPEG-LS Lossy (Near-Lossless) Image Compression", "TS");
        add(8204, "1.2.840.10008.1.2.4.90", "JPEG 2000 Image Compression (Lossless Only)", "TS");
        add(8205, "1.2.840.10008.1.2.4.91", "JPEG 2000 Image Compression", "TS");

        // SOP classes named by the callers
        add(4097, "1.2.840.10008.1.1", "Verification SOP Class", "SC");
        add(4098, "1.2.840.10008.1.3.10", "Media Storage Directory Storage", "SC");
        add(4108, "1.2.840.10008.5.1.1.1", "Basic Film Session SOP Class", "SC");
        add(4109, "1.2.840.10008.5.1.1.2", "Basic Film Box SOP Class", "SC");
        add(4110, "1.2.840.10008.5.1.1.4", "Basic Grayscale Image Box SOP Class", "SC");
        add(4115, "1.2.840.10008.5.1.1.16", "Printer SOP Class", "SC");
        add(4135, "1.2.840.10008.5.1.4.1.2.2.1", "Study Root Query/Retrieve Information Model - FIND", "SC");
        add(4136, "1.2.840.10008.5.1.4.1.2.2.2", "Study Root Query/Retrieve Information Model - MOVE", "SC");
        add(4165, "1.2.840.10008.5.1.4.1.1.11.1", "Grayscale Softcopy Presentation State Storage SOP Class", "SC");

        // Further SOP classes, numbered here (the code names none of them by constant)
        add(4200, "1.2.840.10008.5.1.1.4.1", "Basic Color Image Box SOP Class", "SC");
        add(4201, "1.2.840.10008.5.1.4.1.2.1.1", "Patient Root Query/Retrieve Information Model - FIND", "SC");
        add(4202, "1.2.840.10008.5.1.4.1.2.1.2", "Patient Root Query/Retrieve Information Model - MOVE", "SC");
        add(4203, "1.2.840.10008.5.1.4.1.2.2.3", "Study Root Query/Retrieve Information Model - GET", "SC");
        add(4210, "1.2.840.10008.5.1.4.1.1.1", "Computed Radiography Image Storage", "SC");
        add(4211, "1.2.840.10008.5.1.4.1.1.1.1", "Digital X-Ray Image Storage - For Presentation", "SC");
        add(4212, "1.2.840.10008.5.1.4.1.1.1.2", "Digital Mammography X-Ray Image Storage - For Presentation", "SC");
        add(4213, "1.2.840.10008.5.1.4.1.1.2", "CT Image Storage", "SC");
        add(4214, "1.2.840.10008.5.1.4.1.1.4", "MR Image Storage", "SC");
        add(4215, "1.2.840.10008.5.1.4.1.1.6.1", "Ultrasound Image Storage", "SC");
        add(4216, "1.2.840.10008.5.1.4.1.1.7", "Secondary Capture Image Storage", "SC");
        add(4217, "1.2.840.10008.5.1.4.1.1.12.1", "X-Ray Angiographic Image Storage", "SC");
        add(4218, "1.2.840.10008.5.1.4.1.1.12.2", "X-Ray Radiofluoroscopic Image Storage", "SC");
        add(4219, "1.2.840.10008.5.1.4.1.1.20", "Nuclear Medicine Image Storage", "SC");
        add(4220, "1.2.840.10008.5.1.4.1.1.128", "Positron Emission Tomography Image Storage", "SC");
        add(4221, "1.2.840.10008.5.1.4.1.1.88.59", "Key Object Selection Document Storage", "SC");
        add(4222, "1.2.840.10008.5.1.4.1.1.88.11", "Basic Text SR Storage", "SC");

        // Meta SOP classes
        add(12292, "1.2.840.10008.5.1.1.9", "Basic Grayscale Print Management Meta SOP Class", "MC");
        add(12293, "1.2.840.10008.5.1.1.18", "Basic Color Print Management Meta SOP Class", "MC");

        // Well-known SOP instances
        add(16387, "1.2.840.10008.5.1.1.17", "Printer SOP Instance", "SI");

        // Application context
        add(20481, "1.2.840.10008.3.1.1.1", "DICOM Application Context Name", "AC");
    }

    private UID() {
    }

    private static void add(int constant, String value, String name, String type) {
        UIDEntry entry = new UIDEntry(constant, value, name, type);
        BY_CONSTANT.put(new Integer(constant), entry);
        BY_VALUE.put(value, entry);
    }

    public static UIDEntry getUIDEntry(int constant) throws IllegalValueException {
        UIDEntry entry = (UIDEntry) BY_CONSTANT.get(new Integer(constant));
        if (entry == null) {
            throw new IllegalValueException("Unknown UID constant: " + constant);
        }
        return entry;
    }

    public static UIDEntry getUIDEntry(String uid) throws UnknownUIDException {
        UIDEntry entry = uid == null ? null : (UIDEntry) BY_VALUE.get(uid.trim());
        if (entry == null) {
            throw new UnknownUIDException("Unknown UID: " + uid);
        }
        return entry;
    }
}
