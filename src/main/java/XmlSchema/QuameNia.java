/*
 * Copies layout protocols, each with a name, study match, series layout, grid entries, view
 * descriptions, series matches, window-level presets and schema version numbers. deepCopyInternal
 * walks the protocol and passes each nested element to the matching deepCopy overload here, or to
 * BridaRo for match rules. Every nested element in the copy is therefore a new object from one
 * shared factory. setSchemaVersionToCurrent stamps a protocol with this class's version. As in
 * BridaRo, class initialization loads four binding classes by name.
 */
package XmlSchema;

import BridaRo.XmlMatchType;

import QuameNia.ObjectFactory;
import QuameNia.XmlGridLayoutType;
import QuameNia.XmlLayoutProtocol;
import QuameNia.XmlLayoutProtocolType;
import QuameNia.XmlSeriesGridEntryType;
import QuameNia.XmlSeriesViewDescriptionType;
import QuameNia.XmlWindowLevelPresetType;
import QuameNia.XmlWindowLevelType;

import java.util.Iterator;

import javax.xml.bind.JAXBException;

public class QuameNia {

    public static final int SCHEMA_VERSION_MAJOR = 1;
    public static final int SCHEMA_VERSION_MINOR = 4;

    /**
     * Method to fetch the Schema version
     */
    public static String getSchemaVersion() {
        // With the constants above this gives "1.4".
        return SCHEMA_VERSION_MAJOR + "." + SCHEMA_VERSION_MINOR;
    }

    /**
     * Writes major 1 and minor 4 into their own fields. The single schemaVersion field gets only
     * the major number, so a reader of that field alone sees 1.
     */
    public static void setSchemaVersionToCurrent(XmlLayoutProtocolType layoutProtocolType) {
        layoutProtocolType.setSchemaVersionMajor(SCHEMA_VERSION_MAJOR);
        layoutProtocolType.setSchemaVersionMinor(SCHEMA_VERSION_MINOR);
        layoutProtocolType.setSchemaVersion(SCHEMA_VERSION_MAJOR);
    }
    private static final ObjectFactory mXmlObjectFactory = new ObjectFactory();

    /**
     * Deep copy method.
     */
    public static XmlLayoutProtocolType deepCopy(XmlLayoutProtocolType matchExpr) throws JAXBException {
        // Takes the base protocol type and fills a new factory object through the shared copy
        // routine.
        return deepCopyInternal(mXmlObjectFactory.createXmlLayoutProtocolType(), matchExpr);
    }

    public static XmlLayoutProtocol deepCopy(XmlLayoutProtocol layoutExpr) throws JAXBException {
        // deepCopyInternal returns the filled XmlLayoutProtocol typed as its base type, so the
        // result is cast back.
        return (XmlLayoutProtocol) deepCopyInternal(mXmlObjectFactory.createXmlLayoutProtocol(), layoutExpr);
    }

    /**
     * Copies the scalar version and name first, then the study match and series layout, then the
     * four lists, then the report flag and the optional version fields. Each list is read in order
     * and appended to the list the copy's getter returns, so an element at position 2 in the
     * original is at position 2 in the copy. Every overload reads its argument at once, so a null
     * study match or series layout throws NullPointerException.
     */
    private static XmlLayoutProtocolType deepCopyInternal(XmlLayoutProtocolType copy, XmlLayoutProtocolType orig) throws JAXBException {
        copy.setSchemaVersion(orig.getSchemaVersion());
        copy.setName(orig.getName());
        copy.setStudyMatch(BridaRo.deepCopy(orig.getStudyMatch()));
        copy.setSeriesLayout(deepCopy(orig.getSeriesLayout()));

        Iterator it = orig.getSeriesGridEntry().iterator();
        while (it.hasNext()) {
            copy.getSeriesGridEntry().add(deepCopy((XmlSeriesGridEntryType) it.next()));
        }

        it = orig.getSeriesViewDescription().iterator();
        while (it.hasNext()) {
            copy.getSeriesViewDescription().add(deepCopy((XmlSeriesViewDescriptionType) it.next()));
        }

        it = orig.getSeriesMatch().iterator();
        while (it.hasNext()) {
            copy.getSeriesMatch().add(BridaRo.deepCopy((XmlMatchType) it.next()));
        }

        it = orig.getWindowLevelPreset().iterator();
        while (it.hasNext()) {
            copy.getWindowLevelPreset().add(deepCopy((XmlWindowLevelPresetType) it.next()));
        }
        copy.setShowReport(orig.isShowReport());

        // Major and minor are copied only when set on the original, so a protocol that never had
        // them keeps them unset in the copy.
        if (orig.isSetSchemaVersionMajor()) {
            copy.setSchemaVersionMajor(orig.getSchemaVersionMajor());
        }
        if (orig.isSetSchemaVersionMinor()) {
            copy.setSchemaVersionMinor(orig.getSchemaVersionMinor());
        }
        return copy;
    }

    /**
     * Row and column counts are always copied, but compact layout only when it is set, so an unset
     * flag stays unset in the copy.
     */
    public static XmlGridLayoutType deepCopy(XmlGridLayoutType origGridLayout) throws JAXBException {
        XmlGridLayoutType newLayout;

        newLayout = mXmlObjectFactory.createXmlGridLayoutType();
        newLayout.setNumberOfRows(origGridLayout.getNumberOfRows());
        newLayout.setNumberOfColumns(origGridLayout.getNumberOfColumns());

        if (origGridLayout.isSetCompactLayout()) {
            newLayout.setCompactLayout(origGridLayout.isCompactLayout());
        }
        return newLayout;
    }

