/*
 * Reads study, series, patient and per-image values out of the DICOM objects held by the
 * SeriesHeader base and returns them as strings, ints, doubles or small value objects. The private
 * helpers take an image index and an element tag, call checkIndex, fetch the value with
 * getElementValue and cast it to the type they expect. A missing value becomes an empty string in
 * the string helpers and a J2cMissingValueException in the int and double helpers. The
 * one-argument integer and date helpers read image 0. Subclasses supply the image count, pixel
 * shift, frame number, file name, percentiles and display shutter.
 */
package SolneRix;

import DateUtilities.DateUtilities;

import StringUtilities.StringCheck;

import com.archimed.dicom.DDate;
import com.archimed.dicom.Person;

// Extracts header information from images.
public abstract class AbstractSeriesHeader extends SeriesHeader {
    
    protected static final int NUM_SPATIAL_DIMENSIONS = 3;
    
    /**
     * Returns the element as a primitive int, so there is no default: a missing element throws
     * J2cMissingValueException, and a value stored as another type fails the Integer cast with
     * ClassCastException.
     */
    private int getIntegerElement(int imageNumber, int elementTag)
            throws J2cMissingValueException {
        checkIndex(imageNumber);
        Integer elem = (Integer)getElementValue(imageNumber, elementTag);
        if (elem == null)
            throw new J2cMissingValueException("Expected element not found in DICOM object");
        return elem.intValue(); 
    }
    
    /**
     * Unlike getIntegerElement, an absent element yields "", so the string getters built on it
     * never throw for a missing value.
     */
    private String getIntegerElementAsString(int imageNumber, int elementTag) {
        checkIndex(imageNumber);
        Integer elem = (Integer)getElementValue(imageNumber, elementTag);
        if (elem == null)
            return "";
        return elem.toString();
    }
    
    /**
     * Series-level form that reads from image 0; for example, getSeriesNumber reads tag 428 of the
     * first image.
     */
    private String getIntegerElementAsString(int elementTag) {
        return getIntegerElementAsString(0, elementTag);
    }
    
    /**
     * Casting to Number rather than to Integer or Double accepts any numeric wrapper and widens
     * it, so the window and rescale getters work whether the stored value is integral or decimal.
     */
    private double getDoubleElement(int imageNumber, int elementTag)
            throws J2cMissingValueException {
        checkIndex(imageNumber);
        Number n = (Number)getElementValue(imageNumber, elementTag);
        if (n == null)
            throw new J2cMissingValueException("Expected element not found in DICOM object");
        return n.doubleValue(); 
    }
    
    /**
     * A present date is rendered with DDate.toDICOMString, and an absent one gives "".
     */
    private String getDateElementAsString(int imageNumber, int elementTag) {
        checkIndex(imageNumber);
        DDate dateObj = (DDate)getElementValue(imageNumber, elementTag);
        if (dateObj == null)
            return "";
        return dateObj.toDICOMString();
    }

    private String getDateElementAsString(int elementTag) {
        return getDateElementAsString(0, elementTag);
    } 

    /**
     * This uses the one-argument getElementValue with no image index and no checkIndex call,
     * unlike the other helpers.
     */
    private String getPersonNameElementAsString(int elementTag) {
        Person patientNameObj = (Person)getElementValue(elementTag);
        if (patientNameObj == null)
            return "";
        // Leading and trailing spaces are trimmed.
        return patientNameObj.toDICOMString().trim();
    }
    
    public final String getStudyInstanceUid() {
        return getElementUiString(425);
    }
    
    public final String getStudyId() {
        return getElementUiString(427);
    }
    
    public final String getStudyDate() {
        return getDateElementAsString(64);
    }
    
    public final String getStudyTime() {
        return getElementUiString(70);
    }
    
    public final String getStudyDescription() {
        return getElementUiString(95);
    }

    public final String getStudyAccessionNumber() {
        return getElementUiString(77);
    }

    public final String getStudyReferringPhysiciansName() {
        return getPersonNameElementAsString(88);
    }

    /**
     * The element is read as an array and only its first entry is returned; a null or empty array
     * gives "".
     */
    public final String getRequestedProcedureId() {
        Object[] procIdObj = (Object[])getElementValue(589);
        if (procIdObj != null && procIdObj.length >= 1)
            return (String)procIdObj[0];
        else
            return "";
    }
    
    public final String getSeriesInstanceUid() {
        return getElementUiString(426);
    }
    
