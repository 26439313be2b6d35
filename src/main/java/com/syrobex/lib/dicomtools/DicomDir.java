/*
 * Holds a DICOMDIR in memory as a tree of directory records under a root that has no DicomObject
 * of its own: patients at the top, then studies, series, and image or presentation records. The
 * add methods build each record's DicomObject and check the referenced file path against the
 * file-set root, which is the DICOMDIR file's parent. They then either append a new child or
 * replace the object of an existing record. write hands the tree to DicomDirBuilder, which
 * flattens it and fills in the link offsets.
 */
package com.syrobex.lib.dicomtools;

import FileUtilities.FileNaming;

import StringUtilities.StringPad;
import StringUtilities.StringSplit;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.Person;
import com.archimed.dicom.tools.Sequences;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A DICOMDIR file and its tree of directory records (PATIENT, STUDY, SERIES,
 * IMAGE, etc).
 */
public class DicomDir
{
	/**
	 * Matches any string with at least one character outside uppercase A-Z, digits, underscore and
	 * space, so IM-1 or im1 match and are rejected, while IM_1 does not.
	 */
	private static final String NON_CS_REGEXP = ".*[^A-Z0-9_ ].*";
	/**
	 * Maps a record type to the tag holding that record's ID; getRecordId reads it, and so
	 * getChild and addRecord depend on it.
	 */
	private static final Map RECORD_ID_TAG = new HashMap();
	/**
	 * The keys are compile-time String constants declared further down, so they are already usable
	 * here. IMAGE and PRESENTATION share 0x35, which addImageRecord sets from the SOP instance UID
	 * and addPresentationRecord fills from the presentation object's 0x3F.
	 */
	static
	{
		RECORD_ID_TAG.put(DicomDir.RECORD_TYPE_PATIENT, new Integer(0x94));
		RECORD_ID_TAG.put(DicomDir.RECORD_TYPE_STUDY, new Integer(0x1A9));
		RECORD_ID_TAG.put(DicomDir.RECORD_TYPE_SERIES, new Integer(0x1AA));
		RECORD_ID_TAG.put(DicomDir.RECORD_TYPE_IMAGE, new Integer(0x35));
		RECORD_ID_TAG.put(DicomDir.RECORD_TYPE_PRESENTATION, new Integer(0x35));
	}

	// the name of the DICOMDIR file itself
	private File mFilename;
	private DicomObject mDicomObject;
	private DirectoryRecord mRoot;

	// possible record types
	public static final String
		RECORD_TYPE_PATIENT = "PATIENT",
		RECORD_TYPE_STUDY = "STUDY",
		RECORD_TYPE_SERIES = "SERIES",
		RECORD_TYPE_IMAGE = "IMAGE",
		RECORD_TYPE_PRESENTATION = "PRESENTATION";

	/**
	 * The public constructor passes an empty DicomObject; this form lets other code in the package
	 * supply its own.
	 */
	DicomDir(File dicomDirectoryFile, DicomObject dicomObject)
	{
		mFilename = dicomDirectoryFile;
		mDicomObject = dicomObject;
		// The root has a null DicomObject: DicomDirBuilder never writes it as a record, and dump
		// prints only indentation for it.
		mRoot = new DirectoryRecord(null);
	}

	public DicomDir(File dicomDirectoryFile)
	{
		this(dicomDirectoryFile, new DicomObject());
	}

	/**
	 * Null when the DICOMDIR path has no parent component; setReferencedFileId then uses file
	 * paths unchanged.
	 */
	public File getFilesetRoot()
	{
		return mFilename.getParentFile();
	}

	DicomObject getDicomObject()
	{
		return mDicomObject;
	}

	DirectoryRecord getRoot()
	{
		return mRoot;
	}

	/**
	 * Searches only the root's direct children, comparing each one's record ID.
	 */
	public DirectoryRecord getChild(String recordId) throws DicomException
	{
		return mRoot.getChild(recordId);
	}

	private DirectoryRecord addRecord(DirectoryRecord parent, DirectoryRecord child)
	{
		try
		{
			// A record whose ID reads as null is refused, since getChild calls equals on each
			// child's ID. A DicomException while reading the ID becomes an
			// IllegalArgumentException naming the record type and its ID tag's description, or a
			// generic message if that lookup also fails.
			if (child.getRecordId() == null) throw new NullPointerException();
			parent.addChild(child);
			return child;
		}
		catch (DicomException e)
		{
			try
			{
				throw new IllegalArgumentException(
					"Child (" +
					child.getRecordType() +
					") record does not have a " +
					DDict.getDescription(child.getRecordIdTag())
				);
			}
			catch (DicomException e2)
			{
				throw new IllegalArgumentException("Child record does not have a record ID tag.");
			}
		}
	}

