package StringUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Class generates unique strings of the form prefixN where prefix is
 * passed as a constructor arguement & N is an incrementing integer.
 */
public class UniqueStringFactory {


    /**
     * The set of strings to check for uniqueness.
     */
    private Set mStringUniverse;

    /**
     * A prefix for the name to be generated.
     */
    private String mPrefix;
    private int mSuffix = 0;

    /**
     * Construct the UniqueStringFactory.
     *
     * @param prefix The prefix for the generated strings.
     * @param universe The universe of strings to check against.
     */
    public UniqueStringFactory(String prefix, Collection universe) {
        mPrefix = prefix;
        // The universe is copied, so strings generated here never change the caller's collection,
        // and later changes to that collection are not seen.
        mStringUniverse = new HashSet(universe);
    }

    /**
     * Create a new unique Name by appending an incrementing integer to a prefix
     * until a unique string is found. Add this newly generated String to the
     * mStringUniverse so it won't be generated again.
     *
     * @return String the generated unique string.
     */
    public String createUniqueString() {
        String uniqueName = null;
        boolean notDone;
        // The suffix keeps increasing across calls and is never reset. With prefix "n" and
        // universe {"n1"}, the first call returns "n2" and the next returns "n3".
        do {
            uniqueName = (new StringBuffer()).append(mPrefix).
                         append(++mSuffix).toString();
            notDone = mStringUniverse.contains(uniqueName);
        } while (notDone);
        // The result is recorded so this instance never returns the same string twice.
        mStringUniverse.add(uniqueName);
        return uniqueName;
    }
}
