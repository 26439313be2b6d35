package MelvaVo;

import DataModels.CompositeDataModel;
import DataModels.DataModel;
import DataModels.WrappedDataModel;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Creates new DicomObjects whose properties are merged from pairs of data models.
 */
public final class DicomObjectMerger
{
    private DicomObjectMerger() {}

    /**
     * Percentile levels passed to ViewerFileUtils.writePercentiles when a merged object is
     * written.
     */
    private static final List percentiles = Arrays.asList(new Integer[] { new Integer(1), new Integer(5), new Integer(10), new Integer(90), new Integer(95), new Integer(99) });

    /** Records an internal message for the given data source on the event
     * dispatch thread. */
    public static void postInternalMessage(final ViewerSession dataSource, final String message)
    {
        // recordError is called on the event dispatch thread, not the calling one.
        SwingUtilities.invokeLater(new Runnable() { public final void run() {
            ErrorNotifier.getInstance().recordError(dataSource, "Internal message: " + message);
        }});
    }

    /** Creates a new DicomObject for every source data model, merging its
     * properties with those of the template. */
    public static List mergeAll(DataModel template, List sourceDataModels) throws DicomException
    {
        // merge into these guys
        ArrayList targetAcquisition = new ArrayList();

        // merge
        for (Iterator iterator = sourceDataModels.iterator(); iterator.hasNext();) {
            DataModel sourceDataModel = (DataModel)iterator.next();
            // Output order follows the source list, one merged object per source model.
            targetAcquisition.add(merge(template, sourceDataModel));
        } // for
        return targetAcquisition;
    }

    /** Creates a new DicomObject that will be a merge of the two provided data models. */
    private static DicomObject merge(DataModel sourceDataModel1, DataModel sourceDataModel2) throws DicomException
    {
        DicomObject data = new DicomObject();
        DicomDataModel temp = new DicomDataModel(data);
        // Each property comes from the composite of both wrapped models, so this model decides
        // which one wins when both define it.
        CompositeDataModel compositeTemplate = new CompositeDataModel(new WrappedDataModel(sourceDataModel1), new WrappedDataModel(sourceDataModel2));
        for (Iterator iterator = compositeTemplate.getProperties().iterator(); iterator.hasNext();) {
            final Object property = iterator.next();
            if (property instanceof DicomAttribute) {
                DicomAttribute key = (DicomAttribute)property;
                Object value = compositeTemplate.getProperty(key);
                // Null values are skipped, so the attribute is left unset.
                if (value != null) temp.setProperty(key, value);
            } else if (property == DicomStorageDataModel.PERCENTILES) {
                // The PERCENTILES property is written into the DicomObject through ViewerFileUtils
                // rather than through setProperty.
                List justMin = (List)compositeTemplate.getProperty(DicomStorageDataModel.PERCENTILES);
                if (justMin != null) {
                    ViewerFileUtils.writePercentiles(data, justMin, percentiles);
                }
            }
        } // for composite properties
        return temp.getDicomObject();
    }
}
