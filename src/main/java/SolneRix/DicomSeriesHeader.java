package SolneRix;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.DicomObjectCopier;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PrivateElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

/**
 * DicomSeriesHeader - Series header built from a list of DicomObjects.
 *
 */

public class DicomSeriesHeader extends AbstractSeriesHeader implements DicomObjectProvider {

    
    /**
     * Replaceable holder for a DicomObject.
     */
    private static final class DicomObjectRef {
        /**
         * The field is not final so a replace can swap the object in place, and every DicomEntry
         * for its frames then sees the new object without the list being rebuilt.
         */
        private DicomObject mDicomObject;

        DicomObjectRef(DicomObject dicomObject) {
            mDicomObject = dicomObject;
        }
    }

    private static final Transformer DICOM_OBJECT_REF_TO_DICOM_OBJECT = new Transformer() {
            public Object transform(Object ref) {
                return ((DicomObjectRef) ref).mDicomObject;
            }
        };
    
    /**
     * Contains a DicomObject reference and a frame index.
     */
    private static class DicomEntry {
        private final DicomObjectRef mDicomObjectRef;
        private final int mFrameIndex;

        private DicomEntry(DicomObjectRef dicomObjectRef, int frameIndex) {
            mDicomObjectRef = dicomObjectRef;
            mFrameIndex = frameIndex;
        }
    }

    /**
     * Holds one entry per frame, in the order objects were added. A position in this list is the
     * image index handed out as an ImageId. Only objects with image data add entries.
     */
    private final List mDicomEntryList = new ArrayList();

    /**
     * Keyed by SOP instance UID, this map holds every object, with or without image data. Being a
     * HashMap, its iteration order is unspecified.
     */
    private final Map mDicomObjectMap = new HashMap();

    private final boolean mAllowDicomObjectReplace;

    /**
     * An empty header, for subclasses that answer for images held elsewhere.
     */
    protected DicomSeriesHeader() {
        mAllowDicomObjectReplace = false;
    }

    /**
     * Constructs a new DicomSeriesHeader.
     * @param dicomObjectList A list of DicomObjects.
     */
    public DicomSeriesHeader(List dicomObjectList) throws DicomException {
        this(dicomObjectList, false);
    }

    /**
     * Constructs a new DicomSeriesHeader.
     * @param dicomObjectList A list of DicomObjects.
     * @param allowDicomObjectReplace true to allow replacement of DicomObjects with same
     * sop instance UID.
     */
    public DicomSeriesHeader(List dicomObjectList, boolean allowDicomObjectReplace)
            throws DicomException {
        // Objects are added in list order, and the first invalid object aborts construction.
        mAllowDicomObjectReplace = allowDicomObjectReplace;
        for (Iterator i = dicomObjectList.iterator(); i.hasNext(); ) {
            addSopInstanceInternal((DicomObject) i.next());
        }
    }

    /**
     * Check whether two strings match.
     */
    private final void validateAtrribute(String name, String newValue, String oldValue) {
        // A null new value throws NullPointerException here. A null old value with a non-null new
        // value throws IllegalArgumentException.
        if (!newValue.equals(oldValue)) {
            throw new IllegalArgumentException(
                "Cannot add: " + name + " is [" + oldValue + "] in SeriesHeader, but [" + newValue + "] in new instance.");
        }
    }

    /**
     * Check whether a new instance is compatible with this series header.
     */
    private final void validateNewInstance(String sopInstanceUid, String seriesInstanceUid, String studyInstanceUid)
    throws IllegalArgumentException {
        if (seriesInstanceUid == null) {
            throw new IllegalArgumentException("Cannot add: Series Instance UID is null in new instance.");
        }
        // The first instance defines the study and series UIDs, so there is nothing yet to compare
        // it against.
        if (getNumberOfDicomObjects() == 0) {
            return;
        }
        validateAtrribute("Study Instance UID", studyInstanceUid, getStudyInstanceUid());
        validateAtrribute("Series Instance UID", seriesInstanceUid, getSeriesInstanceUid());
        if (mDicomObjectMap.containsKey(sopInstanceUid)) {
            throw new IllegalArgumentException(
                "Cannot add: duplicate SOP Instance UID [" + sopInstanceUid + "]"
            );
        }
    }

    /**
     * {@inheritDoc}
     */
    public List addSopInstance(DicomObject dicomObject) {
        try {
            return addSopInstanceInternal(dicomObject);
        }
        catch (DicomException ex) {
            DebugManager.getDefault().printException("Failed to add new SOP instance", ex);
        }
        // On a DicomException the error is logged and an empty list returned, the same result as
        // for an object without image data.
        return Collections.EMPTY_LIST;
    }

