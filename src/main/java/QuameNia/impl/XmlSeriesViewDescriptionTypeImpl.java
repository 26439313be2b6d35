/*
 * Stores the display settings of a series view and converts them to and from XML. Each primitive
 * setting keeps a value field plus a has_ flag, while each string setting and each of the two
 * nested objects uses null to mean unset. serializeElementBody writes one child element per
 * setting in a fixed sequence. The inner Unmarshaller walks that same sequence as a numbered state
 * machine: it parses element text into the enclosing object's fields and hands the grid layout and
 * window level parts to child handlers. createRawValidator and the class lookups rely on static
 * caches that are filled on first use.
 */
package QuameNia.impl;

import QuameNia.XmlGridLayoutType;
import QuameNia.XmlSeriesViewDescriptionType;
import QuameNia.XmlWindowLevelType;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlSeriesViewDescriptionTypeImpl implements XmlSeriesViewDescriptionType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Like the other String and object-typed fields, null marks this setting as absent, so it
     * needs no separate has_ flag; isSetDragInterpolation only tests for null.
     */
    protected String _DragInterpolation;
    /**
     * A primitive cannot hold null, so this flag records whether _PanX carries a real value. Only
     * setPanX and the unmarshaller's PanX text parser turn it on.
     */
    protected boolean has_PanX;
    /**
     * Keeps its last value even after unsetPanX, because unsetting only clears has_PanX.
     */
    protected double _PanX;
    protected boolean has_PanY;
    protected double _PanY;
    /**
     * Filled either through setWindowLevel or by the unmarshaller when it creates an
     * XmlWindowLevelTypeImpl child in state 22.
     */
    protected XmlWindowLevelType _WindowLevel;
    protected boolean has_FlipVertical;
    protected boolean _FlipVertical;
    protected String _ColourmapMode;
    protected boolean has_RotationAngle;
    protected double _RotationAngle;
    protected String _InitialCursorLocation;
    protected String _ReferenceLineMode;
    protected boolean has_Show3DCursor;
    protected boolean _Show3DCursor;
    /**
     * Filled either through setImageLayout or by the unmarshaller, which creates an
     * XmlGridLayoutTypeImpl child in state 1 from a NumberOfRows element or a CompactLayout
     * attribute.
     */
    protected XmlGridLayoutType _ImageLayout;
    protected boolean has_ReferenceLinesEnabled;
    protected boolean _ReferenceLinesEnabled;
    protected boolean has_FlipHorizontal;
    protected boolean _FlipHorizontal;
    protected boolean has_RelativeZoomFactor;
    protected double _RelativeZoomFactor;
    protected boolean has_ShowOrientation;
    protected boolean _ShowOrientation;
    protected boolean has_ShowOverlay;
    protected boolean _ShowOverlay;
    /**
     * Resolved once while the class initialises: the first use stores the loaded class in
     * jaxbVersionClass, and later reads reuse it. If the class cannot be found, loadClass throws
     * NoClassDefFoundError, so this class fails to initialise.
     */
    public final static Class version = (XmlSeriesViewDescriptionTypeImpl.jaxbVersionClass == null)?(XmlSeriesViewDescriptionTypeImpl.jaxbVersionClass = loadClass("QuameNia.impl.JAXBVersion")):XmlSeriesViewDescriptionTypeImpl.jaxbVersionClass;
    /**
     * Shared by all instances. createRawValidator builds it on its first call and reuses it
     * afterwards.
     */
    private static Grammar schemaFragment;
    /**
     * These Class caches start out null and are filled by loadClass the first time a lookup needs
     * them. Each later lookup skips the reflection call.
     */
    static Class jaxbVersionClass;
    static Class primaryInterfaceClass;
    static Class xmlGridLayoutTypeImplClass;
    static Class xmlWindowLevelTypeImplClass;

    /**
     * Does the same lazy lookup as getPrimaryInterface and shares the primaryInterfaceClass cache
     * with it.
     */
    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        if (primaryInterfaceClass == null) {
            primaryInterfaceClass = loadClass("QuameNia.XmlSeriesViewDescriptionType");
        }
        return primaryInterfaceClass;
    }

    /**
     * Returns null when the setting is absent, either because it was never set or because it was
     * unset.
     */
    public String getDragInterpolation() {
        return _DragInterpolation;
    }

    /**
     * Passing null has the same effect as unsetDragInterpolation.
     */
    public void setDragInterpolation(String value) {
        _DragInterpolation = value;
    }

    public boolean isSetDragInterpolation() {
        return (_DragInterpolation!= null);
    }

    public void unsetDragInterpolation() {
        _DragInterpolation = null;
    }

    /**
     * Returns the stored number without checking has_PanX. It gives 0.0 before any set, and the
     * last value after unsetPanX, so callers should test isSetPanX first.
     */
    public double getPanX() {
        return _PanX;
    }

    /**
     * Sets the value before the flag, so isSetPanX reports true only once a value is present.
     */
    public void setPanX(double value) {
        _PanX = value;
        has_PanX = true;
    }

    public boolean isSetPanX() {
        return has_PanX;
    }

    /**
     * Leaves _PanX untouched. For example, after setPanX(2.5) and then unsetPanX(), getPanX()
     * still returns 2.5 while isSetPanX() returns false.
     */
    public void unsetPanX() {
        has_PanX = false;
    }

    public double getPanY() {
        return _PanY;
    }

    public void setPanY(double value) {
        _PanY = value;
        has_PanY = true;
    }

    public boolean isSetPanY() {
        return has_PanY;
    }

    public void unsetPanY() {
        has_PanY = false;
    }

    /**
     * The returned object is the instance held by this class, so changes made through it are seen
     * here.
     */
    public XmlWindowLevelType getWindowLevel() {
        return _WindowLevel;
    }

    public void setWindowLevel(XmlWindowLevelType value) {
        _WindowLevel = value;
    }

    /**
     * Tests the reference only. An unmarshalled child object counts as set even if its own
     * contents are empty.
     */
    public boolean isSetWindowLevel() {
        return (_WindowLevel!= null);
    }

    public void unsetWindowLevel() {
        _WindowLevel = null;
    }

    /**
     * Returns false before any set. Combine it with isSetFlipVertical to tell a stored false from
     * an absent value.
     */
    public boolean isFlipVertical() {
        return _FlipVertical;
    }

    /**
     * Like every primitive setter in this class, it writes the value and then raises the matching
     * has_ flag.
     */
    public void setFlipVertical(boolean value) {
        _FlipVertical = value;
        has_FlipVertical = true;
    }

    public boolean isSetFlipVertical() {
        return has_FlipVertical;
    }

    /**
     * Clears only the flag, so isFlipVertical keeps returning whatever was last stored.
     */
    public void unsetFlipVertical() {
        has_FlipVertical = false;
    }

    /**
     * The string is stored exactly as given or as read from XML, with no whitespace trimming.
     */
    public String getColourmapMode() {
        return _ColourmapMode;
    }

    public void setColourmapMode(String value) {
        _ColourmapMode = value;
    }

    public boolean isSetColourmapMode() {
        return (_ColourmapMode!= null);
    }

    public void unsetColourmapMode() {
        _ColourmapMode = null;
    }

    /**
     * Returns 0.0 when nothing was ever stored. Check isSetRotationAngle to tell that apart from a
     * real zero angle.
     */
    public double getRotationAngle() {
        return _RotationAngle;
    }

    public void setRotationAngle(double value) {
        _RotationAngle = value;
        has_RotationAngle = true;
    }

    public boolean isSetRotationAngle() {
        return has_RotationAngle;
    }

    /**
     * Only the presence flag changes; the stored angle survives, and serialization still writes
     * it.
     */
    public void unsetRotationAngle() {
        has_RotationAngle = false;
    }

    /**
     * Read back exactly as the unmarshaller received it, with surrounding whitespace kept, because
     * eatText9 does not collapse it.
     */
    public String getInitialCursorLocation() {
        return _InitialCursorLocation;
    }

    public void setInitialCursorLocation(String value) {
        _InitialCursorLocation = value;
    }

    public boolean isSetInitialCursorLocation() {
        return (_InitialCursorLocation!= null);
    }

    public void unsetInitialCursorLocation() {
        _InitialCursorLocation = null;
    }

    public String getReferenceLineMode() {
        return _ReferenceLineMode;
    }

    public void setReferenceLineMode(String value) {
        _ReferenceLineMode = value;
    }

    public boolean isSetReferenceLineMode() {
        return (_ReferenceLineMode!= null);
    }

    public void unsetReferenceLineMode() {
        _ReferenceLineMode = null;
    }

    /**
     * Before any set this reads the Java default of false.
     */
    public boolean isShow3DCursor() {
        return _Show3DCursor;
    }

    public void setShow3DCursor(boolean value) {
        _Show3DCursor = value;
        has_Show3DCursor = true;
    }

    public boolean isSetShow3DCursor() {
        return has_Show3DCursor;
    }

    public void unsetShow3DCursor() {
        has_Show3DCursor = false;
    }

    /**
     * Returns the nested layout object, or null when none was set or unmarshalled.
     */
    public XmlGridLayoutType getImageLayout() {
        return _ImageLayout;
    }

    /**
     * Passing null is the same as unsetImageLayout.
     */
    public void setImageLayout(XmlGridLayoutType value) {
        _ImageLayout = value;
    }

    public boolean isSetImageLayout() {
        return (_ImageLayout!= null);
    }

    public void unsetImageLayout() {
        _ImageLayout = null;
    }

    /**
     * Returns the stored flag value regardless of whether has_ReferenceLinesEnabled is set.
     */
    public boolean isReferenceLinesEnabled() {
        return _ReferenceLinesEnabled;
    }

    public void setReferenceLinesEnabled(boolean value) {
        _ReferenceLinesEnabled = value;
        has_ReferenceLinesEnabled = true;
    }

    public boolean isSetReferenceLinesEnabled() {
        return has_ReferenceLinesEnabled;
    }

    /**
     * Clears only the presence flag; the stored boolean stays as it was.
     */
    public void unsetReferenceLinesEnabled() {
        has_ReferenceLinesEnabled = false;
    }

    public boolean isFlipHorizontal() {
        return _FlipHorizontal;
    }

    public void setFlipHorizontal(boolean value) {
        _FlipHorizontal = value;
        has_FlipHorizontal = true;
    }

    public boolean isSetFlipHorizontal() {
        return has_FlipHorizontal;
    }

    public void unsetFlipHorizontal() {
        has_FlipHorizontal = false;
    }

    /**
     * Returns the stored factor, which is 0.0 if it was never set.
     */
    public double getRelativeZoomFactor() {
        return _RelativeZoomFactor;
    }

    public void setRelativeZoomFactor(double value) {
        _RelativeZoomFactor = value;
        has_RelativeZoomFactor = true;
    }

    public boolean isSetRelativeZoomFactor() {
        return has_RelativeZoomFactor;
    }

    /**
     * Keeps _RelativeZoomFactor, so a later getRelativeZoomFactor still returns the old number.
     */
    public void unsetRelativeZoomFactor() {
        has_RelativeZoomFactor = false;
    }

    /**
     * Returns false until a value is set or parsed.
     */
    public boolean isShowOrientation() {
        return _ShowOrientation;
    }

    public void setShowOrientation(boolean value) {
        _ShowOrientation = value;
        has_ShowOrientation = true;
    }

    public boolean isSetShowOrientation() {
        return has_ShowOrientation;
    }

    public void unsetShowOrientation() {
        has_ShowOrientation = false;
    }

    /**
     * Returns false until a value is set or parsed. Use isSetShowOverlay to tell a stored false
     * from an absent value.
     */
    public boolean isShowOverlay() {
        return _ShowOverlay;
    }

    public void setShowOverlay(boolean value) {
        _ShowOverlay = value;
        has_ShowOverlay = true;
    }

    public boolean isSetShowOverlay() {
        return has_ShowOverlay;
    }

    /**
     * Clears only the flag; the stored boolean remains.
     */
    public void unsetShowOverlay() {
        has_ShowOverlay = false;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so unmarshalled values land in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes every setting unconditionally and ignores the isSet flags, so an unset primitive goes
     * out as its current field value, for example false or 0.0. The order here must stay the same
     * as the Unmarshaller's state order, or reading back the written XML will fail.
     */
    public void serializeElementBody(XMLSerializer output)
        throws SAXException
    {
        // A nested object follows the serializer's fixed call order: start the element, declare
        // the child's namespace URIs, close the namespace declarations, write the child's
        // attributes, close the attributes, write the child's body, then end the element.
        output.startElement("", "ImageLayout");
        // The cast to JAXBObject is needed because the field is typed by the interface, and the
        // serializer calls take a JAXBObject.
        output.childAsURIs(((JAXBObject) _ImageLayout));
        output.endNamespaceDecls();
        output.childAsAttributes(((JAXBObject) _ImageLayout));
        output.endAttributes();
        output.childAsElementBody(((JAXBObject) _ImageLayout));
        output.endElement();
        // Each simple setting opens an element with no namespace declarations and no attributes,
        // then writes the value as its text.
        output.startElement("", "ShowOverlay");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            // printBoolean writes the lexical form, for example "true". Any conversion exception
            // is passed to Util.handlePrintConversionException and does not escape through this
            // method.
            output.text(DatatypeConverter.printBoolean(_ShowOverlay));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "ShowOrientation");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_ShowOrientation));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "Show3DCursor");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_Show3DCursor));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "ReferenceLinesEnabled");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_ReferenceLinesEnabled));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        // String settings are written through output.text exactly as stored, with no conversion
        // step.
        output.startElement("", "ReferenceLineMode");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(_ReferenceLineMode);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "ColourmapMode");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(_ColourmapMode);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        // The window level is written the same way as the image layout, delegating URIs,
        // attributes and body to the child object.
        output.startElement("", "WindowLevel");
        output.childAsURIs(((JAXBObject) _WindowLevel));
        output.endNamespaceDecls();
        output.childAsAttributes(((JAXBObject) _WindowLevel));
        output.endAttributes();
        output.childAsElementBody(((JAXBObject) _WindowLevel));
        output.endElement();
        // Double settings go through printDouble, so a stored 90.0 is written in its XML Schema
        // double form.
        output.startElement("", "RotationAngle");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printDouble(_RotationAngle));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "FlipHorizontal");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_FlipHorizontal));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "FlipVertical");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_FlipVertical));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printDouble(_PanX));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printDouble(_PanY));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        // Written even when has_RelativeZoomFactor is false, in which case the text is the stored
        // number, 0.0 if the factor was never set.
        output.startElement("", "RelativeZoomFactor");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printDouble(_RelativeZoomFactor));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        // InitialCursorLocation and DragInterpolation close the sequence, matching states 42 and
        // 45 of the Unmarshaller.
        output.startElement("", "InitialCursorLocation");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(_InitialCursorLocation);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "DragInterpolation");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(_DragInterpolation);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
    }

    /**
     * This type has no XML attributes of its own, so nothing is written here.
     */
    public void serializeAttributes(XMLSerializer output)
        throws SAXException
    {
    }

    /**
     * Emits the same child element sequence as serializeElementBody, in the same order and with
     * the same per-element calls.
     */
    public void serializeAttributeBody(XMLSerializer output)
        throws SAXException
    {
        output.startElement("", "ImageLayout");
        output.childAsURIs(((JAXBObject) _ImageLayout));
        output.endNamespaceDecls();
        output.childAsAttributes(((JAXBObject) _ImageLayout));
        output.endAttributes();
        output.childAsElementBody(((JAXBObject) _ImageLayout));
        output.endElement();
        output.startElement("", "ShowOverlay");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_ShowOverlay));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "ShowOrientation");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_ShowOrientation));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "Show3DCursor");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_Show3DCursor));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "ReferenceLinesEnabled");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_ReferenceLinesEnabled));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "ReferenceLineMode");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(_ReferenceLineMode);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "ColourmapMode");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(_ColourmapMode);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "WindowLevel");
        output.childAsURIs(((JAXBObject) _WindowLevel));
        output.endNamespaceDecls();
        output.childAsAttributes(((JAXBObject) _WindowLevel));
        output.endAttributes();
        output.childAsElementBody(((JAXBObject) _WindowLevel));
        output.endElement();
        output.startElement("", "RotationAngle");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printDouble(_RotationAngle));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "FlipHorizontal");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_FlipHorizontal));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "FlipVertical");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printBoolean(_FlipVertical));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printDouble(_PanX));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printDouble(_PanY));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "RelativeZoomFactor");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(DatatypeConverter.printDouble(_RelativeZoomFactor));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "InitialCursorLocation");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(_InitialCursorLocation);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
        output.startElement("", "DragInterpolation");
        output.endNamespaceDecls();
        output.endAttributes();
        try {
            output.text(_DragInterpolation);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, output);
        }
        output.endElement();
    }

    /**
     * Every element name used here has an empty namespace URI, so there are no namespace
     * declarations to add.
     */
    public void serializeURIs(XMLSerializer output)
        throws SAXException
    {
    }

    /**
     * Loads the interface class on the first call and caches it in the static field shared with
     * PRIMARY_INTERFACE_CLASS.
     */
    public Class getPrimaryInterface() {
        return (primaryInterfaceClass == null)?(primaryInterfaceClass = loadClass("QuameNia.XmlSeriesViewDescriptionType")):primaryInterfaceClass;
    }

    /**
     * The grammar is deserialized at most once per class load and then reused. Each call still
     * returns a new REDocumentDeclaration wrapping it, so every validation run gets its own
     * declaration object.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, with the original set as
     * its cause. This lets the static initialiser and the lazy field lookups call it without a
     * throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * As an inner class, this handler writes directly into the enclosing instance's fields. Each
     * simple element uses three consecutive states: n waits for the start tag, n+1 for the text
     * and n+2 for the end tag. For example, ShowOverlay moves 3 to 4 on its start tag, 4 to 5 on
     * its text and 5 to 6 on its end tag.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * The string argument is handed unchanged to AbstractUnmarshallingEventHandlerImpl.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------------------------------------");
        }

        /**
         * Lets a caller resume parsing at a chosen state rather than the initial one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing object, so the object filled by this handler is the one whose
         * createUnmarshaller was called.
         */
        public Object owner() {
            return XmlSeriesViewDescriptionTypeImpl.this;
        }

        /**
         * Accepts only the start tag expected in the current state. Any other combination of state
         * and element breaks out of the switch and goes to the superclass enterElement.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // Names are compared with ==, so the match depends on the parser context supplying
            // interned strings.
            switch (state) {
                // State 0 expects ImageLayout, the first element of the sequence.
                case  0 :
                    if (("ImageLayout" == ___local)&&("" == ___uri)) {
                        // The attributes are saved on the context so that state 1 can look for
                        // CompactLayout among them.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                // State 1 is inside ImageLayout and decides which way the grid layout child is
                // created.
                case  1 :
                    // If CompactLayout is among the saved attributes, it is consumed first.
                    attIdx = context.getAttribute("", "CompactLayout");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        // The same start tag is then passed to the context's current handler
                        // instead of being handled here.
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Otherwise a NumberOfRows start tag creates the grid layout child from this
                    // element event. The 2 is the state this handler resumes in once that child
                    // finishes.
                    if (("NumberOfRows" == ___local)&&("" == ___uri)) {
                        _ImageLayout = ((XmlGridLayoutTypeImpl) spawnChildFromEnterElement((xmlGridLayoutTypeImplClass == null)?(xmlGridLayoutTypeImplClass = loadClass("QuameNia.impl.XmlGridLayoutTypeImpl")):xmlGridLayoutTypeImplClass, 2, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
                case  3 :
                    // From here on, each simple element pushes its attributes on its start tag,
                    // and the matching end tag pops them.
                    if (("ShowOverlay" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    if (("ShowOrientation" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return ;
                    }
                    break;
                case  9 :
                    if (("Show3DCursor" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return ;
                    }
                    break;
                case  12 :
                    if (("ReferenceLinesEnabled" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 13;
                        return ;
                    }
                    break;
                case  15 :
                    if (("ReferenceLineMode" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 16;
                        return ;
                    }
                    break;
                case  18 :
                    if (("ColourmapMode" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 19;
                        return ;
                    }
                    break;
                // State 21 expects WindowLevel, reached only after ColourmapMode has been fully
                // read.
                case  21 :
                    if (("WindowLevel" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 22;
                        return ;
                    }
                    break;
                // State 22 is inside WindowLevel. Like state 1, a saved FallbackWindowLevel
                // attribute is consumed before the event is passed on.
                case  22 :
                    attIdx = context.getAttribute("", "FallbackWindowLevel");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Unlike state 1, no start tag creates the window level child directly here;
                    // only the attribute path or text in handleText does.
                    break;
                case  24 :
                    if (("RotationAngle" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 25;
                        return ;
                    }
                    break;
                case  27 :
                    if (("FlipHorizontal" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 28;
                        return ;
                    }
                    break;
                case  30 :
                    if (("FlipVertical" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 31;
                        return ;
                    }
                    break;
                case  33 :
                    if (("" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 34;
                        return ;
                    }
                    break;
                case  36 :
                    if (("" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 37;
                        return ;
                    }
                    break;
                case  39 :
                    if (("RelativeZoomFactor" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 40;
                        return ;
                    }
                    break;
                case  42 :
                    if (("InitialCursorLocation" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 43;
                        return ;
                    }
                    break;
                case  45 :
                    if (("DragInterpolation" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 46;
                        return ;
                    }
                    break;
                case  48 :
                    // State 48 is reached after DragInterpolation closes, and this handler then
                    // returns control to its parent. Any further start tag belongs to the
                    // enclosing content, so it is handed back there.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // The superclass receives every start tag not matched above.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Each end-tag state pops the attributes pushed by the matching start tag and advances to
         * the next element's start state.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                // In state 1 an end tag is forwarded only after a saved CompactLayout attribute
                // has been consumed.
                case  1 :
                    attIdx = context.getAttribute("", "CompactLayout");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                // State 2 is entered when the grid layout child hands control back; the
                // ImageLayout end tag then moves on to ShowOverlay.
                case  2 :
                    if (("ImageLayout" == ___local)&&("" == ___uri)) {
                        // This pop pairs with the pushAttributes done in state 0.
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                // In states 5, 8, 11 and similar, text has already been parsed into a field, so
                // only the end tag is expected here.
                case  5 :
                    if (("ShowOverlay" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case  8 :
                    if (("ShowOrientation" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  11 :
                    if (("Show3DCursor" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 12;
                        return ;
                    }
                    break;
                case  14 :
                    if (("ReferenceLinesEnabled" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 15;
                        return ;
                    }
                    break;
                case  17 :
                    if (("ReferenceLineMode" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 18;
                        return ;
                    }
                    break;
                case  20 :
                    if (("ColourmapMode" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 21;
                        return ;
                    }
                    break;
                case  22 :
                    attIdx = context.getAttribute("", "FallbackWindowLevel");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                // State 23 is the return state given to the window level child; the WindowLevel
                // end tag then leads to RotationAngle in state 24.
                case  23 :
                    if (("WindowLevel" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 24;
                        return ;
                    }
                    break;
                case  26 :
                    if (("RotationAngle" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 27;
                        return ;
                    }
                    break;
                case  29 :
                    if (("FlipHorizontal" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 30;
                        return ;
                    }
                    break;
                case  32 :
                    if (("FlipVertical" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 33;
                        return ;
                    }
                    break;
                case  35 :
                    if (("" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 36;
                        return ;
                    }
                    break;
                case  38 :
                    if (("" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 39;
                        return ;
                    }
                    break;
                case  41 :
                    if (("RelativeZoomFactor" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 42;
                        return ;
                    }
                    break;
                case  44 :
                    if (("InitialCursorLocation" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 45;
                        return ;
                    }
                    break;
                case  47 :
                    if (("DragInterpolation" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 48;
                        return ;
                    }
                    break;
                // After the whole sequence is read, even an end tag, such as the parent's own
                // closing tag, is given back to the parent.
                case  48 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            // Unexpected end tags fall through to the superclass.
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Only states 1, 22 and 48 take attribute events; all other states pass them to the
         * superclass.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                // A CompactLayout attribute is one of the ways the grid layout child is created.
                case  1 :
                    if (("CompactLayout" == ___local)&&("" == ___uri)) {
                        // The child is created from the attribute event with return state 2, the
                        // same resume point as the NumberOfRows path.
                        _ImageLayout = ((XmlGridLayoutTypeImpl) spawnChildFromEnterAttribute((xmlGridLayoutTypeImplClass == null)?(xmlGridLayoutTypeImplClass = loadClass("QuameNia.impl.XmlGridLayoutTypeImpl")):xmlGridLayoutTypeImplClass, 2, ___uri, ___local, ___qname));
                        return ;
                    }
                    break;
                // A FallbackWindowLevel attribute creates the window level child.
                case  22 :
                    if (("FallbackWindowLevel" == ___local)&&("" == ___uri)) {
                        // Return state 23 makes the parent expect the WindowLevel end tag once the
                        // child finishes.
                        _WindowLevel = ((XmlWindowLevelTypeImpl) spawnChildFromEnterAttribute((xmlWindowLevelTypeImplClass == null)?(xmlWindowLevelTypeImplClass = loadClass("QuameNia.impl.XmlWindowLevelTypeImpl")):xmlWindowLevelTypeImplClass, 23, ___uri, ___local, ___qname));
                        return ;
                    }
                    break;
                // At the end of the sequence, attribute events go back to the parent handler.
                case  48 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            // The superclass receives attribute events in all other states.
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * It mirrors leaveElement's handling of states 1 and 22: consume a waiting attribute
         * first, then forward the event.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "CompactLayout");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  22 :
                    attIdx = context.getAttribute("", "FallbackWindowLevel");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                // Once parsing is complete, this handler gives the event back to its parent.
                case  48 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Parses text for the middle state of each simple element and then advances to that
         * element's end-tag state. Text arriving in a state not listed here is ignored by this
         * method. A RuntimeException thrown while handling is passed to
         * handleUnexpectedTextException.
         */
        public void handleText(String value) throws SAXException {
            try {
                int attIdx;
                switch (state) {
                    // In state 1, text is forwarded only when a CompactLayout attribute was
                    // waiting; otherwise nothing happens and the state stays at 1.
                    case  1 :
                        attIdx = context.getAttribute("", "CompactLayout");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                        }
                        break;
                    case  48 :
                        revertToParentFromText(value);
                        break;
                    // State 22 offers two paths: forward the text after consuming
                    // FallbackWindowLevel, or else create the window level child from the text
                    // itself.
                    case  22 :
                        attIdx = context.getAttribute("", "FallbackWindowLevel");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                        } else {
                            // Creating the child from text gives it return state 23, the same as
                            // the attribute path.
                            _WindowLevel = ((XmlWindowLevelTypeImpl) spawnChildFromText((xmlWindowLevelTypeImplClass == null)?(xmlWindowLevelTypeImplClass = loadClass("QuameNia.impl.XmlWindowLevelTypeImpl")):xmlWindowLevelTypeImplClass, 23, value));
                        }
                        break;
                    // The eatText helpers are numbered independently of the settings they fill, so
                    // state 4 uses eatText8 for ShowOverlay and state 7 uses eatText4 for
                    // ShowOrientation. Each case advances the state after the helper returns.
                    case  4 :
                        eatText8(value);
                        state = 5;
                        break;
                    // Changing a state number here requires the matching change in enterElement
                    // and leaveElement, because together they form one chain from 0 to 48.
                    case  7 :
                        eatText4(value);
                        state = 8;
                        break;
                    case  10 :
                        eatText0(value);
                        state = 11;
                        break;
                    case  13 :
                        eatText10(value);
                        state = 14;
                        break;
                    case  16 :
                        eatText1(value);
                        state = 17;
                        break;
                    case  19 :
                        eatText6(value);
                        state = 20;
                        break;
                    case  25 :
                        eatText2(value);
                        state = 26;
                        break;
                    case  28 :
                        eatText7(value);
                        state = 29;
                        break;
                    case  31 :
                        eatText12(value);
                        state = 32;
                        break;
                    case  34 :
                        eatText11(value);
                        state = 35;
                        break;
                    case  37 :
                        eatText5(value);
                        state = 38;
                        break;
                    case  40 :
                        eatText13(value);
                        state = 41;
                        break;
                    case  43 :
                        eatText9(value);
                        state = 44;
                        break;
                    case  46 :
                        eatText3(value);
                        state = 47;
                        break;
                }
            } catch (RuntimeException e) {
                // This catch covers runtime failures from the spawned child handlers and the
                // forwarded text events, not only from the parsers.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Boolean helpers collapse whitespace before parsing, so text such as "  true " becomes
         * "true" and parses to true.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                _Show3DCursor = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                // The flag is set only after parsing succeeds. If parseBoolean throws, both the
                // field and the flag keep their previous state.
                has_Show3DCursor = true;
            } catch (Exception e) {
                // Parse failures go to the superclass's handleParseConversionException instead of
                // propagating directly.
                handleParseConversionException(e);
            }
        }

        /**
         * String settings are stored without whitespace collapsing, so leading and trailing spaces
         * in the element text are kept.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _ReferenceLineMode = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Double helpers collapse whitespace and then parse, so " 90.5 " becomes 90.5.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _RotationAngle = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
                has_RotationAngle = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
            throws SAXException
        {
            try {
                _DragInterpolation = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern as eatText0, but it fills ShowOrientation.
         */
        private void eatText4(String value)
            throws SAXException
        {
            try {
                _ShowOrientation = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_ShowOrientation = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Fills PanY and then raises has_PanY, so the value counts as set only once a number has
         * been parsed.
         */
        private void eatText5(String value)
            throws SAXException
        {
            try {
                _PanY = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
                has_PanY = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the raw ColourmapMode text, and a non-null result makes isSetColourmapMode true.
         */
        private void eatText6(String value)
            throws SAXException
        {
            try {
                _ColourmapMode = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Fills FlipHorizontal from collapsed text.
         */
        private void eatText7(String value)
            throws SAXException
        {
            try {
                _FlipHorizontal = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_FlipHorizontal = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Used in state 4 for ShowOverlay.
         */
        private void eatText8(String value)
            throws SAXException
        {
            try {
                _ShowOverlay = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_ShowOverlay = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Used in state 43; it stores the text as received.
         */
        private void eatText9(String value)
            throws SAXException
        {
            try {
                _InitialCursorLocation = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Used in state 13 for ReferenceLinesEnabled.
         */
        private void eatText10(String value)
            throws SAXException
        {
            try {
                _ReferenceLinesEnabled = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_ReferenceLinesEnabled = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Fills PanX from collapsed text. A parse failure leaves has_PanX as it was.
         */
        private void eatText11(String value)
            throws SAXException
        {
            try {
                _PanX = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
                has_PanX = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Used in state 31 for FlipVertical.
         */
        private void eatText12(String value)
            throws SAXException
        {
            try {
                _FlipVertical = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_FlipVertical = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Used in state 40. A value such as "1.25" becomes the stored zoom factor, and
         * has_RelativeZoomFactor becomes true.
         */
        private void eatText13(String value)
            throws SAXException
        {
            try {
                _RelativeZoomFactor = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
                has_RelativeZoomFactor = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
