package GuiUtilities.Icon;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Decorates an ImageIcon with a new size, (width & height) by firing it through
 * an image scaler. The ScaledImageIcon also remembers its original size, so that
 * it is always possible to undo the scaling.
 */
public class ScaledImageIcon extends ImageIcon
{
	private ImageIcon mOriginalImageIcon;

	public ScaledImageIcon( Image image )
	{
	  this( new ImageIcon( image ) );
	}

	public ScaledImageIcon( ImageIcon imageIcon )
	{
		// Keeping the original height means the icon is redrawn at its original size.
		this( imageIcon, imageIcon.getIconHeight() );
	}

	public ScaledImageIcon( ImageIcon imageIcon, int height )
	{
		super( imageIcon.getImage() );
		// Must run before scaling, because scaling reads the original icon.
		initOriginalImageIcon( imageIcon );
		scaleHeight( height );		
	}

	public ScaledImageIcon( ImageIcon imageIcon, int width, int height )
	{
		super( imageIcon.getImage() );
		initOriginalImageIcon( imageIcon );
		setSize( width, height );
	}

	private void initOriginalImageIcon( ImageIcon imageIcon )
	{
		// in case the imageIcon already is a ScaledImageIcon get its original into
		// mOriginalImageIcon
		if( imageIcon instanceof ScaledImageIcon )
			mOriginalImageIcon = ( (ScaledImageIcon) imageIcon ).mOriginalImageIcon;
		else	
			mOriginalImageIcon = imageIcon;		
	}
	
	/**
	 * Scales the icon to the requested height, keeping the aspect ratio
	 * of the original icon.
	 */
	private void scaleHeight( int height )
	{
		// Integer division truncates; a 100x50 original at height 25 gives width 50, and a
		// zero-height original throws ArithmeticException.
		int width = ( mOriginalImageIcon.getIconWidth() * height ) / mOriginalImageIcon.getIconHeight();
		setSize( width, height );
	}

	private void setSize( int width, int height )
	{
		Image nativeImage = mOriginalImageIcon.getImage();
		Image resizedImage = nativeImage.getScaledInstance( width, height, Image.SCALE_SMOOTH );
		setImage( resizedImage );
	}
}
