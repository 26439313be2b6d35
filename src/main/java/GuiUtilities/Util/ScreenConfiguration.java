package GuiUtilities.Util;

import LandeNor.DebugManager;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * This is a class which represents a series of screens.  In order to support
 * virtual monitors for testing, this class has the following characteristics:
 *
 * This class assumes that the i'th GraphicsDevice from
 * GraphicsEnvironment.getScreenDevices() corresponds to the i'th element of the
 * mScreenElements array.  This relationship can be broken if either there is a
 * single graphics device with multiple virtual monitors, or there are two
 * graphics devices which intersect.
 */
public class ScreenConfiguration
{
	//--------------------------------------- ScreenConfiguration --------------------------------------
	public
	ScreenConfiguration()
	{
		// One screen means the physical layout is used unchanged.
		this(1);
	}

	public
	ScreenConfiguration(int numberOfScreens)
	{
		GraphicsDevice[] screens = getPhysicalScreenDevices();
		// A single physical device is split into equal virtual screens so multi-monitor code can
		// be tested on one monitor.
		if (screens.length == 1 && numberOfScreens > 1)
		{	// Let developer test with more than one.
			mScreenElements = createScreenElements(screens[0], numberOfScreens);
			mCompositeScreen = new CompositeScreen(mScreenElements);
		}
		else
		{
			mScreenElements = createScreenElements(screens);
			mCompositeScreen = CompositeScreenBuilder.build(mScreenElements);
		}
		// Always uses the physical devices, even when the screens are virtual.
		mBestGraphicsConfiguration = findBestGraphicsConfiguration(screens);
	}

	public
	ScreenConfiguration(Rectangle[] bounds)
	{
		mScreenElements = createScreenElements(bounds);
		mCompositeScreen = new CompositeScreen(mScreenElements);
		// Screens built from plain bounds have no device, so there is no graphics configuration.
		mBestGraphicsConfiguration = null;
	}
	//--------------------------------------- Public Methods --------------------------------------
	public static GraphicsDevice[]
	getPhysicalScreenDevices()
	{
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		return env.getScreenDevices();
	}
	private Insets
	getScreenInsets(GraphicsConfiguration graphicsConfiguration)
	{
		Toolkit myToolKit = Toolkit.getDefaultToolkit();
		return myToolKit.getScreenInsets(graphicsConfiguration);
	}

	private ScreenElement[]
	createScreenElements(GraphicsDevice device, final int numberOfScreens)
	{
		GraphicsConfiguration graphicsConfiguration = device.getDefaultConfiguration();
		Rectangle bounds = graphicsConfiguration.getBounds();
		Insets insets = getScreenInsets(graphicsConfiguration);
		ScreenElement screens[] = new ScreenElement[numberOfScreens];

		int height = (int)bounds.getHeight();
		// Integer division drops the remainder: a 1921-wide screen split in 2 gives two 960-wide
		// screens and one unused column.
		int width = (int)bounds.getWidth() / numberOfScreens;
		// Virtual screens start at 0,0 whatever the device's real origin.
		int offsetX = 0, offsetY = 0;
		for (int i = 0; i < screens.length; i++)
		{
			Rectangle b = new Rectangle(offsetX, offsetY, width, height);
			screens[i] = new ScreenElement(b, insets);
			offsetX += width;
		}
		return screens;
	}

