package SolneRix;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.Person;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Object containing image and series information.
 */
public abstract class SeriesHeader {
  /** Image index meaning any frame, i.e. a non-image-unique element. */
  public static final int ANY_FRAME = -1;
  /** Unsigned pixel representation */
  public static final int UNSIGNED_PIXEL_REPRESENTATION = 0x0;
  /** Signed pixel representation */
  public static final int SIGNED_PIXEL_REPRESENTATION   = 0x1;
  
  /** Reserved private tag code for device internal AE Title. */
  public static final int dImsSourceAeTitle = -1;
  /** Reserved private tag code for device internal Institution code. */
  public static final int dImsInstitutionCode = -2;
  
  /**
   * Type of multiplicity of the DICOM element.
   */
  public static class Multiplicity {
    /**
     * Only the three constants below are ever created, because the constructor is private; isArray
     * compares them by identity, so no other instance may stand in for them.
     */
    private String mName;
    public String toString() {
      return mName;
    }
    private Multiplicity(String name) {
      mName = name;
    }
    public static Multiplicity SINGLE = new Multiplicity("Single-valued");
    public static Multiplicity MULTI  = new Multiplicity("Multi-valued");
    public static Multiplicity SEQUENCE = new Multiplicity("Sequence");    
  }
  
  /**
   * Gets the DICOM multiplicity of the element.
   * @param tag  DICOM tag identifying the element.
   * @return Multiplicity of the element.
   */
  public static Multiplicity getTagMultiplicity(int tag) {
    // Tags not listed here are single-valued. The sequence cases must stay in step with
    // getSequenceTag.
    switch (tag) {
      case 101:
      case 102:
      case 154:
      case 185:
      case 308:
      case 330:
      case 352:
      case 357:
      case 436:
      case 440:
      case 441:
      case 470:
      case 473:
      case 1301:
      return Multiplicity.MULTI;
      case 582:
      case 589:
        return Multiplicity.SEQUENCE;
      default:
        return Multiplicity.SINGLE;
    }
  }
  
  /**
   * Get a tag identifying a sequence of which the tag given is an item.
   * @param tag  DICOM tag identifying sequence item
   * @return DICOM tag identifying the sequence.
   * @throws IllegalArgumentException in case the tag is not a sequence
   *                                  item.
   */
  public static int getSequenceTag(int tag)
  throws IllegalArgumentException {
    // Both sequence item tags belong to the same sequence. Any tag that getTagMultiplicity reports
    // as SEQUENCE needs a case here, or callers get IllegalArgumentException.
    switch (tag) {
    case 582:
    case 589:
      return 1211;
    default:
      throw new IllegalArgumentException("Unknown sequence tag "+tag);
    }
  }
  
  /**
   * Tests if element is an array element.
   * @param tag  DICOM tag identifying the element.
   */
  protected static boolean isArray(int tag) {
    Multiplicity multiplicity = getTagMultiplicity(tag);  
    // MULTI and SEQUENCE both count as arrays, so sequence values must also come back as Object[].
    return (multiplicity == Multiplicity.SINGLE ? false : true);
  }
  
  /**
   * These checks run only when the JVM has assertions enabled. Otherwise a shape mismatch passes
   * through silently. A null value always passes, because it means the element is absent or empty.
   */
  private static void checkArrayReturn(int tag, Object value) {
    if (value == null) {
      return;
    } else if (isArray(tag)) {
      assert (value instanceof Object[]) : "Expected array but got scalar ["+value+"]";
    } else {
      assert (!(value instanceof Object[])) : "Expected scalar but got array";
    }
  }
  
  /**
   * Add a new SOP Instance.
   * @param ob DICOM object.
   * @return List of tags; empty in this default implementation.
   */
  public List addSopInstance(DicomObject ob) {
    // The returned list is immutable, so callers that add to it get UnsupportedOperationException.
    // Subclasses return their own list.
    return Collections.EMPTY_LIST;
  }
  
