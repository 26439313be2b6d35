package DataModels.SearchFramework;

/**
 * This package's own interface, not java.lang.Comparable; inside this package the simple name
 * refers to this one.
 */
public interface Comparable
{

    /**
     * Returns String representation of this object that can be used for SQL query.
     * For example, one can implement this method for the Date class so that the
     * returned String is formatted according to the database server SQL restrictions.
     */
    public String getSqlWildCard();

    /**
     * Returns String representation of this object that can be used for DICOM query.
     *
     */
    public String getDicomWildCard();

    public String toString();
}
