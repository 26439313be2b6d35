/*
 * Holds a layout protocol record and converts it to and from XML events. The record has integer
 * schema version numbers, a name, a show-report flag, a study match, a grid layout and four lists
 * of child objects. Writing goes through serializeAttributes, which emits the two optional version
 * attributes, and serializeElementBody, which emits child elements in one fixed order. Reading
 * goes through the inner Unmarshaller, a numbered-state machine driven by element, attribute and
 * text callbacks; it parses scalar text in eatText helpers and hands nested content to spawned
 * child objects that are stored straight into the fields and lists. Primitive fields pair with
 * has_ flags, object fields count as set when non-null, and list fields report the ListImpl
 * modified flag.
 */
package QuameNia.impl;

import BridaRo.XmlMatchType;
import BridaRo.impl.XmlMatchTypeImpl;

import QuameNia.XmlGridLayoutType;
import QuameNia.XmlLayoutProtocolType;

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
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Besides the public interface, this class implements the runtime contracts for reading
 * (createUnmarshaller), writing (the serialize methods) and validation (createRawValidator).
 */
public class XmlLayoutProtocolTypeImpl implements XmlLayoutProtocolType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * A primitive cannot be null, so presence is tracked by has_ShowReport. setShowReport and
     * eatText2 set that flag, and unsetShowReport clears it.
     */
    protected boolean _ShowReport;
    protected boolean has_ShowReport;
    /**
     * Filled in document order by Unmarshaller state 25, one XmlMatchTypeImpl per SeriesMatch
     * element, and written back in the same order.
     */
    protected ListImpl _SeriesMatch;
    protected XmlGridLayoutType _SeriesLayout;
    /**
     * Read from the SchemaVersion element text in state 7; has_SchemaVersion records that a value
     * was set or parsed.
     */
    protected int _SchemaVersion;
    protected boolean has_SchemaVersion;
    protected XmlMatchType _StudyMatch;
    /**
     * Written as an attribute only while has_SchemaVersionMinor is true.
     */
    protected int _SchemaVersionMinor;
    protected boolean has_SchemaVersionMinor;
    protected ListImpl _SeriesViewDescription;
    protected String _Name;
    protected ListImpl _WindowLevelPreset;
    protected int _SchemaVersionMajor;
    protected boolean has_SchemaVersionMajor;
    protected ListImpl _SeriesGridEntry;

    /**
     * The lists are created eagerly, so the list getters never return null and the serialize loops
     * can call size() without checks.
     */
    public XmlLayoutProtocolTypeImpl() {
        _SeriesMatch = new ListImpl(new ArrayList());
        _SeriesViewDescription = new ListImpl(new ArrayList());
        _WindowLevelPreset = new ListImpl(new ArrayList());
        _SeriesGridEntry = new ListImpl(new ArrayList());
    }

    /**
     * Shares the layoutProtocolTypeClass cache with getPrimaryInterface, so whichever runs first
     * performs the lookup.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (layoutProtocolTypeClass == null) ? (layoutProtocolTypeClass = classForName("QuameNia.XmlLayoutProtocolType")) : layoutProtocolTypeClass;
    }

    public boolean isShowReport() {
        return _ShowReport;
    }

    /**
     * The flag is set even when value is false, so isSetShowReport tells "set to false" apart from
     * "never set".
     */
    public void setShowReport(boolean value) {
        _ShowReport = value;
        has_ShowReport = true;
    }

    public boolean isSetShowReport() {
        return has_ShowReport;
    }

    /**
     * Only the flag is cleared; _ShowReport keeps its last value, and serializeElementBody writes
     * it without checking the flag.
     */
    public void unsetShowReport() {
        has_ShowReport = false;
    }

    /**
     * Returns the live list: entries added or removed through it are exactly what
     * serializeElementBody writes.
     */
    public List getSeriesMatch() {
        return _SeriesMatch;
    }

    /**
     * Reports the list's modified flag rather than whether it has entries.
     */
    public boolean isSetSeriesMatch() {
        return _SeriesMatch.isModified();
    }

    /**
     * setModified(false) comes last, so whatever clear does to the flag, the list ends up reported
     * as unset.
     */
    public void unsetSeriesMatch() {
        _SeriesMatch.clear();
        _SeriesMatch.setModified(false);
    }

    public XmlGridLayoutType getSeriesLayout() {
        return _SeriesLayout;
    }

    /**
     * Passing null has the same effect as unsetSeriesLayout.
     */
    public void setSeriesLayout(XmlGridLayoutType value) {
        _SeriesLayout = value;
    }

    /**
     * Set-ness is plain non-null, with no separate flag.
     */
    public boolean isSetSeriesLayout() {
        return _SeriesLayout != null;
    }

    public void unsetSeriesLayout() {
        _SeriesLayout = null;
    }

    public int getSchemaVersion() {
        return _SchemaVersion;
    }

    /**
     * Sets has_SchemaVersion as well, so isSetSchemaVersion becomes true even for 0.
     */
    public void setSchemaVersion(int value) {
        _SchemaVersion = value;
        has_SchemaVersion = true;
    }

    public boolean isSetSchemaVersion() {
        return has_SchemaVersion;
    }

    /**
     * Clears only the flag; serializeElementBody still writes the stored _SchemaVersion.
     */
    public void unsetSchemaVersion() {
        has_SchemaVersion = false;
    }

    public XmlMatchType getStudyMatch() {
        return _StudyMatch;
    }

    public void setStudyMatch(XmlMatchType value) {
        _StudyMatch = value;
    }

    public boolean isSetStudyMatch() {
        return _StudyMatch != null;
    }

    public void unsetStudyMatch() {
        _StudyMatch = null;
    }

    public int getSchemaVersionMinor() {
        return _SchemaVersionMinor;
    }

    /**
     * Once set, serializeAttributes emits a SchemaVersionMinor attribute with this value.
     */
    public void setSchemaVersionMinor(int value) {
        _SchemaVersionMinor = value;
        has_SchemaVersionMinor = true;
    }

    public boolean isSetSchemaVersionMinor() {
        return has_SchemaVersionMinor;
    }

    /**
     * Clearing the flag suppresses the SchemaVersionMinor attribute on output; the stored number
     * is kept.
     */
    public void unsetSchemaVersionMinor() {
        has_SchemaVersionMinor = false;
    }

    public List getSeriesViewDescription() {
        return _SeriesViewDescription;
    }

    public boolean isSetSeriesViewDescription() {
        return _SeriesViewDescription.isModified();
    }

    public void unsetSeriesViewDescription() {
        _SeriesViewDescription.clear();
        _SeriesViewDescription.setModified(false);
    }

    public String getName() {
        return _Name;
    }

    /**
     * Null marks the name as unset; serializeElementBody still opens a Name element and passes
     * _Name to text.
     */
    public void setName(String value) {
        _Name = value;
    }

    public boolean isSetName() {
        return _Name != null;
    }

    public void unsetName() {
        _Name = null;
    }

    public List getWindowLevelPreset() {
        return _WindowLevelPreset;
    }

    public boolean isSetWindowLevelPreset() {
        return _WindowLevelPreset.isModified();
    }

    public void unsetWindowLevelPreset() {
        _WindowLevelPreset.clear();
        _WindowLevelPreset.setModified(false);
    }

    public List getSeriesGridEntry() {
        return _SeriesGridEntry;
    }

    public boolean isSetSeriesGridEntry() {
        return _SeriesGridEntry.isModified();
    }

    public void unsetSeriesGridEntry() {
        _SeriesGridEntry.clear();
        _SeriesGridEntry.setModified(false);
    }

    public int getSchemaVersionMajor() {
        return _SchemaVersionMajor;
    }

    /**
     * Once set, serializeAttributes emits a SchemaVersionMajor attribute with this value.
     */
    public void setSchemaVersionMajor(int value) {
        _SchemaVersionMajor = value;
        has_SchemaVersionMajor = true;
    }

    public boolean isSetSchemaVersionMajor() {
        return has_SchemaVersionMajor;
    }

    /**
     * Clearing the flag suppresses the SchemaVersionMajor attribute; the stored number is kept.
     */
    public void unsetSchemaVersionMajor() {
        has_SchemaVersionMajor = false;
    }

    /**
     * Each call returns a new handler bound to this instance, so reading fills this object's own
     * fields and lists.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the child elements in the same order the Unmarshaller expects: SchemaVersion, Name,
     * StudyMatch, SeriesLayout, then every SeriesGridEntry, SeriesViewDescription, SeriesMatch and
     * WindowLevelPreset, then ShowReport. If that order changed, the output would no longer read
     * back. Each object child is written in three passes (childAsURIs before endNamespaceDecls,
     * childAsAttributes before endAttributes, then childAsElementBody), following the order the
     * serializer requires.
     */
    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        // A counter and a length for each list are fixed before any output, so each loop below
        // runs exactly size() times.
        int i = 0;
        int len = _SeriesMatch.size();
        int i_SeriesViewDescription = 0;
        int len_SeriesViewDescription = _SeriesViewDescription.size();
        int i_WindowLevelPreset = 0;
        int len_WindowLevelPreset = _WindowLevelPreset.size();
        int i_SeriesGridEntry = 0;
        int len_SeriesGridEntry = _SeriesGridEntry.size();
        // All element names here use the empty namespace URI, matching the "" == ___uri checks in
        // the Unmarshaller.
        context.startElement("", "SchemaVersion");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A print conversion failure is passed to Util.handlePrintConversionException instead
            // of ending serialization at this point.
            context.text(DatatypeConverter.printInt(_SchemaVersion));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Name);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // StudyMatch and SeriesLayout are written without checking isSet, unlike the version
        // attributes.
        context.startElement("", "StudyMatch");
        context.childAsURIs((JAXBObject) _StudyMatch);
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject) _StudyMatch);
        context.endAttributes();
        context.childAsElementBody((JAXBObject) _StudyMatch);
        context.endElement();
        context.startElement("", "SeriesLayout");
        context.childAsURIs((JAXBObject) _SeriesLayout);
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject) _SeriesLayout);
        context.endAttributes();
        context.childAsElementBody((JAXBObject) _SeriesLayout);
        context.endElement();
        // Each list entry gets its own SeriesGridEntry wrapper element. With two entries, the loop
        // writes entry 0 and then entry 1, and stops when the counter reaches 2.
        while (i_SeriesGridEntry != len_SeriesGridEntry) {
            context.startElement("", "SeriesGridEntry");
            // The first two passes read through a copy of the counter, so they fetch the same
            // entry. Only the element-body pass advances the counter itself.
            int idx_SeriesGridEntry = i_SeriesGridEntry;
            context.childAsURIs(((JAXBObject) _SeriesGridEntry.get(idx_SeriesGridEntry++)));
            context.endNamespaceDecls();
            idx_SeriesGridEntry = i_SeriesGridEntry;
            context.childAsAttributes(((JAXBObject) _SeriesGridEntry.get(idx_SeriesGridEntry++)));
            context.endAttributes();
            // The post-increment here is the only place the loop counter moves; removing it would
            // make the loop endless.
            context.childAsElementBody(((JAXBObject) _SeriesGridEntry.get(i_SeriesGridEntry++)));
            context.endElement();
        }
        // Same three-pass pattern as above, writing one SeriesViewDescription element per entry.
        while (i_SeriesViewDescription != len_SeriesViewDescription) {
            context.startElement("", "SeriesViewDescription");
            int idx_SeriesViewDescription = i_SeriesViewDescription;
            context.childAsURIs(((JAXBObject) _SeriesViewDescription.get(idx_SeriesViewDescription++)));
            context.endNamespaceDecls();
            idx_SeriesViewDescription = i_SeriesViewDescription;
            context.childAsAttributes(((JAXBObject) _SeriesViewDescription.get(idx_SeriesViewDescription++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _SeriesViewDescription.get(i_SeriesViewDescription++)));
            context.endElement();
        }
        // Uses the plain i/len pair declared first, which belongs to _SeriesMatch.
        while (i != len) {
            context.startElement("", "SeriesMatch");
            int idx_SeriesMatch = i;
            context.childAsURIs(((JAXBObject) _SeriesMatch.get(idx_SeriesMatch++)));
            context.endNamespaceDecls();
            idx_SeriesMatch = i;
            context.childAsAttributes(((JAXBObject) _SeriesMatch.get(idx_SeriesMatch++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _SeriesMatch.get(i++)));
            context.endElement();
        }
        // Writes one WindowLevelPreset element per entry and may write none; ShowReport then
        // follows the last SeriesMatch directly.
        while (i_WindowLevelPreset != len_WindowLevelPreset) {
            context.startElement("", "WindowLevelPreset");
            int idx_WindowLevelPreset = i_WindowLevelPreset;
            context.childAsURIs(((JAXBObject) _WindowLevelPreset.get(idx_WindowLevelPreset++)));
            context.endNamespaceDecls();
            idx_WindowLevelPreset = i_WindowLevelPreset;
            context.childAsAttributes(((JAXBObject) _WindowLevelPreset.get(idx_WindowLevelPreset++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _WindowLevelPreset.get(i_WindowLevelPreset++)));
            context.endElement();
        }
        context.startElement("", "ShowReport");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // printBoolean yields the lexical form "true" or "false", which eatText2 parses back.
            context.text(DatatypeConverter.printBoolean(_ShowReport));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Emits only the two optional version attributes, each guarded by its has_ flag, so an unset
     * value leaves no attribute at all. The list counters declared here are not read by the
     * attribute output.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        int i = 0;
        int len = _SeriesMatch.size();
        int i_SeriesViewDescription = 0;
        int len_SeriesViewDescription = _SeriesViewDescription.size();
        int i_WindowLevelPreset = 0;
        int len_WindowLevelPreset = _WindowLevelPreset.size();
        int i_SeriesGridEntry = 0;
        int len_SeriesGridEntry = _SeriesGridEntry.size();
        // For example, after setSchemaVersionMinor(2) this writes SchemaVersionMinor="2", which
        // Unmarshaller state 0 reads back through eatText1.
        if (has_SchemaVersionMinor) {
            context.startAttribute("", "SchemaVersionMinor");
            try {
                context.text(DatatypeConverter.printInt(_SchemaVersionMinor));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (has_SchemaVersionMajor) {
            context.startAttribute("", "SchemaVersionMajor");
            try {
                context.text(DatatypeConverter.printInt(_SchemaVersionMajor));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Emits the same element sequence, with the same scalar conversions and the same three-pass
     * child writes, as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        int i = 0;
        int len = _SeriesMatch.size();
        int i_SeriesViewDescription = 0;
        int len_SeriesViewDescription = _SeriesViewDescription.size();
        int i_WindowLevelPreset = 0;
        int len_WindowLevelPreset = _WindowLevelPreset.size();
        int i_SeriesGridEntry = 0;
        int len_SeriesGridEntry = _SeriesGridEntry.size();
        context.startElement("", "SchemaVersion");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_SchemaVersion));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Name);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "StudyMatch");
        context.childAsURIs((JAXBObject) _StudyMatch);
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject) _StudyMatch);
        context.endAttributes();
        context.childAsElementBody((JAXBObject) _StudyMatch);
        context.endElement();
        context.startElement("", "SeriesLayout");
        context.childAsURIs((JAXBObject) _SeriesLayout);
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject) _SeriesLayout);
        context.endAttributes();
        context.childAsElementBody((JAXBObject) _SeriesLayout);
        context.endElement();
        while (i_SeriesGridEntry != len_SeriesGridEntry) {
            context.startElement("", "SeriesGridEntry");
            int idx_SeriesGridEntry = i_SeriesGridEntry;
            context.childAsURIs(((JAXBObject) _SeriesGridEntry.get(idx_SeriesGridEntry++)));
            context.endNamespaceDecls();
            idx_SeriesGridEntry = i_SeriesGridEntry;
            context.childAsAttributes(((JAXBObject) _SeriesGridEntry.get(idx_SeriesGridEntry++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _SeriesGridEntry.get(i_SeriesGridEntry++)));
            context.endElement();
        }
        while (i_SeriesViewDescription != len_SeriesViewDescription) {
            context.startElement("", "SeriesViewDescription");
            int idx_SeriesViewDescription = i_SeriesViewDescription;
            context.childAsURIs(((JAXBObject) _SeriesViewDescription.get(idx_SeriesViewDescription++)));
            context.endNamespaceDecls();
            idx_SeriesViewDescription = i_SeriesViewDescription;
            context.childAsAttributes(((JAXBObject) _SeriesViewDescription.get(idx_SeriesViewDescription++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _SeriesViewDescription.get(i_SeriesViewDescription++)));
            context.endElement();
        }
        while (i != len) {
            context.startElement("", "SeriesMatch");
            int idx_SeriesMatch = i;
            context.childAsURIs(((JAXBObject) _SeriesMatch.get(idx_SeriesMatch++)));
            context.endNamespaceDecls();
            idx_SeriesMatch = i;
            context.childAsAttributes(((JAXBObject) _SeriesMatch.get(idx_SeriesMatch++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _SeriesMatch.get(i++)));
            context.endElement();
        }
        while (i_WindowLevelPreset != len_WindowLevelPreset) {
            context.startElement("", "WindowLevelPreset");
            int idx_WindowLevelPreset = i_WindowLevelPreset;
            context.childAsURIs(((JAXBObject) _WindowLevelPreset.get(idx_WindowLevelPreset++)));
            context.endNamespaceDecls();
            idx_WindowLevelPreset = i_WindowLevelPreset;
            context.childAsAttributes(((JAXBObject) _WindowLevelPreset.get(idx_WindowLevelPreset++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _WindowLevelPreset.get(i_WindowLevelPreset++)));
            context.endElement();
        }
        context.startElement("", "ShowReport");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printBoolean(_ShowReport));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Emits nothing to the serializer: this type declares no namespace URIs of its own, and every
     * name it writes uses the empty URI.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        int i = 0;
        int len = _SeriesMatch.size();
        int i_SeriesViewDescription = 0;
        int len_SeriesViewDescription = _SeriesViewDescription.size();
        int i_WindowLevelPreset = 0;
        int len_WindowLevelPreset = _WindowLevelPreset.size();
        int i_SeriesGridEntry = 0;
        int len_SeriesGridEntry = _SeriesGridEntry.size();
    }

    /**
     * Returns the public interface class, not this implementation class. The lookup runs on first
     * call and is cached in layoutProtocolTypeClass.
     */
    public Class getPrimaryInterface() {
        return (layoutProtocolTypeClass == null) ? (layoutProtocolTypeClass = classForName("QuameNia.XmlLayoutProtocolType")) : layoutProtocolTypeClass;
    }

    /**
     * The grammar is deserialized on the first call and kept in the static schemaFragment. Each
     * call then wraps the shared grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the cause,
     * so the lazy lookups in field initializers and expressions need no try blocks.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }
    /**
     * Resolved during class initialization. jaxbVersionClass is declared below but has no
     * initializer, so it is still null here and classForName always runs. A missing class
     * therefore fails loading of this class.
     */
    public static final Class version = (XmlLayoutProtocolTypeImpl.jaxbVersionClass == null) ? (XmlLayoutProtocolTypeImpl.jaxbVersionClass = classForName("QuameNia.impl.JAXBVersion")) : XmlLayoutProtocolTypeImpl.jaxbVersionClass;
    /**
     * Static, so all instances and validators share one parsed grammar once createRawValidator has
     * filled it.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    /**
     * These static Class caches are filled on first use by the classForName lookups in
     * getPrimaryInterface and the Unmarshaller. Afterwards, every instance reuses the same Class
     * objects.
     */
    static Class layoutProtocolTypeClass;
    static Class windowLevelPresetTypeImplClass;
    static Class gridLayoutTypeImplClass;
    static Class matchTypeImplClass;
    static Class seriesViewDescriptionTypeImplClass;
    static Class seriesGridEntryTypeImplClass;

    /**
     * Reads one layout protocol element as a state machine. States 0 and 3 take the optional minor
     * and major version attributes; 6 to 8 handle SchemaVersion and 9 to 11 handle Name.
     * StudyMatch runs from 12 to 14 and SeriesLayout from 15 to 17. The repeated lists follow: 18
     * to 21 SeriesGridEntry, 22 to 24 SeriesViewDescription, 25 to 27 SeriesMatch and 28 to 30
     * WindowLevelPreset, and 31 to 32 handle ShowReport. State 33 returns control to the parent.
     * Per the checks below, SeriesGridEntry, SeriesViewDescription and SeriesMatch each need at
     * least one entry, while WindowLevelPreset may be absent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------------------------------");
        }

        /**
         * Lets a caller resume parsing from a given state instead of the start; the state is
         * assigned after the main constructor has run.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing record, which is the object this handler fills.
         */
        public Object owner() {
            return XmlLayoutProtocolTypeImpl.this;
        }

        /**
         * Matches a start tag against the current state. States that only consume attributes or
         * skip ahead (0, 3, 27) change state and continue, so the same event is re-examined in the
         * new state. A match returns; any other case breaks out to the superclass handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            for (;;) {
                switch (state) {
                    case 6:
                        // == compares references, so a name matches only when the caller passes
                        // the same interned string instance as the literal.
                        if (("SchemaVersion" == ___local) && ("" == ___uri)) {
                            // The pushed attributes stay current until the matching popAttributes
                            // in leaveElement (state 8 for this element).
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return;
                        }
                        break;
                    case 0:
                        // An absent attribute is not an error: either way the handler moves to
                        // state 3. For example, SchemaVersionMinor="2" sets _SchemaVersionMinor to
                        // 2 through eatText1.
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 21:
                        // After at least one grid entry, another SeriesGridEntry loops back to
                        // state 19, while SeriesViewDescription starts the next list.
                        if (("SeriesGridEntry" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 19;
                            return;
                        }
                        if (("SeriesViewDescription" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 22;
                            return;
                        }
                        break;
                    case 3:
                        // Same as state 0, but for the major version. Afterwards the handler
                        // always waits in state 6 for the SchemaVersion element.
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case 9:
                        if (("Name" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return;
                        }
                        break;
                    case 15:
                        // SeriesLayout is required at this point; any other tag falls through to
                        // the superclass handler.
                        if (("SeriesLayout" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 16;
                            return;
                        }
                        break;
                    case 16:
                        // A pending CompactLayout attribute is consumed first. State 16 in
                        // enterAttribute is where that attribute spawns the grid-layout child, and
                        // the start tag is then re-sent to whichever handler is current.
                        attIdx = context.getAttribute("", "CompactLayout");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        // Without CompactLayout, a NumberOfRows element starts the grid layout
                        // child instead.
                        if (("NumberOfRows" == ___local) && ("" == ___uri)) {
                            // The 17 is the state this handler resumes in once the child is done,
                            // where it waits for the SeriesLayout end tag.
                            _SeriesLayout = ((XmlGridLayoutTypeImpl) spawnChildFromEnterElement(((XmlLayoutProtocolTypeImpl.gridLayoutTypeImplClass == null) ? (XmlLayoutProtocolTypeImpl.gridLayoutTypeImplClass = XmlLayoutProtocolTypeImpl.classForName("QuameNia.impl.XmlGridLayoutTypeImpl")) : XmlLayoutProtocolTypeImpl.gridLayoutTypeImplClass), 17, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;
                    case 33:
                        // The whole record has been read, so this start tag belongs to the parent
                        // and is handed back to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case 12:
                        if (("StudyMatch" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return;
                        }
                        break;
                    case 13:
                        if (("Name" == ___local) && ("" == ___uri)) {
                            // StudyMatch content begins with a Name element, which is passed to
                            // the new match child; this handler later resumes in state 14.
                            _StudyMatch = ((XmlMatchTypeImpl) spawnChildFromEnterElement(((XmlLayoutProtocolTypeImpl.matchTypeImplClass == null) ? (XmlLayoutProtocolTypeImpl.matchTypeImplClass = XmlLayoutProtocolTypeImpl.classForName("BridaRo.impl.XmlMatchTypeImpl")) : XmlLayoutProtocolTypeImpl.matchTypeImplClass), 14, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;
                    case 30:
                        // More presets loop back to state 28; ShowReport ends the list and moves
                        // on to its text state 31.
                        if (("WindowLevelPreset" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 28;
                            return;
                        }
                        if (("ShowReport" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 31;
                            return;
                        }
                        break;
                    case 28:
                        if (("Name" == ___local) && ("" == ___uri)) {
                            // Each preset becomes a new list entry, in document order; the handler
                            // resumes in state 29 to await the WindowLevelPreset end tag.
                            _WindowLevelPreset.add(((XmlWindowLevelPresetTypeImpl) spawnChildFromEnterElement(((XmlLayoutProtocolTypeImpl.windowLevelPresetTypeImplClass == null) ? (XmlLayoutProtocolTypeImpl.windowLevelPresetTypeImplClass = XmlLayoutProtocolTypeImpl.classForName("QuameNia.impl.XmlWindowLevelPresetTypeImpl")) : XmlLayoutProtocolTypeImpl.windowLevelPresetTypeImplClass), 29, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case 27:
                        if (("SeriesMatch" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 25;
                            return;
                        }
                        if (("WindowLevelPreset" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 28;
                            return;
                        }
                        // Neither tag matched, so the SeriesMatch list is over. The event is
                        // re-examined in state 30, which lets ShowReport follow with no
                        // WindowLevelPreset entries.
                        state = 30;
                        continue;
                    case 24:
                        // After a description, another SeriesViewDescription repeats the list, and
                        // SeriesMatch starts the next one. At least one SeriesMatch must follow,
                        // since any other tag breaks out here.
                        if (("SeriesViewDescription" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 22;
                            return;
                        }
                        if (("SeriesMatch" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 25;
                            return;
                        }
                        break;
                    case 19:
                        // A grid entry's content begins with SeriesMatchName, which is passed to
                        // the new entry child.
                        if (("SeriesMatchName" == ___local) && ("" == ___uri)) {
                            _SeriesGridEntry.add(((XmlSeriesGridEntryTypeImpl) spawnChildFromEnterElement(((XmlLayoutProtocolTypeImpl.seriesGridEntryTypeImplClass == null) ? (XmlLayoutProtocolTypeImpl.seriesGridEntryTypeImplClass = XmlLayoutProtocolTypeImpl.classForName("QuameNia.impl.XmlSeriesGridEntryTypeImpl")) : XmlLayoutProtocolTypeImpl.seriesGridEntryTypeImplClass), 20, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case 25:
                        if (("Name" == ___local) && ("" == ___uri)) {
                            _SeriesMatch.add(((XmlMatchTypeImpl) spawnChildFromEnterElement(((XmlLayoutProtocolTypeImpl.matchTypeImplClass == null) ? (XmlLayoutProtocolTypeImpl.matchTypeImplClass = XmlLayoutProtocolTypeImpl.classForName("BridaRo.impl.XmlMatchTypeImpl")) : XmlLayoutProtocolTypeImpl.matchTypeImplClass), 26, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case 18:
                        if (("SeriesGridEntry" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 19;
                            return;
                        }
                        break;
                    case 22:
                        if (("ImageLayout" == ___local) && ("" == ___uri)) {
                            // A view description's content begins with ImageLayout, which is
                            // passed to the new child; the handler resumes in state 23.
                            _SeriesViewDescription.add(((XmlSeriesViewDescriptionTypeImpl) spawnChildFromEnterElement(((XmlLayoutProtocolTypeImpl.seriesViewDescriptionTypeImplClass == null) ? (XmlLayoutProtocolTypeImpl.seriesViewDescriptionTypeImplClass = XmlLayoutProtocolTypeImpl.classForName("QuameNia.impl.XmlSeriesViewDescriptionTypeImpl")) : XmlLayoutProtocolTypeImpl.seriesViewDescriptionTypeImplClass), 23, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                }
                break;
            }
            // Reached only when no state accepted the start tag; the superclass handler takes it.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Matches end tags for the current state and pops the attributes pushed at the matching
         * start tag. States 0 and 3 still consume pending version attributes here, in case no
         * start tag came first.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            for (;;) {
                switch (state) {
                    case 0:
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 3:
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case 8:
                        // A SchemaVersion end tag is expected only after its text has been read in
                        // state 7.
                        if (("SchemaVersion" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break;
                    case 11:
                        if (("Name" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return;
                        }
                        break;
                    case 14:
                        if (("StudyMatch" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return;
                        }
                        break;
                    case 16:
                        attIdx = context.getAttribute("", "CompactLayout");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // As in enterElement, the end tag is passed to the handler that
                            // consuming CompactLayout made current.
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case 17:
                        if (("SeriesLayout" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return;
                        }
                        break;
                    case 20:
                        if (("SeriesGridEntry" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 21;
                            return;
                        }
                        break;
                    case 23:
                        if (("SeriesViewDescription" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 24;
                            return;
                        }
                        break;
                    case 26:
                        if (("SeriesMatch" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 27;
                            return;
                        }
                        break;
                    // An end tag after the last SeriesMatch skips the optional WindowLevelPreset
                    // list and is re-examined in state 30.
                    case 27:
                        state = 30;
                        continue;
                    case 29:
                        if (("WindowLevelPreset" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 30;
                            return;
                        }
                        break;
                    case 32:
                        if (("ShowReport" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 33;
                            return;
                        }
                        break;
                    case 33:
                        // The record is complete, so the end tag is handed back to the parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attribute start events. States 1 and 4 then wait for the attribute text, and an
         * unrelated attribute moves the handler past the version it was looking for.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            for (;;) {
                switch (state) {
                    case 0:
                        if (("SchemaVersionMinor" == ___local) && ("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;
                    case 3:
                        if (("SchemaVersionMajor" == ___local) && ("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        state = 6;
                        continue;
                    case 33:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case 16:
                        if (("CompactLayout" == ___local) && ("" == ___uri)) {
                            // A CompactLayout attribute creates the grid layout child and stores
                            // it in _SeriesLayout; the handler resumes in state 17.
                            _SeriesLayout = ((XmlGridLayoutTypeImpl) spawnChildFromEnterAttribute(((XmlLayoutProtocolTypeImpl.gridLayoutTypeImplClass == null) ? (XmlLayoutProtocolTypeImpl.gridLayoutTypeImplClass = XmlLayoutProtocolTypeImpl.classForName("QuameNia.impl.XmlGridLayoutTypeImpl")) : XmlLayoutProtocolTypeImpl.gridLayoutTypeImplClass), 17, ___uri, ___local, ___qname));
                            return;
                        }
                        break;
                    case 27:
                        state = 30;
                        continue;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2 and 5 end the minor and major version attributes and advance to states 3 and 6.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            for (;;) {
                switch (state) {
                    case 0:
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 2:
                        if (("SchemaVersionMinor" == ___local) && ("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case 3:
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case 33:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case 5:
                        if (("SchemaVersionMajor" == ___local) && ("" == ___uri)) {
                            state = 6;
                            return;
                        }
                        break;
                    case 16:
                        attIdx = context.getAttribute("", "CompactLayout");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // The attribute end is passed to the handler made current by consuming
                            // CompactLayout.
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case 27:
                        state = 30;
                        continue;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Routes text by state: 1 for the minor version, 4 for the major version, 7 for
         * SchemaVersion, 10 for Name and 31 for ShowReport. Any RuntimeException is caught and
         * passed to handleUnexpectedTextException together with the text.
         */
        public void handleText(String value) throws SAXException {
            try {
                int attIdx;
                for (;;) {
                    switch (state) {
                        case 31:
                            // The condition is constant, so any text in state 31 is parsed as the
                            // ShowReport value.
                            if (true) {
                                eatText2(value);
                                state = 32;
                                return;
                            }
                            break;
                        case 0:
                            attIdx = context.getAttribute("", "SchemaVersionMinor");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case 33:
                            revertToParentFromText(value);
                            return;
                        case 3:
                            attIdx = context.getAttribute("", "SchemaVersionMajor");
                            if (attIdx >= 0) {
                                eatText0(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case 4:
                            if (true) {
                                eatText0(value);
                                state = 5;
                                return;
                            }
                            break;
                        case 1:
                            if (true) {
                                eatText1(value);
                                state = 2;
                                return;
                            }
                            break;
                        case 16:
                            attIdx = context.getAttribute("", "CompactLayout");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                // The text is passed to the handler made current by consuming
                                // CompactLayout.
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            break;
                        case 27:
                            // Text after the last SeriesMatch skips to state 30 and is re-examined
                            // there.
                            state = 30;
                            continue;
                        case 7:
                            if (true) {
                                eatText4(value);
                                state = 8;
                                return;
                            }
                            break;
                        case 10:
                            if (true) {
                                // Name text goes to eatText3, and the handler then waits in state
                                // 11 for the Name end tag.
                                eatText3(value);
                                state = 11;
                                return;
                            }
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        /**
         * Collapses whitespace, then parses an int; for example " 12 " gives 12. On failure,
         * handleParseConversionException is called and has_SchemaVersionMajor is left as it was.
         */
        private void eatText0(String value)
                throws SAXException {
            try {
                _SchemaVersionMajor = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_SchemaVersionMajor = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            } 

        }

        /**
         * Same parsing as eatText0, but it stores the minor version and sets
         * has_SchemaVersionMinor.
         */
        private void eatText1(String value)
                throws SAXException {
            try {
                _SchemaVersionMinor = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_SchemaVersionMinor = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            } 

        }

        /**
         * parseBoolean reads the xsd:boolean forms, so "1" and "true" both give true.
         * has_ShowReport is set only after a successful parse.
         */
        private void eatText2(String value)
                throws SAXException {
            try {
                _ShowReport = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_ShowReport = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            } 

        }

        /**
         * The name is stored exactly as received, with no whitespace collapsing, unlike the
         * numeric and boolean fields.
         */
        private void eatText3(String value)
                throws SAXException {
            try {
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            } 

        }

        /**
         * Parses the SchemaVersion element text the same way as eatText0 and sets
         * has_SchemaVersion only on success.
         */
        private void eatText4(String value)
                throws SAXException {
            try {
                _SchemaVersion = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_SchemaVersion = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            } 

        }

    }

}