  /**
   * Replace a SOP Instance.
   * 
   * @param ob  DicomObject
   */
  public void replaceSopInstance(DicomObject ob) {
    // Empty, subclasses must implement if desired.
  }
  
  /**
   * Test if the element exists.
   * @param tag  DICOM tag identifying element.
   * @return <code>true</code> if the element has a value, otherwise <code>false</code>.
   */
  public final boolean hasElement(int tag) {
    // An element that exists but is empty also reports false, because getElementValue gives null
    // for both cases.
    return (getElementValue(tag) != null);
  }
  
  /**
   * Test if the element exists.
   * @param imageId  Image identifier.
   * @param tag  DICOM tag identifying element.
   * @return <code>true</code> if the element has a value, otherwise <code>false</code>.
   */
  public final boolean hasElement(ImageId imageId, int tag) {
    return (getElementValue(imageId, tag) != null);
  }
  
  /**
   * Get an element value.
   * @param imageId  Image identifier.
   * @param tag  DICOM tag identifying element.
   * @return The value or <code>null</code> if there exists no such element.
   */
  public final Object getElementValue(ImageId imageId, int tag) {
    // A null imageId throws NullPointerException here, before the subclass is reached.
    return getElementValue(imageId.getSeriesHeaderIndex(), tag);
  }
  
  /**
   * Subclasses implements this method.
   * @param  imageIndex  If -1, then return non-image-unique element. Otherwise,
   *                     if exists, return image-unique element.
   * @param tag  DICOM tag identifying element.
   * @return The object value of the element, <code>null</code> means no or
   *          empty DICOM element.
   */
  public abstract Object getElementValue(int imageIndex, int tag);
  
  /**
   * Get a non-image-unique element value.
   * @param tag  DICOM tag identifying element.
   */
  public final Object getElementValue(int tag) {
    // ANY_FRAME asks the subclass for the non-image-unique value. The shape check applies only to
    // this path; callers passing an index go straight to the abstract method.
    Object ret = getElementValue(ANY_FRAME, tag);
    checkArrayReturn(tag, ret);
    return ret;
  }
  
  /**
   * Get an element value.
   * @param imageId  Image identifier.
   * @param tag  DICOM tag identifying element.
   * @param def  Default Object value.
   * @return The value of the element.
   */
  public final Object getElementValue(ImageId imageId, int tag, Object def) {
    Object ret = getElementValue(imageId, tag);
    checkArrayReturn(tag, ret);
    return ret != null ? ret : def;
  }
  
  /**
   * Get an element value.
   * @param tag  DICOM tag identifying element.
   * @param def  Default Object value.
   * @return The value of the element.
   */
  public final Object getElementValue(int tag, Object def) {
    Object ret = getElementValue(tag);
    checkArrayReturn(tag, ret);
    return ret != null ? ret : def;
  }
  
  /**
   * Get an element string value.
   * @param tag  DICOM tag identifying element.
   * @param def  Default String value.
   * @return The value of the element.
   */
  public final String getElementValueString(int tag, String def) {
    // The cast runs before the shape check. An array or non-String value throws ClassCastException
    // here, regardless of assertions.
    String ret = (String)getElementValue(tag);
    checkArrayReturn(tag, ret);
    return ret != null ? ret : def;
  }
  
  /**
   * Get an element string value.
   * @param imageId  Image identifier.
   * @param tag  DICOM tag identifying element.
   * @param def  Default String value.
   * @return The value of the element.
   */
  public final String getElementValueString(ImageId imageId, int tag, String def) {
    String ret = (String)getElementValue(imageId, tag);
    checkArrayReturn(tag, ret);
    return ret != null ? ret : def;
  }
  
