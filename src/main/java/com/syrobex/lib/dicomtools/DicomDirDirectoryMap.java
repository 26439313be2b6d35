/*
 * Hands out one subdirectory per UID, created on first request. A map returns nested maps for the
 * next level down, and at series level it returns DicomDirFilenameProvider objects. Each new
 * directory gets a numbered name under this map's directory.
 */
package com.syrobex.lib.dicomtools;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of patients, studies, and series.
 */
public class DicomDirDirectoryMap
{
	/**
	 * Zero-pads to six digits, so index 7 with prefix PA gives PA000007.
	 */
	private static final NumberFormat DIRECTORY_NUMBER_FORMAT =
		new DecimalFormat("000000");

	private File mDirectory;
	private Map mDirectoryMap;
	private int mNextIndex;
	private DicomDirDirectoryType mType;

	public DicomDirDirectoryMap(File directory, DicomDirDirectoryType directoryType)
	{
		mDirectory = directory;
		mType = directoryType;
		mDirectoryMap = new LinkedHashMap();
		mNextIndex = 1;
	}

	public Object get(String uid)
	{
		if (mDirectoryMap.containsKey(uid))
		{
			return mDirectoryMap.get(uid);
		}
		else
		{
			return addNewEntry(uid);
		}
	}

	File getDirectory()
	{
		return mDirectory;
	}

	private String getDirectoryName(String prefix, int directoryNumber)
	{
		return
			new StringBuffer().
				append(prefix).
				append(DIRECTORY_NUMBER_FORMAT.format(directoryNumber)).
				toString();
	}

	private Object addNewEntry(String uid)
	{
		File directory;
		Object newChild;
		DicomDirDirectoryType newType = mType.getNextType();

		// Skips numbers whose name already exists on disk. mNextIndex is shared by all children
		// and only grows, so a name is never handed out twice by this map. The directory itself is
		// not created here.
		while (true)
		{
			directory = new File(mDirectory, getDirectoryName(newType.getDirectoryNamePrefix(), mNextIndex++));
			if (!directory.exists())
			{
				break;
			}
		}
		if (newType == DicomDirDirectoryType.SERIES)
		{
			newChild = new DicomDirFilenameProvider(directory);
		}
		else
		{
			newChild = new DicomDirDirectoryMap(directory, newType);
		}
		mDirectoryMap.put(uid, newChild);
		return newChild;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Lists this directory, then each child's text in insertion order.
		sb.append(new StringBuffer().append(mDirectory).append("\n").toString());
		for (Iterator i = mDirectoryMap.values().iterator(); i.hasNext();)
		{
			sb.append(i.next().toString());
		}
		return sb.toString();
	}
}
