/*
 * Formats DICOM person names and dates as display strings.
 */
package com.syrobex.lib.dicomtools;

import com.archimed.dicom.Person;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DicomTagFormatterUtilities {

	private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public static String formatPatientName(String rawName) {
        Person name = new Person(rawName);
        StringBuffer buffer = new StringBuffer();
        // Missing name parts leave doubled inner spaces; trim only removes outer whitespace.
        buffer.append(name.familyName).append(", ").append(name.givenName).append(" ").append(name.middleName).append(
                " ").append(name.prefix).append(" ").append(name.suffix);
        return buffer.toString().trim();
	}

	/**
	 * Synchronized because the shared static SimpleDateFormat is not safe for concurrent use.
	 */
	public static synchronized String formatDate(Date date) {
	    return DATE_FORMATTER.format(date);
	}
}