  /**
   * Get a double value.
   * @param imageId  Image identifier.
   * @param tag  DICOM tag identifying the element.
   * @param def  Default value.
   * @return The double value of the element.
   */
  public final double getElementValueDouble(ImageId imageId, int tag, double def) {
    // Any Number subtype is accepted. An array or non-Number value throws ClassCastException.
    Number number = (Number)getElementValue(imageId, tag);
    checkArrayReturn(tag, number);
    return number != null ? number.doubleValue() : def;
  }
  
  /**
   * Get an int value. The corresponding tag get method returns a <code>Number</code>
   * object.
   * @param tag  DICOM tag identifying the element.
   * @param def  Default value.
   * @return The int value of the element.
   */
  public final int getElementValueInt(int tag, int def) {
    // intValue truncates a floating value, for example 2.9 becomes 2.
    Number number = (Number)getElementValue(tag);
    checkArrayReturn(tag, number);
    return number != null ? number.intValue() : def;
  }
  
  /**
   * Get an int value.
   * @param imageId  Image identifier.
   * @param tag  DICOM tag identifying the element.
   * @param def  Default value.
   * @return The int value of the element.
   */
  public final int getElementValueInt(ImageId imageId, int tag, int def) {
    Number number = (Number)getElementValue(imageId, tag);
    checkArrayReturn(tag, number);
    return number != null ? number.intValue() : def;
  }
  
  /**
   * Get a DICOM element value as a UI string.
   * @param imageId  Image identifier.
   * @param tag  DICOM tag identifing the element.
   * @return The "DICOM UI string" of the element.
   */   
  public final String getElementUiString(ImageId imageId, int tag) {
    Object value = getElementValue(imageId, tag);
    return getElementUiString(tag, value);
  }
  
  /**
   * Get a DICOM element value as a UI string.
   * @param tag  DICOM tag identifing the element.
   * @return The "DICOM UI string" of the element.
   */
  public final String getElementUiString(int tag) {
    Object value = getElementValue(tag);
    return getElementUiString(tag, value);
  }
  
  /**
   * Get a DICOM element value as a UI string.
   * @param imageIndex  Index to image in this series header (not unique). If -1, then
   *                    non-image-unique element if any.
   * @param tag  DICOM tag identifing the element.
   * @return The "DICOM UI string" of the element.
   */
  public final String getElementUiString(int imageIndex, int tag) {
    Object value = getElementValue(imageIndex, tag);
    return getElementUiString(tag, value);
  }
  
  /**
   * Get DICOM element value as a UI string.
   * @param value Value of element (typically from a getElementValue-method).
   * @return The "UI String" of the element.
   */
  private static String getElementUiString(int tag, Object value) {
    // A missing value gives "" rather than null, so display code never needs a null check.
    checkArrayReturn(tag, value);
    if (value == null) {
      return "";
    } else if (value instanceof String) {
      return (String)value;
    } else if (value instanceof Object[]) {
      Object[] array = (Object[])value;
      // Tag 473 is shown only when it has exactly two entries; any other length gives "". Tags 102
      // and 154 are joined without brackets. Every other array is joined and wrapped in "[" and
      // "]".
      switch (tag) {
        case 473:
        return array.length != 2 ? "" : "[" + StringJoin.arrayJoin(array, ", ") + "]";
        case 102:
        case 154:
        return StringJoin.arrayJoin(array, ", ");
        default:
        return "[" + StringJoin.arrayJoin(array, ", ") + "]";
      }
    } else if (value instanceof DDate) {
      // Dates and person names use their DICOM string form instead of toString.
      return ((DDate)value).toDICOMString();
    } else if (value instanceof Person) {
      return ((Person)value).toDICOMString();
    } else {
      return value.toString();
    }    
  }
  
  /**
   * Test if specified index is legal.
   * @param index Index to be tested.
   * @throws IndexOutOfBoundsException if the specified index is not legal.
   */
  protected void checkIndex(int index) {
    // getNumberOfImages defaults to 0 in this class. So unless a subclass overrides it, every
    // index fails here, and each per-image default below throws IndexOutOfBoundsException before
    // returning its default.
    if (index < 0 || index >= getNumberOfImages()) {
      throw new IndexOutOfBoundsException("SeriesHeader index out of range: "+index);      
    }
  }
  
