/*
 * Writes a response header as key=value lines: a TYPE line with the response name, a LINES line
 * with the number of values counted by MultiValueMaps, then one line for every value of every key.
 */
package MelvaVo;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

public final class DicomHeaderWriter {
    private final Map properties;

    public DicomHeaderWriter(Map properties) {
        this.properties = properties;
    }

    public final void write(PrintWriter out) {
        out.println(new StringBuffer().append(NamedKey.TYPE.key()).append("=").append(ResponseType.RESPONSE.getName()).toString());
        int lines = MultiValueMaps.countValues(properties);
        out.println(new StringBuffer().append(NamedKey.LINES.key()).append("=").append(lines).toString());
        // The TYPE and LINES lines are written first, so a null map still produces those two lines
        // and nothing else.
        if (properties == null) {
            return;
        }
        // A key with several values repeats the key, one per line. For example, A mapped to 1 and
        // 2 gives "A=1" and "A=2".
        for (Iterator keys = properties.keySet().iterator(); keys.hasNext();) {
            String key = (String)keys.next();
            for (Iterator values = MultiValueMaps.getValues(properties, key).iterator(); values.hasNext();) {
                String value = (String)values.next();
                out.println(new StringBuffer().append(key).append("=").append(value).toString());
            }
        }
    }
}