	/**
	 * siteIdentifier becomes the file-set ID of the written file, which goes to the same path this
	 * DicomDir was created with.
	 */
	public void write(String siteIdentifier) throws DicomException, IOException
	{
		new DicomDirBuilder(mFilename, siteIdentifier, mRoot).write();
	}

	/**
	 * Returns a new list on each call, holding the root's PatientRecord children in insertion
	 * order.
	 */
	public List getPatientRecords()
	{
		List records = new ArrayList();
		for (Iterator i = mRoot.getChildren().iterator(); i.hasNext();)
		{
			DirectoryRecord record = (DirectoryRecord) i.next();
			if (record instanceof PatientRecord)
			{
				records.add(record);
			}
		}
		return records;
	}

	/**
	 * Collects the StudyRecord grandchildren of the root, patient by patient, in insertion order.
	 */
	List getStudyRecords()
	{
		List studies = new ArrayList();
		for (Iterator i = mRoot.getChildren().iterator(); i.hasNext();)
		{
			DirectoryRecord patient = (DirectoryRecord) i.next();
			for (Iterator j = patient.getChildren().iterator(); j.hasNext();)
			{
				DirectoryRecord study = (DirectoryRecord) j.next();
				if (study instanceof StudyRecord)
				{
					studies.add(study);
				}
			}
		}
		return studies;
	}

	void dump() throws DicomException
	{
		mRoot.dump(System.out, 0);
	}

	/**
	 * Superclass of all DicomDir record types
	 */
	public class DirectoryRecord
	{
		private DicomObject mDicomObject;
		/**
		 * Changed only through addChild, which only DicomDir.addRecord calls; outside code sees it
		 * through an unmodifiable view.
		 */
		private List mChildren = new ArrayList();

		DirectoryRecord(DicomObject dicomObject)
		{
			mDicomObject = dicomObject;
		}

		private void addChild(DirectoryRecord child)
		{
			mChildren.add(child);
		}

		public DicomObject getDicomObject()
		{
			return mDicomObject;
		}

		public List getChildren()
		{
			return Collections.unmodifiableList(mChildren);
		}

		public int getNumberOfChildren()
		{
			return mChildren.size();
		}

		public DirectoryRecord getChild(int number)
		{
			return (DirectoryRecord) mChildren.get(number);
		}

		/**
		 * Reads the tag that buildBasicDicomObject fills with the record type string, such as
		 * STUDY.
		 */
		String getRecordType() throws DicomException
		{
			return mDicomObject.getS(0x0030);
		}

		public File getReferencedFile() throws DicomException
		{
			// Each value of this tag is one path component, as stored by setReferencedFileId.
			int size = mDicomObject.getSize(0x0032);
			// For certain records (eg. PATIENT), this element is empty.
			if (size < 1) return null;

			File referencedFile = new File(mDicomObject.getS(0x0032, 0));
			// Nests the components in order, so DICOM, PA000001, IM1 gives DICOM/PA000001/IM1 on a
			// system using / as separator; the result is not resolved against the file-set root.
			for (int i = 1; i < size; i++)
			{
				referencedFile = new File(referencedFile, mDicomObject.getS(0x0032, i));
			}
			return referencedFile;
		}

		public DirectoryRecord getChild(String recordId) throws DicomException
		{
			for (Iterator i = mChildren.iterator(); i.hasNext();)
			{
				DirectoryRecord child = (DirectoryRecord) i.next();
				// Returns the first child, in insertion order, whose ID equals recordId, or null
				// if none does.
				if (child.getRecordId().equals(recordId))
				{
					return child;
				}
			}
			return null;
		}

		String getRecordId() throws DicomException
		{
			int recordIdTag = getRecordIdTag();
			// Null when the record has no type, in which case getRecordIdTag gives -1; otherwise
			// the value under the tag RECORD_ID_TAG gives for that type.
			return (recordIdTag == -1) ? null : mDicomObject.getS(recordIdTag);
		}

