package MelvaVo;

import java.net.URL;

/**
 * Exception class that describes an error condition occurred during fetching of a remote URL.
 */
public final class UrlFetchException extends RuntimeException {

	/** The URL that couldn't be fetched */
	public URL url;

	/** A detail message describing the problem */
	private String detail;

	public UrlFetchException(final URL url, final String detail) {
		this.url = url;
		this.detail = detail;
	}

	public final String getMessage() {
		// The message is built on each call, so url and detail changes show; null values print as
		// "null".
		return "Error fetching " + url + ": " + detail;
	}

	public final URL getUrl() {
		return url;
	}
}
