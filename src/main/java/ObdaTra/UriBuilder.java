package ObdaTra;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to build URIs.
 */
public class UriBuilder
{
	private	String		mBaseUri;
	private	String		mPath;
	/**
	 * Each element is a two-element String array, name then value, both already URL encoded, kept
	 * in insertion order so repeated names keep their order.
	 */
	private	List		mParameters = new ArrayList();
	
	// array elements 0 (name) and 1 (value) both already URL encoded
	
	/**
	 * Creates a new UriBuilder object without a base URL and without a path prefix.
	 */
	public UriBuilder ()
	{
		this ((String) null, (String) null);
	}
	
	/**
	 * Creates a new UriBuilder object without a base URL, but with the
	 * specified <var>path</var>.
	 */
	public UriBuilder (String path)
	{
		this ((String) null, path);
	}
	
	/**
	 * Creates a new UriBuilder object with the specified <var>baseUrl</var>
	 * and <var>path</var>.
	 */
	public UriBuilder (URL baseUrl, String path)
	{
		this (baseUrl.toString(), path);
	}
	
	/**
	 * Creates a new UriBuilder object with the specified <var>baseUrl</var>
	 * and <var>path</var>.
	 */
	public UriBuilder (URI baseUrl, String path)
	{
		this (baseUrl.toString(), path);
	}
	
	/**
	 * Creates a new UriBuilder object with the specified <var>baseUrl</var>
	 * and <var>path</var>.
	 */
	public UriBuilder (String baseUrl, String path)
	{
		mBaseUri = baseUrl;
		mPath = path;
	}
	
	/**
	 * Adds the specified parameter <var>name</var> and <var>value</var> to
	 * the query.  Both are URL encoded before being added.
	 *
	 * <p>
	 *
	 * We allow for adding the same parameter <var>name</var> multiple times,
	 * obviously giving different <var>value</var>s.
	 *
	 * @throws	NullPointerException
	 *			If <var>name</var> or <var>value</var> is <code>null</code>.
	 * @throws	RuntimeException
	 *			If URL encoding <var>name</var> or <var>value</var> fails.
	 */
	public void addParameter (String name, Object value)
	{
		if (name == null)
		{
			throw new NullPointerException ("null parameter name passed");
		}
		if (value == null)
		{
			throw new NullPointerException ("null value for parameter '" + name + "'");
		}
		
		try
		{
			// Encoding happens here, once, so getQuery can join the stored pairs without escaping
			// again.
			name = URLEncoder.encode(name, "UTF-8");
			value = URLEncoder.encode(value.toString(), "UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new RuntimeException ("URLEncoder.encode() couldn't handle UTF-8 encoding", ex);
		}
		
		// The cast holds because value was just replaced by the encoded String.
		mParameters.add(new String[] { name, (String) value });
	}
	
	/**
	 * Gets the query string portion of the URI.
	 */
	public String getQuery ()
	{
		if (mParameters.size() == 0)
		{
			// No parameters yields null rather than an empty string, so getUriString adds no bare
			// '?'.
			return null;
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < mParameters.size(); i++)
			{
				String[] nameValuePair = (String[]) mParameters.get (i);
				
				sb.append(nameValuePair[0]);
				sb.append("=");
				sb.append(nameValuePair[1]);
				
				// Separator only between pairs: a and b give "a=1&b=2" with no trailing '&'.
				if (i < (mParameters.size() - 1))
				{
					sb.append("&");
				}
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Gets the complete URI as a string.
	 */
	public String getUriString()
	{
		StringBuffer sb = new StringBuffer();
		
		if (mBaseUri != null)
		{
			sb.append(mBaseUri);
		}
		
		if (mPath != null)
		{
			sb.append(mPath);
		}
		
		String query = getQuery();
		
		if (query != null)
		{
			sb.append('?').append(query);
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the complete URI as a URI object.
	 */
	public URI getUri()
	{
		try
		{
			return new URI (getUriString());
		}
		catch (URISyntaxException ex)
		{
			throw new RuntimeException ("Error creating URI object", ex);
		}
	}
	
	/**
	 * Returns the complete URI as a URL object.  This requires the base URI
	 * to be present.
	 */
	public URL getUrl()
	{
		if (mBaseUri == null)
		{
			throw new IllegalStateException ("cannot get URL object when base URL is null");
		}
		
		try
		{
			String query = getQuery();
			URL baseUrl = new URL (mBaseUri);
			
			if (query == null)
			{
				// Unlike getUriString, the path is resolved against the base, so a path starting
				// with '/' replaces the base path instead of being appended.
				return new URL (baseUrl, mPath);
			}
			else
			{
				return new URL (baseUrl, mPath + "?" + query);
			}
		}
		catch (MalformedURLException ex)
		{
			throw new RuntimeException ("Error creating URL object", ex);
		}
	}
	
	/**
	 * Returns the same value as <code>getUriString()</code>.
	 */
	public String toString()
	{
		return getUriString();
	}
}
