package DataTransformation;

import StringUtilities.StringEscape;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Creates and returns arrays of primitives from specific Collection objects
 */
public class Transform 
{
    /**
     * Returns an array of integers built from a Collection of Integer.
     * @param c the Collection with integer objects
     * @return the corresponding array of int
     */
    public static int[] getArrayFromIntegerCollection(Collection c) 
    {
        // Every element must be a non-null Integer, or the cast or unboxing throws.
        int[] rv = new int[c.size()];
        Iterator it = c.iterator();
        int i = 0;
        while (it.hasNext()) { rv[i++] = ((Integer) it.next()).intValue(); }
        return rv;
    }
    
    /**
     * Returns an array of doubles built from a Collection of Number objects.
     * @param c the Collection with Number objects.
     * @return the corresponding array of double
     */
    public static double[] getArrayFromDoubleCollection(Collection c)
    {
        double[] rv = new double[c.size()];
        Iterator it = c.iterator();
        int i = 0;
        // Any Number is accepted; Long values beyond 2^53 lose precision as doubles.
        while (it.hasNext()) { rv[i++] = ((Number)it.next()).doubleValue(); }
        return rv;
    }
    
    /**
     * Returns an array of String built from a Collection of String objects.
     * @param c the Collection with String objects.
     * @return the corresponding array of String
     */
    public static String[] getArrayFromStringCollection(Collection c)
    {
        String[] rv = new String[c.size()];
        Iterator it = c.iterator();
        int i = 0;
        // Null elements are copied as null; a non-String element throws ClassCastException.
        while (it.hasNext()) { rv[i++] = (String)it.next(); }
        return rv;
    }

    /**
     * Returns an array of String built from a Hashtable.  This is a straight
     * translation from the keySet() of the hash to a String[].
     * @param h the Hashtable
     * @return the corresponding array of String
     */
    public static String[] getArrayFromHashKeys(Hashtable h) 
    {
        // Every key must be a String; order follows the Hashtable's key iteration, not insertion.
        return
            Transform.getArrayFromStringCollection(h.keySet());
    }

    /**
     * Returns an array of String built from a Vector of Strings objects.
     * @param v the vector of Strings
     * @return the corresponding array of String
     */
    public static String[] getArrayFromVector(Vector v)
    {
        return Transform.getArrayFromStringCollection(v);
    }

    /**
     * Returns a javascript list of the keys in a hashtable which define them as global variables also containing their
     * values in a well formed javascript string.
     * @param variables the map of key or variable names to the variable values
     * @return the javascript string that defines the variables in a list
     */
    public static String getJavascriptParameterList(Map variables)
    {
        // The buffer is pre-sized at about 20 characters per variable, only as a growth hint.
        StringBuffer javascript = new StringBuffer(variables.size() * 20);
        for (Iterator iterator = variables.keySet().iterator(); iterator.hasNext();) {
            String name = (String)iterator.next();
            javascript.append(name);
            javascript.append(" = \"");
            // Values must be Strings; backslashes, line breaks and double quotes are escaped here, and names are written
            // unescaped.
            String value = (String)variables.get(name);
            if (value != null) {
                value = value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
            }
            javascript.append(StringEscape.escapeCharacters(value, "\"", "\\"));
            javascript.append("\";");
            javascript.append("\n");
        }
        return javascript.toString();
    }

    private static void testGetJavascriptParameterList() 
    {
        Hashtable variables = new Hashtable();
        variables.put("__USERNAME__", "sampleuser");
        variables.put("__COLOR__", "green");
        variables.put("__CAR__", "Honda");
        variables.put("__LAST_NAME__", "O'Reilly");
        variables.put("__QUOTE__", "You are \"ugly\"");
        System.out.println("----> "+Transform.getJavascriptParameterList(variables));
    }
    
    public static void main(String args[]) 
    {
        Transform.testGetJavascriptParameterList();
    }
}