    private List addSopInstanceInternal(DicomObject dicomObject) throws DicomException {
        final String sopInstanceUid = dicomObject.getS(63);
        validateNewInstance(sopInstanceUid, dicomObject.getS(426), dicomObject.getS(425));

        final boolean hasImageData = hasImageData(dicomObject);
        // A series must be all image or all non-image objects. The entry list is non-empty exactly
        // when earlier objects had image data, since each image adds at least one frame.
        if (!mDicomObjectMap.isEmpty()) {
            if (hasImageData != !mDicomEntryList.isEmpty()) {
                throw new IllegalArgumentException("Cannot mix image and non-image DICOM objects in the same series");
            }
        }

        final DicomObjectRef dicomObjectRef = new DicomObjectRef(dicomObject);

        final List imageIdList = new ArrayList();
        // The map entry is added even for objects without image data. It is added before frames
        // are counted, so a DicomException from getNumberOfFrames leaves the object in the map.
        mDicomObjectMap.put(sopInstanceUid, dicomObjectRef);
        if (hasImageData) {
            final int n = getNumberOfFrames(dicomObject);
            for (int frameIndex = 0; frameIndex < n; frameIndex++) {
                // An ImageId is the position in the entry list. For example, a first object with 3
                // frames gets ids 0, 1, 2, and a next object with 2 frames gets 3, 4.
                final ImageId imageId = new ImageId(mDicomEntryList.size());
                imageIdList.add(imageId);
                mDicomEntryList.add(new DicomEntry(dicomObjectRef, frameIndex));
            }
        }
        return imageIdList;
    }

    /**
     * {@inheritDoc}
     */
    public void replaceSopInstance(DicomObject dicomObject) {
        try {
            replaceSopInstanceInternal(dicomObject);
        }
        catch (DicomException ex) {
            DebugManager.getDefault().printException("Failed to replace SOP instance", ex);
        }
    }

    private void replaceSopInstanceInternal(DicomObject dicomObject) throws DicomException {

        // sop instance uid must match
        final String sopInstanceUid = dicomObject.getS(63);
        final DicomObjectRef oldDicomObjectRef = (DicomObjectRef) mDicomObjectMap.get(sopInstanceUid);
        if (oldDicomObjectRef == null) {
            throw new IllegalArgumentException("Cannot replace: SOP instance UID " + sopInstanceUid + " not found");
        }

        final DicomObject oldDicomObject = oldDicomObjectRef.mDicomObject;
        final DicomObject newDicomObject = dicomObject;

        if (hasImageData(newDicomObject) != hasImageData(oldDicomObject)) {
            throw new IllegalArgumentException("new instance "
                                               + (hasImageData(newDicomObject) ? "is" : "is not")
                                               + " an image, but old instance "
                                               + (hasImageData(oldDicomObject) ? "is" : "is not")
                                               + " an image");
        }

        // The frame count must not change, because the existing entries fixed the image indices of
        // this object's frames.
        if (getNumberOfFrames(oldDicomObject) != getNumberOfFrames(newDicomObject)) {
            throw new IllegalArgumentException("Number of frames changed from "
                    + getNumberOfFrames(oldDicomObject) + " to " + getNumberOfFrames(newDicomObject));
        }

        // Without the replace flag the checks still run, but the old object is kept and no error
        // is raised.
        if (mAllowDicomObjectReplace) {
            oldDicomObjectRef.mDicomObject = newDicomObject;
        }
    }

    private DicomObject getDicomObjectByImage(int imageIndex) {
        return ((DicomEntry) mDicomEntryList.get(imageIndex)).mDicomObjectRef.mDicomObject;
    }

    protected void checkIndex(int imageIndex) {
    }

    /**
     * {@inheritDoc}
     */
    public List getDicomObjects() {
        // A fresh list is built on each call, in the map's unspecified order.
        final List dicomObjectRefList = new ArrayList(mDicomObjectMap.values());
        CollectionUtils.transform(dicomObjectRefList, DICOM_OBJECT_REF_TO_DICOM_OBJECT);
        return dicomObjectRefList;
    }

    /**
     * {@inheritDoc}
     */
    public int getNumberOfDicomObjects() {
        return mDicomObjectMap.size();
    }

    /**
     * Returns a copy of the DicomObject with the specified SOP Instance UID, or null if there is none.
     */
    public DicomObject getDicomObjectByUid(String sopInstanceUid) {
        final DicomObjectRef dicomObjectRef = (DicomObjectRef) mDicomObjectMap.get(sopInstanceUid);
        return dicomObjectRef == null ? null : DicomObjectCopier.copy(dicomObjectRef.mDicomObject);
    }