    /**
     * The match name, view description index, study index and optional flag are copied as they
     * stand, with no check of what they refer to.
     */
    public static XmlSeriesGridEntryType deepCopy(XmlSeriesGridEntryType origSeriesGridEntry) throws JAXBException {
        XmlSeriesGridEntryType newGridEntry;

        newGridEntry = mXmlObjectFactory.createXmlSeriesGridEntryType();

        newGridEntry.setSeriesMatchName(origSeriesGridEntry.getSeriesMatchName());

        newGridEntry.setSeriesViewDescriptionIndex(origSeriesGridEntry.getSeriesViewDescriptionIndex());

        newGridEntry.setStudyIndex(origSeriesGridEntry.getStudyIndex());

        newGridEntry.setOptional(origSeriesGridEntry.isOptional());

        return newGridEntry;
    }

    /**
     * The image layout and window level go through their own deepCopy overloads so that the copy
     * gets new objects, and a null value for either throws NullPointerException there. The
     * remaining display settings are copied as they stand.
     */
    public static XmlSeriesViewDescriptionType deepCopy(XmlSeriesViewDescriptionType origSeriesViewDescription) throws JAXBException {
        XmlSeriesViewDescriptionType newSeriesViewDescription;

        newSeriesViewDescription = mXmlObjectFactory.createXmlSeriesViewDescriptionType();
        newSeriesViewDescription.setImageLayout(deepCopy(origSeriesViewDescription.getImageLayout()));
        newSeriesViewDescription.setShowOverlay(origSeriesViewDescription.isShowOverlay());
        newSeriesViewDescription.setShowOrientation(origSeriesViewDescription.isShowOrientation());
        newSeriesViewDescription.setShow3DCursor(origSeriesViewDescription.isShow3DCursor());
        newSeriesViewDescription.setReferenceLinesEnabled(origSeriesViewDescription.isReferenceLinesEnabled());
        newSeriesViewDescription.setReferenceLineMode(origSeriesViewDescription.getReferenceLineMode());
        newSeriesViewDescription.setColourmapMode(origSeriesViewDescription.getColourmapMode());
        newSeriesViewDescription.setWindowLevel(deepCopy(origSeriesViewDescription.getWindowLevel()));
        newSeriesViewDescription.setRotationAngle(origSeriesViewDescription.getRotationAngle());
        newSeriesViewDescription.setFlipHorizontal(origSeriesViewDescription.isFlipHorizontal());
        newSeriesViewDescription.setFlipVertical(origSeriesViewDescription.isFlipVertical());
        newSeriesViewDescription.setPanX(origSeriesViewDescription.getPanX());
        newSeriesViewDescription.setPanY(origSeriesViewDescription.getPanY());
        newSeriesViewDescription.setRelativeZoomFactor(origSeriesViewDescription.getRelativeZoomFactor());
        newSeriesViewDescription.setInitialCursorLocation(origSeriesViewDescription.getInitialCursorLocation());
        newSeriesViewDescription.setDragInterpolation(origSeriesViewDescription.getDragInterpolation());

        return newSeriesViewDescription;
    }

    public static XmlWindowLevelType deepCopy(XmlWindowLevelType origWindowLevel) throws JAXBException {
        XmlWindowLevelType newWindowLevel;

        newWindowLevel = mXmlObjectFactory.createXmlWindowLevelType();
        newWindowLevel.setValue(origWindowLevel.getValue());

        // The value is always copied, but the fallback only when it is set, so an unset fallback
        // stays unset in the copy.
        if (origWindowLevel.isSetFallbackWindowLevel()) {
            newWindowLevel.setFallbackWindowLevel(origWindowLevel.getFallbackWindowLevel());
        }

        return newWindowLevel;
    }

    /**
     * Copies the name, keycode, width and centre as they stand into a new factory object.
     */
    public static XmlWindowLevelPresetType deepCopy(XmlWindowLevelPresetType origWindowLevelPreset) throws JAXBException {
        XmlWindowLevelPresetType newWindowLevelPreset;

        newWindowLevelPreset = mXmlObjectFactory.createXmlWindowLevelPresetType();
        newWindowLevelPreset.setName(origWindowLevelPreset.getName());
        newWindowLevelPreset.setKeycode(origWindowLevelPreset.getKeycode());
        newWindowLevelPreset.setWidth(origWindowLevelPreset.getWidth());
        newWindowLevelPreset.setCentre(origWindowLevelPreset.getCentre());

        return newWindowLevelPreset;
    }
    // ObjectFactory
    static Class objectFactoryClass;
    // DefaultJAXBContextImpl
    static Class jaxbContextImplClass;
    // ContentHandlerAdaptor
    static Class contentHandlerAdaptorClass;
    // UnmarshallingEventHandlerAdaptor
    static Class unmarshallingEventHandlerAdaptorClass;
    static {
        (QuameNia.objectFactoryClass == null ? QuameNia.objectFactoryClass = loadClass("QuameNia.ObjectFactory") : QuameNia.objectFactoryClass).getName();
        (QuameNia.jaxbContextImplClass == null ? QuameNia.jaxbContextImplClass = loadClass("XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl") : QuameNia.jaxbContextImplClass).getName();
        (QuameNia.contentHandlerAdaptorClass == null ? QuameNia.contentHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.ContentHandlerAdaptor") : QuameNia.contentHandlerAdaptorClass).getName();
        (QuameNia.unmarshallingEventHandlerAdaptorClass == null ? QuameNia.unmarshallingEventHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor") : QuameNia.unmarshallingEventHandlerAdaptorClass).getName();
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the ClassNotFoundException as its
     * cause. Thrown during static initialization, this stops the class from initializing, for
     * example when XmlSchema.generated.impl.runtime.ContentHandlerAdaptor is absent.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }
}
