/*
 * Adapts a DataModel to the SeriesHeader type. Element lookups by DICOM tag become property
 * lookups keyed by DicomAttribute. Every DataModel method passes straight to the wrapped model, so
 * listeners and changes act on that model. A lookup gives null for a tag DDict does not know and
 * for an attribute the model does not list, so callers cannot tell these cases from a stored null.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.ModelProperty;

import SolneRix.SeriesHeader;

import com.archimed.dicom.DDict;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * A series' search result model seen as a series header: the DICOM elements are read from the
 * model's DICOM attribute properties, and the model's own calls hand on to the model.
 */
public final class DataModelWrapper extends SeriesHeader implements DataModel {

    private final DataModel model;

    public DataModelWrapper(final DataModel model) {
        this.model = model;
    }

    /**
     * imageIndex is not used: every image index gets the model's single value for the attribute.
     */
    public Object getElementValue(final int imageIndex, final int tag) {
        // An unknown tag has no group and element to map, so the answer is null.
        if (DDict.getEntry(tag) == null) {
            return null;
        }
        // The tag is split into group and element to find the matching attribute, and there may be
        // none.
        final DicomAttribute attribute =
            DicomAttribute.getAttributeFromGroupElement(DDict.getGroup(tag), DDict.getElement(tag));
        // Only attributes the model lists among its properties are read; any other attribute gives
        // null.
        if (attribute == null || !this.model.getProperties().contains(attribute)) {
            return null;
        }
        return this.model.getProperty(attribute);
    }

    public String getSeriesInstanceUid() {
        final Object uid = this.model.getProperty(DicomAttribute.SeriesInstanceUID);
        // A missing UID comes back as an empty string, never as null.
        return uid == null ? "" : uid.toString();
    }

    /** The study's keys, as a search row's header (SeriesRow) gives them: the window's study selection (StudyKey) is made of them. */
    public String getPatientId() {
        return getElementUiString(0, 148);
    }

    public String getStudyAccessionNumber() {
        return getElementUiString(0, 77);
    }

    public String getStudyInstanceUid() {
        return getElementUiString(0, 425);
    }

    public void setProperty(final ModelProperty property, final Object value) {
        this.model.setProperty(property, value);
    }

    public Object getProperty(final ModelProperty property) {
        return this.model.getProperty(property);
    }

    public Collection getProperties() {
        return this.model.getProperties();
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        this.model.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final ModelProperty property, final PropertyChangeListener listener) {
        this.model.addPropertyChangeListener(property, listener);
    }

    public void addWeakPropertyChangeListener(final PropertyChangeListener listener) {
        this.model.addWeakPropertyChangeListener(listener);
    }

    public void addWeakPropertyChangeListener(final ModelProperty property, final PropertyChangeListener listener) {
        this.model.addWeakPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        this.model.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final ModelProperty property, final PropertyChangeListener listener) {
        this.model.removePropertyChangeListener(property, listener);
    }

    public void firePropertyChange(final ModelProperty property, final Object oldValue) {
        this.model.firePropertyChange(property, oldValue);
    }
}
