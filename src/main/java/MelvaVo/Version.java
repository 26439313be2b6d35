package MelvaVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse a version in the format major-minor-revision-patch-build_suffix.
 * Parts of the version that can be skipped have a default value of 0.
 */

public class Version
    implements Comparable
{
    /**
     * A version is development only when every number is zero and the suffix is exactly this tag.
     */
    private final static String DEVELOPMENT_TAG = "development";

    public int major = 0;
    public int minor = 0;
    public int revision = 0;
    public int patch = 0;
    public int build = 0;
    public String suffix = "";

    /**
     * Creates a version with all numbers zero and an empty suffix.
     */
    public Version() {}

    /**
     * Constructor
     *
     * @param version
     *            string: will be parsed with regular expression
     * @param regex
     *            to find version in the string
     * @param requireBuild
     *            is true if build# is required in the version string
     *
     * @throws VersionException
     *             if version is null, or no version matching reg ex
     *             found.
     */
    public Version(final String version,
            final String regex,
            final boolean requireBuild)
            throws VersionException
    {
        parseVersion(version, regex, requireBuild);
    }

    /**
     * Getter for the major version number
     *
     * @return the major version number
     */
    public final int getMajor()
    {
        return this.major;
    }

    /**
     * Getter for the minor version number
     *
     * @return the minor version number
     */
    public final int getMinor()
    {
        return this.minor;
    }

    /**
     * Getter for the revision number
     *
     * @return the revision number
     */
    public final int getRevision()
    {
        return this.revision;
    }

    /**
     * Getter for the patch number
     *
     * @return the patch number
     */
    public final int getPatch()
    {
        return this.patch;
    }

    /**
     * Getter for the build number
     *
     * @return the build number
     */
    public final int getBuild()
    {
        return this.build;
    }

    /**
     * Getter for the suffix
     *
     * @return the version suffix
     */
    public final String getSuffix()
    {
        return this.suffix;
    }

    /**
     * Tests if this is a development version
     *
     * @return true if this is a development version, false if not
     */
    public final boolean isDevelopment()
    {
        // Suffix comparison is case sensitive.
        return ((this.major == 0)
                && (this.minor == 0)
                && (this.revision == 0)
                && (this.patch == 0)
                && (this.build == 0)
                && this.suffix.equals(DEVELOPMENT_TAG));
    }

    /**
     * Test is two versions are the same. Only major, minor, revision, patch and
     * build are compared.
     *
     * @param otherVer
     *            the version being compared to
     *
     * @return true if same, false if not
     */
    public final boolean isSameVersion(final Version otherVer)
    {
        // The suffix is ignored, so versions differing only in suffix count as the same.
        if (this.major != otherVer.major)
        {
            return false;
        }
        else if (this.minor != otherVer.minor)
        {
            return false;
        }
        else if (this.revision != otherVer.revision)
        {
            return false;
        }
        else if (this.patch != otherVer.patch)
        {
            return false;
        }
        else if (this.build != otherVer.build)
        {
            return false;
        }

        return true;
    }

    /**
     * Implements Comparable interface. Does a field by field comparison from
     * left to right
     *
     * @param other
     *            is the object to be compared
     *
     * @return 0 if equal, positive if this Version is later, negative if this
     *         Version is older
     */
    public int compareTo(final Object other)
    {
        final Version otherVer = (Version) other;

        if (this.major != otherVer.major)
        {
            // Subtraction can overflow when components lie far apart in sign; with non-negative
            // parsed values it does not.
            return this.major - otherVer.major;
        }
        else if (this.minor != otherVer.minor)
        {
            return this.minor - otherVer.minor;
        }
        else if (this.revision != otherVer.revision)
        {
            return this.revision - otherVer.revision;
        }
        else if (this.patch != otherVer.patch)
        {
            return this.patch - otherVer.patch;
        }
        else if (this.build != otherVer.build)
        {
            return this.build - otherVer.build;
        }

        // The suffix is not compared, agreeing with isSameVersion and hashCode.
        return 0;
    }

    /**
     * Overrides hashCode
     * @return hash code
     */
    public int hashCode()
    {
        // these are arbitrary prime numbers for the hash function
        int result = 17;

        // Uses the same fields as compareTo, so versions comparing as 0 hash alike.
        result = 37 * result + this.major;
        result = 37 * result + this.minor;
        result = 37 * result + this.revision;
        result = 37 * result + this.patch;
        result = 37 * result + this.build;

        return result;
    }

    /**
     * Parse given version using the given regular expression. Initialise the
     * version components (major, minor, revision, patch, build) from the first
     * parts of the regex.
     *
     * @param version
     *            is the version string to be parsed
     * @param regex
     *            is a regular expression to use to parse the version string
     * @param requireBuild
     *            is true if the build number must be provided.
     *
     * @throws VersionException
     *             if version is null, does not match regex or at least the
     *             first three parts (major, minor, revision) are not provided
     */
    public final void parseVersion(
        final String version,
        final String regex,
        final boolean requireBuild)
        throws VersionException
    {
        if (version == null)
        {
            throw new VersionException("Null version string");
        }

        // Parse using regex
        Matcher matcher = Pattern.compile(regex).matcher(version);

        // find() accepts a match anywhere in the string, not just at the start.
        if (!matcher.find())
        {
            // Well, not matching means invalid version
            throw new VersionException(
                "Could not match version string \""
                + version
                + "\" to expression \""
                + regex
                + "\"");
        }

        // Counts the groups in the pattern, not those that matched, so optional groups that did
        // not take part yield null.
        final int matches = matcher.groupCount();

        // Expect to have 3 fixed parts and an optional suffix
        if (matches < 3)
        {
            throw new VersionException(
                "Match of string \""
                + version
                + "\" to expression \""
                + regex
                + "\" did not give major, minor and revision numbers");
        }

        // Process the parts now
        parseMatcher(matcher, requireBuild);
    }

    /**
     * Initialize the version number from the given regex matches. Overriding a
     * parent implementation of this method needs to carefully maintain the
     * match indexes and call this method for the applicable args.
     *
     * @param matcher
     *            contains the regex matches.
     * @param requireBuild
     *            is true if the build number must be present
     *
     * @throws VersionException
     *             if a numeric cannot be parsed
     */
    public void parseMatcher(final Matcher matcher,
            final boolean requireBuild)
            throws VersionException
    {
        // Groups are numbered from 1, so index starts at 0 and is incremented before use.
        final int matches = matcher.groupCount();

        int index = 0;

        // The first three are required
        index++;

        setMajor(parseInteger(matcher.group(index)));
        index++;

        setMinor(parseInteger(matcher.group(index)));
        index++;

        setRevision(parseInteger(matcher.group(index)));

        // At least the major, minor and revision have been processed
        index++;

        // If patch number is present, process
        if (4 <= matches)
        {
            setPatch(parseInteger(matcher.group(index)));

            index++;
        }

        // Without requireBuild the group after patch is taken as the suffix instead of the build.
        if (requireBuild && (index <= matches))
        {
            setBuild(parseInteger(matcher.group(index)));
            index++;
        }

        // Set the suffix
        if (index <= matches)
        {
            setSuffix(matcher.group(index));
        }
    }

    /**
     * Extract integer from the given string and return 0 if string is null or
     * empty string.
     *
     * @param str
     *            number to be extracted
     *
     * @return 0 if given string is null or empty string, else parses string for
     *         an integer
     *
     * @throws VersionException
     *             string could not be parsed for integer
     */
    public static int parseInteger(final String str)
            throws VersionException
    {
        // Empty or absent optional groups parse to 0 instead of failing.
        if ((str == null) || (str.length() == 0))
        {
            return 0;
        }

        try
        {
            return Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
            final VersionException ve =
                new VersionException(
                    "Error extracting integer from "
                        + str
                        + ": "
                        + e.toString());
            // Keeps the parse failure's stack trace so logs point at the bad input.
            ve.setStackTrace(e.getStackTrace());
            throw ve;
        }
    }

    /**
     * Setter for the major version number
     *
     * @param major
     *            int
     */
    public final void setMajor(int major)
    {
        this.major = major;
    }

    /**
     * Setter for the minor version number
     *
     * @param minor
     *            int
     */
    public final void setMinor(int minor)
    {
        this.minor = minor;
    }

    /**
     * Setter for the revision number
     *
     * @param revision
     *            int
     */
    public final void setRevision(int revision)
    {
        this.revision = revision;
    }

    /**
     * Setter for the patch number
     *
     * @param patch
     *            int
     */
    public final void setPatch(int patch)
    {
        this.patch = patch;
    }

    /**
     * Setter for the build number
     *
     * @param build
     *            int
     */
    public final void setBuild(int build)
    {
        this.build = build;
    }

    /**
     * Setter for the suffix; null is stored as an empty string.
     *
     * @param suffix
     *            of the version
     */
    public final void setSuffix(String suffix)
    {
        this.suffix = (suffix == null) ? "" : suffix;
    }

    /**
     * Generate a string of the version number in form <major>-<minor>-<revision>-P<patch>
     * with an optional -B<build> and an optional _<suffix>
     *
     * @return a string listing version number
     */
    public String toString()
    {
        final StringBuffer result = new StringBuffer();

        result.append(
            this.major
            + "-"
            + this.minor
            + "-"
            + this.revision
            + "-P"
            + this.patch);

        // A build of 0 is omitted, so parsing "1-2-3-P0" and a version with build 0 print alike.
        if (this.build > 0)
        {
            result.append("-B" + this.build);
        }
        if (this.suffix.length() > 0)
        {
            result.append("_" + this.suffix);
        }

        return result.toString();
    }
}
