/*
 * Removes a fixed set of tags from any DicomObject it is given; the tag list is set once at
 * construction and reused for every update call.
 */
package com.syrobex.lib.dicomtools;

import DataTransformation.Transform;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.util.Collection;

/**
 * DicomObjectUpdater that removes attribute(s) from the DicomObject.
 */
public class DicomAttributeStripper implements DicomObjectUpdater
{
	private final int[] mTagArray;

	public DicomAttributeStripper(int tag)
	{
		mTagArray = new int[] { tag };
	}

	public DicomAttributeStripper(int[] tagArray)
	{
		mTagArray = new int[tagArray.length];
		// Copied so later changes to the caller's array do not alter the tags removed.
		System.arraycopy(tagArray, 0, mTagArray, 0, mTagArray.length);
	}

	public DicomAttributeStripper(Collection tagCollection)
	{
		// Converted to an int array, then copied by the array constructor.
		this(Transform.getArrayFromIntegerCollection(tagCollection));
	}

	/**
	 * @see com.syrobex.lib.dicomtools.DicomObjectUpdater#update(com.archimed.dicom.DicomObject)
	 */
	public void update(DicomObject dicomObject) throws DicomException
	{
		for (int i = 0; i < mTagArray.length; i++)
		{
			dicomObject.deleteItem(mTagArray[i]);
		}
	}

}
