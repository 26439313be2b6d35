package FileUtilities;

import DateUtilities.DateUtilities;

import LandeNor.DebugManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility class that provides additional file and directory operations, not
 * provided by the default Java IO libraries.
 * <p>
 * <p/>
 */
public class FileOperations
{
	// The system line separator
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Used to get random names for temporary directories.
	 */
	private static Random mRandom = new Random();

	/**
	 * Lock ensuring multi-threaded safety when generating a random value.
	 */
	private static Object mRandomLock = new Object();

	/**
	 * Filter used for finding directories that conform to the criteria applied.
	 * see param comment in constructor
	 */
	private static final class DateDirectoryFilter
		implements FileFilter
	{
		private String mLastDirectoryName;
		private FileFilter mCondition;

		/**
		 * @param daysOld   date is daysOld - this is the basis for determining if a
		 *                  specific directory is accepted
		 * @param condition optional file filter that is called after the directory
		 *                  passed the date test.  If it returns false, then the
		 *                  directory is rejected.
		 */
		public DateDirectoryFilter (final int daysOld, final FileFilter condition)
		{
			final GregorianCalendar gc = new GregorianCalendar();
			// The cutoff is today's date minus daysOld, formatted as an eight-digit date string,
			// for example a cutoff of 3 days before the 10th gives the 7th.
			gc.add(Calendar.DAY_OF_YEAR, -daysOld);
			mLastDirectoryName = DateUtilities.getDicomDateString(gc.getTime());
			mCondition = condition;
		}

		public boolean accept (final File dir)
		{
			final String dirname = dir.getName();

			// Only eight-character numeric names are taken as date directories; anything else is
			// never selected for deletion.
			boolean accepted = dir.isDirectory() && dirname.length() == 8;
			if (accepted)
			{
				// this is a directory whose name is eight characters long; it must be numeric
				try
				{
					// parseInt serves only as a digit check; with eight digits the value cannot
					// overflow an int.
					Integer.parseInt(dirname);
					// Fixed-width digit strings compare lexically in date order, so this keeps
					// only directories strictly older than the cutoff date.
					accepted = dirname.compareTo(mLastDirectoryName) < 0;
					if (accepted && mCondition != null)
					{
						accepted = mCondition.accept(dir);
					}
				}
				catch (NumberFormatException e)
				{
					accepted = false;
				}
			}

			return accepted;
		}
	}

