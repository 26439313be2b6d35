package MelvaVo;

import StringUtilities.StringCheck;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

/**
 * This class describes a set of login credentials for a Server.
 */
public final class ServerCredentials
{
	/** Preference store keys. */
	private static final String URL_KEY = "URL";
	private static final String LOGIN_KEY = "LOGIN";
	private static final String PASSWORD_KEY = "PASSWORD";

	/** URL of the server to connect to. */
	public URL url;

	/** The user login name for the connection. */
	public String login;

	/** The user password for the connection. */
	public String password;

	/**
	 * Create a ServerCredentials with the given URL, login and password.
	 */
	public ServerCredentials(final URL url, final String login, final String password)
	{
		this.url = url;
		this.login = login;
		this.password = password;
	}

	/** Get the url for the ServerCredentials. */
	public final URL getUrl()
	{
		return this.url;
	}

	/** Get the login for the ServerCredentials. */
	public final String getLogin()
	{
		return this.login;
	}

	/** Determines whether this ServerCredentials is the same as another. */
	public final boolean equals(final Object object)
	{
		if(!(object instanceof ServerCredentials))
		{
			return false;
		}

		final ServerCredentials that = (ServerCredentials)object;
		if(this.url.equals(that.url)
			&& this.login.equals(that.login)
				&& this.password.equals(that.password))
		{
			return true;
		}

		return false;
	}

	/** Get the password. */
	public final String getPassword()
	{
		return this.password;
	}

	/** Save the ServerCredentials to the preference store. */
	public final void save(final Preferences store)
	{
		store.put(URL_KEY, this.url.toString());
		store.put(LOGIN_KEY, this.login);
		// Only the password is stored encrypted.
		UserPreferences.putEncrypted(store, PASSWORD_KEY, this.password);
	}

	/** Load ServerCredentials from the preference store. */
	public static ServerCredentials load(final Preferences store)
	{
		final String url = store.get(URL_KEY, "");
		if(StringCheck.isStringBlank(url))
		{
			return null;
		}

		final String login = store.get(LOGIN_KEY, "");
		if(StringCheck.isStringBlank(login))
		{
			return null;
		}

		final String password = UserPreferences.getEncrypted(store, PASSWORD_KEY);
		if(password == null)
		{
			return null;
		}

		try
		{
			return new ServerCredentials(new URL(url), login, password);
		}
		catch(final MalformedURLException exception)
		{
			return null;
		}
	}

	/** Clear the ServerCredentials stored in the preference store. */
	public static void clear(final Preferences store)
	{
		// Blank values make load return null rather than removing the keys.
		store.put(URL_KEY, "");
		store.put(LOGIN_KEY, "");
		store.put(PASSWORD_KEY, "");
	}
}
