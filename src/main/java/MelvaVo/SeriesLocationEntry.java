/*
 * Pairs a series data model with the DICOM connection parameters it belongs to. The model's series
 * instance UID becomes the identifier handed to SeriesLocation.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.SeriesLocation;

import ZentaLia.Services.DicomConnectionParameters;

import com.syrobex.datamodels.dicom.DicomAttribute;

public final class SeriesLocationEntry extends SeriesLocation {
    public final DicomConnectionParameters connectionParameters;
    public final DataModel dataModel;

    public SeriesLocationEntry(DicomConnectionParameters connectionParameters, DataModel dataModel) {
        // dataModel must be non-null, and its SeriesInstanceUID property must be a String or the
        // cast throws.
        super((String) dataModel.getProperty(DicomAttribute.SeriesInstanceUID));
        this.dataModel = dataModel;
        this.connectionParameters = connectionParameters;
    }

    public DicomConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

}