	private ScreenElement[]
	createScreenElements(GraphicsDevice[] devices)
	{
		List screens = new ArrayList();
		for (int i = 0; i < devices.length; i++)
		{
			GraphicsDevice device = devices[i];
			GraphicsConfiguration graphicsConfiguration = device.getDefaultConfiguration();
			Rectangle bounds = graphicsConfiguration.getBounds();
			Insets insets = getScreenInsets(graphicsConfiguration);

			// Only create screens where no screens there already.
			// Doing this for virtual monitors.
			boolean createscreen = true;
			Iterator screenElements = screens.iterator();
			while (screenElements.hasNext())
			{
				ScreenElement element = (ScreenElement)screenElements.next();
				// A device overlapping an earlier one is skipped, so the result can be shorter
				// than the device array and indexes stop matching devices.
				if (element.getBounds().intersects(bounds))
				{	// Can't overlap.
					createscreen = false;
					break;
				}
			}

			if (createscreen)
				screens.add(new ScreenElement(bounds, insets));
		}
		return (ScreenElement[])screens.toArray(new ScreenElement[screens.size()]);
	}
	private ScreenElement[]
	createScreenElements(Rectangle[] bounds)
	{
		ScreenElement[] screens = new ScreenElement[bounds.length];
		for (int i = 0; i < bounds.length; i++)
		{
			screens[i] = new ScreenElement(bounds[i], null);
		}
		return screens;
	}
	private Rectangle[]
	collectScreenBounds()
	{
		Rectangle[] bounds = new Rectangle[mScreenElements.length];
		for (int i = 0; i < mScreenElements.length; i++)
		{
			bounds[i] = mScreenElements[i].getBounds();
		}
		return bounds;
	}

	/**
	 * Prefers the default screen, but switches to the first physical device with a gray colour
	 * space if the default is not gray.
	 */
	private GraphicsConfiguration
	findBestGraphicsConfiguration(GraphicsDevice[] physicalScreenDevices)
	{
		if (physicalScreenDevices.length == 0)
			return null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice defaultScreen = ge.getDefaultScreenDevice();
		GraphicsConfiguration bestGC = defaultScreen.getDefaultConfiguration();
		int type = getColourSpaceType(bestGC);
		DebugManager.getDefault().printTrace("Default monitor has colour type "
				+ type);
		if (isGrayColourType(type))
			return bestGC;	// Default is already gray: no need to look further.
		for (int i = 0; i < physicalScreenDevices.length; i++)
		{
			GraphicsDevice device = physicalScreenDevices[i];
			GraphicsConfiguration graphicsConfiguration = device.getDefaultConfiguration();
			int thisType = getColourSpaceType(graphicsConfiguration);
			DebugManager.getDefault().printTrace("Monitor " + i +
				" has colour type " + thisType);

			// Once a gray one is picked, type is gray and later devices are not considered.
			if (!isGrayColourType(type) && isGrayColourType(thisType))
				// Current is not gray but this one is, so prefer this one.
			{
				bestGC = graphicsConfiguration;
				type = thisType;
				DebugManager.getDefault().printTrace("Using graphics config for monitor " + i);
			}
		}
		return bestGC;
	}

	private static int
	getColourSpaceType(GraphicsConfiguration graphicsConfig)
	{
		ColorSpace space = graphicsConfig.getColorModel().getColorSpace();
		return space.getType();
	}