	/**
	 * Get the File object for the system temp directory
	 *
	 * @return the File object of the system tmp directory
	 */
	public static File getSystemTempDir()
	{
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Copy bytes from an InputStream to an OutputStream.
	 *
	 * @param input  the InputStream to read from
	 * @param output the OutputStream to write to
	 * @return the number of bytes copied
	 * @throws java.io.IOException if an I/O error occurs
	 */
	public static long copy (final InputStream input, final OutputStream output, final byte[] buf)
		throws IOException
	{
		long count = 0;
		int n;
		// Reads until end of stream; a read of 0 bytes is simply written and the loop continues.
		while (-1 != (n = input.read(buf, 0, buf.length)))
		{
			output.write(buf, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Copy bytes from an InputStream to an OutputStream.
	 *
	 * @param input  the InputStream to read from
	 * @param output the OutputStream to write to
	 * @return the number of bytes copied
	 * @throws java.io.IOException if an I/O error occurs
	 */
	public static long copy (final InputStream input, final OutputStream output)
		throws IOException
	{
		final byte[] buf = new byte[20 * 1024];
		return copy(input, output, buf);
	}

	/**
	 * Copy a file to a new location. The file is copied to the
	 * specified path.
	 * <P>
	 * This is implemented using java.nio (new I/O) facilities.
	 *
	 * @param from the input file to copy
	 * @param to   the desired destination path for the output, NOT just the
	 *             "directory."
	 * @throws java.io.IOException if an I/O error occurs
	 */
	public static void copyFile (final File from, final File to)
		throws IOException
	{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream(from);
			fos = new FileOutputStream(to);

			final long fileSize = from.length();
			// transferFrom may move fewer bytes than requested, so a short count is reported as an
			// error instead of leaving a silently truncated copy.
			final long written = fos.getChannel().transferFrom(fis.getChannel(), 0, fileSize);
			if (written != fileSize) throw new IOException("Short write: " + written + " out of " + fileSize + " bytes written to disk");
		}
		finally
		{
			try
			{
				// A failure to close the input is ignored, while closing the output may still
				// throw, because the output close is what confirms the write.
				if (fis != null) fis.close();
			}
			catch (IOException ex)
			{
			}
			if (fos != null) fos.close();
		}
	}

	/**
	 * Read in an entire file, and return its contents, as a byte array.
	 *
	 * @param inFile the File to read in
	 * @return the contents of the file, as a byte array
	 * @throws java.io.FileNotFoundException if the file is not found
	 * @throws java.io.IOException           if an error occurs while reading the file
	 */
	public static byte[] readFile (final File inFile)
		throws FileNotFoundException, IOException
	{
		// The buffer is sized from the file length at this moment, and files over 2 GB overflow
		// this int cast.
		final byte[] buf = new byte[(int) inFile.length()];
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(inFile);
			// A single read call is made and its count is not checked, so the buffer may be only
			// partly filled.
			fis.read(buf);
		}
		finally
		{
			if (fis != null) fis.close();
		}
		return buf;
	}

	/**
	 * Try to move the file. If the renameTo call (which should do the actual
	 * move operation) doesn't work, then copy the file and delete the original.
	 *
	 * @param oldFile the file to move
	 * @param newFile the new file name
	 * @throws java.io.FileNotFoundException if the file to move does not exist
	 * @throws java.io.IOException           if an error occurs while moving the file
	 * @return true if the rename or the delete of the source file worked, or
	 *         false if anything went wrong.
	 */
	public static boolean moveFile (final File oldFile, final File newFile)
		throws FileNotFoundException, IOException
	{
		boolean didRenameWork = oldFile.renameTo(newFile);
		if (!didRenameWork)
		{
			// The renameTo method failed, so we'll copy.
			FileOperations.copyFile(oldFile, newFile);
			// After a copy, the result depends only on whether the source could be deleted; the
			// copy stays in place either way.
			didRenameWork = oldFile.delete();
		}
		return didRenameWork;
	}

	/**
	 * Create a temp directory, inside the base directory and with a
	 * random integer name. The random name will be prefixed and
	 * suffixed respectively. All the hard parts, ensuring it doesn't
	 * already exist, etc, is handled by this method.
	 *
	 * @param baseDir the real ".", the base directory in which to make the temp directory
	 * @param prefix  a string prefix to prepend to the random integer filename
	 * @param suffix  a string suffix to append to the random integer filename
	 * @return a File object of the newly-created temp directory
	 * @throws java.io.IOException if an I/O error occurs
	 */
	public static File createTempDir (final File baseDir, String prefix, String suffix)
		throws IOException
	{
		// Make sure my parent directory is actually a directory.
		if (!baseDir.isDirectory()) throw new IOException("Base directory " + baseDir + " does not exist or is not a directory");

		if (prefix == null) prefix = "";
		if (suffix == null) suffix = "";

		File f;
		// Pick a random name that doesn't already exist in the file system.
		synchronized (mRandomLock)
		{
			// The existence check and the mkdir are not one step, so mkdir below can still fail
			// when another process takes the same name.
			do
			{
				// nextInt can be negative, so names may look like "pre-12345suf".
				f = new File(baseDir, prefix + mRandom.nextInt() + suffix);
			}
			while (f.exists());
		}

		// If I couldn't actually make the temp directory for some reason, then
		// just bite the bullet.
		if (!(f.mkdir())) throw new IOException("Cannot create temporary directory " + f);

		return f;
	} // End creation of temp directory

	/**
	 * Create a directory, if one doesn't exist. This is similar to the
	 * {@link java.io.File#mkdir} method, but the return value is just whether
	 * the directory exists.
	 *
	 * @param dirname the name (or path) of the directory to create
	 * @return whether the directory exists, after calling this method. That
	 *         is, whether the directory existed, or we just created it. A
	 *         return value of <code>false</code> means the directory doesn't
	 *         exist and there were problems creating it, or the name specified
	 *         does not denote a directory.
	 */
	public static boolean createDirectory (final File dirname)
	{
		// Create the directory, if it doesn't exist.
		dirname.mkdirs();
		return dirname.isDirectory();
	}

	/**
	 * Create a directory, represented in a string. If the filetype is not a
	 * directory, return false.
	 *
	 * @param dirname the name (or path) of the directory to create
	 * @return whether the directory exsts, after calling this method. That
	 *         is, whether the directory existed, or we just created it. A
	 *         return value of <code>false</code> means the directory doesn't
	 *         exist and there were problems creating it, or the name specified
	 *         does not denote a directory.
	 */
	public static boolean createDirectory (final String dirname)
	{
		return createDirectory(new File(dirname));
	}

	/**
	 * Remove this directory and all files underneath it.
	 *
	 * @param dirName name of the directory, and all the files in it, to remove
	 * @return <code>true</code> if the directory and contents were removed,
	 *         false if it failed or dirname was null.
	 */
	public static boolean removeDirectory (final String dirName)
	{
		if (dirName == null)
		{
			return false;
		}

		return removeDirectory(new File(dirName));
	}

	/**
	 * Remove this directory and all files underneath it.
	 *
	 * @param dir name of the directory, and all the files in it, to remove
	 * @return <code>true</code> if the directory and contents were removed,
	 *         false if it failed.
	 */
	public static boolean removeDirectory (final File dir)
	{
		return removeDirectory(dir, null);
	}

	/**
	 * Remove this directory and all files underneath it.
	 *
	 * @param dir    the <code>File</code> object for the directory, and all the files in it, to remove
	 * @param filter some sort of file filter used when deleted files (not directories)
	 * @return <code>true</code> if the directory and contents were removed,
	 *         false if it failed.
	 */
	public static boolean removeDirectory (final File dir, final FileFilter filter)
	{
		// If it's not a directory, I'm done, since I couldn't delete it.
		if (!dir.isDirectory()) return false;

		File[] files = null;
		try
		{
			files = dir.listFiles();
		}
		catch (SecurityException e)
		{
			// Do nothing with the exception
		}

		if (files == null)
		{
			files = new File[0];
		}

		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				// Subdirectory results are ignored, so a failed nested delete shows up only when
				// the final dir.delete fails.
				removeDirectory(files[i], filter);
			}
			else
			{
				// If it's NOT a directory, then delete it.
				try
				{
					// Files rejected by the filter remain, which makes the later delete of their
					// directory fail and this method return false.
					if (filter == null || filter.accept(files[i])) files[i].delete();
				}
				catch (SecurityException e)
				{
					e.printStackTrace();
				}
			}
		}

		try
		{
			return dir.delete();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			return false;
		}
	} // End removeDirectory method

