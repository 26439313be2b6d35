package MelvaVo;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Answers -queryActiveUsers:<host>: the names of the users logged in to that PACS host in this
 * viewer, one a line, sorted and each once (an empty host matches every host).
 */
public final class UsernameReport
{
    private UsernameReport()
    {
    }

    public static void writeUsernames(PrintWriter writer, String host)
    {
        // Surrounding spaces are trimmed, so " pacs1 " queries "pacs1"; a blank host becomes null.
        String query = (host == null || host.trim().length() == 0) ? null : host.trim();
        // TreeSet gives the sorted order and drops repeated names.
        TreeSet names = new TreeSet();
        for (Iterator it = ViewerRegistry.getInstance().findViewers(query, null).iterator(); it.hasNext();)
        {
            String username = ((ViewerSession) it.next()).username;
            if (username != null)
            {
                names.add(username);
            }
        }
        for (Iterator it = names.iterator(); it.hasNext();)
        {
            writer.println(it.next());
        }
        // Flushed so the reply reaches the reader even if the writer stays open.
        writer.flush();
    }
}