		int getRecordIdTag() throws DicomException
		{
			String recordType = getRecordType();
			if (recordType == null) return -1;
			return ((Integer) RECORD_ID_TAG.get(recordType)).intValue();
		}

		void dump(PrintStream dest, int indentLevel) throws DicomException
		{
			// Prints depth first, one line per record indented by its depth; the root prints as a
			// line with indentation and no text.
			StringBuffer buffer = new StringBuffer();
			buffer.append(StringPad.getIndentSpaces(indentLevel));
			if (mDicomObject != null)
			{
				buffer.append(toString());
			}
			dest.println(buffer);
			for (Iterator i = getChildren().iterator(); i.hasNext();)
			{
				((DirectoryRecord) i.next()).dump(dest, indentLevel + 1);
			}
		}

		public String toString()
		{
			try
			{
				// Gives, for example, STUDY: followed by the study record's ID; any DicomException
				// yields unknown.
				return getRecordType() + ": " + getRecordId();
			}
			catch (DicomException e)
			{
				return "unknown";
			}
		}

		/**
		 * Only swapDicomObject calls this; it replaces the whole object while the record keeps its
		 * place and its children.
		 */
		private void setDicomObject(DicomObject dicomObject)
		{
			mDicomObject = dicomObject;
		}
	}

	/**
	 * A specialized version of a DirectoryRecord for PATIENT records.
	 */
	public class PatientRecord extends DirectoryRecord
	{
		PatientRecord(DicomObject dicomObject)
		{
			super(dicomObject);
		}

		public Person getPatientName()
		{
			// addPatientRecord sets 0x93 from a Person, hence the cast.
			return (Person) getDicomObject().get(0x93);
		}

		public String getPatientId()
		{
			return (String) getDicomObject().get(0x94);
		}
	}

	/**
	 * A specialized version of a DirectoryRecord for STUDY records.
	 */
	public class StudyRecord extends DirectoryRecord
	{
		StudyRecord(DicomObject dicomObject)
		{
			super(dicomObject);
		}
	}

	/**
	 * A specialized version of a DirectoryRecord for SERIES records.
	 */
	public class SeriesRecord extends DirectoryRecord
	{
		SeriesRecord(DicomObject dicomObject)
		{
			super(dicomObject);
		}
	}

	/**
	 * A specialized version of a DirectoryRecord for IMAGE records.
	 */
	public class ImageRecord extends DirectoryRecord
	{
		ImageRecord(DicomObject dicomObject)
		{
			super(dicomObject);
		}
	}

	/**
	 * A specialized version of a DirectoryRecord for PRESENTATION records.
	 */
	public class PresentationRecord extends DirectoryRecord
	{
		PresentationRecord(DicomObject dicomObject)
		{
			super(dicomObject);
		}
	}

	//
	// Utility methods to create children.
	//

	private DicomObject buildBasicDicomObject(String recordType) throws DicomException
	{
		// Every record starts with its type in 0x30 and zero in 0x2d and 0x2f; DicomDirBuilder
		// later overwrites 0x2d with the next sibling's offset and 0x2f with the first child's
		// offset where those exist.
		DicomObject dicomObject = new DicomObject();
		dicomObject.set(0x2d, new Long(0));
		dicomObject.set(0x2e, new Integer(0xffff));
		dicomObject.set(0x2f, new Long(0));
		dicomObject.set(0x30, recordType);
		return dicomObject;
	}

