package SoldeRo.Search;

import StringUtilities.StringSplit;

import com.syrobex.table.lib.TableColumnProperties;

import java.util.List;

/**
 * Column properties for a search display field, with the configuration
 * key prefixes for the study and series display fields.
 * 
 * Format:
 * 
 * In instances where a DisplayFieldParameters object is converted to a
 * string, it is of the form:
 *      FieldName|PixelWidth|Title
 * where:
 *  - '%' characters in FieldName are converted to '#'
 *  - PixelWidth is the number of pixels wide the column is
 *  - Title is the title for the column in the results table
 * 
 * An example:
 *  "AccNum|83|Acc Num"
 */
public class DisplayFieldParameters
    extends TableColumnProperties
{
    public static final String STUDY_DISPLAY_FIELD_KEY  = "StudyDisplayField";
    public static final String SERIES_DISPLAY_FIELD_KEY = "SeriesDisplayField";

    /**
     * Sole constructor.
     *
     * @param fieldName the internal name associated to this column (i.e.
     *      Acc Num).
     * @param width The number of pixels wide the column is.
     * @param title The title to display for this column in the results table.
     */
    public DisplayFieldParameters (
        String fieldName,
        int    width,
        String title
    )
    {
        // The superclass takes its arguments in the order title, width, field name, the reverse of
        // this constructor's first and last parameters.
        super (title, width, fieldName);
    }

    /**
     * Create a DisplayFieldParameters out of a previously converted string.
     *
     * @param input The input string. See the format for DisplayFieldParameters
     *      to known how to construct the string.
     */
    public DisplayFieldParameters (
        String input
    )
    {
        // Expects "FieldName|PixelWidth|Title", e.g. "AccNum|83|Acc Num" gives field "AccNum",
        // width 83 and title "Acc Num".
        List values = StringSplit.split (input, "|", false);

        // Empty or unsplittable input leaves the column properties unset rather than failing.
        if (values == null || values.size () <= 0)
            return;

        // '%' in the stored field name is turned back into '#', e.g. "Acc%" becomes "Acc#".
        String fieldName = ((String) values.get (0)).replace ('%', '#');
        // A non-numeric width throws NumberFormatException, and fewer than three values throws
        // IndexOutOfBoundsException.
        int    width     = Integer.parseInt ((String) values.get (1));
        String title     = (String) values.get (2);

        setProperties (title, width, fieldName);
    }

    /**
     * Prefix configuration file keys for the passed search level.
     *
     * @param isStudy true if the prefix is the study (default) search list, false
     *      for the series (default) search list.
     *
     * @return the prefix for the requested search level.
     */
    public static String getConfigKeyPrefix (
        boolean isStudy
    )
    {
        // Study and series display fields are stored under separate configuration key prefixes.
        return (isStudy) ?
            STUDY_DISPLAY_FIELD_KEY :
            SERIES_DISPLAY_FIELD_KEY;
    }
}
