package MelvaVo;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A PACS server bookmark: its URL, the organization name the server gives (name), the user's own
 * name for it (label, empty for none), whether it is the default entry (enabled) and whether it is
 * shown highlighted. Two entries are equal when their URLs are.
 */
public final class UrlEntry
{
    public String name;
    public String label;
    public URL url;
    public boolean enabled;
    public boolean highlighted;

    public UrlEntry(URL url)
    {
        // The entry starts with an empty name and is not the default.
        this("", url, false);
    }

    public UrlEntry(String name, URL url, boolean enabled)
    {
        this.name = name;
        this.label = "";
        this.url = url;
        this.enabled = enabled;
    }

    public UrlEntry(String name, String label, String url, boolean enabled) throws MalformedURLException
    {
        this(name, toUrl(url), enabled);
        // The label is set after the other constructor has reset it to empty.
        this.label = label;
    }

    public final boolean hasLabel()
    {
        return label != null && label.length() > 0;
    }

    /**
     * The user's label, else the organization name, else the URL.
     */
    public final String getDisplayName()
    {
        if (hasLabel())
        {
            return label;
        }
        if (name != null && name.length() > 0)
        {
            return name;
        }
        return url == null ? "" : url.toExternalForm();
    }

    public final String getDescription()
    {
        return getDisplayName() + " (" + (url == null ? "" : url.toExternalForm()) + ")";
    }

    /**
     * A text without a protocol is taken as an http address.
     */
    public static URL toUrl(String text) throws MalformedURLException
    {
        String trimmed = text.trim();
        if (trimmed.indexOf("://") < 0 && !trimmed.startsWith("file:"))
        {
            trimmed = "http://" + trimmed;
        }
        return new URL(trimmed);
    }

    /**
     * Compares the URLs' texts, ignoring case and a trailing '/'.
     */
    public static boolean urlsEqual(URL a, URL b)
    {
        return strip(a).equalsIgnoreCase(strip(b));
    }

    private static String strip(URL url)
    {
        String text = url.toExternalForm();
        return text.endsWith("/") ? text.substring(0, text.length() - 1) : text;
    }

    public final boolean equals(Object o)
    {
        if (!(o instanceof UrlEntry))
        {
            return false;
        }
        UrlEntry other = (UrlEntry) o;
        if (url == null || other.url == null)
        {
            // Two entries without a URL are equal; an entry without a URL never equals one with a
            // URL.
            return url == other.url;
        }
        return urlsEqual(url, other.url);
    }

    public final int hashCode()
    {
        // Uses the same stripping and case folding as urlsEqual, so equal entries give equal hash
        // codes.
        return url == null ? 0 : strip(url).toLowerCase().hashCode();
    }

    public final String toString()
    {
        return getDescription();
    }
}
