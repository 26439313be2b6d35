package SolneRix.SeriesHeaderParser;

import SolneRix.DisplayShutter;
import SolneRix.ImageAcquisitionMatrix;
import SolneRix.J2cMissingValueException;
import SolneRix.XmlSeriesHeaderKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 *
 * Class defining IMAGE node in series header.
 */
public class ImageNode extends SimpleTagNode implements XmlSeriesHeaderKeys
{
    /**
     * Keyed by the percentile tag name; a repeated tag overwrites the earlier value.
     */
    private Map mPercentileMap = new HashMap();
    private String mWindowLevelCentre;
    private String mWindowLevelWidth;
    private String mRescaleIntercept;
    private String mRescaleSlope;
    private String mRowSpacing;
    private String mColumnSpacing;
    private String mPatientOrientationRow;
    private String mPatientOrientationColumn;
    /**
     * Slots are X, Y, Z in that order, filled by saveVectorValue; unset slots stay null.
     */
    private String[] mPosition = new String[3];
    private String[] mRowVector = new String[3];
    private String[] mColumnVector = new String[3];
    private String mPixelAspectRatioVertical;
    private String mPixelAspectRatioHorizontal;
    private String mImageAcquisitionFrequencyRows;
    private String mImageAcquisitionFrequencyColumns;
    private String mImageAcquisitionPhaseRows;
    private String mImageAcquisitionPhaseColumns;

    /**
     * Stays null when the image has no ACQUISITION children, and callers must expect that.
     */
    private SimpleTagNode mAcquisitionNode = null;                      // created when the first ACQUISITION tag is saved

    private DisplayShutterNode mImageShutterNode = new DisplayShutterNode();
    private ListNode mScanOptions = new ListNode("PARAM");                         // a ListNode containing scanner options
    private ListNode mFilterMaterials = new ListNode("MATERIAL");       // a ListNode containing scan filter materials


    /**
     * Gets scan options from this node's scan options list node;
     * @return vector of Strings containing scanner options
     */
    public Vector getScanOptions() {
        return mScanOptions.getItems();
    }

    /**
     * Gets filter materials from this node's filter materials list node;
     * @return vector of Strings containing scan filter materials
     */
    public Vector getFilterMaterials() {
        return mFilterMaterials.getItems();
    }

    /**
     * Returns the requested percentile.
     * @param aPercentileId ID of percentile
     * @return requested percentile or null if percentile is not found.
     */
    public String getPercentile(String aPercentileId) {
        return (String) mPercentileMap.get(aPercentileId);
    }

    public String getWindowLevelCentre() {
        return mWindowLevelCentre;
    }

    public String getWindowLevelWidth() {
        return mWindowLevelWidth;
    }

    public String getRescaleIntercept() {
        return mRescaleIntercept;
    }

    public String getRescaleSlope() {
        return mRescaleSlope;
    }

    public String getRowSpacing() {
        return mRowSpacing;
    }

    public String getColumnSpacing() {
        return mColumnSpacing;
    }

    /**
     * Gets reference to patient rows orientation.
     * @return patient rows orientation
     */
    public String getPatientOrientationRow() {
        return mPatientOrientationRow;
    }

    /**
     * Gets reference to patient columns orientation.
     * @return patient columns orientation
     */
    public String getPatientOrientationColumn() {
        return mPatientOrientationColumn;
    }

    /**
     * Gets a reference to this image's position array of Strings of length 3
     * @return a reference to this image's position array of Strings of length 3
     */
    public String[] getPosition() {
        return mPosition;
    }

    /**
     * Gets a reference to this image's row vector array of Strings of length 3.
     * The array contains the (X,Y,Z)-coordinates.
     * @return a reference to this image's row vector array of Strings of length 3.
     */
    public String[] getRowVector() {
        return mRowVector;
    }
    /**
     * Gets a reference to this image's column vector array of Strings of length 3.
     * The array contains the (X,Y,Z)-coordinates.
     * @return a reference to this image's column vector array of Strings of length 3.
     */
    public String[] getColumnVector() {
        return mColumnVector;
    }

