/*
 * Describes one search field by its logical key, its display label, its match operator and its
 * database key. A field is built either directly or from a "label|operator|databaseKey" config
 * string. Operator codes "C" and "B" become the CONTAINS and BEGINS constants, and any other code
 * is rejected. A fixed ordered list of seven logical keys maps field positions to keys and
 * resolves the preferred pair of search fields.
 */
package SoldeRo.Search;

import StringUtilities.StringSplit;

import java.util.Arrays;
import java.util.List;

/**
 * <br /> Representation of a search field, described by a:
 * <li> label (String)
 * <li> database key (String)
 * <li> operator (String)
 *
 * <p>Also maintains a list of the search field keys.</p>
 */
public class SearchField {

    public static class Operator {
		public static final String CONTAINS = "CONTAINS";
	    public static final String BEGINS_WITH = "BEGINS";
    }

    /**
     * getConfigKey appends a 1-based number to this prefix.
     */
    public static final String CONFIG_KEY_PREFIX = "SearchField";

    public static final class Key {
        public static final String PATIENT_ID = "patientId";
        public static final String PATIENT_NAME = "patientName";
        public static final String ACCESSION_NUMBER = "accessionNumber";
        public static final String REFERRING_PHYSICIAN = "referringPhysician";
        public static final String STUDY_DESCRIPTION = "studyDescription";
        public static final String SERIES_DESCRIPTION = "seriesDescription";
        public static final String REQUESTED_PROCEDURE_ID = "requestedProcedureId";
    }

    /**
     * The order here defines the position-to-key mapping used by getKey,
     * getPreferredSearchFieldIndices and SearchConfiguration's loop; Arrays.asList gives a
     * fixed-size list.
     */
    private static final List mKeys =
        Arrays.asList(
            new String[]{
                Key.PATIENT_ID,
                Key.PATIENT_NAME,
                Key.ACCESSION_NUMBER,
                Key.REFERRING_PHYSICIAN,
                Key.STUDY_DESCRIPTION,
                Key.SERIES_DESCRIPTION,
                Key.REQUESTED_PROCEDURE_ID});

    private String mKey;
	private String mDatabaseKey;
	private String mOperator;
	private String mLabel;

	public SearchField(String key, String label, String operator, String databaseKey) {
        mKey = key;
		mLabel = label;
        mDatabaseKey = databaseKey;
		setOperator(operator);
	}

    SearchField(String key, String configString) {

        mKey = key;

		// Example: "Patient %|C|PAT_ID" yields label "Patient #", operator CONTAINS and database
		// key PAT_ID.
		List tokens = StringSplit.split(configString, "|", false);

        // With a null or empty token list, label, operator and database key all stay null; with
        // one or two tokens, get(1) or get(2) throws IndexOutOfBoundsException.
        if (tokens != null && tokens.size() > 0) {
            mLabel = ((String) tokens.get(0)).replace('%', '#');
            setOperator((String) tokens.get(1));
            mDatabaseKey = (String) tokens.get(2);
        }
    }

    public String getKey() {
        return mKey;
    }

    public String getDatabaseKey() {
        return mDatabaseKey;
    }

	private void setOperator(String operator) {
		// The match is case-sensitive, so "c" is rejected; a null operator throws
		// NullPointerException from equals.
		if (operator.equals("C")) {
			mOperator = Operator.CONTAINS;
		}

		else if (operator.equals("B")) {
			mOperator = Operator.BEGINS_WITH;
		}

		else {
			throw new IllegalArgumentException("Bad search field operator: must be 'C' or 'B'");
		}
	}

	public String getOperator() {
		return mOperator;
	}

	public String getLabel() {
		return mLabel;
	}

    public static String getConfigKey(int i) {
        // Converts a 0-based position to a 1-based key: getConfigKey(0) is "SearchField1".
        return CONFIG_KEY_PREFIX + (i + 1);
    }

    public static final String getKey(int i) {
        // Valid only for 0 to 6; any other value throws IndexOutOfBoundsException.
        return (String) mKeys.get(i);
    }

    /**
     * A default is replaced only by a known key: ("accessionNumber", "bogus") gives
     * [accessionNumber, patientName].
     */
    public static String[] getPreferredSearchFieldKeys(String keyInEng, String keyInFr) {

        String[] fieldKeys = new String[2];

        fieldKeys[0] = Key.PATIENT_ID;
        fieldKeys[1] = Key.PATIENT_NAME;

        // the only way these keys should not already exist in the list is if they were defined
        // incorrectly in the configuration

        if (mKeys.contains(keyInEng)) {
            fieldKeys[0] = keyInEng;
        }

        if (mKeys.contains(keyInFr)) {
            fieldKeys[1] = keyInFr;
        }

        return fieldKeys;
    }

    public static int[] getPreferredSearchFieldIndices(String keyInEng, String keyInFr) {

        String[] preferredKeys = getPreferredSearchFieldKeys(keyInEng, keyInFr);

        int[] indices = new int[2];

        // Both keys are always members of mKeys, so indexOf never returns -1; the example above
        // gives [2, 1].
        indices[0] = mKeys.indexOf(preferredKeys[0]);
        indices[1] = mKeys.indexOf(preferredKeys[1]);

        return indices;
    }
}
