package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections.Transformer;

/**
 * Operations related to a resource path.
 */
public final class ResourcePaths
{
    /**
     * Given a path and a fileName, creates an entry that saves a #timestamp for the given path.
     */
    public static KeyPath createEntry(String path, String resourceName)
    {
        return new KeyPath(toTimestampPath(path), resourceName);
    }

    /**
     * Escapes the path and appends the #timestamps name to it.
     */
    public static String toTimestampPath(String path)
    {
        return joinPath(escapePath(path), TIMESTAMPS_NAME);
    }

    /**
     * Concatenates two directory parts of a path with a slash in between.
     */
    public static String joinPath(String parent, String child)
    {
        // A parent of "/" gets no extra slash, so joinPath("/", "a") is "/a" rather than "//a".
        return parent + (parent.equals("/") ? "" : "/") + child;
    }

    /**
     * Splits the argument path into relative parent directory and file name.
     */
    public static String[] splitPath(String path)
    {
        // No slash means a bare name with an empty parent; otherwise split at the last slash, so
        // "a/b/c" gives "a/b" and "c".
        int last = path.lastIndexOf("/");
        if (last == -1)
        {
            return new String[]{ "", path };
        }
        else
        {
            String parent = path.substring(0, last);

            // a path whose only slash is the leading one has "/" as parent
            if (parent.equals(""))
            {
                parent = "/";
            }

            return new String[]{ parent, path.substring(last + 1) };
        }
    }

    /**
     * Escapes a path: a leading hash is doubled, and so is every hash that
     * directly follows a slash.
     */
    public static String escapePath(String originalPath)
    {
        // prefix a hash where appropriate
        String hashPath = originalPath.startsWith("#") ? "#" + originalPath : originalPath;

        // double every hash that follows a slash
        return SLASH_HASH_PATTERN.matcher(hashPath).replaceAll("/##");
    }

    public static final Transformer lastSegmentTransformer = new Transformer()
    {
        public Object transform(Object input)
        {
            String path = (String) input;
            // Path with no slash returns the path unchanged.
            return splitPath(path)[1];  // return the last segment
        }
    };

    // set to the escaping transformer built below
    public static Transformer encodedPathTransformer;

    static
    {
        encodedPathTransformer = new Transformer()
        {
            public Object transform(Object object)
            {
                return escapePath((String) object);
            }
        };
    }

    public static final Transformer entryKeyTransformer = new Transformer()
    {
        public Object transform(Object input)
        {
            KeyPath entry = (KeyPath) input;
            return entry.key;
        }
    };

    public static final Transformer decodedPathTransformer =
    new Transformer()
    {
        public Object transform(Object object)
        {
            String path = (String) object;
            // The timestamps entry maps to null so callers that skip nulls drop it.
            if (path.equals(TIMESTAMPS_NAME))
            {
                return null;
            }
            else
            {
                return unescapePath(path);
            }
        }
    };

    // set to the unescaping transformer built below
    public static Transformer keyPathTransformer;

    static
    {
        keyPathTransformer = new Transformer()
        {
            public Object transform(Object object)
            {
                return unescapePath((String) object);
            }
        };
    }

    /**
     * Reverses escapePath: drops a leading hash and one hash after each slash.
     */
    public static String unescapePath(String fractureFilePath)
    {
        // remove a leading hash
        String hashPath = fractureFilePath.startsWith("#") ? fractureFilePath.substring(1) : fractureFilePath;

        // drop one hash after each slash
        return SLASH_HASH_PATTERN.matcher(hashPath).replaceAll("/");
    }

    /**
     * Converts a collection of paths to their unescaped equivalents.
     * Hashes at the start of each segment are removed.  The special
     * #timestamps entry is then removed.
     */
    public static String[] collectPaths(Collection originalPaths)
    {
        // Entries that decode to null, which is the timestamps entry itself, are left out of the
        // result.
        Collection paths = CollectionUtilities.collectIgnoreNull(originalPaths, decodedPathTransformer);
        return (String[]) paths.toArray(new String[0]);
    }

    /**
     * True when limit is null, or size is present and greater than limit.
     */
    public static boolean isWithinLimit(Long size, Long limit)
    {
        // Returns false only when a limit is given and the size is missing or at most the limit; a
        // null limit always returns true.
        if (limit != null && (size == null || size <= limit.longValue()))
        {
            return false;
        }

        return true;
    }

    /**
     * Parses the argument String to a Long; returns null if the parsing fails.
     */
    public static Long parseLongOrNull(String length)
    {
        if (length == null)
        {
            return null;
        }
        else
        {
            try
            {
                // Accepts only what the Long constructor parses; text with surrounding spaces or a
                // decimal point gives null.
                return new Long(length);
            }
            catch (NumberFormatException ex)
            {
                return null;
            }
        }
    }

    public static String[] unionPaths(String[] basePaths, String[] additionalPaths)
    {
        // LinkedHashSet drops duplicates and keeps first-seen order, base paths before additional
        // ones.
        Set result = new LinkedHashSet(basePaths.length + additionalPaths.length);
        result.addAll(Arrays.asList(basePaths));

        result.addAll(Arrays.asList(additionalPaths));

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Shared by escapePath and unescapePath, so both always act on the same "/#" sequence.
     */
    public static final Pattern SLASH_HASH_PATTERN = Pattern.compile("/#");

    /**
     * The name of the entry that holds timestamp information.
     */
    public static final String TIMESTAMPS_NAME = "#timestamps";
}
