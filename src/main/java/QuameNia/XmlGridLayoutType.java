package QuameNia;

/**
 * Grid dimensions plus a compact flag. Each property has an isSet/unset pair that separates an
 * absent value from a default such as 0 or false.
 */
public interface XmlGridLayoutType
{


    /**
     * Gets the value of the numberOfRows property.
     * 
     */
    int getNumberOfRows();

    /**
     * Sets the value of the numberOfRows property.
     * 
     */
    void setNumberOfRows(int value);

    /**
     * Gets a value indicating whether the numberOfRows property was set.
     * 
     */
    boolean isSetNumberOfRows();

    /**
     * Marks the numberOfRows property as not being set.
     */
    void unsetNumberOfRows();

    /**
     * Gets the value of the numberOfColumns property.
     * 
     */
    int getNumberOfColumns();

    /**
     * Sets the value of the numberOfColumns property.
     * 
     */
    void setNumberOfColumns(int value);

    /**
     * Gets a value indicating whether the numberOfColumns property was set.
     * 
     */
    boolean isSetNumberOfColumns();

    /**
     * Marks the numberOfColumns property as not being set.
     */
    void unsetNumberOfColumns();

    /**
     * Gets the value of the compactLayout property.
     * 
     */
    boolean isCompactLayout();

    /**
     * Sets the value of the compactLayout property.
     * 
     */
    void setCompactLayout(boolean value);

    /**
     * Gets a value indicating whether the compactLayout property was set.
     * 
     */
    boolean isSetCompactLayout();

    /**
     * Marks the compactLayout property as not being set.
     */
    void unsetCompactLayout();

}