  // Get tag methods
  /** Get study instance UID. @return Study instance UID. */
  public String getStudyInstanceUid() { return ""; }
  /** Get study identifier. @return Study identifier. */
  public String getStudyId() { return ""; }
  /** Get study date. @return Study date. */
  public String getStudyDate() { return ""; }
  /** Get study time. @return Study time. */
  public String getStudyTime() { return ""; }
  /** Get study description. @return Study description. */
  public String getStudyDescription() { return ""; }
  /** Get study accession number. @return Study accession number. */
  public String getStudyAccessionNumber() { return ""; }
  /** Get study referring physician's name. @return Study referring physician's name. */
  public String getStudyReferringPhysiciansName() { return ""; }
  /** Get study requested procedure identifier. @return Study requested procedure identifier. */
  public String getRequestedProcedureId() { return ""; }
  /** Get series instance UID. @return Series instance UID. */
  public String getSeriesInstanceUid() { return ""; }
  /** Get series date. @return Series date. */
  public String getSeriesDate() { return ""; }
  /** Get series time. @return Series time. */
  public String getSeriesTime() { return ""; }
  /** Get series description. @return Series description. */
  public String getSeriesDescription() { return ""; }
  /** Get series number. @return Series number. */
  public String getSeriesNumber() { return ""; }
  /** Get series modality. @return Series modality. */
  public String getSeriesModality() { return ""; }
  /** Get series institution name. @return Series institution name. */
  public String getSeriesInstitutionName() { return ""; }
  /** Get frame of reference UID. @return Frame of reference UID. */
  public String getFrameOfReferenceUid() { return ""; }
  /**
   * Get image acquisition number.
   * @param ignored Unused.
   * @return Image acquisition number.
   */
  public String getImageAcquisitionNumber(int ignored) { return ""; }
  /** Get patient name. @return Patient name. */
  public String getPatientName() { return ""; }
  /** Get patient identifier. @return Patient identifier. */
  public String getPatientId() { return ""; }
  /** Get patient birth date. @return Patient birth date. */
  public String getPatientBirthDate() { return ""; }
  /** Get patient sex. @return Patient sex. */
  public String getPatientSex() { return ""; }
  /** Get patient age. @return Patient age. */
  public String getPatientAge() { return ""; }
  /** Get number of images. @return Number of images. */
  public int getNumberOfImages() { return 0; }
  
  /**
   * Get image SOP instance UID.
   * @param imageId  Image identifier.
   * @return SOP instance UID.
   */
  public final String getImageSopInstanceUid(ImageId imageId) {
    return getImageSopInstanceUid(imageId.getSeriesHeaderIndex());
  }
  
  /**
   * Get image SOP instance UID.
   * @param index Image index.
   * @return SOP instance UID.
   */
  public String getImageSopInstanceUid(int index) {
    // Even though the default result is "", the index is still validated, so subclasses calling
    // super keep the same range check.
    checkIndex(index);
    return "";
  }
  
  /**
   * Get image J2C file name.
   * @param imageId  Image identifier.
   * @return J2C file name.
   */
  public final String getImageJ2cFileName(ImageId imageId) {
    return getImageJ2cFileName(imageId.getSeriesHeaderIndex());
  }
  
  /**
   * Get image J2C file name.
   * @param index Image index.
   * @return J2C file name.
   */
  public String getImageJ2cFileName(int index) {
    checkIndex(index);
    return "";
  }
  
