package MelvaVo;

import java.net.URL;

/**
 * A web site the user may open from the Help menu: its name and address.
 */
public final class AccessibleSite
{
    public final String name;
    public final URL url;

    public AccessibleSite(String name, URL url)
    {
        this.name = name;
        this.url = url;
    }

    public String toString()
    {
        // Shown as the name followed by the address in brackets.
        return name + " (" + url + ")";
    }
}
