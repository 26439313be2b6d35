/*
 * Builds, once per instance, a fixed list of DimseStatus entries, each pairing a print SOP class
 * UID with a warning or failure code and its message. The constructor fills the list through the
 * two helpers, which differ only in the category they pass, and getStatusList hands out a
 * read-only view of it. The same code can appear under several SOP classes, so the code alone does
 * not single out one entry; the pair of class and code does.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DimseStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The warning and failure status codes that the print management SOP classes define (DICOM PS3.4,
 * Print Management Service Class), for each SOP class that can answer with them.
 */
public class DicomPrintDimseStatusList {

    /**
     * Filled only by the constructor, in the order of its calls: session, film box, then grayscale
     * and color image box entries, 28 in all (5, 9 and 7 for each of the two image box classes).
     */
    private final List mStatusList = new ArrayList();

    public DicomPrintDimseStatusList() {
        final String session = DimseStatus.BASIC_FILM_SESSION_SOP_CLASS;
        final String filmBox = DimseStatus.BASIC_FILM_BOX_SOP_CLASS;
        // Both image box classes answer with the same seven codes, so the loop below adds each
        // code once per class, 14 entries in all.
        final String[] imageBoxes = new String[] { DimseStatus.BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS,
                DimseStatus.BASIC_COLOR_IMAGE_BOX_SOP_CLASS };

        warning(session, 0xB600, "Memory allocation not supported");
        warning(session, 0xB601, "Film session printing (collation) is not supported");
        warning(session, 0xB602, "Film session SOP instance hierarchy does not contain image box SOP instances (empty page)");
        failure(session, 0xC600, "Film session SOP instance hierarchy does not contain film box SOP instances");
        // The same message appears under 0xC601 here and under 0xC602 for the film box, so a
        // lookup by message alone would not give one code.
        failure(session, 0xC601, "Unable to create print job SOP instance; print queue is full");

        warning(filmBox, 0xB603, "Film box SOP instance hierarchy does not contain image box SOP instances (empty page)");
        warning(filmBox, 0xB604, "Image size is larger than image box size, the image has been demagnified");
        warning(filmBox, 0xB605, "Requested min density or max density outside of printer's operating range");
        warning(filmBox, 0xB609, "Image size is larger than the image box size, the image has been cropped to fit");
        warning(filmBox, 0xB60A, "Image size or combined print image size is larger than the image box size, the image has been decimated to fit");
        failure(filmBox, 0xC602, "Unable to create print job SOP instance; print queue is full");
        failure(filmBox, 0xC603, "Image size is larger than image box size");
        failure(filmBox, 0xC613, "Combined print image size is larger than the image box size");
        failure(filmBox, 0xC616, "There is an existing film box that has not been printed and N-ACTION at the film session level is not supported");

        for (int i = 0; i < imageBoxes.length; i++) {
            warning(imageBoxes[i], 0xB604, "Image size is larger than image box size, the image has been demagnified");
            warning(imageBoxes[i], 0xB605, "Requested min density or max density outside of printer's operating range");
            warning(imageBoxes[i], 0xB609, "Image size is larger than the image box size, the image has been cropped to fit");
            warning(imageBoxes[i], 0xB60A, "Image size or combined print image size is larger than the image box size, the image has been decimated to fit");
            failure(imageBoxes[i], 0xC603, "Image size is larger than image box size");
            failure(imageBoxes[i], 0xC605, "Insufficient memory in printer to store the image");
            failure(imageBoxes[i], 0xC613, "Combined print image size is larger than the image box size");
        }
    }

    private void warning(String sopClassUid, int code, String message) {
        mStatusList.add(new DimseStatus(sopClassUid, code, DimseStatus.WARNING, message));
    }

    /**
     * Same as warning but with DimseStatus.FAILURE, so each table line above only names the
     * category through the helper it calls.
     */
    private void failure(String sopClassUid, int code, String message) {
        mStatusList.add(new DimseStatus(sopClassUid, code, DimseStatus.FAILURE, message));
    }

    /**
     * @return the {@link DimseStatus} entries
     */
    public List getStatusList() {
        // Wraps the list anew on each call; callers can read and iterate it, but add, remove and
        // set throw UnsupportedOperationException.
        return Collections.unmodifiableList(mStatusList);
    }
}
