/*
 * Keeps a layout protocol as a JAXB XmlLayoutProtocol tree and edits and queries it in place. A
 * protocol is built new (current schema version, an empty grid and a study match without clauses),
 * deep-copied, or read from a stream through a parser with external entities turned off. A file is
 * accepted only when its major version is 1, or 0 taken as 1.1. Grid entries are stored row by
 * row; each names a series match and holds an index into the series view descriptions.
 * matchesStudy checks the study match first, then requires every non-optional grid entry of the
 * given study index to be satisfied by some series. Every write stamps the current schema version
 * onto this same tree.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;

import DateUtilities.DateStringBuilder;

import BridaRo.XmlClauseType;
import BridaRo.XmlMatchType;
import BridaRo.XmlTermType;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import QuameNia.ObjectFactory;
import QuameNia.XmlGridLayoutType;
import QuameNia.XmlLayoutProtocol;
import QuameNia.XmlSeriesGridEntryType;
import QuameNia.XmlSeriesViewDescriptionType;
import QuameNia.XmlWindowLevelPresetType;

import XmlSchema.MatchExpression.MatchExpressionConvertor;
import XmlSchema.MatchExpression.NamedMatch;
import XmlSchema.Util.DocumentLogger;
import XmlSchema.Util.LenientValidationHandler;
import XmlSchema.ViewerLayoutProtocol.ReferenceLineMode;
import XmlSchema.QuameNia;

import com.syrobex.lib.dicomtools.Modality;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * LayoutProtocol provides a convenient facade for storing layout protocol data.
 * It understands the XML schema of the layout protocol and provides its own object
 * model representing the protocol.
 *
 * <p>This is not thread-safe - the user must ensure that objects are properly
 * synchronized around access & mutation.
 */
public final class LayoutProtocol {

    /**
     * The single backing tree; every getter reads it and every setter mutates it directly, with no
     * cached copies to keep in sync.
     */
    private XmlLayoutProtocol layoutProtocol;

    public LayoutProtocol(String protocolName) {
        ObjectFactory obFact = new ObjectFactory();
        try {
            // Any JAXBException from the factory calls ends up as an IllegalStateException that
            // carries the JAXB exception's stack trace.
            layoutProtocol = obFact.createXmlLayoutProtocol();

            // We always create the layoutProtocol using the latest
            // supported version.
            QuameNia.setSchemaVersionToCurrent(layoutProtocol);

            layoutProtocol.setName(protocolName);
            XmlGridLayoutType layout = obFact.createXmlGridLayoutType();
            // The grid element must be attached before setGridLayout below, which writes rows and
            // columns into whatever getSeriesLayout returns.
            layoutProtocol.setSeriesLayout(layout);

            // Set default grid dimensions - this also initializes the list of grid entries
            setGridLayout(ViewLayout.EMPTY);

            // A study match of no clauses, named after the protocol (a match is written with its name).
            BridaRo.XmlMatchType studyMatch = new BridaRo.ObjectFactory().createXmlMatchType();
            // The study match has no clauses yet, so getModality returns Modality.UNKNOWN until a
            // match with a StudyModality term is set.
            studyMatch.setName(protocolName);
            layoutProtocol.setStudyMatch(studyMatch);
        } catch (JAXBException e) {
            IllegalStateException ise = new IllegalStateException("cannot create XmlLayoutProtocol");
            ise.setStackTrace(e.getStackTrace());
            throw ise;
        }
    }

    public LayoutProtocol(LayoutProtocol source) {
        try {
            // A conversion failure is reported as IllegalArgumentException, because it points to a
            // source protocol that cannot be copied.
            layoutProtocol = QuameNia.deepCopy(source.layoutProtocol);
        } catch (JAXBException e) {
            IllegalArgumentException iae = new IllegalArgumentException("Failed to copy XmlLayoutProtocol");
            iae.setStackTrace(e.getStackTrace());
            throw iae;
        }
    }

    public LayoutProtocol(InputStream is) throws IllegalStateException {
        // Failures surface as the IllegalArgumentException thrown by loadProtocol, both for
        // unreadable XML and for an unsupported major version.
        loadProtocol(createSecureSource(is));
    }

