package FileUtilities;

import DateUtilities.DateStringBuilder;

import LandeNor.DebugManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The DirectoryLock class implements operating-system-wide advisory file locks
 * on arbitrary directories.  This allows the user to obtain an exclusive lock
 * on a directory, and ensure that no other process in the operating system
 * also holds a lock.  A typical use of DirectoryLock would be to implement a
 * work queue, with mutual exclusion over queued jobs.
 * This class uses the FileLock class.  The locks are advisory only: other
 * processes can still access locked directories, but processes that follow
 * the locking conventions will find out about the lock.
 */
public class DirectoryLock
{
	private static final String LOCK_FILENAME = "imsdir.lck";

	/**
	 * This map is keyed by the directory File exactly as given, so two different File objects for
	 * the same directory (relative versus absolute) are tracked as separate locks in this VM.
	 */
	private static Map mDirectoryLockMap = new LinkedHashMap();

	private final File mDirectory;
	private final RandomAccessFile mLockHandle;
	private final FileLock mLock;
	private final Throwable mCaller = new Throwable("Synthetic Exception");

	/**
	 * Try to get an exclusive advisory file lock. This lock will not be obtained
	 * if <ul>
	 * <li>we already hold the lock (per this VM)
	 * <li>some other process holds the lock on the lock file
	 * </ul>
	 * <p>
	 * The method will simply not return anything when it could not get the
	 * lock.
	 * <p>
	 * This can throw an IOException when the filesystem has unexpected issues
	 * (we received a directory pointer for an invalid directory, access was
	 * denied, or the filesystem does not provide advisory locks).
	 *
	 * @param directory the File object for the directory you want to lock
	 * @param msg       a short comment to store in the lock file
	 * @return an initialized DirectoryLock, or null if the lock could not be obtained
	 * @throws IOException if there is a problem locking the directory
	 */
	public static synchronized DirectoryLock tryLock (final File directory, final String msg)
		throws IOException
	{
		// Entries whose DirectoryLock was garbage collected are purged first, so a collected lock
		// does not block relocking its directory.
		removeNullEntries();
		// FileLock cannot detect a second lock from the same VM on its own, so this map stops a
		// double lock within this process.
		if (lookupDirectoryLock(directory) != null) return null; // Already have lock
		final DirectoryLock dLock = tryFileLock(directory, msg);
		if (dLock == null) return null; // Unable to obtain lock
		// The map holds only a weak reference, so the caller must keep the returned object alive;
		// once it is collected, finalize releases the file lock.
		mDirectoryLockMap.put(directory, new WeakReference(dLock));
		return dLock;
	}

	/**
	 * Get a snapshot of all locks for the current VM. This is primarily intended
	 * for debugging purposes.
	 * <p>
	 * The locks are stored in the map by the directory File given when
	 * locking.
	 *
	 * @return a List of Files, representing the locked directories
	 */
	static synchronized List getLockedDirectories()
	{
		removeNullEntries();
		return new ArrayList(mDirectoryLockMap.keySet());
	}

	/**
	 * Check to see if we have a DirectoryLock object in the map
	 */
	static synchronized DirectoryLock lookupDirectoryLock (final File directory)
	{
		final WeakReference wRef = (WeakReference) mDirectoryLockMap.get(directory);
		if (wRef == null) return null;

		// This can return null even when an entry exists, if the lock object has already been
		// collected.
		return (DirectoryLock) wRef.get();
	}

	/**
	 * Delete the lock... used on released lock objects
	 */
	private static synchronized void removeLock (final File directory)
	{
		mDirectoryLockMap.remove(directory);
	}

	/**
	 * Remove null weak-references from the lock map
	 */
	private static synchronized void removeNullEntries()
	{
		final Iterator iter = mDirectoryLockMap.values().iterator();
		while (iter.hasNext())
		{
			final WeakReference wRef = (WeakReference) iter.next();
			if (wRef.get() == null)
			{
				iter.remove();
			}
		}
	}