    /**
     * Returns this image's acquisition matrix.
     * @return this image's acquisition matrix or null if acquisition matrix values are missing or not numeric
     */
    public ImageAcquisitionMatrix getAcquisitionMatrix() {
        // A missing value is null, which Integer.parseInt also rejects, so one absent field makes
        // the whole matrix null.
        ImageAcquisitionMatrix acquisitionMatrix;
        try {
            acquisitionMatrix = new ImageAcquisitionMatrix(
                Integer.parseInt(this.mImageAcquisitionFrequencyRows),
                Integer.parseInt(this.mImageAcquisitionFrequencyColumns),
                Integer.parseInt(this.mImageAcquisitionPhaseRows),
                Integer.parseInt(this.mImageAcquisitionPhaseColumns));
        } catch (NumberFormatException x) {
            acquisitionMatrix = null;
        }
        return acquisitionMatrix;
    }

    /**
     * Gets the vertical part of this image's pixel aspect ratio (vertical : horizontal).
     * @return pixel aspect ratio or null if not found
     */
    public String getPixelAspectRatioVertical() {
        return mPixelAspectRatioVertical;
    }

    /**
     * Gets the horizontal part of this image's pixel aspect ratio (vertical : horizontal).
     * @return pixel aspect ratio or null if not found
     */
    public String getPixelAspectRatioHorizontal() {
        return mPixelAspectRatioHorizontal;
    }

    /**
     * Saves simple or complex tag and ensures that tag is contained within image node.
     * @param aTagPath String array containing path to root of tree
     * @param aCurrentDepth depth of current tag
     * @param aValue value of tag
     */
    void processTagValue(String[] aTagPath, int aCurrentDepth, String aValue) {
        String tag = aTagPath[aCurrentDepth - 1];
        String parent = aTagPath[aCurrentDepth - 2];

        // Every tag under SHUTTER goes to the shutter node, whatever its depth, so shutter tags
        // never reach the switch below.
        if (aTagPath[2].equals("SHUTTER")) {
            mImageShutterNode.processTagValue(aTagPath, aCurrentDepth, aValue);
            return;
        }

        switch (aCurrentDepth) {
            case 3:
                // Depth 3 is a direct child of IMAGE, such as root at 1, IMAGE at 2, tag at 3.
                saveSimpleTag(aTagPath, aCurrentDepth, aValue);
                break;
            case 4:
                if (parent.equals("PERCENTILES")) {
                    mPercentileMap.put(tag, aValue);
                } else if (parent.equals("WINDOWLEVEL")) {
                    saveWindowLevelValue(tag, aValue);
                } else if (parent.equals("RESCALE")) {
                    saveRescaleValue(tag, aValue);
                } else if (parent.equals("PIXELSPACING")) {
                    savePixelSpacingValue(tag, aValue);
                } else if (parent.equals("POSITION")) {
                    saveVectorValue(mPosition, tag, aValue);
                } else if (parent.equals("PATIENTORIENTATION")) {
                    savePatientOrientationValue(tag, aValue);
                } else if (parent.equals("ACQUISITION")) {
                    // ACQUISITION children are depth 4, matching the depth given to the
                    // acquisition node when it is created.
                    saveAcquisitionNodeValue(aTagPath, aCurrentDepth, aValue);
                } else if (parent.equals("ACQUISITIONMATRIX")) {
                    saveAcquisitionMatrix(tag, aValue);
                } else if (parent.equals("PIXELASPECTRATIO")) {
                    savePixelAspectRatio(tag, aValue);
                } else if (parent.equals("SCANOPTIONS")) {
                    mScanOptions.processTagValue(aTagPath, aCurrentDepth, aValue);
                } else if (parent.equals("FILTERMATERIALS")) {
                    mFilterMaterials.processTagValue(aTagPath, aCurrentDepth, aValue);
                }
                break;
            case 5:
                // Depth 5 needs the grandparent as well, so ROWVECTOR and COLUMNVECTOR count only
                // under ORIENTATION.
                String grandparent = aTagPath[aCurrentDepth - 3];
                if (grandparent.equals("ORIENTATION")) {
                    if (parent.equals("ROWVECTOR")) saveVectorValue(mRowVector, tag, aValue);
                    else if (parent.equals("COLUMNVECTOR")) saveVectorValue(mColumnVector, tag, aValue);
                }
                break;
            default:
                // not part of image node
                break;
        }
    }

