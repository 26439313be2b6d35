package LandeNor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration file of sections, each a list of keys and values:
 * <pre>
 * # comment
 * [SECTION]
 * key=value
 * </pre>
 * Read parses the source; the getters then look up sections and values by name.
 */
public class ControlFile
{
    private final String mName;
    /**
     * Null means Read opens the file named mName. A given reader is closed at the end of Read,
     * like the file.
     */
    private Reader mReader;
    /**
     * A LinkedHashMap keeps sections in file order, which GetSectionsStartingWith relies on.
     */
    private final Map mSections = new LinkedHashMap();

    /** A control file read from the named file. */
    public ControlFile(String filename)
    {
        mName = filename;
    }

    public ControlFile(Reader reader, String name)
    {
        mName = name;
        mReader = reader;
    }

    public ControlFile(InputStream in, String name)
    {
        this(new InputStreamReader(in), name);
    }

    public void Read() throws ControlFileException
    {
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(mReader != null ? mReader : new FileReader(mName));
            // Cleared after the source opens, so a Read that cannot open keeps the earlier
            // content. A repeated Read replaces content rather than merging.
            mSections.clear();
            Map section = null;
            String line;
            // Every line is counted, blank and comment lines too, so the numbers in errors match
            // the file.
            for (int number = 1; (line = in.readLine()) != null; number++)
            {
                line = line.trim();
                // Comments are whole lines only. In "key=value # note" the # and the rest stay in
                // the value.
                if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
                {
                    continue;
                }
                // A section name that appears again continues the earlier section. Its keys are
                // added there, and a later value for a key replaces the earlier one.
                if (line.startsWith("[") && line.endsWith("]"))
                {
                    // The name is trimmed: "[ A ]" names section A.
                    String name = line.substring(1, line.length() - 1).trim();
                    section = (Map) mSections.get(name);
                    if (section == null)
                    {
                        section = new LinkedHashMap();
                        mSections.put(name, section);
                    }
                    continue;
                }
                // The split is at the first '=', so values may contain '='. "path=a=b" gives key
                // path and value "a=b".
                int equals = line.indexOf('=');
                // A key line before any section header, or a line without '=', stops the read with
                // the line's number.
                if (section == null || equals < 0)
                {
                    throw new ControlFileException(mName + ":" + number + ": expected [SECTION] or key=value: " + line);
                }
                section.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        catch (IOException e)
        {
            // Only the message of the IOException is kept, with the name of the source.
            throw new ControlFileException("Cannot read " + mName + ": " + e.getMessage());
        }
        finally
        {
            // A failure to close is ignored, so it cannot hide the outcome of the read.
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /** The keys and values of the section in file order, or null when there is no such section. */
    public Map GetSectionOrdered(String section)
    {
        Map values = (Map) mSections.get(section);
        // A copy is returned, so callers cannot change the parsed content.
        return values == null ? null : new LinkedHashMap(values);
    }

    /** The keys and values of the section, or null when there is no such section. */
    public Hashtable GetSection(String section)
    {
        Map values = (Map) mSections.get(section);
        // The Hashtable copy loses file order; use GetSectionOrdered for order. Values are never
        // null, which Hashtable would reject.
        return values == null ? null : new Hashtable(values);
    }

    /** The names of the sections that start with the prefix, in file order. */
    public List GetSectionsStartingWith(String prefix)
    {
        // An empty prefix matches every section.
        List names = new ArrayList();
        for (Iterator i = mSections.keySet().iterator(); i.hasNext();)
        {
            String name = (String) i.next();
            if (name.startsWith(prefix))
            {
                names.add(name);
            }
        }
        return names;
    }

    /** The value of the key in the section, or null. */
    public String GetValue(String section, String key)
    {
        Map values = (Map) mSections.get(section);
        return values == null ? null : (String) values.get(key);
    }

    /** The value of the key in the section, or an empty string when there is none. */
    public String GetStringValue(String section, String key)
    {
        String value = GetValue(section, key);
        // An empty string is also what a key given with no value yields, so the two cases are not
        // told apart here.
        return value == null ? "" : value;
    }

    /** @throws NumberFormatException when the value is missing or not an integer */
    public int GetIntValue(String section, String key)
    {
        // A missing value also throws NumberFormatException, so callers handle one exception type.
        return Integer.parseInt(require(section, key));
    }

    /** @throws NumberFormatException when the value is missing or not a number */
    public double GetDoubleValue(String section, String key)
    {
        return Double.parseDouble(require(section, key));
    }

    /** true, yes or 1; false, no or 0. @throws NumberFormatException for anything else */
    public boolean GetBooleanValue(String section, String key)
    {
        String value = require(section, key);
        // The words are matched ignoring case, "1" and "0" exactly. Values were trimmed when read.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"))
        {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equals("0"))
        {
            return false;
        }
        throw new NumberFormatException("Not a boolean: " + value);
    }

    private String require(String section, String key)
    {
        String value = GetValue(section, key);
        if (value == null)
        {
            throw new NumberFormatException("No value for " + key + " in [" + section + "]");
        }
        return value;
    }

    /**
     * A section that exists but holds no keys passes.
     */
    public void requireSection(String section) throws ControlFileException
    {
        if (!mSections.containsKey(section))
        {
            throw new ControlFileException("No section [" + section + "] in " + mName);
        }
    }

    /**
     * The NumberFormatException is turned into a ControlFileException with the same message.
     */
    public double requireDouble(String section, String key) throws ControlFileException
    {
        try
        {
            return GetDoubleValue(section, key);
        }
        catch (NumberFormatException e)
        {
            throw new ControlFileException(e.getMessage());
        }
    }

    public boolean requireBoolean(String section, String key) throws ControlFileException
    {
        try
        {
            return GetBooleanValue(section, key);
        }
        catch (NumberFormatException e)
        {
            throw new ControlFileException(e.getMessage());
        }
    }
}
