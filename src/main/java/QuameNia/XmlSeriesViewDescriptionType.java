package QuameNia;

/**
 * Per-series display settings. Primitive getters such as getPanX() give no sign of absence, so
 * check the matching isSet method first.
 */
public interface XmlSeriesViewDescriptionType
{


    /**
     * Gets the value of the dragInterpolation property.
     * 
     */
    String getDragInterpolation();

    /**
     * Sets the value of the dragInterpolation property.
     * 
     */
    void setDragInterpolation(String value);

    /**
     * Gets a value indicating whether the dragInterpolation property was set.
     * 
     */
    boolean isSetDragInterpolation();

    /**
     * Marks the dragInterpolation property as not being set.
     */
    void unsetDragInterpolation();

    /**
     * Gets the value of the panX property.
     * 
     */
    double getPanX();

    /**
     * Sets the value of the panX property.
     * 
     */
    void setPanX(double value);

    /**
     * Gets a value indicating whether the panX property was set.
     * 
     */
    boolean isSetPanX();

    /**
     * Marks the panX property as not being set.
     */
    void unsetPanX();

    /**
     * Gets the value of the panY property.
     * 
     */
    double getPanY();

    /**
     * Sets the value of the panY property.
     * 
     */
    void setPanY(double value);

    /**
     * Gets a value indicating whether the panY property was set.
     * 
     */
    boolean isSetPanY();

    /**
     * Marks the panY property as not being set.
     */
    void unsetPanY();

    /**
     * Gets the value of the windowLevel property.
     * 
     * @return
     *     possible object is
     *     {@link QuameNia.XmlWindowLevelType}
     */
    QuameNia.XmlWindowLevelType getWindowLevel();

    /**
     * Sets the value of the windowLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link QuameNia.XmlWindowLevelType}
     */
    void setWindowLevel(QuameNia.XmlWindowLevelType value);

    /**
     * Gets a value indicating whether the windowLevel property was set.
     * 
     */
    boolean isSetWindowLevel();

    /**
     * Marks the windowLevel property as not being set.
     */
    void unsetWindowLevel();

    /**
     * Gets the value of the flipVertical property.
     * 
     */
    boolean isFlipVertical();

    /**
     * Sets the value of the flipVertical property.
     * 
     */
    void setFlipVertical(boolean value);

    /**
     * Gets a value indicating whether the flipVertical property was set.
     * 
     */
    boolean isSetFlipVertical();

    /**
     * Marks the flipVertical property as not being set.
     */
    void unsetFlipVertical();

    /**
     * Gets the value of the colourmapMode property.
     * 
     */
    String getColourmapMode();

    /**
     * Sets the value of the colourmapMode property.
     * 
     */
    void setColourmapMode(String value);

    /**
     * Gets a value indicating whether the colourmapMode property was set.
     * 
     */
    boolean isSetColourmapMode();

    /**
     * Marks the colourmapMode property as not being set.
     */
    void unsetColourmapMode();

    /**
     * Gets the value of the rotationAngle property.
     * 
     */
    double getRotationAngle();

    /**
     * Sets the value of the rotationAngle property.
     * 
     */
    void setRotationAngle(double value);

    /**
     * Gets a value indicating whether the rotationAngle property was set.
     * 
     */
    boolean isSetRotationAngle();

    /**
     * Marks the rotationAngle property as not being set.
     */
    void unsetRotationAngle();

    /**
     * Gets the value of the initialCursorLocation property.
     * 
     */
    String getInitialCursorLocation();

    /**
     * Sets the value of the initialCursorLocation property.
     * 
     */
    void setInitialCursorLocation(String value);

    /**
     * Gets a value indicating whether the initialCursorLocation property was set.
     * 
     */
    boolean isSetInitialCursorLocation();

    /**
     * Marks the initialCursorLocation property as not being set.
     */
    void unsetInitialCursorLocation();

    /**
     * Gets the value of the referenceLineMode property.
     * 
     */
    String getReferenceLineMode();