	private static boolean
	isGrayColourType(int type)
	{
		return (type == ColorSpace.TYPE_GRAY);
	}
	public GraphicsConfiguration
	getBestGraphicsConfiguration()
	{
		return mBestGraphicsConfiguration;
	}
	public CompositeScreen
	getCompositeScreen()
	{
		return mCompositeScreen;
	}
	public int
	getScreenCount()
	{
		return mScreenElements.length;
	}
	public int
	getScreenIndex(int x, int y)
	{
		return getScreenIndex(new Point(x, y));
	}
	public int
	getScreenIndex(final Point point)
	{	// Now find the screen of the bounds or closest screen.
		Rectangle[] bounds = collectScreenBounds();
		int screenIndex = 0;
		// Starts with screen 0 as nearest; throws if there are no screens.
		double distance = point.distance(bounds[0].getCenterX(), bounds[0].getCenterY());
		int i = 0;
		for (i = 0; i < bounds.length; i++)
		{
			if (bounds[i].contains(point))
				break;	// The point lies on this screen.
			double d = point.distance(bounds[i].getCenterX(), bounds[i].getCenterY());
			if (d < distance)
			{
				distance = d;
				screenIndex = i;
			}
		}
		// Loop ended early, so the containing screen wins over the nearest centre.
		if (i < bounds.length)
		{
			screenIndex = i;
		}
		return screenIndex;
	}
	public Point
	getCentrePoint(int x, int y, int width, int height)
	{
		return getCentrePoint(new Rectangle(x, y, width, height));
	}
/**
 * Finds the screen the centre point of <code>bounds</code> sits in and returns the
 * centre of the part of <code>bounds</code> on that screen. If they do not intersect,
 * the centre of the first screen is returned.
 *
 * @param bounds
 * @return Point centre
 */
public Point
getCentrePoint(Rectangle bounds)
{
	Rectangle[] screens = collectScreenBounds();
	// Get bounds where the centre of bounds exist on a screen.
	int screenIndex = getScreenIndex((int)(bounds.getX() + (bounds.getWidth() - 1) / 2),
		(int)(bounds.getY() + (bounds.getHeight() - 1) / 2));
	Rectangle center = screens[screenIndex];
	Rectangle screen;
	// Uses only the part of bounds on the chosen screen, so a window spanning two screens centres
	// on the one holding its centre.
	if (center.intersects(bounds))
	{	// Intersect in the screen.
		screen = center.intersection(bounds);
	}
	else
	{	// Do not intersect: so get the centre of the first screen.
		screen = screens[0];
	}
	// Now get the center of the collision area.
	Point collisionCentre = new Point(
			(int)(screen.getX() + (screen.getWidth() - 1) / 2),
			(int)(screen.getY() + (screen.getHeight() - 1) / 2));
	return collisionCentre;
}
/**
 * See {@link #getCentreOrigin(Rectangle, int, int)}.
 */
public Point
getCentreOrigin(Rectangle bounds, Dimension dimension)
{
	return getCentreOrigin(bounds, (int)dimension.getWidth(), (int)dimension.getHeight());
}

/**
 * Given the size of an object, what is the origin required so that it will appear in
 * the middle of a screen. The screen is found through <code>bounds</code>.
 *
 * @param bounds  A representation of the area that we will put this object in.
 * @param width   The width of the object we want to put in the area.
 * @param height  The height of the object we want to put in the area.
 *
 * @return The location that this object should have to be centered on the right screen.
 */
public Point
getCentreOrigin(Rectangle bounds, int width, int height)
{
	Point center = getCentrePoint(bounds);
	Rectangle screen = mScreenElements[getScreenIndex(center)].getBounds();

	// A 100-wide object centred at x=500 starts at 500 - 49 = 451.
	int cx = (int)(center.getX() - (width - 1) / 2);
	int cy = (int)(center.getY() - (height - 1) / 2);

	// Clamp right/bottom edge first, then left/top, so an object larger than the screen is aligned
	// to the screen's top-left.
	cx = Math.min(cx, (int)(screen.getX() + screen.getWidth()) - width);
	cy = Math.min(cy, (int)(screen.getY() + screen.getHeight()) - height);
	return new Point(Math.max(cx, (int)screen.getX()), Math.max(cy, (int)screen.getY()));
}
/**
 * Returns the bounds of all the screens represented by this screen configuration.
 *
 * @return	List of screen bounds represented as Rectangle.
 */
public List
getScreenBounds()
{
	Rectangle[] bounds = collectScreenBounds();
	List copy = new ArrayList(bounds.length);
	for (int i = 0; i < bounds.length; i++)
	{
		// Clones so callers cannot change the stored bounds.
		copy.add(bounds[i].clone());
	}
	return copy;
}

public Rectangle
getScreenBounds(int screen)
{
	return (Rectangle)mScreenElements[screen].getBounds().clone();
}

/**
 * Returns an array of all screens that bounds spans across.
 * See {@link #getSpannedScreens(Rectangle, double, double)} for full documentation.
 */
public Rectangle[] getSpannedScreens(Rectangle bounds)
{
	return getSpannedScreens(bounds, 0, 0);
}

/**
 * Returns an array of all screens that bounds spills onto.
 *
 * <p/>
 *
 * @param bounds	Rectangle that spans the screen, we want to know what screens
 *				it spans.
 * @param ignoreWidthPercentage	Do not include screen if the bounds spills into the screen
 *					no more than this fraction of the width of the screen.
 * @param ignoreHeightPercentage	Do not include screen if the bounds spills into the screen
 *					no more than this fraction of the height of the screen.
 * @return Screens the bounds overshoots onto.
 */
public Rectangle[] getSpannedScreens(Rectangle bounds,
	double ignoreWidthPercentage, double ignoreHeightPercentage)
{
	Rectangle[] screens = collectScreenBounds();
	List spanned = new ArrayList();
	for (int i = 0; i < screens.length; i++)
	{
		// Overlap fractions must strictly exceed the given fractions; with 0, any non-empty
		// overlap counts.
		Rectangle overlap = screens[i].intersection(bounds);

		// Do no include screen if less then include percentage of the width
		// of the screen overlaps.
		if (!overlap.isEmpty() &&
				!(overlap.getWidth() / screens[i].getWidth() <= ignoreWidthPercentage) &&
				!(overlap.getHeight() / screens[i].getHeight() <= ignoreHeightPercentage))
		{
			spanned.add(new Rectangle(screens[i]));
		}
	}
	// Always add screen on which the centre of bounds occur.
	Rectangle onScreen = screens[getScreenIndex((int)bounds.getCenterX(),
		(int)bounds.getCenterY())];

	// Rectangle equality is by value, so a screen already added as a copy is not added twice.
	if (!spanned.contains(onScreen))
	{
		// Adds the stored Rectangle itself, not a copy, so callers can change the screen's bounds
		// through it.
		spanned.add(onScreen);
	}
	return (Rectangle[])spanned.toArray(new Rectangle[spanned.size()]);
}

