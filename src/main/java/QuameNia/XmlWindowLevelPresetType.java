package QuameNia;

/**
 * A named preset of centre and width, optionally tied to a keycode.
 */
public interface XmlWindowLevelPresetType
{


    /**
     * Gets the value of the centre property.
     * 
     */
    double getCentre();

    /**
     * Sets the value of the centre property.
     * 
     */
    void setCentre(double value);

    /**
     * Gets a value indicating whether the centre property was set.
     * 
     */
    boolean isSetCentre();

    /**
     * Marks the centre property as not being set.
     */
    void unsetCentre();

    /**
     * Gets the value of the keycode property.
     * 
     */
    int getKeycode();

    /**
     * Sets the value of the keycode property.
     * 
     */
    void setKeycode(int value);

    /**
     * Gets a value indicating whether the keycode property was set.
     * 
     */
    boolean isSetKeycode();

    /**
     * Marks the keycode property as not being set.
     */
    void unsetKeycode();

    /**
     * Gets the value of the width property.
     * 
     */
    double getWidth();

    /**
     * Sets the value of the width property.
     * 
     */
    void setWidth(double value);

    /**
     * Gets a value indicating whether the width property was set.
     * 
     */
    boolean isSetWidth();

    /**
     * Marks the width property as not being set.
     */
    void unsetWidth();

    /**
     * Gets the value of the name property.
     * 
     */
    String getName();

    /**
     * Sets the value of the name property.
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

}
