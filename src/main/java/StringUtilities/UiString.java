package StringUtilities;

/**
 *  UiString class provides string representation of objects
 *  and primitive data types that can be passed to the
 *  user interface and/or be displayed in tables etc.
 */
public class UiString {
    /**
     * The getByteLength method creates a string detailing the length of
     * a file or a disk in a more human-readable form. Basically this
     * method divides the value by basis=1024 a number of times, and
     * therefore chooses an appropriate scale and a measuring unit to
     * display.
     *
     * @param value Length in bytes to convert
     * @return Length in B, kB, MB, GB or TB
     */
    public static String getByteLength(double value) {
        String[] units = {"B", "kB", "MB", "GB", "TB"};
        int index = 0;

        // Division stops at TB, so larger values stay in TB, e.g. 2^50 bytes gives "1024 TB".
        while (value >= 1024 && (index < units.length - 1)) {
            value /= 1024;
            index++;
        }

        assert(index < units.length);

        // Whole values print without decimals. 1536 gives 1.5 → "1.5 kB", and 2048 gives "2 kB".
        // The (int) cast saturates for very large values.
        boolean isInteger = value - (int) value == 0;

        return isInteger ? Integer.toString((int)value) + " " + units[index] :
                           new PrintfFormat("%.1f").sprintf(value) + " " + units[index];
    }


    public static String array(int[] intArray, String separator)
    {
        // Null and empty arrays both give "[]", unlike ToString.array, which reports them
        // separately.
        if (intArray == null || intArray.length == 0) {
            return "[]";
        }
        StringBuffer bf = new StringBuffer();
        bf.append("[");
        for (int i = 0; i < intArray.length; i++) {
            bf.append(intArray[i]);
            if (i != intArray.length - 1) {
                bf.append(separator);
            }
        }
        bf.append("]");
        return bf.toString();
    }

}