	/**
	 * Delete all files and directories that are in this directory. The
	 * directory will still exist.
	 * <p>
	 * This is better than simply calling {@link #removeDirectory}, and then
	 * creating the directory <code>dirName</code>. The contentions of that
	 * call sequence are that the directory exists, then doesn't, then exists
	 * again.
	 *
	 * @param dir the directory to delete the contents of
	 * @return <code>true</code> if the directory contents were removed, and
	 *         false if it could not delete the contents.
	 */
	public static boolean removeDirectoryContents (final File dir)
	{
		return removeDirectoryContents(dir, null);
	}

	/**
	 * Delete all files and directories that are in this directory and match the
	 * FileFilter.  If <code>filter</code> is null, then delete everything.  The
	 * directory will still exist.
	 * <p>
	 * This is better than simply calling {@link #removeDirectory}, and then
	 * creating the directory <code>dirName</code>. The contentions of that
	 * call sequence are that the directory exists, then doesn't, then exists
	 * again.
	 *
	 * @param dir    the directory to delete the contents of
	 * @param filter the filter used to match items to delete.  If this is null, then everything is deleted
	 * @return <code>true</code> if the directory and contents were removed, and
	 *         false if it could not delete the contents,
	 */
	public static boolean removeDirectoryContents (final File dir, final FileFilter filter)
	{
		final File[] files = dir.listFiles();
		// A missing or unreadable directory gives null from listFiles and counts as success here.
		if (files == null || files.length <= 0) return true;

		boolean success = true;
		for (int i = 0; i < files.length; i++)
		{
			final File file = files[i];
			if (file.isFile())
			{
				if (filter == null || filter.accept(file))
				{
					final boolean ok = file.delete();
					if (!ok) success = false;
				}
			}
			else if (file.isDirectory())
			{
				// The subdirectory itself is always deleted, whatever the filter says, but the
				// delete fails if filtered files remain inside it.
				removeDirectoryContents(file, filter);
				final boolean ok = file.delete();
				if (!ok) success = false;
			}
		}

		return success;
	}

