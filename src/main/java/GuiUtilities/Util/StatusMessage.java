package GuiUtilities.Util;

import GuiUtilities.Icon.IconCache;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * A status text with an optional icon, loaded from a resource path and
 * scaled to the size given.
 */
public class StatusMessage
{
	/** Shared so each icon of each size is loaded once. */
	private static final IconCache ICON_CACHE = new IconCache();

	private final String mStatus;
	private final String mIconPath;
	private final Dimension mIconSize;

	/**
	 * A message without an icon.
	 */
	public StatusMessage(String status)
	{
		this(status, null, null);
	}

	public StatusMessage(String status, String iconPath, Dimension iconSize)
	{
		mStatus = status;
		mIconPath = iconPath;
		// The size is copied, so later changes to the caller's Dimension do not alter the icon
		// size.
		mIconSize = iconSize == null ? null : new Dimension(iconSize);
	}

	public String getStatus()
	{
		return mStatus;
	}

	/**
	 * Returns the icon scaled to the size given, or null if the message has none or the
	 * resource does not exist.
	 */
	public ImageIcon getIcon()
	{
		// A path with no resource behind it gives null here and never reaches the cache.
		if (mIconPath == null || StatusMessage.class.getResource(mIconPath) == null)
		{
			return null;
		}
		// Every message shares one cache, so access to it is serialized on the cache itself.
		synchronized (ICON_CACHE)
		{
			// Without a size the icon is returned at its own size.
			if (mIconSize == null)
			{
				return ICON_CACHE.getImageIcon(mIconPath);
			}
			return ICON_CACHE.getImageIcon(mIconPath, mIconSize.width, mIconSize.height);
		}
	}

	public String toString()
	{
		return mStatus;
	}
}
