/*
 * Wraps a DICOM object from the archimed library as an observable data model. Attributes are read
 * and written through DicomAttribute descriptors, which give each attribute's group, element, VR
 * and value class. getProperty and setProperty branch on the VR and on whether the value is a
 * List: sequences become lists of nested DicomDataModel wrappers, multi-valued attributes become
 * Lists, and single values pass through convertFromJdtObject or convertToJdtObject to map library
 * types (DDate, DDateRange, Person) to and from Date, Date[] and String. getProperties lists the
 * known attributes that are present by matching them against the attribute table sorted by group,
 * then element. The wrapped DicomObject is the only state, and getDicomObject returns that same
 * reference.
 */
package com.syrobex.datamodels.dicom;

import DataModels.ModelProperty;
import DataModels.ObservableDataModel;

import DateUtilities.DateUtilities;

import LandeNor.DebugManager;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DDateRange;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.Person;
import com.archimed.dicom.TagValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class DicomDataModel extends ObservableDataModel {

	/**
	 * Scratch entry point that reads the DICOM file named by the first argument and dumps its
	 * contents; it is not used by the model itself.
	 */
	public static void main(final String[] args) throws FileNotFoundException, IOException, DicomException {

		final ModelProperty sequenceAttribute = DicomAttribute.RequestAttributesSequence;
		final DicomObject dicomObject = new DicomObject();
		dicomObject.read(new FileInputStream(new File(args[0])));
		dicomObject.dumpVRs(System.out);
		final DicomDataModel dd = new DicomDataModel(dicomObject);
		// The file must contain this sequence, since getProperty returns null for an absent one;
		// each item comes back as a DicomDataModel wrapper.
		final List sequence = (List) dd.getProperty(sequenceAttribute);
		for (final Iterator it = sequence.iterator(); it.hasNext();) {
			final DicomDataModel ddm = (DicomDataModel) it.next();
			ddm.getDicomObject().dumpVRs(System.out);
		}

		dicomObject.dumpVRs(System.out);

		System.out.println("grr : " + dd.getProperty(DicomAttribute.StudyDate).getClass());
		dd.getProperties();

		final List accessionNumbers = new ArrayList();
		accessionNumbers.add("Item1");
		accessionNumbers.add("Item2");
		accessionNumbers.add("item3");
		// A List on a non-sequence attribute goes through setValues, which writes one value per
		// index.
		dd.setProperty(DicomAttribute.AccessionNumber, accessionNumbers);
		final List storedAccessionNumbers = (List) dd.getProperty(DicomAttribute.AccessionNumber);
		System.out.println("" + storedAccessionNumbers);

		// Fills the list with five references to the first item, which requires the sequence to
		// hold at least one item.
		final List repeatedItems = new ArrayList();
		for (int i = 0; i < 5; i++) {
			repeatedItems.add(sequence.get(0));
		}
		dd.setProperty(DicomAttribute.RequestAttributesSequence, new ArrayList());
		dd.setProperty(DicomAttribute.RequestAttributesSequence, repeatedItems);
		((DicomDataModel) sequence.get(0)).setProperty(DicomAttribute.RequestedProcedureID, "sdf");
		final List storedSequence = (List) dd.getProperty(DicomAttribute.RequestAttributesSequence);

		System.out.println();
		System.out.println();
		System.out.println();
		for (final Iterator it = storedSequence.iterator(); it.hasNext();) {
			final DicomDataModel ddm = (DicomDataModel) it.next();
			ddm.getDicomObject().dumpVRs(System.out);
		}
	}

	/**
	 * Every accessor reads and writes this object directly, and the one-argument constructor
	 * stores the caller's reference rather than a copy.
	 */
	private DicomObject mDicomObject;

	public DicomDataModel() {
		mDicomObject = new DicomObject();
	}

	public DicomDataModel(final DicomObject dicomObject) {
		mDicomObject = dicomObject;
	}

	public Collection getProperties() {

		final Enumeration vrList = mDicomObject.enumerateVRs(false);

		// i is where the next search starts, and each match moves it forward. The scan is
		// therefore linear only while tags arrive in ascending group/element order; a tag that
		// sorts before the last match is not found.
		int i = 0;
		final List properties = new ArrayList();

		final List allAttributes = DicomAttribute.getAllAttributes();
		// Sorting by group, then element, is what lets findGroupElement stop early.
		Collections.sort(allAttributes, DICOM_OBJECT_COMPARATOR);

		while (vrList.hasMoreElements()) {
			final TagValue tagValue = (TagValue) vrList.nextElement();
			final int index = findGroupElement(allAttributes, i, tagValue.getGroup(), tagValue.getElement());

			// Tags with no matching DicomAttribute are skipped rather than reported.
			if (index == -1) {
				continue;
			}

			i = index;
			properties.add(allAttributes.get(index));
		}

		return properties;
	}

	public Object getProperty(final ModelProperty pid) throws IllegalArgumentException {
		// Only a DicomAttribute carries the group, element and VR used below, so any other
		// property is rejected.
		if (!(pid instanceof DicomAttribute)) {
			throw new ClassCastException("Argument must be a DicomAttribute");
		}

		final DicomAttribute da = (DicomAttribute) pid;
		if (da.getVR().equals("SQ")) {
			// Some sequences can be absent
			return getSequence(da);
		}

		// Only more than one stored value counts as multi-valued, so an attribute holding a single
		// value comes back as a scalar, not a one-element List.
		if (isMultivalue(mDicomObject, da)) {
			return getMultiValue(da);
		}

		// A null from get_ge comes back as null after conversion.
		final Object value = mDicomObject.get_ge(da.getGroup(), da.getElement());
		return convertFromJdtObject(mDicomObject, da, value);
	}

	public void setProperty(final ModelProperty pid, final Object property)
			throws IllegalArgumentException {

		if (!(pid instanceof DicomAttribute)) {
			throw new ClassCastException("Argument must be a DicomAttribute");
		}

		final DicomAttribute da = (DicomAttribute) pid;
		// A List on an SQ attribute must hold DicomDataModel items; a non-List value on an SQ
		// attribute falls through to setValue.
		if (da.getVR().equals("SQ") && (property instanceof List)) {
			// List of DicomDatamodels....
			setSequence(mDicomObject, da, (List) property);

		} else if (property instanceof List) {
			// Suposedly a multivalue. We'll assume so. If user passes a list to a nonmultivalue, it's an error.
			setValues(mDicomObject, da, (List) property);

		} else {
			setValue(mDicomObject, da, property);
		}
	}

	public DicomObject getDicomObject() {
		return mDicomObject;
	}

	private static Class listClass;

	private static Class stringClass;

	private static Class dateClass;

	/**
	 * Orders attributes by group, then element. For example, group 8 element 32 sorts before group
	 * 8 element 80, which sorts before group 16 element 16.
	 */
	private static final Comparator DICOM_OBJECT_COMPARATOR = new Comparator() {
		public int compare(final Object o1, final Object o2) {
			final DicomAttribute dicomObject1 = (DicomAttribute) o1;
			final DicomAttribute dicomObject2 = (DicomAttribute) o2;

			if (dicomObject1.getGroup() < dicomObject2.getGroup()) {
				return -1;
			} else if (dicomObject1.getGroup() > dicomObject2.getGroup()) {
				return 1;
			} else if (dicomObject1.getElement() < dicomObject2.getElement()) {
				return -1;
			} else if (dicomObject1.getElement() > dicomObject2.getElement()) {
				return 1;
			}

			return 0;
		}
	};

	/**
	 * Scans forward from startIndex. Because the list is sorted, it returns -1 as soon as it
	 * passes the wanted group, or passes the wanted element within that group, instead of reading
	 * to the end.
	 */
	private static int findGroupElement(final List sorted, final int startIndex, final int group, final int element) {
		for (int i = startIndex; i < sorted.size(); i++) {
			final DicomAttribute dicomObject = (DicomAttribute) sorted.get(i);

			if (dicomObject.getGroup() == group && dicomObject.getElement() == element) {
				return i;
			} else if (dicomObject.getGroup() > group) {
				return -1;
			} else if (dicomObject.getGroup() == group && dicomObject.getElement() > element) {
				return -1;
			}

		}

		return -1;
	}

	private List getMultiValue(final DicomAttribute da) {
		// A size of -1 from getSize_ge is taken to mean the attribute is absent, and null is
		// returned.
		final int multivalueSize = getMultivalueSize(mDicomObject, da);
		if (multivalueSize == -1) {
			return null;
		}

		final List v = new ArrayList(multivalueSize);
		for (int i = 0; i < multivalueSize; i++) {
			final Object value = mDicomObject.get_ge(da.getGroup(), da.getElement(), i);

			final Object convertedObj = convertFromJdtObject(mDicomObject, da, value);
			// One value that fails to convert, such as an unparseable date, makes the whole result
			// null rather than a shorter list.
			if (convertedObj == null) {
				return null;
			}

			v.add(convertedObj);
		}
		return v;
	}

	private Object getSequence(final DicomAttribute da) {
		// Sequence items come back as raw DicomObjects, which convertFromJdtObject passes through
		// unchanged, and each is then wrapped in a new DicomDataModel.
		final List objects = getMultiValue(da);
		if (objects == null) {
			return null;
		}

		final List models = new ArrayList(objects.size());

		for (final Iterator it = objects.iterator(); it.hasNext();) {
			final DicomObject dicomObject = (DicomObject) it.next();
			models.add(new DicomDataModel(dicomObject));
		}

		return models;
	}

	private static Date getDate(final DDate ddate) throws ParseException {
		// Goes through the DICOM string form so that DateUtilities does the parsing. A null result
		// becomes a ParseException, which convertFromJdtObject turns into a null value.
		final Date dateFromString = DateUtilities.getDate(ddate.toDICOMString());
		if (dateFromString == null) {
			throw new ParseException("Cannot parse " + ddate + " into a java date.", 0);
		}
		return dateFromString;
	}

	/**
	 * Builds a short label for log messages from whichever identifiers are present. The series UID
	 * is preferred, and the study UID is used only when there is no series UID.
	 */
	private static String getIdentifierString(final DicomObject dicomObject) {
		try {
			final String seriesInstanceUid = dicomObject.getS(426);
			final String studyInstanceUid = dicomObject.getS(425);
			final String instanceUid = dicomObject.getS(63);
			final String accessionNumber = dicomObject.getS(77);
			final Person patientName = (Person) dicomObject.get(147);

			String idString = "";
			if (instanceUid != null) {
				idString += " Instance: " + instanceUid;
			}

			if (seriesInstanceUid != null) {
				idString += " Series: " + seriesInstanceUid;
			} else if (studyInstanceUid != null) {
				idString += " Study: " + studyInstanceUid;
			}

			if (accessionNumber != null) {
				idString += " Accession Number: " + accessionNumber;
			}

			if (patientName != null) {
				idString += " Patient: " + patientName.toDICOMString();
			}

			// Each part starts with a space, so trim removes the leading one; with nothing present
			// the result is empty.
			return idString.trim();
		} catch (final DicomException e) {
			DebugManager.getDefault().printException("Could not get IdentifierString(). This is not a fatal error. Continuing...", e);
			return "";
		}
	}

	private static Object convertFromJdtObject(final DicomObject dicomObject, final DicomAttribute da, final Object value) {
		if (value == null) {
			return null;
		}

		try {
			if (value instanceof DDate) {
				// The Class objects are looked up once and cached in the static fields on first
				// use.
				if (da.getValueClass().equals(dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass)) {
					return getDate((DDate) value);
				} else {
					return new IllegalStateException("Don't know how to convert between DDate and " + da.getValueClass());
				}

			} else if (value instanceof DDateRange) {
				if (da.getValueClass().equals(dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass)) {
					// A date range becomes a two-element array, start then end; if either date
					// fails to parse, the whole value becomes null.
					return new Date[] { getDate(((DDateRange) value).getDate1()), getDate(((DDateRange) value).getDate2()) };

				} else {
					return new IllegalStateException("Don't know how to convert between DDateRange and " + da.getValueClass());
				}

			} else if (value instanceof Person) {
				if (da.getValueClass().equals(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)) {
					return ((Person) value).toDICOMString();

				} else {
					return new IllegalStateException("Don't know how to convert between Person and " + da.getValueClass());
				}

			} else if (value instanceof DicomObject
					&& da.getValueClass().equals(listClass == null ? (listClass = classForName("java.util.List")) : listClass)) {
				//special case of sequence.
				return value;

			} else if (value.getClass().equals(da.getValueClass()) // basic type. use default
					|| da.getValueClass().equals(listClass == null ? (listClass = classForName("java.util.List")) : listClass)) {
				// Our VR is a List<something>. That tells us nothing on the class of the elements of the list, so we return the object as-is.
				return value;

			} else {
				return new IllegalStateException("Object from DICOM is " + value.getClass() + " and we were expecting "
						+ da.getValueClass());
			}
		} catch (final ParseException e) {
			// Parse failures are logged together with the object's identifiers and reported as
			// null, so callers see an absent value.
			DebugManager.getDefault().printTrace("Error parsing a date \"" + value + "\" for attribute " + da + ". Will return null for the value. "
					+ getIdentifierString(dicomObject));
			return null;
		}
	}

	/**
	 * Only DA and PN values are converted; every other VR is stored as given. An unconvertible
	 * value throws an IllegalStateException.
	 */
	private static Object convertToJdtObject(final DicomAttribute da, final Object property) {

		final String vr = da.getVR();

		if (vr.equals("DA")) {
			if (property instanceof Date) {
				return new DDate(DateUtilities.getDicomDateString((Date) property));
			}

			if (property instanceof Date[]) {
				// Element 0 is the range start and element 1 the end, the same order the read path
				// produces.
				return new DDateRange(new DDate(DateUtilities.getDicomDateString(((Date[]) property)[0])), new DDate(DateUtilities
						.getDicomDateString(((Date[]) property)[1])));
			}

			throw new IllegalStateException("Don't know how to convert " + da.getValueClass() + " to DDate.");

		} else if (vr.equals("PN")) {
			if (property instanceof String) {
				return new Person((String) property);
			}

			throw new IllegalStateException("Don't know how to convert " + da.getValueClass() + " to Person.");
		}

		return property;
	}

	private static void setValues(final DicomObject o, final DicomAttribute ta, final List list) {
		// Existing items are removed first, so writing a shorter list leaves no old items past its
		// end. Items are then converted and written at indexes 0 to size-1.
		deleteMultiValue(o, ta);

		for (int i = 0; i < list.size(); i++) {
			try {
				o.set_ge(ta.getGroup(), ta.getElement(), convertToJdtObject(ta, list.get(i)), i);
			} catch (final DicomException e) {
				// DicomException is checked, so it is rethrown unchecked with the original kept as
				// the cause.
				final IllegalArgumentException iae = new IllegalArgumentException("Unexpected exception");
				iae.initCause(e);
				throw iae;
			}
		}
	}

	private static void setSequence(final DicomObject o, final DicomAttribute ta, final List list) {
		final List sequence = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			// Each item must be a DicomDataModel, otherwise a ClassCastException is thrown; the
			// wrapped DicomObject is what gets written.
			sequence.add(((DicomDataModel) list.get(i)).getDicomObject());
		}

		setValues(o, ta, sequence);
	}

	private static void deleteMultiValue(final DicomObject dicomObject, final DicomAttribute ta) {
		int size = getMultivalueSize(dicomObject, ta);
		// An absent attribute (-1) means there is nothing to delete.
		if (size == -1) {
			size = 0;
		}

		// Deleting from the highest index down keeps the lower indexes still to be deleted in
		// place; with 3 items it deletes 2, then 1, then 0.
		for (int i = size - 1; i >= 0; i--) {
			dicomObject.deleteItem_ge(ta.getGroup(), ta.getElement(), i);
		}
	}

	private static int getMultivalueSize(final DicomObject dicomObject, final DicomAttribute ta) {
		return dicomObject.getSize_ge(ta.getGroup(), ta.getElement());
	}

	private static boolean isMultivalue(final DicomObject dicomObject, final DicomAttribute ta) {
		// A size of 1, 0 or -1 counts as single-valued here.
		return getMultivalueSize(dicomObject, ta) > 1;
	}

	private static void setValue(final DicomObject o, final DicomAttribute ta, final Object property) {
		try {
			o.set_ge(ta.getGroup(), ta.getElement(), convertToJdtObject(ta, property));
		} catch (final DicomException e) {
			final IllegalArgumentException iae = new IllegalArgumentException("Unexpected dicom exception.");
			iae.initCause(e);
			throw iae;
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an error that keeps the cause, so the inline
	 * lookups in convertFromJdtObject need no try block.
	 */
	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