  /**
   * Returns the screens spanned by a one pixel high strip through the vertical
   * middle of bounds.
   */
  public Rectangle[] getHorizontallySpannedScreens(Rectangle bounds, double percent)
  {
    return getSpannedScreens(new Rectangle(bounds.x,
       	bounds.y + (bounds.height - 1) / 2, bounds.width, 1), percent, 0);
  }

  /**
   * Returns the screens spanned by a one pixel wide strip through the horizontal
   * middle of bounds.
   */
  public Rectangle[] getVerticallySpannedScreens(Rectangle bounds, double percent)
  {
    return getSpannedScreens(new Rectangle(bounds.x + (bounds.width - 1) / 2,
       	bounds.y, 1, bounds.height), 0, percent);
  }

	public Dimension
	getMaximumDimension()
	{
		Rectangle[] bounds = collectScreenBounds();
		double maxWidth = 0, maxHeight = 0;
		for (int i = 0; i < bounds.length; i++)
		{
			Dimension dimension = bounds[i].getSize();
			if (maxWidth < dimension.getWidth())
				maxWidth = dimension.getWidth();
			if (maxHeight < dimension.getHeight())
				maxHeight = dimension.getHeight();
		}
		return new Dimension((int)maxWidth, (int)maxHeight);
	}

	public String
	toString()
	{
		Rectangle[] bounds = collectScreenBounds();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bounds.length; i++)
		{
			buf.append("Screen " + i + " bounds: " + bounds[i] + " ");
		}
		return buf.toString();
	}
	//--------------------------------------- Members -----------------------------------
	private final ScreenElement[] mScreenElements;
	private final CompositeScreen mCompositeScreen;
	private final GraphicsConfiguration mBestGraphicsConfiguration;
}