	private static DirectoryLock tryFileLock (final File directory, final String msg)
		throws IOException
	{
		// Better be a directory (we will create a lock file in the dir)
		if (directory == null) throw new IllegalArgumentException("Cannot lock non-directory: " + directory);
		if (!directory.isDirectory()) throw new IOException("Could not get a lock, directory does not exist: " + directory);
		final File lckFile = new File(directory, LOCK_FILENAME);
		// Opening in "rw" mode creates the lock file if it is absent; tryLock on the channel
		// requires write access.
		final RandomAccessFile rOut = new RandomAccessFile(lckFile, "rw");
		boolean closeRnd = true; // Should close the object
		try
		{
			final FileLock lock = rOut.getChannel().tryLock();
			// A null result means another process holds the lock; the handle is closed in the
			// finally block.
			if (lock == null || !lock.isValid()) return null;

			// We got the lock, if we get something.  Note that the lock will be
			// valid if and only if the file was held by no other process.

			final DirectoryLock dLock = new DirectoryLock(directory, rOut, lock);
			dLock.writeInitialMessage(msg);
			// Ownership of the open file passes to the DirectoryLock, so the finally block must
			// not close it.
			closeRnd = false;
			return dLock;
		}
		finally
		{
			if (closeRnd) rOut.close();
		}
	}

	private DirectoryLock (final File directory, final RandomAccessFile rAccFile, final FileLock lock)
	{
		mDirectory = directory;
		mLockHandle = rAccFile;
		mLock = lock;
	}

	/**
	 * Get the directory that corresponds to this lock
	 */
	public File getDirectory()
	{
		return mDirectory;
	}

	/**
	 * Convenience method determines if the lock is currently valid and associated with a
	 * particular directory.
	 *
	 * @param directory directory to test
	 * @return true  if the lock is valid and the directory matches, false otherwise
	 */
	public boolean lockForDirectory (final File directory)
	{
		return mLock.isValid() && mDirectory.equals(directory);
	}

	/**
	 * Get the File handle for the special lock file.
	 */
	public File getLockFile()
	{
		return new File(mDirectory, LOCK_FILENAME);
	}

	private void writeMessageLine (final String msg)
	{
		try
		{
			// Write errors are ignored, because the text in the lock file is only for people to
			// read and does not affect the lock.
			mLockHandle.writeBytes(msg + FileOperations.LINE_SEPARATOR);
		}
		catch (IOException ex)
		{
			// Whatever
		}
	}

	private void writeInitialMessage (final String msg)
	{
		try
		{
			// Truncating first keeps only this holder's messages in the file, since the file is
			// reused across lock holders.
			mLockHandle.setLength(0L); // Truncate anything already there
			writeMessageLine("# DirectoryLock generated at " + DateStringBuilder.getCurrentDateTimeIso());
			if (msg != null) writeMessageLine("# " + msg);
		}
		catch (IOException ex)
		{
			// Whatever
		}
	}

	public void release()
	{
		// An open channel stands for a held lock, so this check makes release idempotent when it
		// is called again from finalize.
		if (!mLockHandle.getChannel().isOpen()) return; // Already released
		try
		{
			writeMessageLine("# DirectoryLock released at " + DateStringBuilder.getCurrentDateTimeIso());
			// Closing the file also releases the FileLock on its channel.
			mLockHandle.close();
		}
		catch (IOException ex)
		{
			DebugManager.getDefault().printException("Error closing lock file " + this + ": " + ex.toString(), ex);
		}
		// The map entry is removed even if closing failed, so this VM can try the lock again.
		removeLock(mDirectory);
	}

	protected void finalize()
		throws Throwable
	{
		// A lock still held at finalization was never released by its owner, so the stack from
		// construction is logged to show where it was created.
		if (mLockHandle.getChannel().isOpen()) DebugManager.getDefault().printException("Finalizing valid " + this + ", created in following context", mCaller);
		release();
		super.finalize();
	}

	public String toString()
	{
		return getClass().getName() + " for " + mDirectory + " [" + mLock + "]";
	}
}
