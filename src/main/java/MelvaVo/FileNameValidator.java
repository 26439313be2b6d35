package MelvaVo;

/**
 * Checks the name of a cached DICOM file (without its ".dcm" suffix): such files are named by the
 * SOP instance UID, i.e. at most 64 characters of digit groups separated by single dots.
 */
public final class FileNameValidator
{
    private static final int MAX_UID_LENGTH = 64;

    private FileNameValidator()
    {
    }

    public static boolean isValid(String name)
    {
        if (name == null || name.length() == 0 || name.length() > MAX_UID_LENGTH) {
            return false;
        }
        // True once the current group holds a digit; a dot needs it and the name must end on it.
        // E.g. "1.2.840" is valid; ".1", "1..2" and "1." are not.
        boolean groupStarted = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '.') {
                if (!groupStarted) {
                    return false;
                }
                groupStarted = false;
            }
            else if (c >= '0' && c <= '9') {
                groupStarted = true;
            }
            else {
                return false;
            }
        }
        return groupStarted;
    }
}
