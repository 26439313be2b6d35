package FileUtilities;

import DataStructures.Pair;

import java.io.File;

/**
 * FileNaming utilities for dealing with common pathname manipulation, such as
 * baseNames and dirNames.
 * <P>
 */
public class FileNaming
{

	/**
	 * The regular expression used to strip invalid file name characters from a
	 * file or directory name.  The characters stripped are common characters
	 * used to separate directories, as well as characters that are invalid for
	 * portable file names under MS Windows and Unix.
	 */
	public final static String INVALID_FILENAME_CHARS = "[\\\\/:\\*\\?\\\"<>\\|,]";

	/**
	 * Strip invalid file and/or directory name characters from the provided
	 * String. The characters stripped are {@link #INVALID_FILENAME_CHARS}.
	 *
	 * @param in the String to process.
	 * @return a String containing the input word, stripped of invalid
	 * characters.
	 */
	public static String stripInvalidCharacters (final String in)
	{
		// The argument is a regular expression; for example "a/b:c?.txt" becomes "abc.txt".
		return in.replaceAll(INVALID_FILENAME_CHARS, "");
	}

	/**
	 * Return the basename of the filepath given. This is functionally similar
	 * to Unix "basename" with one argument. It is simply the final component of
	 * the filepath.<br>
	 * This implementation uses {@link File#separatorChar} which is platform
	 * specific.
	 *
	 * @param filepath the full pathname for the file
	 */
	public static String baseName (final String filepath)
	{
		return baseName(filepath, File.separatorChar);
	}

	/**
	 * Return the basename of the filepath given with the the specified string
	 * suffix stripped off.  This is functionally similar to Unix "basename"
	 * with two arguments.  The suffix is only stripped when the basename is
	 * longer than the suffix.
	 * <p>
	 * This implementation uses {@link File#separatorChar} which is platform
	 * specific.
	 * </P>
	 *
	 * @param filepath the full pathname for the file
	 * @param suffix   the suffix to strip off the base pathname
	 */
	public static String baseName (final String filepath, final String suffix)
	{
		return baseName(filepath, suffix, File.separatorChar);
	}

	/**
	 * Return the basename of a Unix URL filepath given.
	 *
	 * @param filepath the full pathname for the file
	 */
	public static String urlBaseName (final String filepath)
	{
		return baseName(filepath, '/');
	}

	/**
	 * Return the basename of a Unix URL filepath given with the the specified
	 * string suffix stripped off.
	 *
	 * @param filepath the full pathname for the file
	 * @param suffix   the suffix to strip off the base pathname
	 */
	public static String urlBaseName (final String filepath, final String suffix)
	{
		return baseName(filepath, suffix, '/');
	}

	/**
	 * Implement baseName based on a given separator, instead of java File
	 * separator char.  This is useful when dealing with Unix-based URLs on
	 * other platforms.
	 */
	private static String baseName (final String filepath, final char separator)
	{
		// take everything after the last separator
		final int dirEndIdx = filepath.lastIndexOf(separator);
		// With no separator the whole path is the name; a trailing separator gives "" (for example
		// "a/b/" gives "").
		final String name = (dirEndIdx == -1) ? filepath : filepath.substring(dirEndIdx + 1);
		return name;
	}

	/**
	 * Implement baseName based on a given separator, instead of java File
	 * separator char.  This is useful when dealing with Unix-based URLs on
	 * other platforms.
	 */
	private static String baseName (final String filepath, final String suffix, final char separator)
	{
		final String name = baseName(filepath, separator);
		// The suffix is stripped only when something would remain, so baseName("x/.txt", ".txt")
		// stays ".txt"; "a.txt" with ".txt" gives "a".
		return (name.endsWith(suffix) && (name.length() > suffix.length())) ? name.substring(0, name.lastIndexOf(suffix)) : name;
	}

