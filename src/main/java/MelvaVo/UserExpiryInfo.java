/*
 * A snapshot of a user's account and password expiry dates, read from an XmlUser at construction,
 * together with a server URL. isExpiring reports true when either date passes
 * User.isAccountExpiring.
 */
package MelvaVo;

import DataModels.UserModels.User;

import UserXml.XmlUser;

import java.net.URL;
import java.util.Date;

/**
 * A struct containing details about an expiring user.
 */
public final class UserExpiryInfo
{
	public Date accountExpiry;
	public Date passwordExpiry;
	public URL url;

	public UserExpiryInfo(final XmlUser info, final URL url)
	{
		this.accountExpiry = info.getAccountExpiryDate().getTime();
		this.passwordExpiry = info.getPasswordExpiryDate().getTime();
		this.url = url;
	}

	public final Date getAccountExpiry()
	{
		return this.accountExpiry;
	}

	public final Date getPasswordExpiry()
	{
		return this.passwordExpiry;
	}

	public final URL getUrl()
	{
		return this.url;
	}

	public final boolean isExpiring()
	{
		// The password date is checked with the same test as the account date.
		return User.isAccountExpiring(this.accountExpiry)
			|| User.isAccountExpiring(this.passwordExpiry);
	}
}
