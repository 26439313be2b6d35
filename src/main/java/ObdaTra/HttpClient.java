package ObdaTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends simple HTTP requests.
 */
public class HttpClient
{
	/**
	 * POSTs the form-encoded content to the URL and returns the body of the response.
	 * A status other than 2xx raises an IOException.
	 */
	public static String sendPostRequest(final URL url, final String content) throws IOException
	{
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			final OutputStream out = connection.getOutputStream();
			// The content must already be form-encoded; it is sent as ISO-8859-1 bytes.
			out.write(content.getBytes("ISO-8859-1"));
			out.close();
			final int status = connection.getResponseCode();
			// Accepts 200 to 299. A response that is not valid HTTP gives -1, -1 / 100 is 0, so it
			// also throws.
			if (status / 100 != 2)
			{
				throw new IOException("HTTP " + status + " from " + url);
			}
			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as ISO-8859-1 whatever charset the response declares.
			return body.toString("ISO-8859-1");
		}
		finally
		{
			// The connection is disconnected even when writing, the status check or reading
			// throws.
			connection.disconnect();
		}
	}
}