	public PatientRecord addPatientRecord(
		PatientRecord currentRecord,
		Person name,
		String patientId)
	throws DicomException
	{
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_PATIENT);
		dicomObject.set(0x93, name);
		dicomObject.set(0x94, patientId);
		// With no current record, a new patient is appended under the root. Otherwise the given
		// record's object is replaced in place, dropping every attribute the old object held, and
		// its children stay.
		if (currentRecord == null)
		{
			return addPatientRecord(dicomObject);
		}
		else
		{
			return (PatientRecord) swapDicomObject(currentRecord, dicomObject);
		}
	}

	PatientRecord addPatientRecord(DicomObject dicomObject)
	{
		PatientRecord record = new PatientRecord(dicomObject);
		addRecord(mRoot, record);
		return record;
	}

	public StudyRecord addStudyRecord(
		PatientRecord parentPatientRecord,
		StudyRecord studyRecord,
		String studyInstanceUid,
		DDate studyDate,
		String studyDescription,
		String accessionNumber,
		String referencingPhysiciansName,
		String studyCommentsText)
	throws DicomException
	{
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_STUDY);
		dicomObject.set(0x40, studyDate);
		dicomObject.set(0x46, studyDescription);
		dicomObject.set(0x5F, accessionNumber);
		dicomObject.set(0x1A9, studyInstanceUid);
		dicomObject.set(0x1AB, referencingPhysiciansName);
		dicomObject.set(0x4D, studyCommentsText);
		// parentPatientRecord is used only when a new record is added; a given studyRecord stays
		// under its existing parent.
		if (studyRecord == null)
		{
			return addStudyRecord(parentPatientRecord, dicomObject);
		}
		else
		{
			return (StudyRecord) swapDicomObject(studyRecord, dicomObject);
		}
	}

	StudyRecord addStudyRecord(PatientRecord parentPatientRecord, DicomObject dicomObject)
	{
		StudyRecord record = new StudyRecord(dicomObject);
		addRecord(parentPatientRecord, record);
		return record;
	}

	public SeriesRecord addSeriesRecord(
		StudyRecord parentStudyRecord,
		SeriesRecord seriesRecord,
		String modality,
		String seriesId,
		int seriesNumber)
	throws DicomException
	{
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_SERIES);
		dicomObject.set(0x51, modality);
		dicomObject.set(0x1AA, seriesId);
		dicomObject.set(0x1AC, new Integer(seriesNumber));
		if (seriesRecord == null)
		{
			return addSeriesRecord(parentStudyRecord, dicomObject);
		}
		else
		{
			return (SeriesRecord) swapDicomObject(seriesRecord, dicomObject);
		}
	}

	/**
	 * Bypasses addRecord, so the replacement object's record ID is not checked for null.
	 */
	private DirectoryRecord swapDicomObject(
		DirectoryRecord presentationRecord,
		DicomObject dicomObject)
	{
		presentationRecord.setDicomObject(dicomObject);
		return presentationRecord;
	}

	SeriesRecord addSeriesRecord(StudyRecord parentStudyRecord, DicomObject dicomObject)
	{
		SeriesRecord record = new SeriesRecord(dicomObject);
		addRecord(parentStudyRecord, record);
		return record;
	}

	public ImageRecord addImageRecord(
		SeriesRecord parentSeriesRecord,
		ImageRecord imageRecord,
		String imageType,
		String sopInstanceUid,
		int instanceNumber,
		int transferSyntax,
		File dicomFilename)
	throws DicomException
	{
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_IMAGE);

		// setReferencedFileId below stores each path component as its own value of this tag.
		dicomObject.set(0x32, "");
		dicomObject.set(0x34, imageType);
		dicomObject.set(0x35, sopInstanceUid);
		dicomObject.set(0x36, JdtUtil.getUid(transferSyntax));
		dicomObject.set(0x1AE, new Integer(instanceNumber));
		// May throw IllegalArgumentException for a path outside the file-set root or outside the
		// limits; nothing is then added or replaced, because this runs before the record changes.
		setReferencedFileId(dicomObject, dicomFilename);
		if (imageRecord == null)
		{
			return addImageRecord(parentSeriesRecord, dicomObject);
		}
		else
		{
			return (ImageRecord) swapDicomObject(imageRecord, dicomObject);
		}
	}

	public PresentationRecord addPresentationRecord(
		SeriesRecord parentSeriesRecord,
		PresentationRecord presentationRecord,
		DicomObject presentationObject,
		int transferSyntax,
		File dicomFilename)
	throws DicomException
	{
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_PRESENTATION);
		DicomObjectCopier copier = new DicomObjectCopier(presentationObject, dicomObject);

		copier.copyElement(0x3E, 0x34);
		// The value copied from 0x3F fills 0x35, the ID tag RECORD_ID_TAG gives PRESENTATION
		// records, so addRecord refuses the record if it ends up null.
		copier.copyElement(0x3F, 0x35);
		dicomObject.set(0x36, JdtUtil.getUid(transferSyntax));
		copier.copyElement(0x1AE);
		copier.copyElement(0x57B);
		copier.copyElement(0x57C);
		copier.copyElement(0x57D);
		copier.copyElement(0x57E);
		copier.copyElement(0x57F);
		copyReferencedSeriesSequence(presentationObject, dicomObject);
		setReferencedFileId(dicomObject, dicomFilename);

		if (presentationRecord == null)
		{
			return addPresentationRecord(parentSeriesRecord, dicomObject);
		}
		else
		{
			return (PresentationRecord)
				swapDicomObject(presentationRecord, dicomObject);
		}
	}

	PresentationRecord addPresentationRecord(SeriesRecord parentSeriesRecord, DicomObject dicomObject)
	{
		PresentationRecord record = new PresentationRecord(dicomObject);
		addRecord(parentSeriesRecord, record);
		return record;
	}

	ImageRecord addImageRecord(SeriesRecord parentSeriesRecord, DicomObject dicomObject)
	{
		ImageRecord seriesRecord = new ImageRecord(dicomObject);
		addRecord(parentSeriesRecord, seriesRecord);
		return seriesRecord;
	}

	/**
	 * Set up the referenced file ID.
	 * <p>
	 * This does some verification on the number and length of the various
	 * components of the file path, and on the characters they use.
	 */
	private void setReferencedFileId(DicomObject dicomObject, File dicomFilename)
	throws DicomException
	{
		File fileSetRoot = getFilesetRoot();
		File referencedFile = dicomFilename;
		if (fileSetRoot != null)
		{
			// Null from getRelativePath means the file lies outside the file-set root, which is
			// refused.
			referencedFile = FileNaming.getRelativePath(fileSetRoot, dicomFilename);
			if (referencedFile == null)
			{
				throw new IllegalArgumentException(
					"File [" +
					dicomFilename +
					"] is not inside file set root [" +
					fileSetRoot +
					"]");
			}
		}

		String[] paths = (String[])
			StringSplit.split(
				referencedFile.getPath(),
				File.separator,
				true,
				true).
			toArray(new String[] {});

		// Checks that there are 1 to 8 components, each 1 to 8 characters long, none matching
		// NON_CS_REGEXP. For example, PA000001 passes, PA0000001 fails on length and pa1 fails on
		// characters.
		if (paths.length < 1 || paths.length > 8)
		{
			throw new IllegalArgumentException(
				"Expecting filePath with 1-8 components; has: " + paths.length);
		}

		int length;
		for (int i = 0; i < paths.length; i++)
		{
			length = paths[i].length();
			if (length < 1 || length > 8)
			{
				throw new IllegalArgumentException(
					"Expecting filePath components of length 1-8, but component " +
					i +
					" has length: " +
					length + ": " +
					paths[i]);
			}

			if (paths[i].matches(NON_CS_REGEXP))
			{
				throw new IllegalArgumentException(
					"filePath component [" +
					paths[i] +
					"] uses illegal character.");
			}

			// Component i becomes value i of the referenced file tag, the order getReferencedFile
			// reads back.
			dicomObject.set(0x32, paths[i], i);
		}
	}

	//
	// static utility functions to read DICOMDIR file
	//

	public static DicomDir readDicomDir(File dicomDirectoryFile) throws DicomException, IOException
	{
		return new DicomDirReader(dicomDirectoryFile).read();
	}

	/**
	 * Copies the Referenced Series Sequence of the presentationObject into the
	 * dicomObject.
	 *
	 * @param presentationObject root object in presentation DICOM file
	 * @param dicomObject root DICOM object in DICOMDIR file
	 */
	private static void copyReferencedSeriesSequence(
		DicomObject presentationObject,
		DicomObject dicomObject)
	throws DicomException
	{
		Sequences presentationSequences = new Sequences(presentationObject);
		Sequences targetSequences = new Sequences(dicomObject);

		// For each item of the 0x6D sequence, copies only 0x1AA, and for each nested 0x71 item
		// only 0x73 and 0x74, into the same positions; other attributes of those items are not
		// copied.
		for (int i = 0;
			i < presentationObject.getSize(0x6D); i++)
		{
			targetSequences.set(
				0x6D,
				i,
				0x1AA,
				presentationSequences.get(
					0x6D,
					i,
					0x1AA));

			for (int j = 0; j <
				presentationSequences.getSize(
					0x6D,
					i,
					0x71); j++)
			{
				targetSequences.set(
					0x6D, i,
					0x71, j,
					0x73,
					presentationSequences.get(
						0x6D, i,
						0x71, j,
						0x73));
				targetSequences.set(
					0x6D, i,
					0x71, j,
					0x74,
					presentationSequences.get(
						0x6D, i,
						0x71, j,
						0x74));
			}
		}
	}
}