    public final String getSeriesDate() {
        return getDateElementAsString(65);
    }
    
    public final String getSeriesTime() {
        return getElementUiString(71);
    }
    
    public final String getSeriesDescription() {
        return getElementUiString(97);
    }
    
    public final String getSeriesNumber() {
        return getIntegerElementAsString(428);
    }

    public final String getSeriesModality() {
        return getElementUiString(81);
    }
    
    public final String getSeriesInstitutionName() {
        return getElementUiString(85);
    }

    public final String getFrameOfReferenceUid() {
        return getElementUiString(442);
    }

    public final String getImageAcquisitionNumber(int imageNumber) {
        return getIntegerElementAsString(imageNumber, 429);
    }
    
    public final String getPatientName() {
        return getPersonNameElementAsString(147);
    }
    
    public final String getPatientId() {
        return getElementUiString(148);
    }
    
    public final String getPatientBirthDate() {
        return getDateElementAsString(150);
    }
    
    public final String getPatientSex() {
        return getElementUiString(152);
    }

    /**
     * The age computed from birth date and study date is preferred; element 157 is read only when
     * either date is blank. Each date is fetched twice, once for the blank check and once for the
     * calculation.
     */
    public final String getPatientAge() {
        if (!StringCheck.isStringBlank(getPatientBirthDate())
                && !StringCheck.isStringBlank(getStudyDate()))
            return DateUtilities.getDicomAge(getPatientBirthDate(), getStudyDate());
        return getElementUiString(157);
    }

    public abstract int getNumberOfImages();

    public abstract int getImagePixelValueShift(int imageNumber)
            throws J2cMissingValueException;

    public final String getImageSopInstanceUid(int imageNumber) {
        return getElementUiString(imageNumber, 63);
    }

    public abstract String getImageJ2cFileName(int imageNumber);

    public final int getImageInstanceNumber(int imageNumber)
            throws J2cMissingValueException {
        return getIntegerElement(imageNumber, 430);
    }
    
    public final int getImageEchoNumber(int imageNumber)
            throws J2cMissingValueException {
        return getIntegerElement(imageNumber, 219);
    }

    public abstract int getImageFrameNumber(int imageNumber)
            throws J2cMissingValueException;
    
    public final int getImageNumberOfFrames(int imageNumber)
            throws J2cMissingValueException {
        return getIntegerElement(imageNumber, 464);
    }
    
    public final String getImagePhotometricInterpretation(int imageNumber) {
        return getElementUiString(imageNumber, 462);
    }

    public final int getImageRows(int imageNumber)
            throws J2cMissingValueException {
        return getIntegerElement(imageNumber, 466);
    }

    public final int getImageColumns(int imageNumber)
            throws J2cMissingValueException {
        return getIntegerElement(imageNumber, 467);
    }

    /**
     * Callers can test with this method before calling getImagePercentile, which declares
     * J2cMissingValueException.
     */
    public abstract boolean hasImagePercentile(int imageNumber, String percentile);

    public abstract double getImagePercentile(int imageNumber, String percentile)
            throws J2cMissingValueException;

    public final double getImageWindowLevelCentre(int imageNumber)
            throws J2cMissingValueException {
        return getDoubleElement(imageNumber, 487);
    }
    
    public final double getImageWindowLevelWidth(int imageNumber)
            throws J2cMissingValueException {
        return getDoubleElement(imageNumber, 488);
    }
    
    public final double getImageRescaleIntercept(int imageNumber)
            throws J2cMissingValueException {
        return getDoubleElement(imageNumber, 489);
    }
    
    public final double getImageRescaleSlope(int imageNumber)
            throws J2cMissingValueException {
        return getDoubleElement(imageNumber, 490);
    }

    /**
     * Returns null rather than throwing when the element is absent or has fewer than four entries;
     * any entries after the fourth are ignored, and the first four are passed in stored order.
     */
    public final ImageAcquisitionMatrix getImageAcquisitionMatrix(int imageNumber) {
        Object[] valueObj = (Object[])getElementValue(imageNumber, 330);
        if (valueObj == null || valueObj.length < 4)
            return null;
        else
            return new ImageAcquisitionMatrix((Integer)valueObj[0], (Integer)valueObj[1],
                                              (Integer)valueObj[2], (Integer)valueObj[3]); 
    }

    public abstract DisplayShutter getImageDisplayShutter(int imageNumber);
    
}
