/*
 * Presents a DataModel of DICOM attributes as a read-only Map keyed by attribute name strings. get
 * first recognises synthetic names that pick single components out of multi-valued attributes, for
 * example a position name suffixed with X, Y or Z. It then falls back to values added through
 * putExtra, and finally resolves any other name to a DicomAttribute and reads it from the model.
 * Dates come back as ISO strings, and a value whose class differs from the attribute's declared
 * value class comes back as null. Mutating and view methods throw UnsupportedOperationException.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.ModelProperty;

import DateUtilities.DateUtilities;

import LandeNor.DebugManager;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DataModelMap does an ad-hoc mapping from DataModel attributes to String
 * attribute names. This implementation is not exhaustive.
 */
public final class DataModelMap implements Map
{
    /**
     * Names of extra values; get finds them in extraValues, which it consults after the synthetic
     * names and before any DICOM attribute lookup.
     */
    public static final String SERIES_PATH_KEY = "SeriesPath";
    public static final String IMAGES_DIRECTORY_KEY = "ImagesDirectory";
    public static final String LAST_INSTANCE_RECEIVE_DATE_KEY = "LastInstanceReceiveDate";

    private DataModel dataModel;
    /**
     * Values added by putExtra; only get sees them, not size or containsKey.
     */
    private Map extraValues;

    public DataModelMap(DataModel dataModel)
    {
        this.dataModel = dataModel;
        this.extraValues = new HashMap();
    }

    public final void putExtra(String key, Object value)
    {
        extraValues.put(key, value);
    }

    /**
     * Counts only the model's properties whose value is non-null, so unset properties and extra
     * values are not counted.
     */
    public final int size()
    {
        int size = 0;
        Iterator i = dataModel.getProperties().iterator();
        while (i.hasNext()) {
            ModelProperty modelProperty = (ModelProperty) i.next();
            Object value = dataModel.getProperty(modelProperty);
            if (value != null) {
                size++;
            }
        }
        return size;
    }

