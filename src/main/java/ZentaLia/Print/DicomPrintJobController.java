/*
 * Runs one DICOM print job over a single association: it associates, creates a film session from
 * the printer configuration, fills film boxes with images, prints, deletes the session and
 * releases. printImages creates one film box per pass, and fillImageBox fills as many image boxes
 * as that box offers and returns the count, so the loop moves on by that many images. In collate
 * mode each film box is printed and deleted as soon as it is filled; otherwise the whole session
 * is printed once at the end. The volatile cancel flag is checked between steps and stops further
 * work, while session deletion and release still run.
 */
package ZentaLia.Print;

import ZentaLia.Services.DimseException;
import ZentaLia.Services.DimseMessage;
import ZentaLia.Services.Scu;

import LandeNor.Debug;
import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.UnknownUIDException;
import com.archimed.dicom.tools.Sequences;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.DicomPrintConstants;
import com.syrobex.datamodels.dicom.print.PrintJob;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DicomPrintJobController {

    private final PrintManagementScu mScu;
    private final PrintJob mPrintJob;
    /**
     * volatile so that a cancelPrintJob call from another thread is seen by the loop checks in
     * print, printImages and fillImageBox.
     */
    private volatile boolean mCancelOperation = false;
    
    /**
     * The given status codes go to the SCU as warning codes: responses with these statuses are
     * recorded in the warnings list instead of failing the request.
     */
    public DicomPrintJobController(PrintJob printJob, List successfulStatusCodes) {
        mPrintJob = printJob;
        mScu = new PrintManagementScu(mPrintJob.getConnectionParameters(), successfulStatusCodes);
    }

    public void print(PrintProgressMeter meter) throws DicomException {
        Debug debug = DebugManager.getDefault();
        mScu.setDebug(debug);

        try {
            String msgPrefix = "Printing to " + mPrintJob.getPrinter() + ": ";
            debug.printTrace(msgPrefix + "Creating association");
            // Every later request needs this association; on failure the SCU's error details are
            // both traced and carried in the DicomException.
            if (!mScu.associate()) {
                debug.printTrace(msgPrefix + "Could not make association: " + mScu.getErrorDetails());
                throw new DicomException("Could not make association: " + mScu.getErrorDetails());
            }
            debug.printTrace(msgPrefix + "Successfully associated");
            try {
                DimseMessage filmSession = mScu.createFilmSession(getFilmSessionAttributes());
                boolean collate = mPrintJob.collate();
                printImages(meter, filmSession.getAffectedInstanceUid(), collate);
                // Skipped in collate mode because printImages has already sent a print action for
                // each film box, and skipped once the job has been cancelled.
                if (!mCancelOperation && !collate) {
                    debug.printTrace(msgPrefix + "Printing films");
                    mScu.printFilmSession(filmSession.getAffectedInstanceUid());
                }
                // The meter is set to 1.0 even after cancellation, and the film session is deleted
                // in either case.
                meter.advanceMeter(1D);
                mScu.deleteFilmSession(filmSession.getAffectedInstanceUid());
            } finally {
                try {
                    debug.printTrace(msgPrefix + "Releasing association");
                    mScu.release();
                } catch (Exception e) {
                    // ignore
                }
            }
        } catch (IllegalValueException e) {
            // Each checked exception is handed to Scu.throwDicomException, which lets print
            // declare only DicomException to its callers.
            Scu.throwDicomException(e);
        } catch (DimseException e) {
            Scu.throwDicomException(e);
        } catch (IOException e) {
            Scu.throwDicomException(e);
        } catch (UnknownUIDException e) {
            Scu.throwDicomException(e);
        }
    }

    /**
     * Only sets the flag: a request already in flight completes, and work stops at the next check
     * in the loops or in print.
     */
    public void cancelPrintJob() {
        mCancelOperation = true;
    }
    
    public List getWarnings() {
        return mScu.getWarnings();
    }

    /**
     * Looks up the film session module for the job's protocol in the printer configuration; the
     * map is later copied by tag into the create request.
     */
    private Map getFilmSessionAttributes() {
        return mPrintJob.getPrinter().getConfiguration().getModule(
                DicomPrintConstants.getBasicFilmSessionPresentationModule(),
                mPrintJob.getProtocol());
    }

    private Map getFilmBoxAttributes(float imageWidth) {
        return mPrintJob.getPrinter().getConfiguration().getModule(
                DicomPrintConstants.getBasicFilmBoxPresentationModule(),
                mPrintJob.getProtocol());
    }

    private void printImages(PrintProgressMeter meter, String filmSessionUid, boolean collate)
            throws DicomException, IllegalValueException, IOException,
            UnknownUIDException, DimseException {
        DicomPrintImageProvider imageProvider = mPrintJob.getImageProvider();
        int numImages = imageProvider.getNumberOfImages();
        int imageIndex = 0;
        // The denominator keeps one extra step when collating and two otherwise, so the meter
        // stays below 1 until print reports 1.0. Example: 10 images without collation gives 12;
        // after a film box of 4 the meter reads 4/12 ≈ 0.33, and after all 10 it reads 10/12 ≈
        // 0.83.
        double progressTotal = numImages + (collate ? 1D : 2D);
        int filmNumber = 0;
        while (imageIndex < numImages && !mCancelOperation) {
            // The first image that the new film box will hold supplies the width passed to the
            // film box attribute lookup.
            DicomPrintImage dicomImage = imageProvider.getImage(imageIndex);
            DimseMessage filmBox = mScu.createFilmBox(filmSessionUid,
                    getFilmBoxAttributes((float) dicomImage.getWidth()));
            // Moves past the images just placed, so the next film box starts at the first image
            // not yet placed.
            imageIndex += fillImageBox(filmBox.getData(), imageProvider, imageIndex);
            if (collate && !mCancelOperation) {
                DebugManager.getDefault().printTrace("Printing film " + ++filmNumber);
                mScu.printFilmBox(filmBox.getAffectedInstanceUid());
                mScu.deleteFilmBox(filmBox.getAffectedInstanceUid());
            }
            meter.advanceMeter(imageIndex / progressTotal);
        }
    }

    private int fillImageBox(DicomObject filmBox, DicomPrintImageProvider imageProvider,
                              int index) throws DicomException, IllegalValueException, IOException,
            UnknownUIDException, DimseException {
        // The fill count is the smaller of the image box items in the film box response (sequence
        // 726) and the images left. Example: 4 image boxes, 10 images and index 8 give 2.
        int numImages = Math.min(filmBox.getSize(726),
                imageProvider.getNumberOfImages() - index);
        for (int i = 0; i < numImages && !mCancelOperation; i++) {
            DicomPrintImage dicomImage = imageProvider.getImage(index + i);
            DicomObject image = dicomImage.getDicomObject();
            DicomObject parameter = new DicomObject();
            // For true-size protocols the image width becomes the requested size and the
            // decimate/crop behaviour is set to CROP.
            if (mPrintJob.getProtocol().isTrueSize()) {
                parameter.set(DicomAttribute.RequestedImageSize.getJdtDname(),
                        new Float(dicomImage.getWidth()));
                parameter.set(DicomAttribute.RequestedDecimateCropBehavior.getJdtDname(),
                        "CROP");
            }
            // Sequences wraps the parameter object so the copied values go into item 0 of sequence
            // 732, and setImageBox then sends that object as the set request data.
            copyImageValues(image, new Sequences(parameter));
            mScu.setImageBox(filmBox, i, parameter);
        }
        return numImages;
    }

    /**
     * Copies a fixed list of elements from the image into the image box item; element 473 has two
     * values and goes through copyPixelAspectRatio.
     */
    private void copyImageValues(DicomObject image, Sequences imageBoxSeq) throws DicomException {
        copyValue(image, imageBoxSeq, 461);
        copyValue(image, imageBoxSeq, 462);
        copyValue(image, imageBoxSeq, 466);
        copyValue(image, imageBoxSeq, 467);
        copyPixelAspectRatio(image, imageBoxSeq);
        copyValue(image, imageBoxSeq, 475);
        copyValue(image, imageBoxSeq, 476);
        copyValue(image, imageBoxSeq, 477);
        copyValue(image, imageBoxSeq, 478);
        copyValue(image, imageBoxSeq, 1184);
    }

    private void copyValue(DicomObject image, Sequences imageBoxSeq, int tag) throws DicomException {
        // Reads the element from the image and writes it under the same tag in item 0 of sequence
        // 732.
        imageBoxSeq.set(732, 0, tag, image.get(tag));
    }

    private void copyPixelAspectRatio(DicomObject image, Sequences imageBoxSeq)
            throws DicomException {
        // Values 0 and 1 of element 473 are read separately and replaced together, so a single
        // present value is never paired with a default.
        Object width = image.get(473, 0);
        Object height = image.get(473, 1);
        if (width == null || height == null) { // default to a 1:1 aspect ratio
            width = new Integer(1);
            height = new Integer(1);
        }
        imageBoxSeq.set(732, 0, 473, width, 0);
        imageBoxSeq.set(732, 0, 473, height, 1);
    }
    
    /**
     * Called with fractions from 0 to 1: imageIndex divided by the progress total during printing,
     * then 1.0 at the end.
     */
    public static interface PrintProgressMeter {
        void advanceMeter(double percentage);
    }

}
