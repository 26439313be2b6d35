package QuameNia;

/**
 * Places one series in the grid by study index and series view description index, or by
 * seriesMatchName.
 */
public interface XmlSeriesGridEntryType
{


    /**
     * Gets the value of the studyIndex property.
     * 
     */
    int getStudyIndex();

    /**
     * Sets the value of the studyIndex property.
     * 
     */
    void setStudyIndex(int value);

    /**
     * Gets a value indicating whether the studyIndex property was set.
     * 
     */
    boolean isSetStudyIndex();

    /**
     * Marks the studyIndex property as not being set.
     */
    void unsetStudyIndex();

    /**
     * Gets the value of the seriesViewDescriptionIndex property.
     * 
     */
    int getSeriesViewDescriptionIndex();

    /**
     * Sets the value of the seriesViewDescriptionIndex property.
     * 
     */
    void setSeriesViewDescriptionIndex(int value);

    /**
     * Gets a value indicating whether the seriesViewDescriptionIndex property was set.
     * 
     */
    boolean isSetSeriesViewDescriptionIndex();

    /**
     * Marks the seriesViewDescriptionIndex property as not being set.
     */
    void unsetSeriesViewDescriptionIndex();

    /**
     * Gets the value of the seriesMatchName property.
     * 
     */
    String getSeriesMatchName();

    /**
     * Sets the value of the seriesMatchName property.
     * 
     */
    void setSeriesMatchName(String value);

    /**
     * Gets a value indicating whether the seriesMatchName property was set.
     * 
     */
    boolean isSetSeriesMatchName();

    /**
     * Marks the seriesMatchName property as not being set.
     */
    void unsetSeriesMatchName();

    /**
     * Gets the value of the optional property.
     * 
     */
    boolean isOptional();

    /**
     * Sets the value of the optional property.
     * 
     */
    void setOptional(boolean value);

    /**
     * Gets a value indicating whether the optional property was set.
     * 
     */
    boolean isSetOptional();

    /**
     * Marks the optional property as not being set.
     */
    void unsetOptional();

}
