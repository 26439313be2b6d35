package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.dicomtools.Modality;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A user's preferences for one modality, under "Modality/<modality>": its view settings (the
 * default layout protocol of the modality), the fields of the text overlay, and its layout
 * (hanging) protocols, kept in a LayoutProtocolList with each protocol stored as its QuameNia XML
 * under its name.
 */
public final class LayoutProtocols extends PreferenceNode2
{
    private static final String DEFAULT_PROTOCOL_KEY = "Default Layout Protocol";
    private static final String VIEW_SETTINGS_KEY = "View Settings";
    private static final String USE_DEFAULT_KEY = "Use Default Settings";
    private static final String HIDE_EMPTY_KEY = "Overlay Hide Empty";
    private static final String SCROLLER_KEY = "Image Scroller";
    private static final String FIELD_SEPARATOR = "|";

    public final Modality modality;
    private final LayoutProtocolList list;

    public LayoutProtocols(Preferences root, Modality modality)
    {
        // The settings node sits under "Modality/<modality>"; the protocol list is a separate node
        // kept under the same root.
        super(root, buildPath("Modality", modality.getModalityString(), null, null));
        this.modality = modality;
        this.list = new LayoutProtocolList(root, modality.getModalityString());
    }

    // ---------------------------------------------------------------- view settings

    /**
     * The modality's default layout protocol, a new one named after the modality with one series
     * view of default settings for any series when none is stored; its overlay text and orientation follow the
     * older overlay preferences.
     */
    public LayoutProtocol getViewSettings()
    {
        // Stored XML wins; an empty or unreadable value yields null here and the built default
        // below is used instead.
        LayoutProtocol stored = readProtocol(VIEW_SETTINGS_KEY);
        if (stored != null)
        {
            return stored;
        }
        LayoutProtocol settings = new LayoutProtocol(modality.getModalityString());
        SeriesViewDescription description = new SeriesViewDescription(settings);
        OldUserPreferences old = new OldUserPreferences(this);
        description.setShowOverlay(old.showTextOverlay());
        description.setShowOrientation(old.showOrientationsIndicator());
        settings.addSeriesViewDescription(description);
        // Its one cell shows any series with those settings.
        settings.addSeriesMatch(LayoutMatchBuilder.createTrueMatch("wildcard:1"));
        // Relies on a new protocol having at least one grid entry; get(0) throws otherwise.
        SeriesGridEntry entry = (SeriesGridEntry) settings.getGridEntries().get(0);
        // Must be the same name as the match added above, or the cell matches nothing.
        entry.setSeriesMatchName("wildcard:1");
        entry.setSeriesViewDescriptionIndex(0);
        return settings;
    }

    public void applyViewSettings(LayoutProtocol settings)
    {
        StringWriter w = new StringWriter();
        settings.write(w);
        // The current value is passed so that the node is written only when the XML differs.
        putStringIfChanged(VIEW_SETTINGS_KEY, w.toString(), getString(VIEW_SETTINGS_KEY, null));
    }

    /** The series view settings of the modality, its window level presets among them. */
    public SeriesViewDescription getWindowLevel()
    {
        LayoutProtocol settings = getViewSettings();
        return settings.getSeriesViewCount() > 0 ? settings.getSeriesViewDescription(0)
                                                 : new SeriesViewDescription(settings);
    }

    /** A copy of the view settings, for a window to lay out its series by. */
    public LayoutProtocol createLayoutProtocol()
    {
        return new LayoutProtocol(getViewSettings());
    }

    /** Whether the modality uses the settings of the default (unknown) modality. */
    public boolean isUsingDefault()
    {
        return getBoolean(USE_DEFAULT_KEY, true);
    }

    public void setUsingDefault(boolean usingDefault)
    {
        putBooleanIfChanged(USE_DEFAULT_KEY, usingDefault, isUsingDefault());
    }

    public void setScrollerState(boolean turnedOn)
    {
        // With nothing stored, the old value is taken to be the opposite of the new one, so the
        // first call always writes the key.
        putBooleanIfChanged(SCROLLER_KEY, turnedOn, getBoolean(SCROLLER_KEY, !turnedOn));
    }

    // ---------------------------------------------------------------- overlay fields

    public boolean isHideEmpty()
    {
        return getBoolean(HIDE_EMPTY_KEY, false);
    }

    public void setHideEmpty(boolean hideEmpty)
    {
        putBooleanIfChanged(HIDE_EMPTY_KEY, hideEmpty, isHideEmpty());
    }

