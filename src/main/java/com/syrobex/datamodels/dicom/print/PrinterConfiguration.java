/*
 * Describes what a printer accepts for each print protocol property and what it defaults to.
 * Validation rules go to the DataModelValidator superclass, and each setValid overload here also
 * writes the matching default into a private PrintProtocol. getMasterPrinterConfiguration
 * registers the full value sets and uses verifyConfiguration to check that every protocol property
 * got a default. getModule and the has-settings checks read the registered validators to decide
 * which attributes a printer supports.
 */
package com.syrobex.datamodels.dicom.print;

import DataModels.ModelProperty;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.validation.DataModelValidator;
import com.syrobex.datamodels.validation.Validator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrinterConfiguration extends DataModelValidator {

	/**
	 * Default per protocol property; getDefaultValue reads it and isValidProperty falls back to it
	 * when a value is null.
	 */
	private PrintProtocol mDefaultValues = new PrintProtocol();

	public PrinterConfiguration() {
		// Collate and TrueSize get TRUE/FALSE rules and a FALSE default, so collate() and
		// isTrueSize() on the default protocol find a Boolean.
		setValidValues(PrintProtocol.Collate, new Boolean[] { Boolean.TRUE,	Boolean.FALSE }, Boolean.FALSE);
		setValidValues(PrintProtocol.TrueSize, new Boolean[] { Boolean.TRUE,
				Boolean.FALSE }, Boolean.FALSE);
	}

	public PrinterConfiguration(PrinterConfiguration initialValues) {
		super(initialValues);
		// A new PrintProtocol is built from the source defaults, so the two configurations do not
		// share one defaults instance.
		mDefaultValues = new PrintProtocol(initialValues.mDefaultValues);
	}

	public Object getDefaultValue(ModelProperty property) {
		return mDefaultValues.getProperty(property);
	}

	public void setDefaultProtocol(PrintProtocol protocol) {
		// Stores a new protocol built from the argument, not the argument itself.
		mDefaultValues = new PrintProtocol(protocol);
	}

	/**
	 * Returns the held instance, so changing it changes this configuration's defaults.
	 */
	public PrintProtocol getDefaultProtocol() {
		return mDefaultValues;
	}

	/**
	 * The default is stored as an Integer; the master setup calls this for NumberOfCopies with 1
	 * to 99 and a default of 1.
	 */
	public void setValidRange(ModelProperty property, int min, int max,
			int defaultValue) {
		setValidRange(property, min, max);
		mDefaultValues.setProperty(property, new Integer(defaultValue));
	}

	public void setValidValue(ModelProperty property, Object defaultValue) {
		// Registers a single allowed value that is also the default.
		setValidValues(property, new Object[] { defaultValue }, defaultValue);
	}

	public void setValidValues(ModelProperty property, List validValues, Object defaultValue) {
		setValidValues(property, validValues);
		mDefaultValues.setProperty(property, defaultValue);
	}

	public void setValidValues(ModelProperty property, Object[] validValues, Object defaultValue) {
		setValidValues(property, validValues);
		mDefaultValues.setProperty(property, defaultValue);
	}

	public void setValidValuesAndRange(ModelProperty property,
			Object[] allowedValues, int min, int max, Object defaultValue) {
		setValidValuesAndRange(property, allowedValues, min, max);
		mDefaultValues.setProperty(property, defaultValue);
	}

	public List getImageDisplayFormats(){
		return getValidator(DicomAttribute.ImageDisplayFormat).getValidValues();
	}
	
	/**
	 * String properties default to "" and Integer ones to 0; any other value class throws, after
	 * the superclass call has already run.
	 */
	public void acceptAnyValue(ModelProperty property) {
		super.acceptAnyValue(property);
		if (property.getValueClass() == String.class) {
			mDefaultValues.setProperty(property, "");
		} else if (property.getValueClass() == Integer.class) {
			mDefaultValues.setProperty(property, new Integer(0));
		} else {
			throw new IllegalArgumentException("Add a special case for property " + property.getName());
		}
	}

	public boolean hasImageLayoutSettings() {
		return hasSettings(DicomAttribute.ImageDisplayFormat);
	}

	public boolean hasFilmOrientationSettings() {
		return hasSettings(DicomAttribute.FilmOrientation);
	}

	public boolean hasFilmImageSizeSettings() {
		return hasSettings(DicomAttribute.FilmSizeID);
	}

	public void setDefaultProtocolName(String name) {
		mDefaultValues.setProperty(PrintProtocol.Name, name);
	}

	/**
	 * A null value is checked as the property's default, so an unset property passes whenever its
	 * default passes.
	 */
	protected boolean isValidProperty(Validator validator, ModelProperty property, Object value) {
		return super.isValidProperty(validator, property, value != null ? value	: getDefaultValue(property));
	}

	/**
	 * True only when a validator is registered and lists at least one valid value.
	 */
	private boolean hasSettings(ModelProperty attribute) {
		Validator validator = getValidator(attribute);
		if (validator == null || validator.getValidValues().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Keys are each attribute's getJdtDname boxed as an Integer, and values come from the given
	 * protocol. Attributes without settings are left out. Every list element must be a
	 * DicomAttribute, or the cast fails.
	 */
	public Map getModule(List attributes, PrintProtocol protocol) {
		Map module = new HashMap();
		for (Iterator iter = attributes.iterator(); iter.hasNext();) {
			DicomAttribute attribute = (DicomAttribute) iter.next();
			if (hasSettings(attribute)) {
				module.put(new Integer(attribute.getJdtDname()), protocol
						.getProperty(attribute));
			}
		}
		return module;
	}
	
	/**
	 * Throws on the first PrintProtocol property whose default is null, naming the default
	 * protocol in the message. A property added to PrintProtocol.PROPERTIES therefore needs a
	 * default in every configuration that gets verified.
	 */
	public void verifyConfiguration() {
		for (Iterator iter = PrintProtocol.PROPERTIES.iterator(); iter.hasNext();) {
			ModelProperty property = (ModelProperty) iter.next();
			if (getDefaultValue(property) == null) {
				throw new IllegalStateException("Printer "
						+ mDefaultValues.getName()
						+ " is missing a default value for property "
						+ property.getName());
			}
		}
	}
	
	public int hashCode() {

		// XORs the defaults' hash with the superclass hash; equals likewise needs both parts to
		// match.
		return mDefaultValues.hashCode() ^ super.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PrinterConfiguration)) {
			return false;
		}
		PrinterConfiguration that = (PrinterConfiguration)obj;
		if (!this.mDefaultValues.equals(that.mDefaultValues)) {
			return false;
		}
		return super.equals(obj);
	}

	/**
	 * Each rule here either pins one value or accepts any value, and isValid returns false for
	 * every object passed in.
	 */
	private static class EmptyConfiguration extends PrinterConfiguration {

		private EmptyConfiguration() {
			setDefaultProtocolName("");
			setValidValue(DicomAttribute.ImageDisplayFormat, "STANDARD\\1,1");
			setValidValue(DicomAttribute.FilmOrientation, "PORTRAIT");
			setValidValue(DicomAttribute.FilmSizeID, "8INX10IN");
			// acceptAnyValue gives each of these a default of "" or 0 according to its value
			// class, so each one must be a String or Integer property.
			acceptAnyValue(DicomAttribute.NumberOfCopies);
			acceptAnyValue(DicomAttribute.PrintPriority);
			acceptAnyValue(DicomAttribute.MediumType);
			acceptAnyValue(DicomAttribute.FilmDestination);
			acceptAnyValue(DicomAttribute.MagnificationType);
			acceptAnyValue(DicomAttribute.SmoothingType);
			acceptAnyValue(DicomAttribute.BorderDensity);
			acceptAnyValue(DicomAttribute.EmptyImageDensity);
			acceptAnyValue(DicomAttribute.MinDensity);
			acceptAnyValue(DicomAttribute.MaxDensity);
			acceptAnyValue(DicomAttribute.Trim);
			acceptAnyValue(DicomAttribute.ConfigurationInformation);
			acceptAnyValue(DicomAttribute.RequestedResolutionID);
			setDefaultProtocolName("No Configuration");
		}

		public boolean isValid(Object printer) {
			return false;
		}
	}

	public static PrinterConfiguration getMasterPrinterConfiguration() {
		PrinterConfiguration printerConfig = new PrinterConfiguration();
		printerConfig.setDefaultProtocolName("Master Configuration Defaults");
		printerConfig.setValidRange(DicomAttribute.NumberOfCopies, 1, 99, 1);
		printerConfig.setValidValues(DicomAttribute.PrintPriority, new String[] { "LOW", "MED", "HIGH" }, "MED");
		printerConfig.setValidValues(DicomAttribute.MediumType,
				new String[] { "PAPER", "CLEAR FILM", "BLUE FILM", "MAMMO CLEAR FILM", "MAMMO BLUE FILM" }, "CLEAR FILM");
		printerConfig.setValidValues(DicomAttribute.FilmDestination,
				new String[] { "MAGAZINE", "PROCESSOR", "BIN1", "BIN2", "BIN3", "BIN4", "BIN5", "BIN6", "BIN7", "BIN8",
						"BIN9", "BIN10" }, "PROCESSOR");
		printerConfig.setValidValues(DicomAttribute.ImageDisplayFormat, DicomPrintConstants.createEntries("STANDARD\\", createMasterImageDisplayFormat()), "STANDARD\\1,1");
		printerConfig.setValidValues(DicomAttribute.FilmOrientation, new String[] { "PORTRAIT", "LANDSCAPE" }, "PORTRAIT");
		printerConfig.setValidValues(DicomAttribute.FilmSizeID,
				new String[] { "8INX10IN", "8_5INX11IN", "10INX12IN", "10INX14IN", "11INX14IN", "11INX17IN", "14INX14IN",
						"14INX17IN", "24CMX24CM", "24CMX30CM", "A4", "A3" }, "8INX10IN");
		printerConfig.setValidValues(DicomAttribute.MagnificationType,
				new String[] { "NONE", "BILINEAR", "REPLICATE", "CUBIC" }, "NONE");
		printerConfig.setValidValues(DicomAttribute.SmoothingType,
				new String[] { "1", "2", "3", "4", "5", "6", "7", "9", "10", "11", "12", "13", "14", "15", "NORMAL",
						"ENHANCED" }, "NORMAL");
		printerConfig.setValidValues(DicomAttribute.RequestedResolutionID, new String[] { "STANDARD", "HIGH" }, "STANDARD");
		// Border and empty image density register both the named values BLACK and WHITE and a
		// range of 0 to 350, with BLACK as the default.
		printerConfig.setValidValuesAndRange(DicomAttribute.BorderDensity, new String[] { "BLACK", "WHITE" }, 0, 350, "BLACK");
		printerConfig.setValidValuesAndRange(DicomAttribute.EmptyImageDensity, new String[] { "BLACK", "WHITE" }, 0, 350, "BLACK");
		printerConfig.setValidRange(DicomAttribute.MinDensity, 0, 399, 0);
		printerConfig.setValidRange(DicomAttribute.MaxDensity, 0, 399, 399);
		printerConfig.setValidValues(DicomAttribute.Trim, new String[] { "YES", "NO" }, "NO");
		printerConfig.setValidValues(DicomAttribute.ConfigurationInformation,
				new String[] { "Value 1", "Value 2", "Value 3", "Value 4", "Value 5" }, "Value 1");
		// Fails here if any protocol property was left without a default, so this check runs on
		// every build of the master configuration.
		printerConfig.verifyConfiguration();
		return printerConfig;
	}

	public static PrinterConfiguration getEmptyConfiguration() {
		return new EmptyConfiguration();
	}
	
	/**
	 * Emits 100 space-separated pairs for 1 to 10 each, with the first number varying fastest:
	 * "1,1 2,1 … 10,1 1,2 …". A trailing space follows the last pair.
	 */
	public static String createMasterImageDisplayFormat() {
		StringBuffer format = new StringBuffer();
		for (int dim1=1;dim1<=(10);dim1++) {
			for (int dim2=1;dim2<=(10);dim2++) {
				format.append(""+dim2+","+dim1+" ");
			}
		}
		return format.toString();
	}
	
}
