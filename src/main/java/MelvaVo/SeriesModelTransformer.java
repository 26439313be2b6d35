package MelvaVo;

import DataModels.CompositeDataModel;
import DataModels.DataModel;

import com.syrobex.datamodels.dicom.DicomAttribute;

import org.apache.commons.collections.Transformer;

/**
 * The SeriesModelTransformer implements the Transformer interface of the
 * Apache Commons Collections classes.
 * <p>
 * This transformer converts a DataModel into a KeyedDataModel using
 * SeriesInstanceUID as the key, after merging it with the model of the
 * series source. Each result is also added to the data models of the
 * series source's owner.
 * </p>
 */
public final class SeriesModelTransformer implements Transformer
{

	private final DataModelListener seriesSource;

	/**
	 * Creates a new SeriesModelTransformer with the given series source.
	 * 
	 * @param seriesSource
	 *            a listener providing the owner and data model in which this
	 *            transformer instance is working
	 */
	public SeriesModelTransformer(final DataModelListener seriesSource)
	{
		this.seriesSource = seriesSource;
	}

	/**
	 * Merges the given DataModel with the series source's model, wraps the
	 * result in a KeyedDataModel keyed by SeriesInstanceUID, adds it to the
	 * owner's data models and returns it.
	 */
	public Object transform(final Object obj)
	{
		// The input must be a DataModel, otherwise a ClassCastException is thrown here.
		final DataModel model = (DataModel) obj;
		// Each model is merged with the series source's model, so the fields of that shared model
		// appear in every result.
		final CompositeDataModel mergedModel =
			new CompositeDataModel(model, DataModelListener.getModel(seriesSource));
		final KeyedDataModel keyedModel =
			new KeyedDataModel(mergedModel, DicomAttribute.SeriesInstanceUID);
		// This is a side effect: every call adds the result to the owner's list, so transforming
		// the same input twice adds two entries.
		ImageSeriesLoader.getDataModels(DataModelListener.getOwner(seriesSource)).add(keyedModel);
		return keyedModel;
	}

}
