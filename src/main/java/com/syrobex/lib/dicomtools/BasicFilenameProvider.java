/*
 * Maps a study ID to the file studyId.dcm inside one fixed directory, creating that directory and
 * its parents first whenever it is not yet a directory.
 */
package com.syrobex.lib.dicomtools;

import java.io.File;
import java.io.IOException;

/**
 * Provides filenames in the same directory.
 */
public class BasicFilenameProvider implements FilenameProvider
{
	private File mDirectory;

	public BasicFilenameProvider(File directory)
	{
		mDirectory = directory;
	}

	public File getFilename(String studyId) throws IOException
	{
		checkDirectory();
		return new File(mDirectory, getFileBasename(studyId));
	}

	protected String getFileBasename(String studyId)
	{
		return new StringBuffer().append(studyId).append(".dcm").toString();
	}

	protected File getDirectory()
	{
		return mDirectory;
	}

	private void checkDirectory() throws IOException
	{
		// Throws only when the path is not a directory and mkdirs fails, for example because a
		// plain file already has that name.
		if (!mDirectory.isDirectory())
		{
			if (!mDirectory.mkdirs())
			{
				throw new IOException("Cannot create directory \"" + mDirectory + "\"");
			}
		}
	}

}