    /**
     * The overlay fields at a place of the image ("Overlay Top Left", "Overlay Top Right",
     * "Overlay Lower Right", or "Overlay Not Shown"); the modality's defaults when none are stored.
     */
    public List getOverlays(String location)
    {
        // Any location other than the three named ones, such as "Overlay Not Shown", defaults to
        // every tag the modality offers.
        String stored = getString(location, null);
        if (stored == null) {
            ModalityTagRules rules = ModalityTagRules.forModality(modality);
            if ("Overlay Top Left".equals(location)) {
                // Copied so that callers can edit the list without changing the modality rules'
                // lists.
                return new ArrayList(rules.tagList);
            }
            if ("Overlay Top Right".equals(location)) {
                return new ArrayList(rules.secondaryList);
            }
            if ("Overlay Lower Right".equals(location)) {
                return new ArrayList(rules.tertiaryList);
            }
            return new ArrayList(rules.getAvailableTags());
        }
        List fields = new ArrayList();
        for (Iterator i = LayoutProtocolList.splitOrder(stored).iterator(); i.hasNext(); ) {
            fields.add(AnnotationField.forDescription((String) i.next()));
        }
        return fields;
    }

    public void setOverlays(String location, List fields)
    {
        List names = new ArrayList(fields.size());
        for (Iterator i = fields.iterator(); i.hasNext(); ) {
            // Saved by each field's value and read back through forDescription, so the two must
            // map onto each other.
            names.add(((AnnotationField) i.next()).value);
        }
        putStringIfChanged(location, LayoutProtocolList.joinOrder(names), getString(location, null));
    }

    private LayoutProtocol readProtocol(String key)
    {
        return parseProtocol(getString(key, null), key);
    }

    // ---------------------------------------------------------------- layout protocols

    /**
     * Reads the protocol stored under the name; null when none is stored or it cannot be read.
     */
    public static LayoutProtocol loadProtocol(LayoutProtocolList list, String name)
    {
        return parseProtocol(list.getString(name, null), name);
    }

    /** The protocol in the XML; null when there is none or it cannot be read. */
    private static LayoutProtocol parseProtocol(String xml, String name)
    {
        if (StringCheck.isStringEmpty(xml)) {
            return null;
        }
        try {
            return new LayoutProtocol(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e.toString());
        } catch (RuntimeException e) {
            // A protocol that fails to parse is logged and treated as absent rather than stopping
            // the caller.
            DebugLog.exception("Cannot read layout protocol " + name, e);
            return null;
        }
    }

    /** Stores the protocol's XML under its name. */
    public static void saveProtocol(LayoutProtocolList list, LayoutProtocol protocol)
    {
        StringWriter w = new StringWriter();
        protocol.write(w);
        list.putStringIfChanged(protocol.getName(), w.toString(), null);
    }

    public List getProtocols()
    {
        return list.getProtocols();
    }

    /** The protocol of that name, or null. */
    public LayoutProtocol getProtocol(String name)
    {
        // Exact, case-sensitive name comparison; the first protocol of that name is returned.
        for (Iterator i = list.getProtocols().iterator(); i.hasNext(); ) {
            LayoutProtocol protocol = (LayoutProtocol) i.next();
            if (protocol.getName().equals(name)) {
                return protocol;
            }
        }
        return null;
    }

    /** Adds the protocol, replacing one of the same name. */
    public void addProtocol(LayoutProtocol protocol)
    {
        list.addProtocol(protocol);
    }

    public void removeProtocol(String name)
    {
        list.removeProtocol(name);
        // The default is cleared only when it named the removed protocol; name must not be null.
        if (name.equals(list.getString(DEFAULT_PROTOCOL_KEY, null))) {
            list.removeKey(DEFAULT_PROTOCOL_KEY);
        }
    }

    /** Replaces the protocols of the modality by the list, in its order. */
    public void setProtocols(List protocols)
    {
        list.setProtocols(protocols);
    }

    /** Removes every protocol of the modality. */
    public void clear()
    {
        list.setProtocols(new ArrayList());
        // The default name goes too, so no name of a removed protocol is left behind.
        list.removeKey(DEFAULT_PROTOCOL_KEY);
    }

    /** Writes the stored protocols to the backing store. */
    public void save()
    {
        try {
            // This node is flushed before the list; when that fails the list is not flushed, and
            // the failure goes up unchecked.
            flush();
            list.flush();
        } catch (BackingStoreException e) {
            throw new ProtocolRuntimeException(e);
        }
    }

    /** Makes the protocol the default of the modality, adding it if it is not stored yet. */
    public void setDefaultProtocol(LayoutProtocol protocol)
    {
        // A stored protocol of the same name is kept as it is; only the default name points to it.
        if (getProtocol(protocol.getName()) == null) {
            addProtocol(protocol);
        }
        list.putStringIfChanged(DEFAULT_PROTOCOL_KEY, protocol.getName(), null);
    }

    /** The default protocol, or null when none is set or it no longer exists. */
    public LayoutProtocol getDefaultProtocol()
    {
        String name = list.getString(DEFAULT_PROTOCOL_KEY, null);
        // A default whose protocol was removed gives null through the name lookup.
        return name == null ? null : getProtocol(name);
    }
}
