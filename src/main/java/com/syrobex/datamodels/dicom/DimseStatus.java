/*
 * Describes one DIMSE status as a map-backed data model holding a SOP class UID, a numeric code, a
 * status type and a message. All four are set once in the constructor and read back through typed
 * getters. The status type is one of three StatusType instances, which isSuccess, isWarning and
 * isFailure compare by identity.
 */
package com.syrobex.datamodels.dicom;

import DataModels.MapDataModel;
import DataModels.ModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DimseStatus extends MapDataModel {
	public static final String BASIC_FILM_SESSION_SOP_CLASS = "1.2.840.10008.5.1.1.1";
	public static final String BASIC_FILM_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.2";
	public static final String BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.4";
	public static final String BASIC_COLOR_IMAGE_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.4.1";
	public static final String PRESENTATION_LUT_SOP_CLASS = "1.2.840.10008.5.1.1.23";
	public static final String PULL_PRINT_REQUEST_SOP_CLASS = "1.2.840.10008.5.1.1.31";
	public static final String BASIC_PRINT_IMAGE_OVERLAY_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.24.1";
	/**
	 * Each property's value class is looked up once through classForName and cached in the static
	 * fields declared near the end of the class.
	 */
	public static final ModelProperty SopClassUid = new ModelProperty(DimseStatus.stringClass == null ? (DimseStatus.stringClass = classForName("java.lang.String")) : DimseStatus.stringClass, "SopClassUid",
			"SOP Class UID");
	public static final ModelProperty Code = new ModelProperty(DimseStatus.integerClass == null ? (DimseStatus.integerClass = classForName("java.lang.Integer")) : DimseStatus.integerClass, "Code",
			"Code");
	/**
	 * This property carries the name and label "Error", yet it holds a StatusType.
	 */
	public static final ModelProperty Type = new ModelProperty(DimseStatus.statusTypeClass == null ? (DimseStatus.statusTypeClass = classForName("com.syrobex.datamodels.dicom.DimseStatus$StatusType"))
			: DimseStatus.statusTypeClass, "Error", "Error");
	public static final ModelProperty Message = new ModelProperty(DimseStatus.stringClass == null ? (DimseStatus.stringClass = classForName("java.lang.String")) : DimseStatus.stringClass, "Message",
			"Message");
	/**
	 * Fixed, unmodifiable order in which getProperties reports the four properties.
	 */
	public static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] { SopClassUid, Code, Type, Message }));

	/**
	 * Has no state of its own; the three instances below are told apart only by identity.
	 */
	public static final class StatusType {
	}

	public static final StatusType SUCCESS = new StatusType();
	public static final StatusType WARNING = new StatusType();
	public static final StatusType FAILURE = new StatusType();

	public DimseStatus(final String sopClassUid, final int code, final StatusType type, final String message) {
		this.setProperty(SopClassUid, sopClassUid);
		// The code is stored boxed as an Integer, which getCode unboxes.
		this.setProperty(DimseStatus.Code, new Integer(code));
		this.setProperty(Type, type);
		this.setProperty(Message, message);
	}

	public Collection getProperties() {
		return PROPERTIES;
	}

	public String getSopClassUid() {
		return (String) getProperty(SopClassUid);
	}

	public int getCode() {
		return ((Integer) getProperty(DimseStatus.Code)).intValue();
	}

	public boolean isSuccess() {
		return getProperty(Type) == SUCCESS;
	}

	public boolean isFailure() {
		return getProperty(Type) == FAILURE;
	}

	public boolean isWarning() {
		return getProperty(Type) == WARNING;
	}

	public String getMessage() {
		return (String) getProperty(Message);
	}

	public String toString() {
		// The code is printed in lowercase hex; for example, 255 gives "0xff".
		return "0x" + Integer.toHexString(getCode()) + " " + (isFailure() ? "Failure" : "Warning") + " " + getMessage();
	}

	/**
	 * These fields have no initialiser, so the values assigned while the earlier constants were
	 * built are kept. Static initialisation runs in textual order, and a declaration with an
	 * initialiser here would overwrite them.
	 */
	private static Class stringClass;
	private static Class integerClass;
	private static Class statusTypeClass;

	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
