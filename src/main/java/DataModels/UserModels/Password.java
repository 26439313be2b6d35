package DataModels.UserModels;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * One password of a user: a slow digest of the text (never the text
 * itself) with a random salt of its own, the date it was set and its
 * lifetime in days.
 */
public class Password
{
	/** sorts passwords newest first, so the current password comes first. */
	public static final Comparator COMPARATOR = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			Password p1 = (Password)o1;
			Password p2 = (Password)o2;
			int byDate = p2.getCreationDate().compareTo(p1.getCreationDate());
			// Passwords set within the same millisecond keep the order they were set in.
			return byDate != 0 ? byDate : (p2.mSequence < p1.mSequence ? -1 : (p2.mSequence == p1.mSequence ? 0 : 1));
		}
	};

	private static final int ITERATIONS = 600000;

	private static long sNextSequence = 0;

	private final long mSequence;
	private final byte[] mSalt = new byte[16];
	private final String mDigest;
	private final Date mCreationDate;
	private int mLifetime;

	/**
	 * Creates a password set now.
	 *
	 * @param	username	the user whose password it is
	 * @param	password	the text of the password
	 * @param	lifetime	days until the password expires; zero or less for never
	 */
	public Password(String username, String password, int lifetime)
	{
		synchronized (Password.class)
		{
			mSequence = sNextSequence++;
		}
		new SecureRandom().nextBytes(mSalt);
		mDigest = digest(mSalt, password);
		mCreationDate = new Date();
		mLifetime = lifetime;
	}

	/**
	 * Indicates if the given text is this password of the given user.
	 */
	public boolean passwordMatches(String username, String password)
	{
		return password != null && mDigest.equals(digest(mSalt, password));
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
		if (mLifetime <= 0)
		{
			return null;
		}
		Calendar expiry = Calendar.getInstance();
		expiry.setTime(mCreationDate);
		expiry.add(Calendar.DAY_OF_YEAR, mLifetime);
		return expiry.getTime();
	}

	public boolean isExpired()
	{
		Date expiry = getExpiryDate();
		return expiry != null && !expiry.after(new Date());
	}

	private static String digest(byte[] salt, String password)
	{
		try
		{
			PBEKeySpec spec = new PBEKeySpec(String.valueOf(password).toCharArray(), salt, ITERATIONS, 256);
			byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			StringBuffer hex = new StringBuffer(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++)
			{
				hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
				hex.append(Character.forDigit(bytes[i] & 0xf, 16));
			}
			return hex.toString();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
