package MelvaVo;

import com.syrobex.lib.imaging.WindowLevel;

public final class WindowLevelColourmap
{
	/**
	 * Windows built from a WindowLevel alone get this index.
	 */
	public static final int MAX_COLOUR_INDEX = 65536;

	public final int index;
	public WindowLevel windowLevel;

	public boolean inverted;
	public final Counter listeners;
	
	public WindowLevelColourmap(int index, double realMin, double realMax)
	{
		this(index, WindowLevel.createWindowLevelFromRange(realMin, realMax));
	}
	public WindowLevelColourmap(WindowLevel windowLevel)
	{
		this(MAX_COLOUR_INDEX, windowLevel);
	}
	/**
	 * Create an object representing a window.
	 * 
	 * @param windowLevel
	 */
	private WindowLevelColourmap(int index, WindowLevel windowLevel)
	{
		inverted = false;
		// Listeners are notified by incrementing this counter, not by callbacks.
		this.listeners = new Counter();
		this.index = index;
		// Stored directly, so building an object does not fire a change.
		storeWindowLevel(windowLevel);
	}

	/**
	 * Create a new instance with the same settings as the other.
	 * 
	 * @param other
	 *            instance to copy
	 */
	public WindowLevelColourmap(WindowLevelColourmap other)
	{
		this(other.index, other.windowLevel);
		// Inversion is copied after the constructor, so a copy fires one change on its own new
		// counter.
		setInverted(other.inverted);
	}
	/**
	 * filter negative window widths to 0.
	 * 
	 * @param windowLevel
	 */
	private void storeWindowLevel(WindowLevel windowLevel)
	{
		// Only the width is clamped to 0; the centre is kept. Example: width -10 at centre 40
		// becomes width 0 at centre 40.
		if (windowLevel.getWidth() < 0) {
			windowLevel = WindowLevel.createWindowLevelFromWidthCentre(0, windowLevel.getCentre());
		}
		this.windowLevel = windowLevel;
	}
	public final void copyFrom(WindowLevelColourmap other)
	{
		// Fires two changes, one for the level and one for the inversion.
		setWindowLevel(other.windowLevel);
		setInverted(other.inverted);
	}
	/**
	 * getListeners: Get the underlying listener counter. This will be incremented when the level or the
	 * invert state of the colourmap changes.
	 */
	public final Counter getListeners()
	{
		return listeners;
	}
	/**
	 * Index into normalised colour range.
	 * 
	 * @return the colour index.
	 */
	public final int getIndex()
	{
		return index;
	}
	/**
	 * Toggle the polarity display state.
	 */
	public final void toggleInverted()
	{
		setInverted(!inverted);
	}

	public final void setInverted(boolean inverted)
	{
		this.inverted = inverted;
		fireChanged();
	}

	public final boolean isInverted()
	{
		return inverted;
	}

	/**
	 * Change Window level in-situ.
	 */
	public final void setWindowLevel(WindowLevel windowLevel)
	{
		storeWindowLevel(windowLevel);
		fireChanged();
	}

	public final WindowLevel getWindowLevel()
	{
		return windowLevel;
	}

	/**
	 * Get the current Window Centre.
	 */
	public final double getCentre()
	{
		return windowLevel.getCentre();
	}

	/**
	 * Get the current Window Width.
	 */
	public final double getWidth()
	{
		return windowLevel.getWidth();
	}

	public final String toString()
	{
		return "Colourmap[" + index + "] REAL = " + windowLevel;
	}

	/**
	 * Notifies the listeners that the state has changed.
	 */
	private void fireChanged()
	{
		listeners.increment();
	}
}
