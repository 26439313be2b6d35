/*
 * Pairs a file with its modification time, read once at construction. Sorting then compares cached
 * values, and later changes to the file do not change its order.
 */
package MelvaVo;

import java.io.File;

/**
 * Orders files by their last modification time.
 */
public final class FileByModificationTime implements Comparable
{
	public File file;
	public long lastModified;

	public FileByModificationTime(File file)
	{
		this.file = file;
		lastModified = file.lastModified();
	}

	public final int compareTo(Object other)
	{
		FileByModificationTime that = (FileByModificationTime) other;

		// Uses < and > rather than subtracting, so the long difference is never narrowed to an
		// int. Equal times give 0, and a non-matching argument type fails the cast with
		// ClassCastException.
		if (this.lastModified < that.lastModified)
		{
			return -1;
		}
		if (this.lastModified > that.lastModified)
		{
			return 1;
		}
		return 0;
	}
}
