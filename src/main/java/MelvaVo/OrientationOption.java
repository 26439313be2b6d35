package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.util.List;

/**
 * This type wraps the three ViewOrientation enum values, with associated
 * icon paths used to render each option as an HTML label.
 */
public final class OrientationOption extends org.apache.commons.lang.enums.Enum
{

	// The options register themselves with the enum when constructed.
	static
	{
		// Each constructor call registers the option with the commons-lang Enum registry. The
		// order of these three calls is the order in which getOptions returns them, so reordering
		// them changes the order of the options in any list built from getOptions.
		new OrientationOption(ViewOrientation.CORONAL, 
		                      ProductInfo.ICON_PATH + "coronal.png");
		new OrientationOption(ViewOrientation.SAGITTAL, 
		                      ProductInfo.ICON_PATH + "sagittal.png");
		new OrientationOption(ViewOrientation.AXIAL, 
		                      ProductInfo.ICON_PATH + "axial.png");
	}

	// ================================
	// Instance
	// ================================

	public ViewOrientation orientation;
	/**
	 * This is an icon resource path relative to ICON_PATH and is only used by toString to build
	 * the HTML label.
	 */
	private String          iconPath;

	/**
	 * Creates a new OrientationOption with the given parameters.
	 * @param orientation The view orientation to set.
	 * @param iconPath The icon path to set.
	 */
	private OrientationOption(ViewOrientation orientation, String iconPath)
	{
		// The registry name is taken from the orientation's name, so getOption must be called with
		// that name. Two options built from the same orientation would clash in the registry.
		super(orientation.getName());
		this.orientation = orientation;
		this.iconPath = iconPath;
	}

	/**
	 * Returns the view orientation held by this option.
	 * @return the view orientation.
	 */
	public final ViewOrientation getOrientation()
	{
		return orientation;
	}

	/**
	 * Returns all registered options.
	 * @return the options.
	 */
	public static OrientationOption[] getOptions()
	{
		// The list is the registry's own list, so it is copied into a new array and callers never
		// see the list itself.
		List options = getEnumList(OrientationOption.class);
		return (OrientationOption[]) options.toArray(new OrientationOption[options.size()]);
	}

	/**
	 * Returns the option with the given name.
	 * @param name The option name.
	 * @return the option, or null if there is none.
	 */
	public static OrientationOption getOption(String name)
	{
		// An unknown name returns null rather than throwing an exception.
		return (OrientationOption) getEnum(OrientationOption.class, name);
	}

	/**
	 * Returns the string representation of this option,
	 * which includes the icon via HTML in the string.
	 * @return the option string.
	 */
	public final String toString()
	{
		// The label is HTML, so this string suits Swing renderers but should not be used as a
		// plain option name; use getName for that.
		return GuiUtilities.getHtmlLabel(getName(), iconPath);
	}

}