    /**
     * Wraps the stream in a source whose parser does not resolve external entities.
     */
    private static Source createSecureSource(InputStream is) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // Turning off external general and parameter entities and external DTD loading keeps
            // the parser from fetching files or URLs named inside the document.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(is));
        } catch (ParserConfigurationException | SAXException e) {
            // If the parser factory rejects any of these features, the stream is handed to JAXB as
            // a plain StreamSource, which is parsed without the settings above.
            return new StreamSource(is);
        }
    }

    private static JAXBContext createContext() throws JAXBException {
        // A new context is built for the generated QuameNia package on every marshal and
        // unmarshal; none is kept between calls.
        return JAXBContext.newInstance("QuameNia");
    }

    private Marshaller createMarshaller() throws JAXBException {
        return createContext().createMarshaller();
    }

    private Unmarshaller createUnmarshaller() throws JAXBException {
        Unmarshaller u = createContext().createUnmarshaller();
        LenientValidationHandler.makeUnmarshallerLenient(u);
        return u;
    }

    public final int getSchemaVersionMajor() {
        return layoutProtocol.getSchemaVersionMajor();
    }

    public final int getSchemaVersionMinor() {
        return layoutProtocol.getSchemaVersionMinor();
    }

    /**
     * Joins major and minor with a dot, e.g. 2 and 3 give "2.3", for use in the version error
     * message.
     */
    private static String formatVersion(XmlLayoutProtocol dao) {
        StringBuffer result = new StringBuffer();
        result.append(dao.getSchemaVersionMajor());
        result.append(".");
        result.append(dao.getSchemaVersionMinor());
        return result.toString();
    }

    /**
     * Initializes this store with the supplied source.
     */
    private void loadProtocol(Source s) throws IllegalArgumentException {
        try {
            Unmarshaller unmarshaller = createUnmarshaller();
            // The cast throws ClassCastException when the document's root is not a layout
            // protocol; it is caught below and reported as bad input.
            XmlLayoutProtocol candidate = (XmlLayoutProtocol) unmarshaller.unmarshal(s);

            // A protocol without version markup reads as major version 0.  Default the
            // version number here.
            if (candidate.getSchemaVersionMajor() == 0) {
                // Version 1.1 also lets a version-less file pass the major-version check that
                // follows.
                candidate.setSchemaVersionMajor(1);
                candidate.setSchemaVersionMinor(1);
            }
            // Any other major version is refused; e.g. a file stamped 2.0 fails with a message
            // naming "2.0" and major version 1.
            if (candidate.getSchemaVersionMajor() != 1) {
                throw new IllegalArgumentException(
                        "Attempt to set LayoutProtocol version " + formatVersion(candidate)
                        + " but this instance only understands major version "
                        + 1
                );
            }
            // The field is assigned only after every check has passed, so a failed load on an
            // existing instance leaves its previous tree in place.
            layoutProtocol = candidate;
        } catch (JAXBException e) {
            IllegalArgumentException iae =
                    new IllegalArgumentException("cannot create XmlLayoutProtocol");
            iae.setStackTrace(e.getStackTrace());
            throw iae;
        } catch (ClassCastException e) {
            IllegalArgumentException iae =
                    new IllegalArgumentException("input was not XmlLayoutProtocol");
            iae.setStackTrace(e.getStackTrace());
            throw iae;
        }
    }

    /**
     * Initializes this store with the supplied source.
     *
     * @param majorVersion Major Version number of the Source.
     * Minor Version number is ignored.
     */
    public final void loadProtocol(Source s, int majorVersion) throws IllegalArgumentException {
        // The caller's version is checked before any parsing, and the private loadProtocol then
        // checks the version stored in the document itself.
        if (majorVersion != 1) {
            throw new IllegalArgumentException(
                    "Attempt to set LayoutProtocol using major version " + majorVersion
                    + " but this instance only understands major version "
                    + 1
            );
        }
        loadProtocol(s);
    }

    public final int getSeriesViewCount() {
        return layoutProtocol.getSeriesViewDescription().size();
    }

    public final SeriesViewDescription getSeriesViewDescription(int index) {
        List descriptions = layoutProtocol.getSeriesViewDescription();
        XmlSeriesViewDescriptionType description =
                (XmlSeriesViewDescriptionType) descriptions.get(index);
        // The wrapper is built around the list element itself, so changes made through it go
        // straight into this protocol; an index outside the list throws IndexOutOfBoundsException.
        return new SeriesViewDescription(description, this);
    }

    private SeriesViewDescription getSeriesViewForGridEntry(int index) {
        List gridEntry = layoutProtocol.getSeriesGridEntry();
        XmlSeriesGridEntryType gridEntryLayout = (XmlSeriesGridEntryType) gridEntry.get(index);
        // A grid entry still holding the -1 written by setGridLayout has no description, so the
        // list lookup for it throws.
        return getSeriesViewDescription(gridEntryLayout.getSeriesViewDescriptionIndex());
    }

    /**
     * Returns the name of this layout protocol.
     */
    public final String toString() {
        return getName();
    }

    /**
     * Sets the match used to determine when this layout protocol should be
     * applied.
     */
    public final void setStudyMatch(NamedMatch match) {
        try {
            // On failure the earlier study match is kept, and the problem is reported through
            // ErrorNotifier and the debug log instead of being thrown.
            layoutProtocol.setStudyMatch(MatchExpressionConvertor.createXmlMatch(match));
        } catch (JAXBException e) {
            String message = "Cannot set study match criteria.  Layout protocol may be invalid.";
            ErrorNotifier.getInstance().notifyOnlyOnce(
                    null,
                    message,
                    message + "  Exception: " + e,
                    match.getName() + " " + DateStringBuilder.getCurrentDateAndHour(),
                    NotificationSeverity.MAJOR,
                    NotificationType.CLIENT_CONFIGURATION,
                    "IV_12"
            );
            DebugLog.exception("Cannot set study match", e);
        }
    }

    /**
     * Sets the grid layout for this layout protocol.  Resets all grid entries.
     */
    public final void setGridLayout(ViewLayout layout) {
        ImageSize dims = ScreenLayoutCalculator.toGridDimensions(layout);

        XmlGridLayoutType grid = layoutProtocol.getSeriesLayout();
        grid.setNumberOfRows(dims.width);
        grid.setNumberOfColumns(dims.height);

        List gridEntries = layoutProtocol.getSeriesGridEntry();
        // Clearing drops every existing grid assignment, so callers must set the entries again
        // after changing the layout.
        gridEntries.clear();
        for (int n = 0; n < dims.height * dims.width; n++) {
            // Each placeholder has study index 0 and is not optional. Until it is replaced,
            // matchesStudy for study index 0 looks up the match "unset series match" and throws
            // IllegalStateException unless a series match of that name exists.
            XmlSeriesGridEntryType gridEntry = createGridEntry("unset series match", -1);
            gridEntries.add(gridEntry);
        }
    }

    private void setSeriesGridEntry(int index, XmlSeriesGridEntryType entry) {
        // The index is the row-major grid position and must already exist, since List.set does not
        // grow the list.
        layoutProtocol.getSeriesGridEntry().set(index, entry);
    }

    public final void clearSeriesMatches() {
        layoutProtocol.getSeriesMatch().clear();
    }

    public final int getSeriesMatchCount() {
        return layoutProtocol.getSeriesMatch().size();
    }

    public final boolean isShowReport() {
        return layoutProtocol.isShowReport();
    }

    /**
     * Sets whether or not reports are to be shown when this layout protocol is
     * applied.
     */
    public final void setShowReport(boolean showReport) {
        layoutProtocol.setShowReport(showReport);
    }

    public final void clearSeriesViewDescriptions() {
        layoutProtocol.getSeriesViewDescription().clear();
    }

    public final void addSeriesViewDescription(SeriesViewDescription seriesView) {
        // The description's raw element is shared, not copied, so later edits through that
        // SeriesViewDescription also change this protocol.
        layoutProtocol.getSeriesViewDescription().add(seriesView.description);
    }

    public final void clearWindowLevelPresets() {
        layoutProtocol.getWindowLevelPreset().clear();
    }

    /**
     * Adds a new window level preset and returns the preset's unique
     * name.
     */
    public final String addWindowLevelPreset(WindowLevelPreset windowLevel) {
        // The label is trimmed and made unique against the names already stored, e.g. " Lung "
        // becomes "Lung", or "Lung (2)" if "Lung" is taken.
        String name = uniqueName(getWindowLevelPresetNames(), windowLevel.label);
        try {
            ObjectFactory obFact = new ObjectFactory();
            XmlWindowLevelPresetType preset = obFact.createXmlWindowLevelPresetType();
            preset.setName(name);
            // The preset's index is stored as its keycode, which getWindowLevelPresetByKeycode
            // searches later.
            preset.setKeycode(windowLevel.index);
            preset.setCentre(windowLevel.getCentre());
            preset.setWidth(windowLevel.getWidth());
            layoutProtocol.getWindowLevelPreset().add(preset);
            return name;
        } catch (JAXBException e) {
            // ProtocolRuntimeException is unchecked, which lets JAXB failures leave methods that
            // declare no checked exceptions.
            throw new ProtocolRuntimeException(e);
        }
    }

    private Set getWindowLevelPresetNames() {
        List presets = layoutProtocol.getWindowLevelPreset();
        Set result = new HashSet(presets.size());
        for (Iterator i = presets.iterator(); i.hasNext();) {
            XmlWindowLevelPresetType preset = (XmlWindowLevelPresetType) i.next();
            result.add(preset.getName());
        }
        return result;
    }

    private static String uniqueName(Set usedNames, String proposed) {
        String name = proposed.trim();
        if (usedNames.contains(name)) {
            int n = 2;
            // Numbering starts at 2 and takes the first free suffix; with "Bone" and "Bone (2)"
            // taken, the result is "Bone (3)".
            while (usedNames.contains(name + " (" + n + ")")) {
                ++n;
            }
            name += " (" + n + ")";
        }
        return name;
    }

    public final void addWindowLevelPresets(Collection list) {
        for (Iterator i = list.iterator(); i.hasNext();) {
            WindowLevelPreset p = (WindowLevelPreset) i.next();
            // Each preset is named against the presets already added, including earlier ones from
            // this list, so two presets labelled "Soft" become "Soft" and "Soft (2)".
            addWindowLevelPreset(p);
        }
    }

    public final void write(Writer w) {
        try {
            Marshaller marshaller = createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            // Layout protocols created with this code will always use the latest version
            // number, even when the object was created by loading a file with an older version
            // number.
            QuameNia.setSchemaVersionToCurrent(layoutProtocol);

            marshaller.marshal(layoutProtocol, w);
        } catch (JAXBException e) {
            throw new ProtocolRuntimeException(e);
        }
    }

    public final void write(OutputStream os) {
        try {
            Marshaller marshaller = createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            // Layout protocols created with this code will always use the latest version
            // number, even when the object was created by loading a file with an older version
            // number.
            QuameNia.setSchemaVersionToCurrent(layoutProtocol);

            marshaller.marshal(layoutProtocol, os);
        } catch (JAXBException e) {
            throw new ProtocolRuntimeException(e);
        }
    }

    /**
     * Gets the name of this layout protocol.
     */
    public final String getName() {
        return layoutProtocol.getName();
    }

    public final void setName(String name) {
        layoutProtocol.setName(name);
    }

    private XmlTermType findModalityTerm() {
        // Clauses and their terms are scanned in stored order; only a StudyModality term with the
        // EQUALS operator counts, and the first one found wins.
        for (Iterator clauses = layoutProtocol.getStudyMatch().getClause().iterator(); clauses.hasNext();) {
            XmlClauseType clause = (XmlClauseType) clauses.next();
            for (Iterator terms = clause.getTerm().iterator(); terms.hasNext();) {
                XmlTermType term = (XmlTermType) terms.next();
                if (term.getAttribute().equals("StudyModality")
                    && term.getOperator().equals(Operator.EQUALS.toString())) {
                    return term;
                }
            }
        }
        return null;
    }

    /**
     * Finds the study match's modality term and returns its modality.
     * Returns Modality.UNKNOWN if there is no explicit modality term.
     */
    public final Modality getModality() {
        XmlTermType term = findModalityTerm();
        if (term == null) {
            return Modality.UNKNOWN;
        }
        // The term's value string is passed to Modality.getInstance to get the modality.
        return Modality.getInstance(term.getValue());
    }

    private static XmlSeriesGridEntryType createGridEntry(String seriesMatchName, int index) {
        ObjectFactory obFact = new ObjectFactory();
        try {
            // Defaults: study index 0, not optional; the caller supplies the series match name and
            // the description index.
            XmlSeriesGridEntryType result = obFact.createXmlSeriesGridEntryType();
            result.setSeriesMatchName(seriesMatchName);
            result.setSeriesViewDescriptionIndex(index);
            result.setStudyIndex(0);
            result.setOptional(false);
            return result;
        } catch (JAXBException e) {
            throw new ProtocolRuntimeException(e);
        }
    }

    /**
     * Returns the grid entries as a List of SeriesGridEntries.
     */
    public final List getGridEntries() {
        // A new list of new wrappers is built on each call, in stored row-major order; the
        // wrappers share the raw entries with this protocol.
        List rawGridEntries = layoutProtocol.getSeriesGridEntry();
        List result = new ArrayList(rawGridEntries.size());
        for (Iterator i = rawGridEntries.iterator(); i.hasNext(); ) {
            XmlSeriesGridEntryType raw = (XmlSeriesGridEntryType) i.next();
            result.add(new SeriesGridEntry(this, raw));
        }
        return result;
    }

    /**
     * Returns the grid entry for the given row and column.
     */
    public final SeriesGridEntry getGridEntry(int row, int column) {
        // The index is row-major: with 3 columns, row 1 and column 2 give 1*3+2 = 5. Only the
        // list's own bounds check applies.
        int count = row * layoutProtocol.getSeriesLayout().getNumberOfColumns() + column;
        List gridEntries = layoutProtocol.getSeriesGridEntry();
        return new SeriesGridEntry(this, (XmlSeriesGridEntryType) gridEntries.get(count));
    }

    /**
     * Returns the number of cells in the grid.
     */
    public final int getGridCellCount() {
        XmlGridLayoutType grid = layoutProtocol.getSeriesLayout();
        // The product of the stored values, so a grid stored with zero rows or columns gives 0
        // here, while getGridSize reports at least 1x1.
        return grid.getNumberOfColumns() * grid.getNumberOfRows();
    }

    public final int countUnfilledEntries() {
        List entries = getGridEntries();
        // Together with countFilledEntries this always adds up to the number of grid entries,
        // because each entry is counted by exactly one of the two.
        int n = 0;
        for (Iterator i = entries.iterator(); i.hasNext(); ) {
            SeriesGridEntry entry = (SeriesGridEntry) i.next();
            if (!entry.hasStudyIndex()) {
                ++n;
            }
        }
        return n;
    }

    public final int countFilledEntries() {
        List entries = getGridEntries();
        int n = 0;
        for (Iterator i = entries.iterator(); i.hasNext(); ) {
            SeriesGridEntry entry = (SeriesGridEntry) i.next();
            if (entry.hasStudyIndex()) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Returns the number of rows and columns in the grid, each at least one.
     */
    public final ViewLayout getGridSize() {
        XmlGridLayoutType grid = layoutProtocol.getSeriesLayout();
        // Both dimensions are clamped, so a grid stored with 0 columns is reported as having 1
        // column.
        int nColumns = Math.max(1, grid.getNumberOfColumns());
        int nRows = Math.max(1, grid.getNumberOfRows());
        return new GridLayoutSpec(nRows, nColumns);
    }

    private XmlWindowLevelPresetType findWindowLevelPreset(String name) {
        for (Iterator i = layoutProtocol.getWindowLevelPreset().iterator(); i.hasNext(); ) {
            XmlWindowLevelPresetType preset = (XmlWindowLevelPresetType) i.next();
            // Names are compared with String.equals (case-sensitive); if several presets share a
            // name, the first one in the list is returned.
            if (preset.getName().equals(name)) {
                return preset;
            }
        }
        return null;
    }

    private static WindowLevelPreset toWindowLevelPreset(XmlWindowLevelPresetType xml) {
        // The constructor takes keycode and name, then width before centre, which is the reverse
        // of the order the setters are called in addWindowLevelPreset.
        return new WindowLevelPreset(xml.getKeycode(), xml.getName(), xml.getWidth(), xml.getCentre());
    }

    /**
     * Returns null if the requested preset doesn't exist.
     */
    public final WindowLevelPreset getWindowLevelPreset(String name) {
        XmlWindowLevelPresetType preset = findWindowLevelPreset(name);
        if (preset == null) {
            return null;
        } else {
            return toWindowLevelPreset(preset);
        }
    }

    public final List getWindowLevelPresets() {
        List result = new ArrayList();
        List rawPresets = layoutProtocol.getWindowLevelPreset();
        for (Iterator i = rawPresets.iterator(); i.hasNext(); ) {
            XmlWindowLevelPresetType preset = (XmlWindowLevelPresetType) i.next();
            result.add(toWindowLevelPreset(preset));
        }
        return result;
    }

    public final WindowLevelPreset getWindowLevelPresetByKeycode(int keycode) {
        for (Iterator i = layoutProtocol.getWindowLevelPreset().iterator();
                i.hasNext(); ) {
            XmlWindowLevelPresetType preset = (XmlWindowLevelPresetType) i.next();
            // Returns the first preset with this keycode, or null if none has it.
            if (keycode == preset.getKeycode()) {
                return toWindowLevelPreset(preset);
            }
        }
        return null;
    }

    /**
     * Returns true if reference lines are enabled on any series view description.
     */
    public final boolean hasReferenceLines() {
        List descriptions = layoutProtocol.getSeriesViewDescription();
        // With no descriptions this returns false. setReferenceLinesEnabled on an empty list
        // changes nothing, so it cannot make this true.
        if (descriptions.size() == 0) {
            return false;
        }

        // The first description with reference lines enabled is enough for true.
        for (Iterator i = descriptions.iterator(); i.hasNext(); ) {
            XmlSeriesViewDescriptionType d = (XmlSeriesViewDescriptionType) i.next();
            if (d.isReferenceLinesEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enables or disables reference lines on all series view descriptions.
     */
    public final void setReferenceLinesEnabled(boolean enabled) {
        List descriptions = layoutProtocol.getSeriesViewDescription();
        for (Iterator i = descriptions.iterator(); i.hasNext(); ) {
            XmlSeriesViewDescriptionType d = (XmlSeriesViewDescriptionType) i.next();
            d.setReferenceLinesEnabled(enabled);
        }
    }

    /**
     * @return the common reference line mode of all image stores or null
     * if not all image stores use the same reference line mode.
     */
    public ReferenceLineMode getCommonReferenceLineMode() {
        List descriptions = layoutProtocol.getSeriesViewDescription();
        if (descriptions.size() == 0) {
            return null;
        }

        Iterator i = descriptions.iterator();
        // The first description's mode is the reference: modes A, A give A, while A, B give null
        // at the first difference.
        String mode = ((XmlSeriesViewDescriptionType) i.next()).getReferenceLineMode();
        while (i.hasNext()) {
            XmlSeriesViewDescriptionType d = (XmlSeriesViewDescriptionType) i.next();
            if (!d.getReferenceLineMode().equals(mode)) {
                return null;
            }
        }
        // Only a mode shared by every description is turned back into a ReferenceLineMode.
        return ReferenceLineMode.getInstance(mode);
    }

    public final void setReferenceLineMode(ReferenceLineMode mode) {
        List descriptions = layoutProtocol.getSeriesViewDescription();
        for (Iterator i = descriptions.iterator(); i.hasNext();) {
            XmlSeriesViewDescriptionType d = (XmlSeriesViewDescriptionType) i.next();
            // The mode is stored by its name, which is what getCommonReferenceLineMode compares
            // and converts back.
            d.setReferenceLineMode(mode.getName());
        }
    }

    /**
     * Returns true if the 3D cursor is enabled on any series view description.
     */
    public final boolean isShow3DCursor() {
        List descriptions = layoutProtocol.getSeriesViewDescription();
        for (Iterator i = descriptions.iterator(); i.hasNext(); ) {
            XmlSeriesViewDescriptionType d = (XmlSeriesViewDescriptionType) i.next();
            // Any single description with the cursor on is enough for true; an empty list gives
            // false.
            if (d.isShow3DCursor()) {
                return true;
            }
        }
        return false;
    }

    public final void setShow3DCursor(boolean enabled) {
        List descriptions = layoutProtocol.getSeriesViewDescription();
        for (Iterator i = descriptions.iterator(); i.hasNext(); ) {
            XmlSeriesViewDescriptionType d = (XmlSeriesViewDescriptionType) i.next();
            d.setShow3DCursor(enabled);
        }
    }

    public final NamedMatch getStudyMatch() {
        // A new NamedMatch is converted from the XML on each call, so changing it has no effect on
        // this protocol until it is set back.
        return MatchExpressionConvertor.createNamedMatch(layoutProtocol.getStudyMatch());
    }

    /**
     * Returns the index in the series list of the series with the given name, or -1
     * if no series matches the given name.
     */
    public final int indexOfSeriesMatch(String name) {
        int n = 0;
        for ( ; n < layoutProtocol.getSeriesMatch().size(); ++n) {
            XmlMatchType match =
                    (XmlMatchType) layoutProtocol.getSeriesMatch().get(n);
            // Returns the position of the first match whose name equals the given name exactly.
            if (match.getName().equals(name)) {
                return n;
            }
        }
        return -1;
    }

    public final NamedMatch getSeriesMatch(String name) {
        for (Iterator i = layoutProtocol.getSeriesMatch().iterator(); i.hasNext(); ) {
            XmlMatchType match = (XmlMatchType) i.next();
            if (match.getName().equals(name)) {
                return MatchExpressionConvertor.createNamedMatch(match);
            }
        }
        return null;
    }

    public final NamedMatch getSeriesMatchForGridEntry(int count) {
        XmlSeriesGridEntryType gridEntry =
                (XmlSeriesGridEntryType) layoutProtocol.getSeriesGridEntry().get(count);
        String name = gridEntry.getSeriesMatchName();
        // The name comes from the grid entry at this row-major index; an entry naming a match that
        // does not exist gets an IllegalStateException, not null.
        NamedMatch nm = getSeriesMatch(name);
        if (nm == null) {
            throw new IllegalStateException(
                    "malformed layout protocol '" + getName() + "': "
                    + " unknown match '" + name + "' at grid index " + count
            );
        }
        return nm;
    }

    /**
     * Returns the index of the first series match, starting at closestIndex, that the
     * given dataset satisfies.  Only series matches used by grid entries of the given
     * study index are considered.
     *
     * @param closestIndex
     *            the series match index to start searching from.
     * @return the index of the matching series match, or -1 if there is none
     */
    public final int findMatchingSeriesIndex(int closestIndex, DatasetSeries dataset, int studyIndex) {
        // The array runs parallel to the full series match list, with null for matches that no
        // grid entry of this study index uses, so the returned value is an index into the full
        // list.
        NamedMatch[] seriesNM = buildSeriesMatchArray(studyIndex);
        DicomSeries series = dataset.datasetSeries;
        // A negative closestIndex makes the array access throw; a value at or past the end returns
        // -1 straight away.
        for (int n = closestIndex; n < seriesNM.length; ++n) {
            NamedMatch nm = seriesNM[n];
            if (nm != null
                && nm.isSatisfied(
                    new StudyOperandLookup(Modality.UNKNOWN, dataset.getCurrentIndex(), series)
                    )
                ) {
                return n;
            }
        }
        return -1;
    }

    private NamedMatch[] buildSeriesMatchArray(int studyIndex) {
        NamedMatch[] seriesNM =
                new NamedMatch[layoutProtocol.getSeriesMatch().size()];
        Collection studySpecificSeriesMatches = collectSeriesMatchNames(studyIndex);

        for (int n = 0; n < layoutProtocol.getSeriesMatch().size(); ++n) {
            XmlMatchType match = (XmlMatchType) layoutProtocol.getSeriesMatch().get(n);

            // Names come from grid entries, so a series match that no grid entry of this study
            // index uses is left out even when it would match.
            if (studySpecificSeriesMatches.contains(match.getName())) {
                seriesNM[n] = MatchExpressionConvertor.createNamedMatch(match);
            } else {
                seriesNM[n] = null;
            }
        }
        return seriesNM;
    }

    private Collection collectSeriesMatchNames(int studyIndex) {
        Set result = new HashSet();

        List entries = layoutProtocol.getSeriesGridEntry();
        for (Iterator i = entries.iterator(); i.hasNext();) {
            XmlSeriesGridEntryType gridEntry = (XmlSeriesGridEntryType) i.next();
            // Duplicate names from several grid entries collapse in the set.
            if (gridEntry.getStudyIndex() == studyIndex) {
                result.add(gridEntry.getSeriesMatchName());
            }
        }
        return result;
    }

    public final void addSeriesMatch(NamedMatch sm) {
        try {
            layoutProtocol.getSeriesMatch().add(MatchExpressionConvertor.createXmlMatch(sm));
        } catch (JAXBException e) {
            String message = "Cannot set series match criteria.  Layout protocol may be invalid.";
            ErrorNotifier.getInstance().notifyOnlyOnce(
                    null,
                    message,
                    message + "  Exception: " + e,
                    sm.getName() + " " + DateStringBuilder.getCurrentDateAndHour(),
                    NotificationSeverity.MAJOR,
                    NotificationType.CLIENT_CONFIGURATION,
                    "IV_12"
            );

            DebugLog.exception("Cannot add series match", e);
        }
    }

    /**
     * Replaces all the series matches in this layout protocol with elements
     * from the given collection.
     */
    public final void setSeriesMatches(Collection matches) {
        // Clearing comes first, so a match that fails to convert is simply missing afterwards;
        // addSeriesMatch reports the failure and the loop carries on.
        clearSeriesMatches();
        for (Iterator i = matches.iterator(); i.hasNext(); ) {
            NamedMatch nm = (NamedMatch) i.next();
            addSeriesMatch(nm);
        }
    }

    private static boolean matchesAnyStudyEntry(
        NamedMatch seriesMatch,
        Modality m,
        DicomSeries series
    ) {
        // The series counts as matched if any one of its images satisfies the match; a series with
        // no images never matches.
        for (int n = 0; n < series.getImageCount(); ++n) {
            if (seriesMatch.isSatisfied(new StudyOperandLookup(m, n, series))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this preset matches the given study.
     */
    public final boolean matchesStudy(List series, int studyIndex) {
        if (series == null || series.isEmpty()) {
            DebugLog.error("LayoutProtocol.matchesStudy() called with empty list of series - return false.");
            // A null or empty list gives false with an error log, never an exception.
            return false;
        }

        DebugLog.trace("Testing match with protocol '" + getName() + "'");
        NamedMatch sm = getStudyMatch();
        StudyEntry commonStudy = DicomSeries.commonStudy(series);
        // When the series do not share one study, the study and series matches are evaluated with
        // Modality.UNKNOWN.
        Modality m = commonStudy == null ? Modality.UNKNOWN : commonStudy.modality;
        // The study match is tested once, against the first series with image index -1, before any
        // grid entry is checked.
        if (!sm.isSatisfied(new StudyOperandLookup(m, -1, (DicomSeries) series.get(0)))) {
            DebugLog.trace("  - study match FAILED.");
            return false;
        }

        DebugLog.trace("  - study match successful.  " + getGridCellCount()
                       + " grid positions to match.");

        List gridLayout = layoutProtocol.getSeriesGridEntry();
        int count = 0;
        // count advances for every entry, skipped ones included, so it stays equal to the grid
        // index that getSeriesMatchForGridEntry expects.
        for (Iterator i = gridLayout.iterator(); i.hasNext(); ++count) {
            XmlSeriesGridEntryType gd = (XmlSeriesGridEntryType) i.next();
            // This grid position is optional - we don't care if there isn't
            // any matching series.
            if (gd.isOptional()) {
                DebugLog.trace("  - grid " + count + " is optional.");
                continue;
            }
            if (gd.getStudyIndex() != studyIndex) {
                DebugLog.trace("  - grid " + count + " applies to a different study.");
                continue;
            }

            // This throws IllegalStateException if the entry names a series match that does not
            // exist, e.g. a "unset series match" placeholder.
            NamedMatch seriesMatch = getSeriesMatchForGridEntry(count);
            boolean matchFound = false;
            //  we now loop through all the series for this grid entry, from
            //  sorted order.
            for (Iterator j = series.iterator(); j.hasNext(); ) {
                DicomSeries candidateSeries = (DicomSeries) j.next();
                // Any series of the study may satisfy the entry, and one series can satisfy
                // several entries.
                if (matchesAnyStudyEntry(seriesMatch, m, candidateSeries)) {
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) {
                DebugLog.trace("  - failed match at grid " + count);
                return false;
            }
            DebugLog.trace("  - grid " + count + " matched.");
        }
        // Reached when every required entry of this study index found a series; a grid with no
        // such entries matches on the study match alone.
        return true;
    }

    /**
     * Returns true if this preset matches the given study.
     */
    public final boolean matchesStudy(StudyEntry study, int studyIndex) {
        return matchesStudy(study.getSeries(), studyIndex);
    }

    /**
     * Moves all contains-none series matches, followed by all true matches, to the
     * end of the series match list, keeping the relative order within each group.
     */
    public final void sortSeriesMatches() {
        // The live list is rearranged in place, by removing items through the iterator and
        // appending them at the end.
        List rawList = layoutProtocol.getSeriesMatch();

        List containsNoneMatches = new ArrayList();
        List trueMatches = new ArrayList();
        for (Iterator i = rawList.iterator(); i.hasNext(); ) {
            XmlMatchType raw = (XmlMatchType) i.next();
            NamedMatch nm = MatchExpressionConvertor.createNamedMatch(raw);
            // Contains-none is tested first, so a match that is both goes to the contains-none
            // group. For example, [A true, B, C contains-none, D] becomes [B, D, C, A].
            if (LayoutMatchBuilder.hasOperator(nm, Operator.CONTAINSNONE)) {
                i.remove();
                containsNoneMatches.add(raw);
            } else if (LayoutMatchBuilder.isTrueMatch(nm)) {
                i.remove();
                trueMatches.add(raw);
            }
        }
        rawList.addAll(containsNoneMatches);
        rawList.addAll(trueMatches);
    }

    public final void dumpToXml() {
        try {
            // Any marshalling failure is only logged.
            DocumentLogger.dumpXmlDocument(createMarshaller(), layoutProtocol);
        } catch (JAXBException e) {
            DebugLog.exception("cannot write layout protocol", e);
        }
    }
}
