package MelvaVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for writing/reading basic (Key=Value) messages for Server
 * protocol.
 * <p/>
 * A message starts with a header followed by the data lines:
 * Type=...
 * Lines=n
 * Key1=Value1
 * Key2=Value2
 * Keyn=Valuen
 */
public class ProtocolMessages {

	/**
	 * The <code>writeMessage</code> method
	 *
	 * @param out  a <code>PrintWriter</code> value
	 * @param type a <code>ResponseType</code> value
	 * @param data a <code>List<String></code> value of key=value string data
	 */
	public static void writeMessage(PrintWriter out, ResponseType type, List data) {
		// Header order is fixed: Type line, then Lines with the data count, then the data lines
		// unchanged.
		out.println(NamedKey.TYPE + "=" + type);
		out.println(NamedKey.LINES + "=" + data.size());
		for (Object line : data) {
			out.println(line);
		}
	}

	public static void expectField(String expectedField, String field) throws ProtocolException {
		if (!expectedField.equals(field)) {
			throw new ProtocolException("Expecting: " + expectedField + " Received: " + field);
		}
	}

	/**
	 * Reads a response message one line at a time.
	 *
	 * @param in a <code>BufferedReader</code> value
	 * @return a <code>Map</code> value
	 * @throws IOException on an error
	 */
	public static Map readMessage(BufferedReader in) throws IOException {
		// The first line must read Type=RESPONSE; any other key or value throws ProtocolException.
		String[] tokens = MultiValueMaps.parseKeyValue(in.readLine());
		expectField(NamedKey.TYPE.toString(), tokens[0]);
		expectField(ResponseType.RESPONSE.toString(), tokens[1]);

		tokens = MultiValueMaps.parseKeyValue(in.readLine());
		expectField(NamedKey.LINES.toString(), tokens[0]);

		int lines = 0;
		try {
			// Lines must be a decimal integer; a zero or negative count yields an empty map.
			lines = Integer.parseInt(tokens[1]);
		} catch (NumberFormatException e) {
			throw new ProtocolException("Was expecting a number but received: " + tokens[1]);
		}

		Map map = new HashMap();
		for (int i = 0; i < lines; i++) {
			try {
				String line = in.readLine();
				tokens = MultiValueMaps.parseKeyValue(line);
				// A repeated key keeps the last value read.
				map.put(tokens[0], tokens[1]);
			} catch (ProtocolException e) {
				throw e;
			} catch (IOException e) {
				// An IOException mid-body ends reading and returns the entries read so far instead
				// of failing.
				break;
			}
		}
		return map;
	}
}
