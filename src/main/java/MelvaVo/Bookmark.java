package MelvaVo;

import java.net.URL;

/**
 * Groups a {@link UrlEntry} with a username, a password and a shared flag.
 */
public final class Bookmark
{
    /**
     * All fields are final and set once, so a bookmark does not change after construction.
     */
    public final UrlEntry source;
    public final String username;
    public final String password;
    public final boolean shared;

    /**
     * Constructs a new {@link Bookmark} with the supplied {@link UrlEntry}, username and password.
     *
     * @param source   the location of the bookmark
     * @param username the username
     * @param password the password
     * @param shared   whether the bookmark is shared
     */
    public Bookmark(UrlEntry source, String username, String password, boolean shared)
    {
        this.source = source;
        this.username = username;
        this.password = password;
        this.shared = shared;
    }

    /**
     * Constructs a new {@link Bookmark} with the supplied {@link URL}, username and password.
     *
     * @param source   the location of the bookmark
     * @param username the username
     * @param password the password
     * @param shared   whether the bookmark is shared
     */
    public Bookmark(URL source, String username, String password, boolean shared)
    {
        this(new UrlEntry(source), username, password, shared);
    }

    public UrlEntry getLocation()
    {
        return source;
    }

    public String getPassword()
    {
        return password;
    }

    public String getUsername()
    {
        return username;
    }

    public boolean isShared()
    {
        return shared;
    }

    @Override
    public String toString()
    {
        // The password is masked so that logging a bookmark never prints it; keep it masked if
        // this output changes.
        return "Bookmark: [" + source.getDescription() + "] Username: [" + username + "] Password: [********]";
    }
}