	/**
	 * Return the pathname of the given file, but without the final File
	 * component. This strips away the non-directory portion of the
	 * filepath. <br>
	 * If the given name has no directory components, returns ".", meaning
	 * the current directory.<br>
	 * Example values for filepath and result:
	 * <pre>
	 * Given filepath:  result...
	 *  "." -> "."
	 *  "a" -> "."
	 *  "/a/bc" -> "/a"
	 *  "/a/bc.txt" -> "/a"
	 *  "/a/b/c" -> "/a/b"
	 *  "/a/b/c.txt" -> "/a/b"
	 *  "a/b/c" -> "a/b"
	 * </pre>
	 * This implementation uses {@link File#separatorChar} which is platform
	 * specific.
	 *
	 * @param filepath the path to find the "directory" part of
	 */
	public static String dirName (final String filepath)
	{
		return dirName(filepath, File.separatorChar);
	}

	/**
	 * Return the pathname of the given Unix URL file, but without the final
	 * component.
	 *
	 * @param filepath the path to find the "directory" part of
	 */
	public static String urlDirName (final String filepath)
	{
		return dirName(filepath, '/');
	}

	/**
	 * Implement dirName based on a given separator, instead of java File
	 * separator char.  This is useful when dealing with Unix-based URLs on
	 * other platforms.
	 */
	public static String dirName (final String filepath, final char separator)
	{
		// take everything up to the last separator
		final int dirEndIdx = filepath.lastIndexOf(separator);
		// A leading separator gives "", so dirName("/a") returns "" rather than "/".
		return (dirEndIdx == -1) ? "." : filepath.substring(0, dirEndIdx);
	}

	/**
	 * Return the relative path between an ancestor directory and a file.
	 *
	 * @param ancestor the ancestor directory, from which {@code candidate} is
	 * derived.
	 * @param candidate the candidate file, that is expected to be derivative
	 * of {@code ancestor}.
	 * @return the path from {@code ancestor} to {@code candidate} if the
	 * former is an ancestor of the latter.  Otherwise, or in the case where
	 * {@code candidate} is <code>null</code>, <code>null</code> is returned.
	 */
	public static File getRelativePath (final File ancestor, final File candidate)
	{
		if (candidate == null) return null;

		final File candParent = candidate.getParentFile();
		// Equality here is File path equality, so ancestor and candidate must use the same form
		// (both absolute or both relative) for a match.
		if (ancestor.equals(candParent))
		{
			// Best case: candidate is a child of the ancestor
			return new File(candidate.getName());
		}

		// The recursion climbs parents until it matches the ancestor; at the filesystem root
		// getParentFile returns null, and the next call returns null.
		final File recurseReasult = FileNaming.getRelativePath(ancestor, candParent);
		return (recurseReasult == null) ? null : new File(recurseReasult, candidate.getName());
	}

	/**
	 * Split a File's basename from its extension, and return the two parts as
	 * a Pair.  The extension string of a File will include the "." glyph that
	 * begins an extension.
	 * <p>
	 * This is useful in matching filebases against extensions.
	 * <p>
	 * If the filename has no extension, "" will be used as the extension in
	 * the return value.  If the file is null, "" is used for both parts.
	 * This guarantees that this method always returns a valid result with no
	 * null elements.
	 *
	 * @param file the name of the file to split out the basename from the extension.
	 * @return a new Pair, holding the basename String first, and the
	 * extension second.
	 */
	public static Pair splitExtension (final File file)
	{
		if (file == null) return new Pair("", "");

		final String name = file.getName();
		final int idx = name.lastIndexOf('.');
		// Only the last dot counts, so "a.tar.gz" splits into "a.tar" and ".gz"; ".bashrc" splits
		// into "" and ".bashrc".
		if (idx < 0) return new Pair(name, "");

		return new Pair(name.substring(0, idx), name.substring(idx));
	}

	/**
	 * Simple command interpreter for testing FileNaming capabilities.
	 */
	public static void main (final String[] args)
	{
		if (args.length == 0)
		{
			System.out.println("Usage: FileNaming <test pathname>");
			System.exit(1);
		}
		System.out.println("Dirname is: " + FileNaming.dirName(args[0]));
		if (args.length == 2)
		{
			System.out.println("Basename is: " + FileNaming.baseName(args[0], args[1]));
		}
		else
		{
			System.out.println("Basename is: " + FileNaming.baseName(args[0]));
		}
	}

	/**
	 * Private Constructor: Don't create an instance of this class
	 */
	private FileNaming()
	{
	}

} // End FileNaming class
