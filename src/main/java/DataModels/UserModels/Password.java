package DataModels.UserModels;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * One password of a user: a salted digest of the text (never the text
 * itself), the date it was set and its lifetime in days.
 */
public class Password
{
	/** sorts passwords newest first, so the current password comes first. */
	public static final Comparator COMPARATOR = new Comparator()
	{
		// p2 is compared with p1, the reverse of natural order, so the newest password sorts
		// first.
		public int compare(Object o1, Object o2)
		{
			Password p1 = (Password)o1;
			Password p2 = (Password)o2;
			int byDate = p2.getCreationDate().compareTo(p1.getCreationDate());
			// Passwords set within the same millisecond keep the order they were set in.
			return byDate != 0 ? byDate : (p2.mSequence < p1.mSequence ? -1 : (p2.mSequence == p1.mSequence ? 0 : 1));
		}
	};

	/**
	 * Read and advanced only under the Password.class lock, so each password gets a distinct,
	 * increasing sequence.
	 */
	private static long sNextSequence = 0;

	private final long mSequence;
	private final String mDigest;
	private final Date mCreationDate;
	private int mLifetime;

	/**
	 * Creates a password set now.
	 *
	 * @param	username	the user whose password it is; it salts the digest
	 * @param	password	the text of the password
	 * @param	lifetime	days until the password expires; zero or less for never
	 */
	public Password(String username, String password, int lifetime)
	{
		synchronized (Password.class)
		{
			// The increment is done under the class lock so two threads never receive the same
			// sequence.
			mSequence = sNextSequence++;
		}
		mDigest = digest(username, password);
		mCreationDate = new Date();
		mLifetime = lifetime;
	}

	/**
	 * Indicates if the given text is this password of the given user.
	 */
	public boolean passwordMatches(String username, String password)
	{
		// Without the null check, a null password would be hashed as the text "null" and match a
		// password set to that text.
		return password != null && mDigest.equals(digest(username, password));
	}

	public Date getCreationDate()
	{
		return mCreationDate;
	}

	public void setLifetime(int lifetime)
	{
		mLifetime = lifetime;
	}

	/**
	 * Returns the date the password expires, or null if it never expires.
	 */
	public Date getExpiryDate()
	{
		// A lifetime of zero or less means no expiry date.
		if (mLifetime <= 0)
		{
			return null;
		}
		Calendar expiry = Calendar.getInstance();
		expiry.setTime(mCreationDate);
		// Days are added on the calendar, so the expiry keeps the creation time of day. For
		// example, 30 days after a 10:15 creation expires at 10:15.
		expiry.add(Calendar.DAY_OF_YEAR, mLifetime);
		return expiry.getTime();
	}

	public boolean isExpired()
	{
		Date expiry = getExpiryDate();
		// not-after includes equality, so the password counts as expired from the exact expiry
		// instant on.
		return expiry != null && !expiry.after(new Date());
	}

	private static String digest(String username, String password)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The user name salts the digest, so the same text gives different digests for
			// different users.
			md.update(String.valueOf(username).getBytes("UTF-8"));
			// The zero byte separates name and password, so name "ab" with "c" hashes differently
			// from "a" with "bc".
			md.update((byte)0);
			byte[] bytes = md.digest(String.valueOf(password).getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++)
			{
				// Each byte gives two lowercase hex digits, high half first. The mask drops sign
				// extension, so byte 0xAF gives "af", not a negative digit.
				hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
				hex.append(Character.forDigit(bytes[i] & 0xf, 16));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide SHA-256 and UTF-8, so these exceptions are not
			// expected in practice.
			throw new IllegalStateException(e.toString());
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
