package FileUtilities;

import LandeNor.DebugManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Base class for a wrapper around {@code java.util.Properties}.
 * <p>
 * The per-class logic contains:
 * <ul>
 * <li>File location
 * <li>Required properties
 * </ul>
 * <P>
 * Note that the {@link #load()} method doesn't clear the properties hash
 * before reading, so the file can be added-to for properties files with
 * defaults.
 * <P>
 */
public abstract class PropertiesFile
{
	private final Properties mProperties = new Properties();

	private final File mFile;
	private final String mDescription;

	/**
	 * Create a PropertiesFile for an existing or future file on the disk.
	 *
	 * @param file        the properties file to read
	 * @param description a prologue sentence to aid a human reader in
	 *                    understanding the file
	 */
	public PropertiesFile (final File file, final String description)
	{
		mFile = file;
		mDescription = description;
	}

	/**
	 * Ensure that the properties are generally OK.  This throws a
	 * MissingPropertiesException if there is any problem with the properties.
	 * <P>
	 * This needs to be implemented on a per-subclass basis, in order to test
	 * for required properties in the hash.  Subclasses should call
	 * {@link #requiredKey(String)} for this purpose.
	 */
	protected abstract void validate() throws MissingPropertiesException;

	/**
	 * Ensure that the given key is defined in the properties obtained.
	 *
	 * @param key the key that is required to be in the properties file.
	 * @throws MissingPropertiesException if there is any problem with the properties.
	 */
	protected void requiredKey (final String key) throws MissingPropertiesException
	{
		// Only presence is checked; a key with an empty value passes.
		if (mProperties.containsKey(key) == false) throw new MissingPropertiesException(key);
	}

	/**
	 * Ensure that the given keys are defined in the properties obtained.
	 *
	 * @param keys the array of keys that are required to be in the properties file.
	 * @throws MissingPropertiesException if there is any problem with the properties.
	 */
	protected void requiredKeys (final String[] keys) throws MissingPropertiesException
	{
		for (int i = 0; i < keys.length; i++) requiredKey(keys[i]);
	}

	/**
	 * @return the location of the config file
	 */
	public File getFile()
	{
		return mFile;
	}

	/**
	 * Get active instance of the Properties file for this class.
	 *
	 * @return the Properties for the File.
	 */
	public Properties getProperties()
	{
		return mProperties;
	}

	/**
	 * @return does this have a config file that can be read?
	 */
	public boolean hasFile()
	{
		boolean returnValue = false;
		try
		{
			returnValue = getFile() != null && getFile().exists() && getFile().canRead();
		}
		catch (Exception e)
		{
			//if an exception occurs, return a false.
			DebugManager.getDefault().printException("Error getting the config file", e);
		}
		return returnValue;
	}

	//
	// Actual I/O operations
	//

	/**
	 * This loads the properties file and then calls {@link #validate} to
	 * ensure that the result is OK.
	 * <p>
	 * If {@code validate} throws an exception, all values are removed from
	 * the mProperties hash.
	 *
	 * @throws IOException                if an I/O error (FileNotFound) occurs
	 * @throws MissingPropertiesException if a required property key is missing
	 */
	public void load()
		throws IOException, MissingPropertiesException
	{
		final FileInputStream input = new FileInputStream(getFile());
		// Loading adds to any properties already held, so values set beforehand act as defaults
		// that the file overrides.
		mProperties.load(input);
		// If load throws, the stream is not closed.
		input.close();

		try
		{
			validate();
		}
		catch (MissingPropertiesException ex)
		{
			// Clearing on failure also drops any values held before load, so the object is never
			// left partly valid.
			mProperties.clear();
			throw ex;
		}
	}

	/**
	 * Store the file to the properties file.  This method creates a new file if
	 * it doesn't already exist.
	 * <P>
	 * In general it is better to use {@link #store} instead, in order to
	 * avoid creating a properties file that the user didn't actually want.
	 *
	 * @throws IOException if an I/O error occurs
	 */
	public void storeNewFile()
		throws IOException
	{
		// createNewFile is needed because store() below refuses to write when the target does not
		// exist.
		if (getFile().exists() == false) getFile().createNewFile();

		store(getFile());
	}

	/**
	 * Store the file to the properties file.
	 *
	 * @throws FileNotFoundException if there is no existing file
	 * @throws IOException           if an I/O error occurs
	 */
	public void store()
		throws IOException
	{
		// Refusing to create the file here keeps a user's missing properties file from being
		// silently created.
		if (getFile().exists() == false) throw new FileNotFoundException("Not allowed to create new properties file");

		store(getFile());
	}

	/**
	 * Store the properties to the given file, through a temporary file.
	 *
	 * @param mOverrideFile the properties file to replace
	 * @throws IOException           if an I/O error occurs
	 */
	private void store (final File mOverrideFile)
		throws IOException
	{
		final File tempConfig =
			File.createTempFile("tempProperties", null, mOverrideFile.getAbsoluteFile().getParentFile());

		try
		{
			final FileOutputStream configOut = new FileOutputStream(tempConfig);
			mProperties.store(configOut, mDescription);
			configOut.close();

			final boolean replaced = FileOperations.atomicReplace(tempConfig, mOverrideFile);
			if (replaced == false)
			{
				throw new IOException("Failed to update properties file [" + mOverrideFile + "]");
			}
		}
		finally
		{
			// After a successful replace the temp file has been renamed away, so this delete only
			// cleans up after a failure.
			tempConfig.delete();
		}
	}

	/**
	 * {@code MissingPropertiesException} is thrown as a result of trying to
	 * initialize a properties file, and finding that a required property key
	 * is missing.
	 */
	public static class MissingPropertiesException
		extends Exception
	{
		/**
		 * @param message diagnostic error message
		 */
		MissingPropertiesException (final String message)
		{
			super(message);
		}
	} // End class MissingPropertiesException

} // End of PropertiesFile class
