package DataStructures;

/**
 * Holds a pair of data
 */
public class Pair
{
    private Object mFirst;
    private Object mSecond;

    /**
     * Constructor
     */
    public Pair(Object first, Object second)
    {
        mFirst = first;
        mSecond = second;
    }

    /**
     * Returns the first object of the pair.
     * @return the first object
     */
    public Object getFirst()
    {
        return mFirst;
    }

    /**
     * Returns the second object of the pair.
     * @return the second object
     */
    public Object getSecond()
    {
        return mSecond;
    }

    /**
     * Returns a string representation of the object
     */
    public String toString()
    {
        // Null first or second values throw NullPointerException here.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<");
        buffer.append(mFirst.toString());
        buffer.append(",");
        buffer.append(mSecond.toString());
        buffer.append(">");

        return buffer.toString();
    }

    /**
     * Returns true if this pair equlas the given pair.
     */
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        } else if (obj instanceof Pair) {
            Pair pair = (Pair) obj;
            // Both members must be non-null, or equals throws NullPointerException.
            return mFirst.equals(pair.getFirst()) && mSecond.equals(pair.getSecond());
        } else {
            return false;
        }
    }

    /**
     * Returns a hashcode
     */
    public int hashCode()
    {
        // XOR makes <a,b> and <b,a> hash alike, which is allowed since equality is
        // order-sensitive.
        return mFirst.hashCode() ^ mSecond.hashCode();
    }
}
