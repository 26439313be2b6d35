package MelvaVo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An entry of the session list: the server and the user of a session.
 */
public final class SessionEntry
{
    public static final String listKey = "Sessions";
    public static final String HOST = "Host";
    public static final String USER = "User";

    private SessionEntry()
    {
    }

    /**
     * The entry of the list that stands for the session, or null when it has none.
     */
    public static Map find(final ViewerSession session, final List list)
    {
        // A session without a server URL or a username never matches, so find returns null for it.
        final String host = session.serverUrl == null ? null : session.serverUrl.getHost();
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            // Every element of the list must be a Map, or this throws ClassCastException.
            final Map entry = (Map) i.next();
            if (host != null && host.equals(entry.get(HOST))
                    && session.username != null && session.username.equals(entry.get(USER))) {
                // The first matching entry wins when the list holds duplicates.
                return entry;
            }
        }
        return null;
    }
}