    /**
     * Sets the value of the referenceLineMode property.
     * 
     */
    void setReferenceLineMode(String value);

    /**
     * Gets a value indicating whether the referenceLineMode property was set.
     * 
     */
    boolean isSetReferenceLineMode();

    /**
     * Marks the referenceLineMode property as not being set.
     */
    void unsetReferenceLineMode();

    /**
     * Gets the value of the show3DCursor property.
     * 
     */
    boolean isShow3DCursor();

    /**
     * Sets the value of the show3DCursor property.
     * 
     */
    void setShow3DCursor(boolean value);

    /**
     * Gets a value indicating whether the show3DCursor property was set.
     * 
     */
    boolean isSetShow3DCursor();

    /**
     * Marks the show3DCursor property as not being set.
     */
    void unsetShow3DCursor();

    /**
     * Gets the value of the imageLayout property.
     * 
     * @return
     *     possible object is
     *     {@link QuameNia.XmlGridLayoutType}
     */
    QuameNia.XmlGridLayoutType getImageLayout();

    /**
     * Sets the value of the imageLayout property.
     * 
     * @param value
     *     allowed object is
     *     {@link QuameNia.XmlGridLayoutType}
     */
    void setImageLayout(QuameNia.XmlGridLayoutType value);

    /**
     * Gets a value indicating whether the imageLayout property was set.
     * 
     */
    boolean isSetImageLayout();

    /**
     * Marks the imageLayout property as not being set.
     */
    void unsetImageLayout();

    /**
     * Gets the value of the referenceLinesEnabled property.
     * 
     */
    boolean isReferenceLinesEnabled();

    /**
     * Sets the value of the referenceLinesEnabled property.
     * 
     */
    void setReferenceLinesEnabled(boolean value);

    /**
     * Gets a value indicating whether the referenceLinesEnabled property was set.
     * 
     */
    boolean isSetReferenceLinesEnabled();

    /**
     * Marks the referenceLinesEnabled property as not being set.
     */
    void unsetReferenceLinesEnabled();

    /**
     * Gets the value of the flipHorizontal property.
     * 
     */
    boolean isFlipHorizontal();

    /**
     * Sets the value of the flipHorizontal property.
     * 
     */
    void setFlipHorizontal(boolean value);

    /**
     * Gets a value indicating whether the flipHorizontal property was set.
     * 
     */
    boolean isSetFlipHorizontal();

    /**
     * Marks the flipHorizontal property as not being set.
     */
    void unsetFlipHorizontal();

    /**
     * Gets the value of the relativeZoomFactor property.
     * 
     */
    double getRelativeZoomFactor();

    /**
     * Sets the value of the relativeZoomFactor property.
     * 
     */
    void setRelativeZoomFactor(double value);

    /**
     * Gets a value indicating whether the relativeZoomFactor property was set.
     * 
     */
    boolean isSetRelativeZoomFactor();

    /**
     * Marks the relativeZoomFactor property as not being set.
     */
    void unsetRelativeZoomFactor();

    /**
     * Gets the value of the showOrientation property.
     * 
     */
    boolean isShowOrientation();

    /**
     * Sets the value of the showOrientation property.
     * 
     */
    void setShowOrientation(boolean value);

    /**
     * Gets a value indicating whether the showOrientation property was set.
     * 
     */
    boolean isSetShowOrientation();

    /**
     * Marks the showOrientation property as not being set.
     */
    void unsetShowOrientation();

    /**
     * Gets the value of the showOverlay property.
     * 
     */
    boolean isShowOverlay();

    /**
     * Sets the value of the showOverlay property.
     * 
     */
    void setShowOverlay(boolean value);

    /**
     * Gets a value indicating whether the showOverlay property was set.
     * 
     */
    boolean isSetShowOverlay();

    /**
     * Marks the showOverlay property as not being set.
     */
    void unsetShowOverlay();

}
