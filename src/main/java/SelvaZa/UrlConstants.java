package SelvaZa;

import ObdaTra.UriBuilder;

import java.net.URL;

/**
 * Constants and methods used to build the upload url.  The information in
 * this class must also be known by the receiving side in order to handle
 * the request.
 */
public class UrlConstants
{
	private static final String UPLOAD_PATH = "/SelvaZa/upload";

	// Identify different required parameters on url
	static final String USERNAME      = "username";
	static final String SESSION_ID    = "sessionId";
	static final String UPLOAD_TYPE   = "uploadType";

	// Different types of upload sources
	public final static String KEY_IMAGE_SERIES = "key_image_series";
	public final static String TEACHING_CASE = "teaching_case";

	/**
	 * The receiving side reads the username, sessionId and optional uploadType parameters by these
	 * names, so the keys must not change on one side only.
	 */
	public static URL buildUrl (final URL imsHost, final String username, final String sessionId, final String uploadType)
	{
		final UriBuilder uri = new UriBuilder(imsHost, UPLOAD_PATH);
		uri.addParameter(USERNAME, username);
		uri.addParameter(SESSION_ID, sessionId);
		// A null uploadType leaves the parameter off the url entirely rather than sending an empty
		// value.
		if (uploadType != null) uri.addParameter(UPLOAD_TYPE, uploadType);
		return uri.getUrl();
	}

	public static URL buildUrl (final URL imsHost, final String username, final String sessionId)
	{
		return buildUrl(imsHost, username, sessionId, null);
	}
	
}