    private void saveWindowLevelValue(String aWindowLevelTag, String aValue) {
        if (aWindowLevelTag.equals("CENTRE")) {
            mWindowLevelCentre = aValue;
        } else if (aWindowLevelTag.equals("WIDTH")) {
            mWindowLevelWidth = aValue;
        }
    }

    private void saveRescaleValue(String aRescaleTag, String aValue) {
        if (aRescaleTag.equals("INTERCEPT")) {
            mRescaleIntercept = aValue;
        } else if (aRescaleTag.equals("SLOPE")) {
            mRescaleSlope = aValue;
        }
    }

    private void savePixelSpacingValue(String aPixelSpacingTag, String aValue) {
        if (aPixelSpacingTag.equals("ROW")) {
            mRowSpacing = aValue;
        } else if (aPixelSpacingTag.equals("COLUMN")) {
            mColumnSpacing = aValue;
        }
    }

    private void savePatientOrientationValue(String aPatientOrientationTag, String aValue) {
        if (aPatientOrientationTag.equals("ROW")) {
            mPatientOrientationRow = aValue;
        } else if (aPatientOrientationTag.equals("COLUMN")) {
            mPatientOrientationColumn = aValue;
        }
    }

    /**
     * Writes into the given array in place, so the arrays returned by the getters see later
     * values; tags other than X, Y and Z are ignored.
     */
    private void saveVectorValue(String[] aVector, String aTag, String aValue) {
        if (aTag.equals("X")) {
            aVector[0] = aValue;
        } else if (aTag.equals("Y")) {
            aVector[1] = aValue;
        } else if (aTag.equals("Z")) {
            aVector[2] = aValue;
        }
    }

    private void saveAcquisitionMatrix(String aAcquisitionMatrixTag, String aValue) {
        if (aAcquisitionMatrixTag.equals("FREQUENCYROWS")) {
            mImageAcquisitionFrequencyRows = aValue;
        } else if (aAcquisitionMatrixTag.equals("FREQUENCYCOLUMNS")) {
            mImageAcquisitionFrequencyColumns = aValue;
        } else if (aAcquisitionMatrixTag.equals("PHASEROWS")) {
            mImageAcquisitionPhaseRows = aValue;
        } else if (aAcquisitionMatrixTag.equals("PHASECOLUMNS")) {
            mImageAcquisitionPhaseColumns = aValue;
        }
    }

    private void savePixelAspectRatio(String aPixelAspectRatioTag, String aValue) {
        if (aPixelAspectRatioTag.equals("VERTICAL")) {
            mPixelAspectRatioVertical = aValue;
        } else if (aPixelAspectRatioTag.equals("HORIZONTAL")) {
            mPixelAspectRatioHorizontal = aValue;
        }
    }

    /**
     * Gets this image's display shutter.
     * @return this image's display shutter or null if no shutter data was found or it could not be parsed
     */
    public DisplayShutter getImageShutter() {
        // Parse failures give null, the same as having no shutter, so callers cannot tell the two
        // apart.
        try {
            return mImageShutterNode.getImageShutter();
        } catch (J2cMissingValueException x) {
            return null;
        }
    }

    private void saveAcquisitionNodeValue(String[] aTagPath, int aCurrentDepth, String aValue) {
        if (mAcquisitionNode == null) {
            // Depth 4 so that saveSimpleTag accepts only direct children of IMAGE/ACQUISITION.
            mAcquisitionNode = new SimpleTagNode(4);
        }
        mAcquisitionNode.saveSimpleTag(aTagPath, aCurrentDepth, aValue);
    }

    /**
     * Gets this image's acquisition information contained in the ACQUISITION node.
     * @return this image's acquisition information or null if not present
     */
    public SimpleTagNode getAcquisitionNode() {
        return mAcquisitionNode;
    }

}
