package MelvaVo;

import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * Class for extracting Java version info via java.version global property.
 * <br>Assuming parsed property contain valid dotted numeric version string
 * 
 */
public final class JavaVersion extends Version
{
    /** System java version property name. */
    private static final String JAVA_VERSION_PROPERTY = "java.version";

    /**
     * Groups are major, minor, revision, an optional "_n" wrapper, its number, and any trailing
     * text. For "1.8.0_292-b10" this gives 1, 8, 0, 292 and a suffix of "-b10". A value without
     * three dotted numbers does not match.
     */
    private static final String VERSION_PATTERN =
    	"^(\\d+)\\.(\\d+)\\.(\\d+)(_(\\d+))?(.*)?";

    /** Constructs a new version based on the running Java version. */
    public JavaVersion() throws VersionException
    {
        this(getJavaVersion());
    }

    private JavaVersion(final String pVersion) throws VersionException
    {
        parseVersion(pVersion, VERSION_PATTERN, false);
    }

    private static String getJavaVersion()
    {
        return System.getProperty(JAVA_VERSION_PROPERTY);
    }

    public final void parseMatcher(Matcher pMatcher, boolean pRequireAll)
    	throws VersionException
    {
        // Group numbers depend on the order of VERSION_PATTERN. Adding a group there shifts every
        // index here.
        int i = 1;
        this.major = parseInteger(pMatcher.group(i++));
        this.minor = parseInteger(pMatcher.group(i++));
        this.revision = parseInteger(pMatcher.group(i++));

        // Skips group 4, the "_n" wrapper, so that only its digits in group 5 are read.
        ++i;
        String patchGroup = pMatcher.group(i++);
        // A missing update number is read as patch 0.
        this.patch = StringUtils.isBlank(patchGroup)?0:parseInteger(patchGroup);
        
        setSuffix(StringUtils.trimToEmpty(pMatcher.group(i++)));
    }

    /** Prints the parsed java.version property. */
    private static void printPropertyVersion()
    {
        try
        {
            Version myJavaVersion = new JavaVersion();
            System.out.println("Property " + JAVA_VERSION_PROPERTY +
                " \"" + getJavaVersion() + "\"" +
                " becomes version \"" + myJavaVersion.toString() + "\""
                );
        }
        catch (VersionException e)
        {
            e.printStackTrace();
        }
    }
}