    /**
     * Returns a copy of the first DicomObject in the list with the specified SOP Instance UID,
     * or null if there is none.
     */    
    public static DicomObject getDicomObjectByUid(List dobjList, String sopUid) {
        if (sopUid == null) {
            return null;
        }

        for (int i = 0; i < dobjList.size(); i++) {
            try {
                final DicomObject dobj = (DicomObject) dobjList.get(i);
                if (!sopUid.equals(dobj.getS(63))) {
                    continue;
                }
                return DicomObjectCopier.copy(dobj);
            }
            catch (DicomException ex) {
                // An object whose SOP instance UID cannot be read is logged and skipped, and the
                // search continues.
                DebugManager.getDefault().printException("Skipping object " + i + ": could not obtain SOP instance UID", ex);
            }
        }
        return null;
    }

    /**
     * Returns the element with the specified tag.
     * @param imageIndex The index of the image (starting at 0).  If -1 is specified, the value
     * of the first image is returned.
     * @param tag The desired tag.
     * @return The value of the element, or null if it does not exist.
     */
    public Object getElementValue(int imageIndex, int tag) {
        if (mDicomObjectMap.isEmpty()) {
            return null;
        }

        // An index of -1 means the first image.
        if (imageIndex == -1) {
            imageIndex = 0;
        }
        // A non-image series has no entries, so index 0 falls back to whichever object the map
        // iterates first.
        if (imageIndex == 0 && mDicomEntryList.size() == 0) {
            return getElementValue(((DicomObjectRef) mDicomObjectMap.values().iterator().next()).mDicomObject, tag);
        }

        return getElementValue(getDicomObjectByImage(imageIndex), tag);
    }

    public static Object getElementValue(final DicomObject dobj, final int tag) {
        // Negative tags select private values. Only -1 and -2 are handled, and any other negative
        // tag gives null.
        if (tag < 0) {
            return getImsPrivateTag(dobj, tag);
        }

        if (getTagMultiplicity(tag) == SeriesHeader.Multiplicity.SEQUENCE) {
            return getSequenceElementValue(dobj, tag);
        }
        final int vm = dobj.getSize(tag);
        // An absent or empty element gives null.
        if (vm <= 0) {
            return null;
        }

        if (isArray(tag)) {
            final Object[] valueList = new Object[vm];
            for (int i = 0; i < vm; i++) {
                valueList[i] = dobj.get(tag, i);
            }
            return valueList;
        }
        else {
            return dobj.get(tag);
        }
    }

    private static Object getSequenceElementValue(final DicomObject dobj, final int tag) {
        final Sequences seq = new Sequences(dobj);
        final int sequenceTag = getSequenceTag(tag);
        try {
            final int vm = dobj.getSize(sequenceTag);
            // A size of 0 gives an empty array, not null. Any null item makes the whole result
            // null.
            if (vm < 0) {
                return null;
            }

            final Object[] valueList = new Object[vm];
            for (int i = 0; i < vm; i++) {
                valueList[i] = seq.get(sequenceTag, i, tag);
                if (valueList[i] == null) {
                    return null;
                }
            }
            return valueList;
        }
        catch (DicomException ex) {
            // return null
        }
        return null;
    }

    private static Object getImsPrivateTag(final DicomObject dobj, int tag) {
        try {
            switch(tag) {
            case -1:
                return PrivateElement.getImsSourceAeTitle(dobj);
            case -2:
                return PrivateElement.getImsInstitution(dobj);
            }
            return null;
        }
        catch (DicomException ex) {
            // return null
        }
        return null;
    }

    private static boolean hasImageData(DicomObject dicomObject) {
        try {
            final int rows = dicomObject.getI(466);
            // Integer.MAX_VALUE is treated as missing, like zero or a negative value. A read error
            // also counts as no image data.
            if (rows <= 0 || rows == Integer.MAX_VALUE) {
                return false;
            }
            final int columns = dicomObject.getI(467);
            if (columns <= 0 || columns == Integer.MAX_VALUE) {
                return false;
            }
            return true;
        }
        catch (DicomException ex) {
            return false;
        }
    }

    private int getNumberOfFrames(DicomObject dicomObject) throws DicomException {
        int n = dicomObject.getI(464);
        // A missing or non-positive frame count means a single frame.
        if (n <= 0 || n == Integer.MAX_VALUE) {
            n = 1;
        }
        return n;
    }

    /**
     * {@inheritDoc}
     *
     * (For a DicomSeriesHeader, it returns the number of frames.)
     */
    public int getNumberOfImages() {
        return mDicomEntryList.size();
    }

    /**
     * Return the frame number within the DicomObject for the specified image index.
     *
     */    
    public int getImageFrameNumber(int imageIndex) {
        return ((DicomEntry) mDicomEntryList.get(imageIndex)).mFrameIndex;
    }

