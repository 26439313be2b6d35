/*
 * Flattens a DicomDir record tree into one DicomObject and writes it to the DICOMDIR path.
 * createDicomDir first places every record as numbered items of the 0x2c sequence, in depth-first
 * pre-order with the root skipped. Only then does it compute offsets, because calculateOffset
 * measures positions within that filled sequence. The offsets link the first and last top-level
 * records, each record's next sibling and each record's first child.
 */
package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

class DicomDirBuilder
{
	private static int TRANSFER_SYNTAX = 8194;
	private static final boolean
		SEQUENCE_UNDEFINED = true,
		GROUP_LENGTHS = true;

	private DicomDir.DirectoryRecord mRoot;
	private final File mDicomDirFile;
	private final String mFileSetId;

	public DicomDirBuilder(File dicomDirFile, String fileSetId, DicomDir.DirectoryRecord root)
	{
		mDicomDirFile = dicomDirFile;
		mFileSetId = fileSetId;
		mRoot = root;
	}

	public void write() throws DicomException, IOException
	{
		DicomObject dicomObject = createDicomDir();
		FileOutputStream fileOutputStream = new FileOutputStream(mDicomDirFile);
		dicomObject.write(
			fileOutputStream,
			SEQUENCE_UNDEFINED,
			TRANSFER_SYNTAX,
			GROUP_LENGTHS,
			true);
		fileOutputStream.close();
	}

	DicomObject createDicomDir() throws DicomException
	{
		DicomObject dicomObject = new DicomObject();
		dicomObject.set(0x26, mFileSetId);
		// Zero placeholders for the first and last top-level record offsets, which computeOffsets
		// sets.
		dicomObject.set(0x29, new Long(0));
		dicomObject.set(0x2a, new Long(0));
		dicomObject.set(0x2b, new Integer(0));

		FileMetaInformation.setFileMetaInformation(
			dicomObject,
			JdtUtil.getUid(4098),
			Uid.getRandomUid(),
			JdtUtil.getUid(TRANSFER_SYNTAX),
			"1.2.840.114202.5.1");
		createDirectoryRecordSequence(dicomObject);
		computeOffsets(dicomObject);
		return dicomObject;
	}

	private void computeOffsets(DicomObject dicomObject) throws DicomException
	{
		populateChildOffsets(dicomObject, mRoot, 0);
	}

	/**
	 * Walks the tree with the same numbering as addToDirectory, so offset is each child's item
	 * index. For a root holding patient P with studies S1 and S2, the items are P=0, S1=1, S2=2.
	 * S1's 0x2d then gets the offset of item 2, P's 0x2f the offset of item 1, and the root's
	 * first and last offsets both take that of item 0. Returns the next unused index.
	 */
	private int populateChildOffsets(DicomObject dicomObject, DicomDir.DirectoryRecord record, int offset)
	throws DicomException
	{
		long rootDirectoryRecordOffset = 0;
		long lastDirectoryRecordOffset = 0;
		DicomObject previousDicomObject = null;

		for (Iterator i = record.getChildren().iterator(); i.hasNext();)
		{
			DicomDir.DirectoryRecord child = (DicomDir.DirectoryRecord) i.next();
			lastDirectoryRecordOffset = calculateOffset(dicomObject, offset);
			// Zero means no child seen yet, so the first child's offset is kept as the
			// first-record offset.
			if (rootDirectoryRecordOffset == 0)
			{
				rootDirectoryRecordOffset = lastDirectoryRecordOffset;
			}
			if (previousDicomObject != null)
			{
				// Links the previous sibling to this one; the last sibling keeps the zero set by
				// buildBasicDicomObject.
				previousDicomObject.set(45, new Long(lastDirectoryRecordOffset));
			}
			previousDicomObject = child.getDicomObject();
			offset++;
			offset = populateChildOffsets(dicomObject, child, offset);
		}

		if (record == mRoot)
		{
			dicomObject.set(0x29, new Long(rootDirectoryRecordOffset));
			dicomObject.set(0x2a, new Long(lastDirectoryRecordOffset));
		}
		else
		{
			record.getDicomObject().set(0x2f, new Long(rootDirectoryRecordOffset));
		}
		return offset;
	}

	private long calculateOffset(DicomObject dicomObject, int directoryRecordNumber)
	{
		return
			dicomObject.calculateOffset(
				0x2c,
				directoryRecordNumber,
				TRANSFER_SYNTAX,
				GROUP_LENGTHS,
				true);
	}

	private void createDirectoryRecordSequence(DicomObject dicomObject)
	throws DicomException
	{
		addToDirectory(dicomObject, mRoot, 0);
	}

	private int addToDirectory(
		DicomObject dicomObject,
		DicomDir.DirectoryRecord record,
		int recordNumber)
	throws DicomException
	{
		// Numbers records in pre-order with the root skipped; the returned count is the next free
		// index.
		if (record != mRoot)
		{
			dicomObject.set(0x2c, record.getDicomObject(), recordNumber++);
		}
		for (Iterator i = record.getChildren().iterator(); i.hasNext();)
		{
			DicomDir.DirectoryRecord child = (DicomDir.DirectoryRecord) i.next();
			recordNumber = addToDirectory(dicomObject, child, recordNumber);
		}
		return recordNumber;
	}
}