	/**
	 * Remove the directories that are specified by the list of <code>File</code>
	 * objects, the <code>files</code> array.  This is a convenience method that
	 * calls removeDirectory for each entry.
	 *
	 * @param files an array of <code>File</code> objects, representing directories to delete
	 * @return the number of directories deleted successfully
	 */
	public static int removeDirectories (final File[] files)
	{
		int goodCt = 0;
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				// Delete directory
				if (removeDirectory(files[i])) goodCt++;
			}
		}
		return goodCt;
	} // End removeDirectories method

	/**
	 * Check to see if a file exists, by creating a File object and calling
	 * {@link File#exists}. The name may be a fully or partially-qualified
	 * pathname.
	 *
	 * @param filename name of the file to check existence
	 * @return <code>true</code> if the file exists, <code>false</code> otherwise.
	 * @throws NullPointerException if filename is null
	 */
	public static boolean exists (final String filename)
	{
		return new File(filename).exists();
	}

	/**
	 * Attempt to delete all the files in the collection.  Remove each file from
	 * the collection after it has been deleted.  The file only needs to pass
	 * the FileFilter to be considered to be deleted.  If <code>filter</code>
	 * is null, then delete everything.
	 *
	 * @param inputFiles collection of files that are to be deleted
	 * @param filter     optional file filter
	 * @return the number of files that were deleted
	 */
	public static int performFileDeletion (final Collection inputFiles, final FileFilter filter)
	{
		int deletedFileCount = 0;
		for (Iterator iterator = inputFiles.iterator(); iterator.hasNext();)
		{
			File file = (File) iterator.next();
			// Skipped and undeletable files stay in the caller's collection, so it ends up listing
			// what is left.
			if (filter != null && !filter.accept(file)) continue;
			if (file.delete())
			{
				++deletedFileCount;
				// Remove the file from the list of files to be deleted.
				iterator.remove();
			}
		}

		return deletedFileCount;
	}


	/**
	 * Delete all files older than a given number of minutes
	 *
	 * @param topdir     top-level directory to scan for files to delete
	 * @param numMinutes number of minutes ago they were last modified
	 * @return int - number of files deleted, or <code>-1</code> if topdir does
	 *         not begin with "/"
	 */
	public static int removeAllFilesOlderThanXminutes (final String topdir, final long numMinutes)
	{
		return removeAllFilesOlderThanXminutes(topdir, numMinutes, null);
	}

	/**
	 * Delete all files older than a given number of minutes
	 *
	 * @param topdir     top-level directory to scan for files to delete
	 * @param numMinutes number of minutes ago they were last modified
	 * @param filter     file filter for the files is applied as well.  If this is null, then everything is deleted
	 * @return int - number of files deleted, or <code>-1</code> if topdir does
	 *         not begin with "/"
	 */
	public static int removeAllFilesOlderThanXminutes (
		final String topdir,
		final long numMinutes,
		final FileFilter filter)
	{
		// top-level directory must start with "/". If it does not begin with "/", don't attempt deleting files.  This
		// prevents deleting the wrong files.
		if (!topdir.startsWith("/")) return -1;

		final Collection inputFiles = getAllFilesOlderThanXminutes(topdir, numMinutes);

		int deletedFileCount = performFileDeletion(inputFiles, filter);

		return deletedFileCount;
	}

	/**
	 * delete any directories that are older than today-numDays
	 *
	 * @param topDir  top level directory to look for old directories
	 * @param numDays the number days old the directories underneath must be
	 * @return int - number of files deleted, or <code>-1</code> if topDir does
	 *         not begin with "/"
	 */
	public static int removeAllDirsOlderThanXDays (final String topDir, final int numDays)
	{
		return removeAllDirsOlderThanXDays(topDir, numDays, null);
	}

	/**
	 * delete any directories that are older than today-numDays
	 *
	 * @param topDir  top level directory to look for old directories
	 * @param numDays the number days old the directories underneath must be
	 * @param filter  optional filter to apply to each file found
	 * @return int - number of files deleted, or <code>-1</code> if topDir does
	 *         not begin with "/"
	 */
	public static int removeAllDirsOlderThanXDays (String topDir, int numDays, final FileFilter filter)
	{
		// Don't destroy the world.  Allow only unix paths for topDir
		if (!topDir.startsWith("/")) return -1;

		final File[] inputFiles = getAllDirectoriesOlderThanXDays(topDir, numDays, filter);
		return removeDirectories(inputFiles);
	}

	/**
	 * Get a collection of files older than parameter numMinutes
	 *
	 * @param topDir     where to look for the files
	 * @param numMinutes number of minutes that files wil be older than
	 * @return new collection containing File:s, with entries older than the parameters provided
	 */
	public static Vector getAllFilesOlderThanXminutes (final String topDir, final long numMinutes)
	{
		final File top = new File(topDir);
		final List h = ListFiles.getAllFiles(top);

		final Vector allFiles = new Vector();
		final int hSize = h.size();
		for (int i = 0; i < hSize; i++)
		{
			final File thisFile = (File) h.get(i);
			if (fileOlderThanXminutes(thisFile, numMinutes))
			{
				allFiles.add(thisFile);
			}
		}

		return allFiles;
	}


	/**
	 * return all directories from topDir that is older than today-numDays
	 *
	 * @param topDir  where to look for the directories
	 * @param numDays days to subtract from the current date
	 * @param filter  additional filter to apply to each directory found
	 * @return directories older than a given date
	 */
	public static File[] getAllDirectoriesOlderThanXDays (String topDir, int numDays, final FileFilter filter)
	{
		final File top = new File(topDir);
		final DateDirectoryFilter dateFilter = new DateDirectoryFilter(numDays, filter);
		// Only direct children of topDir are examined; returns null if topDir cannot be listed,
		// which removeDirectories treats as zero.
		return top.listFiles(dateFilter);
	}


	/**
	 * Check to see if a file is already older than the number of seconds
	 * specified.
	 *
	 * @param inputFile  the file to check for age
	 * @param numMinutes number of seconds which the file should be older than
	 * @return true, if the file exists and was last modified before the threshold
	 */
	public static boolean fileOlderThanXSeconds (final File inputFile, final long numMinutes)
	{
		// check the date of the file against the number of seconds provided, relative to the current time
		if (!inputFile.exists()) return false;
		Date dt = new Date(inputFile.lastModified());
		// The threshold is in seconds despite the parameter name; for example 120 means modified
		// before two minutes ago.
		return getThresholdDate(numMinutes).after(dt);
	}

	/**
	 * Check to see if a file is already older than the number of minutes
	 * specified.
	 *
	 * @param inputFile     the file to check for age
	 * @param numMinutes the number of minutes to subtract from the current date that should be compared to the last modified date
	 */
	public static boolean fileOlderThanXminutes (final File inputFile, final long numMinutes)
	{
		// Minutes are converted to seconds here: 5 minutes gives 300 seconds.
		return fileOlderThanXSeconds(inputFile, numMinutes * 60);
	}


	/**
	 * Return a date, turned back the given number of seconds in time
	 *
	 * @param minutes the number of seconds difference in time to return, relative to now
	 * @return the Date data type with the appropriate threshhold date
	 */
	private static Date getThresholdDate (final long minutes)
	{
		final Calendar now = Calendar.getInstance();
		final Date nowTime = now.getTime();
		final long millisSince1970 = nowTime.getTime();
		// The argument is in seconds: 300 gives a time 300000 ms before now.
		final long relMillisSince1970 = millisSince1970 - (minutes * 1000);
		return new Date(relMillisSince1970);
	}

	/**
	 * Ungzip an input file into an output file.
	 *
	 * @param inputFile  the input .gz file
	 * @param outputPath the path of the output file
	 * @throws java.io.IOException IOException
	 */
	public static void gunzip (String inputFile, String outputPath) throws IOException
	{

		// create gzip input stream
		GZIPInputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = new GZIPInputStream(new FileInputStream(inputFile));
			out = new FileOutputStream(outputPath);

			// transfer bytes from the gzip file to the output file
			byte[] buf = new byte[2 * 1024];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		finally
		{
			try
			{
				// The nested finally blocks make sure the output is flushed and closed even if
				// closing the input throws.
				if (in != null) in.close();
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.flush();
					}
					finally
					{
						out.close();
					}
				}
			}
		}
	}

	/**
	 * Gzip an input file into an output file.
	 *
	 * @param inputFile  the input file
	 * @param outputPath the path of the output file (will be a .gz file)
	 */
	public static void gzip (String inputFile, String outputPath) throws IOException
	{
		// create gzip output stream
		GZIPOutputStream out = null;
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(inputFile);
			out = new GZIPOutputStream(new FileOutputStream(outputPath));

			// transfer bytes from the input file to the gzip file
			byte[] buf = new byte[2 * 1024];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		finally
		{
			if (in != null) in.close();
			if (out != null)
			{
				out.flush();
				// finish writes the gzip trailer; without it the .gz file is incomplete.
				out.finish();
				out.close();
			}
		}
	}

	public static void copyDirectory (final File sourceDir, final File destDir)
		throws java.io.IOException
	{
		copyDirectory(sourceDir, destDir, null);
	}

	public static void copyDirectory (final File sourceDir, final File destDir, FileFilter filter)
		throws java.io.IOException
	{
		// listFiles returns null for a missing or unreadable source, which throws
		// NullPointerException here.
		File[] files = sourceDir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			// The filter is applied to directories too, so a rejected directory is skipped with
			// all its contents.
			if (filter != null && !filter.accept(files[i])) continue;

			if (files[i].isFile())
			{
				copyFile(files[i], new File(destDir, files[i].getName()));
			}
			else if (files[i].isDirectory())
			{
				File subDir = new File(destDir, files[i].getName());
				subDir.mkdirs();
				copyDirectory(files[i], subDir, filter);
			}
		}
	}


	/**
	 * Forcibly rename a file.  This forces the issue by first deleting
	 * whatever is there.
	 *
	 * @param oldName the current name of the file
	 * @param newName the new name of the file
	 * @return true if the rename worked, false if it didn't
	 */
	public static boolean forceRename (final File oldName, final File newName)
	{
		// The existing target is deleted first because on some platforms renameTo will not
		// overwrite it; a failed delete is only logged, and the rename decides the result.
		if (!newName.delete() && newName.exists())
		{
			// The file exists, and it couldn't be deleted. This is basically
			// an error because the rename will fail
			DebugManager.getDefault().printWarning("forceRename failed to delete " + newName);
		}

		if (!oldName.renameTo(newName))
		{
			DebugManager.getDefault().printWarning("Failed to rename " + oldName + " to " + newName);
			return false;
		}
		else
		{
			return true;
		}
	}


	/**
	 * Replace a file.
	 * <p>
	 * We start by renaming targetFile to a temporary file in targetFile's
	 * parent directory.  Then we attempt to rename sourceFile to
	 * targetFile.  If this works, we remove the temp file.  If not, we attempt
	 * to rename the temporary copy of the old targetFile back to targetFile.
	 * <p>
	 * This method succeeds if and only if the final file contains the new data.
	 *
	 * @param sourceFile the new contents for the file to replace
	 * @param targetFile the name of the file to replace
	 * @return <code>true</code> is successful, <code>false</code> if not.
	 * Failures may result in one or both of <code>sourceFile</code> or
	 * <code>targetFile</code> being left on the filesystem, if they cannot be
	 * removed.
	 */
	public static boolean atomicReplace (final File sourceFile, final File targetFile)
	{
		File tempCopy = null;

		try
		{
			// Create a temp file in the targetFile's parent dir
			tempCopy = File.createTempFile("atomicReplace", null, targetFile.getAbsoluteFile().getParentFile());
		}
		catch (IOException ex)
		{
			DebugManager.getDefault().printException("Failed to create temp directory", ex);
			return false;
		}

		// The old target is moved onto the temp name, so it can be restored if the new file cannot
		// be moved into place.
		final boolean deleted = forceRename(targetFile, tempCopy);
		if (!deleted)
		{
			// We couldn't move the existing targetFile away, so bail
			return false;
		}

		final boolean updated = sourceFile.renameTo(targetFile);
		if (updated)
		{
			// The rename to targetFile worked, so leave it in place.  Just clean up the temp file
			tempCopy.delete();
			return true;
		}
		else
		{
			// If the rollback fails, the old contents stay under the temp name and the target is
			// missing.
			final boolean rollback = tempCopy.renameTo(targetFile);
			if (!rollback)
			{
				// The rollback failed, which leaves the targetFile missing.
				DebugManager.getDefault().printError("FileOperations.atomicReplace() of " + targetFile + " failed, but we could not replace old version");
			}
		}

		return false;
	}

	/**
	 * Returns true if and only the given directory is definitely writable.
	 * <p>
	 * On Linux this tests the "Write" attribute and also attempts to write a
	 * file.  On other systems, only the attempt to write a file is used.
	 *
	 * @param dir the directory to check
	 * @return true if the directory is definitely writable, and false if it is
	 * either definitely not writable or we could not guarantee writability
	 */
	public static boolean canWriteDirectoryOSSpecific (final File dir)
	{
		final String osName = System.getProperty("os.name");
		if ("Linux".equals(osName))
		{
			return canWriteDirectory(dir, true);
		}
		else
		{
			return canWriteDirectory(dir, false);
		}
	}

	/**
	 * Convenience wrapper for the common usage case.
	 *
	 * @param dir the directory to check
	 * @return true if and only if the directory is writable
	 * @see #canWriteDirectoryOSSpecific(java.io.File)
	 */
	public static boolean canWriteDirectory (final File dir)
	{
		return canWriteDirectory(dir, true);
	}

	private static boolean canWriteDirectory (final File dir, final boolean trustWrite)
	{
		if (dir == null) return false;

		// When trustWrite is false the write bit is skipped and only the real file creation below
		// decides.
		final boolean writeBitChecks = !trustWrite || dir.canWrite();
		if (!writeBitChecks || !dir.isDirectory()) return false;

		// Test whether we can create a temp file in the directory.
		File tempFile = null;
		try
		{
			tempFile = File.createTempFile("temp", null, dir);
			return (tempFile != null);
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			if (tempFile != null)
			{
				tempFile.delete();
			}
		}
	}

	public static void writeStringToFile (final String text, final File output)
		throws IOException
	{
		// The text is written as ISO-8859-1 no matter the platform default, so characters outside
		// Latin-1 are lost; an exception before close leaves the stream open.
		final Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), "ISO-8859-1"));
		writer.write(text);
		writer.close();

	} // end: writeStringToFile(.)

} // End of FileOperations class
