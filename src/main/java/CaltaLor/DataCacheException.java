package CaltaLor;

/**
 * Checked exception that is thrown when the underlying KDU library throws an error.
 */
public class DataCacheException extends Exception {
    /**
     * The message normally comes from the Kdu exception's toString.
     */
    public DataCacheException(String message) {
        super(message);
    }
}