    public final Object get(Object key)
    {
        // A non-String key throws ClassCastException here, and a null key throws
        // NullPointerException at the first equals call.
        String attribute = (String) key;

        // Synthetic names are tested first, so they hide any extra value or DICOM attribute with
        // the same name.
        if (attribute.equals("ImageRows")) {
            return dataModel.getProperty(DicomAttribute.Rows);
        } else if (attribute.equals("ImageColumns")) {
            return dataModel.getProperty(DicomAttribute.Columns);

        } else if (attribute.equals("PixelAspectRatioHorizontal")) {
            // PixelAspectRatio must hold exactly two entries; element 0 is reported as horizontal
            // and element 1 as vertical, and any other size gives null.
            return getListElement(DicomAttribute.PixelAspectRatio, 2, 0);

        } else if (attribute.equals("PixelAspectRatioVertical")) {
            return getListElement(DicomAttribute.PixelAspectRatio, 2, 1);

        } else if (attribute.equals(DicomAttribute.WindowCenter.getName())) {
            // Window centre and width may be multi-valued; only the first value is returned, and a
            // single non-list value is returned as is.
            return getFirstValue(DicomAttribute.WindowCenter);

        } else if (attribute.equals(DicomAttribute.WindowWidth.getName())) {
            return getFirstValue(DicomAttribute.WindowWidth);

        } else if (attribute.equals(DicomAttribute.ImagePositionPatient.getName() + "X")) {
            // The ImagePositionPatient name plus X, Y or Z selects index 0, 1 or 2, and only when
            // the list holds exactly three values.
            return getListElement(DicomAttribute.ImagePositionPatient, 3, 0);
        } else if (attribute.equals(DicomAttribute.ImagePositionPatient.getName() + "Y")) {
            return getListElement(DicomAttribute.ImagePositionPatient, 3, 1);
        } else if (attribute.equals(DicomAttribute.ImagePositionPatient.getName() + "Z")) {
            return getListElement(DicomAttribute.ImagePositionPatient, 3, 2);

        } else if (attribute.equals(DicomAttribute.ImageOrientationPatient.getName() + "RowX")) {
            // The six orientation values are read as the row direction X, Y, Z at indexes 0 to 2
            // and the column direction X, Y, Z at indexes 3 to 5.
            return getListElement(DicomAttribute.ImageOrientationPatient, 6, 0);
        } else if (attribute.equals(DicomAttribute.ImageOrientationPatient.getName() + "RowY")) {
            return getListElement(DicomAttribute.ImageOrientationPatient, 6, 1);
        } else if (attribute.equals(DicomAttribute.ImageOrientationPatient.getName() + "RowZ")) {
            return getListElement(DicomAttribute.ImageOrientationPatient, 6, 2);
        } else if (attribute.equals(DicomAttribute.ImageOrientationPatient.getName() + "ColumnX")) {
            return getListElement(DicomAttribute.ImageOrientationPatient, 6, 3);
        } else if (attribute.equals(DicomAttribute.ImageOrientationPatient.getName() + "ColumnY")) {
            return getListElement(DicomAttribute.ImageOrientationPatient, 6, 4);
        } else if (attribute.equals(DicomAttribute.ImageOrientationPatient.getName() + "ColumnZ")) {
            return getListElement(DicomAttribute.ImageOrientationPatient, 6, 5);

        } else if (attribute.equals(DicomAttribute.PixelSpacing.getName() + "Row")) {
            return getListElement(DicomAttribute.PixelSpacing, 2, 0);
        } else if (attribute.equals(DicomAttribute.PixelSpacing.getName() + "Column")) {
            return getListElement(DicomAttribute.PixelSpacing, 2, 1);

        } else if (attribute.equals(DicomAttribute.ImagerPixelSpacing.getName() + "Row")) {
            return getListElement(DicomAttribute.ImagerPixelSpacing, 2, 0);
        } else if (attribute.equals(DicomAttribute.ImagerPixelSpacing.getName() + "Column")) {
            return getListElement(DicomAttribute.ImagerPixelSpacing, 2, 1);

        } // patient orientation dicom tag
        else if (attribute.equals(DicomAttribute.PatientOrientation.getName() + "Row")) {
            return getListElement(DicomAttribute.PatientOrientation, 2, 0);
        } else if (attribute.equals(DicomAttribute.PatientOrientation.getName() + "Column")) {
            return getListElement(DicomAttribute.PatientOrientation, 2, 1);
        }

        // request attributes sequence
        else if (attribute.equals(DicomAttribute.RequestAttributesSequence.getName())) {
            // The sequence itself is not exposed through the map; only its first item's
            // RequestedProcedureID is, through the next branch.
            return null;
        } else if (attribute.equals(DicomAttribute.RequestedProcedureID.getName())) {
            // A missing or empty sequence gives null, and items after the first are ignored.
            List list = (List) dataModel.getProperty(DicomAttribute.RequestAttributesSequence);
            if (list == null || list.isEmpty()) {
                return null;
            }
            DataModel attr = (DataModel) list.get(0);
            return attr.getProperty(DicomAttribute.RequestedProcedureID);
        }

        // An extra value shadows a real DICOM attribute with the same name, because this check
        // comes before the attribute lookup.
        if (extraValues.containsKey(attribute)) {
            return extraValues.get(attribute);
        }

        // pass non-special attributes directly to the DataModel
        ModelProperty tag = DicomAttribute.getAttributeFromName(attribute);
        // An unrecognised name gives null rather than an exception.
        if (tag == null) {
            return null;
        }
        Object returnValue = dataModel.getProperty(tag);
        if (returnValue == null) {
            // Every other missing attribute yields null.
            if (tag == DicomAttribute.AccessionNumber) {
                return ""; // a missing accession number is reported as an empty string
            }
            return null;
        } else if (returnValue instanceof Date) {
            return DateUtilities.formatIsoDate((Date) returnValue);
        } else if (tag.getValueClass().equals(returnValue.getClass())) {
            return returnValue;
        } else{
            return null;
        }
    }

    /**
     * Looks only at the DataModel, so names served by the synthetic branches or by extraValues
     * report true only if they also resolve to a DICOM attribute with a non-null value.
     */
    public final boolean containsKey(Object key)
    {
        if (dataModel.getProperty(DicomAttribute.getAttributeFromName((String) key)) != null) {
            return true;
        }
        return false;
    }

    // view of immutable DataModel instance only
    public final void clear()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public final boolean isEmpty()
    {
        return false;
    }

    public final boolean containsValue(Object _obj)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public final Collection values()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public final void putAll(Map map)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public final Set entrySet()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public final Set keySet()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public final Object remove(Object _key)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public final Object put(Object _key, Object _value)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /*
     * @return an element of a list valued tag, null for any error
     */
    private Object getListElement(DicomAttribute tag, int expectedSize, int index)
    {
        // Any exception while reading, such as a value that is not a List, is logged and turned
        // into null.
        try {
            List value = (List) dataModel.getProperty(tag);
            // The size must match exactly: with expectedSize 2, a one-element list gives null even
            // for index 0.
            if ((value == null) || value.size() != expectedSize || index < 0 || index >= expectedSize) {
                return null;
            }
            return value.get(index);
        } catch (Exception e) {
            DebugManager.getDefault().printException("Cannot read value from list", e);
            return null;
        }
    }

    private Object getFirstValue(DicomAttribute tag)
    {
        final Object value = dataModel.getProperty(tag);
        // A List yields its first element, or null when it is empty; any other value, null
        // included, is returned unchanged.
        if (value instanceof List) {
            final List valueList = (List) value;
            return (valueList == null) || (valueList.size() <= 0) ? null : valueList.get(0);
        }
        return value;
    }
}
