package QuameNia;

/**
 * Contents of a layout protocol. The List getters have no setters, so callers change those
 * properties by editing the returned list itself.
 */
public interface XmlLayoutProtocolType
{


    /**
     * Gets the value of the showReport property.
     * 
     */
    boolean isShowReport();

    /**
     * Sets the value of the showReport property.
     * 
     */
    void setShowReport(boolean value);

    /**
     * Gets a value indicating whether the showReport property was set.
     * 
     */
    boolean isSetShowReport();

    /**
     * Marks the showReport property as not being set.
     */
    void unsetShowReport();

    /**
     * Gets the value of the seriesMatch property.
     * 
     */
    java.util.List getSeriesMatch();

    /**
     * Gets a value indicating whether the seriesMatch property was set.
     * 
     */
    boolean isSetSeriesMatch();

    /**
     * Marks the seriesMatch property as not being set.
     */
    void unsetSeriesMatch();

    /**
     * Gets the value of the seriesLayout property.
     * 
     */
    QuameNia.XmlGridLayoutType getSeriesLayout();

    /**
     * Sets the value of the seriesLayout property.
     * 
     */
    void setSeriesLayout(QuameNia.XmlGridLayoutType value);

    /**
     * Gets a value indicating whether the seriesLayout property was set.
     * 
     */
    boolean isSetSeriesLayout();

    /**
     * Marks the seriesLayout property as not being set.
     */
    void unsetSeriesLayout();

    /**
     * Gets the value of the schemaVersion property.
     * 
     */
    int getSchemaVersion();

    /**
     * Sets the value of the schemaVersion property.
     * 
     */
    void setSchemaVersion(int value);

    /**
     * Gets a value indicating whether the schemaVersion property was set.
     * 
     */
    boolean isSetSchemaVersion();

    /**
     * Marks the schemaVersion property as not being set.
     */
    void unsetSchemaVersion();

    /**
     * Gets the value of the studyMatch property.
     * 
     * @return
     *     possible object is
     *     {@link BridaRo.XmlMatchType}
     */
    BridaRo.XmlMatchType getStudyMatch();

    /**
     * Sets the value of the studyMatch property.
     * 
     * @param value
     *     allowed object is
     *     {@link BridaRo.XmlMatchType}
     */
    void setStudyMatch(BridaRo.XmlMatchType value);

    /**
     * Gets a value indicating whether the studyMatch property was set.
     * 
     */
    boolean isSetStudyMatch();

    /**
     * Marks the studyMatch property as not being set.
     */
    void unsetStudyMatch();

    /**
     * Gets the value of the schemaVersionMinor property.
     * 
     */
    int getSchemaVersionMinor();

    /**
     * Sets the value of the schemaVersionMinor property.
     * 
     */
    void setSchemaVersionMinor(int value);

    /**
     * Gets a value indicating whether the schemaVersionMinor property was set.
     * 
     */
    boolean isSetSchemaVersionMinor();

    /**
     * Marks the schemaVersionMinor property as not being set.
     */
    void unsetSchemaVersionMinor();

    /**
     * Gets the value of the seriesViewDescription property.
     * 
     */
    java.util.List getSeriesViewDescription();

    /**
     * Gets a value indicating whether the seriesViewDescription property was set.
     * 
     */
    boolean isSetSeriesViewDescription();

    /**
     * Marks the seriesViewDescription property as not being set.
     */
    void unsetSeriesViewDescription();

    /**
     * The layout name.
     * 
     */
    String getName();

    /**
     * The layout name.
     * 
     */
    void setName(String value);

    /**
     * Gets a value indicating whether the name property was set.
     * 
     */
    boolean isSetName();

    /**
     * Marks the name property as not being set.
     */
    void unsetName();

    /**
     * Gets the value of the windowLevelPreset property.
     * 
     */
    java.util.List getWindowLevelPreset();

    /**
     * Gets a value indicating whether the windowLevelPreset property was set.
     * 
     */
    boolean isSetWindowLevelPreset();

    /**
     * Marks the windowLevelPreset property as not being set.
     */
    void unsetWindowLevelPreset();

    /**
     * The grid entries.
     * 
     */
    java.util.List getSeriesGridEntry();

    /**
     * Gets a value indicating whether the seriesGridEntry property was set.
     * 
     */
    boolean isSetSeriesGridEntry();

    /**
     * Marks the seriesGridEntry property as not being set.
     */
    void unsetSeriesGridEntry();

    /**
     * Gets the value of the schemaVersionMajor property.
     * 
     */
    int getSchemaVersionMajor();

    /**
     * Sets the value of the schemaVersionMajor property.
     * 
     */
    void setSchemaVersionMajor(int value);

    /**
     * Gets a value indicating whether the schemaVersionMajor property was set.
     * 
     */
    boolean isSetSchemaVersionMajor();

    /**
     * Marks the schemaVersionMajor property as not being set.
     */
    void unsetSchemaVersionMajor();

}