    /**
     * Indicates whether a specific percentile is available.
     * @param imageIndex
     * @param percentileName The name of the percentile, in the form Pnn (e.g., "P99" or "P100").
     * @return true if the specified percentile is available.
     */
    public boolean hasImagePercentile(int imageIndex, String percentileName) {
        try {
            // Double.MAX_VALUE marks a missing value.
            return getImagePercentile(imageIndex, percentileName) != Double.MAX_VALUE;
        }
        catch (J2cMissingValueException ex) {
            return false;
        }
    }

    /**
     * Return the specified pixel value percentile.
     * @param imageIndex
     * @param percentileName The name of the percentile, in the form Pnn (e.g., "P99" or "P100").
     * @throws J2cMissingValueException if the percentile or its value
     * is missing.
     * @return The value of the the specified percentile.
     */

    public double getImagePercentile(int imageIndex, String percentileName) throws J2cMissingValueException {
        final DicomObject dobj = getDicomObjectByImage(imageIndex);
        final PrivateElement privateElement = new PrivateElement(JdtUtil.getTransferSyntax(dobj), 0);
        try {
            int percentileIndex = getPercentileIndex(dobj, privateElement, percentileName);
            if (percentileIndex != -1) {
                final double v = privateElement.getImsHistogramPercentileValues(dobj, percentileIndex);
                if (v != Double.MAX_VALUE) {
                    return v;
                }
            }
        }
        catch (DicomException ex) {
            // fall through to throw J2cMissingValueException
        }
        throw new J2cMissingValueException();
    }

    /**
     * Gets the display shutter of an image.
     * @param imageIndex
     * @return The DisplayShutter.
     */
    public DisplayShutter getImageDisplayShutter(int imageIndex) {
        return getImageDisplayShutter(getDicomObjectByImage(imageIndex));
    }

    /**
     * Gets the display shutter from a DicomObject.
     * @param dobj The DicomObject.
     * @return The DisplayShutter.
     */
    public static DisplayShutter getImageDisplayShutter(DicomObject dobj) {
        return DisplayShutter.createDisplayShutter(dobj);
    }

    /**
     * Return the index of the the private element in the Dicom header list of histogram percentiles.
     * @param percentileName ("Pnn", e.g. "P99").
     * @throws IllegalArgumentException if the percentile name is unknown.
     * @return The index of this percentil value within the DICOM object, or -1 if not found.
     */
    private int getPercentileIndex(DicomObject dobj, PrivateElement privateElement, String percentileName) {
        if (!percentileName.startsWith("P")) {
            throw new IllegalArgumentException("Unknown percentile label: " + percentileName);
        }

        // For example, "P99" gives 99. A non-numeric suffix throws NumberFormatException.
        final int percentile = Integer.parseInt(percentileName.substring(1));
        int i = -1;
        // Scans percentile slots from 0 until a match, the Integer.MAX_VALUE end marker, or a read
        // error. The match is tested before the end marker.
        for (;;) {
            ++i;
            try {
                final int j = privateElement.getImsHistogramPercentiles(dobj, i);
                if (percentile == j) {
                    return i;
                }
                if (j == Integer.MAX_VALUE) {
                    return -1;
                }
            }
            catch (DicomException ex) {
                return -1;
            }
        }
    }

    /*
     * Checks the index, then always throws J2cMissingValueException.
     */
    private double getDoubleNullImplementation(int imageIndex) throws J2cMissingValueException {
        checkIndex(imageIndex);
        throw new J2cMissingValueException();
    }

    /**
     * Always returns an empty string.
     */
    public String getImageJ2cFileName(int imageIndex) {
        return "";
    }

    /**
     * Return the pixel shift.
     * @return The pixel shift for the image's pixel data.
     * Returns 0 if the pixel data is unsigned, or if the shift cannot be determined.
     */
    public int getImagePixelValueShift(int imageIndex) {
        Object o = getElementValue(imageIndex, 478);
        if (!(o instanceof Integer)) {
            return 0;
        }
        int pixelRepresentation = ((Integer) o).intValue();
        o = getElementValue(imageIndex, 476);
        if (!(o instanceof Integer)) {
            return 0;
        }
        int bitsStored = ((Integer) o).intValue();
        // The shift binds looser than the minus, so this is 1 << (bitsStored - 1). For example,
        // signed 12-bit data gives 2048, and unsigned data gives 0.
        return (pixelRepresentation == 0) ? 0 : (1 << bitsStored - 1);
    }

    /**
     * {@inheritDoc}
     */
    public Set getSopInstances() {
        // Returns a copy, so callers cannot change the stored keys.
        return new HashSet(mDicomObjectMap.keySet());
    }
}
