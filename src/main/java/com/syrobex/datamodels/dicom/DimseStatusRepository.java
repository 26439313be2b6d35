/*
 * Keeps one process-wide lookup table of DimseStatus entries, built once during class
 * initialisation from DicomPrintDimseStatusList. Static methods answer lookups by SOP class UID
 * and status code. Codes of warning statuses are also collected into a list, which callers receive
 * as a copy.
 */
package com.syrobex.datamodels.dicom;

import com.syrobex.datamodels.dicom.print.DicomPrintDimseStatusList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DimseStatusRepository {
	public static DimseStatus getStatus(final String sopClassUid, final int code) {
		// Returns null when no entry was registered for that pair.
		return mInstance.getEntry(sopClassUid, code);
	}

	public static List getWarningCodes() {
		// Returns a fresh copy, so callers cannot change the stored list. A code appears once per
		// warning entry, so the same code registered under two SOP classes appears twice.
		return new ArrayList(mInstance.mWarningCodes);
	}

	private final Map mEntries = new HashMap();
	private final List mWarningCodes = new ArrayList();

	private void addEntries(final Collection statuses) {
		for (final Iterator it = statuses.iterator(); it.hasNext();) {
			final DimseStatus status = (DimseStatus) it.next();
			// A later status with the same UID and code replaces the earlier one in the map.
			mEntries.put(getKey(status.getSopClassUid(), status.getCode()), status);

			if(status.isWarning()) {
				mWarningCodes.add(new Integer(status.getCode()));
			}
		}
	}

	private DimseStatus getEntry(final String sopClassUid, final int code) {

		return (DimseStatus) mEntries.get(getKey(sopClassUid, code));
	}

	private static String getKey(final String sopClassUid, final int code) {
		// For example, UID "1.2.840.10008.5.1.1.1" with code 255 gives
		// "1.2.840.10008.5.1.1.1:255"; the colon keeps the code apart from the UID's own digits.
		return sopClassUid + ":" + code;

	}

	private DimseStatusRepository() {
	}

	/**
	 * Built eagerly when the class initialises, so entries exist before any static lookup runs.
	 */
	private static final DimseStatusRepository mInstance = createInstance();
	private static DimseStatusRepository createInstance() {
		final DimseStatusRepository r = new DimseStatusRepository();
		r.addEntries(new DicomPrintDimseStatusList().getStatusList());
		return r;
	}
}
