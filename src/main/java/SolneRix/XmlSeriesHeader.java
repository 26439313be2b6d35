package SolneRix;

import DateUtilities.DateUtilities;

import SolneRix.SeriesHeaderParser.ImageNode;
import SolneRix.SeriesHeaderParser.PatientNode;
import SolneRix.SeriesHeaderParser.SeriesHeaderHandler;
import SolneRix.SeriesHeaderParser.SeriesNode;
import SolneRix.SeriesHeaderParser.SimpleTagNode;
import SolneRix.SeriesHeaderParser.StudyNode;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.archimed.dicom.DDict;
import com.archimed.dicom.Person;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Series header which is specific for XML encoded DICOM metadata
 */
public class XmlSeriesHeader extends SeriesHeader implements XmlSeriesHeaderKeys {

  /**
   * The start of a series header XML stream.
   */
  private static final String SERIES_HEADER_PREFIX =
      "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n\n" +
      "<SERIESHEADER>\n";

  /**
   * The end of a series header XML stream.
   */
  private static final String SERIES_HEADER_SUFFIX =
      "\n</SERIESHEADER>\n";

  /**
   * The empty series header.
   */
  private static final String EMPTY_SERIES_HEADER =
      "<SERIESHEADER></SERIESHEADER>";

  /**
   * The proprietary header node.
   */
  protected SimpleTagNode mSyrobexNode = null;

  /**
   * The patient node.
   */
  protected PatientNode mPatientNode = null;

  /**
   * The study node.
   */
  protected StudyNode mStudyNode = null;

  /**
   * The series node.
   */
  protected SeriesNode mSeriesNode = null;

  /**
   * The acquisition node.
   */
  protected SimpleTagNode mAcquisitionNode = null;

  /**
   * The common image node.
   */
  protected SimpleTagNode mCommonImageNode = null;

  /**
   * The image nodes.
   */
  protected ArrayList mImageNodeList = new ArrayList();

  /**
   * Create a new, empty, series header.
   */
  public XmlSeriesHeader () throws SolneRixException {
    // The empty SERIESHEADER document goes through the normal parse path, so every node starts
    // lazily empty.
    this (EMPTY_SERIES_HEADER);
  }

  /**
   * Create a new series header from the input source.
   * @param inputSource The XML input.
   * @exception SolneRixException Something went wrong.
   */
  public XmlSeriesHeader (InputSource inputSource)
    throws SolneRixException {
    try {
      SeriesHeaderHandler seriesHeaderHandler =
          new SeriesHeaderHandler(this);
      // External general and parameter entities are switched off before the parser is created, so
      // a header cannot pull in outside content while it is parsed.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      /* Do not resolve external entities */
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      // The handler is given this object and fills the node fields through the getters and
      // addImageNode while parsing runs.
      parser.parse(inputSource, seriesHeaderHandler);
    } catch (ParserConfigurationException e) {
      throw new SolneRixException(e.toString());
    } catch (SAXParseException e) {
      throw new SolneRixException(e.toString() + ": line " + e.getLineNumber() +
          ", column " + e.getColumnNumber());
    } catch (SAXException e) {
      throw new SolneRixException(e.toString());
    } catch (IOException e) {
      throw new SolneRixException(e.toString());
    }
  }

  /**
   * Create a new series header from the XML string.
   * @param xmlString The XML string representation.
   * @exception SolneRixException Something went wrong.
   */
  public XmlSeriesHeader (String xmlString) throws SolneRixException {
    // The string is parsed in memory, and any XML declaration it carries decides the encoding.
    this(new InputSource(new StringReader(xmlString)));
  }

  /**
   * Create a new series header from the contents of the file.
   * @param seriesHeaderFile The file storing the series header.
   * @exception IOException Something went wrong.
   * @exception SolneRixException Something went wrong.
   */
  public XmlSeriesHeader (File seriesHeaderFile)
      throws IOException, SolneRixException {
    // The file is wrapped in the standard prefix and suffix before parsing, so it must not contain
    // its own SERIESHEADER root.
    this (readSeriesHeader(seriesHeaderFile));
  }

  /**
   * {@inheritDoc}
   */
  public Object getElementValue(int imageNumber, int elementTag) {
    try {
      // Blank strings are normalised to null below, so callers see one kind of "absent" for text
      // values. A missing or unparsable numeric value raises J2cMissingValueException, which is
      // also turned into null.
      Object elementValue = getElementValueMayThrow(imageNumber, elementTag);
      if (elementValue instanceof String) {
          String stringValue = (String)elementValue;
          if (StringCheck.isStringBlank(stringValue)) {
              /* It's blank: return null */
              elementValue = null;
          }
      }
      return (elementValue);
    } catch (J2cMissingValueException e) {
      return (null);
    }
  }