  /**
   * Get image instance number.
   * @param index Image index.
   * @return Image instance number.
   */
  public int getImageInstanceNumber(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    // The base class has no instance number. Callers must handle J2cMissingValueException, or use
    // a subclass that supplies the value.
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image echo number.
   * @param index Image index.
   * @return Image echo number.
   */
  public int getImageEchoNumber(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image frame number.
   * @param imageId  Image identifier.
   * @return Frame number.
   */
  public final int getImageFrameNumber(ImageId imageId)
  throws J2cMissingValueException {
    return getImageFrameNumber(imageId.getSeriesHeaderIndex());
  }
  
  /**
   * Get image frame number.
   * @param index Image index.
   * @return Frame number.
   */
  public int getImageFrameNumber(int index)
  throws J2cMissingValueException {
    // Index check first, so an out-of-range index gives IndexOutOfBoundsException rather than the
    // missing-value exception.
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image number of frames.
   * @param index Image index.
   * @return Number of frames.
   */
  public int getImageNumberOfFrames(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image photometric interpretation.
   * @param index Image index.
   * @return Photometric interpretation.
   */
  public String getImagePhotometricInterpretation(int index) {
    checkIndex(index);
    return "";
  }

  /**
   * Get image rows.
   * @param index Image index.
   * @return Number of rows in the image.
   */
  public int getImageRows(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }

  /**
   * Get image columns.
   * @param index Image index.
   * @return Number of columns in the image.
   */
  public int getImageColumns(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Test if image has percentile.
   * @param imageId Image identifier.
   * @param key  Percentile key.
   * @return <CODE>true</CODE> if a percentile exists, otherwise <CODE>false</CODE>.
   */
  public final boolean hasImagePercentile(ImageId imageId, String key) {
    return hasImagePercentile(imageId.getSeriesHeaderIndex(), key);
  }

  /**
   * Test if image has percentile.
   * @param index  Image index.
   * @param key  Percentile key.
   * @return <CODE>true</CODE> if a percentile exists, otherwise <CODE>false</CODE>.
   */
  public boolean hasImagePercentile(int index, String key) {
    checkIndex(index);
    return false;
  }
  
  /**
   * Get image percentile.
   * @param imageId Image identifier.
   * @param key  Percentile key.
   * @return Percentile value.
   */
  public final double getImagePercentile(ImageId imageId, String key)
  throws J2cMissingValueException {
    return getImagePercentile(imageId.getSeriesHeaderIndex(), key);
  }

  /**
   * Get image percentile.
   * @param index  Image index.
   * @param key  Percentile key.
   * @return Percentile value.
   */
  public double getImagePercentile(int index, String key)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image window level center.
   * @param index Image index.
   * @return Window level center.
   */
  public double getImageWindowLevelCentre(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image window level width.
   * @param index Image index.
   * @return Window level width.
   */
  public double getImageWindowLevelWidth(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image window level rescale intercept.
   * @param index Image index.
   * @return Rescale intercept.
   */
  public double getImageRescaleIntercept(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
 
  /**
   * Get image pixel value shift.
   * @param imageId  Image identifier.
   * @return Pixel value shift so that shifted signed number becomes unsigned.
   */
  public final int getImagePixelValueShift(ImageId imageId)
  throws J2cMissingValueException {
    return getImagePixelValueShift(imageId.getSeriesHeaderIndex());
  }
  
  /**
   * Get image pixel value shift.
   * @param index  Image index.
   * @return Pixel value shift so that shifted signed number becomes unsigned.
   */
  public int getImagePixelValueShift(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image rescale slope.
   * @param index Image index.
   * @return Rescale slope.
   */
  public double getImageRescaleSlope(int index)
  throws J2cMissingValueException {
    checkIndex(index);
    throw new J2cMissingValueException();
  }
  
  /**
   * Get image (and system) acquisiton parameters (reference frame etc).
   * @param imageId  Image identifier.
   * @return Acquisiton parameters.
   */
  public final ImageAcquisitionMatrix getImageAcquisitionMatrix(ImageId imageId) {
    return getImageAcquisitionMatrix(imageId.getSeriesHeaderIndex());
  }
  
  /**
   * Get image (and system) acquisiton parameters (reference frame etc).
   * @param index  Image index.
   * @return Acquisiton parameters.
   */
  public ImageAcquisitionMatrix getImageAcquisitionMatrix(int index) {
    checkIndex(index);
    return null;
  }
  
  /**
   * Get displayer shutter information.
   * @param imageId  Image identifier.
   * @return Display shutter information.
   */
  public final DisplayShutter getImageDisplayShutter(ImageId imageId) {
    return getImageDisplayShutter(imageId.getSeriesHeaderIndex());
  }
  
  /**
   * Get displayer shutter information.
   * @param index  Image index.
   * @return Display shutter information.
   */
  public DisplayShutter getImageDisplayShutter(int index) {
    checkIndex(index);
    return null;
  }
  
  /**
   * Get image identifier.
   * @param imageIndex Image index.
   * @return Image identifier.
   */
  public final ImageId getImageId(int imageIndex) {
    // With no images, the message reads "[0,-1]".
    if (imageIndex >= 0 && imageIndex < getNumberOfImages()) {
      return new ImageId(imageIndex);
    } else {
      throw new IndexOutOfBoundsException("image index "+imageIndex+
      " not in range [0,"+(getNumberOfImages()-1)+"]");
    }
  }
  
  /**
   * Get image identifier.
   * @param sopInstanceUid  Image SOP instance UID.
   * @param frameNumber Image frame number.
   * @return Image identifier or <code>null</code> if such an image
   *         does not exist.
   */
  public final ImageId findImageId(String sopInstanceUid, int frameNumber) {
    // A null UID is rejected up front instead of matching nothing.
    if (sopInstanceUid == null) {
      throw new NullPointerException();
    }
    for (int imageIndex = 0; imageIndex < getNumberOfImages(); imageIndex ++) {
      int imageFrameNumber = 0;
      // A negative frameNumber is copied into imageFrameNumber, so the frame test always succeeds.
      // The first image with the UID matches, whatever its frame.
      if (frameNumber < 0) {
        imageFrameNumber = frameNumber;
      } else {
        try {
          // An image without a frame number is treated as frame 0. Asking for frame 0 therefore
          // also finds single-frame images.
          imageFrameNumber = getImageFrameNumber(imageIndex);
        } catch (J2cMissingValueException ex) {
          // no frame number, keep default 0
        }
      }
      if (sopInstanceUid.equals(getImageSopInstanceUid(imageIndex)) &&
          imageFrameNumber == frameNumber) {
        return getImageId(imageIndex);
      }
    }
    // No image matched both the UID and the frame.
    return null;
  }
  
  /**
   * Get image identifiers as a Set.
   * @return image identifiers.
   */
  public final Set getImageIds() {
    // Returns an empty set when there are no images. Each call builds new ImageId objects.
    Set ret = new HashSet();
    for (int imageIndex = 0; imageIndex < getNumberOfImages(); imageIndex ++) {
      ret.add(getImageId(imageIndex));
    }
    return ret;
  }
  
  /**
   * Get set of SOP Instances.
   * @return Set of SOP Instances (String UIDs).
   */
  public Set getSopInstances() {
    // Images that share one SOP instance UID, such as frames of one instance, appear only once.
    Set ret = new HashSet();
    for (int i=0; i<getNumberOfImages(); i++)
      ret.add(getImageSopInstanceUid(i));
    return ret;
  }
  
  /**
   * Get array of tags supported by this class.
   * @return Supported tags.
   */
  public static int[] getSupportedTags() {
    // A new array is built on every call, so callers may modify it. The two negative private codes
    // are included alongside the DICOM tags.
    return new int[] {
      425, 427, 64, 70, 95, 77, 88, 1419, 589, 582, 1206, 426, 65, 71, 97, 428, 81, 84, 85, 195, 442,
      429, 66, 72, 147, 148, 150, 152, 157, 177, 479, 480, 63, 62, 430, 219, 464, 462, 440, 441, 436, 466,
      467, 478, 470, 487, 488, 489, 490, 214, 215, 332, 205, 221, 206, 299, 298, 300, 280, 224, 330, 473, 182,
      380, 276, 451, 179, 459, 213, 320, 207, 321, 154, 159, 1207, 102, 239, 381, 122, 220, 277, 278, 346,
      347, 1308, 341, 384, 323, 185, 216, 225, 226, 445, 444, 227, 173, 101, 443, 450, 1263, 1264, 1265, 1301,
      187, 504, 134, 204, 229, 254, 541,
      dImsSourceAeTitle,
      dImsInstitutionCode
    };
  }
  
  /**
   * Create <SPAN style="color: red;">new</SPAN> object from string if the string
   * non-blank, otherwise return <code>null</code>.
   * @param str  String representation of object.
   * @return Object.
   */
  protected static DDate createDDate(String str) {
    // A blank string maps to null, so an empty date is reported as an absent element.
    return (StringCheck.isStringBlank(str) ? null : new DDate(str));
  }
  
  /**
   * Create <SPAN style="color: red;">new</SPAN> object from string if the string
   * non-blank, otherwise return <code>null</code>.
   * @param str  String representation of object.
   * @return Object.
   */
  protected static Person createPerson(String str) {
    // As with dates, a blank name becomes null rather than an empty Person.
    return (StringCheck.isStringBlank(str) ? null : new Person(str));
  }
  
  /**
   * Convert <code>Vector</code> of <code>Integer</code>
   * into Integer array. Returns <code>null</code> if not
   * <code>vector.size() == size</code>.
   */
  protected static Integer[] integerVectorToArray(Vector vector, int size) {
    // A null vector or any size mismatch gives null rather than a partial array. For example, a
    // size of 2 requested from a 3-element vector gives null.
    if (vector == null || vector.size() != size) {
      return null;
    }
    Integer[] ret = new Integer[size];
    for (int i = 0; i < ret.length; i ++) {
      // Elements must be Integer, otherwise ClassCastException.
      ret[i] = (Integer)vector.get(i);
    }
    return ret;
  }
  
  /**
   * Convert <code>Vector</code> of <code>Double</code>
   * into an array of Float. Returns <code>null</code> if not
   * <code>vector.size() == size</code>.
   */
  protected static Object[] doubleVectorToArray(Vector vector, int size) {
    if (vector == null || vector.size() != size) {
      return null;
    }
    Object[] ret = new Object[size];
    for (int i = 0; i < ret.length; i ++) {
      // Each Double is narrowed to Float, so precision beyond float is lost. The result is typed
      // Object[] and holds only Float.
      ret[i] = new Float( ((Double)vector.get(i)).floatValue() );
    }
    return ret;
  }
  
  /**
   * Unparsable text gives null. A null argument also gives null, since it raises
   * NumberFormatException. Surrounding spaces are not accepted.
   */
  protected Integer convertStringToInteger(String value) {
    Integer ret;
    try {
      ret = new Integer(value);
    } catch (NumberFormatException e) {
      ret = null;
    }
    return ret;
  }
  
  /**
   * Float parsing accepts forms such as "1e3" and "NaN", and ignores surrounding whitespace;
   * unparsable text gives null.
   */
  protected Float convertStringToFloat(String value) {
    Float ret;
    try {
      ret = new Float(value);
    } catch (NumberFormatException e) {
      ret = null;
    }
    return ret;
  }

  /**
   * Same parsing rules as convertStringToFloat, at double precision.
   */
  protected Double convertStringToDouble(String value) {
    Double ret;
    try {
      ret = new Double(value);
    } catch (NumberFormatException e) {
      ret = null;
    }
    return ret;
  }
}
