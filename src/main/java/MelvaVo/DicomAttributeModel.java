/*
 * Supplies table cells with DICOM values taken from a DataModel. A packed tag is split into group
 * and element, mapped to a DicomAttribute, and the model's property for that attribute is
 * returned, wrapped in the DICOM library's Person or DDate type where needed. Any failed step
 * yields null rather than an exception.
 */
package MelvaVo;

import DataModels.DataModel;

import DateUtilities.DateUtilities;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DDict;
import com.archimed.dicom.Person;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Date;

/**
 * A table model class which displays dicom tags and values for a DataModel
 */
public final class DicomAttributeModel extends DicomTagTableModel {
    private DataModel dataModel;

    public DicomAttributeModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    public Object getElementValue(int row, int dTag) {
        int group, element;
        try {
            group = DDict.getGroup(dTag);
            element = DDict.getElement(dTag);
        } catch (Exception e) {
            DebugLog.exception("Failed to obtain (group,element) pair from tag " + dTag, e);
            return null;
        }

        DicomAttribute att = DicomAttribute.getAttributeFromGroupElement(group, element);
        if (att == null) {
            return null;
        }
        Object value = dataModel.getProperty(att);
        // need special care for person names and dates, since they have specialized classes
        if (value == null) {
            return null;
        }
        // Person-name values are held as plain strings and date-valued attributes as
        // java.util.Date; a Date is turned into a DICOM date string first so DDate can parse it.
        if (att.getVR().equals("PN")) {
            return new Person((String)value);
        }
        if (att.getValueClass() == Date.class) {
            return new DDate(DateUtilities.getDicomDateString((Date)value));
        }
        return value;
    }

    public int getNumberOfImages() {
        return getElementValueInt(0x01CA, 1);
    }
}
