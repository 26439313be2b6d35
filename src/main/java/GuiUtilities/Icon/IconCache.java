package GuiUtilities.Icon;

import java.awt.Dimension;
import java.awt.Image;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * IconCache allows the user to request icons of different sizes. For each image there is a natural size which needs no
 * resampling. Internally the icon is resampled and cached to allow quick reuse.
 * 
 * @see ScaledImageIcon
 */

public class IconCache
{
	private HashMap mIconHashMap; // maps IconHashKey to icon
	private HashMap mIconFileNameToSize; // maps resource name to dimension

	public IconCache()
	{
		mIconHashMap = new HashMap();
		mIconFileNameToSize = new HashMap();
	}

	/**
	 * Creates an ImageIcon. The size parameter is set to its native size.
	 */

	public ImageIcon getImageIcon( String name )
	{
		ImageIcon icon = null;
		// A name is only recorded once its native-size icon is cached, so that lookup finds it.
		if( mIconFileNameToSize.containsKey( name ) )
		{
			Dimension dim = (Dimension) mIconFileNameToSize.get( name );
			icon = (ImageIcon) mIconHashMap.get( new IconHashKey( name, dim.width, dim.height ) );
		}
		else
		{
			// getResource resolves relative to this class's package.
			icon = new ImageIcon( getClass().getResource( name ) );
			addNativeImageSize( name, icon );
		}
		
		return icon;
	}

	/**
	 * Returns an image scaled to the requested size using Image.SCALE_SMOOTH.
	 */

	public ImageIcon getImageIcon( String name, int x, int y )
	{
		ImageIcon icon = null;
		IconHashKey key = new IconHashKey( name, x, y );
		if(  (  icon = ( ImageIcon )mIconHashMap.get( key ) ) != null ) {
			return icon;
		}
		icon = new ImageIcon( getClass().getResource( name ) );
		// Native size requests are cached under the native key, same as getImageIcon(name).
		if( x == icon.getIconWidth() &&
				y == icon.getIconHeight() )
		{
			// in the case of the native size, we do not need to scale
			addNativeImageSize( name, icon );
		}
		else
		{
			// feed the image icon throught the scaler
			icon = new ImageIcon( icon.getImage().getScaledInstance(
					x, y
					, // the following switch be could 
					  // SCALE_SMOOTH or SCALE_FAST
					Image.SCALE_SMOOTH
			));
			mIconHashMap.put( key, icon);
		}

		return icon;
	}

	private void addNativeImageSize( String name, ImageIcon icon )
	{
		mIconFileNameToSize.put(
				name, new Dimension( icon.getIconWidth(), icon.getIconHeight() )
		);

		mIconHashMap.put(
				new IconHashKey( name, icon.getIconWidth(), icon.getIconHeight() ), icon
		);
	}

	private static class IconHashKey
	{
		private final String mIconName;
		private final int mXSize;
		private final int mYSize;

		public IconHashKey( String name, int x, int y )
		{
			mIconName = name;
			mXSize = x;
			mYSize = y;
		}

		public int hashCode()
		{
			// The height's halves are swapped so width and height land in different bits; e.g.
			// 16x32 and 32x16 hash differently.
			return mIconName.hashCode() ^ mXSize ^ ( ( mYSize << 16 ) | ( mYSize >>> 16 ) );
		}

		public boolean equals( Object obj )
		{
			if( !( obj instanceof IconHashKey ) )
			{
				return false;
			}

			IconHashKey key = (IconHashKey) obj;
			return
			mIconName.equals( key.mIconName ) &&
			mXSize == key.mXSize &&
			mYSize == key.mYSize;
		}

	}
}
