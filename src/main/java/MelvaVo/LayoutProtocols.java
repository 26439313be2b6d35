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

/**
 * The layout (hanging) protocols of one modality: kept in a LayoutProtocolList, each protocol
 * stored as its QuameNia XML under its name, plus the name of the default protocol.
 */
public final class LayoutProtocols
{
    private static final String DEFAULT_PROTOCOL_KEY = "Default Layout Protocol";

    public final Modality modality;
    private final LayoutProtocolList list;

    public LayoutProtocols(Modality modality, LayoutProtocolList list)
    {
        this.modality = modality;
        this.list = list;
    }

    /**
     * Reads the protocol stored under the name; null when none is stored or it cannot be read.
     */
    public static LayoutProtocol loadProtocol(LayoutProtocolList list, String name)
    {
        String xml = list.getString(name, null);
        if (StringCheck.isStringEmpty(xml)) {
            return null;
        }
        try {
            return new LayoutProtocol(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        } catch (RuntimeException e) {
            DebugLog.exception("Cannot read layout protocol " + name, e);
            return null;
        }
    }

    /** Stores the protocol's XML under its name. */
    public static void saveProtocol(LayoutProtocolList list, LayoutProtocol protocol)
    {
        StringWriter w = new StringWriter();
        protocol.write(w);
        list.putStringIfChanged(protocol.getName2(), w.toString(), null);
    }

    public List getProtocols()
    {
        return list.getProtocols();
    }

    /** The protocol of that name, or null. */
    public LayoutProtocol getProtocol(String name)
    {
        for (Iterator i = list.getProtocols().iterator(); i.hasNext(); ) {
            LayoutProtocol protocol = (LayoutProtocol) i.next();
            if (protocol.getName2().equals(name)) {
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
        if (name.equals(list.getString(DEFAULT_PROTOCOL_KEY, null))) {
            list.removeKey(DEFAULT_PROTOCOL_KEY);
        }
    }

    /** Removes every protocol of the modality. */
    public void clear()
    {
        list.setProtocols(new ArrayList());
        list.removeKey(DEFAULT_PROTOCOL_KEY);
    }

    /** Writes the stored protocols to the backing store. */
    public void save()
    {
        try {
            list.flush();
        } catch (BackingStoreException e) {
            throw new ProtocolRuntimeException(e);
        }
    }

    /** Makes the protocol the default of the modality, adding it if it is not stored yet. */
    public void setDefaultProtocol(LayoutProtocol protocol)
    {
        if (getProtocol(protocol.getName2()) == null) {
            addProtocol(protocol);
        }
        list.putStringIfChanged(DEFAULT_PROTOCOL_KEY, protocol.getName2(), null);
    }

    /** The default protocol, or null when none is set or it no longer exists. */
    public LayoutProtocol getDefaultProtocol()
    {
        String name = list.getString(DEFAULT_PROTOCOL_KEY, null);
        return name == null ? null : getProtocol(name);
    }
}
