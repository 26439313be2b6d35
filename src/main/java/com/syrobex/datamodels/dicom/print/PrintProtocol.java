/*
 * Holds one set of print settings as a property map: a name, true-size and collate flags, and the
 * DICOM film and image attributes. The key list drives getProperties, hashCode and equals. Every
 * write goes through setProperty, which first converts the value to the property's type. The
 * layout helpers turn the stored image display format into rows, columns and images per film.
 */
package com.syrobex.datamodels.dicom.print;

import DataModels.DataModelBuilder;
import DataModels.MapDataModel;
import DataModels.ModelProperty;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PrintProtocol extends MapDataModel {
	
	public static ModelProperty Name = new ModelProperty(String.class, "Name", "Protocol");
	public static ModelProperty TrueSize = new ModelProperty( Boolean.class, "TrueSize", "True size");
	public static ModelProperty Collate = new ModelProperty(Boolean.class, "Collate", "Collate");
	/**
	 * hashCode and equals iterate this list, so a property left out of it is ignored when two
	 * protocols are compared.
	 */
	public final static List PROPERTIES = Collections.unmodifiableList(
			Arrays.asList(new ModelProperty[] {	Name, TrueSize, Collate, DicomAttribute.NumberOfCopies, DicomAttribute.PrintPriority, DicomAttribute.MediumType, 
					DicomAttribute.FilmDestination, DicomAttribute.ImageDisplayFormat, DicomAttribute.FilmOrientation, DicomAttribute.FilmSizeID, DicomAttribute.MagnificationType, 
					DicomAttribute.SmoothingType, DicomAttribute.BorderDensity, DicomAttribute.EmptyImageDensity, DicomAttribute.MinDensity,  DicomAttribute.MaxDensity, DicomAttribute.Trim, 
					DicomAttribute.ConfigurationInformation,
					DicomAttribute.RequestedResolutionID }));

	public PrintProtocol() {
	}

	public PrintProtocol(PrintProtocol initialValues) {
		DataModelBuilder.copyValues(this, initialValues);
	}

	/**
	 * Typed setters such as setName and setTrueSize also land here, so each stored value passes
	 * through DataModelBuilder.convertValue before the map sees it.
	 */
	public void setProperty(ModelProperty property, Object value) throws IllegalArgumentException {
		super.setProperty(property, DataModelBuilder.convertValue(property, value));
	}

	public Collection getProperties() {
		return PROPERTIES;
	}

	public void setName(String name) {
		setProperty(Name, name);
	}

	public String getName() {
		return (String) getProperty(Name);
	}

	public void setTrueSize(boolean useTrueSize) {
		setProperty(TrueSize, new Boolean(useTrueSize));
	}

	/**
	 * Unboxes the stored Boolean, so TrueSize must hold a value before this is called; collate
	 * below has the same requirement for Collate.
	 */
	public boolean isTrueSize() {
		return ((Boolean) getProperty(TrueSize)).booleanValue();
	}
	
	public boolean collate(){
		return ((Boolean) getProperty(Collate)).booleanValue();
	}

	public int getImageDisplayFormatRows() {
		return DicomPrintConstants.getImageDisplayFormatDimension((String) getProperty(DicomAttribute.ImageDisplayFormat)).height;
	}
	
	public int getImageDisplayFormatColumns() {
		return DicomPrintConstants.getImageDisplayFormatDimension((String) getProperty(DicomAttribute.ImageDisplayFormat)).width;
	}

	/**
	 * The constant-first equals returns false for null or for any value other than PORTRAIT.
	 */
	public boolean isPortraitFilmOrientation() {
		return "PORTRAIT".equals((String) getProperty(DicomAttribute.FilmOrientation));
	}
	
	/**
	 * Multiplies the rows and columns of the parsed format; a dimension with height 3 and width 2
	 * gives 6 images per film.
	 */
	public int getImagesPerFilm(){
		return getImageDisplayFormatRows() * getImageDisplayFormatColumns();
	}
	
	public String toString() {
		return (String) getProperty(Name);
	}

	public int hashCode() {
		return DataModelBuilder.hashCode(this, getProperties());
	}

	/**
	 * Only another PrintProtocol can be equal, and then only when every property in getProperties
	 * matches.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof PrintProtocol)) {
			return false;
		}
		return DataModelBuilder.equals(this, (PrintProtocol) obj, getProperties());
	}
	
}
