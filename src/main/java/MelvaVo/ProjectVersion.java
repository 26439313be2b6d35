/*
 * Parses a version from a UID or title by trying patterns in a fixed order, where the first match
 * wins. The order is "-VER-" with numbers, a "PACS-" prefix with numbers, then bare numbers at the
 * start. Two empty-group fallbacks follow that accept any text after "-VER-" or "PACS-", parsed
 * without UID generation. If none matches, a last parse with the versioned pattern lets its
 * VersionException reach the caller.
 */
package MelvaVo;

public class ProjectVersion extends Version {
    /**
     * Captures four numbers from "a-b-c-Pd", an optional fifth from "-Be", then everything after
     * an optional "-" or "_". For example, "1-2-3-P4-B5" gives 1, 2, 3, 4, 5 and an empty
     * remainder.
     */
    public static final String DEFAULT_PATTERN = "(\\d+)-(\\d+)-(\\d+)-P(\\d+)(?:-B(\\d+))?[-_]?(.*)$";

    private static final String VERSIONED_PATTERN = "-VER-" + DEFAULT_PATTERN;
    private static final String PACS_VERSIONED_PATTERN = "^PACS-" + DEFAULT_PATTERN;

    private static final String PACS_PATTERN = "^" +DEFAULT_PATTERN;

    /**
     * The four empty groups take the numeric positions, so a title such as "X-VER-abc" still
     * parses, with "abc" in the fifth group.
     */
    private static final String EMPTY_VERSIONED_PATTERN = "-VER-()()()()(.*)";
    private static final String EMPTY_PACS_PATTERN = "^PACS-()()()()(.*)";

    public ProjectVersion(String uidOrTitle) throws VersionException {
        if (tryParse(uidOrTitle, VERSIONED_PATTERN, true)) {
            return;
        }
        if (tryParse(uidOrTitle, PACS_VERSIONED_PATTERN, true)) {
            return;
        }
        if (tryParse(uidOrTitle, PACS_PATTERN, true)) {
            return;
        }

        if (tryParse(uidOrTitle, EMPTY_VERSIONED_PATTERN, false)) {
            return;
        }

        if (tryParse(uidOrTitle, EMPTY_PACS_PATTERN, false)) {
            return;
        }
        // else non standard parsing with exception expected.
        parseVersion(uidOrTitle, VERSIONED_PATTERN, true);
    }

    /**
     * A VersionException only means this pattern did not fit, so the caller moves on to the next
     * one.
     */
    private boolean tryParse(String uidOrTitle, String pattern, boolean generateUid) {
        try {
            parseVersion(uidOrTitle, pattern, generateUid);
            return true;
        } catch (VersionException e) {
            // ok to ignore
            return false;
        }
    }

    public static void printSampleVersion() {
        try {
            // Matches VERSIONED_PATTERN at "-VER-", giving 1, 2, 3, 4 and build 5.
            Version version = new ProjectVersion("MY_PROJECT-VER-1-2-3-P4-B5");
            System.out.println("Version " + version.toString());

        } catch (VersionException e) {
            e.printStackTrace();
        }
    }

}
