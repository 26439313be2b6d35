/*
 * Defines the columns of study and series search result tables, each pairing a ColumnDescription
 * (key and width) with an optional ColumnValueProvider that computes the cell value. Column keys
 * come from the search form configuration in the viewer preferences when it has a display field
 * for the attribute, else from a fixed label map, else the attribute itself. The static block
 * fills the short-name and label tables and the shared patient-name and source providers; class
 * initialization runs it before getStudyColumns or getSeriesColumns can be called.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.ModelProperty;

import DateUtilities.DateUtilities;

import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Util.MissingPreferenceException;

import SoldeRo.Search.SearchConfiguration;

import LandeNor.ControlFileException;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.table.lib.TableColumnProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;

public final class SearchResultColumn
{
	/**
	 * Maps DICOM attributes to the short field names used to look up display fields in the search
	 * configuration; Modality and ModalitiesInStudy share one name.
	 */
	private static final Hashtable shortNames;
	public final ColumnDescription columnDescription;
	private final ColumnValueProvider valueProvider;
	private static final ModelProperty patientNameProperty;
	
	private static final ModelProperty accessionProperty;
	private static final ModelProperty modalityProperty;
	private static final ModelProperty seriesProperty;
	private static final ModelProperty seriesNumberProperty;
	private static final ModelProperty imagesProperty;
	private static final ModelProperty studyDateProperty;
	private static final ModelProperty seriesDateProperty;
	private static final ModelProperty sourceProperty;
	public static final ModelProperty locationProperty;
	/**
	 * Fallback labels used when the search configuration gives no field for an attribute; both
	 * modality attributes map to the same property.
	 */
	private static final Hashtable attributeToProperty;
	private static final ColumnValueProvider patientNameValue;
	
	private static final ColumnValueProvider sourceValue;

	/**
	 * A null provider makes getValue read the column key itself from the data model.
	 */
	public SearchResultColumn(int width, ModelProperty key, ColumnValueProvider valueProvider)
	{
		this.valueProvider = valueProvider;
		columnDescription = new ColumnDescription(key, width);
	}
	/**
	 * Argument order matters: the column key is the third argument and the property read from the
	 * model is the second. The column lists pass the raw DICOM attribute as property and the
	 * resolved display property as key, so labels can change without changing which value is read.
	 */
	private SearchResultColumn(int width, final ModelProperty property, ModelProperty key)
	{
		this(width, key, new ColumnValueProvider()
		{
			private final ModelProperty modelProperty = property;

			public final Object getValue(DataModel dataModel)
			{
				return dataModel.getProperty(modelProperty);
			}
		});
	}

	private SearchResultColumn(int width, ModelProperty key)
	{
		// The cast picks the provider constructor; a bare null would match both three-argument
		// constructors and not compile.
		this(width, key, (ColumnValueProvider) null);
	}

	public final boolean hasValueProvider()
	{
		return valueProvider != null;
	}

	public final ModelProperty getColumnKey()
	{
		return columnDescription.getColumnKey();
	}

	/**
	 * Without a provider the value is read under the column key, so such a column's key must
	 * itself be a property held by the data model.
	 */
	public final Object getValue(DataModel dataModel)
	{
		if (!hasValueProvider())
		{
			return dataModel.getProperty(columnDescription.getColumnKey());
		}
		return valueProvider.getValue(dataModel);
	}

	public final ColumnDescription getColumnDescription()
	{
		return columnDescription;
	}

	/**
	 * Combines a date property and a time property into one Date: the date is rewritten as a DICOM
	 * date string and parsed again together with the time, a missing time counting as an empty
	 * string. A missing date, or a null parse result, gives null.
	 */
	private static ColumnValueProvider dateValueProvider(final ModelProperty defaultProperty, final ModelProperty timeProperty)
	{
		return new ColumnValueProvider()
		{
			private final ModelProperty dateProperty = defaultProperty;

			public Object getValue(DataModel dataModel)
			{
				Date dob;
				String dobTime;
				dob = (Date) dataModel.getProperty(dateProperty);
				if (dob == null)
				{
					return null;
				}
				dobTime = (String) dataModel.getProperty(timeProperty);
				if (dobTime == null)
				{
					dobTime = "";
				}
				Date date = DateUtilities.getDate(DateUtilities.getDicomDateString(dob), dobTime);
				if (date == null)
				{
					return null;
				}
				return date;
			}
		};
		
	}

	/**
	 * The list order is the table's column order. Each DICOM-backed key is resolved through
	 * getStudyProperty, so every call reads the search configuration from preferences again.
	 */
	public static List getStudyColumns()
	{
		ArrayList list;
		list = new ArrayList();
		list.add(new SearchResultColumn(35, locationProperty));
		list.add(new SearchResultColumn(200, getStudyProperty(DicomAttribute.PatientName), patientNameValue));
		list.add(new SearchResultColumn(100, DicomAttribute.PatientID, getStudyProperty(DicomAttribute.PatientID)));
		list.add(new SearchResultColumn(100, DicomAttribute.AccessionNumber, getStudyProperty(DicomAttribute.AccessionNumber)));
		// Reads StudyDate and StudyTime directly, while the column key is the resolved display
		// property.
		ColumnValueProvider studyDateValue = dateValueProvider(DicomAttribute.StudyDate, DicomAttribute.StudyTime);
		list.add(new SearchResultColumn(100, getStudyProperty(DicomAttribute.StudyDate), studyDateValue));
		list.add(new SearchResultColumn(35, DicomAttribute.ModalitiesInStudy, getStudyProperty(DicomAttribute.ModalitiesInStudy)));
		list.add(new SearchResultColumn(35, DicomAttribute.NumberOfStudyRelatedSeries, getStudyProperty(DicomAttribute.NumberOfStudyRelatedSeries)));
		list.add(new SearchResultColumn(200, DicomAttribute.StudyDescription, getStudyProperty(DicomAttribute.StudyDescription)));
		list.add(new SearchResultColumn(125, sourceProperty, sourceValue));
		return list;
	}

	/**
	 * Mirrors getStudyColumns for series, with series date, modality, number and image count in
	 * place of the study fields; location, patient name and source reuse the same shared
	 * providers.
	 */
	public static List getSeriesColumns()
	{
		ArrayList list = new ArrayList();
		list.add(new SearchResultColumn(35, locationProperty));
		list.add(new SearchResultColumn(200, getSeriesProperty(DicomAttribute.PatientName), patientNameValue));
		list.add(new SearchResultColumn(100, DicomAttribute.PatientID, getSeriesProperty(DicomAttribute.PatientID)));
		ColumnValueProvider dateValue = dateValueProvider(DicomAttribute.SeriesDate, DicomAttribute.SeriesTime);
		list.add(new SearchResultColumn(100, getSeriesProperty(DicomAttribute.SeriesDate), dateValue));
		list.add(new SearchResultColumn(35, DicomAttribute.Modality, getSeriesProperty(DicomAttribute.Modality)));
		list.add(new SearchResultColumn(35, DicomAttribute.SeriesNumber, getSeriesProperty(DicomAttribute.SeriesNumber)));
		list.add(new SearchResultColumn(35, DicomAttribute.NumberOfSeriesRelatedImages, getSeriesProperty(DicomAttribute.NumberOfSeriesRelatedImages)));
		list.add(new SearchResultColumn(200, DicomAttribute.SeriesDescription, getSeriesProperty(DicomAttribute.SeriesDescription)));
		list.add(new SearchResultColumn(125, sourceProperty, sourceValue));
		return list;
	}

	private static ModelProperty getSeriesProperty(DicomAttribute key)
	{
		return resolveProperty(key, false);
	}

	private static ModelProperty getStudyProperty(DicomAttribute key)
	{
		return resolveProperty(key, true);
	}

	/**
	 * Lookup order: configured display field, then the label in attributeToProperty, then the
	 * attribute itself. For example StudyDate with no configured field becomes the Study Date
	 * property, while StudyDescription, absent from the map, stays the raw attribute.
	 */
	private static ModelProperty resolveProperty(DicomAttribute key, boolean study)
	{
		
		ModelProperty property = null;
		property = findSearchProperty(key, study);
		
		if (property == null)
		{
			property = key;
			
			if (attributeToProperty.containsKey(key))
			{
				property = (ModelProperty)attributeToProperty.get(key);
			}
		}
		
		return property;
	}

	private static ModelProperty findSearchProperty(DicomAttribute key, boolean study)
	{
		
		ModelProperty modelProperty = null;
		
		try
		{
			// A fresh SearchConfiguration is built from the preference section on every lookup,
			// with the language fixed to en.
			Map map = ViewerPreferences.getInstance().getSearchFormSection();
			SearchConfiguration config = new SearchConfiguration("en", map);
			// An attribute with no short name skips the configuration and yields null.
			String shortName = (String)shortNames.get(key);
			if (shortName != null)
			{
				// The study flag picks the study or series display field map; a missing entry also
				// yields null.
				TableColumnProperties info = (TableColumnProperties)(study?config.getStudyDisplayFieldMap():config.getSeriesDisplayFieldMap()).get(shortName);
				if (info != null)
				{
					String label = info.getFieldName();
					// The configured field name is passed as both name arguments of the new
					// property, typed by the attribute's value class.
					modelProperty = new ModelProperty(key.getValueClass(), label, label);
				}
			}
		}
		catch(BackingStoreException e)
		{
			DebugLog.trace("IntelePACS search configuration not found in SystemPreferences. Using default column labels.");
		}
		catch(ControlFileException e)
		{
			DebugLog.trace("IntelePACS column description for " + key.getDescription() + " not found. Using default column label.");
		}
		catch(MissingPreferenceException e)
		{
			DebugLog.trace("IntelePACS search configuration not found in SystemPreferences. Using default column labels.");
		}
		
		return modelProperty;
	}

	/**
	 * Assigns every static final field of the class, in order, at class load.
	 */
	static 
	{
		shortNames = new Hashtable();
		shortNames.put(DicomAttribute.PatientID, "PatID");
		shortNames.put(DicomAttribute.PatientName, "PName");
		shortNames.put(DicomAttribute.AccessionNumber, "AccNum");
		shortNames.put(DicomAttribute.StudyDate, "StuDate");
		shortNames.put(DicomAttribute.ModalitiesInStudy, "Mod");
		shortNames.put(DicomAttribute.NumberOfStudyRelatedSeries, "Ser%");
		shortNames.put(DicomAttribute.StudyDescription, "StuDes");
		shortNames.put(DicomAttribute.SeriesDate, "SerDate");
		shortNames.put(DicomAttribute.Modality, "Mod");
		shortNames.put(DicomAttribute.SeriesNumber, "SerNum");
		shortNames.put(DicomAttribute.SeriesDescription, "SerDes");
		shortNames.put(DicomAttribute.NumberOfSeriesRelatedImages, "Image%");
		
		patientNameProperty = new ModelProperty(String.class, "Patient Name", "Patient Name");		
		accessionProperty = new ModelProperty(String.class, "Acc. No.", "Acc. No.");
		modalityProperty = new ModelProperty(String.class, "Mod", "Mod");
		seriesProperty = new ModelProperty(String.class, "Series", "Series");
		seriesNumberProperty = new ModelProperty(String.class, "Series#", "Series#");
		imagesProperty = new ModelProperty(String.class, "Images", "Images");
		studyDateProperty = new ModelProperty(Date.class, "Study Date", "Study Date");
		seriesDateProperty = new ModelProperty(Date.class, "Series Date", "Series Date");
		sourceProperty = new ModelProperty(String.class, "Source", "Source");
		locationProperty = new ModelProperty(SoldeRo.Data.Status.class, "Location", "Location");
		attributeToProperty = new Hashtable();
		attributeToProperty.put(DicomAttribute.PatientName, patientNameProperty);
		attributeToProperty.put(DicomAttribute.AccessionNumber, accessionProperty);
		attributeToProperty.put(DicomAttribute.ModalitiesInStudy, modalityProperty);
		attributeToProperty.put(DicomAttribute.Modality, modalityProperty);
		attributeToProperty.put(DicomAttribute.NumberOfStudyRelatedSeries, seriesProperty);
		attributeToProperty.put(DicomAttribute.SeriesNumber, seriesNumberProperty);
		attributeToProperty.put(DicomAttribute.NumberOfSeriesRelatedImages, imagesProperty);
		attributeToProperty.put(DicomAttribute.StudyDate, studyDateProperty);
		attributeToProperty.put(DicomAttribute.SeriesDate, seriesDateProperty);
		// Formats the raw patient name for display; an absent name gives null.
		patientNameValue = new ColumnValueProvider()
		{
			public Object getValue(DataModel dataModel)
			{
				Object name = dataModel.getProperty(DicomAttribute.PatientName);
				if (name == null)
				{
					return null;
				}
				else
				{
					return DicomTagFormatterUtilities.formatPatientName((String)name);
				}
			}
		};
		
		// Shows the name of the DataSource stored under the data source property; an absent source
		// gives null.
		sourceValue = new ColumnValueProvider()
		{
			public Object getValue(DataModel dataModel)
			{
				Object source = dataModel.getProperty(DataSource.DATA_SOURCE_PROPERTY);
				if (source == null)
				{
					return null;
				}
				else
				{
					return ((DataSource)source).getName();
				}
			}
		};
	}
}