  private Object getElementValueMayThrow (int imageNumber, int elementTag)
      throws J2cMissingValueException {
    // The element tag selects the source node: patient, study, series or a per-image node. A
    // per-image tag throws IndexOutOfBoundsException when imageNumber is outside 0 to
    // getNumberOfImages()-1.
    switch (elementTag)
    {
    // Negative tags are private keys for values stored only in the series node.
    case -2: /* IMS institution code */
      return (getNodeValue(getSeriesNode(), "IMSINSTITUTIONCODE"));
    case -1: /* IMS source AE title */
      return (getNodeValue(getSeriesNode(), "IMSSOURCEAETITLE"));

    // These tags are accepted but always give null, so no debug trace is printed for them.
    case 58:
    case 308:
    case 475:
    case 476:
    case 477:
    case 1313:
      /* Ignored metadata */
      return (null);

    case 62: /* SOP class uid */
      return (getImageSopClassUid(imageNumber));
    case 63: /* SOP instance uid */
      return (getImageSopInstanceUid(imageNumber));
    case 64: /* Study date */
      return (createDDate(getStudyDate()));
    case 65: /* Series date */
      return (createDDate(getSeriesDate()));
    case 66: /* Image acquisition date */
      return (createDDate(getImageAcquisitionDate(imageNumber)));
    case 70: /* Study time */
      return (getStudyTime());
    case 71: /* Series time */
      return (getSeriesTime());
    case 72: /* Image acquisition time */
      return (getImageAcquisitionTime(imageNumber));
    case 77: /* Accession number */
      return (getStudyAccessionNumber());
    case 81: /* Modality */
      return (getSeriesModality());
    case 84: /* Manufacturer */
      return (getNodeValue(getSeriesNode(), "MANUFACTURER"));
    case 85: /* Institution name */
      return (getSeriesInstitutionName());
    case 88: /* Referring physician's name */
      return (createPerson(getStudyReferringPhysiciansName()));
    case 95: /* Study description */
      return (getStudyDescription());
    case 97: /* Series description */
      return (getSeriesDescription());
    case 101: /* Names of physicians reading study */
      return (getNamesOfPhysiciansReadingStudy());
    case 102: /* Operators' names */
      {
        Vector operatorsName = getSeriesNode().getOperatorsName();
        if (operatorsName == null) return (null);

        // A null vector means the element was absent. An empty vector gives an empty array, not
        // null.
        Person [] operatorPersons = new Person [operatorsName.size()];
        for (int i = 0; i < operatorPersons.length; ++i) {
          operatorPersons[i] = createPerson((String)operatorsName.get(i));
        }
        return (operatorPersons);
      }
    case 122: /* Derivation description */
      return (getNodeValue(getImageNode(imageNumber), "DERIVATIONDESCRIPTION"));
    case 134: /* Recommended display frame rate */
      // A blank value makes getInt throw, and getElementValue turns that into null.
      return (new Integer(getInt(getNodeValue(getImageNode(imageNumber), "RECOMMENDEDDISPLAYFRAMERATE"))));

    case 147: /* Patient's name */
      return (createPerson(getPatientName()));
    case 148: /* Patient ID */
      return (getPatientId());
    case 150: /* Patient birth date */
      return (createDDate(getPatientBirthDate()));
    case 152: /* Patient sex */
      return (getPatientSex());
    case 154: /* Other patient ids */
      {
        Vector otherPatientIds = getPatientNode().getOtherPatientIds();
        if (otherPatientIds == null) {
          return (null);
        }
        return (otherPatientIds.toArray());
      }
    case 157: /* Patient age */
      return (getPatientAge());
    case 159: /* Patient weight */
      {
        String weight =
            getNodeValue(getPatientNode(), "PATIENTSWEIGHT");
        // Blank weight is checked first, because new Float throws NumberFormatException on an
        // empty string, and that exception is not caught here.
        if (StringCheck.isStringBlank(weight)) {
          return (null);
        }
        return (new Float(weight));
      }
    case 173: /* Additional patient history */
      return (getNodeValue(getPatientNode(), "ADDITIONALHISTORY"));
    case 177: /* Patient comments */
      return (getNodeValue(getPatientNode(), "PATIENTCOMMENTS"));

    case 179: /* Contrast/bolus agent */
      return (getNodeValue(getImageNode(imageNumber), "CONTRASTBOLUSAGENT"));
    case 182: /* Body part examined */
      return (getNodeValue(getSeriesNode(), "BODYPARTEXAMINED"));
    case 185: /* Scan options */
      {
        Vector scanOptions = getImageNode(imageNumber).getScanOptions();
        if (scanOptions == null) {
          return (null);
        }
        return (scanOptions.toArray());
      }
    case 187: /* Sequence name */
      return (getNodeValue(getImageNode(imageNumber), "SEQUENCENAME"));
    case 195: /* Radiopharmaceutical */
      return (getNodeValue(getSeriesNode(), "RADIOPHARMACEUTICAL"));
    case 204: /* Cine rate */
      return (new Integer(getInt(getNodeValue(getImageNode(imageNumber), "CINERATE"))));
    case 205: /* Slice thickness */
      return (convertStringToDouble(getNodeValue(getImageNode(imageNumber), "SLICETHICKNESS")));
    case 206: /* KVP */
      return (convertStringToFloat(getNodeValue(getImageNode(imageNumber), "KVP")));
    case 207: /* Counts accumulated */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "COUNTSACCUMULATED")));
    case 213: /* Repetition time */
      return (convertStringToFloat(getNodeValue(getImageNode(imageNumber), "REPETITIONTIME")));
    case 214: /* Echo time */
      return (convertStringToFloat(getNodeValue(getImageNode(imageNumber), "ECHOTIME")));
    case 215: /* Inversion time */
      return (convertStringToFloat(getNodeValue(getImageNode(imageNumber), "INVERSIONTIME")));
    case 216: /* Number of averages */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "NUMBEROFAVERAGES"))));
    case 219: /* Echo number */
      return (new Integer(getImageEchoNumber(imageNumber)));
    case 220: /* Magnetic field strength */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "MAGNETICFIELDSTRENGTH"))));
    case 221: /* Spacing between slices */
      return (convertStringToDouble(getNodeValue(getImageNode(imageNumber), "SPACINGBETWEENSLICES")));
    case 224: /* Echo train length */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "ECHOTRAINLENGTH")));
    case 225: /* Percent sampling */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "PERCENTSAMPLING"))));
    case 226: /* Percent phase field of view */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "PERCENTPHASEFIELDOFVIEW"))));
    case 227: /* Pixel bandwidth */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "PIXELBANDWIDTH"))));
    case 229: /* Plate ID */
      return (getNodeValue(getImageNode(imageNumber), "PLATEID"));
    case 239: /* Protocol name */
      return (getNodeValue(getSeriesNode(), "PROTOCOLNAME"));
    case 254: /* Frame time */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "FRAMETIME"))));
    case 276: /* Reconstruction diameter */
      return (convertStringToFloat(getNodeValue(getImageNode(imageNumber), "RECONSTRUCTIONDIAMETER")));
    case 277: /* Distance source to detector */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "DISTANCESOURCETODETECTOR"))));
    case 278: /* Distance source to patient */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "DISTANCESOURCETOPATIENT"))));
    case 280: /* Gantry/detector tilt */
      return (convertStringToFloat(getNodeValue(getImageNode(imageNumber), "GANTRYDETECTORTILT")));
    case 298: /* Exposure time */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "EXPOSURETIME")));
    case 299: /* X-ray tube current */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "XRAYTUBECURRENT")));
    case 300: /* Exposure */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "EXPOSURE")));
    case 320: /* Actual frame duration */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "ACTUALFRAMEDURATION")));
    case 321: /* Count rate */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "COUNTRATE")));
    case 323: /* Receive coil name */
      return (getNodeValue(getImageNode(imageNumber), "RECEIVECOILNAME"));
    case 330: /* Acquisition matrix */
      {
        ImageAcquisitionMatrix acquisitionMatrix = getImageAcquisitionMatrix(imageNumber);
        if (acquisitionMatrix == null) {
          return (null);
        }
        return (acquisitionMatrix.getMatrix());
      }
    case 332: /* Flip angle */
      return (convertStringToFloat(getNodeValue(getImageNode(imageNumber), "FLIPANGLE")));
    case 341: /* Relative X-ray exposure */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "RELATIVEXRAYEXPOSURE")));
    case 346: /* Positioner primary angle */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "POSITIONERPRIMARYANGLE"))));
    case 347: /* Positioner secondary angle */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "POSITIONERSECONDARYANGLE"))));
    case 380: /* Patient position */
      return (getNodeValue(getSeriesNode(), "PATIENTPOSITION"));
    case 381: /* View position */
      return (getNodeValue(getImageNode(imageNumber), "VIEWPOSITION"));
    case 384: /* Sensitivity */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "SENSITIVITY"))));

    case 425: /* Study instance uid */
      return (getStudyInstanceUid());
    case 426: /* Series instance uid */
      return (getSeriesInstanceUid());
    case 427: /* Study ID */
      return (getStudyId());
    case 428: /* Series number */
      return (convertStringToInteger(getSeriesNumber()));
    case 429: /* Acquisition number */
      return (convertStringToInteger(getImageAcquisitionNumber(imageNumber)));
    case 430: /* Instance number */
      return (new Integer(getImageInstanceNumber(imageNumber)));
    case 436: /* Patient orientation */
      {
        String orientationRow = getImagePatientOrientationRow(imageNumber);
        String orientationColumn = getImagePatientOrientationColumn(imageNumber);
        if (StringCheck.isStringBlank(orientationRow) ||
            StringCheck.isStringBlank(orientationColumn)) {
          return (null);
        }
        // Both parts are needed; if either one is blank the whole element is dropped.
        return (new String[] {orientationRow, orientationColumn});
      }
    case 440: /* Image position */
      return (doubleVectorToArray(getImagePosition(imageNumber), 3));
    case 441: /* Image orientation: row vector followed by column vector */
      {
        Vector rowVector = getImageRowVector(imageNumber);
        Vector columnVector = getImageColumnVector(imageNumber);
        if ((rowVector == null) || (columnVector == null)) {
          return (null);
        }
        // The row vector is a new Vector built by getVector, so appending to it changes no stored
        // state. The result has 6 values: the row direction and then the column direction.
        rowVector.addAll(columnVector);
        return (doubleVectorToArray(rowVector, 6));
      }
    case 442: /* Frame of reference uid */
      return (getFrameOfReferenceUid());
    case 443: /* Series laterality */
      return (getNodeValue(getSeriesNode(), "SERIESLATERALITY"));
    case 444: /* Temporal position identifier */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "TEMPORALPOSITIONIDENTIFIER")));
    case 445: /* Number of temporal positions */
      return (convertStringToInteger(getNodeValue(getImageNode(imageNumber), "NUMBEROFTEMPORALPOSITIONS")));
    case 450: /* Position reference indicator */
      return (getNodeValue(getSeriesNode(), "POSITIONREFERENCEINDICATOR"));
    case 451: /* Slice location */
      return (convertStringToFloat(getNodeValue(getImageNode(imageNumber), "SLICELOCATION")));
    case 459: /* Image comments */
      return (getNodeValue(getImageNode(imageNumber), "IMAGECOMMENTS"));
    case 462: /* Photometric interpretation */
      return (getImagePhotometricInterpretation(imageNumber));
    case 464: /* Number of frames */
      return (new Integer(getImageNumberOfFrames(imageNumber)));
    case 466: /* Rows */
      return (new Integer(getImageRows(imageNumber)));
    case 467: /* Columns */
      return (new Integer(getImageColumns(imageNumber)));
    case 470: /* Pixel spacing */
      // The order is row spacing first, then column spacing. If either value is missing, the whole
      // element becomes null.
      return (new Float[] {new Float(getImageRowSpacing(imageNumber)),
                           new Float(getImageColumnSpacing(imageNumber))});
    case 473: /* Pixel aspect ratio */
      return (integerVectorToArray(getImagePixelAspectRatio(imageNumber), 2));
    case 478: /* Pixel representation: signed if the pixel values are shifted */
      // A shift of 1 or more reports signed pixels (1). A shift of 0 or a negative shift reports
      // unsigned (0).
      return (new Integer(getImagePixelValueShift(imageNumber) > 0 ? 1 : 0));
    case 479: /* Smallest pixel value */
      return (new Integer(getImagePixelMinimum(imageNumber)));
    case 480: /* Largest pixel value */
      return (new Integer(getImagePixelMaximum(imageNumber)));
    case 487: /* Window centre */
      return (new Float(getImageWindowLevelCentre(imageNumber)));
    case 488: /* Window width */
      return (new Float(getImageWindowLevelWidth(imageNumber)));
    case 489: /* Rescale intercept */
      return (new Float(getImageRescaleIntercept(imageNumber)));
    case 490: /* Rescale slope */
      return (new Float(getImageRescaleSlope(imageNumber)));
    case 504: /* Lossy image compression */
      return (getNodeValue(getImageNode(imageNumber), "LOSSYIMAGECOMPRESSION"));
    case 541: /* Requesting service */
      return (getNodeValue(getStudyNode(), "REQUESTINGSERVICE"));
    case 582: /* Scheduled procedure step ID */
      {
        // This element is returned as a one-item array, or null when it is blank.
        String stepId = getNodeValue(getStudyNode(), "SCHEDULEDPROCEDURESTEPID");
        if (StringCheck.isStringBlank(stepId)) {
          return (null);
        }
        return (new Object[] {stepId});
      }
    case 589: /* Requested procedure ID */
      {
        String procedureId = getRequestedProcedureId();
        if (StringCheck.isStringBlank(procedureId)) {
          return (null);
        }
        return (new Object[] {procedureId});
      }
    case 1206: /* Performed procedure step ID */
      return (getNodeValue(getStudyNode(), "PERFORMEDPROCEDURESTEPID"));
    case 1207: /* Performed procedure step description */
      return (getNodeValue(getStudyNode(), "PERFORMEDPROCEDURESTEPDESCRIPTION"));
    case 1263: /* Anode target material */
      return (getNodeValue(getImageNode(imageNumber), "ANODETARGETMATERIAL"));
    case 1264: /* Body part thickness */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "BODYPARTTHICKNESS"))));
    case 1265: /* Compression force */
      return (new Double(getDouble(getNodeValue(getImageNode(imageNumber), "COMPRESSIONFORCE"))));
    case 1301: /* Filter materials */
      return (getFilterMaterials(imageNumber));
    case 1308: /* Image laterality */
      return (getNodeValue(getImageNode(imageNumber), "IMAGELATERALITY"));
    case 1419: /* Placer order number */
      return (getNodeValue(getStudyNode(), "PLACERORDERNUMBER"));

      default:
        // Unmapped tags are logged with a stack trace and give null instead of failing.
        DebugManager.getDefault().printException("Unknown series header element: " +
                                                 DDict.getDescription(elementTag), new Throwable());
        break;
    }
    return (null);
  }

  /**
   * Get the names of physicians reading the study.
   * @return the names.
   */
  public Person [] getNamesOfPhysiciansReadingStudy () {
    Vector names = getStudyNode().getNamesOfPhysiciansReadingStudy();
    if (names == null) return (null);

    // Each name string is turned into a Person in the same order as the stored names.
    Person [] namePersons = new Person [names.size()];
    for (int i = 0; i < namePersons.length; ++i) {
      namePersons[i] = createPerson((String)names.get(i));
    }
    return (namePersons);
  }

  /**
   * {@inheritDoc}
   */
  public String[] getFilterMaterials(int imageNumber) {
    Vector vector = getImageNode(imageNumber).getFilterMaterials();
    if (vector == null) {
      return null;
    }
    // The cast expects every element of the vector to be a String; any other type throws
    // ArrayStoreException.
    String[] filterMaterials = (String[])vector.toArray(new String[vector.size()]);
    return (filterMaterials);
  }

  /**
   * Get the proprietary header node.
   */
  public SimpleTagNode getSyrobexNode () {
    // The node getters create an empty node on first use. Lookups on absent sections then return
    // empty strings instead of throwing NullPointerException. The parser also relies on these
    // getters to get the node it fills.
    if (mSyrobexNode == null) {
      mSyrobexNode = new SimpleTagNode();
    }
    return (mSyrobexNode);
  }

  /**
   * Get the patient node.
   */
  public PatientNode getPatientNode () {
    if (mPatientNode == null) {
      mPatientNode = new PatientNode();
    }
    return (mPatientNode);
  }

  /**
   * Get the study node.
   */
  public StudyNode getStudyNode () {
    if (mStudyNode == null) {
      mStudyNode = new StudyNode();
    }
    return (mStudyNode);
  }

  /**
   * Get the series node.
   */
  public SeriesNode getSeriesNode () {
    if (mSeriesNode == null) {
      mSeriesNode = new SeriesNode();
    }
    return mSeriesNode;
  }

  /**
   * Get the acquisition node of an image.
   */
  private SimpleTagNode getAcquisitionNode (int imageNumber) {
    // An image without its own acquisition node gets a fresh empty node each time. This node is
    // never stored, so its values always read as empty.
    SimpleTagNode acquisitionNode = getImageNode(imageNumber).getAcquisitionNode();
    if (acquisitionNode != null) return (acquisitionNode);

    /* There isn't an acquisition node. Return a new empty node. */
    return (new SimpleTagNode());
  }

  /**
   * Get the acquisition node.
   */
  public SimpleTagNode getAcquisitionNode () {
    if (mAcquisitionNode == null) {
      mAcquisitionNode = new SimpleTagNode();
    }
    return (mAcquisitionNode);
  }

  /**
   * Get the common image node.
   */
  public SimpleTagNode getCommonImageNode () {
    if (mCommonImageNode == null) {
      mCommonImageNode = new SimpleTagNode();
    }
    return (mCommonImageNode);
  }

  /**
   * Add a new image node to the list of image nodes.
   * @return The new image node.
   */
  public ImageNode addImageNode () {
    ImageNode imageNode = new ImageNode();
    mImageNodeList.add(imageNode);
    return (imageNode);
  }

  /**
   * Get the a specified image node.
   * @param imageNumber The image number.
   * @return The image node.
   */
  public ImageNode getImageNode (int imageNumber) {
    // No bounds check is done: an index outside the list throws IndexOutOfBoundsException.
    ImageNode imageNode = (ImageNode)mImageNodeList.get(imageNumber);
    return (imageNode);
  }

  /**
   * Return String value for key, or an empty string if there is none.
   */
  private String getNodeValue (SimpleTagNode simpleTagNode, String key) {
    String stringValue = simpleTagNode.getSimpleTag(key);
    // An absent tag is returned as an empty string, never null. Because of this, getInt and
    // getDouble see "" and throw the missing-value exception.
    if (stringValue == null) stringValue = "";
    return (stringValue);
  }

  /**
   * Get a vector from an array of strings representing a vector.
   */
  private Vector getVector (String [] stringList) {
    // Only the first three entries are read. A null entry or a non-numeric entry gives null for
    // the whole vector.
    if ((stringList == null)      ||
        (stringList[0] == null) ||
        (stringList[1] == null) ||
        (stringList[2] == null)) {
      return (null);
    }
    try {
      Vector doubleVector = new Vector();
      doubleVector.add(new Double(stringList[0]));
      doubleVector.add(new Double(stringList[1]));
      doubleVector.add(new Double(stringList[2]));
      return (doubleVector);
    }
    catch (NumberFormatException e) {
      return (null);
    }
  }

  /**
   * Parse an integer from a string.
   * @param stringValue The input string.
   */
  public static int getInt(String stringValue)
      throws J2cMissingValueException {
    int intValue; // The returned value

    // A null string and an unparsable string are both reported as a missing value, not as a
    // NumberFormatException.
    if (stringValue == null) {
      throw new J2cMissingValueException("Cannot parse a null string");
    }
    try {
      intValue = Integer.parseInt(stringValue);
    } catch (NumberFormatException e) {
      throw new J2cMissingValueException(e.toString());
    }
    return (intValue);
  }

  /**
   * Parse a double from a string.
   * @param stringValue The input string.
   */
  public static double getDouble(String stringValue)
      throws J2cMissingValueException {
    double doubleValue; // The returned value

    if (stringValue == null) {
      throw new J2cMissingValueException("Cannot parse a null string");
    }
    try {
      doubleValue = Double.parseDouble(stringValue);
    } catch (NumberFormatException e) {
      throw new J2cMissingValueException(e.toString());
    }
    return (doubleValue);
  }

  /**
   * Convert a collection of strings to a vector of integers.
   */
  public static Vector getIntVector(Collection stringCollection)
    throws J2cMissingValueException {
    if (stringCollection == null) return (null);
    Vector intVector = new Vector();
    Iterator stringInterator = stringCollection.iterator();

    while (stringInterator.hasNext()) {
      String stringValue = (String)stringInterator.next();
      // The first entry that cannot be parsed aborts the whole conversion.
      intVector.add(new Integer(getInt(stringValue)));
    }
    return (intVector);
  }

  /*
   * The following methods are called to get particular elements
   * from the series header that is represented as an XML
   * tree. An empty string is returned if an element is not found.
   */

  /** {@inheritDoc} */
  public String getSyrobexHeaderVersion () {
    return (getNodeValue(getSyrobexNode(), "HEADERVERSION"));
  }

  /** {@inheritDoc} */
  public String getSyrobexCompanyName () {
    return (getNodeValue(getSyrobexNode(), "COMPANYNAME"));
  }

  /** {@inheritDoc} */
  public String getSyrobexPacsVersion () {
    return (getNodeValue(getSyrobexNode(), "PACSVERSION"));
  }

  /** {@inheritDoc} */
  public String getSyrobexApplicationVersion () {
    return (getNodeValue(getSyrobexNode(), "APPLICATIONVERSION"));
  }

  /** {@inheritDoc} */
  public String getStudyInstanceUid () {
    return (getNodeValue(getStudyNode(), "INSTANCEUID"));
  }

  /** {@inheritDoc} */
  public String getStudyId () {
    // While the ID is optional we return something (empty string or other)
    return (getNodeValue(getStudyNode(), "ID"));
  }

  /** {@inheritDoc} */
  public String getStudyDate () {
    return (getNodeValue(getStudyNode(), "DATE"));
  }

  /** {@inheritDoc} */
  public String getStudyTime () {
    return (getNodeValue(getStudyNode(), "TIME"));
  }

  /** {@inheritDoc} */
  public String getStudyDescription () {
    return (getNodeValue(getStudyNode(), "DESCRIPTION"));
  }

  /** {@inheritDoc} */
  public String getStudyAccessionNumber () {
    return (getNodeValue(getStudyNode(), "ACCESSIONNUMBER"));
  }

  /** {@inheritDoc} */
  public String getStudyReferringPhysiciansName () {
    return (getNodeValue(getStudyNode(), "REFERRINGPHYSICIANSNAME"));
  }

  /** {@inheritDoc} */
  public String getRequestedProcedureId () {
    return (getNodeValue(getStudyNode(), "REQUESTEDPROCEDUREID"));
  }

  /** {@inheritDoc} */
  public String getSeriesInstanceUid () {
    return (getNodeValue(getSeriesNode(), "INSTANCEUID"));
  }

  /** {@inheritDoc} */
  public String getSeriesDate () {
    return (getNodeValue(getSeriesNode(), "DATE"));
  }

  /** {@inheritDoc} */
  public String getSeriesTime () {
    return (getNodeValue(getSeriesNode(), "TIME"));
  }

  /** {@inheritDoc} */
  public String getSeriesDescription () {
    return (getNodeValue(getSeriesNode(), "DESCRIPTION"));
  }

  /** {@inheritDoc} */
  public String getSeriesNumber () {
    return (getNodeValue(getSeriesNode(), "NUMBER"));
  }

  /** {@inheritDoc} */
  public String getSeriesModality () {
    return (getNodeValue(getSeriesNode(), "MODALITY"));
  }

  /** {@inheritDoc} */
  public String getSeriesInstitutionName () {
    return (getNodeValue(getSeriesNode(), "INSTITUTIONNAME"));
  }

  /** {@inheritDoc} */
  public String getFrameOfReferenceUid () {
    String uid = getNodeValue(getSeriesNode(), "FRAMEOFREFERENCEUID");
    // The series-level value wins. The common image node is used only when the series value is
    // empty.
    if ((uid.length() == 0) && (getCommonImageNode() != null)) {
      uid = getNodeValue(getCommonImageNode(), "FRAMEOFREFERENCEUID");
    }
    return (uid);
  }

  /** {@inheritDoc} */
  public String getImageAcquisitionNumber (int imageNumber) {
    return (getNodeValue(getAcquisitionNode(imageNumber), "NUMBER"));
  }

  /** {@inheritDoc} */
  public String getImageAcquisitionDate (int imageNumber) {
    return (getNodeValue(getAcquisitionNode(imageNumber), "DATE"));
  }

  /** {@inheritDoc} */
  public String getImageAcquisitionTime (int imageNumber) {
    return (getNodeValue(getAcquisitionNode(imageNumber), "TIME"));
  }

  /** {@inheritDoc} */
  public String getPatientName () {
    return (getNodeValue(getPatientNode(), "NAME"));
  }

  /** {@inheritDoc} */
  public String getPatientId () {
    // While the ID is optional we return something (empty string or other)
    return (getNodeValue(getPatientNode(), "ID"));
  }

  /** {@inheritDoc} */
  public String getPatientBirthDate () {
    return (getNodeValue(getPatientNode(), "BIRTHDATE"));
  }

  /** {@inheritDoc} */
  public String getPatientSex () {
    return (getNodeValue(getPatientNode(), "SEX"));
  }

  /** {@inheritDoc} */
  public String getPatientAge () {
    // An age is computed only when both dates are present. Otherwise the stored AGE text is
    // returned exactly as it is, even if it is empty.
    if (StringCheck.isStringBlank(getPatientBirthDate()) ||
        StringCheck.isStringBlank(getStudyDate())) {
      /* No birth date and/or study date is provided.
       * Try to get the patient age element that was possibly
       * provided. DO NOT INTERPRET THE AGE STRING (E.G.
       * "35Y"). NO GUARANTEE THAT IT IS ALWAYS THE SAME.
       */
      return (getNodeValue(getPatientNode(), "AGE"));
    }
    /* A birth date and a study date are provided.
     * Calculate the patient age from them.
     */
    return (DateUtilities.getDicomAge(getPatientBirthDate(),
                                      getStudyDate()));
  }

  /*
   * These methods are called to get image specific information
   * from the series header.
   */

  /** {@inheritDoc} */
  public int getNumberOfImages () {
    return (mImageNodeList.size());
  }

  /** {@inheritDoc} */
  public int getImagePixelMinimum (int imageNumber)
    throws J2cMissingValueException {
    return(getInt(getNodeValue(getImageNode(imageNumber), "PIXELMINIMUM")));
  }

  /**
   * Get the image position as a vector of doubles.
   */
  private Vector getImagePosition (int imageNumber) {
    String[] stringList =
        getImageNode(imageNumber).getPosition();
    return (getVector(stringList));
  }

  /** {@inheritDoc} */
  public int getImagePixelMaximum (int imageNumber)
    throws J2cMissingValueException {
    return(getInt(getNodeValue(getImageNode(imageNumber), "PIXELMAXIMUM")));
  }

  /** {@inheritDoc} */
  public int getImagePixelValueShift (int imageNumber)
    throws J2cMissingValueException {
    return(getInt(getNodeValue(getImageNode(imageNumber), "PIXELVALUESHIFT")));
  }

  /** {@inheritDoc} */
  public String getImageSopInstanceUid (int imageNumber) {
    return (getNodeValue(getImageNode(imageNumber), "INSTANCEUID"));
  }

  /** {@inheritDoc} */
  public String getImageSopClassUid (int imageNumber) {
    return (getNodeValue(getImageNode(imageNumber), "SOPCLASSUID"));
  }

  /** {@inheritDoc} */
  public String getImageJ2cFileName (int imageNumber) {
    return (getNodeValue(getImageNode(imageNumber), "J2CFILENAME"));
  }

  /** {@inheritDoc} */
  public int getImageInstanceNumber (int imageNumber) throws J2cMissingValueException {
    return(getInt(getNodeValue(getImageNode(imageNumber), "INSTANCENUMBER")));
  }

  /** {@inheritDoc} */
  public int getImageEchoNumber (int imageNumber) throws J2cMissingValueException {
    return(getInt(getNodeValue(getImageNode(imageNumber), "ECHONUMBER")));
  }

  /** {@inheritDoc} */
  public int getImageFrameNumber (int imageNumber) throws J2cMissingValueException {
    return(getInt(getNodeValue(getImageNode(imageNumber), "FRAMENUMBER")));
  }

  /** {@inheritDoc} */
  public int getImageNumberOfFrames (int imageNumber)
    throws J2cMissingValueException {
    return(getInt(getNodeValue(getImageNode(imageNumber), "NUMBEROFFRAMES")));
  }

  /** {@inheritDoc} */
  public String getImagePhotometricInterpretation (int imageNumber) {
    String photometricInterpretation =
        getNodeValue(getImageNode(imageNumber), "PHOTOMETRICINTERPRETATION");
    // The per-image value wins, and the common image node gives the shared default.
    if ((photometricInterpretation.length() == 0) && (getCommonImageNode() != null)) {
      photometricInterpretation =
          getNodeValue(getCommonImageNode(), "PHOTOMETRICINTERPRETATION");
    }
    return (photometricInterpretation);
  }

  /**
   * Get the image row direction as a vector of doubles.
   */
  private Vector getImageRowVector (int imageNumber) {
    String[] stringList =
        getImageNode(imageNumber).getRowVector();
    return (getVector(stringList));
  }

  /**
   * Get the image column direction as a vector of doubles.
   */
  private Vector getImageColumnVector (int imageNumber) {
    String[] stringList =
        getImageNode(imageNumber).getColumnVector();
    return (getVector(stringList));
  }

  /**
   * Get the patient orientation of the image rows, or an empty string.
   */
  private String getImagePatientOrientationRow (int imageNumber) {
    String patientOrientation =
        getImageNode(imageNumber).getPatientOrientationRow();
    if (patientOrientation == null) patientOrientation = "";
    return (patientOrientation);
  }

  /**
   * Get the patient orientation of the image columns, or an empty string.
   */
  private String getImagePatientOrientationColumn (int imageNumber) {
    String patientOrientation =
        getImageNode(imageNumber).getPatientOrientationColumn();
    if (patientOrientation == null) patientOrientation = "";
    return (patientOrientation);
  }

  /** {@inheritDoc} */
  public int getImageRows (int imageNumber) throws J2cMissingValueException{
    return(getInt(getNodeValue(getImageNode(imageNumber), "ROWS")));
  }

  /** {@inheritDoc} */
  public int getImageColumns (int imageNumber) throws J2cMissingValueException{
    return(getInt(getNodeValue(getImageNode(imageNumber), "COLUMNS")));
  }

  /**
   * Get the spacing between image rows.
   */
  private double getImageRowSpacing (int imageNumber) throws J2cMissingValueException{
    return (getDouble(getImageNode(imageNumber).getRowSpacing()));
  }

  /**
   * Get the spacing between image columns.
   */
  private double getImageColumnSpacing (int imageNumber) throws J2cMissingValueException{
    return (getDouble(getImageNode(imageNumber).getColumnSpacing()));
  }

  /** {@inheritDoc} */
  public double getImagePercentile (int imageNumber, String centileName)
      throws J2cMissingValueException {
    return (getDouble(getImageNode(imageNumber).getPercentile(centileName)));
  }

  /** {@inheritDoc} */
  public boolean hasImagePercentile (int imageNumber, String centileName) {
    // This tells apart an absent percentile from one that cannot be parsed, which
    // getImagePercentile reports in the same way.
    return (getImageNode(imageNumber).getPercentile(centileName) != null);
  }

  /** {@inheritDoc} */
  public double getImageWindowLevelCentre(int imageNumber)
    throws J2cMissingValueException {
    return(getDouble(getImageNode(imageNumber).getWindowLevelCentre()));
  }

  /** {@inheritDoc} */
  public double getImageWindowLevelWidth(int imageNumber)
    throws J2cMissingValueException {
    return(getDouble(getImageNode(imageNumber).getWindowLevelWidth()));
  }

  /** {@inheritDoc} */
  public double getImageRescaleIntercept(int imageNumber)
    throws J2cMissingValueException {
    return(getDouble(getImageNode(imageNumber).getRescaleIntercept()));
  }

  /** {@inheritDoc} */
  public double getImageRescaleSlope(int imageNumber)
    throws J2cMissingValueException {
    return(getDouble(getImageNode(imageNumber).getRescaleSlope()));
  }

  /** {@inheritDoc} */
  public ImageAcquisitionMatrix getImageAcquisitionMatrix(int imageNumber) {
    return (getImageNode(imageNumber).getAcquisitionMatrix());
  }

  /**
   * Get the pixel aspect ratio (vertical, horizontal), or null if it is missing.
   */
  private final Vector getImagePixelAspectRatio (int imageNumber) {
    try {
      // The order is vertical first, then horizontal. If either part is missing, the result is
      // null rather than a half-filled pair.
      Vector pixelAspectRatio = new Vector(2);
      pixelAspectRatio.add(new Integer(getImagePixelAspectRatioVertical(imageNumber)));
      pixelAspectRatio.add(new Integer(getImagePixelAspectRatioHorizontal(imageNumber)));
      return (pixelAspectRatio);
    } catch (J2cMissingValueException e) {
      return (null);
    }
  }

  /**
   * Get the vertical part of the pixel aspect ratio.
   */
  private int getImagePixelAspectRatioVertical (int imageNumber) throws J2cMissingValueException {
    return(getInt(getImageNode(imageNumber).getPixelAspectRatioVertical()));
  }

  /**
   * Get the horizontal part of the pixel aspect ratio.
   */
  private int getImagePixelAspectRatioHorizontal (int imageNumber) throws J2cMissingValueException{
    return(getInt(getImageNode(imageNumber).getPixelAspectRatioHorizontal()));
  }

  /** {@inheritDoc} */
  public DisplayShutter getImageDisplayShutter(int imageNumber) {
    return (getImageNode(imageNumber).getImageShutter());
  }

  /**
   * Read a series header.
   * @param seriesHeaderFile The file storing the series header.
   * @return The series header contents.
   */
  public static String readSeriesHeader (File seriesHeaderFile ) throws IOException {
    // The stored file holds only the inner elements; the fixed prefix and suffix wrap them into a
    // full SERIESHEADER document. The default charset is used here and again when building the
    // String.
    byte [] prefix = SERIES_HEADER_PREFIX.getBytes();
    byte [] suffix = SERIES_HEADER_SUFFIX.getBytes();
    // The file length is cast to int, so the whole file must fit in a single array.
    int seriesHeaderLength = (int)seriesHeaderFile.length();
    // One buffer holds prefix, file body and suffix, so the result is built without any further
    // copying. For example, a 40-byte prefix, a 1000-byte file and a 17-byte suffix give a
    // 1057-byte buffer.
    byte [] seriesHeader = new byte [prefix.length + suffix.length + seriesHeaderLength];
    System.arraycopy(prefix, 0, seriesHeader, 0, prefix.length);
    FileInputStream fileInputStream = null;
    try {
      fileInputStream = new FileInputStream(seriesHeaderFile);
      // The file body is written directly after the prefix. A single read call must return every
      // byte, or the short count is reported as an IOException.
      int bytesRead = fileInputStream.read(seriesHeader, prefix.length, seriesHeaderLength);
      if (bytesRead != seriesHeaderLength) {
        throw new IOException("Error reading series header: got " +
                              bytesRead + " bytes, expected " + seriesHeaderLength);
      }
    }
    finally {
      // The stream is closed whether or not the read succeeded.
      if (fileInputStream != null) fileInputStream.close();
    }
    // The suffix goes immediately after the file body, at offset prefix length plus file length.
    System.arraycopy(suffix, 0, seriesHeader, prefix.length + seriesHeaderLength,
                     suffix.length);
    String xmlString = new String(seriesHeader);
    return (xmlString);
  }

}
