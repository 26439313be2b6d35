/*
 * Fixed ordered set of directory levels (root, patient, study, series), each with a name prefix;
 * getNextType steps one level down.
 */
package com.syrobex.lib.dicomtools;

import java.util.ArrayList;

/**
 * Object enumeration type for DICOMDIR directory types.
 */
public class DicomDirDirectoryType
{
	/**
	 * Must be initialized before the constants below, since each constructor adds itself here and
	 * static initializers run in textual order; the list order defines getNextType.
	 */
	private static final ArrayList ALL_TYPES = new ArrayList();

	static final DicomDirDirectoryType
		DICOM_ROOT = new DicomDirDirectoryType("DICOM_ROOT", "DICOM"),
		PATIENT = new DicomDirDirectoryType("PATIENT", "PA"),
		STUDY = new DicomDirDirectoryType("STUDY", "ST"),
		SERIES = new DicomDirDirectoryType("SERIES", "SE");

	private String mName;
	private String mDirectoryNamePrefix;

	private DicomDirDirectoryType(String typeName, String directoryNamePrefix)
	{
		mName = typeName;
		mDirectoryNamePrefix = directoryNamePrefix;
		ALL_TYPES.add(this);
	}

	public String getDirectoryNamePrefix()
	{
		return mDirectoryNamePrefix;
	}

	public DicomDirDirectoryType getNextType()
	{
		// PATIENT gives STUDY, while SERIES, the last entry, gives null.
		int index = ALL_TYPES.indexOf(this);
		if (index < 0)
		{
			throw new IllegalStateException("Unknown DicomDirDirectoryType: " + this);
		}
		index++;
		if (index >= ALL_TYPES.size())
		{
			return null;
		}
		else
		{
			return (DicomDirDirectoryType) ALL_TYPES.get(index);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return mName;
	}
}
